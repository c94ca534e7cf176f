/*
 * A bound and started Android service that queues file downloads on a RequestEngine and tracks
 * each URI as waiting, failed, paused by the user or paused by the network, keeping the failed and
 * paused states in lists shared by all methods. Clients start or bind through the static helpers,
 * queue URIs with addRequest and follow progress through registered IFileDownloadProgressListener
 * callbacks. Network changes either cancel the queue into the network-pause list or requeue it.
 * Finished images are copied into the system media store. onDestroy writes the four states to text
 * files on a worker thread, and onCreate reads them back and posts the merge to the main thread.
 */
package com.renvavo.zhima.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.renvavo.zhima.common.CommonUtils;
import com.renvavo.zhima.common.FileUtils;
import com.renvavo.zhima.test.util.BitmapUtils;
import com.renvavo.zhima.test.util.MD5;
import com.renvavo.zhima.test.util.receiver.NetworkStateChangeReceiver;
import com.renvavo.zhima.test.xrequest.base.FileDeliveryObj;
import com.renvavo.zhima.test.xrequest.base.RequestEngine;
import com.renvavo.zhima.test.xrequest.base.XError;
import com.renvavo.zhima.test.xrequest.base.XRequest;
import com.renvavo.zhima.test.xrequest.sample1.HttpFileRequest;
import com.renvavo.zhima.ui.fragment.WebModuleFunFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载文件的服务,下载完成的图片会存入系统媒体库.
 * 未完成、暂停和失败的下载在服务销毁时写入配置文件,服务创建时恢复.
 */

public class FileDownloadService extends Service implements NetworkStateChangeReceiver.INetworkStateListener{

    /**
     * One text file per request state under the shared temp directory, holding one URI per line;
     * save and recover must use the same constant for the same state.
     */
    private final String CONF_FAIL0 = FileUtils.CONF_SDSTORE_DIR_TMP+"imgconf0";
    private final String CONF_IN_WAITING1 = FileUtils.CONF_SDSTORE_DIR_TMP+"imgconf1";
    private final String CONF_PAUSE_BY_USER2 = FileUtils.CONF_SDSTORE_DIR_TMP+"imgconf2";
    private final String CONF_PAUSE_BY_NETWORK3 = FileUtils.CONF_SDSTORE_DIR_TMP+"imgconf3";

    /**
     * Static helpers to start and stop the service.
     */
    public static void startService(Context c){
        Log.e("FDS","start()");
        // The check matches the service by its fully qualified class name string, so that string
        // must follow any rename or move of this class.
        if(!CommonUtils.isServiceRunning(c, "com.renvavo.zhima.service.FileDownloadService")){
            // 如果服务已经启动,则startService不起作用
            Intent intent = new Intent(c, FileDownloadService.class);
            c.startService(intent);
        }
    }

    public static void stopService(Context c){
        Log.e("FDS","stop()");
        Intent intent = new Intent(c, FileDownloadService.class);
        c.stopService(intent);
    }

    /**
     * call startService first and then bindService
     */
    public static void bindService(Context c, ServiceConnection conn) {
        // Binding uses flags 0, which does not auto-create the service, so the service has to be
        // started first for the connection to reach it.
        Log.e("FDS","bindService()");
        startService(c);
        Intent intent = new Intent(c, FileDownloadService.class);
        c.bindService(intent, conn, 0);
    }

    public static void unbindService(Context c, ServiceConnection conn) {
        Log.e("FDS","unbindService()");
        c.unbindService(conn);
    }


    /**
     * Created in onCreate and stopped in onDestroy; almost every method checks hasEngineStopped
     * before touching it, so calls after shutdown do nothing.
     */
    private RequestEngine mRequestEngine = null;
    /**
     * Created lazily on the first registration; null means no listeners.
     */
    private List<IFileDownloadProgressListener> mProgressListeners = null;

