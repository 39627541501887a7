/*
 * Callback for scroll changes on an ObservableScrollView, with current and previous offsets.
 */
package com.belbetro.jianduixiang.utils;

import com.belbetro.jianduixiang.view.ObservableScrollView;

public interface ScrollListener {
    void onScrollChanged(ObservableScrollView scrollView, int scrollX, int scrollY, int oldX, int oldY);
}
