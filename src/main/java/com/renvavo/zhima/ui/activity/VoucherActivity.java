/*
 * Shows a voucher amount, stored as JSON under "USER_VOUCHER" in the private preferences, as a "￥"
 * figure and inside the app_voucher text. Tapping the X image closes the screen.
 */
package com.renvavo.zhima.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherActivity extends Activity {

	private TextView TVconete,TVmoney;
	public AppContext app = AppContext.getInstance();
	private String voucherStr;
	private int price;
	private ImageView IVx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_voucher_item);

		voucherStr = app.getPrivatePreference().getString("USER_VOUCHER", "");
		try {
			// A missing, malformed or price-less value throws JSONException, which is caught here,
			// so price keeps its default of 0.
			price = new JSONObject(voucherStr).getInt("price");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		initView();
	}

	public void initView() {
		TVmoney = (TextView) findViewById(R.id.text_money);
		TVconete = (TextView) findViewById(R.id.text_content);
		IVx = (ImageView) findViewById(R.id.image_x);

		TVmoney.setText("￥" + price);
		// price fills the number placeholder in the app_voucher string resource.
		String content = String.format(getString(R.string.app_voucher), price);
		TVconete.setText(content);

		IVx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				VoucherActivity.this.finish();
			}
		});
	}
}
