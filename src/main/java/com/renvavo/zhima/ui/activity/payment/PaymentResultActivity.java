/*
 * Shows the outcome of a finished purchase from the "pay" extra: the title, the order codes, their
 * count and related items. The related Article is read asynchronously from the cache keyed by
 * "Article" plus the saved article id. Only when it loads does initData fill the screen and make
 * the shopping button clickable. Back navigation, which the shopping button also triggers, reopens
 * that article's detail screen before finishing.
 */
package com.renvavo.zhima.ui.activity.payment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Pay;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.widget.RecommendWidget;

public class PaymentResultActivity extends BaseActivity implements View.OnClickListener {
    private RecommendWidget recWidget;
    private TextView nameTV, privilegeTV, countTV;
    private Button detailBTN, shoppingBTN;
    private View relcomLayout;
    private int width;
    private SharedPreferences sharedPreferences;
    private CacheHelper<Article> cacheHelper = new CacheHelper<Article>();
    private Pay pay;
    private Article article;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pay = (Pay) getIntent().getSerializableExtra("pay");
        sharedPreferences = app.getPrivatePreference();
        setContentView(R.layout.activity_payment_result);
        initView();
        initListener();
        // If the cache yields no article, initData never runs and the shopping button stays
        // unclickable.
        cacheHelper.openObject("Article"+sharedPreferences.getString("article", ""),new CacheHelper.CacheListener<Article>() {
            @Override
            public void onRead(Article object) {
                if(object!=null) {
                    initData(object);
                }
            }
        });
    }

    public void initView() {
        initActionBar();
        actionbarTitle.setText("支付结果");
        leftIV.setVisibility(View.VISIBLE);
        recWidget = (RecommendWidget) findViewById(R.id.recommend);
        nameTV = (TextView) findViewById(R.id.goods_name);
        privilegeTV = (TextView) findViewById(R.id.privilege_num);
        detailBTN = (Button) findViewById(R.id.watch_discount);
        shoppingBTN = (Button) findViewById(R.id.shopping);
        relcomLayout = findViewById(R.id.relcom_layout);
        countTV = (TextView) findViewById(R.id.order_count);
    }

    public void initData(Article art) {
        this.article = art;
        nameTV.setText(pay.getTitile());

        // Comma-separated codes are laid out two per line: "a,b,c,d,e" becomes "a , b", then "c ,
        // d", then "e", with no separator after the last code.
        String[] pwdArray = pay.getPassWord().split(",");

        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < pwdArray.length; i++) {
            stringBuilder.append(pwdArray[i]);

            if (i + 1 == pwdArray.length) {
                break;
            }

            if (i % 2 == 0) {
                stringBuilder.append(" , ");
            } else {
                stringBuilder.append("\n");
            }
        }

        privilegeTV.setText(stringBuilder.toString());
        countTV.setText("(共" + pay.getCount() + "张)");

        // The related-items block stays hidden unless the article carries related entries.
        if (art.getRel() != null) {
            relcomLayout.setVisibility(View.VISIBLE);
            recWidget.drawView(width, art.getRel());
        }
        shoppingBTN.setClickable(true);
    }

    public void initListener() {
        shoppingBTN.setOnClickListener(this);
        detailBTN.setOnClickListener(this);
        // Kept unclickable until initData has an article to return to.
        shoppingBTN.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.watch_discount:
            UIHelper.starOrderDetailActivity(PaymentResultActivity.this,
                    pay.getOid());
            break;
        case R.id.shopping:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // With no article loaded, back just finishes; otherwise a catFlag of "act" opens the
        // activity detail screen and any other value opens the place detail screen.
        if(article != null){
            if (article.getCatFlag().equals("act")) {
                UIHelper.startActDetailActivity(this, article, true);
            } else {
                UIHelper.startPlaceDetailActivity(this, article, true);
            }
        }
        super.onBackPressed();
    }
}
