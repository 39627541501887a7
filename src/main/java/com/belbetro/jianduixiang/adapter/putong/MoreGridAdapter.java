/*
 * Binds a list of ChatMore entries to grid cells, each showing an icon and a label, and reuses
 * inflated cells through a ViewHolder kept in the view's tag. A tap on a cell first calls the
 * supplied SingleCallback with "1", then posts an int on the default EventBus under the tag
 * TAG_SEND_YOUXI, the value picked by the cell's position.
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
import com.belbetro.jianduixiang.entity.ChatMore;
import com.belbetro.jianduixiang.utils.SingleCallback;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 更多
 */

public class MoreGridAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<ChatMore> items;
    SingleCallback listener;

    public MoreGridAdapter(Activity activity, ArrayList<ChatMore> items, SingleCallback listener) {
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
        // The id is just the position, so the id of an item changes whenever the list order
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the layout params declared on the layout's root
            // are not applied to the cell.
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.more_gridview, null);

            holder.text = (TextView) convertView.findViewById(R.id.gridview_txt);
            holder.icon = (ImageView) convertView.findViewById(R.id.gridview_img);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_more);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getMore yields a drawable resource id, which is handed straight to setImageResource.
        int i = items.get(position).getMore();
        holder.icon.setImageResource(i);
        holder.text.setText(items.get(position).getText());

        // A new listener is set on every bind because a recycled cell would otherwise keep the
        // listener, and so the position, of the item it showed before.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResult("1");
                // Positions map to posted values as 0 to 1, 1 to 2, 2 to 3, 3 to 7 and 4 to 6; a
                // tap at position 5 or beyond still fires the callback but posts nothing.
                switch (position) {
                    case 0:
                        EventBus.getDefault().post(1, "TAG_SEND_YOUXI");
                        break;
                    case 1:
                        EventBus.getDefault().post(2, "TAG_SEND_YOUXI");
                        break;
                    case 2:
                        EventBus.getDefault().post(3, "TAG_SEND_YOUXI");
                        break;
                    case 3:
                        EventBus.getDefault().post(7, "TAG_SEND_YOUXI");
                        break;
                    case 4:
                        EventBus.getDefault().post(6, "TAG_SEND_YOUXI");
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        LinearLayout container;
        TextView text;
        ImageView icon;
    }
}
