/*
 * Shows a pull-to-refresh list of talent users under a header strip of nearby users, served from
 * one shared fragment instance. A ListRequestManager built with this fragment drives paging:
 * resetData sends the nearby request itself under code 1003 and returns the first talent page URL,
 * loadMoreData returns later page URLs, and results come back through onSuccess or onError keyed
 * by code. Code 1001 replaces the list, 1002 appends a page and 1003 fills the header. The first
 * page and the nearby list are each cached, so showCacheData and showDefaultData can restore them.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.listtool.ListRequest;
import com.renvavo.zhima.net.listtool.ListRequestManager;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.ui.activity.MainActivity;
import com.renvavo.zhima.ui.adapter.BasicAdapter;
import com.renvavo.zhima.ui.adapter.TalentListAdapter;
import com.renvavo.zhima.ui.widget.TalentHeaderLayout;
import com.renvavo.zhima.ui.widget.ToTopButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 达人
 */

public class TalentListFragment extends BaseListFragment implements ListRequest, AdapterView.OnItemClickListener {
    /**
     * One shared instance is created on first request, and getInstance returns it until it is
     * destroyed. Because of that, the lists, adapter and tools below persist between view creations,
     * and the null checks reuse them.
     */
    private static TalentListFragment instance;
    private MainActivity activity;
    protected PullToRefreshListView pullToRefreshView;
    protected BasicAdapter<User> adapter;
    protected TextView nodataView;
    protected ToTopButton toTopButton;

    protected TalentHeaderLayout headerlayout;

    protected PullRefreshTool pullRefreshTool;
    protected ListRequestManager manager;

    /**
     * Page size for every talent and nearby request, and for the PullRefreshTool.
     */
    protected int pageSize = 15;

    /**
     * Replaced, not mutated, by each first-page response. Its emptiness is passed to the manager
     * in initData and decides whether onError falls back to the cache.
     */
    protected List<User> userlist = new ArrayList<>();
    /**
     * Two separate caches, one for the talent list under TalentUserList and one for the nearby
     * header under NearUserList.
     */
    private CacheHelper<List<User>> usersCacheHelper = new CacheHelper<>();
    private CacheHelper<List<User>> nearUsersCacheHelper = new CacheHelper<>();

