/*
 * Shows the current user's gold-coin score detail as a list, and clears the "newdot_goldcoin"
 * marker from the public preferences when the screen opens. onCreate builds the header and finds
 * the list, binds a GoldAdapter over goldList, then queues a request for the score detail using
 * the session user's uid and rid. The response goes to a ScoreDetailListener. The order matters:
 * initViews must find listView before initData sets its adapter, and the adapter is bound before
 * the request is queued.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renvavo.zhima.ApiConfig;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Gold;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.net.request.HttpRequest;
import com.renvavo.zhima.net.request.ResponseListener;
import com.renvavo.zhima.ui.adapter.GoldAdapter;
import com.renvavo.zhima.util.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class GoldActivity extends BaseActivity {

    private ListView listView;

    List<Gold> goldList = new ArrayList<Gold>();
    
    GoldAdapter goldAdapter;

    ResponseListener<String> responseListener = new ScoreDetailListener(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 到当前页面的时候，把newdot_goldcoin新的点消除掉
        app.getPublicPreference().edit().remove("newdot_goldcoin").commit();

        setContentView(R.layout.activity_gold);

        initViews();

        initData();

        // 加载服务端数据
        loadScoreDetail();
    }

    private void initViews() {
        //初始化Actionbar 
        initActionBar();
        RelativeLayout.LayoutParams headerLeftBtnLayoutParams = (RelativeLayout.LayoutParams) rightActionLayout.getLayoutParams();
        // LayoutParams widths are in pixels, so the header areas are 180 and 150 pixels wide
        // whatever the screen density.
        headerLeftBtnLayoutParams.width=180;
        rightActionLayout.setLayoutParams(headerLeftBtnLayoutParams);
        rightActionText.setVisibility(View.VISIBLE);
        headerRightView.setClickable(true);
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) headerRightView.getLayoutParams();
        params.width=150;
        
        headerRightView.setLayoutParams(params);
        headerTitleText.setText("金币详情");
        rightLinkText.setVisibility(View.VISIBLE);
        rightLinkText.setText("如何获取金币");
        rightLinkText.setTextSize(13);
        listView = (ListView) findViewById(R.id.listView);
        
        //金币介绍
		rightActionLayout.setOnClickListener(new GoldIntroClickListener(this));
    }

    /**
     * 发起网络请求
     */
    private void loadScoreDetail() {
    	// SessionManager.getUser() must return a user, since its id and rid are read at once.
    	User u=SessionManager.getUser();
        // The uid and rid are appended directly as query parameters of the scoreDetail endpoint
        // under ApiConfig.BASE_URL.
        String json = ApiConfig.BASE_URL + "pyapi/user/scoreDetail.do?uid="+u.getUserId()+"&rid="+u.getRid();

        HttpRequest request = new HttpRequest(0, json, responseListener);

        app.addRequestQueue(1001, request, this);
    }


    public void initData() {

    	// The adapter is created only once; repeated calls reuse it and just rebind it to
    	// listView.
    	if(goldAdapter == null){
    		goldAdapter = new GoldAdapter(this, goldList);
    	}
         listView.setAdapter(goldAdapter);
    }

}
