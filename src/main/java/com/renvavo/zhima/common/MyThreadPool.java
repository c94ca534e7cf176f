/*
 * Hands out one shared executor of five daemon worker threads, created on first use and created
 * again if it has been shut down.
 */
package com.renvavo.zhima.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's pool of worker threads, for network and file work off the main thread.
 */
public class MyThreadPool {

	private static final int CORE_POOL_SIZE = 5;
	private static ExecutorService sExecutor;

	public static synchronized ExecutorService getInstance() {
		// Synchronized on the class, so concurrent first calls build only one pool.
		if (sExecutor == null || sExecutor.isShutdown()) {
			// With an unbounded queue the pool never grows past five threads; extra tasks wait in
			// the queue.
			ThreadPoolExecutor e = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, 30L,
					TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
						private final AtomicInteger count = new AtomicInteger(1);

						@Override
						public Thread newThread(Runnable r) {
							Thread t = new Thread(r, "MyThreadPool #" + count.getAndIncrement());
							t.setDaemon(true);
							return t;
						}
					});
			// Idle threads, core ones included, end after 30 seconds.
			e.allowCoreThreadTimeOut(true);
			sExecutor = e;
		}
		return sExecutor;
	}
}
