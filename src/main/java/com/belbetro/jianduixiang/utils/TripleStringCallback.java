/*
 * A single callback that carries three strings, named content, receive and time.
 */
package com.belbetro.jianduixiang.utils;

public interface TripleStringCallback {

    void onResult(String content, String receive, String time);
}
