/*
 * Shows the home tab: a pager with the single tab "周边", backed by one ActRecListFragment. It sets
 * up the shared action bar: the left button opens the user zone, the middle opens the city picker,
 * and the right opens search with an empty category list. The city label is read from the location
 * preferences. Activity results are forwarded to every list fragment, and the city label is
 * updated from the returned data.
 */
package com.renvavo.zhima.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Cat;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.location.LocationUtil;
import com.renvavo.zhima.ui.activity.MainActivity;
import com.renvavo.zhima.ui.fragment.list.ActRecListFragment;
import com.renvavo.zhima.ui.fragment.list.BaseListFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseTabFragment {

    /**
     * Created eagerly and returned by getInstance(). Nothing in this class replaces it, so every
     * call returns the same object.
     */
    private static HomeFragment instance = new HomeFragment();
    private MainActivity activity;

    public static HomeFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (MainActivity) getActivity();
        // TITLES is reset on every create. The list fragment is added only while fragments is
        // empty, so creating this instance again does not add a second tab.
        TITLES = new String[] { "周边" };
        if (!CollectionUtils.isNonempty(fragments)) {
            fragments.add(new ActRecListFragment());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initParentActionBar();
        contextView = inflater.inflate(R.layout.fragment_news, container, false);
        ViewPager pager = (ViewPager) contextView.findViewById(R.id.viewpager);
        TabPageIndicator indicator = (TabPageIndicator) contextView.findViewById(R.id.indicator);
        initTabs(fragments, pager, indicator);
        return contextView;
    }

    private void initParentActionBar() {
        activity.actionbarTitle.setVisibility(View.GONE);
        activity.actionbarTitleIV.setVisibility(View.GONE);
        activity.leftIV.setVisibility(View.VISIBLE);
        activity.leftIV.setImageResource(R.drawable.icon_individual);
        activity.rightIV.setVisibility(View.VISIBLE);
        activity.rightIV.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_search_black));
        activity.rightTV.setVisibility(View.GONE);
        activity.logoTV.setVisibility(View.VISIBLE);
        activity.menuBTN.setVisibility(View.GONE);

        activity.commuSearchParent.setVisibility(View.GONE);
        activity.searchParent.setVisibility(View.GONE);

        // Shows the stored city under "USER_CURRENT_CITY", or an empty label if none is stored.
        SharedPreferences sharedPreferences = app.getLocationPreference();
        activity.logoTV.setText(sharedPreferences.getString("USER_CURRENT_CITY", ""));

        activity.leftParent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UIHelper.startMyZoneActivity(activity);
            }
        });

        activity.middleParent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.startCityActivity();
            }
        });

        activity.rightParent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Search from home gets an empty category list (capacity 0) rather than any loaded
                // categories.
                List<Cat> childCats = new ArrayList<Cat>(0);
                UIHelper.startActFoundListActivity(activity, "搜索", true, childCats);
            }
        });
        activity.resetPoint();
    }

    @Override
    public void resolveActivityResult(int requestCode, Intent data) {
        // Every entry in fragments must be a BaseListFragment or this cast throws. The city label
        // is then updated whatever the requestCode.
        for (Fragment f : fragments) {
            ((BaseListFragment) f).resolveActivityResult(requestCode, data);
        }
        activity.logoTV.setText(LocationUtil.getCity(data));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clears both activity references and the inflated view, while the singleton lives on. The
        // next onCreate fetches the activity again, and onCreateView inflates a new view.
        super.onDestroy();
        activity = null;
        super.activity = null;
        contextView = null;
    }

    @Override
    public void onDetach() {
        // Clears the private child fragment manager by reflection, as FoundFragment does. A
        // missing field surfaces as a RuntimeException.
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
