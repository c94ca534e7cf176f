/*
 * Lets the user ask for a refund on the Order passed in the "order" extra: choose a count from 1
 * up to the order's refund number, pick one of four reasons and submit. onCreate reads the order
 * and then calls initViews, bindListeners and initData in that order, because initData needs both
 * the order and the views. onClick keeps the four reason buttons mutually exclusive by hand and
 * records the chosen reason text; submitRefund posts the order id, count, reason and user rid.
 * Whatever the server replies, responseListener toasts, sets result 0x002 and finishes.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvavo.zhima.ApiConfig;
import com.renvavo.zhima.Navigator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Order;
import com.renvavo.zhima.b.SessionManager;
import com.renvavo.zhima.e.b.ResponseListener;
import com.renvavo.zhima.e.b.HttpRequest;
import com.renvavo.zhima.ui.widget.MyNumberPicker;

public class RefundActivity extends BaseActivity implements OnClickListener {

	private TextView titleView;

	private CheckBox agreeCheckBox;
	private RadioButton wrongBuyRadio;
	private RadioButton noTimeRadio;
	private RadioButton tooPricyRadio;
	private RadioButton otherRadio;
	private Button submitButton;

	private Order order;

	TextView totalPriceView;
	private MyNumberPicker numberPicker;

	private String reason;

	/**
	 * The reply's content is not read; any response is treated as an accepted request.
	 */
	ResponseListener<String> responseListener = new ResponseListener<String>() {

		@Override
		public void onResponse(String response) {
			Navigator.showToastShort(RefundActivity.this, "退款申请已提交, 请等待所预订场所的处理");
			setResult(0x002);
			finish();
		}
	};

	private void initViews() {
		super.initTitleBar();
		leftView.setVisibility(View.VISIBLE);
		titleText.setText("退款");

		agreeCheckBox = (CheckBox) findViewById(R.id.AgreeCheckBox);
		wrongBuyRadio = (RadioButton) findViewById(R.id.WrongBuyRadio);
		noTimeRadio = (RadioButton) findViewById(R.id.NoTimeRadio);
		tooPricyRadio = (RadioButton) findViewById(R.id.TooPricyRadio);
		otherRadio = (RadioButton) findViewById(R.id.OtherRadio);
		submitButton = (Button) findViewById(R.id.submitButton);
		totalPriceView = (TextView) findViewById(R.id.totalPriceView);
		titleView = (TextView) findViewById(R.id.refundTitleView);
		numberPicker = (MyNumberPicker) findViewById(R.id.numberPicker);
	}

	/**
	 * The agree box is made non-clickable, and submit stays disabled until initData has set up the
	 * price and the picker range.
	 */
	private void bindListeners() {
		noTimeRadio.setOnClickListener(this);
		otherRadio.setOnClickListener(this);
		tooPricyRadio.setOnClickListener(this);
		wrongBuyRadio.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		agreeCheckBox.setClickable(false);
		submitButton.setClickable(false);
	}
	
	/**
	 * The count comes from the number picker and the reason is the text stored by the last reason
	 * button tapped.
	 */
	private void submitRefund() {
		HttpRequest request = new HttpRequest(1, ApiConfig.BASE_URL + "order/refund.do?", responseListener);
		request.putParams("orderid", order.getOid());
		request.putParams("num", Integer.valueOf(numberPicker.getNumber()));
		request.putParams("reason", reason);
		request.putParams("rid", SessionManager.getUser().getRid());
		appContext.addRequestQueue(1001, request, responseListener);
	}

	// 初始化数据
	public void initData() {
		// The total is the count times the unit price, recomputed on each picker change; with a
		// refund number of 3 and a price of 12.5 the view starts at "37.5". The picker is limited
		// to 1 through the order's refund number.
		titleView.setText(order.getTitle());
		int refundNum = order.getRefundNum();
		final double doubleValue = Double.valueOf(order.getPrice());
		totalPriceView.setText("" + refundNum * doubleValue);
		numberPicker.setOnNumberChangeListener(refundNum, new MyNumberPicker.OnNumberChangeListener() {

			@Override
			public void onNumberChanged(int n) {
				totalPriceView.setText("" + n * doubleValue);
			}
		});
		numberPicker.setNumberRegion(1, order.getRefundNum());
		submitButton.setClickable(true);
	}

	/**
	 * Tapping a reason button unchecks the other three and stores its reason text.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.WrongBuyRadio:
				noTimeRadio.setChecked(false);
				tooPricyRadio.setChecked(false);
				otherRadio.setChecked(false);
				reason = "买多了/买错了";
				break;
			case R.id.NoTimeRadio:
				wrongBuyRadio.setChecked(false);
				tooPricyRadio.setChecked(false);
				otherRadio.setChecked(false);
				reason = "没时间消费";
				break;
			case R.id.TooPricyRadio:
				noTimeRadio.setChecked(false);
				wrongBuyRadio.setChecked(false);
				otherRadio.setChecked(false);
				reason = "太贵了";
				break;
			case R.id.OtherRadio:
				noTimeRadio.setChecked(false);
				tooPricyRadio.setChecked(false);
				wrongBuyRadio.setChecked(false);
				reason = "其他原因";
				break;
			case R.id.submitButton:
				// Submission requires one reason button to be checked; otherwise only a toast is
				// shown.
				if (noTimeRadio.isChecked() || tooPricyRadio.isChecked() || otherRadio.isChecked() || wrongBuyRadio.isChecked()){
					submitRefund();
				} else {
					Navigator.showToastShort(appContext, "请选择原因哦...");
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);

		order = (Order) getIntent().getSerializableExtra("order");
		initViews();
		bindListeners();
		initData();

	}

}
