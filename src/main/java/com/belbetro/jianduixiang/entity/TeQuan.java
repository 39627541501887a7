/*
 * Holds an int tq_image with a title string and a message string. All three are private and set
 * together by the constructor, with setters to change them later. No toString is defined, so
 * printing an instance shows the default class name and hash.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class TeQuan implements Serializable{
    private int tq_image;
    private String tq_title;
    private String tq_message;

    public TeQuan(int tq_image, String tq_title, String tq_message) {
        this.tq_image = tq_image;
        this.tq_title = tq_title;
        this.tq_message = tq_message;
    }
    public int getTq_image() {
        return tq_image;
    }

    public String getTq_message() {
        return tq_message;
    }

    public String getTq_title() {
        return tq_title;
    }

    public void setTq_image(int tq_image) {
        this.tq_image = tq_image;
    }

    public void setTq_message(String tq_message) {
        this.tq_message = tq_message;
    }

    public void setTq_title(String tq_title) {
        this.tq_title = tq_title;
    }
}
