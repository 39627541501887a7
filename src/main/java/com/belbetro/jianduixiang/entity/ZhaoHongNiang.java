/*
 * Read-only record of one matchmaker entry: five string fields with getters only, and
 * Serializable, so it can travel in a Bundle or Intent extra.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 红娘 / 婚介机构：cid 用于查询详情，evaluate 为评分。
 */
public class ZhaoHongNiang implements Serializable {
    String cid;
    String name;
    String img;
    String evaluate;
    String desc;

    public String getCid() {
        return cid;
    }

    public String getDesc() {
        return desc;
    }

    public String getEvaluate() {
        return evaluate;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }
}
