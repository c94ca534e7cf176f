/*
 * Shows one group-buy item passed in by the launching intent. Its title, logo, distance, read and
 * comment counts and score fill native views, and its body page loads into a JavaScript-enabled
 * WebView when the device is online. onCreate runs initViews, then bindData, then builds the image
 * options, then binds the click listeners, so views are looked up before any data is copied into
 * them. Footer clicks toggle a local collect flag, record one praise or step-on vote, or open
 * comments, sharing, a zoomed logo or the pay page. Collect, uncollect and vote requests all
 * report to the one shared requestListener.
 */
package com.renvavo.zhima.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.ApiConfig;
import com.renvavo.zhima.Navigator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.net.ActionUrls;
import com.renvavo.zhima.net.request.HttpRequest;
import com.renvavo.zhima.net.request.ResponseListener;
import com.renvavo.zhima.oplatform.ShareHelper;
import com.renvavo.zhima.util.StringUtils;
import com.renvavo.zhima.util.ThreadPool;

import java.util.ArrayList;
import java.util.List;

public class MovieDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView logoView;
	private TextView titleView;
	private TextView distanceView;
	private TextView readCountView;
	private Button payButton;
	TextView originalPriceView;
	TextView priceView;
	private TextView tagView1;
	private TextView tagView2;
	private TextView tagView3;
	private TextView tagView4;
	private TextView scoreView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by both vote buttons: 0 means no vote yet, 1 is set after a praise and 2 after a
	 * step-on, so at most one vote request goes out per screen instance.
	 */
	int voteState = 0;
	/**
	 * Receives the four tag views in order during initViews.
	 */
	private List<TextView> tagViews = new ArrayList<TextView>(4);
	DisplayImageOptions displayOptions;
	private ViewGroup picLayout;
	ViewGroup picContainer;
	String[] stringArray;
	List<String> picList = new ArrayList<String>();
	private WebView webView;
	private ViewGroup scoreLayout;
	Article article;
	private Double distanceKm;
	Button praiseButton;
	
	Button stepOnButton;
	ImageView collectIcon;
	private View commentView;
	private ImageView shareIcon;
	private TextView commentCountView;
	/**
	 * Local collect state. Each collect click by a logged-in user flips it and swaps the icon to
	 * match.
	 */
	boolean collected = false;
	View payView;
	View footerView;
	
	Handler handler = new ArticleHandler(this);
	/**
	 * 动态请求回调
	 */
	ResponseListener<String> requestListener = new ArticleRequestListener(this);
	
	private WebViewClient webViewClient = new ArticleWebViewClient(this);
	
	/**
	 * Queues a vote action for the current article and does nothing while article is null. Praise
	 * sends action 1 and step-on sends action 2, both with percent 0.
	 */
	private void requestAction(int action, int percent) {
		if (article != null) {
			String actionUrl = ActionUrls.getActionUrl(app, article.getAid(), action, percent);
			HttpRequest request = new HttpRequest(1, actionUrl, requestListener);
			app.addRequestQueue(1003, request, this);
		}
	}

	/**
	 * Looks up every view and configures the WebView. bindData and bindListeners dereference these
	 * fields, so this method must run before them.
	 */
	private void initViews() {
		initTitleBar();
		backIcon.setVisibility(View.VISIBLE);
		backIcon.setImageResource(R.drawable.icon_back_black);
		titleText.setText("团购详情");
		collectIcon = (ImageView) findViewById(R.id.act_action_collect);
		commentView = findViewById(R.id.act_action_comment);
		shareIcon = (ImageView) findViewById(R.id.act_action_share);
		commentCountView = (TextView) findViewById(R.id.act_action_comment_count);
		logoView = (ImageView) findViewById(R.id.act_image_logo);
		praiseButton = (Button) findViewById(R.id.act_action_praise);
		stepOnButton = (Button) findViewById(R.id.act_action_stepon);
		tagView1 = (TextView) findViewById(R.id.act_tag_1);
		tagView2 = (TextView) findViewById(R.id.act_tag_2);
		tagView3 = (TextView) findViewById(R.id.act_tag_3);
		tagView4 = (TextView) findViewById(R.id.act_tag_4);
		titleView = (TextView) findViewById(R.id.act_data_title);
		// Fake bold makes the title look bold through its paint, without needing a bold typeface.
		TextPaint tp = titleView.getPaint(); 
		tp.setFakeBoldText(true); 
		tagViews.add(tagView1);
		tagViews.add(tagView2);
		tagViews.add(tagView3);
		tagViews.add(tagView4);
		webView = (WebView) findViewById(R.id.act_web_container);
		picContainer = (ViewGroup) findViewById(R.id.act_pic_container);
		picLayout = (ViewGroup) findViewById(R.id.pic_container_layout);
		scoreLayout = (ViewGroup) findViewById(R.id.score_layout);
		scoreView = (TextView) findViewById(R.id.score_text);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new ArticleWebChromeClient(this));
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		WebSettings settings = webView.getSettings();
		// A wide viewport combined with overview mode fits the page to the screen width, and zoom
		// stays available.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);
		Navigator.addWebImageShow(this, webView);
		
		payView = findViewById(R.id.pay_layout);
		footerView = findViewById(R.id.act_footer_view);
		distanceView = (TextView) findViewById(R.id.act_data_distance);
		readCountView = (TextView) findViewById(R.id.act_data_read_count);
		priceView = (TextView) findViewById(R.id.act_data_price);
		originalPriceView = (TextView) findViewById(R.id.act_data_origin_price);
		payButton = (Button) findViewById(R.id.article_pay);

	}
	
	/*
	 * method for binding the onclick listener to each view
	 * */
	private void bindListeners() {
		collectIcon.setOnClickListener(this);
		commentView.setOnClickListener(this);
		shareIcon.setOnClickListener(this);
		praiseButton.setOnClickListener(this);
		stepOnButton.setOnClickListener(this);
		logoView.setOnClickListener(this);
		payButton.setOnClickListener(this);
	}

	private void checkActivityState() {

		if (!isFinishing()) {
		}
	}

	/**
	 * Takes the article from the intent extra "act", so the intent must carry extras. When the
	 * device is offline it shows a toast but still copies the local fields.
	 */
	private void bindData() {
		if (!app.isNetworkConnected()) {
			Navigator.showToastShort(this, getResources().getString(R.string.webview_load_error));
		}
		Intent intent = getIntent();

		Bundle bundle = intent.getExtras();

		article = (Article) bundle.get("act");
		
		
		if (article != null) {
			distanceKm = article.getKm();
			// A missing distance hides its label. Otherwise, for example, 1.5 is shown as "1.5km".
			if (distanceKm == null) {
				distanceView.setVisibility(View.GONE);
			} else {
				distanceView.setText(distanceKm + "km");
			}
			readCountView.setText(article.getReadCount() + "");
			titleView.setText(article.getTitle());
			imageLoader.displayImage(ApiConfig.imageUrl + article.getLogo(), logoView, displayOptions);
			commentCountView.setText(StringUtils.friendlyNumber(article.getCommentCount()));
			// The count label is visible only for a positive count; zero hides it.
			if (article.getCommentCount() > 0) {
				commentCountView.setVisibility(View.VISIBLE);
			} else {
				commentCountView.setVisibility(View.GONE);
			}
			// The score row is hidden when the score is null or empty.
			if (TextUtils.isEmpty(article.getScore())) {
				scoreLayout.setVisibility(View.GONE);
			} else {
				scoreLayout.setVisibility(View.VISIBLE);
				scoreView.setText(article.getScore());
			}
		}

		// The page body and extra data load only when connected. Offline, only the fields copied
		// from article above are shown, and this block reads article's id only when it is set.
		if (app.isNetworkConnected() && article != null) {
			// For example, aid 42 loads apiUrl + "article/42.do?network=" followed by the current
			// network type.
			webView.loadUrl(ApiConfig.apiUrl + "article/" + article.getAid() + ".do?network=" + app.getNetworkType());
			// The extra data is then fetched on a pool thread by loadExtraData.
			loadExtraData();
		}
	}
	
	/**
	 * Queues a query against the collect URL for this article, and skips it while article is null.
	 */
	private void checkCollected() {
		if (article != null) {
			String hasCollectUrl = ActionUrls.getHasCollectUrl(app, article.getAid(), 0, "act");
			HttpRequest request = new HttpRequest(0, hasCollectUrl, requestListener);
			app.addRequestQueue(1001, request, this);
		}
	}
	
	/**
	 * Queues the uncollect request for this article, and skips it while article is null.
	 */
	private void cancelCollect() {
		if (article != null) {
			String unCollectUrl = ActionUrls.getUnCollectUrl(app, article.getAid(), 0);
			HttpRequest request = new HttpRequest(3, unCollectUrl, requestListener);
			app.addRequestQueue(1002, request, this);
		}
	}

	/**
	 * 在线程池中加载额外数据
	 */
	private void loadExtraData() {
		LoadExtrasTask loadTask = new LoadExtrasTask(this);
		ThreadPool.getInstance().execute(loadTask);
	}
	
	/**
	 * Shows the picture row only when the article has full pictures, and clears old thumbnails
	 * first. It then starts one image load for each small picture, pairing small picture i with
	 * full picture i. For that reason getPics must hold at least as many entries as getSmallPics.
	 */
	final void showPics() {
		if (article.getPics() != null && article.getPics().size() > 0) {
			picLayout.setVisibility(View.VISIBLE);
			picContainer.removeAllViews();
		} else {
			picLayout.setVisibility(View.GONE);
		}
		// The loop condition re-checks for null on every pass, so a null small-picture list starts
		// no loads.
		for (int i = 0; article.getSmallPics() != null && i < article.getSmallPics().size(); i++) {
			imageLoader.loadImage(article.getSmallPics().get(i), displayOptions, new PicImageLoadListener(this, article.getPics().get(i)));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_action_collect:
			// A logged-out user gets a toast and the login screen, and nothing is toggled.
			if (!app.isLogin()) {
				Navigator.showToastShort(app, "您的操作需要先登录！");
				Navigator.startLoginActivity(this);
			} else {
				// When not yet collected, this queues the request, shows the collected icon and
				// sets the flag. Otherwise it queues the cancel and restores the plain icon.
				if (!collected) {
					checkCollected();
					Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
					collectIcon.setImageResource(R.drawable.iconfont_yishoucang);
					collected = true;
				} else {
					cancelCollect();
					Toast.makeText(this, "取消收藏", Toast.LENGTH_SHORT).show();
					collectIcon.setImageResource(R.drawable.iconfont_shoucang);
					collected = false;
				}
			}
			break;
		case R.id.act_action_comment:
			// Passes the whole article and its title to CommentActivity, plus a full logo URL only
			// when a logo is set.
			Intent intent = new Intent(MovieDetailActivity.this, CommentActivity.class);
			intent.putExtra("article", article);
			intent.putExtra("title", article.getTitle());
			if (article.getLogo() != null) {
				intent.putExtra("logo", ApiConfig.imageUrl + article.getLogo());
			}
			startActivity(intent);
			break;
		case R.id.act_action_share:
			// The share panel is not opened once onDestroy has run.
			if (!destroyed) {
				ShareHelper.showShareSDKModle(this, "", "", "", "");
			}
			break;
		case R.id.act_action_praise:
			if (!app.isLogin()) {
				Navigator.showToastShort(app, "您的操作需要先登录！");
				Navigator.startLoginActivity(this);
				return;
			}
			// The first vote raises the number shown on the button, so "12" becomes "13". It
			// recolours the text, swaps the left icon, sends action 1 and sets voteState to 1.
			// Later clicks only show a toast.
			if (voteState == 0) {
				Drawable drawable = getResources().getDrawable(R.drawable.iconfont_zan_select);
				// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
				// are set to its minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				int praiseCount = Integer.valueOf(praiseButton.getText().toString()) + 1;
				praiseButton.setText(praiseCount + "");
				praiseButton.setTextColor(getResources().getColor(R.color.yao_subtitle));
				praiseButton.setCompoundDrawables(drawable, null, null, null);
				requestAction(1, 0);
				voteState = 1;
				Navigator.showToastShort(this, "赞成功！");
			} else if (voteState == 1) {
				Navigator.showToastShort(this, "您已赞过！");
			} else if (voteState == 2) {
				Navigator.showToastShort(this, "您已踩过！");
			}
			break;
			 
		case R.id.act_action_stepon:
			if (!app.isLogin()) {
				Navigator.showToastShort(app, "您的操作需要先登录！");
				Navigator.startLoginActivity(this);
				return;
			}
			// Mirrors praise but sends action 2, uses red text and sets voteState to 2. Either
			// vote blocks the other one.
			if (voteState == 0) {
				Drawable drawable = getResources().getDrawable(R.drawable.iconfont_cai_select);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				int stepOnCount = Integer.valueOf(stepOnButton.getText().toString()) + 1;
				stepOnButton.setText(stepOnCount + "");
				stepOnButton.setTextColor(Color.RED);
				stepOnButton.setCompoundDrawables(drawable, null, null, null);
				requestAction(2, 0);
				voteState = 2;
				Navigator.showToastShort(this, "踩成功！");
			} else if (voteState == 1) {
				Navigator.showToastShort(this, "您已赞过！");
			} else if (voteState == 2) {
				Navigator.showToastShort(this, "您已踩过！");
			}
			break;
		case R.id.act_image_logo:
			// The zoom dialog opens only when the article has a non-empty logo path.
			if (!TextUtils.isEmpty(article.getLogo())) {
				Navigator.showImageZoomDialog(this, ApiConfig.imageUrl + article.getLogo());
			}
			break;
		
		case R.id.article_pay:
			// Opens the pay web page on the article's own url.
			Navigator.startWebToPayActivity(MovieDetailActivity.this, "团购", article.getUrl(), null);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_moviedetail);

		initViews();

		bindData();

		checkActivityState();

		// The default image serves as placeholder, for an empty URI and on load failure. Images
		// are cached on disc and decoded as RGB_565, which uses two bytes per pixel instead of
		// four.
		displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_image).showImageForEmptyUri(R.drawable.default_image).showImageOnFail(R.drawable.default_image).cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		bindListeners();

	}
	
	/**
	 * Set in onDestroy before super runs, and checked by the share click.
	 */
	private boolean destroyed = false;

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

}
