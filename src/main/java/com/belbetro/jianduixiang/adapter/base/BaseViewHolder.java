/*
 * Row holder for BaseRecyclerAdapter that caches child views by id in a SparseArray, so each
 * findViewById runs once per holder. It also offers a visibility toggle.
 */
package com.belbetro.jianduixiang.adapter.base;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    SparseArray<View> views;
    View itemView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        views = new SparseArray<>();
    }


    public void setVisible(int viewId,boolean changeVisible){
        View view = getView(viewId);
        // Ids without a matching view are ignored; false hides with GONE, which frees the space.
        if (view!=null) {
            view.setVisibility(changeVisible?View.VISIBLE:View.GONE);
        }
    }

    public <T extends View> T getView(int viewId){
        View view = views.get(viewId);
        if (view==null) {
            view = itemView.findViewById(viewId);
            views.put(viewId,view);
        }
        return (T) view;
    }
}
