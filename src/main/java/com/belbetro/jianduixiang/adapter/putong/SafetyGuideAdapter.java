/*
 * Renders AnQuan_Zha entries as rows showing a title, a count text, a creation time and an image
 * with its corners rounded at radius 8, reusing views through a view holder. Rows take no taps
 * here. Each bind only copies the entry's fields into the recycled row's views.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.AnQuan_Zha;
import com.belbetro.jianduixiang.utils.GlideImageLoader;

import java.util.ArrayList;

/**
 * The list passed in replaces the empty initial list. getCount and getView then read that caller's
 * list directly, so changes the caller makes show after notifyDataSetChanged.
 */
public class SafetyGuideAdapter extends BaseAdapter {
    ArrayList<AnQuan_Zha> items=new ArrayList<>();
    Activity activity;

    public SafetyGuideAdapter  (Activity activity, ArrayList<AnQuan_Zha> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SafetyGuideViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new SafetyGuideViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_anquan_zhapianzhinan, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.count = (TextView) convertView.findViewById(R.id.tv_text1);
            viewHolder.createTime = (TextView) convertView.findViewById(R.id.tv_text2);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SafetyGuideViewHolder) convertView.getTag();
        }

        // Every field is set on each bind, so nothing from the row that previously used this view
        // stays visible.
        AnQuan_Zha zha = items.get(position);
        viewHolder.title.setText(zha.getTitle());
        viewHolder.count.setText(zha.getCount());
        viewHolder.createTime.setText(zha.getCreate_time());
        GlideImageLoader.getInstance().loadRoundedUrl(activity,zha.getImg(),viewHolder.image,8);

        return convertView;
    }

    class SafetyGuideViewHolder {
        TextView title;
        TextView count;
        TextView createTime;
        ImageView image;
    }
}
