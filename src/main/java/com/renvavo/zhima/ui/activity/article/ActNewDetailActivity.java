/*
 * Shows the detail page of an event article and lets the user share, bookmark, order it or grab a
 * discounted ticket. The article passed in the intent is drawn at once, then replaced by any
 * cached copy, whose cache time goes out with a request for fresh detail. One shared listener
 * handles every response, dispatching on the request code: 1001 detail, 1004 bookmark, 1005 remove
 * bookmark, 1006 action report, 1007 ticket grab. The detail response fills the header views,
 * rewrites the cache and updates the three tab fragments. Bookmark toggles change the UI first and
 * roll back if the server disagrees or the request fails.
 */
package com.renvavo.zhima.ui.activity.article;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.TabPageIndicator;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.AppException;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.bean.QiangPiao;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.ArticleApi;
import com.renvavo.zhima.net.OrderApi;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.oplatform.OplatformUtil;
import com.renvavo.zhima.ui.activity.BaseScrotabFragmentActivity;
import com.renvavo.zhima.ui.fragment.ContentFragment;
import com.renvavo.zhima.ui.fragment.list.QuestionListFragment;
import com.renvavo.zhima.ui.fragment.list.TipListFragment;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.qp.QiangPiaoLayout;
import com.renvavo.zhima.ui.widget.qp.QiangPiaoTimer;
import com.renvavo.zhima.ui.widget.scrollvp.ObservableScrollView;
import com.renvavo.zhima.ui.widget.topvp.TopViewPagerLayout;

import java.util.ArrayList;
import java.util.List;

