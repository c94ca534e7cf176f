/*
 * Shows the confirmation form for a Pay passed in the "pay" extra. The form has a name, a unit
 * price, a quantity picker limited to the item's min and max, a computed total and a phone field.
 * The phone is prefilled from the saved "pay_phone_number" preference, or failing that from the
 * user's login name when it looks like a mobile number. A submit that passes validation copies
 * count, total and phone into the Pay, saves the phone and queues a pay request without a voucher.
 * onCreate needs the Pay before initViews, because the picker range comes from it.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvavo.zhima.Navigator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.net.http.HttpRequest;
import com.renvavo.zhima.net.http.ResponseListener;
import com.renvavo.zhima.ui.widget.MyNumberPicker;
import com.renvavo.zhima.util.RequestFactory;
import com.renvavo.zhima.util.SessionManager;
import com.renvavo.zhima.util.StringUtils;

import java.util.Locale;

/**
 * 统一处理所有预定确认订单
 *
 */
public class OrderComfirmActivity extends BaseActivity implements View.OnClickListener {

	private TextView ticketNameView,priceView;
	MyNumberPicker numberPicker;
	TextView totalView;
	private EditText phoneEdit;
	private Button submitButton;
	Pay pay;
	/**
	 * Holds either a two-decimal total or, if parsing failed, the raw unit price; it is copied
	 * into the Pay on submit.
	 */
	String totalPrice;
	/**
	 * 请求预定
	 */
	private void submitOrder(final Pay pay) {
		// 存储手机号码到本地,用于下次订单显示
		app.getPublicPreference().edit().putString("pay_phone_number", pay.getPhone()).commit();
		// Voucher id 0 is passed because this screen offers no voucher choice.
		HttpRequest request = RequestFactory.getPayPreRequest(pay, 0,payCallback);
		app.addRequestQueue(1001, request, OrderComfirmActivity.this);
	}
	
	/**
	 * Created during field initialisation, before onCreate, so the callback holds this activity
	 * from the start.
	 */
	private ResponseListener<String> payCallback = new PayPreCallback(this);
	
	private void initViews() {
		titleView.setText("提交订单");
		leftButton.setVisibility(View.VISIBLE);

		ticketNameView = (TextView) findViewById(R.id.ticket_name);
		priceView = (TextView) findViewById(R.id.coupon_price);
		numberPicker = (MyNumberPicker) findViewById(R.id.np_order);
		// The picker is limited to pay's minT..maxT.
		numberPicker.setNumberRegion(pay.getMinT(), pay.getMaxT());
		totalView = (TextView) findViewById(R.id.total_price);

		phoneEdit = (EditText) findViewById(R.id.phone_number);
		submitButton = (Button) findViewById(R.id.input_finish);
	}

	private void bindData() {
		ticketNameView.setText(pay.getPolicyName());
		priceView.setText(pay.getTcPrice()+"元");
		try {
			// Locale.US keeps '.' as the decimal mark. For example, a unit price of "12.5" with 3
			// on the picker gives "37.50".
			totalPrice=String.format(Locale.US, "%.2f", Float.valueOf(pay.getTcPrice())*numberPicker.getNumber());
		} catch (Exception e) {
			totalPrice = pay.getTcPrice();
			submitButton.setEnabled(false);
			Navigator.showToastShort(this, "票价数据异常,暂时无法购买");
		}
		// The phone is prefilled only in the else branch, so an empty total skips the prefill.
		if (StringUtils.isEmpty(totalPrice)) {
			totalView.setText(pay.getTcPrice());
		} else {
			totalView.setText(totalPrice+"元");
			// 从本地获取电话号码
			String phone = app.getPublicPreference().getString("pay_phone_number", "");
			// A previously saved phone takes priority over the login name.
			if (!TextUtils.isEmpty(phone)) {
				phoneEdit.setText(phone);
			}else {
				// 从个人信息提取电话号码
				User user = SessionManager.getUser();
				// The login name is used only when it passes the mobile-number check.
				if (!TextUtils.isEmpty(user.getLoginName()) && StringUtils.isMobile(user.getLoginName())) {
					phoneEdit.setText(user.getLoginName());
				}
			}
		}
	}

	private void bindListeners() {
		submitButton.setOnClickListener(this);
		numberPicker.setOnNumberChangeListener(new NumberChangeListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_finish:
			// An empty phone and a malformed phone each show a toast and send nothing.
			if (TextUtils.isEmpty(phoneEdit.getText())) {
				Navigator.showToastShort(this, "请填写手机号码");
			}else if (!StringUtils.isMobile(phoneEdit.getText())) {
				Navigator.showToastShort(OrderComfirmActivity.this, "请填写正确的手机号码");
			} else{
				// The count is taken from the picker at the moment of submit and stored as a
				// string.
				pay.setCount(String.valueOf(numberPicker.getNumber()));
				pay.setTotalPrice(totalPrice);
				pay.setPhone(phoneEdit.getText().toString());
				submitOrder(pay);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		pay = (Pay) getIntent().getSerializableExtra("pay");
		initHeader();
		initViews();
		bindListeners();
		bindData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
