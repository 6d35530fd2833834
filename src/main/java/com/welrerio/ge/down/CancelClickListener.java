package com.welrerio.ge.down;

import android.view.View;
import android.widget.Toast;

/**
 * Cancel button: asks the service to cancel the running download.
 */
class CancelClickListener implements View.OnClickListener {
	private final MainActivity activity;

	CancelClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A service that is not connected yet, or has been lost, gets the same toast as having no
		// running download.
		if (activity.downService == null || !activity.downService.cancelDown()) {
			Toast.makeText(activity, "No download is running", Toast.LENGTH_SHORT).show();
		}
	}
}
