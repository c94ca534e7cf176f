package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.renvavo.zhima.R;

/**
 * Search history under a search box (an AutoCompleteTextView): it offers the earlier keywords that
 * contain what has been typed, newest first.
 */
public class SearchAdapter extends BasicAdapter<String> implements Filterable {

	/** The whole history; list holds the keywords that match the current text. */
	private List<String> history;
	private Filter filter;

	public SearchAdapter(Context context, List<String> history) {
		super(context, new ArrayList<String>(history));
		this.history = history;
	}

	/**
	 * Takes the new history and shows all of it until the next filtering.
	 */
	@Override
	public void resetData(List<String> history) {
		this.history = history;
		super.resetData(new ArrayList<String>(history));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_search_history, null);
		}
		TextView keywordTV = (TextView) convertView.findViewById(R.id.search_history_tv);
		keywordTV.setText(getItem(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<String> matches = new ArrayList<String>();
					String typed = constraint == null ? "" : constraint.toString().trim();
					for (String keyword : new ArrayList<String>(history)) {
						if (keyword.contains(typed)) {
							matches.add(keyword);
						}
					}
					FilterResults results = new FilterResults();
					results.values = matches;
					results.count = matches.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					list = (List<String>) results.values;
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return filter;
	}
}
