/*
 * Profile page of another user, opened with an Article in the intent extras whose uid names that
 * user. onCreate wires up the header views, shows the avatar from the article, sends the profile
 * request (1002) and sets up two tab fragments, each of which receives the uid through
 * getPagerItem. The shared listener fills the header from the returned user and handles follow and
 * unfollow requests (1001). Those requests change the button and the user's followed flag before
 * the reply arrives, and revertFollow undoes the change when the server refuses or the request
 * fails.
 */
package com.renvavo.zhima.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabPageIndicator;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.fragment.list.ActZoneListFragment;
import com.renvavo.zhima.ui.fragment.list.CommuZoneListFragment;
import com.renvavo.zhima.ui.widget.LoadingDialog;
import com.renvavo.zhima.ui.widget.scrollvp.ObservableScrollView;

/**
 * 自定义的空间页面
 */
public class ZoneActivity extends BaseScrotabFragmentActivity implements View.OnClickListener {
	private ImageView avatarIV; //头像
	private TextView ageTV; 	 // 年龄
	private TextView addressTV;  // 地址
	private ImageView levelIV; // 等级
	private ListView mineLv; 
	private LinearLayout walletLL; // 钱包
	private LinearLayout followLayout; // 空间顶部关注粉丝内容布局
	private TextView addedTV; // 关注数
	private TextView fansTV; // 粉丝数
	private TextView attentionTV; // 关注
	private TextView idiographTV; // 签名
	protected ObservableScrollView obScrollView;
	protected View headerView;
	protected ViewPager pager;
	protected TabPageIndicator indicator;

