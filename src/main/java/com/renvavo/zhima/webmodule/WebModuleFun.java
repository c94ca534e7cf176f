/*
 * Gives web pages hosted in a WebView a set of native services through JS bridge callbacks:
 * opening URLs and files, dialing, picking and uploading an avatar, third-party login, payment,
 * sharing, location and a small key-value cache. Results go back to the page as JSON text built by
 * getJsonFromKeyValue and wrapped by formatSuccessJsonString or formatErrorJsonString, so the page
 * sees a code field plus either a val or a reason. Work that blocks, such as file download and
 * avatar upload, runs off the main thread and posts its outcome through mHandler, which is bound
 * to the main looper, so callbacks, toasts and the progress HUD are touched on the UI thread.
 * Callbacks for the image picker and third-party login are kept in fields between the request and
 * the asynchronous reply, so a new request replaces the one stored before it.
 */
package com.renvavo.zhima.webmodule;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.walnutlabs.android.ProgressHUD2;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.FileUtils;
import com.renvavo.zhima.common.MyThreadPool;
import com.renvavo.zhima.common.PayUtil;
import com.renvavo.zhima.common.SecurityUtil;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.location.LocationManager;
import com.renvavo.zhima.location.MapLocationListener;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.oplatform.OplatformUtil;
import com.renvavo.zhima.oplatform.PlatformUserInfo;
import com.renvavo.zhima.oplatform.ShareUtil;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.activity.ImageSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses host the page and wire the bridge; onCreate starts location updates and initializes
 * the share SDK before any helper here is used.
 */
