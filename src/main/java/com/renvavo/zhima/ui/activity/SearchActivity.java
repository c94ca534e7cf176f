/*
 * Searches articles by keyword, keeps a search history and shows hot keywords in a grid. The
 * search button reads the trimmed keyword; searchFirstPage clears the results and loads page 1,
 * loadNextPage loads the following page, and both go through loadPage to responseListener, which
 * appends parsed articles and sets the load-more footer text. History is stored in preferences as
 * a comma-joined string under SEARCH_HISTORY, read into historyList in onCreate, updated on each
 * search and fed to the input's dropdown adapter. getKeyword fetches hot keywords for the saved
 * city into keywordAdapter, which backs the grid; tapping a list or grid item copies its text into
 * the input and presses search.
 */
package com.renvavo.zhima.ui.activity;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvavo.zhima.ApiConfig;
import com.renvavo.zhima.Navigator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.b.SessionManager;
import com.renvavo.zhima.b.StringUtils;
import com.renvavo.zhima.e.ApiUrls;
import com.renvavo.zhima.e.b.ResponseListener;
import com.renvavo.zhima.e.b.HttpRequest;
import com.renvavo.zhima.ui.a.BaseArticleAdapter;
import com.renvavo.zhima.ui.a.InfoAdapter;
import com.renvavo.zhima.ui.a.ActionAdapter;
import com.renvavo.zhima.ui.a.SearchHistoryAdapter;
import com.renvavo.zhima.ui.widget.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SearchActivity extends BaseActivity implements OnClickListener {

	BaseArticleAdapter<Article> articleAdapter;
	List<Article> articles = new ArrayList<Article>();
	/**
	 * page starts at 1; pageSize defaults to 10 and is replaced by the server's "pageSize"
	 * whenever a reply carries one.
	 */
	int page = 1;
	int pageSize = 10;
	ArrayAdapter<String> keywordAdapter;
	private int sortType;
	String type;
	String keyword;
	/**
	 * Most recent keyword first, with no duplicates.
	 */
	LinkedList<String> historyList;
	/**
	 * 热门词汇
	 */
	ArrayList<String> suggestions = new ArrayList<String>();

	AutoCompleteTextView keywordInput;
	View clearButton;
	private Button searchButton;

	private String[] searchHistory;

	LoadingDialog loadingDialog;

	ProgressBar progressBar;
	LinearLayout loadingLayout;
	TextView loadMoreView;
	ListView listView;
	private GridView gridView;

	/**
	 * The loading dialog is cancelled only for page 1, since it is shown only for a new search. A
	 * non-zero result or missing "articles" ends paging: the footer says no more, is removed, and
	 * a toast appears if nothing has been found.
	 */
	ResponseListener<String> responseListener = new ResponseListener<String>() {

		@Override
		public void onResponse(String response) {
			if ((page == 1) && loadingDialog.isShowing()) {
				loadingDialog.cancel();
			}

			if (StringUtils.isJSONInvalid(response)) {
				return;
			}
			int code = 0;
			int resultCount = 0;
			try {
				JSONObject rootJson = new JSONObject(response);
				JSONArray array = null;
				if (rootJson.has("result")) {
					code = rootJson.getInt("result");
				}

				if (rootJson.has("pageSize")) {
					pageSize = rootJson.getInt("pageSize");
				}

				if (code != 0 || !rootJson.has("articles")) {
					loadMoreView.setText("没有更多了");
					listView.removeFooterView(loadMoreView);
					if (articles.size() == 0) {
						Navigator.showToastShort(SearchActivity.this, "没有找到结果...");
					}
					return;
				}

				JSONObject articlesJson = rootJson.getJSONObject("articles");

				if ((articlesJson != null) && articlesJson.has("list")) {
					array = articlesJson.getJSONArray("list");
					if (array != null) {
						resultCount = array.length();
						for (int i = 0; i < resultCount; i++) {
							Article article = Article.parse(array.getJSONObject(i));
							articles.add(article);
						}
					}
				}

				// A full page means more may follow; with pageSize 10, a reply of 10 items offers
				// "load more" and one of 7 says no more. The footer is removed only when the first
				// page itself is short.
				if (resultCount == pageSize) {
					loadMoreView.setText("点击加载更多");
				} else {
					loadMoreView.setText("没有更多了");
				}
				if (page == 1 && resultCount < pageSize) {
					listView.removeFooterView(loadMoreView);
				}

				if (articles.size() == 0) {
					Navigator.showToastShort(SearchActivity.this, "没有找到结果...");
				}

				articleAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private SearchHistoryAdapter historyAdapter = null;

	/**
	 * what is the request code: 1002 for a first page and 1001 for a following page.
	 */
	private void loadPage(int what) {
		String url = ApiUrls.getSearchUrl(appContext, keyword, page, pageSize, type, sortType);
		HttpRequest request = new HttpRequest(0, url, responseListener);
		appContext.addRequestQueue(what, request, false, this);
	}

	private void initViews() {
		super.initTitleBar();
		leftView.setVisibility(View.VISIBLE);
		titleText.setText("搜索");
		keywordInput = (AutoCompleteTextView) findViewById(R.id.keywordInput);
		searchButton = (Button) findViewById(R.id.searchButton);
		loadingLayout = (LinearLayout) this.findViewById(R.id.loadingContainer);
		loadMoreView = Navigator.getLoadTextView(this);
		listView = (ListView) findViewById(R.id.listview);
		clearButton = findViewById(R.id.clearButton);
		gridView = (GridView) findViewById(R.id.gridView);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// 扩大清除按钮的点击区域
		View myView = (View) clearButton.getParent();
		// Posted so it runs after layout, when the hit rect is known; the clear button's touch
		// area grows by 10 pixels on the left, right and bottom, and the delegate is installed on
		// its parent.
		myView.post(new Runnable() {

			@Override
			public void run() {
				TouchDelegate mTouchDelegate;
				Rect myRect = new Rect();
				clearButton.getHitRect(myRect);
				myRect.bottom += 10;
				myRect.top -= 0;
				myRect.left -= 10;
				myRect.right += 10;
				mTouchDelegate = new TouchDelegate(myRect, clearButton);
				((View) clearButton.getParent()).setTouchDelegate(mTouchDelegate);
			}
		});

	}

	private void bindListeners() {
		searchButton.setOnClickListener(this);
		listView.setOnItemClickListener(historyItemClickListener);
		gridView.setOnItemClickListener(gridItemClickListener);

		// A tap is ignored once the footer reads "没有更多了".
		loadMoreView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!loadMoreView.getText().equals("没有更多了")) {
					loadNextPage();
				}
			}

		});

		keywordInput.setOnClickListener(this);
		keywordInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					keywordInput.showDropDown();
				} else {
					keywordInput.dismissDropDown();
				}
			}
		});

		keywordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Filters the keyword adapter by the typed text; until that adapter exists, changes
			// are ignored.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (keywordAdapter == null) {
					return;
				}
				keywordAdapter.getFilter().filter(s);
			}
		});

		// Fetches the hot keywords again one second after binding, on top of the call in onCreate.
		keywordInput.postDelayed(new Runnable() {

			@Override
			public void run() {
				getKeyword();
			}
		}, 1000L);
		clearButton.setOnClickListener(this);
	}

	private OnItemClickListener historyItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView textView = (TextView) view.findViewById(R.id.historyItem);
			keywordInput.setText(textView.getText());
			keywordInput.dismissDropDown();
			searchButton.performClick();
		}
	};

	private OnItemClickListener gridItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView textView = (TextView) view.findViewById(R.id.item);
			keywordInput.setText(textView.getText());
			keywordInput.dismissDropDown();
			searchButton.performClick();
		}
	};

	/**
	 * 第一页
	 */
	final void searchFirstPage() {
		// The results are cleared before the network check, so an offline search empties the list
		// and only shows a toast.
		articles.clear();
		if (!(appContext.isNetworkConnected())) {
			Navigator.showToastShort(this, getResources().getString(R.string.http_exception_error));
		} else {
			loadMoreView.setText("加载中...");
			page = 1;
			loadPage(1002);
		}
	}

	/**
	 * 加载下一页
	 * */
	final void loadNextPage() {
		// page is incremented only when online, so an offline tap does not skip a page.
		if (!(appContext.isNetworkConnected())) {
			Navigator.showToastShort(this, getResources().getString(R.string.http_exception_error));
		} else {
			loadMoreView.setText("加载中...");
			page++;
			loadPage(1001);
		}
	}

	/*
	 * 取后台关键字接口
	 */
	public void getKeyword() {
		SessionManager.getUser();
		// The city comes from the location preferences, empty if unset, and is URL-encoded as
		// UTF-8 before being added to the query.
		String city = appContext.getLocationPreference().getString("USER_CURRENT_CITY", "");
		try {
			city = URLEncoder.encode(StringUtils.notNull(city), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = ApiConfig.BASE_URL + "keyword/list.do?city=" + city;
		// The hot keywords fill the grid. An invalid reply leaves it as it is.
		HttpRequest request = new HttpRequest(0, url, new ResponseListener<String>() {

			@Override
			public void onResponse(String response) {
				if (StringUtils.isJSONInvalid(response)) {
					return;
				}
				try {
					JSONArray array = new JSONObject(response).optJSONArray("keywords");
					// The adapter is cleared before refilling, so a reply without "keywords"
					// leaves the grid empty.
					keywordAdapter.clear();
					for (int i = 0; array != null && i < array.length(); i++) {
						keywordAdapter.add(array.getString(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		appContext.addRequestQueue(1003, request, false, this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.keywordInput:
				if (keywordInput.hasFocus()) {
					keywordInput.showDropDown();
				}
				break;
			case R.id.clearButton:
				keywordInput.setText("");
				break;
			case R.id.searchButton:
				// The keyword is trimmed for the search, but history stores the untrimmed input
				// text.
				keyword = keywordInput.getText().toString().trim();
				if (!StringUtils.isEmpty(keyword)) {
					searchFirstPage();
					// 加载对话框设置语句
					if (appContext.isNetworkConnected()) {
						loadingDialog.show();
						loadingDialog.setText("搜索中...");
					}

					SharedPreferences preference = appContext.getSearchHistoryPreference();
					// Searching a keyword again moves it to the front instead of duplicating it.
					if (historyList.contains(keywordInput.getText().toString())) {
						historyList.remove(keywordInput.getText().toString());
					}
					// The oldest entry is dropped only when more than 20 are held before adding,
					// so the list tops out at 21: 21 entries become 20, then the new one makes 21.
					if (historyList.size() > 20) {
						historyList.removeLast();
					}
					historyList.addFirst(keywordInput.getText().toString());

					// Each entry is followed by a comma; split drops the trailing empty piece when
					// read back, and a keyword containing a comma comes back as separate entries.
					StringBuffer buffer = new StringBuffer();
					Iterator<String> iterator = historyList.iterator();
					while (iterator.hasNext()) {
						buffer.append(iterator.next() + ",");
					}
					preference.edit().putString("SEARCH_HISTORY", buffer.toString()).commit();
					searchHistory = preference.getString("SEARCH_HISTORY", "").split(",");
					historyAdapter.resetData(historyList);
				} else {
					Navigator.showToastShort(this, "请输入关键词。");
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// "info" selects InfoAdapter and "action" selects ActionAdapter; any other value leaves
		// articleAdapter null.
		type = this.getIntent().getExtras().getString("type");

		initViews();
		bindListeners();
		if (articleAdapter == null && "info".equals(type)) {
			articleAdapter = new InfoAdapter(this, articles, 1);
		} else if (articleAdapter == null && "action".equals(type)) {
			articleAdapter = new ActionAdapter(this, articles, true);
		}
		loadingDialog = new LoadingDialog(this, R.style.loading_dialog);

		// Splitting an empty preference yields a single empty element, and the check on element 0
		// then leaves the history empty.
		searchHistory = appContext.getSearchHistoryPreference().getString("SEARCH_HISTORY", "").split(",");
		historyList = new LinkedList<String>();
		for (int i = 0; searchHistory != null && i < searchHistory.length; i++) {
			if (searchHistory[0].equals("")) {
				break;
			}
			historyList.add(searchHistory[i]);
		}
		historyAdapter = new SearchHistoryAdapter(this, historyList);
		keywordInput.setAdapter(historyAdapter);

		getKeyword();
		keywordAdapter = new ArrayAdapter<String>(this, R.layout.grid_item_info, suggestions);
		gridView.setAdapter(keywordAdapter);
	}

	@Override
	protected void onDestroy() {
		// Cancels a visible loading dialog before the activity goes away, so it is not left
		// attached to a destroyed window.
		if (loadingDialog != null & loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
		super.onDestroy();
	}

}
