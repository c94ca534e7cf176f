/*
 * Image button that toggles an emoji picker popup below an EditText and swaps its own icon between
 * the idle and active drawables. setEmojiIV must run first, since it creates the popup and
 * installs the click handler that dissmissEmoji and popUpEmoji rely on. An optional replaceView is
 * shown 300 ms after the picker opens and is hidden, with the pending show cancelled, whenever the
 * picker closes.
 */
package com.renvavo.zhima.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.renvavo.zhima.ActivitysManagement;
import com.renvavo.zhima.R;
import com.renvavo.zhima.UIHelper;

import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconImageView extends ImageView {

    private EditText rootView;
    private Activity activity;
    private EmojiconsPopup popup;
    private EmojiListener listener;
    private View replaceView;
    /**
     * Posted with a delay when the picker opens and removed on close, so a late run cannot show
     * replaceView after the picker is gone.
     */
    private final Runnable showReplaceView = new Runnable() {
        @Override
        public void run() {
            if(replaceView != null){replaceView.setVisibility(View.VISIBLE);}
        }
    };

    public EmojiconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmojiconImageView(Context context) {
        super(context);
    }

    public EmojiconImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void setEmojiIV(Activity activity, EditText rootView,View replaceView) {
        this.activity = activity;
        this.popup = new EmojiconsPopup(rootView, activity);
        this.rootView = rootView;
        this.replaceView = replaceView;
        this.initListener();
    }

    /**
     * Returns false when it had to close an open picker and true when none was showing.
     */
    public boolean dissmissEmoji() {
        if(this.popup.isShowing()){
            if(replaceView != null){replaceView.removeCallbacks(showReplaceView); replaceView.setVisibility(View.GONE);}
            this.popup.dismiss();
            this.setImageResource(R.drawable.icon_emoji);
            return false;
        }
        return true;
    }

    private void initListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popup.isShowing()) {
                    if(replaceView != null){replaceView.removeCallbacks(showReplaceView); replaceView.setVisibility(View.GONE);}
                    popup.dismiss();
                    setImageResource(R.drawable.icon_emoji);
                }
                else {
                    popUpEmoji(rootView);
                    if(replaceView != null){replaceView.postDelayed(showReplaceView,300);};

                    setImageResource(R.drawable.icon_emoji_activity);
                }
            }
        });
    }

    public void setOnEmojiListener(EmojiListener listener){
        this.listener = listener;
    }

    public void popUpEmoji(final EditText communicationET){

        // Hides the soft keyboard before the picker opens at the bottom.
        UIHelper.dismisInputMethod(activity);

        // Listeners are reinstalled on each call and bound to the given field; a chosen emoji is
        // appended to the end of the text, not at the cursor.
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                communicationET.append(emojicon.getEmoji());
            }
        });

        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // Action 0 is ACTION_DOWN; dispatching a KEYCODE_DEL down event makes the field
                // delete one character, as a soft keyboard backspace would.
                KeyEvent event = new KeyEvent(0, 0, 0,
                        KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                communicationET.dispatchKeyEvent(event);
            }
        });

        popup.setBackgroundDrawable(null);
        // Height comes from the emoji_keyboard_height dimension, and width is the full screen
        // width in pixels.
        popup.setHeight((int) getResources().getDimension(R.dimen.emoji_keyboard_height));
        popup.setWidth(ActivitysManagement.getManagement().displayMetrics(activity).widthPixels);
        popup.showAtBottom();

    }

    public interface EmojiListener{
        public void onEmoji();
    }
}
