/*
 * Trims the typed URL and file name and passes them to the bound DownService, or refuses. The
 * checks run in order, so with both fields empty only the URL message is shown.
 */
package com.welrerio.ge.down;

import android.view.View;
import android.widget.Toast;

/**
 * Download button: asks the service to download the URL under the file name, both as typed.
 */
class DownloadClickListener implements View.OnClickListener {
	private final MainActivity activity;

	DownloadClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String url = activity.edit.getText().toString().trim();
		String name = activity.title.getText().toString().trim();
		if (url.length() == 0) {
			refuse("Enter the URL to download");
		} else if (name.length() == 0) {
			refuse("Enter a file name");
		} else if (activity.downService == null) {
			refuse("Download service not connected yet");
		} else {
			activity.downService.download(url, name);
		}
	}

	private void refuse(String mess) {
		// The message log is also written by the service's threads and read by the handler, so it
		// is appended under its own lock; the handler then redraws it.
		synchronized (activity.sb) {
			activity.sb.append(mess).append('\n');
		}
		activity.sendMessage(MessageHandler.UPDATE_DOWN_MESS);
		Toast.makeText(activity, mess, Toast.LENGTH_SHORT).show();
	}
}
