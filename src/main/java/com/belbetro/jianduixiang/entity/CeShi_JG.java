/*
 * Holds six strings and one Mbti object, each with a getter and a setter, and all null until set.
 * toString prints only letter, title, desc and text, so ideal, hubu and mbti never show up in
 * logged output.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class CeShi_JG implements Serializable {
    String letter;
    String title;
    String desc;
    String text;
    String ideal;
    String hubu;
    /**
     * This field is held by reference; getMbti returns the same instance that was set.
     */
    Mbti mbti;

    public String getDesc() {
        return desc;
    }

    public String getHubu() {
        return hubu;
    }

    public String getIdeal() {
        return ideal;
    }

    public String getLetter() {
        return letter;
    }

    public Mbti getMbti() {
        return mbti;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setHubu(String hubu) {
        this.hubu = hubu;
    }

    public void setIdeal(String ideal) {
        this.ideal = ideal;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setMbti(Mbti mbti) {
        this.mbti = mbti;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Only four of the seven fields are included here.
        return "CeShi_JG{" +
                "letter='" + letter + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", text='" + text + '\'' +
                '}';
    }
}
