/*
 * Wraps a dropdown PopupWindow holding a list of Cat filter options drawn by FilterActAdapter. The
 * constructor inflates the layout and fills the list. setOnCheckedChangeListener must be called to
 * receive choices; each pick dismisses the window and reports the tapped Cat's name, sub-type id
 * and find type along with the caller's popup id.
 */
package com.renvavo.zhima.ui.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Cat;
import com.renvavo.zhima.ui.adapter.FilterActAdapter;

import java.util.List;

public class FiltratePopupWindow {

	private PopupWindow popupWindow;
	private View popupWindowLayout;
	private FilterActAdapter filterActAdapter;
	private ListView selectListView;
	private Activity activity;

	public Activity getActivity() {
		return activity;
	}

	public FiltratePopupWindow(List<Cat> datas, Activity activity, int height) {
		this.activity = activity;
		setPopupData(datas,height);
	}

	public FiltratePopupWindow(List<Cat> datas, Activity activity, int height, int id) {
		this.activity = activity;
		setPopupData(datas, height, id);
	}

	private void setPopupData(List<Cat> datas,int height) {
		setPopupData(datas, height, 0);
	}

	private void setPopupData(List<Cat> datas,int height,int id) {
		popupWindowLayout = View.inflate(activity, R.layout.popup_select_type,
				null);
		// Full width; the height is four times the given value, e.g. 100 gives 400 pixels.
		popupWindow = new PopupWindow(popupWindowLayout, LayoutParams.MATCH_PARENT,height*4);
		// With a background set, setOutsideTouchable lets taps outside close the window.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		selectListView = (ListView) popupWindowLayout
				.findViewById(R.id.select_type_rg);

		filterActAdapter = new FilterActAdapter(activity, datas);
		selectListView.setAdapter(filterActAdapter);

	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void setOnCheckedChangeListener(final int popupId,
			final FiltrateOnCheckedChangeListener listener) {
		selectListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Cat cat = (Cat) parent.getItemAtPosition(position);

						// The window closes before the callback, so the listener sees it already
						// dismissed.
						popupWindow.dismiss();
						
						// The index is the list position, and the sub-type id is passed as a
						// string.
						listener.onCheckedChanged(popupId, position,
								cat.getName(), String.valueOf(cat.getSubTypeId()),cat.getFindType());
					}
				});

	}

	public void toggle(View view) {
		if (this.popupWindow.isShowing())
			dismiss();
		else
			show(view);
	}

	public void show(View view) {
		// Focus is set before showing so the window receives key events such as back, and it is
		// cleared again after dismissing.
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(view);
	}

	public void dismiss() {
		popupWindow.dismiss();
		popupWindow.setFocusable(false);
	}

	public interface FiltrateOnCheckedChangeListener {
		public void onCheckedChanged(int popupId, int index,
				CharSequence msg, String id,String type);
	}

}
