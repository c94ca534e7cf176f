/*
 * Shows a list of subcategories and opens a category search for the one tapped, or the general
 * search from the search bar. Parent categories come from a local cache under the key
 * CategorysList and from the server. After either source, the list shows the children of the first
 * parent, and a successful server load refreshes the cache. parentCats and childCats are shared by
 * the callbacks, and childCats must match the adapter's rows because clicks index into it.
 */
package com.renvavo.zhima.ui.activity.article;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Cat;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.ArticleApi;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.adapter.CategoryChildAdapter;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseActivity implements View.OnClickListener {

    private LoadingDialog loadDialog;
    private View mHeader;
    private int screenWidth;

    private CategoryChildAdapter categoryChildAdapter;

    private RelativeLayout searchRL;
    private NoScrollListView categoryGV;

    private CacheHelper<List<Cat>> cacheHelper = new CacheHelper<List<Cat>>();

    /**
     * parentCats keeps the last non-empty parent list; childCats is what the list displays.
     */
    private List<Cat> parentCats = new ArrayList<Cat>();
    private List<Cat> childCats = new ArrayList<Cat>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        screenWidth = ActivitysManagement.getManagement().displayMetrics(this).widthPixels;
        initActionBar();
        initView();
        initListener();
        // initView must run before initListener and initData, which use the list and search views
        // it finds.
        initData();

        // 在这里进行请求更新
        if (!CollectionUtils.isNonempty(parentCats)) {
            showCacheData();
            if (app.isNetworkConnected()) {
                ayncLoadCats(1001);
            } else {
                UIHelper.showToastShort(CategoryActivity.this,
                        getString(R.string.network_not_connected));
            }
        }
    }

    private void initView() {
        leftIV.setVisibility(View.VISIBLE);
        actionbarTitle.setText("分类");
        loadDialog = new LoadingDialog(this, R.style.loading_dialog);
        searchRL = (RelativeLayout) findViewById(R.id.search_parent);
        categoryGV = (NoScrollListView) findViewById(R.id.list_cat_child);

    }

    private void initHead() {
        mHeader = LayoutInflater.from(this).inflate(R.layout.activity_item_found, null);

    }

    private void initListener() {
        categoryGV.setOnItemClickListener(gridItemClickListener);
        searchRL.setOnClickListener(this);
    }

    private void initData() {
        if (categoryChildAdapter == null) {
            // The adapter starts on the empty parentCats list. Cache and network results later
            // swap its data through resetData.
            categoryChildAdapter = new CategoryChildAdapter(this, screenWidth, parentCats);

        }
        categoryGV.setAdapter(categoryChildAdapter);
    }

    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            childCats = parentCats.get(position).getChildCat();
            if (CollectionUtils.isNonempty(childCats)) {
                categoryChildAdapter.resetData(childCats);
            }
            categoryChildAdapter.notifyDataSetChanged();

        }
    };

    // 进入的是分类搜索
    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads from childCats rather than the adapter, so position is only valid while
            // childCats is the list last given to the adapter.
            UIHelper.startCategorySearchActivity(CategoryActivity.this,
                    childCats.get(position).getSubTypeId(), childCats.get(position).getName());

        }
    };

    /**
     * Reloads from the network only, skipping the cache. Offline it only shows a toast.
     */
    public void resetData() {
        if (!app.isNetworkConnected()) {
            UIHelper.showToastShort(CategoryActivity.this,
                    getString(R.string.network_not_connected));
        } else {
            ayncLoadCats(1001);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.search_parent:
            UIHelper.startSearchActivity(this, "action");
            break;
        default:
            break;
        }

    }

    private RequestListener<String> listener = new RequestListener<String>() {

        @Override
        protected void onSuccess(int what, String response) {
            // A response that parses to an empty list leaves the previous parentCats in place, so
            // data already shown stays.
            List<Cat> parsepParentCats = ParseUtils.parseParentCats(app, response);

            if (CollectionUtils.isNonempty(parsepParentCats)) {
                parentCats = parsepParentCats;
            }
            switch (what) {
            case 1001:
                if (CollectionUtils.isNonempty(parentCats)) {
                    // Saved under the same key that showCacheData reads, so later cache reads
                    // return this list.
                    cacheHelper.saveObject("CategorysList", parentCats);
                    childCats = parentCats.get(0).getChildCat();
                    categoryChildAdapter.resetData(childCats);
                }

                // Cancelled whether or not data arrived, which closes the dialog that
                // showCacheData may have opened.
                loadDialog.cancel();

                break;
            }
        }

        @Override
        protected void onError(int what, int code, String message) {
            if (what == 1001) {
                // Falls back to the cache only when nothing has been loaded yet, so data already
                // on screen is kept.
                if (!CollectionUtils.isNonempty(parentCats)) {
                // 请求失败时显示缓存数据
                showCacheData();
                }
            }
            if (code == ERROR_NETWORK) {
                UIHelper.showToastLong(app, "网络不给力啊");
            }
            loadDialog.cancel();

        }
    };

    // 异步加载分类数据
    private void ayncLoadCats(int what) {
        // The what id comes back in the listener's callbacks, and 1001 is the only id its success
        // path handles.
        String url = ArticleApi.getCategoryUrl(app);
        StringRequest request = new StringRequest(0, url, listener);
        app.addRequestQueue(what, request, false, this);
    }

    /**
     * A cache hit shows the children of the first parent. A miss while connected shows the loading
     * dialog, which the request's success or error callback cancels.
     */
    private void showCacheData() {
        cacheHelper.openObject("CategorysList", new CacheHelper.CacheListener<List<Cat>>() {
            @Override
            public void onRead(List<Cat> parentsCatsCache) {
                if (CollectionUtils.isNonempty(parentsCatsCache)) {
                    parentCats = parentsCatsCache;
                    childCats = parentsCatsCache.get(0).getChildCat();
                    categoryChildAdapter.resetData(childCats);
                } else if (app.isNetworkConnected()) {
                    loadDialog.show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes a loading dialog that is still open before the activity goes away.
        if (loadDialog != null & loadDialog.isShowing()) {
            loadDialog.cancel();
        }
        super.onDestroy();
    }
}
