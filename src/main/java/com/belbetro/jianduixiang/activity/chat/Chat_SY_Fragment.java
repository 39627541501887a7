/*
 * Drives a tap-to-record voice panel that records MP3 audio into the app cache directory and
 * returns the file path through a SingleCallback. Each tap on the voice button requests audio
 * permissions with code 21, and the grant callback advances recordState: 0 starts recording and a
 * one-second Timer, 1 stops it, and 2 plays it back. What stopping does depends on voiceType:
 * "聊天语音" delivers the path at once and returns to 0, while "姻缘树" moves to 2 and shows re-record
 * and submit buttons. Timer ticks reach the UI through uiHandler, which updates the seconds label
 * and stops the recording at 60 seconds.
 */
package com.belbetro.jianduixiang.activity.chat;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.czt.mp3recorder.MP3Recorder;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseFragment;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.UserInfoHelper;
import com.belbetro.jianduixiang.utils.VoicePlayer;
import com.belbetro.jianduixiang.view.RoundProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.dialog_public_voice1)
public class Chat_SY_Fragment extends BaseFragment {

    /**
     * These views are injected by xUtils from dialog_public_voice1, so they are null until the
     * fragment's view exists.
     */
    @ViewInject(R.id.roundProgressBar)
    RoundProgressBar progressBar;
    @ViewInject(R.id.iv_fanhui)
    ImageView backButton;
    @ViewInject(R.id.iv_tijiao)
    ImageView submitButton;
    @ViewInject(R.id.tv_voice_time)
    TextView voiceTimeView;
    @ViewInject(R.id.tv_voice_tip)
    TextView voiceTipView;
    @ViewInject(R.id.tv_voice_end)
    ImageView voiceEndButton;

    /**
     * Activity given to the four-argument constructor; Glide and VoicePlayer use it instead of the
     * base class activity field.
     */
    Activity activity3;
    /**
     * Non-null only while ticks are scheduled; every stop path cancels and clears it, so each new
     * recording creates a fresh Timer.
     */
    Timer countTimer;

    /**
     * Leaves activity3, voiceType, callback, filePath and recorder null, so only the four-argument
     * constructor yields a working recorder.
     */
    public Chat_SY_Fragment() {
    }

    /**
     * Receives string events posted under this tag and sets the tip to the pause prompt for "1"
     * and the play prompt for "2"; other values leave it unchanged.
     */
    @Subscriber(tag = "TAG_BOFANG_ZANTING")
    private void onPlayPauseEvent(String StrEvent){
        switch (StrEvent){
            case "1":
                voiceTipView.setText("点击暂停");
                break;
            case "2":
                voiceTipView.setText("点击播放");
                break;
            default:
                break;
        }
    }

    public Chat_SY_Fragment(Activity activity, String name, String type, SingleCallback callback) {
        this.activity3 = activity;
        this.voiceType = type;
        this.callback = callback;
        // The name is appended to the cache directory path with no separator added: "/v.mp3" gives
        // ".../cache/v.mp3", while "v.mp3" would give ".../cachev.mp3" beside the directory.
        filePath = activity.getCacheDir() + name;
        File file = new File(filePath);
        LogUtil.logDebug("path", "file:" + file.getAbsolutePath());
        recorder = new MP3Recorder(file);
    }

    /**
     * Selects what a second and third tap do; only "姻缘树" and "聊天语音" are handled, and any other
     * value makes those taps do nothing.
     */
    String voiceType;
    /**
     * 录音完成后回传文件路径
     */
    SingleCallback callback;

