// Stand-in for the pull-to-refresh library's PullToRefreshListView (com.handmark.pulltorefresh.library):
// a pull-to-refresh view around a ListView, usable from layout XML.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The XML attributes style the list too; its id is the platform list id so that it does
		// not repeat the id of this view.
		ListView list = new ListView(context, attrs);
		list.setId(android.R.id.list);
		return list;
	}
}
