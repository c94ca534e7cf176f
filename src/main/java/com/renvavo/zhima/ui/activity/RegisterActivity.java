/*
 * Shows a one-tab pager holding a RegPhoneFragment, used for signup or, when the
 * APP_RESETPWS_PHONE extra is true, for recovering a password by phone. The mode sets the title
 * and the tab label. getPagerItem passes the tab's position as currentType, and for position 0
 * also passes the mode as ResetPwd.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.TabPageIndicator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.ui.fragment.RegPhoneFragment;

/**
 * 注册 / 手机找回：
 */
public class RegisterActivity extends BaseTabFragmentActivity {
	
	private boolean resetPwd;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_tabpager);
        initActionBar();
        initView();
        // getPagerItem copies this field into the fragment's arguments, so it must be read before
        // the tabs are set up.
        resetPwd=this.getIntent().getBooleanExtra("APP_RESETPWS_PHONE", false);
        if(resetPwd){
        	actionbarTitle.setText("手机找回");
        	TITLES = new String[] { "" };
    		fragments.add(new RegPhoneFragment());
        }else{
        	actionbarTitle.setText("注册帐号");
        	TITLES = new String[] {"手机注册" };
    		fragments.add(new RegPhoneFragment());
        }
        initTabs(fragments, pager, indicator);
    }

    private void initView() {
        leftIV.setVisibility(View.VISIBLE);
		leftParent.setClickable(true);
		
		pager=(ViewPager)findViewById(R.id.pager);
		indicator=(TabPageIndicator)findViewById(R.id.indicator);
    }

    @Override
    protected Fragment getPagerItem(int position, Fragment fragment) {
        Bundle args = new Bundle();
        args.putInt("currentType", position);
        if(position==0){
        	args.putBoolean("ResetPwd", resetPwd);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public, so the screen can be ended from outside the activity with RESULT_OK returned to the
     * caller.
     */
    public void finshToNext() {
        setResult(RESULT_OK);
        finish();
    }

	@Override
	protected String getAnalytics() {
		// Uses the action bar title as the analytics name, so signup and phone recovery are
		// reported separately.
		return actionbarTitle.getText().toString();
	}
}