    /**
     * The failed and paused lists are created lazily, and null is treated as empty everywhere.
     * Membership is tested with List.contains, so it depends on HttpFileRequest.equals.
     */
    private List<HttpFileRequest> mRequestsFail = null;
    private List<HttpFileRequest> mRequestsPauseByUser = null;
    private List<HttpFileRequest> mRequestsPauseByNetwork = null;

    @Override
    public void onCreate() {
        Log.e("FDS","onCreate()");
        super.onCreate();

        // Registration comes before recovery so network changes are received while the saved
        // requests load; onDestroy removes it again.
        NetworkStateChangeReceiver.registerListener(this);
        mRequestEngine = new RequestEngine(3);
        // Returns at once; the lists are filled later, when the posted main-thread task runs.
        recoverRequests();

    }

    @Override
    public int  onStartCommand(Intent intent, int flags, int startId) {
        Log.e("FDS","onStartCommand()");
        // If the process is killed, the system does not recreate the service on its own; it runs
        // again only when started explicitly.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("FDS","onBind()-0");
        // Each bind returns a new local binder. getService hands callers a direct reference to
        // this instance, which only works within the same process.
        return new FileDownloadServiceBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("FDS","onUnbind");
        return super.onUnbind(intent);
    }

    public class FileDownloadServiceBinder extends Binder{
        public FileDownloadService getService(){
            return FileDownloadService.this;
        }
    }

    @Override
    public void onDestroy() {
        Log.e("FDS","onDestroy()");
        super.onDestroy();

        NetworkStateChangeReceiver.unregisterListener(this);

        if(mRequestEngine!=null){
            mRequestEngine.stopEngine();
        }

        // Runs on a new thread after the engine has been stopped, so the state files may be
        // written after onDestroy has returned.
        saveRequests();
    }

    /************************************************************************/
    // 回调方法
    /************************************************************************/
    @Override
    public void onNetworkChanged(int state) {

        // Network events are ignored until the engine exists and after it has stopped.
        if(mRequestEngine!=null && !mRequestEngine.hasEngineStopped()){
            if(!downloadAllowedAccordingNetworkState(this)){
                // 不允许下载,则取消所有下载

                List<HttpFileRequest> readyCancelRequest = dumpAllRequestsFromEngine();

                // The queued requests are snapshotted before cancelAllRequest so they can still be
                // moved to the network-pause list afterwards.
                mRequestEngine.cancelAllRequest();
                if(mRequestsPauseByNetwork==null){
                    mRequestsPauseByNetwork = new ArrayList<HttpFileRequest>();
                }
                for(int i=0; readyCancelRequest!=null&&i<readyCancelRequest.size(); i++){
                    HttpFileRequest hfr = readyCancelRequest.get(i);
                    // Null requests, requests with an empty URI, requests whose priority level is
                    // 3 and requests already in the network-pause list are skipped.
                    if(hfr!=null && !TextUtils.isEmpty(hfr.getUri())
                            && !mRequestsPauseByNetwork.contains(hfr) && hfr.getPriorityLevel()!=3){// 去除重复的request

                        // A fresh request built from the URI is stored instead of the canceled
                        // one, so resuming later does not reuse a canceled object; listeners are
                        // still told about the original request.
                        mRequestsPauseByNetwork.add(newRequest(hfr.getUri()));
                        notifyProgressPause(hfr);
                    }
                }

            }else{
                // 允许下载,则添加没有下载成功的连接
                // addRequest会把request从mRequestsPauseByNetwork中移除,所以遍历副本
                List<HttpFileRequest> paused = mRequestsPauseByNetwork==null?null:new ArrayList<HttpFileRequest>(mRequestsPauseByNetwork);
                for(int i=0; paused!=null && i<paused.size(); i++){

                    HttpFileRequest hfr = paused.get(i);
                    // Requests that have since failed or been paused by the user stay where they
                    // are; addRequest removes each resumed request from the network-pause list.
                    if(!hasRequestFailed(hfr)
                            && !hasRequestPausedByUser(hfr)){
                        addRequest(hfr);
                    }
                }


            }
        }
    }



