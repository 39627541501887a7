/*
 * Callback with one handler per type, for results that arrive as one of two types.
 */
package com.belbetro.jianduixiang.utils;

public interface TwoTypeCallback<T,T1> {
    void handleFirst(T typeFirst);
    void handleSecond(T1 typeSecond);
}
