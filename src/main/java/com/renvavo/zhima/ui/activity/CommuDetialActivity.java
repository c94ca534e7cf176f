/*
 * Shows one community post with its replies. The post is drawn into list header views, and replies
 * load below them through pull-to-refresh, fifteen per page, sorted by time. onCreate reads the
 * Communication from the "communication" extra and takes its tid before initViews; initViews ends
 * by calling bindDetail, which needs the inner ListView it has just found. Listeners and the
 * adapter follow, then the cached replies under "CommuFmList" plus the id, and a pull refresh when
 * online. All requests share CommuResponseListener and are told apart by code: 1001 refresh, 1002
 * more pages, 1003 collect, 1004 uncollect, 1005 the like report.
 */
package com.renvavo.zhima.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.ApiConfig;
import com.renvavo.zhima.Navigator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.b.CollectionUtils;
import com.renvavo.zhima.b.ObjectCache;
import com.renvavo.zhima.b.StringUtils;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.e.ActionUrls;
import com.renvavo.zhima.e.CommuApi;
import com.renvavo.zhima.e.a.PullRefreshHelper;
import com.renvavo.zhima.e.b.HttpRequest;
import com.renvavo.zhima.e.b.ResponseListener;
import com.renvavo.zhima.oplatform.ShareHelper;
import com.renvavo.zhima.ui.a.CommuAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommuDetialActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * 下拉刷新助手
	 */
	PullRefreshHelper refreshHelper; // 下拉刷新内容助手
	PullToRefreshListView listView; // 内容列表
	DisplayImageOptions detailImageOptions; // 详情图片显示参数
	DisplayImageOptions avatarImageOptions; // 头像显示参数 小
	/**
	 * A copy of detail.getTid(), set in onCreate before any URL is built from it.
	 */
	int talkId; // 帖子ID
	CommuAdapter commentAdapter; // 评论列表Adapter
	Communication detail; // 实体
	Communication communicationItem;
	ImageView emptyIconView;
	/**
	 * Starts empty and is shared with CommuAdapter; onCreate loads cache and network only while it
	 * is empty.
	 */
	List<Communication> comments = new ArrayList<Communication>(0);
	int pageSize = 15; // 每页展示内容
	private String sortOrder = "time"; // sortOrder为time是按照时间进行排序

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Starts at 0 on every opening and flips locally on each tap of the right title icon.
	 */
	int collectState = 0; // 0 未收藏 1 已收藏
	/**
	 * Set from the "refresh" extra in onCreate; it is false when the extra is absent.
	 */
	boolean needRefresh = false; // 是否需要刷新
	/**
	 * Keyed per post in loadCache, so each post's replies are cached apart.
	 */
	ObjectCache<List<Communication>> commentCache = new ObjectCache<List<Communication>>();
	/**
	 * The single listener for all five request codes this screen queues.
	 */
	ResponseListener<String> responseListener = new CommuResponseListener(this);
	// 界面控件
	private View headerView; // 界面第一个列表头
	private View commentCountHeaderView; // 界面第二个列表头
	private View noCommentView; // 无评论提示
	private LinearLayout likeLayout; // 喜欢布局
	private ImageView likeIconView; // 喜欢图标
	private TextView likeTextView; // 喜欢文字
	WebView contentWebView; // 内容
	TextView commentCountView; // 评论数
	private TextView titleView; // 标题
	private TextView nicknameView; // 用户昵称
	private TextView babyAgeView; // 孩子年龄
	private TextView timeView; // 时间
	private TextView viewCountView; // 浏览次数
	private ImageView avatarView; // 头像
	private ImageView sexIconView; // 性别图标
	private ImageView levelIconView; // 达人等级图标
	private RelativeLayout replyLayout; // 跟帖按钮
	private View bottomView;
	private ListView listViewContent;

	/**
	 * 显示标题内容和列表头
	 * 
	 * @param communication
	 */
	private void bindDetail(Communication communication) {
		// Both option sets use a placeholder for loading, empty URI and failure, cache in memory
		// and on disk, and decode as RGB_565, which uses half the memory of ARGB_8888.
		detailImageOptions = new Builder()
				.showImageOnLoading(R.drawable.loading_middle)
				.showImageForEmptyUri(R.drawable.loading_middle)
				.showImageOnFail(R.drawable.loading_middle).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		avatarImageOptions = new Builder()
				.showImageOnLoading(R.drawable.icon_header)
				.showImageForEmptyUri(R.drawable.icon_header)
				.showImageOnFail(R.drawable.icon_header).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Inflated without a parent so the views can be added to the list as headers.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.layout_commudetialactivity_header, null);
		commentCountHeaderView = LayoutInflater.from(this).inflate(
				R.layout.layout_articledetailactivity_header, null);
		noCommentView = LayoutInflater.from(this).inflate(
				R.layout.layout_comm_nocomment, null);
		likeLayout = (LinearLayout) headerView.findViewById(R.id.btn_act_like);
		likeIconView = (ImageView) headerView.findViewById(R.id.icon_act_like);
		likeTextView = (TextView) headerView.findViewById(R.id.text_act_like);
		titleView = (TextView) headerView.findViewById(R.id.title_txt);
		nicknameView = (TextView) headerView.findViewById(R.id.nickname_txt);
		contentWebView = (WebView) headerView.findViewById(R.id.content_web);
		avatarView = (ImageView) headerView.findViewById(R.id.avatar_img);
		timeView = (TextView) headerView.findViewById(R.id.time_txt);
		babyAgeView = (TextView) headerView.findViewById(R.id.baby_age_txt);
		viewCountView = (TextView) headerView.findViewById(R.id.view_count_txt);
		sexIconView = (ImageView) headerView.findViewById(R.id.sex_icon);
		levelIconView = (ImageView) headerView.findViewById(R.id.status_icon);
		commentCountView = (TextView) commentCountHeaderView
				.findViewById(R.id.comment_count_txt);
		// The no-comment header's image is looked up by the empty_layout id inside that header.
		emptyIconView = (ImageView) noCommentView
				.findViewById(R.id.empty_layout);

		String imgUrl = communication.getAvatar();
		if (!StringUtils.isEmpty(imgUrl)) {
			if (!imgUrl.startsWith("http://")) {
				imgUrl = ApiConfig.imageUrlPrefix + imgUrl;
			}
			imageLoader.displayImage(imgUrl, avatarView, avatarImageOptions);
		}
		// 设置浏览数量
		int vCount = communication.getViewCount();
		String vc = String.valueOf(vCount) + "人浏览";
		viewCountView.setText(vc);
		String c = "全部跟帖(" + communication.getCommentCount() + ")";
		commentCountView.setText(c);
		// Levels other than 0, 1 and 2 match no case and leave the icon as the layout sets it.
		switch (communication.getLevel()) {
		// 达人类型：0非达人，1黄金达人，2白金达人
		case 0:
			levelIconView.setVisibility(View.GONE);
			break;
		case 1:
			levelIconView.setVisibility(View.VISIBLE);
			levelIconView.setBackgroundResource(R.drawable.qm_icon_huangjin);
			break;
		case 2:
			levelIconView.setVisibility(View.VISIBLE);
			levelIconView.setBackgroundResource(R.drawable.qm_icon_baijing);
			break;
		}
		// 0：男，显示男孩图标
		if (communication.getBabySex() == 0) {
			sexIconView.setImageResource(R.drawable.qm_icon_boy);
		}
		String age;
		// An empty age becomes "" so the TextView shows nothing.
		if (StringUtils.isEmpty(communication.getBabyAge())) {
			age = "";
		} else {
			age = communication.getBabyAge();
		}
		nicknameView.setText(communication.getNickname());
		babyAgeView.setText(age);
		titleView.setText(communication.getTitle());
		// The post body is HTML, loaded with no base URL and no history URL.
		contentWebView.loadDataWithBaseURL(null, communication.getContent(),
				"text/html", "utf-8", null);
		timeView.setText(communication.getTimeStr());
		// Header order is post, then reply count, then the no-comment notice when the count is 0.
		// This runs from initViews, before initAdapter sets the adapter; older Android ListViews
		// reject addHeaderView once an adapter is set.
		listViewContent.addHeaderView(headerView);
		listViewContent.addHeaderView(commentCountHeaderView);
		if (communication.getCommentCount() == 0) {
			listViewContent.addHeaderView(noCommentView);
		}
	}

	/**
	 * Load-more path: asks for pageIndex under code 1002; when offline it shows only a toast.
	 */
	final void loadComments(int pageIndex) {
		if (!app.isNetworkConnected()) {
			Navigator.showToastShort(this, getString(R.string.net_no));
		} else {
			String url = CommuApi.getCommuDetialUrl(app, pageIndex, pageSize,
					talkId, sortOrder);
			HttpRequest request;
			request = new HttpRequest(0, url, responseListener);
			// 1002：加载更多请求
			app.addRequestQueue(1002, request, false,
					this);
		}

	}

	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		// The inherited title fields are looked up from this custom title layout, and backView
		// gets its own click listener.
		this.initTitleBar(R.layout.usercenter_title_bar);
		titleBar = (ImageView) this.findViewById(R.id.titlebar);
		titleBar.setVisibility(View.VISIBLE);
		rightIcon = (ImageView) this.findViewById(R.id.title_right_icon);
		shareIcon = (ImageView) this.findViewById(R.id.title_share_icon);
		titleText = (TextView) this.findViewById(R.id.title_text);
		titleText.setText("帖子详情");
		backView = (View) this.findViewById(R.id.all_layout);
		backView.setOnClickListener(new CommuBackClickListener(this));
		listView = (PullToRefreshListView) this
				.findViewById(R.id.comment_refresh_listView);
		// Headers go on the inner ListView, because the pull-to-refresh wrapper is not itself a
		// ListView.
		listViewContent = (ListView) listView.getRefreshableView();
		bottomView = (View) this.findViewById(R.id.empty_layout);
		replyLayout = (RelativeLayout) this.findViewById(R.id.relative_replay);
		// Creates the helper only once, sized to the same 15-per-page as the URLs.
		if (refreshHelper == null) {
			refreshHelper = new PullRefreshHelper(1, pageSize);
		}
		refreshHelper.setPrimeViews(bottomView, listView);
		// Needs detail, set in onCreate, and listViewContent, found a few lines above.
		this.bindDetail(this.detail);
	}

	/**
	 * 绑定控件事件
	 */
	private void bindListeners() {
		// These listeners depend on likeLayout, which bindDetail has already found inside the
		// header.
		rightIcon.setOnClickListener(this);
		shareIcon.setOnClickListener(this);
		replyLayout.setOnClickListener(this);
		likeLayout.setOnClickListener(this);
		refreshHelper.setRefreshListener(new CommuRefreshListener(this));
	}

	/**
	 * 初始化ListView的adapter
	 */
	private void initAdapter() {
		if (commentAdapter == null) {
			// The adapter receives the post as well as the reply list.
			commentAdapter = new CommuAdapter(this, app, this, comments, detail);
		}
		refreshHelper.setAdapter(commentAdapter);
	}

	final void loadCache() {
		commentCache.openObject("CommuFmList" + talkId,
				new CommuCacheCallback(this));
	}

	/**
	 * 喜欢帖子
	 */
	private void reportCommunication() {
		if (detail != null) {
			// The post's tid builds the report URL; the request is queued under 1005 with the
			// three-argument overload.
			String url = CommuApi.getReportUrl(app, detail.getTid());
			HttpRequest request = new HttpRequest(0, url,
					responseListener);
			app.addRequestQueue(1005, request, this);
		}
	}

	/**
	 * 收藏帖子
	 */
	private void collectCommunication() {
		if (detail != null) {
			// Collect request queued under 1003, using the post id as text plus the arguments 2
			// and "act".
			String url = ActionUrls.getHasCollectUrl(app,
					String.valueOf(detail.getTid()),
					2, "act");
			HttpRequest request = new HttpRequest(0, url,
					responseListener);
			app.addRequestQueue(1003, request, this);
		}
	}

	/**
	 * 取消收藏帖子
	 */
	private void uncollectCommunication() {
		if (detail != null) {
			String url = ActionUrls.getUnCollectUrl(app,
					String.valueOf(detail.getTid()),
					2);
			// Uncollect request queued under 1004; its first HttpRequest argument differs from the
			// 0 used by the other requests.
			HttpRequest request = new HttpRequest(3, url,
					responseListener);
			app.addRequestQueue(1004, request, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_act_like:
			// The like icon and text change at once, before the report request returns.
			likeIconView.setImageDrawable(getResources().getDrawable(
					R.drawable.act_likeing));
			likeTextView.setTextColor(getResources().getColor(
					R.color.color_like_text));
			reportCommunication();
			break;
		case R.id.title_right_icon:
			if (!app.isLogin()) {
				Navigator.showToastShort(app, "您的操作需要先登录！");
				Navigator.startLoginActivity(CommuDetialActivity.this);
				return;
			}
			// Toggles locally at once. From state 0, it sends 1003, shows the collected icon and
			// moves to 1; the next tap sends 1004 and returns to 0.
			if (collectState == 0) {
				collectCommunication();
				Navigator.showToastShort(this, "收藏成功");
				rightIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.collected_before));
				collectState = 1;
			} else {
				uncollectCommunication();
				Navigator.showToastShort(this, "取消收藏");
				rightIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.collect_before));
				collectState = 0;
			}
			break;
		case R.id.title_share_icon:
			// Shares the post title and content with a fixed image and a web URL ending in
			// "comment.html?talkId=" plus the id.
			ShareHelper.showShareSDKModle(this, detail.getTitle(),//标题
					detail.getContent(),  //分享内容
					ApiConfig.shareImageUrl, //图标地址
					ApiConfig.shareWebBaseUrl + "comment.html?talkId=" + talkId);//网址地址
				
			break;
		case R.id.relative_replay:
			// Replying needs a login; the reply screen receives the post and the "跟帖" label.
			if (!app.isLogin()) {
				Navigator.showToastShort(app, "您的操作需要先登录！");
				Navigator.startLoginActivity(CommuDetialActivity.this);
				return;
			}
			Navigator.startCommuReplyPostActivity(CommuDetialActivity.this,
					"跟帖", detail);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commu_detial);
		// Requires a serialized Communication under "communication"; its tid drives every URL and
		// the cache key.
		detail = (Communication) getIntent().getExtras().getSerializable(
				"communication");
		this.needRefresh = getIntent().getExtras().getBoolean("refresh");
		talkId = detail.getTid();
		initViews();
		bindListeners();
		initAdapter();
		if (!CollectionUtils.isNonempty(comments)) {
			loadCache();
			if (app.isNetworkConnected()) {
				refreshHelper.doPullRefreshing();
			}
		}
	}

	/**
	 * Refresh path: always asks for page 1 under 1001, and when offline it closes the pull
	 * refresh, since no response will arrive to close it.
	 */
	public void resetData() {
		if (!app.isNetworkConnected()) {
			Navigator.showToastShort(this, getString(R.string.net_no));
			refreshHelper.finishRefresh();
		} else {
			String url = CommuApi.getCommuDetialUrl(app, 1, pageSize, talkId,
					sortOrder);
			HttpRequest request;
			request = new HttpRequest(0, url, responseListener);
			// 1001：刷新请求
			app.addRequestQueue(1001, request, false,
					this);
		}

	}
}
