/*
 * A four-tab bottom navigation bar inflated from a layout, where each tab has an icon and a label
 * and the third tab also has an unread badge. A tap on a tab container, or a direct call to
 * showTab, records the new index and repaints all four tabs. Only the selected tab gets the
 * highlight colour and a running frame animation. The listener then gets the current and previous
 * index. iCurrentTab starts at -1, so nothing is highlighted until showTab is first called.
 */
package com.renvavo.zhima.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvavo.zhima.R;

public class BottomTabBar extends LinearLayout {

	/**
	 * Tab indices run from 0 to 3, and setTabClickedEffect compares against exactly these values,
	 * so showTab with any other index stores it and notifies but repaints nothing.
	 */
	public static final int TAB_FIRST = 0;
	public static final int TAB_SECOND = TAB_FIRST + 1;
	public static final int TAB_THIRD = TAB_FIRST + 2;
	public static final int TAB_FOURTH = TAB_FIRST + 3;

	private Context mContext = null;

	/**
	 * -1 means no tab has been chosen yet, and the first showTab call reports it as the previous
	 * index.
	 */
	private int iCurrentTab = -1;

	private View vTabFirst = null;
	private ImageView ivTabIconFirst = null;
	private TextView tvTabIconFirst = null;

	private View vTabSecond = null;
	private ImageView ivTabIconSecond = null;
	private TextView tvTabIconSecond = null;

	private View vTabThird = null;
	private ImageView ivTabIconThird = null;
	private TextView tvTabIconThird = null;
	private TextView tvTabThirdCount = null;

	private View vTabFourth = null;
	private ImageView ivTabIconFourth = null;
	private TextView tvTabIconFourth = null;

	private ITabClickListener mTabClickListener = null;

	/**
	 * Field initializers run after the superclass constructor and before init(), so this listener
	 * already exists when init attaches it to the four tab containers.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view is matched by id against each tab container in turn, and a view
			// whose id matches none of them does nothing.
			if (v.getId() == vTabFirst.getId()) {
				showTab(TAB_FIRST);
			} else if (v.getId() == vTabSecond.getId()) {
				showTab(TAB_SECOND);
			} else if (v.getId() == vTabThird.getId()) {
				showTab(TAB_THIRD);
			} else if (v.getId() == vTabFourth.getId()) {
				showTab(TAB_FOURTH);
			}
		}
	};

	public BottomTabBar(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public BottomTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	@SuppressLint("NewApi")
	public BottomTabBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	protected void init() {

		// Inflating with this as root attaches the layout's views to the bar and returns the bar
		// itself, so the findViewById calls below search its children.
		View v = LayoutInflater.from(mContext).inflate(R.layout.activity_main_bottom_tab_bar, this);

		vTabFirst = v.findViewById(R.id.rl_tab_first);
		vTabFirst.setOnClickListener(mClickListener);
		ivTabIconFirst = (ImageView) v.findViewById(R.id.iv_tab_first_icon);
		tvTabIconFirst = (TextView) v.findViewById(R.id.tv_tab_first_icon);

		vTabSecond = v.findViewById(R.id.rl_tab_second);
		vTabSecond.setOnClickListener(mClickListener);
		ivTabIconSecond = (ImageView) v.findViewById(R.id.iv_tab_second_icon);
		tvTabIconSecond = (TextView) v.findViewById(R.id.tv_tab_second_icon);

		vTabThird = v.findViewById(R.id.rl_tab_third);
		vTabThird.setOnClickListener(mClickListener);
		ivTabIconThird = (ImageView) v.findViewById(R.id.iv_tab_third_icon);
		tvTabIconThird = (TextView) v.findViewById(R.id.tv_tab_third_icon);
		// Only the third tab has an unread-count badge.
		tvTabThirdCount = (TextView) v.findViewById(R.id.tv_unread_third_count);

		vTabFourth = v.findViewById(R.id.rl_tab_fourth);
		vTabFourth.setOnClickListener(mClickListener);
		ivTabIconFourth = (ImageView) v.findViewById(R.id.iv_tab_fourth_icon);
		tvTabIconFourth = (TextView) v.findViewById(R.id.tv_tab_fourth_icon);

	}

	public void setTabClickListener(ITabClickListener listener) {
		this.mTabClickListener = listener;
	}

	public int getCurrentTabIndex() {
		return iCurrentTab;
	}

	/**
	 * 设置界面消息
	 * 
	 * @param c
	 */
	public void setThirdCount(int c) {
		// A count above 99 shows an ellipsis, so 5 shows "5" and 150 shows "...". Zero or a
		// negative count hides the badge with INVISIBLE, which keeps its space in the layout.
		if (c > 0) {
			tvTabThirdCount.setVisibility(View.VISIBLE);
			if (c > 99) {
				tvTabThirdCount.setText("...");
			} else {
				tvTabThirdCount.setText("" + c);
			}
		} else {
			tvTabThirdCount.setVisibility(View.INVISIBLE);
		}
	}

	public void showTab(int tabIndex) {

		// prev is saved before iCurrentTab is overwritten so the listener sees both indices.
		// Reselecting the current tab still repaints and notifies, with both indices equal.
		int prev = iCurrentTab;
		iCurrentTab = tabIndex;
		// The repaint happens before the callback, so the new selection is already drawn when the
		// listener runs.
		setTabClickedEffect();
		if (mTabClickListener != null) {
			mTabClickListener.onTabClicked(this, iCurrentTab, prev);
		}

	}

