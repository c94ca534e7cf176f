/*
 * Binds Article objects to item_news rows without a view holder, so each getView call looks up all
 * five views by id again. It sets the title, the creation time and a comment count label. The
 * source label and the logo image are always hidden, so the atype text is set but never seen.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Article;

import java.util.List;

public class CollectAdapter extends BasicAdapter<Article> {

	public CollectAdapter(Context context, List<Article> list) {
		super(context, list);
	}

	@Override
	public long getItemId(int position) {
		Article item = list.get(position);
		// The id is the hash of the article's aid.
		return item.getAid().hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Article article = list.get(position);
		if (convertView == null) {
			convertView = (RelativeLayout) View.inflate(context,R.layout.item_news, null);
		}
		TextView titleTV = (TextView) convertView.findViewById(R.id.item_title);
		TextView timeTV = (TextView) convertView.findViewById(R.id.item_time);
		TextView commentTV = (TextView) convertView.findViewById(R.id.item_comments);
		TextView fromTV = (TextView) convertView.findViewById(R.id.item_from);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.item_logo);
		try {
			titleTV.setText(article.getTitle());
			timeTV.setText(article.getCrtTime());
			// Shows the count after the label 评论 (comments) and two spaces, e.g. a count of 12
			// gives "评论  12".
			commentTV.setText("评论  " + article.getCommentCount());
			fromTV.setVisibility(View.GONE);
			fromTV.setText(article.getAtype());
			imageView.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