    public static TalentListFragment getInstance(){
        if (instance == null) {
            instance = new TalentListFragment();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAnalytics("找人");
        // The cast fails if the fragment is attached to any activity other than MainActivity.
        activity = (MainActivity) getActivity();

        // Created only once, so paging state survives when the shared instance builds a new view.
        if (pullRefreshTool == null) {
            pullRefreshTool = new PullRefreshTool(1, pageSize);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.fragment_commu_list, container, false);
        initView();
        initListener();
        initData();
        return contextView;
    }

    protected void initView() {
        nodataView = (TextView) contextView.findViewById(R.id.nodata);
        toTopButton = (ToTopButton) contextView.findViewById(R.id.totop_img);
        pullToRefreshView = (PullToRefreshListView) contextView.findViewById(R.id.list_communication);
        pullRefreshTool.setPrimeViews(nodataView, pullToRefreshView);

        // Both headers are added to the newly inflated list view on each onCreateView, so the
        // nearby strip sits above the 达人榜 title row and ahead of the user rows.
        headerlayout = new TalentHeaderLayout(activity);
        pullToRefreshView.getRefreshableView().addHeaderView(headerlayout);//动态添加头部

        TextView tv = new TextView(activity);
        tv.setText("达人榜");
        // Left padding of 10dp is converted to pixels for this screen; the other sides stay 0.
        tv.setPadding(DensityUtil.dipToPx(activity, 10), 0, 0, 0);
        pullToRefreshView.getRefreshableView().addHeaderView(tv);
    }

    protected void initData() {
        // The adapter and the manager are reused across view recreations, so the adapter keeps its
        // rows.
        if (adapter == null) {
            adapter = new TalentListAdapter(activity, userlist);
        }
        if (manager == null) {
            manager = new ListRequestManager(this);
        }
        // Whether userlist already holds users is passed in, so a view rebuilt for the shared
        // instance reports the rows it kept.
        manager.handle(CollectionUtils.isNonempty(userlist), pullRefreshTool, adapter);
    }

    protected void initListener() {
        toTopButton.setListView(pullRefreshTool);
        pullToRefreshView.getRefreshableView().setOnItemClickListener(this);
        headerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startNearUsersActivity(activity);
            }
        });
    }

    @Override
    public void resolveActivityResult(int requestCode, Intent data) {
        // When offline, only a toast is shown, and only while attached, because getString needs a
        // context. When online, the refresh state is reset.
        if (pullRefreshTool != null) {
            if (!app.isNetworkConnected()) {
                if (isAdded()) {
                    UIHelper.showToastShort(activity, getString(R.string.network_not_connected));
                }
            } else {
                pullRefreshTool.resetRefreshing();
            }
        }
    }

    @Override
    public String resetData() {
        //附近用户与达人榜各请求一次
        manager.doGet(UserApi.getTalentListUrl(TokenUtils.getUser().getUserId(), 1,pageSize,"nearby"), 1003);
        return UserApi.getTalentListUrl(TokenUtils.getUser().getUserId(), 1,pageSize,"doyen");
    }

    @Override
    public String loadMoreData(int pageIndex) {
        // Uses the same endpoint as the first page with the caller's page index, so page 3 asks
        // for the third block of 15 users.
        return UserApi.getTalentListUrl(TokenUtils.getUser().getUserId(), pageIndex,pageSize,"doyen");
    }

    @Override
    public void onSuccess(int what, String response) {
        switch (what) {
            case 1001:
                // The list is swapped for the parsed page before saving, so the cache holds the
                // latest first page.
                userlist = ParseUtils.parseFollower(response);
                adapter.resetData(userlist);
                pullRefreshTool.finishRefresh();
                usersCacheHelper.saveObject("TalentUserList", userlist);
                break;
            case 1002:
                List<User> users = ParseUtils.parseFollower(response);
                // Later pages go only to the adapter; userlist itself is not extended.
                adapter.addData(users);
                pullRefreshTool.finishLoadMore();
                break;
            case 1003: //附近X用户
                List<User> nearUsers = ParseUtils.parseFollower(response);
                // The header stays null until initView has run, so a response that arrives earlier
                // is only cached.
                if(headerlayout != null){
                   headerlayout.resetData(nearUsers);
                }
                nearUsersCacheHelper.saveObject("NearUserList", nearUsers);
                break;
        }
    }

    @Override
    public void onError(int what, int code, String message) {
        // Every failure ends the pull state first, whichever request failed.
        pullRefreshTool.setTimeOut();
        // 加载本地缓存
        if (what == 1001 && !CollectionUtils.isNonempty(userlist)) {
            showCacheData();
        }
        // Only network errors get a toast; other error codes end silently after the timeout.
        if (code == RequestListener.ERROR_NETWORK) {
            UIHelper.showToastLong(app, app.getString(R.string.http_exception_error));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only while it still points at this object, so getInstance
        // then builds a new fragment.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the support Fragment's private child manager field to null, so a later attach
            // does not reuse the old child manager. If the field is missing or inaccessible, the
            // exception is only printed and the detach still completes.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void showCacheData() {
        // Restores the last saved first page. initRefreshViews runs even when the adapter is still
        // null.
        usersCacheHelper.openObject("TalentUserList", new CacheHelper.CacheListener<List<User>>() {
            @Override
            public void onRead(List<User> object) {
                if (adapter != null) {
                    adapter.resetData(object);
                }
                pullRefreshTool.initRefreshViews();
            }
        });
    }

    @Override
    public void showDefaultData() {
        // Fills the nearby header from its cache; this is skipped silently while the header view
        // does not exist.
        nearUsersCacheHelper.openObject("NearUserList", new CacheHelper.CacheListener<List<User>>() {
            @Override
            public void onRead(List<User> object) {
                if(headerlayout != null){
                    headerlayout.resetData(object);
                }
            }
        });
    }
}
