/*
 * Callback that delivers a single string result.
 */
package com.belbetro.jianduixiang.utils;

public interface StringCallback {
    void onString(String text);
}
