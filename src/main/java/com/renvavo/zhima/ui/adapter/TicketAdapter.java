/*
 * Shows ticket offers, held as Article entries, in rows of R.layout.item_grab_ticket. Each row has
 * a ticket count, participant number, title, a banner sized from the width passed in, and a grab
 * button. resetData supplies the list and redraws the view, and getView binds each row through a
 * ViewHolder. OnClick listeners open the article detail from the banner, or share the article from
 * the grab button when the context is GrabTicketActivity.
 */
package com.renvavo.zhima.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.ui.activity.GrabTicketActivity;
import com.renvavo.zhima.ui.widget.MyImageLoadingListener;

import java.util.List;

/**
 * 体验票适配器
 */
public class TicketAdapter extends BaseAdapter{
	/**
	 * Holds whichever article getView bound last; each click listener captures its own article, so
	 * listeners do not depend on this field.
	 */
	private Article article;
	private Context context;
	private List<Article> articles;
	private int width ; 
	public  TicketAdapter(Context context, int width) {
		this.context = context;
		this.width = width;
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_img_h)
			.showImageForEmptyUri(R.drawable.icon_default_img_h)
			.showImageOnFail(R.drawable.icon_default_img_h)
			.cacheOnDisk(true)
			.cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows, so getView only runs after resetData has
		// supplied articles.
		return CollectionUtils.isNonempty(articles) ? articles.size() : 0 ;
	}
	@Override
	public Object getItem(int position) {
		return CollectionUtils.isNonempty(articles) ? articles.get(position) : null ;
	}

	@Override
	public long getItemId(int position) {
			// Every row reports id 0.
			return 0 ;
	}
	public void resetData(List<Article> articles) {
		this.articles = articles;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		article = articles.get(position);
		ViewHolder holder = null ;
		if (convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_grab_ticket, null);
			holder.firstBar = (ProgressBar) convertView.findViewById(R.id.progressbar_updown);
			holder.logoIV = (ImageView) convertView.findViewById(R.id.ticket_logo);
			holder.countTV = (TextView) convertView.findViewById(R.id.ticket_num);
			holder.peopleTV = (TextView) convertView.findViewById(R.id.people_num);
			holder.titleTV = (TextView) convertView.findViewById(R.id.ticket_title);
			holder.grabTV = (TextView) convertView.findViewById(R.id.grab_ticket);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			holder.countTV.setText("数量："+article.getTicketCount());
			holder.peopleTV.setText("参与人数："+article.getPeopleNum());
			holder.titleTV.setText(article.getTitle());
			// The banner keeps an 8:5 ratio from the given width; for example, 720 px wide gives 5
			// * 720 / 8 = 450 px high.
			RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(width, 5*width/8);
			holder.logoIV.setLayoutParams(params);
			// Passed as both the loading and the progress listener, it drives the row's progress
			// bar while the banner downloads from Constants.IMG_ROOT plus the article's big-logo
			// path.
			MyImageLoadingListener listener = new MyImageLoadingListener(holder.firstBar);
			imageLoader.displayImage(Constants.IMG_ROOT+article.getBigLogo(), holder.logoIV, 
					options, listener,listener);
			holder.grabTV.setOnClickListener(new OnClick(article,holder.grabTV));
			holder.logoIV.setOnClickListener(new OnClick(article,null));
			// The count is compared as the string "0"; a sold-out offer gets the gray background
			// and its button is made not clickable.
			if ("0".equals(article.getTicketCount())){
				holder.grabTV.setText("抢光啦！");
				holder.grabTV.setBackgroundResource(R.drawable.icon_garb_ticket_gray);
				holder.grabTV.setClickable(false);
			}else{
				holder.grabTV.setText("抢免费票");
				holder.grabTV.setBackgroundResource(R.drawable.icon_garb_ticket);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
protected ImageLoader imageLoader = ImageLoader.getInstance();
private  DisplayImageOptions options ; 
private class ViewHolder{
	ProgressBar firstBar;
	private ImageView logoIV;
	private TextView countTV;
	private TextView peopleTV;
	private TextView titleTV;
	private TextView grabTV;
}
private class OnClick implements View.OnClickListener{
	private Article article;
	private View grabTV ; 
	public OnClick(Article article, View grabTV ) {
		this.article = article ; 
		this.grabTV = grabTV;
	}
	@Override
	public void onClick(View v) {
		if (article != null){
			// Dispatches on the clicked view's id, so one class serves both the banner and the
			// grab button.
			switch (v.getId()) {
			case R.id.ticket_logo:
				// Opening the detail also marks the article as read in memory.
				UIHelper.startActDetailActivity((Activity)context, article);
				article.setIsRead(true);
				break;
			case R.id.grab_ticket:
				// Sharing only happens when the adapter's context is GrabTicketActivity; elsewhere
				// the grab button does nothing.
				if (context instanceof GrabTicketActivity){
					((GrabTicketActivity) context).shareWebArticle(article);
				}
				break;
			default:
				break;
			}
		}
	}
}
}
