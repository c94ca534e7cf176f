/*
 * Backs a city picker list in which entries whose name is one character are section headers and
 * all other entries are city rows. Headers cannot be clicked and use the index layout. City rows
 * use the city layout after some leading marker characters are stripped. Count, items and names
 * are all read straight from the list passed in.
 */
package com.renvavo.zhima.ui.widget.cityindex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.City;
import com.renvavo.zhima.ui.adapter.BasicAdapter;

import java.util.List;

public class CityIndexListAdapter extends BasicAdapter<City>{

	private List<City> list;  
    private Context context;  
    /**
     * Overwritten on every getView call; it only holds the text views of the row being built.
     */
    private ViewHolder viewHolder;  

    public CityIndexListAdapter(Context context, List<City> list){  
        super(context, list);
        this.context = context;  
        this.list = list;  
    }  
  
    public int getCount() {  
        return list.size();  
    }  
  
    public City getItem(int position) {  
        return list.get(position);  
    }  
  
    public long getItemId(int position) {  
        return position;  
    }  
    
    // single-character names are index headers and cannot be clicked
    public boolean isEnabled(int position) {  
        String str = list.get(position).getName();  
        if(str.length() == 1){  
            return false;  
        }else {  
            return super.isEnabled(position);  
        }  
    }  
  
    public View getView(int position, View convertView, ViewGroup parent) {  
        String str = list.get(position).getName();  
        View view;  
        // A fresh row view is inflated on every call and convertView is ignored, so a header is
        // never given a recycled city row or the reverse.
        viewHolder = new ViewHolder();  
          
        if (str.length() == 1){  
            view = LayoutInflater.from(context).inflate(R.layout.item_index, null);  
            viewHolder.indexTv = (TextView)view.findViewById(R.id.indexTv);  
        }else {  
            view = LayoutInflater.from(context).inflate(R.layout.item_city_index, null);  
            viewHolder.itemTv = (TextView)view.findViewById(R.id.itemTv);  
        }  
          
        if (str.length() == 1){  
        	// A header named "#" shows a fixed label instead of the character; any other header
        	// shows its own character.
        	if (str.contains("#"))
        		viewHolder.indexTv.setText("热门城市");
        	else
        		viewHolder.indexTv.setText(str);  
        }else {  
        	// Each of three specific leading characters is removed at most once and in this order,
        	// so a name starting with the first and then the second loses both.
        	if (str.substring(0, 1).equals("场"))
        		str = str.substring(1);
        	if (str.substring(0, 1).equals("虫"))
        		str = str.substring(1);
        	if (str.substring(0, 1).equals("虾"))
        		str = str.substring(1);
        	// When '#' appears anywhere in the name, the first character is dropped whatever it
        	// is; for "#Abc" the row shows "Abc".
        	if (str.contains("#"))
        		viewHolder.itemTv.setText(str.substring(1));  
        	else
        		viewHolder.itemTv.setText(str);  
        }  
          
        return view;  
    }  
  
   private class ViewHolder {  
        private TextView indexTv;  
        private TextView itemTv;  
    }  
}
