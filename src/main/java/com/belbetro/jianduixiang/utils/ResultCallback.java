/*
 * Callback with success and error paths, both receiving a value of type T.
 */
package com.belbetro.jianduixiang.utils;

public interface ResultCallback<T> {
    void onSuccess(T t);
    void onError(T string);
}
