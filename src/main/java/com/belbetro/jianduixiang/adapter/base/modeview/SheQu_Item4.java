/*
 * A stateless row with no fields: it tells a ViewItem consumer to use item_nmb_huati_biaoti with
 * type 4, the same type TC_Item4 reports.
 */
package com.belbetro.jianduixiang.adapter.base.modeview;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.base.ViewItem;

import java.io.Serializable;

public class SheQu_Item4 implements Serializable, ViewItem<SheQu_Item4> {

    @Override
    public int getViewType() {
        return R.layout.item_nmb_huati_biaoti;
    }

    @Override
    public SheQu_Item4 getdata() {
        return this;
    }

    @Override
    public int gettype() {
        return 4;
    }
}
