/*
 * Hands request results and errors to listeners on the main thread. One shared instance posts each
 * call as a runnable to a handler bound to the main looper. There the runnable invokes the
 * listener and then marks the request delivered, which also removes it from its engine.
 */
package com.renvavo.zhima.test.xrequest.base;

import android.os.Handler;
import android.os.Looper;

import com.renvavo.zhima.test.xrequest.base.XRequest.XRequestListener;
import com.renvavo.zhima.test.xrequest.base.XRequest.XResponseObj;

public class DefaultResponder implements XResponder {
	
	private static Handler mMainLooperHandler = new Handler(Looper.getMainLooper());
	
	private static DefaultResponder mResponder = new DefaultResponder();

	public static DefaultResponder getInstance(){
		return mResponder;
	}
	
	private DefaultResponder(){
		
	}
	
	@Override
	public void postResponse(XRequest request, XResponseObj obj, XRequestListener listener) {
		// Calls with any null argument are dropped without notice.
		if(request == null || obj == null || listener == null){
			return;
		}
		
		mMainLooperHandler.post(new MainLooperRunnable(request, obj, null, listener));
	}

	@Override
	public void postError(XRequest request, XError err, XRequestListener listener) {
		if(request == null || err == null || listener == null){
			return;
		}
		
		mMainLooperHandler.post(new MainLooperRunnable(request, null, err, listener));	
	};
	
	
	private class MainLooperRunnable implements Runnable{
		
		private XRequest request = null;
		private XResponseObj obj = null;
		private XError err = null;
		private XRequestListener listener = null;
		
		public MainLooperRunnable(XRequest request, XResponseObj obj, 
				XError err, XRequestListener listener){
			this.request = request;
			this.obj = obj;
			this.err = err;
			this.listener = listener;
		}

		@Override
		public void run() {
			if(listener == null || request == null){
				return;
			}
			if(err != null){
				// An error always ends the request.
				listener.onErrorResponse(request, err);
				request.setDeliverFinished();
			}
			else if(obj != null){
				listener.onResponse(request, obj);
				// Progress below 100 is a partial delivery, so the request stays live for later
				// posts; for example, 50 leaves it in the engine.
				if(obj == null || obj.mResponseProgress >= 100){ // 100 表示下载结束
					request.setDeliverFinished();
				}
			}
		}
	};

}
