/*
 * Counts retry attempts and grows the timeout on each one. Every retry() adds the timeout times
 * the multiplier, and retries end once the count reaches the maximum.
 */
package com.renvavo.zhima.test.xrequest.base;

public class DefaultRetryPolicy implements XRetryPolicy {
	
	/**
	 * 默认超时时间
	 */
    public static final int DEFAULT_TIMEOUT_MS = 2500;

    /** The default number of retries */
    public static final int DEFAULT_MAX_RETRIES = 1;

    /** The default backoff multiplier */
    public static final float DEFAULT_BACKOFF_MULT = 1f;


    /** 当前超时时间  */
    private int mCurrentTimeoutMs;

    /** The current retry count. */
    private int mCurrentRetryCount;

    /** The maximum number of attempts. */
    private final int mMaxNumRetries;

    /** The backoff multiplier for the policy. */
    private final float mBackoffMultiplier;

    
    public DefaultRetryPolicy(){
    	this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }
    
    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mCurrentTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }
    
    @Override
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    @Override
    public boolean retry() {
        mCurrentRetryCount++;
        // With multiplier 1 the timeout doubles: 2500, 5000, 10000. XRequest.run calls this before
        // each attempt, so under the defaults the first run already sees 5000.
        mCurrentTimeoutMs += (mCurrentTimeoutMs * mBackoffMultiplier);
        return !retryFinished();
    }
    
    @Override
	public boolean retryFinished() {
    	// The defaults give a maximum of 1, so the first retry() already reports finished.
    	return mCurrentRetryCount >= mMaxNumRetries;
	}
}
