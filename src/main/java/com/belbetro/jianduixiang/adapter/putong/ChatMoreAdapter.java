/*
 * Binds a list of ChatMore entries into grid cells, each showing an icon resource and a text
 * label, and turns a tap on a cell into an EventBus post. The post carries only the cell position
 * under the tag TAG_SEND_HUDONG, so the subscriber must use the same list order to know which
 * entry was chosen.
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

import org.simple.eventbus.EventBus;

import java.util.ArrayList;

public class ChatMoreAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<ChatMore> items;

    public ChatMoreAdapter(Activity activity, ArrayList<ChatMore> items) {
        this.activity = activity;
        this.items = items;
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

        MoreHolder holder;
        // Child views are looked up and cached in a MoreHolder only when a new cell is inflated; a
        // recycled view gets its holder back from its tag.
        if (convertView == null) {
            holder = new MoreHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.more_gridview, null);
            holder.label = (TextView) convertView.findViewById(R.id.gridview_txt);
            holder.icon = (ImageView) convertView.findViewById(R.id.gridview_img);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_more);
            convertView.setTag(holder);
        } else {
            holder = (MoreHolder) convertView.getTag();
        }
        ChatMore more = items.get(position);
        holder.icon.setImageResource(more.getMore());
        holder.label.setText(items.get(position).getText());
        
        // A new listener is set on every bind, so a recycled cell posts its current position
        // rather than the position it was first built for.
        holder.container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(position, "TAG_SEND_HUDONG");
			}
		});
        
        return convertView;
    }

    class MoreHolder {
    	LinearLayout container;
        ImageView icon;
        TextView label;
    }
}
