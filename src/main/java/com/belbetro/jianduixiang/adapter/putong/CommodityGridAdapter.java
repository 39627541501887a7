/*
 * Shows a grid of purchasable commodities with a single-selection highlight. setCommodities swaps
 * the list and triggers a redraw. getView fills in the title, a price with enlarged digits and an
 * optional badge, marks position 1 as the default selection, and attaches a click listener that
 * moves the highlight. The selection lives in three shared fields that each click first restyles
 * back to normal and then replaces. getSelectedCommodity reads one of these fields, so it stays
 * null until position 1 has been bound or an item is clicked.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.Commodity;

import java.util.ArrayList;

/**
 * gridView,商品列表适配器
 */

public class CommodityGridAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Commodity> commodities = new ArrayList<>();
    /**
     * The selection is tracked as the commodity plus the container and price view that display it.
     * This lets the next click restore the old cell's background and price colour without
     * redrawing the grid.
     */
    Commodity selectedCommodity;
    View selectedView;
    TextView selectedPriceView;

    public CommodityGridAdapter(Activity activity) {
        this.activity = activity;
    }

    public Commodity getSelectedCommodity() {
        return selectedCommodity;
    }

    /**
     * The new list replaces the old one by reference, and notifyDataSetChanged makes the grid
     * rebind every visible cell.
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
        View view = null;
        CommodityViewHolder holder;
        if (convertView == null) {
            holder = new CommodityViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.buybg_gridview, null);
            holder.container = view.findViewById(R.id.ll_item);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.hotView = (TextView) view.findViewById(R.id.tv_hot);
            holder.introView = (TextView) view.findViewById(R.id.tv_introduce);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CommodityViewHolder) view.getTag();
        }
        final Commodity commodity = commodities.get(position);
        holder.titleView.setText(commodity.getExplain());
        // The currency sign sits at index 0, and the span covers index 1 to the end, so only the
        // amount is drawn at 24dp. For example, a unit price of "68" gives "￥68" with the span on
        // "68".
        SpannableString price = new SpannableString("￥" + commodity.getUnit_price());
        price.setSpan(new AbsoluteSizeSpan(24, true), 1, price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.introView.setText(price);
        String coming_soon = commodity.getRed();
        // The badge is shown only for non-null, non-empty text; otherwise it is GONE and takes no
        // space.
        if (coming_soon != null && !coming_soon.equals("")) {
            holder.hotView.setText(coming_soon);
            holder.hotView.setVisibility(View.VISIBLE);
        } else {
            holder.hotView.setVisibility(View.GONE);
        }
        // 默认选中第二项
        if (position == 1) {
            // Binding position 1 both styles it and records it as the selection, so each redraw of
            // that cell sets it as selected again.
            holder.container.setBackgroundResource(R.drawable.shape_default_bg_buyvip2);
            holder.introView.setTextColor(Color.parseColor("#C9A354"));
            selectedView = holder.container;
            selectedCommodity = commodity;
            selectedPriceView = holder.introView;
        } else {
            // Every other position gets the unselected background each time it is bound.
            holder.container.setBackgroundResource(R.drawable.shape_default_bg_buyvip1);
        }
        // The holder is copied into a final local so the anonymous listener can capture this
        // cell's views.
        final CommodityViewHolder finalHolder = holder;
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers a click made before any cell has been recorded as
                // selected. Otherwise the previous container and price view go back to the
                // unselected background and grey text before the clicked cell takes the highlight.
                if (selectedView != null) {
                    selectedView.setBackgroundResource(R.drawable.shape_default_bg_buyvip1);
                    selectedPriceView.setTextColor(Color.parseColor("#333333"));
                }
                finalHolder.container.setBackgroundResource(R.drawable.shape_default_bg_buyvip2);
                finalHolder.introView.setTextColor(Color.parseColor("#C9A354"));
                selectedCommodity = commodity;
                selectedView = finalHolder.container;
                selectedPriceView = finalHolder.introView;
            }
        });
        return view;
    }

    class CommodityViewHolder {
        TextView hotView, titleView, introView;
        View container;
    }
}
