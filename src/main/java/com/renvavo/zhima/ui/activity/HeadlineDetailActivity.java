/*
 * Shows one headline passed in through the intent: its title is set at once, and its HTML body is
 * fetched from the server and loaded into a WebView. The two right-hand action bar icons share the
 * headline or toggle its collected state. A toggle changes the icon and flag before the server
 * answers, and the shared listener undoes that change if the server reports an expired login or
 * the request fails. Each request is tagged with an API_ constant so the single listener can tell
 * the responses apart.
 */
package com.renvavo.zhima.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Headline;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.CacheHelper;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.oplatform.OplatformUtil;
import com.renvavo.zhima.ui.widget.LoadingDialog;

public class HeadlineDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request tags passed to addRequestQueue and handed back as "what" to the listener; they only
	 * need to differ from each other within this activity.
	 */
	private static final int API_DETAIL = 1001;
	private static final int API_ADD_COLLECT = 1002;
	private static final int API_REMOVE_COLLECT = 1003;

	private Headline headline;
	private TextView TVtitile;
	private WebView WBcontent;
	/**
	 * Mirrors the heart icon, where true shows the white heart; it starts false and changes only
	 * through the detail response, a click or a rollback in the listener.
	 */
	private boolean isCollected = false;
	private boolean isDestory = false;
	private LoadingDialog loadDialog;

	private CacheHelper<Headline> cacheHelper = new CacheHelper<Headline>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_headline_details);
		loadDialog = new LoadingDialog(this, R.style.loading_dialog);
		// Precondition: the starting intent must carry extras with a Headline under "headline",
		// because initView calls getTitle on it.
		headline = (Headline) getIntent().getExtras().getSerializable(
				"headline");
		initView();
		initListenter();
		// The empty cacheTime is placed into the query string as-is.
		loadArticleDetail("");
	}

	public void initView() {
		initActionBar(R.layout.action_bar_act_detail);
		leftIV = (ImageView) findViewById(R.id.left);
		leftIV.setVisibility(View.VISIBLE);
		leftParent = findViewById(R.id.left_parent);
		rightIV = (ImageView) findViewById(R.id.right1);
		rightIV2 = (ImageView) findViewById(R.id.right2);
		actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
		actionbarTitle.setText("头条详情");

		leftParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});

		TVtitile = (TextView) findViewById(R.id.text_title);
		WBcontent = (WebView) findViewById(R.id.wb_content);

		TVtitile.setText(headline.getTitle());

	}

	public void initListenter() {
		rightIV.setOnClickListener(this);
		rightIV2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right2:
			// The shared link is a web page built from the headline's bid, and the shared text is
			// the headline content followed by the app_sharing string.
			if (!isDestory && headline != null) {
				String linkUrl = Constants.WEB_URL + "messageDetail.html/"
						+ headline.getBid() + ".do";
				OplatformUtil.showShareSDKModle(this, headline.getTitle(),
						headline.getContent() + getString(R.string.app_sharing),
						Constants.IMG_ROOT + headline.getImage(), linkUrl);
			}
			break;
		case R.id.right1:
			// Toggling needs a logged-in user; otherwise the login screen opens and both the flag
			// and the icon stay unchanged.
			if (!app.isLogin()) {
				UIHelper.showToastShort(app, "您的操作需要先登录！");
				UIHelper.startLoginActivity(this);
				return;
			}
			// Icon, flag and toast change before the request returns, so the listener must roll
			// them back when the server reports an expired login or the request fails.
			if (!isCollected) {
				collect();
				UIHelper.showToastShort(HeadlineDetailActivity.this, "收藏成功");
				rightIV.setImageResource(R.drawable.icon_collect_heart_white);
				isCollected = true;
			} else {
				unCollect();
				UIHelper.showToastShort(HeadlineDetailActivity.this, "取消收藏");
				rightIV.setImageResource(R.drawable.icon_collect_heart);
				isCollected = false;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The detail URL carries the headline's bid, the current user's id and the cacheTime.
	 */
	private void loadArticleDetail(String cacheTime) {
		loadDialog.show();
		User user = TokenUtils.getUser();
		String url = Constants.API_ROOT + "blog/detail.do?&bid="
				+ headline.getBid() + "&uid=" + user.getUserId()
				+ "&cacheTime=" + cacheTime;
		StringRequest request = new StringRequest(0, url,
				listener);
		// The dialog shown above is cancelled by the listener on both success and error for
		// API_DETAIL.
		app.addRequestQueue(API_DETAIL, request, this);
	}

	private void collect() {
		if (headline != null) {
			String url = UserApi.getHasCollectUrl(app, headline.getBid(), 3,
					"news");
			StringRequest request = new StringRequest(0, url,
					listener);
			app.addRequestQueue(API_ADD_COLLECT, request, this);
		}
	}

	private void unCollect() {
		if (headline != null) {
			String url = UserApi.getUnCollectUrl(app, headline.getBid(), 3);
			StringRequest request = new StringRequest(3, url,
					listener);
			app.addRequestQueue(API_REMOVE_COLLECT, request, this);
		}
	}

	RequestListener<String> listener = new RequestListener<String>() {

		@Override
		protected void onSuccess(int what, String response) {
			switch (what) {
			case API_DETAIL:
				JSONObject hedlines = (JSONObject) JSON.parse(response);
				if (hedlines != null) {
					// Only status 1 loads content; any other status leaves the WebView empty but
					// still closes the dialog below.
					int status = hedlines.getInteger("status");
					if (status == 1) {
						String content = hedlines.getString("content");
						// The HTML string is loaded with an explicit UTF-8 encoding, and relative
						// URLs in it resolve against the given base URL.
						WBcontent.loadDataWithBaseURL("fake://not/needed",
								content, "text/html", "utf-8", "");
						// A value of 1 marks the headline as collected; any other value leaves the
						// current flag alone, so a flag already set by an early click is not reset
						// here.
						int isCollecteds = hedlines.getInteger("isCollected");
						if (isCollecteds == 1) {
							isCollected = true;
							rightIV.setImageResource(R.drawable.icon_collect_heart_white);
						}

					}
				}
				loadDialog.cancel();
				break;
			case API_ADD_COLLECT:
				JSONObject resultObjCollect = (JSONObject) JSON.parse(response);
				if (resultObjCollect != null) {
					int status = resultObjCollect.getInteger("status");
					// -2: login token expired
					if (status == -2) {
						// Reverts the optimistic collect: the icon and flag go back to not
						// collected, the session is cleared and the login screen opens.
						rightIV.setImageResource(R.drawable.icon_collect_heart);
						isCollected = false;
						app.logout();
						UIHelper.showToastShort(app, "您的登录已过期，请重新登录！");
						UIHelper.startLoginActivity(HeadlineDetailActivity.this);
					}
				}
				break;
			case API_REMOVE_COLLECT:
				JSONObject resultObjUncollect = (JSONObject) JSON
						.parse(response);
				if (resultObjUncollect != null) {
					int status = resultObjUncollect.getInteger("status");
					// -2: login token expired
					if (status == -2) {
						// Mirror of the add case: a failed removal puts the flag and icon back to
						// collected before sending the user to log in again.
						rightIV.setImageResource(R.drawable.icon_collect_heart_white);
						isCollected = true;
						app.logout();
						UIHelper.showToastShort(app, "您的登录已过期，请重新登录！");
						UIHelper.startLoginActivity(HeadlineDetailActivity.this);
					}
				}
				break;
			default:
				break;
			}

		}

		@Override
		protected void onError(int what, int code, String message) {
			switch (what) {
			case API_DETAIL:
				loadDialog.cancel();
				UIHelper.showToastShort(HeadlineDetailActivity.this,
						getString(R.string.network_not_connected));
				break;
			case API_ADD_COLLECT:
			case API_REMOVE_COLLECT:
				// Rolls back the optimistic toggle: a failed removal means the headline is still
				// collected (true), and a failed add means it is not (false).
				isCollected = what == API_REMOVE_COLLECT;
				rightIV.setImageResource(isCollected ? R.drawable.icon_collect_heart_white
						: R.drawable.icon_collect_heart);
				UIHelper.showToastShort(HeadlineDetailActivity.this,
						getString(R.string.network_not_connected));
				break;
			default:
				break;
			}

		}

	};

	@Override
	protected void onDestroy() {
		if (loadDialog != null & loadDialog.isShowing()) {
			loadDialog.cancel();
		}
		super.onDestroy();
	}

}
