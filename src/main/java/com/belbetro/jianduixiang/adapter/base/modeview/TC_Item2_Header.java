/*
 * A header row with no state: it maps to item_home2_header_jinxuan with type 0, which SheQu_Item0
 * also uses, and returns itself from getdata.
 */
package com.belbetro.jianduixiang.adapter.base.modeview;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.base.ViewItem;

import java.io.Serializable;

public class TC_Item2_Header implements Serializable, ViewItem<TC_Item2_Header> {

    @Override
    public int getViewType() {
        return R.layout.item_home2_header_jinxuan;
    }

    @Override
    public TC_Item2_Header getdata() {
        return this;
    }

    @Override
    public int gettype() {
        return 0;
    }
}