    @Override
    protected void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);

        // Only request code 21, issued by onRecordStartClick, advances the state machine.
        if (requestCode == 21) {
            switch (recordState) {
                case 0:
                    // When UserInfoHelper.hasCustomAvatar returns false, the tap is dropped
                    // silently and the state stays 0.
                    if (!UserInfoHelper.hasCustomAvatar(activity)) {
                        return;
                    }
                    // State and counters are set before recorder.start, and an IOException from
                    // start is only printed.
                    recordState = 1;
                    recordSeconds = 0;

                    voiceTimeView.setText("0\"");
                    voiceTipView.setText("结束说话");
                    Glide.with(activity3).load(R.drawable.mine_icon_voice)
                            .placeholder(R.drawable.mine_icon_voice_stop)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(voiceEndButton);

                    countTimer = new Timer();

                    // The first tick comes after one second and then every second. Each tick bumps
                    // both counters, posts message 0 for the label and sets the progress bar to
                    // the new count.
                    countTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            recordSeconds++;
                            progressValue++;
                            uiHandler.sendEmptyMessage(0);
                            progressBar.setProgress(progressValue);
                        }
                    }, 1000, 1000);
                    try {
                        recorder.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // Second tap: the way recording stops depends on voiceType.
                    switch (voiceType) {
                        case "姻缘树":
                            onTrialListenReady();
                            break;

                        case "聊天语音":
                            onRecordingFinished();
                            break;

                        default:
                            break;
                    }
                    break;
                // The third tap is reachable only after a "姻缘树" recording, since only
                // onTrialListenReady sets state 2; it plays the file and lets VoicePlayer drive
                // voiceEndButton.
                case 2:
                    switch (voiceType) {
                        case "姻缘树":
                            VoicePlayer.play(activity3, filePath, "姻缘录制", voiceEndButton);
                            break;

                        case "聊天语音":

                            break;

                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Handles the timer's message 0; the recorder null check makes ticks that arrive after
     * onDestroy do nothing.
     */
    final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (recorder != null) {
                    // Below 60 the label shows the count, so 12 ticks give 12". The 60th tick
                    // stops the recording through the same voiceType branch as a second tap,
                    // capping a recording at about a minute.
                    if (recordSeconds < 60) {
                        voiceTimeView.setText(recordSeconds + "\"");
                    } else {
                        switch (voiceType) {
                            case "姻缘树":
                                onTrialListenReady();
                                break;
                            case "聊天语音":
                                onRecordingFinished();
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Submit stops any playback and hands filePath to the callback; recordState is left unchanged.
     */
    @Event(R.id.iv_tijiao)
    private void onSendClick(View Sender) {
        Glide.with(activity3).load(R.drawable.mine_icon_voice_stop)
                .placeholder(R.drawable.mine_icon_voice_stop)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(voiceEndButton);
        VoicePlayer.stop();
        callback.onResult(filePath);
    }

    /**
     * Re-record returns the panel to state 0, zeroes the counters and progress bar, and hides the
     * re-record and submit buttons; the earlier file is not touched here.
     */
    @Event(R.id.iv_fanhui)
    private void onRerecordClick(View Sender) {
        VoicePlayer.stop();
        voiceTimeView.setText("0\"");
        voiceTipView.setText("录制语音");
        backButton.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);

        Glide.with(activity3).load(R.drawable.mine_icon_voice_stop)
                .placeholder(R.drawable.mine_icon_voice_stop)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(voiceEndButton);

        recordState = 0;
        progressValue = 0;
        progressBar.setProgress(0);
        recordSeconds = 0;
    }

    /**
     * Stops the recorder, cancels the timer and resets the panel to state 0, and only after
     * recorder.stop passes filePath to the callback.
     */
    private void onRecordingFinished() {
        recorder.stop();
        recordState = 0;
        Glide.with(activity3).load(R.drawable.mine_icon_voice_stop)
                .placeholder(R.drawable.mine_icon_voice_stop)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(voiceEndButton);
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }

        progressValue = 0;
        progressBar.setProgress(0);
        VoicePlayer.stop();
        voiceTimeView.setText("0\"");
        voiceTipView.setText("录制语音");
        callback.onResult(filePath);
    }

    /**
     * Every tap goes through the permission request; the actual action happens in
     * onPermissionGranted.
     */
    @Event(R.id.tv_voice_end)
    private void onRecordStartClick(View Sender) {
        requestPermission(AppState.RECORD_AUDIO_PERMISSIONS, 21);
    }


    /**
     * 0 idle, 1 recording, 2 recorded and ready to play back.
     */
    public int recordState = 0;
    /**
     * Ticks since recording began. onTrialListenReady and onRecordingFinished leave it as is, so
     * onUserHidden reads a non-zero value as a recording made since the last reset.
     */
    public int recordSeconds = 0;
    /**
     * Mirrors recordSeconds for the progress bar but is reset separately in each reset path.
     */
    int progressValue = 0;
    public String filePath;

    MP3Recorder recorder;

    /**
     * The voiceTimeView null check makes this a no-op before the views are injected.
     */
    public void resetVoiceUi() {
        if (voiceTimeView != null) {
            voiceTimeView.setText("0\"");
            voiceTipView.setText("点击说话");
            backButton.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            Glide.with(activity3).load(R.drawable.mine_icon_voice_stop)
                    .placeholder(R.drawable.mine_icon_voice_stop)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(voiceEndButton);
            recordState = 0;
            progressValue = 0;
            progressBar.setProgress(0);
            recordSeconds = 0;
        }
    }

    /**
     * Stops the recorder only while it is recording, so this can run from any state, including
     * after a chat-voice recording already ended.
     */
    public void stopRecording() {
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
        }
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
        VoicePlayer.stop();
        resetVoiceUi();
    }

    /**
     * Stops recording for "姻缘树", moves to state 2 and reveals re-record and submit, leaving the
     * file at filePath for playback or submission.
     */
    private void onTrialListenReady() {
        recorder.stop();
        recordState = 2;
        voiceTipView.setText("点击试听");
        backButton.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);

        Glide.with(activity3).load(R.drawable.mine_icon_voice_stop)
                .placeholder(R.drawable.mine_icon_voice_stop)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(voiceEndButton);

        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.logDebug("onDestroy", "11111111111111111");
        if (countTimer!= null){
            countTimer.cancel();
            countTimer = null;
        }
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
        }
        recorder = null;
    }

    @Override
    protected void loadData() {
        // Each base-class load returns the panel to its idle look without stopping a running
        // recorder.
        resetVoiceUi();
    }

    @Override
    protected void onUserHidden() {
        super.onUserHidden();

        // A non-zero count means a recording ran since the last reset, whether still going or
        // waiting in state 2; stopRecording then stops it and resets the panel.
        if (recordSeconds != 0){
            stopRecording();
        }

    }
}
