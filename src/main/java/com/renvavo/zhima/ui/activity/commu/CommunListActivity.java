/*
 * Lists the topics of one board in two tabs, newest and hottest, each backed by its own
 * CommuListFragment. getPagerItem gives each fragment its sort order and board id through its
 * arguments. The action-bar button opens the post screen for the same board once the login check
 * passes.
 */
package com.renvavo.zhima.ui.activity.commu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.TabPageIndicator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.ui.activity.BaseTabFragmentActivity;
import com.renvavo.zhima.ui.fragment.list.CommuListFragment;

/**
 * 话题列表
 */
public class CommunListActivity extends BaseTabFragmentActivity {

    private int cid;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TITLES = new String[] {"最新", "最热"};
        // Falls back to board 1 when the launching intent has no "cid" extra.
        cid = getIntent().getIntExtra("cid", 1);
        title = getIntent().getStringExtra("title");
        setContentView(R.layout.activity_content_tabpager);
        initActionBar();
        initView();
        // One fragment is created per tab title, so TITLES must be set first, and initView must
        // assign pager and indicator before initTabs uses them.
        for (int i = 0; i < TITLES.length; i++) {
            fragments.add(new CommuListFragment());
        }
        initTabs(fragments, pager, indicator);
    }

    public void initView() {
        leftIV.setVisibility(View.VISIBLE);
        actionbarTitle.setText(title);
        rightTV.setVisibility(View.VISIBLE);
        rightTV.setText("发帖");
        rightParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.isLogin(CommunListActivity.this)) {
                    // The board id becomes the post screen's catid; the title and the send label
                    // are both "发帖".
                    UIHelper.startCommuTopicPostActivity(CommunListActivity.this, "发帖", cid, "发帖");
                }
            }
        });
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
    }

    @Override
    protected Fragment getPagerItem(int position, Fragment fragment) {
        Bundle args = new Bundle();
        // Position 0 sorts by time and position 1 by popularity; any other position would get no
        // "order" argument.
        args.putInt("currentType", position);
        switch (position) {
        case 0:
            args.putString("order", "time");
            break;

        case 1:
            args.putString("order", "hot");
            break;

        default:
            break;
        }
        args.putInt("catId", cid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getAnalytics() {
        return "帖子列表";
    }
}
