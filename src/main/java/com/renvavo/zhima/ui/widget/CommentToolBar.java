/*
 * Relative layout that exposes click hooks for three child image buttons found by id. initView
 * runs in every constructor and again in onFinishInflate, after the children from the XML layout
 * have been added, so the setters work only once inflation has finished.
 */
package com.renvavo.zhima.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvavo.zhima.R;

public class CommentToolBar extends RelativeLayout {

	private ImageView collectIV;
	private ImageView commentIV;
	private ImageView shareIV;

	public CommentToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CommentToolBar(Context context) {
		super(context);
		initView();
	}

	public CommentToolBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();

	}

	private void initView() {
		collectIV = (ImageView) findViewById(R.id.my_btn_1);
		commentIV = (ImageView) findViewById(R.id.btn_comment);
		shareIV = (ImageView) findViewById(R.id.btn_share);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}


	
	/**
	 * Needs a child with id my_btn_1 in the layout, otherwise collectIV is null.
	 */
	public void setOnCollectListener(OnClickListener listener){
		collectIV.setOnClickListener(listener);
	}
	
	public void setOnCommentListener(OnClickListener listener){
		commentIV.setOnClickListener(listener);
	}

	
	public void setOnShareListener(OnClickListener listener){
		shareIV.setOnClickListener(listener);
	}

	
	

}
