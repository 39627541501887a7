/*
 * Leaves afterTextChanged abstract, so a subclass implements only that method.
 */
package com.belbetro.jianduixiang.utils;

import android.text.TextWatcher;

/**
 * 只关心 afterTextChanged 的输入监听，其余两个回调留空。
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
