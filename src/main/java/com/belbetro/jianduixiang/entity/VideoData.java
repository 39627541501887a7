/*
 * Pairs a type string with a serializable list of Videos; both start null, and the getter returns
 * the stored list itself, not a copy.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoData implements Serializable {
    String type;
    ArrayList<Videos> lists;

    public String getType() {
        return type;
    }

    public ArrayList<Videos> getLists() {
        return lists;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLists(ArrayList<Videos> lists) {
        this.lists = lists;
    }
}
