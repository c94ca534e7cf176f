/*
 * Loads the picture named by the launching intent's Uri at reduced size and shows it above a
 * scrolling row of filter buttons and a done button, all built in code without a layout file. Each
 * filter button redraws source through a colour matrix into filtered. Saving always writes
 * filtered, so source stays the unfiltered base for every later choice.
 */
package com.renvavo.zhima.ui.imagescan.gpuimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renvavo.zhima.ui.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 滤镜: shows the picture of the intent data with a row of colour filters; "完成" stores the
 * filtered picture in the media store and answers RESULT_OK with its Uri as the result data.
 */
public class ImageFilterActivity extends BaseActivity {
    /**
     * The button index is the filter index passed to matrixFor; index 0 means no filter.
     */
    private static final String[] FILTER_NAMES = { "原图", "黑白", "怀旧", "反色", "明亮", "冷色", "暖色" };
    /**
     * Longest side in pixels allowed after subsampling in loadBitmap.
     */
    private static final int MAX_SIDE = 1280;

    private Bitmap source;
    /**
     * Either source itself or a new ARGB_8888 copy; this is what the done button saves.
     */
    private Bitmap filtered;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = loadBitmap(getIntent().getData());
        // A missing Uri or an unreadable stream ends the screen at once with RESULT_CANCELED.
        if (source == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        filtered = source;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(source);
        // Height 0 with weight 1 lets the picture take whatever height the filter row and the done
        // button leave.
        root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout filters = new LinearLayout(this);
        for (int i = 0; i < FILTER_NAMES.length; i++) {
            final int index = i;
            Button button = new Button(this);
            button.setText(FILTER_NAMES[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyFilter(index);
                }
            });
            filters.addView(button);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.addView(filters);
        root.addView(scroll);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndReturn();
            }
        });
        root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // This first pass reads only the size, so no pixels are allocated.
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size until the longest side fits. For 4000×3000 the side is 4000
            // at 1 and 2000 at 2, then 1000 at 4, which stops the loop, so the picture decodes at
            // about 1000×750. If the size could not be read, the dimensions are negative and the
            // sample size stays 1.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Builds a fresh ColorMatrix for the filter index, and any index outside 1 to 6 gets the
     * identity. Index 3 turns each colour channel c into 255 − c, and index 4 into 1.2·c + 20, so
     * 100 becomes 140. Indices 5 and 6 only scale red, green and blue by fixed factors.
     */
    private static ColorMatrix matrixFor(int index) {
        ColorMatrix cm = new ColorMatrix();
        switch (index) {
            case 1:
                cm.setSaturation(0);
                break;
            case 2:
                cm.set(new float[] { 0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0 });
                break;
            case 3:
                cm.set(new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0 });
                break;
            case 4:
                cm.set(new float[] { 1.2f, 0, 0, 0, 20, 0, 1.2f, 0, 0, 20, 0, 0, 1.2f, 0, 20, 0, 0, 0, 1, 0 });
                break;
            case 5:
                cm.setScale(0.9f, 1f, 1.2f, 1f);
                break;
            case 6:
                cm.setScale(1.2f, 1.05f, 0.85f, 1f);
                break;
            default:
                break;
        }
        return cm;
    }

    private void applyFilter(int index) {
        if (index == 0) {
            filtered = source;
        } else {
            // Drawn into a new bitmap so source is never changed, and each filter starts from the
            // original, not from the previous result.
            filtered = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrixFor(index)));
            new Canvas(filtered).drawBitmap(source, 0, 0, paint);
        }
        imageView.setImageBitmap(filtered);
    }

    private void saveAndReturn() {
        Uri uri = null;
        // insertImage returns the new entry's Uri as a string, or null when it cannot store it. In
        // that case the picture goes to a JPEG in the cache directory, and its file Uri is
        // returned instead.
        String stored = MediaStore.Images.Media.insertImage(getContentResolver(), filtered, null, null);
        if (stored != null) {
            uri = Uri.parse(stored);
        } else {
            File file = new File(getCacheDir(), "filter_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                filtered.compress(Bitmap.CompressFormat.JPEG, 95, out);
                uri = Uri.fromFile(file);
            } catch (IOException e) {
                Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        setResult(RESULT_OK, new Intent().setData(uri));
        finish();
    }
}
