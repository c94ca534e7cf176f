/*
 * Keeps a row of photo thumbnails followed by two fixed trailing children, an add-button image and
 * a hint text, and inserts each new photo just before them. One listener class handles click and
 * long click on every image. A tap on the empty add button opens the image folder screen, a tap on
 * a photo reports its child index, and a long press asks to delete it. The add button hides once
 * nine photos are present and returns after a deletion.
 */
package com.renvavo.zhima.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.common.DensityUtil;

public class AddPhotosLayout extends LinearLayout {
	private Activity activity;
	private TextView addTv;
	private OnAddListener listener;
	public AddPhotosLayout(Context context) {
		super(context);
		initVies();
	}
	
	public AddPhotosLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVies();
	}
	
	public AddPhotosLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initVies();
	}

	public void initVies() {
		// The context must be an Activity or this cast throws; the activity is needed to start
		// screens and show dialogs.
		activity = (Activity) getContext();
		// The add button is added first and the hint second, so the pair always holds the last two
		// child positions that addPhoto and onClick count on.
		addView(getImageView());
		addTv = new TextView(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		int margin = DensityUtil.dipToPx(getContext(), 12);
		params.setMargins(margin, 0, 0, 0);
		addTv.setLayoutParams(params);
		addTv.setText("添加照片");
		addView(addTv);
		this.setGravity(Gravity.CENTER_VERTICAL);
		
		int padding = DensityUtil.dipToPx(getContext(), 10);
		this.setPadding(0, padding, padding, padding);
	}
	
	private ImageView getImageView() {
		ImageView imageView = new ImageView(getContext());
		int size = DensityUtil.dipToPx(getContext(), 50);
		LayoutParams params = new LayoutParams(size, size);
		imageView.setLayoutParams(params);
		imageView.setBackgroundResource(R.drawable.icon_addphotos);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int margin = DensityUtil.dipToPx(getContext(), 12);
		params.setMargins(margin, 0, 0, 0);
		ClickImageViewListener listener = new ClickImageViewListener();
		imageView.setOnClickListener(listener);
		imageView.setOnLongClickListener(listener);
		return imageView;
	}

	public boolean hasPhotoes() {
		return getChildCount() > 2;
	}

	public void addPhoto(Bitmap bitmap) {
		// the last two children are the add button and the hint text
		int addPosition = getChildCount() - 2;
		addView(getImageView(), addPosition);
		// Example: with eight photos already present, this add brings the count to 11 (9 photos
		// plus 2), so the add button at count - 2 is hidden, capping the row at nine photos.
		if (getChildCount() > 10) {
			getChildAt(getChildCount() - 2).setVisibility(View.GONE);
		}
		if (hasPhotoes()) {
			addTv.setVisibility(View.GONE);
		}
		((ImageView) getChildAt(addPosition)).setImageBitmap(bitmap);
		((ImageView) getChildAt(addPosition)).setBackgroundResource(android.R.color.transparent);
	}
	
	public void setImageChanged(int index, Bitmap bitmap) {
		((ImageView) getChildAt(index)).setImageBitmap(bitmap);
	}

	public int getPickedPhotoNum() {
		// Counts every child, the add button and hint included, so the value is the photo count
		// plus two.
		return getChildCount();
	}

	private class ClickImageViewListener implements OnClickListener,
			OnLongClickListener {

		@Override
		public void onClick(View v) {
			Drawable drawable = ((ImageView) v).getDrawable();
			// Only the add button has no drawable, because photos carry the bitmap set in
			// addPhoto, so a null drawable marks a tap on the add button.
			if (drawable != null) {
				for (int i = 0; i < getChildCount(); i++) {
					if(getChildAt(i).equals(v)){
						if(listener != null) listener.onImageClick(i);
						break;
					}
				}
			}else{
				if (activity != null) {
					// getChildCount() - 2 is the number of photos already present.
					UIHelper.startShowImageFolderActivity(activity, getChildCount() - 2, false, false);
				}
			}

		}

		@Override
		public boolean onLongClick(final View v) {
			Drawable drawable = ((ImageView) v).getDrawable();
			if (drawable != null && activity != null) {
				// Three children means a single photo, and that photo cannot be removed, so the
				// hint hidden by addPhoto never reappears.
				if (getChildCount() == 3) {
					UIHelper.showToastShort(activity, "图片无法删除");
				} else {
					UIHelper.showSimpleDialog(activity, "是否删除？", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							((ImageView) v).setImageDrawable(null);
							for (int i = 0; i < getChildCount(); i++) {
								if(getChildAt(i).equals(v)){
									if (listener != null)listener.onDelete(i);
									break;
								}
							}
							removeView(v);
							// After the removal the add button is again at count - 2; it is made
							// visible in case the row had been full.
							getChildAt(getChildCount() - 2).setVisibility(View.VISIBLE);
						}
					},null);
				}
			}
			return true;
		}

	}

	public void setOnAddListener(OnAddListener listener){
		this.listener = listener;
	}
	
	public interface OnAddListener{
		 void onImageClick(int index);
		 void onDelete(int index);
	}
}
