/*
 * Lets the user search topics by keyword and returns the typed keyword to the caller as the
 * "conversation" extra with RESULT_OK when the add button is pressed. Each text edit stores the
 * keyword in title and requests page 1 with code 1001. Pull-to-refresh repeats that request, and
 * load-more asks for the tool's next page with code 1002. The shared listener uses that code to
 * either replace the adapter's data or append to it, so title is the state that ties the text
 * watcher, the refresh callbacks and the add button together.
 */
package com.renvavo.zhima.ui.activity.commu;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ta.utdid2.android.utils.StringUtils;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Conversation;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.listtool.PullRefreshTool;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.adapter.ConverAdapter;

import java.util.ArrayList;
import java.util.List;

public class ConverSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private PullRefreshTool pullRefreshTool;
	private PullToRefreshListView pullToRefreshView;
	private ConverAdapter adapter;
	private EditText editText;
	private Button addBTN;
	
	/**
	 * Page size is used both when building PullRefreshTool and in every search URL, so the tool's
	 * page counting matches what the server returns per page.
	 */
	private int pageSize = 20;
	private int pageIndex = 1;
	private List<Conversation> converlist = new ArrayList<Conversation>();
	/**
	 * Latest search text; it stays null until the first edit, and refresh, load-more and the add
	 * button all read it.
	 */
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conver_search);
		initView();
		initListener();
		initData();
	}
	
	private void initView(){
		initActionBar();
		leftIV.setVisibility(View.VISIBLE);
		rightTV.setText("取消");
		rightParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		actionbarTitle.setText("话题搜索");
		
		// Only built once, so the page index the tool tracks is not reset if this runs again.
		if (pullRefreshTool == null) {
			 pullRefreshTool = new PullRefreshTool(1, pageSize);
		}
		
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.conver_search_list);
		pullRefreshTool.setPrimeViews(null, pullToRefreshView, false);
		
		editText = (EditText) findViewById(R.id.search_keyword);
		addBTN = (Button) findViewById(R.id.add_btn);
	}
	
	private void initListener(){
		pullToRefreshView.getRefreshableView().setOnItemClickListener(this);
		pullRefreshTool.setRefreshListener(new PullRefreshTool.OnPullRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh always restarts at page 1 with code 1001, which onSuccess treats as
				// replacing the list.
				ayncLoad(1001, 1, title);
			}

			@Override
			public void onLoadMore(int newpageIndex) {
				// Code 1002 makes onSuccess append the returned page instead of replacing.
				ayncLoad(1002, newpageIndex, title);
			}
		});
		
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The keyword is stored before the request so later refresh, load-more and add
				// actions use the same text as this search.
				title = s.toString();
				// The list's refresh views are re-initialised before the page-1 request for the
				// new keyword.
				pullRefreshTool.initRefreshViews();
				ayncLoad(1001, 1, s.toString());
			}
		});
		addBTN.setOnClickListener(this);
	}
	
	private void initData(){
		adapter = new ConverAdapter(this, 0, converlist, false);
		pullRefreshTool.setAdapter(adapter);
	}
	
	/**
	 * The what code is passed to the queue and comes back in onSuccess or onError, where it
	 * chooses between replace and append.
	 */
	private void ayncLoad(int what, int newpageIndex, String title) {
		String url = UserApi.getConverSearchList(app, newpageIndex, pageSize, title);
		StringRequest request = new StringRequest(0, url, listener);
		app.addRequestQueue(what, request, false, listener);
	}
	
	RequestListener<String> listener = new RequestListener<String>() {
		@Override
		protected void onSuccess(int what, String result) {
			switch (what) {
			case 1001:
				// The field is reassigned to the parsed list, and the adapter is then reset with
				// that same list.
				converlist = ParseUtils.parseConvers(result);
				adapter.resetData(converlist);
				pullRefreshTool.finishRefresh();
				break;

			case 1002:
				List<Conversation> convers = ParseUtils.parseConvers(result);
				adapter.addData(convers);
				pullRefreshTool.finishLoadMore();
				break;
			}
		}

		@Override
		protected void onError(int what, int errorCode, String msg) {
			// A failed refresh just ends the refresh state, while a failed load-more is marked as
			// a timeout; both show the error message.
			if (what == 1001) {
				pullRefreshTool.finishRefresh();
			} else if (what == 1002) {
				pullRefreshTool.setTimeOut();
			}
			UIHelper.showToastShort(ConverSearchActivity.this, msg);
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Conversation conversation = (Conversation) parent.getItemAtPosition(position);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
			// Covers both null (nothing typed yet) and "" (text cleared), so an empty topic is
			// never returned.
			if(StringUtils.isEmpty(title)){
				UIHelper.showToastShort(this, "不能添加空话题哟");
				break;
			}
			
			Intent intent = new Intent();
			// The raw typed text is returned; the search results themselves are not used for the
			// result.
			intent.putExtra("conversation", title);
			
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}

	}
}
