/*
 * An ImageView that shows a local image given by URI. On setDiskImageUri and on every layout pass,
 * it looks the image up in a memory cache shared by all instances and shows a hit at once. On a
 * miss it shows the default image and submits a DiskImageRequest, which fills the same cache. The
 * listener only applies answers whose request ID matches the view's current request, so a late
 * answer for a replaced URI changes nothing. init should come before setting a URI, because the
 * default image, error image and fade flag are read while loading.
 */
package com.renvavo.zhima.test.xrequest.sample0;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.renvavo.zhima.test.util.MD5;
import com.renvavo.zhima.test.xrequest.base.MemImageCache;
import com.renvavo.zhima.test.xrequest.base.RequestEngine;
import com.renvavo.zhima.test.xrequest.base.XError;
import com.renvavo.zhima.test.xrequest.base.XRequest;

public class DynamicDiskImageView extends ImageView{
		
	private static final int DEFAULT_CACHE_SIZE = 2150;
	/**
	 * Static, so it is shared by every instance of this view. It is created lazily by the first
	 * newRequest, which means the lookup in loadImageIfNecessary finds nothing until some request
	 * has been made.
	 */
	private static MemImageCache mMemCache = null;
	
	private RequestEngine mRequestEngine = RequestEngine.getGlobalRequestEngine();//默认是全局的，不过右绑定就不一定了。
	private DiskImageRequest mImageRequest = null;
	
	private String mImageUri = null;
	private int mExpectedBitmapWidth = -1;
	private int mExpectedBitmapHeight = -1;
	
	private boolean mNeedAnim = false;
	
	private int mDefaultImageId;
	private int mErrorImageId;
		
	public DynamicDiskImageView(Context context) {
		this(context, null);
	}
	
	public DynamicDiskImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DynamicDiskImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
		
	public void setRequestEngine(RequestEngine re){
		if(re != null){
			mRequestEngine = re;
		}
	}

	private XRequest.XRequestListener mRequestListener = new XRequest.XRequestListener(){
		@Override
		public void onResponse(XRequest request, XRequest.XResponseObj rdo) {
			// Matching on request ID drops answers from requests that were replaced or cancelled
			// after a URI change.
			if(request != null && mImageRequest != null && (mImageRequest.getRequestID().equals(request.getRequestID()))){
				// The request null test repeats the outer check, so in practice only a missing
				// response or missing result reaches this error path.
				if(request == null || rdo == null || rdo.mResult == null){
					onErrorResponse(request, null);//把此请求当错误来处理
				}else{
					Bitmap b = (Bitmap)rdo.mResult;				
					
					if(b == null){
						onErrorResponse(request, null);
					}else{
						// The bitmap is set before the fade starts, so the clearAnimation in
						// setImageBitmap does not cancel the new fade.
						setImageBitmap(b);
						
						doAlphaAnim();
					}
				}
			}
		}

		@Override
		public void onErrorResponse(XRequest request, XError e){
			if(request != null && mImageRequest != null && (mImageRequest.getRequestID().equals(request.getRequestID()))){
				// An error ID of 0 leaves whatever image is currently shown, normally the default
				// image.
				if(mErrorImageId != 0){
					setImageResource(mErrorImageId);
				}
			}
		}
	};
	
	/**
	 * Returns null for an empty URI. loadImageIfNecessary only calls this with a non-empty one.
	 */
	private DiskImageRequest newRequest(String uri){
		DiskImageRequest r = null;
		
		if(TextUtils.isEmpty(uri)){
			r = null;
		}else{
			if(mMemCache == null){
				mMemCache = new MemImageCache(DEFAULT_CACHE_SIZE);
			}
			r = new DiskImageRequest(uri, this.mExpectedBitmapWidth, this.mExpectedBitmapHeight);
			r.setCache(mMemCache);
			r.setRequestListener(mRequestListener);
		}
		
		return r;
	}
	
	public void init(int defaultImage, int errorImage, boolean imageDisplayAnim){
		mDefaultImageId = defaultImage;
		mErrorImageId = errorImage;
		mNeedAnim = imageDisplayAnim;
	}
 
