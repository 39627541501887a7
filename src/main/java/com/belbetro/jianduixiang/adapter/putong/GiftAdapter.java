/*
 * Grid adapter that lists gifts, each with an icon, a description and a price label, and
 * highlights one selected position. The icon URL is built by appending the gift's name field to a
 * fixed CDN base. Images load through Universal Image Loader with the application's shared display
 * options. setSelectedPosition only stores the value and does not call notifyDataSetChanged, so
 * the highlight changes on the next redraw. Exceptions thrown while binding are caught and
 * ignored.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.Gift;

import java.util.ArrayList;

public class GiftAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Gift> gifts;
    /**
     * Index of the highlighted gift; it starts at 0, the first row, until set otherwise.
     */
    int selectedPosition = 0;

    public GiftAdapter(Activity activity, ArrayList<Gift> gifts) {
        this.activity = activity;
        this.gifts = gifts;

    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public Gift getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.layout_item, null);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.tv_liwu_img);
                holder.nameView = convertView.findViewById(R.id.tv_liwu_name);
                holder.priceView = convertView.findViewById(R.id.tv_liwu_price);
                holder.layout = convertView.findViewById(R.id.gift_layout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A gift with an empty name has no icon path, so its row is blanked: the icon is
            // hidden and both texts are cleared. This also wipes values left on a recycled view.
            if (gifts != null && !gifts.get(position).getName().equals("")) {
                String url = "https://cdn.example" + gifts.get(position).getName();
                // Visibility is restored because a recycled view may have been hidden by an
                // empty-name row.
                holder.image.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(
                        url,
                        holder.image, MyApplication.getInstance().displayImageOptions);
                holder.nameView.setText(gifts.get(position).getExplain());
                String unit_price = gifts.get(position).getUnit_price();
                // A trailing ".00" is dropped: "25.00" becomes "25", while "25.5" is shown as is.
                int zeroIndex = unit_price.lastIndexOf(".00");
                String price = zeroIndex >= 0 ? unit_price.substring(0, zeroIndex) : unit_price;
                // The label wraps the trimmed price, for example 价值25元.
                holder.priceView.setText("价值" + price + "元");
            } else {
                holder.image.setVisibility(View.GONE);
                holder.nameView.setText("");
                holder.priceView.setText("");
            }

            // Every bind sets one of the two backgrounds, so a recycled view never keeps an old
            // highlight.
            if (selectedPosition == position) {
                holder.layout.setBackgroundResource(R.drawable.shape_gift);
            } else {
                holder.layout.setBackgroundResource(R.drawable.shape_gift1);
            }
        } catch (Exception e) {
        }
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView nameView;
        TextView priceView;
        LinearLayout layout;
    }

}
