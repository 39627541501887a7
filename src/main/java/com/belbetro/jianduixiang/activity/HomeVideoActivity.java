/*
 * Runs a one-to-one video call screen. onCreate attaches the local preview, picks the other
 * participant from the passed list, joins the room's channel and starts a one-second handler tick.
 * The tick counts call seconds, unlocks the end button after ten and reports the call over at
 * thirty minutes. Engine callbacks arrive through the RtcEventListener methods and are moved to
 * the UI thread to attach the remote renderer or end the call. Layout is recomputed when window
 * focus changes or the watched navigation-bar setting flips, and onDestroy stops the tick and
 * posts a room-exit request.
 */
package com.belbetro.jianduixiang.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.callback.RtcEventListener;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.entity.FaQiLiaoTian;
import com.belbetro.jianduixiang.entity.Videos;
import com.belbetro.jianduixiang.ui.FilterSettings;
import com.belbetro.jianduixiang.ui.Video_BaseActivity;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.MessageServiceManager;
import com.belbetro.jianduixiang.view.EScrollView;
import com.belbetro.jianduixiang.view.XCRoundRectImageView;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Random;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Call screen whose views are injected by xUtils from the content layout; it is also registered
 * with the RTC helper as an event listener in setupVideo and removed again in onStartCall.
 */
@ContentView(R.layout.activity_home_video)
/**
 * 视频页面
 */
public class HomeVideoActivity extends Video_BaseActivity implements RtcEventListener {
    @ViewInject(R.id.iv_love)
    private ImageView loveIcon;
    @ViewInject(R.id.video_voice)
    private ImageView voiceButton;
    @ViewInject(R.id.video_video)
    private ImageView videoButton;
    @ViewInject(R.id.tv_end)
    private TextView endCallText;

    /**
     * Tip label kept positioned just above the bottom button bar by adjustLayout.
     */
    @ViewInject(R.id.tv_tishi)
    private TextView tipText;
    @ViewInject(R.id.bottom_container)
    private LinearLayout bottomContainer;
    /**
     * Small overlay container; it holds the local preview unless the views have been swapped.
     */
    @ViewInject(R.id.surfacevie_mine)
    private FrameLayout mineSurfaceContainer;
    /**
     * Full-screen container; it holds the remote renderer unless the views have been swapped.
     */
    @ViewInject(R.id.surfacevie_other)
    private FrameLayout otherSurfaceContainer;
    /**
     * The other participant, chosen in onCreate; used for the info panel, greetings and the
     * profile link.
     */
    Videos currentVideo;
    /**
     * Renderers created in setupVideo and onRemoteUserJoined; remoteView stays null until a remote
     * user joins, which onSwapViewsClicked checks.
     */
    SurfaceView remoteView,localView;
    @ViewInject(R.id.rl_other_info)
    private ConstraintLayout otherInfoLayout;
    @ViewInject(R.id.header_img)
    private XCRoundRectImageView headerImage;
    @ViewInject(R.id.tv_name)
    private EmojiconTextView nameText;
    @ViewInject(R.id.tv_city)
    private EScrollView cityText;
    @ViewInject(R.id.tv_age_degree)
    private TextView ageDegreeText;

    /**
     * Toggle states read and written by the click handlers and reset by handler message 2; true
     * means that direction is muted.
     */
    private volatile boolean speakerMuted=false;
    private volatile boolean localAudioMuted=false;

    /**
     * Watches the navigation-bar setting: a value of 1 means the bar is hidden, so the layout is
     * recomputed without bottom inset; any other value, including the default 0, recomputes it
     * with the bar's height.
     */
    private ContentObserver navBarObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            int navi=0;
            // The setting is read from the System table before Lollipop and from the Global table
            // after, matching the URIs registered in registerNavBarObserver.
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
                navi= Settings.System.getInt(getContentResolver(), "navigationbar_is_min", 0);
            }else {
                navi = Settings.Global.getInt(getContentResolver(), "navigationbar_is_min", 0);
            }
            Log.e("onGlobalLayout", "onChange: "+navi);
            if (navi==1){
                LogUtil.debug("onGlobalLayout","导航键隐藏了");
                adjustLayout(false);
            }else {
                adjustLayout(true);
                LogUtil.debug("onGlobalLayout","导航键显示了");
            }

        }};



