/*
 * List view of Article rows, each showing a wide logo image, the title and the status text,
 * measured at full height. drawView installs ListAdapter over the caller's list and a click
 * handler that marks the tapped article read and opens its detail screen. The adapter and the
 * handler share the same list object, so the read flag is set on the very article the adapter
 * draws.
 */
package com.renvavo.zhima.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.common.DensityUtil;

import java.util.List;

public class ListViewWidet extends ListView {

    private Context context;
    private ListAdapter adapter;

    private Activity activity;

    /**
     * The context must be an Activity, because both constructors cast it and the click handler
     * starts the detail screen from it.
     */
    public ListViewWidet(Context context) {
        super(context);
        this.context = context;
        activity = (Activity) context;
    }

    public ListViewWidet(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        activity = (Activity) context;
    }

    public void drawView( int screenWidth, final List<Article> rel) {
        adapter = new ListAdapter(context, rel, screenWidth);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                rel.get(position).setIsRead(true);
                UIHelper.startActDetailActivity(activity, rel.get(position));
            }
        });
    }


    // Measure with an unbounded height so every row is laid out (for use inside a scroll view)
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a measure spec hold the mode, so the size is shifted right by two to
        // fit the remaining bits; AT_MOST with this size lets the list report the height of all
        // its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    private class ListAdapter extends BaseAdapter {
        private List<Article> rel;
        private LinearLayout.LayoutParams imageParams;

        private DisplayImageOptions options;

        protected ImageLoader imageLoader = ImageLoader.getInstance();

        public ListAdapter(Context context, List<Article> objects,
                           int width) {

            // The image box keeps a 16:5 shape; e.g. width 1080 gives height 5 * 1080 / 16 = 337
            // in integer arithmetic.
            int imageWidth = width - DensityUtil.dipToPx(context,0);
            imageParams = new LinearLayout.LayoutParams(imageWidth, 5 * imageWidth / 16);
            rel = objects;
            // The same placeholder is shown while loading, for an empty address and on failure,
            // and loaded images are cached on disk.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_default_img_h)
                    .showImageForEmptyUri(R.drawable.icon_default_img_h)
                    .showImageOnFail(R.drawable.icon_default_img_h)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

        }

        @Override
        public int getCount() {
            return rel.size();
        }

        @Override
        public Object getItem(int position) {
            return rel.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Article article = rel.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_place, null);
                holder.recLogo = (ImageView) convertView.findViewById(R.id.recommend_logo);
                holder.recWords = (TextView) convertView.findViewById(R.id.recommend_words);
                holder.resPrice = (TextView) convertView.findViewById(R.id.recommend_price);
                convertView.setTag(holder);
            } else {
                // Recycled rows reuse the holder kept in the tag instead of looking up their views
                // again.
                holder = (ViewHolder) convertView.getTag();
            }
            if (rel != null) {
                //更新前重置图片大小
                holder.recWords.setText(article.getTitle());
                // The logo address is the IMG_ROOT constant followed by the article's logo path.
                imageLoader.displayImage(Constants.IMG_ROOT + article.getLogo(), holder.recLogo, options);
                // Layout params are reapplied on every bind so recycled rows also get the computed
                // size.
                holder.recLogo.setLayoutParams(imageParams);
                holder.resPrice.setText(article.getStatus());
            }
            return convertView;
        }
    }

    private class ViewHolder {
        TextView recWords, resPrice;
        ImageView recLogo;
    }
}
