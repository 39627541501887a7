/*
 * Keeps three strings that are set once in the constructor and read through getters, with no
 * setters.
 */
package com.belbetro.jianduixiang.adapter.base.modeview;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.base.ViewItem;

import java.io.Serializable;

/**
 * Row model for the profile edit lists: the shown title, the resource key used to load the
 * picker options, and the current value text. Every instance uses the item_mine_edit layout and
 * type 1.
 */
public class Mine_Item implements Serializable, ViewItem<Mine_Item> {

    String title;
    String key;
    String value;

    public Mine_Item(String title, String key, String value) {
        // Arguments are stored as given, nulls included.
        this.title = title;
        this.key = key;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int getViewType() {
        // The layout id and type code are constants, so every Mine_Item row inflates the same
        // view.
        return R.layout.item_mine_edit;
    }

    @Override
    public Mine_Item getdata() {
        // Returns itself as the row's data.
        return this;
    }

    @Override
    public int gettype() {
        return 1;
    }

    @Override
    public String toString() {
        // Lists title, key and value, which is useful in logs.
        return "Mine_Item{" +
                "title='" + title + '\'' +
                ", key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
