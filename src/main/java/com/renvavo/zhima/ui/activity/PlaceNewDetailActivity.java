/*
 * Shows an article's details in a tabbed layout, taking the Article from the "article" extra of
 * the launching intent. onCreate sets the header title and five tab titles, reads the Article, and
 * then runs initHeader, initViews, bindListeners and fillViews. It then opens the cached copy
 * keyed by the article aid and hands the five detail fragments to setupFragments. createFragment
 * gives each fragment the same article, and activity results for request 101 are passed on to all
 * five fragments. The buy button goes through handleBuy, which picks a screen from the article's
 * canBuy code. onDestroy queues a final action request through sendAction.
 */
package com.renvavo.zhima.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabPageIndicator;
import com.renvavo.zhima.ApiConfig;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.Navigator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.api.ActionUrls;
import com.renvavo.zhima.api.OrderUrls;
import com.renvavo.zhima.api.http.HttpRequest;
import com.renvavo.zhima.api.http.ResponseListener;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.oplatform.ShareHelper;
import com.renvavo.zhima.ui.fragment.DetailFragment;
import com.renvavo.zhima.ui.fragment.detail.ActivityFragment;
import com.renvavo.zhima.ui.fragment.detail.ConsultFragment;
import com.renvavo.zhima.ui.fragment.detail.ExperienceFragment;
import com.renvavo.zhima.ui.fragment.detail.ReviewFragment;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.scrollvp.ObservableScrollView;
import com.renvavo.zhima.ui.widget.topvp.TopImagesViewPagerLayout;
import com.renvavo.zhima.util.CollectionUtils;
import com.renvavo.zhima.util.ObjectCache;
import com.renvavo.zhima.util.SessionManager;
import com.renvavo.zhima.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点详情页面
 * 
 */