    /************************************************************************/

    /**
     *
     * @param c Context
     * @return true if download allowed according to current network state
     */
    public static boolean downloadAllowedAccordingNetworkState(Context c){
        // A nonzero state always allows downloads. Only when getNetworkState returns 0 does the
        // answer come from the setting read by WebModuleFunFragment.
        int state = NetworkStateChangeReceiver.getNetworkState(c);
        return state!=0?true:WebModuleFunFragment.downloadAllowedWhenMobileNetwork(c);
    }

    public boolean hasRequestPerformedSuccessfully(HttpFileRequest hfr){
        // Success means only that a file exists at the request's local save path; null requests
        // count as not done.
        return hfr!=null?new File(hfr.mLocalSavePath).exists():false;
    }

    public boolean hasRequestBeenInWaiting(HttpFileRequest hfr){
        // False whenever the engine is missing or stopped, even if requests are still held inside
        // it.
        return mRequestEngine!=null && !mRequestEngine.hasEngineStopped() && hfr!=null?
                mRequestEngine.contains(hfr):false;
    }

    public boolean hasRequestPausedByUser(HttpFileRequest hfr){
        return hfr!=null && this.mRequestsPauseByUser!=null && mRequestsPauseByUser.contains(hfr);
    }

    public boolean hasRequestPausedAccordingNetwork(HttpFileRequest hfr){
        return hfr!=null && this.mRequestsPauseByNetwork!=null && mRequestsPauseByNetwork.contains(hfr);
    }

    public boolean hasRequestFailed(HttpFileRequest hfr){
        return hfr!=null && this.mRequestsFail!=null && this.mRequestsFail.contains(hfr);
    }

    public boolean isRequestNew(HttpFileRequest hfr){
        // A request is new when it is in none of the four states; a file already on disk does not
        // affect this answer.
        return hfr!=null && !hasRequestBeenInWaiting(hfr)
                && !hasRequestPausedByUser(hfr)
                && !hasRequestPausedAccordingNetwork(hfr)
                && !hasRequestFailed(hfr);
    }

    public boolean addRequest(String uri){
        return addRequest(newRequest(uri));
    }

    public boolean addRequest(HttpFileRequest hfr){
        // Refuses requests whose file already exists or that are already queued; for example, a
        // URI whose hashed file is present returns false without touching the engine.
        return !hasRequestPerformedSuccessfully(hfr) && !hasRequestBeenInWaiting(hfr)?
                addRequestToEngine(hfr):false;
    }

    private boolean addRequestToEngine(HttpFileRequest hfr){
        boolean ret = false;
        if(mRequestEngine!=null && !mRequestEngine.hasEngineStopped() && hfr!=null){
            this.mRequestEngine.addRequest(hfr);
            // Queuing clears the request from every pause and fail list, so a request is never
            // both queued and listed as paused or failed.
            removeRequestFromPauseAndFailList(hfr);
            ret = true;
        }
        return ret;
    }

    public void pauseRequest(HttpFileRequest hfr){
        // Only a live request that is neither canceled nor delivered can be paused; anything else
        // leaves all state unchanged.
        if(mRequestEngine!=null && !mRequestEngine.hasEngineStopped() && hfr!=null && !hfr.hasCanceled() && !hfr.hasDelivered()){

            hfr.cancel();
            mRequestEngine.removeRequest(hfr);

            if(!hasRequestPausedByUser(hfr)){
                if(mRequestsPauseByUser==null){
                    mRequestsPauseByUser = new ArrayList<HttpFileRequest>();
                }
                // As in onNetworkChanged, a fresh request for the same URI is stored rather than
                // the canceled instance.
                this.mRequestsPauseByUser.add(newRequest(hfr.getUri()));
            }

        }

    }