	public void setDiskImageUri(String uri){
		setDiskImageUri(uri, -1, -1);
	}

	public void setDiskImageUri(String uri, int expectedBitmapWidth, int expectedBitmapHeight){
		mImageUri = uri;
		mExpectedBitmapWidth = expectedBitmapWidth;
		mExpectedBitmapHeight = expectedBitmapHeight;
		loadImageIfNecessary(false);
	}
	
	/**
	 * Before layout, width and height are both 0. Unless both dimensions are wrap_content the call
	 * returns early, and onLayout calls again once the view has a size. For example, a
	 * match_parent view at 0×0 waits, while a wrap_content×wrap_content view loads immediately.
	 */
	private void loadImageIfNecessary(boolean isInLayoutPass){
		int width = getWidth();
		int height = getHeight();
		
		boolean wrapWidth = false, wrapHeight = false;
		if(getLayoutParams() != null){
			wrapWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
			wrapHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		
		// 控件的宽高是否都为包裹内容，如果是，则会采用BitmapLoader加载出来的图片的实际大小来显示。之所以要对内容都是wrap，是要小心处理加载过来的图片太大的OOM内存灾难。
		// 目前的考虑是，如果完全确定加载过来的图片不会很大，在确保不会OOM的情况下可以都用wrap模式。
		boolean isFullyWrapContent = wrapWidth && wrapHeight;
		
		if(width == 0 && height == 0 && !isFullyWrapContent){
			return ;
		}
		
		if(TextUtils.isEmpty(mImageUri)){
			setDefaultImageOrNull();
			if(mImageRequest != null){
				mImageRequest.cancel();
				mImageRequest = null;
			}
		}else{
			// This key matches DiskImageRequest.getCacheKey, so bitmaps stored by earlier requests
			// are found here.
			String cachekey = MD5.Encrypt(mImageUri);
			Bitmap b = null;
			if(mMemCache != null){
				b = mMemCache.recache(cachekey);
			}
			
			if(b != null){
				setImageBitmap(b);
				
				//做动画
				doAlphaAnim();
			}else{
				// If the cache misses and the current request already targets this same URI,
				// nothing is resubmitted, so repeated layout passes create no duplicate requests.
				if(mImageRequest == null){//尚无请求，先显示缺省图片再发起请求
					setDefaultImageOrNull();
					
					mImageRequest = newRequest(mImageUri);
					mRequestEngine.addRequest(mImageRequest);	
				}else if(!mImageUri.equals(mImageRequest.getImageUri())){//uri有变化，取消旧请求并发起新请求
					setDefaultImageOrNull();
					
					mImageRequest.cancel();
					
					mImageRequest = newRequest(mImageUri);
					mRequestEngine.addRequest(mImageRequest);	
				}				
			}
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// Each image setter clears any running animation, so an image set later is not left
		// running an earlier fade.
		super.setImageBitmap(bm);
		
		clearAnimation();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		
		clearAnimation();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		
		clearAnimation();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		
		clearAnimation();
	}
	
	private void doAlphaAnim(){
		if(mNeedAnim){
			// Fades from 10% to full opacity over 760 ms. It runs only if init enabled it.
			AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
	        animation.setDuration(760);
	        startAnimation(animation);			
		}
	}

	private void setDefaultImageOrNull(){
		// A default ID of 0 means the view is cleared instead of showing a resource.
		if(mDefaultImageId != 0){
			setImageResource(mDefaultImageId);
		}else{
			setImageBitmap(null);
		}
	}
			
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		loadImageIfNecessary(true);
	}

	@Override
	protected void onDetachedFromWindow() {		
		
		// Cancelling and nulling the request means that after the view is reattached, the next
		// layout pass submits a fresh request unless the cache already holds the image.
		if(mImageRequest != null){
			mImageRequest.cancel();
			this.setImageBitmap(null);
			mImageRequest = null;
		}
		
		super.onDetachedFromWindow();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}
	
}
