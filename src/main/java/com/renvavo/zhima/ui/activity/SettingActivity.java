/*
 * A settings screen that wires each row to an action. Profile and password rows open only after
 * app.isLogin passes; other rows check for updates, clear the image cache, share, rate in the app
 * market, and open help or about pages. initView shows the version name, with a suffix in debug
 * mode, and a new-version badge when UpdateManager.checkNew returns true. A logout handler is
 * attached only when TokenUtils reports a login; pressing it queues the logout request and closes
 * the screen without waiting for the reply.
 */
package com.renvavo.zhima.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.UpdateManager;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.oplatform.OplatformUtil;

/**
 * 设置
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener{

	private View aboutView;
	private View dataView;
	private View passwordView;
	private View shareView;
	private View updateView;
	private View cacheView;
	private View goodView;
	private View useGuideView;
	private View identifyCode;
	
	private Button button;
	private TextView editionTV;
	private TextView newTV;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_setting);
		initView();
		initListener();
	}
	
	private void initView(){
		initActionBar();		
		leftParent.setVisibility(View.VISIBLE);
		leftTV.setVisibility(View.GONE);
		leftIV.setVisibility(View.VISIBLE);
		leftParent.setClickable(true);
		actionbarTitle.setText("设置");
		
		aboutView=findViewById(R.id.layou_about);
		useGuideView=findViewById(R.id.layou_use_guide);
		dataView=findViewById(R.id.layou_data);
		passwordView=findViewById(R.id.layou_password);
		updateView=findViewById(R.id.layou_update);
		shareView=findViewById(R.id.layou_share);
		cacheView=findViewById(R.id.layou_cache);
		goodView=findViewById(R.id.layou_good);
		button=(Button)findViewById(R.id.btn_logout);
		editionTV=(TextView)findViewById(R.id.edition);
		newTV=(TextView)findViewById(R.id.text_new);
		
		identifyCode=findViewById(R.id.identify_code);
		// Left empty outside debug mode, so the version line then shows only the version name.
		String testStr="";
		if(app.isDebugMode()){
			testStr="测试版";
		}
		UpdateManager um = new UpdateManager(this);
		if(um.checkNew(app)){
			um.checkNew(app);
			newTV.setVisibility(View.VISIBLE);
		}
		editionTV.setText("当前版本："+app.getAppVersionName()+testStr);
		
		// Without a login, the button keeps the visibility its layout gives it and gets no click
		// handler.
		if(TokenUtils.isLogined()){
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {				
					// The reply is not awaited: the toast and finish run right after the request
					// is queued.
					app.addRequestQueue(0, TokenUtils.logout(listener), this);
					UIHelper.showToastShort(SettingActivity.this,"已经退出登录！");
					SettingActivity.this.finish();
				}
			});			
		}
	}
	
	private void initListener(){
		dataView.setOnClickListener(this);
		passwordView.setOnClickListener(this);
		updateView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		cacheView.setOnClickListener(this);
		goodView.setOnClickListener(this);
		identifyCode.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		useGuideView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layou_good:
			try {
				 // If no installed app can open the market: link, startActivity throws, and the
				 // catch shows a toast instead of crashing.
				 Uri uri = Uri.parse("market://details?id=" +app.getPackageName());
				 Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				 startActivity(it);
			} catch (Exception e) {
				UIHelper.showToastShort(this, "未检测到有安装应用市场");
			}
			break;
		case R.id.layou_share:
			String title=getString(R.string.app_setting);
			OplatformUtil.showShareSDKModle(this, title, title, Constants.LOGO_URL, "http://www.shareapp.example/");
			break;
		case R.id.layou_data:
			if(app.isLogin(this)){
				UIHelper.startProfileActivity(this);
			}
			break;
		case R.id.layou_password:
			// Login status 2 stands for a third-party login, which gets a toast instead of the
			// password screen; any other status opens PasswordActivity.
			if(app.isLogin(this)){
				//判断是否是第三方登录
				if(TokenUtils.getLoginStatus()==2){
					UIHelper.showToastShort(this, "第三方登录暂不支持密码修改哦！");
				}else{
					UIHelper.startPasswordActivity(this);
				}
			}
			break;
		case R.id.layou_update:
			UpdateManager um = new UpdateManager(this);
			um.checkUpdate(app,true);
			break;
		case R.id.layou_cache:
			// Clears both the memory cache and the disk cache of the shared ImageLoader before
			// confirming with a toast.
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
			UIHelper.showToastShort(this, "缓存清理成功！");
			break;
		case R.id.identify_code:
			UIHelper.startIdentifyCodeActivity(this, 0);
			break;
		case R.id.layou_about:
			UIHelper.startAboutActivity(this);
			break;
		case R.id.layou_use_guide:
			UIHelper.startWebActivity(this, "使用指南", "http://wap.shareapp.example/help.html");
			break;	
		default:
			break;
		}
	}
	
	RequestListener<String> listener = new RequestListener<String>() {
		
		@Override
		protected void onSuccess(int what, String response) {
			
		}
		
		@Override
		protected void onError(int what, int code, String message) {
			
		}
	};
}
