/*
 * Fetches a URL as raw bytes, trying the cache first. doCacheRunning looks up a cached
 * HttpResponseExt by cache key and delivers it while it is unexpired. It reports the work as done
 * unless a refresh is needed, in which case the network step runs and may deliver a second result.
 * doNetworkRunning sends the cached entry's headers and branches on the status code. A 304 reuses
 * the cache, 301/302 end silently, any other non-2xx status delivers an error, and 2xx delivers
 * the new bytes. mCacheData carries the cache entry from the first step into the second.
 */
package com.renvavo.zhima.test.xrequest.sample1;

import android.util.Log;

import com.renvavo.zhima.test.xrequest.base.BytesDeliveryObj;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

public class HttpBytesRequest extends HttpRequest<BytesDeliveryObj> {

	private HttpResponseExt mCacheData = null;
	
	public HttpBytesRequest(int method, String uri) {
		super(method, uri);
	}
	
	public HttpBytesRequest(HttpStack httpStack, int method, String uri) {
		super(httpStack, method, uri);
	}

	@Override
	protected boolean doCacheRunning() {
		boolean result = false;
		// Kept in the field because doNetworkRunning needs the same entry for validation headers
		// and for the 304 case.
		mCacheData = recache();		
		
		BytesDeliveryObj bdo = createBytesDeliveryObj(mCacheData);
		// A missing or expired entry delivers nothing and returns false, so HttpRequest.runImpl
		// moves the request to the network engine.
		if(mCacheData != null && bdo != null  && !mCacheData.isExpired()){
			
			if(!mCacheData.refreshNeeded()){
				deliverResult(bdo, 100);
				
				result = true;
			}else{
				deliverResult(bdo, 100);//如果需要刷新，那就处理完缓存的数据，在继续去请求网络请求的新的数据，然后在重新最新回调，这样一个过程。需要回调2次
			}
		}
		
		return result;
	}

	@Override
	protected void doNetworkRunning() {
		Map<String, String> cacheHeaders = null;
		// These headers let the server answer 304 when the cached copy is still current. With no
		// cache entry, the request is sent without them.
		if(mCacheData != null){
			cacheHeaders = mCacheData.getCacheHeaders();
		}
		
		HttpResponse hr = null;
		
		try{
			hr = mHttpStack.performRequest(this, cacheHeaders);
		}catch(IOException e){
			Log.e("HttpBytesRequest.java", "doNetworkRunning(). something was wrong with http connection. unknown/timeout error.");
			deliverError(null);
			return ;
		}
		
		HttpResponseExt hre = parse(hr);		
		
		if(hre == null){
			Log.e("HttpBytesRequest.java", "doNetworkRunning(). something was wrong with http connection. unknown/timeout error.");
			deliverError(null);
		}else if(hre.statusCode == 304){
			//什么都不用干，有缓存则用缓存的吧
			if(mCacheData != null && mCacheData.isExpired()){
				deliverResult(createBytesDeliveryObj(mCacheData), 100);
			}
		}else if(!(hre.statusCode >= 200 && hre.statusCode <= 299)){
			if(hre.statusCode == 301 || hre.statusCode == 302){
				//不用管重定向
				Log.e("HttpBytesRequest.java", "doNetworkRunning(). HttpStatusCode: 301 or 302.");
				
				return ;
			}else{
				Log.e("HttpBytesRequest.java", "doNetworkRunning(). HttpStatusCode: " + hre.statusCode);
				deliverError(null);
			}
		}else{
			BytesDeliveryObj bdo = new BytesDeliveryObj();			
			bdo.data = hre.data;

			deliverResult(bdo, 100);
		}
	}
	
	private HttpResponseExt parse(HttpResponse hr){
		return HttpResponseExt.parseBytes(this, hr);
	}
	
	private HttpResponseExt recache(){
		HttpResponseExt re = null;
		// With no cache attached, the lookup yields null and the request behaves as network-only.
		if(mCache == null){
			re = null;
		}else{
			String key = getCacheKey();			
			re = (HttpResponseExt) mCache.recache(key);
		}		
		
		return re;
	}
	
	private BytesDeliveryObj createBytesDeliveryObj(HttpResponseExt hr){
		BytesDeliveryObj hrbdo = null;
		// A null entry maps to null, which the check in doCacheRunning treats as a cache miss.
		if(hr == null){
			hrbdo = null;
		}else{
			hrbdo = new BytesDeliveryObj();			
			hrbdo.data = hr.data;
		}
		return hrbdo;
	}	

}
