/*
 * Builds a header for a Zhuan item: a title, an HTML body in a WebView and a right-side icon,
 * where a tap opens the item's source page. getView must be called before setView, because setView
 * uses the views that getView looks up.
 */
package com.renvavo.zhima.ui.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Zhuan;
import com.renvavo.zhima.common.StringUtils;

public class TopTextButton {
	private Activity activity;
	private View view;
	private TextView titleTV;
	private WebView contentTV;
	private View contentView;
	private ImageView rightIV;
	private RelativeLayout contentRL;

	public TopTextButton(Activity activity) {
		this.activity = activity;
	}

	public View getView() {
		view = LayoutInflater.from(activity).inflate(R.layout.widget_top_text, null);
		titleTV = (TextView) view.findViewById(R.id.zhuan_title);
		contentTV = (WebView) view.findViewById(R.id.zhuan_text);
		contentView = view.findViewById(R.id.zhuan_content);
		rightIV = (ImageView) view.findViewById(R.id.icon_right);
		// contentView and contentRL are the same view, looked up by one id.
		contentRL = (RelativeLayout)view.findViewById(R.id.zhuan_content);
		contentTV.requestFocus();
		return view;
	}

	public void setView(final Zhuan zhuan, int nomore) {
		titleTV.setText(zhuan.getTitle());
		// Colour 0 is fully transparent, so whatever is behind the WebView shows through.
		contentTV.setBackgroundColor(0);
		contentTV.loadDataWithBaseURL("fake://not/needed", zhuan.getContent(), "text/html", "utf-8", "");
		contentTV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The page opens when the finger lifts; returning false still lets the WebView
				// handle the event.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					UIHelper.startWebToZhuanActivity(activity, zhuan.getCat(), Constants.OPEN_URL + zhuan.getSource(), zhuan);
				}
				return false;
			}
		});

		// When nomore is 1 the WebView is disabled and the arrow hidden; any other value shows the
		// arrow.
		if (nomore == 1) {
			contentTV.setClickable(false);
			rightIV.setVisibility(View.GONE);
			contentTV.setEnabled(false);
		} else {
			rightIV.setVisibility(View.VISIBLE);
		}
		contentTV.setVisibility(View.VISIBLE);
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UIHelper.startWebToZhuanActivity(activity, zhuan.getCat(), Constants.OPEN_URL + zhuan.getSource(), zhuan);
			}
		});
		// Empty content hides the whole content block while the title stays visible.
		if (StringUtils.isEmpty(zhuan.getContent())) {
			contentRL.setVisibility(View.GONE);
		}
	}
}
