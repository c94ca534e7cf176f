/*
 * Vertical list section whose first child, inflated from a layout resource, is the title bar
 * holding a TextView; callers add content views after it. removeAllViews is overridden to do
 * nothing and removeViewAt refuses index 0, so the title bar cannot be removed. clearViews is the
 * way to remove only the content.
 */
package com.renvavo.zhima.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.common.DensityUtil;

public class TitlelistHeaderLayout extends LinearLayout {
	private String title = "";
	private int titleHeigh;
	private boolean arrowRight;
	/**
	 * The XML constructors leave title empty and arrowRight false.
	 */
	public TitlelistHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public TitlelistHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public TitlelistHeaderLayout(Context context, String title) {
		super(context);
		this.title = title;
		initViews();
	}

	public TitlelistHeaderLayout(Context context,String title,boolean arrowRight) {
		super(context);
		this.title=title;
		this.arrowRight=arrowRight;
		initViews();
	}
	private void initViews(){
		if(!isInEditMode()){
			LayoutInflater.from(getContext()).inflate(R.layout.widget_titlelist_layout, this);
			setOrientation(LinearLayout.VERTICAL);
			TextView tv = (TextView)findViewById(R.id.title_tv);
			// When arrowRight is false the title gets a left-hand strip drawable.
			// setCompoundDrawables needs bounds, which come from the drawable's minimum size, and
			// the gap beside it is half of 4dp.
			if(!arrowRight){
				Drawable obj = getResources().getDrawable(R.drawable.strip_orange);
			    obj.setBounds(0, 0, obj.getMinimumWidth(), obj.getMinimumHeight());
				tv.setCompoundDrawables(obj, null, null, null);
				int padding = DensityUtil.dipToPx(getContext(), 4);
				tv.setCompoundDrawablePadding(padding/2);
			}
			tv.setText(title);
		}
	}
	/**
	 * This method and the two title methods below act on child 0, the root of the inflated title
	 * layout.
	 */
	public void setTitleOnClickListener(OnClickListener click){
		this.getChildAt(0).setOnClickListener(click);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	// cancel clear other views
	public void removeAllViews() {
	}
	public void removeViewAt(int index) {
		// Index 0 is the title bar, so a request for it is ignored without error.
		if(index != 0){
			super.removeViewAt(index);
		}
	}
	// clear other views
	public void clearViews() {
		// Index 1 is removed each time because later children shift down, until only the title
		// remains.
		while (getChildCount()>1) {
			removeViewAt(1);
		}
	}
	// title visible
	public void setTitleVisibility(int visibility){
		this.getChildAt(0).setVisibility(visibility);
	}
	
	public int getTitleHeigh(){
		// getHeight is 0 before layout, so early calls return 0 and read again next time; the
		// first non-zero height is then cached.
		titleHeigh = (titleHeigh == 0 ? this.getChildAt(0).getHeight() : titleHeigh);
		return titleHeigh;
	}
	
}
