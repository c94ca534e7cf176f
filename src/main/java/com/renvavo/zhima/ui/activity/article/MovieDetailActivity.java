/*
 * Shows a detail screen for an Article passed in the launching Intent under the key "act".
 * initData fills the header views from that object, loads the article's web page into a WebView
 * and starts a background fetch. The fetched Article replaces the field and is handed back to the
 * main thread through the handler as message 1. The handler then picks the buy or favor panel,
 * restores the like/dislike and collect states and starts thumbnail loading. Like, dislike and
 * collect clicks update the UI at once and queue requests tagged 1001–1003, whose shared listener
 * reverts the collect icon on failure and logs out on an expired session.
 */
package com.renvavo.zhima.ui.activity.article;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renvavo.zhima.AppException;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.MyThreadPool;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.net.ArticleApi;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.oplatform.OplatformUtil;
import com.renvavo.zhima.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MovieDetailActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Shared singleton loader; every logo and thumbnail request from this screen goes through it
	 * with the options below.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Placeholder, disk-cache and RGB_565 settings used for every image load here; assigned in
	 * onCreate.
	 */
	DisplayImageOptions options;
	
	private WebView contentWV;
	private TextView titleTV;
	private TextView commentCountTV;
	private ImageView logoIV;
	private TextView clickView;
	private TextView kmView;
	private TextView nowPriceView;
	private TextView orgPriceView;
	private ViewGroup gradeContainer;
	private TextView gradeTV;
	private TextView attrTV1;
	private TextView attrTV2;
	private TextView attrTV3;
	private TextView attrTV4;
	private Button buyBT;
	private ViewGroup imgContainer;
	private ViewGroup imgContainerParent;
	
	private Button favorBT;
	private Button unFavorBT;
	private View favorView;
	private View buyView;
	
	private ImageView shareIV;
	private View commentIV;
	private ImageView collectIV;
	/**
	 * 0 means neither liked nor disliked, 1 liked, 2 disliked. It is set both from the server copy
	 * in the handler and by clicks, and once it is non-zero further like or dislike clicks only
	 * show a toast.
	 */
	private int favor_stat = 0;
	
	/**
	 * Holds the four attribute TextViews in the order item_attr1 to item_attr4, filled in
	 * initView.
	 */
	private List<TextView> attrsTV = new ArrayList<TextView>(4);
	/**
	 * Full-size picture URLs, appended in the order thumbnails finish loading rather than the
	 * order they were requested; OnImageItemClick indices point into this list.
	 */
	private List<String> imagesList = new ArrayList<String>();
	/**
	 * Rebuilt from imagesList on every thumbnail click, so it reflects whatever has loaded by
	 * then.
	 */
	private String[] images; //传到下一个页面的数组
	
	private Article article;
	
	/**
	 * Null means no distance is known, which hides the distance view instead of showing "nullkm".
	 */
	private Double km;
	/**
	 * Mirrors the collect icon; flipped by clicks before the server answers and reverted by the
	 * listener when the request fails.
	 */
	private boolean isCollected = false; 
	
	
	/**
	 * Created on the thread building the activity, so handleMessage runs on the UI thread where
	 * views may be touched; only message 1, posted by getArticleDetail, is handled.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					if("成功".equals(msg.obj.toString())){
						// A group-buy article shows the buy panel with its discount and current
						// price; every other type hides it and shows the like/dislike panel
						// instead.
						if("团购".equals(article.getAtype())){
							buyView.setVisibility(View.VISIBLE);
							buyView.setClickable(true);
							favorView.setVisibility(View.GONE);
							orgPriceView.setText(article.getDiscount());
							nowPriceView.setText(article.getNowPrice());
						}else{
							buyView.setVisibility(View.GONE);
							buyView.setClickable(false);
							favorView.setVisibility(View.VISIBLE);
						}
						favorBT.setText(article.getFavorCount() + "");
						unFavorBT.setText(article.getUnFavorCount() + "");
						// If the server reports both favor and unfavor as 1, favor_stat ends at 2
						// because the unfavor check runs second.
						if(article.getFavor() == 1){
							Drawable leftIcon = getResources().getDrawable(R.drawable.icon_favor_active24);
							// setCompoundDrawables draws a drawable only within its bounds, so
							// they are set to the intrinsic minimum size first; without this the
							// icon would not appear.
							leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(), leftIcon.getMinimumHeight());
							favorBT.setTextColor(getResources().getColor(R.color.green_zan));
							favorBT.setCompoundDrawables(leftIcon,null, null, null);
							favor_stat = 1;
						}
						if(article.getUnfavor() == 1){
							Drawable leftIcon = getResources().getDrawable(R.drawable.icon_unfavor_active);
							leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(), leftIcon.getMinimumHeight());
							unFavorBT.setTextColor(Color.RED);
							unFavorBT.setCompoundDrawables(leftIcon,null,null,null);
							favor_stat = 2;
						}
						
						// Only marks the article as collected; a value other than 1 leaves the
						// current icon and flag unchanged.
						if(article.getCollect() == 1){
							isCollected = true;
							collectIV.setImageResource(R.drawable.icon_collect_active);
						}
						// Thumbnails are built only after the fetched article is in place, since
						// they read its picture lists.
						loadThumbImage();
					}
					break;
			}
		}
	};
	
	/**
	 * Installing a WebViewClient keeps links clicked in the page loading inside this WebView
	 * instead of being handed to another app.
	 */
	private WebViewClient myWebViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws;
		// initView then has to run before initData, which writes into the views it finds.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_movie_detail);
		initView();
		initData();
		initShare();
		
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.icon_default_img)
		.showImageForEmptyUri(R.drawable.icon_default_img)
		.showImageOnFail(R.drawable.icon_default_img)
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		initListener();
	}
	
	private void initView() {
		initActionBar();
		leftIV.setVisibility(View.VISIBLE);
		leftIV.setImageResource(R.drawable.icon_back_gray);
		actionbarTitle.setText("团购详情");
		
		collectIV = (ImageView) findViewById(R.id.my_btn_1);
		commentIV = findViewById(R.id.btn_comment);
		shareIV = (ImageView) findViewById(R.id.btn_share);
		commentCountTV = (TextView) findViewById(R.id.comment_count);
		logoIV = (ImageView) findViewById(R.id.item_logo);
		favorBT = (Button) findViewById(R.id.bt_favor);
		unFavorBT = (Button) findViewById(R.id.bt_unfavor);
		
		attrTV1 = (TextView) findViewById(R.id.item_attr1);
		attrTV2 = (TextView) findViewById(R.id.item_attr2);
		attrTV3 = (TextView) findViewById(R.id.item_attr3);
		attrTV4 = (TextView) findViewById(R.id.item_attr4);
		titleTV = (TextView) findViewById(R.id.item_title);
		// Fake bold thickens the strokes of the current typeface, so the title looks bold without
		// a bold font file.
		TextPaint tpaint = titleTV.getPaint();
		tpaint.setFakeBoldText(true);
		attrsTV.add(attrTV1);
		attrsTV.add(attrTV2);
		attrsTV.add(attrTV3);
		attrsTV.add(attrTV4);
		
		contentWV = (WebView) findViewById(R.id.article_content);
		imgContainer = (ViewGroup) findViewById(R.id.image_container);
		imgContainerParent = (ViewGroup) findViewById(R.id.image_container_parent);
		gradeContainer = (ViewGroup) findViewById(R.id.item_grade_container);
		gradeTV = (TextView) findViewById(R.id.item_grade);
		contentWV.setWebViewClient(myWebViewClient);
		contentWV.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                // Activities and WebViews measure progress with different scales.
                // The progress meter will automatically disappear when we reach 100%
                int p = progress*100;
            	setSupportProgress(p);
            }
        });
		contentWV.getSettings().setDefaultTextEncodingName("utf-8") ;
		// Wide viewport plus overview mode lays the page out at its own viewport width and then
		// zooms out so it fits the screen width.
		contentWV.getSettings().setUseWideViewPort(true);
		contentWV.getSettings().setLoadWithOverviewMode(true);
		contentWV.getSettings().setSupportZoom(true);
		contentWV.getSettings().setJavaScriptEnabled(true); 
		UIHelper.addWebImageShow(this, contentWV);
		buyView = findViewById(R.id.buy_link);
		favorView = findViewById(R.id.favor_link);
		kmView = (TextView) findViewById(R.id.item_distance);
		clickView = (TextView) findViewById(R.id.item_click);
		nowPriceView = (TextView) findViewById(R.id.now_price);
		orgPriceView = (TextView) findViewById(R.id.org_price);
		buyBT = (Button) findViewById(R.id.buy_btn);
	}
    
	private void initListener(){
		collectIV.setOnClickListener(this);
		commentIV.setOnClickListener(this);
		shareIV.setOnClickListener(this);
		favorBT.setOnClickListener(this);
		unFavorBT.setOnClickListener(this);
		logoIV.setOnClickListener(this);
		buyBT.setOnClickListener(this);
	}
	
	private void initShare() {
		if (!isFinishing()) {
		}
	}
	
	
	/**
	 * A missing connection only shows a toast; the header is still filled from the intent, but the
	 * page load and detail fetch run only when connected and an article was passed.
	 */
	private void initData() {
		if (!app.isNetworkConnected()) {
			UIHelper.showToastShort(this, getResources().getString(R.string.network_not_connected));
		}
		Intent intent = getIntent();
		Bundle args = intent.getExtras();
		article = (Article)args.get("act");
		if(article != null) {
			km = article.getKm();
			if(km == null){
				kmView.setVisibility(View.GONE);
			}else{
				// For example, a km of 1.5 displays as "1.5km".
				kmView.setText(km + "km");
			}
			clickView.setText(article.getReadCount() + "");
			titleTV.setText(article.getTitle());
			imageLoader.displayImage(Constants.IMG_ROOT+article.getLogo(), logoIV, options);
			commentCountTV.setText(StringUtils.friendlyNumber(article.getCommentCount())); 
			// The formatted count is always set, but the badge stays visible only for a count
			// above zero.
			if(article.getCommentCount() > 0){
				commentCountTV.setVisibility(View.VISIBLE); 
			}else{
				commentCountTV.setVisibility(View.GONE);
			}
			// A null or empty score hides the whole grade row.
			if(TextUtils.isEmpty(article.getScore())) {
				gradeContainer.setVisibility(View.GONE);
			}else{
				gradeContainer.setVisibility(View.VISIBLE);
				gradeTV.setText(article.getScore());
			}
		}
		if (app.isNetworkConnected() && article != null) {
			// For an aid of 42 this requests OPEN_URL + "article/42.do?network=" followed by the
			// current network type.
			contentWV.loadUrl(Constants.OPEN_URL + "article/" + article.getAid() + ".do?network=" + app.getNetworkType());
			getArticleDetail();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.item_logo:
				if(!TextUtils.isEmpty(article.getLogo())) {
					UIHelper.showImageZoomDialog(this, Constants.IMG_ROOT + article.getLogo());
				}
				break;
			case R.id.bt_favor:
				// Without a login, break leaves the switch after sending the user to the login
				// screen, so nothing is counted or sent.
				if(!app.isLogin()){
					UIHelper.showToastShort(app, "您的操作需要先登录！");
					UIHelper.startLoginActivity(this);
					break;
				}
				if(favor_stat == 0) {
					Drawable leftIcon = getResources().getDrawable(R.drawable.icon_favor_active24);
					leftIcon.setBounds(0,0,leftIcon.getMinimumWidth(),leftIcon.getMinimumHeight());
					// The count shown on the button is parsed and incremented locally, e.g. "12"
					// becomes "13", before the POST is queued.
					favorBT.setText((Integer.valueOf(favorBT.getText().toString()) + 1) + "");
					favorBT.setTextColor(getResources().getColor(R.color.green_zan));
					favorBT.setCompoundDrawables(leftIcon,null,null,null);
					action(1, 0);
					// favor_stat never returns to 0 on this screen, so a like or dislike cannot be
					// undone here.
					favor_stat = 1;
					UIHelper.showToastShort(MovieDetailActivity.this,"赞成功！");
				} else if(favor_stat == 1) {
					UIHelper.showToastShort(MovieDetailActivity.this, "您已赞过！");
				} else if(favor_stat == 2){
					UIHelper.showToastShort(MovieDetailActivity.this, "您已踩过！");
				}
				break;
			case R.id.bt_unfavor:
				if(!app.isLogin()){
					UIHelper.showToastShort(app, "您的操作需要先登录！");
					UIHelper.startLoginActivity(this);
					break;
				}
				if(favor_stat == 0) {
					Drawable leftIcon = getResources().getDrawable(R.drawable.icon_unfavor_active);
					leftIcon.setBounds(0,0,leftIcon.getMinimumWidth(),leftIcon.getMinimumHeight());
					unFavorBT.setText((Integer.valueOf(unFavorBT.getText().toString()) + 1) + "");
					unFavorBT.setTextColor(Color.RED);
					unFavorBT.setCompoundDrawables(leftIcon, null, null, null);
					// Action 2 with cancel 0 records a dislike; the response is checked only for
					// an expired session.
					action(2, 0);
					favor_stat = 2;
					UIHelper.showToastShort(MovieDetailActivity.this, "踩成功！");
				} else if(favor_stat == 1) {
					UIHelper.showToastShort(MovieDetailActivity.this, "您已赞过！");
				}else if(favor_stat == 2){
					UIHelper.showToastShort(MovieDetailActivity.this, "您已踩过！");
				}
				break;
			case R.id.buy_btn:
				UIHelper.startWebToPayActivity(this, "团购", article.getUrl(), null);
				break;
			case R.id.my_btn_1:
				if(!app.isLogin()){
					UIHelper.showToastShort(app, "您的操作需要先登录！");
					UIHelper.startLoginActivity(this);
					break;
				}
				// The icon and flag flip immediately; the listener restores the old state if the
				// server answers with a status other than 1 or the request fails.
				if(!isCollected) {
					collect();
					Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
					collectIV.setImageResource(R.drawable.icon_collect_active);
					isCollected = true;
				} else {
					unCollect();
					Toast.makeText(this, "取消收藏", Toast.LENGTH_SHORT).show();
					collectIV.setImageResource(R.drawable.icon_collect);
					isCollected = false;
				}
				break;
			case R.id.btn_comment:
				// The comment screen receives the whole article and its title, and a full logo URL
				// only when a logo name exists.
				Intent intent = new Intent(this, CommentActivity.class);
				intent.putExtra("article", article);
				intent.putExtra("title", article.getTitle());
				if(article.getLogo() != null){
					intent.putExtra("logo", Constants.IMG_ROOT+article.getLogo());
				}
				startActivity(intent);
				break;
			case R.id.btn_share:
				// Sharing is skipped once onDestroy has set isDestory.
				if(!isDestory){
					OplatformUtil.showShareSDKModle(MovieDetailActivity.this, 
							   "",
							   "",
							   "", "");
				}
				break;
			default:
		}
	}
	
	/**
	 * Sends a like (1) or dislike (2) with the given cancel flag as request 1003; nothing is sent
	 * when no article is loaded.
	 */
	private void action(int action, int cancel){
		if(article != null){
			String url = UserApi.getActionUrl(app, article.getAid(), action, cancel);
			StringRequest request = new StringRequest(1, url, listener); // POST
			app.addRequestQueue(1003, request, this);
		}
	}
	
	/**
	 * Collect and uncollect use request ids 1001 and 1002, which the listener uses to tell their
	 * responses apart.
	 */
	private void collect(){
		if(article != null){
			String url = UserApi.getHasCollectUrl(app, article.getAid(), 0,"act");
			StringRequest request = new StringRequest(0, url, listener); // GET
			app.addRequestQueue(1001, request, this);
		}
	}
	
	private void unCollect(){
		if(article != null){
			String url = UserApi.getUnCollectUrl(app, article.getAid(), 0);
			StringRequest request = new StringRequest(3, url, listener); // DELETE
			app.addRequestQueue(1002, request, this);
		}
	}
	
	RequestListener<String> listener = new RequestListener<String>() {
		@Override
		protected void onSuccess(int what, String response) {
			JSONObject resultObj = null;
			switch (what) {
				case 1001:
					resultObj = (JSONObject)JSON.parse(response);
					if(null != resultObj){
						// A status of 1 means the server accepted the change; any other value
						// undoes the optimistic icon flip made in onClick.
						int status = resultObj.getInteger("status");
						if(status != 1){
							isCollected = false;
							collectIV.setImageResource(R.drawable.icon_collect);
						}
					}
					break;
				case 1002:
					resultObj = (JSONObject)JSON.parse(response);
					if(null != resultObj){
						int status = resultObj.getInteger("status");
						if(status != 1){
							isCollected = true;
							collectIV.setImageResource(R.drawable.icon_collect_active);
						}
					}
					break;
				case 1003:
					try {
						// Only this branch catches parse errors, passing them to AppException.json
						// and leaving resultObj null so the status check is skipped.
						resultObj = (JSONObject)JSON.parse(response);
					} catch (Exception e) {
						AppException.json(e);
					}
					if(null != resultObj){
						int status = resultObj.getInteger("status");
						// Status -2 is treated as an expired session: the user is logged out and
						// sent to the login screen.
						if(status == -2){
							app.logout();
							UIHelper.showToastShort(app, "您的登录已过期，请重新登录！");
							UIHelper.startLoginActivity(MovieDetailActivity.this);
						}
					}
					break;
				default:
					break;
			}
		}
		@Override
		protected void onError(int what, int error_code, String reason) {
			UIHelper.showToastShort(MovieDetailActivity.this, getString(R.string.network_not_connected));
			if(what == 1001 || what == 1002){
				// A failed collect (1001) leaves the article uncollected and a failed uncollect
				// (1002) leaves it collected, e.g. what 1002 gives isCollected true and the active
				// icon.
				isCollected = what == 1002;
				collectIV.setImageResource(isCollected ? R.drawable.icon_collect_active : R.drawable.icon_collect);
			}
		}
	};
	
	/**
	 * Set in onDestroy and read by the share click.
	 */
	private boolean isDestory = false;
	
	/**
	 * 获取帖子详情
	 */
	private void getArticleDetail(){
		// The network call runs on a pool thread; the article is replaced and message 1 posted
		// only if a result with a title came back, otherwise the screen keeps the intent data.
		Runnable task = new Runnable(){
			@Override
			public void run() {
				Article a = ArticleApi.getArticle(app, article.getAid());
				if(a != null && a.getTitle() != null) {
					article = a;
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "成功";
					handler.sendMessage(msg);
				}
			}
		};
		MyThreadPool.getInstance().execute(task);
	}
	
	private void loadThumbImage(){
		// With pictures, the container is shown and cleared of earlier thumbnails before new ones
		// are added; without any it is hidden.
		if(article.getPics() != null && article.getPics().size() > 0){
			imgContainerParent.setVisibility(View.VISIBLE);
			imgContainer.removeAllViews();
		}else {
			 imgContainerParent.setVisibility(View.GONE);
		}
		for (int i = 0; article.getSmallPics() != null && i < article.getSmallPics().size(); i++) {
			// One asynchronous load per small picture, and each listener carries the full-size URL
			// at the same index, so getPics must have an entry for every small-picture index.
			imageLoader.loadImage(article.getSmallPics().get(i), options, new MyImageLoaderListener(article.getPics().get(i)));
		}
	}
	
	@Override
	protected void onDestroy() {
		isDestory = true;
		super.onDestroy();
	}
	
	/**
	 * Carries the full-size URL for one thumbnail; only a completed load adds anything to the
	 * screen.
	 */
	class MyImageLoaderListener implements ImageLoadingListener{
		private String url ;
		
		public MyImageLoaderListener(String url){
			this.url = url;
		}
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// The index passed on is looked up with indexOf, so if the same URL loads twice, both
			// thumbnails open at its first position.
			imagesList.add(url);
			ImageView iv = new ImageView(MovieDetailActivity.this);
			// Each thumbnail is a fixed 100 by 100 pixel square with a 5-pixel padding, stretched
			// to fill it.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(100, 100);
			iv.setLayoutParams(params);
			iv.setImageBitmap(loadedImage);
			iv.setPadding(5, 5, 5, 5);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setOnClickListener(new OnImageItemClick(imagesList.indexOf(url)));
			imgContainer.addView(iv);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}
		
	}
	
	/**
	 * Opens the image viewer over all loaded full-size URLs, starting at the stored position; the
	 * no-argument constructor leaves that position at 0.
	 */
	class OnImageItemClick implements View.OnClickListener{
		private int current_item;
		public OnImageItemClick(){
			
		}
		
		public OnImageItemClick(int current_item){
			this.current_item = current_item;
		}
		@Override
		public void onClick(View v) {
			// The array is copied at click time, so pictures that finished loading after this
			// thumbnail are included too.
			images = new String[imagesList.size()];
			for(int i=0;i<imagesList.size();i++){
				images[i] = imagesList.get(i);
			}
			UIHelper.startImageViewAcitity(MovieDetailActivity.this, images, current_item);
		}
		
	}
}
