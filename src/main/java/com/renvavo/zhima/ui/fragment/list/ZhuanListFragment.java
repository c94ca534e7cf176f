/*
 * Shows a paged pull-to-refresh list of topics and opens the matching screen when one is tapped.
 * The PullRefreshTool's refresh listener calls resetData for page 1 and loadMoreData for later
 * pages. Both send requests through ayncLoadNews, and the results return to the shared listener
 * keyed by code 1001 or 1002. A first page replaces zhuans and is cached under ZhuansList.
 * showCacheData reads that cache back when the list is empty at view creation or after a failed
 * first-page load.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Zhuan;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.net.ArticleApi;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.MainActivity;
import com.renvavo.zhima.ui.adapter.ZhuanAdapter;
import com.renvavo.zhima.ui.widget.ToTopButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题列表
 */
public class ZhuanListFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

    private PullRefreshTool pullRefreshTool;
    private ToTopButton toTopButton;
    private ZhuanAdapter adapter;
    /**
     * Number of topics per request, also given to the PullRefreshTool.
     */
    private int pageSize = 10;
    private CacheHelper<List<Zhuan>> cacheHelper = new CacheHelper<>();
    private List<Zhuan> zhuans = new ArrayList<>();
    /**
     * Measured once in onCreate and used to size the adapter's items.
     */
    private int screenWidth;
    private MainActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAnalytics("活动Tab专题");
        activity = (MainActivity) getActivity();
        screenWidth = ActivitysManagement.getManagement().displayMetrics(activity).widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.fragment_content_list, container, false);
        initView();
        initListener();
        initData();
        // 加载本地缓存
        if (!CollectionUtils.isNonempty(zhuans)) {
            showCacheData();
            // With no rows yet, cached topics appear first and a network refresh starts only when
            // online. With rows kept from an earlier view, nothing reloads.
            if(app.isNetworkConnected()){
                pullRefreshTool.doPullRefreshing();
            }
        }
        return contextView;
    }

    private void initView() {
        PullToRefreshListView pullToRefreshView = (PullToRefreshListView) contextView.findViewById(R.id.list_article);
        View nodataView = contextView.findViewById(R.id.nodata);
        // The tool is kept across view recreations; only its views are rebound.
        if (pullRefreshTool == null) {
            pullRefreshTool = new PullRefreshTool(1, pageSize);
        }
        pullRefreshTool.setPrimeViews(nodataView, pullToRefreshView);
        toTopButton = (ToTopButton)contextView.findViewById(R.id.totop_img);
        toTopButton.setListView(pullRefreshTool);
    }

    private void initListener() {
        // Clicks are taken from the list inside the tool's pull-to-refresh view, which initView
        // binds, so initView must run first.
        AbsListView absListView = (AbsListView)pullRefreshTool.getPullToRefreshAdapterViewBase().getRefreshableView();
        absListView.setOnItemClickListener(this);
        pullRefreshTool.setRefreshListener(new PullRefreshTool.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                resetData();
            }
            @Override
            public void onLoadMore(int pageIndex) {
                loadMoreData(pageIndex);
            }
        });
    }

    private void initData() {
        // Items span the screen minus 20dp. On a 1080-pixel-wide screen where 20dp is 60px, each
        // item gets 1020px.
        final int itemWidth = screenWidth - DensityUtil.dipToPx(app, 20);
        if(adapter == null){
            adapter = new ZhuanAdapter(activity, itemWidth, zhuans);
        }
        pullRefreshTool.setAdapter(adapter);
    }

    private void showCacheData(){
        cacheHelper.openObject("ZhuansList", new CacheHelper.CacheListener<List<Zhuan>>() {
            @Override
            public void onRead(List<Zhuan> object) {
                adapter.resetData(object);
                pullRefreshTool.initRefreshViews();
            }
        });
    }

    /**
     * One listener serves every request; the what code tells a first page (1001) from a later page
     * (1002).
     */
    private RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String response) {
            // Only code 1001 assigns the parsed page to zhuans, so a load-more page does not
            // change what the emptiness checks see.
            List<Zhuan> page = ParseUtils.parseZhuans(app, response);
            switch (what){
                case 1001:
                    zhuans = page;
                    cacheHelper.saveObject("ZhuansList", zhuans);
                    adapter.resetData(zhuans);
                    pullRefreshTool.finishRefresh();
                    break;
                case 1002:
                    adapter.addData(page);
                    pullRefreshTool.finishLoadMore();
                    break;
            }
        }

        @Override
        protected void onError(int what, int code, String message) {
            // Ends the refresh or load-more state on any failure.
            pullRefreshTool.setTimeOut();
            //加载本地缓存
            if(what == 1001){
                if(!CollectionUtils.isNonempty(zhuans)){
                    showCacheData();
                }
            }
            // Only network failures show a toast; other failures end silently.
            if (code == ERROR_NETWORK) {
                UIHelper.showToastLong(app,"网络不给力啊");
            }
        }
    };

    private void resetData() {
        // Skipped until a view exists, so an early refresh callback sends nothing.
        if(contextView != null){
            if(!app.isNetworkConnected()){
                UIHelper.showToastShort(getActivity(), getString(R.string.network_not_connected));
                // When offline, the refresh is ended at once so the pull indicator does not stay
                // active.
                pullRefreshTool.finishRefresh();
            }else{
                ayncLoadNews(1001, 1);
            }
        }
    }

    private void loadMoreData(int pageIndex){
        // When offline, load-more shows a toast and is finished at once.
        if(!app.isNetworkConnected()){
            UIHelper.showToastShort(getActivity(), getString(R.string.network_not_connected));
            pullRefreshTool.setTimeOut();
        }else{
            ayncLoadNews(1002, pageIndex);
        }
    }

    private void ayncLoadNews(int what, int pageIndex) {
        // The page index and size go into the URL, so page 2 asks for the second block of 10
        // topics.
        String url = ArticleApi.getZhuansUrl(app, pageIndex, pageSize, "0");
        StringRequest request = new StringRequest(0, url, listener);
        // The what code given here comes back to the listener, which is how it tells a reset from
        // a load-more.
        app.addRequestQueue(what, request, false, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void resolveActivityResult(int requestCode, Intent data) {
        super.resolveActivityResult(requestCode, data);
        // Restarts the refresh state after an activity result, provided the tool exists.
        if(pullRefreshTool != null){
            pullRefreshTool.resetRefreshing();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // getItemAtPosition lets the adapter view account for any header rows; a null result is
        // ignored.
        Zhuan zhuan = (Zhuan) adapterView.getItemAtPosition(position);
        if(zhuan != null){
            // Topics without a link open a native screen by flag: 0 opens the topic list, 1 opens
            // ticket grabbing, and other flags do nothing. Linked topics open a web page built
            // from the link.
            if(StringUtils.isEmpty(zhuan.getLink())){
                if(zhuan.getFlag() == 0){
                    UIHelper.startZhuanListActivity(activity, zhuan);
                }else if(zhuan.getFlag() == 1){
                    UIHelper.startGrabTicketActivity(activity, zhuan);
                }
            }else{
                String linkUrl = ArticleApi.getLinkUrl(app, zhuan.getLink());
                UIHelper.startWebToZhuanActivity(activity, zhuan.getTitle(), linkUrl, zhuan);
            }
        }
    }
}
