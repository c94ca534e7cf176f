/*
 * Hosts an ActListFragment for one category, with cType and subTypeId taken from the Intent. When
 * "toSearch" is true it also adds a search bar with a history drop-down. The search history is
 * kept in SharedPreferences as one comma-joined string under "SEARCH_HISTORY", newest first; it is
 * read once into searchHistory and rewritten on every search. The search views are found and bound
 * only in search mode, so searchInput, clearButton and searchHistory stay null otherwise.
 */
package com.renvavo.zhima.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.renvavo.zhima.Navigator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.util.StringUtils;
import com.renvavo.zhima.ui.adapter.SearchHistoryAdapter;
import com.renvavo.zhima.ui.fragment.act.ActListFragment;

import java.util.Iterator;
import java.util.LinkedList;

public class ActListActivity extends BaseFragmentActivity implements View.OnClickListener {

	private boolean searchMode;
	private String titleName;
	private String cType;
	private String subTypeId;
	private ActListFragment listFragment; 
	private RelativeLayout searchLayout;

	AutoCompleteTextView searchInput;
	private Button searchButton;
	private String keyword;
	View clearButton;
	LinkedList<String> searchHistory;
	private String[] historyItems;
	private SearchHistoryAdapter historyAdapter = null;// 历史查询适配器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act);
		titleName = getIntent().getStringExtra("titleName");
		cType = getIntent().getStringExtra("cType");
		subTypeId = getIntent().getStringExtra("subTypeId");
		// searchMode is still false at this point, so false is the fallback when the extra is
		// absent.
		searchMode = getIntent().getBooleanExtra("toSearch", searchMode);
		listFragment = new ActListFragment();
		initView();
		// initView must find the views before the listeners and the history adapter are attached
		// to them.
		if(searchMode){
			bindListeners();
			initSearchHistory();
		}
		showFragment(listFragment);
	}

	private void showFragment(ActListFragment fragment){
		// A fragment that is already added is skipped; commitAllowingStateLoss lets the replace go
		// through even after the activity state has been saved.
		if (!fragment.isAdded()) {
			FragmentTransaction trans = getSupportFragmentManager()
					.beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putString("cType", cType);
			bundle.putString("subTypeId", subTypeId);
			bundle.putBoolean("toSearch", searchMode);
			fragment.setArguments(bundle);
			trans.replace(R.id.mainLayout, fragment).commitAllowingStateLoss();
		}
	}

	private void bindListeners() {
		searchButton.setOnClickListener(this);
		searchInput.setOnClickListener(this);
		searchInput.setOnFocusChangeListener(new SearchFocusListener(this));
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
		searchInput.postDelayed(new ShowDropDownRunnable(this), 1000);
		clearButton.setOnClickListener(this);
	}
	
	private void initSearchHistory() {
		SharedPreferences sp = appContext.getSearchHistoryPreference();
		String history = sp.getString("SEARCH_HISTORY", "");
		historyItems = history.split(",");
		searchHistory = new LinkedList<String>();
		if (historyItems != null)
			for (int i = 0; i < historyItems.length; i++) {
				// Only element 0 is tested. An empty preference splits to [""] and gives an empty
				// list, while "a,b," splits to ["a","b"], because split drops trailing empty
				// strings, and both entries are added.
				if (!historyItems[0].equals("")) {
					searchHistory.add(historyItems[i]);
				} else {
					break;
				}
			}

		historyAdapter = new SearchHistoryAdapter(this, searchHistory);
		searchInput.setAdapter(historyAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void initView() {
		initTitleBar();
		rightView.setVisibility(View.VISIBLE);
		titleView.setText(titleName);
		searchLayout = (RelativeLayout) findViewById(R.id.top_search_layout);
		if (searchMode) {
			searchLayout.setVisibility(View.VISIBLE);
			searchInput = (AutoCompleteTextView) findViewById(R.id.search_edit_text);
			searchButton = (Button) findViewById(R.id.search_button);
			clearButton = findViewById(R.id.search_clear);
			View parent = (View) clearButton.getParent();
			// Deferred with post so it runs on a later pass of the UI thread, with the clear
			// button's parent handed in.
			parent.post(new ParentPostRunnable(this, parent));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_edit_text:
			// The drop-down opens on a click only while the field has focus.
			if(searchInput.hasFocus())
				searchInput.showDropDown();
			break;

		case R.id.search_button: {
			keyword = searchInput.getText().toString().trim();
			if (!StringUtils.isEmpty(keyword)) {
				listFragment.SearchKeyword(keyword);
				SharedPreferences sp = appContext.getSearchHistoryPreference();
				// The fragment gets the trimmed keyword, but the history stores the raw text; a
				// repeated entry is removed first so that it moves to the front.
				if (searchHistory.contains(searchInput.getText().toString())) {
					searchHistory.remove(searchInput.getText().toString());
				}
				// Trimming happens before the add: 20 entries grow to 21, and 21 entries drop the
				// oldest to 20 before the new one goes in, so the list holds at most 21.
				if (searchHistory.size() > 20) {
					searchHistory.removeLast();
				}
				searchHistory.addFirst(searchInput.getText().toString());
				// Each entry is followed by a comma, so [b, a] is saved as "b,a,"; an entry that
				// contains a comma comes back as two entries on the next read.
				StringBuffer sb = new StringBuffer();
				Iterator<String> it = searchHistory.iterator();
				while (it.hasNext()) {
					sb.append(it.next() + ",");
				}
				sp.edit().putString("SEARCH_HISTORY", sb.toString()).commit();
				String history = sp.getString("SEARCH_HISTORY", "");
				historyItems = history.split(",");
				historyAdapter.resetData(searchHistory);
			} else {
				Navigator.showToastShort(this, "请输入关键词。");
			}
		}
			break;

		case R.id.search_clear: {
			searchInput.setText("");
		}
			break;
		}
	}

	
}
