/*
 * Shows a paged conversation list in a pull-to-refresh list view, with subclasses supplying the
 * JSON parser. onCreate sizes rows from the screen width and builds the PullRefreshTool.
 * onCreateView inflates the layout, binds the views to that tool and starts a ListRequestManager
 * with the adapter. Replies come back to onSuccess under code 1001 for a reset or 1002 for a
 * load-more. onError falls back to showCacheData when a reset fails with nothing loaded. The tool,
 * adapter and manager are each created only when null, so they outlive a recreated view.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Conversation;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.net.listtool.ListRequest;
import com.renvavo.zhima.net.listtool.ListRequestManager;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.ui.adapter.ConverAdapter;
import com.renvavo.zhima.ui.widget.ToTopButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <b>标题：</b>会话消息列表
 * <p><b>说明：</b>抽象类，封装公共变量和方法
 */
public abstract class AbConverListFragment extends BaseListFragment implements ListRequest {
    
	/**
	 * Shown when the list has no rows; it is passed with the list view to pullRefreshTool in
	 * initView.
	 */
	protected TextView nodataView;
    protected PullToRefreshListView pullToRefreshView;
    
    /**
     * Row width in pixels, set in onCreate and passed to the adapter.
     */
    protected int itemWidth;
    protected ToTopButton toTopButton;
    
    /**
     * Rows asked for per page; it is read once when pullRefreshTool is built in onCreate, so a
     * later change does not reach the tool.
     */
    protected int pageSize = 15;
    protected int screenWidth;
    protected PullRefreshTool pullRefreshTool;
    protected ConverAdapter adapter;
    /**
     * Rows from the last reset reply; it starts empty, so the first initData tells the manager
     * nothing is shown yet.
     */
    protected List<Conversation> converList = new ArrayList<Conversation>();
    protected ListRequestManager manager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = ActivitysManagement.getManagement().displayMetrics(activity).widthPixels;
        // Screen width less the pixels DensityUtil.dipToPx gives for 10 dp; for example, a 1080 px
        // screen where that value is 30 gives 1050.
        itemWidth = screenWidth - DensityUtil.dipToPx(app, 10.0F);
        // Built once with page 1 as the start, so a fragment whose view is recreated keeps the
        // same tool.
        if (pullRefreshTool == null) {
            pullRefreshTool = new PullRefreshTool(1, pageSize);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.fragment_commu_list_5dp, container, false);
        // Order matters: initListener needs toTopButton from initView, and initData hands the
        // manager a tool that already has its views.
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
    }

    protected void initListener() {
        toTopButton.setListView(pullRefreshTool);
    }


    protected void initData() {
        if (adapter == null) {
            adapter = new ConverAdapter(activity, itemWidth, converList, false);
        }

        if(manager == null) {
        	manager = new ListRequestManager(this);
        }
        // The manager gets whether converList already has rows, plus the tool and the adapter,
        // whether just made or kept from an earlier view.
        manager.handle(CollectionUtils.isNonempty(converList), pullRefreshTool, adapter);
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
     * Loads a given list, such as one read from cache, into the adapter and then resets the tool's
     * views; the null check covers a call before initData has made the adapter.
     */
    protected void initRefreshViews(List<Conversation> resource) {
        if (adapter != null) {
            adapter.resetData(resource);
        }
        pullRefreshTool.initRefreshViews();
    }
    
    @Override
    public void onSuccess(int what, String response) {
    	// Every code is parsed; a code other than 1001 or 1002 is parsed and then dropped.
    	List<Conversation> converlist = parseConversations(response);
        switch (what) {
        case 1001:// 重置刷新
            // A reset replaces both converList and the adapter rows with the new page.
            converList = converlist;
            adapter.resetData(converlist);
            pullRefreshTool.finishRefresh();
            break;
        case 1002:// 上拉加载更多
            // A load-more only appends to the adapter; converList keeps the reset page, and that
            // is what the empty check in onError sees.
            adapter.addData(converlist);
            pullRefreshTool.finishLoadMore();
            break;
        }
    }
    
    @Override
    public void onError(int what, int code, String message) {
        // Every failure first stops the pull-to-refresh state, whatever the code.
        pullRefreshTool.setTimeOut();
        // The cache is read only when a reset fails and no rows are held, so a failed load-more,
        // or a failed reset over existing rows, keeps what is on screen.
        if (what == 1001 && !CollectionUtils.isNonempty(converList)) {  // 取缓存
            showCacheData();
        }
        
        // Only network errors raise a toast; other error codes fail without a message.
        if (code == RequestListener.ERROR_NETWORK) {
        	UIHelper.showToastLong(app, app.getString(R.string.http_exception_error));
        }
    }
    
    /**
     * 解析会话列表
     * @param jsonData
     */
    protected abstract List<Conversation> parseConversations(String jsonData);
    
}
