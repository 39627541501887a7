/*
 * A serializable list item that renders with the item_vertical2 layout, returns itself as its own
 * data and always reports the fixed type code 2.
 */
package com.belbetro.jianduixiang.adapter.base.modeview;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.base.ViewItem;

import java.io.Serializable;

public class ZhengHunQiangP implements Serializable, ViewItem<ZhengHunQiangP> {

    @Override
    public int getViewType() {
        return R.layout.item_vertical2;
    }

    @Override
    public ZhengHunQiangP getdata() {
        return this;
    }

    @Override
    public int gettype() {
        return 2;
    }
}
