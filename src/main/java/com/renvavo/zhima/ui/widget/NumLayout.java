/*
 * Horizontal container in which each added item view gets an equal share of the width and an
 * optional number badge. Badge values are staged with setNums and only applied to the badges by
 * refreshNums; resetNum does both to hide one badge. numTVList and numList are kept index-aligned,
 * one entry per item that has a badge.
 */
package com.renvavo.zhima.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.common.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态调整组件显示隐藏
 *
 */
public class NumLayout extends LinearLayout{

	private List<TextView> numTVList;
	
	private List<Integer> numList;
	
	public NumLayout(Context context) {
		super(context);
		initVies();
	}
	
	public NumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVies();
    }
	
	public NumLayout(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        initVies();
    }  
	
	public void initVies(){
		numTVList = new ArrayList<TextView>();
		numList = new ArrayList<Integer>();
	}
	
	/**
	 * A width of 0 with weight 1 splits the row equally among items. Only items containing a
	 * tv_num view get a badge entry, hidden and with value 0, so positions passed to setNums count
	 * only those items.
	 */
	public void addItemView(View view,String title){
		LayoutParams params = new LayoutParams(0,LayoutParams.FILL_PARENT,1);
		TextView tv = (TextView)view.findViewById(R.id.tv_num);
		TextView titleTV = (TextView)view.findViewById(R.id.tv_title);
		view.setLayoutParams(params);
		addView(view);
		if(tv != null){
			tv.setVisibility(GONE);
			numTVList.add(tv);
			numList.add(0);
		}
		if(titleTV != null)
			titleTV.setText(title);
	}
	
	/**
	 * Does nothing until at least one badge exists; a position outside the tracked items makes
	 * List.set throw IndexOutOfBoundsException.
	 */
	public void setNums(int position,int num){
		if(CollectionUtils.isNonempty(numTVList))
			numList.set(position, num);
	}
	
	public void refreshNums(){
		for(int i = 0 ; i < numList.size() ; i++){
			int num = numList.get(i);
			if(num == -2){//空值，不显示
				numTVList.get(i).setVisibility(GONE);
			}else{
				numTVList.get(i).setVisibility(VISIBLE);
				// A value of 0 shows the badge with empty text and -1 shows "new"; any other value
				// makes the badge visible but leaves its text unchanged.
				if(num == 0)
					numTVList.get(i).setText("");
				if(num == -1)
					numTVList.get(i).setText("new");
			}
		}
	}
	
	/**
	 * Hides one badge immediately, refreshing every badge from its staged value along the way.
	 */
	public void resetNum(int position){
		setNums(position, -2);
		refreshNums();
	}
}
