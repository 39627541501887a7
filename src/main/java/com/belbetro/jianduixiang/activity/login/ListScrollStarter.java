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
        // Each column keeps its timer in its own slot, so the activity can cancel all of them.
        activity.scrollTimers[index] = new ListScrollTimer(this, activity.totalMillis, activity.tickPeriod);
        if (activity.scrollTimers[index] != null) {
            activity.scrollTimers[index].start();
        }
    }
}
