/*
 * Runs a community screen that plays looping background music, lets the user pick bags off a tree,
 * and lets the user fill a bag with either text or a recorded MP3 voice clip. Publishing goes
 * through sendContent, which turns a type code into one HTTP request. Text posts straight to
 * add_loves. Voice first uploads the file and then posts the returned address as type 2. Types 4
 * and 5 fetch a bag to display. A successful post reaches the handler, which dismisses the dialog
 * and replays the bag's flight animation that was built after the first layout.
 */
package com.belbetro.jianduixiang.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.czt.mp3recorder.MP3Recorder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.a.FabEvaluator;
import com.belbetro.jianduixiang.a.FabPosition;
import com.belbetro.jianduixiang.a.PathBuilder;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.HeBao;
import com.belbetro.jianduixiang.entity.URL;
import com.belbetro.jianduixiang.util.AppConfig;
import com.belbetro.jianduixiang.util.AppManager;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.util.UserUtil;
import com.belbetro.jianduixiang.view.RoundProgressBar;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Implements View.OnClickListener so the views created inside showWordDialog can share the single
 * onClick switch, keyed by view id.
 */
@ContentView(R.layout.activity_she_qu__yys_)
public class SheQu_YYS_Activity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.beijing)
    public LinearLayout backgroundLayout;

    /**
     * Resized in onCreate to the tree image's computed width and height.
     */
    @ViewInject(R.id.rl_caonima)
    public RelativeLayout containerLayout;

    @ViewInject(R.id.iv_shu)
    public ImageView shuImage;//树


    @ViewInject(R.id.iv_tongcheng)
    public ImageView tongchengImage;//同城


    @ViewInject(R.id.iv_quanguo)
    public ImageView quanguoImage;//全国


    @ViewInject(R.id.ib_yinyue)
    private ImageView musicButton;

    /**
     * The bag image that the flight animation moves through setFab and shrinks to nothing.
     */
    @ViewInject(R.id.rl_paohebao1)
    private ImageView paoHeBaoImage;

    /**
     * Background music player. startBackgroundMusic puts a new instance here each time it runs, so
     * callers must read the field again rather than keep an old reference.
     */
    MediaPlayer player;

    PathBuilder fabPath;//移动动画的path


    /**
     * These dialog views are assigned every time showWordDialog runs and stay null until the
     * dialog has been opened once.
     */
    LinearLayout textPanel;//文字内容布局
    LinearLayout voicePanel;//语音内容布局
    ImageView animImage;//语音动画
    ImageView playImage;//播放语音按钮
    TextView voiceTimeText;//语音时间
    EmojiconEditText contentEdit;//文字内容


    Dialog wordDialog;//发文字泡泡弹框
    private AlertDialog recordDialog;//语音录制弹框
    private TextView timeText;//录制时间
    private RoundProgressBar progressBar;//语音录制进度
    /**
     * One-second recording ticker. It is null whenever no recording is running, which
     * stopVoiceTimer and the five-minute cutoff both check before cancelling it.
     */
    Timer timer;

    /**
     * Configured once in playFabAnimation after the first layout and started only from the handler
     * after a successful post, so each later post replays the same set.
     */
    AnimatorSet animatorSet = new AnimatorSet();


    DialogUtil dialogHelper = new DialogUtil(this);


    /**
     * Set only when the user switches music off with the button. Closing the dialog, deleting a
     * voice clip and onResume all leave the music off while this is true.
     */
    boolean musicPaused = false;
    /**
     * Resets the finished player and calls startBackgroundMusic, which creates a fresh player, so
     * the song loops.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.reset();
            startBackgroundMusic();
        }
    };
    /**
     * onResume starts the player only once this is 1, so the empty player made in onCreate is
     * never started before the song has been created.
     */
    int playState = 0;//背景音乐播放状态：1，已开始
    /**
     * Set in onCreate. The same file is recorded to, played back and uploaded.
     */
    String audioPath = "";


    private MP3Recorder recorder = new MP3Recorder();


    /**
     * Opens OpenServiceActivity with type "12", the same screen a failed post leads to.
     */
    @Event(R.id.ib_fuwu)
    private void onServiceClick(View v) {
        Intent intent = new Intent(this, OpenServiceActivity.class);
        intent.putExtra("type", "12");
        startActivity(intent);
    }

    @Event(R.id.tv_voice_end)
    private void onRecordStopClick(View v) {
        finishWithAnimation();
    }

    @Event(R.id.ib_yinyue)
    private void toggleMusic(View v) {
        // Flips between paused and playing, and records the user's choice in musicPaused so the
        // automatic resumes elsewhere respect it.
        if (player.isPlaying()) {
            player.pause();
            musicPaused = true;
            musicButton.setImageResource(R.mipmap.yinyue_guan);
        } else {
            musicPaused = false;
            player.start();
            musicButton.setImageResource(R.mipmap.yinyue_kai);
        }
    }


    /**
     * For types 4 and 5, the content string is only logged; sendContent puts no content into those
     * requests.
     */
    @Event(R.id.bag4)
    private void onBag4Click(View v) {
        sendContent("摘荷包", "4");
    }

    @Event(R.id.bag5)
    private void onBag5Click(View v) {
        sendContent("摘荷包", "5");
    }


    /**
     * Builds and starts the song on a new thread, replacing player. playState becomes 1 only if
     * creation and start did not throw.
     */
    private void startBackgroundMusic() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    player = MediaPlayer.create(SheQu_YYS_Activity.this, R.raw.song4);
                    player.start();
                    player.setOnCompletionListener(completionListener);
                    playState = 1;
                    musicButton.setImageResource(R.mipmap.yinyue_kai);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Event(R.id.iv_shenmeb)
    private void onVoiceButtonClick(View v) {
        showWordDialog();
    }


    //完成录音，设置界面状态
    private void finishVoiceRecord() {
        recorder.stop();
        timeText.setText("");
        textPanel.setVisibility(View.GONE);
        voicePanel.setVisibility(View.VISIBLE);
        voiceTimeText.setText((recordMinutes > 0 ? recordMinutes + "分" : "") + recordSecondsPart + "秒");
        stopVoiceTimer();
        recordDialog.dismiss();
    }



    @Event(R.id.ib_hebao)
    private void onHeBaoClick(View v) {
        launchActivity(SheQu_HB_Activity.class);
    }


    /**
     * Creates a new non-cancelable dialog on each call, as wide as the display. It stores its
     * views in fields that onClick, finishVoiceRecord and the handler use later.
     */
    public void showWordDialog() {
        wordDialog = new Dialog(this, R.style.CustomDialog);
        Window window = wordDialog.getWindow();
        window.setContentView(R.layout.dialog_paohebao);

        WindowManager.LayoutParams params = wordDialog.getWindow().getAttributes();
        params.width = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        wordDialog.getWindow().setAttributes(params);
        wordDialog.setCancelable(false);
        wordDialog.setCanceledOnTouchOutside(false);

        textPanel = (LinearLayout) window.findViewById(R.id.ll_wenzi);
        voicePanel = (LinearLayout) window.findViewById(R.id.ll_yuyin);
        animImage = (ImageView) window.findViewById(R.id.iv_donghua);
        playImage = (ImageView) window.findViewById(R.id.iv_bofang);
        voiceTimeText = (TextView) window.findViewById(R.id.voice_time);
        Glide.with(this).load(R.drawable.yuyinzanting).into(animImage);

        window.findViewById(R.id.iv_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wordDialog.dismiss();
                // Music comes back on close only if it is stopped and the user did not pause it.
                if (!player.isPlaying() && !musicPaused) {
                    player.start();
                }
            }
        });//关闭弹框点击
        window.findViewById(R.id.iv_shanchu).setOnClickListener(this);//删除语音点击
        playImage.setOnClickListener(this);//播放语音点击
        window.findViewById(R.id.ll_public_hebao).setOnClickListener(this);//发布泡泡点击
        window.findViewById(R.id.ll_voice_start).setOnClickListener(this);//开始录制语音

        contentEdit = (EmojiconEditText) window.findViewById(R.id.henao_content);
        final TextView countText = (TextView) window.findViewById(R.id.setting_tv_num);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows how many of 50 characters remain, e.g. 12 typed gives "38字". The figure is
                // computed from the length alone.
                int num = 50 - contentEdit.getText().toString().length();
                countText.setText(num + "字");
            }
        });

        wordDialog.show();
    }

    /**
     * Maps the type code to a request, sends it with the user's ucode, and handles the reply by
     * the same type code. Type "3" uploads the file at the path given as content. Its reply calls
     * this method again with type "2" to post the uploaded address.
     */
    public void sendContent(final String content, final String type) {
        AppManager.releaseMedia();
        LogUtil.debug("add_loves", "content=" + content);
        // "1"→0, "2"→1, "3"→2, "4"→3, "5"→4. Any other code leaves -1, which matches no request
        // case, so url stays empty.
        int requestType = -1;
        switch (type) {
            case "1"://留言
                requestType = 0;
                break;
            case "2"://语音
                requestType = 1;
                break;
            case "3"://语音
                requestType = 2;
                break;
            case "4"://同城
                requestType = 3;
                break;
            case "5"://全国
                requestType = 4;
                break;
        }

        String url = "";
        final Dialog loadingDialog = DialogUtil.createLoadingDialog(this, null, false);
        final RequestParams entity = new RequestParams();
        entity.put("ucode", getUcode2());

        switch (requestType) {
            case 0:
            case 1:
                // Text (type "1") and the uploaded-voice post (type "2") share this request, with
                // status fixed to "1".
                entity.put("content", content);//小写
                entity.put("type", type);//小写
                entity.put("status", "1");//小写
                url = "https://www.app.example/api.php/Loves/add_loves";
                break;
            case 2:
                // If the file cannot be opened, the exception is only printed and the request goes
                // out without the sound part.
                File sendFile = new File(content);
                try {
                    entity.put("sound", sendFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                url = "https://www.app.example/api.php/Global/uploadSound";
                break;
            case 3:
                // Type "4" sends an empty city, while type "5" sends the city from the stored
                // user.
                entity.put("city", "");//小写
                url = "https://www.app.example/api.php/loves/look_loves";
                break;
            case 4:
                entity.put("city", getUser2().getResources().getCity());//小写
                url = "https://www.app.example/api.php/loves/look_loves";
                break;
        }

        new HttpRequest(this, url, entity, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // The loading dialog is dismissed before anything else, and any error from
                // dismissing it is ignored. Only msg.what 0 is handled, and an empty or null data
                // string ends the callback.
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                }
                if (msg.what == 0) {
                    String value = msg.getData().getString("data");
                    LogUtil.debug("look_loves", "data=" + value);
                    if (value == null || value.equals(""))
                        return;
                    // Repeats the type-to-case mapping used for the request, so the reply is
                    // handled the same way the request was built.
                    int responseType = -1;
                    switch (type) {
                        case "1"://留言
                            responseType = 0;
                            break;
                        case "2"://语音
                            responseType = 1;
                            break;
                        case "3"://语音
                            responseType = 2;
                            break;
                        case "4"://同城
                            responseType = 3;
                            break;
                        case "5"://全国
                            responseType = 4;
                            break;
                    }
                    switch (responseType) {
                        case 0://留言
                        case 1://语音
                            String status = value;
                            // A reply of exactly "1" counts as success and goes to the handler.
                            // Any other value opens the service screen instead.
                            switch (status) {
                                case "1":
                                    handler.sendEmptyMessage(1);
                                    break;
                                default:
                                    startActivity(new Intent(SheQu_YYS_Activity.this, OpenServiceActivity.class).putExtra("type", "12"));
                                    break;
                            }
                            break;
                        case 2:
                            Gson gson = new Gson();
                            // The upload reply is JSON whose url field becomes the posted content.
                            URL url = gson.fromJson(value, URL.class);
                            value = url.getUrl();
                            if (value == null || value.equals(""))
                                return;
                            // With a url value of u and 65 recorded seconds, this posts
                            // "u?time=65&content=u" as type "2".
                            sendContent(value + "?time=" + recordSeconds + "&content=" + value, "2");
                            break;
                        case 3://同城
                            UserUtil.refreshUser(SheQu_YYS_Activity.this.getApplicationContext());
                            try {
                                HeBao entity = new Gson().fromJson(value, new TypeToken<HeBao>() {
                                }.getType());
                                // A fetched bag of type "2" pauses the music before the bag is
                                // shown. Any parse or display error is dropped silently.
                                if (entity.getType().equals("2")) {
                                    player.pause();
                                }
                                dialogHelper.showHeBao(entity, getUcode2());
                            } catch (Exception e) {
                            }
                            break;
                        case 4://全国
                            UserUtil.refreshUser(SheQu_YYS_Activity.this.getApplicationContext());
                            try {
                                HeBao entity = new Gson().fromJson(value, new TypeToken<HeBao>() {
                                }.getType());
                                if (entity.getType().equals("2")) {
                                    player.pause();
                                }
                                dialogHelper.showHeBao(entity, getUcode2());
                            } catch (Exception e) {
                            }
                            break;
                    }
                }
            }
        });
    }

    //关闭定时器并重置进度条
    public void stopVoiceTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        progressValue = 0;
        progressBar.setProgress(progressValue);
    }

    //设置荷包移动和缩放动画
    public void playFabAnimation(int width, int height) {
        height = paoHeBaoImage.getHeight() / 2 - height;
        fabPath = new PathBuilder();
        fabPath.moveTo(0, 0);
        fabPath.quadTo((width / 3), height / 2, width, height);

        // ObjectAnimator sets the "fab" property by calling setFab with each evaluated point.
        ObjectAnimator anim = ObjectAnimator.ofObject(this, "fab", new FabEvaluator(), fabPath.getPoints().toArray());
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(2000);

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(paoHeBaoImage, "scaleX", 1f, 0f);
        scaleXAnim.setDuration(2000);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(paoHeBaoImage, "scaleY", 1f, 0f);
        scaleYAnim.setDuration(2000);

        List<Animator> animList = new ArrayList<>();
        animList.add(scaleXAnim);
        animList.add(scaleYAnim);
        animList.add(anim);
        animatorSet.playTogether(animList);
    }

    /**
     * Total recorded seconds, sent as the time parameter of the voice post. The handler's minute
     * and second counters are kept separately for display.
     */
    int recordSeconds = 0;

    /**
     * Resets all three counters before opening the recording dialog. The content view is set after
     * show(), because AlertDialog installs its own layout when it is first shown.
     */
    public void startVoiceRecording() {
        recordSeconds = 0;
        recordMinutes = 0;
        recordSecondsPart = 0;
        recordDialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        recordDialog.setCancelable(false);
        recordDialog.show();
        Window window = recordDialog.getWindow();
        window.setContentView(R.layout.yinyuanshulayout);
        TextView voiceEndText = (TextView) window.findViewById(R.id.tv_voice_end);
        progressBar = (RoundProgressBar) window.findViewById(R.id.roundProgressBar);
        timeText = (TextView) window.findViewById(R.id.tv_voice_time);
        voiceEndText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishVoiceRecord();
            }
        });
        timeText.setText("00:00");

        timer = new Timer();
        // The first tick comes one second after start, then one every second. Each tick bumps the
        // totals and asks the handler to update the time text.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //设置时间
                recordSeconds++;
                //改变子线程里面的progress.
                progressValue++;
                handler.sendEmptyMessage(0);
                progressBar.setProgress(progressValue);

            }
        }, 1000, 1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Deleting the voice clip restores the text panel and clears the duration label, so
            // the next publish falls back to text or the empty-content toast.
            case R.id.iv_shanchu:
                if (!player.isPlaying() && !musicPaused) {
                    player.start();
                }
                textPanel.setVisibility(View.VISIBLE);
                voicePanel.setVisibility(View.GONE);
                voiceTimeText.setText("");
                recordSeconds = 0;
                break;
            case R.id.iv_bofang:
                // The shared AppManager player is paused if it is playing, resumed if it is
                // prepared, and otherwise started fresh on audioPath, with the icons updated when
                // it is prepared and when it completes.
                if (AppManager.mediaPlayer != null && AppManager.mediaPlayer.isPlaying()) {
                    AppManager.pauseAudio();
                    playImage.setImageResource(R.mipmap.yuyin_zanting);
                    Glide.with(SheQu_YYS_Activity.this).load(R.drawable.yuyinzanting).into(animImage);
                } else if (AppManager.mediaPlayer != null && AppManager.prepared) {
                    AppManager.mediaPlayer.start();
                    playImage.setImageResource(R.mipmap.yuyin_bofang);
                    Glide.with(SheQu_YYS_Activity.this).load(R.drawable.yuyinbofang).into(animImage);
                } else {
                    AppManager.playAudio(audioPath, new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            playImage.setImageResource(R.mipmap.yuyin_zanting);
                            Glide.with(SheQu_YYS_Activity.this).load(R.drawable.yuyinzanting).into(animImage);
                        }
                    }, new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            playImage.setImageResource(R.mipmap.yuyin_bofang);
                            Glide.with(SheQu_YYS_Activity.this).load(R.drawable.yuyinbofang).into(animImage);
                        }
                    });
                }
                break;
            case R.id.ll_public_hebao:
                String value1 = contentEdit.getText().toString();
                String value2 = voiceTimeText.getText().toString();
                LogUtil.debug("ll_public_hebao", "str=" + value1);
                LogUtil.debug("ll_public_hebao", "str1=" + value2);
                // Text takes priority. Voice is sent only when the text box is empty and a
                // duration label exists.
                if (!value1.equals("")) {
                    sendContent(value1, "1");
                } else if (!value2.equals("")) {
                    sendContent(audioPath, "3");
                } else {
                    ToastUtil.showToast(this, "请输入内容");
                }
                break;
            case R.id.ll_voice_start:
                String str3 = contentEdit.getText().toString();
                // With no text, recording goes straight to the permission request. Otherwise a
                // choice dialog warns that text and voice can't share a bag, and option 2 requests
                // the permission.
                if (str3.equals("")) {
                    checkAndRequestPermissions(AppConfig.voicePermissions, 10);
                } else {
                    new DialogUtil(this).showChoiceDialog(2, "", "文字", "语音", null, "文字和语音不能同时装入荷包哟!", new DialogUtil.DialogClickListener() {
                        @Override
                        public void onSelected(int i) {
                            switch (i) {
                                case 2:
                                    checkAndRequestPermissions(AppConfig.voicePermissions, 10);
                                    break;
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioPath = getApplicationContext().getFilesDir().getParent() + "/yinyuanshu.mp3";
        AppInitializer.initStatusBar();
        // Runs once after the first layout, because the listener removes itself immediately.
        shuImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                shuImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = shuImage.getWidth();
                // Keeps the tree's 1080:1127 shape. A width of 720 gives 720*1127/1080 = 751 after
                // integer division.
                int height = width * 1127 / 1080;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, height);
                containerLayout.setLayoutParams(params1);
                int ww = containerLayout.getMeasuredWidth() / 2;
                int hh = paoHeBaoImage.getTop() / 2;
                // Passes half the container width minus half the bag width, e.g. 540−100 = 440,
                // and half the bag's top as the vertical value.
                playFabAnimation(ww - paoHeBaoImage.getWidth() / 2, hh);
                shuImage.setLayoutParams(params);
            }
        });
        enableSlideBack();
        int treeId = getResources().getIdentifier("zhaitongcheng", "drawable", getPackageName());
        Glide.with(this).load(treeId).into(tongchengImage);
        treeId = getResources().getIdentifier("zhaoquanguo", "drawable", getPackageName());
        Glide.with(this).load(treeId).into(quanguoImage);
        // An empty player so the field is not null before the background thread assigns the real
        // one.
        player = new MediaPlayer();
        startBackgroundMusic();
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the music player, then the shared media. Each step ignores its own
        // errors so that super.onDestroy still runs.
        try {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
        }
        try {
            AppManager.releaseMedia();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pauses only, so onResume can continue from the same position.
            if (player != null && player.isPlaying())
                player.pause();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only if the song has been started once and the user has not turned music off.
        if (!player.isPlaying() && !musicPaused && playState == 1)
            player.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Stops the music and releases the shared AppManager media. Errors from either step
            // are ignored.
            if (player != null && player.isPlaying())
                player.stop();
        } catch (Exception e) {
        }
        try {
            AppManager.releaseMedia();
        } catch (Exception e) {
        }
    }

    /**
     * Property setter for the "fab" animation: applies each path point as the bag's translation.
     */
    public void setFab(FabPosition FabPosition) {
        paoHeBaoImage.setTranslationX(FabPosition.translationX);
        paoHeBaoImage.setTranslationY(FabPosition.translationY);
    }

    /**
     * Request code 10 is the voice-permission request from onClick. The text box is cleared
     * because a bag holds either text or voice, and the music is paused while recording.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        switch (requestCode) {
            case 10:
                contentEdit.setText("");

                if (player.isPlaying()) {
                    player.pause();
                }
                // The output file is set before the timer and dialog start; recorder.start() runs only
                // if startVoiceRecording did not throw.
                recorder.setRecordFile(new File(audioPath));
                try {
                    startVoiceRecording();
                    recorder.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Display counters for the mm:ss readout. recordSecondsPart goes from 0 to 59 and then rolls
     * into recordMinutes.
     */
    private int recordMinutes = 0;
    private int recordSecondsPart = 0;

    /**
     * Value shown on the progress ring. It rises by one per tick and is reset by stopVoiceTimer.
     */
    private int progressValue = 0;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Tick 9 shows "00:09" and tick 59 shows "00:59". On tick 60,
                    // recordSecondsPart is already 59, so it rolls to 0 and the text becomes
                    // "01:00".
                    if (recordSecondsPart < 59) {
                        recordSecondsPart++;
                        timeText.setText((recordSecondsPart < 10 ? "0" + recordMinutes + ":0" : "0" + recordMinutes + ":") + recordSecondsPart + "");
                    } else {
                        recordSecondsPart = 0;
                        recordMinutes++;
                        timeText.setText((recordSecondsPart < 10 ? "0" + recordMinutes + ":0" : "0" + recordMinutes + ":") + recordSecondsPart + "");

                        // recordMinutes reaches 5 on tick 300. The timer is cancelled here, and
                        // finishVoiceRecord ends the recording just as a manual stop would.
                        if (recordMinutes == 5) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            finishVoiceRecord();
                        }
                    }
                    break;
                case 1:
                    // Success path from sendContent: closes the bag dialog, refreshes the user,
                    // and starts the flight animation 800 ms later.
                    wordDialog.dismiss();
                    UserUtil.refreshUser(getApplicationContext());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animatorSet.start();
                        }
                    }, 800);
                    break;
            }
        }
    };
}
