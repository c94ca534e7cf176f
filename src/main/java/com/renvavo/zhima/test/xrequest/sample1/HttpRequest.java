/*
 * Base class for HTTP requests sent through an HttpStack, which can pass through two engines. If
 * caching is on and the cache engine holds this request, runImpl calls doCacheRunning. When that
 * step does not finish the work, the request is added to the network engine. Otherwise runImpl
 * calls doNetworkRunning directly. Subclasses supply both steps. Identity comes from the URI: the
 * request ID and cache key are its MD5, and equals compares only URIs. Body params are
 * form-urlencoded in UTF-8.
 */
package com.renvavo.zhima.test.xrequest.sample1;

import android.text.TextUtils;

import com.renvavo.zhima.test.util.MD5;
import com.renvavo.zhima.test.xrequest.base.RequestEngine;
import com.renvavo.zhima.test.xrequest.base.XRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public abstract class HttpRequest<T> extends XRequest<T> {
	
	public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
    }
	public static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
	/**
	 * Set at construction and used by subclasses to perform the actual call.
	 */
	protected HttpStack mHttpStack = null;	
		
	
	private String mUri = null;
	private int mMethod = Method.GET;
	private Map<String, String> mHeaderParams = null;
	private Map<String, String> mBodyParams = null;

	//有些请求要经过request和另一个cacheEngine的2层处理，这就涉及到二级请求队列。
	private RequestEngine mCacheRequestEngine = null;
	
	public HttpRequest(int method, String uri){
		this(HttpStack.getInstance(), method, uri);
	}
	
	public HttpRequest(HttpStack httpStack, int method, String uri) {
		super();
		
		mMethod = method;
		mUri = uri;
		this.mHttpStack = httpStack;
		// Caching starts off. Turning it on requires a cache engine set via
		// setRequestEngine(cacheEngine, networkEngine), because runImpl calls contains on that
		// engine.
		setShouldCache(false);
	}

	@Override
	protected boolean runImpl() {
		boolean result = false;
		
		if(shouldCache() && mCacheRequestEngine.contains(this)){
			if(!doCacheRunning()){
				// The contains check keeps the request from being queued twice on the network
				// engine.
				if(!mRequestEngine.contains(this)){
					mRequestEngine.addRequest(this);
				}
			}
			
			result = false;//只要进入缓存处理，都不会去理会request中涉及的网络请求。否则，同一个网络接口在2个引擎中，而且还带结果回调，那么就会出错
		}else{
			doNetworkRunning();
			
			// The network path returns true, whereas the cache path always returns false.
			result = true;
		}
		
		return result;
	}
	
	protected abstract boolean doCacheRunning();
	
	protected abstract void doNetworkRunning();
		
	public void setRequestEngine(RequestEngine cacheEngine, RequestEngine networkEngine){
		mCacheRequestEngine = cacheEngine;
		
		setRequestEngine(networkEngine);
	}
	
	@Override
	protected void removeRequestFromEngine(){
		// The request is removed from the cache engine first, then from the network engine through
		// XRequest.
		removeRequestFromCacheEngine();
		
		super.removeRequestFromEngine();
	}
	
	protected void removeRequestFromCacheEngine(){
		if(mCacheRequestEngine != null){
			mCacheRequestEngine.removeRequest(this);
		}
	}
	
	protected String getCacheKey(){
		// Defaults to the request ID, so the cache is keyed by the URI hash unless getRequestID is
		// overridden.
		return getRequestID();
	}
	
	@Override
	public String getRequestID(){
		// An empty URI falls back to mAutoRandomID instead of hashing.
		return TextUtils.isEmpty(mUri) ? mAutoRandomID : MD5.Encrypt(mUri);
	}
	
	public int getMethod(){
		return mMethod; 
	}
	
	public String getUri(){
		return mUri ;
	}
	
	public String getBodyContentType() {
        // The charset is fixed to UTF-8 to match what getBody uses for encoding.
        return "application/x-www-form-urlencoded; charset=" + "UTF-8";
    }
	
	public void setHeaders(Map<String, String> headers){
		mHeaderParams = headers;
	}
	
	public Map<String, String> getHeaders(){
		return mHeaderParams;
	}
	
	public void setBodyParams(Map<String, String> bodyParams){
		mBodyParams = bodyParams;
    }
	
    public byte[] getBody() {
    	// A null or empty map gives a null body rather than an empty array.
    	return mBodyParams != null && mBodyParams.size()>0 ? encodeParameters(mBodyParams, "UTF-8") : null;
    }
    
    /**
     * Converts <code>params</code> into an application/x-www-form-urlencoded encoded string.
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        // Example: {a: "x y", b: "1"} becomes "a=x+y&b=1&". The pairs appear in the map's
        // iteration order, and the trailing '&' is kept.
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // getBody always passes UTF-8, which every Java platform is required to support.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }
    
    /**
	 * 判断2个请求是否相等，目前只考虑url地址，也就是类型和地址相等就是相等。之所以这样
	 * 主要是当单项目中有多个地方同时用到了此请求，而只是提交的参数不同，所以我认为实现同一个方法且地址一样之前可以去同一个处理
	 * @param obj 要比较的另外请求
	 * @return 两个请求是否相等
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
    @Override
	public boolean equals(Object obj) {
    	// Braceless nesting: when obj is this same instance, the null and class checks are skipped
    	// and control falls through to the URI comparison, which then returns true.
    	if (this != obj)
            if (obj == null)
                return false;
            else if (getClass() != obj.getClass())
                return false;
    	
    	HttpRequest other = (HttpRequest) obj;
        
        String url1 = this.getUri();
        url1 = url1 == null ? "" : url1;
                
        String url2 = other.getUri();
        url2 = url2 == null ? "" : url2;
        
        // Null URIs count as empty, so two requests without a URI are equal regardless of method,
        // headers or body.
        if(url1.equals(url2)){
        	return true;
        }
        
        return false;
	}
    
}
