/*
 * Shows a list of chat-partner records as rows with avatar, relative time, a joined
 * age/degree/distance line and name. A long press opens a delete dialog that removes the partner
 * record and their messages from the database, then updates the list. The accept button marks the
 * record with "0" on a background thread and opens the chat screen. The list comes from
 * setRecorders, and the adapter removes items from that same list object when one is deleted.
 */
package com.belbetro.jianduixiang.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.db.ChatMessageDao;
import com.belbetro.jianduixiang.db.ChatToUserRecorder;
import com.belbetro.jianduixiang.db.ChatToUserRecorderDao;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.TimeUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class ChatNormalHeadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 until setRecorders supplies a list.
     */
    private List<ChatToUserRecorder> recorders = new ArrayList<>();
    private Activity activity;
    /**
     * Used only by the accept button's background update; deleteRecorder builds its own DAO
     * instances.
     */
    private ChatToUserRecorderDao dbHelper;

    public ChatNormalHeadAdapter(Activity activity) {
        this.activity = activity;
        dbHelper = new ChatToUserRecorderDao(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ChatHeadViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recycler_head, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ChatHeadViewHolder) viewHolder, i);
    }

    private void bindItem(ChatHeadViewHolder viewHolder, int position) {
        // The listeners below keep this bind-time position; deleteRecorder's notifyDataSetChanged
        // rebinds rows so they capture current positions.
        final int p = position;
        ChatToUserRecorder recorder = recorders.get(p);
        // The image URL is a fixed host prefix followed by the stored logo path.
        String url = "https://images.example" + recorder.getChatTouid_logo();
        LogUtil.e("urlurlurl", "url=" + url);
        Glide.with(activity).load(url).into(viewHolder.avatar);
        // Long.valueOf throws NumberFormatException if addtime is not numeric, which would fail
        // the bind.
        viewHolder.timeText.setText(TimeUtil.formatRelativeTime(Long.valueOf(recorder.getAddtime())));
        ArrayList<String> list = new ArrayList<>();
        // Parts are collected in order (age with the "岁" suffix, degree, distance) and then joined
        // with a middle dot.
        ToastUtils.addItemWithSuffix(list, recorder.getAge(), "岁");
        ToastUtils.addItem(list, recorder.getDegree());
        ToastUtils.addItem(list, recorder.getDistance());
        String horizontalSpace = "·";
        viewHolder.ageText.setText(ToastUtils.joinWith(list, horizontalSpace));
        viewHolder.nameText.setText(recorder.getChatTouid_name());
        viewHolder.nameText.setTextColor(Color.parseColor("#333333"));
        viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A failure while opening the dialog is printed instead of crashing the long press
                // handler.
                try {
                    showDeleteDialog(p, recorder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true consumes the long press so it is not treated as a normal click.
                return true;
            }
        });
        viewHolder.avatar.setOnClickListener(v -> UserApi.fetchRid(activity, recorder.getChatToUserId()));
        viewHolder.acceptButton.setOnClickListener(v -> {
            // The flag is set on the shared object before the database write, and the chat opens
            // without waiting for that write to finish.
            recorder.setRecord("0");
            (new Thread(() -> dbHelper.update(recorder))).start();
            ChatMessage message = new ChatMessage();
            message.setTo_uid(recorder.getChatToUserId());
            message.setTouid_logo(recorder.getChatTouid_logo());
            message.setTouid_name(recorder.getChatTouid_name());
            message.setTo_vip(recorder.getIsvip());
            ToastUtils.startChat(activity, message);
        });
    }

    public void showDeleteDialog(int position, ChatToUserRecorder recorder) {
        final int p = position;
        DialogHelper dialogHelper = new DialogHelper(activity, 1);
        // Only selection 1 from the dialog leads to deletion; any other choice does nothing.
        dialogHelper.showTopDialog(2, (int selected) -> {
            if (selected == 1) {
                deleteRecorder(p, recorder);
            }
        });
    }

    private void deleteRecorder(int position, ChatToUserRecorder recorder) {
        ChatMessageDao chatMessageDao = new ChatMessageDao(activity);
        String delSql = "delete FROM t_chatToUserRecorder WHERE belong_uid = ? and chat_to_uid = ?";
        // Removes the single partner row for the pair (owner uid, partner uid).
        new ChatToUserRecorderDao(activity).execSql(delSql, new String[]{recorder.getBelong_uid(), recorder.getChatToUserId()});
        String delSql0 = "delete from t_chatMessage where from_uid = ? and to_uid = ?";
        // remove the messages in both directions
        chatMessageDao.execSql(delSql0, new String[]{recorder.getBelong_uid(), recorder.getChatToUserId()});
        chatMessageDao.execSql(delSql0, new String[]{recorder.getChatToUserId(), recorder.getBelong_uid()});
        // Skips the removal when the position no longer fits the list, for example after
        // setRecorders swapped in a shorter list. The full refresh below still runs.
        if (recorders.size() > position) {
            recorders.remove(position);
            this.notifyItemRemoved(position);
        }
        // A full refresh after notifyItemRemoved rebinds every row, so the captured positions
        // shift down past the removed item.
        this.notifyDataSetChanged();
        notifyNumberChanged();
    }

    private void notifyNumberChanged() {
        // Posts an empty payload under this tag so that subscribers registered for it can recount.
        EventBus.getDefault().post("", "TAG_XIANSHINUMBER");
    }

    @Override
    public int getItemCount() {
        return recorders.size();
    }

    /**
     * Keeps the caller's list by reference without notifying. The caller must trigger a refresh,
     * and deletions here also shrink the caller's list.
     */
    public void setRecorders(List<ChatToUserRecorder> list) {
        recorders = list;
    }

    class ChatHeadViewHolder extends RecyclerView.ViewHolder {
        LinearLayout acceptButton;
        LinearLayout container;
        ShapeableImageView avatar;
        EmojiconTextView nameText;
        TextView ageText;
        TextView timeText;

        /**
         * The casts must match the view types in item_recycler_head, or construction throws
         * ClassCastException.
         */
        public ChatHeadViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_chat_session_container);
            avatar = (ShapeableImageView) itemView.findViewById(R.id.iv_head);
            nameText = (EmojiconTextView) itemView.findViewById(R.id.tv_name);
            ageText = (TextView) itemView.findViewById(R.id.tv_age);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            acceptButton = (LinearLayout) itemView.findViewById(R.id.tv_accept);
        }
    }
}
