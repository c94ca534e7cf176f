/*
 * Lists the logged-in user's vouchers under a header row. onCreate builds the views, attaches the
 * adapter over the vouchers list, then queues the voucher list request, whose reply goes to
 * VoucherRequestListener.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvavo.zhima.ApiConfig;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.bean.Vouchers;
import com.renvavo.zhima.net.request.HttpRequest;
import com.renvavo.zhima.net.request.ResponseListener;
import com.renvavo.zhima.ui.adapter.VoucherAdapter;
import com.renvavo.zhima.util.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class MyVoucherActivity extends BaseActivity {

	private View headerView;
	private TextView headerText;
	private ListView listView;
	/**
	 * This same list object is passed to VoucherAdapter in initData.
	 */
	List<Vouchers> vouchers = new ArrayList<Vouchers>();
	VoucherAdapter adapter;

	private ResponseListener<String> requestListener = new VoucherRequestListener(
			this);

	private void initViews() {
		initTitleBar();
		backIcon.setVisibility(View.VISIBLE);
		titleText.setText("我的代金券");

		headerView = LayoutInflater.from(this).inflate(R.layout.item_row_head,
				null);
		headerText = (TextView) headerView.findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.list_listView_container);
		listView.setDividerHeight(0);
		
		// The header is added here, before initData sets the adapter. Older Android versions of
		// ListView reject a header added after the adapter is set.
		listView.addHeaderView(headerView);
	}

	public void initData() {
		// An existing adapter is reused, so repeated calls only reattach it.
		if (adapter == null) {
			adapter = new VoucherAdapter(this, vouchers);
		}
		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylist);
		initViews();
		initData();
		resetData();
	}

	public void resetData() {
		// Requires a session user, because both rid and userId come from it.
		User user = SessionManager.getUser();
		// For rid 5 and uid 7 the URL ends "voucher/list.do?&rid=5&uid=7".
		String url = ApiConfig.baseUrl + "voucher/list.do?&rid="
				+ user.getRid() + "&uid=" + user.getUserId();
		HttpRequest request = new HttpRequest(0, url, requestListener);
		app.addRequestQueue(1001, request, this);
	}
}
