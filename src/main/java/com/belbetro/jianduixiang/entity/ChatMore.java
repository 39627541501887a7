/*
 * Holds an int and a text value. The only constructor takes both, so there is no no-argument
 * constructor; both values can still be changed later through the setters.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class ChatMore implements Serializable {
    int more;
    String text;

    public ChatMore(int more, String text) {
        this.more = more;
        this.text = text;
    }

    public int getMore() {
        return more;
    }

    public String getText() {
        return text;
    }

    public void setMore(int more) {
        this.more = more;
    }

    public void setText(String text) {
        this.text = text;
    }
}
