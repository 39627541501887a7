/*
 * Lists replies, each as a name line and an emoji-capable content line. getView reuses rows via a
 * holder and writes the nickname followed by a colon. The content line shows the reply text with a
 * trailing full stop, or a fixed voice placeholder in a separate colour when the reply carries a
 * non-empty voice field. getItem returns null and getItemId returns 0 for every position, so
 * callers must index into the list they passed in.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.HuiFu;
import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

/**
 * 回复列表适配器
 */

public class ReplyAdapter extends BaseAdapter {

    private List<HuiFu> replies;
    private LayoutInflater inflater;
    private Context context;

    /**
     * The reply list is kept by reference, and the inflater is created once here for all rows.
     */
    public ReplyAdapter(Context context, List<HuiFu> ls) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.replies = ls;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReplyViewHolder holder = null;
        HuiFu reply = replies.get(position);
        View itemView = null;
        if (convertView == null) {
            holder = new ReplyViewHolder();
            itemView = inflater.inflate(R.layout.list_item, null);
            holder.nameView = (TextView) itemView.findViewById(R.id.name);
            // EmojiconTextView lets the emoji library render emoji found in the reply text.
            holder.contentView = (EmojiconTextView) itemView.findViewById(R.id.content);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ReplyViewHolder) convertView.getTag();
        }
        holder.nameView.setText(reply.getNack_name() + ":");
        // A null or empty voice value marks a text reply; for example, content "hi" is shown as
        // "hi。". Any other voice value replaces the text with the placeholder label and sets the
        // blue text colour.
        if (reply.getContent().getVoice() == null || reply.getContent().getVoice().equals("")) {
            holder.contentView.setText(reply.getContent().getContent() + "。");
        } else {
            holder.contentView.setText("[语音]");
            holder.contentView.setTextColor(Color.parseColor("#82CEFF"));
        }
        return itemView;
    }

    public final class ReplyViewHolder {
        public TextView nameView;
        public EmojiconTextView contentView;
    }
}
