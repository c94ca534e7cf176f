/*
 * Collects a meeting time, place and notes for a companion outing tied to an Article, posts them
 * to the server, and then shares the result to WeChat. Each share button calls partnerPost with a
 * share target, which validates the form and sends the request under request code 1001 or 1002.
 * The shared listener reads the created record from the response and fills the share fields from
 * ShareBaseActivity. It then uses the request code to pick the friend or Moments share. When the
 * share completes, onComplete closes the screen.
 */
package com.renvavo.zhima.ui.activity.article;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.bean.Yueban;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.oplatform.ShareBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PartnerPostActivity extends ShareBaseActivity implements View.OnClickListener {

    private ImageView IVweixin;
    private ImageView IVciclefriend;
    private EditText addressET;
    private EditText attentionET;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private User user;
    private Article article;
    private int partnerType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partnerpost);
        user = TokenUtils.getUser();
        // Expects the launching intent to carry extras with an Article under "article"; without
        // extras getExtras() returns null and this line throws. The article's aid is sent with
        // every post.
        article = (Article) getIntent().getExtras().get("article");
        // Defaults to 0 when the intent has no "PartnerType" extra, and is sent unchanged as the
        // atype parameter.
        partnerType = getIntent().getIntExtra("PartnerType", 0);
        initView();
        initListener();
    }

    private void initView() {
        initActionBar();
        leftParent.setVisibility(View.VISIBLE);
        leftTV.setVisibility(View.GONE);
        leftIV.setVisibility(View.VISIBLE);
        leftParent.setClickable(true);
        actionbarTitle.setText("发起约伴");
        datePicker = (DatePicker) findViewById(R.id.dp_time);
        timePicker = (TimePicker) findViewById(R.id.tp_time);
        // In 24-hour mode getCurrentHour yields 0 to 23, which goes straight into the time string
        // without any AM/PM handling.
        timePicker.setIs24HourView(true);
        addressET = (EditText) findViewById(R.id.et_address);
        attentionET = (EditText) findViewById(R.id.et_attention);
        IVweixin = (ImageView) findViewById(R.id.btn_partnerpost_weixin);
        IVciclefriend = (ImageView) findViewById(R.id.btn_partnerpost_circlefriend);
        // Both pickers are FrameLayouts whose spinner columns are NumberPickers, and this gives
        // each column a fixed narrow width.
        resizePikcer(datePicker);
        resizePikcer(timePicker);
    }

    public void initListener() {
        IVweixin.setOnClickListener(this);
        IVciclefriend.setOnClickListener(this);
    }

    private void resizePikcer(FrameLayout tp) {
        List<NumberPicker> npList = findNumberPicker(tp);
        for (NumberPicker np : npList) {
            resizeNumberPicker(np);
        }
    }

    /**
     * 得到viewGroup里面的numberpicker组件
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
        // Searches depth-first, descending only into LinearLayout children. The first nested
        // LinearLayout that yields any picker returns its list at once, so pickers already
        // collected at the outer level are dropped and later siblings are not visited. A null
        // group gives an empty list.
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        View child;
        if (null != viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    /*
     * 调整numberpicker大小
     */
    private void resizeNumberPicker(NumberPicker np) {
        // The 50 dp width is converted to pixels, but setMargins takes raw pixels, so the 10 px
        // side margins look smaller on denser screens.
        int width = DensityUtil.dipToPx(this, 50);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        np.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Both buttons submit the same form; only the share target differs, and it decides which
        // request code carries the post.
        switch (v.getId()) {
            case R.id.btn_partnerpost_weixin:
                partnerPost(0);
                break;
            case R.id.btn_partnerpost_circlefriend:
                partnerPost(1);
                break;
            default:
                break;
        }
    }

    /*
     * 发起约伴
     * 0:微信好友，1:微信朋友圈
     */
    private void partnerPost(int shareType) {
        // The address is checked before the notes, so only the first missing field gets a toast,
        // and nothing is sent until both are non-empty.
        if (TextUtils.isEmpty(addressET.getText())) {
            UIHelper.showToastShort(this, "请填写集合地点");
        } else if (TextUtils.isEmpty(attentionET.getText())) {
            UIHelper.showToastShort(this, "请填写注意事项");
        } else {
            // DatePicker months are zero-based, hence the +1. No zero padding is added, so a March
            // date at 9:05 produces month "3" and time "9:5".
            String time = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth() + " " + timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute();
            String url = Constants.API_ROOT + "pyapi/yueban/add.do?";
            StringRequest request = new StringRequest(1, url, listener);
            request.putParams("aid", article.getAid());
            request.putParams("uid", TokenUtils.getUser().getUserId());
            request.putParams("atype", partnerType);
            request.putParams("time", time);
            request.putParams("addr", addressET.getText().toString());
            request.putParams("note", attentionET.getText().toString());
            // The request code carries the share target through the network round trip: 1001 for a
            // friend and 1002 for Moments. Any other shareType sends nothing.
            if (shareType == 0) {
                app.addRequestQueue(1001, request, this);
            } else if (shareType == 1) {
                app.addRequestQueue(1002, request, this);
            }
        }
    }

    RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String result) {
            // Sharing needs a JSON object whose status is 1 and whose "yueban" entry provides the
            // title, url, content and logo. The logo is prefixed with IMG_ROOT to form the share
            // image.
            JSONObject resultObj = (JSONObject) JSON.parse(result);
            boolean posted = false;
            if (resultObj != null) {
                int status = resultObj.getInteger("status");
                if (status == 1) {
                    Yueban yueban = resultObj.getObject("yueban", Yueban.class);
                    shareTitle = yueban.getTitle();
                    shareUrl = yueban.getUrl();
                    shareText = yueban.getContent();
                    shareImage = Constants.IMG_ROOT + yueban.getLogo();
                    posted = true;
                }
            }
            // Sharing only opens once the post was created and the share fields were filled.
            if (!posted) {
                return;
            }
            // The what value is the request code chosen in partnerPost, so the share goes to the
            // target of the button that was tapped.
            switch (what) {
                case 1001:
                    share_WxFriend();
                    break;
                case 1002:
                    share_CircleFriend();
                    break;
            }
        }


        @Override
        protected void onError(int what, int errorCode, String errorMsg) {
        }
    };

    @Override
    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
        super.onComplete(arg0,arg1,arg2);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
