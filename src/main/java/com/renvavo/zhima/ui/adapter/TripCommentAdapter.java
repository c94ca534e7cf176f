/*
 * Binds each comment of a thread to a row of the comment detail layout, and reuses rows through a
 * view holder kept in the row's tag. A row shows a floor label, avatar, nickname, child age and
 * sex, an optional highlighted title, time, body text and a strip of thumbnails that open a
 * full-size gallery when tapped. Likes and replies go different ways: a like sends a request
 * straight to the server, and a reply is handed to the OnReplyPostListener the host supplies. The
 * count passed to setCommentCountToReset decides whether floor labels are written on the next
 * redraw.
 */
package com.renvavo.zhima.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvavo.zhima.AppContext;
import com.renvavo.zhima.Constants;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Comment;
import com.renvavo.zhima.common.DensityUtil;
import com.renvavo.zhima.common.StringUtils;
import com.renvavo.zhima.net.CommuApi;
import com.renvavo.zhima.net.volley.RequestListener;
import com.renvavo.zhima.net.volley.StringRequest;
import com.renvavo.zhima.ui.activity.ImageViewActivity;
import com.renvavo.zhima.ui.widget.AvatarImage;

import java.util.List;

public class TripCommentAdapter extends BasicAdapter<Comment> {

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Avatar options: the default avatar shows while loading, for an empty URI and on failure.
     * Images are cached in memory and on disk, and RGB_565 uses half the bitmap memory of
     * ARGB_8888 but has no alpha.
     */
    protected DisplayImageOptions options1 = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_default_avatar)
            .showImageForEmptyUri(R.drawable.icon_default_avatar)
            .showImageOnFail(R.drawable.icon_default_avatar).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * Same caching as options1 but with the default picture placeholder, used for comment
     * thumbnails.
     */
    protected DisplayImageOptions options2 = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_default_img_h)
            .showImageForEmptyUri(R.drawable.icon_default_img_h)
            .showImageOnFail(R.drawable.icon_default_img_h).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
    public int screenWidth;
    /**
     * One instance is shared by every thumbnail in every row and is sized once in the constructor.
     */
    private LinearLayout.LayoutParams imgParams;
    /**
     * One Drawable instance serves as the left icon of every like counter.
     */
    private Drawable leftIcon;

    /**
     * The host implements this to reply to a comment; onRely receives the comment whose reply
     * button was tapped.
     */
    public interface OnReplyPostListener {
        void onRely(Comment comment);
    }

    private OnReplyPostListener replyPostListener;
    /**
     * Rows get floor labels only while this is above zero.
     */
    public int commentCount;

    public TripCommentAdapter(Context context, List<Comment> data,
                              int screenWidth,
                              OnReplyPostListener replyPostListener) {
        super(context, data);
        this.screenWidth = screenWidth;
        this.replyPostListener = replyPostListener;
        this.fgColorSpan = new ForegroundColorSpan(
                context.getResources().getColor(
                        R.color.common_button_positive));
        this.relativeSizeSpan = new RelativeSizeSpan(0.9f);

        // Each thumbnail is a square one third of what is left after 86dp is taken from the screen
        // width. For example, on a 1080 px screen where 86dp is 258 px, (1080 - 258) / 3 = 274 px
        // per side, with a 1dp margin on every side.
        int minImgGap = DensityUtil.dipToPx(context, 86);
        int imgGap = DensityUtil.dipToPx(context, 1);
        int width = (screenWidth - minImgGap) / 3;
        imgParams = new LinearLayout.LayoutParams(
                width, width);
        imgParams.setMargins(imgGap, imgGap, imgGap, imgGap);

        leftIcon = context.getResources().getDrawable(
                R.drawable.icon_favor_active24);
    }

    /**
     * Stores the total and redraws every visible row. A value of zero or less leaves each floor
     * label's current text untouched.
     */
    public void setCommentCountToReset(int commentCount) {
        this.commentCount = commentCount;
        notifyDataSetChanged();
    }

    /**
     * Holds the views looked up once per inflated row, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        AvatarImage headRL;
        TextView floornumTV, replyTv;
        TextView nickTV, favorTV, timeTV, contentTV;
        LinearLayout imagesLayout;
        TextView babyAgeTV;
        ImageView babySexIV;
        TextView titleContent;
    }

    /**
     * Created once in the constructor and attached to every title, but only over the first title
     * segment.
     */
    private ForegroundColorSpan fgColorSpan;
    private RelativeSizeSpan relativeSizeSpan;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no row is free to recycle, so one is inflated and its children
        // are cached in a new holder stored as the tag. Otherwise the tag already holds the holder
        // for this row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.widget_item_commu_detial, null);
            holder.headRL = (AvatarImage) convertView
                    .findViewById(R.id.item_avatar);
            holder.imagesLayout = (LinearLayout) convertView
                    .findViewById(R.id.imagesLayout);
            holder.nickTV = (TextView) convertView.findViewById(R.id.item_nick);
            holder.favorTV = (TextView) convertView
                    .findViewById(R.id.item_favor);
            holder.timeTV = (TextView) convertView.findViewById(R.id.item_time);
            holder.contentTV = (TextView) convertView
                    .findViewById(R.id.item_content);
            holder.floornumTV = (TextView) convertView
                    .findViewById(R.id.item_floornum);
            holder.replyTv = (TextView) convertView
                    .findViewById(R.id.item_reply);
            holder.babyAgeTV = (TextView) convertView
                    .findViewById(R.id.baby_age);
            holder.babySexIV = (ImageView) convertView
                    .findViewById(R.id.babySex);
            holder.titleContent = (TextView) convertView.findViewById(R.id.item_title_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any exception while binding is printed and the row is still returned. It then holds
        // whatever was set before the throw, plus anything left from its last item.
        try {

            Comment fmComment = getItem(position);
            // The first two rows get fixed labels. Later rows get their one-based number with a
            // suffix, so position 4 shows "5楼".
            if (commentCount > 0) {
                if (position == 0) {
                    holder.floornumTV.setText("沙发");
                } else if (position == 1) {
                    holder.floornumTV.setText("板凳");
                } else {
                    holder.floornumTV.setText((position + 1) + "楼");
                }
            }

            // The avatar widget takes the level and uid as well as the URL.
            holder.headRL.setAvatar(fmComment.getAvatar(),
                    fmComment.getLevel(), fmComment.getUid(), options1);
            holder.nickTV.setText(fmComment.getNickname());

            // set baby age and sex
            String babyage = fmComment.getBabyAge();
            // An age that StringUtils reports as empty is shown as empty text, so the recycled
            // row's old value does not stay.
            babyage = StringUtils.isEmpty(babyage) ? "" : babyage;
            // Sex 0 picks one icon; every other value, not only 1, picks the other.
            if (fmComment.getBabySex() == 0) {
                holder.babySexIV.setImageResource(R.drawable.max_nv);
            } else {
                holder.babySexIV.setImageResource(R.drawable.max_nan);
            }
            holder.babyAgeTV.setText(babyage);

            if (!StringUtils.isEmpty(fmComment.getTitle())) {
                holder.titleContent.setVisibility(View.VISIBLE);
                // title is "<highlighted prefix>@ <rest>"
                String[] str = fmComment.getTitle().split("@ ");
                // The "@ " separator is dropped, and only str[0] is tinted and shrunk to 0.9x. A
                // title without "@ " is shown whole as the tinted prefix.
                String rest = str.length > 1 ? str[1] : "";
                // Split drops trailing empty parts, and the text after a second separator is not
                // shown. For example, "ab@ " shows "ab", and "a@ b@ c" also shows "ab".
                SpannableString spanString = new SpannableString(str[0] + rest);
                spanString.setSpan(fgColorSpan, 0, str[0].length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(relativeSizeSpan, 0, str[0].length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.titleContent.setText(spanString);
            } else {
                holder.titleContent.setVisibility(View.GONE);
            }
            holder.timeTV.setText(fmComment.getCrtTime());
            holder.contentTV.setText(fmComment.getContent());

            String[] smallImages;
            String[] images;
            // Thumbnails and full-size images are parallel comma lists. Only smallImage decides
            // whether the strip appears, and index i of one is used as index i of the other.
            if (TextUtils.isEmpty(fmComment.smallImage)) {
                smallImages = new String[0];
                images = new String[0];
            } else {
                // 小图
                smallImages = fmComment.smallImage.split(",");
                images = fmComment.image.split(",");
            }

            int count = smallImages.length;
            if (count == 0) {
                holder.imagesLayout.setVisibility(View.GONE);
            } else {
                holder.imagesLayout.setVisibility(View.VISIBLE);
                // The strip is rebuilt each bind so a recycled row does not keep the last item's
                // images.
                holder.imagesLayout.removeAllViews();
                // Each thumbnail gets a new ImageView that shares imgParams. Its click listener
                // carries its index and the full-size list, so tapping the second thumbnail opens
                // the gallery at item 1.
                for (int i = 0; i < count; i++) {
                    ImageView imageview = new ImageView(context);
                    imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageview.setLayoutParams(imgParams);

                    imageLoader.displayImage(Constants.UPED_IMG_ROOT
                            + smallImages[i], imageview, options2);
                    holder.imagesLayout.addView(imageview);
                    imageview.setOnClickListener(new OnImageItemClick(i,
                            images));
                }
            }

            // Count, icon and color are written on every bind because a recycled row may still
            // show another comment's like state. Green marks isFavor 1; any other value gets gray.
            holder.favorTV.setText(fmComment.getFavorCount() + "");
            // setCompoundDrawables draws nothing unless bounds are set, so the shared icon is
            // sized to its minimum size on each bind.
            leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(),
                    leftIcon.getMinimumHeight());
            holder.favorTV.setCompoundDrawables(leftIcon, null, null, null);
            if (fmComment.getIsFavor() == 1) {
                holder.favorTV.setTextColor(context.getResources().getColor(
                        R.color.green_zan));
            } else {
                holder.favorTV.setTextColor(context.getResources().getColor(
                        R.color.text_gray));
            }
            holder.favorTV.setOnClickListener(new FavorContainerClickListener(
                    fmComment, holder.favorTV));
            holder.favorTV.setVisibility(View.GONE);
            // A new listener per bind captures this row's comment; with no listener registered, a
            // tap does nothing.
            holder.replyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (replyPostListener != null) {
                        replyPostListener.onRely(fmComment);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Replaces the listener given to the constructor. Rows bound earlier read the field at click
     * time, so they also call the new one.
     */
    public void setOnReplyPostListener(
            OnReplyPostListener replyPostListener) {
        this.replyPostListener = replyPostListener;
    }

    /**
     * Opens the gallery activity at the tapped image, with the whole full-size list of that
     * comment.
     */
    private class OnImageItemClick implements View.OnClickListener {

        private int currentItem;
        private String images[];

        public OnImageItemClick(int currentItem, String[] images) {
            super();
            this.currentItem = currentItem;
            // Each path is prefixed once here, so the gallery receives full URLs, e.g. "a.jpg"
            // becomes UPED_IMG_ROOT + "a.jpg".
            this.images = new String[images.length];
            for (int i = 0; i < images.length; i++) {
                this.images[i] = Constants.UPED_IMG_ROOT + images[i];
            }
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ImageViewActivity.class);
            intent.putExtra("images_url", images);
            intent.putExtra("current_item", currentItem);
            context.startActivity(intent);
        }

    }

    /**
     * Handles a like tap in three steps. It requires a logged-in user, answers an already-liked
     * comment with a toast, and otherwise shows the like at once and then sends it to the server.
     */
    private class FavorContainerClickListener implements View.OnClickListener {

        Comment fmComment;
        TextView favorTV;

        public FavorContainerClickListener(Comment fmComment, TextView favorTV) {
            super();
            this.fmComment = fmComment;
            this.favorTV = favorTV;
        }

        @Override
        public void onClick(View v) {
            AppContext app = AppContext.getInstance();
            // The adapter must be built with an Activity context, or this cast throws.
            Activity activity = (Activity) context;
            if (app.isLogin(activity)) {
                if (fmComment.getIsFavor() == 1) {
                    UIHelper.showToastVeryShort(activity, "您已赞过！");
                } else {
                    // A fresh drawable is loaded here instead of the shared leftIcon, and sized
                    // the same way before it is set.
                    Drawable leftIcon = app.getResources().getDrawable(
                            R.drawable.icon_favor_active24);
                    leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(),
                            leftIcon.getMinimumHeight());
                    favorTV.setCompoundDrawables(leftIcon, null, null, null);
                    // Shows the item's count plus one, so 7 becomes 8. The Comment's own fields
                    // are left as they were.
                    favorTV.setText((fmComment.getFavorCount() + 1) + "");
                    favorTV.setTextColor(context.getResources().getColor(
                            R.color.green_zan));

                    // The comment id selects the URL. Both callbacks are empty, so the view keeps
                    // the new count whatever the server replies.
                    String url = CommuApi.getFavorCommentUrl(fmComment
                            .getCid());
                    StringRequest request = new StringRequest(0, url,
                            new RequestListener<String>() {
                                @Override
                                protected void onSuccess(int what, String data) {
                                }

                                @Override
                                protected void onError(int what, int errorType,
                                                       String error) {

                                }

                            });
                    app.addRequestQueue(0, request, false);
                }
            }
        }

    }

}
