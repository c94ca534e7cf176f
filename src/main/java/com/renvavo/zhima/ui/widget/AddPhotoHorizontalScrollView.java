/*
 * Wraps an inflated AddPhotosLayout in a horizontal scroller and passes photo additions and
 * queries through to it, scrolling to the right end after each addition. Click and delete events
 * from the inner layout are relayed to one OnToAddListener, and onImageClick arrives as onAdd with
 * the same child index.
 */
package com.renvavo.zhima.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.renvavo.zhima.R;

public class AddPhotoHorizontalScrollView extends HorizontalScrollView{

	private AddPhotosLayout imageLL;
	private OnToAddListener listener;
	public AddPhotoHorizontalScrollView(Context context)
	{
		super(context);
		// initView must run before initListener, because initListener attaches to the imageLL that
		// initView looks up.
		initView();
		initListener();
	}

	public AddPhotoHorizontalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
		initListener();
	}

	public AddPhotoHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
		initListener();
	}
	
	private void initView(){
		// Inflating with this as root attaches the layout as the scroller's child; the cast below
		// expects image_ll to be an AddPhotosLayout.
		LayoutInflater.from(getContext()).inflate(R.layout.widget_addphoto_scroll_view, this);
		imageLL = (AddPhotosLayout) findViewById(R.id.image_ll);
	}
	
	private void initListener(){
		// The forwarding listener is attached to imageLL at construction. While no OnToAddListener
		// is set, taps inside imageLL are dropped.
		imageLL.setOnAddListener(new AddPhotosLayout.OnAddListener() {
			
			@Override
			public void onImageClick(int index) {
				if (listener != null) {
					listener.onAdd(index);
				}
			}
			
			@Override
			public void onDelete(int indexOfChild) {
				if (listener != null) {
					listener.onDelete(indexOfChild);
				}
			}
		});
	}
	
	public void addPhoto(Bitmap bitmap) {
		imageLL.addPhoto(bitmap);
		// The scroll is posted instead of run at once, so it happens on a later message, after the
		// added image can be laid out and widen the scroll range.
		post(new Runnable() {
			public void run() {
				fullScroll(FOCUS_RIGHT);
			}
		});
	}
	
	public boolean hasPhotoes(){
		return imageLL.hasPhotoes();
	}

	public int getPickedPhotoNum() {
		return imageLL.getPickedPhotoNum();
	}
	
	public interface OnToAddListener{
		void onAdd(int index);
		void onDelete(int index);
	}
	
	public void setOnToAddListener(OnToAddListener listener){
		this.listener = listener;
	}
}
