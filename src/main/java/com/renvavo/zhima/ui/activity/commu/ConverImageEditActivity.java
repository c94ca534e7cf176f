/*
 * Lets the user edit one photo node of a Trip passed in the intent. It shows the node's
 * description in an editable field and its image with zoom, loaded from the URL or else decoded at
 * reduced size from the local path. The action-bar menu offers save, which returns the edited
 * description, both positions and the node's Photo. It also offers delete, which after a
 * confirmation dialog returns isDelete true with the positions. Both finish with RESULT_OK, so the
 * caller tells them apart by the isDelete extra. Half a second after opening, a guide tip appears
 * over the image unless the APP_GUIDE_VIEW_PHOTO_DESC preference reads "read".
 */
package com.renvavo.zhima.ui.activity.commu;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.common.ImageUtils;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Node;
import com.renvavo.zhima.bean.Photo;
import com.renvavo.zhima.bean.Trip;
import com.renvavo.zhima.ui.activity.BaseActivity;
import com.renvavo.zhima.ui.widget.MenuPopupWindow;
import com.renvavo.zhima.ui.widget.PopTipsWindow;

import java.text.SimpleDateFormat;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ConverImageEditActivity extends BaseActivity implements OnClickListener{
	
	private EditText textET;
	private ImageView imageView;
	
	
	private Trip trip;
	private Photo photo;
	
	/**
	 * Never used here; it is passed back unchanged in both results.
	 */
	private int postion;
	/**
	 * Index into the trip's nodes that selects the node being edited, and it is also returned in
	 * both results.
	 */
	private int itemPostion;
	
	private PhotoViewAttacher photoViewAttacher;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	private MenuPopupWindow menuPopupWindow;
	
	private PopTipsWindow popTipsWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_conver_image_edit);

		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_default_img)
		.showImageForEmptyUri(R.drawable.icon_default_img)
		.showImageOnFail(R.drawable.icon_default_img)
		// 缓存
		.cacheInMemory(true).cacheOnDisk(true)
		// 要添加这个,head_photo里面会有个旋转角度
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		
		// getExtras() must be non-null. With no trip, both positions stay 0 and initData does
		// nothing.
		trip = (Trip)getIntent().getExtras().getSerializable("trip");
		
		if(trip!=null)
		{
			itemPostion = getIntent().getExtras().getInt("itemPostion");
			postion = getIntent().getExtras().getInt("postion");
		}
		
		// initView must run before initListener, which attaches listeners to the menu popup and
		// text field that initView creates.
		initView();
		initData();
		initListener();
		
	}

	private void initView() {
		initActionBar();
		leftIV.setVisibility(View.VISIBLE);
		actionbarTitle.setText("图片编辑");

		rightIV.setVisibility(View.VISIBLE);
		rightIV.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_menu_moreoverflow_holo_light));
		
		textET = (EditText)findViewById(R.id.image_text_tv);
		imageView = (ImageView)findViewById(R.id.image_iv);
		// Adds pinch-zoom and pan gestures to the image view.
		photoViewAttacher = new PhotoViewAttacher(imageView);
		menuPopupWindow = new MenuPopupWindow(this,
				R.layout.menu_strategy_node_edit);
		
		Handler handler = new Handler();
		// The Handler is created on the main thread, so mRunnable runs there 500 ms later.
		handler.postDelayed(mRunnable, 500);
		
		
	}
	private void initData() {
		if(trip!=null)
		{
			//desc
			textET.setText(trip.getNodes().get(itemPostion).getDesc());
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
					
			opts.inJustDecodeBounds = false;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
	        opts.outHeight= 150;
			opts.outWidth=150;
			// A non-empty URL is loaded through the image loader. Otherwise the image is decoded
			// from the photo's local file path.
			if(!TextUtils.isEmpty(trip.getNodes().get(itemPostion).getPhoto().getUrl()))
			{
				imageLoader.displayImage(trip.getNodes().get(itemPostion).getPhoto().getUrl(), imageView,
						options);
			}
			else
			{
				String localPath = trip.getNodes().get(itemPostion).getPhoto().getLocalPhotoPath();
				// ImageUtils.sampleSize works out a sample size for a 150 by 150 target, so
				// BitmapFactory decodes a reduced bitmap instead of the full-size file.
				opts.inSampleSize = ImageUtils.sampleSize(localPath, 150, 150);
				Bitmap bitmap = BitmapFactory.decodeFile(localPath, opts);
				imageView.setImageBitmap(bitmap);
			}

			
			// Kept so saveImage can return it together with the edited description.
			photo = trip.getNodes().get(itemPostion).getPhoto();
			
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");  
		}

	}
	private void initListener() {
		rightParent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		
		
		menuPopupWindow
				.setOnMenuClickListener(new MenuPopupWindow.MenuOnClickListener() {

					@Override
					public void OnMenuClick(int clickMenuId) {
						switch (clickMenuId) {
                        // Menu id 1 saves at once. Id 2 opens a confirmation dialog, and only its
                        // listener sends the delete result.
                        case 1://保存图片
                        	saveImage();
					        break;
	
		                case 2:
		                	UIHelper.showSimpleDialog(ConverImageEditActivity.this, "是否要删除", 
					                 new DialogInterface.OnClickListener() {  
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intentDel = new Intent();
											// The delete result carries isDelete true and the
											// positions, with no description or photo.
											intentDel.putExtra("isDelete", true);
											intentDel.putExtra("itemPostion", itemPostion);
											intentDel.putExtra("postion", postion);
											setResult(RESULT_OK, intentDel);
											finish();
										}
	                        	},null);
							break;
						default:
							break;
						}
					}
		});
		
		textET.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            	
               
            }
        });
		
		
	}
	
	private void showMenu() {
		menuPopupWindow.toggle(rightParent);
	}
	
	private void saveImage() {

		// The description is read from the field at save time, so edits need no text watcher to be
		// kept.
		String desc = textET.getText().toString();
		

		Intent intent = new Intent();
		intent.putExtra("desc", desc);
		intent.putExtra("itemPostion", itemPostion);
		intent.putExtra("postion", postion);
		intent.putExtra("photo", photo);
		setResult(RESULT_OK, intent);
		finish();
   
	}
	@Override
	protected String getAnalytics() {
		// The analytics name is the action bar title set in initView, so initView must have run
		// first.
		return actionbarTitle.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		
		}
	}
	
	// 首次进入时显示图片说明的引导提示
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// The tip shows whenever the stored value is not "read". An absent key defaults to
			// "no" and also shows it.
			if (!AppContext
					.getInstance()
					.getPublicPreference()
					.getString("APP_GUIDE_VIEW_PHOTO_DESC", "no")
					.equals("read")) {

				popTipsWindow = new PopTipsWindow(activity, imageView,
						R.layout.popup_desc, 6);
				popTipsWindow.toggleWindow();
			}

		}
	};
}
