package com.renvavo.zhima.test.xrequest.base;

/**
 * 重试策略接口。
 *
 */
public interface XRetryPolicy {

	/**
	 * Callers invoke retry before every attempt, including the first.
	 */
	public int getCurrentTimeout();
	
	public int getCurrentRetryCount();
	
	/**
	 * 重试前置调用。
	 * @return 是否可以重新请求。
	 */
	public boolean retry();
	
	/**
	 * 重连是否结束
	 * @return
	 */
	public boolean retryFinished();
}
