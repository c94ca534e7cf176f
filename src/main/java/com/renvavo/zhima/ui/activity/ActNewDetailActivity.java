/*
 * Shows the detail page of an activity article passed in the launching intent: a top image pager,
 * title, address and time, four tabbed fragments, and buttons for collecting, sharing, opening the
 * venue and grabbing a ticket. onCreate builds image options and reads the article. It then runs
 * initViews, bindClickListeners and refreshInfo in that order, and finally opens the cached copy
 * of the article. Every network call is built with the one shared responseListener and queued
 * through appContext under a request id of its own (1001, 1004, 1005, 1006 or 1007).
 */
package com.renvavo.zhima.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabPageIndicator;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.ApiConfig;
import com.renvavo.zhima.Navigator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.util.CollectionUtils;
import com.renvavo.zhima.util.ObjectCache;
import com.renvavo.zhima.util.SessionManager;
import com.renvavo.zhima.util.StringUtils;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.bean.QiangPiao;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.api.ActionUrls;
import com.renvavo.zhima.api.ApiUrls;
import com.renvavo.zhima.api.http.HttpRequest;
import com.renvavo.zhima.api.http.ResponseListener;
import com.renvavo.zhima.oplatform.ShareHelper;
import com.renvavo.zhima.ui.fragment.DetailFragment;
import com.renvavo.zhima.ui.fragment.tab.ConsultFragment;
import com.renvavo.zhima.ui.fragment.tab.ExperienceFragment;
import com.renvavo.zhima.ui.fragment.tab.ReviewFragment;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.scrollvp.ObservableScrollView;
import com.renvavo.zhima.ui.widget.topvp.TopImagesViewPagerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener: bindClickListeners registers this activity on five views, and
 * onClick dispatches on the view id.
 */
public class ActNewDetailActivity extends BaseScrotabFragmentActivity implements View.OnClickListener {

	TextView actionText;
	View divider;
	ImageView headerImage;
	LoadingDialog loadingDialog;
	TextView ticketText;
	ImageView shareIcon;
	private ViewPager viewPager;
	Article article;
	private Double distance;
	/**
	 * Local state of the collect star, which onClick flips right after queuing a request rather
	 * than after its reply.
	 */
	boolean collected = false;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions thumbImageOptions;
	/**
	 * 屏幕尺寸
	 */
	private int screenWidth;
	/**
	 * 缓存明细数据
	 */
	ObjectCache<Article> articleCache = new ObjectCache<Article>();
	/**
	 * tab切换组件
	 */
	private TabPageIndicator tabIndicator;

	/**
	 * fragement列表
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * The four tab fragments are created with the activity and reused, and resetFragments forwards
	 * activity results to each of them.
	 */
	DetailFragment detailFragment = new DetailFragment();

	ReviewFragment reviewFragment = new ReviewFragment();

	ExperienceFragment experienceFragment1 = new ExperienceFragment();

	private ConsultFragment questionFragment = new ConsultFragment();
	private TextView titleText;
	private DisplayImageOptions cachedImageOptions;

	TextView addressText;// 地址

	TextView timeText;// 时间

	TextView countText;
	TextView subtitleText;
	LinearLayout priceLayout;

	TextView descText;
	ImageView bannerImage;
	/**
	 * Read by goToOrder to fill the Pay object without a null check, so it must be set before
	 * goToOrder runs.
	 */
	QiangPiao ticket;

	Button buyButton;

	TextView ticketCountText;

	View addressView;

	/**
	 * One listener instance serves every request this activity queues; the requests differ only by
	 * the id passed to addRequestQueue.
	 */
	ResponseListener<String> responseListener = new DetailResponseListener(this);
	TopImagesViewPagerLayout topImages;
	/**
	 * Set in onDestroy and checked by the share click, so no share dialog opens for an activity
	 * that is being torn down.
	 */
	private boolean destroyed = false;

