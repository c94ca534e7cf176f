/*
 * Base for one asynchronous request that runs on an engine thread, retries under a policy and
 * reports to a listener through a responder. Subclasses put their work in runImpl and call
 * deliverResult or deliverError; the responder then posts to the listener and marks the request
 * delivered. A request counts as done once delivered or canceled, and the retry loop and both
 * deliver methods check that first. Equality is object identity, and the random ID keys the
 * request in the engine.
 */
package com.renvavo.zhima.test.xrequest.base;

import android.util.Log;

import java.io.Serializable;
import java.util.UUID;

public abstract class XRequest<T> implements Runnable, Comparable<XRequest>, Serializable {

	/** 下面代表的是请求的优先级。**/
	public static final int PRIORITY_LEVEL_LOW = 1;
	public static final int PRIORITY_LEVEL_MID = 2; // 普通
	public static final int PRIORITY_LEVEL_HIGH = 3;
	
	//一个请求释放完毕的标志有几个：1.请求成功并发出通知。2.请求失败，重试多次仍然失败（上层可以根据情况重新发起。）
	
	protected XRequestListener mListener = null;
	/**
	 * Defaults to the shared main-thread responder; setResponder ignores null.
	 */
	protected XResponder mResponder = null;
	protected XCache<?> mCache = null;
	protected RequestEngine mRequestEngine = null;
	
	protected XRetryPolicy mRetryPolicy = null;
	
	/**
	 * The 32 hex digits of a random UUID, made in the constructor.
	 */
	protected String mAutoRandomID = null;
	
	private boolean mDeliverFinished = false; //标志此次请求出来是否完毕。
	private boolean mCanceled = false;//标志此次请求是否被取消。
	private boolean mShouldCache = true;//是否缓存
	private int mPriorityLevel = PRIORITY_LEVEL_MID; //优先级

    public interface XRequestListener{
		
		/**
		 * 发生了错误信息。
		 * @param errObj
		 */
    	public void onErrorResponse(XRequest request, XError errObj);
    	
		/**
		 * 功能：收到了请求接口的回复。  
		 * @param request 请求的参数对象，可用于输出调试。
		 * @param responseObj 返回的请求结果。数据解析整个交给接受方。
		 */
    	public void onResponse(XRequest request, XResponseObj responseObj);
	}

    /**
     * Progress and payload of one delivery; in the default responder, progress 100 ends the
     * request.
     */
    public static class XResponseObj<K>{
    	
    	/**
    	 * 正比于接收到的二进制数据大小。比如该字段值为50，意味着大小为50%的数据已经收到，
    	 * 100表示返回结果已经完成。
    	 */
    	public int mResponseProgress;
    	
    	/**
    	 * 结果对象，可能是Json对象带的，也可能是二进制数据等等。
    	 */
    	public K mResult; 
	}
	
	public XRequest(){
		mAutoRandomID = createRequestID();
		mResponder = DefaultResponder.getInstance();
		mRetryPolicy = new DefaultRetryPolicy();
	}
	
	protected abstract boolean runImpl();
	
	@Override
	public void run() {
		/**
		 * bRetry前置条件：
		 * 1.不是首次调用，且外部设定重连，且重连策略不为空且返回可以重连。
		 * 2.首次调用，直接进入逻辑。
		 */
		boolean bRetry = true;
		boolean bChildRun = true;
		// The loop stops when runImpl returns false, when the request is done or when the policy
		// refuses more. The policy is asked before each run. With the default maximum of 1,
		// retry() is false at once and runImpl runs one time; with a maximum of 3 it runs up to
		// three times. A null policy also gives one run.
		while(bRetry && !isDone() && bChildRun){ //如果拿到结果或者该请求被取消了，放弃retry逻辑。
			bRetry = (mRetryPolicy == null) ? false: mRetryPolicy.retry();
			bChildRun = runImpl();
		}
	}
	
	//---------------------------------------
	// 结果分发。
	//---------------------------------------
	
	/**
	 * 分发结果。
	 * @param responseResult 返回的请求结果。数据解析整个交给接受方。
	 * @param responseProgress 正比于接收到的二进制数据大小。比如该字段值为50，意味着大小为50%的数据已经收到，
	 * 100表示返回结果已经完成。
	 */
    protected void deliverResult(T responseResult, int responseProgress){
    	if(isDone()) return; //请求已结束。
    	
    	// Out-of-range progress is only logged; the value is still posted.
    	if(responseProgress < 0 || responseProgress > 100){
    		Log.e("XRequest.java","deliverResult() wrong progress.");
    	}   	
    	XResponseObj<T> responseObj = createDeliveryObj(responseProgress, responseResult);
    	mResponder.postResponse(this, responseObj, mListener);
    }
	
    
    /**
     * 分发错误对象
     * @param errObj
     */
	protected void deliverError(XError errObj){
		if(isDone()) return; //请求已结束。
		
		// Errors that arrive before the policy reports finished are dropped, so a later attempt
		// may still succeed; with no policy, no error is posted.
		if(mRetryPolicy != null && mRetryPolicy.retryFinished()){
			mResponder.postError(this, errObj, mListener);
		}
    }
	
