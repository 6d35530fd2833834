package com.welrerio.ge.down;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welrerio.ge.service.DownService;

/**
 * Hands the bound DownService to the download screen and sets the screen's listener on it.
 */
class DownServiceConnection implements ServiceConnection {
	private final MainActivity activity;

	DownServiceConnection(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast holds only for the DownBinder that DownService.onBind returns within this
		// process.
		activity.downService = ((DownService.DownBinder) service).getService();
		activity.setDownListener();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Called when the service is lost. The click listeners check downService for null before
		// using it.
		activity.downService = null;
	}
}
