/*
 * Drives one column's auto-scroll, moving that column's ListView three pixels on each tick.
 */
package com.belbetro.jianduixiang.activity.login;

import android.os.CountDownTimer;

class ListScrollTimer extends CountDownTimer {
    @Override
    public void onTick(long millisUntilFinished) {
        // even columns scroll one way, odd columns the other
        starter.listView.scrollListBy(starter.index % 2 == 0 ? 3 : -3);
    }

    @Override
    public void onFinish() {
    }

    final ListScrollStarter starter;
    ListScrollTimer(ListScrollStarter listScrollStarter, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        starter = listScrollStarter;
    }
}
