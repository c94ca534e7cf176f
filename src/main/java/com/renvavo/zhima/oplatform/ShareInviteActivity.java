/*
 * Shows a dialog of six share buttons and sends each tap to the matching share method inherited
 * from ShareBaseActivity. The layout is set in onCreate before initView looks the buttons up, and
 * initAddOnClickListener then routes every button to onClick. Before dispatching, onClick empties
 * the inherited map so the chosen share starts with no entries.
 */
package com.renvavo.zhima.oplatform;

import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;

import com.renvavo.zhima.R;

public class ShareInviteActivity extends ShareBaseActivity implements
		View.OnClickListener {

	private View shareCircleFriend;
	private View shareQQFriend;
	private View shareQzone;
	private View shareShortMessage;
	private View shareSinaWeibo;
	private View shareWxFriend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_item_dialog_invite);
		initView();
		initAddOnClickListener();
		initDataOnViews();
	}

	private void initView() {
		shareCircleFriend = findViewById(R.id.share_btn_ciclefriend);
		shareQQFriend = findViewById(R.id.share_btn_qqfriend);
		shareQzone = findViewById(R.id.share_btn_qzone);
		shareShortMessage = findViewById(R.id.shere_btn_shortmessage);
		shareSinaWeibo = findViewById(R.id.share_btn_sinaweibo);
		shareWxFriend = findViewById(R.id.share_btn_weixin);
	}

	private void initAddOnClickListener() {
		shareCircleFriend.setOnClickListener(this);
		shareQQFriend.setOnClickListener(this);
		shareQzone.setOnClickListener(this);
		shareShortMessage.setOnClickListener(this);
		shareSinaWeibo.setOnClickListener(this);
		shareWxFriend.setOnClickListener(this);
	}

	private void initDataOnViews() {
	}

	@Override
	public void onClick(View view) {
		// Cleared on each tap so that values left over from an earlier tap do not carry into the
		// next share.
		if (map.size() != 0) {
			map.clear();
		}
		// Ids not listed fall through to default and do nothing.
		switch (view.getId()) {
		case R.id.share_view_cancel: // 取消弹出层
			finish();
			ShareSDK.logDemoEvent(2, null);
			break;
		case R.id.share_btn_qqfriend:
			share_QQFriend();
			break;
		case R.id.share_btn_qzone:
			share_Qzone();
			break;
		case R.id.shere_btn_shortmessage:
			share_ShortMessage();
			break;
		case R.id.share_btn_weixin: // 分享到微信好友
			share_WxFriend();
			break;
		case R.id.share_btn_ciclefriend: // 分享到微信朋友圈
			share_CircleFriend();
			break;
		case R.id.share_btn_sinaweibo:
			share_SinaWeibo();
			break;
		default:
			break;
		}
	}

}
