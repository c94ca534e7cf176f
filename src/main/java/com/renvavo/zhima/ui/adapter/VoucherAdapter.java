/*
 * Lists vouchers as rows showing amount, description, expiry and minimum spend, with one of three
 * icons chosen by row position. Tapping a row's icon hides or shows its description and picture.
 * The collapsed positions are kept in a set, so the choice survives row recycling and rebinding.
 */
package com.renvavo.zhima.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.bean.Vouchers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VoucherAdapter extends BasicAdapter<Vouchers> {

    private Context context;
    /**
     * Holds positions, not items, whose details are hidden; if the list changes order or size, the
     * set still refers to the old positions.
     */
    private Set<Integer> collapsed = new HashSet<Integer>();

    public VoucherAdapter(Context context, List<Vouchers> data) {
        super(context, data);
        this.context = context;
    }

    private class ViewHolder {
        TextView TVcontent;
        TextView TVdata;
        TextView TVmoeny;
        TextView TVlowest;
        TextView TVtext1;
        ImageView vocherIV;
        ImageView image;
    }

    /**
     * Ids are the positions themselves, so an id does not follow an item that moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated and cached only when no row is offered for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_voucher, null);
            holder.TVmoeny = (TextView) convertView.findViewById(R.id.text_moeny);
            holder.TVdata= (TextView) convertView.findViewById(R.id.text_data);
            holder.TVcontent = (TextView) convertView.findViewById(R.id.text_conten);
            holder.TVtext1= (TextView) convertView.findViewById(R.id.text1);
            holder.vocherIV = (ImageView) convertView.findViewById(R.id.image_vocher);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.TVlowest= (TextView) convertView.findViewById(R.id.text_lowest);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            Vouchers voucher = getItem(position);

            // Icons cycle by position: position 4 gives 4 % 3 = 1 and the second icon. List
            // positions are never negative, so one branch always matches.
            if(position % 3==0){
                holder.vocherIV.setImageResource(R.drawable.vocher_icon1);
            }else if(position %3==1){
                holder.vocherIV.setImageResource(R.drawable.vocher_icon2);
            }else if(position%3==2){
                holder.vocherIV.setImageResource(R.drawable.vocher_icon3);
            }
            // Price and minimum spend are wrapped in currency text, so a price of 20 shows "￥20元".
            holder.TVmoeny.setText("￥"+voucher.getPrice()+"元");
            holder.TVcontent.setText(voucher.getContent());
            holder.TVdata.setText(voucher.getExpireTime());
            holder.TVlowest.setText("最低消费"+voucher.getLowest()+"元");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The holder is copied into a final local so the click listener can reach this row's
        // views. The listener is set outside the try, so it is attached even if binding throws.
        // Toggle state is kept per position and applied on every bind, so a recycled row shows
        // its own item's visibility.
        int visibility = collapsed.contains(position) ? View.GONE : View.VISIBLE;
        holder.TVcontent.setVisibility(visibility);
        holder.image.setVisibility(visibility);
        final ViewHolder clickHolder = holder;
        holder.vocherIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The description's current visibility decides which way to toggle. The set is
                // updated to match, so later binds agree.
                if (clickHolder.TVcontent.getVisibility()==View.GONE){
                    collapsed.remove(position);
                    clickHolder.TVcontent.setVisibility(View.VISIBLE);
                    clickHolder.image.setVisibility(View.VISIBLE);
                }else{
                    collapsed.add(position);
                    clickHolder.TVcontent.setVisibility(View.GONE);
                    clickHolder.image.setVisibility(View.GONE);
                }

            }
        });
        return convertView;

    }
}
