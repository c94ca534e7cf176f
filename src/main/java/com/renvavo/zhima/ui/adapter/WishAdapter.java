/*
 * Binds wishes to rows showing a nickname, a like count with an icon, time, content and a logo
 * loaded through the shared image loader. Tapping the like area of a wish the user has not liked
 * marks the Wish as liked, raises its count and redraws the counter. It then sends a like request
 * with the wish id and the current user's id. The click handler and getView read and change the
 * same Wish objects held in the list, so later binds show the updated like state.
 */
package com.renvavo.zhima.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.User;
import com.renvavo.zhima.bean.Wish;
import com.renvavo.zhima.common.TokenUtils;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;

import java.util.List;

public class WishAdapter extends BasicAdapter<Wish> {

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public WishAdapter(Context context, List<Wish> data) {
        super(context, data);
    }

    /**
     * Ids are the hash of the author's uid, so two wishes from one user get the same id.
     */
    @Override
    public long getItemId(int position) {
        Wish item = list.get(position);
        return item.getUid().hashCode();
    }

    /**
     * Caches the row's views; favorContainer is the tap target and favorTV the counter inside it.
     */
    private class ViewHolder {
        View favorContainer;
        ImageView avatarIV;
        TextView nickTV, favorTV, timeTV, contentTV;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row offered for reuse already holds its holder in the tag, so only new rows are
        // inflated and searched.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.widget_wish_comment, null);

            holder.avatarIV = (ImageView) convertView
                    .findViewById(R.id.item_avatar);
            holder.nickTV = (TextView) convertView.findViewById(R.id.item_nick);
            holder.favorContainer = convertView
                    .findViewById(R.id.item_favor_container);
            holder.favorTV = (TextView) convertView
                    .findViewById(R.id.item_favor);
            holder.timeTV = (TextView) convertView.findViewById(R.id.item_time);
            holder.contentTV = (TextView) convertView
                    .findViewById(R.id.item_content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            Wish item = list.get(position);

            holder.nickTV.setText(item.getNickname());
            holder.favorTV.setText(item.getFavorCount() + "");

            // Both branches set icon, bounds and color, so a recycled row never keeps another
            // wish's like state. isFavor 1 means liked; any other value means not liked.
            if (item.getIsFavor() == 1) {
                Drawable leftIcon = context.getResources().getDrawable(
                        R.drawable.icon_favor_active24);
                leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(),
                        leftIcon.getMinimumHeight());
                holder.favorTV.setCompoundDrawables(leftIcon, null, null, null);
                holder.favorTV.setTextColor(context.getResources().getColor(
                        R.color.green_zan));
            } else {
                Drawable leftIcon = context.getResources().getDrawable(
                        R.drawable.icon_favor_normal24);
                leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(),
                        leftIcon.getMinimumHeight());
                holder.favorTV.setCompoundDrawables(leftIcon, null, null, null);
                holder.favorTV.setTextColor(context.getResources().getColor(
                        R.color.text_gray));
            }
            // A new listener per bind ties the tap to this row's Wish and counter.
            holder.favorContainer
                    .setOnClickListener(new FavorContainerClickListener(item,
                            holder.favorTV));

            holder.timeTV.setText(item.getCrtTime());
            holder.contentTV.setText(item.getContent());

            String imgUrl = item.getLogo();
            if (!imgUrl.startsWith("http://")) {
                imgUrl = Constants.UPED_IMG_ROOT + imgUrl;
            }
            imageLoader.displayImage(imgUrl, holder.avatarIV, options);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Shared by every like request; both callbacks are empty, so the server reply is not used.
     */
    private RequestListener<String> listener = new RequestListener<String>() {

        @Override
        protected void onSuccess(int what, String data) {
        }

        @Override
        protected void onError(int what, int errorType, String error) {
        }
    };
    /**
     * Set during construction, before any getView call. The small default image covers loading, an
     * empty URI and failure.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_default_img_small)
            // 在loading载入过程中显示的图片
            .showImageForEmptyUri(R.drawable.icon_default_img_small)
            // 在空URI时显示的图片
            .showImageOnFail(R.drawable.icon_default_img_small) // 在加载失败时显示的图片
            .cacheOnDisk(true).cacheInMemory(true) // 加载图片时会在内存中加载缓存
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Handles a like tap on one row; the login check needs the adapter's context to be an
     * Activity.
     */
    private class FavorContainerClickListener implements View.OnClickListener {

        private Wish wish;
        private TextView favorTV;

        public FavorContainerClickListener(Wish wish, TextView favorTV) {
            this.wish = wish;
            this.favorTV = favorTV;
        }

        @Override
        public void onClick(View v) {
            if (AppContext.getInstance().isLogin((Activity) context)) {
                // The Wish is marked liked before the request is sent, so a second tap on the same
                // wish gets this toast.
                if (wish.getIsFavor() == 1) {
                    UIHelper.showToastVeryShort(context, "您已赞过！");
                } else {
                    Drawable leftIcon = context.getResources().getDrawable(
                            R.drawable.icon_favor_active24);
                    leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(),
                            leftIcon.getMinimumHeight());
                    favorTV.setCompoundDrawables(leftIcon, null, null, null);
                    // The view and the Wish show the like before the request is sent.
                    wish.setIsFavor(1);
                    wish.setFavorCount(wish.getFavorCount() + 1);
                    favorTV.setText(wish.getFavorCount() + "");
                    favorTV.setTextColor(context.getResources().getColor(
                            R.color.green_zan));

                    // TokenUtils supplies the signed-in user, whose id goes into the URL alongside
                    // the wish's fid.
                    User user = TokenUtils.getUser();
                    String userId = user.getUserId();
                    String url = Constants.API_ROOT + "wish/favor.do?fid="
                            + wish.getFid() + "&uid=" + userId;
                    StringRequest request = new StringRequest(0, url, listener);
                    AppContext.getInstance().addRequestQueue(0, request, false);
                }
            }
        }

    }
}
