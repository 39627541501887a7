/*
 * Shows store rows in a ListView through ItemHolder, reusing the row view that comes in as
 * convertView. Each row fills in the name and address, hides the price and rating views of the
 * shared layout, and loads the image from a fixed host prefix followed by the store's relative
 * path.
 */
package com.belbetro.jianduixiang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.HunJie;
import com.belbetro.jianduixiang.utils.GlideImageLoader;

import java.util.ArrayList;

/**
 * 线下实体店：所选城市的婚介实体店列表
 */
public class HunJieAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<HunJie> items;

    public HunJieAdapter(Activity activity, ArrayList<HunJie> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Unlike the constructor, this replaces the list and refreshes at once; a null list shows as
     * zero rows through getCount.
     */
    public void setData(ArrayList<HunJie> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = ItemHolder.get(activity, convertView, parent, R.layout.activity_zhaohongniang_item, position);
        HunJie hunJie = items.get(position);
        ((TextView) holder.getView(R.id.tv_name)).setText(hunJie.getName());
        ((TextView) holder.getView(R.id.tv_content)).setText(hunJie.getAddress());
        holder.getView(R.id.tv_price).setVisibility(View.GONE);
        holder.getView(R.id.ratingbar).setVisibility(View.GONE);
        GlideImageLoader.getInstance().loadImageWithPlaceholder(activity, "https://www.api-host.example" + hunJie.getImg(), (ImageView) holder.getView(R.id.iv_image));
        return holder.getConvertView();
    }
}
