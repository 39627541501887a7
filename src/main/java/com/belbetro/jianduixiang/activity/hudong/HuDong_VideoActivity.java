/*
 * Runs a one-to-one video call screen on top of the Agora RTC engine. onCreate starts the engine
 * and builds the local preview through setupViews. It then picks the other party from the intent's
 * list, shows their profile, starts the call timer and joins the room. The RTC callbacks then
 * attach the remote video or hang up. A Handler ticks once per second: it unlocks the end button
 * after ten seconds and, at thirty minutes, reports the call length to the server, whose success
 * reply closes the page. Layout margins are recomputed on window focus changes and navigation bar
 * setting changes.
 */
package com.belbetro.jianduixiang.activity.hudong;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.PermissionsActivity;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.entity.Videos;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.FilterState;
import com.belbetro.jianduixiang.utils.model.RtcEventListener;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.MessageServiceManager;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 视频通话的页面
 */
@ContentView(R.layout.activity_home_video)
public class HuDong_VideoActivity extends Video_BaseActivity implements RtcEventListener {
    @ViewInject(R.id.rl_other_info)
    private ConstraintLayout otherInfoLayout;

    @ViewInject(R.id.header_img)
    private ShapeableImageView headerImage;

    @ViewInject(R.id.tv_name)
    private EmojiconTextView nameText;

    @ViewInject(R.id.tv_city)
    private TextView cityText;

    @ViewInject(R.id.video_voice)
    private ImageView voiceButton;

    @ViewInject(R.id.video_video)
    private ImageView videoButton;

    @ViewInject(R.id.tv_end)
    private TextView endButton;

    @ViewInject(R.id.tv_tishi)
    private TextView tipText;

    @ViewInject(R.id.bottom_container)
    private LinearLayout bottomContainer;

    @ViewInject(R.id.surfacevie_mine)
    private FrameLayout mineSurfaceContainer;

    @ViewInject(R.id.surfacevie_other)
    private FrameLayout otherSurfaceContainer;

    Videos videos;
    SurfaceView otherSurfaceView;
    /**
     * Local camera renderer; created in setupViews and placed in mineSurfaceContainer.
     */
    SurfaceView mineSurfaceView;//自己的view
    /**
     * Both mute flags are toggled by the button handlers and reset to false when the timer starts.
     */
    private volatile boolean speakerMuted = false;
    private volatile boolean micMuted = false;
    /**
     * Cleared in onDestroy so the per-second tick stops re-posting itself.
     */
    boolean active = true;
    /**
     * Drives the call timer on the main thread. What 2 starts the call and what 3 is the repeating
     * one-second tick. What 5 builds and sends a greeting chat message to the other party.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // Runs once, one second after onCreate. It resets the counter and controls,
                    // disables the end button, then schedules the first tick one second later.
                    elapsedSeconds = 0;
                    LogUtil.logDebug("handle", "有人进来了的时候初始化数据=" + elapsedSeconds);
                    callLimit = 300;
                    //打开视频的时候给扬声器和麦克风都设置一个初始值
                    micMuted = false;
                    speakerMuted = false;
                    //设置UI的状态
                    videoButton.setImageResource(R.mipmap.video_btn_volume_on);
                    voiceButton.setImageResource(R.mipmap.call_btn_mic_on);
                    endButton.setEnabled(false);
                    timerHandler.sendEmptyMessageDelayed(3, 1000);
                    break;
                case 3:
                    if (active) {//首先判定activity是否还是活着的
                        LogUtil.logDebug("handle", "total_times=" + elapsedSeconds);
                        // While the counter is 0..9 the end button shows a countdown from "10" to
                        // "1". The tick that reads 10 enables it and clears its text. Example:
                        // first tick shows "10" and leaves elapsedSeconds at 1; the tick at
                        // elapsedSeconds 9 shows "1".
                        if (elapsedSeconds < 10) {
                            endButton.setText("" + (10 - elapsedSeconds));
                        } else {
                            endButton.setEnabled(true);
                            endButton.setText("");
                        }
                        //通话满半个小时就结束
                        if (++elapsedSeconds == 30 * 60) {
                            reportVideoOver(true);
                        }
                        // Each tick schedules the next one, so the chain continues until active is
                        // false or onDestroy removes the pending message.
                        timerHandler.sendEmptyMessageDelayed(3, 1000);
                    }
                    break;
                case 5:
                    ChatMessage chatBean = new ChatMessage();
                    chatBean.setTo_uid(videos.getUid());
                    chatBean.setTouid_logo(videos.getHead_img());
                    chatBean.setTouid_name(videos.getNack_name());
                    String hi_open = getUserInfo().getHi_open();
                    // When the current user's hi_open is "1", their own hi_text is sent as type 1.
                    // Otherwise the content is "gif" plus a random number from 48 to 96
                    // (nextInt(49) gives 0..48), sent as type 5.
                    if (hi_open != null && hi_open.equals("1")) {
                        chatBean.setType(1);
                        chatBean.setContent("" + getUserInfo().getHi_text());
                    } else {
                        Random random = new Random();
                        int num = random.nextInt(49) + 48;
                        chatBean.setContent("gif" + num);
                        chatBean.setType(5);
                    }
                    //输入的消息发送
                    MessageServiceManager.getInstance().getService().sendChatMessage(chatBean);
                    break;
            }
        }
    };
    /**
     * Counts whole seconds since the timer's what-2 message; read by the back key, the end button
     * and the server report.
     */
    int callLimit = 0;
    int elapsedSeconds = 0;

