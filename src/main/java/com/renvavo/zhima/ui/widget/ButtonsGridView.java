/*
 * Builds a four-column grid of icon buttons from the comma-separated title and type lists in
 * AppConfig, and reports the type of a tapped button to a registered listener. drawView fills the
 * title and type lists, pads the titles, and passes them to setData, which installs the adapter
 * and the click handler. The adapter draws each title with a top icon chosen by getDrawables and
 * shows no label on blank cells.
 */
package com.renvavo.zhima.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.renvavo.zhima.AppConfig;
import com.renvavo.zhima.R;

import java.util.ArrayList;
import java.util.List;

public class ButtonsGridView extends GridView {

	private GridAdapter adapter;

	/**
	 * Titles and types stay aligned by index, but only titles receive blank padding, so actTypes
	 * can be shorter.
	 */
	private List<String> actTitels = new ArrayList<String>();
	private Integer[] resIds = new Integer[0];
	private List<String> actTypes = new ArrayList<String>();
	private OnGridButtonItemClickListener listener;


	public ButtonsGridView(Context context) {
		super(context);

	}

	public ButtonsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void drawView(int screenWidth,int screenHigh){
		setNumColumns(4);
		setHorizontalSpacing(1);
		setVerticalSpacing(1);
		LayoutParams params = new LayoutParams(screenWidth,screenHigh);
		setLayoutParams(params);

		// Titles and types are paired by position, so the types string needs at least as many
		// entries as the titles string, or the lookup at rawActTypes[i] fails.
		String[] rawActTitels = AppConfig.getActTitles().split(",");
		String[] rawActTypes = AppConfig.getActTypes().split(",");
		for (int i = 0; i < rawActTitels.length; i++) {
			String title = rawActTitels[i];
			// The title 推荐 is dropped together with its type, which keeps the two lists aligned.
			if(!title.equals("推荐")){
				actTitels.add(title);
				actTypes.add(rawActTypes[i]);
			}

		}
		int actTitelsCount = actTitels.size();
		// Pads to eight cells, two full rows of four; e.g. 5 titles get 3 empty strings, and with
		// eight or more nothing is added.
		if(actTitelsCount < 8){
			int remand = 8 - actTitelsCount;
			for(int i = 0; i < remand; i++){
				actTitels.add("");
			}
		}

		// Subtracts 3 pixels for the three 1-pixel gaps between four columns; e.g. width 1080
		// gives 1077, so each cell is 1077 / 4 = 269 pixels square.
		setData(actTitels,screenWidth-3);
	}

	private void setData(List<String> titels,int width) {

		adapter = new GridAdapter(getContext(), titels,width / 4, width / 4);

		setAdapter(adapter);

		setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Padding cells lie past the end of actTypes, so this bound check makes taps on
				// them do nothing.
				if(listener != null && position < actTypes.size()){
					listener.onClick(actTypes.get(position));
				}
			}

		});

	}

	private class GridAdapter extends ArrayAdapter<String> {
		private LayoutParams layoutParams;

		public GridAdapter(Context context, List<String> objects,
				int width, int height) {
			super(context, 0, objects);

			layoutParams = new LayoutParams(width,height);
		}

		@Override
		public View getView(int position, View convertView,
							ViewGroup parent) {
			TextView textView = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.button_gride, null);

				convertView.setLayoutParams(layoutParams);
				textView = (TextView)convertView.findViewById(R.id.btn_gride_tv);
				convertView.setTag(textView);
			} else {
				textView =  (TextView) convertView.getTag();
			}

			String text = getItem(position);
			// Blank padding entries hide the label; visibility is set on both branches because
			// cells are recycled.
			if(TextUtils.isEmpty(text)){
				textView.setVisibility(View.GONE);
			}else{
				textView.setVisibility(View.VISIBLE);
				textView.setText(text);
				Drawable top = getContext().getResources().getDrawable(getDrawables(text));
				top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
				textView.setCompoundDrawables(null, top, null,null);
			}


			return convertView;
		}

	}

	public void setOnGridButtonItemClickListener(OnGridButtonItemClickListener listener){
		this.listener = listener;
	}

	public interface OnGridButtonItemClickListener{
			void onClick(String type);
	}

	/**
	 * Picks an index into resIds by exact match of the title; any title not listed keeps index 0.
	 */
	public int getDrawables(String text){
			int resid = resIds[0];
	   if(text.equals("活动")){
		resid = resIds[1];
	} else if(text.equals("热门")){
		resid = resIds[2];
	} else if(text.equals("展览")){
		resid = resIds[3];
	} else if(text.equals("演出")){
		resid = resIds[4];
	} else if(text.equals("景点")){
		resid = resIds[5];
	} else if(text.equals("游乐")){
		resid = resIds[6];
	} else if(text.equals("休闲")){
		resid = resIds[7];
	} else if(text.equals("团购")){
		resid = resIds[8];
	} else if(text.equals("夏令营")){
		resid = resIds[9];
	} else if(text.equals("最新")){
		resid = resIds[10];
	}
	return resid;
}

}
