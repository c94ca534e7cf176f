/*
 * A title bar inflated from a layout, with a centre title, one left slot and two right slots.
 * Callers toggle slot visibility, attach click listeners to the slot containers and reach the text
 * views through getters to set their text.
 */
package com.renvavo.zhima.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvavo.zhima.R;

public class CommonTopBar extends LinearLayout {

	/** 上下文 **/
	private Context mContext = null;

	private View mInnerView = null;

	private TextView tv_title = null;

	private View v_left = null;
	private TextView tv_left = null;
	private View v_right0 = null;
	private TextView tv_right0 = null;
	private View v_right1 = null;
	private TextView tv_right1 = null;

	public CommonTopBar(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public CommonTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	@SuppressLint("NewApi")
	public CommonTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	private void init() {

		mInnerView = LayoutInflater.from(mContext).inflate(R.layout.af_common_top_bar_view, this);

		tv_title = (TextView) mInnerView.findViewById(R.id.tv_top_bar_title);

		v_left = mInnerView.findViewById(R.id.ll_left);
		tv_left = (TextView) mInnerView.findViewById(R.id.tv_left);

		v_right0 = mInnerView.findViewById(R.id.ll_right0);
		tv_right0 = (TextView) mInnerView.findViewById(R.id.tv_right0);

		v_right1 = mInnerView.findViewById(R.id.ll_right1);
		tv_right1 = (TextView) mInnerView.findViewById(R.id.tv_right1);

		// When this bar has a background of its own, for example from XML attributes read by the
		// superclass constructor, the first inflated child's background is cleared so the bar's
		// own background shows through.
		if (getBackground() != null) {
			View v = getChildAt(0);
			v.setBackgroundResource(0);
		}

	}

	public void showLeft() {
		v_left.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE keeps the left slot's space, and so does hideRight1. hideRight0 uses GONE, which
	 * lets the layout collapse that slot.
	 */
	public void hideLeft() {
		v_left.setVisibility(View.INVISIBLE);
	}

	/**
	 * The listener goes on the slot container rather than the text view, so a tap anywhere in the
	 * slot triggers it.
	 */
	public void setLeftClickListener(OnClickListener listener) {
		v_left.setOnClickListener(listener);
	}

	public void showRight1() {
		v_right1.setVisibility(View.VISIBLE);
	}

	public void hideRight1() {
		v_right1.setVisibility(View.INVISIBLE);
	}

	public void setRightClickListener1(OnClickListener listener) {
		v_right1.setOnClickListener(listener);
	}

	public void showRight0() {
		v_right0.setVisibility(View.VISIBLE);
	}

	public void hideRight0() {
		v_right0.setVisibility(View.GONE);
	}

	public void setRightClickListener0(OnClickListener listener) {
		v_right0.setOnClickListener(listener);
	}

	public TextView getRightTextView0() {
		return tv_right0;
	}

	public TextView getRightTextView1() {
		return tv_right1;
	}

	public TextView getMiddleTextView() {
		return tv_title;
	}

	public TextView getLeftTextView() {
		return tv_left;
	}

}
