/*
 * Shows one activity, an Article passed in the launching Intent under "act", and handles what a
 * user can do with it: collect, share, open its web page, comment and buy. onCreate wires the
 * views. fillArticle then fills in the address and time, opens the cached article through
 * articleCache and asks for the three hottest comments. Every network call goes through
 * appContext.addRequestQueue with its own number (1001, 1003, 1004, 1005 or 1006), and all of them
 * share the single responseCallback. A CommentReceiver, registered in onCreate and unregistered in
 * onDestroy, keeps the comment button's count in step with comments posted from other screens.
 */
package com.renvavo.zhima.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.ApiConfig;
import com.renvavo.zhima.Navigator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.net.ActionUrls;
import com.renvavo.zhima.net.CommentApi;
import com.renvavo.zhima.net.OrderUrls;
import com.renvavo.zhima.net.http.HttpRequest;
import com.renvavo.zhima.net.http.ResponseListener;
import com.renvavo.zhima.oplatform.ShareHelper;
import com.renvavo.zhima.util.ObjectCache;
import com.renvavo.zhima.util.SessionManager;
import com.renvavo.zhima.util.StringUtils;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Comment;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.bean.QiangPiao;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.RecommendWidget;
import com.renvavo.zhima.ui.widget.qp.QiangPiaoLayout;
import com.renvavo.zhima.ui.widget.topvp.TopImagesViewPagerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener so that one switch in onClick handles every view that bindListeners
 * hooks up.
 */
