/*
 * Serializable holder of eight string values, an AnonymityBar list and a FindImage list, with only
 * plain getters and setters and no other logic.
 */
package com.belbetro.jianduixiang.entity;

import com.belbetro.jianduixiang.adapter.base.modeview.AnonymityBar;

import java.io.Serializable;
import java.util.ArrayList;

public class SheQu implements Serializable {
    /**
     * No field has an initializer, so every getter returns null until its setter runs, including
     * the two list getters. A caller has to check for null before iterating either list.
     */
    String zhq_fb;
    String qsq;
    String rqq;
    String zhq;
    String zhq_switch;
    String fujin;
    String renzheng;
    String jieshao;
    ArrayList<AnonymityBar> anonymous;
    ArrayList<FindImage> lunbo;

    public String getZhq_fb() {
        return zhq_fb;
    }

    public String getQsq() {
        return qsq;
    }

    public String getRqq() {
        return rqq;
    }

    public String getZhq() {
        return zhq;
    }

    public String getZhq_switch() {
        return zhq_switch;
    }

    public String getFujin() {
        return fujin;
    }

    public String getRenzheng() {
        return renzheng;
    }

    public String getJieshao() {
        return jieshao;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it are seen by
     * every later reader of this object.
     */
    public ArrayList<AnonymityBar> getAnonymous() {
        return anonymous;
    }

    public ArrayList<FindImage> getLunbo() {
        return lunbo;
    }

    public void setZhq_fb(String zhq_fb) {
        this.zhq_fb = zhq_fb;
    }

    public void setQsq(String qsq) {
        this.qsq = qsq;
    }

    public void setRqq(String rqq) {
        this.rqq = rqq;
    }

    public void setZhq(String zhq) {
        this.zhq = zhq;
    }

    public void setZhq_switch(String zhq_switch) {
        this.zhq_switch = zhq_switch;
    }

    public void setFujin(String fujin) {
        this.fujin = fujin;
    }

    public void setRenzheng(String renzheng) {
        this.renzheng = renzheng;
    }

    public void setJieshao(String jieshao) {
        this.jieshao = jieshao;
    }

    public void setAnonymous(ArrayList<AnonymityBar> anonymous) {
        this.anonymous = anonymous;
    }

    public void setLunbo(ArrayList<FindImage> lunbo) {
        this.lunbo = lunbo;
    }
}
