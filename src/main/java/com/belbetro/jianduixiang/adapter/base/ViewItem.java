package com.belbetro.jianduixiang.adapter.base;

/**
 * Row contract: getViewType supplies the layout id, gettype a category code, getdata the payload.
 */
public interface ViewItem<T> {

    public int getViewType();

    public T getdata();

    public int gettype();
}
