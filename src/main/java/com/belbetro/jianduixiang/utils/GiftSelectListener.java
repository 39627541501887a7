/*
 * A generic callback that delivers two values of independent types in one call.
 */
package com.belbetro.jianduixiang.utils;

/**
 * 描述： 接口回调
 */

public interface GiftSelectListener<T, T1> {
    void accept(T t, T1 t1);
}
