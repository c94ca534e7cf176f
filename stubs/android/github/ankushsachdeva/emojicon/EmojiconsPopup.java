// Stand-in for the emojicon library's EmojiconsPopup (github.ankushsachdeva.emojicon):
// a popup at the bottom of the window with an emoji grid and a backspace key.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconsPopup extends PopupWindow {

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	/** The Unicode emoticons block, U+1F600 to U+1F64F. */
	private static final int FIRST_EMOJI = 0x1F600;
	private static final int LAST_EMOJI = 0x1F64F;

	private final View rootView;
	private final EmojiconGridView gridView;
	private EmojiconGridView.OnEmojiconClickedListener onEmojiconClickedListener;
	private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;

	public EmojiconsPopup(View rootView, Context context) {
		super(context);
		this.rootView = rootView;

		// This one block fills a single grid; the library's popup offers several emoji categories
		// on tabs together with a recents page.
		Emojicon[] emojicons = new Emojicon[LAST_EMOJI - FIRST_EMOJI + 1];
		for (int i = 0; i < emojicons.length; i++) {
			emojicons[i] = Emojicon.fromCodePoint(FIRST_EMOJI + i);
		}

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));

		gridView = new EmojiconGridView(context, emojicons);
		gridView.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
			@Override
			public void onEmojiconClicked(Emojicon emojicon) {
				if (onEmojiconClickedListener != null) {
					onEmojiconClickedListener.onEmojiconClicked(emojicon);
				}
			}
		});
		content.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		TextView backspace = new TextView(context);
		backspace.setText("\u232B");
		backspace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		backspace.setGravity(Gravity.CENTER);
		int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics()));
		backspace.setPadding(pad * 2, pad, pad * 2, pad);
		// A tap gives exactly one callback; holding the key does not repeat the deletion as the
		// library's backspace does.
		backspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onEmojiconBackspaceClickedListener != null) {
					onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
				}
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.END;
		content.addView(backspace, lp);

		setContentView(content);
		// Not focusable, so the edit text keeps the focus and receives the emoji.
		setFocusable(false);
	}

	public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
		this.onEmojiconClickedListener = listener;
	}

	public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
		this.onEmojiconBackspaceClickedListener = listener;
	}

	/** Shows the popup along the bottom edge of the window that holds the root view. */
	public void showAtBottom() {
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}
}
