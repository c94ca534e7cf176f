/*
 * Binds Communication items into rows with an AvatarImage (given level and uid), nickname, time,
 * content and a baby-age label. When a title exists, the text before its first "@ " is put ahead
 * of the content, colored and shrunk to 0.9 size. The baby-age text is built as HTML, with an img
 * tag chosen by babySex, and rendered through Html.fromHtml; an ImageGetter turns each src into a
 * drawable. Rows reuse views through a ViewHolder, and any exception while binding is printed
 * before the view is returned.
 */
package com.renvavo.zhima.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Communication;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.ui.widget.AvatarImage;

import java.util.List;

public class CommuCommentAdapter extends BasicAdapter<Communication> {
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The Activity is passed to BasicAdapter as the context that later inflation and resource
	 * lookups use.
	 */
	public CommuCommentAdapter(Activity activity, List<Communication> datas) {
		super(activity, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate( R.layout.widget_item_commu_comment, null);
			
			viewHolder.avatarIV=(AvatarImage) convertView.findViewById(R.id.item_avatar);
			viewHolder.nickTV=(TextView) convertView.findViewById(R.id.item_nick);
			viewHolder.answerContentTV=(TextView) convertView.findViewById(R.id.item_answer_content);
			viewHolder.timeTV=(TextView) convertView.findViewById(R.id.item_time);
			viewHolder.babyAgeTV=(TextView) convertView.findViewById(R.id.baby_age);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		try{
			// img 标签的 src 为 drawable 资源 id
			Html.ImageGetter imageGetter = new Html.ImageGetter() {
		         @Override
		         public Drawable getDrawable(String source) {  
		            // The src is parsed as an integer, so a src that is not a number throws
		            // NumberFormatException, which ends in the catch below.
		            int rId = Integer.parseInt(source);  
		            Drawable drawable = context.getResources().getDrawable(rId);  
		            // ImageSpan draws using the drawable's bounds, so they are set to its
		            // intrinsic size.
		            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
		            return drawable;  
		        }  
		    };  
		    
			Communication comm = getItem(position);
			viewHolder.timeTV.setText(comm.getTimeStr());
			viewHolder.nickTV.setText(comm.getNickname()) ;
			
			if(!StringUtils.isEmpty(comm.getTitle())){
				// Example: the title "Tom@ hi" gives arr[0] = "Tom", the text "Tom  " plus the
				// content, and spans over 0–3. With no "@ " in it, the whole title is used.
				String[] arr = comm.getTitle().split("@ ");
				SpannableString content = new SpannableString(arr[0]+"  "+ comm.getContent());
				content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.common_button_positive)), 0, arr[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				content.setSpan(new RelativeSizeSpan(0.9f),0, arr[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
				viewHolder.answerContentTV.setText(content);
			}else{
			    viewHolder.answerContentTV.setText(comm.getContent());
			}

			String imgUrl = comm.getAvatar();
			// An empty avatar is passed as "" instead of getting the prefix, so it never becomes
			// the bare root URL.
			if(!StringUtils.isEmpty(imgUrl)){ 
			    if (!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
				    imgUrl = Constants.UPED_IMG_ROOT + imgUrl;
			    }
			    viewHolder.avatarIV.setAvatar(imgUrl, comm.getLevel(),comm.getUid(),options1);
			}else{
				viewHolder.avatarIV.setAvatar("", comm.getLevel(),comm.getUid(),options1);
			}

			String babyAge;
			// Sex values 0 and 1 append img tags with different src values; any other value shows
			// the age text alone.
			switch(comm.getBabySex()){
			case 0:babyAge = comm.getBabyAge()+"<img src=\"2130838260\" />";break;
			case 1:babyAge = comm.getBabyAge()+"<img src=\"2130838259\" />";break;
			default:babyAge = comm.getBabyAge();break;
			
			}
			// No tag handler is given, so tags that fromHtml does not support are ignored.
			viewHolder.babyAgeTV.setText( Html.fromHtml(babyAge,imageGetter,null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		AvatarImage avatarIV;
		TextView nickTV;
		TextView babyAgeTV;
		TextView timeTV;
		TextView answerContentTV;
		
	}
	
	
	/**
	 * Field initializers run at construction, before any getView call, so getView can use this
	 * field although it is declared last; it shows the default avatar while loading, for an empty
	 * URI and on failure, caches in memory and on disk, and decodes as RGB_565.
	 */
	private DisplayImageOptions options1=new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.icon_default_avatar)
			.
	 showImageForEmptyUri(R.drawable.icon_default_avatar)
			.
	 showImageOnFail(R.drawable.icon_default_avatar)
			.
	 cacheInMemory(true)
			.
	 cacheOnDisk(true)
			.
	 considerExifParams(true)
			.
	 bitmapConfig(Bitmap.Config.RGB_565)
			.
	 build();
	

}
