/*
 * Runs a one-to-one voice chat with a matched partner: it joins an Agora voice channel, shows the
 * partner's profile, offers background-music mixing to one role, and keeps a text, image and gift
 * chat beside the call. onCreate reads the Voices extra and builds the input box and emoji pager,
 * then setupChat fixes chatUid and the reusable draftMessage, asks for voice permissions with code
 * 18 and loads the first page of stored messages. Once code 18 is granted, the activity joins the
 * channel, fills the partner views and prepares the music panel. Agora callbacks and timers reach
 * the UI through the shared handler, whose codes 0 to 4 drive teardown, dialog dismissal, the
 * banner fade and music list setup. The static rtcEngine and the AppConfig flags are shared state;
 * handler case 0, leaveMatch and onNoNetwork each leave the channel, destroy and null the engine,
 * and reset the current chat uid to "001".
 */
package com.belbetro.jianduixiang.activity;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.ChatMessageAdapter;
import com.belbetro.jianduixiang.adapter.EmojiPagerAdapter;
import com.belbetro.jianduixiang.adapter.MusicListAdapter;
import com.belbetro.jianduixiang.common.CommParam;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.db.ChatToUserRecorder;
import com.belbetro.jianduixiang.db.ChatMessageDao;
import com.belbetro.jianduixiang.db.ChatRecorderDao;
import com.belbetro.jianduixiang.entity.Music;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.entity.UrlResponse;
import com.belbetro.jianduixiang.entity.Voices;
import com.belbetro.jianduixiang.fragment.EmojiPageFragment;
import com.belbetro.jianduixiang.fragment.StickerPageFragment;
import com.belbetro.jianduixiang.service.MessageService;
import com.belbetro.jianduixiang.activity.pay.WxPayConfig;
import com.belbetro.jianduixiang.util.AppConfig;
import com.belbetro.jianduixiang.util.ChatHistoryUtil;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.FileUtil;
import com.belbetro.jianduixiang.util.ImageCompressor;
import com.belbetro.jianduixiang.util.KeyboardHeightUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.MessageServiceManager;
import com.belbetro.jianduixiang.util.PickerDataUtil;
import com.belbetro.jianduixiang.util.ScreenUtil2;
import com.belbetro.jianduixiang.util.SpUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.util.UserUtil;
import com.belbetro.jianduixiang.view.NoScrollViewPager;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;
import com.belbetro.jianduixiang.view.XCRoundRectImageView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 语音聊天主界面
 */
