/*
 * Builds the side-drawer menu as a ListView with a profile header row and five menu rows, each
 * backed by a Mine whose showNumber controls its marker. renderView fills the header from the
 * login state, and initListener wires navigation to a MainActivity; both use header views created
 * during construction. Stored preference flags set markers when the rows are built, and
 * asyncGetNoticeNum can raise one. A tap on the matching row clears its marker, and hasPoint
 * reports whether any marker remains.
 */
package com.renvavo.zhima.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Mine;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ParseUtils;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.UserApi;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.MainActivity;
import com.renvavo.zhima.ui.adapter.MineAdapter;
import com.renvavo.zhima.ui.fragment.CommuFragment;
import com.renvavo.zhima.ui.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BackMineDrawer extends ListView {
	public DrawerLayout drawerLayout;
	public ImageView avatarIV, settingIV, shadowIV, imgeV;
	public TextView meNickTV ,homePage;
	public MineAdapter mineAdapter;
	public AppContext app = AppContext.getInstance();
	private List<Mine> mines = new ArrayList<Mine>();
	/**
	 * titles and resIds are parallel arrays; index i of each forms menu row i.
	 */
	public final String[] titles = { "首页", "交流" , "消息","订单","代金券"};
	public final int[] resIds = { R.drawable.icon_shouye, R.drawable.icon_me_collect,R.drawable.icon_me_notice, R.drawable.icon_me_order,R.drawable.icon_jinbi};
	private DisplayImageOptions options;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private User user;

	public BackMineDrawer(Context context) {
		super(context);
		initViews();
	}

	public BackMineDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public BackMineDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	private void initViews() {
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_avatar)
		.showImageForEmptyUri(R.drawable.icon_default_avatar).showImageOnFail(R.drawable.icon_default_avatar)
		.cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		initDrawerLayout();
	}

	private void initDrawerLayout() {
		// Rows are built only while mines is empty, so the header and adapter are set up once.
		if (!CollectionUtils.isNonempty(mines)) {
			for (int i = 0; i < titles.length; i++) {
				
				// -1 means no marker. A stored VoucherNew flag gives row 4 a showNumber of 0 and
				// an ExchangeNew flag does the same for row 1, and hasPoint counts 0 as a marker.
				int showNumber = -1;
				if (app.getPublicPreference().getBoolean("VoucherNew", false) && i == 4) {
					showNumber = 0;
				}
				if (app.getPublicPreference().getBoolean("ExchangeNew", false) && i == 1) {
					showNumber = 0;
				}
				mines.add(new Mine(titles[i], resIds[i], showNumber));
			}

			View mineHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.widget_myheader, null);

			avatarIV = (ImageView) mineHeaderView.findViewById(R.id.drawlayout_logo);
			meNickTV = (TextView) mineHeaderView.findViewById(R.id.drawlayout_name);
			settingIV = (ImageView) mineHeaderView.findViewById(R.id.drawlayout_setting);
			homePage = (TextView) mineHeaderView.findViewById(R.id.homepage);
			shadowIV = (ImageView) mineHeaderView.findViewById(R.id.drawlayout_shadow);
			imgeV = (ImageView) mineHeaderView.findViewById(R.id.image_v);
			// The empty handler makes the header take its own taps, so they do not reach the list
			// as item clicks.
			mineHeaderView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			
			// The header is added before setAdapter, which older ListView versions require, and it
			// occupies list position 0.
			addHeaderView(mineHeaderView);

			if(mineAdapter == null){
				mineAdapter = new MineAdapter((Activity)getContext(), mines, options);
			}
			setAdapter(mineAdapter);

		}
	}

	public void renderView() {
		// The badge is hidden first and shown again only for level 1 or 2, using the same icons as
		// AvatarImage.
		imgeV.setVisibility(View.GONE);
		if (!app.isLogin()) {
			meNickTV.setText("马上登录");
			avatarIV.setImageResource(R.drawable.icon_default_avatar);
		} else {
			user = TokenUtils.getUser();
			if (!TextUtils.isEmpty(user.getNickname())) {
				meNickTV.setText(user.getNickname());
			} else {
				meNickTV.setText("还木有取名儿...");
			}

			// With an empty avatar URL, the image view keeps whatever it showed before.
			if (!TextUtils.isEmpty(user.getAvatar())) {
				imageLoader.displayImage(user.getAvatar(), avatarIV, options);
			}
			if(1 == user.getLevel()){
				imgeV.setVisibility(View.VISIBLE);
				imgeV.setImageResource(R.drawable.icon_v);
			}
			if(2 == user.getLevel()){
				imgeV.setVisibility(View.VISIBLE);
				imgeV.setImageResource(R.drawable.icon_grading);
			}

		}

	}

	public void initListener(final MainActivity activity) {
		homePage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(app.isLogin()){
					UIHelper.startZoneActivity(activity);
				}else{					
					UIHelper.startLoginActivity(activity);
				}
			}
		});
		meNickTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (app.isLogin()){
					UIHelper.startZoneActivity(activity);
				} 
				else
					UIHelper.startLoginActivity(activity);
			}
		});
		// Returning true consumes the whole gesture so ACTION_UP arrives here. The shadow overlay
		// shows while pressed and hides on release or cancel, and only a release navigates.
		avatarIV.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() ) {
				case MotionEvent.ACTION_DOWN:
					shadowIV.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					shadowIV.setVisibility(View.GONE);
					if (app.isLogin()) {
						UIHelper.startZoneActivity(activity);
					} else {
						UIHelper.startLoginActivity(activity);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					shadowIV.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				return true;
			}
		});
		settingIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.startSettingActivity();
			}
		});

		setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				// Positions are shifted by the header: position 1 is mines index 0, so position 5
				// is index 4.
				switch (position) {
				case 1:
					activity.drawerLayout.closeDrawer(Gravity.LEFT);
					// The fragment switch is posted 300 ms later, after the drawer has been asked
					// to close.
					activity.drawerLayout.postDelayed(new Runnable() {
						public void run() {
							 activity.redirectTo(HomeFragment.getInstance());
						}
					},300);
					break;
				case 2:
					activity.drawerLayout.closeDrawer(Gravity.LEFT);
					activity.drawerLayout.postDelayed(new Runnable() {
						public void run() {
							 activity.redirectTo(CommuFragment.getInstance());
						}
					},300);
					
					// Clears the marker on row 1 and removes its stored flag so a rebuilt menu
					// does not mark it again, then calls resetPoint after the change.
					mineAdapter.setExchange(-1, 1);
					activity.resetPoint();
					app.getPublicPreference().edit().remove("ExchangeNew").commit();
					
					break;
				case 3:
					UIHelper.startNoticeActivity(activity);
					
		        	Date date = new Date();
		        	long longTime = date.getTime()/1000;
		        	// Opening notices clears the marker on row index 2, the same row
		        	// asyncGetNoticeNum sets.
		        	mineAdapter.showRedDot(2, -1);
		        	activity.resetPoint();
					break;
				case 4:
					// Orders need a login; a logged-out tap shows a toast and opens the login
					// screen instead.
					if (!app.isLogin()) {
						UIHelper.showToastShort(app, "您的操作需要先登录！");
						UIHelper.startLoginActivity(activity);
					} else {
						UIHelper.startMyOrderActivity(activity);
					}
					break;
				case 5:
					UIHelper.startMyVoucherActivity(activity);
					mineAdapter.setVoucher(-1, 4);
					activity.resetPoint();
					app.getPublicPreference().edit().remove("VoucherNew").commit();
					break;
				}
			}
		});
	}

	public List<Mine> getMines() {
		return mines;
	}
	
    public void asyncGetNoticeNum(final MainActivity activity) {
    	// The request is made only when the user's rid token is non-empty, and lastloadtime is
    	// fixed at 0 when building the notice URL.
    	String userToken = TokenUtils.getUser().getRid();
    	if(!TextUtils.isEmpty(userToken)){
			long lastloadtime = 0;
			String url = UserApi.getNoticeUrl(lastloadtime,userToken);

			StringRequest request = new StringRequest(0, url, new RequestListener<String>() {

				@Override
				protected void onSuccess(int what, String data) {
					switch (what) {
					// 1001 is the tag passed to addRequestQueue below, so only this request's
					// response is handled here. A count above 0 puts that number on row index 2,
					// while a count of 0 leaves the row as it was.
					case 1001:
						String noticeNum = ParseUtils.parseNoticeNum(data);
						if (Integer.valueOf(noticeNum) > 0) {
							mineAdapter.showRedDot(2, Integer.valueOf(noticeNum));
						}
						
						activity.resetPoint();
						break;
					}

				}

				// Errors are ignored, leaving the markers unchanged.
				@Override
				protected void onError(int what, int errorCode, String message) {
					
				}
			});

			app.addRequestQueue(1001, request, activity);
    	}
	}
    
    /**
     * Example: with only VoucherNew stored, row 4 has showNumber 0 and this returns true; with
     * every row at -1 it returns false.
     */
    public boolean hasPoint() {
    	for (Mine mine : mines) {
			if (mine.getShowNumber() >= 0) {
				return true;
			}
		}
    	return false;
    }
}
