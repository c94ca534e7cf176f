/*
 * Shows one conversation as a header above a pull-to-refresh list of comments, 15 per page. The
 * header holds the first trip's nodes, with photos scaled to the screen width and their text, plus
 * the author, date, read and comment counts and an optional linked activity. ListRequestManager
 * drives loading through the ListRequest callbacks. resetData fires the detail request, answered
 * as code 1003, and returns the first comment page, while loadMoreData returns later pages and
 * onSuccess sorts results by request code. The header is filled from the intent's Conversation,
 * again from the cached copy in showDefaultData, and again from fetched detail, each time through
 * setConverDetailData. Reply and edit screens open for a result, and a successful return refreshes
 * the list or, after a delete, closes this screen.
 */
package com.renvavo.zhima.ui.activity.commu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Comment;
import com.renvavo.zhima.bean.Conversation;
import com.renvavo.zhima.bean.Node;
import com.renvavo.zhima.bean.Photo;
import com.renvavo.zhima.bean.Trip;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.net.CommentApi;
import com.renvavo.zhima.net.listtool.ListRequest;
import com.renvavo.zhima.net.listtool.ListRequestManager;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.oplatform.OplatformUtil;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.adapter.TripCommentAdapter;
import com.renvavo.zhima.ui.widget.AvatarImage;
import com.renvavo.zhima.ui.widget.MyImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 说说详情页面
 */