    public void pauseRequestWhileNetworkNotAllow(HttpFileRequest hfr){

        if(hfr!=null && !hasRequestPausedAccordingNetwork(hfr)){

            if(mRequestsPauseByNetwork==null){
                mRequestsPauseByNetwork = new ArrayList<HttpFileRequest>();
            }
            // Unlike the other pause paths, the given instance itself is stored, and the engine
            // queue is not touched.
            mRequestsPauseByNetwork.add(hfr);

        }

    }

    private List<HttpFileRequest> dumpAllRequestsFromEngine(){
        // Every engine entry is cast to HttpFileRequest; null entries are dropped. Returns null
        // rather than an empty list when nothing is queued.
        List<XRequest> temp = mRequestEngine==null?null:mRequestEngine.dumpRequests();
        List<HttpFileRequest> ret = null;
        for(int i=0; temp!=null&&i<temp.size(); i++){
            HttpFileRequest hfr = (HttpFileRequest) (temp.get(i));
            if(hfr!=null){
                if(ret==null){
                    ret = new ArrayList<HttpFileRequest>();
                }
                ret.add(hfr);
            }
        }
        return ret;
    }

    public void saveRequests(){
        // Writing is moved off the caller's thread; the lists are read from that new thread while
        // the service may still change them.
        new Thread(new Runnable(){

            @Override
            public void run() {
                FileDownloadService.this._saveRequests();
            }

        }).start();
    }

    private void _saveRequests(){

        // 写文件
        List<HttpFileRequest> waiting = dumpAllRequestsFromEngine();
        // A null or empty list deletes the file from the previous save.
        writeRequestsToConfigFile(waiting, CONF_IN_WAITING1);
        writeRequestsToConfigFile(this.mRequestsFail, CONF_FAIL0);
        writeRequestsToConfigFile(this.mRequestsPauseByUser, CONF_PAUSE_BY_USER2);
        writeRequestsToConfigFile(this.mRequestsPauseByNetwork, CONF_PAUSE_BY_NETWORK3);

    }

    /**
     * The files are read on a worker thread and the results are posted to the main looper, so the
     * shared lists and the engine are changed on the main thread.
     */
    private void recoverRequests(){
        new Thread(new Runnable(){

            @Override
            public void run() {
                // 读文件
                final List<HttpFileRequest> fail = FileDownloadService.this.readRequestsFromConfigFile(CONF_FAIL0);
                final List<HttpFileRequest> waiting = FileDownloadService.this.readRequestsFromConfigFile(CONF_IN_WAITING1);
                final List<HttpFileRequest> pause_by_user = FileDownloadService.this.readRequestsFromConfigFile(CONF_PAUSE_BY_USER2);
                final List<HttpFileRequest> pause_by_net = FileDownloadService.this.readRequestsFromConfigFile(CONF_PAUSE_BY_NETWORK3);

                // Requests added before this task runs stay in the lists; merge only appends
                // entries the lists do not already contain.
                new Handler(FileDownloadService.this.getMainLooper()).post(new Runnable(){
                    @Override
                    public void run() {

                        if(mRequestsFail==null){
                            mRequestsFail = new ArrayList<HttpFileRequest>();
                        }
                        merge(mRequestsFail, fail);

                        if(mRequestsPauseByUser==null){
                            mRequestsPauseByUser = new ArrayList<HttpFileRequest>();
                        }
                        merge(mRequestsPauseByUser, pause_by_user);

                        if(mRequestsPauseByNetwork==null){
                            mRequestsPauseByNetwork = new ArrayList<HttpFileRequest>();
                        }
                        merge(mRequestsPauseByNetwork, pause_by_net);

                        // When downloads are allowed, the network-paused and the saved waiting
                        // requests are requeued together. For example, one network-paused URI and
                        // two waiting URIs give three addRequest calls, minus any that are failed,
                        // paused by the user or already downloaded.
                        if(downloadAllowedAccordingNetworkState(FileDownloadService.this)){
                            List<HttpFileRequest> temp = new ArrayList<HttpFileRequest>();
                            merge(temp, mRequestsPauseByNetwork);
                            merge(temp, waiting);

                            for(int i=0; i<temp.size(); i++){
                                HttpFileRequest hfr = temp.get(i);
                                if(!hasRequestFailed(hfr)
                                        && !hasRequestPausedByUser(hfr)
                                        ){
                                    addRequest(hfr);
                                }
                            }

                        }else{
                            // When downloads are not allowed, the saved waiting requests join the
                            // network-pause list so the next allowed network change resumes them.
                            merge(mRequestsPauseByNetwork, waiting);
                        }


                    }
                });


            }

        }).start();
    }

