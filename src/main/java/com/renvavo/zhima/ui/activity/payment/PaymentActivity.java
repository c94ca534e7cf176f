/*
 * Confirms an order carried in the "pay" intent extra, lets the user apply the wallet balance and
 * one voucher, and pays through Alipay or WeChat. onCreate fills the order fields and sends the
 * voucher list request; its reply (code 1003) sets the balance and builds one check box per
 * voucher, after which onCheckedChanged recomputes the amount due. The chosen pay type lives in
 * mPayType and the chosen voucher in vid, and pay() reads both. Alipay runs in three steps through
 * the shared listener and mHandler: pre-order request 1001, the SDK payment on a worker thread,
 * then verification request 1002, whose success opens the result screen.
 */
package com.renvavo.zhima.ui.activity.payment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.AppException;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.bean.Vouchers;
import com.renvavo.zhima.common.AliResult;
import com.renvavo.zhima.common.AlipayUtil;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.PayUtil;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.widget.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private Activity activity;
    private LoadingDialog loadDialog;

    // 商品名称和内容及订单内容
    private TextView orderNameTV, orderPriceTV, countTV, totalpriceTV;
    private Button payBTN;
    private RadioGroup vouchers;
    private CompoundButton.OnCheckedChangeListener checkListener;
    private List<CheckBox> buttons;
    private View vPayTypeAlipay = null;
    private View vPayTypeWXpay = null;
    /**
     * 0 selects Alipay and 1 WeChat, matching the row cases in onClick and the branches in pay();
     * it starts at 0.
     */
    private int mPayType = 0;
    /**
     * Id of the chosen voucher, 0 when no box is checked; it goes out with both payment paths.
     */
    private int vid = 0;
    /**
     * Pieces concatenated into the price summary; walletString stays empty when the balance is not
     * positive, and voucherString is set only once a voucher is checked.
     */
    private String totalPriceString = "";
    private String originalPriceString = "";
    private String walletString = "";
    private String voucherString = "";
    private String leftPrice = "";
    private Pay pay;
    /**
     * Wallet balance from the voucher reply; it stays null until request 1003 returns a balance,
     * and onCheckedChanged reads it.
     */
    private Double balance;
    /**
     * Parsed vouchers; each check box id equals its index in this list, and onCheckedChanged
     * relies on that.
     */
    private List<Vouchers> data;
    /**
     * Decoded url from the Alipay pre-order reply, passed to the result screen after request 1002
     * succeeds.
     */
    private String payMent;
    private static final int RQF_PAY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        activity = this;
        loadDialog = new LoadingDialog(this, R.style.loading_dialog);
        // The order must arrive as a serializable "pay" extra; initData, both payment paths and
        // the voucher request all dereference it.
        pay = (Pay) getIntent().getSerializableExtra("pay");
        initActionBar();
        initView();
        // Needs the views found by initView, and it points checkListener at this activity before
        // any voucher box is built.
        initListener();
        initData();
        // Runs last so the reply can fill totalpriceTV and the vouchers group that initView has
        // already found.
        ayncVoucher();
    };

    public void initView() {
        actionbarTitle.setText("确认订单");
        leftIV.setVisibility(View.VISIBLE);
        orderNameTV = (TextView) findViewById(R.id.order_content);
        orderPriceTV = (TextView) findViewById(R.id.order_price);
        countTV = (TextView) findViewById(R.id.tv_order_count);
        totalpriceTV = (TextView) findViewById(R.id.order_totalPrice);
        payBTN = (Button) findViewById(R.id.pay_btn);
        vouchers = (RadioGroup) findViewById(R.id.vouchers);
        buttons = new ArrayList<CheckBox>();
        vPayTypeAlipay = findViewById(R.id.rl_pay_type_alipay);
        vPayTypeWXpay = findViewById(R.id.rl_pay_type_wxpay);
    }

    private void initListener() {
        payBTN.setOnClickListener(this);
        checkListener = this;
        vPayTypeAlipay.setOnClickListener(this);
        vPayTypeWXpay.setOnClickListener(this);
    }

    private void initData() {
        orderNameTV.setText(pay.getPolicyName());
        orderPriceTV.setText(pay.getTcPrice() + "元");
        countTV.setText(pay.getCount());
        totalpriceTV.setText(pay.getTotalPrice() + "元");
    }

    public void ayncVoucher() {

        // The query carries the saved article id, user id and rid, unit price, pid and count; the
        // reply holds both the balance and the voucher list.
        String urlString = Constants.API_ROOT + "voucher/list.do?" + "aid="
                + app.getPrivatePreference().getString("article", "") + "&uid="
                + TokenUtils.getUser().getUserId() + "&rid="
                + TokenUtils.getUser().getRid() + "&price="
                + pay.getTcPrice() + "&pid=" + pay.getPid() + "&num="
                + pay.getCount();
        StringRequest request = new StringRequest(0, urlString, listener);
        // Code 1003 routes the reply to the voucher branch of listener.
        app.addRequestQueue(1003, request, null);

    }

    // 点击事件处理
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_pay_type_alipay:
                switchPayType(0);
                break;
            case R.id.rl_pay_type_wxpay:
                switchPayType(1);
                break;
            case R.id.pay_btn:
                pay();
                break;
            default:
                break;
        }

    }

    /**
     * With only two types, the current type tells which row's icon becomes selected; clicking the
     * row that is already chosen returns early and changes nothing.
     */
    private void switchPayType(int targetType) {
        if (mPayType == targetType)
            return;
        ImageView ivAli = (ImageView) vPayTypeAlipay.findViewById(R.id.iv_alipay_selected);
        ImageView ivWx = (ImageView) vPayTypeWXpay.findViewById(R.id.iv_wxpay_selected);
        if (mPayType == 0) {
            ivAli.setImageResource(R.drawable.pay_type_select_icon_unselected);
            ivWx.setImageResource(R.drawable.pay_type_select_icon_selected);
        } else if (mPayType == 1) {
            ivAli.setImageResource(R.drawable.pay_type_select_icon_selected);
            ivWx.setImageResource(R.drawable.pay_type_select_icon_unselected);
        }
        mPayType = targetType;
    }

    private void pay() {
        if (mPayType == 0) {
            loadDialog.show();
            // The Alipay path only fetches the signed order info here (code 1001); the SDK call
            // happens in listener when that reply has status 1.
            StringRequest request = AlipayUtil.getPayPreRequest(pay, vid, listener);
            app.addRequestQueue(1001, request, this);
        } else if (mPayType == 1) {
            loadDialog.show();
            // 微信支付接口
            String rid = TokenUtils.getUser().getRid();
            String pid = pay.getPid();
            String aid = AppContext.getInstance().getPrivatePreference().getString("article", "");
            String uid = TokenUtils.getUser().getUserId();
            String orderTitle = pay.getPolicyName();
            String totalFee = pay.getTotalPrice();
            String phone = pay.getPhone();
            // Shadows the field as a string so it can go into the parameter map; 0 means no
            // voucher.
            String vid = this.vid + "";
            String num = pay.getCount();
            Map<String, String> map = new HashMap<String, String>();
            map.put("rid", rid);
            map.put("pid", pid);
            map.put("aid", aid);
            map.put("uid", uid);// 用户id
            map.put("orderTitle", orderTitle);// 商品名称
            map.put("totalFee", totalFee);// 消费总额
            map.put("phone", phone);// 选中的手机号码
            map.put("vid", vid);// vid（代金券id）
            map.put("num", num);// 消费数量
            // PayUtil toggles the loading dialog through onPayProgress and reports a final status,
            // where 0 counts as success.
            PayUtil.IPayListener wxpayListener = new PayUtil.IPayListener() {
                @Override
                public void onPayProgress(boolean on) {
                    if (on) loadDialog.show(); else loadDialog.cancel();
                }
                @Override
                public void onPay(int status, String msg, PayUtil pu) {
                    loadDialog.cancel();
                    afterWXPay(status == 0, msg, pu);
                }
            };
            PayUtil.doPay(mPayType, this, map, wxpayListener);
        }
    }

    /**
     * On success it copies count, price, order id, password and title from the WeChat order info
     * into pay, so the result screen shows the values the server returned.
     */
    private void afterWXPay(boolean success, String tip, PayUtil pu) {
        if (success) {
            pay.setCount(pu.getWXPayOrderInfo().mNum);
            pay.setTotalPrice(pu.getWXPayOrderInfo().mPrice);
            pay.setOrderId(pu.getWXPayOrderInfo().mOrderId);
            pay.setPwd(pu.getWXPayOrderInfo().mOrderPwd);
            pay.setTitle(pu.getWXPayOrderInfo().mOrderTitle);

            UIHelper.startPaymentResultActivity(activity, pay, null);
            finish();
        } else {
            UIHelper.showToastLong(this, TextUtils.isEmpty(tip) ? "支付未完成" : tip);
        }
    }

    /**
     * Shared by the voucher, Alipay pre-order and Alipay verification requests; the code passed to
     * addRequestQueue picks the branch.
     */
    private RequestListener<String> listener = new RequestListener<String>() {
        protected void onSuccess(int what, java.lang.String response) {
            JSONObject resultObj = null;
            try {
                // A parse failure leaves resultObj null, and each branch then skips its handling.
                resultObj = (JSONObject) JSON.parse(response);
            } catch (Exception e) {
                AppException.json(e);
            }
            switch (what) {
            case 1001:// 支付宝请求
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.cancel();
                }
                if (resultObj != null) {
                    int status = resultObj.getInteger("status");

                    if (status == 1) {
                        final String orderInfo = resultObj.getString("info");
                        try {
                            // The url is URL-decoded and the "//order:confirm/" text is stripped
                            // before it is kept; if decoding throws, payMent keeps the raw value.
                            payMent = resultObj.getString("url");
                            payMent = URLDecoder.decode(payMent, "utf-8");
                            payMent = payMent.replace("//order:confirm/", "");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(orderInfo)) {
                            // PayTask.pay blocks until the Alipay flow ends, so it runs on a new
                            // thread and posts the result string to mHandler under SDK_PAY_FLAG.
                            final Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // 构造PayTask对象
                                    PayTask alipay = new PayTask(activity);
                                    // 调用支付接口，获取支付结果
                                    String result = alipay.pay(orderInfo);
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                    }
                    // -2 logs the user out and opens login; since -2 is not 1, the reason toast
                    // below also shows.
                    if (status == -2) {
                        app.logout();
                        UIHelper.startLoginActivity(PaymentActivity.this);
                    }
                    if (status != 1) {
                        String reason = resultObj.getString("reason");
                        UIHelper.showToastShort(app, reason);
                    }
                }
                break;
            case 1002:// 支付结果回调
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.cancel();
                }
                if (resultObj != null) {
                    if (resultObj.getInteger("status") == 1) {
                        // The payMent kept from the 1001 reply goes along as the third argument.
                        UIHelper.startPaymentResultActivity(activity, pay, payMent);
                        finish();
                    } else {
                        String reason = resultObj.getString("reason");
                        UIHelper.showToastShort(PaymentActivity.this, reason);
                    }
                }
                break;
            case 1003:// 代金券请求
                // Without a parsed reply or a balance, the total stays as first shown and no
                // voucher boxes appear.
                if (resultObj == null || resultObj.getDouble("balance") == null) {
                    break;
                }
                balance = resultObj.getDouble("balance");
                BigDecimal b1 = new BigDecimal(String.valueOf(pay
                        .getTotalPrice()));
                BigDecimal b2 = new BigDecimal(String.valueOf(balance));
                // BigDecimal built from strings avoids binary rounding: a total of "30" and a
                // balance of 5.0 give 25.0, shown as "25.0元".
                BigDecimal b = b1.subtract(b2);
                double a = b.doubleValue();
                originalPriceString = "原价" + pay.getTotalPrice();
                if(balance > 0){
                	walletString = "-红包" + String.valueOf(balance);
                }
                // A balance above the total would make the due amount negative, so it floors at
                // 0.01元; for example, a total of 30 with a balance of 40 gives -10, shown as
                // 0.01元.
                if (a < 0) {
                    leftPrice = "0.01元";
                    totalPriceString = originalPriceString + walletString
                            + "\n还需支付 " + leftPrice;
                    totalpriceTV
                            .setText(changePriceStyle(totalPriceString,
                                    leftPrice));
                } else {
                    leftPrice = String.valueOf(a) + "元";
                    totalPriceString = originalPriceString + walletString
                            + "\n还需支付 " + leftPrice;
                    totalpriceTV
                            .setText(changePriceStyle(totalPriceString,
                                    leftPrice));
                }
                // Parses the same response a second time, this time for the voucher array.
                data = ParseUtils.parseVouchers(response);
                if (data.size() == 0) {
                    vouchers.setVisibility(View.GONE);
                } else {
                    vouchers.setVisibility(View.VISIBLE);
                    for (int i = 0; i < data.size(); i++) {
                        Vouchers voucher = data.get(i);
                        CheckBox button = (CheckBox) LayoutInflater.from(
                                activity).inflate(
                                R.layout.widget_vouchers_button, null);
                        button.setText(Html.fromHtml("<font color=#31bbaf>"
                                + voucher.getTitle() + ","
                                + "</font><font color=#656565>" + "可以使用它"
                                + "</font>"));
                        // The index doubles as the view id, so onCheckedChanged can map a box back
                        // to data and buttons.
                        button.setId(i);
                        button.setPadding(10, 0, 0, 15);
                        button.setOnCheckedChangeListener(checkListener);
                        button.setChecked(false);
                        buttons.add(button);
                        vouchers.addView(button);
                    }
                }
                break;
            default:
                break;
            }
        };

        // A 1001 error closes the dialog and shows a toast; a 1002 error only closes the dialog; a
        // failed 1003 leaves the order total as first shown.
        protected void onError(int what, int responseCode, java.lang.String message) {
            switch (what) {
            case 1001:// 支付宝请求
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.cancel();
                }
                UIHelper.showToastShort(PaymentActivity.this, "支付遇到错误");
                break;
            case 1002:
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.cancel();
                }
                break;
            default:
                break;
            }
        };
    };
    static final int SDK_PAY_FLAG = 1;

    /**
     * Created without a Looper argument on the thread that constructs the activity, so results
     * posted from the pay thread are handled there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // AliResult parses the raw SDK string; its memo is shown as a toast when it is
            // present.
            AliResult result = new AliResult((String) msg.obj);
            switch (msg.what) {
            case SDK_PAY_FLAG: {
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                String resultMemo = result.memo;
                if (!TextUtils.isEmpty(resultMemo)) {
                    UIHelper.showToastShort(activity, resultMemo);
                }
                String resultContent = result.result;
                // checkSign returns null when the check fails; otherwise its first two entries
                // build the verification request.
                String[] resultInfo = result.checkSign(resultContent);
                if (resultInfo != null) {
                    StringRequest request = AlipayUtil.getPayAfterRequest(
                            resultInfo[0], resultInfo[1], listener);
                    // The dialog is shown only while the activity is still alive, because the SDK
                    // flow may outlast it.
                    if (activity != null && !activity.isFinishing()) {
                        loadDialog.show();
                    }
                    app.addRequestQueue(1002, request, this);

                } else {
                    if (AppContext.getInstance().isDebugMode()) {
                        Log.e("X", "验签失败");
                    }
                }

                break;
            }
            default:
                break;
            }
        };
    };

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        // Checking a box unchecks every other box, so at most one voucher counts; each uncheck
        // re-enters this method through the else branch, and the text set below then overwrites
        // that interim total.
        if (buttonView.isChecked()) {
            for (int i = 0; i < buttons.size(); i++) {
                if (i != buttonView.getId())
                    buttons.get(i).setChecked(false);
                else
                    buttons.get(buttonView.getId()).setChecked(true);
            }
            vid = data.get(buttonView.getId()).getVid();
            // The due amount is the total minus the balance minus the voucher price; for example,
            // 30 - 5 - 10 gives 15.0元, and anything below zero floors at 0.01元.
            BigDecimal b1 = new BigDecimal(String.valueOf(pay.getTotalPrice()))
                    .subtract(new BigDecimal(String.valueOf(balance)));
            BigDecimal b2 = new BigDecimal(String.valueOf(data.get(
                    buttonView.getId()).getPrice()));
            BigDecimal b = b1.subtract(b2);
            double a = b.doubleValue();
            voucherString = data.get(buttonView.getId()).getPrice();
            if (a < 0) {
                leftPrice = "0.01元";
                totalPriceString = originalPriceString + walletString
                        + "-代金券" + voucherString + "\n还需支付 " + leftPrice;
                totalpriceTV
                        .setText(changePriceStyle(totalPriceString, leftPrice));
            } else {
                leftPrice = String.valueOf(a) + "元";
                totalPriceString = originalPriceString + walletString
                        + "-代金券" + voucherString + "\n还需支付 " + leftPrice;

                totalpriceTV
                        .setText(changePriceStyle(totalPriceString, leftPrice));
            }
        } else {
            // Unchecking clears vid and falls back to the total minus the balance, with the same
            // 0.01 floor.
            vid = 0;
            double a = new BigDecimal(String.valueOf(pay.getTotalPrice()))
                    .subtract(new BigDecimal(String.valueOf(balance))).doubleValue();
            leftPrice = (a < 0 ? "0.01" : String.valueOf(a)) + "元";
            totalPriceString = originalPriceString + walletString
                    + "\n还需支付 " + leftPrice;
            totalpriceTV
                    .setText(changePriceStyle(totalPriceString, leftPrice));

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a dialog that is still showing when the activity goes away.
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.cancel();
        }
    }

    /**
     * Colors and shrinks the trailing due amount: both spans cover the last leftString.length()
     * characters, so with "25.0元" the final five are styled.
     */
    private SpannableString changePriceStyle(String priceString,
            String leftString) {
        SpannableString content = new SpannableString(priceString);
        content.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.text_pink)), priceString.length()
                - leftString.length(), priceString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new RelativeSizeSpan(0.8f), priceString.length()
                - leftString.length(), priceString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return content;
    }
}
