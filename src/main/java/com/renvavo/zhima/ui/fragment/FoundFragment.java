/*
 * Shows the discovery screen: a grid of child categories, a list of Zhuan items and a list of
 * Thing items, all filled from one category request. When the view is created it wires the views
 * and adapters and shows the lists cached on disk. If the network is up it then requests the
 * category URL with what 1001; the listener parses that one response into the three lists,
 * refreshes the adapters and writes the lists back to the cache. The search bar, the category grid
 * and the four sort tabs all pass the current childCats to the list screen.
 */
package com.renvavo.zhima.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Cat;
import com.renvavo.zhima.bean.Thing;
import com.renvavo.zhima.bean.Zhuan;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.net.ArticleApi;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.MainActivity;
import com.renvavo.zhima.ui.adapter.CategoryChildAdapter;
import com.renvavo.zhima.ui.adapter.FoundThingAdapter;
import com.renvavo.zhima.ui.adapter.FoundZhuanAdapter;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.NoScrollGridView;
import com.renvavo.zhima.ui.widget.NoScrollListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FoundFragment extends BaseFragment implements View.OnClickListener {

    private MainActivity activity;
    private TextView nearTV;
    private TextView hotTV;
    private TextView newTV;
    private TextView weekTV;

    private TextView zhuanTV;
    private TextView thingTV;
    private NoScrollGridView categoryGV;
    private NoScrollListView foundZhuanLV;
    private NoScrollListView foundThingLV;

    private CategoryChildAdapter categoryChildAdapter;
    private FoundZhuanAdapter foundZhuanAdapter;
    private FoundThingAdapter foundThingAdapter;

    /**
     * Each cache is saved under a fixed key ("CategorysList", "ZhuansList", "ThingsList") in
     * onSuccess and read back under the same key in showCacheData, so the keys must stay in step.
     */
    private CacheHelper<List<Cat>> cacheHelper = new CacheHelper<List<Cat>>();
    private CacheHelper<List<Zhuan>> zhuanCacheHelper = new CacheHelper<List<Zhuan>>();
    private CacheHelper<List<Thing>> thingCacheHelper = new CacheHelper<List<Thing>>();
    private int screenWidth;

    /**
     * parentCats is replaced only by a non-empty parse or cache read, so an empty response keeps
     * the previous categories. childCats becomes the first parent's children and is read by the
     * click handlers when they fire.
     */
    private List<Cat> parentCats = new ArrayList<Cat>();
    private List<Cat> childCats = new ArrayList<Cat>();
    private List<Zhuan> zhuans = new ArrayList<Zhuan>();
    private List<Thing> things = new ArrayList<Thing>();
    private LoadingDialog loadDialog;

    /**
     * Created eagerly and handed out by getInstance(). Every caller shares this one object and
     * whatever state it still holds, until it is destroyed and a new one takes its place.
     */
    private static FoundFragment instance = new FoundFragment();

    /**
     * Android needs a public no-argument constructor to recreate a fragment after the process is
     * restored.
     */
    public FoundFragment() {

    }

    public static FoundFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAnalytics("发现");
        // The host must be a MainActivity or this cast throws ClassCastException; the action-bar
        // views used below are fields of that class.
        this.activity = (MainActivity) getActivity();
        // The pixel width is handed to CategoryChildAdapter when the grid adapter is built.
        this.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initParentActionBar();
        contextView = inflater.inflate(R.layout.activity_category, container, false);
        initView();
        initListener();
        initData();
        // Fills the lists from the disk cache first so the screen is not blank while the network
        // request runs. The loading dialog appears only when no cached categories exist and the
        // network is connected.
        showCacheData();
        if (app.isNetworkConnected()) {
            ayncLoadCats(1001);
        } else {
            UIHelper.showToastShort(activity, getString(R.string.network_not_connected));
        }
        return contextView;
    }

    /**
     * Hides the shared action-bar controls and clears the left and right click listeners that
     * other tabs set on the same MainActivity. It then shows the search bar, which opens the found
     * list in search mode with whatever childCats holds at click time.
     */
    private void initParentActionBar() {
        activity.actionbarTitle.setVisibility(View.GONE);
        activity.actionbarTitleIV.setVisibility(View.GONE);
        activity.leftIV.setVisibility(View.GONE);
        activity.leftTV.setVisibility(View.GONE);
        activity.rightIV.setVisibility(View.GONE);
        activity.leftParent.setOnClickListener(null);
        activity.rightParent.setOnClickListener(null);
        activity.commuSearchParent.setVisibility(View.GONE);

        activity.searchParent.setVisibility(View.VISIBLE);
        activity.searchParent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UIHelper.startActFoundListActivity(activity, "搜索", true, childCats);
            }
        });

    }

    private void initView() {
        loadDialog = new LoadingDialog(activity, R.style.loading_dialog);
        nearTV = (TextView) contextView.findViewById(R.id.near_text);
        hotTV = (TextView) contextView.findViewById(R.id.hot_text);
        newTV = (TextView) contextView.findViewById(R.id.new_text);
        weekTV = (TextView) contextView.findViewById(R.id.week_text);
        categoryGV = (NoScrollGridView) contextView.findViewById(R.id.list_cat_child);
        foundZhuanLV = (NoScrollListView) contextView.findViewById(R.id.zhuan_list);
        foundThingLV = (NoScrollListView) contextView.findViewById(R.id.thing_list);
        thingTV = (TextView) contextView.findViewById(R.id.thing_tv);
        zhuanTV = (TextView) contextView.findViewById(R.id.zhuan_tv);
    }

    private void initListener() {
        categoryGV.setOnItemClickListener(listItemClickListener);
        foundZhuanLV.setOnItemClickListener(zhuanItemClickListener);
        foundThingLV.setOnItemClickListener(thingItemClickListener);
        nearTV.setOnClickListener(this);
        hotTV.setOnClickListener(this);
        newTV.setOnClickListener(this);
        weekTV.setOnClickListener(this);
    }

    /**
     * The adapters are built only once per instance and kept in fields, so a recreated view is
     * bound to the same adapters and their data.
     */
    private void initData() {
        if (categoryChildAdapter == null) {
            categoryChildAdapter = new CategoryChildAdapter(activity, this.screenWidth, parentCats);
        }
        this.categoryGV.setAdapter(categoryChildAdapter);
        if (foundZhuanAdapter == null) {
            foundZhuanAdapter = new FoundZhuanAdapter(activity, this.zhuans);
        }
        this.foundZhuanLV.setAdapter(foundZhuanAdapter);
        if (foundThingAdapter == null) {
            foundThingAdapter = new FoundThingAdapter(activity, this.things);
        }
        this.foundThingLV.setAdapter(foundThingAdapter);
    }

    /**
     * The isAdded check comes before getString, which needs the fragment to be attached to its
     * activity.
     */
    public void resetData() {
        if (!app.isNetworkConnected()) {
            if (this.isAdded()) {
                UIHelper.showToastShort(activity, getString(R.string.network_not_connected));
            }
        } else {
            ayncLoadCats(1001);
        }

    }

    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        // Opens the found list filtered to the clicked category's sub-type id. The full childCats
        // list is passed along with it.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Cat cat = (Cat) parent.getItemAtPosition(position);
            if (cat != null) {
                if (childCats != null) {
                    UIHelper.startActFoundListActivity(activity, cat.getName(), cat.getSubTypeId(), childCats);
                }
            }
        }
    };

   
    private AdapterView.OnItemClickListener zhuanItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Zhuan zhuan = (Zhuan) parent.getItemAtPosition(position);
            if (zhuan != null) {
                UIHelper.startZhuanListActivity(activity, zhuan);
            }
        }
    };

 
    private AdapterView.OnItemClickListener thingItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Thing thing = (Thing) parent.getItemAtPosition(position);
            if (thing != null) {
                UIHelper.startThingDetailActivity(activity, thing);
            }
        }
    };

    /**
     * Each sort tab opens the found list with a display title and a sort key: "nearby", "hot",
     * "latest" or "week".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.near_text:
                UIHelper.startActFoundListActivity(activity, "离我最近", "nearby", childCats);
                break;
            case R.id.hot_text:
                UIHelper.startActFoundListActivity(activity, "人气最高", "hot", childCats);
                break;
            case R.id.new_text:
                UIHelper.startActFoundListActivity(activity, "最新发布", "latest", childCats);
                break;
            case R.id.week_text:
                UIHelper.startActFoundListActivity(activity, "本周活动", "week", childCats);
                break;
            default:
                break;
        }
    }

    /**
     * 异步请求数据
     * 
     * @param what
     */
    private void ayncLoadCats(int what) {
        String url = ArticleApi.getCategoryUrl(app);
        StringRequest request = new StringRequest(0, url, listener);
        app.addRequestQueue(what, request, false, this);
    }

    private RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String result) {
            // One response carries all three sections, so it is parsed three times. It is then
            // parsed once more as a JSON object to read the "title" used as the Thing section
            // heading.
            List<Cat> parentCatsArg = ParseUtils.parseParentCats(app, result);
            zhuans = ParseUtils.parseZhuansFromFound(app, result);
            things = ParseUtils.parseThingList(result);
            JSONObject json = (JSONObject) JSON.parse(result);
            String title = json.getString("title");

            // An empty category parse leaves the old parentCats in place. The zhuans and things
            // fields are replaced even when empty.
            if (CollectionUtils.isNonempty(parentCatsArg)) {
                parentCats = parentCatsArg;
            }
            switch (what) {
                case 1001:
                    // The adapters are refreshed only when categories exist, so a response with
                    // Zhuans and Things but no categories updates the fields and the cache but not
                    // the screen.
                    if (CollectionUtils.isNonempty(parentCats)) {
                        childCats = parentCats.get(0).getChildCat();
                        categoryChildAdapter.resetData(childCats);
                        foundZhuanAdapter.resetData(zhuans);
                        foundThingAdapter.resetData(things);
                    }

                    if (CollectionUtils.isNonempty(things)) {
                        thingTV.setText(title);
                    } else {
                        thingTV.setText("");
                    }
                    // INVISIBLE rather than GONE keeps the heading's space in the layout.
                    zhuanTV.setVisibility(CollectionUtils.isNonempty(zhuans) ? View.VISIBLE : View.INVISIBLE);

                    // The lists are saved even when empty, so an empty reply replaces the cached
                    // Zhuans and Things. The categories saved are the previous ones if the reply
                    // had none.
                    cacheHelper.saveObject("CategorysList", parentCats);
                    zhuanCacheHelper.saveObject("ZhuansList", zhuans);
                    thingCacheHelper.saveObject("ThingsList", things);
                    loadDialog.cancel();
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onError(int what, int errorCode, String message) {
            // The cache is re-read only when no categories are in memory, so lists already on
            // screen are not overwritten. The dialog is cancelled on every error.
            if (what == 1001 && !CollectionUtils.isNonempty(parentCats)) {
                showCacheData();
            }
            if (errorCode == -3) {
                UIHelper.showToastLong(app, "网络不给力啊");
            }
            loadDialog.cancel();
        }

    };

    /**
     * Runs three independent cache reads. Only the category read updates parentCats and childCats.
     * The Zhuan and Thing reads push the cached lists straight into their adapters and leave the
     * zhuans and things fields unchanged. The loading dialog is shown only when no categories are
     * cached and the device is online.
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
        zhuanCacheHelper.openObject("ZhuansList", new CacheHelper.CacheListener<List<Zhuan>>() {
            @Override
            public void onRead(List<Zhuan> zhuansCache) {
                if (CollectionUtils.isNonempty(zhuansCache)) {
                    foundZhuanAdapter.resetData(zhuansCache);
                }
            }
        });
        thingCacheHelper.openObject("ThingsList", new CacheHelper.CacheListener<List<Thing>>() {
            @Override
            public void onRead(List<Thing> thingsCache) {
                if (CollectionUtils.isNonempty(thingsCache)) {
                    foundThingAdapter.resetData(thingsCache);
                }
            }
        });
    }

    /**
     * Reloads only when the adapters exist, meaning the view was built at least once. requestCode
     * and data are ignored.
     */
    @Override
    public void resolveActivityResult(int requestCode, Intent data) {
        if (categoryChildAdapter != null) {
            resetData();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing is cancelled so it is not left attached to the finishing
        // activity.
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.cancel();
        }
        // The next host gets a new instance, as this one's adapters and dialog hold the old activity.
        if (instance == this) {
            // The next host gets a new instance, as this one's adapters and dialog hold the old
            // activity.
            instance = new FoundFragment();
        }
    }

    @Override
    public void onDetach() {
        // Sets the support Fragment's private mChildFragmentManager to null through reflection, so
        // a reattached fragment gets a new child manager instead of one bound to the old activity.
        // If the field is renamed, the lookup throws, and the exception is rethrown as a
        // RuntimeException.
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
