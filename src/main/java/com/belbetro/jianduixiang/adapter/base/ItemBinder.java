package com.belbetro.jianduixiang.adapter.base;

/**
 * Callback that BaseRecyclerAdapter calls to fill each row holder with its item.
 */
public interface ItemBinder<T> {

    public void bind(BaseViewHolder holder, ViewItem item, int position);
}
