/*
 * Shows a list of image URLs as swipeable full-screen pages. Each page first loads a resized small
 * copy and can load the full-size image on request, and a long-press menu saves the current image
 * to the gallery. Once storage permission is granted, start() turns the URLs into ImgUrlObj
 * records holding both URLs, cache paths and load states, and an ImgAdapter cycles four inflated
 * page views over them. Selecting a page tags its view with the record and asks ImageLoader to
 * decode the cached file or download it first; loader callbacks find the page by that tag and
 * update it. ImageLoader's static engine and cache are created in start() and dropped in
 * onDestroy(), so requests are queued only between those two calls.
 */
package com.renvavo.zhima.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.walnutlabs.android.InnerProgress;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.PermissionUtil;
import com.renvavo.zhima.common.FileUtils;
import com.renvavo.zhima.service.FileDownloadService;
import com.renvavo.zhima.test.util.FileUtil;
import com.renvavo.zhima.test.util.MD5;
import com.renvavo.zhima.test.xrequest.base.FileDeliveryObj;
import com.renvavo.zhima.test.xrequest.base.MemImageCache;
import com.renvavo.zhima.test.xrequest.base.RequestEngine;
import com.renvavo.zhima.test.xrequest.base.XCache;
import com.renvavo.zhima.test.xrequest.base.XError;
import com.renvavo.zhima.test.xrequest.base.XRequest;
import com.renvavo.zhima.test.xrequest.sample0.DiskImageRequest;
import com.renvavo.zhima.test.xrequest.sample1.HttpFileRequest;
import com.renvavo.zhima.ui.widget.TouchImageView;
import com.renvavo.zhima.ui.widget.ViewPagerCompatibleWithTouchImageView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HorizontalImageViewerActivity extends BaseActivity {

	/**
	 * Request code for the context menu activity; onActivityResult acts only when it comes back
	 * with RESULT_SAVE_IMAGE.
	 */
	private static final int REQUEST_CODE_CONTEXT_MENU = 0;
	
	/**
	 * Number of recycled page views: position p uses view p % 4, so positions 1 and 5 share the
	 * same view.
	 */
	private final int VIEW_PAGER_CHILD_VIEW_COUNT = 4;
	
	/**
	 * Request code given to PermissionUtil and matched again in onRequestPermissionsResult.
	 */
	private final int CODE_PERMISSIONS		= 0;
	
	/**
	 * Raw URL list from the "urls" extra; null when the caller passed none.
	 */
	private List<String> mImgUrls = null;
	
	/**
	 * One record per non-empty URL, in list order, or null when there is none, which makes the
	 * adapter count zero. Pager positions index this list, not mImgUrls.
	 */
	private List<ImgUrlObj> mImgUrlObjs = null;
	
	private int mInitialImgIndex = 0;
	
	/**
	 * Clamped copy of the shown index, written by setIndex.
	 */
	private int mCurrentImgIndex = 0;
	
	/**
	 * The four page views reused for every position; the loader callback scans these to find where
	 * a result belongs.
	 */
	private List<View> mPages = null;
	
	private ViewPagerCompatibleWithTouchImageView mViewPager = null;
	
	private ImgAdapter mViewPagerAdapter = null;
	
	private TextView tvIndex = null;
	
	/**
	 * 启动方法
	 */
	public static void startMe(Fragment fragment, Context context, 
			List<String> urls, int curImgIndex) {
		// Nothing starts unless both fragment and context are given. An empty or null list adds no
		// "urls" extra, so the viewer builds no records and its counter reads "0/0".
		if(fragment != null && context != null) {
			Intent intent = new Intent(context, HorizontalImageViewerActivity.class);
			if(urls != null && urls.size() > 0) {
				// The cast requires a serializable List implementation such as ArrayList; any
				// other list fails here with ClassCastException.
				intent.putExtra("urls", (Serializable)urls);
			}
			intent.putExtra("index", curImgIndex);
			fragment.startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_viewer);
		
		//操作变量
		tvIndex = (TextView)findViewById(R.id.tv_index); //imgIndex;
		mViewPager = (ViewPagerCompatibleWithTouchImageView)findViewById(R.id.vp);
		
		//权限控制；
		String[] permissions = new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
		// When grantPermission returns true, loading starts at once; otherwise it waits for
		// onRequestPermissionsResult.
		if(PermissionUtil.grantPermission(this, permissions, CODE_PERMISSIONS)) {
			start();
		}		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == CODE_PERMISSIONS) {
			// An empty result array (a cancelled request) counts as a denial. Only the first entry
			// is checked because only one permission was asked for, and a denial shows the tip and
			// closes the viewer.
			if(grantResults.length == 0 || grantResults[0] != PermissionChecker.PERMISSION_GRANTED) {
				Toast.makeText(this, R.string.permissions_tip, Toast.LENGTH_LONG).show();
				onBackPressed();
			} else {
				start();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		Log.e("HIVA", "onDestroy()");
		super.onDestroy();
		
		// Later callbacks check mPages, mViewPagerAdapter and mViewPager for null, so clearing
		// them here turns late results into no-ops.
		mViewPager = null;
		tvIndex = null;
		mViewPagerAdapter = null;
		mViewPagerChangeListener = null;
		if(mImgUrls != null) {			
			mImgUrls.clear();
			mImgUrls = null;
		}
		if(mPages != null) {
			mPages.clear();
			mPages = null;
		}
		// Stops the shared engine so no further requests are queued; the static fields stay null
		// until the next start().
		ImageLoader.destroy();
	}

	private void start() {
		// Must run before any load, because load queues nothing while the engine is null. Each
		// call replaces the static engine and cache.
		ImageLoader.init();

		//数据读取
		mImgUrls = (List<String>) getIntent().getSerializableExtra("urls");
		// The activity is passed so the small-image width can be taken from the screen width.
		mImgUrlObjs = ImgUrlObj.urls2Objs(this, mImgUrls);

		mInitialImgIndex = getIntent().getIntExtra("index", 0);

		// Views are inflated with no parent so instantiateItem can attach them to the pager later.
		// The long-press and big-image listeners are attached once here and serve every position
		// that reuses the view.
		mPages = new ArrayList<View>();
		for(int i = 0; i < VIEW_PAGER_CHILD_VIEW_COUNT; i++) {
			View v = LayoutInflater.from(this).inflate(R.layout.activity_image_viewer_item, null);
			TouchImageView tiv = (TouchImageView)v.findViewById(R.id.image);
			tiv.setOnLongClickListener(mViewPagerLongClickListener);
			TextView tvCheckBigImg = (TextView)v.findViewById(R.id.tv_big_img);
			tvCheckBigImg.setOnClickListener(mCheckingBigImgClickListener);
			mPages.add(v);
		}
		// Gives the pager the TouchImageView inside a page view, or null for a null view.
		mViewPager.mTouch = new ViewPagerCompatibleWithTouchImageView.ITouchImageView() {
			@Override
			public TouchImageView getTouchImageViewWhenComputeScrollable(
					View v) {
				return v != null ? (TouchImageView)v.findViewById(R.id.image) : null;
			}
		};
		
		mViewPager.setOnLongClickListener(mViewPagerLongClickListener);
		
		mViewPagerAdapter = new ImgAdapter();
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setOnPageChangeListener(mViewPagerChangeListener);
		mViewPager.setCurrentItem(mInitialImgIndex);
		// setCurrentItem(0) does not fire onPageSelected, so handle the first page here
		if(mInitialImgIndex == 0) {
			afterPageSelected(mInitialImgIndex);
		}
	}
	
	/**
	 * Updates the counter first, then binds and loads the image for that position.
	 */
	private void afterPageSelected(int pageIndex) {
		setIndex(pageIndex);
		setImage(pageIndex);
	}

	ViewPager.OnPageChangeListener mViewPagerChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			afterPageSelected(position);
			// Only the view for the selected position keeps its big-image button; the other
			// recycled views have theirs hidden.
			hideAllCheckingBigImagesExcept(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		private void hideAllCheckingBigImagesExcept(int expPos) {
			// For example, position 5 keeps view 1 and hides the buttons on views 0, 2 and 3.
			int exp1 = expPos % VIEW_PAGER_CHILD_VIEW_COUNT;
			for (int i = 0; mPages != null && i < mPages.size(); i++) {
				if (i != exp1) {
					showOrHideCheckingBigImg(false, mViewPagerAdapter.getChildView(i));
				}
			}
		}
		
		// Visibility changes only when it differs from the current one; hiding uses INVISIBLE, so
		// the layout does not shift.
		private void showOrHideCheckingBigImg(boolean show, View child) {
			TextView tvCheckingBigImg = (child == null) ? null : (TextView) child
					.findViewById(R.id.tv_big_img);
			if (tvCheckingBigImg != null) {
				if (show) {
					if (tvCheckingBigImg.getVisibility() != View.VISIBLE) {
						tvCheckingBigImg.setVisibility(View.VISIBLE);
					}
				} else {
					if (tvCheckingBigImg.getVisibility() == View.VISIBLE) {
						tvCheckingBigImg.setVisibility(View.INVISIBLE);
					}

				}
			}
		}
	};
	
	private View.OnLongClickListener mViewPagerLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View view) {
			//长按菜单
			Intent intent = new Intent(HorizontalImageViewerActivity.this, ContextMenuActivity.class);
			intent.putExtra("menu_type", ContextMenuActivity.MENU_TYPE_IMAGE);
			startActivityForResult(intent, REQUEST_CODE_CONTEXT_MENU);
			// Returning false leaves the long click unconsumed.
			return false;
		}
	};
	
	
	/**
	 * 长按菜单结果的处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE_CONTEXT_MENU && resultCode == ContextMenuActivity.RESULT_SAVE_IMAGE) {
			//将该张图保存到相册
			//当前pageIndex
			if(mViewPager != null && mViewPagerAdapter != null) {
				// The pager's current position maps directly to a record, because adapter
				// positions index mImgUrlObjs.
				int index = mViewPager.getCurrentItem();
				HorizontalImageViewerActivity.ImgUrlObj iuo =
						mViewPagerAdapter.getImgUrlObj(index);
				if(iuo != null) {
					String _fileSaving = null;
					// A cache file can exist while its load state is not 1 (for example during a
					// download), so both checks are required. The big copy is preferred, and the
					// small one is used only as a fallback.
					if(new File(iuo.mBigImgLocalPath).exists()
							&& iuo.mBigImgLoadProgress == 1) {
						_fileSaving = iuo.mBigImgLocalPath;
					} else if(new File(iuo.mSmallImgLocalPath).exists()
							&& iuo.mSmallImgLoadProgress == 1) {
						_fileSaving = iuo.mSmallImgLocalPath;
					}
					if(_fileSaving != null) {
						final String fileSaving = _fileSaving;
						// Copying runs on a new thread. The result toast is posted to the main
						// looper because Toast must be shown from a looper thread.
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								//Copy文件
								final String to = FileUtils.IMAGEPATH1 + new File(fileSaving).getName();
								final boolean success = FileUtil.copy(fileSaving, to);
								if(success) {
									// Only a successful copy is registered with the system media
									// store.
									FileDownloadService.syncInsertImageToSystemMedia(
											AppContext.getInstance(), AppContext.getInstance().getContentResolver(),
											to);
								}
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										String s = success ? "图片已保存至：" + to : "图片保存失败";
										Toast.makeText(AppContext.getInstance(), s, Toast.LENGTH_SHORT).show();
									}
								});
							}
						};
						new Thread(runnable).start();
					}
				}
			}
		}
	}

	/**
	 * Clamps the index into the record range. For example, with 5 records, index 7 shows "5/5";
	 * with no records, any index shows "0/0".
	 */
	private void setIndex(int index) {
		if(tvIndex != null) {
			int total = mImgUrlObjs == null ? 0 : mImgUrlObjs.size();
			if(index >= total) {
				index = total - 1;
			}
			if(index < 0) {
				index = 0;
			}
			mCurrentImgIndex = index;
			tvIndex.setText((total == 0 ? 0 : index + 1) + "/" + total);
		}
	}
	
	/**
	 * Zoom is reset on all four views, so a page swiped back to starts unzoomed.
	 */
	private void setImage(int pos) {
		if(mViewPagerAdapter != null && mPages != null) {
			View child = mViewPagerAdapter.getChildView(pos);
			ImgUrlObj iuo = mViewPagerAdapter.getImgUrlObj(pos);
			if (child != null && iuo != null) {
				//缩放重置
				for(int i = 0; i < mPages.size(); i++) {
					TouchImageView tiv = (TouchImageView)mPages.get(i).findViewById(R.id.image);
					tiv.resetZoom();
				}
				setImage(child, iuo);
			}
		}
	}

	/**
	 * The tag set here is what loader callbacks and the big-image button use to find this view's
	 * record.
	 */
	private void setImage(View child, ImgUrlObj iuo) {
		if(child != null && iuo != null) {
			//给ChildView打标签，加载结果回来时据此找到对应的View
			child.setTag(iuo);
			InnerProgress ivProgress = (InnerProgress)child.findViewById(R.id.progress);
			TouchImageView vBigImg = (TouchImageView)child.findViewById(R.id.image);
			TextView tvCheckingBigImg = (TextView)child.findViewById(R.id.tv_big_img);
			ivProgress.setVisibility(View.VISIBLE);
			ivProgress.showLoading(null, false, 0, true);
			// The image and the button stay hidden until the loader callback decides what to show.
			vBigImg.setVisibility(View.INVISIBLE);
			tvCheckingBigImg.setVisibility(View.INVISIBLE);

			// The big URL is used only when its state is already 1, which at startup means its
			// file is on disk. Otherwise the small copy loads first.
			if(iuo.mBigImgLoadProgress == 1) {
				ImageLoader.load(this, iuo.mBigImgUrl, 
						iuo.mBigImgLocalPath, mImgRequestListener);
			} else {
				ImageLoader.load(this, iuo.mSmallImgUrl, 
						iuo.mSmallImgLocalPath, mImgRequestListener);
			}
		}
	}

	/**
	 * Fades from transparent to opaque over 500 ms. A view that is already visible is left alone,
	 * so repeated calls do not restart the fade.
	 */
	private void showViewWithAlphaAnimation(View v) {
		if(v != null && v.getVisibility() != View.VISIBLE) {
			v.setVisibility(View.VISIBLE);
			ObjectAnimator viewAnim = ObjectAnimator.ofFloat(v, "alpha", 0.0f, 1.0f);
			viewAnim.setDuration(500);
			viewAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
				}
			});
			viewAnim.start();
		}
	}
	
	private View.OnClickListener mCheckingBigImgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//v是tv_big_img
			ViewGroup p = (ViewGroup)v.getParent();
			p = p == null ? null : (ViewGroup)p.getParent();
			Object o = p == null ? null : p.getTag();
			if(o != null && (o instanceof ImgUrlObj)) {
				final ImgUrlObj iuo = (ImgUrlObj)o;
				InnerProgress ivProgress = (InnerProgress)p.findViewById(R.id.progress);
				TextView tvCheckBigImg = (TextView)p.findViewById(R.id.tv_big_img);
				ivProgress.setVisibility(View.VISIBLE);
				ivProgress.showLoading(null, false, 0, true);
				tvCheckBigImg.setVisibility(View.INVISIBLE);
				
				// A state of 0 means a big load is already running, so a second tap starts
				// nothing. States -1 and 1 both queue a load and mark the state 0.
				if(iuo.mBigImgLoadProgress != 0) {
					ImageLoader.load(HorizontalImageViewerActivity.this, iuo.mBigImgUrl, 
							iuo.mBigImgLocalPath, mImgRequestListener);
					iuo.mBigImgLoadProgress = 0;
				}
			}
		}
	};

	//一旦图片加载成功，或者加载失败，做合理控制；
	//	1.成功时，有可能是大小图，大图时好办；关键是小图时候，看没看到大图；
	//	2.失败时，有可能是大小图，大图时，直接控制，会显示失败；关键小图时候，有可能看到大图；
	private IImageListener mImgRequestListener = new IImageListener() {
		@Override
		public void onSuccess(ImageLoader il, Bitmap b) {
			afterImageLoaded(il, true, b);
		}
		@Override
		public void onError(ImageLoader il, String err) {
			afterImageLoaded(il, false, null);
		}
		// A loader carries only its URL, so the URL is mapped to a record, and then the four views
		// are searched for one tagged with that record. A view whose tag was cleared or rebound to
		// another record is skipped, so results for pages already scrolled away are dropped.
		private void afterImageLoaded(ImageLoader il, boolean success, Bitmap b) {
			if(il != null) {
				ImgUrlObj targetIUO = ImgUrlObj.getObjFromUrl(il.mImgUrl, 
						mImgUrlObjs);
				if(targetIUO != null) {
					for(int i = 0; mPages != null && i < mPages.size(); i++) {
						View child = mPages.get(i);
						HorizontalImageViewerActivity.ImgUrlObj iuo =
								(HorizontalImageViewerActivity.ImgUrlObj)child.getTag();
						/**
						 * iuo == targetIUO的充分必要条件是，url相等
						 */
						if(iuo != null && (ImgUrlObj.isBigImgUrl(iuo, il.mImgUrl)
								|| ImgUrlObj.isSmallImgUrl(iuo, il.mImgUrl))) {
							targetIUO = iuo;
							InnerProgress ivProgress = (InnerProgress)child.findViewById(R.id.progress);
							TouchImageView vBigImg = (TouchImageView)child.findViewById(R.id.image);
							TextView tvCheckingBigImg = (TextView)child.findViewById(R.id.tv_big_img);
							
							if(b != null && success) {
								// Which half finished is told by comparing the loader's URL with
								// the big URL of the object tagged on this page.
								if(ImgUrlObj.isBigImgUrl(targetIUO, il.mImgUrl)) {
									targetIUO.mBigImgLoadProgress = 1;
									ivProgress.stopLoadingAnimation();
									ivProgress.setVisibility(View.INVISIBLE);
									tvCheckingBigImg.setVisibility(View.INVISIBLE);
								} else {
									// Small copy loaded. If the big load is running (0), the
									// spinner stays; if the big load failed or was never asked for
									// (-1), the big-image button fades in; if the big file is
									// already done (1), setImage rebinds and loads it.
									targetIUO.mSmallImgLoadProgress = 1;
									if(targetIUO.mBigImgLoadProgress == 0) {
										//正在查看大图时，设置为不可见，并且不可设置为可点击；
										tvCheckingBigImg.setVisibility(View.INVISIBLE);
										ivProgress.setVisibility(View.VISIBLE);
										ivProgress.showLoading(null, false, 0, true);
									} else if(targetIUO.mBigImgLoadProgress == -1) {
										//小图显示出来之后，又将点击查看大图显示出来；
										showViewWithAlphaAnimation(tvCheckingBigImg);
										ivProgress.stopLoadingAnimation();
										ivProgress.setVisibility(View.INVISIBLE);
									} else if(targetIUO.mBigImgLoadProgress == 1) {
										// setImage hides the image view, but the lines after it
										// show the small bitmap again while the big one loads.
										setImage(child, targetIUO);
									}
								}
								vBigImg.setVisibility(View.VISIBLE);
								vBigImg.setImageBitmap(b);
							} else {
								// After a big failure the state becomes -1, so the rebind in
								// setImage loads the small copy instead.
								if(ImgUrlObj.isBigImgUrl(targetIUO, il.mImgUrl)) {
									targetIUO.mBigImgLoadProgress = -1;
									setImage(child, targetIUO);
								} else {
									// After a small failure the spinner keeps running while a big
									// load is pending; otherwise the failure logo replaces it.
									targetIUO.mSmallImgLoadProgress = -1;
									ivProgress.setVisibility(View.VISIBLE);
									if(targetIUO.mBigImgLoadProgress == 0) {
										ivProgress.showLoading(null, false, 0, true);
									} else {
										ivProgress.showLoading(null, true, 
												R.drawable.logo_bdd, false);
									}
									vBigImg.setVisibility(View.INVISIBLE);
									tvCheckingBigImg.setVisibility(View.INVISIBLE);
								}
							}
						}
					}
				}
			}
		}
	};

	private interface IImageListener {
		public void onSuccess(ImageLoader il, Bitmap b);
		public void onError(ImageLoader il, String err);
	}

	
	/**
	 * Per-image record shared by the adapter, the loader callbacks and the save handler. Load
	 * states are -1, 0 or 1, as noted on the fields.
	 */
	private static class ImgUrlObj {
		//large image
		public String mBigImgUrl;
		public String mSmallImgUrl;
		public String mBigImgLocalPath;
		public String mSmallImgLocalPath;
		//-1 not loaded or failed; 0 loading; 1 succeed;
		public int mBigImgLoadProgress = -1;
		//-1 not loaded or failed; 0 loading; 1 succeed;
		public int mSmallImgLoadProgress = -1;
		
		/**
		 * return null if url is invalid or not found;
		 * @param url
		 * @param objs
		 * @return
		 */
		private static ImgUrlObj getObjFromUrl(String url, List<ImgUrlObj> objs) {
			// Returns the first record whose small or big URL matches, so duplicate URLs in the
			// list all resolve to the earliest record.
			if(!TextUtils.isEmpty(url) && objs != null && objs.size() > 0) {
				for(int i = 0; i < objs.size(); i++) {
					ImgUrlObj obj = objs.get(i);
					if(obj != null && (url.equals(obj.mSmallImgUrl)
							|| url.equals(obj.mBigImgUrl))) {
						return obj;
					}
				}
				return null;
			} else {
				return null;
			}
		}

		/**
		 * False when the record is null or the URL is empty.
		 */
		private static boolean isSmallImgUrl(ImgUrlObj iuo, String url) {
			return iuo != null && !TextUtils.isEmpty(url) ? 
					url.equals(iuo.mSmallImgUrl) : false;
		}
		
		private static boolean isBigImgUrl(ImgUrlObj iuo, String url) {
			return iuo != null && !TextUtils.isEmpty(url) ? 
					url.equals(iuo.mBigImgUrl) : false;
		}
		
		/**
		 * Returns null rather than an empty list when there is no non-empty URL. Records start
		 * with state 1 for any cache file already on disk, so images saved by an earlier viewer
		 * show without downloading.
		 */
		private static List<ImgUrlObj> urls2Objs(Activity activity, List<String> urls) {
			List<ImgUrlObj> ret = null;
			WindowManager windowManager = activity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			// The small width is 28% of the display width; for example, 1080 px gives 302.
			int w = (int) (display.getWidth() * 0.28f);
			for(int i = 0; urls != null && i < urls.size(); i++) {
				String url = urls.get(i);
				if(!TextUtils.isEmpty(url)) {
					if(ret == null) {
						ret = new ArrayList<ImgUrlObj>();
					}
					ImgUrlObj iuo = new ImgUrlObj();
					iuo.mBigImgUrl = url;
					iuo.mSmallImgUrl = url + "?x-oss-process=image/resize,w_" +  w;
					String filename = MD5.Encrypt(url);
					// Local file names are the MD5 of the URL plus the extension of the URL's last
					// path segment, if any. Big and small copies differ only by prefix.
					int q = url.indexOf('?');
					String base = q >= 0 ? url.substring(0, q) : url;
					int dot = base.lastIndexOf('.');
					if (dot >= 0 && base.indexOf('/', dot) < 0) {
						filename += base.substring(dot);
					}
					iuo.mBigImgLocalPath = FileUtils.CONF_SDSTORE_DIR_TMP + "big_" + filename;
					iuo.mSmallImgLocalPath = FileUtils.CONF_SDSTORE_DIR_TMP + "small_" + filename;

					File f = new File(iuo.mBigImgLocalPath);
					iuo.mBigImgLoadProgress = f.exists() ? 1 : -1;
					File f1 = new File(iuo.mSmallImgLocalPath);
					iuo.mSmallImgLoadProgress = f1.exists() ? 1 : -1;
					
					ret.add(iuo);
				}
			}
			return ret;
		}
	}

	/**
	 * One instance per load request, holding its URL, path and listener. The static engine and
	 * memory cache are shared by every instance.
	 */
	private static class ImageLoader {

		private static RequestEngine mRequestEngine = null;
		private static XCache<Bitmap> mMemCache = null;

		private Activity activity;

		public String mImgUrl;
		public String mLocalSavePath;
		private IImageListener mImageListener;

		public static void init() {
			mRequestEngine = new RequestEngine(3);
			mMemCache = new MemImageCache(4096);
		}

		public static void destroy() {
			if(mRequestEngine != null) {
				mRequestEngine.stopEngine();
				mRequestEngine = null;
			}
			mMemCache = null;
		}

		/**
		 * The existence of the local file alone decides between the disk decode and a network
		 * download.
		 */
		private static boolean isImageDownloadedFromNetwork(String localSavePath) {
			return new File(localSavePath).exists();
		}

		/**
		 * Passes 61% of the display size to the decode request; for example, 1080x1920 gives
		 * 658x1171. Only disk requests use the memory cache. When the engine is null or stopped,
		 * nothing is queued and the listener never hears back.
		 */
		private static void performDiskImageRequest(ImageLoader il) {
			if (mRequestEngine != null && !mRequestEngine.hasEngineStopped()) {
				WindowManager windowManager = il.activity.getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				int w = (int) (display.getWidth() * 0.61f);
				int h = (int) (display.getHeight() * 0.61f);
				DiskImageRequest r = new DiskImageRequest(il.mLocalSavePath, w, h);
				r.setCache(mMemCache);
				r.setRequestListener(il.mRequestListener);
				mRequestEngine.addRequest(r);
			}
		}

		/**
		 * Downloads to the local path; completion comes back through mRequestListener, which then
		 * queues a disk decode of the saved file.
		 */
		private static void performNetworkImageRequest(ImageLoader il) {
			if (mRequestEngine != null && !mRequestEngine.hasEngineStopped()) {
				HttpFileRequest r = new HttpFileRequest(il.mImgUrl, il.mLocalSavePath);
				r.setRequestListener(il.mRequestListener);
				mRequestEngine.addRequest(r);
			}
		}

		/**
		 * Invalid arguments are ignored without any callback, which leaves the page's spinner
		 * showing.
		 */
		public static void load(Activity activity, String imgUrl, String localSavePath, IImageListener l) {
			if(!TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(localSavePath)
					&& l != null && activity != null) {
				ImageLoader il = new ImageLoader();
				il.mImgUrl = imgUrl;
				il.mLocalSavePath = localSavePath;
				il.mImageListener = l;
				il.activity = activity;

				if (isImageDownloadedFromNetwork(localSavePath)) {
					performDiskImageRequest(il);
				} else {
					performNetworkImageRequest(il);
				}
			}
		}

		/**
		 * A disk result is delivered as a bitmap. A download result only triggers a decode once
		 * progress reaches 100, and lower progress reports are ignored. A missing result or
		 * request is reported as an error.
		 */
		private XRequest.XRequestListener mRequestListener = new XRequest.XRequestListener() {
			@Override
			public void onResponse(XRequest request, XRequest.XResponseObj rdo) {
				if(request != null && rdo != null && rdo.mResult != null && mImageListener != null) {
					if(request instanceof DiskImageRequest) {
						Bitmap b = (Bitmap)rdo.mResult;
						if(b == null) {
							onErrorResponse(request, null);
						} else {
							mImageListener.onSuccess(ImageLoader.this, b);
						}
					} else if(request instanceof HttpFileRequest) {
						FileDeliveryObj b = (FileDeliveryObj)rdo.mResult;
						if(b == null) {
							onErrorResponse(request, null);
						} else {
							// download finished, decode the saved file
							if(b.getProgress() >= 100) {
								ImageLoader.performDiskImageRequest(ImageLoader.this);
							}
						}
					}
				} else {
					onErrorResponse(request, null);
				}
			}

			@Override
			public void onErrorResponse(XRequest request, XError e) {
				if(request != null && mImageListener != null) {
					mImageListener.onError(ImageLoader.this, "error");
				}
			}
		};
	}
	
	/**
	 * Count equals the number of records. Each position is drawn with one of the four recycled
	 * views, chosen by position modulo 4.
	 */
	private class ImgAdapter extends PagerAdapter {
		
		
		public ImgUrlObj getImgUrlObj(int i) {
			int size = getCount();
			// Returns null outside 0 to count - 1, which callers treat as nothing to show.
			return i >= 0 && i < size ? mImgUrlObjs.get(i) : null;
		}
		
		@Override
		public int getCount() {
			return mImgUrlObjs == null ? 0 : mImgUrlObjs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		/**
		 * 
		 * @param position
		 * @return the reused page view for the position, null if none exists;
		 */
		public View getChildView(int position) {
			// A negative position yields a negative index, which passes this check and makes get
			// throw IndexOutOfBoundsException; pager positions are expected to be 0 or more.
			int index = position % VIEW_PAGER_CHILD_VIEW_COUNT;	
			return mPages != null && index < mPages.size() 
					? mPages.get(index) : null;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View child = getChildView(position);
			if(child != null) {
				InnerProgress ivProgress = (InnerProgress)child.findViewById(R.id.progress);
				TouchImageView vBigImg = (TouchImageView)child.findViewById(R.id.image);
				TextView tvCheckingBigImg = (TextView)child.findViewById(R.id.tv_big_img);
				//重置
				ivProgress.setVisibility(View.INVISIBLE);
				vBigImg.setImageBitmap(null);
				vBigImg.setVisibility(View.INVISIBLE);
				tvCheckingBigImg.setVisibility(View.INVISIBLE);
				// A view that held another record has its tag cleared, so late results for that
				// record are dropped. Nothing is loaded here: the tag and the image return only
				// when the position is selected and setImage runs.
				if(child.getTag() != getImgUrlObj(position)) {
					child.setTag(null);
				}

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				child.setLayoutParams(params);
				container.addView(child);
			}
			return child;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view to remove is recomputed from the position rather than taken from object; it
			// is the same view instantiateItem returned for that position.
			View v = getChildView(position);
			if(v != null) {
				container.removeView(v);
			}
		}
	}
}
