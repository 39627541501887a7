/*
 * Shows a list of matchmakers (MeiPoBean), one row per item, with no header or footer row. Each
 * row shows the avatar loaded from a host-prefixed path, nickname, rating, region and distance in
 * kilometres. Tapping a row loads that user's resources by uid. The list returned by getData is
 * the adapter's own list, so callers fill it and then notify.
 */
package com.belbetro.jianduixiang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.MeiPoBean;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.TextUtil;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒婆列表
 */
public class MeipomenAdapter extends RecyclerView.Adapter<MeipomenAdapter.ViewHolder> {

    /**
     * Backing list; getData hands out this reference.
     */
    List<MeiPoBean> items = new ArrayList<>();
    Activity activity;
    /**
     * Footer个数
     */
    private int footerCount = 1;
    private boolean enabled;

    public MeipomenAdapter(Activity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    /**
     * 返回缓存的全部数据
     */
    public List<MeiPoBean> getData() {
        return items;
    }

    @Override
    public int getItemCount() {
        // Only data rows are counted; footerCount is not added here.
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public ImageView headImage;
        public TextView nameText;
        public TextView integralText;
        public TextView addressText;
        public LinearLayout locationTip;
        public TextView distanceText;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            headImage = (ImageView) itemView.findViewById(R.id.iv_head);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            integralText = (TextView) itemView.findViewById(R.id.tv_integral);
            addressText = (TextView) itemView.findViewById(R.id.tv_address);
            locationTip = (LinearLayout) itemView.findViewById(R.id.ll_location_tip);
            distanceText = (TextView) itemView.findViewById(R.id.tv_distance);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MeiPoBean item = items.get(position);
        // head_img holds a path, so the host is prepended to form the full image address.
        GlideImageLoader.getInstance().loadImageWithPlaceholder(activity, "https://app.example" + item.getHead_img(), holder.headImage);
        holder.nameText.setText("昵称： " + item.getNack_name());
        String integral = item.getUser_integral();
        String display = "评分： ";
        // For example, "4.5" shows "评分： 4.5分", while null, "", "0" or "0.0" show "尚无评分"; a value
        // like "0.00" is not caught and shows as a score.
        if (integral != null && !integral.equals("") && !integral.equals("0") && !integral.equals("0.0")) {
            display += integral + "分";
        } else {
            display += "尚无评分";
        }
        holder.integralText.setText(display);
        holder.addressText.setText("地区： " + TextUtil.nullToEmptyTrim(item.getAddress()));

        // INVISIBLE keeps the view's space, so row height stays the same with or without a
        // distance.
        if (item.getDistance() == null) {
            holder.distanceText.setVisibility(View.INVISIBLE);
        } else holder.distanceText.setVisibility(View.VISIBLE);

        double distance = 0;
        try {
            // The distance is taken as metres; "2500" becomes 2.5 before formatting with "Km". A
            // null or unparsable value leaves 0, but that text sits in a hidden view when null.
            distance = Double.parseDouble(item.getDistance()) / (double) 1000;
        } catch (Exception e) {

        }
        holder.distanceText.setText(AppHelper.formatPrice(distance) + "Km");
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserResourceHelper.loadBenrenResources(activity, item.getUid());
            }
        });
    }

    @Override
    public MeipomenAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // One layout is used whatever viewType is, since getItemViewType is not overridden.
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meipomen, parent, false));
        return viewHolder;
    }

    public void setFooterCount(int footerCount) {
        // Only stored; getItemCount does not read it.
        this.footerCount = footerCount;
    }

    public int getFooterCount() {
        return footerCount;
    }
}
