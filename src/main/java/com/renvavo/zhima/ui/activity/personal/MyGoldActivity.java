/*
 * Lists the signed-in user's gold coin records. On opening it clears the gold-coin new-dot flag in
 * the public preferences, sets up the action bar, and binds an adapter over an empty list. It then
 * sends a GET request whose parsed result is appended to the adapter. The right action bar button
 * opens a web page explaining the coin rules.
 */
package com.renvavo.zhima.ui.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Gold;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.adapter.GoldAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyGoldActivity extends BaseActivity {
	private ListView goldLV;
	private List<Gold> goldlist = new ArrayList<Gold>();
	private GoldAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the new-dot flag on entry, so the marker is treated as seen once this screen
		// opens.
		app.getPublicPreference().edit().remove("newdot_goldcoin").commit();
		setContentView(R.layout.activity_list);
		initActionBar();
		initView();
		initData();
		resetData();
	}

	private void initView() {
		RelativeLayout.LayoutParams rv = (RelativeLayout.LayoutParams) rightParent.getLayoutParams();
		// Layout widths are set in raw pixels to fit the longer right-hand label.
		rv.width = 180;
		rightParent.setLayoutParams(rv);
		leftIV.setVisibility(View.VISIBLE);
		leftParent.setClickable(true);
		RelativeLayout.LayoutParams lv = (RelativeLayout.LayoutParams) leftParent.getLayoutParams();
		lv.width = 150;
		leftParent.setLayoutParams(lv);
		actionbarTitle.setText("金币详情");
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setText("如何获取金币");
		rightTV.setTextSize(13);
		goldLV = (ListView) findViewById(R.id.listview);
		rightParent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String url = Constants.WEB_URL+"rule.html";
				UIHelper.startWebActivity(MyGoldActivity.this, "如何获取金币", url);
			}
		});
	}

	public void initData() {
		// The adapter is built only once, over goldlist, and reused on later calls.
		if (adapter == null) {
			adapter = new GoldAdapter(MyGoldActivity.this, goldlist);
		}
		goldLV.setAdapter(adapter);
	}

	private void resetData() {
		User user = TokenUtils.getUser();
		// uid and rid are added to the query string of a GET request rather than sent as
		// parameters.
		String url = Constants.API_ROOT
				+ "pyapi/user/scoreDetail.do?" + "uid=" + user.getUserId()
				+ "&rid=" + user.getRid();
		// method 0 = GET
		StringRequest request = new StringRequest(0, url,
				listener);
		app.addRequestQueue(1001, request, this);

	}

	RequestListener<String> listener = new RequestListener<String>() {

		@Override
		protected void onSuccess(int what, String response) {
			// The parsed list replaces the goldlist field, and for request 1001 it is appended to
			// the adapter rather than swapped in.
			goldlist = ParseUtils.parseGold(response);
			switch (what) {
			case 1001:
				adapter.addData(goldlist);
			}
		}

		@Override
		protected void onError(int what, int errorCode, String message) {

		}

	};
}