public class ActDetailActivity extends BaseActivity implements
        View.OnClickListener {
    ImageView coverImage;
    TopImagesViewPagerLayout topImagesLayout;
    private TextView titleText;
    TextView titleLinkText;
    WebView contentWebView, descWebView;
    TextView statusText, countText, timeText, addressText, navigateText;
    TextView priceText;
    Button buyButton;
    Button commentButton;
    RatingBar ratingBar;
    View closeView, likeView, addressLayout, divider,
            recommendLayout;
    private View commentEntryView;
    LinearLayout bottomLayout;
    RecommendWidget recommendWidget;

    /**
     * Screen width in pixels, read in onCreate before initViews because the top image pager is
     * sized from it.
     */
    int screenWidth;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions imageOptions;
    LoadingDialog progressDialog;

    Article article;
    private Double distanceKm; // 列表点击的时候代表这个活动距离自己的距离

    /**
     * Keyed as "Article" plus the article id, so an article with id 42 is stored as "Article42";
     * fillArticle opens it.
     */
    ObjectCache<Article> articleCache = new ObjectCache<Article>();

    List<Comment> comments = new ArrayList<Comment>();

    /**
     * Shared by every request this class sends; each request is queued with a different number
     * next to it.
     */
    ResponseListener<String> responseCallback = new ActDetailListener(this);

    /**
     * Starts false on every launch and is flipped in onClick as soon as a request is queued,
     * without waiting for a reply.
     */
    boolean collected = false;

    private CommentReceiver commentReceiver;
    
    /**
     * Set in onDestroy; the share handler checks it so the share dialog does not open once the
     * activity is being torn down.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_detail);

        progressDialog = new LoadingDialog(this, R.style.loading_dialog);

        // The same placeholder covers loading, an empty URI and failure; RGB_565 uses 2 bytes per
        // pixel instead of the 4 of ARGB_8888, which halves bitmap memory.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pop_icon)
                .showImageForEmptyUri(R.drawable.pop_icon)
                .showImageOnFail(R.drawable.pop_icon).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        screenWidth = AppContext.getManagement().displayMetrics(this).widthPixels;

        // The extras must carry an Article under "act": getKm() is called on it directly, so a
        // missing extra throws here, before any view exists.
        Bundle bundle = getIntent().getExtras();
        article = (Article) bundle.get("act");
        distanceKm = article.getKm();

        // Order matters: initViews sets the title from article and finds every view, bindListeners
        // needs those views, and fillArticle writes into them.
        initViews();
        bindListeners();
        fillArticle();

        // 注册评论成功后的广播接收器，更新评论数
        IntentFilter filter = new IntentFilter();
        // Must match the action string the sender broadcasts; CommentReceiver checks it again
        // before acting.
        filter.addAction("CommentSuccess");
        commentReceiver = new CommentReceiver(this);
        ActDetailActivity.this.registerReceiver(commentReceiver, filter);
    }

    private void initViews() {

        setTitleBarLayout(R.layout.title_layout);
        coverImage = (ImageView) findViewById(R.id.cover_image);

        topIconView = (ImageView) findViewById(R.id.top_right_img);
        topIconView.setVisibility(View.VISIBLE);
        closeLayout = findViewById(R.id.title_left_layout);
        collectView = (ImageView) findViewById(R.id.collect_icon);
        shareView = (ImageView) findViewById(R.id.share_icon);
        closeLayout.setOnClickListener(new CloseClickListener(this));
        titleBarText = (TextView) findViewById(R.id.title_text);
        titleBarText.setText("活动详情");

        timeText = (TextView) findViewById(R.id.time_text);
        likeView = (View) findViewById(R.id.like_layout);
        addressLayout = (View) findViewById(R.id.address_layout);
        statusText = (TextView) findViewById(R.id.status_text);
        
        topImagesLayout = (TopImagesViewPagerLayout) findViewById(R.id.top_images_layout);
        // Forces the pager into a full-width 4:3 box; a width of 1080 px gives 1080 * 3 / 4 = 810
        // px high, using integer division.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenWidth * 3 / 4);
        topImagesLayout.setLayoutParams(params);
        
        countText = (TextView) findViewById(R.id.like_count_text);
        
        titleText = (TextView) findViewById(R.id.act_title_text);
        titleText.getPaint().setFakeBoldText(true);
        titleText.setText(article.getTitle());
        contentWebView = (WebView) findViewById(R.id.content_webview);
        contentWebView.getSettings().setDefaultFontSize(17);
        addressText = (TextView) findViewById(R.id.address_text);
        navigateText = (TextView) findViewById(R.id.navigate_text);

        priceText = (TextView) findViewById(R.id.price_text);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        titleLinkText = (TextView) findViewById(R.id.title_link_text);
        closeView = (View) findViewById(R.id.close_link_view);
        commentEntryView = (View) findViewById(R.id.comment_entry_layout);
        ratingBar = (RatingBar) findViewById(R.id.rating_score);
        buyButton = (Button) findViewById(R.id.buy_once_btn);
        commentButton = (Button) findViewById(R.id.comment_button);

        descWebView = (WebView) findViewById(R.id.desc_webview);
        divider = (View) findViewById(R.id.dashed_divider);

        recommendLayout = (View) findViewById(R.id.recommend_layout);
        recommendWidget = (RecommendWidget) findViewById(R.id.recommend_widget);
        qiangPiaoLayout = (QiangPiaoLayout) findViewById(R.id.qiang_piao_layout);
        
    }

    private void bindListeners() {
        collectView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        contentWebView.setOnClickListener(this);
        titleLinkText.setOnClickListener(this);
        commentEntryView.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        // Must come after setOnClickListener, which makes a view clickable; in this order the
        // button keeps its listener but starts out not clickable.
        commentButton.setClickable(false);
        ratingBar.setOnClickListener(this);
        navigateText.setOnClickListener(this);
    }

    private void fillArticle() {
        if (article != null) {
            // The navigate label is set only when a distance came with the article.
            if(distanceKm != null)
                navigateText.setText("导航");
            if (StringUtils.isEmpty(article.getAddress())) {
                addressText.setVisibility(View.GONE);
            } else {
                addressText.setText(article.getAddress());
            }

            if (StringUtils.isEmpty(article.getTime())) {
                timeText.setVisibility(View.GONE);
            } else {
                timeText.setText(article.getTime());
            }

            // A missing connection only shows a toast; the cache lookup and the comment request
            // below still run.
            if (!appContext.isNetworkConnected()) {
                Navigator.showToastShort(this, getString(R.string.no_net));
            }

            // loadComments follows directly here, not from OpenObjectCallback.
            articleCache.openObject("Article" + article.getAid(),
                    new OpenObjectCallback(this));

            loadComments();
        }
    }

    private void loadComments() {
        if (article != null) {
            // Page 1 with a page size of 3, sorted by "hot", so only the top three comments are
            // requested; it is queued with method 0 under 1003.
            String commentUrl = CommentApi.getCommentsUrl(appContext, 1, 3,
                    article.getAid(), "hot");

            HttpRequest request = new HttpRequest(0, commentUrl,
                    responseCallback);
            appContext.addRequestQueue(1003, request, this);
        }
    }

    private void queryCollect() {
        if (article != null) {
            // Queued under 1004 with the "act" type and 0 as the middle argument; onClick calls
            // this when the user collects the item.
            String collectUrl = ActionUrls.getHasCollectUrl(appContext,
                    article.getAid(), 0, "act");

            HttpRequest request = new HttpRequest(0, collectUrl,
                    responseCallback);
            appContext.addRequestQueue(1004, request, this);
        }

    }

    private void cancelCollect() {
        if (article != null) {
            String collectUrl = ActionUrls.getUnCollectUrl(appContext,
                    article.getAid(), 0);

            // Uses request method 3, unlike the 0 used for fetching, and is queued under 1005.
            HttpRequest request = new HttpRequest(3, collectUrl,
                    responseCallback);
            appContext.addRequestQueue(1005, request, this);
        }
    }

    private QiangPiao qiangPiao;

    private QiangPiaoLayout qiangPiaoLayout;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.collect_icon:
                if (!appContext.isLogin()) {
                    Navigator.showToastShort(appContext, "您的操作需要先登录！");
                    Navigator.startLoginActivity(this);
                } else {
                    // The icon, the toast and the flag change at once, before any reply comes
                    // back, so the icon shows the new state whatever the server answers.
                    if (!collected) {

                        queryCollect();
                        Navigator.showToastShort(this, "收藏成功");
                        collectView.setImageResource(R.drawable.collect_liked);
                        collected = true;
                    } else {
                        cancelCollect();
                        Navigator.showToastShort(this, "取消收藏");
                        collectView.setImageResource(R.drawable.collect_select);
                        collected = false;
                    }
                }
                break;

            case R.id.share_icon:
                if (!destroyed && article != null) {
                    // The shared link is WEB_HOST + "web/article/" + aid + ".do", and the picture
                    // is the big logo under IMAGE_HOST; the title is used as the share title and
                    // also begins the share text.
                    String content = article.getTitle() + "（分享自@示例应用）";
                    String shareUrl = ApiConfig.WEB_HOST
                            + "web/article/"
                            + article.getAid()
                            + ".do";
                    String imgUrl = ApiConfig.IMAGE_HOST + article.getBigLogo();
                    
                    String title = article.getTitle();

                    ShareHelper.showShareSDKModle(this, title, content, imgUrl,
                            shareUrl, article.getAid());
                }
                break;

            case R.id.like_layout:
                likeView.setClickable(false);// 防止重复点击
                // The runnable is posted on likeView itself, 700 ms after this click made the view
                // unclickable.
                likeView.postDelayed(new ClickEnableRunnable(this), 700);
                break;

            case R.id.title_link_text:
                // Adds the current network type as a query parameter; this branch reads article
                // without a null check.
                String actUrl = ApiConfig.WEB_HOST + "article/" + article.getAid()
                        + ".do?network=" + appContext.getNetworkType();
                Navigator.startWebActivity(this, article.getTitle(), actUrl);
                break;

            case R.id.buy_once_btn:
            	purchase(false);
                break;

            case R.id.comment_button:
            // With no comments yet the user goes straight to writing one; otherwise the comment
            // list opens first.
            case R.id.comment_entry_layout: // 评论的入口
                if (article.getCommentCount() == 0) {
                    Navigator.startCommentPostActivity(this, article);
                } else {
                    Navigator.startCommentActivity(this, article);
                }
                break;
        }
    }

    /**
     * Login is required only when needLogin is 1. The isNowOrder branch builds a one-ticket Pay
     * from qiangPiao and the first pay entry, so it needs qiangPiao set and a non-empty pay list;
     * onClick here passes false.
     */
    private void purchase(boolean isNowOrder){        
        if (article.getNeedLogin() == 1 && !appContext.isLogin()) {
            Navigator.showToastShort(appContext, "您的操作需要先登录！");
            Navigator.startLoginActivity(this);
        } else if(isNowOrder){
        	appContext.getPrivatePreference().edit().putString("article", article.getAid()).commit();
			Pay pay = new Pay();
			
			String pid = article.getPay().get(0).getPid();
			pay.setMaxT(1);
			pay.setMinT(1);
			pay.setPolicyName(qiangPiao.getPolicyName());
			pay.setTicketName(qiangPiao.getTicketName());
			pay.setPrice(qiangPiao.getPrice());
			pay.setTcPrice(qiangPiao.getTcPrice());
			pay.setPid(pid);
			
			Navigator.startOrderComfirmActivity(this, pay, article.getAid());
        }else {
            // The article id is written under "article" before any branch runs, so it is saved
            // even for sold-out or unknown canBuy values. For example, canBuy 6 opens the pay web
            // page built from the aid, the user's rid and the first pay entry's pid, while 8 only
            // shows a toast.
            int canBuy = article.getCanBuy();
            appContext.getPrivatePreference().edit()
            .putString("article", article.getAid())
            .commit();
            switch (canBuy) {
                case 1:// 跳转到外部的预定链接
                    String bookUrl = OrderUrls.getOrderUrl(article.getUrl(),
                            article.getAid(), SessionManager.getUser()
                                    .getRid(), "app");
                    Navigator.startWebToPayActivity(this, "预定", bookUrl, null);
                    break;
                case 2:// 预定跳转到预约页面
                case 4:
                    Navigator.startOrderActivity(this, article);
                    break;
                case 5: {// 预约电询
                    // The dialog shows phones[0], so this case needs at least one phone number;
                    // CallPhoneListener receives the whole array.
                    final String[] phones = article.getPhoneList();
                    Navigator.showSimpleDialog(this, "预定",
                            new CallPhoneListener(this, phones), null, "呼叫", "取消", phones[0]);

                    break;
                }

                case 3: {// 跳转到预定确认界面
                    Navigator.startOrderComfirmActivity(this, article.getPay()
                            .get(0), article.getAid());
                    break;
                }

                case 7:
					Navigator.startOrderActivity(this, article, 1);
                    break;
                case 6:// 跳转到预定界面
                	Navigator.startWebToPayActivity(this, "预定", OrderUrls.getOrderUrl(article.getAid(), SessionManager.getUser().getRid(), article.getPay().get(0).getPid()), article.getPay().get(0));
                    break;
                case 8:
                    Navigator.showToastShort(this, "已售罄");
                    break;

                default:
                    break;
            }
        
        }
    }
    
    @Override
    public void onBackPressed() {
        // When this is the only activity left, back opens the main screen, and the default back
        // handling is not called in that case.
        if (AppContext.getManagement().getActivityCount() == 1) {
            Navigator.startMainActivity(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Posts an action of the given type and like flag for this article under 1006; onDestroy uses
     * it with type 4 and like 0.
     */
    final void sendActionRequest(int type, int like) {
        if (article != null) {
            String likeUrl = ActionUrls.getActionUrl(appContext,
                    article.getAid(), type, like);
            HttpRequest request = new HttpRequest(1, likeUrl,
                    responseCallback);

            appContext.addRequestQueue(1006, request,
                    ActDetailActivity.this);

        }

    }

    /**
     * Shows the loading dialog, then requests the article info with the session user's rid and
     * userId and the cacheTime passed in, queued under 1001. getRid is called directly, so
     * SessionManager.getUser() must not be null.
     */
    private void loadArticleInfo(String cachetime) {

        if (article != null) {
            progressDialog.show();
            User user = SessionManager.getUser();
            String rid = user.getRid();
            String userId = user.getUserId();
            String url = ApiConfig.API_HOST + "info/" + article.getAid()
                    + ".do?rid=" + rid + "&userId=" + userId + "&cacheTime="
                    + cachetime;
            HttpRequest request = new HttpRequest(0, url,
                    responseCallback);
            appContext.addRequestQueue(1001, request, this);
        }
    }
    
    @Override
    protected void onDestroy() {
        // The action request is queued before destroyed is set and before super.onDestroy, while
        // this activity is still passed to addRequestQueue.
        sendActionRequest(4, 0);
        destroyed = true;
        
        // Matches the registerReceiver call in onCreate; a receiver left registered keeps its
        // activity reference alive after destruction.
        unregisterReceiver(commentReceiver);
        
        // Cancelling a dialog that is still showing avoids leaking its window when the activity
        // goes away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        super.onDestroy();
    }

    /**
     * A static class, so it reaches the activity only through its own field, which stays set for
     * as long as the receiver is registered.
     */
    public static class CommentReceiver
      extends BroadcastReceiver
    {
      final ActDetailActivity activity;

      public CommentReceiver(ActDetailActivity activity)
      {
        this.activity = activity;
      }

      @Override
      public void onReceive(Context context, Intent intent)
      {
        if (intent.getAction().equals("CommentSuccess"))
        {
          // A broadcast without "commentCount" keeps the current count. The label falls back to
          // "查看评论" when the article has none, and the button then reads that label followed by
          // friendlyNumber of the count in parentheses.
          int commentCount = intent.getIntExtra("commentCount", this.activity.article.getCommentCount());
          String commentName = this.activity.article.getCommentName();
          if (commentName == null)
            commentName = "查看评论";
          this.activity.article.setCommentCount(commentCount);
          this.activity.commentButton.setText(commentName + "(" + StringUtils.friendlyNumber(Integer.valueOf(this.activity.article.getCommentCount())) + ")");
        }
      }
    }
}
