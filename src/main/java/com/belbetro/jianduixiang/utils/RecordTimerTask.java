/*
 * Each run, on the Timer's own thread, bumps both recording counters on DialogHelper, sends empty
 * message 0 to the shared handler, and sets the progress bar from voiceProgressB.
 */
package com.belbetro.jianduixiang.utils;

import java.util.TimerTask;

class RecordTimerTask extends TimerTask {
    final VoiceRecordClickListener listener;

    RecordTimerTask(VoiceRecordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.dialogHelper.voiceProgressA++;
        listener.dialogHelper.voiceProgressB++;

        listener.handler.sendEmptyMessage(0);

        listener.progressBar.setProgress(listener.dialogHelper.voiceProgressB);
    }
}
