/*
 * Feeds the message tab's list: optional spread and pull_wire rows, followed by the session list,
 * all bound into one row layout. Position math subtracts xiaozhenaiCount and zhixunCount to index
 * sessions, and the first session becomes the request summary row when hasRequests is set. Lists
 * are stored by reference, and no setter other than setHeaderData notifies, so the caller owns
 * refreshes. Long-press actions write through ChatToUserRecorderDao or SpUtils, then post
 * TAG_XIANSHINUMBER or TAG_MSG on EventBus so other screens update their counts and order.
 */
package com.belbetro.jianduixiang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.chat.MessageSystemActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_FangKeActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_LoveMeActivity;
import com.belbetro.jianduixiang.activity.shequ.SheQu_XZA_Activity;
import com.belbetro.jianduixiang.activity.shequ.SheQu_ZhiXunActivity;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.db.ChatMessageDao;
import com.belbetro.jianduixiang.db.ChatToUserRecorder;
import com.belbetro.jianduixiang.db.ChatToUserRecorderDao;
import com.belbetro.jianduixiang.entity.FindImage;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.TimeUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 消息页的会话列表。从上到下依次是：
 * 推广的 App（xiaozhenaiCount 行，setHeaderData 给了 FindImage 时有）、
 * 牵线咨询入口（zhixunCount 行，给了 UserInfo 且其 pull_wire 有值时有）、
 * 会话列表 setSessions。setSessionData(true, 请求列表) 时会话列表的第一项是“缘分请求”汇总行
 * （Home_XX_Fragment 把最新一条请求放在第一位、num 改成未读总数），点开后在行内用
 * ChatNormalHeadAdapter 列出所有请求。
 * 长按会话可删除或置顶/取消置顶；长按前两种入口行可以关掉，关掉后记在 SP 里以后不再显示。
 */
public class ChatNormalRecyclerAdapter extends RecyclerView.Adapter<ChatNormalRecyclerAdapter.SessionViewHolder> {
    /**
     * View types only steer binding; onCreateViewHolder inflates the same layout for all of them.
     */
    private static final int TYPE_SPREAD = 1;
    private static final int TYPE_ZHIXUN = 2;
    private static final int TYPE_REQUESTS = 3;
    private static final int TYPE_SESSION = 4;

    /** 会话对象 id 为这几个值时是本地生成的通知会话（见 MessageService），不是聊天对象 */
    private static final String SYSTEM_UID = "0";
    private static final String LIKE_UID = "1";
    private static final String VISITOR_UID = "3";

    /**
     * Each count is 0 or 1, and each one shifts every later position by that amount.
     */
    public int xiaozhenaiCount = 0;
    public int zhixunCount = 0;

    private final Activity activity;
    private final ChatToUserRecorderDao recorderDao;
    /**
     * The list starts empty so getItemCount works before setSessions is called.
     */
    private List<ChatToUserRecorder> sessions = new ArrayList<>();
    private boolean hasRequests = false;
    private List<ChatToUserRecorder> requests = new ArrayList<>();
    /**
     * A single flag for the one summary row, flipped on each click of that row.
     */
    private boolean requestsExpanded = false;
    private UserInfo userInfo;
    private FindImage spreadInfo;

    public ChatNormalRecyclerAdapter(Activity activity) {
        this.activity = activity;
        recorderDao = new ChatToUserRecorderDao(activity);
    }

    /**
     * userInfo 为 null 时不显示牵线咨询行，spreadInfo 为 null 时不显示推广行。
     */
    public void setHeaderData(UserInfo userInfo, FindImage spreadInfo) {
        this.userInfo = userInfo;
        this.spreadInfo = spreadInfo;
        // spreadInfo alone decides the spread row; the pull_wire row also needs a non-empty
        // pull_wire.
        xiaozhenaiCount = spreadInfo != null ? 1 : 0;
        zhixunCount = userInfo != null && !ToastUtils.isEmpty(userInfo.getPull_wire()) ? 1 : 0;
        notifyDataSetChanged();
    }

