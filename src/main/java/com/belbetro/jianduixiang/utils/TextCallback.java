/*
 * Callback that delivers either a string or an empty outcome.
 */
package com.belbetro.jianduixiang.utils;

public interface TextCallback {
    void onText(String text);
    void onEmpty();

}
