/*
 * A single shared clock that keeps a local copy of the server time and moves it forward by one
 * second per tick. A java.util.Timer thread fires every second and posts to a main-looper Handler.
 * The Handler adds 1000 ms, redraws each registered QiangPiaoLayout with its QiangPiao, and then
 * calls the optional TickTack. The server time must be set before startCountDown, or counting
 * starts from 0 or from the last value.
 */
package com.renvavo.zhima.ui.widget.qp;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.bean.QiangPiao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.WeakHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class QiangPiaoTimer {

	private static QiangPiaoTimer qTimer;
	private Timer timer;
	private AppContext app = AppContext.getInstance();
	private long serverTime;
	/**
	 * Weak keys let a layout's entry go away once nothing else references the layout.
	 */
	private Map<QiangPiaoLayout, QiangPiao> qMap = new WeakHashMap<QiangPiaoLayout, QiangPiao>();
	private SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	class CountDownTimerTask extends TimerTask {

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}

	// advances the local copy of the server clock by one second on the main thread
	private Handler handler = new Handler(app.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			serverTime += 1000;
			changeViews(serverTime);
			if (tickTack != null) {
				// Receives the advanced server time itself, not a remaining duration.
				tickTack.onTick(serverTime);
			}
		}
	};

	public interface TickTack {
		void onTick(long millisUntilFinished);
	}

	private QiangPiaoTimer() {
	}

	public static QiangPiaoTimer getInstace() {
		if (qTimer == null) {
			qTimer = new QiangPiaoTimer();
		}
		return qTimer;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public void setServerTime(String serverTime) {
		try {
			// An empty string resets the clock to 0, and an unparsable string leaves the previous
			// value in place.
			this.serverTime = TextUtils.isEmpty(serverTime) ? 0 : dateformat.parse(serverTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private TickTack tickTack;

	public TickTack getTickTack() {
		return tickTack;
	}

	public void setTickTack(TickTack tickTack) {
		this.tickTack = tickTack;
	}

	public void startCountDown() {
		// Repeat calls while running add no second timer; stopCountDown clears the field so that a
		// later call starts a fresh one.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new CountDownTimerTask(), 1000, 1000);
		}
	}

	public void startCountDown(String serverTime) {
		setServerTime(serverTime);
		startCountDown();
	}

	public void startCountDown(String serverTime, TickTack tack) {
		setTickTack(tack);
		startCountDown(serverTime);
	}

	public void stopCountDown() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void handleQiangPiaoLayout(QiangPiao qiangpiao, QiangPiaoLayout layout) {
		handleQiangPiaoLayout(qiangpiao, layout, null);
	}

	public void handleQiangPiaoLayout(QiangPiao qiangpiao, QiangPiaoLayout layout, QiangPiaoLayout.TickListener tickTack) {
		if (layout != null) {
			// The layout is drawn at once from the current server time, so it shows the right
			// state before the next tick.
			layout.readyCountDown(qiangpiao, dateformat, serverTime);
			// The TickListener is attached only on first registration; later calls for the same
			// layout keep that listener but replace its QiangPiao.
			if (!qMap.containsKey(layout)) {
				layout.setTickTack(tickTack);
			}
			qMap.put(layout, qiangpiao);
		}
	}
	
	private void changeViews(long serverTime) {

		for (Map.Entry<QiangPiaoLayout, QiangPiao> entry : qMap.entrySet()) {
			QiangPiaoLayout layout = entry.getKey();
			if (layout != null) {
				layout.showCountDown(entry.getValue(), dateformat, serverTime);
			}
		}
	}

}
