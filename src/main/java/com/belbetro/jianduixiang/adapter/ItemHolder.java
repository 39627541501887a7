/*
 * Wraps one inflated row view for list adapters. When no recycled view is given, get() inflates a
 * new root and stores the holder in the root's tag; otherwise it reads the holder back from that
 * tag. In both cases it records the position being bound. getView() looks up a child by id once
 * and caches it in a SparseArray.
 */
package com.belbetro.jianduixiang.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ItemHolder {
    private int position;
    private View root;
    private final SparseArray<View> views = new SparseArray<>();

    private ItemHolder(Context context, ViewGroup parent, int layoutId, int position) {
        root = LayoutInflater.from(context).inflate(layoutId,parent,false);
        root.setTag(this);
    }

    public static ItemHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder(context, parent, layoutId, position);
        } else {
            // A recycled convertView must come from this class, so its tag holds an ItemHolder;
            // any other tag makes this cast throw ClassCastException.
            holder = (ItemHolder) convertView.getTag();
        }
        // A reused holder would otherwise keep the position of the row it showed earlier.
        holder.position = position;// 更新访问的存储位置
        return holder;
    }

    public View getConvertView() {
        return root;
    }

    public int getPosition() {
        return position;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int resId) {
        View view = views.get(resId);
        if (view == null) {
            view = root.findViewById(resId);
            views.put(resId,view);
        }
        return (T) view;
    }
}
