package com.welrerio.ge.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.bean.DownLoaderBean;
import com.welrerio.ge.util.MMYLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads files into the app's files directory. Each download gets a DownLoaderBean slot and is
 * run by a DownloadScheduler on the thread pool; what happens is told to the listener.
 */
public class DownService extends Service {
	/** Mode in which a request without a response in time is restarted and the file is checked against its MD5. */
	static final int AOUT_MD5_VERIFY = 1;
	/**
	 * At most three pool tasks run at once, and the unbounded queue holds the rest. Each download
	 * uses two tasks in turn: the scheduler, then the writer.
	 */
	private static final int POOL_SIZE = 3;
	private static final long POOL_KEEP_ALIVE_SECONDS = 60;

	/**
	 * Only mode 1 enables resume and the MD5 check in DownloadScheduler; any other value turns
	 * both off.
	 */
	int downloaderMode = AOUT_MD5_VERIFY;
	ThreadPoolExecutor threadPoolExecutor;
	/**
	 * Set on the main thread and read on worker threads.
	 */
	volatile OnDownListener listener;
	private final IBinder binder = new DownBinder();
	private final List<DownLoaderBean> slots = new CopyOnWriteArrayList<DownLoaderBean>();
	private int lastId;

	public class DownBinder extends Binder {
		public DownService getService() {
			return DownService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		threadPoolExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, POOL_KEEP_ALIVE_SECONDS,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		// With core timeout on, even core threads end after 60 idle seconds.
		threadPoolExecutor.allowCoreThreadTimeOut(true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Cancels first, so the writers see cancelDown between reads before shutdownNow interrupts
		// the pool.
		cancelDown();
		threadPoolExecutor.shutdownNow();
		super.onDestroy();
	}

	public void setOnDownListener(OnDownListener listener) {
		this.listener = listener;
	}

	/** Starts downloading url into the file name under the files directory. */
	public void download(String url, String name) {
		// CopyOnWriteArrayList iterates over a snapshot, so removing a slot inside this loop does
		// not throw.
		for (DownLoaderBean slot : slots) {
			if (!slot.isRunning()) {
				slots.remove(slot);
			}
		}
		// Ids start at 1 and grow by one for each download.
		DownLoaderBean bean = new DownLoaderBean(++lastId, new DownBean(url, name));
		// The first request counts as one of MAX_REQUEST_NUM.
		bean.setRequestDownNum(1);
		// Marked running before it is queued, so cancelDown can reach a download that is still
		// waiting. The scheduler's first check then reports it as cancelled.
		bean.setRunning(true);
		slots.add(bean);
		L(bean.getId() + " 号下载空间，开始下载 " + url + " -> " + name);
		threadPoolExecutor.execute(new DownloadScheduler(this, bean));
	}

	/** Cancels every running download; false when none was running. */
	public boolean cancelDown() {
		boolean cancelled = false;
		for (DownLoaderBean slot : slots) {
			// A slot already marked is not counted again, so a second cancel returns false.
			if (slot.isRunning() && !slot.isCancelDown()) {
				slot.setCancelDown(true);
				cancelled = true;
			}
		}
		return cancelled;
	}

	void L(String mess) {
		// The tag is the class's toString, for example "class
		// com.welrerio.ge.service.DownService".
		MMYLog.i(this.getClass().toString(), mess);
	}

	void L(Throwable t) {
		MMYLog.e(this.getClass().toString(), t);
	}
}
