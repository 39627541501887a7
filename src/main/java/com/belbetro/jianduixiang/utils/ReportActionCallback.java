/*
 * A callback that delivers a string through one method and, through a second method, completion.
 */
package com.belbetro.jianduixiang.utils;

public interface ReportActionCallback {

    void onResult(String content);

    void onComplete();
}