	protected XResponseObj<T> createDeliveryObj(int deliverProgress, T result){
		XResponseObj<T> rdo = new XResponseObj<T>();
		rdo.mResponseProgress = deliverProgress;
		rdo.mResult = result;
		return rdo;
	}
	
	
	//---------------------------------------
	//  get/set
	//---------------------------------------
	public void setPriorityLevel(int level){
		// Unknown levels fall back to low: 5 becomes 1.
		mPriorityLevel = (level == PRIORITY_LEVEL_HIGH 
				|| level == PRIORITY_LEVEL_MID || level == PRIORITY_LEVEL_LOW)?
				level : PRIORITY_LEVEL_LOW;
	}
	
	public int getPriorityLevel(){
		return mPriorityLevel;
	}
	
	public String getRequestID(){
		return mAutoRandomID;
	}
	
	/**
	 * 结果delivery接口对象。
	 * @param responder
	 */
	public void setResponder( XResponder responder){
		if(responder != null){
			mResponder = responder;
		}
	}
	
	public void setRequestListener(XRequestListener listener){
		mListener = listener;
	}
	
	/**
	 * 单个请求的重连策略。
	 * @param policy
	 */
	public void setRetryPolicy(XRetryPolicy policy){
		mRetryPolicy = policy;
	}
	
	
	public final int getTimeoutMs() {
        // Requires a non-null retry policy.
        return mRetryPolicy.getCurrentTimeout();
    }
	
	/**
	 * 程序调用。结果已经分发完毕，delivery成功，并看不到对象，可以删除。
	 * 这个标志位才是真正决定request可以丢弃的。如果在dispatch线程失败，因为会继续重连，故不用设为finished。
	 */
	public void setDeliverFinished(){
		mDeliverFinished = true;
		removeRequestFromEngine();//请求由调度线程完成分发任务，主线程从调度器中剔除该请求。
	}
	
	/**
	 * 是否分发完成。不代表请求是否真正成功。比如上层底层重连失败了，这里请求也是结束了的。也有可能
	 * 被取消了。
	 */
	public boolean hasDelivered(){
		return mDeliverFinished;
	}
	
	/**
	 * 是否被取消。
	 * @return
	 */
	public boolean hasCanceled(){
		return mCanceled;
	}
	
	/**
	 * 请求已处理完毕，队列可以去除该请求。可能是请求被取消，也可能是请求结果已分发完毕。
	 */
	public boolean isDone(){
		return hasDelivered() || hasCanceled();
	}
	

	public void cancel() {
		if(hasCanceled()){
			return;
		}
		// Cancel is one-way; nothing here clears the flag.
		mCanceled = true;
	}
	
	/**
	 * 
	 * @param shouldCache 是否缓存
	 */
	public void setShouldCache(boolean shouldCache) {
		mShouldCache = shouldCache;
	}

	
	public boolean shouldCache(){
		return mShouldCache;
	}
	
	
	/**
	 * 设置缓存。
	 * @param cache
	 */
	public void setCache(XCache<?> cache){
		if(cache == null){
			return;
		}
		mCache = cache;
	}
	
	
	/**
	 * 添加对应的引擎。
	 * @param requestEngine
	 */
	public void setRequestEngine(RequestEngine requestEngine){
		 mRequestEngine = requestEngine;
	}
	
	/**
	 * 从队列中剔除该请求。如果有引擎的话。
	 */
	protected void removeRequestFromEngine(){
		 if(mRequestEngine != null){
			 mRequestEngine.removeRequest(this);
		 }
	}
	
	//---------------------
	// override
	//---------------------
	@Override
	public int compareTo(XRequest another) {
		if(another == null){
			return -1;
		}
		// Orders by the difference in level; for example, high against low gives 2. A null
		// argument makes this request the smaller.
		return getPriorityLevel() - another.getPriorityLevel();
	}
	
	@Override
	public boolean equals(Object o) {
		// Identity comparison, consistent with the inherited hashCode.
		return o != null && this == o;
	}
	
	//---------------------
	// 辅助函数
	//---------------------
	
	/**
	 * 请求的唯一ID。用于比对。规则为UUID生成的，缩进了“-”
	 * @return
	 */
	protected String createRequestID(){
		String autoId = UUID.randomUUID().toString();
		StringBuilder builder = new StringBuilder();
		// Skips the hyphens at indexes 8, 13, 18 and 23 of the 36-character form, keeping the 32
		// hex digits.
		builder.append(autoId.substring(0, 8)).append(autoId.substring(9, 13))
				.append(autoId.substring(14, 18)).append(autoId.substring(19, 23))
				.append(autoId.substring(24));
		return builder.toString();
	}
}