/**
 * Resizes the full-screen container and repositions the overlays from the status-bar height. For
 * example, a 80px status bar gives a top margin of 100 and a side margin of 20. The bottom bar
 * sits 30px above the navigation bar when it is shown. The tip sits a further 30px plus the bar's
 * height above that.
 */
private void adjustLayout(boolean navShow){
    int navHeight= getStatusBarHeight(this);
    int realNavHeight= BaseActivity.getNavigationBarHeight(this);
    int top_height=navHeight+20;
    int right_width=navHeight/4;

    FrameLayout content=(FrameLayout) findViewById(android.R.id.content);
    LogUtil.debug("onGlobalLayout","content="+content.getHeight());
    WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    manager.getDefaultDisplay().getMetrics(metrics);
    int real_width=metrics.widthPixels;
    LogUtil.debug("onGlobalLayout","other_height="+metrics.heightPixels);
    int real_height=metrics.heightPixels;
    int bottom_height=0;
    // With the bar hidden, the usable height is the content frame's measured height rather than
    // the display metrics height, and no bottom inset is added.
    if (!navShow){
        real_height=content.getHeight();
        bottom_height=0;
    }else {
        real_height=metrics.heightPixels;
        bottom_height=realNavHeight;
    }
    /**其他人的视图布局调整*/
    FrameLayout.LayoutParams other_layout =new FrameLayout.LayoutParams(real_width,real_height);
    otherSurfaceContainer.setLayoutParams(other_layout);
    /**自己的照片布局调整*/
    FrameLayout.LayoutParams my_layout=new FrameLayout.LayoutParams(mineSurfaceContainer.getWidth(),mineSurfaceContainer.getHeight());
    my_layout.setMargins(0,top_height, right_width,0);
    my_layout.gravity= Gravity.RIGHT;
    mineSurfaceContainer.setLayoutParams(my_layout);
    /**其他人的信息视图布局调整*/
    FrameLayout.LayoutParams user_layout=new FrameLayout.LayoutParams(otherInfoLayout.getWidth(),otherInfoLayout.getHeight());
    user_layout.setMargins(right_width,top_height,0,0);
    otherInfoLayout.setLayoutParams(user_layout);
    /**底部视图布局调整*/
    FrameLayout.LayoutParams bottom_layout=new FrameLayout.LayoutParams(bottomContainer.getWidth(),bottomContainer.getHeight());
    bottom_layout.gravity=Gravity.BOTTOM;
    DisplayMetrics metricsk = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metricsk);
    int real_widthk=metricsk.widthPixels;

    bottom_layout.setMargins(0,0,0,30+bottom_height);
    bottomContainer.setLayoutParams(bottom_layout);
    /**底部提示视图布局调整*/
    FrameLayout.LayoutParams tip_layout=new FrameLayout.LayoutParams(tipText.getWidth(),tipText.getHeight());
    // Example: bar height 200 and navigation height 120 give a bottom margin of 30+200+30+120 =
    // 380.
    tip_layout.setMargins(0,0,0,30+bottomContainer.getHeight()+30+bottom_height);
    tip_layout.gravity=Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
    tipText.setLayoutParams(tip_layout);

}
    @Override
    public void onCallEnded(int i, int i1) {
        // Moved to the UI thread because finishCall finishes the activity and the listener may be
        // called from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                finishCall();
            }
        });
    }

    @Override
    public void onCallEvent(int i, Object... objects) {

    }

    @Override
    public void onRemoteUserJoined(final int uid, int i, int i1, int elapsed) {
        LogUtil.info("shipingchuli","别人加入同到成功  uid="+uid+"   elapsed="+elapsed);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback can arrive after the call screen started finishing, so no renderer
                // is attached then.
                if (HomeVideoActivity.this.isFinishing()) {
                    return;
                }

                remoteView =RtcEngine.CreateRendererView(getApplicationContext());
                // Binds the new renderer to the joining user's uid; hidden mode crops the video to
                // fill the container.
                getRtcEngine().setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));

                // Kept below the local preview surface so the small overlay still draws on top of
                // it.
                remoteView.setZOrderOnTop(false);
                remoteView.setZOrderMediaOverlay(false);
                otherSurfaceContainer.addView(remoteView);
            }
        });

    }

    @Override
    protected void onStartCall() {
          // Releases the local capture and detaches this listener before another call starts; any
          // exception here is ignored.
          try {
              stopVideoCapture();
              getRtcHelper().removeEventHandler(this);
          }catch (Exception e){

          }
    }

    @Override
    public void onLocalJoinedChannel(String s, int i, int i1) {
        LogUtil.info("shipingchuli","自己加入通道成功  uid="+i+"   channel="+s);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts video setup before reading the intent, so the local preview is attached even
        // before the remote user arrives.
        StatusBarHelper.init();
        ((MyApplication)getApplication()).onVideoCallStart();
        setupVideo();
        ArrayList<Videos> videos= (ArrayList<Videos>) getIntent().getSerializableExtra("list");
        String uid=getUser2().getUid();
        // Picks the list entry whose uid differs from the logged-in user's. For example, with [me,
        // B] it picks B and with [B, me] it picks B. The list must hold two entries when the first
        // is the user.
        currentVideo=videos.get(0).getUid().equals(uid)?videos.get(1):videos.get(0);
        ImageLoader.getInstance().displayImage("https://www.video-app.example"+currentVideo.getHead_img(),headerImage);
        nameText.setText(currentVideo.getNack_name());
        cityText.setText(currentVideo.getLocation_address());
        ageDegreeText.setText(currentVideo.getAge()+"岁"+"|"+currentVideo.getDegree());

        // Message 2 after one second resets the counters and buttons, then schedules the first
        // tick (message 3).
        handler.sendEmptyMessageDelayed(2,1000);

         // Encoder set to 1280x720 at 15 fps with bitrate 1000 before the channel is joined.
         VideoEncoderConfiguration videoEncoderConfiguration=new VideoEncoderConfiguration();
            videoEncoderConfiguration.frameRate=15;
            videoEncoderConfiguration.dimensions=VideoEncoderConfiguration.VD_1280x720;
            videoEncoderConfiguration.bitrate=1000;
        getRtcEngine().setVideoEncoderConfiguration(videoEncoderConfiguration);
        LogUtil.info("shipingchuli","videos="+videos.size());
        LogUtil.info("shipingchuli","videos.tostring="+videos.toString());
        LogUtil.info("shipingchuli","room id="+videos.get(0).getRoom_id());
        // Joins the room from the first list entry, using the user's uid parsed as an integer, so
        // a non-numeric uid throws here.
        getFilterHelper().joinChannel(videos.get(0).getRoom_id(), Integer.valueOf(getUser2().getUid()));

        loveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestChatInvite();
            }
        });

        // Registered last, after the views it resizes have been injected.
        registerNavBarObserver();
    }
    /**
     * Cleared in onDestroy so a tick already queued returns without rescheduling itself.
     */
    boolean polling=true;
    private void stopVideoCapture() {
        getFilterHelper().leaveChannel(getEngineConfig().channel);
        getFilterHelper().setLocalPreview(false, null, 0);
    }
    /**
     * Drives the call state on the main thread. Message 2 resets state, message 3 is the
     * one-second tick, and message 5 sends a greeting and disables the love button. Only 2 and 3
     * fall through to reschedule message 3, and any other message does nothing.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==2){
                elapsedSeconds=0;
                LogUtil.debug("handle","有人进来了的时候初始化数据="+elapsedSeconds);
                limitSeconds=300;
                localAudioMuted=false;
                speakerMuted=false;
                videoButton.setImageResource(R.mipmap.video_handsfree);
                voiceButton.setImageResource(R.mipmap.video_voice_open);
                /*初始化数据*/
                endCallText.setEnabled(false);
            }else if (msg.what==3){
                if (!polling){
                    return;
                }
                LogUtil.debug("handle","total_times="+elapsedSeconds);
                // Shows a countdown 10, 9 … 1 for elapsedSeconds 0–9, then blanks the label; the
                // end button becomes enabled from the tick where elapsedSeconds is 10.
                endCallText.setText(elapsedSeconds<10?(""+(10-elapsedSeconds)):"");
                if (elapsedSeconds<10){

                }else {
                    endCallText.setEnabled(true);
                }
                /**到了30分钟强制结束视频*/
                if (++elapsedSeconds==30*60){
                    reportVideoOver(true);
                }

            }else if (msg.what==5){
                /**发消息*/
                ChatMessage chatMessage=new ChatMessage();
                chatMessage.setOid("0");
                chatMessage.setTo_uid(currentVideo.getUid());
                chatMessage.setTouid_logo(currentVideo.getHead_img());
                chatMessage.setTouid_name(currentVideo.getNack_name());
                 // Uses the user's own greeting text as a type-1 message when their hi_open flag
                 // is "1". Otherwise it sends a type-5 message "gif" followed by a number from 48
                 // to 96, because nextInt(49) yields 0–48.
                 String hi_open=getUser2().getHi_open();
                 if (hi_open!=null&&hi_open.equals("1")){
                     chatMessage.setType(1);
                     chatMessage.setContent(""+getUser2().getHi_text());
                 }else {
                     chatMessage.setContent("gif"+(new Random().nextInt(49)+48));
                     chatMessage.setType(5);
                 }
                MessageServiceManager.getInstance().getSender().sendMessage(chatMessage);
                // After one greeting is sent, the icon shows its pressed image and an empty
                // listener replaces the invite request, so later taps do nothing.
                loveIcon.setImageResource(R.mipmap.information_love_pre);
                loveIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                /**发完消息之后将按钮置灰*/
                return;
            }else {
                return;
            }
            // Reached only from messages 2 and 3, which keeps the tick running once per second.
            handler.sendEmptyMessageDelayed(3,1000);
        }
    };
    /**
     * limitSeconds is set to 300 by message 2; elapsedSeconds counts ticks and is sent as the call
     * length in reportVideoOver.
     */
    int limitSeconds=0;
    int elapsedSeconds=0;

    /**
     * Tracks the camera side after each switchCamera call; setupVideo switches back when it is
     * false.
     */
    boolean frontCamera=true;
    public void onCustomChangeCamareClicked(View view){
        getRtcEngine().switchCamera();
        frontCamera=!frontCamera;
    }
    /**
     * True when the local preview is in the small container, as set at startup; toggled by
     * onSwapViewsClicked.
     */
    boolean localOnMain=true;
    public void onCustomizedSpeakerClicked(View view){
        // Toggles the flag and passes the new value, so the first tap mutes all remote audio and
        // shows the earpiece icon.
        getRtcEngine().muteAllRemoteAudioStreams(speakerMuted=!speakerMuted);
        ((ImageView)view).setImageResource(speakerMuted?R.mipmap.video_earpiece:R.mipmap.video_handsfree);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both stops are needed: removeMessages drops the queued tick, and the flag stops one that
        // is already being handled from rescheduling.
        polling=false;
        handler.removeMessages(3);
        RequestParams requestParams=new RequestParams();
        // Posts a room-exit request for this user; both handled response codes are ignored.
        requestParams.add("ucode",getUcode2());
        HttpRequest httpRequest=new HttpRequest(this, "https://www.video-app.example/api.php/room/out_room", requestParams, false
                , null, null,true,false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                switch (msg.what){

                    case 0:

                        break;
                    case 10006:
                        break;
                }
            }
        });
    }

    public void onEndCallClicked(View view){
        // Requires more than 10 counted seconds, so taps during the initial countdown do nothing.
        if (elapsedSeconds>10){
        finishCall();}

    }

    public void onFilterClicked(View view){
        // Flips the shared static flag and branches on the new value. When it becomes true, filter
        // parameters 0.7, 0.5 and 0.1 are applied and pre-processing starts; otherwise
        // pre-processing stops.
        if (FilterSettings.enabled=!FilterSettings.enabled){
            //滤镜
            getFilterHelper().setFilterParams(0.7f, 0.5f, 0.1f);//设置滤镜
            getFilterHelper().enablePreProcessing();//开启前处理
        }else{
            getFilterHelper().disablePreProcessing();//关闭前处理
        }
        ((ImageView)view).setImageResource(FilterSettings.enabled?R.mipmap.btn_filter:R.mipmap.btn_filter_off);
    }

    @Event(R.id.header_img)
    private void onUserInfoClicked(View view){
        Bundle bundle=new Bundle();
        bundle.putString("rid",currentVideo.getRid());
        launchActivityWithBundle(DetailsUserActivity.class,bundle);
    }
    /**
     * Asks the server whether a chat may be started. Code 0 sends the greeting through handler
     * message 5. Code 10006 returns a type and text shown in a dialog. Type "0" gives a one-button
     * dialog, and types "1", "2" and "3" route the second button to identity publishing, the
     * service page with type "6", or the SVIP page.
     */
    private void requestChatInvite(){
        RequestParams requestParams=new RequestParams();
        requestParams.add("ucode",getUcode2());
        HttpRequest httpRequest=new HttpRequest(HomeVideoActivity.this, "https://www.video-app.example/api.php/Usermsg/faqi_liaotian", requestParams, false
                , null, null,true,false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                switch (msg.what){
                    case 10006:
                        String result=msg.getData().getString("data");
                        Gson gson=new Gson();
                        final FaQiLiaoTian faQiLiaoTian=gson.fromJson(result, new TypeToken<FaQiLiaoTian>(){}.getType());
                        new DialogUtil(HomeVideoActivity.this).showDialog(faQiLiaoTian.getType().equals("0")?1:2, "", "取消", faQiLiaoTian.getType().equals("0")?"取消":"前往了解", null, faQiLiaoTian.getContent(), new DialogUtil.DialogClickListener() {
                            @Override
                            public void onClick(int id) {
                                if (id == 2) {
                                    if (faQiLiaoTian.getType().equals("1")) {
                                        startActivity(new Intent(HomeVideoActivity.this, Publish_ShenFen_Activity.class));
                                    }
                                    if (faQiLiaoTian.getType().equals("2")) {
                                        startActivity(new Intent(HomeVideoActivity.this, OpenServiceActivity.class).putExtra("type", "6"));
                                    }
                                    if (faQiLiaoTian.getType().equals("3")) {
                                        startActivity(new Intent(HomeVideoActivity.this, OpenSVIPActivity.class));
                                    }
                                }
                            }
                        });
                        break;
                    case 0:
                        handler.sendEmptyMessage(5);
                        break;
                }
            }
        });
    }

    @Override
    protected void setupVideo() {
        getRtcHelper().addEventHandler(this);

        localView=RtcEngine.CreateRendererView(getApplicationContext());
         getRtcEngine().setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        localView.setZOrderOnTop(true);
        localView.setZOrderMediaOverlay(true);
        getFilterHelper().setLocalPreview(true,localView,0);
        mineSurfaceContainer.addView(localView);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        if (!frontCamera){
             getRtcEngine().switchCamera();
            frontCamera=true;
        }
    }
    @Event(R.id.rl_change_video)
    private void onSwapViewsClicked(View view){
        // Nothing to swap until a remote user has joined and remoteView exists.
        if (remoteView==null){
            return;
        }
        // Assigns and tests the toggled flag. True restores the local preview in the small
        // container, and false moves the remote video there; whichever view is in the small
        // container is placed on top.
        if (localOnMain=!localOnMain){
            mineSurfaceContainer.removeAllViews();
            otherSurfaceContainer.removeAllViews();
            mineSurfaceContainer.addView(localView);
            otherSurfaceContainer.addView(remoteView);
            localView.setZOrderOnTop(true);
            localView.setZOrderMediaOverlay(true);
            remoteView.setZOrderOnTop(false);
            remoteView.setZOrderMediaOverlay(false);
        }else{
            mineSurfaceContainer.removeAllViews();
            otherSurfaceContainer.removeAllViews();
            mineSurfaceContainer.addView(remoteView);
            otherSurfaceContainer.addView(localView);
            remoteView.setZOrderOnTop(true);
            remoteView.setZOrderMediaOverlay(true);
            localView.setZOrderOnTop(false);
            localView.setZOrderMediaOverlay(false);
        }
    }

    public void onVoiceMuteClicked(View view){
        // Toggles local microphone muting with the new flag value and swaps the icon to match.
        getRtcEngine().muteLocalAudioStream(localAudioMuted=!localAudioMuted);
        ((ImageView) view).setImageResource(localAudioMuted ? R.mipmap.video_voice_close : R.mipmap.video_voice_open);
    }
    /**
     * Reports the call over, leaves the channel and finishes at once; a success response from the
     * report also calls finishWithAnimation.
     */
    private void finishCall(){
        reportVideoOver(true);
        getFilterHelper().leaveChannel(getEngineConfig().channel);
        finishWithAnimation();
    }
    /**
     * Observes the same setting key read in navBarObserver, in the table that matches the API
     * level.
     */
    private void registerNavBarObserver(){
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
            getContentResolver().
                    registerContentObserver(Settings.System.getUriFor("navigationbar_is_min"),
                            true, navBarObserver);
        }else{
            getContentResolver().
                    registerContentObserver(Settings.Global.getUriFor("navigationbar_is_min"),
                            true, navBarObserver);
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Checked on focus change because bar visibility is known once the window has focus; the
        // result decides whether adjustLayout reserves bottom space.
        navigationBarExists=BaseActivity.checkNavigationBarExists(this);//再onWindowFocus中检测底部导航按钮是否显示
        LogUtil.debug("onGlobalLayout","isNavigationBarExist="+navigationBarExists);
        adjustLayout(navigationBarExists);
    }
    /**
     * Sends the elapsed seconds to the call-over endpoint; when finish is true, the activity is
     * finished only after a response code of 0.
     */
    private void reportVideoOver(final boolean finish){
        RequestParams param=new RequestParams();
        param.add("ucode",getUcode2());
        param.add("version","1");
        param.add("second",""+elapsedSeconds);
        HttpRequest httpRequest=new HttpRequest(this, "https://www.video-app.example/api.php/room/videoOver", param, false, null,
                null,true,false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                switch (msg.what){
                    case 0:
                        if (finish)
                        finishWithAnimation();
                        break;

                    case 11000:
                        break;
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.debug("onGlobalLayout","onKeyDown keyCode="+keyCode+"  event"+event.getAction());
        // Back is always consumed. Once any second has been counted, the screen closes only after
        // the call-over report succeeds; before that it closes immediately without a report.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            if (elapsedSeconds>0)
            reportVideoOver(true);
            else
                finishWithAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }
}
