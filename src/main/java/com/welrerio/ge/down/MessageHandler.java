/*
 * Redraws the download screen on the main looper for each UPDATE_DOWN_MESS: the whole message log,
 * then the progress and speed of the latest DownBean. Any other message code is ignored.
 */
package com.welrerio.ge.down;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welrerio.ge.bean.DownBean;

/**
 * Shows the download messages, progress and speed on the screen, on the main thread.
 */
class MessageHandler extends Handler {
	static final int UPDATE_DOWN_MESS = 1;
	private final MainActivity activity;

	MessageHandler(MainActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != UPDATE_DOWN_MESS) {
			return;
		}
		synchronized (activity.sb) {
			activity.tv_down_mess.setText(activity.sb.toString());
		}
		// Read once into a local, because the listener may swap in another bean from a service
		// thread. Before any bean arrives, only the log is redrawn.
		DownBean downBean = activity.downBean;
		if (downBean != null) {
			activity.pb_downloadbar.setProgress(downBean.getProgress());
			String speed = MainActivity.formatSize(downBean.getSpeed());
			// An empty formatted speed leaves the view blank instead of showing a bare "/s".
			activity.tv_downSpeed.setText(speed.length() > 0 ? speed + "/s" : "");
		}
	}
}
