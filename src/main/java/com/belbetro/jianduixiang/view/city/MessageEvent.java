/*
 * Carries one mutable string; the index bar posts it with either a touched label or the release
 * marker "up".
 */
package com.belbetro.jianduixiang.view.city;

public class MessageEvent {

    private String tag;

    public MessageEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "MessageEvent{" +
                "tag='" + tag + '\'' +
                '}';
    }
}
