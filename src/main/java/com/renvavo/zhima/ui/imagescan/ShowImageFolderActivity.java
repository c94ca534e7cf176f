/*
 * Builds the album screen. A background thread queries MediaStore for images of at least 15 KB,
 * newest first, and groups their paths in mGruopMap by the name of their parent directory. When
 * the thread posts message 1001, the handler turns each group into an ImageBean and shows the
 * folders in a grid. Tapping a folder opens ShowImageActivity with that folder's paths and the
 * same flags, and its result is passed straight up; the camera button works as in
 * ShowImageActivity.
 */
package com.renvavo.zhima.ui.imagescan;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ImageUtils;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.ui.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShowImageFolderActivity extends BaseActivity {

    private GridView mGroupGridView;
    private ProgressDialog mProgressDialog;
    /**
     * The key is only the parent directory's name, so directories with the same name in different
     * locations merge into one group. Each list keeps the query's newest-first order.
     */
    private HashMap<String, List<String>> mGruopMap = new HashMap<String, List<String>>();
    private GroupAdapter adapter;
    /**
     * Holds the beans in the adapter's order, so a tapped grid position indexes it directly.
     */
    private List<ImageBean> imageBeanList = new ArrayList<ImageBean>();
    private int selectedCount;
    private boolean fromMain;
    private boolean toStrategy;
    /**
     * Camera output path, kept across recreation under SavedPhotoPath for case 1 of
     * onActivityResult.
     */
    private String photoPath;
    private ImageView cameraIV;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("SavedPhotoPath", photoPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image_folder);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("SavedPhotoPath");
        }
        Intent intent = getIntent();
        selectedCount = intent.getIntExtra("selectedCount", 0);
        fromMain = intent.getBooleanExtra("fromMain", true);
        toStrategy = intent.getExtras().getBoolean("toStrategy");
        initActionBar();
        initView();
        initListener();
        initImages();
    }

    public void initView() {
        actionbarTitle.setText("相册");
        leftIV.setVisibility(View.VISIBLE);
        mGroupGridView = (GridView) findViewById(R.id.main_grid);
        cameraIV = (ImageView) findViewById(R.id.camera_iv);
    }

    public void initListener() {

        // 设置选择图片
        mGroupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<String> childList = mGruopMap.get(imageBeanList.get(position).getFolderName());
                Intent mIntent = new Intent(ShowImageFolderActivity.this, ShowImageActivity.class);
                // The cast holds because every list put into mGruopMap is an ArrayList.
                mIntent.putStringArrayListExtra("data", (ArrayList<String>) childList);
                mIntent.putExtra("selectedCount", selectedCount);
                mIntent.putExtra("fromMain", fromMain);
                mIntent.putExtra("toStrategy", toStrategy);
                // Request code 101 lets onActivityResult forward the picker's result as this
                // activity's own.
                startActivityForResult(mIntent, 101);
            }
        });

        cameraIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPath = ImageUtils.takePhoto(ShowImageFolderActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (toStrategy) {
                        Intent intent = new Intent();
                        ArrayList<String> albumImagePathList = new ArrayList<String>();
                        albumImagePathList.add(photoPath);
                        intent.putStringArrayListExtra("images", albumImagePathList);
                        setResult(resultCode, intent);
                        finish();
                        break;
                    }
                    if (fromMain) {
                        ArrayList<String> imageList = new ArrayList<String>();
                        imageList.add(photoPath);
                        UIHelper.startImageEditorActivity(this, imageList);
                    } else {
                        Intent intent = new Intent();
                        ArrayList<String> albumImagePathList = new ArrayList<String>();
                        albumImagePathList.add(photoPath);
                        intent.putStringArrayListExtra("images", albumImagePathList);
                        setResult(resultCode, intent);
                        finish();
                    }
                    break;
                case 101:
                    // Passes the paths selected in ShowImageActivity on unchanged and closes, so
                    // the caller gets them directly.
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                // 102 closes this screen without setting a result.
                case 102:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    // 扫描外部存储中的图片并按目录分组
    private void initImages() {
        // Without mounted external storage no scan runs, so the grid stays empty and message 1001
        // is never sent.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        // 显示进度条
        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

        // The query runs off the main thread. mGruopMap is written only in this loop and is read
        // only after the handler receives 1001, which is sent once the loop has ended.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = ShowImageFolderActivity.this.getContentResolver();

                // 只查询不小于15KB的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.SIZE + ">=? ",
                        new String[] { "15360" }, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        // 获取图片的路径
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        if (StringUtils.isEmpty(path))
                            continue;
                        // 获取该图片的父路径名
                        String parentName = new File(path).getParentFile().getName();
                        if (!mGruopMap.containsKey(parentName)) {
                            List<String> chileList = new ArrayList<String>();
                            chileList.add(path);
                            mGruopMap.put(parentName, chileList);
                        } else {
                            mGruopMap.get(parentName).add(path);
                        }
                    }
                    mCursor.close();
                }
                // Sent even when the cursor is null, so the handler still dismisses the dialog and
                // shows the no-images toast.
                mHandler.sendEmptyMessage(1001);
            }
        }).start();
    }

    /**
     * Created on the main thread, so the adapter is built and attached there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // The returned list becomes imageBeanList before the adapter is set, which
                    // keeps tap positions aligned with it.
                    adapter = new GroupAdapter(ShowImageFolderActivity.this, imageBeanList = subGroupOfImage(mGruopMap),
                            mGroupGridView);
                    if (CollectionUtils.isNonempty(imageBeanList))
                        mGroupGridView.setAdapter(adapter);
                    else
                        UIHelper.showToastShort(ShowImageFolderActivity.this, "您的手机里没有合适的图片");
                    break;
            }
        }
    };

    /**
     * Returns null rather than an empty list when no folder was found. Folder order follows
     * HashMap iteration, not recency. Each bean's top image is the first path in its group, which
     * is the most recently modified one because of the query's sort.
     */
    private List<ImageBean> subGroupOfImage(HashMap<String, List<String>> mGruopMap) {
        if (mGruopMap.size() == 0) {
            return null;
        }
        List<ImageBean> list = new ArrayList<ImageBean>();

        Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<String>> entry = it.next();
            ImageBean mImageBean = new ImageBean();
            String key = entry.getKey();
            List<String> value = entry.getValue();

            mImageBean.setFolderName(key);
            mImageBean.setImageCounts(value.size());
            mImageBean.setTopImagePath(value.get(0));

            list.add(mImageBean);

        }

        return list;

    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here in case the activity closes before the scan finishes, so it
        // is not left attached to a destroyed window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        super.onDestroy();

    }
}
