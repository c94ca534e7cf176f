/*
 * Shows the detail screen for one article that arrives in the launching intent under "act". Title,
 * time and address are filled from that object first. A cached copy is then read by aid, and the
 * full detail is requested with the cached copy's cacheTime; a parsed reply rebuilds the pager,
 * price, phone, rating, HTML bodies, order button and recommendations. One RequestListener field
 * handles every reply by switching on the tag given to addRequestQueue. The order button
 * dispatches on the article's canBuy code, and a CommentReceiver registered in onCreate and
 * unregistered in onDestroy refreshes the comment label.
 */
package com.renvavo.zhima.ui.activity.article;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.AppException;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Comment;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.bean.QiangPiao;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.ArticleApi;
import com.renvavo.zhima.net.CommentApi;
import com.renvavo.zhima.net.OrderApi;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.oplatform.OplatformUtil;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.RecommendWidget;
import com.renvavo.zhima.ui.widget.qp.QiangPiaoLayout;
import com.renvavo.zhima.ui.widget.topvp.TopViewPagerLayout;

import java.util.ArrayList;
import java.util.List;

public class ActDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView appointmentIV;

	/**
	 * Built in onCreate and used only for comment avatars: the default avatar shows while loading,
	 * for an empty URI and on failure.
	 */
	private DisplayImageOptions optionsAvater;

	private TopViewPagerLayout imagesLayout;
	private TextView timeTV, titleTV;
	private TextView priceTV;
	private WebView abstractTV;
	// 地址
	private View addressContainer;
	private TextView addressTV, kmView;
	// 阅读数
	private TextView loveView;
	// 等级
	private RatingBar ratingBar;
	// 活动更多介绍
	private TextView moreTV;

	// 电话
	private View phoneContainer;
	private TextView phoneTV;

	private Button orderBT;
	private Button commentBT;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Copied from the intent's article in onCreate; only whether it is null matters, since
	 * initData sets the distance label only when it is non-null.
	 */
	private Double km;

	// 评论体
	private LinearLayout commentContainerView;
	private View commentMoreView;
	// 评论楼体
	private View commentContainerLL;
	/**
	 * Replaced by the parsed list on each 1003 reply.
	 */
	private List<Comment> hotComments = new ArrayList<Comment>();
	// 预定须知
	private WebView tipsTV;
	private View tipsContainer;

	// 是否关注
	private boolean isCollected = false;
	/**
	 * Set in onDestroy; after that the share click returns without doing anything.
	 */
	private boolean isDestory = false;

	// 屏幕宽度
	private int width;
	private View relcomLayout;
	private RecommendWidget recWidget;

	/**
	 * Keyed by "Article" plus the aid: written after each detail reply that parses, and read once
	 * in initData.
	 */
	private CacheHelper<Article> cacheHelper = new CacheHelper<Article>();

	/**
	 * Starts as the intent's object, then is replaced by the cached copy when one exists, and then
	 * by the parsed detail reply. Click handlers and the receiver use whichever object is current.
	 */
	private Article article;
	/**
	 * Read by order(true) when it builds the discounted Pay.
	 */
	private QiangPiao qiangPiao;
	private QiangPiaoLayout qiangPiaoCD;
	/**
	 * Shared by all requests from this screen. The switch cases match the tags used with
	 * addRequestQueue: 1001 detail, 1003 hot comments, 1004 collect, 1005 uncollect, 1007 ticket
	 * grab.
	 */
	RequestListener<String> listener = new RequestListener<String>() {
		@SuppressWarnings("deprecation")
		protected void onSuccess(int what, String response) {
			switch (what) {
			case 1001:
				try {
					// The current article is passed in with the reply. A null result leaves the
					// screen as filled from the intent or cache, and skips the cache write.
					Article parsed = ParseUtils.parseArticle(article, response);
					if (parsed == null) {
						loadDialog.cancel();
						UIHelper.showToastShort(ActDetailActivity.this,
								getString(R.string.xml_parser_failed));
						return;
					}
					article = parsed;
					if (article.getQiangpiao() != null) {
					}
					// Saved before the views are filled, so the next opening reads this copy and
					// sends its cacheTime with the detail request.
					cacheHelper.saveObject(
							"Article" + article.getAid(), article);
					// The big logo goes first and any extra pics follow, so the pager always gets
					// at least one entry.
					List<String> images = new ArrayList<String>();
					images.add(article.getBigLogo());
					if (CollectionUtils.isNonempty(article.getPics())) {
						images.addAll(article.getPics());
					}
					ViewPager pager = (ViewPager) findViewById(R.id.imageswitcher_pager);
					CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
					imagesLayout.drawImageViews(images, pager, indicator);
					if (!TextUtils.isEmpty(article.getTime())) {
						timeTV.setVisibility(View.VISIBLE);
						timeTV.setText(article.getTime());
					}
					if (!TextUtils.isEmpty(article.getAddress())) {
						addressTV.setVisibility(View.VISIBLE);
						addressTV.setText(article.getAddress());
					}
					loveView.setText(StringUtils.friendlyNumber(article
							.getReadCount()));
					if (!TextUtils.isEmpty(article.getNowPrice())) {
						priceTV.setVisibility(View.VISIBLE);
						priceTV.setText(article.getNowPrice());
					}
					// The phone row is shown only when the number, with dashes removed, is
					// numeric; for example "010-1234" is checked as "0101234".
					if (StringUtils.isNumeric(article.getPhone().replace("-",
							""))) {
						phoneContainer.setVisibility(View.VISIBLE);
						// When canBuy is 1, the row stops taking taps and a separate appointment
						// icon opens the dialer. A long press on the row opens the dialer in every
						// case. ACTION_DIAL only fills in the number; it does not place the call.
						if (article.getCanBuy() == 1) {
							phoneContainer.setClickable(false);
							appointmentIV.setVisibility(View.VISIBLE);
							appointmentIV
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											Intent phoneIntent = new Intent(
													"android.intent.action.DIAL",
													Uri.parse("tel:"
															+ article.getPhone()));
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
														+ article.getPhone()));
										startActivity(phoneIntent);
										return true;
									}
								});
					}
					// A null rating counts as 0, and the bar stays hidden unless the rating is
					// above 0.
					float rating = (article.getRating() == null) ? 0
							: article.getRating();
					if (rating > 0) {
						ratingBar.setRating(article.getRating());
						ratingBar.setVisibility(View.VISIBLE);
					}
					// An article with both lat and lng at 0 is treated as having no position: the
					// address row stops opening the map and the distance label is hidden.
					if (article.getLat() == 0 && article.getLng() == 0) {
						addressContainer.setClickable(false);
						kmView.setVisibility(View.GONE);
					}
					if ("周边景点".equals(article.getAtype())) {
						actionbarTitle.setText("景点详情");
					}
					// 大于0 就是可预订
					if (article.getCanBuy() > 0) {
						// The label falls back to the default text when buyName is empty. Code 8
						// only greys the background: the button stays visible and clickable, and
						// order() then shows the sold-out toast.
						String btnname = article.getBuyName();
						orderBT.setText(TextUtils.isEmpty(btnname) ? "马上预定"
								: btnname);
						orderBT.setVisibility(View.VISIBLE);
						if (article.getCanBuy() == 8) {
							orderBT.setBackgroundColor(getResources().getColor(
									R.color.text_gray_light));
						}
					}
					String s = "查看评论";
					if (article.getCommentName() != null) {
						s = article.getCommentName();
					}
					// The label is the comment name, or the default text, followed by the friendly
					// count in parentheses; the receiver below rebuilds it the same way.
					commentBT.setText(s
							+ "("
							+ StringUtils.friendlyNumber(article
									.getCommentCount()) + ")");
					// initListener made this button unclickable; it is enabled only here, after a
					// detail reply has parsed.
					commentBT.setClickable(true);

					// The HTML strings are loaded directly into the WebViews as utf-8 text/html.
					abstractTV.loadDataWithBaseURL("fake://not/needed",
							article.getHtmlContent(), "text/html", "utf-8", "");
					if (!StringUtils.isEmpty(article.getTrans())) {
						tipsContainer.setVisibility(View.VISIBLE);
						tipsTV.loadDataWithBaseURL("fake://not/needed",
								article.getTrans(), "text/html", "utf-8", "");
					}
					// Only a value of 1 changes state here; any other value leaves isCollected and
					// the icon as they are.
					if (article.getCollect() == 1) {
						isCollected = true;
						rightIV.setImageResource(R.drawable.icon_collect_heart_white);
					}
					if (article.getNomore() == 1) {
						moreTV.setVisibility(View.GONE);
					}
					// 相关推荐
					if (article.getRel() != null) {
						relcomLayout.setVisibility(View.VISIBLE);

						recWidget.drawView(width, article.getRel());
					}
				} catch (Exception e) {
				}
				// This line sits outside the try, so the dialog is also cancelled when filling the
				// views throws.
				loadDialog.cancel();
				break;
			case 1003:
				// Each comment in the reply becomes one inflated row appended to
				// commentContainerView.
				hotComments = ParseUtils
						.parseComments(response);
				if (CollectionUtils.isNonempty(hotComments)) {
					commentContainerLL.setVisibility(View.VISIBLE);
					for (int i = 0; i < hotComments.size(); i++) {
						final Comment c = hotComments.get(i);
						RelativeLayout convertView = (RelativeLayout) View
								.inflate(ActDetailActivity.this,
										R.layout.widget_item_comment_with_line,
										null);
						ImageView avatarIV = (ImageView) convertView
								.findViewById(R.id.item_avatar);
						TextView nickTV = (TextView) convertView
								.findViewById(R.id.item_nick);
						nickTV.setText(c.getOwnerNick());

						final TextView favorTV = (TextView) convertView
								.findViewById(R.id.item_favor);
						favorTV.setText(c.getFavorCount() + "");
						// A comment the user has already favoured shows the active icon and green
						// text from the start.
						if (c.getIsFavor() == 1) {
							Drawable leftIcon = app.getResources()
									.getDrawable(
											R.drawable.icon_favor_active24);
							leftIcon.setBounds(0, 0,
									leftIcon.getMinimumWidth(),
									leftIcon.getMinimumHeight());
							favorTV.setCompoundDrawables(leftIcon, null, null,
									null);
							favorTV.setTextColor(getResources().getColor(
									R.color.green_zan));
						}
						convertView
								.findViewById(R.id.item_favor_container)
								.setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// The local Comment and the row are updated before
												// the request is sent, so a second tap takes the
												// "already favoured" branch. The request uses tag 0,
												// which no case of the listener's switch handles, so
												// its reply is not examined.
												if (!app.isLogin()) {
													UIHelper.showToastShort(
															app,
															"您的操作需要先登录！");
													UIHelper.startLoginActivity(ActDetailActivity.this);
												} else {
													if (c.getIsFavor() == 1) {
														UIHelper.showToastVeryShort(
																ActDetailActivity.this,
																"您已赞过！");
													} else {
														Drawable leftIcon = app
																.getResources()
																.getDrawable(
																		R.drawable.icon_favor_active24);
														leftIcon.setBounds(
																0,
																0,
																leftIcon.getMinimumWidth(),
																leftIcon.getMinimumHeight());
														favorTV.setCompoundDrawables(
																leftIcon, null,
																null, null);
														c.setIsFavor(1);
														c.setFavorCount(c.getFavorCount() + 1);
														favorTV.setText(""
																+ c.getFavorCount());
														favorTV.setTextColor(getResources()
																.getColor(
																		R.color.green_zan));
														// 点赞
														String url = CommentApi
																.favorComment(
																		app,
																		c.getCid());
														StringRequest request = new StringRequest(
																0,
																url, listener);
														app.addRequestQueue(
																0, request,
																false);
													}
												}
											}
										});
						TextView commentTimeTV = (TextView) convertView
								.findViewById(R.id.item_time);
						commentTimeTV.setText(StringUtils.friendly_time(c
								.getCrtTimeStr()));
						TextView contentTV = (TextView) convertView
								.findViewById(R.id.item_content);
						contentTV.setText(c.getContent());
						String imgUrl = c.getOwnerAvatar();
						if (!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
							imgUrl = Constants.UPED_IMG_ROOT + imgUrl;
						}
						imageLoader.displayImage(imgUrl, avatarIV,
								optionsAvater);
						commentContainerView.addView(convertView);
					}
				}
				break;
			case 1004:
				// A reply that parses to null changes nothing, so the optimistic icon set in
				// onClick stays.
				JSONObject resultObjCollect = (JSONObject) JSON
						.parse(response);
				if (resultObjCollect != null) {
					// Status -2 means the login has expired: the user is logged out and sent to
					// the login screen. The heart icon was already switched in onClick and is
					// reverted here unless the status is 1.
					int status = resultObjCollect.getInteger("status");
					if (status != 1) {
						isCollected = false;
						rightIV.setImageResource(R.drawable.icon_collect_heart);
					}
					if (status == -2) {
						app.logout();
						UIHelper.showToastShort(app, "您的登录已过期，请重新登录！");
						UIHelper.startLoginActivity(ActDetailActivity.this);
					}
				}
				break;
			// Mirror of 1004: any status other than 1 restores the filled heart and sets
			// isCollected back to true.
			case 1005:
				JSONObject resultObjUncollect = (JSONObject) JSON
						.parse(response);
				if (resultObjUncollect != null) {
					int status = resultObjUncollect.getInteger("status");
					if (status != 1) {
						isCollected = true;
						rightIV.setImageResource(R.drawable.icon_collect_heart_white);
					}
					if (status == -2) {
						app.logout();
						UIHelper.showToastShort(app, "您的登录已过期，请重新登录！");
						UIHelper.startLoginActivity(ActDetailActivity.this);
					}
				}
				break;
			// A parse failure is passed to AppException.json and leaves qiangResult null, so only
			// the dialog is cancelled.
			case 1007:
				JSONObject qiangResult = null;
				try {
					qiangResult = (JSONObject) JSON.parse(response);
				} catch (Exception e) {
					AppException.json(e);
				}

				if (qiangResult != null) {
					int status = qiangResult.getInteger("status");
					String reason = qiangResult.getString("reason");

					// Status 11 continues into order(true) and then toasts the reason. Status -2
					// toasts the reason and opens login but, unlike 1004 and 1005, does not log
					// out. Status 15 opens the share screen without a toast. Any other status only
					// toasts the reason.
					if (status == 11) {
						order(true);
						UIHelper.showToastWithYellow(app, reason);
					} else if (status == -2) {
						UIHelper.showToastWithYellow(app, reason);
						UIHelper.startLoginActivity(ActDetailActivity.this);
					} else if (status == 15) {// 需要分享
						UIHelper.startQiangPiaoShare(ActDetailActivity.this);
					} else {
						UIHelper.showToastWithYellow(app, reason);
					}
				}

				loadDialog.cancel();
				break;
			}
		};

		@Override
		protected void onError(int what, int code, String message) {
			if (what == 1001) {
				loadDialog.cancel();
				UIHelper.showToastShort(ActDetailActivity.this,
						getString(R.string.network_not_connected));
			} else if (what == 1004 || what == 1005) {
				isCollected = what == 1005;
				rightIV.setImageResource(isCollected ? R.drawable.icon_collect_heart_white
						: R.drawable.icon_collect_heart);
			} else if (what == 1007) {
				loadDialog.cancel();
			}

		};
	};
	private LoadingDialog loadDialog;
	private CommentReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_detail);
		// Created before initData, which shows it through loadArticleDetail.
		loadDialog = new LoadingDialog(this, R.style.loading_dialog);

		optionsAvater = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_avatar)
				.showImageForEmptyUri(R.drawable.icon_default_avatar)
				.showImageOnFail(R.drawable.icon_default_avatar)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Must be set before initView, which sizes the pager from it.
		width = ActivitysManagement.getManagement()
				.displayMetrics(ActDetailActivity.this).widthPixels;
		// The extras must hold an Article under "act"; km is read from it on the next line.
		article = (Article) getIntent().getExtras().get("act");
		km = article.getKm();

		initView();
		initListener();
		initData();
		// Registered after the views exist, because onReceive writes to commentBT.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("CommentSuccess");// 注册广播 监听评论成功
		mReceiver = new CommentReceiver();
		registerReceiver(mReceiver, iFilter);

	}

	private void initView() {
		initActionBar(R.layout.action_bar_act_detail);
		appointmentIV = (ImageView) findViewById(R.id.appointment);

		leftIV = (ImageView) findViewById(R.id.left);
		leftIV.setVisibility(View.VISIBLE);
		leftParent = findViewById(R.id.left_parent);
		rightIV = (ImageView) findViewById(R.id.right1);
		rightIV2 = (ImageView) findViewById(R.id.right2);
		leftParent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
		actionbarTitle.setText("活动详情");
		timeTV = (TextView) findViewById(R.id.act_time);

		addressContainer = findViewById(R.id.item_address_container);
		phoneContainer = findViewById(R.id.item_phone_container);
		phoneTV = (TextView) findViewById(R.id.item_phone);
		imagesLayout = (TopViewPagerLayout) findViewById(R.id.act_image_layout);
		// Gives the pager a 4:3 shape; for example, a width of 1080 gives a height of 810.
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(width, width * 3
				/ 4);

		imagesLayout.setLayoutParams(params);
		priceTV = (TextView) findViewById(R.id.item_price);
		titleTV = (TextView) findViewById(R.id.item_title);
		titleTV.getPaint().setFakeBoldText(true);
		titleTV.setText(article.getTitle());
		abstractTV = (WebView) findViewById(R.id.article_abstract);
		abstractTV.getSettings().setDefaultFontSize(17);
		addressTV = (TextView) findViewById(R.id.act_address);
		kmView = (TextView) findViewById(R.id.act_distance);
		loveView = (TextView) findViewById(R.id.act_love);
		commentContainerView = (LinearLayout) findViewById(R.id.comment_container);
		moreTV = (TextView) findViewById(R.id.article_more);
		commentContainerLL = findViewById(R.id.comment_container_ll);
		commentMoreView = findViewById(R.id.comment_more);
		ratingBar = (RatingBar) findViewById(R.id.act_rating);
		orderBT = (Button) findViewById(R.id.order);
		commentBT = (Button) findViewById(R.id.comment);
		tipsTV = (WebView) findViewById(R.id.tips);
		tipsContainer = findViewById(R.id.tips_container);
		relcomLayout = findViewById(R.id.relcom_layout);
		recWidget = (RecommendWidget) findViewById(R.id.recommend);

		qiangPiaoCD = (QiangPiaoLayout) findViewById(R.id.qiangpiao_ll);
	}

	/**
	 * Every tap goes to onClick(View), which switches on the view id. The abstract, the rating bar
	 * and the distance label have no case there, so their taps do nothing.
	 */
	private void initListener() {
		rightIV.setOnClickListener(this);
		rightIV2.setOnClickListener(this);
		addressContainer.setOnClickListener(this);
		abstractTV.setOnClickListener(this);
		moreTV.setOnClickListener(this);
		commentMoreView.setOnClickListener(this);
		orderBT.setOnClickListener(this);
		commentBT.setOnClickListener(this);
		commentBT.setClickable(false);
		ratingBar.setOnClickListener(this);
		kmView.setOnClickListener(this);
	}

	/**
	 * A missing network only shows a toast; the cache read and both requests still go ahead. The
	 * detail request waits for the cache callback, but the hot comments are requested right away.
	 */
	private void initData() {
		if (article != null) {
			if (km != null) {
				kmView.setText("导航");
			}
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
				UIHelper.showToastShort(ActDetailActivity.this,
						getString(R.string.network_not_connected));
			}

			cacheHelper.openObject("Article" + article.getAid(),
					new CacheHelper.CacheListener<Article>() {
						@Override
						public void onRead(Article object) {
							// With no cached copy, cacheTime stays empty and the URL ends with
							// "cacheTime=".
							String cacheTime = "";
							if (object != null) {
								article = object;
								cacheTime = article.getCacheTime();
							}
							loadArticleDetail(cacheTime);
						}
					});

			// 评论
			loadHotComments();
		}
	}

	/**
	 * 加载详情
	 * 
	 * @param cacheTime
	 */
	private void loadArticleDetail(final String cacheTime) {
		if (article != null) {
			loadDialog.show();
			User user = TokenUtils.getUser();
			// For example, aid 42 gives API_ROOT + "info/42.do?rid=…&userId=…&cacheTime=…", using
			// the rid and userId of the user held by TokenUtils.
			String url = Constants.API_ROOT + "info/" + article.getAid()
					+ ".do?rid=" + user.getRid() + "&userId="
					+ user.getUserId() + "&cacheTime=" + cacheTime;

			StringRequest request = new StringRequest(0, url,
					listener);

			app.addRequestQueue(1001,
					request, this);
		}
	}

	private void loadHotComments() {
		if (article != null) {
			String url = CommentApi.getCommentsUrl(app, 1, 3,
					article.getAid(), "hot");

			StringRequest request = new StringRequest(0, url,
					listener);

			app.addRequestQueue(1003,
					request, this);
		}
	}

	/**
	 * 收藏
	 */
	private void collect() {
		// Uses the "act" type and tag 1004; the 1004 case and onError decide whether the
		// optimistic icon stays.
		if (article != null) {
			String url = UserApi.getHasCollectUrl(app,
					article.getAid(), 0, "act");

			StringRequest request = new StringRequest(0, url,
					listener);

			app.addRequestQueue(1004,
					request, this);
		}

	}

	/**
	 * 取消收藏
	 */
	private void unCollect() {
		// Sent with tag 1005; its reply and its failure restore the filled heart unless the server
		// confirms.
		if (article != null) {
			String url = UserApi.getUnCollectUrl(app,
					article.getAid(), 0);

			StringRequest request = new StringRequest(3,
					url, listener);

			app.addRequestQueue(1005,
					request, this);
		}
	}

	private void asyncQiang() {
		if (!app.isLogin()) {
			UIHelper.showToastShort(app, "您的操作需要先登录！");
			UIHelper.startLoginActivity(ActDetailActivity.this);
		} else {
			loadDialog.show();

			User user = TokenUtils.getUser();
			String url = ArticleApi.getQiangPiaoUrl(user.getRid(),
					article.getAid(), user.getUserId());
			StringRequest request = new StringRequest(0, url,
					listener);

			app.addRequestQueue(1007,
					request, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The share link is OPEN_URL + "web/article/" + aid + ".do" and the image is IMG_ROOT +
		// bigLogo. The call is skipped once the activity is destroyed or when there is no article.
		case R.id.right2:
			if (isDestory || article == null) {
				return;
			}
			String linkUrl = Constants.OPEN_URL + "web/article/"
					+ article.getAid() + ".do";
			// title,text,pic,url
			OplatformUtil.showShareSDKModle(this, article.getTitle(),
					article.getTitle() + getString(R.string.app_sharing),
					Constants.IMG_ROOT + article.getBigLogo(), linkUrl,
					article.getAid(), 3);
			break;
		case R.id.right1:

			if (!app.isLogin()) {
				UIHelper.showToastShort(app, "您的操作需要先登录！");
				UIHelper.startLoginActivity(ActDetailActivity.this);
			} else {
				// The icon, toast and flag change at once without waiting for the server. The
				// reply and onError put them back when the server does not confirm.
				if (!isCollected) {
					// 收藏
					collect();
					UIHelper.showToastShort(this, "收藏成功");
					rightIV.setImageResource(R.drawable.icon_collect_heart_white);
					isCollected = true;
				} else { // 取消收藏
					unCollect();
					UIHelper.showToastShort(this, "取消收藏");
					rightIV.setImageResource(R.drawable.icon_collect_heart);
					isCollected = false;
				}
			}

			break;
		case R.id.item_address_container:
			// The row is disabled and the map opens after 700 ms, then the row is enabled again,
			// so repeated taps during the delay do not open several maps.
			addressContainer.setClickable(false);
			addressContainer.postDelayed(new Runnable() {
				public void run() {
					UIHelper.startMapActivity(ActDetailActivity.this,
							article.getAddress(), article.getTitle(),
							article.getLat(), article.getLng());
					addressContainer.setClickable(true);
				}
			}, 700);
			break;
		case R.id.article_more:
			// Opens the full article as a web page and passes the current network type as a query
			// parameter.
			String url = Constants.OPEN_URL + "article/" + article.getAid()
					+ ".do?network=" + app.getNetworkType();
			UIHelper.startWebActivity(ActDetailActivity.this,
					article.getTitle(), url);
			break;
		case R.id.comment:
		case R.id.comment_more:
			// With zero comments, the user goes straight to posting one; otherwise the comment
			// list opens.
			if (article.getCommentCount() == 0) {
				UIHelper.startCommentPostActivity(this, article);
			} else {
				UIHelper.startCommentActivity(this, article);
			}
			break;

		case R.id.order:
			order(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Login is enforced only when needLogin is 1. With benefit set, the aid is stored in the
	 * private preference and a single-ticket Pay (min and max 1) is built from qiangPiao's names
	 * and prices plus the pid of the first pay entry.
	 */
	private void order(boolean benefit) {
		if (article.getNeedLogin() == 1) {
			if (!app.isLogin()) {
				UIHelper.showToastShort(app, "您的操作需要先登录！");
				UIHelper.startLoginActivity(ActDetailActivity.this);
				return;
			}
		}
		if (benefit) {// 进入优惠购票
			app.getPrivatePreference().edit()
					.putString("article", article.getAid()).commit();
			Pay pay = new Pay();
			String pid = article.getPay().get(0).getPid();

			pay.setMaxT(1);
			pay.setMinT(1);
			pay.setPolicyName(qiangPiao.getPolicyName());
			pay.setTicketName(qiangPiao.getTicketName());
			pay.setPrice(qiangPiao.getPrice());
			pay.setTcPrice(qiangPiao.getTcPrice());
			pay.setPid(pid);

			UIHelper.startOrderComfirmActivity(ActDetailActivity.this, pay,
					article.getAid());
			return;
		}

		// The aid is stored before the dispatch, so it is written for every code, including 8 and
		// unknown codes.
		int canBuyCode = article.getCanBuy();
		app.getPrivatePreference().edit().putString("article", article.getAid())
				.commit();
		// 按可预定类型进入不同的预定流程，8 为已售罄
		switch (canBuyCode) {

		case 1:
			String url = OrderApi.getOrderUrl(article.getUrl(),
					article.getAid(), "app", false);

			UIHelper.startWebToPayActivity(ActDetailActivity.this, "预定", url,
					null);

			break;

		case 2:
		case 4:
			UIHelper.startOrderActivity(ActDetailActivity.this, article, false);
			break;
		case 3:
			UIHelper.startOrderComfirmActivity(ActDetailActivity.this,
					article.getPay().get(0), article.getAid());
			break;
		case 5:
			// The dialog offers only the first number. Its positive button calls that number
			// directly with ACTION_CALL, which needs the CALL_PHONE permission, and then reports
			// action 5.
			final String[] phoneList = article.getPhoneList();
			UIHelper.showSimpleDialog(ActDetailActivity.this, "预定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Uri uri = Uri.parse("tel:" + phoneList[0]);
							Intent intent = new Intent(Intent.ACTION_CALL, uri);
							startActivity(intent);

							action(5, 0);
						}
					}, null, "呼叫", "取消", phoneList[0]);
			break;
		case 6:
			// The first pay entry supplies both the pid in the URL and the Pay passed to the web
			// pay screen.
			String purl = OrderApi.getOrderUrl(article.getAid(), article
					.getPay().get(0).getPid(), false);

			UIHelper.startWebToPayActivity(ActDetailActivity.this, "预定", purl,
					article.getPay().get(0));

			break;
		case 7:
			UIHelper.startOrderActivity(ActDetailActivity.this, article, 1,
					false);
			break;
		case 8:
			UIHelper.showToastShort(ActDetailActivity.this, "已售罄");
			break;
		default:
			break;

		}
	}

	/**
	 * 上报用户行为
	 * 
	 * @param type
	 * @param cancle
	 */
	private void action(int type, int cancle) {
		if (article != null) {
			String url = UserApi.getActionUrl(app,
					article.getAid(), type, cancle);

			StringRequest request = new StringRequest(1, url,
					listener);

			app.addRequestQueue(1006, request,
					this);
		}

	}

	@Override
	protected void onDestroy() {
		// 停留
		action(4, 0);
		// Set after the action(4, 0) report is queued; from then on, share clicks return early.
		isDestory = true;
		unregisterReceiver(mReceiver);
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.cancel();
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// When this is the only activity tracked, back starts the main activity instead of calling
		// super, so this screen is not finished here.
		if (ActivitysManagement.getManagement().getActivityCount() == 1) {
			UIHelper.startMainActivity(ActDetailActivity.this);
		} else {
			super.onBackPressed();
		}
	}

	public class CommentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The new count comes from the "commentCount" extra and defaults to the current count.
			// It is written into the article so that later clicks choose between the post and list
			// screens from it.
			if (intent.getAction().equals("CommentSuccess")) {
				// 收到广播判断是否有评论成功
				int commentCount = intent.getIntExtra("commentCount",
						article.getCommentCount());
				String s = "查看评论";
				if (article.getCommentName() != null) {
					s = article.getCommentName();
				}
				article.setCommentCount(commentCount);
				commentBT.setText(s
						+ "("
						+ StringUtils
								.friendlyNumber(article.getCommentCount())
						+ ")");
			}

		}
	}

}
