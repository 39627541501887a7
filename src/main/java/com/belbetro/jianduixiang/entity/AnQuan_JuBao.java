/*
 * Plain holder for one report record. Every value, including status and create_time, is a string
 * with no setter, so only code in this package can change it.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 我的举报 / 账号违规记录。
 */
public class AnQuan_JuBao implements Serializable {
    /**
     * Renaming a field changes the Java serialized form.
     */
    String rid;
    String head_img;
    String nack_name;
    String report_type;
    String status;
    String title;
    String type;
    String create_time;

    public String getCreate_time() {
        return create_time;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getNack_name() {
        return nack_name;
    }

    public String getReport_type() {
        return report_type;
    }

    public String getRid() {
        return rid;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
