// Stand-in for the InnerProgress view (com.walnutlabs.android), which is not published: an in-page
// loading view with a spinner, an optional picture and a line of text.
package com.walnutlabs.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class InnerProgress extends LinearLayout {

	private ProgressBar mProgressBar;
	private ImageView mImageView;
	private TextView mTextView;
	private boolean mAnimationRunning = false;

	public InnerProgress(Context context) {
		super(context);
		init(context);
	}

	public InnerProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public InnerProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		LayoutParams wrap = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		mImageView = new ImageView(context);
		mImageView.setVisibility(View.GONE);
		addView(mImageView, new LayoutParams(wrap));

		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminate(true);
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar, new LayoutParams(wrap));

		mTextView = new TextView(context);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setVisibility(View.GONE);
		LayoutParams lp = new LayoutParams(wrap);
		lp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics());
		addView(mTextView, lp);
	}

	/**
	 * Shows the loading state. text is shown under the picture (hidden when empty); showImage
	 * with a non-zero imageResId shows that picture; animate runs the spinner (a static state,
	 * such as "tap to retry", passes false).
	 */
	public void showLoading(String text, boolean showImage, int imageResId, boolean animate) {
		if (showImage && imageResId != 0) {
			mImageView.setImageResource(imageResId);
			mImageView.setVisibility(View.VISIBLE);
		} else {
			mImageView.setVisibility(View.GONE);
		}

		mTextView.setText(text);
		mTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

		mAnimationRunning = animate;
		mProgressBar.setVisibility(animate ? View.VISIBLE : View.GONE);
	}

	/** Stops the spinner; text and picture stay as they are. */
	public void stopLoadingAnimation() {
		mAnimationRunning = false;
		mProgressBar.setVisibility(View.GONE);
	}

	public boolean isAnimationRunning() {
		return mAnimationRunning;
	}
}
