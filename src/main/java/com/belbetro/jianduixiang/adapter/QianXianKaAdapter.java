/*
 * Displays a list of MyLove entries as cards, plus one trailing footer row. Each card loads the
 * avatar and sets the name and an info line joined from age, location and creation time. Tapping
 * the avatar loads the person's resources, and the like button runs an offline-contact check. The
 * like icon is chosen once in the constructor from the analytics channel. The footer's look
 * depends on the list size and on the loadingMore flag, which is set from outside and read only
 * when the footer is bound.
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
import com.belbetro.jianduixiang.utils.AnalyticsHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.UserResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class QianXianKaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<MyLove> unlockedLoves = new ArrayList<>();
    Activity activity;
    /**
     * The list passed to the constructor is kept by reference, so changes the caller makes to it
     * appear after the adapter is notified.
     */
    List<MyLove> loves;

    public QianXianKaAdapter(Activity activity, ArrayList<MyLove> loves) {
        this.activity = activity;
        this.loves = loves;

        String channel = AnalyticsHelper.getChannel(activity);
        // equals is called on the channel, so AnalyticsHelper.getChannel must return non-null;
        // only this one channel value picks the fate icon, and every other value picks the wechat
        // icon.
        if (channel.equals("oppo4")) {
            likeIconRes = R.mipmap.like_btn_fate;
        } else {
            likeIconRes = R.mipmap.like_btn_wechat;
        }
    }

    /**
     * Caches the card's views; timeLayout, lockIcon, time and activeLayout are looked up here but
     * bindContent does not set them.
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView name;
        public LinearLayout activeLayout;
        public TextView age;

        public View timeLayout;
        public ImageView lockIcon;
        public TextView time;
        public ImageView likeButton;

        public ContentViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_header);
            name = itemView.findViewById(R.id.tv_name);
            activeLayout = itemView.findViewById(R.id.ll_huoyue);
            age = itemView.findViewById(R.id.tv_age);
            timeLayout = itemView.findViewById(R.id.ll_time);
            lockIcon = itemView.findViewById(R.id.iv_suo);
            time = itemView.findViewById(R.id.tv_time);
            likeButton = itemView.findViewById(R.id.tv_xihuan);
        }
    }

    public static class FootViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;
        public TextView footerText;
        public RelativeLayout root;

        public FootViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.ll_item);
            footerText = view.findViewById(R.id.tv_footer);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    /**
     * position indexes loves directly because the footer is the last row and there is no header.
     */
    public void bindContent(ContentViewHolder holder, int position) {
        final MyLove love = loves.get(position);

        GlideImageLoader.getInstance().loadImageCropped(
                activity,
                love.getHead_img(),
                holder.avatar
        );

        holder.name.setText(love.getNack_name());


        // temp collects the pieces of the info line in order: age with an empty suffix, then
        // location, then create_time with a trailing space. They are then joined with a middle-dot
        // separator.
        ArrayList<String> temp = new ArrayList<>();

        ToastUtils.addWithSuffix(temp, love.getAge(), "");
        ToastUtils.add(temp, love.getLocation_address());
        ToastUtils.add(temp, love.getCreate_time() + " ");
        String info = ToastUtils.join(temp, "·");

        holder.age.setText(info);

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserResourceHelper.loadBenrenResources(
                        activity,
                        love.getUid()
                );
            }
        });

        // The icon is set on every bind because holders are recycled between rows.
        holder.likeButton.setImageResource(likeIconRes);

        holder.likeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the clicked view, the uid and expand6 to the contact check.
                        UserApi.checkOfflineContact(activity,view,love.getUid(),love.getExpand6());
                    }
                }
        );
    }

    private void bindFoot(FootViewHolder holder) {
        // For example, 12 loves with loadingMore false show the spinner and loading text; 12 loves
        // with loadingMore true, or any count below 10, show a blank footer.
        if (loves.size() >= 10 && !loadingMore) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.footerText.setText("数据加载…");
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.footerText.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still yields a single row.
        return loves.size() + footCount;
    }

    public static final int VIEW_TYPE_CONTENT = 0;
    public static final int VIEW_TYPE_FOOT = 1;

    private int footCount = 1;


    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer; with 5 loves, position 5 is the footer and 0 to
        // 4 are cards.
        return (position + 1) == getItemCount() ? VIEW_TYPE_FOOT : VIEW_TYPE_CONTENT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootViewHolder) {
            bindFoot((FootViewHolder) holder);
        } else if (holder instanceof ContentViewHolder) {
            bindContent((ContentViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_CONTENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_qianxiankalist, parent, false);
            holder = new ContentViewHolder(view);
        } else if (viewType == VIEW_TYPE_FOOT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_foot1, parent, false);
            holder = new FootViewHolder(view);
        }
        return holder;
    }

    /**
     * Field initializers run before the constructor body, even though this one appears below it,
     * so the constructor's channel-based choice always overwrites this default.
     */
    int likeIconRes = R.mipmap.like_btn_wechat;


    boolean loadingMore = false;

    /**
     * Does not notify the adapter; the new value takes effect the next time the footer row is
     * bound.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }
}
