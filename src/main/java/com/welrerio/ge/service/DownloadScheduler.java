package com.welrerio.ge.service;

import android.util.Base64;

import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.bean.DownLoaderBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;

/**
 * Sends the request of one download and, when its response comes in time, writes the body through
 * a DownloadStartTask. A DownloadCheckTask armed for responseTimeOut restarts the download, or
 * reports error 5, when no response has come by then.
 */
class DownloadScheduler implements Runnable {
	/** Milliseconds a request may wait for its response before DownloadCheckTask acts. */
	static int responseTimeOut = 10000;
	/** Milliseconds one read of the body may block before the download counts as broken. */
	static int readTimeOut = 30000;
	/** Requests one download may make, the first one included. */
	static final int MAX_REQUEST_NUM = 3;
	/** Least milliseconds between two progress reports. */
	private static final long PROGRESS_INTERVAL = 200;
	private static final int BUFFER_SIZE = 8192;

	final DownService service;
	/**
	 * Each scheduler, including one made for a resume, uses the same limit of 3.
	 */
	final int maxRequestNum = MAX_REQUEST_NUM;
	/** The connection whose response came in time; null until then. */
	volatile HttpURLConnection response;
	private final DownLoaderBean loaderBean;
	private final DownBean downBean;
	private final String absolutePath;
	private final String absoluteMd5;
	/**
	 * Kept so that setRequestTimeOut can disconnect the request from another thread.
	 */
	private volatile HttpURLConnection connection;
	private volatile boolean requestTimeOut;
	private DownloadCheckTask checkTask;

	DownloadScheduler(DownService service, DownLoaderBean loaderBean) {
		this(service, loaderBean, null, null);
	}

	/** Resumes the download in absolutePath, whose whole file has the MD5 absoluteMd5. */
	DownloadScheduler(DownService service, DownLoaderBean loaderBean, String absolutePath, String absoluteMd5) {
		this.service = service;
		this.loaderBean = loaderBean;
		this.downBean = loaderBean.getDownBean();
		this.absolutePath = absolutePath;
		this.absoluteMd5 = absoluteMd5;
	}

	/** Marks the request as timed out; its connection is dropped, and so is a response that comes later. */
	void setRequestTimeOut(boolean timeOut) {
		requestTimeOut = timeOut;
		// connection is read once, so the null check and the disconnect see the same value.
		HttpURLConnection conn = connection;
		if (timeOut && conn != null) {
			conn.disconnect();
		}
	}

