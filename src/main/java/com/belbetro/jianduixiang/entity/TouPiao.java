/*
 * Holds one poll record as twenty private String fields: id, title, content, an image string, four
 * choice slots each with matching male and female fields, three sum fields, and is_tou. Only the
 * implicit no-argument constructor exists, so every field starts null and is filled through its
 * setter. No arithmetic or cross-check is done here, so nothing keeps sum, sum_male, sum_female
 * and the per-slot values consistent with each other; callers parse and combine them. Without a
 * toString override, printing an instance yields only the class name and hash code.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class TouPiao implements Serializable {
    /**
     * Slot numbers 1 to 4 recur in choiceN, maleN and femaleN. These are separate fields with no
     * array or shared index, so adding a fifth slot means adding new fields plus their getters and
     * setters.
     */
    private String choice1;
    private String choice2;
    private String choice3;
    private String choice4;
    private String content;
    private String female1;
    private String female2;
    private String female3;
    private String female4;
    private String huati_img;
    private String id;
    /**
     * Kept as a string rather than a boolean, so a caller testing it must compare text and decide
     * how to treat null.
     */
    private String is_tou;
    private String male1;
    private String male2;
    private String male3;
    private String male4;
    private String sum;
    private String sum_female;
    private String sum_male;
    private String title;

    public String getChoice1() {
        return choice1;
    }

    public String getChoice2() {
        return choice2;
    }

    public String getChoice3() {
        return choice3;
    }

    public String getChoice4() {
        return choice4;
    }

    public String getContent() {
        return content;
    }

    public String getFemale1() {
        return female1;
    }

    public String getFemale2() {
        return female2;
    }

    public String getFemale3() {
        return female3;
    }

    public String getFemale4() {
        return female4;
    }

    public String getHuati_img() {
        return huati_img;
    }

    public String getId() {
        return id;
    }

    public String getIs_tou() {
        return is_tou;
    }

    public String getMale1() {
        return male1;
    }

    public String getMale2() {
        return male2;
    }

    public String getMale3() {
        return male3;
    }

    public String getMale4() {
        return male4;
    }

    public String getSum() {
        return sum;
    }

    public String getSum_female() {
        return sum_female;
    }

    public String getSum_male() {
        return sum_male;
    }

    public String getTitle() {
        return title;
    }

    public void setChoice1(String choice1) {
        this.choice1 = choice1;
    }

    public void setChoice2(String choice2) {
        this.choice2 = choice2;
    }

    public void setChoice3(String choice3) {
        this.choice3 = choice3;
    }

    public void setChoice4(String choice4) {
        this.choice4 = choice4;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFemale1(String female1) {
        this.female1 = female1;
    }

    public void setFemale2(String female2) {
        this.female2 = female2;
    }

    public void setFemale3(String female3) {
        this.female3 = female3;
    }

    public void setFemale4(String female4) {
        this.female4 = female4;
    }

    public void setHuati_img(String huati_img) {
        this.huati_img = huati_img;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_tou(String is_tou) {
        this.is_tou = is_tou;
    }

    public void setMale1(String male1) {
        this.male1 = male1;
    }

    public void setMale2(String male2) {
        this.male2 = male2;
    }

    public void setMale3(String male3) {
        this.male3 = male3;
    }

    public void setMale4(String male4) {
        this.male4 = male4;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public void setSum_female(String sum_female) {
        this.sum_female = sum_female;
    }

    public void setSum_male(String sum_male) {
        this.sum_male = sum_male;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
