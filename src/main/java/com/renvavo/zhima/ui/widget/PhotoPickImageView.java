/*
 * ImageView that forwards each click to an optional PhotoPickListener. The listener field is read
 * when the click happens, so it can be set or replaced at any time after construction.
 */
package com.renvavo.zhima.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class PhotoPickImageView extends ImageView{

	private PhotoPickListener listener;
	
	public PhotoPickImageView(Context context) {
		super(context);
		initListener();
	}
	
	public PhotoPickImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initListener();
    }
	
	public PhotoPickImageView(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        initListener();
    }  
	
	
	private void initListener(){
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks arriving before a listener is set are ignored.
				if(PhotoPickImageView.this.listener != null){
					PhotoPickImageView.this.listener.onPhotoPick();
				}
			}
		});
	}
	
	public void setOnPhotoPickListener(PhotoPickListener listener){
		this.listener = listener;
	}
	
	public interface PhotoPickListener{
		
		public void onPhotoPick();
	}
}
