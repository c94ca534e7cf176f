/*
 * Lets the user review picked photos, crop or filter one of them, and upload them all before
 * moving on to a post screen. A thumbnail strip chooses which bitmap the preview shows and sets
 * selectPic. Crop, filter and handleImage all use that index to reach the same position in
 * imageBitMaps and imagePathMap, so the two must stay in matching order. Crop and filter results
 * come back through onActivityResult and replace that slot. The done button uploads every path on
 * a pool thread, and the handler then opens the post screen on the main thread.
 */
package com.renvavo.zhima.ui.imagescan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.common.ImageUtils;
import com.renvavo.zhima.common.MyThreadPool;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.net.CommuApi;
import com.renvavo.zhima.ui.activity.BaseImgSelectorActivity;
import com.renvavo.zhima.ui.widget.AddPhotosLayout;
import com.renvavo.zhima.ui.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageEditorActivity extends BaseImgSelectorActivity implements View.OnClickListener {

    private int selectPic;
    private ImageView editImageIV;
    private AddPhotosLayout imageHSV;
    private LoadingDialog loadDialog;
    private RelativeLayout imageCorpRL;
    private RelativeLayout imageFilterRL;
    private PhotoViewAttacher mAttacher;
    private Uri imageUri;
    private Object[] result = { 3, "上传失败" };
    /**
     * Comma-joined upload URLs; postImage clears them at the start of each run, the worker fills
     * them, and the handler reads them after message 2001.
     */
    private StringBuilder imagesGetUrl = new StringBuilder();
    /**
     * Created on the UI thread with the default constructor, so handleMessage runs on the main
     * looper and can touch views, which the upload worker must not.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2001:
                    loadDialog.cancel();
                    // Empty means no upload returned a URL, so nothing is posted.
                    if (StringUtils.isEmpty(imagesGetUrl.toString())) {
                        UIHelper.showToastShort(ImageEditorActivity.this, "上传图片失败");
                        break;
                    } else {
                        // Paths are taken in the map's iteration order, and the first is also
                        // passed separately as firstImagePath. The list can hold more paths than
                        // there are URLs, because failed uploads add nothing to imagesGetUrl.
                        Set<String> keysSet = imagePathMap.keySet();
                        String firstImagePath = "";
                        List<String> imagePathList = new ArrayList<String>();
                        int i = 0;
                        for (String imagePath : keysSet) {
                            imagePathList.add(imagePath);
                            if (i == 0) {
                                firstImagePath = imagePath;
                            }
                            i++;
                        }
                        UIHelper.startImagePostActivity(ImageEditorActivity.this, imagePathList, firstImagePath,
                                imagesGetUrl.toString());
                    }
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and listeners are set up before super.onCreate runs. After a restore, each bitmap
        // already held in imageBitMaps is added back to the strip so it shows again.
        setContentView(R.layout.activity_image_editor);
        initView();
        initLinstener();
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            for (Bitmap imageBitmap : imageBitMaps) {
                onImageAdded(imageBitmap);
            }
        }
    }

    private void initView() {
        initActionBar();
        leftIV.setVisibility(View.VISIBLE);
        rightTV.setVisibility(View.VISIBLE);
        actionbarTitle.setText("图片编辑");
        rightTV.setText("完成");
        imageHSV = (AddPhotosLayout) findViewById(R.id.image_hsv);
        editImageIV = (ImageView) findViewById(R.id.edit_image_iv);
        imageCorpRL = (RelativeLayout) findViewById(R.id.image_corp_rl);
        imageFilterRL = (RelativeLayout) findViewById(R.id.image_fiter_rl);
        // Zoom is turned off. After each image swap, update() is called so the attacher
        // re-measures the new drawable.
        mAttacher = new PhotoViewAttacher(editImageIV);
        mAttacher.setZoomable(false);
        loadDialog = new LoadingDialog(this, R.style.loading_dialog);
    }

    private void initLinstener() {
        imageHSV.setOnAddListener(new AddPhotosLayout.OnAddListener() {

            /**
             * @param position
             *            选中展示的图片，并更新图片浏览器
             */
            @Override
            public void onImageClick(int position) {
                editImageIV.setImageBitmap(imageBitMaps.get(position));
                // selectPic is the index that crop, filter and handleImage later act on.
                selectPic = position;
                mAttacher.update();
            }

            /**
             * @param position
             *            删除图片信息
             */
            @Override
            public void onDelete(int position) {
                // After a delete the selection falls back to index 0, showing the first remaining
                // bitmap, or a placeholder when none is left.
                deleteImage(position);
                selectPic = 0;
                if (imageBitMaps.size() > 0) {
                    editImageIV.setImageBitmap(imageBitMaps.get(0));
                    mAttacher.update();
                } else {
                    editImageIV.setImageDrawable(getResources().getDrawable(R.drawable.icon_nodata));
                    mAttacher.update();
                }
            }
        });
        rightTV.setOnClickListener(this);
        imageCorpRL.setOnClickListener(this);
        imageFilterRL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_text:
                // Each action needs at least one picked image; otherwise a toast is shown and
                // nothing starts.
                if (imagePathMap.size() == 0) {
                    UIHelper.showToastShort(this, "请先选择图片");
                    break;
                }
                loadDialog.show();
                postImage(imagePathMap);
                break;
            case R.id.image_corp_rl:
                if (imagePathMap.size() == 0) {
                    UIHelper.showToastShort(this, "请先选择图片");
                    break;
                }
                // The selected bitmap is written into MediaStore and its URI is kept in imageUri,
                // because request code 3 in onActivityResult reloads from that field rather than
                // from the returned Intent.
                imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
                        imageBitMaps.get(selectPic), null, null));
                ImageUtils.cropBigPhoto(this, imageUri, 4, 3, 640, 480);
                break;
            case R.id.image_fiter_rl:
                if (imagePathMap.size() == 0) {
                    UIHelper.showToastShort(this, "请先选择图片");
                    break;
                }
                // The filter screen gets its own MediaStore copy and returns its output URI in the
                // Intent data, which request code 5 reads.
                Uri filterImageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), imageBitMaps
                        .get(selectPic), null, null));
                UIHelper.startImageFilterActivityForResult(ImageEditorActivity.this, filterImageUri);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3:
                    handleImage(imageUri);
                    break;
                case 5:
                    Uri filterImageUri = data.getData();
                    handleImage(filterImageUri);
                    break;
                // 102 is passed up as RESULT_OK and closes this screen; the picker screens that
                // started it handle 102 and 101 by finishing as well.
                case 102:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    private void handleImage(Uri uri) {
        String corpImagePath = null;
        Bitmap corpBitmap = null;
        if (uri != null) {
            corpBitmap = ImageUtils.getBitmapByUri(ImageEditorActivity.this, uri);
            corpImagePath = ImageUtils.getFilePathFromContentUri(uri, getContentResolver());
            editImageIV.setImageBitmap(corpBitmap);
        }

        // Rebuilds the path map in order, replacing only the entry at selectPic with the edited
        // file, and updates the bitmap list and the strip at the same index. The LinkedHashMap
        // keeps that order. For example, paths A, B, C with selectPic 1 and a cropped file D
        // become A, D, C.
        Set<String> keySet = imagePathMap.keySet();
        int i = 0;
        LinkedHashMap<String, File> tempLHM = new LinkedHashMap<String, File>();
        for (String path : keySet) {
            if (selectPic == i) {
                File file = new File(corpImagePath);
                tempLHM.put(corpImagePath, file);
                imageBitMaps.set(selectPic, corpBitmap);
                imageHSV.setImageChanged(selectPic, corpBitmap);
            } else {
                tempLHM.put(path, imagePathMap.get(path));
            }
            i++;
        }
        imagePathMap = tempLHM;
    }

    private void postImage(final Map<String, File> files) {
        // Clears the URL buffer so that a second press of done does not append to the earlier
        // run's URLs.
        imagesGetUrl.replace(0, imagesGetUrl.length(), "");
        Runnable tast = new Runnable() {
            @Override
            public void run() {
                // Each file is uploaded alone, in map order, one blocking call after another;
                // urls[i] holds the result for the i-th path.
                String[] urls = new String[files.size()];
                Set<String> keys = files.keySet();
                int i = 0;
                for (String key : keys) {
                    HashMap<String, File> singleImage = new HashMap<>();
                    singleImage.put(key, files.get(key));
                    String imageUrl = CommuApi.postSingleImg(app, ImageEditorActivity.this, singleImage);
                    urls[i] = imageUrl;
                    i++;
                }
                for (int m = 0; m < urls.length; m++) {
                    String url = urls[m];
                    // Null or empty results count as failures and are skipped, so results u1,
                    // empty, u3 give "u1,u3".
                    if (!TextUtils.isEmpty(url)) {
                        if (imagesGetUrl.length() > 0) {
                            imagesGetUrl.append(",");
                        }
                        imagesGetUrl.append(url);
                    }
                }
                // Sent after the loop whether or not any upload succeeded; the handler decides
                // what to do.
                handler.sendEmptyMessage(2001);
            };
        };
        MyThreadPool.getInstance().execute(tast);
    }

    @Override
    public void onBackPressed() {
        onBack(!imageHSV.hasPhotoes(), "是否放弃已选照片？");
    }

    @Override
    protected void onImageAdded(Bitmap imageBitmap) {
        imageHSV.addPhoto(imageBitmap);
        if (imageHSV.getChildCount() == 3)
            editImageIV.setImageBitmap(imageBitmap);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
