/*
 * Shows purchasable VIP commodities as single-choice selectable cards. The category given at
 * construction decides card height and price styling. The VIP level, which can be replaced along
 * with each new list, picks the drawable that marks the selected card. getView binds the title,
 * price and optional badge, makes position 1 the default selection, and registers a click listener
 * that moves the selection. The selected commodity, container and price view are shared fields,
 * and getSelectedCommodity reads the commodity.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.Commodity;
import com.belbetro.jianduixiang.utils.ClipboardUtils;

import java.util.ArrayList;

/**
 * VIP商品列表适配器
 */

public class VipCommodityAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<Commodity> commodities = new ArrayList<>();
    Commodity selectedCommodity;
    View selectedView;
    TextView selectedPriceView;
    /**
     * Compared with equals in getView, so it must be non-null when cells are bound.
     */
    String category;
    /**
     * Used as a switch key in getView; a null value throws a NullPointerException there.
     */
    String vipLevel;

    public VipCommodityAdapter(Activity activity, String vipLevel, String category) {
        this.activity = activity;
        this.category = category;
        this.vipLevel = vipLevel;
    }

    public Commodity getSelectedCommodity() {
        return selectedCommodity;
    }

    /**
     * The list and VIP level are replaced together before notifyDataSetChanged, so every rebound
     * cell uses the new level's selected background.
     */
    public void setCommodities(ArrayList<Commodity> commodities, String vipLevel) {
        this.commodities = commodities;
        this.vipLevel = vipLevel;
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
        VipCommodityViewHolder holder;
        if (convertView == null) {
            holder = new VipCommodityViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.buyvip_gridview, null);
            holder.container = view.findViewById(R.id.ll_item);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.hotView = (TextView) view.findViewById(R.id.tv_hot);
            holder.introView = (TextView) view.findViewById(R.id.tv_introduce);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (VipCommodityViewHolder) view.getTag();
        }
        final Commodity commodity = commodities.get(position);
        holder.titleView.setText(commodity.getExplain());
        SpannableString price = new SpannableString("￥" + commodity.getUnit_price());
        // The category label 会员 gives a 109dp card with the amount enlarged to 24dp. Any other
        // category gives a 74dp card with the amount in bold at normal size. Either way the span
        // starts at index 1, so the currency sign keeps the default style. The height is written
        // into the container's existing LayoutParams.
        if (category.equals("会员")) {
            holder.container.getLayoutParams().height = ClipboardUtils.dp2px(activity, 109);
            price.setSpan(new AbsoluteSizeSpan(24, true), 1, price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            price.setSpan(new StyleSpan(Typeface.BOLD), 1, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.container.getLayoutParams().height = ClipboardUtils.dp2px(activity, 74);
        }
        holder.introView.setText(price);
        String coming_soon = commodity.getRed();
        if (coming_soon != null && !coming_soon.equals("")) {
            holder.hotView.setText(coming_soon);
            holder.hotView.setVisibility(View.VISIBLE);
        } else {
            holder.hotView.setVisibility(View.GONE);
        }
        // Final so the click listener can capture the background chosen for this bind.
        final int background;
        // Only the exact strings "6" and "127" map to their own selected backgrounds; every other
        // level, including an empty one, uses the third.
        switch (vipLevel) {
            case "6":
                background = R.drawable.shape_default_bg_vip1;
                break;
            case "127":
                background = R.drawable.shape_default_bg_vip2;
                break;
            default:
                background = R.drawable.shape_default_bg_vip3;
                break;
        }
        // 默认选中第二项
        if (position == 1) {
            // Position 1 is styled as selected and overwrites the shared selection fields each
            // time it is bound. Unselected cells use one common background whatever the level.
            holder.container.setBackgroundResource(background);
            selectedView = holder.container;
            selectedCommodity = commodity;
            selectedPriceView = holder.introView;
        } else {
            holder.container.setBackgroundResource(R.drawable.shape_default_bg_vip0);
        }
        final VipCommodityViewHolder finalHolder = holder;
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On click, the previously selected card, if any, goes back to the common
                // unselected background. The clicked card then takes the level background captured
                // when it was bound.
                if (selectedView != null) {
                    selectedView.setBackgroundResource(R.drawable.shape_default_bg_vip0);
                }
                finalHolder.container.setBackgroundResource(background);
                selectedCommodity = commodity;
                selectedView = finalHolder.container;
                selectedPriceView = finalHolder.introView;
            }
        });
        return view;
    }

    class VipCommodityViewHolder {
        TextView hotView, titleView, introView;
        View container;
    }
}
