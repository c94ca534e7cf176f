/*
 * Shows each item as a row with a large banner image, a shadow layer of the same size and a title,
 * and loads the banner through the shared image loader. On each bind, a MyImageLoadingListener is
 * built with the row's progress bar and title. It receives both the loading and the progress
 * callbacks for that row's image.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Zhuan;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.ui.widget.MyImageLoadingListener;

import java.util.List;

public class ZhuanAdapter extends BasicAdapter<Zhuan> {

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Row width in pixels, given by the caller; every banner's height is derived from it.
     */
    private int width;
    private Context context;
    private DisplayImageOptions options;

    public ZhuanAdapter(Context context, int width, List<Zhuan> data) {
        super(context, data);
        this.width = width;
        this.context = context;
        // Built once per adapter: the same placeholder covers loading, an empty URI and failure.
        // Bitmaps are decoded as RGB_565 to save memory.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_img_h)
                        // 在loading载入过程中显示的图片
                .showImageForEmptyUri(R.drawable.icon_default_img_h)
                        // 在空URI时显示的图片
                .showImageOnFail(R.drawable.icon_default_img_h)
                        // 在加载失败时显示的图片
                .cacheOnDisk(true).cacheInMemory(true)
                        // 加载图片时会在内存中加载缓存
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    private class ViewHolder {
        ProgressBar firstBar;
        ImageView logoIV;
        TextView titleTV;
        View shadow, color;
    }

    /**
     * Ids are the positions themselves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_zhuanti_big,
                    null);
            holder.firstBar = (ProgressBar) convertView
                    .findViewById(R.id.progressbar_updown);
            holder.shadow = convertView.findViewById(R.id.item_shadow);
            holder.color = convertView.findViewById(R.id.item_rec_color);
            holder.logoIV = (ImageView) convertView
                    .findViewById(R.id.item_biglogo);
            holder.titleTV = (TextView) convertView.findViewById(R.id.item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            Zhuan model = getItem(position);
            // Banner and shadow share one size with a 32:15 ratio: a width of 1080 gives 1080 * 15
            // / 32 = 506 px after integer division. Multiplying first loses less than width / 32 *
            // 15, which would give 495.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width * 15 / 32);
            holder.logoIV.setLayoutParams(params);
            holder.shadow.setLayoutParams(params);

            // One object is passed as both the loading and the progress listener, as the loader's
            // five-argument displayImage allows.
            MyImageLoadingListener listener = new MyImageLoadingListener(
                    holder.firstBar, holder.titleTV);
            // Banner paths are appended to IMG_ROOT.
            imageLoader.displayImage(Constants.IMG_ROOT + model.getBigLogo(),
                    holder.logoIV, options, listener, listener);
            holder.titleTV.setText(model.getTitle());
            // The 10dp left padding is set in code on every bind.
            holder.titleTV.setPadding(DensityUtil.dipToPx(context, 10), 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

}
