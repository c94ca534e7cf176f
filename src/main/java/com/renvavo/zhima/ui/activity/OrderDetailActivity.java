/*
 * Shows one order, identified by the "oid" extra. onCreate builds the views and listeners first,
 * then queues a detail request under a loading dialog, with OrderDetailCallback as the listener.
 * resetAdapterData rebuilds the consumption-code rows from order.getPwdArray() and sizes the list
 * to show every row. When the activity started with request code 101 returns OK, its password
 * statuses are merged into those rows and the refund button switches to a disabled "refunding"
 * state.
 */
package com.renvavo.zhima.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Order;
import com.renvavo.zhima.net.ActionUrls;
import com.renvavo.zhima.net.http.HttpRequest;
import com.renvavo.zhima.net.http.ResponseListener;
import com.renvavo.zhima.ui.adapter.PasswordAdapter;
import com.renvavo.zhima.ui.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单详情
 * 
 */
public class OrderDetailActivity extends BaseActivity {

	private View detailContainer;
	/**
	 * Uses the shared ImageLoader singleton rather than a per-screen instance.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	TextView orderTitleView, dateView, codeView, priceView, countView, statusView,
			shopView, addressView;
	ImageView imageView, qrImage;

	LoadingDialog loadingDialog;
	int pendingCount;
	String lastOrderId;
	private String orderId;
	Button refundButton;
	DisplayImageOptions imageOptions;
	Activity activity;
	Order order;
	private ArrayList<HashMap<String, Object>> passwordList;
	private ListView listView;
	private PasswordAdapter adapter;
	/**
	 * Row height in pixels, given to the adapter and used again for the list height.
	 */
	private final int itemHeight = 90;

	/**
	 * 订单详情加载
	 */
	public void ayncLoadNews() {

		// The dialog is shown before the request is queued, so it covers the whole load.
		loadingDialog.show();

		String url = ActionUrls.getOrderDetailUrl(orderId);

		// orderId must already be set; onCreate reads it before calling this method.
		HttpRequest request = new HttpRequest(0, url, orderCallback);

		app.addRequestQueue(1001, request, OrderDetailActivity.this);
	}

	/**
	 * 订单请求回调
	 */
	ResponseListener<String> orderCallback = new OrderDetailCallback(this);

	/**
	 * 添加监听
	 */
	public void initListener() {
		// Both listeners get this activity, so they can reach its fields.
		detailContainer.setOnClickListener(new DetailClickListener(this));
		refundButton.setOnClickListener(new RefundClickListener(this));

	}

	/**
	 * 初始化视图
	 */
	public void initView() {

		initHeader();

		titleView.setText("订单详情");
		leftButton.setVisibility(View.VISIBLE);
		orderTitleView = (TextView) findViewById(R.id.order_detail_title);
		dateView = (TextView) findViewById(R.id.order_detail_time);
		codeView = (TextView) findViewById(R.id.order_detail_code);
		priceView = (TextView) findViewById(R.id.order_deatil_price);
		countView = (TextView) findViewById(R.id.order_detail_count);
		statusView = (TextView) findViewById(R.id.order_detail_status);
		shopView = (TextView) findViewById(R.id.order_detail_shop_phone);
		imageView = (ImageView) findViewById(R.id.user_collect_avator);
		refundButton = (Button) findViewById(R.id.order_detail_refund_button);
		// The refund button starts unclickable.
		refundButton.setClickable(false);

		detailContainer = findViewById(R.id.order_detail_info_container);

		// Each row map uses the keys "count", "num" and "status".
		passwordList = new ArrayList<HashMap<String, Object>>();
		adapter = new PasswordAdapter(this, itemHeight);
		listView = (ListView) findViewById(R.id.order_detail_listview);
		listView.setAdapter(adapter);
		addressView = (TextView) findViewById(R.id.order_detail_shop_address);
		qrImage = (ImageView) findViewById(R.id.order_detail_qr);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 101 is handled; every result still reaches super.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case 101:

				ArrayList<HashMap<String, String>> pwdArray = (ArrayList<HashMap<String, String>>) data
						.getSerializableExtra("pwdArray");

				// Each row is compared with every returned entry. When an entry's "password"
				// equals the row's "num", its "status" is copied into the row; if several match,
				// the last one wins, and rows with no match keep their old status.
				for (int i = 0; i < passwordList.size(); i++) {

					for (int j = 0; j < pwdArray.size(); j++) {

						if (passwordList.get(i).get("num")
								.equals(pwdArray.get(j).get("password"))) {
							passwordList
									.get(i)
									.put("status",
											pwdArray.get(j).get("status"));

						}

					}

				}

				// The list is refreshed first, then the button is disabled and relabelled.
				adapter.resetData(passwordList);

				refundButton.setClickable(false);

				refundButton.setBackgroundColor(getResources().getColor(R.color.status_refunding));
				refundButton.setText("退款中");
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_order_detail);
		// The dialog exists before ayncLoadNews shows it.
		loadingDialog = new LoadingDialog(this, R.style.loading_dialog_style);
		activity = this;
		initView();
		initListener();

		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_failed_bg)
				.showImageForEmptyUri(R.drawable.default_failed_bg)
				.showImageOnFail(R.drawable.default_failed_bg)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Read after the views are ready and before the first load.
		orderId = getIntent().getStringExtra("oid");

		ayncLoadNews();
	}

	@Override
	protected void onDestroy() {
		if (loadingDialog != null & loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 刷新列表项
	 */
	public void resetAdapterData(int len) {

		// Clears the old rows so repeated calls don't duplicate them.
		passwordList.removeAll(passwordList);

		for (int i = 0; i < len; i++) {

			HashMap<String, Object> map = new HashMap<String, Object>();

			// Labels are 1-based, so i = 0 gives "消费码:1".
			map.put("count", "消费码:" + (i + 1));

			// Reads the i-th pwdArray entry as a map. The order must be set, and len must not
			// exceed the array's size.
			map.put("num",
					((HashMap) order.getPwdArray().get(i)).get("password"));

			map.put("status", ((HashMap) order.getPwdArray().get(i)).get("statusDesc"));

			passwordList.add(map);

		}

		adapter.resetData(passwordList);
		int count = len;

		// The list height is fixed to fit every row. Three rows of 90 with a divider of 2 give
		// 3*90 + 2*2 = 274 px. For len 0 this evaluates to 0.
		int totalHeight = (count * itemHeight)
				+ (listView.getDividerHeight() * Math.max(0, count - 1));

		// Full width, with the computed height so every row shows without the list scrolling.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, totalHeight);

		listView.setLayoutParams(params);

	}

}
