/*
 * Shows a list of found activities hosted in ActFoundListFragment. In normal mode it offers two
 * filter popups, one for sort type and one for subcategory. When the toSearch extra is set it
 * instead offers a keyword search box with history and a grid of suggested keywords. onCreate
 * reads the extras and builds both filter lists, then initView, initListener and initData run in
 * that order, because the later ones use views that initView looks up only in search mode. Filter
 * choices and searches are not applied here but passed to the fragment through SetType and
 * SearchKeyword, and search history lives in a shared preference as one comma-joined string
 * mirrored in linkedHis.
 */
package com.renvavo.zhima.ui.activity.article;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Cat;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.BaseFragmentActivity;
import com.renvavo.zhima.ui.adapter.SearchAdapter;
import com.renvavo.zhima.ui.fragment.list.ActFoundListFragment;
import com.renvavo.zhima.ui.widget.FiltratePopupWindow;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ActFoundListActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * cType and subTypeId hold the current filter values and are resent together to the fragment
     * whenever either popup changes. title holds the last searched keyword.
     */
    private String cType, subTypeId, title, titleName;
    private View deleteIV;
    private ActFoundListFragment fragment;

    private AutoCompleteTextView keywordET;
    private Button searchBT;
    private LinearLayout selectBannerLR;
    private RelativeLayout searchLayout;
    /**
     * Set from the intent. It decides whether the search views are looked up and wired, so those
     * fields stay null when it is false.
     */
    private boolean toSearch;

    private List<Cat> childCats;

    private FiltratePopupWindow typePW, categoryPW;
    private TextView typeTV, categoryTV;

    private Drawable dropArrow, topArrow;
    private ProgressBar keywordProgressBar;
    private String[] searchHistory;

    /**
     * Most recent search first. It holds the same entries as the SEARCH_HISTORY preference and is
     * written back there after each search.
     */
    private LinkedList<String> linkedHis;
    private SearchAdapter searchAdapter = null;
    private GridView gridView;
    private List<Cat> findTypeCat = new ArrayList<Cat>(0);
    private ArrayAdapter<String> keywordAdapter;
    private ArrayList<String> keywords = new ArrayList<String>();
    /**
     * popupId is the id each popup was registered with in initListener: 0 for the type popup, 1
     * for the category popup. Position 0 of each list is its default entry, so it gets the fixed
     * label instead of the item text.
     */
    private FiltratePopupWindow.FiltrateOnCheckedChangeListener filtrateListener = new FiltratePopupWindow.FiltrateOnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(int popupId, int checkedPosition, CharSequence text, String cat, String findType) {
            switch (popupId) {
            case 0: // 筛选发现类型
                cType = findType;
                typeTV.setText(checkedPosition == 0 ? "离我最近" : text);
                break;
            case 1: // 筛选分类
                subTypeId = cat;
                categoryTV.setText(checkedPosition == 0 ? "全部" : text);
                break;
            default:
                break;
            }
            // Both values are passed each time, so a type change keeps the current category and
            // the other way round.
            fragment.SetType(cType, subTypeId);
        }
    };

    RequestListener<String> listener = new RequestListener<String>() {

        @Override
        protected void onSuccess(int what, String response) {
            switch (what) {

            // 1003 is the id getKeyword queues its request with. keywordAdapter is only built in
            // onCreate after initView has queued that request, so this relies on the response
            // arriving after onCreate returns.
            case 1003:
                keywords = ParseUtils.parseKeywords(response);
                for (String keyword : keywords) {
                    keywordAdapter.add(keyword);
                }
                keywordProgressBar.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        }

        @Override
        protected void onError(int what, int code, String message) {
            // Only the keyword request hides the spinner; errors for other ids are ignored.
            if (what == 1003) {
                keywordProgressBar.setVisibility(View.GONE);
                UIHelper.showToastShort(ActFoundListActivity.this, "关键词加载失败。");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_list);

        // The extras are read without null checks, so the intent must carry a bundle. The category
        // list must be present and modifiable, because an entry is inserted into it below.
        titleName = getIntent().getExtras().getString("titleName");
        cType = getIntent().getExtras().getString("cType");
        subTypeId = getIntent().getExtras().getString("subTypeId");
        toSearch = getIntent().getExtras().getBoolean("toSearch");
        childCats = (List<Cat>) getIntent().getSerializableExtra("category");
        // Inserted at index 0 so the category popup's first row is the 全部 choice with sub type 0,
        // matching the checkedPosition == 0 label in filtrateListener.
        Cat firstCat = new Cat();
        firstCat.setSubTypeId(0);
        firstCat.setName("全部");
        childCats.add(0, firstCat);

        // 添加发现类型筛选
        String[] findType = { "nearby", "hot", "latest", "week" };
        // Labels are matched to findType by index, so the two arrays must keep the same length and
        // order. Index 0, nearby, is the entry whose label the type popup shows when position 0 is
        // picked.
        String[] findTypeName = { "离我最近", "人气最高", "最新发布", "本周活动" };
        for (int i = 0; i < findType.length; i++) {
            Cat cat = new Cat();
            cat.setFindType(findType[i]);
            cat.setName(findTypeName[i]);
            findTypeCat.add(cat);
        }

        // Created before initView so it exists when the filter and search callbacks forward to it.
        fragment = new ActFoundListFragment();
        initView();
        initListener();
        // initData needs keywordET, which initView only finds in search mode, so this block must
        // follow initView. The grid adapter wraps keywords, which the keyword response fills
        // through keywordAdapter.
        if (toSearch) {
            initData();
            keywordAdapter = new ArrayAdapter<String>(this, R.layout.item_girdview, keywords);
            gridView.setAdapter(keywordAdapter);
        }

        // The fragment receives its starting filters and mode here; later changes reach it through
        // its methods.
        Bundle args = new Bundle();
        args.putString("cType", cType);
        args.putString("subTypeId", subTypeId);
        args.putBoolean("toSearch", toSearch);
        redirectTo(fragment, args, R.id.fragment_container);
    }

    public void initView() {
        initActionBar();
        leftIV.setVisibility(View.VISIBLE);
        actionbarTitle.setText("发现");
        selectBannerLR = (LinearLayout) findViewById(R.id.select_banner);
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        // setCompoundDrawables draws with the drawable's own bounds, so both arrows get explicit
        // bounds from their minimum size. Without them they would draw with empty bounds.
        dropArrow = getResources().getDrawable(R.drawable.triangle_drop);
        // 设置边界
        dropArrow.setBounds(0, 0, dropArrow.getMinimumWidth(), dropArrow.getMinimumHeight());
        topArrow = getResources().getDrawable(R.drawable.triangle_top);
        // 设置边界
        topArrow.setBounds(0, 0, topArrow.getMinimumWidth(), topArrow.getMinimumHeight());
        categoryTV = (TextView) findViewById(R.id.select_category);
        typeTV = (TextView) findViewById(R.id.select_type);
        // subTypeId must be non-null here. A value of "0" means no subcategory was chosen, so the
        // passed title goes on the type label instead of the category label.
        if (subTypeId.equals("0")) {
            typeTV.setText(titleName);
        } else
            categoryTV.setText(titleName);

        // Both popups get the same 45dp height, converted to pixels for the screen density.
        int height = DensityUtil.dipToPx(app, 45.0F);
        typePW = new FiltratePopupWindow(findTypeCat, this, height);
        categoryPW = new FiltratePopupWindow(childCats, this, height);
        
        if (toSearch) {
            selectBannerLR.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            keywordET = (AutoCompleteTextView) findViewById(R.id.search_keyword);
            searchBT = (Button) findViewById(R.id.search_btn);
            deleteIV = findViewById(R.id.search_delete);
            final View parent = (View) deleteIV.getParent();

            // 扩大清除按钮的点击区域
            parent.post(new Runnable() {

                @Override
                public void run() {
                    // This runs through post, after a layout pass, because getHitRect only gives
                    // the view's bounds in its parent once it has been laid out. The rectangle is
                    // grown by 600px up, down and right and by 1200px left, and the parent routes
                    // touches inside it to the clear button.
                    Rect delateRect = new Rect();
                    deleteIV.getHitRect(delateRect);
                    delateRect.bottom += 600;
                    delateRect.left -= 1200;
                    delateRect.right += 600;
                    delateRect.top -= 600;
                    parent.setTouchDelegate(new TouchDelegate(delateRect, deleteIV));
                }
            });

            gridView = (GridView) findViewById(R.id.gridView_keywords);
            keywordProgressBar = (ProgressBar) findViewById(R.id.keyLoadProgressBar);
            gridView.setVisibility(View.VISIBLE);
            keywordProgressBar.setVisibility(View.VISIBLE);
            // Starts the city keyword request. Its result fills the grid and hides the progress
            // bar.
            getKeyword();

        }
    }

    private void initListener() {
        // The search views are only looked up in search mode, so their listeners are only set
        // then.
        if (toSearch) {
            gridView.setOnItemClickListener(keywordClickListener);
            searchBT.setOnClickListener(this);
            keywordET.setOnClickListener(this);
            keywordET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    AutoCompleteTextView view = (AutoCompleteTextView) v;
                    if (hasFocus && CollectionUtils.isNonempty(linkedHis)) {

                    }

                }
            });

            keywordET.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Emptying the text hides the clear button and, while the field has focus,
                    // reopens the history drop-down.
                    if (TextUtils.isEmpty(keywordET.getText())) {
                        deleteIV.setVisibility(View.GONE);
                        deleteIV.setClickable(false);
                        if (keywordET.hasFocus()) {
                            keywordET.showDropDown();
                        }
                    } else {
                        // 如果有内容可清除，让清除按钮可以点击
                        deleteIV.setClickable(true);
                        deleteIV.setVisibility(View.VISIBLE);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void afterTextChanged(Editable s) {

                }
            });
            // 延迟获取焦点
            keywordET.postDelayed(new Runnable() {

                @Override
                public void run() {
                    keywordET.requestFocus();
                }
            }, 1000);
            deleteIV.setOnClickListener(this);
        }

        typeTV.setOnClickListener(this);
        categoryTV.setOnClickListener(this);
        // The ids passed here are the popupId values that filtrateListener switches on.
        typePW.setOnCheckedChangeListener(0, filtrateListener);
        categoryPW.setOnCheckedChangeListener(1, filtrateListener);

        // Each dismissal turns its label's arrow back down; onClick sets the up arrow when the
        // popup opens.
        typePW.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                typeTV.setCompoundDrawables(null, null, dropArrow, null);
            }
        });

        categoryPW.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                categoryTV.setCompoundDrawables(null, null, dropArrow, null);
            }
        });
    }

    private void initData() {
        // 读取以前的记录
        searchHistory = app.getSearchHistoryPreference().getString("SEARCH_HISTORY", "").split(",");

        // 用以前的记录创建搜索历史列表
        linkedHis = new LinkedList<String>();
        // The preference string is split on commas, and split drops trailing empty strings, so a
        // stored "a,b," gives a and b. A missing preference gives one empty element, and the guard
        // on element 0 then stops the loop, leaving the list empty.
        for (int i = 0; searchHistory != null && i < searchHistory.length
                && !searchHistory[0].equals(""); i++)
            linkedHis.add(searchHistory[i]);

        // 初始化searchAdapter
        searchAdapter = new SearchAdapter(ActFoundListActivity.this, linkedHis);
        // This adapter feeds the drop-down shown when the search field is clicked or emptied while
        // it has focus.
        keywordET.setAdapter(searchAdapter);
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
            // Emptying the text triggers the TextWatcher, which hides this button.
            keywordET.setText("");
            break;
        case R.id.search_btn:
            // The search and the history both use the trimmed text.
            title = keywordET.getText().toString().trim();
            // Empty or whitespace-only input only shows a toast. The keyboard is dismissed in both
            // cases.
            if (!StringUtils.isEmpty(title)) {
                fragment.SearchKeyword(title);
                // 将搜索历史加入preference
                SharedPreferences searchHistoryPreference = app.getSearchHistoryPreference();
                // A repeated keyword is moved to the front instead of being kept twice. The size
                // check runs before the new entry is added, so a list of 20 grows to 21, and one
                // of 21 drops its last entry and returns to 21.
                if (linkedHis.contains(title))
                    linkedHis.remove(title);
                if (linkedHis.size() > 20)
                    linkedHis.removeLast();
                linkedHis.addFirst(title);

                // Each keyword is written with a trailing comma, so the list [b, a] becomes
                // "b,a,", which initData splits back into b and a.
                StringBuffer his = new StringBuffer();
                for (String keyword : linkedHis) {
                    his.append(keyword + ",");

                }

                searchHistoryPreference.edit().putString("SEARCH_HISTORY", his.toString()).commit();
                searchHistory = searchHistoryPreference.getString("SEARCH_HISTORY", "").split(",");
            } else
                UIHelper.showToastShort(this, "请输入关键词。");
            UIHelper.dismisInputMethod(this);

            break;
        case R.id.select_type:
            typeTV.setCompoundDrawables(null, null, topArrow, null);
            typePW.show(typeTV);
            break;
        case R.id.select_category:
            categoryTV.setCompoundDrawables(null, null, topArrow, null);
            categoryPW.show(categoryTV);
            break;
        default:
            break;
        }
    }

    /**
     * Asks the server for suggested keywords for the user's current city, taken from the location
     * preference with an empty string as default. The city is URL-encoded as UTF-8, and request id
     * 1003 routes the response to the keyword case in listener.
     */
    public void getKeyword() {
        String city;
        TokenUtils.getUser();
        SharedPreferences location = app.getLocationPreference();
        city = location.getString("USER_CURRENT_CITY", "");
        try {
            city = URLEncoder.encode(StringUtils.notNull(city), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = Constants.API_ROOT + "keyword/list.do?city=" + city;
        StringRequest request = new StringRequest(0, url, listener);

        app.addRequestQueue(1003, request, false, this);

    }

    /**
     * Tapping a suggested keyword searches it directly. Unlike the search button, it changes
     * neither the text field nor the history.
     */
    private AdapterView.OnItemClickListener keywordClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String keywordstr = (String) parent.getItemAtPosition(position);
            title = keywordstr;
            fragment.SearchKeyword(title);
        }
    };
}
