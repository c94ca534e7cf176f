/*
 * Shows the image paths of one folder in a grid, lets the user pick photos or take a new one with
 * the camera, and then hands the choice on. When toStrategy is set, or fromMain is false, the
 * paths go back to the caller as the "images" extra; otherwise they open the image editor.
 * toStrategy is checked first, so it wins over fromMain.
 */
package com.renvavo.zhima.ui.imagescan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.common.CollectionUtils;
import com.renvavo.zhima.common.ImageUtils;
import com.renvavo.zhima.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ShowImageActivity extends BaseActivity {

    private GridView mGridView;
    /**
     * Handed to ChildAdapter together with the list; it stays 0 when the intent has no such extra.
     */
    private int selectedCount;
    private List<String> list;
    private ChildAdapter adapter;
    private boolean fromMain;
    private boolean toStrategy;
    /**
     * Path returned by takePhoto. It is saved in the instance state because the activity can be
     * recreated while the camera app is in front, and case 1 of onActivityResult needs it.
     */
    private String photoPath;
    private ImageView cameraIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
        Intent intent = getIntent();
        selectedCount = intent.getIntExtra("selectedCount", selectedCount);
        // Defaults to true, so a caller that leaves it out gets the editor flow.
        fromMain = intent.getBooleanExtra("fromMain", true);
        toStrategy = intent.getExtras().getBoolean("toStrategy");
        list = intent.getStringArrayListExtra("data");
        initActionBar();
        initcView();
        initListener();
    }

    public void initcView() {
        leftIV.setVisibility(View.VISIBLE);
        rightTV.setVisibility(View.VISIBLE);
        actionbarTitle.setText("图片");
        rightTV.setText("完成");
        mGridView = (GridView) findViewById(R.id.child_grid);
        cameraIV = (ImageView) findViewById(R.id.camera_iv);
        adapter = new ChildAdapter(ShowImageActivity.this, list, mGridView, selectedCount);
        mGridView.setAdapter(adapter);
    }

    public void initListener() {
        rightParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is returned or opened until at least one image is selected.
                if (CollectionUtils.isNonempty(adapter.getSelectFilePath())) {
                    if (toStrategy) {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("images", adapter.getSelectFilePath());
                        setResult(RESULT_OK, intent);
                        ShowImageActivity.this.finish();
                        return;
                    }
                    if (fromMain) {
                        UIHelper.startImageEditorActivity(ShowImageActivity.this, adapter.getSelectFilePath());
                    } else {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("images", adapter.getSelectFilePath());
                        setResult(RESULT_OK, intent);
                        ShowImageActivity.this.finish();
                    }
                } else {
                    UIHelper.showToastShort(ShowImageActivity.this, "请先选择图片");
                }
            }
        });
        cameraIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPath = ImageUtils.takePhoto(ShowImageActivity.this);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Case 1 wraps the single photoPath in a one-item list and follows the same
                // three-way choice as the done button.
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
                        UIHelper.startImageEditorActivity(ShowImageActivity.this, imageList);
                    } else {
                        Intent intent = new Intent();
                        ArrayList<String> albumImagePathList = new ArrayList<String>();
                        albumImagePathList.add(photoPath);
                        intent.putStringArrayListExtra("images", albumImagePathList);
                        setResult(resultCode, intent);
                        finish();
                    }
                    break;
                // 102 arrives when the editor completes its flow. It is turned into RESULT_OK, so
                // the folder screen, which handles request 101 by passing the result on, closes
                // too.
                case 102:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
