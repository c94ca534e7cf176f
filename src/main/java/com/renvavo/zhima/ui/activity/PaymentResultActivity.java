/*
 * Shows the outcome of a finished payment for the Pay in the "pay" extra: its title, its
 * comma-separated codes laid out two per line, and its count. onCreate sets up views and
 * listeners, then opens the cached Article keyed by "Article" plus the stored "article"
 * preference, through ArticleCacheCallback. initData takes that Article, shows its recommendations
 * when present and enables the back button. Back, whether pressed or tapped, reopens the activity
 * or place detail screen before finishing.
 */
package com.renvavo.zhima.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvavo.zhima.Navigator;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.ui.widget.RecommendWidget;
import com.renvavo.zhima.util.ObjectCache;

/**
 * 支付结果返回通知页面
 * 
 */
public class PaymentResultActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView ticketNameView, passwordView, countView;
	private int recommendLimit;
	private View recommendContainer;
	private RecommendWidget recommendWidget;
	private Button orderDetailButton, backButton;
	private Pay pay;
	private Article article;
	private SharedPreferences preferences;
	/**
	 * The cache is created with the activity and read once in onCreate.
	 */
	private ObjectCache<Article> articleCache = new ObjectCache<Article>();

	public void initData(Article place) {

		article = place;

		ticketNameView.setText(pay.getTitile());
		String s = pay.getPassWord();
		// Codes are joined two per line. For example, "a,b,c" gives "a , b" then a newline then
		// "c": " , " follows even indexes, a newline follows odd ones, and the last code gets
		// nothing after it.
		String[] sa = s.split(",");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sa.length; i++) {
			sb.append(sa[i]);
			if (i + 1 == sa.length) {
				break;
			}
			if (i % 2 == 0) {
				sb.append(" , ");
			} else {
				sb.append("\n");
			}
		}
		passwordView.setText(sb.toString());
		countView.setText("(共" + pay.getCount() + "张)");
		// The recommendation area appears only when the Article has related items.
		if (place.getRel() != null) {
			recommendContainer.setVisibility(View.VISIBLE);
			recommendWidget.drawView(recommendLimit, place.getRel());
		}

		// Back is enabled only once initData has run; initListener disables it at start.
		backButton.setClickable(true);
	}

	public void initListener() {
		backButton.setOnClickListener(this);
		orderDetailButton.setOnClickListener(this);
		backButton.setClickable(false);
	}

	public void initView() {
		initHeader();
		titleView.setText("支付结果");
		leftButton.setVisibility(View.VISIBLE);
		recommendWidget = (RecommendWidget) findViewById(R.id.rcd_widget);// 推荐组件
		ticketNameView = (TextView) findViewById(R.id.pay_ticket_name);
		passwordView = (TextView) findViewById(R.id.pay_password);
		orderDetailButton = (Button) findViewById(R.id.pay_check_order);
		backButton = (Button) findViewById(R.id.pay_come_back);
		recommendContainer = findViewById(R.id.hook_container);// 推荐区域
		countView = (TextView) findViewById(R.id.order_detail_total_count);
	}

	@Override
	public void onBackPressed() {
		// Without a loaded Article, back just finishes the screen.
		if (article != null) {
			// A catFlag of "act" leads to the activity detail screen; any other value leads to the
			// place detail screen.
			if (article.getCatFlag().equals("act")) {
				Navigator.startActDetailActivity(this, article, true);
			} else {// 普通场所
				Navigator.startPlaceDetailActivity(this, article, true);
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.pay_check_order:
			Navigator.starOrderDetailActivity(this, pay.getOid());
			break;
		case R.id.pay_come_back:
			// The back button follows the same path as the system back key.
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Pay is read first, so initData can use it later.
		pay = (Pay) getIntent().getSerializableExtra("pay");
		preferences = app.getPrivatePreference();
		setContentView(R.layout.activity_pay_result);
		initView();
		initListener();
		// Runs after the views exist, so the callback can fill them; an unset preference gives the
		// key "Article".
		articleCache.openObject("Article"
				+ preferences.getString("article", ""),
				new ArticleCacheCallback(this));
	}
}
