/*
 * Shows one community post with a header (title, author avatar, HTML body in a WebView, view and
 * reply counts, related article and related posts) above a paged list of replies, and lets the
 * user share, collect, report or reply to it. onCreate reads the passed post, then runs initView,
 * initListener and initData in that order, because initHead inside initView creates the header
 * views that the later two steps attach listeners and adapters to. Replies come first from a cache
 * keyed by the post id and then from the network: refresh fetches page 1 and load-more fetches
 * later pages. Collect, uncollect and report send their own requests, and every response goes
 * through one shared listener that branches on request codes 1001 to 1005. isCollected is shared
 * by the click handler, the success handler and the error handler.
 */
package com.renvavo.zhima.ui.activity.commu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.net.CommuApi;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.oplatform.OplatformUtil;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.adapter.CommuDetialAdapter;
import com.renvavo.zhima.ui.adapter.RelatedAdapter;
import com.renvavo.zhima.ui.widget.AvatarImage;
import com.renvavo.zhima.ui.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class CommuDetialActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Used as the request page size, as the PullRefreshTool page size, and as the limit for
	 * scrolling to the newest reply after a refresh.
	 */
	private int pageSize = 15;
	private String orderBy = "time";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private PullToRefreshListView pullToRefreshView;
	private ImageView noTopicCommentIV;
	private ListView listView;
	private CommuDetialAdapter adapter;
	private RelatedAdapter relatedAdapter;
	private NoScrollListView relatedCommuLV;
	private View mSecond;
	private View noCommentIV;
	private View mheader;
	private View noTopicComment;
	private RelativeLayout commuFollow;
	/**
	 * 0 means not collected and 1 means collected; it is flipped as soon as the user taps, and set
	 * back when the request fails or the login has expired.
	 */
	private int isCollected = 0;
	
	// header组件
	private TextView topicTitleTV, topicTimeTV, replyCountTV, nickNameTV,
			babyageTV, viewCountTV;
	private WebView topicContentWV;
	private AvatarImage headRL;
	private ImageView reportIV, babySexIV;
	private LinearLayout relatedLL, reportLL;
	private TextView relatedTV, reportTV;
	private Article article;
	private ImageView vipIV;

	// 传入的帖子，以及接口返回的帖子详情
	private Communication commun, communFromTopic;
	/**
	 * Starts empty and is handed to the adapter; after each page-1 refresh the field is replaced
	 * with the newly parsed list.
	 */
	private List<Communication> fmComments = new ArrayList<Communication>(0);
	private List<Communication> relCommunications = new ArrayList<Communication>(0);
	private PullRefreshTool pullRefreshTool;
	
	private int tid;
	private boolean refresh = false;
	
	DisplayImageOptions options1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_activity_communication);
		commun = (Communication) getIntent().getExtras().getSerializable(
				"communication");
		refresh = getIntent().getExtras().getBoolean("refresh");
		tid = commun.getTid();
		initView();
		initListener();
		initData();
		// While no replies are loaded, cached replies are shown at once, and a pull refresh is
		// started only when online; that refresh reaches resetData through the refresh listener.
		if (!CollectionUtils.isNonempty(fmComments)) {
			showCacheData();
			if (app.isNetworkConnected()) {
				pullRefreshTool.doPullRefreshing();
			}
		}
	}
	
	/**
	 * Cache keys are "CommuFmList" plus the post id, e.g. post 42 uses "CommuFmList42", so each
	 * post keeps its own reply list.
	 */
	CacheHelper<List<Communication>> cacheHelper = new CacheHelper<List<Communication>>();
	
	private void initView() {
		initActionBar(R.layout.action_bar_act_detail);
		leftIV = (ImageView) findViewById(R.id.left);
		leftIV.setVisibility(View.VISIBLE);
		rightIV = (ImageView) findViewById(R.id.right1);
		rightIV2 = (ImageView) findViewById(R.id.right2);
		actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
		actionbarTitle.setText("帖子详情");
		leftParent = findViewById(R.id.left_parent);
		leftParent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.list_comment);
		listView = pullToRefreshView.getRefreshableView();
		noCommentIV = findViewById(R.id.no_comment);
		commuFollow = (RelativeLayout) findViewById(R.id.commu_follow);
		
		// Created only if absent, so the tool that setPrimeViews and initListener configure is
		// always the same instance.
		if (pullRefreshTool == null) {
			pullRefreshTool = new PullRefreshTool(1, pageSize);
		}
		pullRefreshTool.setPrimeViews(noCommentIV, pullToRefreshView);
		initHead(commun);
	}
	
	private void initListener() {

		rightIV.setOnClickListener(this);
		rightIV2.setOnClickListener(this);
		commuFollow.setOnClickListener(this);
		reportLL.setOnClickListener(this);
		relatedCommuLV.setOnItemClickListener(this);
		pullRefreshTool.setRefreshListener(new PullRefreshTool.OnPullRefreshListener() {
			
			@Override
			public void onRefresh() {
				resetData();
			}
			
			@Override
			public void onLoadMore(int pageIndex) {
				// 第一页已由刷新加载，加载更多从第二页开始
				pageIndex = pageIndex == 1 ? 2 : pageIndex;
				// With the first page already filled by refresh, a reported index of 1 becomes 2
				// so page 1 is not appended twice.
				loadMoreData(pageIndex);
			}
		});
	}

	
	private void initData() {
		if (adapter == null) {
			// The adapter also gets this activity as a listener and the passed post.
			adapter = new CommuDetialAdapter(this, app, this, fmComments, commun);
		}
		if (relatedAdapter == null) {
			relatedAdapter = new RelatedAdapter(this, relCommunications);
		}
		pullRefreshTool.setAdapter(adapter);
		relatedCommuLV.setAdapter(relatedAdapter);
	}
	
	private void showCacheData() {
		// Replaces the adapter contents with the cached list and resets the refresh views; nothing
		// is queried from the network here.
		cacheHelper.openObject("CommuFmList"+tid, new CacheHelper.CacheListener<List<Communication>>(){

			@Override
			public void onRead(List<Communication> fmComment) {
				adapter.resetData(fmComment);
				pullRefreshTool.initRefreshViews();
			}
			
		});
	}

	/**
	 * Always requests page 1 under code 1001; when offline it ends the refresh so the spinner
	 * stops.
	 */
	public void resetData() {
		if (!app.isNetworkConnected()) {
			UIHelper.showToastShort(this, getString(R.string.network_not_connected));
			pullRefreshTool.finishRefresh();
		} else {
			String url = CommuApi.getCommuDetialUrl(app, 1, pageSize, tid, orderBy);
			StringRequest request = new StringRequest(0, url, listener);
			app.addRequestQueue(1001, request, false, this);
		}
	}
	
	/**
	 * Requests the given page under code 1002; when offline it marks a timeout on the list
	 * instead.
	 */
	private void loadMoreData(int pageIndex) {
		if (!app.isNetworkConnected()) {
			UIHelper.showToastShort(this, getString(R.string.network_not_connected));
			pullRefreshTool.setTimeOut();
		} else {
			String url = CommuApi.getCommuDetialUrl(app, pageIndex, pageSize, tid, orderBy);
			StringRequest request = new StringRequest(0, url, listener);
			app.addRequestQueue(1002, request, false, this);
		}
	}
	
	/**
	 * Shared by every request from this screen, so each branch must check the code before touching
	 * the list.
	 */
	RequestListener<String> listener = new RequestListener<String>() {
		
		@Override
		protected void onSuccess(int what, String response) {
			JSONObject resultObj = (JSONObject) JSON.parse(response);
			if (resultObj != null) {
				// The field is only read when present, so collect and uncollect replies without it
				// keep the value set by the tap.
				if (resultObj.getInteger("isCollected")!= null) {
					isCollected = resultObj
							.getInteger("isCollected");
				}
			}
			// Post details and related posts are parsed from every response, including collect and
			// report replies.
			communFromTopic = ParseUtils.parseCommunication(response);
			relCommunications = ParseUtils.parseCommunications(response, "relTopics");
			switch (what) {
			case 1001:
				fmComments = ParseUtils.parseCommunications(response, "comment");
				if (CollectionUtils.isNonempty(fmComments)) {
					// The no-comment header is only added when the passed post had zero comments;
					// it is hidden here once replies arrive.
					noTopicCommentIV.setVisibility(View.GONE);
				}
				initHeadDetail(communFromTopic);
				if (isCollected == 1) {
					rightIV.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_collect_heart_white));
				}
						
				topicContentWV.loadDataWithBaseURL(null,
						communFromTopic.getContent(), "text/html", "utf-8", null);
				adapter.setCommentCountToReset(communFromTopic.getCommentCount(), fmComments);
				// 以下是相关话题展示
				if (CollectionUtils.isNonempty(relCommunications)) {
					relatedLL.setVisibility(View.VISIBLE);
					relatedAdapter.resetData(relCommunications);
				}
				
				// Saves the fresh first page so the next visit can show it before the network
				// responds.
				cacheHelper.saveObject("CommuFmList"+tid, fmComments);
				// When opened with the refresh flag and all replies fit on one page, jumps toward
				// the last reply; e.g. 5 replies selects position 6, a position that also counts
				// the header rows.
				if (refresh && communFromTopic.getCommentCount() <= pageSize) {
					pullToRefreshView.getRefreshableView().setSelection(communFromTopic.getCommentCount() + 1);
				}
				pullRefreshTool.finishRefresh();
				break;
			case 1002:
				// Appends the next page to what the adapter already shows.
				adapter.addData(ParseUtils.parseCommunications(response, "comment"));
				pullRefreshTool.finishLoadMore();
				break;
			case 1003: {
				JSONObject resultObjCollect = (JSONObject) JSON.parse(response);
				if (resultObjCollect != null) {
					int status = resultObjCollect.getInteger("status");
					// Status -2 is treated as an expired login: the collected state set by the tap
					// is undone, the user is logged out and sent to login.
					if (status == -2) {
						isCollected = 0;
						rightIV.setImageDrawable(getResources().getDrawable(
								R.drawable.icon_collect_heart));
						app.logout();
						UIHelper.showToastShort(app, "您的登录已过期，请重新登录！");
						UIHelper.startLoginActivity(CommuDetialActivity.this);
					}
				}
				break;
			}
			// Mirrors the collect branch, restoring the collected state on status -2.
			case 1004: {
				JSONObject resultObjUncollect = (JSONObject) JSON.parse(response);
				if (resultObjUncollect != null) {
					int status = resultObjUncollect.getInteger("status");
					if (status == -2) {
						isCollected = 1;
						rightIV.setImageDrawable(getResources().getDrawable(
								R.drawable.icon_collect_heart_white));
						app.logout();
						UIHelper.showToastShort(app, "您的登录已过期，请重新登录！");
						UIHelper.startLoginActivity(CommuDetialActivity.this);
					}
				}
				break;
			}
			case 1005: {
				JSONObject resultObjReport = (JSONObject)JSON.parse(response);
				if (resultObjReport != null) {
					// Shows the server's reason text for the report as a toast.
					String reason = resultObjReport.getString("reason");
					UIHelper.showToastShort(CommuDetialActivity.this, reason);
				}
				break;
			}
			}
		}
		
		@Override
		protected void onError(int what, int code, String message) {
			// Runs for every failed request, including collect, uncollect and report.
			pullRefreshTool.setTimeOut();
			// Undoes the optimistic collect or uncollect toggle done in onClick.
			if (what == 1003) {
				isCollected = 0;
				rightIV.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_collect_heart));
			} else if (what == 1004) {
				isCollected = 1;
				rightIV.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_collect_heart_white));
			}
			// A failed refresh with no replies loaded falls back to the cached list.
			if (what == 1001
					&& !CollectionUtils.isNonempty(fmComments)) {
				showCacheData();
			}
			if (code == ERROR_NETWORK) {
				UIHelper.showToastLong(app, "网络不给力啊");
			}
			
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right2:
			OplatformUtil.showShareSDKModle(this, commun.getTitle(), commun.getContent(), Constants.LOGO_URL,
					Constants.WEB_URL + "comment.html?talkId=" +tid);
			
			break;
		case R.id.right1:
			// The icon, toast and isCollected change right away; the response handler only
			// corrects them on failure or expired login.
			if (app.isLogin(this)) {
				if (isCollected == 0) {
					collect();
					UIHelper.showToastShort(this, "收藏成功");
					rightIV.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_collect_heart_white));
					isCollected = 1;
				} else {
					unCollect();
					UIHelper.showToastShort(this, "取消收藏");
					rightIV.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_collect_heart));
					isCollected = 0;
				}
			}
			break;
		case R.id.related_tv:
			// article is only created, and this listener only attached, when the post has a
			// related article title in initHeadDetail.
			UIHelper.startActDetailActivity(CommuDetialActivity.this, article);
			break;
		case R.id.commu_follow:
			if (app.isLogin(this)) {
				UIHelper.startCommuReplyPostActivity(this, "跟帖", commun);
			}
			break;
		case R.id.report_ll:
			// Greys the report button before sending the report request.
			reportIV.setImageDrawable(getResources().getDrawable(R.drawable.icon_report_grey));
			reportTV.setTextColor(getResources().getColor(R.color.text_gray_light));
			report();
			break;
		}
	}
	
	private void report() {
		if (commun != null) {
			String url = CommuApi.getReportUrl(app, commun.getTid());
			StringRequest request = new StringRequest(0, url, listener);
			app.addRequestQueue(1005, request, this);
		}
	}
	
	private void collect() {
		if (commun != null) {
			String url = UserApi.getHasCollectUrl(app,
					String.valueOf(commun.getTid()), 2, "act");
			StringRequest request = new StringRequest(0, url, listener);
			app.addRequestQueue(1003,request, this);
		}
	}

	private void unCollect() {
		if (commun != null) {
			String url = UserApi.getUnCollectUrl(app,
					String.valueOf(commun.getTid()), 2);
			StringRequest request = new StringRequest(3, url, listener);
			app.addRequestQueue(1004,request, this);
		}
	}
	
	/**
	 * Builds the header views, fills them from the passed post and attaches them to the list; it
	 * must run before initListener and initData, which use relatedCommuLV and reportLL created
	 * here.
	 */
	private void initHead(Communication communication) {
		options1 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_default_avatar)//默认显示的图片
		.showImageForEmptyUri(R.drawable.icon_default_avatar)
		.showImageOnFail(R.drawable.icon_default_avatar)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)//可以防止内存溢出
		.build();
		
		// Three headers are inflated; the list shows them in order post header, reply-count
		// header, then the no-comment header when it is added.
		mheader = LayoutInflater.from(this).inflate(
				R.layout.widget_item_commu_head, null);
		mSecond = LayoutInflater.from(this).inflate(
				R.layout.widget_item_commu_second_head, null);
		noTopicComment = LayoutInflater.from(this).inflate(
				R.layout.widget_item_commu_head_nocomment, null);
		relatedCommuLV = (NoScrollListView) mheader.findViewById(R.id.related_commu_lv);
		relatedLL = (LinearLayout) mheader.findViewById(R.id.related_ll);
		relatedTV = (TextView) mheader.findViewById(R.id.related_tv);
		reportLL = (LinearLayout) mheader.findViewById(R.id.report_ll);
		reportIV = (ImageView) mheader.findViewById(R.id.report_iv);
		reportTV = (TextView) mheader.findViewById(R.id.report_tv);
		topicTitleTV = (TextView) mheader.findViewById(R.id.item_title);
		nickNameTV = (TextView) mheader.findViewById(R.id.item_nick);
		topicContentWV = (WebView) mheader.findViewById(R.id.item_content);
		headRL = (AvatarImage) mheader.findViewById(R.id.item_avatar);
		topicTimeTV = (TextView) mheader.findViewById(R.id.item_time);
		babyageTV = (TextView) mheader.findViewById(R.id.commu_baby_age);
		viewCountTV = (TextView) mheader.findViewById(R.id.read_count);
		babySexIV = (ImageView) mheader.findViewById(R.id.babySex);
		replyCountTV = (TextView) mSecond.findViewById(R.id.answer_count);
		noTopicCommentIV = (ImageView) noTopicComment.findViewById(R.id.no_comment);
		
		initHeadDetail(communication);
		topicTitleTV.setText(communication.getTitle());
		
		UIHelper.addWebImageShow(this, topicContentWV);
		topicContentWV.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true; //返回true，网页中的超链接不会被打开
			}
		});
		
		topicContentWV.loadDataWithBaseURL(null,
				communication.getContent(), "text/html", "utf-8", null);
		
		topicTimeTV.setText(communication.getTimeStr());
		listView.addHeaderView(mheader);
		listView.addHeaderView(mSecond);
		// The no-comment header is only added when the passed post reports zero comments.
		if (communication.getCommentCount() == 0) {
			listView.addHeaderView(noTopicComment);
		}
	}
	
	/**
	 * Called first with the passed post and again with the server detail after each refresh, so it
	 * overwrites every field it sets.
	 */
	private void initHeadDetail(Communication communFromTopic) {
		String imgUrl = communFromTopic.getAvatar(),babyAge,viewCount = communFromTopic.getViewCount() + "人浏览",
				answerCount = "全部跟帖("+communFromTopic.getCommentCount()+")";
		// 以下是关联文章的标题
		if (!TextUtils.isEmpty(communFromTopic.getAtitle())) {
			relatedTV.setVisibility(View.VISIBLE);
			relatedTV.setText(communFromTopic.getAtitle());
			article = new Article();
			article.setAid(communFromTopic.getAid());
			relatedTV.setOnClickListener(this);
		}
		if (!StringUtils.isEmpty(imgUrl)) {
			// Relative avatar paths get the upload root prepended, e.g. "a/b.jpg" becomes
			// UPED_IMG_ROOT + "a/b.jpg"; full http or https URLs are used as is.
			if (!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
				imgUrl = Constants.UPED_IMG_ROOT + imgUrl;
			}
			headRL.setAvatar(imgUrl, communFromTopic.getLevel(), communFromTopic.getUid(), options1);
		}else{
			// An empty avatar URL still passes level and uid, and the image options fall back to
			// the default avatar on an empty URI.
			headRL.setAvatar("", communFromTopic.getLevel(), communFromTopic.getUid(), options1);
		}
		viewCountTV.setText(viewCount);
		replyCountTV.setText(answerCount);
		
		// Only sex 0 changes the icon; other values keep the layout's default image.
		if (communFromTopic.getBabySex() == 0) {
			babySexIV.setImageResource(R.drawable.max_nv);
		}
		
		if (StringUtils.isEmpty(communFromTopic.getBabyAge())) {
			babyAge = "";
		}else{
			babyAge = communFromTopic.getBabyAge();
		}
		nickNameTV.setText(communFromTopic.getNickname());
		babyageTV.setText(babyAge);
		topicTitleTV.setText(communFromTopic.getTitle());
		topicTimeTV.setText(communFromTopic.getTimeStr());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items here are related posts; tapping one opens another detail screen for that post.
		Communication commu = (Communication) parent.getItemAtPosition(position);
		if (commu != null) {
			UIHelper.startCommunicationActivity(this, commu);
		}
	}
}
