/*
 * Wraps a list of FindImage entries as one banner row, using layout item_nmb_banner and type 0.
 * The list is stored and returned as given, so the caller and this item share the same instance.
 */
package com.belbetro.jianduixiang.adapter.base.modeview;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.base.ViewItem;
import com.belbetro.jianduixiang.entity.FindImage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 轮播图
 */
public class SheQu_Item0 implements Serializable, ViewItem<SheQu_Item0> {
    ArrayList<FindImage> lunbo;

    public SheQu_Item0(ArrayList<FindImage> lunbo) {
        this.lunbo = lunbo;
    }

    public ArrayList<FindImage> getLunbo() {
        return lunbo;
    }

    @Override
    public int getViewType() {
        return R.layout.item_nmb_banner;
    }

    @Override
    public SheQu_Item0 getdata() {
        return this;
    }

    @Override
    public int gettype() {
        // Type 0 is also what TC_Item2_Header reports.
        return 0;
    }

    public void setLunbo(ArrayList<FindImage> lunbo) {
        this.lunbo = lunbo;
    }
}
