/*
 * A countdown widget for a timed ticket sale, with day, hour, minute and second fields, a phase
 * label and a button. readyCountDown compares the sale's start and end times with a given server
 * time and chooses one of three states: hidden, before start, or running. showCountDown then
 * writes the remaining time into the fields and passes it to the optional TickListener. Button
 * taps go to the OnQiangPiaoListener when one is set. Every constructor runs initView, so the
 * child views exist before any other call.
 */
package com.renvavo.zhima.ui.widget.qp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.QiangPiao;
import com.renvavo.zhima.common.StringUtils;

import java.text.SimpleDateFormat;

public class QiangPiaoLayout extends LinearLayout {
    private TickListener tickTack;
    private TextView qiangPiaoHour;
    private TextView qiangPiaoMinute;
    private TextView qiangPiaoSecond;
    private TextView qiangPiaoDay;
    private LinearLayout qiangPiaoTimeLL;
    private ImageView qiangPiaoIV;
    private TextView qiangpiaoTV;
    private Button qiangPiaoBtn;
    
    private OnQiangPiaoListener listener;
    
	public QiangPiaoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public QiangPiaoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public QiangPiaoLayout(Context context) {
		super(context);
		initView();
	}
	
    private void initView() {
    	LayoutInflater.from(getContext()).inflate(R.layout.widget_countdown_for_qiangpiao, this);
    	
    	qiangPiaoHour = (TextView)findViewById(R.id.qiangpiao_hour);
    	qiangPiaoMinute = (TextView)findViewById(R.id.qiangpiao_minute);
    	qiangPiaoSecond = (TextView)findViewById(R.id.qiangpiao_second);
    	qiangPiaoDay = (TextView)findViewById(R.id.qiangpiao_day);
    	qiangPiaoTimeLL = (LinearLayout)findViewById(R.id.qiangpiao_time_ll);
    	qiangPiaoIV = (ImageView)findViewById(R.id.qiangpiao_iv);
    	// The image view starts hidden, and no method of this class makes it visible.
    	qiangPiaoIV.setVisibility(View.GONE);
    	qiangpiaoTV = (TextView)findViewById(R.id.qiangpiao_tv);
    	qiangPiaoBtn = (Button)findViewById(R.id.qiangpiao_btn);
    	qiangPiaoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onQiang();
				}
			}
		});
	}
    
    public interface OnQiangPiaoListener {
    	public void onQiang();
    }

	public void showCountDown(QiangPiao qiangpiao, SimpleDateFormat dateformat,long serverTime) {
		long countDownTime = readyCountDown( qiangpiao, dateformat,serverTime);
		// Only a positive result is drawn; -1 means readyCountDown has hidden the widget.
		if (countDownTime > 0) {
			countDownView(countDownTime);
		}
	}
	
	// returns the time left until the sale starts, or until it ends once started; -1 when hidden
	public long readyCountDown(final QiangPiao qiangpiao, SimpleDateFormat dateformat,long serverTime) {
		if (qiangpiao == null) {
    		setVisibility(View.GONE);
    		return -1;
		} else {
			// Both values are offsets from serverTime. For example, with start 10:00:00, end
			// 12:00:00 and server time 11:00:00 in milliseconds, countDownTime is -3,600,000 and
			// countDownEndTime is 3,600,000, so the running branch returns 3,600,000.
			long countDownTime = qiangpiao.getFormatedStartTime(dateformat) - serverTime;
			long countDownEndTime = qiangpiao.getFormatedEndTime(dateformat) - serverTime;
			int remainNum = Integer.valueOf(qiangpiao.getNum());
			// Checks run in order, first no tickets left and then sale already over, and each one
			// hides the widget and returns -1.
			if (remainNum == 0) {
				setVisibility(View.GONE);
				return -1;
			}
    		if (countDownEndTime <= 0) {
    			setVisibility(View.GONE);
    			return -1;
    		}
			// A start time at or before the server time means the sale is running, so the end time
			// becomes the target.
			if (countDownTime <= 0) {
				setVisibility(View.VISIBLE);
	    		qiangpiaoTV.setText("距抢票结束:");
	    		qiangPiaoBtn.setBackground(getResources().getDrawable(R.drawable.shape_rounded_rectangle_yellow));
	    		return countDownEndTime;
			} else {
				qiangPiaoTimeLL.setVisibility(View.VISIBLE);
				qiangpiaoTV.setText("距抢票开始:");
				qiangPiaoBtn.setBackground(getResources().getDrawable(R.drawable.shape_rounded_rectangle_gray_light));
				setVisibility(View.VISIBLE);
				return countDownTime;
			}
		}
	}
	
	public void countDownView(long millisUntilFinished) {
    	// The returned array is read as days, hours, minutes and seconds at indices 0 to 3.
    	String[] time = StringUtils.secToTimeWithDay(millisUntilFinished);
    	qiangPiaoSecond.setText(time[3]);
    	qiangPiaoMinute.setText(time[2]);
    	qiangPiaoHour.setText(time[1]);
    	qiangPiaoDay.setText(time[0]);
    	
    	if (tickTack != null) {
    		tickTack.onTick(millisUntilFinished);
    	}
	}
	

	
	/**
	 * onTick receives the same remaining time passed to countDownView; nothing in this class calls
	 * onFinish.
	 */
	public static interface TickListener {
		public void onTick(long millisUntilFinished);
		public void onFinish();
	}

	public TickListener getTickTack() {
		return tickTack;
	}

	public void setTickTack(TickListener tickTack) {
		this.tickTack = tickTack;
	}

	public void setOnQiangPiaoListener(OnQiangPiaoListener listener) {
		this.listener = listener;
	}

	public OnQiangPiaoListener getListener() {
		return listener;
	}
	
}
