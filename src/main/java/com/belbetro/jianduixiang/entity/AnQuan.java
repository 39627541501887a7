/*
 * Groups several count and status strings with three lists of nested items: AnQuan_Zha,
 * AnQuan_Feng and AnQuan_Pian. No field has a default, so each one is null until its setter runs,
 * and callers must null-check a list before iterating it. The getters hand back the stored list
 * itself, so changes made through a returned list alter this object.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AnQuan implements Serializable {

    /**
     * The counts are stored as strings; parse them before comparing them as numbers.
     */
    String violation_count;
    String report_count;
    String account_status;
    String gs_limit;
    String gs_warn;
    String gs_prohibit;
    /**
     * This list is null until setData is called.
     */
    ArrayList<AnQuan_Zha> data;
    ArrayList<AnQuan_Feng> user_list;
    ArrayList<AnQuan_Pian> label;

    public String getAccount_status() {
        return account_status;
    }

    /**
     * Returns the same list instance that was set, not a copy.
     */
    public ArrayList<AnQuan_Zha> getData() {
        return data;
    }

    public String getGs_limit() {
        return gs_limit;
    }

    public String getGs_prohibit() {
        return gs_prohibit;
    }

    public String getGs_warn() {
        return gs_warn;
    }

    public ArrayList<AnQuan_Pian> getLabel() {
        return label;
    }

    public String getReport_count() {
        return report_count;
    }

    public ArrayList<AnQuan_Feng> getUser_list() {
        return user_list;
    }

    public String getViolation_count() {
        return violation_count;
    }

    public void setAccount_status(String account_status) {
        this.account_status = account_status;
    }

    public void setData(ArrayList<AnQuan_Zha> data) {
        this.data = data;
    }

    public void setGs_limit(String gs_limit) {
        this.gs_limit = gs_limit;
    }

    public void setGs_prohibit(String gs_prohibit) {
        this.gs_prohibit = gs_prohibit;
    }

    public void setGs_warn(String gs_warn) {
        this.gs_warn = gs_warn;
    }

    public void setLabel(ArrayList<AnQuan_Pian> label) {
        this.label = label;
    }

    public void setReport_count(String report_count) {
        this.report_count = report_count;
    }

    public void setUser_list(ArrayList<AnQuan_Feng> user_list) {
        this.user_list = user_list;
    }

    public void setViolation_count(String violation_count) {
        this.violation_count = violation_count;
    }
}
