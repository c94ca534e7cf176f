/*
 * Lists notices for the signed-in user's rid, fetched page by page with pull-to-refresh. onCreate
 * makes the cache helper, and onCreateView reads rid from TokenUtils before building the
 * PullRefreshTool, wiring its callbacks and binding the adapter. A refresh sends page 1 with code
 * 1001 and load more sends the next page with 1002. The listener field resets the list and caches
 * it under "LikeMeUserList" for 1001, and appends the page for 1002. The cache is shown and a
 * refresh started only while no notices are held.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Notice;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.adapter.BasicAdapter;
import com.renvavo.zhima.ui.adapter.LikeMeAdapter;
import com.renvavo.zhima.ui.fragment.BaseFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LikeMeUserListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private String rid;
    /**
     * Stays empty until a refresh succeeds, because load-more pages go straight to the adapter and
     * never reach this field.
     */
    private List<Notice> notices = new ArrayList<Notice>();
    private BasicAdapter<Notice> adapter;
    /**
     * Built in onCreate, so showCacheData depends on onCreate having run, which the fragment
     * lifecycle ensures before onCreateView.
     */
    private CacheHelper<List<Notice>> cacheHelper;

    private PullRefreshTool pullRefreshTool;
    private int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cacheHelper = new CacheHelper<List<Notice>>(true);
        setAnalytics("赞我的人");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.fragment_content_list_1px, container, false);
        // Read again on every view creation; every later notice request uses this rid.
        rid = TokenUtils.getUser().getRid();
        initView();
        initListener();
        initData();
        // Example: on first display notices is empty, so cached rows show and a refresh runs;
        // after a successful refresh a recreated view finds rows, reuses the adapter and fetches
        // nothing.
        if (!CollectionUtils.isNonempty(notices)) {
            showCacheData();
            if (app.isNetworkConnected()) {
                pullRefreshTool.doPullRefreshing();
            }
        }
        return contextView;
    }

    /*
     * 初始化视图
     */
    public void initView() {
        PullToRefreshListView pullToRefreshView = (PullToRefreshListView) contextView.findViewById(R.id.list_article);
        View nodataView = contextView.findViewById(R.id.nodata);
        // The tool outlives view recreation; only its list and no-data views are rebound.
        if (pullRefreshTool == null) {
            pullRefreshTool = new PullRefreshTool(1, pageSize);
        }
        pullRefreshTool.setPrimeViews(nodataView, pullToRefreshView);
    }

    /*
     * 初始化监听器
     */
    private void initListener() {
        AbsListView actualListView =
                (AbsListView) pullRefreshTool.getPullToRefreshAdapterViewBase().getRefreshableView();
        actualListView.setOnItemClickListener(this);
        pullRefreshTool.setRefreshListener(new PullRefreshTool.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                resetData();
            }

            @Override
            public void onLoadMore(int nextPageIndex) {
                loadMoreData(nextPageIndex);
            }
        });
    }

    /*
     * 初始化数据
     */
    private void initData() {
        if (adapter == null) {
            adapter = new LikeMeAdapter(getActivity(), notices);
        }
        pullRefreshTool.setAdapter(adapter);
    }

    private void showCacheData() {
        cacheHelper.openObject("LikeMeUserList", new CacheHelper.CacheListener<List<Notice>>() {
            @Override
            public void onRead(List<Notice> data) {
                adapter.resetData(data);
                pullRefreshTool.initRefreshViews();
            }
        });
    }
    /*
     * 重置数据
     */
    public void resetData() {
        // Ignored before the view exists; when offline, a toast is shown and the refresh is ended
        // at once without a request.
        if(contextView != null) {
            if (!app.isNetworkConnected()) {
                UIHelper.showToastShort(getActivity(), getString(R.string.network_not_connected));
                pullRefreshTool.finishRefresh();
            } else {
                ayncLoadNews(1001, 1);

            }
        }
    }

    /*
     * 加载更多数据
     */
    private void loadMoreData(int nextPageIndex) {
        if (!app.isNetworkConnected()) {
            UIHelper.showToastShort(getActivity(), getString(R.string.network_not_connected));
            // An offline load more ends through setTimeOut, the same call a failed request makes.
            pullRefreshTool.setTimeOut();
        } else {
            ayncLoadNews(1002, nextPageIndex);
        }
    }


    /*
     * 访问网络线程
     */
    public void ayncLoadNews(final int what, final int pageIndex) {
        // Every page is requested for the rid read in onCreateView; only pageIndex changes between
        // requests.
        String url = UserApi.getNoticeUrl(3, pageIndex, pageSize, rid);
        StringRequest stringRequest = new StringRequest(0, url, listener);
        // The what code passed here, 1001 or 1002, is the only thing the shared listener switches
        // on.
        app.addRequestQueue(what, stringRequest, false, this);
    }
    /**
     * One listener instance, created with the fragment, serves every request.
     */
    private RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String response) {
            // Only a refresh replaces notices; load more pages are appended to it by the adapter.
            switch (what) {
                case 1001:
                    notices = ParseUtils.parseNotices(response);
                    cacheHelper.saveObject("LikeMeUserList", notices);
                    adapter.resetData(notices);
                    pullRefreshTool.finishRefresh();
                    break;
                case 1002:
                    // The page is parsed again and appended without touching notices or the cache,
                    // so the cache keeps only the last refresh result.
                    adapter.addData(ParseUtils.parseNotices(response));
                    pullRefreshTool.finishLoadMore();
                    break;
            }
        }

        @Override
        protected void onError(int what, int resultCode, String reasonPhrase) {
            pullRefreshTool.setTimeOut();
            // The cache is reloaded only for a failed refresh, and only when no rows are held.
            if (what == 1001 && !CollectionUtils.isNonempty(notices)) {
                showCacheData();
            }
            if (resultCode == -3) {
                UIHelper.showToastLong(app, "网络不给力啊");
            }
        }
    };
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, the private mChildFragmentManager field of Fragment is cleared through
        // reflection; if the lookup or the write fails, the stack trace is printed and detaching
        // carries on.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
