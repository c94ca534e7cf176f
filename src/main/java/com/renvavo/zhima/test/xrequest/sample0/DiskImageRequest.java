/*
 * Loads a local image as a Bitmap. It first checks an in-memory cache keyed by the MD5 of the URI.
 * On a miss it decodes the file from disk using the expected width and height, and stores the
 * result when caching is enabled. Finally it delivers either the bitmap at progress 100 or an
 * error. An empty URI skips all of this and goes straight to an error.
 */
package com.renvavo.zhima.test.xrequest.sample0;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renvavo.zhima.test.util.BitmapUtils;
import com.renvavo.zhima.test.util.MD5;
import com.renvavo.zhima.test.xrequest.base.MemImageCache;
import com.renvavo.zhima.test.xrequest.base.XRequest;

public class DiskImageRequest extends XRequest<Bitmap>{

	private String mImageUri = null;
	private int mExpectedImageWidth = 0;
	private int mExpectedImageHeight = 0;
	
	public DiskImageRequest(String imageUri, int expectedImageWidth, int expectedImageHeight) {
		super();
		
		// The one-argument constructor passes -1 for both sizes, and these values are handed to
		// BitmapUtils unchanged.
		mImageUri = imageUri;
		mExpectedImageWidth = expectedImageWidth;
		mExpectedImageHeight = expectedImageHeight;
	}
	
	public DiskImageRequest(String imageUri) {
		this(imageUri, -1, -1);
	}

	@Override
	protected boolean runImpl() {
		// 如果图片指定的URI为空，则请求错误
		if(TextUtils.isEmpty(mImageUri)){
			deliverError(null);
		}else{						
			// Both branches fall through to return true.
			readDiskImage();
		}
		// 不管请求结果如何，继续执行其他请求，所以返回true
		return true;
	}
	
	private void readDiskImage(){
		String key = getCacheKey();
		
		Bitmap b = null;
		
		// 如果启用了缓存，优先加载缓存
		if(shouldCache()){
			// The cache is consulted only when shouldCache() is on, and the same check guards the
			// store below.
			b = recache(key);
		}
		
		// 如果没有缓存值，则从磁盘读取
		if (b == null) {
			// 加载文件时，根据给出的期望宽高参数，使其生效，以减少内存占用
			b = BitmapUtils.getBitmapFromDisk(getImageUri(), mExpectedImageWidth, mExpectedImageHeight);
			
			if(shouldCache()){
				// cache() ignores a null bitmap, so a failed decode is never stored and the next
				// request retries the disk.
				cache(key, b);
			}
		}
		
		if(b == null){
			deliverError(null);
		}else{
			deliverResult(b, 100);
		}
	}
	
	protected Bitmap recache(String key) {
		return !TextUtils.isEmpty(key) && mCache != null ? (Bitmap) mCache.recache(key) : null;
	}

	protected void cache(String key, Bitmap obj) {
		// The cast requires mCache to be a MemImageCache, otherwise it throws ClassCastException.
		if(!TextUtils.isEmpty(key) && obj != null && mCache != null){
			((MemImageCache) mCache).cache(key, obj);
		}
	}
	
	private String getCacheKey(){
		// An empty URI yields a null key, which makes both recache and cache skip the cache
		// entirely.
		return TextUtils.isEmpty(mImageUri) ? null : MD5.Encrypt(mImageUri);
	}
	
	public String getImageUri() {
		return mImageUri;
	}
}
