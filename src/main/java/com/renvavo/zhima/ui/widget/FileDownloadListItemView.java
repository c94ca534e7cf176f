/*
 * A download list item showing a background image with one status indicator over it: progress text
 * while downloading, or a pause, error or waiting icon. setStatus chooses which single indicator
 * is shown, and setProgress updates the text and its colour. Callers reach the image view through
 * its getter.
 */
package com.renvavo.zhima.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.test.xrequest.sample0.DynamicDiskImageView;

public class FileDownloadListItemView extends LinearLayout {

	/**
	 * The four status codes run from 0 to 3 and are the only values setStatus reacts to.
	 */
	public static final int DOWNLOAD_STATUS_DOWNLOADING = 0;
	public static final int DOWNLOAD_STATUS_PAUSE = DOWNLOAD_STATUS_DOWNLOADING + 1;
	public static final int DOWNLOAD_STATUS_ERROR = DOWNLOAD_STATUS_DOWNLOADING + 2;
	public static final int DOWNLOAD_STATUS_WAITING = DOWNLOAD_STATUS_DOWNLOADING + 3;

	private View mInnerView = null;

	private DynamicDiskImageView ivBg = null;

	private TextView tvStatusProgress = null;
	private ImageView ivStatusPause = null;
	private ImageView ivStatusError = null;
	private ImageView ivStatusWaiting = null;

	private int iStatus = DOWNLOAD_STATUS_DOWNLOADING;

	public FileDownloadListItemView(Context context) {
		super(context);
		init();
	}

	public FileDownloadListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public FileDownloadListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		// Inflating into this attaches the layout to the item and returns the item itself.
		mInnerView = LayoutInflater.from(getContext()).inflate(R.layout.file_download_list_item_view, this);

		tvStatusProgress = (TextView) mInnerView.findViewById(R.id.status_progress);

		ivBg = (DynamicDiskImageView) mInnerView.findViewById(R.id.iv_bg);

		ivStatusPause = (ImageView) mInnerView.findViewById(R.id.status_pause);
		ivStatusError = (ImageView) mInnerView.findViewById(R.id.status_error);
		ivStatusWaiting = (ImageView) mInnerView.findViewById(R.id.status_waiting);

		// When this item has a background of its own, the first inflated child's background is
		// cleared so the item's own background shows.
		if (getBackground() != null) {
			View v = getChildAt(0);
			v.setBackgroundResource(0);
		}

	}

	/**
	 * The value is stored even when it matches no status, and then all indicators stay as they
	 * were. For a known status the matching indicator becomes VISIBLE and the other three become
	 * GONE, so only one takes space. Each visibility is changed only when it differs from the
	 * target.
	 */
	public void setStatus(int s) {
		iStatus = s;
		if (iStatus == DOWNLOAD_STATUS_DOWNLOADING) {
			if (tvStatusProgress.getVisibility() != View.VISIBLE) {
				tvStatusProgress.setVisibility(View.VISIBLE);
			}
			if (ivStatusPause.getVisibility() == View.VISIBLE) {
				ivStatusPause.setVisibility(View.GONE);
			}
			if (ivStatusError.getVisibility() == View.VISIBLE) {
				ivStatusError.setVisibility(View.GONE);
			}
			if (ivStatusWaiting.getVisibility() == View.VISIBLE) {
				ivStatusWaiting.setVisibility(View.GONE);
			}
		} else if (iStatus == DOWNLOAD_STATUS_ERROR) {
			if (tvStatusProgress.getVisibility() == View.VISIBLE) {
				tvStatusProgress.setVisibility(View.GONE);
			}
			if (ivStatusPause.getVisibility() == View.VISIBLE) {
				ivStatusPause.setVisibility(View.GONE);
			}
			if (ivStatusError.getVisibility() != View.VISIBLE) {
				ivStatusError.setVisibility(View.VISIBLE);
			}
			if (ivStatusWaiting.getVisibility() == View.VISIBLE) {
				ivStatusWaiting.setVisibility(View.GONE);
			}
		} else if (iStatus == DOWNLOAD_STATUS_PAUSE) {
			if (tvStatusProgress.getVisibility() == View.VISIBLE) {
				tvStatusProgress.setVisibility(View.GONE);
			}
			if (ivStatusPause.getVisibility() != View.VISIBLE) {
				ivStatusPause.setVisibility(View.VISIBLE);
			}
			if (ivStatusError.getVisibility() == View.VISIBLE) {
				ivStatusError.setVisibility(View.GONE);
			}
			if (ivStatusWaiting.getVisibility() == View.VISIBLE) {
				ivStatusWaiting.setVisibility(View.GONE);
			}
		} else if (iStatus == DOWNLOAD_STATUS_WAITING) {
			if (tvStatusProgress.getVisibility() == View.VISIBLE) {
				tvStatusProgress.setVisibility(View.GONE);
			}
			if (ivStatusPause.getVisibility() == View.VISIBLE) {
				ivStatusPause.setVisibility(View.GONE);
			}
			if (ivStatusError.getVisibility() == View.VISIBLE) {
				ivStatusError.setVisibility(View.GONE);
			}
			if (ivStatusWaiting.getVisibility() != View.VISIBLE) {
				ivStatusWaiting.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setProgress(String progress) {
		tvStatusProgress.setText(progress);
		// Only the exact text "100%" turns white, and any other value, such as "45%" or "100 %",
		// is shown in red. The status indicators are not touched here.
		if ("100%".equals(progress)) {
			tvStatusProgress.setTextColor(getResources().getColor(R.color.white));
		} else {
			tvStatusProgress.setTextColor(getResources().getColor(R.color.red));
		}
	}

	/**
	 * Exposes the background image view so callers can set its content directly.
	 */
	public DynamicDiskImageView getBackgroudImageView() {
		return ivBg;
	}

}
