/*
 * Shows the bookable offers attached to an Article in three sections: group deals, tickets and pay
 * items. Each section inflates one row per list entry, and each row's button routes the user to a
 * web payment page or an order-confirmation screen. The Article, a page-origin flag and the isLoc
 * switch come from intent extras in onCreate. The activity's fields keep them for the click
 * listeners built later.
 */
package com.renvavo.zhima.ui.activity.payment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.bean.Ticket;
import com.renvavo.zhima.bean.Tuan;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.net.OrderApi;
import com.renvavo.zhima.ui.activity.BaseActivity;

import java.util.List;

public class OrderActivity extends BaseActivity {

	/**
	 * These values select how a pay row's buy button routes. The two modes differ only for canBuy
	 * codes other than 3 and 6.
	 */
	public final static int FLAG_RAWPAGE = 0;// 正常数据
	public final static int FLAG_WEBPAGE = 1;// web页面数据

	private Activity activity;
	/** 团购和门票 **/
	private LinearLayout tuanContainerView;
	private View tuanContainerLL;
	private View ticketContainerLL;
	private LinearLayout ticketContainerView;
	private LinearLayout payContainerLL;
	private View payContainerView;


	private Article article;
	private boolean isLoc;
	/**
	 * Read from the "flag" extra, defaulting to 0. A value other than these two constants makes
	 * pay-row clicks on available items do nothing.
	 */
	private int flag = FLAG_RAWPAGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order);
		// Extras must be present and "act" must hold a non-null Article, because all three display
		// methods dereference it.
		article = (Article) getIntent().getExtras().get("act");
		flag = getIntent().getIntExtra("flag", 0);
		isLoc = getIntent().getBooleanExtra("isLoc", false);
		activity = this;

		initActionBar();
		initView();

		displayTuan();
		displayTicket();
		displayPay();
	}

	private void initView() {
		actionbarTitle.setText("预定");
		leftIV.setVisibility(View.VISIBLE);
		leftParent.setClickable(true);
        leftParent.setVisibility(View.VISIBLE);

		tuanContainerView = (LinearLayout) findViewById(R.id.tuan_container);
		tuanContainerLL = findViewById(R.id.tuan_container_ll);

		ticketContainerLL = findViewById(R.id.ticket_container_ll);
		ticketContainerView = (LinearLayout) findViewById(R.id.ticket_container);


		// For pay, the View field is the section wrapper that gets made visible, and the
		// LinearLayout field is the parent that receives rows. This is the reverse of the tuan
		// pair.
		payContainerView = findViewById(R.id.pay_container_ll);
		payContainerLL = (LinearLayout) findViewById(R.id.pay_container);



	}

	/**
	 * 展示团购
	 */
	protected void displayTuan() {
		List<Tuan> tuans = article.getTuan();

		// A null list hides the section. An empty list leaves the section visible with no rows.
		if (tuans != null) {
			tuanContainerLL.setVisibility(View.VISIBLE);
			for (int i = 0; i < tuans.size(); i++) {
				final Tuan tuan = tuans.get(i);

				LinearLayout convertView = (LinearLayout) View.inflate(this, R.layout.item_tuan, null);
				// Only the last row gets a white background, and the others keep the layout's
				// background. With 3 deals, only i == 2 is recolored.
				if (i == tuans.size() - 1) {
					convertView.setBackgroundColor(Color.WHITE);
				}
				TextView tuanTitleTV = (TextView) convertView.findViewById(R.id.tuan_title);
				TextView tuanPriceTV = (TextView) convertView.findViewById(R.id.tuan_price);
				TextView tuanDiscoutTV = (TextView) convertView.findViewById(R.id.tuan_discount);
				Button tuanBuyBT = (Button) convertView.findViewById(R.id.tuan_buy);

				tuanTitleTV.setText(tuan.getTitle());
				tuanPriceTV.setText("￥" + tuan.getPrice());
				tuanDiscoutTV.setText(tuan.getDiscount());

				tuanBuyBT.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Group-deal rows open the web pay page with the deal's title and URL and
						// pass no Pay object.
						UIHelper.startWebToPayActivity(OrderActivity.this, tuan.getTitle(), tuan.getUrl(), null);
					}
				});

				tuanContainerView.addView(convertView);
			}
		} else {
			tuanContainerLL.setVisibility(View.GONE);
		}
	}

	protected void displayTicket() {
		// Tickets come from getTongCheng() and follow the same row pattern. The second price view
		// shows the original price, struck through.
		List<Ticket> tickets = article.getTongCheng();
		if (tickets != null) {
			ticketContainerLL.setVisibility(View.VISIBLE);
			for (int i = 0; i < tickets.size(); i++) {
				final Ticket ticket = tickets.get(i);
				LinearLayout convertView = (LinearLayout) View.inflate(this, R.layout.item_ticket, null);
				if (i == tickets.size() - 1) {
					convertView.setBackgroundColor(Color.WHITE);
				}
				TextView tuanTitleTV = (TextView) convertView.findViewById(R.id.tuan_title);
				TextView tuanPriceTV = (TextView) convertView.findViewById(R.id.tuan_price);
				TextView tuanDiscoutTV = (TextView) convertView.findViewById(R.id.tuan_org_pirce);
				Button tuanBuyBT = (Button) convertView.findViewById(R.id.tuan_buy);

				tuanTitleTV.setText(ticket.getPolicyName());
				tuanPriceTV.setText("￥" + ticket.getTcPrice());
				tuanDiscoutTV.setText("￥" + ticket.getPrice());
				// setFlags replaces the paint's whole flag set with strike-through plus
				// anti-aliasing.
				tuanDiscoutTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

				tuanBuyBT.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UIHelper.startWebToPayActivity(OrderActivity.this, ticket.getPolicyName(), ticket.getOrderUrl(), null);
					}
				});

				ticketContainerView.addView(convertView);
			}
		} else {
			ticketContainerLL.setVisibility(View.GONE);
		}
	}

	public void displayPay() {
		final List<Pay> paylist = article.getPay();
		// When the list is not accepted, no rows are added and the section's visibility is left as
		// the layout sets it.
		if(CollectionUtils.isNonempty(paylist)) {
			payContainerView.setVisibility(View.VISIBLE);
		for (int i=0;i<paylist.size();i++){
			final Pay pay = paylist.get(i);
			// Pay rows reuse the ticket row layout, hiding its ticket label and showing the remark
			// view instead.
			LinearLayout convertView = (LinearLayout) View.inflate(this, R.layout.item_ticket, null);
			if (i == paylist.size()-1) {
				convertView.setBackgroundColor(Color.WHITE);
			}

			TextView ticket = (TextView) convertView.findViewById(R.id.ticket);
			TextView remark = (TextView) convertView.findViewById(R.id.remark);
			ticket.setVisibility(View.GONE);
			remark.setVisibility(View.VISIBLE);

			TextView payTitleTV = (TextView) convertView.findViewById(R.id.tuan_title);
			TextView payPriceTV = (TextView) convertView.findViewById(R.id.tuan_price);
			TextView payDiscoutTV = (TextView) convertView.findViewById(R.id.tuan_org_pirce);
			Button payBT = (Button) convertView.findViewById(R.id.tuan_buy);

			payTitleTV.setText(pay.getPolicyName());
			payPriceTV.setText("￥" + pay.getTcPrice());
			payDiscoutTV.setText("￥" + pay.getPrice());
			String remarkStr = pay.getRemark();
			if (!StringUtils.isEmpty(remarkStr)) {
				// Long remarks are cut to 9 characters plus "...". A 12-character remark shows its
				// first 9 followed by the dots, and one of 9 or fewer shows whole. An empty remark
				// leaves the view's inflated text.
				if (remarkStr.length() > 9) {
					remarkStr = pay.getRemark();
					remarkStr = remarkStr.substring(0, 9) + "...";
					remark.setText(remarkStr);
				} else {
					remark.setText(pay.getRemark());
				}
			}

			// A maxT of 0 marks the item as sold out. The button turns gray, and a click shows a
			// sold-out toast instead of routing.
			if(pay.getMaxT()==0){
				payBT.setBackgroundColor(getResources().getColor(R.color.text_gray_light));
			}else{
				payBT.setBackgroundColor(getResources().getColor(R.color.btn_pink));
			}
			payDiscoutTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			payBT.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(pay.getMaxT()==0){
						UIHelper.showToastShort(OrderActivity.this,"已售罄");
					}else {

						int canbuyCode = pay.getCanBuy();
						String url;
						// In raw-page mode, canBuy 6 opens the web order page, and 3 or any other
						// code opens the confirmation screen. In web-page mode, only 3 opens the
						// confirmation screen.
						switch (flag) {
							case FLAG_RAWPAGE:
								switch (canbuyCode) {
									case 3:
										UIHelper.startOrderComfirmActivity(OrderActivity.this.activity, pay, article.getAid());
										break;
									case 6:
										// isLoc only chooses the boolean passed to getOrderUrl;
										// the aid and pid are the same in both calls.
										if (isLoc) {
											url = OrderApi.getOrderUrl(article.getAid(), pay.getPid(), true);
										} else {
											url = OrderApi.getOrderUrl(article.getAid(), pay.getPid(), false);
										}
										UIHelper.startWebToPayActivity(OrderActivity.this.activity, "预定", url, pay);
										break;
									default:
										UIHelper.startOrderComfirmActivity(OrderActivity.this.activity, pay, article.getAid());
										break;
								}
								break;
							case FLAG_WEBPAGE:

								switch (canbuyCode) {
									case 3:
										UIHelper.startOrderComfirmActivity(OrderActivity.this.activity, pay, article.getAid());
										break;
									case 6:
										if (isLoc) {
											url = OrderApi.getOrderUrl(article.getAid(), pay.getPid(), true);
										} else {
											url = OrderApi.getOrderUrl(article.getAid(), pay.getPid(), false);
										}
										UIHelper.startWebToPayActivity(OrderActivity.this.activity, "预定", url, pay);
										break;
									default:
										if (isLoc) {
											url = OrderApi.getOrderUrl(article.getAid(), pay.getPid(), true);
										} else {
											url = OrderApi.getOrderUrl(article.getAid(), pay.getPid(), false);
										}
										UIHelper.startWebToPayActivity(OrderActivity.this.activity, "预定", url, pay);
										break;
								}
								break;
						}
					}
				}
			});

			payContainerLL.addView(convertView);
		}
		}
	}


}
