/*
 * Shows the popular-activities list by hosting ActListFragment, passing it a ComeFrom argument
 * that names this activity, under a titled action bar with the back icon visible.
 */
package com.renvavo.zhima.ui.activity.article;

import android.os.Bundle;
import android.view.View;

import com.renvavo.zhima.R;
import com.renvavo.zhima.ui.activity.BaseFragmentActivity;
import com.renvavo.zhima.ui.fragment.list.ActListFragment;

/***
 * 
 * 查看更多活动列表页面
 * 
 *
 */

public class ActMoreListActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragemt_container);
        initActionBar();
        leftIV.setVisibility(View.VISIBLE);
        actionbarTitle.setText("热门活动");
        
        Bundle args = new Bundle();
        args.putString("ComeFrom", "ActMoreListActivity");
        redirectTo(new ActListFragment(), args, R.id.fragment_container);
    }
    /**
     * Reports the action bar title set in onCreate as the analytics name.
     */
    @Override
    protected String getAnalytics() {
        return actionbarTitle.getText().toString();
    }
}