public abstract class WebModuleFun extends BaseActivity
{
    /**
     * Created lazily by startLBS and reset to null by stopLBS, so null means no location updates
     * are running.
     */
    private LocationManager mLocationManager = null;
    /**
     * Bound to the main looper, so anything posted from a worker thread or SDK callback runs on
     * the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by getImage and read later by the upload task on a pool thread.
     */
    private String mRid = null;
    /**
     * Held from getImage until the picker result or the upload finishes; it is not cleared after
     * use, so it stays set for later results.
     */
    private CallBackFunction mJsCallBackAvatarImage = null;
	/**
	 * Non-null only while a third-party authorization is pending; each handler clears it before
	 * posting, so the page gets at most one answer per request.
	 */
	private PlatformActionListener mThirdPartPlatformActionListener = null;
	/**
	 * Image URL returned by the upload; written on a pool thread and read on the main thread in
	 * the posted result runnable, with null or empty meaning failure.
	 */
	private String mAvatarImageUploadBack = null;
	/**
	 * Created on first use by showProgressDialog and reused afterwards.
	 */
	private ProgressHUD2 mProgressHUD = null;
	/**
	 * Ends a pending authorization as cancelled; it passes a null platform and action 0, which
	 * works because the cancel branch of ThirdPartAuthorizeRunnable never reads them.
	 */
	private final Runnable mThirdPartCancelRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if ( mThirdPartPlatformActionListener != null )
			{
				// Going through the listener's own onCancel means its guard clears the field, so a
				// real SDK result arriving later finds it null and is dropped.
				mThirdPartPlatformActionListener.onCancel(null, 0);
			}
		}
	};

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Starting location here gives stored coordinates a chance to exist before the page asks
        // for them.
        startLBS();
        OplatformUtil.initShareSDK(this);
        turnOnHardwareAcceleration();
    }

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Stopping location sets the manager to null, so a later getLocation would start it again.
    	stopLBS();
    	// Drops every post queued at this moment, including the cancel timer and pending download,
    	// upload or login results; posts made after this still run.
    	mHandler.removeCallbacksAndMessages(null);
    	if ( mProgressHUD != null && mProgressHUD.isShowing() )
    	{
    		mProgressHUD.dismiss();
    	}
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
    	// a pending third-party authorization is treated as cancelled after 10 seconds
    	mHandler.removeCallbacks(mThirdPartCancelRunnable);
    	// Removing first keeps a single timer queued; since doThirdPartAuthorize removes it when a
    	// login starts, it counts from when the user comes back to this activity, and it does
    	// nothing when no listener is pending.
    	mHandler.postDelayed(mThirdPartCancelRunnable, 10*1000);
    }

    /**
     * Configures and returns the same view; a null view comes back as null. JavaScript and DOM
     * storage are enabled here because the hosted page depends on them for the bridge.
     */
    protected WebView initWebView( WebView wv )
    {
    	if (wv == null)
    	{
    		wv = null;
    	}
    	else
    	{
    		// Paints the view with the app background so blank areas match the app before the page
    		// renders.
    		wv.setBackgroundColor(getResources().getColor(R.color.common_background));
            // WebSettings
            WebSettings settings = wv.getSettings();
            // Encoding
            settings.setDefaultTextEncodingName( "utf-8" );
            // sets the layout algorithm that will be used to layout the web
            // views content
            settings.setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NORMAL );
            // fill the parent layout
            settings.setLoadWithOverviewMode( true );
            // this method should return true if more than one window is
            // supported; otherwise, false.
            settings.supportMultipleWindows();
            // use the width given by the viewport meta tag
            settings.setUseWideViewPort( true );
            // sets whether the WebView loads pages in overview mode
            settings.setLoadWithOverviewMode( true );
            // set whether the dom storage api is enabled
            settings.setDomStorageEnabled( true );
            // enable javascript which is disabled by default
            settings.setJavaScriptEnabled( true );
            // allow access to local files
            settings.setAllowFileAccess( true );
            // javascript may open the windows automatically
            settings.setJavaScriptCanOpenWindowsAutomatically( true );
            // The interface for controling if and when plugins should be
            // loaded.
            settings.setPluginState( WebSettings.PluginState.ON );
            // To support building HTML5 web application.
            settings.setAppCacheEnabled( true );
            // Pages are fetched from the network rather than the HTTP cache, so server changes
            // show on the next load.
            settings.setCacheMode( WebSettings.LOAD_NO_CACHE );

            // Pinch and button zoom from the built-in controls are turned off.
            settings.setBuiltInZoomControls(false);
    	}

        return wv;
    }

    protected void turnOnHardwareAcceleration()
    {
        // Build.VERSION.SDK is a string, so it is parsed before comparing against API level 13.
        if ( Integer.valueOf( Build.VERSION.SDK ) >= 13 )
        {
            // Passing the same value as flags and mask changes only those bits of the window flags
            // and leaves the rest as they are.
            getWindow().setFlags( 16777216, 16777216 );
        }
    }

    /**
     * First aims the intent at the stock browser activity by explicit component; when that
     * component does not resolve, the component is cleared so the plain VIEW intent lets the
     * system pick any handler for the URL.
     */
    protected void openUrlWithSystemBrowser( String url )
    {
        Intent intent = new Intent();
        intent.setAction( "android.intent.action.VIEW" );
        Uri browserUri = Uri.parse( url );
        intent.setData( browserUri );
        intent.setClassName( "com.android.browser", "com.android.browser.BrowserActivity" );
        if ( intent.resolveActivity( getPackageManager() ) == null )
        {
            intent.setComponent( null );
        }
        startActivity( intent );
    }

    protected void openUrlWithWebview( WebView webview, String url )
    {
        // Null view or URL is ignored without loading anything.
        if ( webview == null || url == null )
        {
            return;
        }
        webview.loadUrl( url );
    }

    /**
     * The mime type, for example video/mp4, lets the system choose an app that plays that type
     * instead of one that only handles the URL scheme.
     */
    protected void openUrlWithSystemVideoPlayer( String uri, String mimeType )
    {
    	Intent intent = new Intent( Intent.ACTION_VIEW );
        Uri theUri = Uri.parse( uri );
        intent.setDataAndType( theUri, mimeType );
        startActivity( intent );
    }

    /**
     * No component or type is set, so the system decides which app opens the URI and may show a
     * chooser.
     */
    protected void openUrlWithUsersSelection( String uri )
    {
    	Uri viewUri = Uri.parse(uri);
        Intent it = new Intent(Intent.ACTION_VIEW, viewUri);
        startActivity(it);
    }

    protected void startAttachFileDownloadPage( String url, String filename )
    {
    }

    /**
     * The RuntimeException catch covers the case where no app can view this mime type and shows a
     * toast instead of crashing.
     */
    private void openFile( File file, String mimetype )
    {
    	Intent intent = new Intent();
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.setAction( android.content.Intent.ACTION_VIEW );
        intent.setDataAndType( Uri.fromFile( file ), mimetype );
        try
        {
            startActivity( intent );
        }
        catch ( RuntimeException e )
        {
            Toast.makeText( this, "文件打开失败", Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * Downloads to a file named by the MD5 of the URL, so the same URL always maps to the same
     * file and a second call opens the stored copy without network. An existing file is taken as
     * complete because failed downloads delete theirs. Both paths post SmallFileDownloadRunnable,
     * which hides the HUD and opens the file or shows a toast. Empty URL or mime type returns
     * before the HUD appears.
     */
    protected void downloadSmallFileAndShow( final String uri, final String mimetype )
    {
        if ( StringUtils.isEmpty( uri ) || StringUtils.isEmpty( mimetype ) )
        {
            return;
        }
        showProgressDialog(true, "");
        // filepath is built by plain concatenation while desFile adds a separator itself, so
        // DOWNLOADPATH must end with a separator for both to name the same file.
        String savepath = FileUtils.DOWNLOADPATH;
        String filename = SecurityUtil.getMD5( uri );
       	final String filepath = savepath + filename;
        File file = new File( savepath );
        if ( !file.exists() )
        {
            // If creating the directory fails, opening the output stream below throws and the
            // download counts as failed.
            file.mkdirs();
        }
        final File desFile = new File( savepath, filename );
        if (desFile.exists())
        {
        	// Even the cached case goes through the handler, so result handling stays in one
        	// place.
        	mHandler.post( new SmallFileDownloadRunnable( true, filepath, mimetype ) );
        }
        else
        {
            new Thread()
	        {
				@Override
				public void run()
				{
					boolean downloadSuccess = false;
					URL url = null;
					try
					{
						// A malformed URL leaves url null, which the next check treats as failure.
						url = new URL( uri );
					}
					catch ( MalformedURLException e )
					{
					}

					// Fails without connecting when the URL is bad or the SD card is not ready.
					if ( url == null || !FileUtils.isSDCardReady() )
					{
						downloadSuccess = false;
					}
					else
					{
						InputStream is = null;
						FileOutputStream fos = null;
						try
						{
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.connect();

							is = conn.getInputStream();
							fos = new FileOutputStream( desFile );
							byte[] buf = new byte[1024];
							int numread = 0;
		
							// Copies in 1 KB chunks until read returns -1 at end of stream.
							while ( ( numread = is.read( buf ) ) > 0 )
							{
								fos.write( buf, 0, numread );
							}
		
							// Reached only after the whole body has been written.
							downloadSuccess = true;
						}
						catch ( IOException e )
						{
							downloadSuccess = false;
						}
						finally
						{
							// Both streams are closed in finally; close errors are ignored because
							// success was already decided.
							if ( fos != null )
							{
								try
								{
									fos.close();
								}
								catch ( IOException e )
								{
								}
							}
							
							if ( is != null )
							{
								try
								{
									is.close();
								}
								catch ( IOException e )
								{
								}
							}
						}
					}
	
					if ( !downloadSuccess )
					{
						// Removing the partial file keeps the next call from mistaking a truncated
						// file for a cached one.
						desFile.delete();
					}
					// Posted to the main thread because the result shows a toast or starts an
					// activity and hides the dialog.
					mHandler.post( new SmallFileDownloadRunnable( downloadSuccess, filepath, mimetype ) );
					
				}
	        }.start();
        }
    }

    
    private void startLBS()
    {
        // Starts only when no manager exists, so repeated calls from onCreate and getLocation are
        // harmless.
        if ( mLocationManager == null )
        {
            mLocationManager = new LocationManager( this, new LocationListener(), 120 * 1000 );
            mLocationManager.startLbs();
        }
    }

    private void stopLBS()
    {
        if ( mLocationManager != null )
        {
            mLocationManager.stopLbs();
            // Clearing the field lets a later startLBS create a fresh manager.
            mLocationManager = null;
        }
    }

    /**
     * Returns the last stored position rather than waiting for a fix; with nothing stored the
     * defaults give lat and lng of 0.0 and an empty city, for example
     * {"code":"0","val":{"lat":"0.0","lng":"0.0","city":""}}.
     */
    protected String getLocation()
    {
    	startLBS();
    	
        SharedPreferences locationShp = AppContext.getInstance().getLocationPreference();
      	Float lat = locationShp.getFloat( "USER_LAT", 0f );
    	Float lng = locationShp.getFloat( "USER_LNG", 0f );
    	String city = locationShp.getString( "USER_LOCATE_CITY", "" );
    	// The floats are turned to text with +"" so the page receives strings, for example "31.2".
    	String locationJson = getJsonFromKeyValue("lat", lat+"", "lng", lng+"", "city", city);
        return formatSuccessJsonString( locationJson );
    }

    protected void callPhone( String number )
    {
        if ( number == null || "".equals( number ) )
        {
            return;
        }
        String telUrl = "tel:" + number;
        Uri uri = Uri.parse( telUrl );
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent intent = new Intent( Intent.ACTION_DIAL, uri );
        startActivity( intent );
    }

    protected void gotoAppMarket()
    {
        try
        {
            Uri uri = Uri.parse( "market://details?id=" + app.getPackageName() );
            Intent it = new Intent( Intent.ACTION_VIEW, uri );
            startActivity( it );
        }
        catch ( Exception e )
        {
        	// Reached when no app handles the market URI, so the page is not left with a crash.
        	UIHelper.showToastShort( this, "未检测到有安装应用市场" );
        }
    }

    /**
     * Reads the rid field of the JSON stored under "user" in this activity's cache; returns null
     * when nothing is stored, the text does not parse, or the field is absent.
     */
    protected String getRidFromCache()
    {
    	String userJson = readConf("user");
    	JSONObject resultObj = getJSONObj(userJson);
    	String rid = null;
        if (resultObj == null)
        {
        	rid = null;
        }
        else
        {
            try
            {
            	rid = resultObj.getString("rid");
            }
            catch ( JSONException e )
            {
            }
        }
        return rid;
    }

    protected void getImage( String rid, final CallBackFunction jsCallBackAvatarImage )
    {
        mRid = rid;
        mJsCallBackAvatarImage = jsCallBackAvatarImage;
		
    	Intent selectorIntent = new Intent( this, ImageSelectorActivity.class );
        // Request code 1 is the value onActivityResult checks to match this picker.
        startActivityForResult( selectorIntent, 1 );
    }

    /**
     * The picker outcome is judged by the returned data and the resolved path, not by resultCode:
     * null data or an unresolvable path sends {"code":"1","reason":...} to the stored callback,
     * and a good path starts the upload, which reports later.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        if ( requestCode == 1 )
        {
        	String errret = formatErrorJsonString("1", "图片选择未完成");
            if ( data == null )
            {
            	if ( mJsCallBackAvatarImage != null )
            	{
            		mJsCallBackAvatarImage.onCallBack( errret );
            	}
                return;
            }
            Uri uri = data.getData();
            String imgpath = getFilePathByUri( uri );
            if ( imgpath != null && !"".equals( imgpath ) )
            {
                File imageFile = new File( imgpath );
                updateAvatar( imageFile );
            }
            else
            {
            	if ( mJsCallBackAvatarImage != null )
            	{
            		mJsCallBackAvatarImage.onCallBack( errret );
            	}
            }
        }
    }

    /**
     * Plain paths and file URIs give their path directly; content URIs are looked up in the
     * MediaStore DATA column of the first row; any other scheme returns null.
     */
    private String getFilePathByUri( Uri uri )
    {
        if ( uri == null || "".equals( uri ) )
        {
            return null;
        }
        String scheme = uri.getScheme();
        String path = null;
        if ( scheme == null )
        {
            path = uri.getPath();
        }
        else if ( "file".equals( scheme ) )
        {
            path = uri.getPath();
        }
        else if ( "content".equals( scheme ) )
        {
            Cursor cursor = this.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( cursor != null )
            {
                if ( cursor.moveToFirst() )
                {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    // getColumnIndex gives -1 when the column is absent, which leaves path null.
                    if ( index > -1 )
                    {
                        path = cursor.getString( index );
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Clears the cached user face, shows the HUD, uploads on the shared thread pool, then posts a
     * runnable to the main thread that reports the URL or an error to the page and hides the HUD.
     */
    private void updateAvatar( final File imageFile )
    {
    	app.removeUserFaceCache();
    	showProgressDialog(true, "");
    	final Runnable runnable = new Runnable()
    	{
			@Override
			public void run()
			{
				if ( mJsCallBackAvatarImage != null )
                {
                    if ( mAvatarImageUploadBack != null && !"".equals( mAvatarImageUploadBack ) )
                    {
                        // An upload that returned a.jpg reaches the page as
                        // {"code":"0","val":{"imageurl":"a.jpg"}}.
                        String tmp = getJsonFromKeyValue("imageurl", mAvatarImageUploadBack);
                        String ret = formatSuccessJsonString( tmp );
                        mJsCallBackAvatarImage.onCallBack( ret );
                    }
                    else
                    {
                    	String ret = formatErrorJsonString("1", "图片上传失败");
                    	mJsCallBackAvatarImage.onCallBack( ret );
                    }
                }
				// The HUD is hidden even when no page callback is stored.
				showProgressDialog(false, "");
			}
    	};
    	
    	Runnable task = new Runnable()
    	{
			@Override
			public void run()
			{
				// Reset before each upload so a URL from an earlier upload is never reported for
				// this one.
				mAvatarImageUploadBack = null;
				if ( imageFile != null )
				{
					// Blocking network call, kept off the main thread by the pool; a null file
					// leaves the result null, which is reported as failure.
					mAvatarImageUploadBack = UserApi.updateAvatarNew( app, mRid, imageFile );
				}
				mHandler.post( runnable );
			}
    	};

    	MyThreadPool.getInstance().execute(task);
    }

    /**
     * One private preference file backs readConf, writeConf, deleteConf and deleteAllConf, so keys
     * from every caller share one namespace.
     */
    private static final String CACHEFILENAME = "webmodulecachefile";
    protected String readConf( String key )
    {
    	final String CACHE_FILE_NAME = CACHEFILENAME;
    	SharedPreferences cacheshp = getSharedPreferences( CACHE_FILE_NAME, MODE_PRIVATE );
    	// Returns null when the key has never been written or was deleted.
    	String ret = cacheshp.getString( key , null );
    	return ret;
    }

    protected boolean writeConf( String key, String val )
    {
    	final String CACHE_FILE_NAME = CACHEFILENAME;
    	SharedPreferences preferences = getSharedPreferences( CACHE_FILE_NAME, MODE_PRIVATE );
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString( key, val );
        // commit writes synchronously and returns whether the change was persisted, which is
        // passed back to the caller.
        boolean result = editor.commit();
        return result;
    }

    protected boolean deleteConf( String key )
    {
    	final String CACHE_FILE_NAME = CACHEFILENAME;
    	SharedPreferences preferences = getSharedPreferences( CACHE_FILE_NAME, MODE_PRIVATE );
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove( key );
        boolean result = editor.commit();
        return result;
    }

    protected boolean deleteAllConf()
    {
    	final String CACHE_FILE_NAME = CACHEFILENAME;
    	SharedPreferences preferences = getSharedPreferences( CACHE_FILE_NAME, MODE_PRIVATE );
        SharedPreferences.Editor editor = preferences.edit();
        // Removes every key in this cache file and nothing in other preference files.
        editor.clear();
        boolean result = editor.commit();
        return result;
    }

    /**
     * Creates the HUD on first use, then shows or hides it only when its state differs, so
     * repeated calls with the same flag do nothing. Every call in this file passes "", which gives
     * an empty message; only a null tip falls back to the loading string.
     */
    protected void showProgressDialog( boolean show, String tip )
    {
    	if ( mProgressHUD == null )
        {
    		mProgressHUD = ProgressHUD2.show( this, tip, true, true, null );
        }

        String message = tip == null ? this.getString( R.string.loading ): tip;
    	mProgressHUD.setMessage( message );
    	if ( show && !mProgressHUD.isShowing() )
    	{
    		mProgressHUD.show();
    	}
    	if ( !show && mProgressHUD.isShowing() )
    	{
    		mProgressHUD.dismiss();
    	}
    }

    /**
     * Parses text like {"key":"user","val":"x"}; returns null when the text is empty or not an
     * object, otherwise a pair whose members are null when absent, so {"key":"user"} gives
     * ("user", null).
     */
    protected Pair<String, String> getKeyValueFromJson( String json )
    {
    	JSONObject resultObj = getJSONObj(json);
    	Pair<String, String> pair = null;
        if (resultObj == null)
        {
        	pair = null;
        }
        else
        {
        	String key = null;
            try
            {
            	key = resultObj.getString("key");
            }
            catch ( JSONException e )
            {
            }

            String val = null;
            try
            {
            	val = resultObj.getString("val");
            }
            catch ( JSONException e )
            {
            }
            pair = Pair.create(key, val);
        }
        return pair;
    }

    /**
     * Takes alternating keys and values; no arguments, null or an odd count returns "". Empty or
     * null keys are skipped and null values become "", so ("a","1","","x","b",null) gives
     * {"a":"1","b":""}. A repeated key keeps the last value.
     */
    protected String getJsonFromKeyValue( String... strings )
    {
    	String ret = "";
    	if (strings == null || strings.length <= 0 || strings.length%2 != 0)
    	{
    	}
    	else
    	{
	        JSONObject json = new JSONObject();
	        // i advances twice per pass, which stays in bounds because the length was checked to
	        // be even.
	        for (int i = 0; i < strings.length; )
	        {
	        	String key = strings[i++];
	        	String val = strings[i++];
	        	if (key == null || "".equals(key))
	        	{
	        	}
	        	else
	        	{
		        	if (val == null)
		        	{
		        		val = "";
		        	}
		        	try
		        	{
		        		json.put( key, val );
		        	}
		        	catch ( JSONException e )
		        	{
		        	}
	        	}
	        }
	        ret = json != null ? json.toString() : "";
    	}

    	return ret;
    }

    /**
     * Turns a JSON object into a string map, with numbers read as text, so {"n":12} gives n →
     * "12". Both a null object and an empty one return null, since the map is created only on the
     * first key; doPay relies on that to skip payment.
     */
    protected Map<String, String> getMapFromJson( JSONObject json )
    {
    	Map<String, String> map = null;
    	if (json != null)
    	{
    		Set<String> keys = json.keySet();
        	if (keys != null)
        	{
	        	Iterator<String> it = keys.iterator();
	        	while ( it.hasNext() )
	        	{
	        		String key = it.next().toString();
	        		String val = json.getString(key);
	        		if (map == null)
	        		{
	        			map = new HashMap<String, String>();
	        		}
	        		map.put(key, val);
	        	}
        	}
    	}
    	
    	return map;
    }
    
    /**
     * Builds an Article from lat, lng, addr and title read in that order; if a read throws
     * JSONException, fields read before it keep their values and the rest stay at 0 or null. Empty
     * or unparsable text returns null.
     */
    protected Article getMapParamsFromJson( String json )
    {
    	JSONObject resultObj = getJSONObj(json);
    	Article article = null;
        if (resultObj == null)
        {
        	article = null;
        }
        else
        {
        	Double lat = 0D;
            Double lng = 0D;
            String addr = null;
            String title = null;
            try
            {
            	lat = resultObj.getDouble( "lat" );
            	lng = resultObj.getDouble("lng");
            	addr = resultObj.getString("addr");
            	title = resultObj.getString( "title" );
            }
            catch ( JSONException e )
            {
            }
            
            article = new Article();
            article.setLat(lat);
            article.setLng(lng);
            article.setAddress(addr);
            article.setTitle(title);
        }
        return article;
    }
    
    protected void quit()
    {
    	UIHelper.doubleClickToExit( this );
    }

    /**
     * Does nothing without a callback or for a type other than weixin, sina or qq. Otherwise it
     * removes any queued cancel timer so it cannot end this new request early, installs a listener
     * that posts a ThirdPartAuthorizeRunnable to the main thread, and asks the platform for the
     * user.
     */
    protected void doThirdPartAuthorize(String type, CallBackFunction jsCallThirdPartAuthorize)
    {
    	if ( jsCallThirdPartAuthorize != null )
    	{
    		Platform plat = null;
	        if ( "weixin".equals(type) )
	        {
	            plat = ShareSDK.getPlatform(this, Wechat.NAME);
	        }
	        else if ( "sina".equals(type) )
	        {
	            plat = ShareSDK.getPlatform(this, SinaWeibo.NAME);
	        }
	        else if ( "qq".equals( type ) )
	        {
	            plat = ShareSDK.getPlatform(this, QZone.NAME);
	        }
	        else
	        {
	            return;
	        }
	        
            mHandler.removeCallbacks(mThirdPartCancelRunnable);
            OplatformUtil.clearShareSDKAccount(app);

	        // 设置授权事件回调
	        mThirdPartPlatformActionListener = new PlatformActionListener()
	        {
				public void onError(Platform platform, int action, Throwable t)
				{
					Log.e( "WebModuleFun.java", "onError()" );
					if ( mThirdPartPlatformActionListener != null )
					{
						mThirdPartPlatformActionListener = null;
						// The constructor takes the cancel flag before the error flag, so this
						// call marks an error, not a cancel.
						ThirdPartAuthorizeRunnable tpar = new ThirdPartAuthorizeRunnable( jsCallThirdPartAuthorize, platform, action, null, false, true );
						mHandler.post( tpar );
					}
				}

				// res carries the SDK's user data, which PlatformUserInfo reads in the success
				// path.
				public void onComplete(final Platform platform, int action, final HashMap<String, Object> res)
				{
					Log.e( "WebModuleFun.java", "onComplete()" );

					if ( mThirdPartPlatformActionListener == null )
					{
					}
					else
					{
						mThirdPartPlatformActionListener = null;
						ThirdPartAuthorizeRunnable tpar = new ThirdPartAuthorizeRunnable( jsCallThirdPartAuthorize, platform, action, res, false, false );
						mHandler.post( tpar );
					}
				}
				
				public void onCancel(Platform platform, int action)
				{
					Log.e( "WebModuleFun.java", "onCancel()" );

					if ( mThirdPartPlatformActionListener == null )
					{
					}
					else
					{
						mThirdPartPlatformActionListener = null;
						ThirdPartAuthorizeRunnable tpar = new ThirdPartAuthorizeRunnable( jsCallThirdPartAuthorize, platform, action, null, true, false );
						mHandler.post( tpar );
					}
				}
			};

	        plat.setPlatformActionListener(mThirdPartPlatformActionListener);

	        plat.SSOSetting(false);
	        
	        plat.showUser( null );
    	}
    }

    /**
     * Reads params as a flat JSON object of strings; if it is empty or does not parse, the method
     * returns without showing the HUD or calling the page back.
     */
    protected void doPay( int type, String params, CallBackFunction jsCallDoAlipay )
    {
    	JSONObject json = getJSONObj(params);
    	Map<String, String> map = getMapFromJson(json);
    	if ( map != null )
    	{
    		showProgressDialog(true, "");
    		// PayBackListener drives the HUD during payment and hides it when the result arrives.
    		PayUtil.doPay( type, this, map, new PayBackListener( jsCallDoAlipay ) );
    	}
    }

	/**
	 * Shares title, msg, imageurl and url from params to the chosen target; missing fields are
	 * passed as null. The page gets {"key":"1"} on completion, "2" on error and "3" on cancel,
	 * without the code envelope; each handler releases the ShareUtil instance first. Unparsable
	 * params call back with null, and an unrecognized type shares nothing and never calls back.
	 */
	protected void share( String type, String params, CallBackFunction jsCallBack )
	{
		JSONObject json = getJSONObj(params);
		if ( json == null )
        {
			if ( jsCallBack != null )
			{
				jsCallBack.onCallBack( null );
			}
        }
        else
        {
        	String shareTitle = json.getString( "title" );
        	String shareText = json.getString( "msg" );
            String shareImage = json.getString( "imageurl" );
            String shareUrl = json.getString( "url" );

            ShareUtil su = ShareUtil.createShareInstance(this);
            PlatformActionListener platformActionListener = new PlatformActionListener()
            {
				@Override
				public void onComplete( Platform platform, int i, HashMap<String, Object> stringObjectHashMap )
				{
					ShareUtil.destroyShareInstance(su, WebModuleFun.this);
                    if ( jsCallBack != null )
                    {
                        jsCallBack.onCallBack(getJsonFromKeyValue("key", "1"));
                    }
				}

				@Override
				public void onError( Platform platform, int i, Throwable throwable )
				{
					ShareUtil.destroyShareInstance(su, WebModuleFun.this);
                     if ( jsCallBack != null )
                    {
                        jsCallBack.onCallBack(getJsonFromKeyValue("key", "2"));
                    }
				}

				@Override
				public void onCancel( Platform platform, int i )
				{
					ShareUtil.destroyShareInstance(su, WebModuleFun.this);
                     if ( jsCallBack != null )
                    {
                        jsCallBack.onCallBack(getJsonFromKeyValue("key", "3"));
                    }
				}
			};
			if ("weixin".equals(type))
            {
                su.shareToWeixin(shareTitle, shareText, shareImage, shareUrl, platformActionListener);
            }
            else if ("weixinmoments".equals(type))
            {
            	su.shareToWeixinMoments( shareTitle, shareText, shareImage, shareUrl, platformActionListener );
            }
            else if ("sina".equals(type))
            {
                su.shareToSinaWeibo(shareTitle, shareText, shareImage, shareUrl, platformActionListener);
            }
            else if ("qq".equals(type))
            {
                su.shareToQQ(shareTitle, shareText, shareImage, shareUrl, platformActionListener);
            }
            else if ("qzone".equals(type))
            {
            	su.shareToQzone(shareTitle, shareText, shareImage, shareUrl, platformActionListener);
            }
            else if ("shortmsg".equals(type))
            {
            	su.shareToShortMessage(shareTitle, shareText, shareImage, shareUrl, platformActionListener);
            }
        }

	}
	
    /**
     * Opens the share page with fields from params; text that does not parse to an object is
     * ignored.
     */
    protected void showSharePage( String params )
    {
    	JSONObject json = getJSONObj(params);
        if ( json != null )
        {
        	String shareTitle = json.getString( "title" );
        	String shareText = json.getString( "msg" );
            String shareImage = json.getString( "imageurl" );
            String shareUrl = json.getString( "url" );
            
            OplatformUtil.showShareSDKModle(this, shareTitle, shareText, shareImage, shareUrl, null, 3);
        }
    }

    /**
     * Returns null for empty text, parse errors and any JSON that is not an object: "[1,2]" parses
     * to an array, the cast throws, and the catch turns that into null.
     */
    protected JSONObject getJSONObj(String jsonStr)
    {
    	JSONObject object = null;
    	if (TextUtils.isEmpty(jsonStr))
    	{
    		object = null;
    	}
    	else
    	{
    		object = null;

    		try
    		{
    			object = (JSONObject) JSON.parse(jsonStr);
    		}
    		catch (Exception e) {
    			object = null;
    		}
    	}
    	
		return object;
    }
    
    protected String formatErrorJsonString( String code, String reason )
    {
    	// A code of "0" becomes "1", so an error never carries the success code; ("0","x") gives
    	// {"code":"1","reason":"x"}.
    	return getJsonFromKeyValue("code", "0".equals(code)? "1":code, "reason", reason);
    }

    protected String formatErrorJsonString()
    {
        return getJsonFromKeyValue("code", "1", "reason", "");
    }

    protected String formatSuccessJsonString( String successJsonStrVal )
    {
    	return formatSuccessJsonString("0", successJsonStrVal);
    }
    
    protected String formatSuccessJsonString( String code, String value )
    {
        // Null or empty code becomes "0". value is inserted raw, so it must already be JSON text;
        // ("0","{\"a\":\"1\"}") gives {"code":"0","val":{"a":"1"}}, and an empty value gives
        // "val":{}.
        String ret = "\"code\":\"" + ( code == null || code.equals( "" ) ? "0" : code ) + "\",\"val\":";
    	if (value == null || "".equals(value))
    	{
        	ret = "{" + ret + "{}}";
    	}
    	else
    	{
        	ret = "{" + ret + value + "}";
    	}
        return ret;
    }
    
    protected String formatSuccessJsonString( String code, String msg, String value )
    {
        // msg is escaped through JSON.toJSONString so quotes in it still yield a valid string,
        // while code is inserted unescaped and must be plain text.
        String ret = "\"code\":\"" + ( code == null || code.equals( "" ) ? "0" : code ) + "\",\"reason\":" + JSON.toJSONString( msg == null ? "" : msg ) + ",\"val\":";
    	if (value == null || "".equals(value))
    	{
        	ret = "{" + ret + "{}}";
    	}
    	else
    	{
        	ret = "{" + ret + value + "}";
    	}
        return ret;
    }

    /**
     * Both callbacks do nothing; getLocation reads stored preferences instead of results delivered
     * here.
     */
    private class LocationListener extends MapLocationListener
    {
        @Override
        public void onSuccess( String city )
        {
        }

        @Override
        public void onFail()
        {
        }
    }

    private class PayBackListener implements PayUtil.IPayListener
    {
    	private CallBackFunction jsCallPayBack = null;
    	
    	public PayBackListener(CallBackFunction jsCallPayBack)
    	{
    		this.jsCallPayBack = jsCallPayBack;
    	}

		@Override
		public void onPayProgress(boolean isPaying)
		{
			// Shows the HUD while payment is running and hides it when it stops.
			showProgressDialog(isPaying, "");
		}
    	
		@Override
		public void onPay(int status, String msg, PayUtil pu)
		{
			if (jsCallPayBack == null)
			{
				// Without a page callback the only effect is hiding the HUD.
				showProgressDialog(false, "");
			}
			else
			{
                String oderid = "";
                // pay type 0 is Alipay, 1 is WeChat Pay
                if ( pu != null && pu.getAliPayOrderInfo() != null && pu.getPayType() == 0 )
                {
                    oderid = pu.getAliPayOrderInfo().mOrderID;
                }
                else if ( pu != null && pu.getWXPayOrderInfo() != null && 1 == pu.getPayType() )
                {
                    oderid = pu.getWXPayOrderInfo().mOrderId;
                }
                if ( oderid == null )
                {
                    oderid = "";
                }

                String resultJson = null;
                // Status 0 gives {"code":"0","val":{"orderid":...}}. A non-zero status with an
                // order id gives code "10" with msg as reason and the order id in val; without
                // one, status becomes the error code, so status 6 with msg m gives
                // {"code":"6","reason":"m"}.
                if (status == 0)
                {
                	resultJson = getJsonFromKeyValue("orderid", oderid);
                	resultJson = formatSuccessJsonString(resultJson);
                }
                else
                {
                    if ( oderid != null && !"".equals( oderid ) )
                    {
                    	resultJson = getJsonFromKeyValue("orderid", oderid);
                    	resultJson = formatSuccessJsonString("10", msg, resultJson);
                    }
                    else
                    {
                    	resultJson = formatErrorJsonString(""+status, msg);
                    }
                }
                jsCallPayBack.onCallBack(resultJson);
				showProgressDialog(false, "");
			}
		}
    }

    /**
     * Runs on the main thread and turns one authorization outcome into a page callback; cancel is
     * checked before error, so cancel wins if both flags are set.
     */
    private class ThirdPartAuthorizeRunnable implements Runnable
    {
    	private CallBackFunction jsCallThirdPartAuthorize = null;
    	private Platform platform;
    	private int action;
    	private HashMap<String, Object> result;
    	public boolean isActionError;
        public boolean isActionCancel;
    	
    	public ThirdPartAuthorizeRunnable( CallBackFunction jsCallThirdPartAuthorize, Platform platform, int action, HashMap<String, Object> res, boolean isActionCancel, boolean isActionError)
    	{
    		this.jsCallThirdPartAuthorize = jsCallThirdPartAuthorize;
    		this.platform = platform;
    		this.action = action;
    		this.result = res;
    		this.isActionError = isActionError;
    		this.isActionCancel = isActionCancel;
    	}
    	
		@Override
		public void run()
		{
            String errorFail = formatErrorJsonString("1", "登录失败");
            String errorFail_NoWX = formatErrorJsonString("1", "登录失败，请确认是否安装微信客户端");
            String errorCancel = formatErrorJsonString("1", "登录取消");
			
            if (isActionCancel)
            {
        		jsCallThirdPartAuthorize.onCallBack(errorCancel);
            }
            else if (isActionError)
            {
                // platform is read only here and in the success path, never in the cancel path
                // that the timer reaches with a null platform.
                if (Wechat.NAME.equals(platform.getName()))
                {
                    jsCallThirdPartAuthorize.onCallBack(errorFail_NoWX);
                }
                else
                {
                    jsCallThirdPartAuthorize.onCallBack(errorFail);
                }
            }
            else
            {
				doThirdPartAuthorizeSuccessfully();
            }
		}
		
		/**
		 * Combines the platform user info with the stored location and maps the SDK platform name
		 * back to the short name the page used in its request (weixin, sina, qq), with any other
		 * name sent as "".
		 */
		private void doThirdPartAuthorizeSuccessfully()
		{
            PlatformUserInfo userinfo = new PlatformUserInfo(platform, result);

			// the location fields are nested under "val"
			JSONObject locationObj = getJSONObj(getLocation());
			// getLocation wraps its fields in the code/val envelope, so the text is parsed back
			// and val unwrapped; a missing lat or lng turns into "" when the JSON is built.
			Map<String, String> loc = getMapFromJson( locationObj != null ? locationObj.getJSONObject("val") : null );
			String lat = "", lng = "";
			if ( loc != null )
			{
				lat = loc.get( "lat" );
				lng = loc.get( "lng" );
			}
			
			String json = "";
			String plat = userinfo.getPlat();
			if (Wechat.NAME.equals(plat)) {
				plat = "weixin";
			} else if (SinaWeibo.NAME.equals(plat)) {
				plat = "sina";
			} else if (QZone.NAME.equals(plat)) {
				plat = "qq";
            } else {
                plat = "";
            }

            // The page receives the account ids, access token, nickname and avatar together with
            // location, app channel and version in one val object.
            json = getJsonFromKeyValue("platname", plat, "unionId", userinfo.getUnionID(), "userid",
                    userinfo.getUserid(), "accesstoken", userinfo.getAccessToken(), "nickname",
                    userinfo.getNickname(), "headerimageurl", userinfo.getAvatar(), "lat", lat, "lng",
                    lng, "channel",
                    app.getAppChannelName(), "version", app.getAppVersionName());

            json = formatSuccessJsonString(json);
			Log.e("WebModuleFun.java", "doThirdPartAuthorizeSuccessfully()");
			jsCallThirdPartAuthorize.onCallBack(json);
		}
    }
    
    private class SmallFileDownloadRunnable implements Runnable
    {
		private boolean bDownloadSucess = false;
		private String fileLocalPath;
		private String mimeType;
		
		public SmallFileDownloadRunnable( boolean downloadSuccess, String filepath, String mimetype )
		{
			bDownloadSucess = downloadSuccess;
			fileLocalPath = filepath;
			mimeType = mimetype;
		}
		
		@Override
		public void run()
		{
			// The HUD shown by downloadSmallFileAndShow is hidden before any result is presented.
			showProgressDialog(false, "");
			
			// A failed download or empty path or mime type shows the failure toast instead of
			// trying to open anything.
			if ( !bDownloadSucess || StringUtils.isEmpty( fileLocalPath ) || StringUtils.isEmpty( mimeType ) )
			{
				Toast.makeText( WebModuleFun.this, "文件打开失败", Toast.LENGTH_SHORT).show();
			}
			else
			{
				File file = new File( fileLocalPath );
				openFile( file, mimeType );
			}
		}
    }
}
