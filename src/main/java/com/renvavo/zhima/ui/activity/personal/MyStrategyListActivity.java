/*
 * Hosts StrategyListFragment in a container, passing it the localStrategys list and a "ComeFrom"
 * tag naming this activity. A RESULT_OK result for request 101 is forwarded to whichever listener
 * was registered with setOnResultDataListener, so a listener must be set before such a result
 * arrives.
 */
package com.renvavo.zhima.ui.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Strategy;
import com.renvavo.zhima.ui.activity.BaseFragmentActivity;
import com.renvavo.zhima.ui.fragment.list.StrategyListFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyStrategyListActivity extends BaseFragmentActivity{
	
	private List<Strategy> localStrategys = new ArrayList<Strategy>();
	private MyStrategyListActivity.onResultData onResultDataListener;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragemt_container);
		initActionBar();
		leftIV.setVisibility(View.VISIBLE);
		actionbarTitle.setText("我的攻略");
		
		initData();
		
		Bundle bundle = new Bundle();
		// The cast holds because the field is an ArrayList, which is Serializable.
		bundle.putSerializable("LocalStrategys", (Serializable) localStrategys);
		bundle.putString("ComeFrom", "MyStrategyListActivity");
		
		redirectTo(new StrategyListFragment(), bundle, R.id.fragment_container);
	}

	private void initData(){
		
	}
	
	@Override
	protected String getAnalytics() {
		return actionbarTitle.getText().toString();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
				onResultDataListener.onResultData();
				break;
			}
		}
	}
	
	// 回调结果
	public interface onResultData{
		/**
		 * Receives no Intent data; the listener gets only the signal that request 101 came back
		 * with RESULT_OK.
		 */
		public void onResultData();
	}
	
	public void setOnResultDataListener(onResultData listener) {
		onResultDataListener = listener;
	}
	
}
