/*
 * Drives the voice-recording button in a dialog as a three-step cycle kept in
 * dialogHelper.voiceState: 0 starts an MP3 recording to path, 1 stops it, and 2 plays it back. The
 * recorder and timer live on DialogHelper rather than here. The per-second RecordTimerTask reads
 * this listener's handler and progress bar. While recording, touching outside does not cancel the
 * dialog.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.czt.mp3recorder.MP3Recorder;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.view.RoundProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

class VoiceRecordClickListener implements View.OnClickListener {
    final DialogHelper dialogHelper;

    final Dialog dialog;

    final String path;

    final TextView timerText;

    final TextView actionText;

    final Activity activity;

    final ImageView micIcon;

    final Handler handler;

    final RoundProgressBar progressBar;

    final ImageView leftIcon;
    final ImageView rightIcon;

    VoiceRecordClickListener(DialogHelper dialogHelper, Dialog dialog, String path, TextView timerText, TextView actionText, Activity activity, ImageView micIcon, Handler handler, RoundProgressBar progressBar, ImageView leftIcon, ImageView rightIcon) {
        this.dialogHelper = dialogHelper;
        this.dialog = dialog;
        this.path = path;
        this.timerText = timerText;
        this.actionText = actionText;
        this.activity = activity;
        this.micIcon = micIcon;
        this.handler = handler;
        this.progressBar = progressBar;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
    }

    @Override
    public void onClick(View view) {
        switch (dialogHelper.voiceState) {
            case 0: // 开始录制
                dialog.setCanceledOnTouchOutside(false);

                // State moves to 1 before start is attempted, so the catch block below has to set
                // it back to 0.
                dialogHelper.voiceState = 1;

                LogUtil.logDebug("path", "path:" + path);
                // A fresh recorder is created on every start, always writing to the same path.
                dialogHelper.recorder = new MP3Recorder(new File(path));

                timerText.setText("0\"");
                actionText.setText("结束录制");

                Glide.with(activity)
                        .load(R.drawable.mine_icon_voice)
                        .placeholder(R.drawable.mine_icon_voice_stop)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(micIcon);

                dialogHelper.timer = new Timer();
                // The first tick comes after one second and then one every second, so after five
                // seconds RecordTimerTask has run about five times.
                dialogHelper.timer.schedule(new RecordTimerTask(this), 1000, 1000);
                // The timer is already running when start is called, so it is cancelled and the
                // state returned to 0 if start throws.
                try {
                    dialogHelper.recorder.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    dialogHelper.timer.cancel();
                    dialogHelper.timer = null;
                    dialogHelper.voiceState = 0;
                    dialog.setCanceledOnTouchOutside(true);
                    actionText.setText("录制语音");
                    Glide.with(activity)
                            .load(R.drawable.mine_icon_voice_stop)
                            .placeholder(R.drawable.mine_icon_voice_stop)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(micIcon);
                    ToastUtils.show(activity, "录制失败");
                }
                break;
            case 1: // 结束录制
                // State 1 is reached only when start did not throw, so the recorder here is one
                // that started.
                dialogHelper.recorder.stop();
                dialogHelper.voiceState = 2;
                // 可点击背景，取消
                dialog.setCanceledOnTouchOutside(true);

                actionText.setText("点击试听");

                // The left and right icons appear only once a recording has been stopped.
                leftIcon.setVisibility(View.VISIBLE);
                rightIcon.setVisibility(View.VISIBLE);

                Glide.with(activity)
                        .load(R.drawable.mine_icon_voice_stop)
                        .placeholder(R.drawable.mine_icon_voice_stop)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(micIcon);

                // Cancelling stops further ticks, so the counters stop advancing.
                if (dialogHelper.timer != null) {
                    dialogHelper.timer.cancel();
                    dialogHelper.timer = null;

                }
                break;
            // State stays 2, so every later click plays the same file again.
            case 2: // 试听
                VoicePlayer.play(activity, path, "公共录制", micIcon);
        }
    }
}
