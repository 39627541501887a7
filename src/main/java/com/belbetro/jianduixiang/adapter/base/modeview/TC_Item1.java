/*
 * Holds no data; each instance maps to layout item_home_header and type 1, and getdata hands back
 * the instance itself.
 */
package com.belbetro.jianduixiang.adapter.base.modeview;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.base.ViewItem;

import java.io.Serializable;

public class TC_Item1 implements Serializable, ViewItem<TC_Item1> {


    @Override
    public int getViewType() {
        return R.layout.item_home_header;
    }

    @Override
    public TC_Item1 getdata() {
        return this;
    }

    @Override
    public int gettype() {
        return 1;
    }
}
