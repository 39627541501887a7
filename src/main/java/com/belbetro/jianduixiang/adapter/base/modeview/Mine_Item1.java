/*
 * Holds one list row made of an int img, a title and a status. The constructor sets all three and
 * the setters can replace them. It reports layout item_mine_list and type 1 to whatever consumes
 * ViewItem.
 */
package com.belbetro.jianduixiang.adapter.base.modeview;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.base.ViewItem;

import java.io.Serializable;

public class Mine_Item1 implements Serializable, ViewItem<Mine_Item1> {

    int img;
    String title;
    String status;

    public Mine_Item1(int img, String title, String status) {
        this.img = img;
        this.title = title;
        this.status = status;
    }

    public int getImg() {
        return img;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getViewType() {
        return R.layout.item_mine_list;
    }

    @Override
    public Mine_Item1 getdata() {
        return this;
    }

    @Override
    public int gettype() {
        // Type 1 is also returned by several other items in this package, so this number alone
        // does not single out this class.
        return 1;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Prints all three fields; a null title or status appears as the text null.
        return "Mine_Item1{" +
                "img=" + img +
                ", title='" + title + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