public class ConverDetailActivity extends BaseActivity implements ListRequest,
		OnClickListener {

	/**
	 * Used for both the first-page and load-more comment URLs and for the PullRefreshTool, so it
	 * sets how many comments each request asks for.
	 */
	protected int pageSize = 15;// 每页加载多少条数据

	/**
	 * Conversation id used in every request URL, both cache keys and the reply screens. It keeps
	 * its default of 0 when the intent carries no Conversation.
	 */
	private long tid;

	private DisplayImageOptions options;
	private DisplayImageOptions optionAvatar;
	private DisplayImageOptions optionsActLogo;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private boolean isMyConverList;

	protected Conversation conversation = new Conversation();
	/**
	 * Saves and reads the detail under "ConverDetial" + tid. The write in onSuccess and the read
	 * in showDefaultData must keep exactly this key spelling.
	 */
	private CacheHelper<Conversation> converDetailCacheHelper = new CacheHelper<Conversation>();

	protected List<Comment> comments = new ArrayList<Comment>();
	/**
	 * Holds only the first comment page under "ConverDetailComments" + tid, written on code 1001
	 * and read by showCacheData.
	 */
	private CacheHelper<List<Comment>> converDetailCommentsCacheHelper = new CacheHelper<List<Comment>>();

	// 页面View
	protected View nodataView;
	protected PullToRefreshListView pullToRefreshView;
	protected TripCommentAdapter adapter;
	protected PullRefreshTool pullRefreshTool;
	protected ListRequestManager manager;
	protected View followLayout;
	protected View commentBtn;
	protected int screenWidth;

	private LinearLayout tripLayout;

	private TextView titleTV;
	private AvatarImage avatarWG;
	private TextView nicknameTV;
	private TextView babyageTV;
	private TextView dateTV;
	private TextView commentCountTV;

	private RelativeLayout relateActRL;
	private ImageView relateActLogo;
	private TextView relateActTitle;

	/**
	 * Starts as the intent extra and is replaced by each parsed detail in onSuccess. The edit and
	 * linked-activity click handlers read this field at click time, so they see the latest copy.
	 */
	private Conversation converFrom;

	private Html.ImageGetter imageGetter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_activity_communication);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_img_h)
				.showImageForEmptyUri(R.drawable.icon_default_img_h)
				.showImageOnFail(R.drawable.icon_default_img_h)
				.cacheOnDisk(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		optionAvatar = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_avatar)
				.showImageForEmptyUri(R.drawable.icon_default_avatar)
				.showImageOnFail(R.drawable.icon_default_avatar)
				.cacheInMemory(true).cacheOnDisk(true)
				// 要添加这个,head_photo里面会有个旋转角度
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		optionsActLogo = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_img_small)
				.showImageForEmptyUri(R.drawable.icon_default_img_small)
				.showImageOnFail(R.drawable.icon_default_img_small).
				cacheOnDisk(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// source 为 drawable 资源 id
		imageGetter = new Html.ImageGetter() {

			@SuppressWarnings("deprecation")
			@Override
			public Drawable getDrawable(String source) {
				// The baby-age HTML must put a decimal resource id in each img src, because
				// parseInt throws NumberFormatException on anything else.
				int rId = Integer.parseInt(source);
				Drawable drawable = activity.getResources().getDrawable(rId);
				// Html needs explicit bounds. Without them the drawable has an empty rect and
				// draws nothing.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				return drawable;
			}
		};

		converFrom = (Conversation) getIntent().getSerializableExtra(
				"Conversation");
		// getExtras() is dereferenced at once, so the intent must carry extras. A missing
		// isMyConverList key reads as false.
		isMyConverList = getIntent().getExtras().getBoolean("isMyConverList");
		// initData later reads converFrom without a null check, so the Conversation extra is
		// expected to be present.
		tid = (converFrom != null) ? converFrom.getId() : tid;
		screenWidth = ActivitysManagement.getManagement().displayMetrics(this).widthPixels;

		// Order matters. initView creates the header views, initData creates the adapter and
		// manager, and only then can setConverDetailData fill the header and hand the comment
		// count to the adapter.
		initActionBar(R.layout.action_bar_act_detail);
		initView();
		initListener();
		initData();
		setConverDetailData(converFrom);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		bottomLineView = findViewById(R.id.bottom_line_view);
		bottomLineView.setVisibility(View.GONE);
		actionbarLayout = findViewById(R.id.actionbarLayout);
		actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
		actionbarTitle.setText("话题详情");

		leftIV = (ImageView) findViewById(R.id.left);
		leftIV.setVisibility(View.VISIBLE);
		leftParent = findViewById(R.id.left_parent);

		rightIV2 = (ImageView) findViewById(R.id.right2);
		rightIV2.setImageResource(R.drawable.icon_share_gray);
		rightIV2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String shareText = getString(R.string.app_setting);
				String shareTitle = getString(R.string.app_name);

				OplatformUtil.showShareSDKModle(ConverDetailActivity.this, shareTitle,
						shareText, Constants.LOGO_URL,
						"http://www.app-home.example/");

			}
		});

		rightIV = (ImageView) findViewById(R.id.right1);
		rightIV.setImageResource(R.drawable.icon_edit_conver);
		rightIV.setVisibility(View.GONE);
		// The edit button is shown only when the list is the user's own. It opens the editor with
		// request code 102, which onActivityResult handles.
		if (isMyConverList) {
			rightIV.setVisibility(View.VISIBLE);
			rightIV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UIHelper.startConverEditActivityForResult(activity,
							converFrom, 102);
				}
			});

		}

		leftParent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

		nodataView = findViewById(R.id.no_comment);
		followLayout = findViewById(R.id.commu_follow);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.list_comment);

		pullRefreshTool = new PullRefreshTool(1, pageSize);
		pullRefreshTool.setPrimeViews(pullToRefreshView);
		commentBtn = findViewById(R.id.commu_follow_tv);

		// Inflated without a parent and added as a ListView header, so the conversation body
		// scrolls together with the comments.
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.widget_converdetail_header, null);

		tripLayout = (LinearLayout) headerView.findViewById(R.id.trip_layout);
		titleTV = (TextView) headerView.findViewById(R.id.conver_title);
		avatarWG = (AvatarImage) headerView.findViewById(R.id.item_avatar);

		nicknameTV = (TextView) headerView.findViewById(R.id.item_nick);
		babyageTV = (TextView) headerView.findViewById(R.id.baby_age);
		dateTV = (TextView) headerView.findViewById(R.id.item_date);

		commentCountTV = (TextView) headerView
				.findViewById(R.id.trip_comment_count);

		relateActRL = (RelativeLayout) headerView
				.findViewById(R.id.relate_act_rl);
		relateActLogo = (ImageView) headerView.findViewById(R.id.item_logo);
		relateActTitle = (TextView) headerView.findViewById(R.id.item_title);

		pullToRefreshView.getRefreshableView().addHeaderView(headerView);

	}

	/**
	 * 初始化事件
	 */
	private void initListener() {

		commentBtn.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	protected void initData() {
		// The null guards keep one adapter and one manager if initData runs again. The per-comment
		// reply passes the tapped comment's cid with request code 101.
		if (adapter == null)
			adapter = new TripCommentAdapter(this, comments, screenWidth,
					new TripCommentAdapter.OnReplyPostListener() {
						@Override
						public void onRely(Comment comment) {
							UIHelper.startCommuReplyPostActivityForResult(
									activity, tid, comment.getCid(), 101);
						}
					});
		if (manager == null)
			manager = new ListRequestManager(this);
		// The first argument is false on first creation, since comments starts as an empty list.
		manager.handle(CollectionUtils.isNonempty(comments), pullRefreshTool,
				adapter);

		// 关联活动
		if (!TextUtils.isEmpty(converFrom.getAid())) {

			relateActRL.setVisibility(View.VISIBLE);
			relateActTitle.setText(converFrom.getAtitle());
			imageLoader.displayImage(Constants.IMG_ROOT + converFrom.getAlogo(),
					relateActLogo, optionsActLogo);

			relateActRL.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Article article = new Article();
					article.setAid(converFrom.getAid());
					article.setTitle(converFrom.getAtitle());
					UIHelper.startActDetailActivity(ConverDetailActivity.this, article);
				}
			});
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String resetData() {

		// Each reset also fires the detail request under code 1003, so a pull-to-refresh updates
		// the header as well as the comments.
		manager.doGet(Constants.API_ROOT + "/pyapi/trips/detail.do?ttype=1&tid=" + tid, 1003);

		return CommentApi.getTripsCommentUrl(tid, 1, pageSize);
	}

	@Override
	public String loadMoreData(int pageIndex) {
		// Page 1 comes only from resetData, so any pageIndex of 1 or less returns an empty string.
		// For example, pageIndex 2 gives the page-2 URL with page size 15.
		return pageIndex <= 1 ? "" : CommentApi.getTripsCommentUrl(tid,
				pageIndex, pageSize);
	}

	@Override
	public void showCacheData() {
		converDetailCommentsCacheHelper.openObject("ConverDetailComments" + tid, new CacheHelper.CacheListener<List<Comment>>() {
					@Override
					public void onRead(List<Comment> object) {
						adapter.resetData(object);
						pullRefreshTool.initRefreshViews();
					}
				});
	}

	@Override
	public void showDefaultData() {
		converDetailCacheHelper.openObject(
				"ConverDetial" + tid, new CacheHelper.CacheListener<Conversation>() {
					@Override
					public void onRead(Conversation conver) {
						setConverDetailData(conver);
					}
				});

	}

	/**
	 * A null Conversation is ignored, leaving the header as it was. The method can run several
	 * times (intent, cache, network), so the node views are cleared first to avoid showing them
	 * twice.
	 */
	private void setConverDetailData(Conversation conversation) {

		if (conversation != null) {
			tripLayout.removeAllViews();

			// Only the first trip is rendered, so getTrips() must hold at least one element.
			Trip trip = conversation.getTrips().get(0);
			List<Node> nodes = trip.getNodes();

			// For example, on a 1080 px screen where dipToPx gives 30 px for 10dp, itemWidth is
			// 1050.
			int itemWidth = screenWidth - DensityUtil.dipToPx(this, 10);

			for (Node node : nodes) {

				View view = LayoutInflater.from(this).inflate(
						R.layout.item_strategy_detail_child, null);

				View photoLayout = view.findViewById(R.id.node_photo_layout);
				ImageView photoIV = (ImageView) view
						.findViewById(R.id.node_photo_iv);
				ProgressBar progressBar = (ProgressBar) view
						.findViewById(R.id.progressbar_updown);
				TextView textTV = (TextView) view
						.findViewById(R.id.node_text_tv);

				Photo photo = node.getPhoto();

				if (photo == null) {
					photoIV.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					// With no photo, the container collapses to zero height while keeping the item
					// width.
					LinearLayout.LayoutParams lpPhotoLayout = new LinearLayout.LayoutParams(
							itemWidth, 0);
					photoLayout.setLayoutParams(lpPhotoLayout);
				} else {
					photoIV.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);

					// Keeps the photo's aspect ratio at itemWidth, and multiplying before dividing
					// keeps integer precision: an 800x600 photo gives 600 * 1050 / 800 = 787. The
					// photo width must be non-zero, since integer division by 0 throws
					// ArithmeticException.
					int imgHeight = photo.getHeight() * itemWidth
							/ photo.getWidth();

					LinearLayout.LayoutParams lpPhotoLayout = new LinearLayout.LayoutParams(
							itemWidth, imgHeight);
					photoLayout.setLayoutParams(lpPhotoLayout);

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							itemWidth, imgHeight);
					photoIV.setLayoutParams(lp);

					// The same object is passed to displayImage as both the loading listener and
					// the progress listener, bound to this node's progress bar.
					MyImageLoadingListener imageLoadingListener = new MyImageLoadingListener(
							progressBar);

					this.imageLoader.displayImage(photo.getUrl(), photoIV,
							options, imageLoadingListener, imageLoadingListener);
				}

				// 文字说明处理
				if (StringUtils.isEmpty(node.getDesc())) {
					textTV.setVisibility(View.GONE);
				} else {
					textTV.setVisibility(View.VISIBLE);
					textTV.setText(node.getDesc());
				}

				tripLayout.addView(view);

			}

			// 显示内容
			avatarWG.setAvatar(conversation.getAvatar(), conversation.getLevelInt(),
					conversation.getUid(), optionAvatar);

			titleTV.setText(conversation.getTitle());
			nicknameTV.setText(conversation.getNickname());

			// The baby age arrives as HTML whose images go through imageGetter.
			babyageTV.setText(Html.fromHtml(conversation.getBabyAgeHtml(),
					imageGetter, null));

			dateTV.setText(conversation.getWeiboTime() + "\n\n"
					+ conversation.getReadCount() + "围观");

			commentCountTV.setText("全部跟帖(" + conversation.getCommentCount() + ")");
			adapter.setCommentCountToReset(conversation.getCommentCount());

		}
	}

	@Override
	public void onSuccess(int what, String rtnValue) {
		List<Comment> listData = ParseUtils.parseTripComments(rtnValue);
		switch (what) {
		case 1001:
			// Replacing the field matters: onError falls back to the cache only while comments is
			// empty, so after a successful refresh a later failure keeps the fresh list.
			this.comments = listData;
			adapter.resetData(listData);
			pullRefreshTool.finishRefresh();
			converDetailCommentsCacheHelper.saveObject("ConverDetailComments" + tid,
					listData);
			break;
		case 1002:
			// Later pages are appended but not cached. Only the first page is ever saved.
			adapter.addData(listData);
			pullRefreshTool.finishLoadMore();
			break;

		case 1003:
			// converFrom is updated too, so the edit and linked-activity clicks use the fetched
			// data. The cache key matches the one read in showDefaultData.
			conversation = ParseUtils.parseConversation(rtnValue);
			converFrom = conversation;
			setConverDetailData(conversation);
			converDetailCacheHelper.saveObject("ConverDetial" + tid,
					conversation);
			break;

		default:
			break;
		}

	}

	@Override
	public void onError(int what, int errorType, String errorMessage) {

		// Every failure ends the refresh indicator, whatever the request code.
		pullRefreshTool.setTimeOut();

		// Only a failed first-page load with nothing shown falls back to cached comments. Failed
		// detail or load-more requests leave the screen as it is.
		if (what == 1001
				&& !CollectionUtils.isNonempty(comments))
			showCacheData();

		// Only network errors raise a toast. Other error types fail silently.
		if (errorType == RequestListener.ERROR_NETWORK)
			UIHelper.showToastLong(app,
					app.getString(R.string.http_exception_error));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
				// 发表回复的
				pullRefreshTool.doPullRefreshing();
				break;
			case 102:// 编辑删除返回
				// The editor's result intent must carry extras. An absent isConverDelete reads as
				// false and leads to a refresh instead of closing.
				boolean isConverDelete = data.getExtras().getBoolean(
						"isConverDelete");
				// 删除了该话题
				if (isConverDelete) {
					finish();
				} else {
					pullRefreshTool.doPullRefreshing();
				}

				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.commu_follow_tv:
			// A reply to the conversation itself passes no comment id. It uses 101 like the
			// per-comment reply, so either successful post refreshes the list.
			UIHelper.startCommuReplyPostActivityForResult(activity, tid, 101);
			break;
		}
	}

}
