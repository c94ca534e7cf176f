package com.renvavo.zhima.ui.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * List footer of {@link PageLoadListView1}: a small spinner beside a message. The spinner turns
 * only while a page is loading.
 */
public class LoadingLayout extends LinearLayout {

	private final ProgressBar progressBar;
	private final TextView textView;

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setIndeterminate(true);
		LayoutParams barParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		barParams.rightMargin = pad / 2;
		addView(progressBar, barParams);
		textView = new TextView(context);
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Shows the message; with needAnimation the spinner turns beside it, otherwise it is hidden.
	 */
	public void showLoading(String text, boolean needAnimation) {
		textView.setText(text);
		progressBar.setVisibility(needAnimation ? View.VISIBLE : View.GONE);
	}

	public boolean isAnimationRunning() {
		return progressBar.getVisibility() == View.VISIBLE;
	}
}
