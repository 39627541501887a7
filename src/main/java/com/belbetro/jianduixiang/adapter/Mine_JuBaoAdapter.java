/*
 * Shows the current user's reports (AnQuan_JuBao) below one header row at position 0. The
 * constructor measures the screen width minus 32dp into a static field. HeaderViewHolder reads
 * that field to give its image a 240:716 height-to-width ratio, so an adapter must be built before
 * a header is created. Content rows show the reported user's avatar, name, report type and status,
 * and tapping a row opens that user's details by rid. The list passed in is kept by reference, so
 * the caller shares it.
 */
package com.belbetro.jianduixiang.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.AnQuan_JuBao;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.DensityUtils2;

import java.util.ArrayList;

/**
 * 我的举报
 */
public class Mine_JuBaoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    /**
     * Replaced by the constructor's list, which must not be null since getItemCount reads its
     * size.
     */
    ArrayList<AnQuan_JuBao> items = new ArrayList<>();
    public final static int TYPE_HEADER = 1;
    public final static int TYPE_CONTENT = 2;
    public final static int TYPE_FOOTER = 3;
    /**
     * Static, so it is shared by all instances and holds the width from the adapter built most
     * recently.
     */
    public static int contentWidth;

    private int headerCount = 1;

    public Mine_JuBaoAdapter(Activity activity, ArrayList<AnQuan_JuBao> list) {
        this.activity = activity;
        this.items = list;
        WindowManager wm = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getSize writes the display size in pixels into the Point.
        wm.getDefaultDisplay().getSize(size);
        int widthPixels = size.x;
        // For example, a 1080 px screen at density 3 loses 96 px for 32dp, leaving 984.
        contentWidth = widthPixels - DensityUtils2.dip2px(activity, 32);
    }

    @Override
    public int getItemCount() {
        // One is added for the header, so an empty list still shows the header.
        return items.size() + headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is a header; every other position is content.
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_CONTENT;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int p) {

        if (holder instanceof ContentViewHolder) {
            // 第一项是头部
            int position = p - 1;
            bindContent((ContentViewHolder) holder, position);
        }
    }

    private void bindContent(final ContentViewHolder holder, final int position) {

        final AnQuan_JuBao report = items.get(position);
        GlideImageLoader.getInstance().loadImageCropped(activity, report.getHead_img(), holder.avatar);
        holder.nameText.setText(report.getNack_name());
        holder.typeText.setText(report.getReport_type());
        holder.statusText.setText(report.getStatus());
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reported user's details by rid, with no VIP check here.
                UserResourceHelper.openUserDetails(activity, report.getRid());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_HEADER) {
            HeaderViewHolder viewHolder = new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anquan_jubao_header, parent, false));
            return viewHolder;
        } else if (viewType == TYPE_CONTENT) {
            ContentViewHolder viewHolder = new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anquan_jubao, parent, false));
            return viewHolder;
        } else {
            // Only reached for a view type getItemViewType never returns.
            return null;
        }
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public ImageView avatar;
        public TextView nameText;
        public TextView statusText;
        public TextView typeText;
        public LinearLayout locationTip;
        public TextView distanceText;

        public ContentViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            avatar = (ImageView) itemView.findViewById(R.id.iv_head);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            // The status goes into the view with id tv_integral and the report type into
            // tv_address.
            statusText = (TextView) itemView.findViewById(R.id.tv_integral);
            typeText = (TextView) itemView.findViewById(R.id.tv_address);
            locationTip = (LinearLayout) itemView.findViewById(R.id.ll_location_tip);
            distanceText = (TextView) itemView.findViewById(R.id.tv_distance);
        }
    }

    public static class FootViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout root;
        public TextView footText;
        public ProgressBar progressBar;

        public FootViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.ll_item);
            footText = (TextView) itemView.findViewById(R.id.tv_footer);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView headImage;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headImage = (ImageView) itemView.findViewById(R.id.iv_head);
            // Multiplying before dividing keeps precision under integer division; a width of 984
            // gives 236160 / 716 = 329 px.
            headImage.getLayoutParams().height = (contentWidth * 240) / 716;
        }
    }
}
