/*
 * Binds a list of BaoDeng entries, plus one footer row at the end, into a RecyclerView. Content
 * rows show an avatar, a name, an age/distance/time line and a contact icon, and open the person
 * through UserResourceHelper. The footer shows a loading hint only while the list is long enough
 * and setNoMoreData has not been called with true.
 */
package com.belbetro.jianduixiang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.BaoDeng;
import com.belbetro.jianduixiang.utils.DateUtil;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.UserResourceHelper;

import java.util.List;

/**
 * 对我爆灯的人（列表 + 底部加载提示）
 */
public class BaoDengAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_CONTENT = 0;
    public static final int TYPE_FOOT = 1;

    Activity activity;
    List<BaoDeng> items;
    /**
     * 服务器没有更多数据时为 true，底部不再显示“数据加载…”
     */
    boolean noMoreData = false;

    public BaoDengAdapter(Activity activity, List<BaoDeng> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * This only sets the flag; the caller must notify the adapter for the footer to redraw.
     */
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the footer, so an empty list still has one row, and 3 items give 4
        // rows.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer; with 3 items it is position 3.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOT;
        }
        return TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOT) {
            return new FootViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_foot1, parent, false));
        }
        return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_love2, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootViewHolder) {
            FootViewHolder foot = (FootViewHolder) holder;
            // The hint appears only with at least 10 items, so 7 items give an empty footer even
            // if more data exists.
            if (items.size() >= 10 && !noMoreData) {
                foot.progressBar.setVisibility(View.VISIBLE);
                foot.footText.setText("数据加载…");
            } else {
                foot.progressBar.setVisibility(View.GONE);
                foot.footText.setText("");
            }
            return;
        }
        ContentViewHolder h = (ContentViewHolder) holder;
        // Position is below items.size() here because the footer case returned above.
        final BaoDeng baoDeng = items.get(position);
        GlideImageLoader.getInstance().loadImageCropped(activity, baoDeng.getHead_img(), h.avatar);
        h.nameText.setText(baoDeng.getNack_name());
        //年龄·距离 爆灯时间
        String text = "";
        // Parts are joined only when present. Age 25, distance 3km and a time give "25岁·3km"
        // followed by a space and the formatted date. With no age, the line starts with the
        // distance and no dot.
        if (!baoDeng.getAge().equals("")) {
            text += baoDeng.getAge() + "岁";
        }
        if (!baoDeng.getDistance().equals("")) {
            text += (text.equals("") ? "" : "·") + baoDeng.getDistance();
        }
        if (!baoDeng.getCreate_time().equals("")) {
            text += (text.equals("") ? "" : " ") + DateUtil.formatMonthDay(baoDeng.getCreate_time());
        }
        h.ageText.setText(text);
        //电话按钮
        DialogHelper.showContactIcon(activity, h.callIcon, baoDeng.getUid(), baoDeng.getContact());
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the person is left to checkVipAndOpen, using the uid captured at bind
                // time.
                UserResourceHelper.checkVipAndOpen(activity, baoDeng.getUid());
            }
        });
    }

    static class ContentViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nameText;
        TextView ageText;
        ImageView callIcon;

        ContentViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_header);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            ageText = (TextView) itemView.findViewById(R.id.tv_age);
            callIcon = (ImageView) itemView.findViewById(R.id.tv_call);
        }
    }

    static class FootViewHolder extends RecyclerView.ViewHolder {
        TextView footText;
        ProgressBar progressBar;

        FootViewHolder(View itemView) {
            super(itemView);
            footText = (TextView) itemView.findViewById(R.id.tv_footer);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
