/*
 * Shows one order, chosen by the "oid" intent extra, and drives the refund, continue-payment,
 * booking and linked-article actions from it. onCreate sets up views, listeners and image options,
 * then requests the order detail with tag 1001. The shared listener dispatches on that tag: 1001
 * fills the screen and sets the refund button from the order status, and 1003 turns a
 * continue-payment reply into a payment screen. A tap on the top area fetches the article with tag
 * 1002 through a second listener. A refund comes back through onActivityResult with request code
 * 101, which updates the consumption-code rows in place.
 */
package com.renvavo.zhima.ui.activity.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Order;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.AlipayUtil;
import com.renvavo.zhima.common.ApiClient;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.adapter.OrderDetailAdapter;
import com.renvavo.zhima.ui.adapter.OrderStatusAdapter;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private ListView orderNumLV;

    private Activity activity;
    private ImageView orderLogo;
    private TextView orderTitle,orderPassword;

    private OrderStatusAdapter adapterStatus;
    private ArrayList<HashMap<String, Object>> data;

    /**
     * Shared image loader instance; together with the options built in onCreate it fills the order
     * logo.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private OrderDetailAdapter adapterDetail;
    /**
     * Stays null until the 1001 response parses; the click handlers and the 1003 branch read it
     * without a null check.
     */
    private Order order;
    private String orderNumber;
    /**
     * Parsed from the order's status string, and 0 when that string is empty; only 1 and 2 change
     * the refund button, and onClick uses the same two values to choose the refund or pay action.
     */
    private int orderStatus;
    private ImageView arrowIV;
    private Button refundBTN,orderBTN;
    private View topOrder;
    /**
     * Order id from the launching intent; it must be set before ayncLoadNews builds the detail URL
     * from it.
     */
    private String oid;
    private LoadingDialog loadDialog;
    private NoScrollListView orderDetialLV;
    /**
     * Row height passed to OrderStatusAdapter and reused in resetAdapterData to size the list, so
     * both must use the same value.
     */
    private final int itemHeight = 90;
    private TextView payTipsTV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        loadDialog = new LoadingDialog(this, R.style.loading_dialog);
        activity = this;
        initView();
        initListener();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_img_small) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.icon_default_img_small)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_default_img_small) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();// 构建完成

        // Read after initView but before the request, because ayncLoadNews uses it.
        oid = getIntent().getStringExtra("oid");

        ayncLoadNews();

    }

    public void initView() {
        initActionBar();
        actionbarTitle.setText("订单详情");
        leftIV.setVisibility(View.VISIBLE);

        orderTitle = (TextView)findViewById(R.id.order_title);
        orderPassword = (TextView)findViewById(R.id.order_password);

        orderLogo = (ImageView)findViewById(R.id.order_logo);
        refundBTN = (Button)findViewById(R.id.btn_refund);
        // Kept unclickable until the detail response has set order and orderStatus, which the
        // click branch depends on.
        refundBTN.setClickable(false);
        orderBTN = (Button)findViewById(R.id.btn_oredr);

        topOrder = findViewById(R.id.top_order);
        data = new ArrayList<HashMap<String, Object>>();
        adapterStatus = new OrderStatusAdapter(this,itemHeight);
        orderNumLV = (ListView) findViewById(R.id.order_num_lv);
        orderNumLV.setAdapter(adapterStatus);
        adapterDetail = new OrderDetailAdapter(this);
        orderDetialLV = (NoScrollListView)findViewById(R.id.order_detail_lv);
        orderDetialLV.setAdapter(adapterDetail);
        arrowIV = (ImageView)findViewById(R.id.icon_right);
        payTipsTV = (TextView)findViewById(R.id.pay_tips_tv);

    }

    public void initListener(){
        topOrder.setOnClickListener(this);
        refundBTN.setOnClickListener(this);
        orderBTN.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.top_order :
                onTopOrderClicked();
                break;
            case R.id.btn_refund :
                // Status 1 opens the refund screen with request code 101, handled in
                // onActivityResult. Status 2 saves the article id under "article" in the private
                // preferences, then queues a continue-payment request tagged 1003. Any other
                // status does nothing.
                switch (orderStatus){
                    case 1 :
                        UIHelper.startRefundActivityForResult(activity, order, 101);
                        break;
                    case 2 :
                        app.getPrivatePreference().edit().putString("article", order.getAid()).commit();
                        StringRequest requestFefund =  AlipayUtil.getPayContinueRequest(order.getOid(), listener);
                        app.addRequestQueue(1003, requestFefund, this);
                        break;
                }
                break;
            case R.id.btn_oredr :
                UIHelper.startWebActivity(activity, "预约", order.getBookUrl());
                break;
        }

    }

    /**
     * Does nothing before the order loads. Location orders only hide the arrow; other orders
     * request the article info with the current user's rid and uid as query parameters.
     */
    private void onTopOrderClicked(){
        if(order!=null){
            if(order.getIsLocation().equals("yes")){
                arrowIV.setVisibility(View.INVISIBLE);
            }else{
                loadDialog.show();
                String url = Constants.API_ROOT + "info/" +order.getAid() + ".do";
                Map<String, Object> map = new HashMap<String, Object>();
                User user = TokenUtils.getUser();
                map.put("rid", user.getRid());
                map.put("uid", user.getUserId());
                url = ApiClient._MakeURL(url, map);
                // Tagged 1002 but routed to ListenerOfArticalInfo, so the shared listener's 1002
                // branch does not handle this request.
                StringRequest request = new StringRequest(0, url, ListenerOfArticalInfo);
                app.addRequestQueue(1002, request, this);
            }
        }
    }


    /**
     * Rebuilds one row per consumption code, each labelled "消费码:" plus a 1-based index, with the
     * password and status description taken from the matching pwdArray entry. It assumes pwdArray
     * has at least num entries.
     */
    public void resetAdapterData(int num){
        // Removing the list from itself empties it, so rows from an earlier call are not kept.
        data.removeAll(data);
        for(int i =0;i<num;i++){
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("count", "消费码:" + (i+1));
            hashMap.put("num", ((HashMap) order.getPwdArray().get(i)).get("password"));
            hashMap.put("status", ((HashMap) order.getPwdArray().get(i)).get("statusDesc"));
            data.add(hashMap);
        }
        adapterStatus.resetData(data);

        int totalHeight;
        // Gives the list an explicit height that fits exactly num rows and the dividers between
        // them. For example, 3 rows with a 2-pixel divider give 3*90 + 2*2 = 274, and num 0 gives
        // 0 because Math.max keeps the divider count from going negative.
        totalHeight = num * itemHeight + orderNumLV.getDividerHeight() * Math.max(0, num - 1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, totalHeight);
        orderNumLV.setLayoutParams(params);
    }

    public void ayncLoadNews() {
        loadDialog.show();
        String url = UserApi.getOrderDetailUrl(oid);
        StringRequest request = new StringRequest(0, url, listener);
        app.addRequestQueue(1001, request, this);
    }

    /**
     * Handles the detail (1001), article (1002) and continue-payment (1003) replies, told apart by
     * the tag passed to addRequestQueue.
     */
    RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int what, String response) {
            switch (what) {
                case 1001:
                    order = ParseUtils.parseOreder(response);
                    // A failed parse leaves order null, so the refund button stays unclickable and
                    // only the toast is shown.
                    if (order == null) {
                        loadDialog.cancel();
                        UIHelper.showToastShort(app, "服务器错误，请稍后再试");
                    } else {
                        orderTitle.setText(order.getTitle());
                        orderPassword.setText(order.getPassword());
                        // the order number is the first 19 characters of the oid
                        if (!TextUtils.isEmpty(order.getOid()))
                            orderNumber = order.getOid().substring(0,19);
                        // getIsLocation is compared as a string, so any value other than "yes"
                        // keeps the arrow and lets a top-area tap fetch the article.
                        if(order.getIsLocation().equals("yes"))
                        {
                            arrowIV.setVisibility(View.INVISIBLE);
                        }

                        // The booking button is shown only when the order has a booking URL, which
                        // onClick later opens in the web screen.
                        if (!TextUtils.isEmpty(order.getBookUrl()))
                        {
                            orderBTN.setVisibility(View.VISIBLE);
                        }

                        imageLoader.displayImage(Constants.IMG_ROOT + order.getLogo(), orderLogo, options);
                        resetAdapterData(order.getNum());
                        adapterDetail.resetData((ArrayList) order.getAttrs());
                        String status = order.getStatus();
                        // An empty status becomes "0" before parsing, which leaves the refund
                        // button in its initial state.
                        orderStatus = Integer.parseInt(TextUtils.isEmpty(status)?"0":status);
                        switch (orderStatus){
                            case 1:
                                refundBTN.setVisibility(View.VISIBLE);
                                refundBTN.setText("申请退款");
                                break;
                            case 2:
                                payTipsTV.setVisibility(View.VISIBLE);
                                refundBTN.setVisibility(View.VISIBLE);
                                refundBTN.setText("完成支付");
                                break;
                        }
                        // Enabled only after orderStatus is known; onActivityResult disables it
                        // again once a refund is pending.
                        refundBTN.setClickable(true);
                        loadDialog.cancel();
                    }
                    break;
                case 1002 :
                    Article act = ParseUtils.parseArticle(response);
                    if(act!=null){
                        act.setIsRead(true);
                        UIHelper.startActDetailActivity(activity, act);
                    }
                    break;
                case 1003 :
                    Pay pay = ParseUtils.paresePay(response,app);
                    if (pay != null) {
                        pay.setTotalPrice(order.getTotalFee());
                        pay.setPolicyName(order.getOrderTitle());
                        pay.setCount(Integer.toString(order.getNum()));
                        // Unit price is the total fee divided by the number of codes; for example,
                        // a total of "100" over 4 codes gives 25.0, passed on as "25.0".
                        float tcPrice = Float.parseFloat(order.getTotalFee()) / order.getNum();
                        pay.setTcPrice(String.valueOf(tcPrice));
                        UIHelper.startPaymentActivity(activity, pay);
                    }
                    break;
            }
        }

        @Override
        protected void onError(int what, int code, String message) {
            if(what==1001)
                loadDialog.cancel();
            if (code == ERROR_NETWORK) {
                UIHelper.showToastLong(app, "网络不给力啊");
            }
        }
    };

    RequestListener<String> ListenerOfArticalInfo = new RequestListener<String>() {

        @Override
        protected void onSuccess(int what, String response) {
            // Closes the dialog that onTopOrderClicked opened, on success and on error alike.
            loadDialog.cancel();
            Article act = ParseUtils.parseArticle(response);
            if(act!=null){
                act.setIsRead(true);
                UIHelper.startActDetailActivity(activity, act);
            }
        }

        @Override
        protected void onError(int what, int code, String message) {
            loadDialog.cancel();
            if (code == ERROR_NETWORK) {
                UIHelper.showToastLong(app, "网络不给力啊");
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    ArrayList<HashMap<String, Object>> temp = (ArrayList<HashMap<String, Object>>)intent.getSerializableExtra("pwdArray");

                    // Matches each row to returned entries by comparing the row's code with the
                    // returned password, and copies the new status onto the row; rows with no
                    // match keep their old status.
                    for(int i =0;i<data.size();i++){
                        for(int j=0;j<temp.size();j++){
                            if(data.get(i).get("num").equals(temp.get(j).get("password")))
                            {
                                data.get(i).put("status",temp.get(j).get("status"));
                            }
                        }
                    }
                    adapterStatus.resetData(data);
                    // After a refund request the button is disabled, greyed and relabelled "退款中",
                    // so the same codes cannot be sent for refund again from this screen.
                    refundBTN.setClickable(false);
                    refundBTN.setBackgroundColor(getResources().getColor(R.color.text_gray));
                    refundBTN.setText("退款中");
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }



    @Override
    protected void onDestroy() {
        // Cancels a dialog that is still showing, so it does not outlive the activity's window.
        if (loadDialog!= null && loadDialog.isShowing())
            loadDialog.cancel();
        super.onDestroy();
    }
}
