package com.welrerio.ge.service;

import com.welrerio.ge.bean.DownBean;

/**
 * What DownService reports about a download. The calls come from the service's worker threads.
 */
public interface OnDownListener {
	/** The URL is not an http(s) URL, or the file name is not usable. */
	int ERROR_REQUEST = 1;
	/** The server answered with a status other than 200 (or 206 to a resume). */
	int ERROR_HTTP = 2;
	/** The connection or the file failed while downloading. */
	int ERROR_IO = 3;
	/** The finished file does not match the MD5 the server gave. */
	int ERROR_MD5 = 4;
	/** No response came in time, also after every retry. */
	int ERROR_TIME_OUT = 5;

	/**
	 * Called once for each request, so a resume reports a start again.
	 */
	void onDownStart(DownBean downBean);

	/**
	 * Called at most once every 200 ms while the body is read.
	 */
	void onDownProgress(DownBean downBean);

	void onDownFinish(DownBean downBean);

	void onDownCancel(DownBean downBean);

	void onDownError(DownBean downBean, int errorCode);
}
