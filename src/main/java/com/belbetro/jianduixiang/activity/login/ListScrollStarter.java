package com.belbetro.jianduixiang.activity.login;

import android.widget.ListView;

/**
 * Posted to a list view so its scroll timer starts once that view is ready. index gives the
 * column's scroll direction.
 */
class ListScrollStarter implements Runnable {
    final ListView listView;
    final int index;
    final Login_Main_Activity activity;
    ListScrollStarter(Login_Main_Activity main_aty, ListView listView1, int i) {
        super();
        activity = main_aty;
        listView = listView1;
        index = i;
    }

    public void run() {
        // Each run replaces the activity's timer field, so earlier columns' timers are no longer
        // referenced.
        activity.scrollTimer = new ListScrollTimer(this, activity.totalMillis, activity.tickPeriod);
        if (activity.scrollTimer != null) {
            activity.scrollTimer.start();
        }
    }
}
