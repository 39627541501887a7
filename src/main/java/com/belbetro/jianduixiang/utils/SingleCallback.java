/*
 * Callback with one method that receives a single result of type T.
 */
package com.belbetro.jianduixiang.utils;

public interface SingleCallback<T> {
    void onResult(T t);
}
