/*
 * Shows the share panel and routes each button tap to the matching share method inherited from
 * ShareBaseActivity. That base class reads the content from the launching Intent and reports each
 * result with a toast. The cancel area closes the panel without sharing.
 */
package com.renvavo.zhima.oplatform;

import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;

import com.renvavo.zhima.R;

public class ShareActivity extends ShareBaseActivity implements View.OnClickListener {

    /** 六种分享按钮 */
    private View shareCircleFriend, shareWxFriend, shareQzone, shareQQFriend, shareShortMessage, shareSinaWeibo;
    private View cancelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain every view id looked up in initView, since listeners are set on
        // them without null checks.
        setContentView(R.layout.share_item_dialog);
        initView();
        initAddOnClickListener();
    }

    private void initView() {
        shareCircleFriend = findViewById(R.id.share_btn_ciclefriend);
        shareQQFriend = findViewById(R.id.share_btn_qqfriend);
        shareQzone = findViewById(R.id.share_btn_qzone);
        shareShortMessage = findViewById(R.id.shere_btn_shortmessage);
        shareSinaWeibo = findViewById(R.id.share_btn_sinaweibo);
        shareWxFriend = findViewById(R.id.share_btn_weixin);
        cancelView = findViewById(R.id.share_view_cancel);
    }

    private void initAddOnClickListener() {
        shareCircleFriend.setOnClickListener(this);
        shareQQFriend.setOnClickListener(this);
        shareQzone.setOnClickListener(this);
        shareShortMessage.setOnClickListener(this);
        shareSinaWeibo.setOnClickListener(this);
        shareWxFriend.setOnClickListener(this);
        cancelView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The shared dev-info map is emptied before each tap, so keys set for one platform, such
        // as BypassApproval, are not sent with the next platform's settings.
        if (map.size() != 0) {
            map.clear();
        }
        switch (v.getId()) {
            case R.id.share_view_cancel:
                finish();
                // The event is logged after finish is called, because finish does not end the rest
                // of this method.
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
            //微信好友
            case R.id.share_btn_weixin:
                share_WxFriend();
                break;
            //朋友圈
            case R.id.share_btn_ciclefriend:
                share_CircleFriend();
                break;
            case R.id.share_btn_sinaweibo:
                share_SinaWeibo();
                break;
            // Taps on any other view are ignored.
            default:
                break;
        }
    }

}
