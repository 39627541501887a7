/*
 * Holds a title and an image string given to the constructor, and reports a fixed layout and the
 * type code 3.
 */
package com.belbetro.jianduixiang.adapter.base.modeview;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.base.ViewItem;

import java.io.Serializable;

/**
 * Community card for the hand-holding wall (牵手墙) or the popularity list (人气榜): the title picks
 * the card, img is the comma-separated list of preview images. Type 3, two cards share one row.
 */
public class SheQu_Item3 implements Serializable, ViewItem<SheQu_Item3> {

    String title;
    String img;

    public SheQu_Item3(String title, String img) {
        this.title = title;
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        // Returned as one string; splitting it at commas is left to the caller.
        return img;
    }

    @Override
    public int getViewType() {
        // Both cards use the same layout; only title and img differ.
        return R.layout.item_nmb_qsq;
    }

    @Override
    public SheQu_Item3 getdata() {
        return this;
    }

    @Override
    public int gettype() {
        return 3;
    }
}
