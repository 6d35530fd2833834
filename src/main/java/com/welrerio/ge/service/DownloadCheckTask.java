/*
 * Checks, when the timer fires, whether a download request got a response. If not, it marks the
 * timeout and either starts a fresh DownloadScheduler on the service's thread pool or gives up
 * with a time-out error. The retry count, running flag and cancel flag on the shared loader bean
 * carry state between attempts. The timer is cancelled on each normal exit, so a timer gives one
 * check.
 */
package com.welrerio.ge.service;

import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.bean.DownLoaderBean;

import java.util.Timer;
import java.util.TimerTask;

class DownloadCheckTask extends TimerTask {
	final DownloadScheduler scheduler;
	private final Timer timer;
	private final DownLoaderBean loaderBean;

	DownloadCheckTask(DownloadScheduler downloadScheduler, DownLoaderBean downLoaderBean, Timer timer) {
		super();
		scheduler = downloadScheduler;
		loaderBean = downLoaderBean;
		this.timer = timer;
	}

	// Restarts a download whose request got no response in time, or reports an error once the retries are used up
	private void checkDownload(DownLoaderBean bean) {

		if (scheduler.response == null) {
			scheduler.setRequestTimeOut(true);

			// Example: with maxRequestNum 3 and the count starting at 0, retries start at counts
			// 0, 1 and 2; at 3, or once cancelled, the error branch runs.
			if (scheduler.maxRequestNum > bean.getRequestDownNum() && !bean.isCancelDown()) {

				bean.setRequestDownNum(bean.getRequestDownNum() + 1);
				bean.setRunning(true);
				DownBean downBean = bean.getDownBean();
				
				// Only AOUT_MD5_VERIFY mode starts a new scheduler; in any other mode the count
				// still rises but nothing is launched.
				switch (scheduler.service.downloaderMode) {
				case DownService.AOUT_MD5_VERIFY:
					scheduler.service.L(bean.getId()+" 号下载空间，下载为，AOUT_MD5_VERIFY  自动验证md5模式,因down 请求超时，重新开启");
					// The path-and-md5 constructor is used only when both values are non-null and
					// non-empty.
					if(downBean !=null &&downBean.getAbsoluteMd5()!=null &&downBean.getAbsolutePath()!=null &&downBean.getAbsoluteMd5().length()>0 && downBean.getAbsolutePath().length()>0){
						DownloadScheduler downloadScheduler = new DownloadScheduler(scheduler.service,bean,downBean.getAbsolutePath(),downBean.getAbsoluteMd5());
						scheduler.service.threadPoolExecutor.execute(downloadScheduler);
						
						
						
					}else{
						DownloadScheduler downloadScheduler = new DownloadScheduler(scheduler.service,
								bean);
						scheduler.service.threadPoolExecutor.execute(downloadScheduler);
					}
					break;
				default:
					break;
				}

				
				
			} else {
				
				scheduler.service.L(bean.getId()+" 号下载空间，下载为，AOUT_MD5_VERIFY  自动验证md5模式,因down 请求超时，而且已经超过了最大的错误次数,提示错误吧");
				
				DownBean downBean = bean.getDownBean();
				if (scheduler.service.listener != null) {
					scheduler.service.listener.onDownError(downBean,OnDownListener.ERROR_TIME_OUT);
				}
				// 清理记录
				bean.setDownBean(null);
				bean.setRequestDownNum(0);
				bean.setRunning(false);
				// 设置移除下载列表。
				bean.setCancelDown(true);

			}
			
		}
		
		timer.cancel();

	}

	@Override
	public void run() {
		try {
			checkDownload(loaderBean);

		} catch (Exception e) {
			scheduler.service.L(e);
		}
	}

}
