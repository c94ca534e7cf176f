/*
 * Cycles through a list of image resources using two stacked, full-size image views. The back view
 * keeps the image being left while the front view takes the next one and fades in over it. One
 * runnable does each switch and posts itself again, and it only acts while there are two or more
 * images. Setting the images and attaching to a window start the cycle again after removing any
 * pending switch. Detaching stops it.
 */
package com.renvavo.zhima.ui.widget.trsptab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Header picture that alternates between its images: every INTERVAL ms the next image fades in
 * over the current one. With one image it just shows it.
 */
public class AlterableImgHeader extends FrameLayout {

	private static final long INTERVAL = 5000;
	private static final long FADE = 1000;

	private final ImageView backIV;
	private final ImageView frontIV;
	private Integer[] imgResIds;
	/**
	 * Index of the image the front view shows.
	 */
	private int current;

	private final Runnable switcher = new Runnable() {
		@Override
		public void run() {
			if (imgResIds == null || imgResIds.length < 2) {
				return;
			}
			backIV.setImageResource(imgResIds[current]);
			// Wraps back to the first image: with 3 images, the index goes 0, 1, 2, 0.
			current = (current + 1) % imgResIds.length;
			frontIV.setImageResource(imgResIds[current]);
			AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(FADE);
			frontIV.startAnimation(fadeIn);
			// Posting itself again keeps the cycle running until its callbacks are removed.
			postDelayed(this, INTERVAL);
		}
	};

	public AlterableImgHeader(Context context) {
		this(context, null);
	}

	public AlterableImgHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		backIV = newImageView(context);
		frontIV = newImageView(context);
		addView(backIV);
		addView(frontIV);
	}

	private static ImageView newImageView(Context context) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return iv;
	}

	/**
	 * Shows the first image at once and starts alternating when there are more.
	 */
	public void setImgResIds(Integer[] imgResIds) {
		// Removing a pending switch first keeps a new list from running two cycles at once.
		removeCallbacks(switcher);
		this.imgResIds = imgResIds;
		current = 0;
		if (imgResIds == null || imgResIds.length == 0) {
			frontIV.setImageDrawable(null);
			backIV.setImageDrawable(null);
			return;
		}
		frontIV.setImageResource(imgResIds[0]);
		if (imgResIds.length > 1) {
			postDelayed(switcher, INTERVAL);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (imgResIds != null && imgResIds.length > 1) {
			// Removing first keeps a switch already posted by setImgResIds from running twice.
			removeCallbacks(switcher);
			postDelayed(switcher, INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the cycle, so no switches are posted while the view is off screen.
		removeCallbacks(switcher);
		super.onDetachedFromWindow();
	}
}
