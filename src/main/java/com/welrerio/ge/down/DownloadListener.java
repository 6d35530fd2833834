package com.welrerio.ge.down;

import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.service.OnDownListener;

/**
 * Turns what the service reports into lines of the screen's message text and asks the screen to
 * show them. Called on the service's threads; the views are updated through the handler.
 */
class DownloadListener implements OnDownListener {
	private final MainActivity activity;

	DownloadListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownStart(DownBean downBean) {
		// Total size is known only when Content-Length came. At -1 the line carries no size.
		String size = downBean.getTotalSize() > 0 ? " (" + MainActivity.formatSize(downBean.getTotalSize()) + ")" : "";
		show(downBean, "Download started: " + downBean.getName() + size);
	}

	@Override
	public void onDownProgress(DownBean downBean) {
		// Progress and speed have their own views: no line, only a refresh.
		show(downBean, null);
	}

	@Override
	public void onDownFinish(DownBean downBean) {
		show(downBean, "Download finished: " + downBean.getAbsolutePath());
	}

	@Override
	public void onDownCancel(DownBean downBean) {
		// A null downBean gives a line without a name.
		show(downBean, "Download cancelled" + (downBean != null ? ": " + downBean.getName() : ""));
	}

	@Override
	public void onDownError(DownBean downBean, int errorCode) {
		String reason;
		switch (errorCode) {
		case ERROR_REQUEST:
			reason = "bad URL or file name";
			break;
		case ERROR_HTTP:
			reason = "the server refused the file";
			break;
		case ERROR_IO:
			reason = "connection or file failed";
			break;
		case ERROR_MD5:
			reason = "MD5 check failed";
			break;
		case ERROR_TIME_OUT:
			reason = "no response from the server";
			break;
		default:
			// Codes outside 1..5 still print their number.
			reason = "unknown";
			break;
		}
		show(downBean, "Download error " + errorCode + " (" + reason + ")" + (downBean != null ? ": " + downBean.getName() : ""));
	}

	private void show(DownBean downBean, String line) {
		if (line != null) {
			synchronized (activity.sb) {
				activity.sb.append(line).append('\n');
			}
		}
		if (downBean != null) {
			// Keeps the last reported download for the handler's progress and speed. A null
			// downBean leaves the previous one in place.
			activity.downBean = downBean;
		}
		// Sent even without a new line, so progress and speed refresh.
		activity.sendMessage(MessageHandler.UPDATE_DOWN_MESS);
	}
}