@ContentView(R.layout.activity_chat_putong)
public class ChatBoard_PT_Activity extends BaseChatActivity implements
        View.OnClickListener {

    /**
     * Static, so one engine is shared by every instance of this activity. Each teardown path calls
     * leaveChannel, then RtcEngine.destroy, then nulls the field, and joinVoiceChannel assigns a
     * fresh engine.
     */
    public static RtcEngine rtcEngine;

    @ViewInject(R.id.chat_listview)
    RecyclerView chatListView;
    @ViewInject(R.id.chat_board_edit)
    EmojiconEditText editText;
    @ViewInject(R.id.btn_send)
    ImageView sendButton;
    @ViewInject(R.id.emojicons_layout)
    NoScrollViewPager emojiPager;
    @ViewInject(R.id.ll_button)
    LinearLayout buttonLayout;
    /**
     * Set only by bindMessageService; onDestroy checks it for null because binding can fail
     * silently inside the try blocks.
     */
    MessageServiceManager messageManager;
    /**
     * Built in onCreate before setupChat runs, because initMessageList binds the service and
     * registers this listener straight away.
     */
    MessageService.MessageListener messageObserver;
    ChatMessageDao messageDao;

    ChatRecorderDao recorderDao;
    ChatMessageAdapter chatAdapter;
    /**
     * Partner uid for this session, taken from voice in setupChat. It filters incoming messages
     * and database queries and is published to CommParam as the current chat.
     */
    String chatUid;
    /**
     * Partner and match data read from the "voice" intent extra. Nearly every method dereferences
     * it, so it must be set before setupChat.
     */
    Voices voice;
    /**
     * Pixel height of the emoji pager, copied from Type.KeyboardUtil.getKeyboardHeight in
     * initEmojiPager so the panel takes the keyboard's place.
     */
    public int inputHeight;
    int voiceType;
    int playingPosition;  //当前正在播放的音乐下标
    MusicListAdapter musicAdapter;

    /**
     * Relative path; playMusic appends it to the external storage root, so songs live at
     * <root>/jianduixiang/music/<title>.mp3.
     */
    static String musicDir = "/jianduixiang/music"; //音乐下载路径

    @ViewInject(R.id.ll_dijundaodazhanchang)
    LinearLayout battlefieldLayout;
    @ViewInject(R.id.rl_other_info)
    LinearLayout otherInfoLayout;
    @ViewInject(R.id.drawer_content)
    LinearLayout drawerLayout;
    @ViewInject(R.id.ll_music)
    LinearLayout musicLayout;
    @ViewInject(R.id.listview)
    ListView musicListView;
    @ViewInject(R.id.iv_duifangname)
    XCRoundRectImageView partnerAvatar;
    @ViewInject(R.id.tv_duifangname)
    EmojiconTextView partnerRoomText;
    @ViewInject(R.id.emojicons_container)
    LinearLayout emojiContainer;
    Dialog loadingDialog;
    @ViewInject(R.id.chat_board_inputlayout)
    LinearLayout inputLayout;
    @ViewInject(R.id.content_lay)
    CoordinatorLayout contentLayout;

    @ViewInject(R.id.chat_voice)
    ImageView voiceButton;

    @ViewInject(R.id.chat_voice1)
    ImageView voiceButtonAlt;

    @ViewInject(R.id.iv_music_header)
    XCRoundRectImageView musicHeader;

    @ViewInject(R.id.header_img)
    XCRoundRectImageView headerImage;

    @ViewInject(R.id.tv_leixing)
    TextView typeText;

    @ViewInject(R.id.tv_shijian)
    TextView timeText;

    @ViewInject(R.id.tv_tip)
    TextView tipText;

    @ViewInject(R.id.tv_age)
    TextView ageText;

    @ViewInject(R.id.tv_name)
    EmojiconTextView nameText;

    @ViewInject(R.id.iv_sex)
    ImageView sexIcon;
    @ViewInject(R.id.easylayout)
    SwipeRefreshLayout refreshLayout;

    /**
     * Backing list for chatAdapter. initMessageList replaces it with the first query page,
     * pull-to-refresh prepends older pages at index 0, and the service listener appends new
     * messages at the end.
     */
    List<ChatMessage> messages = new ArrayList<>();

    /**
     * One reusable outgoing message. setupChat fills the recipient fields once, and each send path
     * only changes type and content: 1 for text, 2 for an image URL, 3 for a gift image path.
     */
    ChatMessage draftMessage = new ChatMessage();

    /**
     * One-based page number for queryChatMessages; with pageSize 12, page n skips (n - 1) * 12
     * rows.
     */
    int pageIndex = 1;
    int pageSize = 12;
    boolean resumed = false;
    /**
     * Scratch value for the banner fade in showPartnerInfo. The timer divides it by 100 on each
     * tick, and handler case 2 applies it.
     */
    int alpha = 1000;
    /**
     * Attached to contentLayout in initEmojiPager; showEmojiPanel changes its duration to 200 or 0
     * ms before the pager becomes visible.
     */
    public final LayoutTransition layoutTransition = new LayoutTransition();

    /**
     * 面板状态：
     * 0 隐藏
     * 1 显示第一页
     * 2 显示第二页
     */
    int tabState = 0;

    /**
     * Created on the main thread, so messages sent from Agora callbacks, Timer threads and worker
     * threads are handled on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //0:声网-对方主动离去
                case 0:
                    // Case 0 arrives from onUserOffline after the partner leaves: the mic flag is
                    // cleared, the engine is torn down and the screen closes.
                    AppConfig.isMuted = false;
                    SpUtil.putString(getApplicationContext(), getUser3().getUid(), "0");
                    if (rtcEngine != null) {
                        rtcEngine.leaveChannel();
                        RtcEngine.destroy();
                        rtcEngine = null;
                    }
                    // Chat uid "001" is the same value leaveMatch and onNoNetwork publish when the
                    // session ends.
                    chatUid = "001";
                    CommParam.getInstance().setCur_chatuid(chatUid);
                    finishWithAnimation();
                    break;
                //声网：对方已经加入通道
                case 1:
                    // Sent when the partner joins, on an engine error, or after 30 seconds with no
                    // partner. loadingDialog may still be unset or already dismissed, so any
                    // exception is swallowed.
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                    }
                    break;
                case 2:
                    // Steps of the fade that the showPartnerInfo timer drives; case 3 then removes
                    // the banner from the layout.
                    battlefieldLayout.setAlpha(alpha);
                    break;
                case 3:
                    battlefieldLayout.setVisibility(View.GONE);
                    break;
                case 4:
                    // Case 4 is sent only by initMusicPanel when AppConfig.musicList has songs. It
                    // fills the list, wires clicks and may start a random song that is already
                    // downloaded.
                    ImageLoader.getInstance().displayImage("https://www.chatapp.example" + voice.getHead_img(), musicHeader, MyApplication.getInstance().displayOptions);
                    musicAdapter = new MusicListAdapter(ChatBoard_PT_Activity.this, AppConfig.musicList);
                    musicListView.setAdapter(musicAdapter);
                    musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                           // The "jdx_music" preference string is treated as the record of
                           // downloaded songs; an item counts as downloaded when its title appears
                           // anywhere in that string.
                           String localModes = SpUtil.getString(ChatBoard_PT_Activity.this, "jdx_music", "").toString();
                            LogUtil.d("yinyue","本地音乐modes="+localModes);

                            //如果本地已下载该音乐，点击为播放，暂停
                            if (localModes != null && !localModes.equals("") && localModes.contains(AppConfig.musicList.get(position).getTitle())) {
                                //若当前点击的是正在播放的音乐，则暂停或播放；否则则更换当前播放音乐
                                if (playingPosition == position) {
                                    // A click on the current song toggles pause and resume of the
                                    // mix without restarting it. A click on any other downloaded
                                    // song goes through playMusic, which stops the current mix
                                    // first.
                                    if (playing) {
                                        playing = false;
                                        rtcEngine.pauseAudioMixing();
                                        musicAdapter.setPlayingPosition(-1);
                                    } else {
                                        playing = true;
                                        musicAdapter.setPlayingPosition(position);
                                        rtcEngine.resumeAudioMixing();
                                    }
                                } else {
                                    playMusic(position);
                                }
                            } else {
                                // AppConfig.isDownloading is static, so only one download runs at
                                // a time across the app. It is cleared elsewhere; this class only
                                // resets the adapter marker in onMusicDownloadStopped.
                                if (AppConfig.isDownloading) {
                                    ToastUtil.show(ChatBoard_PT_Activity.this, "已有歌曲正在下载，请稍后再试！");
                                    return;
                                }

                                new DialogUtil(ChatBoard_PT_Activity.this).showConfirmDialog(2, "", "取消", "下载", null, "您还未下载当前音乐，是否立即下载？", new DialogUtil.DialogClickListener() {
                                    @Override
                                    public void onClick(int button) {
                                        // Button 2 is "下载". The row is marked as downloading and
                                        // the Music object is posted on TAG_PLAYMUSICPOSITION for
                                        // a subscriber elsewhere to fetch it.
                                        if (button == 2) {
                                            musicAdapter.markDownloading(position);
                                            AppConfig.isDownloading = true;
                                            EventBus.getDefault().post(AppConfig.musicList.get(position), "TAG_PLAYMUSICPOSITION");
                                        }
                                    }
                                });
                            }
                        }
                    });

                    //播放本地默认音乐
                    String localMode = SpUtil.getString(ChatBoard_PT_Activity.this, "jdx_music", "").toString();
                    LogUtil.d("yinyue","本地音乐modes="+localMode);
                    // Splitting on ".mp3" turns a string such as "a.mp3b.mp3" into ["a", "b"],
                    // because Java's split drops the trailing empty piece; one title is then
                    // picked at random.
                    if (localMode != null && !localMode.equals("")) {
                        //获取载入过的歌曲模板列表
                        String[] titles = localMode.split(".mp3");
                        //随机选择一个
                        Random random = new Random();
                        int index = random.nextInt(titles.length);
                        //根据歌名获取position
                        int position = AppConfig.getMusicTitles().indexOf(titles[index]);
                        // indexOf returns -1 when the picked title is no longer in the current
                        // music list, and in that case nothing plays.
                        LogUtil.d("yinyue", "position=" + position);

                        //播放默认音乐
                        if (position >= 0) {
                            playMusic(position);
                        }

                        //展开时旋转
                        Animation anim = AnimationUtils.loadAnimation(ChatBoard_PT_Activity.this, R.anim.anim_roate);
                        // The header starts spinning whenever the downloaded-songs string is
                        // non-empty, whether or not a song actually started.
                        LinearInterpolator lin = new LinearInterpolator();
                        anim.setInterpolator(lin);
                        musicHeader.startAnimation(anim);
                    }

                    break;
            }
        }
    };

    /**
     * True while a mix is running; playMusic sets it, and the list click handler flips it on pause
     * and resume.
     */
    boolean playing = false;
    /**
     * Seconds counted by the join timer in joinVoiceChannel; reset to 0 on each new join.
     */
    int joinWaitCount = 0;
    /**
     * Set by onJoinChannelSuccess and cleared when the channel is left or the partner goes
     * offline; joinVoiceChannel does nothing while it is true.
     */
    boolean channelJoined = false;
    /**
     * Set in onUserJoined so the 30-second timer knows not to send its own dismiss message.
     */
    boolean peerJoined = false;

    /**
     * Asks the server whether the user is VIP and runs performAction(action) only on result 0.
     * Result 10006 shows the server's message in a dialog that can open OpenServiceActivity; any
     * other code does nothing.
     */
    private void checkVipAndOpen(final int action, final String name) {
        RequestParams params = new RequestParams();
        params.add("ucode", getUcode());
        // The feature name is sent as both parameter key and value, for example "图片" → "图片".
        params.add(name, name);

        new HttpRequest(this,
                "https://www.chatapp.example/api.php/global/isVip",
                params, false, null, null, false, false, new HttpRequest.ResponseCallback() {

            @Override
            public void onResult(Message m) {
                switch (m.what) {
                    case 0:
                        performAction(action);
                        break;
                    case 10006:
                        Bundle bundle = m.getData();
                        String hint = bundle.getString("msg");
                        DialogUtil.DialogClickListener listener = new DialogUtil.DialogClickListener() {
                            @Override
                            public void onClick(int button) {
                                switch (button) {
                                    case 2:
                                        Intent it0 = new Intent(ChatBoard_PT_Activity.this,
                                                OpenServiceActivity.class);
                                        // CLEAR_TOP plus type "6" opens the service page, closing
                                        // any activities stacked above an existing instance.
                                        it0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        it0.putExtra("type", "6");
                                        startActivity(it0);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        new DialogUtil(ChatBoard_PT_Activity.this).showWarningDialog(
                                2, "温馨提示", "取消", "开通", null, hint, listener);
                        break;
                }
            }
        });
    }

    /**
     * Button 2 ("是") clears the static mute flag before leaveMatch, so the next session starts
     * unmuted.
     */
    private void confirmEndMatch() {
        DialogUtil.DialogClickListener listener = new DialogUtil.DialogClickListener() {
            @Override
            public void onClick(int button) {
                switch (button) {
                    case 2:
                        AppConfig.isMuted = false;
                        leaveMatch();
                        break;
                    default:
                        break;
                }
            }
        };
        new DialogUtil(ChatBoard_PT_Activity.this).showTwoButtonDialog(2,
                null, "否", "是", null,
                "您是想结束当前匹配？", listener);
    }

    /**
     * Called through EventBus on "recharege_refresh"; the tag must match the poster's spelling
     * exactly.
     */
    @Subscriber(tag = "recharege_refresh")
    private void onRechargeRefresh(String nullStr) {
        UserUtil.refresh(ChatBoard_PT_Activity.this);
    }

    /**
     * 上传图片
     */
    private void uploadImage(final File file) {
        // The dialog is dismissed on every exit: when preparing the file fails, and again in the
        // response callback whatever the result code.
        final Dialog dialog = DialogUtil.showLoadingDialog(this, null, false);

        RequestParams params = new RequestParams();
        try {
            params.put("ucode", getUcode());
            params.put("type", "chat");
            // Preparing the file can throw FileNotFoundException; the user is told to pick again
            // and no request is sent.
            params.put("images", FileUtil.prepareFile(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtil.show(ChatBoard_PT_Activity.this, "图片文件异常，请重新选择后再试");
            if (dialog != null) {
                dialog.dismiss();
            }
            return;
        }

        new HttpRequest(this,
                "https://www.chatapp.example/api.php/Fileuploads/uploadimg",
                params, false, null, null, true, true, new HttpRequest.ResponseCallback() {
            @Override
            public void onResult(Message m) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                switch (m.what) {
                    case 0:
                        // On success the response's data JSON is parsed into UrlResponse, and the
                        // uploaded URL becomes the content of a type-2 (image) message.
                        Gson g = new Gson();
                        Bundle bundle = m.getData();
                        String json = (String) bundle.get("data");
                        UrlResponse res = g.fromJson(json, UrlResponse.class);

                        String url = res.getData().getUrl();

                        draftMessage.setType(2);
                        draftMessage.setContent(url);
                        messageManager.getBinder().sendMessage(draftMessage);

                        //图片上传成功后删除本地图片
                        if (file != null) {
                            // Deletion runs on a throwaway thread so file I/O stays off the UI
                            // thread. The file deleted is whatever was uploaded, which is the
                            // picked original when compression failed in onActivityResult.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    file.delete();
                                }
                            }).start();
                        }
                        break;
                }
            }
        });
    }

    //初始化对方个人信息
    private void showPartnerInfo() {

        // Called after the voice permission grant and after joinVoiceChannel, because the mute
        // branch below calls rtcEngine directly.
        nameText.setText(voice.getNack_name());

        tipText.setSelected(true);
        ImageLoader.getInstance().displayImage("https://www.chatapp.example" + voice.getHead_img(), headerImage, MyApplication.getInstance().displayOptions);

        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChatBoard_PT_Activity.this, DetailsUserActivity.class);
                intent.putExtra("rid", voice.getRid());
                startActivity(intent);
            }
        });

        // Only "男" and "女" change the icon; any other value leaves the layout's default image.
        String sex = voice.getSex();
        if (sex != null && !sex.equals("")) {
            switch (sex) {
                case "男":
                    sexIcon.setImageResource(R.mipmap.common_male);
                    break;
                case "女":
                    sexIcon.setImageResource(R.mipmap.common_female);
                    break;
            }
        }

        String age = voice.getAge();
        if (age != null && !age.equals("")) {
            ageText.setVisibility(View.VISIBLE);
            ageText.setText(age + "岁");
        } else {
            ageText.setVisibility(View.GONE);
        }

        //根据本地麦克风状态显示图标
        if (AppConfig.isMuted) {
            // AppConfig.isMuted survives between sessions, so the icons and capture volume are
            // restored from it: volume 0 when muted, 400 otherwise, the same levels toggleMic
            // uses.
            voiceButtonAlt.setImageResource(R.mipmap.chat_vioce_close2x);
            voiceButton.setImageResource(R.mipmap.chat_vioce_close2x);
            rtcEngine.adjustRecordingSignalVolume(0);
        } else {
            rtcEngine.adjustRecordingSignalVolume(400);
            voiceButtonAlt.setImageResource(R.mipmap.chat_vioce_default2x);
            voiceButton.setImageResource(R.mipmap.chat_vioce_default2x);
        }

        partnerRoomText.setText(voice.getNack_name() + "进入房间");
        ImageLoader.getInstance().displayImage("https://www.chatapp.example" + voice.getHead_img(),
                partnerAvatar, MyApplication.getInstance().displayOptions);
        // The "partner entered the room" banner slides in; once that animation ends, a timer fades
        // it and then hides it.
        battlefieldLayout.setVisibility(View.VISIBLE);
        final Animation animation = AnimationUtils.loadAnimation(ChatBoard_PT_Activity.this, R.anim.other_push_left_in);
        battlefieldLayout.setAnimation(animation);
        battlefieldLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The timer runs off the main thread, so it only changes alpha and sends handler
                // messages 2 and 3 instead of touching views.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Integer division from 1000 gives 10 on the first tick and 0 on the
                        // second, so message 3 hides the banner and cancels the timer about 200 ms
                        // after the slide-in.
                        alpha = alpha / 100;
                        handler.sendEmptyMessage(2);
                        if (alpha <= 1) {
                            handler.sendEmptyMessage(3);
                            timer.cancel();
                        }
                    }
                }, 100, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Ends the match: the current chat is cleared and the engine torn down locally first, then the
     * server is told, and the screen closes on any server reply.
     */
    private void leaveMatch() {
        CommParam.getInstance().setCur_chatuid("001");

        // The engine is released before the network call, so audio stops even if the request is
        // slow.
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
        }
        RequestParams params = new RequestParams();
        params.add("ucode", getUcode());
        params.add("sid", voice.getSzid());
        // The server is sent this match's sid (voice.getSzid). Whatever result code comes back,
        // the activity finishes.
        new HttpRequest(this,
                "https://www.chatapp.example/api.php/Matching/out_list",
                params, false, null, null, true, false, new HttpRequest.ResponseCallback() {

            @Override
            public void onResult(Message m) {
                finishWithAnimation();
            }
        });
    }

    /**
     * Button 2 ("是") reports voice.getUid(), the partner, via reportUser from the base activity.
     */
    @Event(R.id.btn_report)
    private void onReportClick(View v) {
        DialogUtil.DialogClickListener listener = new DialogUtil.DialogClickListener() {
            @Override
            public void onClick(int button) {
                switch (button) {
                    case 2:
                        reportUser(voice.getUid());
                        break;
                    default:
                        break;
                }
            }
        };
        new DialogUtil(ChatBoard_PT_Activity.this).showTwoButtonDialog(2,
                null, "否", "是", null,
                "您是想举报该用户?", listener);
    }

    /**
     * Only the first two lines touch the layout. The rest sets the session's target; chatUid must
     * be set here before initMessageList runs its queries with it.
     */
    private void setupChat() {
        otherInfoLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);

        // Recipient fields are written once, and every later send reuses them.
        draftMessage.setTo_uid(voice.getUid());
        draftMessage.setTouid_logo(voice.getHead_img());
        draftMessage.setTouid_name(voice.getNack_name());

        chatUid = voice.getUid();
        CommParam.getInstance().setCur_chatuid(chatUid);
        timeText.setVisibility(View.GONE);
        // Type 1 is stored in voiceType; the call also starts the permission request whose grant
        // (code 18) joins the voice channel.
        initVoiceView(1);
        initMessageList();
    }

    /**
     * On this event, the bind prompt is shown unless the user's is_wx flag is exactly "1".
     */
    @Subscriber(tag = "TAG_BANGDINGWEIXIN")
    private void onWeixinBound(String text) {
        LogUtil.d("weixin", "授权");
        String wx = getUser3().getIs_wx();
        if (wx == null || !wx.equals("1")) {
            showBindWeixinDialog();
        }
    }

    /**
     * Re-registers the message listener when the socket is (re)bound; failures are ignored, so the
     * screen stays open without live updates.
     */
    @Subscriber(tag = "TAG_BIND_SOCKET")
    private void onBindSocket(String text) {
        try {
            bindMessageService();
        } catch (Exception e) {
        }
    }

    /**
     * Same teardown as handler case 0, minus the mute reset: the chat uid is cleared, the engine
     * released and the screen closed.
     */
    @Subscriber(tag = "TAG_DUANWANGL")
    private void onNoNetwork(String text) {
        ToastUtil.show(this, "没网啦！");
        CommParam.getInstance().setCur_chatuid("001");
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
        }
        finishWithAnimation();
    }

    /**
     * When the cleared records belong to the current partner, the match ends; events for other
     * uids are ignored.
     */
    @Subscriber(tag = "TAG_LAHEIXIAOHUISHUJU")
    private void onChatRecordsCleared(String uid) {
        if (chatUid.equals(uid)) {
            leaveMatch();
        }
    }

    /**
     * Gift id 12, for example, sends a type-3 message with content "/Public/liwu/zengsong/12.png".
     */
    @Subscriber(tag = "TAG_LIWU_CHAT")
    private void onGiftSent(String id) {
        draftMessage.setType(3);
        String response = "/Public/liwu/zengsong/" + id + ".png";
        draftMessage.setContent(response);
        messageManager.getBinder().sendMessage(draftMessage);
    }

    /**
     * Reloads chat history through ChatHistoryUtil after a login event.
     */
    @Subscriber(tag = "login_suc")
    private void onLoginSucceeded(String nullStr) {
        ChatHistoryUtil.refresh(this);
    }

    //重置音乐下载
    @Subscriber(tag = "TAG_PLAYMUSICXIAZAIZHUANGTAI")
    private void onMusicDownloadStopped(Music music) {
        // Clears the downloading marker on the music list so the row no longer shows progress; the
        // download itself is handled elsewhere.
        musicAdapter.markDownloading(-1);
    }

    /**
     * The position from the effect list is passed straight to setLocalVoiceChanger, so list order
     * must match the engine's changer values.
     */
    @Subscriber(tag = "TAG_SEND_BIANSHENG")
    private void onVoiceEffectChanged(int position) {
        LogUtil.d("ViewHolder", "position=" + position);
        rtcEngine.setLocalVoiceChanger(position);
    }

    /**
     * Sends a guessing-game request of the given type to the partner; on success the reply is only
     * logged and the emoji panel is closed.
     */
    @Subscriber(tag = "TAG_SEND_YOUXI")
    private void onGameSent(int type) {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode());
        params.put("uid", chatUid);
        params.put("type", type);
        new HttpRequest(this,
                "https://www.chatapp.example/api.php/game/guess",
                params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResult(Message m) {
                switch (m.what) {
                    case 0:
                        Bundle bundle = m.getData();
                        String data = bundle.getString("data");
                        LogUtil.d("games", "data=" + data);

                        hideEmojiPanel();
                        break;
                }
            }
        });
    }

    /**
     * Tab 2 toggles the sticker page in three ways: panel hidden → open on page 1; open on page 1
     * → close; open on page 0 → switch to page 1 without closing.
     */
    @Event(R.id.action_menu1)
    private void onSecondTabClick(View v) {
        // Passing the keyboard state means the panel animates (200 ms) only when it replaces a
        // visible keyboard, and appears instantly otherwise.
        if (!emojiPager.isShown()) {
            showEmojiPanel(Type.KeyboardUtil.isKeyboardVisible(ChatBoard_PT_Activity.this));
            emojiPager.setCurrentItem(1);
            tabState = 2;
        } else {
            if (tabState == 2) {
                hideEmojiPanel();
            } else {
                tabState = 2;
                emojiPager.setCurrentItem(1);
            }
        }
    }

    /**
     * Both image buttons run the history action (4), not the picker; the picker is reached through
     * onImageClick after the VIP check.
     */
    @Event(R.id.btn_image)
    private void onFirstMenuClick(View v) {
        performAction(4);
    }

    @Event(R.id.btn_image1)
    private void onSecondMenuClick(View v) {
        performAction(4);
    }

    /**
     * The picker path is: VIP check → performAction(3) → storage permission 19 →
     * openImagePicker(1) → onActivityResult.
     */
    @Event(R.id.actionbar_menu)
    private void onImageClick(View v) {
        checkVipAndOpen(3, "图片");
    }

    /**
     * Both mic views share one toggle, and toggleMic keeps their icons in sync.
     */
    @Event(R.id.chat_voice1)
    private void onMicClick(View v) {
        performAction(1);
    }

    @Event(R.id.chat_voice)
    private void onMicIconClick(View v) {
        performAction(1);
    }

    @Event(R.id.placeholder)
    private void onPlaceholderClick(View v) {
    }

    /**
     * Actions: 1 toggles the mic, 2 switches to keyboard input, 3 asks for storage permission
     * before picking an image, 4 sends or clears the stored chat history. Other values do nothing.
     */
    private void performAction(int index) {
        switch (index) {
            case 1:
                toggleMic();
                break;
            case 2:
                //切换至键盘模式
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buttonLayout.setVisibility(View.GONE);
                        inputLayout.setVisibility(View.VISIBLE);
                    }
                }, 100);

                // The view swap is delayed 100 ms while the panel hides and ADJUST_RESIZE is
                // restored right away, so the keyboard opens into a resizing window.
                hideEmojiPanel();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                Type.KeyboardUtil.showKeyboard(editText);
                break;
            // Request code 19 is matched in onPermissionGranted, which opens the image picker.
            case 3:
                //发送图片
                checkAndRequestPermissions(AppConfig.storagePermissions, 19);
                break;
            // A non-empty history list is sent to the current partner; an empty or null one is
            // cleared instead.
            case 4:
                hideEmojiPanel();
                if (ChatHistoryUtil.getHistoryList() != null && ChatHistoryUtil.getHistoryList().size() > 0) {
                    ChatHistoryUtil.sendHistory(this, chatUid, "");
                } else {
                    ChatHistoryUtil.clearHistory(this, chatUid);
                }
                break;
        }
    }

    @Event(R.id.end_match)
    private void onEndMatchClick(View v) {
        confirmEndMatch();
    }

    /**
     * The drawer and the chat content are shown one at a time; onKeyDown relies on contentLayout
     * being hidden to mean the drawer is open.
     */
    @Event(R.id.drawbox_hide_btn)
    private void onDrawerHideClick(View v) {
        drawerLayout.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of onSecondTabClick for page 0 and tabState 1.
     */
    @Event(R.id.action_menu0)
    private void onFirstTabClick(View v) {
        if (!emojiPager.isShown()) {
            showEmojiPanel(Type.KeyboardUtil.isKeyboardVisible(ChatBoard_PT_Activity.this));
            emojiPager.setCurrentItem(0);
            tabState = 1;
        } else {
            if (tabState == 1) {
                hideEmojiPanel();
            } else {
                tabState = 1;
                emojiPager.setCurrentItem(0);
            }
        }
    }

    @Event(R.id.btn_keyboard)
    private void onKeyboardClick(View v) {
        performAction(2);
    }

    @Event(R.id.drawer_btn)
    private void onDrawerShowClick(View v) {
        drawerLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Muting sets the capture volume to 0 instead of leaving the channel, so the partner stays
     * connected; unmuting restores 400. Both icons and the static flag change together.
     */
    private void toggleMic() {
        if (AppConfig.isMuted) {
            AppConfig.isMuted = false;
            rtcEngine.adjustRecordingSignalVolume(400);
            voiceButton.setImageResource(R.mipmap.chat_vioce_default2x);
            voiceButtonAlt.setImageResource(R.mipmap.chat_vioce_default2x);
        } else {
            AppConfig.isMuted = true;
            voiceButtonAlt.setImageResource(R.mipmap.chat_vioce_close2x);
            voiceButton.setImageResource(R.mipmap.chat_vioce_close2x);
            rtcEngine.adjustRecordingSignalVolume(0);
        }
    }

    //初始化音乐相关内容
    public void initMusicPanel() {
        // Role "1" sees the music drawer and role "2" does not; any other role changes nothing.
        String role = voice.getRole();
        switch (role) {
            case "1":
                musicLayout.setVisibility(View.VISIBLE);
                // The listener removes itself on its first call, so the padding and size are
                // applied once, after the drawer has real measurements.
                drawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // 移除布局变化的监听
                                drawerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                // 获取当前根视图在屏幕上显示的大小
                                int height = drawerLayout.getHeight();
                                int width = drawerLayout.getWidth();
                                int statusBarHeight = 0;

                                // The drawer's measured size is frozen and a top padding of the
                                // status bar height is added, only when the platform dimen exists.
                                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                                if (resourceId > 0) {
                                    statusBarHeight = getResources().getDimensionPixelSize(resourceId);

                                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                                    drawerLayout.setPadding(0, statusBarHeight, 0, 0);
                                    drawerLayout.setLayoutParams(lp);
                                }

                                // The bottom of the song list is padded by the navigation bar
                                // height, if any, so the last rows are not covered.
                                int navigationBarHeight = ScreenUtil2.getNavigationBarHeight(ChatBoard_PT_Activity.this);

                                if (navigationBarHeight != 0) {
                                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    musicListView.setPadding(0, 0, 0, navigationBarHeight);
                                    musicListView.setLayoutParams(lp2);
                                }
                            }
                        });

                LogUtil.d("yinyue", "本地音乐GloableContact.lists.size()=" + AppConfig.musicList.size());
                // With an empty list, message 4 is never sent, so the music adapter stays null.
                if (AppConfig.musicList.size() > 0) {
                    handler.sendEmptyMessage(4);
                }
                break;
            case "2":
                musicLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Scrolls to messages.size(), one past the last index, to bring the newest message into view
     * after each change.
     */
    public void refreshMessageList() {
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
            if (chatListView != null) {
                chatListView.smoothScrollToPosition(messages.size());
            }
        }
    }

    //播放音乐
    public void playMusic(int position) {
        // Returns quietly when there is no engine, for example after teardown.
        if (rtcEngine == null) {
            return;
        }

        //目的文件夹
        File downloadFile = new File(
                Environment.getExternalStorageDirectory() + musicDir);
        // The folder is created on demand, even though the method plays only files that already
        // exist.
        if (!downloadFile.exists()) {
            downloadFile.mkdirs();
        }

        //目标文件
        Music music = AppConfig.musicList.get(position);
        // A song titled "Rain", for example, maps to <external root>/jianduixiang/music/Rain.mp3.
        String destination = downloadFile + "/" + music.getTitle() + ".mp3";
        LogUtil.d("yinyue", "target=" + destination);
        File destFile = new File(destination);

        //播放音乐
        rtcEngine.stopAudioMixing();

        // The current mix is already stopped at this point, so if the checks below fail nothing
        // plays and the playing state is left as it was.
        String localModes = SpUtil.getString(ChatBoard_PT_Activity.this, "jdx_music", "").toString();
        LogUtil.d("yinyue", "dadadq0=" + localModes);
        LogUtil.d("yinyue", "dadadq1=" + destFile.exists());
        LogUtil.d("yinyue", "dadadq2=" + localModes.contains(music.getTitle()));

        // Playback needs both the file on disk and the title in the "jdx_music" string; either
        // alone is not enough.
        if (destFile.exists() && localModes.contains(music.getTitle())) {
            LogUtil.d("yinyue", "22222222222222222222222222222222");

            // The song is mixed into the outgoing stream with cycle -1, so it loops until it is
            // stopped or paused.
            rtcEngine.startAudioMixing(destination, false, false, -1);
            playingPosition = position;
            playing = true;

            musicAdapter.setPlayingPosition(position);

        }
    }

    //开启声网
    public void joinVoiceChannel() {
        // The guard stops a second join while already in a channel; the wait counters are reset
        // for this attempt.
        if (!channelJoined) {
            peerJoined = false;
            joinWaitCount = 0;
            // Fires every second from 1 s. At the 30th tick it cancels itself and, if the partner
            // never joined, sends message 1 to dismiss the connecting dialog.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Counts seconds after the join starts; at 30 it stops, and if the peer never
                    // joined, message 1 is sent.
                    joinWaitCount++;
                    if (joinWaitCount == 30) {
                        if (!peerJoined) {
                            handler.sendEmptyMessage(1);
                        }
                        timer.cancel();
                    }
                }
            }, 1000, 1000);

            LogUtil.d("voice1", "声网加入通道");
            // Stays up until handler message 1, which the partner joining, an engine error or the
            // 30-second timeout sends.
            loadingDialog = DialogUtil.showLoadingDialog(this,
                    "正在连接，请稍等…", false);

            try {
                // The callbacks run on an engine thread, so each one only sets flags or sends
                // handler messages. An exception from create is swallowed and leaves rtcEngine at
                // its previous value.
                rtcEngine = RtcEngine.create(getBaseContext(),
                        getString(R.string.agora_app_id),
                        new IRtcEngineEventHandler() {
                            @Override
                            public void onError(int err) {
                                super.onError(err);
                                LogUtil.d("voice1", "发生了错误 err=" + err);
                                handler.sendEmptyMessage(1);
                            }

                            @Override
                            public void onJoinChannelSuccess(String channel,
                                                             int uid, int elapsed) {
                                LogUtil.d("voice1", "自己进入房间 channel=" + channel);
                                channelJoined = true;
                                super.onJoinChannelSuccess(channel, uid, elapsed);
                            }

                            @Override
                            public void onLeaveChannel(RtcStats stats) {
                                LogUtil.d("voice1", "onLeaveChannel users="
                                        + stats.users);
                                channelJoined = false;
                                super.onLeaveChannel(stats);
                            }

                            //自己检测到其他用户进入通道：对方进入房间
                            @Override
                            public void onUserJoined(int uid, int elapsed) {
                                LogUtil.d("voice1", "对方进入房间");
                                // Message 1 is sent before peerJoined is set, so the timer can
                                // still post its own 1 in between; case 1 tolerates a repeat
                                // dismiss.
                                handler.sendEmptyMessage(1);

                                peerJoined = true;
                                super.onUserJoined(uid, elapsed);
                            }

                            //检测到其他用户离去
                            @Override
                            public void onUserOffline(int uid, int reason) {
                                LogUtil.d("voice1", "声网回调，对方离去");
                                // Clearing channelJoined lets a later joinVoiceChannel join again.
                                // Message 0 then runs the full teardown and closes the screen.
                                channelJoined = false;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.sendEmptyMessage(0);
                                    }
                                }).start();
                            }
                        });
            } catch (Exception e) {
            }

            // The channel name is built from both uids in an order fixed by role. For a partner 7
            // and user 9, role "1" gives "7+9"; a peer holding role "2" with the uids swapped also
            // gives "7+9".
            String role = voice.getRole();
            LogUtil.d("voice1", "voice=" + voice.toString());
            LogUtil.d("voice1", "role=" + role);

            String Channel = "";
            switch (role) {
                //约见对象ID + '+' + 当前用户ID
                case "1":
                    Channel = voice.getUid() + "+" + getUser3().getUid();
                    break;
                //当前用户ID + '+' + 约见对象ID
                case "2":
                    Channel = getUser3().getUid() + "+" + voice.getUid();
                    break;
            }

            LogUtil.d("voice1", "Channel1=" + Channel);
            // Joins with no token and uid 0; with any role other than "1" or "2", Channel stays
            // empty.
            rtcEngine.joinChannel(null, Channel, null, 0);

            //降低背景音乐
            rtcEngine.adjustAudioMixingVolume(5);

            // Audio is routed to the loudspeaker both for this call and as the engine's default.
            rtcEngine.setEnableSpeakerphone(true);
            rtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
        }
    }

    /**
     * 发送文字消息
     */
    public void sendTextMessage() {
        // Blank or whitespace-only input shows a toast and sends nothing. Otherwise the trimmed
        // text goes out as type 1 and the box is cleared.
        if (editText != null &&
                !TextUtils.isEmpty(editText.getText().toString().trim())) {
            draftMessage.setType(1);
            String content = editText.getText().toString().trim();
            draftMessage.setContent(content);
            messageManager.getBinder().sendMessage(draftMessage);
            editText.setText("");
        } else {
            Toast.makeText(ChatBoard_PT_Activity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 展示表情栏目
     */
    public void showEmojiPanel(boolean withAnimation) {
        // Duration 200 ms when replacing a visible keyboard, 0 otherwise, so contentLayout's
        // transition does not animate a panel opening from nothing.
        layoutTransition.setDuration(withAnimation ? 200 : 0);
        Type.KeyboardUtil.hideKeyboard(editText);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The container weight is set to 1 both here and in hideEmojiPanel, so it does not change
        // between the two states.
        LinearLayout.LayoutParams containerParams =
                (LinearLayout.LayoutParams) emojiContainer.getLayoutParams();
        containerParams.weight = 1;
        // The pager appears 50 ms after the hide-keyboard request and the ALWAYS_HIDDEN input
        // mode.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                emojiPager.setVisibility(View.VISIBLE);
            }
        }, 50);
    }

    /**
     * 微信授权
     */
    public void sendWxAuthRequest() {
        // Starts the WeChat login authorisation through the application-wide API object with the
        // snsapi_userinfo scope; the result is delivered outside this activity.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "authorization_code";
        MyApplication.wxApi.sendReq(req);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked. The touch is always passed on to super, so views still
        // receive it after the panel and keyboard close.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchOutsideInput(getCurrentFocus(), event)) {
                hideEmojiPanel();
                Type.KeyboardUtil.hideKeyboard(editText);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 获取约见对象聊天记录
     */
    public List<ChatToUserRecorder> queryChatRecorders() {
        // Returns the recorder rows for this partner that belong to the current user, newest
        // first; initMessageList reads only the first.
        return recorderDao.rawQuery("SELECT * FROM t_chatToUserRecorder " +
                "WHERE chat_to_uid = ? " +
                "AND belong_uid = ? " +
                "ORDER BY addtime desc", new String[]{chatUid, getUser3().getUid()});
    }

    /**
     * 获取约见对象消息记录列表
     */
    public List<ChatMessage> queryChatMessages() {
        // Messages in both directions are merged, the newest are paged by LIMIT offset,count, and
        // each page is reversed to oldest-first. Page 1 gives LIMIT 0,12 and page 2 gives LIMIT
        // 12,12. UNION also drops duplicate rows.
        return messageDao.rawQuery("select * from (" +
                "select * from (" +
                "select * from t_chatMessage where from_uid = ? and to_uid = ? " +
                "union select * from t_chatMessage where to_uid = ? and from_uid = ? " +
                ") order by addtime desc LIMIT " + (pageIndex - 1) * pageSize + "," + pageSize +
                ")order by addtime asc", new String[]{user.getUid(), chatUid + "", user.getUid(), chatUid + ""});
    }

    /**
     * 隐藏表情栏目
     */
    public void hideEmojiPanel() {
        // Resetting tabState to 0 makes the next tab click open the panel instead of switching
        // pages.
        tabState = 0;
        emojiPager.setVisibility(View.GONE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        LinearLayout.LayoutParams containerParams =
                (LinearLayout.LayoutParams) emojiContainer.getLayoutParams();
        containerParams.weight = 1;
    }

    /**
     * The message and recorder DAOs are created here, so this must run before setupChat, whose
     * initMessageList queries both.
     */
    public void initInputView() {
        sendButton.setOnClickListener(this);
        editText.setOnClickListener(this);

        // Shows a send action on the keyboard; that action or an Enter key event sends the text,
        // and the event is consumed.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    sendTextMessage();
                    return true;
                }
                return false;
            }
        });
        messageDao = new ChatMessageDao(this);
        recorderDao = new ChatRecorderDao(this);

    }

    /**
     * Page 0 holds emojis and page 1 stickers, matching tabState 1 and 2.
     */
    public void initEmojiPager() {
        List<Fragment> pages = new ArrayList<>();
        pages.add(new EmojiPageFragment());
        pages.add(new StickerPageFragment());
        EmojiPagerAdapter adapter = new EmojiPagerAdapter(getSupportFragmentManager(), pages);
        emojiPager.setAdapter(adapter);
        emojiPager.setNoScroll(true);
        // A limit of 2 keeps both pages alive, so switching tabs does not rebuild fragments.
        emojiPager.setOffscreenPageLimit(2);
        PickerDataUtil.configure(emojiPager);
        // Appear and disappear animations slide the pager along translationY between the
        // keyboard's hidden offset and inputHeight, using the transition's current durations.
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(null, "translationY",
                Type.KeyboardUtil.getHiddenOffset(ChatBoard_PT_Activity.this), inputHeight
        ).setDuration(layoutTransition.getDuration(LayoutTransition.APPEARING));
        layoutTransition.setAnimator(LayoutTransition.APPEARING, showAnimator);
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(null, "translationY",
                inputHeight, Type.KeyboardUtil.getHiddenOffset(ChatBoard_PT_Activity.this)
        ).setDuration(layoutTransition.getDuration(LayoutTransition.DISAPPEARING));
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, hideAnimator);
        contentLayout.setLayoutTransition(layoutTransition);
        //监听输入面板
        KeyboardHeightUtil.register(this, new KeyboardHeightUtil.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                // Whenever the keyboard opens, the button bar comes back and the text input row is
                // hidden.
                buttonLayout.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardHidden(int height) {
            }
        });
        // The pager height is matched to the keyboard height so swapping one for the other does
        // not move the chat list.
        inputHeight = Type.KeyboardUtil.getKeyboardHeight(ChatBoard_PT_Activity.this);
        emojiPager.getLayoutParams().height = inputHeight;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes from openImagePicker(1); only the first selected path is used.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ArrayList<String> mPaths = data.getStringArrayListExtra("selectItems");

            String originalImage = mPaths.get(0);  //原图地址
            try {
                // "/sdcard/DCIM/a.jpg", for example, gives the compressed target
                // "/sdcard/DCIM/compressimage/a.jpg".
                int index = originalImage.lastIndexOf("/");
                String parentPath = originalImage.substring(0, index);   //所有图片的父文件夹路径
                String compressImagePath = parentPath + "/compressimage/" +
                        originalImage.substring(index + 1); //生成压缩后图片的地址

                // Compression is asked for with a limit of 150 and returns the path to upload; any
                // exception falls back to uploading the original picture.
                String path = ImageCompressor.compress(originalImage, compressImagePath, 150);
                uploadImage(new File(path));
            } catch (Exception e) {
                //压缩异常，上传原图。
                uploadImage(new File(originalImage));
                e.getStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Set up in initInputView: the send button sends text, and tapping the edit box closes the
        // emoji panel so the keyboard can take its place.
        switch (v.getId()) {
            case R.id.btn_send:
                sendTextMessage();
                break;
            case R.id.chat_board_edit:
                hideEmojiPanel();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: voice must be read before any setup, the DAOs and pager before setupChat,
        // and messageObserver before setupChat binds the service.
        super.onCreate(savedInstanceState);
        typeText.setText("语音聊天");
        voice = (Voices) getIntent().getSerializableExtra("voice");
        initInputView();
        initEmojiPager();

        // If the service binder already exists, its connection is started; a null binder is
        // skipped.
        MessageService.MessageBinder binder = MessageServiceManager.getInstance().getBinder();
        if (binder != null) {
            binder.connect();
        }

        ChatHistoryUtil.init(2);
        setDarkStatusIcon(false);

        // Runs for every message the service delivers. Only messages to or from chatUid are kept;
        // each is marked with game 1 before it is added.
        messageObserver = new MessageService.MessageListener() {
            @Override
            public void onMessage(ChatMessage message, boolean inChat) {
                LogUtil.d("xiaoxishuaxin", "onNext");
                // String.valueOf(chatUid) is "null" when chatUid is null, so nothing would match
                // until setupChat sets the uid.
                if ((message.getFrom_uid() != null &&
                        message.getFrom_uid().equals(String.valueOf(chatUid))) ||
                        (message.getTo_uid() != null &&
                                message.getTo_uid().equals(String.valueOf(chatUid)))) {
                    message.setGame(1);
                    messages.add(message);
                    refreshMessageList();
                }
            }
        };
        // Set-up ends here; the voice join and the partner views continue only after the code 18
        // permission grant.
        setupChat();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the drawer when it covers the content; otherwise it asks whether to end the
        // match.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!contentLayout.isShown()) {
                drawerLayout.setVisibility(android.view.View.INVISIBLE);
                contentLayout.setVisibility(android.view.View.VISIBLE);
            } else {
                confirmEndMatch();
            }
            // Returning false without calling super stops Back from finishing the activity
            // directly; leaving goes through the confirm dialog.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is detached so a destroyed activity no longer receives messages; the engine
        // is not released here.
        if (messageManager != null) {
            messageManager.getBinder().removeListener(messageObserver);
        }
    }

    /**
     * 初始化语音
     *
     * @param type 语音类型
     */
    public void initVoiceView(int type) {
        // Records the requested voice type and asks for the voice permissions; the work continues
        // in onPermissionGranted with code 18.
        LogUtil.d("voice", "initview");
        voiceType = type;
        checkAndRequestPermissions(AppConfig.voicePermissions, 18);
    }

    public boolean isTouchOutsideInput(View v, MotionEvent event) {
        // True only when an EditText has focus and the touch is more than 10 px above the top of
        // the input row in window coordinates; touches on or below it keep the keyboard.
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            inputLayout.getLocationInWindow(l);
            int top = l[1] - 10;
            if (event.getY() < top) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示绑定微信弹窗
     */
    public void showBindWeixinDialog() {
        // Button 2 ("绑定") starts WeChat authorisation when a capable client is present, and shows
        // a toast otherwise.
        DialogUtil.DialogClickListener listener = new DialogUtil.DialogClickListener() {
            @Override
            public void onClick(int button) {
                switch (button) {
                    case 2:
                        if (isWeixinInstalled()) {  //拉起微信
                            sendWxAuthRequest();
                        } else {
                            ToastUtil.show(ChatBoard_PT_Activity.this, "检测到您尚未安装微信，请确认后再试");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        new DialogUtil(ChatBoard_PT_Activity.this).showConfirmDialog(2, "", "取消", "绑定", null,
                "请绑定微信后再使用噢", listener);
    }

    /**
     * 判断微信是否安装
     */
    public boolean isWeixinInstalled() {
        // The API object is registered with the app id from WxPayConfig before the client is
        // queried.
        IWXAPI api = WXAPIFactory.createWXAPI(ChatBoard_PT_Activity.this, null);
        api.registerApp(WxPayConfig.APP_ID);
        //判断安装微信客户端
        final boolean bIsWXAppInstalled = api.isWXAppInstalled();
        //判断微信客户端支持的api版本
        final int wxSdkVersion = api.getWXAppSupportAPI();

        // Both checks must pass: the client is installed and it reports an API level at or above
        // the required constant.
        return bIsWXAppInstalled && wxSdkVersion >= 570425345;
    }

    /**
     * 绑定消息服务
     */
    public void bindMessageService() {
        // Adds messageObserver to the shared service binder; an exception here, for example a null
        // binder, is caught by the callers.
        messageManager = MessageServiceManager.getInstance();
        messageManager.getBinder().addListener(messageObserver);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // Code 18 (voice) joins the channel first, because showPartnerInfo and the music panel
        // call rtcEngine. Code 19 (storage) opens the picker with request code 1.
        switch (requestCode) {
            case 18:
                LogUtil.d("voice", "有权限");
                joinVoiceChannel();

                //显示对方个人信息
                showPartnerInfo();

                //初始化音乐面板信息
                initMusicPanel();
                break;
            case 19:
                openImagePicker(1);
                break;
        }
    }

    public void initMessageList() {
        // Loads page 1 (the 12 newest messages, shown oldest-first) and wires the adapter, paging,
        // scroll and live updates.
        messages = queryChatMessages();
        chatAdapter = new ChatMessageAdapter(ChatBoard_PT_Activity.this,
                messages, voice.getHead_img());
        chatAdapter.setOffsets(0, 0);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(ChatBoard_PT_Activity.this);
        // With more than 5 messages the list stacks from the end so the newest are on screen;
        // short lists start at the top.
        if (messages.size() > 5) {
            layoutManager.setStackFromEnd(true);
        }
        chatListView.setHasFixedSize(true);
        chatListView.setLayoutManager(layoutManager);
        chatListView.setAdapter(chatAdapter);

        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull loads the next older page and prepends it; an empty page shows
                // "没有更多啦!" and leaves the list as it was.
                pageIndex++;
                List<ChatMessage> newList = queryChatMessages();
                if (newList.size() == 0) {
                    ToastUtil.showDuration(ChatBoard_PT_Activity.this, "没有更多啦!", 500);
                }
                messages.addAll(0, newList);
                int totalSize = messages.size();
                // p1 = total % 12 is the size of a partial page. With 30 messages, p1 = 6 and the
                // target is lastIndex + 5; with 24, p1 = 0 and the target is lastIndex + 11.
                int p1 = totalSize % pageSize;
                refreshLayout.setRefreshing(false);
                chatAdapter.notifyDataSetChanged();

                // The last visible index is read after the new rows were inserted above, so adding
                // the page's length keeps the view near where the user was.
                int lastIndex = layoutManager.findLastVisibleItemPosition();
                if (newList != null && newList.size() != 0) { //显示原位置
                    int p = 0;
                    if (p1 == 0) {
                        p = lastIndex + pageSize - 1;
                        LogUtil.d("djadhajda", "p2=" + p);
                        chatListView.scrollToPosition(p);

                    } else {
                        p = lastIndex + p1 - 1;
                        LogUtil.d("djadhajda", "p1=" + p);
                        chatListView.scrollToPosition(p);
                    }
                }
            }
        });

        // A smaller bottom, for example when the keyboard opens, scrolls to the newest message
        // after a 1 ms post so the new size is laid out first.
        chatListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                if (bottom < oldBottom) {
                    chatListView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            chatListView.smoothScrollToPosition(messages.size());
                        }
                    }, 1);
                }
            }
        });

        //绑定通讯
        try {
            // Binding failures are ignored, leaving the history loaded but without live updates
            // until TAG_BIND_SOCKET retries.
            bindMessageService();
        } catch (Exception e) {

        }

        // Only the newest recorder row for this partner is updated, and listeners are then
        // notified on TAG_XIANSHINUMBER.
        List<ChatToUserRecorder> recorders = queryChatRecorders();
        if (recorders != null && recorders.size() > 0) {
            // setNum(i) changes the bound the loop reads. With num 3, the first pass writes 0,
            // then 1 <= 0 fails, so one update runs and leaves num at 0.
            for (int i = 0; i <= recorders.get(0).getNum(); i++) {
                recorders.get(0).setNum(i);
                recorderDao.update(recorders.get(0));
            }
            EventBus.getDefault().post("", "TAG_XIANSHINUMBER");
        }
    }
}