	private void setTabClickedEffect() {
		// Colours are resolved on every repaint: the selected tab's label uses R.color.orange and
		// the other three use R.color.white1.
		int red = mContext.getResources().getColor(R.color.orange);
		int white = mContext.getResources().getColor(R.color.white1);
		if (iCurrentTab == TAB_FIRST) {

			// Each tab's old animation is stopped before its background is replaced, so a previous
			// frame animation is not left running. The selected tab then gets an anim resource and
			// the others get static drawables.
			stopAnim(ivTabIconFirst.getBackground());
			ivTabIconFirst.setBackgroundResource(R.anim.navi_item_product_list_icon_anim);
			tvTabIconFirst.setTextColor(red);
			// The cast requires the anim resource to inflate to an AnimationDrawable, otherwise a
			// ClassCastException is thrown.
			startAnim((AnimationDrawable) ivTabIconFirst.getBackground());

			stopAnim(ivTabIconSecond.getBackground());
			ivTabIconSecond.setBackgroundResource(R.drawable.naviitem_ico_live);
			tvTabIconSecond.setTextColor(white);

			stopAnim(ivTabIconThird.getBackground());
			ivTabIconThird.setBackgroundResource(R.drawable.naviitem_ico_chat);
			tvTabIconThird.setTextColor(white);

			stopAnim(ivTabIconFourth.getBackground());
			ivTabIconFourth.setBackgroundResource(R.drawable.naviitem_ico_mine);
			tvTabIconFourth.setTextColor(white);

		} else if (iCurrentTab == TAB_SECOND) {

			stopAnim(ivTabIconFirst.getBackground());
			ivTabIconFirst.setBackgroundResource(R.drawable.naviitem_ico_product_list);
			tvTabIconFirst.setTextColor(white);

			stopAnim(ivTabIconSecond.getBackground());
			ivTabIconSecond.setBackgroundResource(R.anim.navi_item_live_list_icon_anim);
			tvTabIconSecond.setTextColor(red);
			startAnim((AnimationDrawable) ivTabIconSecond.getBackground());

			stopAnim(ivTabIconThird.getBackground());
			ivTabIconThird.setBackgroundResource(R.drawable.naviitem_ico_chat);
			tvTabIconThird.setTextColor(white);

			stopAnim(ivTabIconFourth.getBackground());
			ivTabIconFourth.setBackgroundResource(R.drawable.naviitem_ico_mine);
			tvTabIconFourth.setTextColor(white);

		} else if (iCurrentTab == TAB_THIRD) {

			stopAnim(ivTabIconFirst.getBackground());
			ivTabIconFirst.setBackgroundResource(R.drawable.naviitem_ico_product_list);
			tvTabIconFirst.setTextColor(white);

			stopAnim(ivTabIconSecond.getBackground());
			ivTabIconSecond.setBackgroundResource(R.drawable.naviitem_ico_live);
			tvTabIconSecond.setTextColor(white);

			stopAnim(ivTabIconThird.getBackground());
			ivTabIconThird.setBackgroundResource(R.anim.navi_item_chat_list_icon_anim);
			tvTabIconThird.setTextColor(red);
			startAnim((AnimationDrawable) ivTabIconThird.getBackground());

			stopAnim(ivTabIconFourth.getBackground());
			ivTabIconFourth.setBackgroundResource(R.drawable.naviitem_ico_mine);
			tvTabIconFourth.setTextColor(white);

		} else if (iCurrentTab == TAB_FOURTH) {

			stopAnim(ivTabIconFirst.getBackground());
			ivTabIconFirst.setBackgroundResource(R.drawable.naviitem_ico_product_list);
			tvTabIconFirst.setTextColor(white);

			stopAnim(ivTabIconSecond.getBackground());
			ivTabIconSecond.setBackgroundResource(R.drawable.naviitem_ico_live);
			tvTabIconSecond.setTextColor(white);

			stopAnim(ivTabIconThird.getBackground());
			ivTabIconThird.setBackgroundResource(R.drawable.naviitem_ico_chat);
			tvTabIconThird.setTextColor(white);

			stopAnim(ivTabIconFourth.getBackground());
			ivTabIconFourth.setBackgroundResource(R.anim.navi_item_mine_icon_anim);
			tvTabIconFourth.setTextColor(red);
			startAnim((AnimationDrawable) ivTabIconFourth.getBackground());

		}
	}

	/**
	 * Calls start only when the animation is not already running.
	 */
	private void startAnim(AnimationDrawable ad) {
		if (!ad.isRunning()) {
			ad.start();
		}
	}

	/**
	 * Static drawables are skipped, and so is a null background, since instanceof is false for
	 * null.
	 */
	private void stopAnim(Drawable ad) {
		if (ad instanceof AnimationDrawable) {
			((AnimationDrawable) ad).stop();
		}

	}

	/**
	 * Fired by showTab after every selection, including programmatic calls and reselection;
	 * previousIndex is -1 on the first call.
	 */
	public interface ITabClickListener {

		void onTabClicked(BottomTabBar tabBar, int currentIndex, int previousIndex);

	}

}
