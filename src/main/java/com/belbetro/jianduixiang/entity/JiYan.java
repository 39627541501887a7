/*
 * Serializable holder for a single New_Status value, read and written through a plain getter and
 * setter.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class JiYan implements Serializable {

    New_Status status;

    public New_Status getStatus() {
        return status;
    }

    public void setStatus(New_Status status) {
        this.status = status;
    }
}
