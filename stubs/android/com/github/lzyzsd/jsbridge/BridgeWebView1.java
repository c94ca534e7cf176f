// Stand-in for the JsBridge library's bridging WebView (com.github.lzyzsd.jsbridge), which is not
// served: pages call registered native handlers through a JavascriptInterface and get replies back.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView that bridges page and native code.
 * <p>
 * Page side: once a page has loaded, the view installs {@code window.WebViewJavascriptBridge}
 * (callHandler(name, data, callback), send(data, callback), registerHandler(name, handler),
 * init(defaultHandler)) and fires the {@code WebViewJavascriptBridgeReady} event on document.
 * A page call reaches {@link JsInterface#callHandler(String, String, String)} (the object added
 * as {@link #JS_INTERFACE_NAME}), which runs the handler given to
 * {@link #registerHandler(String, BridgeHandler)} on the UI thread; the handler's
 * {@link CallBackFunction} sends the reply to the page's callback.
 * <p>
 * Native side: {@link #callHandler(String, String, CallBackFunction)} and {@link #send(String)}
 * call handlers the page registered; the page's reply comes back through
 * {@link JsInterface#response(String, String)}.
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface" })
public class BridgeWebView1 extends WebView {

	private static final String TAG = "BridgeWebView1";

	/** Name under which the interface object is visible to page scripts. */
	public static final String JS_INTERFACE_NAME = "BridgeWebView1Native";

	/** Event fired on document once window.WebViewJavascriptBridge is ready. */
	public static final String READY_EVENT = "WebViewJavascriptBridgeReady";

	/** Page-side half of the bridge, installed after every page load. */
	private static final String BRIDGE_SCRIPT = "(function(){"
			+ "var n=window." + JS_INTERFACE_NAME + ";"
			+ "if(!n||(window.WebViewJavascriptBridge&&window.WebViewJavascriptBridge._bw1)){return;}"
			+ "var cbs={},hs={},seq=0,def=null;"
			+ "function str(d){return d==null?'':(typeof d==='string'?d:JSON.stringify(d));}"
			+ "function keep(cb){if(typeof cb!=='function'){return '';}"
			+ "var i='page_cb_'+(++seq)+'_'+new Date().getTime();cbs[i]=cb;return i;}"
			+ "var b={_bw1:true,"
			+ "callHandler:function(name,data,cb){if(typeof data==='function'){cb=data;data=null;}"
			+ "n.callHandler(name==null?'':String(name),str(data),keep(cb));},"
			+ "send:function(data,cb){b.callHandler('',data,cb);},"
			+ "registerHandler:function(name,h){hs[name]=h;},"
			+ "init:function(h){def=h;},"
			+ "_reply:function(i,data){var cb=cbs[i];if(cb){delete cbs[i];cb(data);}},"
			+ "_call:function(name,data,i){var h=(name&&hs[name])?hs[name]:def;"
			+ "if(!h){if(i){n.response(i,'');}return;}"
			+ "h(data,function(r){if(i){n.response(i,str(r));}});}};"
			+ "window.WebViewJavascriptBridge=b;"
			+ "var e=document.createEvent('Events');e.initEvent('" + READY_EVENT + "',false,false);"
			+ "e.bridge=b;document.dispatchEvent(e);"
			+ "})();";

	private final Map<String, BridgeHandler> mMessageHandlers = new HashMap<String, BridgeHandler>();
	private final Map<String, CallBackFunction> mResponseCallbacks = new HashMap<String, CallBackFunction>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final JsInterface mJsInterface = new JsInterface();
	private WebViewClient mExternalWebViewClient = null;
	private long mUniqueId = 0;

	public BridgeWebView1(Context context) {
		super(context);
		init();
	}

	public BridgeWebView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BridgeWebView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(mJsInterface, JS_INTERFACE_NAME);
		super.setWebViewClient(new BridgeWebViewClient());
	}

	/** The object page scripts see as {@link #JS_INTERFACE_NAME}. */
	public JsInterface getJsInterface() {
		return mJsInterface;
	}

	/** Keeps handler under name; a page call of that name runs it. A null handler removes it. */
	public void registerHandler(String handlerName, BridgeHandler handler) {
		synchronized (mMessageHandlers) {
			if (handler == null) {
				mMessageHandlers.remove(handlerName);
			} else {
				mMessageHandlers.put(handlerName, handler);
			}
		}
	}

	/**
	 * Receives the page events of this view (page started/finished, errors, SSL errors, URL
	 * overrides); the bridge keeps its own client in front of it to install the page side.
	 */
	public void setExternalWebViewClient(WebViewClient client) {
		mExternalWebViewClient = client;
	}

	/** Calls the handler the page registered under handlerName; the reply goes to responseCallback. */
	public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
		String callbackId = "";
		if (responseCallback != null) {
			synchronized (mResponseCallbacks) {
				callbackId = "native_cb_" + (++mUniqueId) + "_" + System.currentTimeMillis();
				mResponseCallbacks.put(callbackId, responseCallback);
			}
		}
		runScript("window.WebViewJavascriptBridge&&window.WebViewJavascriptBridge._call("
				+ quote(handlerName) + "," + quote(data) + "," + quote(callbackId) + ");");
	}

	/** Sends data to the page's default handler (the one given to init). */
	public void send(String data) {
		send(data, null);
	}

	public void send(String data, CallBackFunction responseCallback) {
		callHandler("", data, responseCallback);
	}

	/**
	 * The page's entry into native code. Pages call these methods through
	 * window.WebViewJavascriptBridge; tests may call them directly to deliver a page message.
	 */
	public class JsInterface {

		/**
		 * A page call: runs the handler registered under handlerName on the UI thread. callbackId
		 * names the page callback that receives the reply; it may be empty.
		 */
		@JavascriptInterface
		public void callHandler(final String handlerName, final String data, final String callbackId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dispatchPageMessage(handlerName, data, callbackId);
				}
			});
		}

		/** The page's reply to a native callHandler/send. */
		@JavascriptInterface
		public void response(final String callbackId, final String data) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CallBackFunction function;
					synchronized (mResponseCallbacks) {
						function = mResponseCallbacks.remove(callbackId);
					}
					if (function != null) {
						function.onCallBack(data);
					}
				}
			});
		}
	}

	private void dispatchPageMessage(String handlerName, String data, final String callbackId) {
		BridgeHandler handler;
		synchronized (mMessageHandlers) {
			handler = mMessageHandlers.get(handlerName);
		}
		if (handler == null) {
			Log.w(TAG, "no handler registered for \"" + handlerName + "\"");
			return;
		}
		CallBackFunction function = new CallBackFunction() {
			@Override
			public void onCallBack(String replyData) {
				if (callbackId != null && callbackId.length() > 0) {
					runScript("window.WebViewJavascriptBridge&&window.WebViewJavascriptBridge._reply("
							+ quote(callbackId) + "," + quote(replyData) + ");");
				}
			}
		};
		handler.handler(data, function);
	}

	private void runScript(final String script) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript(script, null);
			}
		});
	}

	private void runOnUiThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mMainHandler.post(r);
		}
	}

	/** A JavaScript string literal for s; null gives an empty string. */
	static String quote(String s) {
		if (s == null) {
			return "''";
		}
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
		return sb.toString();
	}

	/** Installs the page side after each load and passes every event on to the external client. */
	private class BridgeWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (mExternalWebViewClient != null) {
				mExternalWebViewClient.onPageStarted(view, url, favicon);
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.evaluateJavascript(BRIDGE_SCRIPT, null);
			if (mExternalWebViewClient != null) {
				mExternalWebViewClient.onPageFinished(view, url);
			} else {
				super.onPageFinished(view, url);
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (mExternalWebViewClient != null) {
				mExternalWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
			} else {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			if (mExternalWebViewClient != null) {
				mExternalWebViewClient.onReceivedError(view, request, error);
			} else {
				super.onReceivedError(view, request, error);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			if (mExternalWebViewClient != null) {
				mExternalWebViewClient.onReceivedSslError(view, handler, error);
			} else {
				super.onReceivedSslError(view, handler, error);
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (mExternalWebViewClient != null) {
				return mExternalWebViewClient.shouldOverrideUrlLoading(view, url);
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			if (mExternalWebViewClient != null) {
				return mExternalWebViewClient.shouldOverrideUrlLoading(view, request);
			}
			return super.shouldOverrideUrlLoading(view, request);
		}
	}
}
