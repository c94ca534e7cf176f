package com.renvavo.zhima.common;

import android.os.Handler;
import android.os.Looper;

import com.renvavo.zhima.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps the last reply of a screen (a bean or a list of beans) by key, so it can be shown at
 * once the next time, before the server answers. Entries live in the app's cache directory
 * (cleared with the other caches). A helper built with true keeps its entries per user.
 *
 * @param <T> the cached value; it and its elements must be Serializable
 */
public class CacheHelper<T> {

	private static final String DIR = "jsoncache";

	public interface CacheListener<T> {
		/** The cached value, or null when there is none. Called on the main thread. */
		void onRead(T result);
	}

	private final boolean mUserBound;
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public CacheHelper() {
		this(false);
	}

	/** @param userBound true when the entries belong to the logged-in user */
	public CacheHelper(boolean userBound) {
		mUserBound = userBound;
	}

	private File fileOf(String key) {
		AppContext app = AppContext.getInstance();
		File dir = new File(app.getCacheDir(), DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String name = key;
		if (mUserBound) {
			String uid = TokenUtils.getUser().getUserId();
			name = (uid == null ? "" : uid) + "_" + key;
		}
		return new File(dir, SecurityUtil.getMD5(name));
	}

	/** Stores value under key (null removes the entry). The file is written off the main thread. */
	public void saveObject(String key, T value) {
		final File file = fileOf(key);
		if (value == null) {
			file.delete();
			return;
		}
		final byte[] bytes;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(value);
			oos.close();
			bytes = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (CacheHelper.class) {
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(file);
						out.write(bytes);
					} catch (IOException e) {
						file.delete();
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}
		});
	}

	/** Reads the value under key and hands it (or null) to the listener on the main thread. */
	@SuppressWarnings("unchecked")
	public void openObject(String key, final CacheListener<T> listener) {
		T value = null;
		File file = fileOf(key);
		synchronized (CacheHelper.class) {
			if (file.exists()) {
				ObjectInputStream ois = null;
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
					ois = new ObjectInputStream(fis);
					value = (T) ois.readObject();
				} catch (Exception e) {
					// an entry of an older class version cannot be read any more
					file.delete();
				} finally {
					if (ois != null) {
						try {
							ois.close();
						} catch (IOException e) {
						}
					} else if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
		if (listener == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			listener.onRead(value);
		} else {
			final T result = value;
			sMainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onRead(result);
				}
			});
		}
	}
}
