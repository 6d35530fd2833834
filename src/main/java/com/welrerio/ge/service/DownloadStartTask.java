/*
 * Defers a call to scheduler.startDown with the stored bean and path until an executor or thread
 * runs it.
 */
package com.welrerio.ge.service;

import com.welrerio.ge.bean.DownBean;

class DownloadStartTask implements Runnable {
    final DownloadScheduler scheduler;
    private final DownBean downBean;
    private final String absolutePath;
    
    DownloadStartTask(DownloadScheduler scheduler,DownBean downBean,String absolutePath) {
        super();
      this.scheduler=scheduler;
      this.downBean=downBean;
      this.absolutePath=absolutePath;
    }


    @Override
    public void run() {
    	scheduler.startDown(downBean,absolutePath);
    }

}
