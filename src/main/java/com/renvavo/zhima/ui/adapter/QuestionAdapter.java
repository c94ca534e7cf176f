/*
 * Renders questions with the asker's avatar, nickname, time, text, a level badge and a block of
 * replies, and wires each row's reply control to the fragment's input area. Tapping reply puts the
 * QuestionListFragment into answer mode for that question's qid and prepares the shared EditText
 * and Button passed in by the caller. All replies are joined into one styled string per row.
 * Avatar paths without an http or https scheme are prefixed with Constants.UPED_IMG_ROOT before
 * loading.
 */
package com.renvavo.zhima.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Question;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.ui.fragment.list.QuestionListFragment;

import java.util.List;

public class QuestionAdapter extends BasicAdapter<Question> {
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The input field and button belong to the host screen and are shared by all rows; a tap on
	 * any row's reply retargets them.
	 */
	private EditText editText;
	private Button submitBtn;
	private Activity activity;
	private DisplayImageOptions options1;
	private QuestionListFragment questionListFragment;
	
	public QuestionAdapter(QuestionListFragment questionListFragment, Activity ctx, 
			List<Question> list, EditText editText ,Button submitBtn) {
		super(ctx, list);
		this.editText = editText;
		this.submitBtn = submitBtn;
		this.questionListFragment = questionListFragment;
		options1 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_default_avatar)
		.showImageForEmptyUri(R.drawable.icon_default_avatar)
		.showImageOnFail(R.drawable.icon_default_avatar)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		this.activity = ctx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.widget_item_question, null);
			holder.avatarIV = (ImageView) convertView.findViewById(R.id.item_avatar);
			holder.nickTV = (TextView) convertView.findViewById(R.id.item_nick);
			holder.contentTV = (TextView) convertView.findViewById(R.id.item_content);
			holder.answerContent = (TextView) convertView.findViewById(R.id.item_answer_content);
			holder.vipIV = (ImageView) convertView.findViewById(R.id.image_v);
			holder.replyTV = (TextView) convertView.findViewById(R.id.item_reply);
			holder.timeTV = (TextView) convertView.findViewById(R.id.item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try{
			final Question question = getItem(position);
			// Level 0 hides the badge, and levels 1 and 2 show one of two drawables as its
			// background.
			switch(question.getLevel()){
			case 0:
				holder.vipIV.setVisibility(View.GONE);
				break;
			case 1:
				holder.vipIV.setVisibility(View.VISIBLE);
				holder.vipIV.setBackgroundResource(R.drawable.icon_v);
				break;
			case 2:
				holder.vipIV.setVisibility(View.VISIBLE);
				holder.vipIV.setBackgroundResource(R.drawable.icon_grading);
				break;
			}
			
			// A new listener is set on each bind so a recycled row replies to the question it now
			// shows, captured as the final local.
			holder.replyTV.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					submitBtn.setText("回复");
					questionListFragment.setToAnswer(true);
					questionListFragment.setQid(question.getQid());
					// The field is cleared before the hint is set so the hint becomes visible;
					// focus comes before showSoftInput so the keyboard opens for this field.
					editText.setText("");
					editText.setHint("回复" +question.getNick() + ":");
					editText.requestFocus();
					InputMethodManager imm = (InputMethodManager)activity.getSystemService(
						Context.INPUT_METHOD_SERVICE); 
						imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT); 
				}
			});
			
			holder.timeTV.setText(question.getCrtTime());
			holder.nickTV.setText(question.getNick());
			holder.contentTV.setText(question.getTitle());
			List<Question> answers = question.getAnswer();
			if(CollectionUtils.isNonempty(answers)){
				SpannableStringBuilder spanStringList= new SpannableStringBuilder();
				int i = 1;
				for(Question answer : answers){
					SpannableString spanString;
					holder.answerContent.setVisibility(View.VISIBLE);
					String name = answer.getNick();
					String huifu = ":";
					String content = answer.getTitle();
					// Every reply but the last ends with a newline; with two replies the result is
					// "A:x\nB:y".
					if(i >= answers.size()){
						 spanString = new SpannableString(name + huifu + content);
					}else{
						 spanString = new SpannableString(name + huifu + content + "\n");
					}
					// Both color spans cover only the nickname, characters 0 to name.length(); for
					// the nick "Ann" that is 0 to 3. The size span shrinks the whole reply,
					// newline included, to 90 percent.
					spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_gray)), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.common_button_positive)), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanString.setSpan(new RelativeSizeSpan(0.9f), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanStringList.append(spanString);
					i++;
				}
				holder.answerContent.setText(spanStringList);
			}else{
				// Hidden when there are no replies so a recycled row does not show an old reply
				// block.
				holder.answerContent.setVisibility(View.GONE);
			}
			
			/**
			 * 图片地址若不是以http://或https://开头，则需要在其前面加上静态地址root;
			 */
			String imgUrl = question.getAvatar();
			// For "a/b.jpg" the URL becomes Constants.UPED_IMG_ROOT + "a/b.jpg"; a null avatar
			// throws here, and the catch below leaves the avatar unloaded.
			if(!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")){
				imgUrl = Constants.UPED_IMG_ROOT + imgUrl;
			}
			imageLoader.displayImage(imgUrl,holder.avatarIV, options1);		
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return convertView;
	}

	private class ViewHolder {
		ImageView avatarIV;
		TextView nickTV ;
		TextView contentTV ;
		TextView answerContent ;
		ImageView vipIV;
		TextView replyTV;
		TextView timeTV;
	}


}
