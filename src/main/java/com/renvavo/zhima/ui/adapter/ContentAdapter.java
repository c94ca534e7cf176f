/*
 * Renders each Detail as a list row with a title and a body, where the body goes either into a
 * WebView as HTML or into a plain TextView, depending on the item's HTML flag. getView fills a
 * ViewHolder with the row's views, shows a divider only above the first row, and hides whichever
 * body view is not in use.
 */
package com.renvavo.zhima.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Detail;

import java.util.List;

/**
 * 文章内容适配器类
 */
public class ContentAdapter extends BasicAdapter<Detail> {

	/**
	 * Held as an Activity because UIHelper.addWebImageShow is passed one; the constructor casts
	 * the context, so a context that is not an Activity throws ClassCastException there.
	 */
	private Activity activity ;

	public ContentAdapter(Context context, List<Detail> list) {
		super(context, list);
		activity = (Activity)context ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if ((convertView != null) && (convertView.getTag() != null)) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_content_art, null);
			holder.titleTV = (TextView) convertView.findViewById(R.id.tv_title);
			holder.contentWV = (WebView) convertView.findViewById(R.id.wv_content);
			holder.contentTV = (TextView) convertView.findViewById(R.id.tv_content);
			holder.dirverLine = convertView.findViewById(R.id.dirver_line);
		}
		try {
			// Only position 0 shows the divider and every other row hides it, so the line appears
			// once at the top of the list.
			if (position == 0) {
				holder.dirverLine.setVisibility(View.VISIBLE);
			} else {
				holder.dirverLine.setVisibility(View.GONE);
			}
			Detail contentDetail = getItem(position);
			holder.titleTV.setText(contentDetail.getTitle());
			// Compares against the literal "yes", so any other value takes the plain-text branch;
			// a null flag throws here and is caught below, leaving the row only partly filled.
			if (contentDetail.getIsHtmlContent().equals("yes")) {
				UIHelper.addWebImageShow(activity, holder.contentWV);
				// Returning true for every URL keeps link taps from navigating the WebView away
				// from the loaded content.
				holder.contentWV.setWebViewClient(new WebViewClient() {
	                @Override
	                public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                    //拦截网页中的链接，不再载入
	                    return true;
	                }
		        });
				holder.contentTV.setVisibility(View.GONE);
				holder.contentWV.setVisibility(View.VISIBLE);
				holder.contentWV.getSettings().setDefaultFontSize(15);
				// Loads the HTML string directly rather than fetching a page; relative references
				// inside the content resolve against the given base URL.
				holder.contentWV.loadDataWithBaseURL("fake://not/needed", contentDetail.getContent(), "text/html", "utf-8", "");
			} else {
				holder.contentWV.setVisibility(View.GONE);
				holder.contentTV.setVisibility(View.VISIBLE);
				holder.contentTV.setText(contentDetail.getContent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		TextView titleTV , contentTV;
		WebView contentWV ;
		View dirverLine ;
	}

}
