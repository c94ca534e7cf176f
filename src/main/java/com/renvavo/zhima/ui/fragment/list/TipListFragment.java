/*
 * Shows an article's notes as a single-row list inside a tab page whose layout tracks scrolling.
 * onCreateView binds the views, attaches the adapter and registers an update listener on the
 * hosting activity, then links the list's scroll state to the observable layout. Each onUpdate
 * call delivers an Article whose notes replace the list contents, or reveals the no-data label
 * when the notes are empty.
 */
package com.renvavo.zhima.ui.fragment.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.ui.activity.BaseTabFragmentActivity;
import com.renvavo.zhima.ui.adapter.TipsAdapter;
import com.renvavo.zhima.ui.widget.scrollvp.ObservableRelativeLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 提示列表
 */
public class TipListFragment extends BaseScrotabListFragment {

    private ListView mListView;
    private View contextView;
    /**
     * After each update it holds at most one entry, the current notes.
     */
    private List<String> tipsList = new ArrayList<>();
    private TipsAdapter contentAdapter;
    private TextView noDataTV;
    private ObservableRelativeLayout obRelativeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.fragment_act_detail_tips_list, container, false);
        mListView = (ListView) contextView.findViewById(R.id.listview);
        initView();
        initData();
        // Runs after initView, because obRelativeLayout is only found there.
        initLVScrollStatus(obRelativeLayout, mListView);
        return contextView;
    }

    public void initView() {
        obRelativeLayout  = (ObservableRelativeLayout) contextView.findViewById(R.id.layout_detail_content);
        noDataTV = (TextView) contextView.findViewById(R.id.nodata);
    }

    public void initData() {
        // The adapter is kept across view recreations, but the list view is new each time, so the
        // adapter is always set again.
        if (contentAdapter == null) {
            contentAdapter = new TipsAdapter(activity, tipsList);
        }
        mListView.setAdapter(contentAdapter);
        // Updates reach this fragment only through this callback, and onUpdate passes the object
        // on unchanged.
        activity.setUpdateListener(new BaseTabFragmentActivity.OnUpdateListener() {
            @Override
            public void onResetFragments(int requestCode, Intent data) {}

            @Override
            public void onUpdate(Object object) {
                updateData(object);
            }
        });
    }

    private void updateData(Object object){
        tipsList.clear();
        // The cast throws if the activity sends anything other than an Article.
        Article article = (Article) object;
        // Empty notes show the label only when the label exists. With no label, empty notes fall
        // through to the else branch and become the single row.
        if(StringUtils.isEmpty(article.getNotes()) && noDataTV != null){
            noDataTV.setVisibility(View.VISIBLE);
        }else{
            if(noDataTV != null){
                noDataTV.setVisibility(View.GONE);
            }
            tipsList.add(article.getNotes());
            if(contentAdapter != null){
                contentAdapter.resetData(tipsList);
            }
        }
    }

    @Override
    public void resolveActivityResult(int requestCode, Intent data) {}

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the private child fragment manager field before the next attach. A missing or
        // inaccessible field is rethrown here as a RuntimeException, so the detach fails.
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
