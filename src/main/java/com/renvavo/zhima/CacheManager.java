package com.renvavo.zhima;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.common.MyThreadPool;

import java.io.File;

/**
 * Clears the app's caches: the web view cache, the image loader's memory and disk caches and
 * the cache directories (internal and external).
 */
public class CacheManager {

	public interface ICacheClear {
		/** Called on the main thread when the clearing has finished. */
		void cacheCleared(boolean success);
	}

	public static void clearCache(final ICacheClear listener) {
		final AppContext app = AppContext.getInstance();
		final Handler handler = new Handler(Looper.getMainLooper());
		boolean ok = true;
		// The web view cache and the memory cache belong to the main thread.
		try {
			new WebView(app).clearCache(true);
		} catch (Throwable t) {
			ok = false;
		}
		app.deleteDatabase("webview.db");
		app.deleteDatabase("webviewCache.db");
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
		}
		final boolean webOk = ok;
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				boolean success = webOk;
				if (ImageLoader.getInstance().isInited()) {
					ImageLoader.getInstance().clearDiskCache();
				}
				success &= clearDir(app.getCacheDir());
				success &= clearDir(app.getExternalCacheDir());
				final boolean result = success;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.cacheCleared(result);
						}
					}
				});
			}
		});
	}

	/** Deletes everything inside dir (dir itself stays). A missing dir counts as cleared. */
	private static boolean clearDir(File dir) {
		if (dir == null || !dir.exists()) {
			return true;
		}
		boolean ok = true;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					ok &= clearDir(f);
				}
				ok &= f.delete() || !f.exists();
			}
		}
		return ok;
	}
}
