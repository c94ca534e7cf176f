/*
 * Lists the current user's vouchers under an inflated header and lets the user redeem a card by
 * number and password. resetData and exchangeCard both queue requests through app.addRequestQueue
 * with one shared listener, told apart by the what codes 1001 and WHAT_EXCHANGE. A list response
 * replaces the adapter rows. An exchange response shows the server's reason and, on status 1,
 * reloads the list and closes the dialog if one is held.
 */
package com.renvavo.zhima.ui.activity.personal;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.bean.Vouchers;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.adapter.VoucherAdapter;
import com.renvavo.zhima.ui.widget.MyVocherDialog;

import java.util.ArrayList;
import java.util.List;

/**我的代金券页*/
public class MyVoucherActivity extends BaseActivity{
	
	private ListView vouchersLV;
	private VoucherAdapter adapter;
	private TextView TVexplain;
	private TextView TVvoucher;
	private List<Vouchers> voucherlist = new ArrayList<Vouchers>();
	private View view;
	 
	private MyVocherDialog.OnVocherDialogListener listenerDialogListener;
	private Dialog dialog = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		
		initView();
		initData();
		// listener is a field initializer, so it is already set when onCreate calls resetData.
		resetData();
	}
	
	private void initView(){
		initActionBar();
		leftIV.setVisibility(View.VISIBLE);
		actionbarTitle.setText("我的代金券");
		
		// Inflated with no parent and then added as a ListView header, so it scrolls with the
		// vouchers.
		view = LayoutInflater.from(this).inflate(R.layout.item_voucher_explain, null);
		TVexplain = (TextView) view.findViewById(R.id.text_explain);
		vouchersLV = (ListView) findViewById(R.id.listview);
		
		TVvoucher = (TextView) view.findViewById(R.id.tv_vocher);
		TVvoucher.setVisibility(View.GONE);
		vouchersLV.setDividerHeight(0);
		vouchersLV.addHeaderView(view);

		// Confirming the voucher dialog sends the entered card number and password to
		// exchangeCard.
		listenerDialogListener = new MyVocherDialog.OnVocherDialogListener() {
			public void onConfirm(String cardNum, String cardPassword) {
				exchangeCard(cardNum, cardPassword);
			}
			public void onCancel() {}
		};
		
		TVvoucher.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!app.isLogin(MyVoucherActivity.this)){
				}
			}
		});
	}
	
	public void initData(){
		if(adapter == null){
			adapter = new VoucherAdapter(MyVoucherActivity.this, voucherlist);
		}
		vouchersLV.setAdapter(adapter);
	}

	public void resetData(){
		User user = TokenUtils.getUser();
		String url = Constants.API_ROOT + "voucher/list.do?rid="+user.getRid()+"&uid="+user.getUserId();
		StringRequest request = new StringRequest(0, url, listener);
		app.addRequestQueue(1001, request, this);
	}
	
	public void exchangeCard(String cardNo, String cardPwd){
		User user = TokenUtils.getUser();
		// Uri.encode escapes characters such as & or = in the card number and password, so they
		// cannot split the query string.
		String url = Constants.API_ROOT + "pyapi/card/exchange.do?" +
				"uid="+user.getUserId()+
				"&cardNo="+Uri.encode(cardNo)+
				"&cardPwd="+Uri.encode(cardPwd);
		StringRequest request = new StringRequest(0, url, listener);
		app.addRequestQueue(WHAT_EXCHANGE, request, this);
	}
	
	private RequestListener<String> listener = new RequestListener<String>() {
		protected void onSuccess(int what, String response) {
			switch (what) {
			case 1001:
				voucherlist = ParseUtils.parseVouchers(response);
				adapter.resetData(voucherlist);
				break;
			case WHAT_EXCHANGE:
				// Expects a JSON object with a string "reason" and an integer "status".
				JSONObject resultObjet = (JSONObject) JSON.parse(response);
				String reason = resultObjet.getString("reason");
				switch (resultObjet.getInteger("status")) {
				case 1:
					// On status 1 the list is requested again and the dialog closed; any other
					// status leaves both as they are, while the reason toast below is shown for
					// every status.
					resetData();
					if(dialog != null){
						dialog.cancel();
					}
					break;
				default:
					break;
				}
				UIHelper.showToastShort(MyVoucherActivity.this, reason);
				break;
			}
		}
		protected void onError(int what, int code, String message) {}
	};
	/**
	 * Must differ from 1001, the code used for list requests, or exchange replies would be parsed
	 * as voucher lists.
	 */
	private static final int WHAT_EXCHANGE = 1002;

}
