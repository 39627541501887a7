/*
 * Handles the media picker's result for a video, reading the activity and path from its
 * VideoChoiceCallback. Choice 1 posts the path on TAG_VIDEO_BENDI. Choice 2 starts
 * AliyunVideoUtils.copyFilesAsync. Other values do nothing.
 */
package com.belbetro.jianduixiang.utils;

import org.simple.eventbus.EventBus;

class VideoLocalCallback implements DialogHelper.OnDialogChoiceListener {
    final VideoChoiceCallback owner;

    VideoLocalCallback(VideoChoiceCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onChoice(int Type) {
        switch (Type) {
            case 1:
                EventBus.getDefault().post(owner.path, "TAG_VIDEO_BENDI");
                break;
            case 2:
                AliyunVideoUtils.copyFilesAsync(owner.activity, owner.path);
                break;
        }
    }
}
