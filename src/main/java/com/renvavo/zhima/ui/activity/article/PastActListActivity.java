/*
 * Shows past activities for one location by passing the location id from the launch intent into a
 * PastActListFragment placed in the fragment container.
 */
package com.renvavo.zhima.ui.activity.article;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.renvavo.zhima.R;
import com.renvavo.zhima.ui.activity.BaseFragmentActivity;
import com.renvavo.zhima.ui.fragment.list.PastActListFragment;

public class PastActListActivity extends BaseFragmentActivity {

    private String locId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_time_act);
        // Expects intent extras holding "locId"; a launch with no extras throws here.
        locId = getIntent().getExtras().getString("locId");
        initView();
    }

    private void initView() {
        initActionBar();
        leftIV.setVisibility(View.VISIBLE);
        actionbarTitle.setText("往期活动");
        redirectTo(new PastActListFragment());
    }

    /**
     * Overwrites any arguments the fragment already had and replaces whatever occupies the
     * container. commitAllowingStateLoss lets the commit run even after the activity state is
     * saved.
     */
    public void redirectTo(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putSerializable("locId", locId);
        fragment.setArguments(bundle);
        transaction.replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

}
