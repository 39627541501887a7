/*
 * Footer row item: it reports the item_foot layout as its view type and 9 as its type code, which
 * BaseRecyclerAdapter uses to route it through AppHelper.updateFooter.
 */
package com.belbetro.jianduixiang.adapter.base;

import com.belbetro.jianduixiang.R;

import java.io.Serializable;

public class FootBean implements Serializable,ViewItem<FootBean> {
    String text;

    public String getText() {
        return text;
    }

    @Override
    public int getViewType() {
        return R.layout.item_foot;
    }

    @Override
    public FootBean getdata() {
        return this;
    }

    @Override
    public int gettype() {
        // 9 is the code BaseRecyclerAdapter checks to treat this item as a footer.
        return 9;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "FootBean{" +
                "text='" + text + '\'' +
                '}';
    }
}