	@Override
	public void run() {
		// A slot without a DownBean ends the task with no report.
		if (downBean == null) {
			return;
		}
		// A download cancelled while queued, or before a resume request, ends here. With a null
		// file nothing is deleted.
		if (loaderBean.isCancelDown()) {
			cancelled(null);
			return;
		}
		URL url = null;
		try {
			url = new URL(downBean.getUrl());
		} catch (MalformedURLException e) {
			service.L(e);
		}
		// A resume writes to the path it was given; a first request builds the path from the name.
		File file = absolutePath != null ? new File(absolutePath) : downFile(downBean.getName());
		// Only http and https are accepted; other schemes, a malformed URL or an unusable name
		// give ERROR_REQUEST.
		if (url == null || !("http".equals(url.getProtocol()) || "https".equals(url.getProtocol())) || file == null) {
			fail(OnDownListener.ERROR_REQUEST);
			return;
		}
		// The timer thread is a daemon, so it never keeps the process alive.
		Timer timer = new Timer(true);
		checkTask = new DownloadCheckTask(this, loaderBean, timer);
		// The check runs once after responseTimeOut ms, unless it is cancelled first.
		timer.schedule(checkTask, responseTimeOut);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			connection = conn;
			// Longer than responseTimeOut, so that a slow connect is left to DownloadCheckTask.
			conn.setConnectTimeout(2 * responseTimeOut);
			conn.setReadTimeout(readTimeOut);
			// Asks only for the missing bytes. For example, 1000 bytes on disk gives
			// "bytes=1000-". A resume with an empty file asks for the whole body.
			if (absolutePath != null && file.length() > 0) {
				conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
			}
			// Blocks until the status line arrives; this is the response the check waits for.
			conn.getResponseCode();
		} catch (IOException e) {
			// Reported only while the check has not run yet; otherwise that check has dealt with it.
			if (checkTask.cancel()) {
				// Also ends the timer's thread.
				timer.cancel();
				service.L(e);
				fail(OnDownListener.ERROR_IO);
			}
			if (conn != null) {
				conn.disconnect();
			}
			return;
		}
		// Once the check has run it has restarted or reported the download: a late response is dropped.
		if (requestTimeOut || !checkTask.cancel()) {
			conn.disconnect();
			service.L(loaderBean.getId() + " 号下载空间，响应来得太晚，丢弃");
			return;
		}
		// The check was cancelled above, so its thread is no longer needed.
		timer.cancel();
		// Set before the writer is queued, so startDown reads this connection.
		response = conn;
		service.threadPoolExecutor.execute(new DownloadStartTask(this, downBean, file.getAbsolutePath()));
	}

	/** Writes the body of response to absolutePath, then checks it against its MD5 in mode 1. */
	void startDown(DownBean downBean, String absolutePath) {
		HttpURLConnection conn = response;
		File file = new File(absolutePath);
		String md5 = absoluteMd5;
		try {
			int code = conn.getResponseCode();
			// A 206 means the server honoured the Range, so bytes are appended. A 200, even to a
			// resume, rewrites the file from byte 0.
			boolean append = code == HttpURLConnection.HTTP_PARTIAL;
			if (code != HttpURLConnection.HTTP_OK && !append) {
				service.L(loaderBean.getId() + " 号下载空间，HTTP " + code);
				fail(OnDownListener.ERROR_HTTP);
				return;
			}
			if (!append) {
				// A 206 carries the MD5 of its part only; the whole file's is the one kept from before.
				md5 = conn.getHeaderField("Content-MD5");
			}
			// For a 206, start is the number of bytes already on disk.
			long start = append ? file.length() : 0;
			long length = contentLength(conn);
			downBean.setAbsolutePath(absolutePath);
			downBean.setAbsoluteMd5(md5);
			// For example, 1000 bytes on disk plus a 206 of 4000 bytes gives 5000. A missing or
			// unreadable Content-Length gives -1.
			downBean.setTotalSize(length < 0 ? -1 : start + length);
			downBean.setDownSize(start);
			downBean.setProgress(percent(start));
			OnDownListener listener = service.listener;
			if (listener != null) {
				listener.onDownStart(downBean);
			}
			// write returns false only when the download was cancelled.
			if (!write(conn, file, append)) {
				cancelled(file);
				return;
			}
		} catch (IOException e) {
			service.L(e);
			// A read that fails after a cancel counts as the cancel.
			if (loaderBean.isCancelDown()) {
				cancelled(file);
			} else if (service.downloaderMode == DownService.AOUT_MD5_VERIFY && md5 != null && md5.length() > 0
					&& loaderBean.getRequestDownNum() < maxRequestNum) {
				// A resume needs mode 1, a known MD5 to check the joined file, and a request left.
				// With 3 allowed, that is the first request plus two resumes.
				loaderBean.setRequestDownNum(loaderBean.getRequestDownNum() + 1);
				service.L(loaderBean.getId() + " 号下载空间，下载中断，从 " + file.length() + " 字节处续传");
				// Passes on the whole file's MD5, since a 206 does not carry it.
				service.threadPoolExecutor.execute(new DownloadScheduler(service, loaderBean, absolutePath, md5));
			} else {
				fail(OnDownListener.ERROR_IO);
			}
			return;
		} finally {
			// Runs on every path, including the early returns above.
			conn.disconnect();
		}
		// Checked only after the whole body is written, and only when an MD5 is known; surrounding
		// spaces are ignored.
		if (service.downloaderMode == DownService.AOUT_MD5_VERIFY && md5 != null && md5.trim().length() > 0
				&& !md5Matches(file, md5.trim())) {
			service.L(loaderBean.getId() + " 号下载空间，md5 不符: " + md5);
			fail(OnDownListener.ERROR_MD5);
			return;
		}
		// Forced to 100, because percent gives 0 while the total is unknown.
		downBean.setProgress(100);
		// Cleared before onDownFinish, so the slot counts as free by the time the listener runs.
		loaderBean.setRunning(false);
		OnDownListener listener = service.listener;
		if (listener != null) {
			listener.onDownFinish(downBean);
		}
	}

	/** Copies the body into file; false when the download was cancelled on the way. */
	private boolean write(HttpURLConnection conn, File file, boolean append) throws IOException {
		InputStream in = conn.getInputStream();
		// With append true, the bytes already on disk are kept.
		OutputStream out = new FileOutputStream(file, append);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			long startTime = System.nanoTime();
			long startSize = downBean.getDownSize();
			long lastTime = startTime;
			long lastSize = startSize;
			int n;
			// Cancel is checked before each read. A read that receives nothing may still block for
			// up to readTimeOut.
			while (!loaderBean.isCancelDown() && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				long size = downBean.getDownSize() + n;
				downBean.setDownSize(size);
				long now = System.nanoTime();
				// 200 ms in nanoseconds is 200 * 1,000,000.
				if (now - lastTime >= PROGRESS_INTERVAL * 1000000L) {
					// Bytes per second since the last report. For example, 65536 bytes in 0.25e9
					// ns gives 262144 B/s.
					downBean.setSpeed((size - lastSize) * 1e9 / (now - lastTime));
					downBean.setProgress(percent(size));
					lastTime = now;
					lastSize = size;
					OnDownListener listener = service.listener;
					if (listener != null) {
						listener.onDownProgress(downBean);
					}
				}
			}
			// At the end the speed shown is the average of this request.
			long time = System.nanoTime() - startTime;
			if (time > 0) {
				downBean.setSpeed((downBean.getDownSize() - startSize) * 1e9 / time);
			}
		} finally {
			out.close();
			in.close();
		}
		if (loaderBean.isCancelDown()) {
			return false;
		}
		// A body that ends short of the announced total throws, so startDown may resume. With an
		// unknown total the check is skipped.
		if (downBean.getTotalSize() > 0 && downBean.getDownSize() < downBean.getTotalSize()) {
			throw new IOException("connection closed at " + downBean.getDownSize() + " of " + downBean.getTotalSize() + " bytes");
		}
		return true;
	}

	private int percent(long size) {
		long total = downBean.getTotalSize();
		// For example, 2500 of 5000 gives 50. More bytes than announced still gives 100, and an
		// unknown total gives 0.
		return total > 0 ? (int) Math.min(100, size * 100 / total) : 0;
	}

	/** The file name under the files directory, or null for a name that is no plain file name. */
	private File downFile(String name) {
		// getName keeps only the last path part, so "a/../b.txt" becomes "b.txt" and "../x"
		// becomes "x".
		String fileName = name == null ? "" : new File(name.trim()).getName();
		if (fileName.length() == 0 || ".".equals(fileName) || "..".equals(fileName)) {
			return null;
		}
		return new File(service.getFilesDir(), fileName);
	}

	private static long contentLength(HttpURLConnection conn) {
		try {
			// A missing header throws NullPointerException and a non-number throws
			// NumberFormatException; both give -1.
			return Long.parseLong(conn.getHeaderField("Content-Length").trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** Compares the file's MD5 with md5, given as hex or as base64. */
	private boolean md5Matches(File file, String md5) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int n;
				while ((n = in.read(buffer)) != -1) {
					digest.update(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			String hex = toHex(digest.digest());
			// 32 characters are read as hex, ignoring case. Anything else is decoded as base64 (24
			// characters for 16 bytes) and compared as hex.
			if (md5.length() == 32) {
				return hex.equalsIgnoreCase(md5);
			}
			return hex.equals(toHex(Base64.decode(md5, Base64.DEFAULT)));
		} catch (IOException e) {
			service.L(e);
		} catch (NoSuchAlgorithmException e) {
			service.L(e);
		} catch (IllegalArgumentException e) {
			service.L(e);
		}
		// Any failure to read, hash or decode counts as a mismatch.
		return false;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff keeps negative bytes to two digits; for example, -1 prints as
			// "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private void cancelled(File file) {
		if (file != null) {
			// A cancelled download leaves no partial file.
			file.delete();
		}
		loaderBean.setRunning(false);
		OnDownListener listener = service.listener;
		if (listener != null) {
			listener.onDownCancel(downBean);
		}
	}

	/**
	 * Unlike a cancel, a failure leaves the file on disk.
	 */
	private void fail(int errorCode) {
		loaderBean.setRunning(false);
		OnDownListener listener = service.listener;
		if (listener != null) {
			listener.onDownError(downBean, errorCode);
		}
	}
}
