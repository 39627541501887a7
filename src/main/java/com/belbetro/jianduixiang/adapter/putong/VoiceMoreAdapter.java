/*
 * Binds ChatMore entries to grid cells with an icon, a text and a second marker icon, and shows
 * the marker only on the entry whose position equals the static
 * ChatBoard_Voice_Activity.voiceVolume. A tap moves the marker to the tapped cell, stores its
 * position back into that static field, calls the SingleCallback with "1" and posts the position
 * under TAG_SEND_BIANSHENG. The selection is therefore shared through the static field rather than
 * kept here.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.hudong.ChatBoard_Voice_Activity;
import com.belbetro.jianduixiang.entity.ChatMore;
import com.belbetro.jianduixiang.utils.SingleCallback;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;

public class VoiceMoreAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<ChatMore> items;
    SingleCallback listener;
    /**
     * The marker view last made visible, either by binding the selected cell or by a tap. A tap
     * hides it before showing its own marker.
     */
    ImageView selectedIcon;

    public VoiceMoreAdapter(Activity activity, ArrayList<ChatMore> items, SingleCallback listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final VoiceMoreHolder holder;
        if (convertView == null) {
            holder = new VoiceMoreHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.more_gridview1, null);
            holder.label = (TextView) convertView.findViewById(R.id.gridview_txt);
            holder.icon = (ImageView) convertView.findViewById(R.id.gridview_img);
            holder.altIcon = (ImageView) convertView.findViewById(R.id.gridview_img1);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_more);
            convertView.setTag(holder);
        } else {
            holder = (VoiceMoreHolder) convertView.getTag();
        }
        ChatMore more = items.get(position);
        holder.icon.setImageResource(more.getMore());
        // Binding re-derives the marker from the static value each time. For example, a
        // voiceVolume of 2 makes only the cell at position 2 show the marker, and that cell's
        // marker is recorded in selectedIcon.
        if (ChatBoard_Voice_Activity.voiceVolume == position) {
            selectedIcon = holder.altIcon;
            holder.altIcon.setVisibility(View.VISIBLE);
        } else {
            holder.altIcon.setVisibility(View.GONE);
        }
        holder.label.setText(items.get(position).getText());

        final VoiceMoreHolder captured = holder;
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // selectedIcon is null until some cell has been bound as selected or tapped, hence
                // the check.
                if (selectedIcon != null) {
                    selectedIcon.setVisibility(View.GONE);
                }
                selectedIcon = captured.altIcon;
                selectedIcon.setVisibility(View.VISIBLE);
                // The position is stored before the callback and the post, so handlers that read
                // voiceVolume see the new value.
                ChatBoard_Voice_Activity.voiceVolume = position;
                listener.onResult("1");
                EventBus.getDefault().post(position,"TAG_SEND_BIANSHENG");
            }
        });

        return convertView;
    }

    class VoiceMoreHolder {
        LinearLayout container;
        ImageView icon, altIcon;
        TextView label;
    }
}