	private Article article; // 得到的个人主页界面点击item的对象
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Owner of this page as returned by the profile request. It stays null until that request
	 * succeeds, so the follow button does nothing until then.
	 */
	private User user;
	/**
	 * Signed-in user, read when the activity object is created; its id and rid go into the profile
	 * URL, and its id decides whether the follow button is hidden.
	 */
	private User me = TokenUtils.getUser();
	private DisplayImageOptions options;
	private LoadingDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAnalytics("他的空间");
		TITLES = new String[]{"成长记录","活动"};
		setContentView(R.layout.activity_scrollable_zone);
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		options = builder.showImageOnLoading(R.drawable.icon_default_avatar).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.icon_default_avatar)
				.showImageOnFail(R.drawable.icon_default_avatar).bitmapConfig(Bitmap.Config.RGB_565).build();
		loadDialog = new LoadingDialog(this, R.style.loading_dialog);
		// getExtras() must not return null here, so callers have to pass a bundle. A missing
		// article key leaves article null, and then no avatar is shown and no profile is
		// requested.
		article = (Article) getIntent().getExtras().getSerializable("article");
		initActionBar();
		initView();
		initListener();
		initData();
		loadData();
		// The fragment order matches TITLES, with the growth record list at index 0 and the
		// activity list at 1; getPagerItem passes that index as currentType.
		fragments.add(new CommuZoneListFragment());
		fragments.add(new ActZoneListFragment());
		initTabs(fragments, pager, indicator, obScrollView,headerView);
	}

	private void initView(){
		leftIV.setVisibility(View.VISIBLE);
		leftParent.setClickable(true);
		avatarIV = (ImageView) findViewById(R.id.image_head);
		ageTV = (TextView) findViewById(R.id.text_age);
		addressTV = (TextView) findViewById(R.id.text_address);
		levelIV = (ImageView) findViewById(R.id.image_v);
		mineLv = (ListView) findViewById(R.id.lv_zone);
		walletLL = (LinearLayout) findViewById(R.id.wallet_ll);
		addedTV = (TextView) findViewById(R.id.addednum_tv);
		fansTV = (TextView) findViewById(R.id.fans_tv);
		attentionTV = (TextView) findViewById(R.id.text_attention);
		idiographTV = (TextView) findViewById(R.id.text_idiograph);
		obScrollView = (ObservableScrollView) findViewById(R.id.content_scv);
		headerView = findViewById(R.id.header_layout);
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);

		// Visibility for someone else's profile: the signature and follow button are shown, and
		// the level badge is hidden until the profile reply says otherwise. The wallet is hidden
		// but keeps its space, and the follow layout inside the header is removed.
		idiographTV.setVisibility(View.VISIBLE);
		attentionTV.setVisibility(View.VISIBLE);
		levelIV.setVisibility(View.GONE);
		walletLL.setVisibility(View.INVISIBLE);
		followLayout = (LinearLayout) headerView.findViewById(R.id.follow_layout);
		followLayout.setVisibility(View.GONE);
	}

	private void initListener() {
		attentionTV.setOnClickListener(this);
		addedTV.setOnClickListener(this);
		fansTV.setOnClickListener(this);
	}
	
	public void initData(){
		if(this.article != null){
			imageLoader.displayImage(article.getAvatar(), avatarIV, options);
			
			// The follow button is hidden when the page belongs to the signed-in user.
			if (article.getUid().equals(me.getUserId())) {
				attentionTV.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void loadData() {
		if (null != article) {
			loadDialog.show();
			// Example: uid 42, my id 7 and rid 3 give API_ROOT +
			// "user/profile/42.do?&myuid=7&rid=3".
			String url = Constants.API_ROOT + "user/profile/" + article.getUid() + ".do?" + "&myuid=" + me.getUserId() + "&rid="+me.getRid();
			StringRequest request = new StringRequest(0, url, listener);
			app.addRequestQueue(1002, request, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addednum_tv:
			UIHelper.startMyFollowerActivity(this, 0, article);
			break;
		case R.id.fans_tv:
			UIHelper.startMyFollowerActivity(this, 1, article);
			break;
		case R.id.text_attention:
			// Requires a login, an article and a loaded profile; the request goes out with the new
			// state already shown.
			if (app.isLogin(this) && null != article && null != user) {
				String url;
				if (user.getFollowed().equals("no")) {
					url = UserApi.getFollowUrl(article.getUid(), "follow");
					// Text and flag switch before the server answers. A non-1 status or an error in
					// 1001 switches them back.
					attentionTV.setText("已关注");
					user.setFollowed("yes");
				} else {
					url = UserApi.getFollowUrl(article.getUid(), "unfollow");
					attentionTV.setText("✚关注");
					user.setFollowed("no");
				}
				StringRequest request = new StringRequest(0, url, listener);
				app.addRequestQueue(1001, request, this);
			}
			break;
		}
	}

	/**
	 * Undoes the optimistic toggle by flipping from the current flag. Example: the flag was no and
	 * the tap set it to yes, showing 已关注; a refused reply sees yes and switches back to no with
	 * ✚关注.
	 */
	private void revertFollow() {
		if (user == null) {
			return;
		}
		if ("yes".equals(user.getFollowed())) {
			attentionTV.setText("✚关注");
			user.setFollowed("no");
		} else {
			attentionTV.setText("已关注");
			user.setFollowed("yes");
		}
	}

	RequestListener<String> listener = new RequestListener<String>() {

		protected void onSuccess(int what, String response) {
			// A null parse shows the parse-failure toast. The dialog is closed only for the
			// profile request, since the follow request never opened it.
			JSONObject resultObj = (JSONObject) JSON.parse(response);
			if (resultObj == null) {
				UIHelper.showToastShort(app, getString(R.string.xml_parser_failed));
				if (what == 1002) {
					loadDialog.cancel();
				}
			} else {
				int status = resultObj.getInteger("status");
				String reason = resultObj.getString("reason");
				switch (what) {
				case 1001:
					// Only a failure needs handling, because the button already shows the new
					// state.
					if (status != 1) {
						UIHelper.showToastShort(app, reason);
						revertFollow();
					}
					break;
				case 1002:
					if (status == 1) {
						// The user object is nested under the user key as a JSON string. A null
						// result closes the dialog and returns without filling the header.
						user = JSON.parseObject(resultObj.getString("user"), User.class);
						if (null == user) {
							loadDialog.cancel();
							return;
						}
						
						fansTV.setVisibility(View.VISIBLE);
						addedTV.setVisibility(View.VISIBLE);
						addedTV.setText(StringUtils.changeTextColor(user.getFollows(), "关注 "));
						fansTV.setText(StringUtils.changeTextColor(user.getFans(), "粉丝 "));
						
						actionbarTitle.setText(user.getNickname());
						// Only the followed case changes the button text; otherwise the button
						// keeps its current text.
						if (user.getFollowed().equals("yes")) {
							attentionTV.setText("已关注");
						}
						ageTV.setText(user.getBabyAge());
						// Sex 1 puts the max_nan icon to the right of the age, and any other value
						// puts max_nv there. setCompoundDrawables draws with the drawable's
						// bounds, so the bounds are set to its minimum size first.
						if (user.getBabySex() == 1) {
                            Drawable drawable = getResources().getDrawable(R.drawable.max_nan);
                            drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            ageTV.setCompoundDrawables(null, null, drawable, null);
                        } else {
                            Drawable drawable = getResources().getDrawable(R.drawable.max_nv);
                            drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            ageTV.setCompoundDrawables(null, null, drawable, null);
                        }
						// Level 1 shows the badge with its current image, level 2 switches it to
						// icon_grading, and any other level leaves it hidden.
						levelIV.setVisibility(View.GONE);
                        if(user.getLevel() ==1){
                            levelIV.setVisibility(View.VISIBLE);
                        }
                        if(user.getLevel() ==2){
                            levelIV.setVisibility(View.VISIBLE);
                            levelIV.setImageResource(R.drawable.icon_grading);
                        }
                        if (!TextUtils.isEmpty(user.getCity())) {
							addressTV.setVisibility(View.VISIBLE);
							addressTV.setText(user.getCity());
							Drawable drawable = getResources().getDrawable(R.drawable.icon_address_gary2);
							drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
							addressTV.setCompoundDrawables(drawable , null, null, null);
						}
                        if (!TextUtils.isEmpty(user.getSignature())) {
                            idiographTV.setText(user.getSignature());
                        }
					} else {
						// A non-1 status shows the server's reason and closes the page.
						UIHelper.showToastShort(app, reason);
                        finish();
					}
					
					// Reached for both status outcomes of the profile request, so the dialog
					// closes once the reply is handled.
					loadDialog.cancel();
					break;
				}
			}
		}

		@Override
		protected void onError(int what, int code, String message) {
			// A failed profile request shows the network toast and closes the dialog; a failed
			// follow request only rolls back the button.
			if (what == 1002) {
				UIHelper.showToastShort(app,getString(R.string.http_exception_error));
				loadDialog.cancel();
			} else if (what == 1001) {
				revertFollow();
			}
		}
	};
    @Override
    protected Fragment getPagerItem(int arg0, Fragment fragment) {
        // Each tab fragment gets its tab index as currentType and, when an article exists, the
        // page owner's uid as UserId.
        Bundle data = new Bundle();
        data.putInt("currentType", arg0);
        if (article != null) {
            data.putString("UserId", article.getUid());
        }
        fragment.setArguments(data);
        return fragment;
    }
	/**
	 * 退出前关闭加载对话框
	 */
	@Override
	protected void onDestroy() {
		// The dialog is cancelled before super.onDestroy, so its window does not outlive the
		// activity.
		if(loadDialog!=null && loadDialog.isShowing()){
			loadDialog.cancel();
		}
		super.onDestroy();
	}
}