public class PlaceNewDetailActivity extends BaseScrotabFragmentActivity
		implements View.OnClickListener {
	Article article;
	private Double km;
	DisplayImageOptions imageOptions;
	// UI部分
	TopImagesViewPagerLayout imagesPager;
	View navView;
	TextView countdownView;
	TextView subtitleView;
	View footerView;
	ImageView topIcon;
	TextView shareView;
	private ImageView logoView;
	private TextView titleView;
	TextView addressView;
	TextView timeView;
	TextView priceView;
	Button buyButton;
	RelativeLayout bottomBar;
	LoadingDialog progressDialog;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Opened in onCreate under "Article" plus the aid, with an ArticleLoadCallback bound to this
	 * activity.
	 */
	ObjectCache<Article> articleCache = new ObjectCache<Article>();
	private int screenWidth;
	private TabPageIndicator tabIndicator;
	private ViewPager viewPager;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	DetailFragment detailFragment = new DetailFragment();
	ReviewFragment tipsFragment = new ReviewFragment();
	ExperienceFragment experienceFragment = new ExperienceFragment();
	private ConsultFragment consultFragment = new ConsultFragment();
	ActivityFragment activityFragment = new ActivityFragment();
	/**
	 * A single listener shared by the detail request in loadArticle and the action requests in
	 * sendAction.
	 */
	ResponseListener<String> requestCallback = new ArticleResponseListener(
			this);
	/**
	 * Set in onDestroy so that a share tap arriving after teardown does nothing.
	 */
	private boolean destroyed = false;

	/**
	 * Does nothing until article is set. The URL comes from ActionUrls for this article's aid and
	 * the two type codes, and it is queued under tag 1006.
	 */
	private void sendAction(int ftype, int stype) {
		if (article != null) {
			String url = ActionUrls.getActionUrl(app, article.getAid(), ftype,
					stype);
			HttpRequest request = new HttpRequest(1, url,
					requestCallback);
			app.addRequestQueue(1006, request, this);
		}
	}

	/**
	 * Builds the same detail URL as the place screen but with the article aid as locId, and queues
	 * it under tag 1001. Nothing happens, and no dialog is shown, when article is null.
	 */
	final void loadArticle(String initialValue) {
		if (article != null) {
			progressDialog.show();
			User user = SessionManager.getUser();
			StringBuilder urlBuilder = new StringBuilder(ApiConfig.baseUrl)
					.append("pyapi/nearby/detail.do?").append("rid=")
					.append(user.getRid()).append("&locId=")
					.append(article.getAid()).append("&userId=")
					.append(user.getUserId()).append("&cacheTime=")
					.append(initialValue);
			HttpRequest request = new HttpRequest(0,
					urlBuilder.toString(), requestCallback);
			app.addRequestQueue(1001, request, this);
		}
	}

	private void initViews() {
		backIcon.setVisibility(View.VISIBLE);
		headerTitle.setText("\u573a\u6240\u8be6\u60c5");
		scrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
		headerBar = findViewById(R.id.header_bar);
		topIcon = (ImageView) findViewById(R.id.header_shop_icon);
		backIcon = (ImageView) findViewById(R.id.header_back_icon);
		backIcon.setVisibility(View.VISIBLE);
		backLayout = findViewById(R.id.header_back_layout);
		shareIcon.setVisibility(View.VISIBLE);
		shareIcon.setImageResource(R.drawable.header_share_icon);
		backLayout.setOnClickListener(new NewDetailBackClickListener(this));
		timeView = (TextView) findViewById(R.id.place_detail_time);
		navView = findViewById(R.id.place_detail_nav);
		footerView = findViewById(R.id.place_detail_divider);
		countdownView = (TextView) findViewById(R.id.place_detail_hint);
		imagesPager = (TopImagesViewPagerLayout) findViewById(R.id.place_detail_images_pager);
		// Same 4:3 sizing as the place screen: for example, a width of 720 gives a height of 540.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 3 / 4);
		imagesPager.setLayoutParams(params);
		bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
		priceView = (TextView) findViewById(R.id.place_detail_price);
		buyButton = (Button) findViewById(R.id.place_detail_buy);
		titleView = (TextView) findViewById(R.id.place_detail_title);
		subtitleView = (TextView) findViewById(R.id.place_detail_subtitle);
		titleView.getPaint().setFakeBoldText(true);
		addressView = (TextView) findViewById(R.id.place_detail_address);
		shareView = (TextView) findViewById(R.id.place_detail_navigate);
		// Unlike fillViews, this line has no null check, so article must already be read from the
		// intent.
		titleView.setText(article.getTitle());
		viewPager = (ViewPager) findViewById(R.id.place_detail_pager);
		tabIndicator = (TabPageIndicator) findViewById(R.id.place_detail_indicator);
		logoView = (ImageView) findViewById(R.id.place_detail_logo);
		if (article.getLogo() == null) {
			logoView.setVisibility(View.GONE);
		}
		imageLoader.displayImage(ApiConfig.imageBaseUrl + article.getLogo(),
				logoView, imageOptions);
	}

	/**
	 * The navigate text view serves as the share trigger, next to the header share icon and the
	 * buy button.
	 */
	private void bindListeners() {
		shareIcon.setOnClickListener(this);
		shareView.setOnClickListener(this);
		buyButton.setOnClickListener(this);
	}

	private void fillViews() {
		if (article != null) {
			if (StringUtils.isEmpty(article.getAddress())) {
				addressView.setVisibility(View.GONE);
			} else {
				addressView.setText(article.getAddress());
			}
			// Each optional field is hidden when empty rather than left blank.
			if (StringUtils.isEmpty(article.getTime())) {
				timeView.setVisibility(View.GONE);
			} else {
				timeView.setText(article.getTime());
			}
			if (!app.isNetworkConnected()) {
				Navigator.showToastShort(this,
						getString(R.string.no_network_connection));
			}
		}
	}

	/**
	 * If the article needs login (needLogin 1) and the user is logged out, only the login screen
	 * opens. Otherwise the aid is saved under "article" in private preferences with commit, which
	 * writes synchronously before any screen starts. Then canBuy picks the path: 1 opens a web pay
	 * page built from the article URL; 2 and 4 open the order screen; 3 confirms the first pay
	 * option; 5 offers the first phone number in a call dialog; 6 opens web pay for the first pay
	 * option's pid; 7 opens the order screen with mode 1; 8 shows sold out. Any other code does
	 * nothing.
	 */
	private void handleBuy() {
		if (article != null) {
			if (article.getNeedLogin() == 1 && !app.isLogin()) {
				Navigator.showToastShort(app, "您的操作需要先登录！");
				Navigator.startLoginActivity(this);
			} else {
				int buyAction = article.getCanBuy();
				app.getPrivatePreference().edit()
						.putString("article", article.getAid()).commit();
				switch (buyAction) {
				case 1:
					String url = OrderUrls.getOrderUrl(article.getUrl(),
							article.getAid(), SessionManager.getUser().getRid(),
							"app");
					Navigator.startWebToPayActivity(this, "预定", url, null);
					break;
				case 2:
				case 4:
					Navigator.startOrderActivity(this, article);
					break;
				case 3:
					// Needs at least one entry in the article's pay list, as does case 6.
					Navigator.startOrderComfirmActivity(this, article.getPay()
							.get(0), article.getAid());
					break;
				case 5:
					// The dialog's message is phones[0], so the list must be non-empty.
					String[] phones = article.getPhoneList();
					Navigator.showSimpleDialog(this, "预定",
							new PhoneDialogListener(this, phones), null,
							"呼叫", "取消", phones[0]);
					break;
				case 6:
					String payUrl = OrderUrls.getOrderUrl(
							article.getAid(), SessionManager.getUser().getRid(),
							article.getPay().get(0).getPid());
					Navigator.startWebToPayActivity(this, "预定",
							payUrl, article.getPay().get(0));
					break;
				case 7:
					Navigator.startOrderActivity(this, article, 1);
					break;
				case 8:
					Navigator.showToastShort(this, "已售罄");
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Every tab fragment gets the same arguments except currentType, which holds its position;
	 * catFlag is always "loc".
	 */
	@Override
	protected android.support.v4.app.Fragment createFragment(int position,
			Fragment fragment) {
		Bundle bundle = new Bundle();
		bundle.putInt("currentType", position);
		bundle.putString("catFlag", "loc");
		bundle.putSerializable("article", article);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result is handled, and of those only request 101 is passed on to the
		// fragments.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 101:
				resetFragments(requestCode, data);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The consult fragment can take the back press first; only when backToQuestion returns
		// false does the usual exit logic run.
		if (!consultFragment.backToQuestion()) {
			// As on the place screen, the only remaining activity starts the main activity instead
			// of closing.
			if (AppContext.getManagement().getActivityCount() == 1) {
				Navigator.startMainActivity(this);
			} else
				super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_share_button:
			if (!destroyed && article != null) {
				// The share link has the form webBaseUrl + "web/article/{aid}.do?type=loc", and
				// the share image is the article's big logo under imageBaseUrl.
				StringBuilder urlBuilder = new StringBuilder(
						ApiConfig.webBaseUrl).append("web/article/")
						.append(article.getAid()).append(".do?type=loc");
				ShareHelper.showShareSDKModle(this,
						article.getTitle(),
						article.getTitle()
								+ "\uff08\u5206\u4eab\u81ea@ExampleShare\uff09",
						ApiConfig.imageBaseUrl + article.getBigLogo(),
						urlBuilder.toString(), article.getAid());
			}
			break;
		case R.id.place_detail_navigate:
			// Blocks taps for 700 ms until NewDetailDelayedClickRunnable runs on the view's
			// handler.
			shareView.setClickable(false);
			shareView.postDelayed(new NewDetailDelayedClickRunnable(this),
					700L);
			break;
		case R.id.place_detail_buy:
			handleBuy();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle("\u573a\u6240\u8be6\u60c5");
		// Five tab titles, matching the five fragments added further down.
		tabTitles = new String[] { "\u8be6\u60c5",
				"\u8d34\u58eb", "\u4f53\u9a8c",
				"\u54a8\u8be2", "\u6d3b\u52a8" };
		setContentView(R.layout.activity_place_new_detail);
		progressDialog = new LoadingDialog(this, R.style.thirdDialog);
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.share_default_icon)
				.showImageForEmptyUri(R.drawable.share_default_icon)
				.showImageOnFail(R.drawable.share_default_icon)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		screenWidth = AppContext.getManagement().displayMetrics(this).widthPixels;
		Bundle bundle = getIntent().getExtras();
		// The extras must hold an Article under "article"; everything below dereferences it.
		article = (Article) bundle.get("article");
		km = article.getKm();
		initHeader();
		initViews();
		bindListeners();
		fillViews();
		articleCache.openObject("Article" + article.getAid(),
				new ArticleLoadCallback(this));
		// Fragments are added only while the list is empty, so each of the five appears once, in
		// the order detail, tips, experience, consult, activity.
		if (!CollectionUtils.isNonempty(fragments)) {
			fragments.add(detailFragment);
			fragments.add(tipsFragment);
			fragments.add(experienceFragment);
			fragments.add(consultFragment);
			fragments.add(activityFragment);
		}
		// Runs last, after article is set, because createFragment serialises the article into each
		// fragment's arguments.
		setupFragments(fragments, viewPager, tabIndicator);
	}

	@Override
	protected void onDestroy() {
		// Runs before destroyed is set and while article is still present, so the action request
		// with codes 4 and 0 is queued on exit.
		sendAction(4, 0);
		destroyed = true;
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.cancel();
		super.onDestroy();
	}

	/**
	 * 将页面返回的结果分发给各个碎片
	 */
	public void resetFragments(int requestCode, Intent data) {
		// Every fragment gets the same request code and intent, whatever tab is showing.
		detailFragment.resolveActivityResult(requestCode, data);
		tipsFragment.resolveActivityResult(requestCode, data);
		experienceFragment.resolveActivityResult(requestCode, data);
		consultFragment.resolveActivityResult(requestCode, data);
		activityFragment.resolveActivityResult(requestCode, data);
	}

}