    /**
     * hasRequests 为 true 时会话列表第一项按“缘分请求”汇总行显示，requests 是全部请求。
     * 列表按引用保存，调用方负责刷新。
     */
    public void setSessionData(boolean hasRequests, List<ChatToUserRecorder> requests) {
        this.hasRequests = hasRequests;
        // A null list becomes an empty one, so bindRequests never hands null to the nested
        // adapter.
        this.requests = requests != null ? requests : new ArrayList<ChatToUserRecorder>();
    }

    /**
     * 列表按引用保存，调用方修改后自己 notify。
     */
    public void setSessions(List<ChatToUserRecorder> sessions) {
        this.sessions = sessions;
    }

    @Override
    public int getItemCount() {
        // Example: one spread row, one pull_wire row and 5 sessions give 7 rows.
        return xiaozhenaiCount + zhixunCount + sessions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // In the same example, position 0 is the spread row and 1 is the pull_wire row. Position 2
        // is the request summary if hasRequests is set, and position 4 maps to sessions.get(2).
        if (position < xiaozhenaiCount) {
            return TYPE_SPREAD;
        }
        if (position < xiaozhenaiCount + zhixunCount) {
            return TYPE_ZHIXUN;
        }
        if (hasRequests && position == xiaozhenaiCount + zhixunCount) {
            return TYPE_REQUESTS;
        }
        return TYPE_SESSION;
    }

    /**
     * Home_XX_Fragment 打开了 stable ids：入口行用固定的负数，会话用数据库主键 ctid。
     */
    @Override
    public long getItemId(int position) {
        switch (getItemViewType(position)) {
            case TYPE_SPREAD:
                // The fixed negative ids keep the entry rows stable across rebinds. The request
                // summary row takes the ctid of the first session.
                return -2;
            case TYPE_ZHIXUN:
                return -3;
            default:
                return sessions.get(position - xiaozhenaiCount - zhixunCount).getCtid();
        }
    }

