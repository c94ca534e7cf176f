/*
 * Renders each HTML tip string in its own WebView row of R.layout.item_act_tips, with a divider
 * line shown only on the first row.
 */
package com.renvavo.zhima.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.common.StringUtils;

import java.util.List;

	public class TipsAdapter extends BasicAdapter<String>{
	private Activity activity;
	public TipsAdapter(Context context, List<String> list) {
		super(context, list);
		activity = (Activity) context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_act_tips,null);
			holder.contentWV = (WebView) convertView.findViewById(R.id.wv_content);
			holder.dirverLine = convertView.findViewById(R.id.dirver_line);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			if (position==0){
				holder.dirverLine.setVisibility(View.VISIBLE);
			}else{
				holder.dirverLine.setVisibility(View.GONE);
			}
			// Each bind re-applies UIHelper's image handling and sets a WebViewClient whose
			// shouldOverrideUrlLoading returns true, so tapping a link does not navigate inside
			// the row.
			UIHelper.addWebImageShow(activity, holder.contentWV);
			holder.contentWV.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return true;
				}
			});
			String tips = getItem(position);
			// A null or empty tip loads nothing. Otherwise the HTML is loaded as UTF-8 text/html
			// against a fixed base URL, which relative paths in the markup resolve against.
			if (!StringUtils.isEmpty(tips)){
				holder.contentWV.loadDataWithBaseURL("fake://not/needed",
						tips, "text/html","utf-8",""); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	private class ViewHolder{
		WebView contentWV;
		View dirverLine;
	}
}
