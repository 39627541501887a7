/*
 * Renders a column of Lable1 categories with one highlighted, and on tap hands the tapped
 * category's sub-list to a SingleCallback. Selection is held only as a title string that starts as
 * 推荐, and categories are matched by getTitle. Two categories sharing a title would therefore both
 * be highlighted. A tap on a new title updates the string, sends the list and redraws so exactly
 * the matching rows change style.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.Lable1;
import com.belbetro.jianduixiang.utils.SingleCallback;

import java.util.ArrayList;

public class LabelCategoryAdapter extends BaseAdapter {
    ArrayList<Lable1> categories = new ArrayList<>();
    SingleCallback listener;
    Activity activity;
    String selectedTitle = "推荐";

    public LabelCategoryAdapter (Activity activity, ArrayList<Lable1> categories, SingleCallback listener) {
        this.categories = categories;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * A tap on the already selected title does nothing, so the listener is not re-sent the same
     * list. On the first tap of 推荐 it fires only if the initial value differs.
     */
    private void onCategoryClick(String title, Lable1 lable1, View view) {
        if (!selectedTitle.equals(title)) {
            selectedTitle = title;
            listener.onResult(lable1.getList());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LabelCategoryViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new LabelCategoryViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_lable2_left, null);
            viewHolder.container = convertView.findViewById(R.id.ll_item);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_text1);
            viewHolder.indicator = (View) convertView.findViewById(R.id.tv_text2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LabelCategoryViewHolder) convertView.getTag();
        }

        Lable1 lable1 = categories.get(position);
        final String title = lable1.getTitle();
        viewHolder.title.setText(title);
        // Every bind sets all three of text colour, indicator visibility and background, so a
        // recycled row cannot keep the previous row's highlighted look.
        if (selectedTitle.equals(title)) {
            viewHolder.title.setTextColor(Color.parseColor("#333333"));
            viewHolder.indicator.setVisibility(View.VISIBLE);
            viewHolder.container.setBackgroundResource(R.color.background);
        } else {
            viewHolder.title.setTextColor(Color.parseColor("#999999"));
            viewHolder.indicator.setVisibility(View.GONE);
            viewHolder.container.setBackgroundResource(R.color.white);
        }

        viewHolder.container.setOnClickListener(view -> onCategoryClick(title, lable1,view));

        return convertView;
    }

    class LabelCategoryViewHolder {
        TextView title;
        View indicator;
        View container;
    }
}
