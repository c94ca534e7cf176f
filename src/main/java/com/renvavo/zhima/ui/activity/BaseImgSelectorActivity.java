/*
 * Base activity for screens that let the user attach images from the album or the camera.
 * imagePathMap and imageBitMaps are kept in the same order, one entry per image: addImage appends
 * to both, deleteImage removes from both by position, and onSaveInstanceState and onCreate carry
 * them across recreation. showImageOptionDialog opens a two-item chooser, and the chosen source
 * returns through onActivityResult to addImage or addImages. Each added image is scaled, written
 * to a temp file whose path becomes the map key, and handed to onImageAdded; finishAfterBack
 * deletes those temp files through clearImages.
 */
package com.renvavo.zhima.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.FileUtils;
import com.renvavo.zhima.common.ImageUtils;
import com.renvavo.zhima.ui.imagescan.ShowImageFolderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class BaseImgSelectorActivity extends SherlockActivity {

	public TextView actionbarTitle;
	public ImageView rightIV; // action_bar 右边图标
	public ImageView leftIV; // action_bar 左边图标
	public TextView leftTV; // action_bar左边文字描述
	public TextView rightTV; // action_bar右边文字描述
	public View leftParent;
	public View rightParent;
	public ImageView rightIV2; // action_bar 右边图标2
	protected AppContext app = AppContext.getInstance();
	/**
	 * Keys are the absolute paths of temp files written by addImage, kept in insertion order to
	 * match imageBitMaps.
	 */
	protected LinkedHashMap<String, File> imagePathMap; // 本地存储图片的路径
	protected ArrayList<Bitmap> imageBitMaps; // 本地图片缩略图
	/**
	 * Set by showImageOptionDialog and handed to ShowImageFolderActivity as the "selectedCount"
	 * extra.
	 */
	private int selectedCount; // 选择图片数量
	/**
	 * Set when the camera is started, so that the handler for request code 1 knows which file to
	 * load.
	 */
	private String photoPath; // 拍照后图片的路径
	private Dialog dialog;

	/**
	 * When true, the album choice calls ImageUtils.chosePhoto instead of starting
	 * ShowImageFolderActivity.
	 */
	public boolean sendToTopic = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivitysManagement suhgoodsManagement = ActivitysManagement
				.getManagement();
		suhgoodsManagement.addActivity(this);

		if(savedInstanceState != null){
			// The paths come back in the order the images were added; each key is its own file's path.
			imagePathMap = new LinkedHashMap<String, File>();
			for (String path : savedInstanceState.getStringArrayList("SavedImagePaths")) {
				imagePathMap.put(path, new File(path));
			}
			photoPath = savedInstanceState.getString("SavedPhotoPath");
			imageBitMaps = (ArrayList<Bitmap>) savedInstanceState.getSerializable("SavedImageBitMaps");
		}else{
			imagePathMap = new LinkedHashMap<String, File>();
			imageBitMaps = new ArrayList<Bitmap>();
		}
		List<String> albumImagePathList = getIntent().getStringArrayListExtra(
				"images");
		// Images from the "images" extra are added only on first creation, since after recreation
		// they are already among the restored entries.
		if (savedInstanceState == null && CollectionUtils.isNonempty(albumImagePathList)) {
			addImages(albumImagePathList);
		}
		this.dialog = new AlertDialog.Builder(this)
				.setTitle("上传图片")
				.setSingleChoiceItems(
						new String[] { "相册", "拍照" },
						0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the item index: 0 for the album and 1 for the camera.
								switch (which) {
								case 0:
									if (sendToTopic)
										ImageUtils.chosePhoto(BaseImgSelectorActivity.this);
									else {
										Intent intent = new Intent(
												BaseImgSelectorActivity.this,
												ShowImageFolderActivity.class);
										intent.putExtra("selectedCount",
												selectedCount);
										// Request code 2 is handled in onActivityResult as the
										// multi-select result.
										startActivityForResult(intent, 2);
									}
									break;
								case 1:
									photoPath = ImageUtils
											.takePhoto(BaseImgSelectorActivity.this);
									break;
								default:
									break;
								}
								if (dialog != null) {
									dialog.cancel();
								}
							}
						}).create();
	}

	/**
	 * 选择图片或者拍照相应对话框
	 */
	protected void showImageOptionDialog(int selectedCount) {
		this.selectedCount = selectedCount;
		this.dialog.show();
	}

	/**
	 * 删除索引为imageIndex的图片
	 */
	protected void deleteImage(int imageIndex){
		// The key is found by walking the keys in insertion order up to imageIndex. This matches
		// the bitmap's position because addImage appends to both collections together, so for
		// index 1 the second key added is removed and its file deleted.
		Set<String> keySet = imagePathMap.keySet();
		int i=0;
		imageBitMaps.remove(imageIndex);
		for(String key : keySet){
			if(imageIndex == i){
				imagePathMap.remove(key);
				FileUtils.deleteFile(new File(key));
				break;			}
			i++;
		}
	}
	
	/**
	 * 清理图片缓冲
	 */
	protected void clearImages(){
		// Each key is a file path, so deleting by key removes the temp file that addImage wrote.
		Set<String> keySet = imagePathMap.keySet();
		for(String key: keySet){
			FileUtils.deleteFile(new File(key));
		}
		imagePathMap.clear();
	}
	
	@Override  
    protected void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);  
       outState.putStringArrayList("SavedImagePaths", new ArrayList<String>(imagePathMap.keySet()));
       outState.putString("SavedPhotoPath", photoPath);
       outState.putSerializable("SavedImageBitMaps", imageBitMaps);
    } 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so nothing is added.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2: // 相册多选
				List<String> albumImagePathList = data
						.getStringArrayListExtra("images");
				addImages(albumImagePathList);
				break;
			case 1: // 拍照
				addImage(photoPath);
				break;
			case 4: // 相册单选
				if (data != null) {
					// The returned content URI is turned into a file path, which also replaces
					// photoPath.
					photoPath = ImageUtils.getAbsoluteImagePath(this, data.getData());
					addImage(photoPath);
				}
				break;
			default:
				break;
			}

		}
	}

	protected void addImages(List<String> imagePathList) {
		if (CollectionUtils.isNonempty(imagePathList)) {
			for (String path : imagePathList) {
				addImage(path);
			}
		}
	}

	protected void addImage(String imagePath) {
		DisplayMetrics dm = ActivitysManagement.getManagement().displayMetrics(this);

		// The image is loaded against the screen size; a null result skips it with no change to
		// either collection.
		Bitmap rawBitmap = ImageUtils.rotateImage(dm.widthPixels, dm.heightPixels,
				imagePath);
		if (rawBitmap == null)
			return;

		// 宽度超过640时缩放到640
		Bitmap thumbsBitmap = rawBitmap;
		// Only widths above 640 are scaled: a width of 640 stays as is, while 1080 goes through
		// zoomBitmap with target 640.
		if (rawBitmap.getWidth() > 640) {
			thumbsBitmap = ImageUtils.zoomBitmap(rawBitmap, 640);
		}

		// Saved to a new temp file at quality 100; that file's absolute path becomes the key, so
		// it is the file later deleted by deleteImage or clearImages.
		File tempFiles = FileUtils.saveImage(ImageUtils.getTempFileName(),
				thumbsBitmap, 100, false);
		imagePathMap.put(tempFiles.getAbsolutePath(), tempFiles);

		imageBitMaps.add(thumbsBitmap);

		// Called after both collections are updated, so subclasses see the new image already
		// counted.
		onImageAdded(thumbsBitmap);
	}

	/**
	 * 图片被加入之后给子类做处理
	 */
	protected void onImageAdded(Bitmap imageBitmap){
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivitysManagement suhgoodsManagement = ActivitysManagement
				.getManagement();
		suhgoodsManagement.finishActivity(this);
	}

	/**
	 * Back操作
	 * 
	 * @param condition
	 *            判断条件
	 * @param msg
	 *            提示信息
	 */
	protected void onBack(boolean condition, String msg) {
		// When condition is true the screen closes at once; otherwise msg is shown, and the
		// listener given to the dialog finishes the screen.
		if (condition) {
			finishAfterBack();
		} else {
			UIHelper.showSimpleDialog(this, msg,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finishAfterBack();
						}
					}, null);
		}
	}

	/**
	 * Finish操作
	 */
	protected void finishAfterBack() {
		// Temp files are removed first so they do not outlive the screen.
		clearImages();
		this.finish();
	}

	protected void initActionBar() {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_main);

		actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
		rightIV = (ImageView) findViewById(R.id.right);
		leftTV  = (TextView) findViewById(R.id.left_text);
		leftIV = (ImageView) findViewById(R.id.left);
		rightTV = (TextView) findViewById(R.id.right_text);
		leftParent = findViewById(R.id.left_parent);
		rightParent = findViewById(R.id.right_parent);
		leftParent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.dismisInputMethod(BaseImgSelectorActivity.this);
				onBackPressed();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
