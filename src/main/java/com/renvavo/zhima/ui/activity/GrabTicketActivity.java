/*
 * Shows a pull-to-refresh list of ticket articles for one topic, passed in as the 'zhuan' extra.
 * The topic's URL drives both the request and the cache key. On start the screen shows any list
 * cached under "TicketList" plus the URL; when online it then GETs that URL with the current
 * user's id put into its uid parameter. A non-empty parse is cached, shown and scrolled to the
 * top. A failed request reloads the cache only when nothing has been loaded. Sharing first passes
 * a login check; request code 101 then rewrites the stored URL with the new uid and reloads.
 */
package com.renvavo.zhima.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Zhuan;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.oplatform.OplatformUtil;
import com.renvavo.zhima.ui.adapter.TicketAdapter;

import java.util.ArrayList;
import java.util.List;

public class GrabTicketActivity extends BaseActivity {

    private PullToRefreshListView pullToRefreshView;
    private ListView ticketLV;
    private TicketAdapter adapter;
    private int screenWidth;
    private String getUrl;
    private Zhuan zhuan;
    private View mHeader;
    private View nodata;
    private CacheHelper<List<Article>> cacheHelper = new CacheHelper<List<Article>>();
    /**
     * Holds the latest parsed reply; it starts empty, which drives the cache fallback in onCreate
     * and in onError.
     */
    private List<Article> articles = new ArrayList<Article>();

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Do work to refresh the list here.
            pullToRefreshView.setLastUpdatedLabel(DateUtils.formatDateTime(app,
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL));
            resetData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_ticket);
        Intent intent = getIntent();
        // The extra must be present and carry a URL, since both are dereferenced straight away.
        zhuan = (Zhuan) intent.getExtras().get("zhuan");
        getUrl = zhuan.getUrl();
        initActionBar();
        initView();
        initListener();
        initData();
        // articles is still the empty initial list here, so this branch runs on every create:
        // cached data shows first, then a live request replaces it if the device is online.
        if (!CollectionUtils.isNonempty(articles)) {
            showCacheData();
            if (app.isNetworkConnected()) {
                // The listener calls onRefreshComplete on each outcome, so the spinner started
                // here always stops.
                pullToRefreshView.setRefreshing();
                resetData();
            }
        }
    }

    private void showCacheData() {
        cacheHelper.openObject("TicketList" + getUrl,
                new CacheHelper.CacheListener<List<Article>>() {
                    @Override
                    public void onRead(List<Article> articles) {
                        if (CollectionUtils.isNonempty(articles)) {
                            nodata.setVisibility(View.GONE);
                            adapter.resetData(articles);
                        } else {
                            nodata.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    public void initView() {
        leftIV.setVisibility(View.VISIBLE);
        actionbarTitle.setText("大家来抢票");
        mHeader = LayoutInflater.from(this)
                .inflate(R.layout.grab_ticket_header, null);
        pullToRefreshView = (PullToRefreshListView) this
                .findViewById(R.id.list_ticket);
        screenWidth = ActivitysManagement.getManagement().displayMetrics(this).widthPixels;
        nodata = findViewById(R.id.nodata);
        ticketLV = pullToRefreshView.getRefreshableView();
        if (adapter == null) {
            adapter = new TicketAdapter(this, screenWidth);
        }
        // The header is added before initData calls setAdapter, an order older ListView versions
        // require; it takes position 0, which the title tap scrolls to.
        ticketLV.addHeaderView(mHeader);
    }

    public void initListener() {
        actionbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ticketLV.setSelection(0);
            }
        });
        pullToRefreshView.setOnRefreshListener(refreshListener);
    }

    public void initData() {
        ticketLV.setAdapter(adapter);
    }

    public void ayncLoadNews() {
        // Only the copy sent is rewritten; getUrl and so the cache key keep the old uid. Example:
        // "a.do?x=1&uid=0&p=2" with user id 57 becomes "a.do?x=1&uid=57&p=2", and a URL without
        // "&uid=" is sent unchanged.
        String url = Constants.API_ROOT
                + getUrl.replaceAll("&uid=[^&]*", "&uid="
                        + TokenUtils.getUser().getUserId());
        // method 0 = GET
        StringRequest request = new StringRequest(0, url,
                listener);
        app.addRequestQueue(1001, request, false, this);
    }

    public void resetData() {
        if (pullToRefreshView != null && !app.isNetworkConnected()) {
            UIHelper.showToastShort(this,
                    getString(R.string.network_not_connected));
            pullToRefreshView.onRefreshComplete();
        } else {
            ayncLoadNews();
        }
    }

    private RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String response) {
            articles = ParseUtils.parseArticles(response);
            // An empty or unparsable reply counts as a server error: the spinner stops and neither
            // the cache nor the shown list changes.
            if (!CollectionUtils.isNonempty(articles)) {
                UIHelper.showToastShort(app, "服务器错误，请稍后再试");
                pullToRefreshView.onRefreshComplete();
            } else {
                switch (what) {
                case 1001:
                    // Saved under the current getUrl, the same key showCacheData reads.
                    cacheHelper.saveObject("TicketList" + getUrl, articles);
                    pullToRefreshView.onRefreshComplete();
                    if (CollectionUtils.isNonempty(articles)) {
                        adapter.resetData(articles);
                        ticketLV.setSelection(0);
                        nodata.setVisibility(View.GONE);
                    } else {
                        nodata.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }

        @Override
        protected void onError(int what, int code, String message) {
            pullToRefreshView.onRefreshComplete();
            // The cache is reread only when articles is empty, so a list already shown is not
            // swapped for older cached data.
            if (what == 1001
                    && !CollectionUtils.isNonempty(articles)) {
                showCacheData();
            }
            // -3: no network
            if (code == ERROR_NETWORK) {
                UIHelper.showToastLong(app, "网络不给力啊");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 用于分享web页面内容
    public void shareWebArticle(Article wa) {
        // 101 is the request code onActivityResult handles by refreshing the uid and reloading.
        if (app.isLogin(this, 101)) {
            String linkUrl = Constants.OPEN_URL + "web/article/" + wa.getAid()
                    + ".do";
            OplatformUtil.showShareSDKModle(this, wa.getTitle(), "邀请码：" +
                    wa.getIdentifyCode() + "  快来下载宝贝去哪，一起参加免费体验吧~  ",
                    Constants.IMG_ROOT + wa.getBigLogo(),
                    linkUrl, wa.getAid(), 3, wa);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 101:
            // Unlike ayncLoadNews, this stores the rewritten URL, so the cache key and later
            // requests use the new uid; it runs for any result code.
            getUrl = getUrl.replaceAll("&uid=[^&]*", "&uid="
                    + TokenUtils.getUser().getUserId());
            ayncLoadNews();
            break;
        }
    }
}