	/**
	 * Needs screenWidth and article already set by onCreate: the top image pager is sized from the
	 * width, and the title is read from the article.
	 */
	private void initViews() {
		rightIcon.setVisibility(View.VISIBLE);
		titleView.setText("活动详情");

		scrollView = (ObservableScrollView) findViewById(R.id.scroll);
		headerView = findViewById(R.id.header);
		setHeaderLayout(R.layout.action_detail_header);
		headerImage = (ImageView) findViewById(R.id.header_image);
		rightIcon = (ImageView) findViewById(R.id.psb_right_image_iv);
		rightIcon.setVisibility(View.VISIBLE);

		backView = findViewById(R.id.psb_back_arrow_iv);
		collectIcon = (ImageView) findViewById(R.id.psb_right_image_iv1);
		shareButton = (ImageView) findViewById(R.id.psb_right_image_iv2);
		backView.setOnClickListener(new BackClickListener(this));
		titleView = (TextView) findViewById(R.id.psb_title_text_tv);
		titleView.setText("活动详情");
		timeText = (TextView) findViewById(R.id.timeText);
		divider = findViewById(R.id.divider);
		subtitleText = (TextView) findViewById(R.id.subtitleText);

		topImages = (TopImagesViewPagerLayout) findViewById(R.id.image_layout);
		// Keeps a 4:3 box, so a 1080 px wide screen gives a pager of 1080 by 810 px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth * 3 / 4);
		topImages.setLayoutParams(layoutParams);
		countText = (TextView) findViewById(R.id.countText);
		titleText = (TextView) findViewById(R.id.title);
		titleText.getPaint().setFakeBoldText(true);
		titleText.setText(article.getTitle());
		descText = (TextView) findViewById(R.id.descText);
		bannerImage = (ImageView) findViewById(R.id.bannerImage);
		priceLayout = (LinearLayout) findViewById(R.id.priceLayout);

		buyButton = (Button) findViewById(R.id.buyButton);
		ticketCountText = (TextView) findViewById(R.id.ticketCountText);

		addressView = findViewById(R.id.locationLayout);

		addressText = (TextView) findViewById(R.id.addressText);
		actionText = (TextView) findViewById(R.id.actionText);
		ticketText = (TextView) findViewById(R.id.ticketText);

		shareIcon = (ImageView) findViewById(R.id.shareIcon);

		// load fragments

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		// Fragments are added only while the list is empty, so a second call would not register
		// the tabs twice.
		if (!CollectionUtils.isNonempty(fragments)) {
			fragments.add(detailFragment);
			fragments.add(reviewFragment);
			fragments.add(experienceFragment1);
			fragments.add(questionFragment);
		}
		setupTabs(fragments, viewPager, tabIndicator);

	}

	private void bindClickListeners() {
		collectIcon.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		actionText.setOnClickListener(this);
		addressView.setOnClickListener(this);
		buyButton.setOnClickListener(this);

	}

	private void refreshInfo() {
		if (article != null) {
			// An address or time that is empty hides its row instead of showing a blank line.
			if (StringUtils.isEmpty(article.getAddress()))
				addressText.setVisibility(View.GONE);
			else
				addressText.setText(article.getAddress());

			if (StringUtils.isEmpty(article.getTime()))
				timeText.setVisibility(View.GONE);
			else
				timeText.setText(article.getTime());

			// Only warns; the page still shows the article it was started with.
			if (!appContext.isNetworkConnected()) {
				Navigator.showToastShort(this, getString(R.string.no_signal_remind));
			}

		}
	}

	private void checkCollected() {
		if (article != null) {
			// The onClick collect branch uses this request when the star is not yet set.
			String url = ActionUrls.getHasCollectUrl(appContext, article.getAid(), 0, "act");
			HttpRequest request = new HttpRequest(0, url, responseListener);
			appContext.addRequestQueue(1004, request, this);
		}
	}

	private void uncollect() {
		if (article != null) {
			String url = ActionUrls.getUnCollectUrl(appContext, article.getAid(), 0);
			HttpRequest request = new HttpRequest(3, url, responseListener);
			appContext.addRequestQueue(1005, request, this);
		}

	}

	private void grabTicket() {
		if (article != null) {
			// The URL carries the session user's rid and userId, so a logged-out user is sent to
			// login and nothing is queued.
			if (!appContext.isLogin()) {
				Navigator.showToastShort(appContext, "您的操作需要先登录！");
				Navigator.startLoginActivity(this);
			} else {
				loadingDialog.show();
				User user = SessionManager.getUser();
				String url = ApiUrls.getQiangPiaoUrl(user.getRid(), article.getAid(), user.getUserId());
				HttpRequest request = new HttpRequest(0, url, responseListener);
				appContext.addRequestQueue(1007, request, this);
			}

		}

	}

	@Override
	protected Fragment initFragment(int pageType, Fragment fragmentType) {
		Bundle bundle = new Bundle();
		bundle.putInt("currentType", pageType);
		bundle.putString("catFlag", "act");
		bundle.putSerializable("article", article);
		fragmentType.setArguments(bundle);
		return fragmentType;
	}

	/**
	 * Builds the URL by hand and shows the loading dialog; for example, aid 12 gives baseUrl +
	 * "info/12.do?rid=…&userId=…&cacheTime=" followed by the given cacheTime.
	 */
	final void loadDetail(String cacheTime) {
		if (article != null) {
			loadingDialog.show();
			User user = SessionManager.getUser();
			String url = ApiConfig.baseUrl + "info/" + article.getAid() + ".do?rid=" + user.getRid() + "&userId="
					+ user.getUserId() + "&cacheTime=" + cacheTime;
			HttpRequest request = new HttpRequest(0, url, responseListener);
			appContext.addRequestQueue(1001, request, this);
		}

	}

