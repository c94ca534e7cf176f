/*
 * Shows one forum post with its comments, and lets the user reply to the post or to a single
 * comment. onCreate reads the post from the intent and builds the header from it. It shows the
 * cached comment list for that post and then starts a pull refresh if the network is up. Every
 * network call goes through the shared listener, and the request code tells the calls apart: 1001
 * is a refresh, 1002 is load-more, 1003 is posting a comment, and 1005 to 1012 are like, report,
 * delete, follow and collect actions. The header actions update the post object and the header
 * views before the server replies, and a few error paths set the collect flag back.
 */
package com.renvavo.zhima.ui.activity.commu;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.AppConfig;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.CommuApi;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.oplatform.OplatformUtil;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.adapter.CommuCommentAdapter;
import com.renvavo.zhima.ui.widget.AvatarImage;
import com.renvavo.zhima.ui.widget.BottomPopWindow;
import com.renvavo.zhima.ui.widget.DrawableLeftCenterTextView;
import com.renvavo.zhima.ui.widget.EmojiconImageView;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.MyImageLoadingListener;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 论坛---帖子---评论 Activity
 */
public class CommuCommentActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Its refreshable view is the listView below, so the header and the comment rows live in one
     * scrolling list.
     */
    private PullToRefreshListView pullToRefreshView;
    private ListView listView;
    private View noCommentIV;
    /**
     * Built once in initData around fmComments, and then refilled by the cache read, by refreshes
     * and by load-more pages.
     */
    private CommuCommentAdapter adapter;
    private EmojiconEditText commentET;
    private Button sendBTN;

    private PullRefreshTool pullRefreshTool;
    /**
     * Number of comments asked for on each page, used both for refreshes and for load-more
     * requests.
     */
    private int pageSize = 15;
    /**
     * Passed unchanged into every comment-page URL, so pages come back in this order.
     */
    private String orderBy = "desc";
    private LoadingDialog loadingDialog;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options1;
    /**
     * Id of the post being viewed, taken from the intent extra in onCreate; it keys the comment
     * requests, the cache entry and the share link.
     */
    private int tid;
    /**
     * Id of the comment being replied to, or 0 when the reply goes to the post itself; onItemClick
     * sets it, and a successful post or a back press clears it.
     */
    private int cid;

    /**
     * Stores the last refreshed comment list under a key built from tid, so each post has its own
     * cache entry.
     */
    CacheHelper<List<Communication>> cacheHelper = new CacheHelper<List<Communication>>();

    private View mHeadView;
    private DrawableLeftCenterTextView shareIV;
    private DrawableLeftCenterTextView likeTV;
    private DrawableLeftCenterTextView commentsCountTV;
    private TextView nicknameTV, timeTV, babyAgeTV, followTV;
    private EmojiconTextView contentTV;
    private ImageView moreIV;
    private AvatarImage headRL;
    private ImageView bigLogo;
    /**
     * The post shown in the header; the like, follow and collect handlers change its flags and
     * counts in place.
     */
    private Communication commun;
    private ProgressBar firstBar;
    DisplayImageOptions options2;
    private LinearLayout imagesLayout;
    /**
     * Screen width in pixels, used to size the big image; the thumbnail code uses its own local
     * width instead.
     */
    private int width;
    private EmojiconImageView emojiIV;
    private View replaceView;
    private BottomPopWindow bottomPW;
    /**
     * This holds every comment shown. It starts empty, and onCreate and onError use that to
     * tell whether anything has loaded.
     */
    private List<Communication> fmComments = new ArrayList<Communication>(0);
    /**
     * Index of the image now shown in the big view; OnImageItemClick sets it and the big-image
     * click opens the viewer at that index.
     */
    private int currentPostion = 0;
    /**
     * True when the post's author id equals the logged-in user's id; it decides between delete and
     * report and whether the follow button shows.
     */
    private boolean isMyCommu = false;
    private LinearLayout fourButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commu_comment_list);
        // The launching intent must carry a serializable Communication under "communication";
        // without it this line throws before any view is set up.
        commun = (Communication) getIntent().getExtras().getSerializable("communication");
        tid = commun.getTid();
        int screenWidth = ActivitysManagement.getManagement().displayMetrics(this).widthPixels;
        width = screenWidth - DensityUtil.dipToPx(app, 0);

        // 加载时显示的图片
        options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_img_h)
                .showImageForEmptyUri(R.drawable.icon_default_img_h)
                .showImageOnFail(R.drawable.icon_default_img_h)
                .cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The order matters: initView creates pullRefreshTool and the list, initData attaches the
        // adapter, and initHead needs listView to add the header.
        initView();
        initListener();
        initData();
        initHead();

        // fmComments is still the empty list made at construction, so this branch runs on every
        // create: cached comments appear first and the network refresh replaces them.
        if (!CollectionUtils.isNonempty(fmComments)) {
            showCacheData();
            if (app.isNetworkConnected()) {
                pullRefreshTool.doPullRefreshing();
            }
        }
    }

    private void initView() {
        initActionBar();
        leftIV = (ImageView) findViewById(R.id.left);
        leftIV.setVisibility(View.VISIBLE);
        actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        actionbarTitle.setText("评论");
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
        // The tool is made once, with 1 and pageSize; it then owns the list and empty-state views
        // through setPrimeViews.
        if (pullRefreshTool == null) {
            pullRefreshTool = new PullRefreshTool(1, pageSize);
        }
        pullRefreshTool.setPrimeViews(noCommentIV, pullToRefreshView);
        commentET = (EmojiconEditText) findViewById(R.id.comment_et);
        sendBTN = (Button) findViewById(R.id.send_btn);
        replaceView = findViewById(R.id.replace_view);
        emojiIV = new EmojiconImageView(this);
        emojiIV = (EmojiconImageView) findViewById(R.id.emoji_iv);
        // Links the emoji button to the input field and to replaceView, which is also the anchor
        // for the bottom pop-up window.
        emojiIV.setEmojiIV(this, commentET, replaceView);

    }

    private void initListener() {
        // This is the same list that gets the header, so a header tap also arrives at onItemClick.
        sendBTN.setOnClickListener(this);
        ((AbsListView) pullRefreshTool.getPullToRefreshAdapterViewBase().getRefreshableView())
                .setOnItemClickListener(this);
        pullRefreshTool.setRefreshListener(new PullRefreshTool.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                resetData();
            }

            @Override
            public void onLoadMore(int pageIndex) {
                // 加载更多至少从第二页开始
                pageIndex = pageIndex == 1 ? 2 : pageIndex;
                loadMoreData(pageIndex);
            }
        });

        commentET.setOnClickListener(this);
        // The emoji panel is closed on any focus change, whether the field gains focus or loses
        // it.
        commentET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                emojiIV.dissmissEmoji();
            }
        });

    }

    private void initHead() {
        // The header is inflated without a parent and added as the list's first row, so it scrolls
        // with the comments.
        mHeadView = LayoutInflater.from(this).inflate(R.layout.comment_header, null);
        headRL = (AvatarImage) mHeadView.findViewById(R.id.item_avatar);
        nicknameTV = (TextView) mHeadView.findViewById(R.id.nick_name);
        contentTV = (EmojiconTextView) mHeadView.findViewById(R.id.content);
        timeTV = (TextView) mHeadView.findViewById(R.id.time);
        babyAgeTV = (TextView) mHeadView.findViewById(R.id.baby_age);
        fourButton = (LinearLayout) mHeadView.findViewById(R.id.four_button);
        shareIV = (DrawableLeftCenterTextView) mHeadView.findViewById(R.id.item_share);
        moreIV = (ImageView) mHeadView.findViewById(R.id.item_more);
        commentsCountTV = (DrawableLeftCenterTextView) mHeadView.findViewById(R.id.item_comment_count);
        bigLogo = (ImageView) mHeadView.findViewById(R.id.item_biglogo);
        firstBar = (ProgressBar) mHeadView.findViewById(R.id.progressbar_updown);
        followTV = (TextView) mHeadView.findViewById(R.id.tv_guanzhu);
        likeTV = (DrawableLeftCenterTextView) mHeadView.findViewById(R.id.item_like_count);
        imagesLayout = (LinearLayout) mHeadView.findViewById(R.id.imagesLayout);
        listView.addHeaderView(mHeadView);
        initHeadData();
    }

    private void initHeadData() {
        String imgUrl = commun.getAvatar();
        // Relative avatar paths get the upload root in front; full http or https URLs and empty
        // values are passed on unchanged.
        if (!TextUtils.isEmpty(imgUrl)) {
            if (!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
                imgUrl = Constants.UPED_IMG_ROOT + imgUrl;
            }
        }

        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // Each img src in the baby-age HTML is read as an integer drawable resource id; a
                // src that is not a number makes parseInt throw.
                int rId = Integer.parseInt(source);
                Drawable drawable = getResources().getDrawable(rId);
                drawable
                        .setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
        };

        // 判断当前的详情属于谁
        if (commun.getUid().equals(TokenUtils.getUser().getUserId())) {
            isMyCommu = true;
        } else {
            isMyCommu = false;
        }

        // The pop-up gets isMyCommu at build time, so its layout is fixed to owner or visitor mode
        // for the life of this screen.
        bottomPW = new BottomPopWindow(this, replaceView, new BottomPopWindow.OnChooseListener() {
            @Override
            public void onChoose(int position, View buttonView, final Communication communication) {
                switch (position) {
                    case 0:
                        if (app.isLogin(CommuCommentActivity.this)) {
                            // The collect flag is flipped before the server answers; the listener
                            // sets commun's flag back if request 1011 or 1012 fails or returns
                            // status -2.
                            if (communication.getIsCollected().equals("no")) {
                                collect(communication.getTid());
                                communication.setIsCollected("yes");
                            } else {
                                unCollect(communication.getTid());
                                communication.setIsCollected("no");
                            }
                        }
                        break;
                    case 1:
                        if (app.isLogin(CommuCommentActivity.this)) {
                            // The owner is asked to confirm before a delete; anyone else reports
                            // the post straight away, with no dialog.
                            if (isMyCommu) {
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        delete(communication);
                                    }
                                };
                                UIHelper.showSimpleDialog(CommuCommentActivity.this, "是否要删除帖子？", listener, null);
                            } else {
                                report(communication);
                            }
                        }

                        break;
                }
            }
        }, R.layout.popu_bottom_commu, isMyCommu);

        String commentCountStr = commun.getCommentCount() + "";
        headRL.setAvatar(imgUrl, commun.getLevel(), commun.getUid(), options1);
        nicknameTV.setText(commun.getNickname());
        timeTV.setText(commun.getTimeStr());
        contentTV.setText(commun.getContent());
        commentsCountTV.setText(commentCountStr);
        likeTV.setText(commun.getFavorCount() + "");

        // The follow button is hidden on the user's own post; otherwise its icon and text follow
        // getIsFollowed, where "no" means not yet followed.
        if (isMyCommu) {
            followTV.setVisibility(View.GONE);
        } else {
            if (TokenUtils.getUser().getUserId().equals(commun.getUid())) {
                followTV.setVisibility(View.GONE);
            } else {
                if (commun.getIsFollowed().equals("no")) {
                    Drawable nav_up = getResources().getDrawable(R.drawable.icon_guanzhu);
                    nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                    followTV.setCompoundDrawables(nav_up, null, null, null);
                    followTV.setText("关注");
                } else {
                    Drawable nav_up = getResources().getDrawable(R.drawable.icon_follwed);
                    nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                    followTV.setCompoundDrawables(nav_up, null, null, null);
                    followTV.setText("已关注");
                }

                // The follow state and the button change at once, without waiting for request 1009
                // or 1010; the click does nothing when app.isLogin returns false.
                followTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (app.isLogin(CommuCommentActivity.this)) {
                            if (commun.getIsFollowed().equals("no")) {
                                follow(commun);
                                Drawable nav_up = getResources().getDrawable(R.drawable.icon_follwed);
                                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                                followTV.setCompoundDrawables(nav_up, null, null, null);
                                followTV.setText("已关注");
                                commun.setIsFollowed("yes");
                            } else {
                                unfollow(commun);
                                commun.setIsFollowed("no");
                                Drawable nav_up = getResources().getDrawable(R.drawable.icon_guanzhu);
                                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                                followTV.setCompoundDrawables(nav_up, null, null, null);
                                followTV.setText("关注");
                            }
                        }
                    }
                });
            }
        }

        // Any value other than "yes" gets the plain like icon, while the click handler below
        // treats any value other than "no" as already liked.
        if (commun.getIsFavored().equals("yes")) {
            Drawable nav_up = getResources().getDrawable(R.drawable.icon_commulist1_like);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            likeTV.setCompoundDrawables(nav_up, null, null, null);
        } else {
            Drawable nav_up = getResources().getDrawable(R.drawable.icon_commulist1);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            likeTV.setCompoundDrawables(nav_up, null, null, null);
        }

        likeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.isLogin(CommuCommentActivity.this)) {
                    // Liking and unliking change the count locally by one in each direction, so
                    // for example 5 becomes 6 on a like and goes back to 5 on an unlike, with no
                    // server count read back.
                    if (commun.getIsFavored().equals("no")) {
                        favour(commun);
                        commun.setIsFavored("yes");
                        Drawable nav_up = getResources().getDrawable(R.drawable.icon_commulist1_like);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        likeTV.setCompoundDrawables(nav_up, null, null, null);
                        int favorCount = commun.getFavorCount();
                        commun.setFavorCount(favorCount + 1);
                        likeTV.setText(commun.getFavorCount() + "");
                    } else {
                        unFavour(commun);
                        commun.setIsFavored("no");
                        Drawable nav_up = getResources().getDrawable(R.drawable.icon_commulist1);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        likeTV.setCompoundDrawables(nav_up, null, null, null);
                        int favorCount = commun.getFavorCount();
                        commun.setFavorCount(favorCount - 1);
                        likeTV.setText(commun.getFavorCount() + "");
                    }
                }
            }
        });

        String babyAge;
        // Sex codes 0 and 1 add a small inline image after the age text; any other code shows the
        // age text alone.
        switch (commun.getBabySex()) {
            case 0:
                babyAge = commun.getBabyAge()
                        + "<img src=\"2130838260\" />";
                break;
            case 1:
                babyAge = commun.getBabyAge()
                        + "<img src=\"2130838259\" />";
                break;
            default:
                babyAge = commun.getBabyAge();
                break;
        }

        babyAgeTV.setText(Html.fromHtml(babyAge, imageGetter, null));

        moreIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window is toggled first and then given the current post, and onChoose later
                // gets a Communication to act on.
                bottomPW.toggleWindow();
                bottomPW.setPopWindowData(commun);
            }
        });

        // An empty image string splits into one empty element, so the thumbnail row below stays
        // hidden when there are no images, just as when there is one.
        final String[] images = commun.getImage().split(",");

        if (!TextUtils.isEmpty(commun.getImage())) {
            // The big image is 4:3 at the stored width; for example, a width of 1080 px gives a
            // height of 810 px.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width * 3 / 4);
            bigLogo.setLayoutParams(params);
            bigLogo.setVisibility(View.VISIBLE);
            for (int i = 0; i < images.length; i++) {
                if (!images[i].startsWith("http://")) {
                    images[i] = Constants.UPED_IMG_ROOT + images[i];
                }
            }
            MyImageLoadingListener loadingListener = new MyImageLoadingListener(firstBar);
            // The listener gets firstBar, so the progress bar follows the loading of the first
            // image.
            imageLoader.displayImage(images[0], bigLogo, options2, loadingListener, loadingListener);
            bigLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.startImageViewAcitity(CommuCommentActivity.this, images, currentPostion);
                }
            });
        } else {
            firstBar.setVisibility(View.GONE);
            bigLogo.setVisibility(View.GONE);
        }

        if (images.length == 1) {
            imagesLayout.setVisibility(View.GONE);
        } else {
            imagesLayout.setVisibility(View.VISIBLE);
            imagesLayout.removeAllViews();
            int screenWidth = ActivitysManagement.getManagement().displayMetrics(this).widthPixels;
            int margin = DensityUtil.dipToPx(this, 10);
            int padding = DensityUtil.dipToPx(this, 2);
            // There are four thumbnails per row, each with padding on both sides, hence 8
            // paddings; for example, with a 1080 px screen, a 30 px margin and a 6 px padding,
            // (1080 - 30 - 48) / 4 = 250 px squares.
            int width = (screenWidth - margin - 8 * padding) / 4;
            for (int i = 0; i < images.length; i++) {
                ImageView imageview = new ImageView(this);
                imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                params.setMargins(padding, 0, padding, 0);
                imageview.setLayoutParams(params);
                imagesLayout.addView(imageview);
                imageLoader.displayImage(images[i], imageview, options2);
                // Each thumbnail keeps its own index, so a tap swaps the big image to that
                // picture.
                imageview.setOnClickListener(new OnImageItemClick(i, images));
            }
        }
        shareIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share uses the post's content, the first image URL and a web link built from
                // tid; the last argument is passed through as is.
                OplatformUtil.showShareSDKModle(CommuCommentActivity.this,
                        getString(R.string.app_name), commun.getContent(), images[0],
                        Constants.WEB_URL + "comment.html?talkId=" + commun.getTid(), String.valueOf(commun.getTid()), 10);

            }
        });
    }

    private void initData() {
        if (adapter == null) {
            adapter = new CommuCommentAdapter(this, fmComments);
        }
        // The adapter is handed to pullRefreshTool, which then drives refresh and load-more on the
        // list.
        pullRefreshTool.setAdapter(adapter);
    }

    /**
     * 显示缓存中的数据
     */
    private void showCacheData() {
        // The key must match the one saveObject uses after a refresh, or the cached list is never
        // found.
        cacheHelper.openObject(
                "CommuFmList" + tid,
                new CacheHelper.CacheListener<List<Communication>>() {
                    @Override
                    public void onRead(List<Communication> fmComment) {
                        // Cached comments go through adapter.resetData, so they replace whatever
                        // the adapter showed.
                        adapter.resetData(fmComment);
                        pullRefreshTool.initRefreshViews();
                    }
                });
    }

    /***
     * 下啦刷新
     */
    public void resetData() {

        // When offline the refresh is ended at once, so the pull spinner does not stay open
        // waiting for a reply that never comes.
        if (!app.isNetworkConnected()) {
            UIHelper.showToastShort(CommuCommentActivity.this, getString(R.string.network_not_connected));
            pullRefreshTool.finishRefresh();
        } else {
            // A refresh always asks for page 1, and its reply replaces the list and the cache.
            String url = CommuApi.getCommuDetialUrl(app, 1, pageSize, tid, orderBy);
            StringRequest request = new StringRequest(0, url, listener);
            app.addRequestQueue(1001, request, false, this);
        }
    }

    /***
     * 上啦加载
     *
     * @param pageIndex
     */
    private void loadMoreData(int pageIndex) {
        // Offline load-more goes through setTimeOut, the same call onError uses for failed
        // requests.
        if (!app.isNetworkConnected()) {
            UIHelper.showToastShort(CommuCommentActivity.this, getString(R.string.network_not_connected));
            pullRefreshTool.setTimeOut();
        } else {
            String url = CommuApi.getCommuDetialUrl(app, pageIndex, pageSize, tid, orderBy);
            StringRequest request = new StringRequest(0, url, listener);
            app.addRequestQueue(1002, request, false, this);
        }
    }

    /**
     * 评论帖子评论
     *
     * @param content 评论内容
     */
    private void postComment(String content) {
        // A new dialog is made for each post; the 1003 branches of onSuccess and onError both
        // cancel it, so every outcome closes it.
        loadingDialog = new LoadingDialog(CommuCommentActivity.this, R.style.loading_dialog);
        loadingDialog.show();
        User user = TokenUtils.getUser();
        String url = AppConfig.getUpImgHost() + "talk/reply.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("rid", TokenUtils.getUser().getRid());
        if (cid != 0) { // 0不能传过去
            params.put("cid", String.valueOf(cid));
        }
        // The comment is tied to the post by tid and, when cid is set, to the comment being
        // replied to.
        params.put("tid", String.valueOf(tid));
        params.put("uid", user.getUserId());
        params.put("rid", user.getRid());
        params.put("content", content);
        StringRequest request = new StringRequest(1, url, listener);
        request.putParams(params);
        app.addRequestQueue(1003, request, false, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_btn:
                if (app.isLogin(CommuCommentActivity.this)) {
                    UIHelper.dismisInputMethod(this);
                    String content = commentET.getText().toString();
                    // Empty input shows a toast and stops here, before the dialog or any request.
                    if (StringUtils.isEmpty(content)) {
                        UIHelper.showToastShort(CommuCommentActivity.this, "评论不能全为空格哟！");
                        return;
                    }
                    postComment(content);
                }
                break;
            case R.id.comment_et:
                emojiIV.dissmissEmoji();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A header tap gives a null item here, so only taps on real comments set a reply target
        // and a "回复 nickname:" hint.
        Communication commu = (Communication) parent.getItemAtPosition(position);
        if (commu != null) {
            cid = commu.getCid();
            commentET.setHint("回复" + commu.getNickname() + ":");
        }
    }

    /**
     * 请求网络回调
     */
    RequestListener<String> listener = new RequestListener<String>() {

        @Override
        protected void onSuccess(int what, String response) {
            // When parsing gives no object, reason stays null and status stays 0, so no toast
            // shows and no status-based branch below runs.
            JSONObject resultObj = (JSONObject) JSON.parse(response);
            String reason = null;
            int status = 0;
            if (resultObj != null) {
                reason = resultObj.getString("reason");
                status = resultObj.getInteger("status");
            }

            // Server reasons are shown for actions and posts but not for list loads, so refresh
            // and paging stay quiet.
            if (!TextUtils.isEmpty(reason) && what != 1001 && what != 1002) {
                UIHelper.showToastShort(CommuCommentActivity.this, reason);
            }

            // For the action codes, status -2 logs the user out and opens the login screen; that
            // is the only reaction these branches have besides the delete and collect cases below.
            switch (what) {
                case 1005:
                    if (status == -2) {
                        app.logout();
                        UIHelper.startLoginActivity(CommuCommentActivity.this);
                    }
                    break;
                case 1006:
                    if (status == -2) {
                        app.logout();
                        UIHelper.startLoginActivity(CommuCommentActivity.this);
                    }
                    break;
                case 1007:
                    if (status == -2) {
                        app.logout();
                        UIHelper.startLoginActivity(CommuCommentActivity.this);
                    }
                    break;
                case 1008:
                    // A successful delete closes this screen, since the post it shows no longer
                    // exists.
                    if (status == 1) {
                        finish();
                    }
                    if (status == -2) {
                        app.logout();
                        UIHelper.startLoginActivity(CommuCommentActivity.this);
                    }
                    break;
                case 1009:
                    if (status == -2) {
                        app.logout();
                        UIHelper.startLoginActivity(CommuCommentActivity.this);
                    }
                    break;
                case 1010:
                    if (status == -2) {
                        app.logout();
                        UIHelper.startLoginActivity(CommuCommentActivity.this);
                    }
                    break;
                case 1011:
                    if (status == -2) {
                        // The collect flag is set back here because the onChoose handler flipped
                        // it before sending.
                        commun.setIsCollected("no");
                        app.logout();
                        UIHelper.startLoginActivity(CommuCommentActivity.this);
                    }
                    break;
                case 1012:
                    if (status == -2) {
                        commun.setIsCollected("yes");
                        app.logout();
                        UIHelper.startLoginActivity(CommuCommentActivity.this);
                    }
                    break;
                case 1001:
                    // The returned topic, when present, only updates the comment count in the
                    // header; the rest of the header keeps the data from the intent.
                    Communication communication = resultObj.getObject("topic", Communication.class);
                    if (communication != null) {
                        commentsCountTV.setText(communication.getCommentCount() + "");
                    }
                    fmComments = ParseUtils.parseCommunications(response, "comment");
                    adapter.resetData(fmComments);
                    // Only full refreshes write the cache, so the cache holds the first page and
                    // never the pages loaded later.
                    cacheHelper.saveObject("CommuFmList" + tid, fmComments);
                    pullRefreshTool.finishRefresh();
                    break;
                case 1002:
                    // A load-more page is appended through the adapter, so fmComments keeps the
                    // full list.
                    adapter.addData(ParseUtils.parseCommunications(response, "comment"));
                    pullRefreshTool.finishLoadMore();
                    break;
                case 1003:
                    if (status == 1) {
                        // After a successful post the input and the hint are cleared and cid goes
                        // back to 0, so the next send replies to the post again.
                        pullRefreshTool.resetRefreshing();
                        commentET.setHint("");
                        commentET.setText("");
                        cid = 0;
                    } else if (status == -2) {
                        app.logout();
                        UIHelper.startLoginActivity(CommuCommentActivity.this);
                    }
                    loadingDialog.cancel();
                    break;
            }
        }

        @Override
        protected void onError(int what, int code, String message) {
            // Every failure stops the refresh or load-more indicator, whatever request it came
            // from.
            pullRefreshTool.setTimeOut();
            // Cached comments are brought back only when a refresh fails and nothing is listed
            // yet.
            if (what == 1001 && !CollectionUtils.isNonempty(fmComments)) {
                showCacheData();
            }
            if (what == 1011) {
                commun.setIsCollected("no");
            } else if (what == 1012) {
                commun.setIsCollected("yes");
            }
            // The network-error toast uses the application context and the long duration.
            if (code == ERROR_NETWORK) {
                UIHelper.showToastLong(app, "网络不给力啊");
            }
            if (what == 1003) {
                loadingDialog.cancel();
            }
        }
    };

    @Override
    public void onBackPressed() {
        UIHelper.dismisInputMethod(this);
        // The rest of the back handling runs only when dissmissEmoji returns true.
        if (emojiIV.dissmissEmoji()) {
            if (cid != 0) { // 如果正在回复其他评论，点击返回键只取消回复。不退出界面
                commentET.setHint("");
                commentET.setText("");
                cid = 0;
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * 点赞
     */
    private void favour(Communication commun) {
        if (commun != null) {
            // Likes are addressed by the author's uid and the post's tid, and the action name
            // "favor" picks the like call.
            String url = UserApi.getFavourUrl(commun.getUid(), "favor", commun.getTid());
            StringRequest request = new StringRequest(0, url, listener);
            app.addRequestQueue(1005, request, this);
        }
    }

    /**
     * 取消点赞
     */
    private void unFavour(Communication commun) {
        if (commun != null) {
            String url = UserApi.getFavourUrl(commun.getUid(), "unfavor", commun.getTid());
            StringRequest request = new StringRequest(0, url, listener);
            app.addRequestQueue(1006, request, this);
        }
    }

    /**
     * 关注
     */
    private void follow(Communication commun) {
        if (commun != null) {
            // Following is keyed by the author's uid alone; the post id is not sent.
            String url = UserApi.getFollowUrl(commun.getUid(), "follow");
            StringRequest request = new StringRequest(0, url, listener);
            app.addRequestQueue(1009, request, this);
        }
    }

    /**
     * 取消关注
     */
    private void unfollow(Communication commun) {
        if (commun != null) {
            String url = UserApi.getFollowUrl(commun.getUid(), "unfollow");
            StringRequest request = new StringRequest(0, url, listener);
            app.addRequestQueue(1010, request, this);
        }
    }


    /**
     * 收藏
     */
    private void collect(int tid) {
        // Collecting and uncollecting use different URL helpers, and both pass 2.
        String url = UserApi.getHasCollectUrl(app, String.valueOf(tid), 2, "act");
        StringRequest request = new StringRequest(0, url, listener);
        app.addRequestQueue(1011, request, this);
    }

    /**
     * 取消收藏
     */
    private void unCollect(int tid) {
        String url = UserApi.getUnCollectUrl(app, String.valueOf(tid), 2);
        StringRequest request = new StringRequest(3, url, listener);
        app.addRequestQueue(1012, request, this);
    }

    /**
     * 举报
     */
    private void report(Communication commun) {
        if (commun != null) {
            // Reports are addressed by post id only, and the reply is handled in the 1007 branch.
            String url = CommuApi.getReportUrl(app, commun.getTid());
            StringRequest request = new StringRequest(0, url, listener);
            app.addRequestQueue(1007, request, this);
        }
    }

    /**
     * 删除自己的帖子
     */
    private void delete(Communication commun) {
        if (commun != null) {
            // A status of 1 in the 1008 reply closes the activity.
            String url = CommuApi.getDeleteTopicUrl(app, commun.getTid());
            StringRequest request = new StringRequest(0, url, listener);
            app.addRequestQueue(1008, request, this);
        }
    }

    /**
     * Each thumbnail gets its own instance, bound to its index and to the shared image URL array.
     */
    private class OnImageItemClick implements View.OnClickListener {
        private int currentItem;
        private String[] images;

        public OnImageItemClick(int currentItem, String[] images) {
            this.currentItem = currentItem;
            this.images = images;

        }

        @Override
        public void onClick(View v) {
            // Setting currentPostion first makes a later tap on the big image open the viewer at
            // this picture; for example, tapping the third thumbnail sets it to 2.
            currentPostion = currentItem;
            imageLoader.displayImage(images[currentItem], bigLogo, options2);
        }
    }
}
