/*
 * Carries the data for one item_nmb_frjz row of type 2: three ints, a title, a head_img string and
 * a content string. Each accessor reads or writes one field directly.
 */
package com.belbetro.jianduixiang.adapter.base.modeview;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.base.ViewItem;

import java.io.Serializable;

public class SheQu_Item2 implements Serializable, ViewItem<SheQu_Item2> {

    /**
     * bgimg, img and img2 are plain ints passed through unchanged, while head_img below is a
     * string.
     */
    int bgimg;
    int img;
    int img2;
    String title;
    String head_img;
    /**
     * The constructor does not take content, so getContent returns null for a freshly built item
     * until setContent runs.
     */
    String content;

    public SheQu_Item2(int bgimg, int img, int img2, String title, String head_img) {
        this.bgimg = bgimg;
        this.img = img;
        this.img2 = img2;
        this.title = title;
        this.head_img = head_img;
    }

    public int getBgimg() {
        return bgimg;
    }

    public String getContent() {
        return content;
    }

    public String getHead_img() {
        return head_img;
    }

    public int getImg() {
        return img;
    }

    public int getImg2() {
        return img2;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getViewType() {
        return R.layout.item_nmb_frjz;
    }

    @Override
    public SheQu_Item2 getdata() {
        return this;
    }

    @Override
    public int gettype() {
        // No other item in this package returns 2.
        return 2;
    }

    public void setBgimg(int bgimg) {
        this.bgimg = bgimg;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public void setImg2(int img2) {
        this.img2 = img2;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
