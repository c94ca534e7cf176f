/*
 * Builds the booking screen for an Article passed in the "act" extra. The screen has up to three
 * sections: group-buy items, card tickets and ordinary pay options. Each populate method inflates
 * one row per list entry, fills its texts, attaches a click listener that holds this activity and
 * the row's item, and appends the row to the section's container. onCreate must run initHeader and
 * initViews before the populate calls, because those calls write into the containers that
 * initViews looks up.
 */
package com.renvavo.zhima.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.bean.Ticket;
import com.renvavo.zhima.bean.Tuan;
import com.renvavo.zhima.util.CollectionUtils;
import com.renvavo.zhima.util.StringUtils;

import java.util.List;

/**
 * 订单页面
 */
public class OrderActivity extends com.renvavo.zhima.ui.activity.BaseActivity {

	/**
	 * Each section view is toggled as a whole, while its container only receives the inflated
	 * rows.
	 */
	private View tuanSection, ticketSection, paySection;
	private LinearLayout tuanContainer, ticketContainer, payContainer;
	/**
	 * Read from the "flag" extra in onCreate; defaults to 0 when the extra is absent.
	 */
	int flag =0;
	Article article;
	Activity activity;

	/**
	 * Uses titleView and the header buttons, so it must run after initHeader has set them up.
	 */
	private void initViews() {
		titleView.setText("预定");
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setClickable(true);
		rightButton.setVisibility(View.VISIBLE);
		tuanContainer = (LinearLayout) findViewById(R.id.tuan_layout);
		tuanSection = findViewById(R.id.ll_section_tuan);
		ticketSection = findViewById(R.id.ll_section_ticket);
		ticketContainer = (LinearLayout) findViewById(R.id.ticket_layout);
		paySection = findViewById(R.id.ll_section_pay);
		payContainer = (LinearLayout) findViewById(R.id.ll_pay_layout);
	}

	/**
	 * 加载团购数据
	 */
	protected void populateTuan() {

		List<Tuan> myList = article.getTuan();
		// A null list hides the section and adds no rows; an empty but non-null list leaves the
		// section visible with no rows.
		if (myList != null) {
			tuanSection.setVisibility(View.VISIBLE);
		} else {
			tuanSection.setVisibility(View.GONE);
			return;
		}

		for (int i = 0; i < myList.size(); i++) {

			Tuan tuan = myList.get(i);

			LinearLayout view = (LinearLayout) View.inflate(this,
					R.layout.item_tuan, null);

			// Only the final row gets a white background; with 3 items that is i == 2.
			if (i == (myList.size() - 1))
				view.setBackgroundColor(Color.WHITE);

			TextView tv_goods = (TextView) view.findViewById(R.id.tv_goods);
			TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
			TextView tv_middle_price = (TextView) view
					.findViewById(R.id.tv_discount);
			Button b_order2 = (Button) view.findViewById(R.id.b_order2);

			tv_goods.setText(tuan.getTitle());
			tv_price.setText("￥" + tuan.getPrice());
			tv_middle_price.setText(tuan.getDiscount());

			// The listener gets both the activity and this row's Tuan, so a tap acts on that item.
			b_order2.setOnClickListener(new TuanClickListener(this, tuan));

			tuanContainer.addView(view);
		}
	}

	/**
	 * 加载同程卡数据
	 */
	protected void populateTicket() {

		List<Ticket> myList = article.getTongCheng();
		if (myList != null) {
			ticketSection.setVisibility(View.VISIBLE);
		} else {
			ticketSection.setVisibility(View.GONE);
			return;
		}

		for (int i = 0; i < myList.size(); i++) {

			Ticket ticket = myList.get(i);

			LinearLayout view = (LinearLayout) View.inflate(this,
					R.layout.item_ticket, null);

			if (i == (myList.size() - 1))
				view.setBackgroundColor(Color.WHITE);

			TextView tv_ticket = (TextView) view.findViewById(R.id.tv_goods);
			TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
			TextView tv_tiemes = (TextView) view.findViewById(R.id.tv_middle_price);
			Button b_order = (Button) view.findViewById(R.id.b_order2);

			tv_ticket.setText(ticket.getPolicyName());
			tv_price.setText("￥" + ticket.getTcPrice());
			tv_tiemes.setText("￥" + ticket.getPrice());
			// setFlags replaces every paint flag with these two, so the original price is drawn
			// struck through and anti-aliased.
			tv_tiemes.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			b_order.setOnClickListener(new TicketClickListener(this, ticket));

			ticketContainer.addView(view);
		}
	}

	/**
	 * 加载普通支付数据
	 */
	public void displayPay() {

		List<Pay> myList = article.getPay();
		// isNonempty rejects both null and empty lists, but this branch never sets the pay section
		// to GONE, so it keeps whatever visibility the layout gives it.
		if (CollectionUtils.isNonempty(myList)) {
			paySection.setVisibility(View.VISIBLE);
		} else {
			return;
		}

		for (int i = 0; i < myList.size(); i++) {

			Pay pay = myList.get(i);

			// Pay rows reuse the ticket layout, showing the remark field in place of the hidden
			// one.
			LinearLayout view = (LinearLayout) View.inflate(this,
					R.layout.item_ticket, null);

			if (i == (myList.size() - 1))
				view.setBackgroundColor(Color.WHITE);

			TextView tv_ticket = (TextView) view.findViewById(R.id.tv_goods);
			TextView remark = (TextView) view.findViewById(R.id.tv_remark);
			TextView hidden = (TextView) view.findViewById(R.id.tv_hidden);
			hidden.setVisibility(View.GONE);
			remark.setVisibility(View.VISIBLE);

			TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
			TextView tv_tiemes = (TextView) view.findViewById(R.id.tv_middle_price);
			Button b_order = (Button) view.findViewById(R.id.b_order2);

			tv_ticket.setText(pay.getPolicyName());
			tv_price.setText("￥" + pay.getTcPrice());
			tv_tiemes.setText("￥" + pay.getPrice());

			String str = pay.getRemark();
			if(!StringUtils.isEmpty(str)){
				// Remarks longer than 9 characters are cut to their first 9 plus "..."; a
				// 12-character remark becomes 9 characters and "...". An empty remark leaves the
				// field as the layout set it.
				if(str.length() > 9){
					remark.setText(pay.getRemark().substring(0, 9)+"...");
				}else{
					remark.setText(pay.getRemark());
				}
			}
			// When maxT is 0 the button is only greyed; its click listener is still attached
			// below.
			if (pay.getMaxT() == 0) {
				b_order.setBackgroundColor(getResources().getColor(R.color.btn_grayle));
			}

			tv_tiemes.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			b_order.setOnClickListener(new PayClickListener(this, pay));

			payContainer.addView(view);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		// Throws if the intent carries no extras at all, since getExtras() is dereferenced
		// directly.
		article = (Article) getIntent().getExtras().get("act");
		 flag = getIntent().getIntExtra("flag", 0);
		activity = this;
		initHeader();
		initViews();
		// Sections fill in a fixed order: group-buy, then tickets, then pay.
		populateTuan();
		populateTicket();
		displayPay();
	}

}