	/**
	 * Login is required only when needLogin is 1. The aid is stored under "article" with commit,
	 * which writes synchronously before the order screen starts. The Pay is for exactly one
	 * ticket, since min and max are both 1.
	 */
	final void goToOrder() {
		if (article.getNeedLogin() == 1 && !appContext.isLogin()) {
			Navigator.showToastShort(appContext, "您的操作需要先登录！");
			Navigator.startLoginActivity(this);
		} else {
			appContext.getPrivatePreference().edit().putString("article", article.getAid()).commit();
			Pay pay = new Pay();
			pay.setMaxT(1);
			pay.setMinT(1);
			pay.setPolicyName(ticket.getPolicyName());
			pay.setTicketName(ticket.getTicketName());
			pay.setPrice(ticket.getPrice());
			pay.setTcPrice(ticket.getTcPrice());
			pay.setPid(ticket.getPid());
			Navigator.startOrderComfirmActivity(this, pay, article.getAid());

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results with request code 101 are handled, and they go to all four tab
		// fragments.
		if (resultCode == RESULT_OK) {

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
		// The consult tab gets the first chance: if backToQuestion returns true, the press is
		// consumed here.
		if (questionFragment!=null && questionFragment.backToQuestion()) {
		} else {
			
			// When this is the only activity left, back starts the main activity instead of
			// running the default handling.
			if (AppContext.getManagement().getActivityCount() == 1) {
				Navigator.startMainActivity(ActNewDetailActivity.this);
			} else {
				super.onBackPressed();
			}
		}
	}

	public void resetFragments(int requestCode, Intent data) {
		detailFragment.resolveActivityResult(requestCode, data);
		reviewFragment.resolveActivityResult(requestCode, data);
		experienceFragment1.resolveActivityResult(requestCode, data);
		questionFragment.resolveActivityResult(requestCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.psb_right_image_iv1: // 收藏或者取消收藏
			if (!appContext.isLogin()) {
				Navigator.showToastShort(appContext, "您的操作需要先登录！");
				Navigator.startLoginActivity(this);
			} else {
				if (!collected) {

					// The star icon and the flag change right after the request is queued, without
					// waiting for its reply.
					checkCollected();

					Navigator.showToastShort(this, "收藏成功");
					collectIcon.setImageResource(R.drawable.star_full_xhdpi);
					collected = true;
				} else {

					uncollect();
					Navigator.showToastShort(this, "取消收藏");
					collectIcon.setImageResource(R.drawable.star_empty_xhdpi);
					collected = false;
				}

			}
			break;
		case R.id.psb_right_image_iv2:// 分享
			if (destroyed || article == null)
				return;
			// The share link is webUrl + "web/article/" + aid + ".do", and the image is the
			// article's big logo under imageUrl.
			String url = ApiConfig.webUrl + "web" + ("/article/") + article.getAid() + ".do";
			ShareHelper.showShareSDKModle(this, article.getTitle(),
					article.getTitle() + "（分享自@乐行亲子APP）", ApiConfig.imageUrl + article.getBigLogo(), url,
					article.getAid());
			break;
		case R.id.actionText:
			// The view turns non-clickable and a runnable is posted to run 700 ms later, so taps
			// during that delay are ignored.
			actionText.setClickable(false);
			actionText.postDelayed(new DelayedClickRunnable(this), 700);
			break;
		case R.id.locationLayout:
			// The venue page opens only when the article has a location id; a new Article carrying
			// just that id is passed.
			if (!TextUtils.isEmpty(article.getLocId())) {
				Article place = new Article();
				place.setAid(article.getLocId());
				Navigator.startPlaceDetailActivity(this, place);
			}
			break;
		case R.id.buyButton:
			grabTicket();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setTitleText("活动详情");
		tabTitles = new String[] { "详情", "贴士", "体验", "咨询" };
		setContentView(R.layout.activity_detail);
		loadingDialog = new LoadingDialog(this, R.style.MyDialog);

		thumbImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_thumb_xhdpi)
				.showImageForEmptyUri(R.drawable.default_thumb_xhdpi).showImageOnFail(R.drawable.default_thumb_xhdpi)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		cachedImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.picture_background_xhdpi)
				.showImageForEmptyUri(R.drawable.picture_background_xhdpi)
				.showImageOnFail(R.drawable.picture_background_xhdpi).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// Must be read before initViews, which sizes the image pager from it.
		screenWidth = AppContext.getManagement().displayMetrics(this).widthPixels;
		// The extra keyed "acticle" must be present, since its km, title and aid are read at once
		// without a null check.
		article = (Article) getIntent().getExtras().get("acticle");
		distance = article.getKm();

		initTitleBar();
		initViews();
		bindClickListeners();
		refreshInfo();
		// The cached copy is keyed by "Article" plus the article id and handed to
		// ArticleLoadCallback.
		articleCache.openObject("Article" + article.getAid(), new ArticleLoadCallback(this));
	}

	@Override
	protected void onDestroy() {
		// Queues the action-list request (type 4, page 0) before marking the activity destroyed
		// and cancelling a loading dialog that is still showing.
		requestActionList(4, 0);
		destroyed = true;
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.cancel();
		super.onDestroy();
	}

	private void requestActionList(int type, int page) {
		// Nothing is sent when article is null; otherwise the request goes out under id 1006 with
		// the shared listener.
		if (article != null) {
			String url = ActionUrls.getActionUrl(appContext, article.getAid(), type, page);
			HttpRequest request = new HttpRequest(1, url, responseListener);
			appContext.addRequestQueue(1006, request, this);
		}

	}
}
