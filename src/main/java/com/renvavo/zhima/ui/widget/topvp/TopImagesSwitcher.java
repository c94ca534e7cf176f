/*
 * Builds an auto-rotating banner of carousel images on the pager that TopViewPagerLayout sets up,
 * and opens a screen chosen by each item's category when it is tapped. initialize() from the base
 * class must run before drawTopViews(), which fills the adapter, resets to page 0 and starts
 * playback. A Timer task fires every 5 s on a background thread and posts the next page index to a
 * main-looper Handler, which moves the pager. Touching the pager cancels the task, and releasing
 * it schedules a fresh one.
 */
package com.renvavo.zhima.ui.widget.topvp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.bean.Carousel;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.bean.Zhuan;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.ui.widget.MyImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TopImagesSwitcher extends TopViewPagerLayout {
	/**
	 * Set in initView(), which the base constructor calls; these fields have no initializers, so
	 * the values set there survive after the super constructor returns.
	 */
	private Handler handler;
	private Timer timer;
	/**
	 * The current autoplay task; it is replaced on every start because a cancelled TimerTask
	 * cannot be scheduled again.
	 */
	private BannerTimerTask bannerTimerTask;
	/**
	 * Set in drawTopViews from getContext(); some click targets use it, others cast getContext()
	 * directly.
	 */
	private Activity activity;
	public TopImagesSwitcher(Context context) {
		super(context);
	}

	public TopImagesSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public TopImagesSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void initView() {
		super.initView();
		timer = new Timer();
		// Bound to the main looper, so page changes asked for from the Timer thread run on the UI
		// thread.
		handler = new Handler(getContext().getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// msg.what carries the target page index computed by BannerTimerTask.
				viewPager.setCurrentItem(msg.what);
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Needs initialize() first for viewPager, indicator, the layout params and pageAdaper, and the
	 * indicator must be non-null here. When CollectionUtils reports the list empty, the pager and
	 * indicator are hidden and autoplay is left as it was.
	 */
	public void drawTopViews(final List<Carousel> recoms) {
		viewPager.removeAllViews();
		if (!CollectionUtils.isNonempty(recoms)) {
			indicator.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
		} else {
			indicator.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			final Context context = getContext();
			// getContext() must be an Activity, or this cast throws.
			activity=(Activity)getContext();
			List<View> viewList = new ArrayList<View>();
			for (final Carousel recom : recoms) {
				View itemView = LayoutInflater.from(context).inflate(R.layout.item_image_switcher, null);
				ProgressBar firstBar = (ProgressBar) itemView.findViewById(R.id.progressbar_updown);
				ImageView logoIV = (ImageView) itemView.findViewById(R.id.image);
				itemView.setLayoutParams(params);
				logoIV.setLayoutParams(viewParams);
				MyImageLoadingListener loadingListener = new MyImageLoadingListener(firstBar);
				// The image URL is IMG_ROOT plus the item's top logo path, and the same listener,
				// given this item's progress bar, is passed for both loading and progress
				// callbacks.
				imageLoader.displayImage(Constants.IMG_ROOT + recom.getTopLogo(), logoIV, options, loadingListener, loadingListener);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// catId picks the screen: 1 and 3 wrap the item in a Zhuan, 0 in an
						// Article, 4 in a Communication, and 2 passes the carousel itself. Any
						// other catId makes the tap do nothing.
						switch (recom.getCatId()) {
						case 1:
							Zhuan zhuan = new Zhuan();
							zhuan.setUrl(recom.getUrl());
							zhuan.setNomore(1);
							zhuan.setTitle(recom.getTitle());
							UIHelper.startZhuanListActivity((Activity) getContext(), zhuan);
							break;
						case 2:
							UIHelper.startWebToCarouselActivity((Activity) getContext(), recom.getTitle(), recom.getUrl(), recom);
							break;
						case 0:
							Article article = new Article();
							article.setAid(recom.getAid());
							article.setTitle(recom.getTitle());
							// catFlag "act" opens the act detail screen; any other flag opens the
							// place detail screen.
							if (recom.getCatFlag().equals("act"))
								UIHelper.startActDetailActivity(activity, article);
							else
								UIHelper.startPlaceDetailActivity(activity, article);
							break;
						case 3:
							Zhuan ticketZhuan = new Zhuan();
							ticketZhuan.setUrl(recom.getUrl());
							ticketZhuan.setTitle(recom.getTitle());
							UIHelper.startGrabTicketActivity((Activity) getContext(), ticketZhuan);
							break;
						case 4:
							Communication commu = new Communication();
							commu.setTid(Integer.valueOf(recom.getAid()));
							UIHelper.startCommunicationActivity(TopImagesSwitcher.this.activity, commu);
							break;
						}
					}
				});
				viewList.add(itemView);
			}
			// Replaces the adapter's page list after removeAllViews() above has cleared the old
			// child views.
			pageAdaper.resetData(viewList);
			if (recoms.size() == 1)
				indicator.setVisibility(View.GONE);
			else
				indicator.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(0);
			// A new touch listener is set on every redraw and replaces the previous one.
			viewPager.setOnTouchListener(new MyTouchListener());
			// Restarts the 5 s cycle even if it was already running, since bannerStartPlay cancels
			// the old task first.
			bannerStartPlay();
		}
	}

	public void bannerStartPlay() {
		if (timer != null) {
			if (bannerTimerTask != null)
				bannerTimerTask.cancel();
			bannerTimerTask = new BannerTimerTask();
			// The first switch comes after 5 s and then every 5 s; the one Timer from initView is
			// reused.
			timer.schedule(bannerTimerTask, 5000L, 5000L);
		}

	}

	/**
	 * Cancels only the current task; the Timer stays alive so bannerStartPlay can schedule again.
	 */
	public void bannerStopPlay() {
		if (bannerTimerTask != null) {
			bannerTimerTask.cancel();
		}
	}

	class BannerTimerTask extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			// With zero or one page there is nothing to rotate, so the task cancels itself.
			if (pageAdaper.getCount() <= 1) {
				bannerStopPlay();
			} else {
				// Wraps to the first page after the last: with 3 pages, index 2 goes to 0 and
				// index 0 goes to 1.
				int currentIndex = viewPager.getCurrentItem();
				if (currentIndex == pageAdaper.getCount() - 1)
					msg.what = 0;
				else
					msg.what = currentIndex + 1;
				handler.sendMessage(msg);
			}
		}
	}

	class MyTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// Pressing or dragging pauses rotation so the timer does not move the page during a
			// user swipe.
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				bannerStopPlay();
				break;
			// Release, cancel and any other action schedule a fresh task, so the next automatic
			// switch comes a full 5 s later.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			default:
				bannerStartPlay();
				break;
			}
			// Returning false leaves the event to the ViewPager's own handling.
			return false;
		}

	}
}
