// Stand-in for ShareSDK's UIHandler (cn.sharesdk.framework.utils), which is not served: hands a
// message to a Handler.Callback on the main thread.
package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	/** Delivers a copy of msg to callback.handleMessage on the main thread. */
	public static boolean sendMessage(Message msg, final Handler.Callback callback) {
		final Message copy = Message.obtain(msg);
		return sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.handleMessage(copy);
				}
				copy.recycle();
			}
		});
	}

	/** Delivers a message with only what set to callback.handleMessage on the main thread. */
	public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
		Message msg = new Message();
		msg.what = what;
		return sendMessage(msg, callback);
	}
}
