/*
 * Lists MyLove entries followed by one trailing footer row used as a load-more indicator. Content
 * positions map straight onto the list and the last position is always the footer. Each row loads
 * an avatar, name and age, and lets HuoyueHelper fill an activity area. The last-login time shows
 * only for VIP users, and other users get a tap target to the VIP page. Avatar taps go through a
 * VIP check before opening the user, and the like button posts the entry on EventBus under the tag
 * fresh_chaojixihuan.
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
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.DateUtil;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.HuoyueHelper;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserResourceHelper;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class MyLoveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    /**
     * Owned by the adapter from the start, and filled by callers through getData.
     */
    List<MyLove> loves = new ArrayList<>();
    public static final int TYPE_CONTENT = 0;
    public static final int TYPE_FOOT = 1;
    /**
     * One footer row after the content; getItemCount adds it and getItemViewType gives the last
     * position to it.
     */
    private int footerCount = 1;

    /**
     * Set through setNoMore and read only in bindFooter, so callers must notify the adapter for
     * the footer to change.
     */
    boolean noMore = false;

    public MyLoveAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * At least 10 entries with noMore false shows the spinner and loading text. For example, 9
     * entries hides the spinner and empties the text whatever the flag. The text is set to empty
     * rather than hidden.
     */
    private void bindFooter(FootViewHolder holder) {
        if (loves.size() >= 10 && !noMore) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.footerText.setText("数据加载…");
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.footerText.setText("");
        }
    }

    /**
     * position equals the adapter position, since no rows come before the entries.
     */
    public void bindContent(final ContentViewHolder holder, int position) {
        final MyLove  love= loves.get(position);
        GlideImageLoader.getInstance().loadImageCropped(activity, love.getDefault_img(), holder.avatarView);
        holder.nameView.setText(love.getNack_name());
        holder.ageView.setText(love.getAge() + "岁·");

        // A new helper is built on every bind.
        HuoyueHelper helper = new HuoyueHelper(activity);
        helper.bindHuoyueView(activity, love, holder.activityLayout);

         // VIP status is checked on each bind, so a change in it shows only once rows are rebound.
         if (UserResourceHelper.isVip(activity)) {
            holder.lockView.setVisibility(View.GONE);
            String loginTime = DateUtil.formatMonthDayMinute(love.getLogin_time());
            holder.loginTimeView.setText("最近登录: " + loginTime);
        } else {
            holder.lockView.setVisibility(View.VISIBLE);
            holder.loginTimeView.setText("查看最近登录时间");
            // AppState.vipEntryType is read when the tap happens, not when the row is bound.
            holder.timeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserResourceHelper.openVipPage(activity, AppState.vipEntryType);
                }
            });
        }

        // love is captured by the listener, so the tap acts on the entry bound at that time. Each
        // rebind replaces the listener.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserResourceHelper.checkVipAndOpen(activity, love.getUid());
            }
        });

        // getSuper_like must be non-null. "1" shows the pressed icon and any other value the
        // normal one.
        if (love.getSuper_like().equals("1")) {
            holder.likeView.setImageResource(R.mipmap.like_btn_super_pre);
        } else {
            holder.likeView.setImageResource(R.mipmap.like_btn_super_n);
        }
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again at tap time on the same object, so a change made to the entry
                // after binding is seen. Entries already at "1" only get a toast; others are
                // posted for EventBus subscribers of fresh_chaojixihuan.
                if (love.getSuper_like().equals("1")) {
                    ToastUtils.showToast(activity, "正在超级喜欢中，跟ta聊聊吧");
                    return;
                }
                EventBus.getDefault().post(love, "fresh_chaojixihuan");
            }
        });
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    public List<MyLove> getData() {
        return loves;
    }

    @Override
    public int getItemCount() {
        return loves.size() + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer, so with no entries position 0 is the footer.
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
            bindContent((ContentViewHolder)holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CONTENT) {
            return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_love1, parent, false));
        } else if (viewType == TYPE_FOOT) {
            return new FootViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_foot1, parent, false));
        }
        // Not reached, because getItemViewType only returns the two types handled above.
        return null;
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

    public static class ContentViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatarView;
        public TextView nameView;
        public LinearLayout activityLayout;
        public TextView ageView;
        public View timeLayout;
        public ImageView lockView;
        public TextView loginTimeView;
        public ImageView likeView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_header);
            nameView = itemView.findViewById(R.id.tv_name);
            activityLayout = itemView.findViewById(R.id.ll_huoyue);
            ageView = itemView.findViewById(R.id.tv_age);
            timeLayout = itemView.findViewById(R.id.ll_time);
            lockView = itemView.findViewById(R.id.iv_suo);
            loginTimeView = itemView.findViewById(R.id.tv_time);
            likeView = itemView.findViewById(R.id.tv_xihuan);
        }
    }
}
