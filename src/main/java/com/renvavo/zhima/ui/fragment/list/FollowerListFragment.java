/*
 * Shows a paged, pull-to-refresh list of users for the follower type and user passed in the
 * fragment arguments. onCreateView builds the PullRefreshTool first, because initListener and
 * initData both use it: the first wires the refresh and load-more callbacks and the second binds
 * the adapter. A pull calls resetData, which asks for page 1 with code 1001, and reaching the end
 * calls loadMoreData with code 1002. One listener then resets or appends the adapter, and each
 * refresh result is cached under "FollowerList" plus type so that rows can appear before the
 * network answers.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.adapter.BasicAdapter;
import com.renvavo.zhima.ui.adapter.FollowerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FollowerListFragment extends BaseListFragment implements AdapterView.OnItemClickListener {
    private String type;
    private String users;
    private Activity activity;
    /**
     * Starts empty and is reassigned rather than changed in place; whether it is empty decides in
     * onCreateView if cache and a refresh are needed.
     */
    private List<User> followers = new ArrayList<User>();
    private BasicAdapter<User> adapter;
    /**
     * The cache key includes type, so each follower type keeps its own stored list.
     */
    private CacheHelper<List<User>> cacheHelper = new CacheHelper<List<User>>(true);
    private PullRefreshTool pullRefreshTool;
    /**
     * Sent with every request and given to PullRefreshTool; a refresh always asks for page 1.
     */
    private int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing followerUser argument leaves users null, and then ayncLoadNews sends nothing.
        type = getArguments().getString("followerType");
        users = getArguments().getString("followerUser");
        activity = getActivity();
        setAnalytics("关注和粉丝");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.fragment_content_list_1px, container, false);
        initView();
        initListener();
        initData();
        // On the first view followers is empty, so cached rows are shown and a refresh starts;
        // when the view is recreated after a load, followers still has rows, initData reuses the
        // same adapter and nothing is fetched again.
        if (!CollectionUtils.isNonempty(followers)) {
            //如果无数据才读取缓存
            showCacheData();
            //如果有网则下拉刷新数据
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
        // The tool outlives view recreation; only its views are rebound to the newly inflated
        // layout.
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
            adapter = new FollowerAdapter(activity, followers);
        }
        pullRefreshTool.setAdapter(adapter);
    }

    private void showCacheData() {
        cacheHelper.openObject("FollowerList" + type, new CacheHelper.CacheListener<List<User>>() {
            @Override
            public void onRead(List<User> data) {
                adapter.resetData(data);
                pullRefreshTool.initRefreshViews();
            }
        });
    }

    /*
     * 重置数据
     */
    public void resetData() {
        // A refresh before the view exists is ignored; when offline, a toast is shown and
        // finishRefresh is called at once instead of sending a request.
        if (contextView != null) {
            if (!app.isNetworkConnected()) {
                UIHelper.showToastShort(getActivity(),
                        getString(R.string.network_not_connected));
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
            // An offline load more is ended through setTimeOut, the same call a failed request
            // makes.
            pullRefreshTool.setTimeOut();
        } else {
            ayncLoadNews(1002, nextPageIndex);
        }
    }


    /*
     * 访问网络线程
     */
    public void ayncLoadNews(final int what, final int pageIndex) {
        // With users null no request is queued and no finish or timeout call follows.
        if(null != users) {
            String url = UserApi.getFollowerListUrl(type, pageIndex, pageSize, users);
            StringRequest stringRequest = new StringRequest(0, url, new RequestListener<String>() {
                @Override
                protected void onSuccess(int what, String response) {
                    // followers is replaced by this page alone, so after a load it holds the
                    // refresh result or the last parsed page that had users.
                    List<User> page = ParseUtils.parseFollower(response);
                    if (what == 1001 || CollectionUtils.isNonempty(page)) {
                        followers = page;
                    }
                    // The listener's own what argument picks the branch: 1001 replaces the rows
                    // and writes the cache, while 1002 only appends the page and leaves the cache
                    // untouched.
                    switch (what) {
                        case 1001:
                            cacheHelper.saveObject("FollowerList" + type, followers);
                            adapter.resetData(followers);
                            pullRefreshTool.finishRefresh();
                            break;
                        case 1002:
                            adapter.addData(page);
                            pullRefreshTool.finishLoadMore();
                            break;
                    }
                }
                @Override
                protected void onError(int what, int resultCode, String reasonPhrase) {
                    pullRefreshTool.setTimeOut();
                    // A failed refresh falls back to cache only when followers holds no rows, so
                    // rows already loaded stay on screen.
                    if (what == 1001 && !CollectionUtils.isNonempty(followers)) {
                        showCacheData();
                    }
                    if (resultCode == -3) {
                        UIHelper.showToastLong(app, "网络不给力啊");
                    }
                }
            });
            app.addRequestQueue(what, stringRequest, false, this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped user's id and avatar are copied into an Article, the type startZoneActivity
        // takes.
        User user = (User) parent.getItemAtPosition(position);
        if (user != null) {
            Article article = new Article();
            article.setUid(user.getUserId());
            article.setAvatar(user.getAvatar());
            UIHelper.startZoneActivity(activity, article);
        }
    }
}
