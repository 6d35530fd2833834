package com.welrerio.ge.bean;

/**
 * The data of one download: what is fetched, where it is written, and how far it has come. It is
 * written by the download threads and read on the main thread, hence the volatile fields.
 */
public class DownBean {
	private final String url;
	private final String name;
	/**
	 * Set when the response arrives; null before then.
	 */
	private volatile String absolutePath;
	/**
	 * The MD5 the finished file is checked against, as hex or base64; null when the server sent
	 * none.
	 */
	private volatile String absoluteMd5;
	/** Size of the whole file in bytes, -1 while unknown. */
	private volatile long totalSize = -1;
	/**
	 * Bytes in the file so far; on a resume this includes the bytes already on disk.
	 */
	private volatile long downSize;
	/** Bytes per second. */
	private volatile double speed;
	/** Percent, 0 to 100. */
	private volatile int progress;

	public DownBean(String url, String name) {
		this.url = url;
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public String getAbsoluteMd5() {
		return absoluteMd5;
	}

	public void setAbsoluteMd5(String absoluteMd5) {
		this.absoluteMd5 = absoluteMd5;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getDownSize() {
		return downSize;
	}

	public void setDownSize(long downSize) {
		this.downSize = downSize;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
