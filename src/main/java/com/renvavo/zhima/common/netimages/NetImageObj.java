/*
 * Holds one image request: a URL, a target directory and an optional callback. The save file name
 * is derived from the URL by NetImageUtils, so one URL always maps to one file in its directory.
 * afterDownloading reports on the main thread with the file's absolute path, or null when no file
 * is there.
 */
package com.renvavo.zhima.common.netimages;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class NetImageObj {

    private String url = null;
    private String saveDir = null;
    private NetImageDownloadCallback callback = null;

    public interface NetImageDownloadCallback {
        void onNetImageDownloaded(NetImageObj obj, String netImagePath);
    }

    public NetImageObj(String url, String saveDir, NetImageDownloadCallback callback) {
        this.url = url;
        this.saveDir = saveDir;
        this.callback = callback;
    }

    public String getImgDownloadUrl() {
        return url;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public String getSaveFileName() {
        return NetImageUtils.getNetImageSaveFileName(url);
    }

    public void afterDownloading() {
        if (callback != null) {
            // The existence check runs inside the posted task, 50 ms later, so the callback sees
            // the disk as it is then.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    File saved = new File(getSaveDir(), getSaveFileName());
                    callback.onNetImageDownloaded(NetImageObj.this, saved.exists() ? saved.getAbsolutePath() : null);
                }
            }, 50);
        }
    }
}
