/*
 * Keyword search over articles of one kind, chosen by the "type" extra ("info" or "action"), with
 * paging, a saved search history and a grid of hot keywords. A search, from the button or a
 * hot-keyword tap, sets title and calls resetData, which asks for page 1 with code 1002. A tap on
 * the footer calls loadMoreData, which asks for the next page with code 1001, and getKeyword asks
 * for hot keywords with code 1003. All three requests share one listener, which switches on that
 * code to replace the list, append to it or fill the grid. The history is a LinkedList mirrored
 * into shared preferences as one comma-joined string.
 */
package com.renvavo.zhima.ui.activity.article;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.ArticleApi;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.adapter.ActAdapter;
import com.renvavo.zhima.ui.adapter.BasicAdapter;
import com.renvavo.zhima.ui.adapter.NewsAdapter;
import com.renvavo.zhima.ui.adapter.SearchAdapter;
import com.renvavo.zhima.ui.widget.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout nodataLL;
	/**
	 * Footer added to the list only while more pages may exist; its text and clickability show the
	 * paging state.
	 */
	private TextView loadMoreBT;
	private ProgressBar keywordProgressBar;

	private AutoCompleteTextView keywordET;
	private ListView articleLV;
	private Button searchBT;
	private View deleteIV;
	private BasicAdapter<Article> adapter;
	/**
	 * Replaced on every response by the page just parsed, so it holds the latest page, not the
	 * whole result list shown by the adapter.
	 */
	private List<Article> articleList = new ArrayList<Article>();
	private int pageIndex = 1;
	private int pageSize = 10;
	private GridView gridView;
	private ArrayList<String> keywords = new ArrayList<String>();
	private ArrayAdapter<String> keywordAdapter;
	
	private String type;
	private String title;
	
	private int orderBy;

	/**
	 * The request code passed to addRequestQueue comes back here as what: 1001 for the next page,
	 * 1002 for a new search and 1003 for hot keywords.
	 */
	RequestListener<String> listener = new RequestListener<String>() {

		@Override
		protected void onSuccess(int what, String response) {
			articleList = ParseUtils.parseArticles(response);
			switch (what) {
			case 1001:
				loadingDiaog.cancel();
				adapter.addData(articleList);

				// A page shorter than pageSize is the last one: with pageSize 10, a page of 7
				// items removes the footer, while a full page of 10 leaves it clickable.
				if (articleList.size() < pageSize) {
					loadMoreBT.setText("没有更多记录");
					loadMoreBT.setClickable(false);
					articleLV.removeFooterView(loadMoreBT);
				} else {
					loadMoreBT.setText("点击加载更多");
					loadMoreBT.setClickable(true);
				}
				break;
			case 1002:
				loadingDiaog.cancel();
				pageIndex = 1;
				adapter.resetList(articleList);
				// Jumps back to the top so a new search does not open at the old scroll position.
				if (articleLV.getChildCount() != 0) {
					articleLV.setSelection(0);
				}
				// An empty result shows the no-data layout and drops the footer, since there is
				// nothing to page.
				if (!CollectionUtils.isNonempty(articleList)) {
					UIHelper.showToastVeryShort(SearchActivity.this, "没有相关的记录哦，换个词试试？");
					articleLV.removeFooterView(loadMoreBT);
					nodataLL.setVisibility(View.VISIBLE);
				} else {
					if (articleList.size() < pageSize) {
						loadMoreBT.setText("没有更多记录");
						loadMoreBT.setClickable(false);
						nodataLL.setVisibility(View.GONE);
						articleLV.removeFooterView(loadMoreBT);
					} else {
						loadMoreBT.setText("点击加载更多");
						// Removing before adding keeps the footer from being attached twice when
						// one full page follows another.
						articleLV.removeFooterView(loadMoreBT);
						articleLV.addFooterView(loadMoreBT);
						loadMoreBT.setClickable(true);
						nodataLL.setVisibility(View.GONE);
					}
				}
				// The adapter is set again after the footer changes so the list shows the current
				// footer state.
				articleLV.setAdapter(adapter);
				break;

			case 1003:
				// keywordAdapter was built on the earlier keywords list, so new entries are added
				// to the adapter one by one.
				keywords = ParseUtils.parseKeywords(response);
				for (String i : keywords) {
					keywordAdapter.add(i);
				}
				keywordProgressBar.setVisibility(View.GONE);
				break;
			}
		}

		@Override
		protected void onError(int what, int code, String message) {
			loadingDiaog.cancel();
			if (what == 1001) {
				// Undoes the increment made in loadMoreData, so the next tap asks for the same
				// page again.
				pageIndex--;
			}
			if (what == 1003) {
				keywordProgressBar.setVisibility(View.GONE);
			} else {
				loadMoreBT.setText("点击加载更多");
			}
		}
	};
	
	private String[] searchHistory;
	private LinkedList<String> linkedHis;
	private SearchAdapter searchAdapter = null;

	private LoadingDialog loadingDiaog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		Bundle bundle = getIntent().getExtras();
		type = bundle.getString("type");
		initView();
		initListener();
		// The adapter is chosen by type; any type other than "info" or "action" leaves it null.
		if(adapter==null&&"info".equals(type)){
			adapter = new NewsAdapter(this, articleList,1);
		}else if(adapter==null&&"action".equals(type)){
			adapter = new ActAdapter(this, articleList,true);
		}
		loadingDiaog = new LoadingDialog(this, R.style.loading_dialog);

		// 读取搜索记录
		SharedPreferences searchHistoryPreference = app.getSearchHistoryPreference();
		// History is stored as "a,b," with a trailing comma; split drops the trailing empty
		// string, giving ["a","b"], while an empty stored value gives [""].
		searchHistory = searchHistoryPreference.getString("SEARCH_HISTORY", "").split(",");
		linkedHis = new LinkedList<String>();
		// The check on element 0 skips the [""] case, so no history means an empty list rather
		// than one blank entry.
		for(int i=0;searchHistory!=null && i<searchHistory.length && !searchHistory[0].equals("");i++){
			linkedHis.add(searchHistory[i]);
		}
		
		searchAdapter = new SearchAdapter(this, linkedHis);
    	keywordET.setAdapter(searchAdapter);
		
		// The keyword request is queued before keywordAdapter exists; its 1003 response then adds
		// into that adapter.
		getKeyword();
		keywordAdapter = new ArrayAdapter<String>(this, R.layout.item_girdview, keywords);
		gridView.setAdapter(keywordAdapter);
	}

	private void initView() {
		initActionBar();
		leftIV.setVisibility(View.VISIBLE);
		actionbarTitle.setText("搜索");

		keywordET = (AutoCompleteTextView) findViewById(R.id.search_keyword);

		searchBT = (Button) findViewById(R.id.search_btn);
		nodataLL = (LinearLayout) findViewById(R.id.nodata);
		loadMoreBT = UIHelper.getLoadTextView(this);
		articleLV = (ListView) findViewById(R.id.list_article);
		deleteIV = findViewById(R.id.search_delete);
		gridView = (GridView) findViewById(R.id.gridView_keywords);

		keywordProgressBar = (ProgressBar) findViewById(R.id.keyLoadProgressBar);
		
		// A TouchDelegate enlarges the tap area of the delete icon beyond its drawn bounds.
		View parent = (View) deleteIV.getParent();
		parent.post(new Runnable() {
			// Post in the parent's message queue to make sure the parent
			// lays out its children before we call getHitRect()
			public void run() {
				Rect r = new Rect();
				deleteIV.getHitRect(r);
				// The hit rectangle grows by 600 px up, down and to the right and by 1200 px to
				// the left.
				r.bottom += 600;
				r.left -= 1200;
				r.right += 600;
				r.top -= 600;
				parent.setTouchDelegate(new TouchDelegate(r, deleteIV));
			}
		});
	}

	// 设置监听
	private void initListener() {
		searchBT.setOnClickListener(this);
		articleLV.setOnItemClickListener(itemClickListener);
		gridView.setOnItemClickListener(keywordClickListener);
		// 设置点击加载
		loadMoreBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is set before loading so a tap shows progress at once; loadMoreData
				// resets it if offline.
				loadMoreBT.setText("加载中...");
				loadMoreData();
			}
		});

		keywordET.setOnClickListener(this);
		keywordET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView view = (AutoCompleteTextView) v;
				if (hasFocus) {
					if (CollectionUtils.isNonempty(linkedHis)) {
					}
				}
			}
		});
		keywordET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field hides the delete icon and, while focused, opens the history
				// drop-down.
				if (TextUtils.isEmpty(keywordET.getText())) {
					deleteIV.setVisibility(View.GONE);
					deleteIV.setClickable(false);
					if (keywordET.hasFocus()) {
						keywordET.showDropDown();
					}
				} else {
					deleteIV.setClickable(true);
					deleteIV.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Focus is requested after a 1000 ms delay.
		keywordET.postDelayed(new Runnable() {
			@Override
			public void run() {
				keywordET.requestFocus();
			}
		}, 1000);
		deleteIV.setOnClickListener(this);
	}

	// 设置热键关键字的点击事件
	private AdapterView.OnItemClickListener keywordClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 点击热键，就获取关键字

			String keywordstr = (String) parent.getItemAtPosition(position);
			// title must be set before resetData, because ayncLoadNews builds the URL from it.
			title = keywordstr;
			resetData();
			if (app.isNetworkConnected()) {
				loadingDiaog.show();
				loadingDiaog.setText("搜索中...");
			}
		}
	};
	
	//设置Item的点击事件
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Only with type "action" does a tap open a detail screen; other types ignore item
			// taps.
			if ("action".equals(type)) {
				
				Article act = (Article) parent.getItemAtPosition(position);
				if (act != null) {
					TextView titleTV = (TextView) view.findViewById(R.id.item_title);
					if (titleTV != null) {
						// Greys the title at once to mark the item read without waiting for the
						// adapter to redraw.
						titleTV.setTextColor(0xFF888888);
					}
					UIHelper.startActDetailActivity(SearchActivity.this, act);
					act.setIsRead(true);
				}
				
			}

		}
	};
	
	
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.search_keyword:
			if (keywordET.hasFocus()) {
				keywordET.showDropDown();
			}
			break;
			
		case R.id.search_delete:
			keywordET.setText("");
			break;
			
		case R.id.search_btn:
			// The trimmed text is both searched and stored, so " a " and "a" count as one history
			// entry.
			title = keywordET.getText().toString().trim();
			if (!StringUtils.isEmpty(title)) {
				resetData();
				if (app.isNetworkConnected()) {
					loadingDiaog.show();
					loadingDiaog.setText("搜索中...");
				}
				
				//保存搜索记录
				SharedPreferences searchHistoryPreference = app.getSearchHistoryPreference();
				// A repeated keyword is moved to the front instead of being stored twice. The
				// trimmed title is stored, the same text the search uses.
				if(linkedHis.contains(title)){
					linkedHis.remove(title);
				}
				// The list is capped at 21 entries: with 20 stored nothing is dropped and the new
				// one makes 21, with 21 the oldest is dropped first.
				if(linkedHis.size()>20){
					linkedHis.removeLast();
				}
				linkedHis.addFirst(title);
				
    			// Each keyword is followed by a comma, matching the split done when the history is
    			// read.
    			StringBuffer his = new StringBuffer();
    			for(String keyword:linkedHis){
    				his.append(keyword+",");
    			}
				searchHistoryPreference.edit().putString("SEARCH_HISTORY",his.toString()).commit();
				searchHistory = searchHistoryPreference.getString("SEARCH_HISTORY", "").split(",");
				searchAdapter.resetData(linkedHis);
			} else {
				UIHelper.showToastShort(this, "请输入关键词。");
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Starts a search from page 1; the 1002 response replaces the adapter contents rather than
	 * appending.
	 */
	private void resetData() {
		articleList.clear();
		if (!app.isNetworkConnected()) {
			UIHelper.showToastShort(this,getResources().getString(R.string.network_not_connected));
		} else {
			loadMoreBT.setText("加载中...");
			pageIndex = 1;
			ayncLoadNews(1002);
		}
	}

	private void loadMoreData() {
		articleList.clear();
		if (!app.isNetworkConnected()) {
			UIHelper.showToastShort(this,getResources().getString(R.string.network_not_connected));
			loadMoreBT.setText("点击加载更多");
		} else {
			loadMoreBT.setText("加载中...");
			// pageIndex moves ahead before the request so the URL asks for the next page; onError
			// moves it back.
			pageIndex++;
			ayncLoadNews(1001);
		}
	}

	private void ayncLoadNews(int what) {

		// 1.得到URL
		String url = ArticleApi.getSearchUrl(app, title, pageIndex, pageSize, type, orderBy);

		// 2.创建请求
		StringRequest request = new StringRequest(0, url, listener);
		app.addRequestQueue(what, request, false, this);
	}

	// 获取热门关键字
	public void getKeyword() {
		TokenUtils.getUser();
		// 2.URL
		String city = app.getLocationPreference().getString("USER_CURRENT_CITY", "");
		try {
			city = URLEncoder.encode(StringUtils.notNull(city), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = Constants.API_ROOT + "keyword/list.do" + "?city=" + city;
		// 3.创建请求
		StringRequest request = new StringRequest(0, url, listener);
		app.addRequestQueue(1003, request, false, this);
	}
	
	@Override
	protected void onDestroy(){
		// 强制关闭加载框
		if(loadingDiaog!=null& loadingDiaog.isShowing()){
			loadingDiaog.cancel();
		}
		super.onDestroy();
	}

	
}
