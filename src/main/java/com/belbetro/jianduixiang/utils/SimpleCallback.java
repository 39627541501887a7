/*
 * Callback reporting whether the user confirmed or cancelled.
 */
package com.belbetro.jianduixiang.utils;

public interface SimpleCallback {
    void onConfirm();
    void onCancel();
}
