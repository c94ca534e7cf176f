/*
 * Hosts a keyword search shown in a CommuFoundListFragment, switching between topic and user
 * search with a radio group. onCreate builds the views, wires the listeners, loads saved history
 * from the search-history preferences into the AutoCompleteTextView dropdown, then attaches the
 * fragment. The search button or a radio change passes the trimmed keyword and the isSearchCommu
 * flag to fragment.SearchKeyword. The button also moves the keyword to the front of the history
 * list and stores the list as one comma-joined string.
 */
package com.renvavo.zhima.ui.activity.commu;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.ui.activity.BaseFragmentActivity;
import com.renvavo.zhima.ui.adapter.SearchAdapter;
import com.renvavo.zhima.ui.fragment.list.CommuFoundListFragment;

import java.util.LinkedList;

public class CommuSearchListActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private AutoCompleteTextView keywordET;
	private RadioGroup selectRadioGroup;
	private SearchAdapter searchAdapter = null;
	private String[] searchHistory;
	/**
	 * Most-recent-first history; the same list object is handed to SearchAdapter, so edits here
	 * change what the dropdown lists.
	 */
	private LinkedList<String> linkedHis;
	/**
	 * True searches topics, false searches users; starts true to match the topic button.
	 */
	private boolean isSearchCommu = true;
	private View deleteIV;
	private Button searchBT;
	private String title;
	private RelativeLayout searchLayout;
	private CommuFoundListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commu_found_list);
		// Created before initListener because the listeners call it; it is attached to the
		// container only in redirectTo.
		fragment = new CommuFoundListFragment();
		initView();
		initListener();
		initData();
		redirectTo(fragment);
	}

	public void initView() {
		initActionBar();
		leftIV.setVisibility(View.VISIBLE);
		actionbarTitle.setText("搜索");

		searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
		
		keywordET = (AutoCompleteTextView) findViewById(R.id.search_keyword);
		searchBT = (Button) findViewById(R.id.search_btn);
		deleteIV = findViewById(R.id.search_delete);
		selectRadioGroup = (RadioGroup) findViewById(R.id.select_rg);

		// 扩大删除按钮的点击区域
		final View parent = (View) deleteIV.getParent();
		// Posted so it runs after layout, when getHitRect returns real bounds instead of an empty
		// rect.
		parent.post(new Runnable() {

			@Override
			public void run() {
				Rect rect = new Rect();
				deleteIV.getHitRect(rect);
				// Grows the hit area by 600 px down, up and right and 1200 px left, so touches in
				// that area on the parent go to the delete button.
				rect.bottom += 600;
				rect.left -= 1200;
				rect.right += 600;
				rect.top -= 600;
				parent.setTouchDelegate(new TouchDelegate(rect, deleteIV));
			}
		});
	}

	private void initListener() {
		searchBT.setOnClickListener(this);
		keywordET.setOnClickListener(this);
		keywordET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView view = (AutoCompleteTextView) v;
				if (hasFocus) {
					if (CollectionUtils.isNonempty(linkedHis)) {
					}
				} else {
				}
			}

		});

		keywordET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text hides and disables the delete button and, if the field has focus,
				// opens the history dropdown.
				if (TextUtils.isEmpty(keywordET.getText())) {
					deleteIV.setVisibility(View.GONE);
					deleteIV.setClickable(false);
					if (keywordET.hasFocus()) {
						keywordET.showDropDown();// 显示搜索历史
					}
				} else {
					deleteIV.setClickable(true);
					deleteIV.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Focus is requested one second after setup rather than at once.
		keywordET.postDelayed(new Runnable() {
			@Override
			public void run() {
				keywordET.requestFocus();
			}
		}, 1000);
		deleteIV.setOnClickListener(this);

		selectRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.topic_rb:
							isSearchCommu = true;
							break;
						case R.id.user_rb:
							isSearchCommu = false;
							break;
						}
						// Switching tabs reruns the search only when a trimmed keyword exists;
						// with an empty field the fragment keeps its current results.
						title = keywordET.getText().toString().trim();
						if(!TextUtils.isEmpty(title)){
							fragment.SearchKeyword(title,isSearchCommu);
						}
					}
				});
	}

	private void initData() {
		// Stored as keywords each followed by a comma, e.g. "b,a," splits to ["b","a"] because
		// split drops trailing empty strings; an empty value splits to [""].
		searchHistory = app.getSearchHistoryPreference()
				.getString("SEARCH_COMMUNICATION_HISTORY", "")
				.split(",");

		linkedHis = new LinkedList<String>();

		// The check on element 0 ends the loop at once for [""], so an empty history gives an
		// empty list.
		for (int i = 0; searchHistory != null && i < searchHistory.length
				&& !searchHistory[0].equals(""); i++) {
			linkedHis.add(searchHistory[i]);
		}

		searchAdapter = new SearchAdapter(this, linkedHis);
		keywordET.setAdapter(searchAdapter);
	}

	/**
	 * 跳转Fragment
	 */
	private void redirectTo(CommuFoundListFragment targetFragment) {
		// Adds the fragment only if not already added, with an empty arguments bundle.
		if (!targetFragment.isAdded()) {
			FragmentTransaction fragTransaction = getSupportFragmentManager()
					.beginTransaction();
			Bundle args = new Bundle();
			targetFragment.setArguments(args);
			fragTransaction.replace(R.id.fragment_container, targetFragment)
					.commitAllowingStateLoss();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_keyword:
			if (keywordET.hasFocus()) {
				keywordET.showDropDown();
			}
			break;
		case R.id.search_delete:
			// Clearing the text fires onTextChanged, which hides the delete button and opens the
			// history dropdown.
			keywordET.setText("");
			break;
		case R.id.search_btn:
			title = keywordET.getText().toString().trim();
			if (!StringUtils.isEmpty(title)) {
				fragment.SearchKeyword(title,isSearchCommu);
				SharedPreferences searchHistoryPreference = app
						.getSearchHistoryPreference();
				// Removing any existing copy before addFirst moves a repeated keyword to the front
				// without duplicating it.
				if (linkedHis.contains(title)) {
					linkedHis.remove(title);
				}
				// Trimming happens before adding: at 20 entries nothing is removed and the list
				// grows to 21; at 21 one is removed and the add brings it back to 21, so it never
				// exceeds 21.
				if (linkedHis.size() > 20) {
					linkedHis.removeLast();
				}
				linkedHis.addFirst(title);
				// Builds the stored form, e.g. ["c","b"] becomes "c,b,", which initData splits
				// back into the list.
				StringBuffer his = new StringBuffer();
				for (String keyword : linkedHis) {
					his.append(keyword + ",");
				}

				searchHistoryPreference.edit()
						.putString("SEARCH_COMMUNICATION_HISTORY",
								his.toString()).commit();

				searchHistory = searchHistoryPreference.getString(
						"SEARCH_HISTORY", "").split(",");
			} else {
				UIHelper.showToastShort(this, "请输入关键词。");
			}
			// The keyboard is dismissed whether or not a search ran.
			UIHelper.dismisInputMethod(this);
			break;
		}
	}
}
