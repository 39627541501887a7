/*
 * Holds shared values in a single lazily created object reached through getInstance: two chat id
 * strings, a BDLocation, a UserInfo, a status string, an int defaulting to 0 and an untyped
 * object. Callers read and write it through plain getters and setters, and setInstance can swap
 * out the whole object.
 */
package com.belbetro.jianduixiang.utils.common;

import com.baidu.location.BDLocation;
import com.belbetro.jianduixiang.entity.UserInfo;

import java.io.Serializable;

public class CommParam implements Serializable {
    /**
     * Public and also reassignable through setInstance, so getInstance returns whatever was stored
     * last.
     */
    public static CommParam instance;
    private String cur_chatoid;
    private String cur_chatuid;
    private BDLocation location;
    private String resources_status;
    private int time = 0;
    private Object transtObject;
    private UserInfo user;

    private CommParam() {
    }

    public static CommParam getInstance() {
        // Created on the first call when nothing is stored. The check is not synchronized.
        if (instance == null) {
            instance = new CommParam();
        }
        return instance;
    }

    public String getCur_chatoid() {
        return this.cur_chatoid;
    }

    public String getCur_chatuid() {
        return this.cur_chatuid;
    }

    public BDLocation getLocation() {
        return this.location;
    }

    public String getResources_status() {
        return this.resources_status;
    }

    public int getTime() {
        return this.time;
    }

    public Object getTranstObject() {
        return this.transtObject;
    }

    public UserInfo getUser() {
        return this.user;
    }

    public void setCur_chatoid(String cur_chatoid) {
        this.cur_chatoid = cur_chatoid;
    }

    public void setCur_chatuid(String cur_chatuid) {
        this.cur_chatuid = cur_chatuid;
    }

    /**
     * An instance method that overwrites the static field, so it changes what every later
     * getInstance returns. Passing null makes the next getInstance build a fresh empty object.
     */
    public void setInstance(CommParam param) {
        instance = param;
    }

    public void setLocation(BDLocation location) {
        this.location = location;
    }

    public void setResources_status(String status) {
        this.resources_status = status;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setTranstObject(Object transtObject) {
        this.transtObject = transtObject;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
