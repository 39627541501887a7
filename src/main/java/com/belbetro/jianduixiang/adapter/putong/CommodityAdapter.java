/*
 * Grid adapter that shows purchasable commodities as selectable cards. Each card has a count
 * title, a price whose leading currency sign is sized separately, and an optional tag label. The
 * selection lives in three fields shared by all rows: the chosen card view, its commodity and its
 * price view. Whenever getView binds position 1 it makes that row the choice. Each card's click
 * listener moves the highlight background from the previous card to the tapped one, and
 * getSelectedCommodity then reports that card's commodity.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.Commodity;

import java.util.ArrayList;

public class CommodityAdapter extends BaseAdapter {
    /**
     * Card currently drawn with the selected background; a tap on another card resets it to the
     * plain background.
     */
    View selectedView;
    Commodity selectedCommodity;
    TextView priceView;
    private Activity activity;
    private ArrayList<Commodity> commodities = new ArrayList<>();

    public CommodityAdapter(Activity activity, ArrayList<Commodity> commodities) {
        this.activity = activity;
        this.commodities = commodities;

    }

    public Commodity getSelectedCommodity() {
        return selectedCommodity;
    }

    /**
     * Replaces the list by reference and redraws; the selection fields are not cleared here.
     */
    public void setCommodities(ArrayList<Commodity> commodities) {
        this.commodities = commodities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return commodities.size();
    }

    @Override
    public Object getItem(int position) {
        return commodities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.qianxianka_gridview, null);
            holder.itemView = convertView.findViewById(R.id.ll_item);
            holder.titleView = convertView.findViewById(R.id.tv_title);
            holder.hotView = convertView.findViewById(R.id.tv_hot);
            holder.priceView = convertView.findViewById(R.id.tv_introduce);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Commodity commodity = commodities.get(position);
        holder.titleView.setText(commodity.getCompany() + "次");
        // The span covers only index 0 to 1, the currency sign, and sets it to 16 with the true
        // flag meaning dip units. The rest of the price keeps the view's own text size.
        SpannableString spanHtml = new SpannableString("￥" + commodity.getUnit_price());
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(16, true);
        spanHtml.setSpan(absoluteSizeSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.priceView.setText(spanHtml);

        //推荐逻辑
        final String red = commodity.getRed();
        // A null or empty tag hides the label. Otherwise the label is shown explicitly, because a
        // recycled row may have been hidden.
        if (red == null || red.equals("")) {
            holder.hotView.setVisibility(View.GONE);
        } else {
            holder.hotView.setText(red);
            holder.hotView.setVisibility(View.VISIBLE);
        }
        //默认选中中间
        if (position == 1) {
            // Each time row 1 is bound it becomes the selection again, overwriting any earlier
            // choice held in the shared fields.
            holder.itemView.setBackgroundResource(R.drawable.shape_default_bg_vip3);
            selectedView = holder.itemView;
            selectedCommodity = commodity;
            priceView = holder.priceView;
        } else {
            // Other rows get the plain background, which also replaces a highlight carried over on
            // a recycled view.
            holder.itemView.setBackgroundResource(R.drawable.shape_default_bg_vip0);
        }
        // The holder is copied to a final local so the anonymous listener can capture it.
        final ViewHolder finalHolder = holder;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedView is null only while row 1 has not been bound and nothing has been
                // tapped.
                if (selectedView != null) {
                    selectedView.setBackgroundResource(R.drawable.shape_default_bg_vip0);
                }
                finalHolder.itemView.setBackgroundResource(R.drawable.shape_default_bg_vip3);
                selectedCommodity = commodity;
                selectedView = finalHolder.itemView;
                priceView = finalHolder.priceView;
            }
        });
        return convertView;
    }

    class ViewHolder {
        View itemView;
        TextView titleView;
        TextView hotView;
        TextView priceView;
    }
}
