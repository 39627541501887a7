/*
 * Shows AccountRecord entries as content rows followed by one trailing footer row that serves as a
 * load-more indicator. Content positions map straight onto the records list and the last position
 * is always the footer, so the count is records plus one. Callers page data in through the list
 * returned by getData and set setNoMore when nothing is left; bindFooter reads that flag with the
 * list size on each bind. Each row shows a formatted time, a description that may get a status
 * suffix, and a signed, colored amount.
 */
package com.belbetro.jianduixiang.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.AccountRecord;
import com.belbetro.jianduixiang.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class Mine_YaoShiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    ArrayList<AccountRecord> records = new ArrayList<>();
    public static final int TYPE_CONTENT = 2;
    public static final int TYPE_FOOT = 3;
    /**
     * This extra row is counted at the end as the footer, not placed at the top.
     */
    private int headerCount = 1;

    /**
     * Read only when the footer is bound, so callers must notify the adapter after setNoMore for
     * the footer to change.
     */
    boolean noMore = false;

    public Mine_YaoShiAdapter(Activity activity, ArrayList<AccountRecord> records) {
        this.activity = activity;
        this.records = records;
    }

    /**
     * position equals the adapter position here, because no rows come before the records.
     */
    private void bindContent(final ContentViewHolder holder, final int position) {

        AccountRecord record = records.get(position);

        String time = DateUtil.formatSecondsMonthDay(record.getCreate_time());
        holder.timeView.setText(time);
        holder.descView.setText(record.getDesc());
        // Status and type must be non-null because equals is called on them. A status of "0"
        // appends "(处理中)" for type "1" and "(支付失败)" for any other type. Other statuses keep the
        // plain description.
        if (record.getStatus().equals("0")){
            if (!record.getType().equals("1")){
                holder.descView.setText(record.getDesc()+"(支付失败)");

            }else {
                holder.descView.setText(record.getDesc()+"(处理中)");
            }

        }
        // Plain amount for types other than "1" and "2". Those rows get no sign and keep whatever
        // text color the recycled view already had.
        holder.moneyView.setText(record.getMoney());

        // Type "1" turns money "5" into "-5" in the text999 color. Type "2" turns it into "+5",
        // ending in the zhusediao color.
        switch (record.getType()) {
            case "1":
                holder.moneyView.setText("-" + record.getMoney());
                holder.moneyView.setTextColor(activity.getResources().getColor(R.color.text999));
                break;
            case "2":
                holder.moneyView.setText("+" + record.getMoney());
                holder.moneyView.setTextColor(Color.GREEN);
                holder.moneyView.setTextColor(activity.getResources().getColor(R.color.zhusediao));
                break;
        }


    }

    private void bindFooter(FootViewHolder holder) {
        // The spinner and text show only with at least 10 records and noMore false. For example,
        // 12 records with noMore false shows them, while 8 records hides them whatever the flag.
        if (records.size() >= 10 && !noMore) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.footerText.setText("数据加载…");
            holder.footerText.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.footerText.setVisibility(View.GONE);
        }
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    /**
     * Returns the live list the adapter reads, so additions show after the adapter is notified.
     */
    public List<AccountRecord> getData() {
        return records;
    }

    @Override
    public int getItemCount() {
        return records.size() + headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list the count is 1, so position 0 is the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOT;
        } else {
            return TYPE_CONTENT;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootViewHolder) {
            bindFooter((FootViewHolder) holder);
        } else if (holder instanceof ContentViewHolder) {
            bindContent((ContentViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CONTENT) {
            return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_account_item, parent, false));
        } else if (viewType == TYPE_FOOT) {
            return new FootViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_foot, parent, false));
        }
        return null;
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;
        TextView moneyView;
        TextView descView;


        public ContentViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_time);
            moneyView = itemView.findViewById(R.id.tv_money);
            descView = itemView.findViewById(R.id.tv_des);
        }
    }

    public static class FootViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layout;
        public TextView footerText;
        public ProgressBar progressBar;

        public FootViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.ll_item);
            footerText = itemView.findViewById(R.id.tv_footer);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

}