    public List<HttpFileRequest> getRequestsPause(){
        // User-paused requests come first, then network-paused ones; a request in both lists
        // appears twice.
        List<HttpFileRequest> ret = new ArrayList<HttpFileRequest>();
        if(this.mRequestsPauseByUser!=null){
            ret.addAll(this.mRequestsPauseByUser);
        }
        if(this.mRequestsPauseByNetwork!=null){
            ret.addAll(this.mRequestsPauseByNetwork);
        }
        // Returns null instead of an empty list, so callers must check for null.
        if(ret.size()<=0){
            ret = null;
        }
        return ret;
    }

    public List<HttpFileRequest> getRequestsFail(){
        // Returns a copy, so callers may change it without affecting the service's fail list.
        return mRequestsFail==null?null:(new ArrayList<HttpFileRequest>(mRequestsFail));
    }

    public List<HttpFileRequest> getRequestsInWaitingList(){
        // Same result as dumpAllRequestsFromEngine: null when the engine is missing or empty.
        List<XRequest> list = mRequestEngine==null?null:mRequestEngine.dumpRequests();
        List<HttpFileRequest> ret = null;
        for(int i=0; list!=null&&i<list.size(); i++){
            HttpFileRequest hfr = (HttpFileRequest)(list.get(i));
            if(hfr!=null){
                if(ret==null){
                    ret = new ArrayList<HttpFileRequest>();
                }
                ret.add(hfr);
            }
        }
        return ret;
    }
    /**
     *
     * @param uri url
     * @return null if the uri is empty.
     */
    public HttpFileRequest newRequest(String uri){
        // Every request built here shares the service's action filter and response listener, which
        // the state transitions rely on; requests built elsewhere do not get them.
        HttpFileRequest request = null;
        if(!TextUtils.isEmpty(uri)){
            String path = getLocalFilePath(uri);
            request= new HttpFileRequest(uri, path);
            request.setActionFilter(mFileDownloadActionFilter);
            request.setRequestListener(mRequestListener);
        }
        return request;
    }

    public List<HttpFileRequest> urls2Requests(List<String> urls){
        List<HttpFileRequest> ret = null;
        if(urls!=null && urls.size()>0){
            ret = new ArrayList<HttpFileRequest>();
            for(int i=0; i<urls.size(); i++){
                // Empty URLs produce no request, and duplicates by equals are dropped; a non-empty
                // input can still yield an empty list.
                HttpFileRequest hfr = newRequest(urls.get(i));
                if(hfr!=null && !ret.contains(hfr)){
                    ret.add(hfr);
                }
            }
        }
        return ret;
    }

    /************************************************************************/

    // 注意,如果在服务停止前没有反注册,会有内存泄露.建议使用UI生命周期的方法.
    public void registerProgressListener(IFileDownloadProgressListener listener){
        // Null listeners and repeated registrations are ignored; callbacks reach listeners in
        // registration order.
        if(listener!=null){
            if(mProgressListeners==null){
                mProgressListeners = new ArrayList<FileDownloadService.IFileDownloadProgressListener>();
            }
            if(!mProgressListeners.contains(listener)){
                mProgressListeners.add(listener);
            }
        }

    }

