/*
 * Binds one UserDetailsBean to each row of a RecyclerView, keeping the caller's list by reference
 * so that getItemCount follows it directly. Each bind loads the head image, sets the name, toggles
 * the two certification icons and joins the detail parts with a middle dot. A tap opens that
 * user's details by rid.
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
import com.belbetro.jianduixiang.entity.UserDetailsBean;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 实力会员列表（SheQu_SLHY_Activity）：头像、昵称、实名/视频认证标记，详情一行是年龄·城市·房产·汽车·称号认证。
 * 列表由页面持有，改动后 notifyDataSetChanged 即可；加载更多的脚注由 XRecyclerView 自己加。
 */
public class ShiliUserAdapter extends RecyclerView.Adapter<ShiliUserAdapter.ViewHolder> {

    private Activity activity;
    private List<UserDetailsBean> users;

    public ShiliUserAdapter(Activity activity, List<UserDetailsBean> users) {
        this.activity = activity;
        this.users = users;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView headImage;
        TextView nameText;
        ImageView realNameIcon;
        ImageView videoIcon;
        TextView detailsText;

        ViewHolder(View view) {
            super(view);
            headImage = view.findViewById(R.id.iv_examine_header);
            nameText = view.findViewById(R.id.tv_examine_name);
            realNameIcon = view.findViewById(R.id.ll_shiming);
            videoIcon = view.findViewById(R.id.ll_shiping);
            detailsText = view.findViewById(R.id.tv_examine_detials);
        }
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null, because its size is read directly.
        return users.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_examin, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final UserDetailsBean user = users.get(position);
        GlideImageLoader.getInstance().loadImageWithPlaceholder(activity, user.getDefault_img(), holder.headImage);
        holder.nameText.setText(user.getNack_name());
        // 实名认证 examine 为 "2"，视频认证 card_car 为 "1"
        holder.realNameIcon.setVisibility("2".equals(user.getExamine()) ? View.VISIBLE : View.GONE);
        // Both icons are set on every bind because a recycled holder keeps the visibility left by
        // its previous user.
        holder.videoIcon.setVisibility("1".equals(user.getCard_car()) ? View.VISIBLE : View.GONE);
        ArrayList<String> details = new ArrayList<>();
        // Parts go in a fixed order (age, city, house, car, honour) and are joined with a middle
        // dot.
        ToastUtils.addWithSuffix(details, user.getAge(), "岁");
        ToastUtils.addIfNotEmpty(details, user.getCity());
        ToastUtils.addIfNotEmpty(details, user.getHouse_certification());
        ToastUtils.addIfNotEmpty(details, user.getAutomobile_certification());
        ToastUtils.addIfNotEmpty(details, user.getHonour_certification());
        holder.detailsText.setText(ToastUtils.joinWithSeparator(details, "·"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens by rid rather than uid, unlike the rows that call
                // UserResourceHelper.loadBenrenResources.
                UserResourceHelper.openUserDetails(activity, user.getRid());
            }
        });
    }
}
