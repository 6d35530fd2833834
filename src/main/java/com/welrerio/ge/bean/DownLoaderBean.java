package com.welrerio.ge.bean;

/**
 * The slot DownService gives one download: it keeps its id, how many requests it has made, whether
 * it is running or cancelled, and its DownBean, across the requests of its retries.
 */
public class DownLoaderBean {
	private final int id;
	/**
	 * DownService.download sets this to 1. Each resume adds one while it is below
	 * DownloadScheduler.MAX_REQUEST_NUM.
	 */
	private volatile int requestDownNum;
	/**
	 * Cleared on finish, cancel or error; download() removes slots that are no longer running.
	 */
	private volatile boolean running;
	/**
	 * Checked before each read of the body. On a cancel the partial file is deleted.
	 */
	private volatile boolean cancelDown;
	private volatile DownBean downBean;

	public DownLoaderBean(int id, DownBean downBean) {
		this.id = id;
		this.downBean = downBean;
	}

	public int getId() {
		return id;
	}

	public int getRequestDownNum() {
		return requestDownNum;
	}

	public void setRequestDownNum(int requestDownNum) {
		this.requestDownNum = requestDownNum;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isCancelDown() {
		return cancelDown;
	}

	public void setCancelDown(boolean cancelDown) {
		this.cancelDown = cancelDown;
	}

	public DownBean getDownBean() {
		return downBean;
	}

	public void setDownBean(DownBean downBean) {
		this.downBean = downBean;
	}
}
