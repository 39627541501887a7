/*
 * Serializable pair of a city string, set through the constructor or setCity, and a HunJie list
 * that stays null until setSj is called.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class STD implements Serializable {
    String city;
    ArrayList<HunJie> sj;

    public STD(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public ArrayList<HunJie> getSj() {
        return sj;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setSj(ArrayList<HunJie> sj) {
        this.sj = sj;
    }
}
