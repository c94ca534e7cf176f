/*
 * A title bar with a two-segment switch for chat messages and system messages, each with its own
 * unread badge. A tap on a segment that is not already selected updates iCurrentState, repaints
 * both segments and then calls the matching listener method. Tapping the selected segment does
 * nothing. The state starts at chat and only taps change it, since no public method sets it.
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

public class CommonTopBarWithSwitchButton extends LinearLayout {
	public static interface CTBSwitchButtonClickListner {
		void onChatMsgClick();

		void onSystemMsgClick();
	}

	public static int SWITCH_STATE_CHAT_MSG = 0;
	public static int SWITCH_STATE_SYS_MSG = 1;

	private Context mContext = null;

	private CTBSwitchButtonClickListner clicklistener = null;

	private View vContent = null;
	private View vChatMsg = null;
	private View vSystemMsg = null;
	/**
	 * Starts on the chat segment, and init paints this state without notifying any listener.
	 */
	private int iCurrentState = SWITCH_STATE_CHAT_MSG;

	private TextView tvChatMsg = null;
	private TextView tvSystemMsg = null;

	private TextView tvChatMsgCount = null;
	private TextView tvSystemMsgCount = null;

	public CommonTopBarWithSwitchButton(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public CommonTopBarWithSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	@SuppressLint("NewApi")
	public CommonTopBarWithSwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	private void init() {
		// mOnClickListener is declared further down, but its field initializer has already run
		// here because initializers run before the constructor body calls init.
		vContent = LayoutInflater.from(mContext).inflate(R.layout.af_common_top_bar_view1, this);
		vChatMsg = vContent.findViewById(R.id.rl_switch1);
		vChatMsg.setOnClickListener(mOnClickListener);
		vSystemMsg = vContent.findViewById(R.id.rl_switch2);
		vSystemMsg.setOnClickListener(mOnClickListener);

		tvChatMsg = (TextView) vContent.findViewById(R.id.tv_switch1);
		tvSystemMsg = (TextView) vContent.findViewById(R.id.tv_switch2);

		tvChatMsgCount = (TextView) vContent.findViewById(R.id.tv_switch1_tip);
		tvSystemMsgCount = (TextView) vContent.findViewById(R.id.tv_switch2_tip);

		setSwitchState(iCurrentState);
	}

	/**
	 * 是否显示切换按钮
	 * 
	 * @param show
	 */
	public void showSwitchButton(boolean show) {
		// The two frames are looked up again on each call, and hiding them with INVISIBLE keeps
		// their space in the layout.
		View v1 = vContent.findViewById(R.id.fl_1);
		View v2 = vContent.findViewById(R.id.fl_2);
		if (show) {
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.VISIBLE);
		} else {
			v1.setVisibility(View.INVISIBLE);
			v2.setVisibility(View.INVISIBLE);
		}

	}

	public int getCurrentState() {
		return iCurrentState;
	}

	/**
	 * The selected segment gets the checked shape and R.color.white text, the other the plain
	 * shape and R.color.white1. A state other than the two constants changes nothing.
	 */
	private void setSwitchState(int state) {
		if (state == SWITCH_STATE_CHAT_MSG) {
			vChatMsg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_rectangle_left_checked));
			vSystemMsg.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.shape_rectangle_right));

			tvChatMsg.setTextColor(mContext.getResources().getColor(R.color.white));
			tvSystemMsg.setTextColor(mContext.getResources().getColor(R.color.white1));
		} else if (state == SWITCH_STATE_SYS_MSG) {
			vChatMsg.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.shape_rectangle_left));
			vSystemMsg.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.shape_rectangle_right_checked));

			tvChatMsg.setTextColor(mContext.getResources().getColor(R.color.white1));
			tvSystemMsg.setTextColor(mContext.getResources().getColor(R.color.white));
		}
	}

	public void setCount(int chatMsgCount, int systemMsgCount) {

		setMsgCount(tvChatMsgCount, chatMsgCount);
		setMsgCount(tvSystemMsgCount, systemMsgCount);

	}

	/**
	 * Zero or a negative count hides the badge with INVISIBLE. A count of 42 shows "42", and
	 * anything above 99, such as 100, shows an ellipsis.
	 */
	private void setMsgCount(TextView tv, int count) {
		if (count <= 0) {
			tv.setVisibility(View.INVISIBLE);
		} else {
			tv.setVisibility(View.VISIBLE);
			String tmp = count + "";
			if (count > 99) {
				tmp = "...";
			}
			tv.setText(tmp);
		}
	}

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Segments are matched by resource id. The state is set before repainting, so
			// getCurrentState already returns the new value inside the callback.
			if (v.getId() == R.id.rl_switch1) {
				if (iCurrentState != SWITCH_STATE_CHAT_MSG) {
					iCurrentState = SWITCH_STATE_CHAT_MSG;
					setSwitchState(iCurrentState);
					if (clicklistener != null) {
						clicklistener.onChatMsgClick();
					}
				}

			} else if (v.getId() == R.id.rl_switch2) {
				if (iCurrentState != SWITCH_STATE_SYS_MSG) {
					iCurrentState = SWITCH_STATE_SYS_MSG;
					setSwitchState(iCurrentState);
					if (clicklistener != null) {
						clicklistener.onSystemMsgClick();
					}
				}
			}
		}
	};

	public void setSwitchListener(CTBSwitchButtonClickListner listener) {
		this.clicklistener = listener;
	}

}
