/*
 * Holds three strings with getters and setters. toString lists all three fields, and any field
 * left unset is printed as null.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class AnQuan_Feng implements Serializable {

    String nack_name;
    String text;
    String penalty;

    public String getNack_name() {
        return nack_name;
    }

    public String getPenalty() {
        return penalty;
    }

    public String getText() {
        return text;
    }

    public void setNack_name(String nack_name) {
        this.nack_name = nack_name;
    }

    public void setPenalty(String penalty) {
        this.penalty = penalty;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so an empty string shows as '' and an unset one
        // as 'null'.
        return "AnQuan_Feng{" +
                "nack_name='" + nack_name + '\'' +
                ", text='" + text + '\'' +
                ", penalty='" + penalty + '\'' +
                '}';
    }
}
