/*
 * Shows a paged list of liked users (MyLove items) with one footer row after the last item. The
 * footer shows a spinner and loading text only when at least 10 items are held and
 * setLoadFinished(true) has not been called. Each content row shows the avatar, name, activity
 * badge, a heart icon and a line made of age, city and the time the user was liked. Row taps add
 * or remove the like, open the profile, or open the VIP page. A long press asks for confirmation,
 * then sends a block request; on success the item is removed from the shared list and the whole
 * list is redrawn.
 */
package com.belbetro.jianduixiang.adapter;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.MyLove;
import com.belbetro.jianduixiang.entity.UserDetailsBean;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.DateUtil;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.HuoyueHelper;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 我喜欢的人
 */
public class LoveMyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The backing list; getData returns this same reference, so callers fill it in place and must
     * then call a notify method themselves.
     */
    List<MyLove> items = new ArrayList<>();
    Activity activity;
    /**
     * Footer个数
     */
    private int footerCount = 1;
    /**
     * 两种类型[内容、Footer]
     */
    public static final int TYPE_CONTENT = 0;
    public static final int TYPE_FOOT = 1;

    /**
     * Read only by updateFooter, so a change shows on the footer's next bind.
     */
    boolean loadFinished = false;

    public LoveMyAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置是否已加载完成
     */
    public void setLoadFinished(boolean value) {
        // Does not notify the adapter; the caller must refresh the footer itself.
        loadFinished = value;
    }

    /**
     * 更新Footer显示状态
     */
    private void updateFooter(FootViewHolder footHolder) {
        // The threshold counts items held, not the page size; for example, 9 items leave the
        // footer blank even before loading is finished, while 12 items with loadFinished false
        // show the spinner.
        if (items.size() >= 10 && !loadFinished) {// 有数据
            footHolder.progressBar.setVisibility(View.VISIBLE);
            footHolder.footText.setText("数据加载…");
        } else {
            footHolder.progressBar.setVisibility(View.GONE);
            footHolder.footText.setText("");
        }
    }

    /**
     * 返回缓存的全部数据
     */
    public List<MyLove> getData() {
        return items;
    }

    @Override
    public int getItemCount() {
        // The footer is always counted, so an empty list still reports 1 and shows only the
        // footer.
        return items.size() + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer; for example, with 3 items the count is 4 and position 3
        // returns TYPE_FOOT.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOT;
        }
        return TYPE_CONTENT;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the holder class that onCreateViewHolder built for the view type.
        if (holder instanceof FootViewHolder) {
            updateFooter((FootViewHolder) holder);
        } else if (holder instanceof ContentViewHolder) {
            bindContent((ContentViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_CONTENT) {
            // Passing parent with attachToRoot false gives the row the right layout params while
            // RecyclerView attaches it itself.
            ContentViewHolder viewHolder = new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_love2, parent, false));
            return viewHolder;
        } else if (viewType == TYPE_FOOT) {
            FootViewHolder viewHolder = new FootViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_foot1, parent, false));
            return viewHolder;
        } else {
            // Only reached for a type getItemViewType never returns.
            return null;
        }
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public ImageView avatar;
        public TextView nameText;
        public LinearLayout activityLayout;
        public TextView ageText;
        public ImageView callIcon;
        public ImageView likeIcon;

        public ContentViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.my);
            avatar = (ImageView) itemView.findViewById(R.id.iv_header);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            activityLayout = (LinearLayout) itemView.findViewById(R.id.ll_huoyue);
            ageText = (TextView) itemView.findViewById(R.id.tv_age);
            callIcon = (ImageView) itemView.findViewById(R.id.tv_call);
            likeIcon = (ImageView) itemView.findViewById(R.id.tv_xihuan);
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

    /**
     * The footer comes last, so content positions equal list indexes and no offset is needed.
     */
    public void bindContent(final ContentViewHolder holder, final int position) {
        final MyLove love = items.get(position);
        GlideImageLoader.getInstance().loadImageCropped(activity, love.getDefault_img(), holder.avatar);
        holder.nameText.setText(love.getNack_name());
        //活跃
        HuoyueHelper helper = new HuoyueHelper(activity);
        helper.bindHuoyueView(activity, love, holder.activityLayout);
        //红心
        if (love.getCollection().equals("1")) {
            holder.likeIcon.setImageResource(R.mipmap.like_btn_love_s);
        } else {
            holder.likeIcon.setImageResource(R.mipmap.like_btn_love_n);
        }
        //关注时间
        String age = love.getAge();
        String city = love.getCity();
        String heartTime = DateUtil.formatMonthDay(love.getShouchangtime());
        //年龄
        String text = "";
        // For example, age "25", city C and time T give "25岁·C T"; with neither age nor city, only
        // T.
        if (age != null && !age.equals("")) {
            text += age + "岁";
        }
        if (city != null && !city.equals("")) {
            if (!text.equals(""))
                text += "·" + city;
            else
                text += city;
        }
        //时间
        if (!text.equals(""))
            text += " " + heartTime;
        else
            text += heartTime;
        holder.ageText.setText(text);
        //电话按钮
        DialogHelper.showContactIcon(activity, holder.callIcon, love.getUid(), love.getLixian());
        //收藏按钮
        holder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDetailsBean bean = new UserDetailsBean();
                bean.setUid(love.getUid());
                bean.setDefault_img(love.getDefault_img());
                bean.setRid(love.getRid());
                if (!love.getCollection().equals("1")) {
                    UserApi.addCollection(activity, bean);
                } else {
                    UserApi.removeCollection(activity, bean.getRid());
                }
            }
        });
        //打开用户详情
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserResourceHelper.checkVipAndOpen(activity, love.getUid());
            }
        });
        //升级VIP
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VIP users get no action from a container tap; only non-VIP users are sent to the
                // VIP page.
                if (!UserResourceHelper.isVip(activity)) {
                    UserResourceHelper.openVipPage(activity, AppState.VIP_SOURCE);
                }
            }
        });
        //长按拉黑
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new DialogHelper(activity).showDismissDialog(2, "", "否", "是", null, "是否将对方拉黑,移除列表?", new DialogHelper.OnDialogChoiceListener() {
                    @Override
                    public void onChoice(int which) {
                        // Only choice 2 leads to a block request; any other choice does nothing
                        // here.
                        if (which == 2) {
                            // The position is passed on but not used for removal; pullBlack
                            // removes by object, so a row shifted since binding still removes the
                            // right user.
                            pullBlack(love, position);
                        }
                    }
                });
                // Returning true consumes the long press, so the normal click handling does not
                // run after it.
                return true;
            }
        });
    }

    /**
     * 拉黑用户
     */
    private void pullBlack(final MyLove love, final int position) {
        RequestParams params = new RequestParams();
        // The caller's ucode is read from shared preferences on each request; getUcode falls back
        // to "" when none is stored.
        params.put("ucode", getUcode());
        params.put("to_uid", love.getUid());
        new HttpRequest(activity, "https://app.example/api.php/userblack/Pull_the_black", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Posted before the result is checked, so subscribers hear of every response,
                // including a failed one.
                EventBus.getDefault().post(love.getUid(), "TAG_LAHEIXIAOHUISHUJU");
                if (msg.what == 0) {
                    try {
                        String data = msg.getData().getString("data");
                        if (data != null) {
                            // "0" and "2" mean failure; any other non-null value is treated as
                            // success, and null data changes nothing.
                            if (data.equals("0") || data.equals("2")) {
                                Toast.makeText(activity, "拉黑失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The item is removed by identity, and the whole list is
                            // refreshed because the row positions after it all shift.
                            items.remove(love);
                            notifyDataSetChanged();
                            Toast.makeText(activity, "拉黑成功", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    public String getUcode() {
        // SpUtils returns an object, so toString turns the stored value or the "" default into a
        // string.
        return SpUtils.get(activity, "jdx_ucode", "").toString();
    }
}
