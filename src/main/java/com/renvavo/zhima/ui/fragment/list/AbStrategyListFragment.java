/*
 * Shows a paged list of strategies in a pull-to-refresh list view and opens a detail screen when a
 * row is tapped, with subclasses supplying the JSON parser. onCreate sizes rows and builds the
 * PullRefreshTool. onCreateView inflates the layout, wires the views and the click listener, then
 * starts a ListRequestManager with the adapter. onSuccess applies reset (1001) and load-more
 * (1002) replies to both the adapter and the strategies list. onError falls back to showCacheData
 * only when a reset fails with nothing loaded. The tool, adapter and manager are created only when
 * null, so they survive a recreated view.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Strategy;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.net.listtool.ListRequest;
import com.renvavo.zhima.net.listtool.ListRequestManager;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.ui.adapter.StrategyAdapter;
import com.renvavo.zhima.ui.widget.ToTopButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <b>标题：</b>攻略列表项
 * <p><b>说明：</b>抽象类，封装公共变量和方法
 */
public abstract class AbStrategyListFragment extends BaseListFragment implements ListRequest, AdapterView.OnItemClickListener {
    
	/**
	 * Shown when there are no rows; it is passed with the list view to pullRefreshTool in
	 * initView.
	 */
	protected View nodataView;
    protected PullToRefreshListView pullToRefreshView;
    /**
     * Row width in pixels, computed in onCreate from the screen width and given to the adapter.
     */
    protected int itemWidth;
    protected ToTopButton toTopButton;
    
    /**
     * Read once when pullRefreshTool is built, so changing it after onCreate does not alter the
     * tool's page size.
     */
    protected int pageSize = 15;
    protected int screenWidth;
    protected PullRefreshTool pullRefreshTool;
    protected StrategyAdapter adapter;
    /**
     * Starts empty, so the first initData reports to the manager that no rows are shown.
     */
    protected List<Strategy> strategies = new ArrayList<Strategy>();
    protected ListRequestManager manager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = ActivitysManagement.getManagement().displayMetrics(activity).widthPixels;
        // Screen width less the pixels DensityUtil.dipToPx gives for 10 dp; if that value is 30 on
        // a 1080 px screen, rows are 1050 px wide.
        itemWidth = screenWidth - DensityUtil.dipToPx(app, 10.0F);
        if (pullRefreshTool == null) {
            // Built only once, starting at page 1, so a recreated view keeps the same paging tool.
            pullRefreshTool = new PullRefreshTool(1, pageSize);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.fragment_commu_list, container, false);
        // initListener uses the views that initView finds, and initData needs the tool to have its
        // views already, so the order cannot change.
        initView();
        initListener();
        initData();
        return contextView;
    }

    protected void initView() {
        nodataView = contextView.findViewById(R.id.nodata);
        toTopButton = (ToTopButton) contextView.findViewById(R.id.totop_img);
        pullToRefreshView = (PullToRefreshListView) contextView.findViewById(R.id.list_communication);
        pullRefreshTool.setPrimeViews(nodataView, pullToRefreshView);
    }

    protected void initListener() {
        toTopButton.setListView(pullRefreshTool);
        // Clicks are set on the inner ListView that PullToRefreshListView wraps and go to
        // onItemClick.
        pullToRefreshView.getRefreshableView().setOnItemClickListener(this);
    }


    protected void initData() {
        if (adapter == null) {
            adapter = new StrategyAdapter(activity, itemWidth, strategies);
        }
        
        if(manager == null) {
        	manager = new ListRequestManager(this);
        }
        // The manager is told whether rows are already held, and gets the tool and the adapter
        // kept from any earlier view.
        manager.handle(CollectionUtils.isNonempty(strategies), pullRefreshTool, adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Puts a given list, such as cached rows, into the adapter and resets the tool's views; if the
     * adapter is not yet made, only the tool is reset.
     */
    protected void initRefreshViews(List<Strategy> resource) {
        if (adapter != null) {
            adapter.resetData(resource);
        }
        pullRefreshTool.initRefreshViews();
    }

    @Override
    public void onSuccess(int what, String response) {
    	// strategies is replaced on a reset and extended on a load-more, so it holds the whole
    	// list. The checks in onError and initData see every shown row.
    	List<Strategy> page = parseStrategys(response);
        switch (what) {
        case 1001:// 重置刷新
            strategies = page;
            adapter.resetData(page);
            pullRefreshTool.finishRefresh();
            break;
        case 1002:// 上拉加载更多
            // A new list is built rather than adding in place, because after a reset strategies is
            // the same object passed to adapter.resetData; for example, 15 held rows plus a page
            // of 15 give 30.
            List<Strategy> all = new ArrayList<Strategy>(strategies);
            if (page != null) {
                all.addAll(page);
            }
            strategies = all;
            // A null page still reaches the adapter as is; only the copy above skips it.
            adapter.addData(page);
            pullRefreshTool.finishLoadMore();
            break;
        }
    }
    
    @Override
    public void onError(int what, int code, String message) {
        pullRefreshTool.setTimeOut();
        // A failed load-more, or a failed reset while rows are held, leaves the screen as it is;
        // only an empty reset falls back to cache.
        if (what == 1001 && !CollectionUtils.isNonempty(strategies)) {  // 取缓存
            showCacheData();
        }
        
        // Only the network error code shows a toast.
        if (code == RequestListener.ERROR_NETWORK) {
        	UIHelper.showToastLong(app, app.getString(R.string.http_exception_error));
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The item is read through the parent, so the position counts any header rows of the list;
    	// a null item opens nothing.
    	Strategy strategy = (Strategy)parent.getItemAtPosition(position);
    	if(strategy != null) {
    		UIHelper.startStrategyDetailActivity(activity, strategy);
    	}
    }
    
    /**
     * 解析攻略列表 
     * @param jsonData
     */
    protected abstract List<Strategy> parseStrategys(String jsonData);
    
}