    /**
     * @param listener IFileDownloadProgressListener
     */
    public void unregisterProgressListener(IFileDownloadProgressListener listener){
        if(mProgressListeners!=null && listener!=null){
            mProgressListeners.remove(listener);
        }

    }


    public static interface IFileDownloadProgressListener{

        /**
         * 下载进度更新
         * @param hfr hfr
         * @param progress progress
         */
        public void onProgress(HttpFileRequest hfr, int progress);

        /**
         * 下载出错
         * @param hfr hfr
         * @param errMsg error message
         */
        public void onError(HttpFileRequest hfr, String errMsg);
        public void onPause(HttpFileRequest hfr);

    }

    /**
     * remove the task from the pause and fail lists
     * @param hfr hfr
     */
    private void removeRequestFromPauseAndFailList(HttpFileRequest hfr){
        // Removing from all three lists keeps a request in at most one state after it is queued,
        // succeeds or fails.
        if(hfr!=null){
            if(mRequestsPauseByUser!=null && mRequestsPauseByUser.contains(hfr)){
                this.mRequestsPauseByUser.remove(hfr);
            }
            if(mRequestsPauseByNetwork!=null && mRequestsPauseByNetwork.contains(hfr)){
                this.mRequestsPauseByNetwork.remove(hfr);
            }
            if(mRequestsFail!=null && mRequestsFail.contains(hfr)){
                mRequestsFail.remove(hfr);
            }
        }
    }

    public void removeRequest(HttpFileRequest hfr){
        if(hfr!=null){
            // Cancels the request and clears its pause and fail entries; the engine's own queue is
            // not called here.
            hfr.cancel();
            removeRequestFromPauseAndFailList(hfr);
        }
    }

    public void removeRequestFromUserPauseList(HttpFileRequest hfr){
        if(mRequestsPauseByUser!=null && hfr!=null){
            mRequestsPauseByUser.remove(hfr);
        }
    }

    private void addRequestToFailList(HttpFileRequest hfr){
        if(hfr!=null){
            if(mRequestsFail==null){
                mRequestsFail = new ArrayList<HttpFileRequest>();
            }
            // Duplicates by equals are not added, so repeated errors for one request keep a single
            // entry.
            if(!mRequestsFail.contains(hfr)){
                this.mRequestsFail.add(hfr);
            }
        }
    }

    /**
     * Appends the entries of from that are non-null and not already in to, keeping order; a null
     * list on either side does nothing.
     */
    private void merge(List<HttpFileRequest> to, List<HttpFileRequest> from){
        if(to!=null && from!=null){
            for(int i=0; from!=null&&i<from.size(); i++){
                HttpFileRequest hfr = from.get(i);
                if(hfr!=null && !to.contains(hfr)){
                    to.add(hfr);
                }
            }
        }
    }

    private void notifyProgress(HttpFileRequest hfr, int progress){
        if(hfr!=null){
            // The size is re-read on each pass; listeners are called on whatever thread delivers
            // the engine callback.
            for(int i=0; mProgressListeners!=null&&i<mProgressListeners.size(); i++){
                IFileDownloadProgressListener l = mProgressListeners.get(i);
                if(l!=null){
                    l.onProgress(hfr, progress);
                }
            }
        }
    }

    private void notifyProgressError(HttpFileRequest hfr, String errMsg){
        if(hfr!=null){
            // A null message is replaced with "error" so listeners never receive null.
            errMsg = errMsg==null?"error":errMsg;
            for(int i=0; mProgressListeners!=null&&i<mProgressListeners.size(); i++){
                IFileDownloadProgressListener l = mProgressListeners.get(i);
                if(l!=null){
                    l.onError(hfr, errMsg);
                }
            }
        }
    }

    private void notifyProgressPause(HttpFileRequest hfr){
        if(hfr!=null){
            for(int i=0; mProgressListeners!=null&&i<mProgressListeners.size(); i++){
                IFileDownloadProgressListener l = mProgressListeners.get(i);
                if(l!=null){
                    l.onPause(hfr);
                }
            }
        }
    }

