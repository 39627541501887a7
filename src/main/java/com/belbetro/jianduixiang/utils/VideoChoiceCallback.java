/*
 * Choice listener for the video upload prompt. Choice 2 opens the media picker, whose result goes
 * to a VideoLocalCallback that holds this instance.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;

class VideoChoiceCallback implements DialogHelper.OnDialogChoiceListener {
    final Activity activity;
    final String path;

    VideoChoiceCallback(Activity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onChoice(int choice) {

        if (choice == 2) {
            new DialogHelper(activity);
            DialogHelper.showMediaPicker(activity, new VideoLocalCallback(this));
        }
    }
}
