/*
 * Shows a place's detail screen. onCreate reads an Article from the intent extras and fills the
 * title, address and time at once. It then reads a cached copy stored under "Article" plus the aid
 * and requests the server detail with that copy's cache time. The shared listener parses reply
 * 1001, fills the views, tags the article "loc", saves it back to the cache and hands its related
 * articles to the list adapter. The heart icon flips collect state before the server answers, and
 * onError puts it back if the request fails. The buy button branches on the article's canBuy code.
 */
package com.renvavo.zhima.ui.activity.article;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.OrderApi;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.oplatform.OplatformUtil;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.adapter.ActivityActAdapter;
import com.renvavo.zhima.ui.fragment.ContentFragment;
import com.renvavo.zhima.ui.fragment.list.ActStaticListFragment;
import com.renvavo.zhima.ui.fragment.list.QuestionListFragment;
import com.renvavo.zhima.ui.fragment.list.TipListFragment;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.NoScrollListView;
import com.renvavo.zhima.ui.widget.topvp.TopViewPagerLayout;

import java.util.ArrayList;
import java.util.List;

public class PlaceNewDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView appointmentIV;
	private TextView timeTV;
	private View addressContainer;
	private View phoneContainer;
	private TopViewPagerLayout imagesLayout;
	private TextView priceTV;
	private TextView titleTV;
	private TextView kmView;
	private TextView addressTV;
	private TextView phoneTV;
	private Button yueBTN;
	/**
	 * Screen width in pixels, read in onCreate before initView, which sizes the image pager from
	 * it.
	 */
	private int width;
	private RelativeLayout priceRL;
	private TextView oldTimeActTV;
	private Button orderBT;
	private WebView lineContentWV;
	private LoadingDialog loadDialog;
	private Article article;
	private TextView addressLineTV;

	private Double km;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions optionsAvater;// 头像DisplayImageOptions配置

	/**
	 * Decides whether a heart click collects or uncollects. It is set true when the server reports
	 * collect == 1, flipped on each click, and reset by onError for 1004/1005.
	 */
	private boolean isCollected = false;// 是否收藏

	/**
	 * Keeps the parsed Article under "Article" plus aid; the stored cacheTime is sent with the
	 * next detail request.
	 */
	private CacheHelper<Article> cacheHelper = new CacheHelper<Article>();

	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Related articles shown in the no-scroll list; replaced by article.getRel() once the detail
	 * loads.
	 */
	private List<Article> activityActist = new ArrayList<Article>();
	private ActivityActAdapter activityActAdapter;
	private NoScrollListView actNoscrollListview;

	/**
	 * Only request 1001 is handled. Collect, uncollect and action requests (1004–1006) share this
	 * listener, but their results fall through both switches, except that onError puts back the
	 * heart and flag for a failed collect or uncollect (1004/1005).
	 */
	RequestListener<String> listener = new RequestListener<String>() {

		@Override
		protected void onSuccess(int what, String response) {
			switch (what) {
			case 1001:
				try {
					// A null parse result counts as a failed parse: close the dialog, show a toast
					// and finish. The return keeps the code below from dereferencing null.
					article = ParseUtils.parseNewPlaceDetail(response);
					if (article == null) {
						loadDialog.cancel();
						UIHelper.showToastShort(PlaceNewDetailActivity.this, getString(R.string.xml_parser_failed));
						finish();
						return;
					}
					titleTV.setText(article.getTitle());
					// The cat flag is set before saving, so the cached copy carries "loc" too.
					article.setCatFlag("loc");
					cacheHelper.saveObject("Article" + article.getAid(), article);

					// The pager shows the big logo first and then the extra pictures; with three
					// pics it has four pages.
					List<String> images = new ArrayList<String>();
					// add top img
					images.add(article.getBigLogo());
					// add img list
					if (CollectionUtils.isNonempty(article.getPics()))
						images.addAll(article.getPics());

					ViewPager pager = (ViewPager) findViewById(R.id.imageswitcher_pager);
					CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
					imagesLayout.drawImageViews(images, pager, indicator);

					// initData may already have hidden these views with GONE, so each field is
					// shown again only when the server value is non-empty.
					if (!TextUtils.isEmpty(article.getTime())) {
						timeTV.setVisibility(View.VISIBLE);
						timeTV.setText(article.getTime());
					}

					if (!TextUtils.isEmpty(article.getAddress())) {
						addressTV.setVisibility(View.VISIBLE);
						addressTV.setText(article.getAddress());
					}

					if (!TextUtils.isEmpty(article.getNowPrice())) {
						priceRL.setVisibility(View.VISIBLE);
						priceTV.setText(article.getNowPrice());
					}

					// The phone row appears only if the number is numeric once hyphens are
					// removed, e.g. "010-1234" is checked as "0101234". A null phone throws here,
					// and the outer catch then skips the rest of the setup.
					if (StringUtils.isNumeric(article.getPhone().replace("-", ""))) {
						phoneContainer.setVisibility(View.VISIBLE);
						// With preOrder 1 the row itself is not clickable and the appointment icon
						// opens the dialer; otherwise the act_phone view is shown instead.
						if (article.getPreOrder() == 1) {
							phoneContainer.setClickable(false);
							appointmentIV.setVisibility(View.VISIBLE);
							appointmentIV.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
											Uri.parse("tel:" + article.getPhone()));
									startActivity(phoneIntent);
								}
							});
						} else {
							findViewById(R.id.act_phone).setVisibility(View.VISIBLE);
						}
						phoneTV.setText(article.getPhone());
						// 长按拨打电话
						phoneContainer.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
										Uri.parse("tel:" + article.getPhone()));
								startActivity(phoneIntent);
								return true;
							}
						});
					}

					// Both coordinates at zero are treated as no location, so the distance link
					// and the address line are hidden.
					if (article.getLat() == 0 && article.getLng() == 0) {
						kmView.setClickable(false);
						addressLineTV.setVisibility(View.GONE);
						kmView.setVisibility(View.GONE);
					}

					// Any positive canBuy shows the buy button, labelled with buyName or the
					// default text. Code 8 (sold out) greys it but leaves it clickable; order()
					// then shows a toast.
					if (article.getCanBuy() > 0) {
						orderBT.setVisibility(View.VISIBLE);
						String btnname = article.getBuyName();
						orderBT.setText(TextUtils.isEmpty(btnname) ? "在线购票" : btnname);
						if (article.getCanBuy() == 8)
							orderBT.setBackgroundColor(getResources().getColor(R.color.text_gray_light));
					}

					if (article.getCollect() == 1) {
						isCollected = true;
						rightIV.setImageResource(R.drawable.icon_collect_heart_white);
					}

					// The HTML is loaded with a placeholder base URL; link taps are swallowed by
					// the WebViewClient set in initListener.
					lineContentWV.loadDataWithBaseURL("fake://not/needed", article.getContent(), "text/html", "utf-8",
							"");

					activityActist = article.getRel();
					// The adapter is built in initData, which must run before this reply arrives.
					activityActAdapter.resetData(activityActist);

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Runs after the try block too, so the dialog closes even when parsing or view
				// setup throws.
				loadDialog.cancel();
				break;
			}
		}

		@Override
		protected void onError(int what, int code, String message) {
			switch (what) {
			case 1001:
				loadDialog.cancel();
				UIHelper.showToastShort(PlaceNewDetailActivity.this, getString(R.string.network_not_connected));
				break;
			case 1004:
			case 1005:
				// A failed uncollect (1005) means the place is still collected; a failed collect
				// (1004) means it is not. The icon follows that flag.
				isCollected = what == 1005;
				rightIV.setImageResource(isCollected ? R.drawable.icon_collect_heart_white : R.drawable.icon_collect_heart);
				break;
			}
		};
	};

	@Override
	protected String getAnalytics() {
		// Uses the action bar title as the analytics label, i.e. the "场所详情" set in initView.
		return actionbarTitle.getText().toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_placedetial);
		loadDialog = new LoadingDialog(PlaceNewDetailActivity.this, R.style.loading_dialog);
		optionsAvater = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_avatar)
				.showImageForEmptyUri(R.drawable.icon_default_avatar).showImageOnFail(R.drawable.icon_default_avatar)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		width = ActivitysManagement.getManagement().displayMetrics(this).widthPixels;
		// The caller must put an Article under "article"; without the extras or the article, the
		// lines below throw.
		article = (Article) getIntent().getExtras().get("article");
		km = article.getKm();
		// The action bar layout must be in place before initView looks up the title and icon
		// views.
		initActionBar(R.layout.action_bar_act_detail);
		initView();
		initListener();
		initData();

		// A cache miss gives an empty cacheTime, so the server is asked for the full detail. A hit
		// replaces article with the cached copy before the request is built.
		cacheHelper.openObject("Article" + article.getAid(), new CacheHelper.CacheListener<Article>() {

			@Override
			public void onRead(Article object) {
				String cacheTime = "";
				if (object != null) {
					article = object;
					cacheTime = article.getCacheTime();
				}
				loadArticleDetail(cacheTime);
			}
		});

		if (!CollectionUtils.isNonempty(fragments)) {
			fragments.add(new ContentFragment());
			fragments.add(new TipListFragment());
			fragments.add(new QuestionListFragment());
			fragments.add(new ActStaticListFragment());
		}
	}

	private void initView() {
		actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
		actionbarTitle.setText("场所详情");

		leftIV = (ImageView) findViewById(R.id.left);
		leftIV.setVisibility(View.VISIBLE);
		leftParent = findViewById(R.id.left_parent);
		rightIV = (ImageView) findViewById(R.id.right1);
		rightIV2 = (ImageView) findViewById(R.id.right2);
		leftParent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		appointmentIV = (ImageView) findViewById(R.id.appointment);
		timeTV = (TextView) findViewById(R.id.act_time);
		addressContainer = findViewById(R.id.item_address_container);
		phoneContainer = findViewById(R.id.item_phone_container);
		phoneTV = (TextView) findViewById(R.id.item_phone);

		imagesLayout = (TopViewPagerLayout) findViewById(R.id.act_image_layout);
		// The banner is width × 33/64 in integer math, e.g. 1080 px wide gives 35640/64 = 556 px
		// high.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width * 33 / 64);
		imagesLayout.setLayoutParams(params);
		priceRL = (RelativeLayout) findViewById(R.id.price_rl);
		priceTV = (TextView) findViewById(R.id.item_price);
		orderBT = (Button) findViewById(R.id.place_buy_btn);

		titleTV = (TextView) findViewById(R.id.item_title);
		addressLineTV = (TextView) findViewById(R.id.tv);
		titleTV.getPaint().setFakeBoldText(true);// 加粗
		addressTV = (TextView) findViewById(R.id.act_address);

		kmView = (TextView) findViewById(R.id.act_distance);
		// Shows the title from the intent article right away, before the server reply.
		titleTV.setText(article.getTitle());

		lineContentWV = (WebView) findViewById(R.id.line_wv_content);
		lineContentWV.getSettings().setDefaultFontSize(15);
		UIHelper.addWebImageShow(this, lineContentWV);

		actNoscrollListview = (NoScrollListView) findViewById(R.id.place_noscroll_listview);

		oldTimeActTV = (TextView) findViewById(R.id.old_time_act_tv);

		yueBTN = (Button) findViewById(R.id.but_yue);
	}

	private void initListener() {
		rightIV.setOnClickListener(this);
		rightIV2.setOnClickListener(this);
		kmView.setOnClickListener(this);
		orderBT.setOnClickListener(this);
		oldTimeActTV.setOnClickListener(this);
		yueBTN.setOnClickListener(this);
		// Returning true stops the WebView from following any link in the content.
		lineContentWV.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});

		actNoscrollListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This local shadows the field and opens the tapped related article's own detail
				// screen.
				Article article = (Article) parent.getItemAtPosition(position);
				if (null != article) {
					UIHelper.startActDetailActivity(PlaceNewDetailActivity.this, article);
				}

			}
		});
	}

	private void initData() {
		if (article != null) {
			// Empty address or time views are hidden here; onSuccess shows them again if the
			// server supplies values.
			if (StringUtils.isEmpty(article.getAddress())) {
				addressTV.setVisibility(View.GONE);
			} else {
				addressTV.setText(article.getAddress());
			}

			if (StringUtils.isEmpty(article.getTime())) {
				timeTV.setVisibility(View.GONE);
			} else {
				timeTV.setText(article.getTime());
			}

			// Only warns when offline; the detail request is still sent.
			if (!app.isNetworkConnected()) {
				UIHelper.showToastShort(PlaceNewDetailActivity.this, getString(R.string.network_not_connected));
			}

			activityActAdapter = new ActivityActAdapter(PlaceNewDetailActivity.this, activityActist);
			actNoscrollListview.setAdapter(activityActAdapter);
		}
	}

	private void loadArticleDetail(String cacheTime) {
		if (article != null) {
			loadDialog.show();
			User user = TokenUtils.getUser();
			// Assumes TokenUtils.getUser() returns a user. The GET (method 0) is tagged 1001, so
			// onSuccess/onError handle it in their first case.
			String url = Constants.API_ROOT + "pyapi/nearby/detail.do?rid=" + user.getRid() + "&locId="
					+ article.getAid() + "&userId=" + user.getUserId() + "&cacheTime=" + cacheTime;
			StringRequest request = new StringRequest(0, url, listener);
			app.addRequestQueue(1001, request, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 分享
		case R.id.right2:
			// isDestory blocks sharing once the screen is being torn down; the share uses the web
			// article link and share type 3.
			if (!isDestory && article != null) {
				String linkUrl = Constants.OPEN_URL + "web/article/" + article.getAid() + ".do";
				OplatformUtil.showShareSDKModle(this, article.getTitle(), article.getTitle()
						+ getString(R.string.app_sharing), Constants.IMG_ROOT + article.getBigLogo(), linkUrl,
						article.getAid(), 3);
			}
			break;
		// 收藏
		case R.id.right1:
			// The icon, flag and toast change at once, before the server answers; onError reverts
			// them if the request fails.
			if (app.isLogin(PlaceNewDetailActivity.this)) {
				if (!isCollected) {
					collect();
					UIHelper.showToastShort(this, "收藏成功");
					rightIV.setImageResource(R.drawable.icon_collect_heart_white);
					isCollected = true;
				} else {
					unCollect();
					UIHelper.showToastShort(this, "取消收藏");
					rightIV.setImageResource(R.drawable.icon_collect_heart);
					isCollected = false;
				}
			}
			break;
		case R.id.act_distance:
			// The map opens after a 700 ms delay. Lat/lng may be zero here only if onSuccess has
			// not hidden the view yet.
			kmView.postDelayed(new Runnable() {

				@Override
				public void run() {
					UIHelper.startMapActivity(PlaceNewDetailActivity.this, article.getAddress(), article.getTitle(),
							article.getLat(), article.getLng());
					addressContainer.setClickable(true);

				}
			}, 700);

			break;
		// 往期活动
		case R.id.old_time_act_tv:
			UIHelper.starPastActListActivity(this, article.getAid());
			break;
		// 预 定
		case R.id.place_buy_btn:
			order();
			break;
		// 约
		case R.id.but_yue:
			if (app.isLogin(this)) {
				UIHelper.startPartnerPostActivity(this, article, 2);
			}
			break;
		}
	}

	private void order() {
		if (article != null) {
			// When needLogin is 1, an unlogged user stops here and nothing is recorded.
			if (article.getNeedLogin() == 1) {
				if (!app.isLogin(PlaceNewDetailActivity.this))
					return;
			}
			int canBuyCode = article.getCanBuy();
			// The aid is written to the private preference under "article" for every canBuy code,
			// including 8 and unknown codes.
			app.getPrivatePreference().edit().putString("article", article.getAid()).commit();
			switch (canBuyCode) {
			case 1:// 外链购买
				String url = OrderApi.getOrderUrl(article.getUrl(), article.getAid(), "app", true);
				UIHelper.startWebToPayActivity(this, "预定", url, null);
				break;
			case 2:// 直接购买
			case 4:// 电话购买
				UIHelper.startOrderActivity(this, article, true);
				break;
			case 3:// 预约购买
				if (CollectionUtils.isNonempty(article.getPay()))
					UIHelper.startOrderComfirmActivity(this, article.getPay().get(0), article.getAid());
				break;
			case 5:// 电话预定
				// Uses only the first number; a null or empty phone list throws here or in the
				// dialog callback.
				final String[] phoneList = article.getPhoneList();
				UIHelper.showSimpleDialog(PlaceNewDetailActivity.this, "预定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Uri uri = Uri.parse("tel:" + phoneList[0]);
						// ACTION_CALL places the call directly. action(5, 0) then records the call
						// as an operation.
						Intent intent = new Intent(Intent.ACTION_CALL, uri);
						startActivity(intent);
						action(5, 0);
					}
				}, null, "呼叫", "取消", phoneList[0]);
				break;
			case 6:// 单项目购买
				// Single-item purchase takes the first Pay entry for both the order URL and the
				// pay screen.
				if (CollectionUtils.isNonempty(article.getPay())) {
					url = OrderApi.getOrderUrl(article.getAid(), article.getPay().get(0).getPid(), true);
					UIHelper.startWebToPayActivity(this, "预定", url, article.getPay().get(0));
				}
				break;
			case 7:// 单项目活动 代付（管家）
			case 9:// 多项目活动 代付（管家）
				UIHelper.startOrderActivity(this, article, 1, true);
				break;
			case 8:// 已售罄
				UIHelper.showToastShort(this, "已售罄");
				break;
			// Other codes do nothing beyond the preference write above.
			default:
				break;
			}
		}
	}

	/**
	 * 提交对当前场所的操作记录
	 * 
	 * @param type
	 *            操作类型
	 * @param cancle
	 *            是否取消
	 */
	private void action(int type, int cancle) {
		if (article != null) {
			// POST (method 1) tagged 1006; the listener has no case for it, so replies are
			// ignored.
			String url = UserApi.getActionUrl(app, article.getAid(), type, cancle);
			StringRequest request = new StringRequest(1, url, listener);
			app.addRequestQueue(1006, request, this);
		}
	}

	// 收藏
	private void collect() {
		if (article != null) {
			// Collect is a GET (method 0) with type 4 and "act"; unCollect below uses method 3
			// with the same type.
			String url = UserApi.getHasCollectUrl(app, article.getAid(), 4, "act");
			StringRequest request = new StringRequest(0, url, listener);
			app.addRequestQueue(1004, request, this);
		}
	}

	// 取消收藏
	private void unCollect() {
		if (article != null) {
			String url = UserApi.getUnCollectUrl(app, article.getAid(), 4);
			StringRequest request = new StringRequest(3, url, listener);
			app.addRequestQueue(1005, request, this);
		}
	}

	/**
	 * Set in onDestroy so that late share clicks are ignored.
	 */
	private boolean isDestory = false;

	@Override
	protected void onDestroy() {
		// Records a type-4 action on every destroy, before the flag is set and the dialog is
		// closed.
		action(4, 0);
		isDestory = true;
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// If this is the only tracked activity, back opens the main screen instead of leaving the
		// app.
		if (ActivitysManagement.getManagement().getActivityCount() == 1)
			UIHelper.startMainActivity(this);
		else
			super.onBackPressed();
	}
}
