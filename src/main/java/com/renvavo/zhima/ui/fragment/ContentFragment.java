/*
 * Shows an Article's detail entries as a list inside a tab that takes part in the shared scrolling
 * header. onCreateView inflates the layout, finds the views and binds the adapter. It then hooks
 * the list and its wrapping layout into the inherited scroll tracking. The content arrives later:
 * the host activity calls the registered update listener with an Article. updateData then swaps in
 * its details and shows or hides the empty-state text.
 */
package com.renvavo.zhima.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Detail;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.ui.activity.BaseTabFragmentActivity;
import com.renvavo.zhima.ui.adapter.ContentAdapter;
import com.renvavo.zhima.ui.fragment.list.BaseScrotabListFragment;
import com.renvavo.zhima.ui.widget.scrollvp.ObservableRelativeLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Description : 活动详情中的图文详情
 * 
 * 
 */
public class ContentFragment extends BaseScrotabListFragment {
	private View contextView;
	private List<Detail> contentList = new ArrayList<Detail>(0);
	private ContentAdapter contentAdapter;
	private TextView noDataTV;
	private ListView mListView;
	private ObservableRelativeLayout obRelativeLayout;
	/**应用实例*/
	protected AppContext app = AppContext.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.fragment_act_detail_list, container,false);
		mListView = (ListView) contextView.findViewById(R.id.listview);
		// initView must run first, because initLVScrollStatus below needs obRelativeLayout.
		initView();
		initData();
		initLVScrollStatus(obRelativeLayout, mListView); 
		return contextView;
	}

	public void initView() {
		noDataTV = (TextView) contextView.findViewById(R.id.nodata);
		obRelativeLayout = (ObservableRelativeLayout) contextView.findViewById(R.id.layout_detail_content);
	}

	public void initData() {
		// The adapter is created once, survives view recreation and is rebound to each new
		// ListView.
		if (contentAdapter == null) {
			contentAdapter = new ContentAdapter(activity, contentList);
		}
		mListView.setAdapter(contentAdapter);
		// The host pushes data through this listener. The object is cast to Article, so any other
		// type throws a ClassCastException.
		activity.setUpdateListener(new BaseTabFragmentActivity.OnUpdateListener() {
			
			@Override
			public void onUpdate(Object object) {
				updateData((Article)object); 
			}

			@Override
			public void onResetFragments(int position, Intent data) {
			}
		});
	}

	@Override
	public void resolveActivityResult(int requestCode, Intent data) {
	}
	
	public void updateData(Article article) {
		contentList= article.getDetail();
		// A null or empty detail list shows the nodata text. The null checks let this run before
		// the views exist.
		if (!CollectionUtils.isNonempty(contentList)) {
			if (noDataTV != null) {
				noDataTV.setVisibility(View.VISIBLE);
			}
		} else if (noDataTV != null) {
			noDataTV.setVisibility(View.GONE);
		}
		if (contentAdapter != null) {
			contentAdapter.resetData(contentList);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private mChildFragmentManager by reflection after
			// detaching, rethrowing any failure as a RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