    //是否是前置摄像头
    boolean frontCamera = true;

    /**
     * Leaves the current room and stops the local preview; releaseResources calls it during
     * teardown.
     */
    private void leaveChannel() {
        getAppComponent().leaveChannel(getVideoModel().channel);
        getAppComponent().preview(false, null, 0);//不开启预览就好了
    }

    /**
     * Sends the current elapsedSeconds to the server's video-over endpoint. The page is finished
     * only when hangUpAfter is true and the reply has what == 0; any other reply leaves the page
     * open.
     */
    private void reportVideoOver(boolean hangUpAfter) {
        RequestParams params = new RequestParams();
        params.add("ucode", getUcode2());
        params.add("version", "1");
        params.add("second", "" + elapsedSeconds);
        new HttpRequest(this, "https://app.example/api.php/room/videoOver", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    if (hangUpAfter) finishPage();
                }
            }
        });
    }

    /**
     * Watches the global "navigationbar_is_min" setting. A value of 1 lays the screen out as if no
     * navigation bar is shown; any other value, including the default 0, lays it out with the bar.
     */
    private ContentObserver navigationBarObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            int state = Settings.Global.getInt(HuDong_VideoActivity.this.getContentResolver(),
                    "navigationbar_is_min", 0);
            Log.e("onGlobalLayout", "onChange: " + state);
            if (state == 1) {
                //表示导航栏隐藏
                LogUtil.logDebug("onGlobalLayout", "导航键隐藏了");
                adjustLayout(false);
            } else {
                adjustLayout(true);
                LogUtil.logDebug("onGlobalLayout", "导航键显示了");
            }
        }
    };

    /**
     * Returns the system navigation_bar_height dimension in pixels, or 0 when hasNavigationBar is
     * false or the dimension resource is not found.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        if (hasNavigationBar(context)) {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = res.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    @TargetApi(14)
    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            //qemu.hw.mainkeys 可覆盖系统配置
            String sNavBarOverride = readMainKeysProperty();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    private void registerNavigationObserver() {
        getContentResolver().registerContentObserver(Settings.Global.getUriFor("navigationbar_is_min"),
                true, navigationBarObserver);
    }

    /**
     * Reads the system property through reflection on android.os.SystemProperties. Any failure is
     * swallowed and null is returned, which leaves the caller's resource value unchanged.
     */
    private static String readMainKeysProperty() {
        String value = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method method = c.getDeclaredMethod("get", String.class);
            method.setAccessible(true);
            value = (String) method.invoke(null, "qemu.hw.mainkeys");
        } catch (Throwable t) {
        }
        return value;
    }

    @Override
    protected void releaseResources() {
        LogUtil.logError("shipingchuli", "deInitUIandEvent");
        try {
            leaveChannel();
            getEventHandler().removeEventHandler(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void setupViews() {
        getEventHandler().addEventHandler(this);
        mineSurfaceView = RtcEngine.CreateRendererView(getApplicationContext());
        getRtcEngine().setupLocalVideo(new VideoCanvas(mineSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        // The local preview is drawn on top of the window, while the remote surface in onStatus is
        // not. This keeps the small self view above the full-screen remote video.
        mineSurfaceView.setZOrderOnTop(true);
        mineSurfaceView.setZOrderMediaOverlay(true);
        getAppComponent().preview(true, mineSurfaceView, 0);
        mineSurfaceContainer.addView(mineSurfaceView);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //开启扬声器
        getRtcEngine().setEnableSpeakerphone(true);
        //调整本地麦克风采集到的信号音量
        getRtcEngine().adjustRecordingSignalVolume(400);//加大录音的音量
        // frontCamera starts true, so this switch only runs if the field was changed before
        // setupViews; it then resets the flag to front.
        if (!frontCamera) {
            getRtcEngine().switchCamera();
            frontCamera = true;
        }
    }

    //切换摄像头
    public void onCustomChangeCamareClicked(View view) {
        // Each call toggles the engine camera and the flag together so they stay in step.
        getRtcEngine().switchCamera();
        if (frontCamera) {
            frontCamera = false;
        } else {
            frontCamera = true;
        }
    }

    @Override
    public void onUserEvent(int event, int elapsed) {
        LogUtil.logError("shipingchuli", "离开通道  uid=" + event + "   reason=" + elapsed);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //别人已经退出了
                hangUp();
            }
        });
    }

    @Override
    public void onEvent(int event, Object... args) {
    }

    @Override
    public void onStatus(final int uid, int bitrate, int time, int delay) {
        LogUtil.logError("shipingchuli", "别人加入同到成功  uid=" + uid + "   elapsed=" + delay);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.logError("shipingchuli", "11111111111111111111111111");
                if (isFinishing()) return;
                LogUtil.logError("shipingchuli", "222222222222222222222222222222");
                otherSurfaceView = RtcEngine.CreateRendererView(getApplicationContext());
                getRtcEngine().setupRemoteVideo(new VideoCanvas(otherSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                otherSurfaceView.setZOrderOnTop(false);
                otherSurfaceView.setZOrderMediaOverlay(false);
                otherSurfaceContainer.addView(otherSurfaceView);
                LogUtil.logError("shipingchuli", "surfaceV_other=" + otherSurfaceView);
            }
        });
    }

    @Override
    public void onError(String event, int elapsed, int i2) {
        LogUtil.logError("shipingchuli", "自己加入通道成功  uid=" + elapsed + "   channel=" + event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        if (getAppComponent() != null) {
            getAppComponent().initEngine();
        }
        setLightStatusBar(false);
        ((MyApplication) getApplication()).startSyncService();
        setupViews();
        ArrayList<Videos> videos = (ArrayList<Videos>) this.getIntent().getSerializableExtra("list");
        String uid = getUserInfo().getUid();
        // The list holds the two call participants; whichever of the first two entries is not the
        // current user becomes the displayed partner. The list must have at least one entry, and a
        // second one when the first is the current user.
        if (!videos.get(0).getUid().equals(uid)) this.videos = videos.get(0);
        else this.videos = videos.get(1);
        ImageLoader.getInstance().displayImage("https://app.example" + this.videos.getHead_img(), headerImage);
        nameText.setText(this.videos.getNack_name());
        ArrayList<String> msgList = new ArrayList<>();
        // Builds a line like age with its unit, degree and location, skipping empty parts and
        // joining the rest with "·".
        ToastUtils.addWithUnit(msgList, this.videos.getAge(), "岁");
        ToastUtils.addIfNotEmpty(msgList, this.videos.getDegree());
        ToastUtils.addIfNotEmpty(msgList, this.videos.getLocation_address());
        String msg = ToastUtils.join(msgList, "·");
        cityText.setText(msg);
        //1秒后开始通话计时
        timerHandler.sendEmptyMessageDelayed(2, 1000);
        //进行清晰度的处理
        VideoEncoderConfiguration configuration = new VideoEncoderConfiguration();
        // Requests 1280x720 video at 15 frames per second with a 1000 Kbps target bitrate.
        configuration.frameRate = 15;
        configuration.dimensions = VideoEncoderConfiguration.VD_1280x720;
        configuration.bitrate = 1000;
        getRtcEngine().setVideoEncoderConfiguration(configuration);
        LogUtil.logError("shipingchuli", "videos=" + videos.size());
        LogUtil.logError("shipingchuli", "videos.tostring=" + videos.toString());
        LogUtil.logError("shipingchuli", "room id=" + videos.get(0).getRoom_id());
        // The room id always comes from the first list entry. The user's uid string must parse as
        // an Integer or this throws.
        getAppComponent().joinChannel(videos.get(0).getRoom_id(), Integer.valueOf(getUserInfo().getUid()));
        registerNavigationObserver();
    }

    //扬声器静音
    public void onCustomizedSpeakerClicked(View view) {
        // The assignment toggles the flag and passes the new value, so true mutes every remote
        // stream (the speaker side) and false restores it.
        getRtcEngine().muteAllRemoteAudioStreams(speakerMuted = !speakerMuted);
        ImageView button = (ImageView) view;
        if (speakerMuted) {
            button.setImageResource(R.mipmap.video_btn_volume_off);
        } else {
            button.setImageResource(R.mipmap.video_btn_volume_on);
        }
    }

    //麦克风静音
    public void onVoiceMuteClicked(View view) {
        // Same toggle pattern as the speaker: true stops sending local microphone audio, false
        // resumes it.
        getRtcEngine().muteLocalAudioStream(micMuted = !micMuted);
        ImageView button = (ImageView) view;
        if (micMuted) {
            button.setImageResource(R.mipmap.call_btn_mic_off);
        } else {
            button.setImageResource(R.mipmap.call_btn_mic_on);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the observer added in onCreate, and stops the timer chain both by clearing
        // active and by removing any pending tick.
        getContentResolver().unregisterContentObserver(navigationBarObserver);
        active = false;
        timerHandler.removeMessages(3);
        EventBus.getDefault().post("", "TAG_VIDEO_TUICHU");
    }

    /**
     * 挂断电话
     */
    public void onEndCallClicked(View view) {
        // The end button does nothing until more than ten seconds have passed, matching the
        // countdown shown on it.
        if (elapsedSeconds > 10) {
            hangUp();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Recomputed on every focus change because layout sizes are only known after the views are
        // measured; adjustLayout reads them.
        hasNavigationBar = PermissionsActivity.hasNavigationBarView(this);//是否有底部虚拟按键的栏
        adjustLayout(hasNavigationBar);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.logDebug("onGlobalLayout", "onKeyDown" + " keyCode=" + keyCode + "  event" + event.getAction());
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Once the timer has counted at least one second, back reports the call and closes
                // only on a successful reply. Before that it closes at once. Returning true keeps
                // the default back handling from running.
                if (elapsedSeconds > 0) {
                    reportVideoOver(true);
                } else {
                    finishPage();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes the page right away after leaving the room; the report's success reply may call
     * finishPage again later.
     */
    private void hangUp() {
        reportVideoOver(true);
        getAppComponent().leaveChannel(getVideoModel().channel);
        finishPage();
    }

    public void onFilterClicked(View view) {
        // The filter state is a shared static flag, so it persists across calls. Beauty options
        // are set before the effect is enabled each time it is turned on.
        FilterState.enabled = !FilterState.enabled;
        if (FilterState.enabled) {
            getAppComponent().setBeautyOptions(0.7f, 0.5f, 0.1f);
            getAppComponent().enableBeauty();
        } else {
            getAppComponent().disableBeauty();
        }
        ImageView img = (ImageView) view;
        img.setImageResource(FilterState.enabled ? R.mipmap.btn_filter : R.mipmap.btn_filter_off);
    }

    @Event(value = R.id.ll_report)
    private void onReportClicked(View view) {
        UserResourceHelper.openUserDetails(this, videos.getRid());
    }

    //根据导航栏是否显示调整各控件的位置
    private void adjustLayout(boolean hasNavigationBar) {
        //上半部分
        int statusHeight = getStatusBarHeight(this);//获取状态栏高度
        int navigationHeight = getNavigationBarHeight(this);//获取底部虚拟导航栏高度
        FrameLayout content = findViewById(android.R.id.content);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Without a navigation bar the remote video uses the content view's height instead of the
        // display height, and bottom margins no longer add a bar height.
        if (!hasNavigationBar) {
            height = content.getHeight() - 0;
            navigationHeight = 0;
        }
        otherSurfaceContainer.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        FrameLayout.LayoutParams mineLps = new FrameLayout.LayoutParams(
                mineSurfaceContainer.getWidth(), mineSurfaceContainer.getHeight());
        // The self view is pinned top-right, 20 px below the status bar and 16 dp from the right
        // edge.
        mineLps.setMargins(0, statusHeight + 20, dpToPx(16), 0);
        mineLps.gravity = Gravity.RIGHT;
        mineSurfaceContainer.setLayoutParams(mineLps);
        FrameLayout.LayoutParams infoLps = new FrameLayout.LayoutParams(
                otherInfoLayout.getWidth(), otherInfoLayout.getHeight());
        // The profile block is pinned top-left, mirroring the self view's top offset.
        infoLps.setMargins(dpToPx(16), statusHeight + 20, 0, 0);
        otherInfoLayout.setLayoutParams(infoLps);
        FrameLayout.LayoutParams infoLps2 = new FrameLayout.LayoutParams(
                bottomContainer.getWidth(), bottomContainer.getHeight());
        infoLps2.gravity = Gravity.BOTTOM;
        DisplayMetrics outMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Bottom controls sit 20 dp above the navigation bar, or above the screen bottom when
        // there is none.
        infoLps2.setMargins(0, 0, 0, navigationHeight + dpToPx(20));
        bottomContainer.setLayoutParams(infoLps2);
        FrameLayout.LayoutParams infoLps3 = new FrameLayout.LayoutParams(
                tipText.getWidth(), tipText.getHeight());
        // The tip text sits 25 dp above the bottom controls, using their measured height plus the
        // navigation bar height.
        infoLps3.setMargins(0, 0, 0, navigationHeight + bottomContainer.getHeight() + dpToPx(25));
        infoLps3.gravity = Gravity.BOTTOM | Gravity.CENTER;
        tipText.setLayoutParams(infoLps3);
    }
}
