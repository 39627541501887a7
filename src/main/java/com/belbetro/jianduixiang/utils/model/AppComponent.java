/*
 * Owns the single Agora RtcEngine for video calls and wraps the calls that call pages make on it.
 * start must run before initialize, and every other engine method assumes creation succeeded,
 * because only initialize and initEngine check for null. videoProfile records the joined channel
 * and uid so that leaveChannel can tell whether it is being asked to leave the current channel.
 * The nested EventHandler is handed to the engine at creation and relays its callbacks to
 * whichever listeners pages have added.
 */
package com.belbetro.jianduixiang.utils.model;

import android.content.Context;
import android.view.SurfaceView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;

/**
 * 视频通话的声网引擎（全应用一个，由 MyApplication.startSyncService 创建）。
 * start 创建引擎，initialize 应用视频/音频设置；引擎事件经 EventHandler 转给已注册的通话页。
 */
public class AppComponent {

    private static final String TAG = "AppComponent";

    private final Context context;
    /**
     * Holds the current channel and uid; the channel goes back to null after leaving.
     */
    private final VideoProfile videoProfile = new VideoProfile();
    private final AudioModel audioModel = new AudioModel();
    private final EventHandler eventHandler = new EventHandler();
    /**
     * Reused across calls: setBeautyOptions changes it, and enableBeauty or disableBeauty hands it
     * to the engine.
     */
    private final BeautyOptions beautyOptions = new BeautyOptions();
    private RtcEngine rtcEngine;

    public AppComponent(Context context) {
        this.context = context;
    }

    public void start() {
        try {
            // The app id comes from resources; on failure rtcEngine stays null and the error is
            // only logged.
            rtcEngine = RtcEngine.create(context, context.getString(R.string.agora_app_id), eventHandler);
        } catch (Exception e) {
            LogUtil.logError(TAG, "RtcEngine.create:" + e.getMessage());
        }
    }

    public void initialize() {
        if (rtcEngine == null) {
            return;
        }
        rtcEngine.enableVideo();
        // AudioModel.defaultToSpeaker is true unless a caller changes it first, so audio goes to
        // the speakerphone by default.
        rtcEngine.setDefaultAudioRoutetoSpeakerphone(audioModel.defaultToSpeaker);
    }

    /**
     * 引擎还没创建（或创建失败）时重新创建
     */
    public void initEngine() {
        // After a failed start, this recreates the engine and reapplies the settings; an existing
        // engine is left alone.
        if (rtcEngine == null) {
            start();
            initialize();
        }
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public VideoProfile getVideoProfile() {
        return videoProfile;
    }

    public AudioModel getAudioModel() {
        return audioModel;
    }

    public EventHandler getEventHandler() {
        return eventHandler;
    }

    public void joinChannel(String channel, int uid) {
        videoProfile.channel = channel;
        videoProfile.uid = uid;
        // Joins without a token and with empty optional info; the channel is recorded first so
        // that leaveChannel can match it.
        rtcEngine.joinChannel(null, channel, "", uid);
    }

    /**
     * 只离开当前所在的频道
     */
    public void leaveChannel(String channel) {
        // Leaving is skipped when the name differs from the recorded channel, for example a name
        // from an earlier call.
        if (channel != null && channel.equals(videoProfile.channel)) {
            rtcEngine.leaveChannel();
            videoProfile.channel = null;
        }
    }

    /**
     * start 为 true 时把本地画面绑定到 view 并开始预览，false 时停止预览
     */
    public void preview(boolean start, SurfaceView view, int uid) {
        if (start) {
            // RENDER_MODE_HIDDEN fills the view and crops whatever does not fit.
            rtcEngine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            rtcEngine.startPreview();
        } else {
            rtcEngine.stopPreview();
        }
    }

    /**
     * 美白、磨皮、红润程度，0 到 1
     */
    public void setBeautyOptions(float lightening, float smoothness, float redness) {
        // Only stores the values; they take effect at the next enableBeauty, for example
        // setBeautyOptions(0.7f, 0.5f, 0.1f) followed by enableBeauty.
        beautyOptions.lighteningContrastLevel = BeautyOptions.LIGHTENING_CONTRAST_NORMAL;
        beautyOptions.lighteningLevel = lightening;
        beautyOptions.smoothnessLevel = smoothness;
        beautyOptions.rednessLevel = redness;
    }

    public void enableBeauty() {
        rtcEngine.setBeautyEffectOptions(true, beautyOptions);
    }

    public void disableBeauty() {
        rtcEngine.setBeautyEffectOptions(false, beautyOptions);
    }

    /**
     * 把引擎回调转发给注册的 RtcEventListener
     */
    public static class EventHandler extends IRtcEngineEventHandler {
        private final List<RtcEventListener> listeners = new ArrayList<>();

        public synchronized void addEventHandler(RtcEventListener listener) {
            // Adding the same listener twice keeps one entry, so it gets each event once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public synchronized void removeEventHandler(RtcEventListener listener) {
            listeners.remove(listener);
        }

        private synchronized List<RtcEventListener> snapshot() {
            // Callbacks loop over a copy taken under the lock, so listeners may add or remove
            // themselves while being called.
            return new ArrayList<>(listeners);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (RtcEventListener listener : snapshot()) {
                listener.onError(channel, uid, elapsed);
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            for (RtcEventListener listener : snapshot()) {
                listener.onStatus(uid, width, height, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (RtcEventListener listener : snapshot()) {
                listener.onUserEvent(uid, reason);
            }
        }

        @Override
        public void onError(int err) {
            // Errors are logged here even when no listener is registered.
            LogUtil.logError(TAG, "rtc error=" + err);
            for (RtcEventListener listener : snapshot()) {
                listener.onEvent(err, err);
            }
        }
    }
}
