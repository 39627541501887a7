/*
 * Shows the current user's visitors (MyLove items), followed by one footer row. The list passed to
 * the constructor is used directly, so the caller and the adapter share it and the caller must
 * notify after changing it. The footer shows a spinner and text while at least 10 items are held
 * and loading is not finished; otherwise it hides both. Each content row shows the avatar, name,
 * visit time, activity badge and a summary of age, degree and location joined with "·". Tapping a
 * row sends non-VIP users to the VIP page with source "6" and opens user details for VIP users.
 */
package com.belbetro.jianduixiang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.MyLove;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.TextUtil;
import com.belbetro.jianduixiang.utils.UserInfoHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.HuoyueHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的访客
 */
public class Mine_FangKeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    /**
     * Replaced by the constructor argument, which must not be null because getItemCount reads its
     * size.
     */
    ArrayList<MyLove> items = new ArrayList<>();
    /**
     * Footer个数
     */
    private int footerCount = 1;
    /**
     * These values differ from the other adapters' but are only compared inside this class.
     */
    public final static int TYPE_CONTENT = 2;
    public final static int TYPE_FOOT = 3;
    boolean loadFinished = false;


    public Mine_FangKeAdapter(Activity activity, ArrayList<MyLove> list) {
        this.activity = activity;
        // The caller's list is kept by reference, not copied.
        this.items = list;
    }

    /**
     * 设置是否已加载完成
     */
    public void setLoadFinished(boolean value) {
        // Takes effect on the footer's next bind; nothing is notified here.
        loadFinished = value;
    }

    /**
     * 返回缓存的全部数据
     */
    public List<MyLove> getData() {
        return items;
    }

    @Override
    public int getItemCount() {
        // One is always added for the footer, so an empty list shows only the footer.
        return items.size() + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 items the count is 6, so position 5 is the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOT;
        }
        return TYPE_CONTENT;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof FootViewHolder) {
            bindFooter((FootViewHolder) holder);
        } else if (holder instanceof ContentViewHolder) {
            bindContent((ContentViewHolder) holder, position);
        }
    }

    private void bindContent(final ContentViewHolder holder, final int position) {
        // The footer comes last, so position indexes the list directly.
        final MyLove love = items.get(position);
        LogUtil.logDebug("search", "listData =" + items.size());
        GlideImageLoader.getInstance().loadImageCropped(activity, love.getHead_img(), holder.avatar);
        holder.nameText.setText(love.getNack_name());
        holder.timeText.setText(love.getCreate_time());
        //活跃
        HuoyueHelper helper = new HuoyueHelper(activity);
        helper.bindHuoyueView(activity, love, holder.activityLayout);

        //个人简介
        String text = "";
        // Trimmed and null turned to "", so the check below treats "", blanks and "0" as no
        // degree.
        String degree = TextUtil.nullToEmptyTrim(love.getDegree());
        ArrayList<String> params = new ArrayList<>();
        // The parts are gathered in the order age, degree, location and joined with "·" between
        // them.
        ToastUtils.addItem(params, love.getAge());
        if (!degree.equals("") && !degree.equals("0"))
            ToastUtils.addItem(params, degree);
        ToastUtils.addItem(params, love.getLocation_address());
        text = ToastUtils.join(params , "·");

        holder.addressText.setText(text);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VIP status is read from the stored current user at tap time, not at bind time.
                if (!UserInfoHelper.getCurrentUser(activity).getIs_vip()) {
                    UserResourceHelper.openVipPage(activity, "6");
                } else {
                    UserResourceHelper.openUserDetails(activity, love.getRid());
                }
            }
        });
    }

    private void bindFooter(FootViewHolder holder) {
        // For example, 10 items with loading unfinished show the spinner and "数据加载…"; fewer items
        // or a finished load hide the spinner and the text view.
        if (items.size() >= 10 && !loadFinished) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.footText.setText("数据加载…");
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.footText.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_CONTENT) {
            ContentViewHolder viewHolder = new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fangke_user_item, parent, false));
            return viewHolder;
        } else if (viewType == TYPE_FOOT) {
            FootViewHolder viewHolder = new FootViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_foot, parent, false));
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
        public LinearLayout activityLayout;
        public TextView timeText;
        public TextView addressText;
        public LinearLayout locationTip;
        public TextView distanceText;

        public ContentViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            avatar = (ImageView) itemView.findViewById(R.id.iv_head);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            activityLayout = (LinearLayout) itemView.findViewById(R.id.ll_huoyue);
            // The visit time is shown in the view with id tv_integral.
            timeText = (TextView) itemView.findViewById(R.id.tv_integral);
            addressText = (TextView) itemView.findViewById(R.id.tv_address);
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
}
