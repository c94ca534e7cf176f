/*
 * Runs requests on a thread pool and keeps a registry of each request not yet finished, keyed by
 * request ID in insertion order. addRequest links the request to this engine, registers it and
 * then queues it; the request removes itself through removeRequest when its delivery ends. All
 * registry access locks on the map, because requests register from the caller's thread and leave
 * from the main thread. A process-wide instance exists only after initGlobalRequestEngine runs.
 */
package com.renvavo.zhima.test.xrequest.base;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestEngine {

	/** 正在运行的或者还未运行的请求 */
	private LinkedHashMap<String, XRequest> mCurrentRequests;

	
	/**
	 * Null until initGlobalRequestEngine runs; each call to it replaces the instance.
	 */
	private static RequestEngine mGlobalRequestEngine = null;
	

	/** 线程池对象 */
	private InnerThreadPool mThreadPool = null;

	public RequestEngine(int threadPoolSize) {
		mCurrentRequests = new LinkedHashMap<String, XRequest>();
		mThreadPool = new InnerThreadPool(threadPoolSize);
	}

	public static RequestEngine getGlobalRequestEngine(){
		return mGlobalRequestEngine;
	}
	
	public static void initGlobalRequestEngine(int threadPoolSize) {
		mGlobalRequestEngine = new RequestEngine(threadPoolSize);
	}
	/**
	 * 加入一个request，进入到调度线程池。
	 * 
	 * @param request
	 */
	public void addRequest(XRequest request) {
		if (request != null) {
			request.setRequestEngine(this);
			// Registered before execution so that a fast delivery finds the entry to remove.
			addRequestSynchronized(request);
			mThreadPool.execute(request);
		}
	}

	/**
	 * 结束调度线程池
	 */
	public void stopEngine() {
		if (!hasEngineStopped()) {
			mThreadPool.shutdownNow();
		}
		// The pool reference is dropped even if the pool had already stopped, so hasEngineStopped
		// reports true from then on.
		mThreadPool = null;
	}

	/**
	 * 引擎是否停止
	 * 
	 * @return
	 */
	public boolean hasEngineStopped() {
		return mThreadPool == null ? true : mThreadPool.isShutdown();
	}

	/**
	 * 移除请求
	 * 
	 * @param request
	 */
	public void removeRequest(XRequest request) {
		if (request != null) {
			synchronized (mCurrentRequests) {
				mCurrentRequests.remove(request.getRequestID());
			}
		}
	}

	/**
	 * 是否包含request对象
	 * 
	 * @param request
	 */
	public boolean contains(XRequest request) {
		boolean bfind = false;
		if (request != null) {
			synchronized (mCurrentRequests) {
				XRequest req = mCurrentRequests.get(request.getRequestID());
				bfind = (req != null);
			}
		}
		return bfind;
	}

	/**
	 * 取消队列里面的所有请求。
	 */
	public void cancelAllRequest() {
		synchronized (mCurrentRequests) {
			XRequest xrequest = null;

			Iterator<Map.Entry<String, XRequest>> iter = mCurrentRequests
					.entrySet().iterator();
			Map.Entry<String, XRequest> entry = null;
			while (iter != null && iter.hasNext()) {
				entry = iter.next();
				xrequest = entry.getValue();
				if (xrequest != null) {
					// Cancel only sets a flag; a running request sees it at its next isDone check.
					xrequest.cancel();
				}
			}

			// Canceled requests are dropped here, since they skip delivery and so never remove
			// themselves.
			mCurrentRequests.clear();
		}

	}

	private void addRequestSynchronized(XRequest request) {
		if (request != null) {
			synchronized (mCurrentRequests) {
				mCurrentRequests.put(request.getRequestID(), request);
			}
		}
	}

	/**
	 * 倒出所有请求
	 * 
	 * @return
	 */
	public List<XRequest> dumpRequests() {
		List<XRequest> requestList = null;
		synchronized (mCurrentRequests) {
			final int size = mCurrentRequests.size();
			// An empty registry gives null rather than an empty list; otherwise the result is a
			// copy taken under the lock.
			if (size <= 0) {
				return null;
			}
			requestList = new ArrayList<XRequest>();
			requestList.addAll(mCurrentRequests.values());
		}
		return requestList;
	}

	// ------------------------------------------------
	// 线程池类。
	// ------------------------------------------------
	private static class InnerThreadPool {

		private static final int MAX_THREAD_POOL_SIZE = 5;
		/**
		 * Idle time, in milliseconds, after which threads beyond the core size end.
		 */
		private static final long THREAD_ALIVE_TIME = 45 * 1000;
		private static final TimeUnit TU = TimeUnit.MILLISECONDS;

		/** 线程池对象 */
		private ExecutorService mExecutorService = null;

		public InnerThreadPool(int poolSize) {
			// Clamps the core size to 1..5: 0 becomes 1 and 8 becomes 5.
			if (poolSize > MAX_THREAD_POOL_SIZE) {
				poolSize = MAX_THREAD_POOL_SIZE;
			}

			poolSize = poolSize < 1 ? 1 : poolSize;

			// Waiting tasks are ordered by XRequest.compareTo, that is by priority level, so each
			// queued runnable must be comparable. Tasks handed straight to a free thread skip the
			// queue.
			BlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>();

			mExecutorService = new ThreadPoolExecutor(poolSize,
					MAX_THREAD_POOL_SIZE, THREAD_ALIVE_TIME, TU, queue);

		}

		public void execute(Runnable command) {
			if (command != null && mExecutorService != null) {
				mExecutorService.execute(command);
			}
		}

		/** 节奏间调度线程池。已有的线程会运行完，但不会再调度新的线程。 */
		public void shutdown() {
			if (mExecutorService != null) {
				mExecutorService.shutdown();
			}
		}

		/** 立即结束调度线程池。 */
		public void shutdownNow() {
			if (mExecutorService != null) {
				mExecutorService.shutdownNow();
			}
		}

		public boolean isShutdown() {
			return mExecutorService == null ? true : mExecutorService.isShutdown();
		}
	}
}
