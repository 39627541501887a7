/*
 * Adds head_img and sign_time, both defaulting to an empty string, on top of the fields inherited
 * from Resources. It presents the result as an item_home row of type 3.
 */
package com.belbetro.jianduixiang.adapter.base.modeview;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.base.ViewItem;
import com.belbetro.jianduixiang.entity.Resources;

import java.io.Serializable;

/**
 * Because it extends Resources, an instance can be passed wherever a Resources is expected, as
 * well as being used as a ViewItem.
 */
public class TC_Item3 extends Resources implements Serializable, ViewItem<TC_Item3> {


    String head_img = "";
    String sign_time = "";

    public String getHead_img() {
        return head_img;
    }

    public String getSign_time() {
        return sign_time;
    }

    @Override
    public int getViewType() {
        return R.layout.item_home;
    }

    @Override
    public TC_Item3 getdata() {
        return this;
    }

    @Override
    public int gettype() {
        return 3;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public void setSign_time(String sign_time) {
        this.sign_time = sign_time;
    }
}
