/*
 * Lets the user ask for a refund on the Order passed in the intent. The screen shows the order
 * title and a running total of unit price times the chosen quantity, and it takes one reason from
 * four radio buttons. It POSTs the order id, quantity, reason and rid to the refund endpoint under
 * request id 1001. The shared listener handles the reply: on status 1 it hands the parsed pwdArray
 * back to the caller with RESULT_OK and finishes. onCreate must read the order before initData,
 * because initData dereferences it.
 */
package com.renvavo.zhima.ui.activity.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Order;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.MyNumberPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RefundActivity extends BaseActivity implements
		View.OnClickListener {
	private CheckBox refundCb;
	private RadioButton wrongRb, notimeRb, expensiveRb, qitaRb;
	private Button btnSubmit;
	private Order order;
	private TextView sumTv, nameTv;
	private MyNumberPicker number;
	private LoadingDialog loadingDialog;
	private String commitReason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);
		// The extra must hold a serialized Order; initData and submit both read from it without a
		// null check.
		order = (Order) getIntent().getSerializableExtra("order");
		initView();
		initListener();
		initData();
	}

	private void initView() {
		initActionBar();
		leftIV.setVisibility(View.VISIBLE);
		actionbarTitle.setText("退款");
		refundCb = (CheckBox) findViewById(R.id.check_refund);
		wrongRb = (RadioButton) findViewById(R.id.wrong);
		notimeRb = (RadioButton) findViewById(R.id.notime);
		expensiveRb = (RadioButton) findViewById(R.id.expensive);
		qitaRb = (RadioButton) findViewById(R.id.qita);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		sumTv = (TextView) findViewById(R.id.text_sum);
		nameTv = (TextView) findViewById(R.id.text_name);
		number = (MyNumberPicker) findViewById(R.id.edit_number);
		loadingDialog = new LoadingDialog(this, R.style.loading_dialog);
	}

	private void initListener() {
		notimeRb.setOnClickListener(this);
		qitaRb.setOnClickListener(this);
		expensiveRb.setOnClickListener(this);
		wrongRb.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		// Submit stays unclickable until initData has set up the picker and total. refundCb is
		// never made clickable here.
		refundCb.setClickable(false);
		btnSubmit.setClickable(false);
	}

	public void initData() {
		nameTv.setText(order.getTitle());

		final int num = order.getRefundNum();
		// Double.valueOf throws NumberFormatException if the price string is not numeric.
		final double price = Double.valueOf(order.getPrice());
		// Initial total is the full refundable quantity times the price; e.g. refundNum 3 and
		// price "12.5" give "37.5".
		sumTv.setText("" + num * price);
		// The listener recomputes the total on every picker change, using the same price captured
		// above.
		number.setOnNumberChangeListener(num,
				new MyNumberPicker.OnNumberChangeListener() {
					@Override
					public void onChangeListener(int currentNum) {
						sumTv.setText("" + price * currentNum);
					}
				});
		// Keeps the quantity between 1 and the order's refundable count, so no more units can be
		// refunded than allowed.
		number.setNumberRegion(1, order.getRefundNum());
		btnSubmit.setClickable(true);
	}

	@Override
	protected void onDestroy() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Each reason click unchecks the other three so at most one stays checked, and it stores
		// the text that submit sends as the reason.
		switch (view.getId()) {
		case R.id.wrong:
			notimeRb.setChecked(false);
			expensiveRb.setChecked(false);
			qitaRb.setChecked(false);
			commitReason = "买多了/买错了";
			break;
		case R.id.notime:
			wrongRb.setChecked(false);
			expensiveRb.setChecked(false);
			qitaRb.setChecked(false);
			commitReason = "没时间消费";
			break;
		case R.id.expensive:
			notimeRb.setChecked(false);
			wrongRb.setChecked(false);
			qitaRb.setChecked(false);
			commitReason = "太贵了";
			break;
		case R.id.qita:
			notimeRb.setChecked(false);
			expensiveRb.setChecked(false);
			wrongRb.setChecked(false);
			commitReason = "其他原因";

			break;
		case R.id.btn_submit:
			// Submit checks the buttons' checked state rather than commitReason, so nothing is
			// sent until some reason is selected.
			if (!notimeRb.isChecked() && !expensiveRb.isChecked()
					&& !qitaRb.isChecked() && !wrongRb.isChecked()) {
				UIHelper.showToastShort(app, "请选择原因哦...");
				return;
			}
			submit();
			break;
		}
	}

	/**
	 * A single listener serves this screen; only responses tagged 1001, the id used in submit, are
	 * acted on.
	 */
	RequestListener<String> listener = new RequestListener<String>() {

		@Override
		protected void onSuccess(int what, String response) {
			switch (what) {
			case 1001:
				// The dialog shown in submit is dismissed before the response is parsed, whatever
				// the outcome.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
				JSONObject resultObj = (JSONObject) JSON.parse(response);
				if (resultObj != null) {
					int status = resultObj.getInteger("status");
					String reason = resultObj.getString("reason");
					// Only status 1 returns data to the caller and closes the screen; any other
					// status leaves the user here to try again.
					if (status == 1) {
						String jsonString = resultObj.getString("pwdArray");
						List<HashMap<String, Object>> pwdArray = JSON.parseObject(
								jsonString, new TypeReference<List<HashMap<String, Object>>>(){});
						Intent intent=new Intent();
						// The ArrayList cast makes the list Serializable so the Serializable
						// overload of putExtra is chosen.
						intent.putExtra("pwdArray", (ArrayList) pwdArray);
						setResult(RESULT_OK, intent);
					    finish();
					}
					// The server's reason text is toasted for both success and failure statuses.
					UIHelper.showToastShort(app, reason);
				}
				break;
			}
		}

		@Override
		protected void onError(int what, int errorCode, String message) {
			// Any failure of the refund request dismisses the dialog and shows the not-connected
			// message, whatever the error code.
			if (what == 1001) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
				UIHelper.showToastShort(RefundActivity.this,
						getString(R.string.network_not_connected));
			}
		}

	};

	private void submit() {
		// Shown before queuing. The listener's success and error paths cancel it, and so does
		// onDestroy if the activity goes away first.
		loadingDialog.show();
		// method 1 = POST
		StringRequest request = new StringRequest(1, Constants.API_ROOT
				+ "order/refund.do?", listener);
		request.putParams("orderid", order.getOid());
		// Sends the picker's current value, which setNumberRegion keeps between 1 and the
		// refundable count.
		request.putParams("num", number.getNumber());
		request.putParams("reason", commitReason);
		request.putParams("rid", TokenUtils.getUser().getRid());
		// The 1001 passed here is the "what" the listener switches on.
		app.addRequestQueue(1001, request, listener);
	}

}
