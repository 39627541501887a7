/*
 * Holds one topic's fields for display and serialization; there are no setters, so values come
 * from deserialization or from code in the same package.
 */
package com.belbetro.jianduixiang.adapter.base.modeview;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.base.ViewItem;

import java.io.Serializable;

/**
 * Anonymous board (匿名吧) topic from community/pageIndex ("anonymous"), filled by Gson: topic id,
 * title, description, cover image and number of participants. Shown as a type 5 row in the
 * community page and offered as a topic when publishing.
 */
public class AnonymityBar implements Serializable, ViewItem<AnonymityBar> {

    String id;
    String title;
    String content;
    String head;
    String sum;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getHead() {
        return head;
    }

    public String getSum() {
        return sum;
    }

    @Override
    public int getViewType() {
        // getViewType returns a layout id, while gettype returns the small code 5 used to mark the
        // row kind.
        return R.layout.item_nmb_content;
    }

    @Override
    public AnonymityBar getdata() {
        // Returns itself, so the row binder gets this same object back as its data.
        return this;
    }

    @Override
    public int gettype() {
        return 5;
    }

    @Override
    public String toString() {
        // Prints all five fields for logging, with nulls shown as null.
        return "AnonymityBar{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", head='" + head + '\'' +
                ", sum='" + sum + '\'' +
                '}';
    }
}
