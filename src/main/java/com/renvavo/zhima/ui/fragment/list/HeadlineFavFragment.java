/*
 * Lists the user's saved headlines with pull-to-refresh and paging, and opens a headline when its
 * row is tapped. onCreateView builds the PullRefreshTool, wires its callbacks and binds the
 * adapter. It then always shows the list cached under "headlineFav" and starts a refresh when
 * online. In this fragment a refresh uses code 1002 and load more uses 1001, and the shared
 * listener field branches on those codes. onDetach clears the private child fragment manager field
 * of Fragment through reflection.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.app.Activity;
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
import com.renvavo.zhima.bean.Headline;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.adapter.HeadlineFavAdapter;
import com.renvavo.zhima.ui.fragment.BaseFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/*头条收藏列表*/

public class HeadlineFavFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private Activity activity;
    private HeadlineFavAdapter adapter;
    private PullRefreshTool pullRefreshTool;
    private CacheHelper<List<Headline>> cacheHelper = new CacheHelper<List<Headline>>(true);
    /**
     * Reassigned on every successful reply, so after a load more it holds only the page just
     * parsed, not every row shown.
     */
    private List<Headline> HeadlineList = new ArrayList<Headline>();
    /**
     * Rows per request, handed to both PullRefreshTool and the collection URL.
     */
    private int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAnalytics("头条收藏");
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.fragment_content_list_1px, container, false);
        initView();
        initListener();
        initData();
        // The cache is read on every view creation, with no check for rows already held, and a
        // refresh follows whenever the network is up.
        showCacheData();
        if (app.isNetworkConnected()) {
            pullRefreshTool.doPullRefreshing();
        }
        return contextView;
    }

    /*
     * 初始化视图
     */
    private void initView() {
        PullToRefreshListView pullToRefreshView = (PullToRefreshListView) contextView.findViewById(R.id.list_article);
        View nodataView = contextView.findViewById(R.id.nodata);
        // Created once and kept across view recreations; only its views are rebound.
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
            adapter = new HeadlineFavAdapter(activity, HeadlineList);
        }
        pullRefreshTool.setAdapter(adapter);
    }

    private void showCacheData() {
        cacheHelper.openObject("headlineFav", new CacheHelper.CacheListener<List<Headline>>() {
            @Override
            public void onRead(List<Headline> data) {
                adapter.resetData(data);
                pullRefreshTool.initRefreshViews();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /*
     * 重置数据
     */
    private void resetData() {
        if (contextView != null) {
            if (!app.isNetworkConnected()) {
                UIHelper.showToastShort(getActivity(),
                        getString(R.string.network_not_connected));
                pullRefreshTool.finishRefresh();
            } else {
                // Code 1002 marks a refresh here, and the listener's switch relies on this exact
                // pairing.
                ayncLoadNews(1002, 1);

            }
        }
    }

    /*
     * 加载更多数据
     */
    private void loadMoreData(int nextPageIndex) {
        if (!app.isNetworkConnected()) {
            UIHelper.showToastShort(getActivity(), getString(R.string.network_not_connected));
            pullRefreshTool.setTimeOut();
        } else {
            // Code 1001 marks load more here, the reverse of the pairing used in the other list
            // fragments.
            ayncLoadNews(1001, nextPageIndex);
        }
    }

    /*
     * 访问网络线程
     */
    private void ayncLoadNews(final int what, final int pageIndex) {
        // Only pageIndex varies between requests; the other arguments are passed as given.
        String url = UserApi.getCollectUrl(app, pageIndex, pageSize, 3);
        StringRequest stringRequest = new StringRequest(0, url,
                listener);
        app.addRequestQueue(what, stringRequest, this);
    }

    /**
     * Created with the fragment and shared by every request, so replies are told apart only by the
     * what code they carry.
     */
    RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String response) {
            HeadlineList = ParseUtils.parseHeadlnesFav(response);
            // Example: a refresh returning 10 headlines caches them and replaces the rows, and a
            // following load more of 10 appends them for 20 rows, while the cache still holds the
            // first 10.
            switch (what) {
                case 1002:
                    cacheHelper.saveObject("headlineFav", HeadlineList);
                    adapter.resetData(HeadlineList);
                    pullRefreshTool.finishRefresh();
                    break;
                case 1001:
                    adapter.addData(HeadlineList);
                    pullRefreshTool.finishLoadMore();
                    break;
            }
        }

        @Override
        protected void onError(int what, int resultCode, String reasonPhrase) {
            pullRefreshTool.setTimeOut();
            // A failed refresh reloads the cached first page into the list.
            if (what == 1002) {
                showCacheData();
            }
            if (resultCode == -3) {
                UIHelper.showToastLong(app, "网络不给力啊");
            }
        }
    };


    /**
     * A null item at the tapped position is ignored.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Headline headline = (Headline) parent.getItemAtPosition(position);
        if (headline != null) {
            UIHelper.startHeadlineActivity(activity, headline);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, the private mChildFragmentManager field of Fragment is set to null by
        // reflection; a missing field or refused access is rethrown as a RuntimeException.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