    @Override
    public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_session, parent, false);
        return new SessionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SessionViewHolder holder, int position) {
        // 复用的行先恢复成普通会话的样子
        holder.requestList.setVisibility(View.GONE);
        holder.timeText.setText("");
        // Otherwise a pinned row's grey background and an earlier long-press would carry over to a
        // reused holder. Hiding requestList above is also how the summary row collapses.
        holder.container.setBackgroundColor(Color.WHITE);
        holder.container.setOnLongClickListener(null);
        showUnread(holder, 0);
        switch (getItemViewType(position)) {
            case TYPE_SPREAD:
                bindSpread(holder);
                break;
            case TYPE_ZHIXUN:
                bindZhixun(holder);
                break;
            case TYPE_REQUESTS:
                bindRequests(holder, sessions.get(position - xiaozhenaiCount - zhixunCount));
                break;
            default:
                bindSession(holder, sessions.get(position - xiaozhenaiCount - zhixunCount));
                break;
        }
    }

    /**
     * 推广的 App：图标、名称、简介，点击打开下载页。
     */
    private void bindSpread(SessionViewHolder holder) {
        // Captured in a final local, so the click still sends this info if spreadInfo is cleared
        // later.
        final FindImage info = spreadInfo;
        GlideImageLoader.getInstance().loadImageCropped(activity, info.getApp_icon(), holder.avatar);
        holder.nameText.setText(info.getApp_name());
        holder.contentText.setText(info.getApp_desc());
        holder.container.setOnClickListener(v -> {
            Intent intent = new Intent(activity, SheQu_XZA_Activity.class);
            intent.putExtra("info", info);
            activity.startActivity(intent);
        });
        holder.container.setOnLongClickListener(v -> {
            showCloseDialog("jdx_xiazaixiaozhenai");
            return true;
        });
    }

    /**
     * 牵线咨询入口，内容和“我的”页的资讯入口相同，点击打开资讯页。
     */
    private void bindZhixun(SessionViewHolder holder) {
        // Bound only when zhixunCount is 1, which setHeaderData allows only for a non-null
        // userInfo.
        GlideImageLoader.getInstance().loadImageCropped(activity, userInfo.getPull_wire_img(), holder.avatar);
        holder.nameText.setText(userInfo.getPull_wire_title());
        holder.contentText.setText(userInfo.getPull_wire_text());
        holder.container.setOnClickListener(v -> activity.startActivity(new Intent(activity, SheQu_ZhiXunActivity.class)));
        holder.container.setOnLongClickListener(v -> {
            showCloseDialog("jdx_zhixun");
            return true;
        });
    }

    /**
     * 长按入口行时确认关闭：SP 键加上当前用户 uid 记为已关闭（Home_XX_Fragment 按同样的键决定是否再显示）。
     */
    private void showCloseDialog(final String spKey) {
        // Mode 2 is passed to the dialog. Only a result of 1 closes the row; any other result
        // leaves it.
        new DialogHelper(activity, 1).showTopDialog(2, (int selected) -> {
            if (selected != 1) {
                return;
            }
            // Example: the key jdx_zhixun and uid 42 store "1" under jdx_zhixun42.
            SpUtils.put(activity, spKey + UserInfoHelper.getCurrentUser(activity).getUid(), "1");
            // Any key other than jdx_zhixun is treated as the spread row.
            if (spKey.equals("jdx_zhixun")) {
                userInfo = null;
                zhixunCount = 0;
            } else {
                spreadInfo = null;
                xiaozhenaiCount = 0;
            }
            // A full refresh is needed because removing a header row shifts every later position.
            notifyDataSetChanged();
        });
    }

    /**
     * “缘分请求”汇总行：显示最新一条请求，角标是全部请求的未读数；点击展开或收起请求列表。
     */
    private void bindRequests(SessionViewHolder holder, ChatToUserRecorder latest) {
        GlideImageLoader.getInstance().loadImageCropped(activity, latest.getChatTouid_logo(), holder.avatar);
        holder.nameText.setText("缘分请求");
        holder.contentText.setText(latest.getChatTouid_name() + "：" + latest.getContent());
        holder.timeText.setText(TimeUtil.formatRelativeTime(latest.getAddtime()));
        showUnread(holder, latest.getNum());
        // When collapsed nothing is done here, because onBindViewHolder has already hidden the
        // list.
        if (requestsExpanded) {
            holder.requestAdapter.setRecorders(requests);
            holder.requestAdapter.notifyDataSetChanged();
            holder.requestList.setVisibility(View.VISIBLE);
        }
        holder.container.setOnClickListener(v -> {
            requestsExpanded = !requestsExpanded;
            // Rebinding only this row applies the new expanded state through the branch above.
            notifyItemChanged(holder.getAdapterPosition());
        });
    }

    private void bindSession(SessionViewHolder holder, final ChatToUserRecorder recorder) {
        String uid = recorder.getChatToUserId();
        // Rows without a logo fall back to the launcher icon.
        if (ToastUtils.isEmpty(recorder.getChatTouid_logo())) {
            // 系统、喜欢、访客通知没有头像
            GlideImageLoader.getInstance().loadResourceImage(activity, R.mipmap.ic_launcher, holder.avatar);
        } else {
            GlideImageLoader.getInstance().loadImageCropped(activity, recorder.getChatTouid_logo(), holder.avatar);
        }
        holder.nameText.setText(recorder.getChatTouid_name());
        holder.contentText.setText(recorder.getContent());
        holder.timeText.setText(TimeUtil.formatRelativeTime(recorder.getAddtime()));
        // Both counters add up for the badge; for example, num 3 and new_num 2 show 5.
        showUnread(holder, recorder.getNum() + recorder.getNew_num());
        // 置顶的会话用浅灰底色区分
        if (recorder.getSbxydzd() == 1) {
            holder.container.setBackgroundColor(Color.parseColor("#F7F7F7"));
        }
        holder.container.setOnClickListener(v -> openSession(recorder));
        holder.container.setOnLongClickListener(v -> {
            // The dialog mode is 1 for a pinned session and 0 otherwise. A result of 1 deletes the
            // session, 4 toggles pinning, and any other result does nothing.
            new DialogHelper(activity, 1).showTopDialog(recorder.getSbxydzd() == 1 ? 1 : 0, (int selected) -> {
                if (selected == 1) {
                    deleteSession(recorder);
                } else if (selected == 4) {
                    toggleTop(recorder);
                }
            });
            return true;
        });
    }

    private void showUnread(SessionViewHolder holder, int count) {
        if (count > 0) {
            // Counts above 99 are capped in the text, so 150 shows 99+; zero or a negative count
            // hides the badge.
            holder.numText.setText(count > 99 ? "99+" : String.valueOf(count));
            holder.numText.setVisibility(View.VISIBLE);
        } else {
            holder.numText.setVisibility(View.GONE);
        }
    }

    /**
     * 通知类会话打开对应页面并清掉未读；普通会话进入聊天页（聊天页自己清未读）。
     */
    private void openSession(ChatToUserRecorder recorder) {
        Class<?> target;
        // The ids 0, 1 and 3 open their notification pages. Any other id opens a chat and returns
        // before the unread reset below.
        switch (recorder.getChatToUserId()) {
            case SYSTEM_UID:
                target = MessageSystemActivity.class;
                break;
            case LIKE_UID:
                target = Mine_LoveMeActivity.class;
                break;
            case VISITOR_UID:
                target = Mine_FangKeActivity.class;
                break;
            default:
                ChatMessage message = new ChatMessage();
                message.setTo_uid(recorder.getChatToUserId());
                message.setTouid_logo(recorder.getChatTouid_logo());
                message.setTouid_name(recorder.getChatTouid_name());
                message.setTo_vip(recorder.getIsvip());
                ToastUtils.startChat(activity, message);
                return;
        }
        // Unread is cleared only when some exists, which skips the write and the broadcast
        // otherwise. The update is saved before TAG_XIANSHINUMBER tells listeners to recount.
        if (recorder.getNum() + recorder.getNew_num() > 0) {
            recorder.setNum(0);
            recorder.setNew_num(0);
            recorderDao.update(recorder);
            notifyDataSetChanged();
            EventBus.getDefault().post("", "TAG_XIANSHINUMBER");
        }
        activity.startActivity(new Intent(activity, target));
    }

    /**
     * 删除会话和双方的聊天记录。
     */
    private void deleteSession(ChatToUserRecorder recorder) {
        String belongUid = recorder.getBelong_uid();
        String chatUid = recorder.getChatToUserId();
        // Deletes the session row by owner and peer, then deletes the messages in both directions,
        // using one statement with its arguments swapped.
        recorderDao.execSql("delete FROM t_chatToUserRecorder WHERE belong_uid = ? and chat_to_uid = ?", new String[]{belongUid, chatUid});
        ChatMessageDao chatMessageDao = new ChatMessageDao(activity);
        String delSql = "delete from t_chatMessage where from_uid = ? and to_uid = ?";
        chatMessageDao.execSql(delSql, new String[]{belongUid, chatUid});
        chatMessageDao.execSql(delSql, new String[]{chatUid, belongUid});
        // sessions is the caller's list, so this removal also changes the caller's data.
        sessions.remove(recorder);
        notifyDataSetChanged();
        EventBus.getDefault().post("", "TAG_XIANSHINUMBER");
    }

    /**
     * 置顶标记 sbxydzd 在 1 和 0 之间切换后，让 Home_XX_Fragment 按新顺序重新加载。
     */
    private void toggleTop(ChatToUserRecorder recorder) {
        // Nothing is notified locally, so the row looks unchanged until the TAG_MSG reload
        // arrives.
        recorder.setSbxydzd(recorder.getSbxydzd() == 1 ? 0 : 1);
        recorderDao.update(recorder);
        EventBus.getDefault().post("", "TAG_MSG");
    }

    /**
     * An inner class, so the constructor can reach activity. Every holder builds its own nested
     * request list and adapter, which are used only when the holder is bound as the summary row.
     */
    class SessionViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView avatar;
        TextView nameText;
        TextView contentText;
        TextView timeText;
        TextView numText;
        RecyclerView requestList;
        ChatNormalHeadAdapter requestAdapter;

        SessionViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_item);
            avatar = (ImageView) itemView.findViewById(R.id.iv_head);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            numText = (TextView) itemView.findViewById(R.id.tv_num);
            requestList = (RecyclerView) itemView.findViewById(R.id.recyclerview_head);
            requestList.setLayoutManager(new LinearLayoutManager(activity));
            requestAdapter = new ChatNormalHeadAdapter(activity);
            requestList.setAdapter(requestAdapter);
        }
    }
}
