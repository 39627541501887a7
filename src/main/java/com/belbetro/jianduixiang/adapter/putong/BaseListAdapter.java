/*
 * Generic BaseAdapter that binds a list to rows built from one layout resource. For each row,
 * getView asks ItemHolder.get for a holder that matches the position and the recycled view. It
 * then passes that holder and the item at that position to the subclass's convert and returns the
 * holder's view. Subclasses supply only convert. The list is held by reference, not copied, so
 * count and items read whatever it holds at call time.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belbetro.jianduixiang.adapter.ItemHolder;

import java.util.List;

/**
 * 列表Adapter抽象类,可以自定义Item布局
 */

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;
    protected final int layoutRes;

    public BaseListAdapter(Context context, List<T> items, int layoutRes) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutRes = layoutRes;
    }

    /**
     * 创建ViewHolder方法
     */
    private ItemHolder createViewHolder(final int position, final View convertView, final ViewGroup parent) {
        final ItemHolder hodler = ItemHolder.get(context, convertView, parent, layoutRes, position);
        return hodler;
    }

    /**
     * 转换函数
     */
    public abstract void convert(ItemHolder holder, T data);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(final int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(final int i) {
        // The position doubles as the id, so an id follows the slot, not the item, when the list
        // changes.
        return i;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final ItemHolder holder = createViewHolder(position, convertView, parent);
        // convert runs on every call, including for recycled views, so it must set every field of
        // the row it draws.
        convert(holder, getItem(position));
        return holder.getConvertView();
    }
}
