/*
 * Queues image downloads onto one background thread, which the first add starts and
 * exitDownloadingNetImages discards. add drops null objects and empty URLs, and answers at once
 * through afterDownloading when the target file already exists. Other objects wait in a blocking
 * queue that the thread drains one at a time through NetImageUtils.downloadNetImage.
 */
package com.renvavo.zhima.common.netimages;

import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class NetImagesManager {

    private NetImagesDownloader downloader = null;

    /**
     * Sets a flag and interrupts the worker, so it stops even while waiting in take.
     * The next add starts a new thread.
     */
    public void exitDownloadingNetImages() {
        if (downloader != null) {
            downloader.exit();
            downloader = null;
        }
    }

    public void add(NetImageObj netImageObj) {
        if (downloader == null) {
            downloader = new NetImagesDownloader();
            downloader.start();
        }
        downloader.add(netImageObj);
    }

    private class NetImagesDownloader extends Thread {
        private BlockingQueue<NetImageObj> queue = new LinkedBlockingQueue<NetImageObj>();
        /**
         * Loop flag set by exit from the calling thread; the interrupt that follows wakes a
         * blocked take so the flag is seen.
         */
        private boolean bexit = false;

        public void exit() {
            bexit = true;
            interrupt();
        }

        public void add(NetImageObj netImageObj) {
            if (netImageObj != null && !TextUtils.isEmpty(netImageObj.getImgDownloadUrl())) {
                File file = null;
                file = new File(netImageObj.getSaveDir(), netImageObj.getSaveFileName());
                if (file.exists()) {
                    netImageObj.afterDownloading();
                    return;
                }
                queue.add(netImageObj);
            }
        }

        @Override
        public void run() {
            if (queue != null) {
                while (!bexit) {
                    NetImageObj netImageObj = null;
                    try {
                        // When take is interrupted, netImageObj stays null; downloadNetImage
                        // ignores null, and the loop then rechecks bexit.
                        netImageObj = queue.take();
                    } catch (InterruptedException e) {
                    }
                    NetImageUtils.downloadNetImage(netImageObj);
                }
                // Items still queued at exit are dropped without being fetched or reported.
                if (queue != null) {
                    queue.clear();
                    queue = null;
                }
            }
        }

    }
}
