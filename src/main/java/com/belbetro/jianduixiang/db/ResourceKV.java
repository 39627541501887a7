/*
 * Carries one profile field's definition as plain fields with getters and setters, and is
 * Serializable so instances can be put into a Bundle or written out.
 */
package com.belbetro.jianduixiang.db;

import com.belbetro.jianduixiang.entity.Option;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 资料字段的可选值（身高、学历、月收入、婚姻状况……），由 Resources/resourcesfield 返回。
 * name 为字段名（如 "degree"），type 为 "select"（选项在 option 中）或 "number"（option 第一项给出
 * begin/end/interval 范围），unit 为单位。numlist 不由服务器下发，由 AppHelper 按 option 生成。
 */
public class ResourceKV implements Serializable {
    String id;
    String name;
    String type;
    String unit;
    ArrayList<Option> option;
    /**
     * Null until setNumlist is called, so readers of getNumlist must handle null.
     */
    ArrayList<String> numlist;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getNumlist() {
        return numlist;
    }

    public ArrayList<Option> getOption() {
        return option;
    }

    public String getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * Every field has a setter, so a parsed instance can be changed in place, numlist included.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumlist(ArrayList<String> numlist) {
        this.numlist = numlist;
    }

    public void setOption(ArrayList<Option> option) {
        this.option = option;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public String toString() {
        // Includes both lists through their own toString, so the output grows with the number of
        // options.
        return "ResourceKV{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", unit='" + unit + '\'' +
                ", option=" + option +
                ", numlist=" + numlist +
                '}';
    }
}
