/*
 * Hosts a single bridge-enabled WebView that loads a configured start page and exposes native
 * features to that page's script. onCreate sets up the layout, checks the network, wires the
 * WebView clients, loads getUrl() and then registers one BridgeHandler per constant name, so a
 * page call such as "recache" reaches the matching anonymous handler below. Several handlers first
 * compare the current page host with the start URL host through isTrustedPage() and return without
 * a callback when they differ. WebViewClientEx and the fail-page helpers share the views
 * detailView and vFailPage, and switch between them while pages load or fail.
 */
package com.renvavo.zhima.webmodule;

import static com.renvavo.zhima.webmodule.WebModuleConstants.*;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView1;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.UpdateManager;
import com.renvavo.zhima.bean.Article;

import java.util.Map;

public class WebModuleActivity extends WebModuleFun implements View.OnClickListener
{
	/**
	 * Set in init() and reset to null in onDestroy(), which is why the helpers below null-check it
	 * before use.
	 */
	private BridgeWebView1 detailView = null;
	private View vFailPage = null;
	private TextView tvReferesh = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_webmodule);
		// Order matters: init() assigns detailView from the layout, so it must follow
		// setContentView and come before openUrlWithWebview and registerJsCall, which both use
		// detailView.
		checkNetworkAndUpdate();
		init();
		
		this.openUrlWithWebview(detailView,getUrl());
		
		registerJsCall();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		this.getWindow().getDecorView().invalidate();
	}
	
	private void checkNetworkAndUpdate()
	{
		// With no connection the update check is skipped and only a short toast is shown.
		if(!app.isNetworkConnected())
		{
			UIHelper.showToastShort(this, this.getResources().getString(R.string.network_not_connected));
		}
		else
		{
			UpdateManager updatemanager = new UpdateManager(this);
			updatemanager.checkUpdate(app);
		}
	}
	
	private void init()
	{
		vFailPage = this.findViewById(R.id.ll_fail_page);
		tvReferesh = (TextView) this.findViewById(R.id.referesh);
		tvReferesh.setOnClickListener(this);
		
		detailView = (BridgeWebView1) this.findViewById(R.id.webViewContent);

		detailView.setDownloadListener(new WebViewDownLoadListener());
		detailView.setWebChromeClient(new WebChromeClientEx());
		// The client goes in through setExternalWebViewClient rather than setWebViewClient, so
		// BridgeWebView1 keeps its own client and forwards page events to WebViewClientEx.
		detailView.setExternalWebViewClient(new WebViewClientEx());
		
		this.initWebView(detailView);
	}
	
	@Override
	public void onClick(View view)
    {
    	if(view.getId() == R.id.referesh)
    	{
    		// Reload hides the fail page only indirectly, through onPageFinished calling
    		// showContentPage when the reload records no error.
    		detailView.reload();
    	}
    }

    /**
	 * 获取URL.
	 * @return
	 */
	protected String getUrl()
	{
		String theUrl = app.getProperty("web_d_url_");
		if(null != theUrl && !"".equals(theUrl))
		{
			theUrl += "?fromandroid=" + "android";
			Log.e("== xh ==", "getUrl():" + theUrl);
		}
		else
		{
			theUrl = "http://m.webapp.example/?fromandroid=" + "android";
		}
		
		return theUrl;
	}
	
	private boolean isTrustedPage()
	{
		if(null == detailView || null == detailView.getUrl()) return false;
		String host = Uri.parse(detailView.getUrl()).getHost();
		return null != host && host.equalsIgnoreCase(Uri.parse(getUrl()).getHost());
	}
	
	/**
	 * 注册JS调用.
	 */
	private void registerJsCall()
	{
		if(null != detailView)
		{
			// Each registerHandler binds a name page script calls to a native action; data is the
			// raw string the page sent and function, when not null, returns a reply to that page
			// call.
			detailView.registerHandler(JSKEY_QUIT, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					quit();
				}
			});
			detailView.registerHandler(JSKEY_BACK, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					goback();
				}
			});
			
			detailView.registerHandler(JSKEY_LOCATION, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					String loc = getLocation();
					if(null != function)
					{
						function.onCallBack(loc);
					}
				}
			});
			
			detailView.registerHandler(JSKEY_IMAGE, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					String rid = getRidFromCache();
					// A null or empty rid skips getImage and answers with error code "1" instead.
					if(rid != null && !"".equals(rid))
					{
						getImage(rid,function);
					}
					else
					{
						if(null != function)
						{
							String ret = formatErrorJsonString("1", "初始失败");
							function.onCallBack(ret);
						}
					}
				}
			});
			
			detailView.registerHandler(JSKEY_CACHE, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					// Like the other handlers that begin with this check, a host mismatch returns
					// silently and sends no callback.
					if(!isTrustedPage()) return;
					Log.e("== xh ==", "=== Call Java cache ===");
					
					Pair<String,String> pair = getKeyValueFromJson(data);
					if(null != pair)
					{
						String key = pair.first;
						String val = pair.second;
						if(null != key && !"".equals(key))
						{
							// A null value is stored as an empty string, while an empty or null
							// key writes nothing.
							if(null == val) val = "";
							writeConf(key,val);
						}							
					}
				}	
			});
			detailView.registerHandler(JSKEY_RECACHE, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					if(!isTrustedPage()) return;
					Log.e("== xh ==", "=== Call Java recache ===");
					
					if(null != function)
					{
						// The reply defaults to the generic error JSON and becomes success only
						// for a non-empty stored value; for example after cache with key "a" and a
						// null val, recache "a" reads "" and still returns the error.
						String ret = formatErrorJsonString();
						Map<String, String> map = getMapFromJson(getJSONObj(data));
						if(null != map)
						{
							String key = map.get(KEY_KEY);
							if(key != null && !"".equals(key))
							{
								String val = readConf(key);
								if(val != null && !"".equals(val))
								{
									ret = formatSuccessJsonString(val);
								}
							}
						}
						// Sent once whatever the branch, but only when the page supplied a
						// callback.
						function.onCallBack(ret);
					}
				}	
			});
			detailView.registerHandler(JSKEY_DELCACHE, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					if(!isTrustedPage()) return;
					Log.e("== xh ==", "=== Call Java delcache ===");

					Map<String, String> map = getMapFromJson(getJSONObj(data));
					if(null != map)
					{
						String key = map.get(KEY_KEY);
						if(key != null && !"".equals(key))
						{
							deleteConf(key);
						}
					}
				}
			});
			detailView.registerHandler(JSKEY_DELALLCACHE, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					if(!isTrustedPage()) return;
					deleteAllConf();
				}
			});
			
			detailView.registerHandler(JSKEY_SHOWPROGRESS, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					showProgressDialog(true,null);
				}
			});
			detailView.registerHandler(JSKEY_HIDEPROGRESS, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					showProgressDialog(false,null);
				}
			});
			
			detailView.registerHandler(JSKEY_CALLPHONE, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					Pair<String,String> pair = getKeyValueFromJson(data);
					// The payload is parsed before this check, but nothing acts on it unless the
					// check passes.
					if(!isTrustedPage()) return;
					if(null != pair && null != pair.first && !"".equals(pair.first))
					{
						callPhone(pair.first);
					}
				}
			});
			detailView.registerHandler(JSKEY_SHOWMAP, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					Article article = getMapParamsFromJson(data);
					if(null != article)
					{
						UIHelper.startMapActivity(WebModuleActivity.this,
								article.getAddress(),
								article.getTitle(),
								article.getLat(),
								article.getLng());
					}
				}
			});
			
			detailView.registerHandler(JSKEY_AUTHORIZE, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					if(null != function)
					{
						String errorjson = formatErrorJsonString("1", "验证失败");
						Pair<String,String> pair = getKeyValueFromJson(data);
						if(null == pair)
						{
							// A missing pair and an empty first field both answer with the same
							// error JSON, and a null callback skips the whole handler.
							function.onCallBack(errorjson);
						}
						else if(null != pair.first && !"".equals(pair.first))
						{				
							doThirdPartAuthorize(pair.first,function);
						}
						else
						{
							function.onCallBack(errorjson);
						}
					}
				}
			});
			
			detailView.registerHandler(JSKEY_ALIPAY, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					if(!isTrustedPage()) return;
					// doPay takes 0 here and 1 for the WeChat handler below; the same data and
					// callback pass through unchanged.
					doPay(0, data, function);
				}
			});
			detailView.registerHandler(JSKEY_WXPAY, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					if(!isTrustedPage()) return;
					doPay(1, data, function);
				}
			});
			
			detailView.registerHandler(JSKEY_SHARE_PAGE, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					showSharePage(data);
				}
			});
			detailView.registerHandler(JSKEY_SHARE_TO_SHORT_MSG, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					// The share handlers differ only in the target key passed to share(), which
					// picks the channel.
					share(KEY_SHORT_MSG, data, function);
				}
			});
			detailView.registerHandler(JSKEY_SHARE_TO_SINA, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					share(KEY_SINA, data, function);
				}
			});
			detailView.registerHandler(JSKEY_SHARE_TO_QQ, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					share(KEY_QQ, data, function);
				}
			});
			detailView.registerHandler(JSKEY_SHARE_TO_QZONE, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					share(KEY_QZONE, data, function);
				}
			});
			detailView.registerHandler(JSKEY_SHARE_TO_WEIXIN_MOMENTS, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					share(KEY_WEIXIN_MOMENTS, data, function);
				}
			});
			detailView.registerHandler(JSKEY_SHARE_TO_WEIXIN, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					share(KEY_WEIXIN, data, function);
				}
			});
			
			detailView.registerHandler(JSKEY_GOTO_APP_MARKET, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					gotoAppMarket();
				}
			});
			detailView.registerHandler(JSKEY_GET_APP_INFO, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					// The "installed" flag is the fixed string "true" rather than a runtime check;
					// the pair is wrapped in the success envelope before the callback.
					String json = getJsonFromKeyValue(KEY_VERSION, app.getAppVersionName(),
							                          KEY_WX_IS_INSTALLED, "true");
					json = formatSuccessJsonString(json);
					function.onCallBack(json);
				}
			});
			
			detailView.registerHandler(JSKEY_DOWNLOAD_SMALL_FILE_AND_SHOW, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					Map<String, String> map = getMapFromJson(getJSONObj(data));
					if(null != map)
					{
						String url = map.get(KEY_URL);
						String mime = map.get(KEY_MIME_TYPE);
						if(!isTrustedPage()) return;
						downloadSmallFileAndShow(url, mime);
					}
				}
			});
			
			detailView.registerHandler(JSKEY_DOWNLOAD_PDF_FILE_AND_SHOW, new BridgeHandler()
			{
				@Override
				public void handler(String data, CallBackFunction function)
				{
					Map<String, String> map = getMapFromJson(getJSONObj(data));
					if(null != map)
					{
						String url = map.get(KEY_URL);
						// Same as showFile except the MIME type is fixed and any mimetype in the
						// payload is ignored.
						String mime = "application/pdf";
						if(!isTrustedPage()) return;
						downloadSmallFileAndShow(url, mime);
					}
				}
			});
		}
	}
	
	/**
	 * WebView goback
	 */
	public void goback()
	{
		// showContentPage runs before goBack, so a visible fail page is dismissed when returning
		// to an earlier entry; with no history the activity quits instead.
		if (null != detailView && detailView.canGoBack())
		{
			showContentPage();
			detailView.goBack();
		}
		else
		{
			quit();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(null != detailView)
		{			
			// WebView.destroy releases the view's resources, and nulling the field makes the later
			// null checks skip calls on a destroyed view.
			detailView.destroy();
			detailView = null;
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        boolean ret = false;
        // The back key is always consumed here, so system default back handling never runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	goback();
        	ret = true;
        }
        else
        {
        	ret = super.onKeyDown(keyCode, event);
        }
		return ret;
    }
	
	private class WebViewDownLoadListener implements DownloadListener
	{
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
		{
		}
	}
	
	private void showFailPage()
	{
		// Clears the WebView body, shows the fail layout and hides the WebView with GONE so it
		// takes no space; each visibility is only changed when it differs.
		if(null != vFailPage && null != detailView)
    	{
			hideDefaultFailPage(detailView);
			
			if(vFailPage.getVisibility() != View.VISIBLE)
	    	{
				vFailPage.setVisibility(View.VISIBLE);
	    	}
			if(detailView.getVisibility() == View.VISIBLE)
			{
				detailView.setVisibility(View.GONE);
			}
    	}
	}
	
	private void showContentPage()
	{
		if(null != vFailPage && null != detailView)
    	{
			if(vFailPage.getVisibility() == View.VISIBLE)
	    	{
				vFailPage.setVisibility(View.GONE);
	    	}
			if(detailView.getVisibility() != View.VISIBLE)
			{
				detailView.setVisibility(View.VISIBLE);
			}
    	}
	}
	
	// Empties the page body so the WebView's built-in error page is not shown.
	private void hideDefaultFailPage(WebView view)
    {
        String javascript = "";
        view.loadUrl("javascript:document.body.innerHTML=\"" + javascript + "\"");
    }
	
	private class WebViewClientEx extends WebViewClient
	{
		/**
		 * Together these record the URL whose load reported an error; onPageStarted clears them
		 * for each new load.
		 */
		private boolean errorReceived = false;
		private String failingUrl = "";
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			errorReceived = false;
			failingUrl = "";
			showProgressDialog(true,null);
		}
		@Override
		public void onPageFinished(WebView view, String url)
		{
			showProgressDialog(false,null);

			// The content page returns unless the finishing URL is the one that just failed; for
			// example if A errors, onPageFinished(A) leaves the fail page up, while
			// onPageFinished(B) shows content and clears the record.
			if(!errorReceived || !failingUrl.equals(url))
			{
				errorReceived = false ;   
				failingUrl = "";
				showContentPage();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			errorReceived = true ; 
			this.failingUrl = failingUrl ;
			showFailPage();
			// The progress dialog is closed here as well as in onPageFinished, so an error does
			// not leave it showing.
			showProgressDialog(false,null);  
		}
	}
	
	private class WebChromeClientEx extends WebChromeClient
	{
		/**
		 * These overrides pass straight to WebChromeClient; only the custom-view callbacks add
		 * logging.
		 */
		@Override
		public final void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
		}
		
		@Override
		public final boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result)
		{
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public final void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
		}
		@Override  
		public void onShowCustomView(View view,CustomViewCallback callback)
		{
			Log.e("WidgetChromeClient","onShowCustomView()");
			super.onShowCustomView(view,callback);  
		}
		@Override  
		public void onHideCustomView()
		{
			Log.e("WidgetChromeClient","onHideCustomView()");
			super.onHideCustomView();
		} 
	}
}
