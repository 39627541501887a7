/*
 * Lists TeQuan entries as rows showing a title and a message; tapping a row opens the system
 * application details settings screen for this app's package. The constructor supplies both the
 * list and the Context, which is used to inflate rows and to launch the settings screen. setItems
 * swaps the list without notifying the adapter.
 */
package com.belbetro.jianduixiang.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.TeQuan;

import java.util.ArrayList;
import java.util.List;

public class ShowQXAdapter extends RecyclerView.Adapter<ShowQXAdapter.ViewHolder> {
    Context context;

    /**
     * Replaced by the constructor's list, so the empty initial list is only the default until
     * construction finishes.
     */
    List<TeQuan> items = new ArrayList<>();

    public ShowQXAdapter(Context context,List<TeQuan> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TeQuan item = items.get(position);

        // A null entry skips binding entirely, so the holder keeps whatever text and click
        // listener it had from an earlier row.
        if(null !=item) {
            holder.title.setText(item.getTq_title());
            holder.message.setText(item.getTq_message());
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到应用详情设置
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package: scheme with this app's own package name makes the settings
                    // screen show this app's details page.
                    Uri uri = Uri.parse("package:" + context.getPackageName());
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            });

        }


    }

    @Override
    public ShowQXAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the stored context rather than the parent's context.
        View view = LayoutInflater.from(context).inflate(R.layout.item_quanxian_message, parent, false);
        ShowQXAdapter.ViewHolder holder = new ShowQXAdapter.ViewHolder(view);

        return holder;

    }

    /**
     * Replaces the list reference without notifying; the caller must notify the adapter for the
     * rows to update.
     */
    public void setItems(List<TeQuan> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // No header or footer, so there is exactly one row per list entry.
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView message;
        public LinearLayout itemLayout;
        public ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tv_tequan_title);
            message = itemView.findViewById(R.id.tv_tequan_message);
            itemLayout = itemView.findViewById(R.id.ll_item);
        }
    }

}
