/*
 * Shows the About Us screen and handles taps on its five rows in onClick. initView sets up the
 * action bar and finds the rows, and initListener must run after it because it attaches this
 * activity as the click listener of those rows. A row either opens another screen, opens the
 * dialer, or copies a fixed account string to the clipboard and confirms with a toast.
 */
package com.renvavo.zhima.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;

import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;

/**
 * 
 * 【关于我们】界面
 * 
 */
public class AboutUsActivity extends BaseActivity implements
		View.OnClickListener {

	private View aboutUsTel;
	private View aboutUsStore;
	private View feedBack;
	private View QQqun;
	private View WX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initView();
		initListener();

	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
	}

	/** 布局控件 */
	public void initView() {
		// Runs before leftIV and actionbarTitle are used on the next lines.
		this.initActionBar();
		leftIV.setVisibility(View.VISIBLE);
		actionbarTitle.setText("关于我们");
		aboutUsTel = findViewById(R.id.about_us_tel);
		aboutUsStore = findViewById(R.id.about_us_store);
		feedBack = findViewById(R.id.about_us_feedback);
		QQqun = findViewById(R.id.about_us_QQqun);
		WX = findViewById(R.id.about_us_WX);
	}

	/** 事件监听 */
	public void initListener() {
		aboutUsTel.setOnClickListener(this);
		aboutUsStore.setOnClickListener(this);
		feedBack.setOnClickListener(this);
		QQqun.setOnClickListener(this);
		WX.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.about_us_tel: {
			Uri uri = Uri.parse("tel:4000000000");
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;
		}
		case R.id.about_us_store:
			UIHelper.startWebActivity(this, "商家合作",
					"http://www.partner.example/bus.html");
			break;
		case R.id.about_us_feedback:
			UIHelper.startFeedbackActivity(this);
			break;
		case R.id.about_us_QQqun:
		{
			String qq = "100000000";
			// Uses the older android.text.ClipboardManager, whose setText replaces any text
			// already on the clipboard.
			ClipboardManager clipboard = (ClipboardManager)
			 getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(qq);
			UIHelper.showToastShort(this,"qq群号已经复制到剪切板！");
            break;
		}
		case R.id.about_us_WX:
		{
			String wx = "";
			ClipboardManager clipboard = (ClipboardManager)
			 getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(wx);
			UIHelper.showToastShort(this,"微信号已经复制到剪切板！");
			break;
		}
		default:
			break;
		}
	}

}
