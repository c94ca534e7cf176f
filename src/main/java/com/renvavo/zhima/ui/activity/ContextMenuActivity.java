/*
 * Shows a plain list of choices selected by the "menu_type" extra and returns the chosen item's
 * result code, echoing menu_type in the result data. Items and result codes are parallel arrays,
 * and the clicked position indexes both.
 */
package com.renvavo.zhima.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 长按菜单. "menu_type" 1 offers saving the image (result 101), 2 offers deleting the item (result
 * 100). Choosing "取消" or going back gives RESULT_CANCELED.
 */
public class ContextMenuActivity extends Activity {
	static final int MENU_TYPE_IMAGE = 1;
	static final int MENU_TYPE_DOWNLOAD = 2;
	static final int RESULT_DELETE = 100;
	static final int RESULT_SAVE_IMAGE = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final int menuType = getIntent().getIntExtra("menu_type", 0);
		final String[] items;
		final int[] results;
		if (menuType == MENU_TYPE_IMAGE) {
			items = new String[] { "保存到相册", "取消" };
			results = new int[] { RESULT_SAVE_IMAGE, RESULT_CANCELED };
		} else if (menuType == MENU_TYPE_DOWNLOAD) {
			items = new String[] { "删除", "取消" };
			results = new int[] { RESULT_DELETE, RESULT_CANCELED };
		} else {
			items = new String[] { "取消" };
			results = new int[] { RESULT_CANCELED };
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("menu_type", menuType);
				setResult(results[position], data);
				finish();
			}
		});
		setContentView(listView);
		// This stays the result until an item is clicked, so backing out finishes with
		// RESULT_CANCELED and no data.
		setResult(RESULT_CANCELED);
	}
}
