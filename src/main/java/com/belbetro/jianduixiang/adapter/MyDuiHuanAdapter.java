/*
 * Lists DuiHuan entries, one row each, with the explanation, a relative time and an image loaded
 * through GlideImageLoader. The adapter starts with its own empty list, which callers fill through
 * getData before notifying the adapter.
 */
package com.belbetro.jianduixiang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.DuiHuan;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MyDuiHuanAdapter extends RecyclerView.Adapter<MyDuiHuanAdapter.ViewHolder> {
    List<DuiHuan> items = new ArrayList<>();
    Activity activity;

    public MyDuiHuanAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        DuiHuan item = items.get(pos);
        holder.nameView.setText(item.getExplain());
        // getTime must hold a whole number as text. Any other text, including null, makes
        // parseLong throw NumberFormatException and the bind fail.
        long en = Long.parseLong(item.getTime());
        String time = TimeUtil.formatRelativeTime(en);
        holder.timeView.setText(time);
        // The activity, not the row view's context, is handed to the image loader.
        GlideImageLoader.getInstance().loadImageWithPlaceholder(activity, item.getImg(), holder.iconView);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_duihuan, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * Returns the live list the adapter reads, not a copy.
     */
    public List<DuiHuan> getData() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameView;
        public TextView timeView;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_qiandao_tubiao);
            nameView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
        }
    }
}
