/*
 * Groups a list of Chat_Text, a list of Commodity and a Chat_Head. All three are null until set,
 * and the getters return the stored references, not copies.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Chat_Vip implements Serializable {
    /**
     * This list is null until setText is called, so check it before iterating.
     */
    ArrayList<Chat_Text> text;

    ArrayList<Commodity> vip;
    Chat_Head head;

    public Chat_Head getHead() {
        return head;
    }

    public ArrayList<Chat_Text> getText() {
        return text;
    }

    public ArrayList<Commodity> getVip() {
        return vip;
    }

    public void setHead(Chat_Head head) {
        this.head = head;
    }

    public void setText(ArrayList<Chat_Text> text) {
        this.text = text;
    }

    public void setVip(ArrayList<Commodity> vip) {
        this.vip = vip;
    }
}
