/*
 * A single-method callback that hands an int position back to its listener.
 */
package com.belbetro.jianduixiang.utils;

public interface ItemClickCallback {

    void onResult(int position);
}
