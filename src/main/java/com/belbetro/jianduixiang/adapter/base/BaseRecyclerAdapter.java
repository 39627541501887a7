/*
 * Generic RecyclerView adapter over ViewItems. Each item's getViewType() returns a layout resource
 * id that serves directly as the view type, so onCreateViewHolder inflates that layout into a
 * BaseViewHolder. Binding is delegated to the supplied ItemBinder. Items whose gettype() is 9,
 * such as FootBean, first go through AppHelper.updateFooter.
 */
package com.belbetro.jianduixiang.adapter.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class BaseRecyclerAdapter<T extends ViewItem> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Replaced by the constructor argument, so the adapter reads the caller's list directly.
     */
    List<T> items = new ArrayList<>();
    Activity activity;
    ItemBinder binder;
    public BaseRecyclerAdapter(Activity activity, List<T> items, ItemBinder binder) {
        this.items=items;
        this.activity=activity;
        this.binder = binder;
    }

    public ViewItem getItem(int position){
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int i) {
        ViewItem item=items.get(i);
        // The footer update happens before the binder runs, and the binder is still called for
        // footer items.
        if (item.gettype()==9) {
            AppHelper.updateFooter(baseViewHolder,item);
        }
        binder.bind(baseViewHolder, item, i);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {
        // The view type is a layout id, so it is passed straight to inflate.
        View inflate = LayoutInflater.from(activity).inflate(viewtype, viewGroup, false);
        BaseViewHolder holder=new BaseViewHolder(inflate);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }
}
