/*
 * Final confirmation for a Pay passed in the "pay" extra. It shows name, price, count and total,
 * and at creation it requests the user's vouchers with the article id, user ids, price and pid.
 * Voucher checkboxes act as a single choice. Picking one subtracts its price from the total with
 * BigDecimal and records its vid, which the pay request then sends. The same VoucherCallback
 * answers both the voucher request and the pay request, and a PaymentHandler is tied to this
 * activity.
 */
package com.renvavo.zhima.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvavo.zhima.ApiConfig;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.bean.Vouchers;
import com.renvavo.zhima.net.http.HttpRequest;
import com.renvavo.zhima.net.http.ResponseListener;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.util.RequestFactory;
import com.renvavo.zhima.util.SessionManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 同程卡，团购 以及普通支付的确认订单
 * 
 */
public class PaymentActivity extends BaseActivity implements
		android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextView policyNameView, priceView;
	private TextView countView, totalView;
	private Button payButton;
	Pay pay;
	/**
	 * 0 means no voucher is selected; the value is sent as-is with the pay request.
	 */
	private int voucherId = 0;
	Activity activity;
	RadioGroup voucherGroup;
	String selectedVoucher;
	List<Vouchers> vouchers;
	/**
	 * Holds this activity as the listener for the voucher checkboxes.
	 */
	CompoundButton.OnCheckedChangeListener checkedListener;
	List<CheckBox> checkBoxes;
	LoadingDialog loadingDialog;

	private void initListeners() {
		payButton.setOnClickListener(this);
		checkedListener = this;
	}

	private void bindData() {
		policyNameView.setText(pay.getPolicyName());
		priceView.setText(pay.getTcPrice() + "元");
		countView.setText(pay.getCount());// 注意更换数据字段
		totalView.setText(pay.getTotalPrice() + "元");// 注意更换数据字段
	}

	/**
	 * 优惠券加载
	 */
	public void ayncVoucher() {

		// The article id comes from the private preference "article" (empty if unset), and the
		// price sent is the unit price.
		String url = ApiConfig.baseUrl + "voucher/list.do" + "?aid="
				+ app.getPrivatePreference().getString("article", "") + "&uid="
				+ SessionManager.getUser().getUserId() + "&rid="
				+ SessionManager.getUser().getRid() + "&price="
				+ pay.getTcPrice() + "&pid=" + pay.getPid();

		HttpRequest request = new HttpRequest(0, url, payPreCallback);

		// Queued under key 1003 with a null third argument, unlike the pay request's 1001 with
		// this activity.
		app.addRequestQueue(1003, request, null);
	}

	/**
	 * The same listener instance serves the voucher list and the pay request.
	 */
	private ResponseListener<String> payPreCallback = new VoucherCallback(this);

	public void initView() {

		titleView.setText("确认订单");
		leftButton.setVisibility(View.VISIBLE);
		policyNameView = (TextView) findViewById(R.id.ticket_name);
		priceView = (TextView) findViewById(R.id.coupon_price);
		countView = (TextView) findViewById(R.id.tv_count);
		totalView = (TextView) findViewById(R.id.total_price);
		payButton = (Button) findViewById(R.id.make_pay);
		voucherGroup = (RadioGroup) findViewById(R.id.rg_voucher);
		checkBoxes = new ArrayList<CheckBox>();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each checkbox's view id is used as its index into both checkBoxes and vouchers, so the
		// ids must match those positions.
		if (buttonView.isChecked()) {
			// Every other box is unchecked, so only one voucher stays selected.
			for (int i = 0; i < checkBoxes.size(); i++) {
				if (i != buttonView.getId()) {
					checkBoxes.get(i).setChecked(false);
				} else {
					checkBoxes.get(buttonView.getId()).setChecked(true);
				}
			}
			voucherId = vouchers.get(buttonView.getId()).getVid();
			// Subtracting through BigDecimal built from strings avoids float rounding. For
			// example, a total of "30.00" with a voucher of 10 gives 20.0, shown as "20.0".
			double struint = new BigDecimal(String.valueOf(pay.getTotalPrice()))
					.subtract(
							new BigDecimal(String.valueOf(vouchers
									.get(buttonView.getId()).getPrice())))
					.doubleValue();
			// A negative result is shown as "0.01"; an exact 0 is not below zero and shows as
			// "0.0".
			if (struint < 0.00) {
				totalView.setText("0.01");
			} else {
				totalView.setText(String.valueOf(struint));
			}
		} else {
			// Unchecking drops the voucher and restores the original total text.
			voucherId = 0;
			totalView.setText(pay.getTotalPrice());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.make_pay:
			// Sends the currently selected voucherId, or 0 when none is chosen.
			HttpRequest request = RequestFactory.getPayPreRequest(pay,
					voucherId, payPreCallback);
			app.addRequestQueue(1001, request, this);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_confirm);
		activity = this;
		loadingDialog = new LoadingDialog(this, R.style.loading_dialog_style);
		pay = (Pay) getIntent().getSerializableExtra("pay");
		initHeader();
		initView();
		initListeners();
		bindData();
		ayncVoucher();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is cancelled after super.onDestroy if it is still showing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
	}

	Handler handler = new PaymentHandler(this);
}
