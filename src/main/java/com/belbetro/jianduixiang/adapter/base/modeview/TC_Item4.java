/*
 * Carries no data: each instance stands for one item_home4 row with type 4, the same type
 * SheQu_Item4 reports, and getdata returns the instance.
 */
package com.belbetro.jianduixiang.adapter.base.modeview;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.base.ViewItem;

import java.io.Serializable;

public class TC_Item4 implements Serializable, ViewItem<TC_Item4> {


    @Override
    public int getViewType() {
        return R.layout.item_home4;
    }

    @Override
    public TC_Item4 getdata() {
        return this;
    }

    @Override
    public int gettype() {
        return 4;
    }
}
