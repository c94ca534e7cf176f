/*
 * Confirms a purchase of one Pay item. The user chooses a quantity within the item's limits,
 * enters a phone number, and submits an order request whose reply decides the next screen. The
 * total price is recomputed from the item's price string and the picker count on creation, on each
 * count change and again on submit. Submitting writes count, total and phone into the Pay, stores
 * the phone for prefill, and queues a request tagged 1001. The listener handles that reply by
 * opening payment, sending the user to login, or showing the server's reason.
 */
package com.renvavo.zhima.ui.activity.payment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.AppException;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.AlipayUtil;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.widget.MyNumberPicker;

import java.util.Locale;

public class OrderComfirmActivity extends BaseActivity implements View.OnClickListener {

	private Pay pay;

	private TextView orderNameTV;
	private TextView orderPriceTV;
	private MyNumberPicker countNP;
	private TextView totalpriceTV;
	private EditText telNumET;
	private Button sumbitBT;
	/**
	 * Holds the last total as a "%.2f" string, or the raw price string as a fallback. It is
	 * rewritten by initData, the picker listener and submit.
	 */
	private String totalprice;
	private TextView noRefoundTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order_confirm);

		pay = (Pay) getIntent().getSerializableExtra("pay");

		initActionBar();

		initView();

		// initView must run before both initListener and initData, because they use countNP and
		// the text views it looks up.
		initLisnener();

		initData();
	}



	private void initView() {

		actionbarTitle.setText("提交订单");
		leftIV.setVisibility(View.VISIBLE);


		orderNameTV = (TextView) findViewById(R.id.order_content);
		orderPriceTV = (TextView) findViewById(R.id.order_price);
		countNP = (MyNumberPicker) findViewById(R.id.numpicker_order_count);
		// The quantity can only range between the item's minT and maxT.
		countNP.setNumberRegion(pay.getMinT(),pay.getMaxT());
		totalpriceTV = (TextView) findViewById(R.id.order_totalPrice);
		telNumET = (EditText) findViewById(R.id.phonenum_et);
		sumbitBT = (Button) findViewById(R.id.order_button);
		noRefoundTV = (TextView) findViewById(R.id.no_refound_tv);

	}

	private void initData() {
		orderNameTV.setText(pay.getPolicyName());
		orderPriceTV.setText(pay.getTcPrice() + "元");
		try {
			// The price string is parsed as a float and multiplied by the count, with Locale.US
			// forcing a dot separator. For example, "12.5" × 3 gives "37.50".
			totalprice = String.format(Locale.US, "%.2f",Float.valueOf(pay.getTcPrice())*countNP.getNumber());
		} catch (Exception e) {
			// If parsing fails, the raw price string is shown, the user is warned, and prefilling
			// below still runs because totalprice is non-empty.
			totalprice = pay.getTcPrice();
			UIHelper.showToastShort(this,"票价数据异常,暂时无法购买");
		}
		if (StringUtils.isEmpty(totalprice)) {
			totalpriceTV.setText(pay.getTcPrice());
		} else {
			totalpriceTV.setText(totalprice + "元");

			// The phone saved by an earlier createOrder takes priority. Only when none is stored
			// is the logged-in user's number used.
			String payPhoneNumber = app.getPublicPreference().getString("pay_phone_number", "");

			if(!TextUtils.isEmpty(payPhoneNumber)){
				telNumET.setText(payPhoneNumber);
			}else {
				User user = TokenUtils.getUser();
				if (!TextUtils.isEmpty(user.getPhoneNum())) {
					telNumET.setText(user.getPhoneNum());
				}
			}
			// getNonRefundable() must be non-null. Only the exact value "yes" shows the notice.
			if(pay.getNonRefundable().equals("yes")){
				noRefoundTV.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initLisnener() {

		sumbitBT.setOnClickListener(this);
		countNP.setOnNumberChangeListener(new MyNumberPicker.OnNumberChangeListener() {

			@Override
			public void onChangeListener(int num) {
				try{
				totalprice = String.format(Locale.US, "%.2f",Float.valueOf(pay.getTcPrice())*countNP.getNumber());
				}catch (Exception e){
					UIHelper.showToastShort(OrderComfirmActivity.this,"票价数据异常,暂时无法购买");
				}
				if (StringUtils.isEmpty(totalprice)) {
					totalprice = pay.getTcPrice();
					totalpriceTV.setText(pay.getTcPrice());
				} else {
					totalpriceTV.setText(totalprice + "元");
				}
			}
		});
	}

	private RequestListener<String> listener = new RequestListener<String>() {

		@Override
		protected void onError(int what, int code, String message) {
			UIHelper.showToastShort(OrderComfirmActivity.this, "提交订单失败,请检查网络后重试");
		}

		@Override
		protected void onSuccess(int what, String response) {

			switch (what) {

				// The value 1001 matches the id createOrder passes to addRequestQueue.
				case 1001:
					JSONObject resultObj = null;
					try {
						resultObj = (JSONObject) JSON.parse(response);
					} catch (Exception e) {
						AppException.json(e);
					}
					if (resultObj != null) {
						int status = resultObj.getInteger("status");
						if (status == 1) {
							UIHelper.startPaymentActivity(OrderComfirmActivity.this, pay);
						}
						// A status of -2 logs the user out and opens login. It also falls into the
						// status != 1 branch below, so the reason toast shows as well.
						if (status == -2) {
							// token过期
							app.logout();
							UIHelper.startLoginActivity(OrderComfirmActivity.this);
						}
						if (status != 1) {
							UIHelper.showToastShort(app, resultObj.getString("reason"));
						}

					}
					break;

			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.order_button:

				if (TextUtils.isEmpty(telNumET.getText())) {
					UIHelper.showToastShort(this, "请填写手机号码");
				} else if (!StringUtils.isMobile(telNumET.getText())) {
					UIHelper.showToastShort(this, "请填写正确的手机号码");
				} else {

					try {
						// The total is recomputed from the current count. On failure, break exits
						// before the Pay is changed or any request is sent.
						totalprice = String.format(Locale.US, "%.2f", Float.valueOf(pay.getTcPrice()) * countNP.getNumber());
					} catch (Exception e) {
						UIHelper.showToastShort(this, "票价数据异常,暂时无法购买");
						break;
					}
					pay.setCount(String.valueOf(countNP.getNumber()));
					pay.setTotalPrice(totalprice);
					pay.setPhone(telNumET.getText().toString());
					createOrder(pay);
				}
				break;

			default:
				break;
		}
	}


	private void createOrder(Pay pay) {

		// commit() writes synchronously and happens before the request, so the number is prefilled
		// next time even if the order then fails.
		app.getPublicPreference().edit().putString("pay_phone_number", pay.getPhone()).commit();

		StringRequest request = AlipayUtil.getPayPreRequest(pay,0,listener);
		app.addRequestQueue(1001, request, this);
	}
}
