// Stand-in for Agora RTC 3.x's RtcEngine (io.agora.rtc:full-sdk is served but not usable here: the
// engine and CreateRendererView load native libraries). A plain stand-in with no audio or video:
// joinChannel reports onJoinChannelSuccess(channel, uid, 0) on the main thread (uid 0 gets an
// assigned uid, as in the real engine), leaveChannel reports onLeaveChannel after a join, and the
// other calls only record state. No remote user ever joins.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.Random;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public abstract class RtcEngine {
    private static RtcEngine instance;

    public static synchronized RtcEngine create(Context context, String appId,
                                                IRtcEngineEventHandler handler) throws Exception {
        if (instance == null) {
            instance = new StandInEngine(handler);
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    /**
     * A plain SurfaceView that nothing ever draws to, unlike the SDK's renderer view, which shows
     * the video stream.
     */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public abstract int joinChannel(String token, String channelName, String optionalInfo, int optionalUid);

    public abstract int leaveChannel();

    public abstract int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle);

    public abstract int pauseAudioMixing();

    public abstract int resumeAudioMixing();

    public abstract int stopAudioMixing();

    public abstract int adjustAudioMixingVolume(int volume);

    public abstract int adjustRecordingSignalVolume(int volume);

    public abstract int setLocalVoiceChanger(int voiceChanger);

    public abstract int setEnableSpeakerphone(boolean enabled);

    public abstract int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker);

    public abstract int muteLocalAudioStream(boolean muted);

    public abstract int muteAllRemoteAudioStreams(boolean muted);

    public abstract int setupLocalVideo(VideoCanvas local);

    public abstract int setupRemoteVideo(VideoCanvas remote);

    public abstract int setVideoEncoderConfiguration(VideoEncoderConfiguration config);

    public abstract int switchCamera();

    public abstract int enableVideo();

    public abstract int startPreview();

    public abstract int stopPreview();

    public abstract int setBeautyEffectOptions(boolean enabled, BeautyOptions options);

    private static final class StandInEngine extends RtcEngine {
        private final IRtcEngineEventHandler handler;
        private final Handler main = new Handler(Looper.getMainLooper());
        private boolean inChannel;
        private String mixingFile;
        private boolean mixingPaused;
        private int mixingVolume = 100;
        private int recordingVolume = 100;
        private int voiceChanger;
        private boolean speakerphone;
        private boolean defaultToSpeaker;
        private boolean localAudioMuted;
        private boolean remoteAudioMuted;
        private VideoCanvas localCanvas;
        private VideoCanvas remoteCanvas;
        private VideoEncoderConfiguration encoderConfiguration;
        private boolean frontCamera = true;
        private boolean videoEnabled;
        private boolean previewing;
        private boolean beautyEnabled;
        private BeautyOptions beautyOptions;

        StandInEngine(IRtcEngineEventHandler handler) {
            this.handler = handler;
        }

        @Override
        public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
            inChannel = true;
            final int uid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.onJoinChannelSuccess(channelName, uid, 0);
                    }
                }
            });
            return 0;
        }

        @Override
        public int leaveChannel() {
            if (inChannel) {
                inChannel = false;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            // The stats are all zero here, while the SDK fills in the call's
                            // duration and user count.
                            handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
                        }
                    }
                });
            }
            return 0;
        }

        @Override
        public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
            mixingFile = filePath;
            mixingPaused = false;
            return 0;
        }

        @Override
        public int pauseAudioMixing() {
            mixingPaused = true;
            return 0;
        }

        @Override
        public int resumeAudioMixing() {
            mixingPaused = false;
            return 0;
        }

        @Override
        public int stopAudioMixing() {
            mixingFile = null;
            mixingPaused = false;
            return 0;
        }

        @Override
        public int adjustAudioMixingVolume(int volume) {
            mixingVolume = volume;
            return 0;
        }

        @Override
        public int adjustRecordingSignalVolume(int volume) {
            recordingVolume = volume;
            return 0;
        }

        @Override
        public int setLocalVoiceChanger(int voiceChanger) {
            this.voiceChanger = voiceChanger;
            return 0;
        }

        @Override
        public int setEnableSpeakerphone(boolean enabled) {
            speakerphone = enabled;
            return 0;
        }

        @Override
        public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
            this.defaultToSpeaker = defaultToSpeaker;
            return 0;
        }

        @Override
        public int muteLocalAudioStream(boolean muted) {
            localAudioMuted = muted;
            return 0;
        }

        @Override
        public int muteAllRemoteAudioStreams(boolean muted) {
            remoteAudioMuted = muted;
            return 0;
        }

        @Override
        public int setupLocalVideo(VideoCanvas local) {
            localCanvas = local;
            return 0;
        }

        @Override
        public int setupRemoteVideo(VideoCanvas remote) {
            remoteCanvas = remote;
            return 0;
        }

        @Override
        public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
            encoderConfiguration = config;
            return 0;
        }

        @Override
        public int switchCamera() {
            frontCamera = !frontCamera;
            return 0;
        }

        @Override
        public int enableVideo() {
            videoEnabled = true;
            return 0;
        }

        @Override
        public int startPreview() {
            previewing = true;
            return 0;
        }

        @Override
        public int stopPreview() {
            previewing = false;
            return 0;
        }

        @Override
        public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
            beautyEnabled = enabled;
            beautyOptions = options;
            return 0;
        }
    }
}
