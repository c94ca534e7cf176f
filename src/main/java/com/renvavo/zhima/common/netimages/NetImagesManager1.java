/*
 * Downloads one image as an AsyncTask. If the file already exists, onPreExecute reports at once
 * and clears the object. doInBackground then passes null to downloadNetImage, which does nothing,
 * and onPostExecute skips the callback. Otherwise the fetch runs in the background, and
 * onPostExecute reports the path, or null on failure.
 */
package com.renvavo.zhima.common.netimages;

import android.os.AsyncTask;

import java.io.File;

public class NetImagesManager1 extends AsyncTask<Void, Void, Void> {

    private NetImageObj mNetImageObj = null;

    public NetImagesManager1(NetImageObj netImageObj) {
        mNetImageObj = netImageObj;
    }

    @Override
    protected void onPreExecute() {
        if (mNetImageObj != null) {
            File file = null;
            file = new File(mNetImageObj.getSaveDir(), mNetImageObj.getSaveFileName());
            if (file.exists()) {
                mNetImageObj.afterDownloading();
                mNetImageObj = null;
                return;
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        NetImageUtils.downloadNetImage(mNetImageObj);
        return null;
    }

    @Override
    protected void onPostExecute(Void voids) {
        if (mNetImageObj != null) {
            mNetImageObj.afterDownloading();
        }
    }

}