public class ActNewDetailActivity extends BaseScrotabFragmentActivity implements
		View.OnClickListener {

	private View phoneContainer;

	/**
	 * Set in onDestroy; the share click checks it so a share panel is not opened for a finished
	 * activity.
	 */
	private boolean isDestory = false;
	/**
	 * Holds the shown bookmark state. It is set from the server's collect flag on load, flipped as
	 * soon as the icon is clicked, and rolled back by the 1004/1005 handlers or onError.
	 */
	private boolean isCollected = false;
	/**
	 * Starts as the intent extra, is replaced by the cached copy if one exists, then by the parse
	 * result of each detail response.
	 */
	private Article article;

	private TextView timeTV;
	private TextView categoryTV;
	private TextView addressTV;
	private ImageView appointmentIV;
	private ImageView actArrowIV;
	private TextView addressTitleTV;
	private TextView phoneTV;
	private LinearLayout priceLL;
	private TextView oriPriceTV;
	private TextView discountTV;
	private TextView saleCountTV;
	private TextView addressLineTV;
	private Button orderBT;
	private Button yueBTN;
	
	//抢票倒计时序布局
	private QiangPiaoLayout mQiangPiaoLayout;
	
	/**
	 * First grab-ticket entry of the loaded article. The 1007 success path relies on it through
	 * order(true); the grab listener that leads there is attached only after this field is
	 * assigned.
	 */
	private QiangPiao qiangPiao;

	private TextView titleTV;
	private ImageView catImage;
	private LinearLayout addressLL;
	private ViewPager pager;
	private TabPageIndicator indicator;

	private TopViewPagerLayout imagesLayout;
	
	private View addressContainer;

	/**
	 * Screen width in pixels, read in onCreate before initView so the image header can be sized
	 * from it.
	 */
	private int width;
	private TextView kmView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions catOptions;
	/**
	 * Article cache keyed by "Article" plus the aid. It is read once in onCreate and rewritten
	 * after each parsed detail response.
	 */
	private CacheHelper<Article> cacheHelper = new CacheHelper<Article>();
	/**
	 * The three tab pages, in the same order as TITLES.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private LoadingDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Tab titles, matched by position to the fragments added below.
		TITLES = new String[] { "详情", "贴士", "咨询" };

		setContentView(R.layout.activity_scrollable_actdetail);

		loadDialog = new LoadingDialog(this, R.style.loading_dialog);

		catOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_img_category)
				.showImageForEmptyUri(R.drawable.icon_default_img_category)
				.showImageOnFail(R.drawable.icon_default_img_category)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		width = ActivitysManagement.getManagement()
				.displayMetrics(ActNewDetailActivity.this).widthPixels;

		// The extra key is spelled as it stands here. The article must be present, because
		// initView and the cache key read it without a null check.
		article = (Article) getIntent().getExtras().get("acticle");
		initActionBar(R.layout.action_bar_act_detail);

		// Views must be looked up before listeners are attached and before initData writes to
		// them.
		initView();
		initListener();
		initData();

		// A cached article replaces the intent copy and sends its own cache time with the request.
		// With no cache entry, an empty cache time is sent instead. The detail request is issued
		// from inside this callback, so it always follows the cache read.
		cacheHelper.openObject("Article" + article.getAid(),
				new CacheHelper.CacheListener<Article>() {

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

		// Pages are added only when the list is empty, so a second run over a filled list would
		// not add duplicates.
		if (!CollectionUtils.isNonempty(fragments)) {
			fragments.add(new ContentFragment());
			fragments.add(new TipListFragment());
			fragments.add(new QuestionListFragment());
		}

		initTabs(fragments, pager, indicator);
	}

	@Override
	protected String getAnalytics() {
		// Reports the action bar title, which initView sets to a fixed string.
		return actionbarTitle.getText().toString();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
		actionbarTitle.setText("活动详情");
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
		obScrollView = (ObservableScrollView) findViewById(R.id.content_scv);
		headerView = findViewById(R.id.header_layout);
		timeTV = (TextView) findViewById(R.id.act_time);

		phoneContainer = findViewById(R.id.item_phone_container);
		phoneTV = (TextView) findViewById(R.id.item_phone);
		appointmentIV = (ImageView) findViewById(R.id.appointment);
		imagesLayout = (TopViewPagerLayout) findViewById(R.id.act_image_layout);
		// Keeps the image header at a 64:33 aspect ratio. For example, a width of 1080 gives 1080
		// * 33 / 64 = 556 pixels of height after integer division.
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(width, width * 33 / 64);
		imagesLayout.setLayoutParams(params);
		priceLL = (LinearLayout) findViewById(R.id.price_ll);
		oriPriceTV = (TextView) findViewById(R.id.ori_price_tv);
		// The original price is struck through, because the discounted price is shown next to it.
		oriPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		discountTV = (TextView) findViewById(R.id.discount_tv);
		saleCountTV = (TextView) findViewById(R.id.sale_count_tv);

		titleTV = (TextView) findViewById(R.id.item_title);
		titleTV.getPaint().setFakeBoldText(true);
		// The title comes from the intent article, so it shows before any network response.
		titleTV.setText(article.getTitle());

		categoryTV = (TextView) findViewById(R.id.tv_category);
		addressContainer = findViewById(R.id.item_address_container);
		addressTV = (TextView) findViewById(R.id.act_address);

		addressLL = (LinearLayout) findViewById(R.id.address_ll);
		addressTitleTV = (TextView) findViewById(R.id.item_address_title);
		actArrowIV = (ImageView) findViewById(R.id.act_arrow);
		kmView = (TextView) findViewById(R.id.act_distance);
		addressLineTV = (TextView) findViewById(R.id.tv);
		catImage = (ImageView) findViewById(R.id.image_head);

		pager = (ViewPager) findViewById(R.id.tab_pager);
		indicator = (TabPageIndicator) findViewById(R.id.tab_indicator);

		orderBT = (Button) findViewById(R.id.order);
		yueBTN = (Button) findViewById(R.id.but_yue);
		
		mQiangPiaoLayout = (QiangPiaoLayout) findViewById(R.id.wq_act_detail);

	}

	private void initListener() {
		rightIV.setOnClickListener(this);
		rightIV2.setOnClickListener(this);
		kmView.setOnClickListener(this);
		addressContainer.setOnClickListener(this);
		orderBT.setOnClickListener(this);
		yueBTN.setOnClickListener(this);
	}

	/**
	 * Empty fields are hidden from the intent data first; the 1001 handler shows them again if the
	 * fresh detail has them. The offline toast only informs the user and does not stop the detail
	 * request.
	 */
	private void initData() {
		if (article != null) {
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

			if (!app.isNetworkConnected()) {
				UIHelper.showToastShort(ActNewDetailActivity.this,
						this.getString(R.string.network_not_connected));
			}
		}
	}

	private void loadArticleDetail(final String cacheTime) {
		if (article != null) {
			loadDialog.show();
			User user = TokenUtils.getUser();

			// The URL carries the article id, the user's rid and id, and the cache time from the
			// cache read. The loading dialog shown above is dismissed by the 1001 branches of
			// onSuccess and onError.
			String url = Constants.API_ROOT + "info/" + article.getAid() + ".do?rid="
					+ user.getRid() + "&userId=" + user.getUserId()
					+ "&cacheTime=" + cacheTime;

			StringRequest request = new StringRequest(0, url, listener);
			// Code 1001 sends the response to the detail branch of the shared listener.
			app.addRequestQueue(1001, request, this);
		}
	}

	private void collect() {
		if (article != null) {
			String url = UserApi.getHasCollectUrl(app, article.getAid(), 0,
					"act");
			StringRequest request = new StringRequest(0, url, listener);
			// Code 1004 sends the server's status to the branch that undoes the bookmark icon on
			// failure.
			app.addRequestQueue(1004, request, this);
		}
	}

	private void unCollect() {
		if (article != null) {
			String url = UserApi
					.getUnCollectUrl(app, article.getAid(),0);
			StringRequest request = new StringRequest(3, url,
					listener);
			// Code 1005 sends the response to the mirror-image branch that restores the bookmarked
			// icon.
			app.addRequestQueue(1005, request, this);
		}
	}
	
	
	private void asyncQiang() {
		// Runs only for a logged-in user. The dialog is closed by the 1007 branches of onSuccess
		// and onError.
		if (article != null && app.isLogin(ActNewDetailActivity.this)) {
			loadDialog.show();
			User user = TokenUtils.getUser();

			String url = ArticleApi.getQiangPiaoUrl(user.getRid(),
					article.getAid(), user.getUserId());
			StringRequest request = new StringRequest(0, url, listener);
			app.addRequestQueue(1007, request, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right2:
			if (!isDestory && article != null) {
				// The shared link is built from the article id. The big logo is used as the share
				// image.
				String linkUrl = Constants.OPEN_URL + "web/article/"
						+ article.getAid() + ".do";
				OplatformUtil.showShareSDKModle(this, article.getTitle(), article.getTitle()+this.getString(R.string.app_sharing),
						Constants.IMG_ROOT + article.getBigLogo(), linkUrl,
						article.getAid(), 3);
			}
			break;
		case R.id.right1:
			if (!app.isLogin(this)) {
				return;
			}
			// The icon, toast and flag flip at once; the 1004/1005 handlers and onError restore them
			// when the server does not confirm.
			if (!isCollected) {
				collect();
				UIHelper.showToastShort(ActNewDetailActivity.this, "收藏成功");
				rightIV.setImageResource(R.drawable.icon_collect_heart_white);
				isCollected = true;
			} else {
				unCollect();
				UIHelper.showToastShort(ActNewDetailActivity.this, "取消收藏");
				rightIV.setImageResource(R.drawable.icon_collect_heart);
				isCollected = false;
			}
			break;
		case R.id.item_address_container:
			// Opens the place page only when the article has a location id. A new Article carrying
			// that id as its aid stands for the place.
			if (!TextUtils.isEmpty(article.getLocId())) {
				Article loc = new Article();
				loc.setAid(article.getLocId());
				UIHelper.startPlaceDetailActivity(this, loc);
			}
			break;
		case R.id.act_distance:
			// The map opens after 700 ms with the article's address, title and coordinates. The
			// address container is also made clickable again at that point.
			kmView.postDelayed(new Runnable() {

				@Override
				public void run() {
					UIHelper.startMapActivity(
							ActNewDetailActivity.this,
							article.getAddress(),
							article.getTitle(),
							article.getLat(),
							article.getLng());
					addressContainer.setClickable(true);
				}
			}, 700);
			break;
		case R.id.order:
			if(app.isLogin(this)){
			// Ordering from the button always goes through the normal purchase flow, not the
			// grab-ticket price.
			order(false);
			}
			break;
		case R.id.but_yue:
			if(app.isLogin(this)){
				UIHelper.startPartnerPostActivity(this, article,1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Proceeds when the article does not require login, or when the user is logged in. Both paths
	 * store the article id under the key "article" in private preferences before leaving the
	 * screen.
	 */
	private void order(boolean benefit) {
		if (article.getNeedLogin() != 1 || app.isLogin(this)) {
			// The grab-ticket path builds a single-quantity payment, min and max both 1, from the
			// grabbed ticket's policy, name, prices and pid.
			if (benefit) {
				app.getPrivatePreference().edit()
						.putString("article", article.getAid()).commit();
				Pay pay = new Pay();
				pay.setMaxT(1);
				pay.setMinT(1);
				pay.setPolicyName(qiangPiao.getPolicyName());
				pay.setTicketName(qiangPiao.getTicketName());
				pay.setPrice(qiangPiao.getPrice());
				pay.setTcPrice(qiangPiao.getTcPrice());
				pay.setPid(qiangPiao.getPid());
				UIHelper.startOrderComfirmActivity(this, pay,
						article.getAid());
				return;
			} 
			int canBuyCode = article.getCanBuy();
			app.getPrivatePreference().edit()
					.putString("article", article.getAid()).commit();
			// The server's canBuy code picks the flow. 1 opens a web order page from the article
			// URL. 2 and 4 open the order screen. 3 confirms the first payment option. 8 only
			// reports sold out. 5 offers to call the first phone number. 6 opens web payment for
			// the first payment option's pid. 7 and 9 open the order screen with the extra
			// argument 1. Any other code does nothing.
			switch (canBuyCode) {
			case 1:
				String url = OrderApi.getOrderUrl(article.getUrl(),
						article.getAid(), "app",false);
				UIHelper.startWebToPayActivity(this, "预定", url, null);
				break;
			case 2:
			case 4:
				UIHelper.startOrderActivity(this, article,false);
				break;
			case 3:
				if (CollectionUtils.isNonempty(article.getPay())) {
					UIHelper.startOrderComfirmActivity(this, article
							.getPay().get(0), article.getAid());
				}
				break;
			case 8:
				UIHelper.showToastShort(ActNewDetailActivity.this,
						"已售罄");
				break;
			case 5:
				final String[] phoneList = article.getPhoneList();
				UIHelper.showSimpleDialog(this, "预定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// This branch places the call with ACTION_CALL when the dialog's
								// positive button is tapped. The phone rows elsewhere use the dial
								// action instead.
								Uri uri = Uri.parse("tel:" + phoneList[0]);
								Intent intent = new Intent(Intent.ACTION_CALL,
										uri);
								startActivity(intent);
							}
						}, null, "呼叫", "取消", phoneList[0]);
				break;
			case 6:
				if (CollectionUtils.isNonempty(article.getPay())) {
					url = OrderApi.getOrderUrl(article.getAid(), article
							.getPay().get(0).getPid(),false);
					UIHelper.startWebToPayActivity(this, "预定", url, article
							.getPay().get(0));
				}
				break;
			case 7:
			case 9:
				UIHelper.startOrderActivity(this, article, 1,false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends the given type and cancel flag with code 1006. The shared listener has no 1006 case,
	 * so the response is ignored.
	 */
	private void action(int type, int cancle) {
		if (article != null) {
			String url = UserApi.getActionUrl(app, article.getAid(), type,
					cancle);
			StringRequest request = new StringRequest(1, url, listener);
			app.addRequestQueue(1006, request, this);
		}
	}

	@Override
	protected void onDestroy() {
		// Action type 4 is reported on every destroy, before the destroy flag is set.
		action(4, 0);
		isDestory = true;
		// The loading dialog is cancelled so that it does not outlive the activity.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (!onBackPressedListener()) {
			// When this is the only tracked activity, going back opens the main screen instead of
			// leaving the app with nothing open.
			if (ActivitysManagement.getManagement().getActivityCount() == 1) {
				UIHelper.startMainActivity(this);
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * One listener serves every request of this activity; the what value is the code passed to
	 * addRequestQueue.
	 */
	RequestListener<String> listener = new RequestListener<String>() {

		@Override
		protected void onSuccess(int what, String response) {
			switch (what) {
			// 活动详情
			case 1001:
				try {
					// The parser receives the current article along with the response. A null
					// result means the detail could not be parsed.
					article = ParseUtils.parseArticle(article, response);
					if (article == null) {
						loadDialog.cancel();
						UIHelper.showToastShort(
								ActNewDetailActivity.this,
								ActNewDetailActivity.this
										.getString(R.string.xml_parser_failed));
						ActNewDetailActivity.this.finish();
						// Leaves the switch before estimateViews; the dialog was already cancelled
						// above and the activity is finishing.
						break;
					} else {
						// The fragments are refreshed first, then the article is cached, so the
						// next opening starts from this copy and its cache time.
						onUpdateFragments(article);

						cacheHelper.saveObject(
								"Article" + article.getAid(), article);
						imageLoader.displayImage(Constants.CAT_IMG_ROOT + article.getCatLogo(), catImage, catOptions);

						// The big logo is always the first slide, followed by any extra pictures.
						List<String> images = new ArrayList<String>();
						images.add(article.getBigLogo());
						if (CollectionUtils.isNonempty(article.getPics())) {
							images.addAll( article.getPics());
						}
						ViewPager imagePager = (ViewPager) findViewById(R.id.imageswitcher_pager);
						CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.imageswitcher_indicator);
						imagesLayout.drawImageViews(images, imagePager,indicator);

						categoryTV.setText(article.getCategory());

						if (!TextUtils.isEmpty(article.getTime())) {
							timeTV.setVisibility(View.VISIBLE);
							timeTV.setText(article.getTime());
						}

						if (!TextUtils.isEmpty(article.getAddress())) {
							addressTV.setVisibility(View.VISIBLE);
							addressTV.setText(article.getAddress());
						} else {
							addressTV.setVisibility(View.GONE);
						}
						if (!TextUtils.isEmpty(article.getLocName())) {
							addressTitleTV.setVisibility(View.VISIBLE);
							addressTitleTV.setText(article.getLocName());
						} else {
							addressTitleTV.setVisibility(View.GONE);
						}

						if (TextUtils.isEmpty(article.getLocId())) {
							actArrowIV.setVisibility(View.INVISIBLE);
						}
						if (TextUtils.isEmpty(article.getLocName())
								&& TextUtils.isEmpty(article.getAddress())) {
							addressLL.setVisibility(View.GONE);
						}

						// The order button appears only for a positive canBuy code. A blank buy
						// name falls back to a default label, and code 8 greys the button.
						if (article.getCanBuy() > 0) {
							String btnname = article.getBuyName();
							if (orderBT != null) {
								orderBT.setText(TextUtils.isEmpty(btnname)? "马上预定":btnname);
								orderBT.setVisibility(View.VISIBLE);
								if (article.getCanBuy() == 8) {
									//已售罄
									orderBT.setBackgroundColor(getResources().getColor(R.color.text_gray_light));
								}
							}
						}

						// The price row shows, in order of preference, the first grab ticket with
						// a countdown started from the server time, the buy price with a yen
						// prefix, or nothing at all.
						if (CollectionUtils.isNonempty(article.getQiangpiao())) {
							qiangPiao = article.getQiangpiao().get(0);
							
							
							QiangPiaoTimer.getInstace().handleQiangPiaoLayout(qiangPiao, mQiangPiaoLayout);
							
							QiangPiaoTimer.getInstace().startCountDown(article.getServerTime());
							
							// Tapping grab in the countdown layout sends request 1007.
							mQiangPiaoLayout.setOnQiangPiaoListener(new QiangPiaoLayout.OnQiangPiaoListener() {
								
								@Override
								public void onQiang() {
									asyncQiang();
								}
							});
							discountTV.setText(qiangPiao.getQpname());
							oriPriceTV.setText(qiangPiao.getPrice());
						} else if (article.getBuyPrice() != null) {
							oriPriceTV.setText("￥"
									+ article.getBuyPrice().getOriPrice());
							discountTV.setText("￥"
									+ article.getBuyPrice().getNowPrice());
						} else {
							priceLL.setVisibility(View.GONE);
						}

						if (article.getSaleCount() > 0) {
							saleCountTV.setVisibility(View.VISIBLE);
							// Appends the count to whatever text the view already holds from the
							// layout.
							saleCountTV.append(article.getSaleCount() + "");
						} else {
							saleCountTV.setVisibility(View.GONE);
						}

						// The phone row appears only if the number is numeric once hyphens are
						// removed. For example, "010-1234" becomes "0101234", which passes the
						// check.
						if (StringUtils.isNumeric(article.getPhone().replace(
								"-", ""))) {
							phoneContainer.setVisibility(View.VISIBLE);
							// When preOrder is 1, the row itself is not clickable and the
							// appointment icon opens the dialer. Otherwise the plain phone icon is
							// shown. In both cases a long press on the row dials the number.
							if (article.getPreOrder() != 1) {
								findViewById(R.id.act_phone).setVisibility(
										View.VISIBLE);
							} else {
								phoneContainer.setClickable(false);
								appointmentIV.setVisibility(View.VISIBLE);
								appointmentIV
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent phoneIntent = new Intent(
														"android.intent.action.DIAL",
														Uri.parse("tel:"
																+ article
																		.getPhone()));
												startActivity(phoneIntent);

											}
										});
							}
							phoneTV.setText(article.getPhone());
							phoneContainer
									.setOnLongClickListener(new View.OnLongClickListener() {

										@Override
										public boolean onLongClick(View v) {
											Intent phoneIntent = new Intent(
													"android.intent.action.DIAL",
													Uri.parse("tel:"
															+ article
																	.getPhone()));
											startActivity(phoneIntent);
											return true;
										}
									});
						}

						// The distance and map entry are hidden only when both coordinates are
						// zero or negative.
						if (article.getLat() <= 0.0 && article.getLng() <= 0.0) {
							kmView.setClickable(false);
							kmView.setVisibility(View.GONE);
							addressLineTV.setVisibility(View.GONE);
						}

						if (article.getCollect() == 1) {
							isCollected = true;
							rightIV.setImageResource(R.drawable.icon_collect_heart_white);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				estimateViews();
				loadDialog.cancel();
				break;
			// 收藏
			case 1004:
				JSONObject resultObjCollect = (JSONObject) JSON.parse(response);
				if (resultObjCollect != null) {
					// Any status other than 1 reverts the optimistic bookmark. Status -2
					// additionally logs the user out and sends them to login.
					int status = resultObjCollect.getInteger("status");
					if (status != 1) {
						isCollected = false;
						rightIV.setImageResource(R.drawable.icon_collect_heart);
					}
					if (status == -2) {// 登陆过期
						app.logout();
						UIHelper.showToastShort(ActNewDetailActivity.this.app,
								"您的登录已过期，请重新登录！");
						UIHelper.startLoginActivity(ActNewDetailActivity.this);
					}
				}
				break;
			// 取消收藏
			case 1005:
				JSONObject resultObjUncollect = (JSONObject) JSON
						.parse(response);
				if (resultObjUncollect != null) {
					// Mirrors 1004: a failed removal shows the item as bookmarked again.
					int status = resultObjUncollect.getInteger("status");
					if (status != 1) {
						isCollected = true;
						rightIV.setImageResource(R.drawable.icon_collect_heart_white);
					}
					if (status == -2) {// 登陆过期
						app.logout();
						UIHelper.showToastShort(ActNewDetailActivity.this.app,
								"您的登录已过期，请重新登录！");
						UIHelper.startLoginActivity(ActNewDetailActivity.this);
					}
				}
				break;
			case 1007:
				JSONObject qiangResult = null;
				try {
					// A parse failure is reported through AppException and leaves the result null.
					// In that case only the dialog is cancelled.
					qiangResult =  (JSONObject) JSON.parse(response);
				} catch (Exception e) {
					AppException.json(e);
				}
				if (qiangResult != null) {
					int status = qiangResult.getInteger("status");
					String reason = qiangResult.getString("reason");
					// Status 11 goes straight to order confirmation with the grabbed ticket.
					// Status -2 asks for login. Status 15 opens the share screen. Any other status
					// shows the server's reason.
					if (status == 11) {// 抢票成功
						order(true);
						UIHelper.showToastWithYellow(app, reason);
					} else if (status == -2) {// 登录过期
						UIHelper.showToastWithYellow(app, reason);
						UIHelper.startLoginActivity(ActNewDetailActivity.this);
					} else if (status == 15) {// 需要分享
						UIHelper.startQiangPiaoShare(ActNewDetailActivity.this);
					} else {// 其他的错误
						UIHelper.showToastWithYellow(app, reason);
					}
				}
				loadDialog.cancel();
				break;
			default:
				break;
			}
		}

		@Override
		protected void onError(int what, int code, String response) {
			if (what == 1001) {
				estimateViews();
				loadDialog.cancel();
				UIHelper.showToastShort(ActNewDetailActivity.this,
						ActNewDetailActivity.this
								.getString(R.string.network_not_connected));
			} else if (what == 1004 || what == 1005) {
				// Restores the state from before the click: a failed bookmark (1004) leaves it
				// false, and a failed removal (1005) leaves it true.
				isCollected = what == 1005;
				rightIV.setImageResource(isCollected ? R.drawable.icon_collect_heart_white
						: R.drawable.icon_collect_heart);
			} else if (what == 1007) {
				loadDialog.cancel();
			}
		};
	};

	@Override
	protected Fragment getPagerItem(int arg0, Fragment f) {
		// Each page receives its tab index, the "act" category flag and the article as it stands
		// when this is called.
		Bundle args = new Bundle();
		args.putInt("currentType", arg0);
		args.putString("catFlag", "act");
		args.putSerializable("article", article);
		f.setArguments(args);
		return f;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 101 resets the fragments; every other result
		// is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
				onResetFragments(requestCode, data);
				break;
			default:
				break;
			}
		}
	}

}
