/*
 * Plays one voice clip at a time, using static state shared by every screen. startPlayback either
 * toggles the current clip or stops it and loads a new MediaPlayer on a worker thread, while
 * pause, resume and stop drive the same player. Every state change goes through updateState, which
 * switches icons on the UI thread according to the latest clip's mode string. Icons and the
 * animated view passed in stay referenced until a later call replaces them.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.ImagePlayView;
import org.simple.eventbus.EventBus;

/**
 * 语音播放器：播放、暂停、停止，并按场景切换对应的图标
 */
public class VoicePlayer {
    /**
     * Holds only the player of the latest startPlayback; the worker thread compares against it to
     * tell whether its own load is still current.
     */
    public static MediaPlayer player = null;
    public static String currentPath = "";
    public static String mode = "";
    public static Activity activity;
    public static ImageView playIcon;
    public static ImageView secondIcon;
    /**
     * Set only by pause and cleared by resume, so resume restarts only a clip that pause stopped.
     */
    public static boolean paused = false;
    public static ImagePlayView playView;

    public static void startPlayback(Activity context, final String path, String mode, ImageView icon, ImagePlayView iconView) {
        LogUtil.logDebug("path", "开始播放filePath:" + path);
        // path and mode must be non-null. The same clip in the same mode toggles play and pause
        // instead of reloading. Example: tapping a playing "聊天" clip calls pause, and tapping it
        // again calls resume.
        if (path.equals(currentPath) && VoicePlayer.mode.equals(mode)) {
            if (player.isPlaying()) {
                pause();
            } else {
                resume();
            }
        } else {
            stop();
            playIcon = icon;
            // The previous animated view is stopped. When iconView is null, that view stays
            // assigned to playView and keeps receiving "互动" updates.
            if(playView!=null){
                playView.stopPlay();
            }
            if(iconView!=null){
                playView = iconView;
            }
            VoicePlayer.mode = mode;
            activity = context;
            currentPath = path;
            // Loading runs on a new thread because prepare() blocks until the source is ready.
            // player points at the new instance immediately, so a stop during loading acts on it.
            final MediaPlayer loader = new MediaPlayer();
            player = loader;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        loader.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        loader.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                // Clearing currentPath makes the next tap on the same clip start a
                                // fresh load instead of toggling.
                                currentPath = "";
                                // 互动界面播放结束时置为停止状态，其他界面置为暂停状态
                                if (VoicePlayer.mode.equals("互动")) {
                                    updateState(3);
                                } else {
                                    updateState(2);
                                }
                            }
                        });
                        loader.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                updateState(1);
                            }
                        });
                        loader.setDataSource(HttpRequest.serverUrl(path));
                        loader.prepare();
                        loader.start();
                    } catch (Exception e) {
                        LogUtil.logDebug("path", "Exception:" + e.getLocalizedMessage());
                        // A failure resets shared state only if no newer clip has replaced this
                        // loader, so an older failed load cannot reset the newer clip's icons.
                        if (player == loader) {
                            currentPath = "";
                            updateState(2);
                        }
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
    public static  void pause(){
        // The icon switches before the player pauses; nothing happens when the player is not
        // playing.
        if (player != null && player.isPlaying()) {
            updateState(2);
            player.pause();
            paused = true;
        }
    }
    public static  void resume(){
        if (player != null && paused) {
            updateState(1);
            player.start();
            paused = false;
        }
    }
    public static  void play(Activity context, final String path, String mode, ImageView icon){
        startPlayback(context, path, mode, icon,null);
    }

    public static void playWithSecondIcon(Activity context, final String path, String mode, ImageView icon, ImageView icon2) {
        // secondIcon stays set after this call, so later calls in the detail modes keep updating
        // it.
        secondIcon = icon2;
        startPlayback(context, path, mode, icon,null);
    }

    public static  void stop() {
        currentPath = "";
        // A clip that is still loading is not playing, so it is released without pause and stop.
        // The icon is still reset by mode before release.
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                player.stop();
            }

            if (mode.equals("互动")) {
                updateState(3);
            } else {
                updateState(2);
            }

            player.release();
            player = null;

        }
    }
    // state: 1 播放，2 暂停，3 停止
    public static void updateState(int state) {
        // Does nothing when the stored activity is gone. Otherwise it posts to the UI thread,
        // because callers include the worker thread and MediaPlayer listeners. The mode is read
        // when the Runnable runs, not when it is posted, so a clip switch in between applies the
        // new mode's icons. Only "互动" handles state 3; every other mode ignores it.
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (mode) {
                    // This mode also drives playView, which must be non-null here.
                    case "互动":
                        switch (state) {
                            case 1:
                                LogUtil.logDebug("voice_ok", "播放");
                                playView.startPlay();
                                GlideImageLoader.getInstance().loadResourceWithSize(activity,R.mipmap.icon_stop_play, R.mipmap.bofang, playIcon);
                                break;
                            case 2:
                                LogUtil.logDebug("voice_ok", "暂停");
                                playView.pausePlay();
                                GlideImageLoader.getInstance().loadResourceWithSize(activity,R.mipmap.bofang, R.mipmap.bofang, playIcon);
                                break;
                            case 3:
                                LogUtil.logDebug("voice_ok", "停止");
                                playView.stopPlay();
                                GlideImageLoader.getInstance().loadResourceWithSize(activity,R.mipmap.bofang, R.mipmap.bofang, playIcon);
                                break;
                        }
                        break;
                    case "聊天":
                        switch (state) {
                            case 1:
                                GlideImageLoader.getInstance().loadResourceWithSize(activity,R.drawable.chat_icon_voice_red, R.mipmap.chat_icon_voice_red, playIcon);
                                break;
                            case 2:
                                GlideImageLoader.getInstance().loadResourceWithSize(activity,R.mipmap.chat_icon_voice_red, R.mipmap.chat_icon_voice_red, playIcon);
                                break;
                        }
                        break;
                    case "详情":
                    case "详情动态":
                    case "发布动态":
                    case "动态列表":
                    case "姻缘树":
                    case "我的荷包":
                    case "我的语音":
                        switch (state) {
                            case 1:

                                LogUtil.logDebug("voice_ok", "播放");
                                GlideImageLoader.getInstance().loadResourceWithSize(activity,R.mipmap.common_img_voice_play, R.mipmap.common_img_voice_play, playIcon);
                                GlideImageLoader.getInstance().loadResourceWithSize(activity,R.drawable.common_img_voice_red_pre, R.mipmap.common_img_voice_red_n, secondIcon);
                                break;
                            case 2:
                                LogUtil.logDebug("voice_ok", "暂停");
                                GlideImageLoader.getInstance().loadResourceWithSize(activity,R.mipmap.common_img_voice_pause, R.mipmap.common_img_voice_pause, playIcon);
                                GlideImageLoader.getInstance().loadResourceWithSize(activity,R.mipmap.common_img_voice_red_n, R.mipmap.common_img_voice_red_n, secondIcon);

                                break;
                        }
                        break;
                    case "聊天录制":
                    case "姻缘录制":
                    case "公共录制":
                    // Recording modes and any unknown mode broadcast "1" or "2" on the
                    // TAG_BOFANG_ZANTING EventBus tag as well as swapping the icon.
                    default:
                        switch (state) {
                            case 1:
                                EventBus.getDefault().post("1", "TAG_BOFANG_ZANTING");
                                GlideImageLoader.getInstance().loadResourceWithSize(activity,R.drawable.mine_icon_voice, R.drawable.mine_icon_voice_stop, playIcon);
                                break;
                            case 2:
                                EventBus.getDefault().post("2","TAG_BOFANG_ZANTING");
                                GlideImageLoader.getInstance().loadResourceWithSize(activity,R.drawable.mine_icon_voice_stop, R.drawable.mine_icon_voice_stop, playIcon);
                                break;
                        }
                        break;
                }
            }
        });
    }

}
