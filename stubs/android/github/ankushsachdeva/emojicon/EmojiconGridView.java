// Stand-in for the emojicon library's EmojiconGridView (github.ankushsachdeva.emojicon):
// a grid of emoji that reports the touched one to its OnEmojiconClickedListener.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconGridView extends GridView {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	private final Emojicon[] emojicons;
	private OnEmojiconClickedListener onEmojiconClickedListener;

	public EmojiconGridView(Context context, Emojicon[] emojicons) {
		super(context);
		this.emojicons = emojicons;
		int cell = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				context.getResources().getDisplayMetrics()));
		setColumnWidth(cell);
		setNumColumns(GridView.AUTO_FIT);
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		setGravity(Gravity.CENTER);
		setAdapter(new EmojiAdapter());
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onEmojiconClickedListener != null) {
					onEmojiconClickedListener.onEmojiconClicked(EmojiconGridView.this.emojicons[position]);
				}
			}
		});
	}

	public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
		this.onEmojiconClickedListener = listener;
	}

	private class EmojiAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return emojicons.length;
		}

		@Override
		public Emojicon getItem(int position) {
			return emojicons[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(parent.getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			}
			// The cell is plain text drawn by the platform font; the emojicon library shows its
			// own bundled emoji pictures instead.
			tv.setText(emojicons[position].getEmoji());
			return tv;
		}
	}
}