    /**
     * 根据url计算文件的存放路径
     * @param remoteUrl String
     * @return String
     */
    private String getLocalFilePath(String remoteUrl){
        String ret = null;
        if(TextUtils.isEmpty(remoteUrl)){
        }else{
            // The file name is the MD5.Encrypt result plus everything from the URI's last dot. For
            // example, a URI ending in pic.jpg gives the hash followed by ".jpg", saved under
            // FileUtils.IMAGEPATH1; an empty URI gives null.
            String filename = MD5.Encrypt(remoteUrl);
            if(remoteUrl.contains(".")){
                filename = filename + remoteUrl.substring(remoteUrl.lastIndexOf("."));
            }
            ret = FileUtils.IMAGEPATH1 + filename;
        }
        return ret;
    }

    /**
     * 把request写入一个文本文件
     * @param list List<HttpFileRequest>
     * @param configFileName configFileName
     */
    private void writeRequestsToConfigFile(List<HttpFileRequest> list, String configFileName){
        // An empty list with a valid name removes the file, so a state that is empty on save is
        // also empty after recovery.
        if ((list == null || list.size() <= 0) && !TextUtils.isEmpty(configFileName)) {
            new File(configFileName).delete();
        }
        if (list != null && list.size() > 0 && !TextUtils.isEmpty(configFileName)) {
            FileWriter fw = null;
            try {
                File file = new File(configFileName);
                // If the parent directory is missing and cannot be created, nothing is written and
                // the old file is kept.
                if(!file.getParentFile().exists() && !file.getParentFile().mkdirs()){

                } else {
                    if (file != null && file.isFile() && file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    fw = new FileWriter(file);
                    // One URI per line, which readRequestsFromConfigFile reads back; null requests
                    // and empty URIs are skipped.
                    for (int j = 0; j < list.size(); j++) {
                        final HttpFileRequest hfr = list.get(j);
                        if (hfr != null && !TextUtils.isEmpty(hfr.getUri())) {
                            fw.write(hfr.getUri());
                            fw.write("\n");
                        }
                    }
                    fw.flush();
                }
            } catch (IOException e) {
            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 从一个文本文件里读取request
     * @param configFileName configFileName
     * @return List<HttpFileRequest>
     */
    private List<HttpFileRequest> readRequestsFromConfigFile(String configFileName){
        List<HttpFileRequest> ret = null;
        File file = new File(configFileName);
        // A missing file yields null, which merge treats as nothing to add.
        if(!file.exists()){

        }else{
            BufferedReader reader = null;
            try {
                // An existing file always yields a non-null list, possibly empty; blank lines are
                // skipped, so newRequest never returns null here.
                ret = new ArrayList<HttpFileRequest>();
                reader = new BufferedReader(new FileReader(file));
                String tempString = null;
                HttpFileRequest hfr = null;
                while ((tempString = reader.readLine()) != null) {
                    if (!TextUtils.isEmpty(tempString)) {
                        hfr = this.newRequest(tempString);
                        ret.add(hfr);
                    }
                }
                reader.close();
            } catch (IOException e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e1) {
                    }
                }
            }
        }
        return ret;
    }

    private HttpFileRequest.FileDownloadActionFilter mFileDownloadActionFilter = new HttpFileRequest.FileDownloadActionFilter(){
        @Override
        public void doSomethingInSubThreadAfterDownloadSuccessfully(
                HttpFileRequest r) {
            // Runs on the download's worker thread after success; only responses whose content
            // type contains "image" are added to the media store.
            if(mRequestEngine!=null && !mRequestEngine.hasEngineStopped() && r!=null && r.mContentType!=null && r.mContentType.contains("image")){
                syncInsertImageToSystemMedia(FileDownloadService.this, getContentResolver(), r.mLocalSavePath);
            }
        }

    };

    public static void syncInsertImageToSystemMedia(Context c, ContentResolver cr, String filepath){


        File file = new File(filepath);
        // Files at or above this size are decoded through BitmapUtils with bounds 640 by 960,
        // saved as PNG with quality 95 in the temp directory under an "ms_" prefix, and that copy
        // is inserted instead of the original.
        if(file.length()>=1520435L){ // 大文件先缩放后再存入系统媒体库
            String path = FileUtils.CONF_SDSTORE_DIR_TMP+"ms_"+file.getName();
            File scaledFile = new File(path);
            if(scaledFile.exists()){
                scaledFile.delete();
            }
            if(!scaledFile.getParentFile().exists()){
                scaledFile.getParentFile().mkdirs();
            }
            try {
                scaledFile.createNewFile();
                Bitmap bm = BitmapUtils.getBitmapFromDisk(filepath, 640, 960);
                BitmapUtils.saveBitmapToDisk(bm, Bitmap.CompressFormat.PNG, 95, scaledFile);
                if(bm!=null){
                    bm.recycle();
                }
                // If creating the scaled file throws IOException, nothing is inserted for this
                // image.
                _syncInsertImageToSystemMedia(c, cr, path);
            } catch (IOException e) {
            }
        }else{
            _syncInsertImageToSystemMedia(c, cr, filepath);
        }


    }

    private static void _syncInsertImageToSystemMedia(Context c, ContentResolver cr, String filepath){

        // Nothing happens when the file is missing.
        File imageFile = new File(filepath);

        if(imageFile.exists()){
            String filename = imageFile.getName();
            // The file name is used as the media store title.
            filename = filename==null?"":filename;
            // 把下载后的图片保存到系统相册里.
            try {
                // insertImage adds a copy of the picture to the media store; the file path itself
                // is scanned only if that insert fails. Failures are only printed.
                String inserted = MediaStore.Images.Media.insertImage(
                        cr,
                        filepath,
                        filename,
                        null);


                if(inserted==null){
                    MediaScannerConnection.scanFile(c, new String[]{filepath}, null, new MediaScannerConnection.OnScanCompletedListener(){

                                @Override
                                public void onScanCompleted(String path, Uri uri) {

                                }
                            });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shared by every request built in newRequest; both callbacks do nothing once the engine has
     * stopped.
     */
    private XRequest.XRequestListener mRequestListener = new XRequest.XRequestListener(){

        @Override
        public void onResponse(final XRequest request, XRequest.XResponseObj rdo) {

            if(mRequestEngine!=null && !mRequestEngine.hasEngineStopped()){
                final HttpFileRequest hfr = (HttpFileRequest)request;
                // A missing result on either the response or its object is handled as an error
                // with no XError.
                if(hfr!=null && rdo!=null && rdo.mResult!=null){
                    final FileDeliveryObj deliveryObj = (FileDeliveryObj)rdo.mResult;
                    if(deliveryObj==null){
                        onErrorResponse(request, null);
                    }else{
                        // Any response with a delivery object counts as progress, so the request
                        // leaves the pause and fail lists before listeners get the value from
                        // getProgress.
                        removeRequestFromPauseAndFailList(hfr);
                        notifyProgress(hfr, deliveryObj.getProgress());
                    }
                }else{
                    onErrorResponse(request, null);
                }
            }
        }

        @Override
        public void onErrorResponse(XRequest request, XError e) {
            if(mRequestEngine!=null && !mRequestEngine.hasEngineStopped()){
                HttpFileRequest hfr = (HttpFileRequest)request;
                removeRequestFromPauseAndFailList(hfr);
                // The request is removed from the pause lists first, so after an error it is
                // listed only as failed.
                addRequestToFailList(hfr);
                // Listeners get the text of the error object, or "error" when the XError or its
                // object is null.
                notifyProgressError(hfr, e!=null&&e.mErrorObj!=null?e.mErrorObj.toString():"error");
            }
        }

    };


}
