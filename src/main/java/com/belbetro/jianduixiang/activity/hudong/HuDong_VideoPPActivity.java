/*
 * Runs a video-matching waiting screen. It joins a matching room on the server, waits for a match
 * pushed over EventBus, shows the partner with a 30-second answer countdown, and sends the user's
 * accept or reject. Timers and room joins all run as messages on one Handler: 3 joins, 0 ticks the
 * search clock, 1 shows the few-users tip, 2 ticks the countdown, and 5 shows a relax text. The
 * searching, matching, active and canClick flags are shared by these messages, the HTTP callbacks
 * and the EventBus subscribers, and they decide which timer keeps rescheduling itself.
 * resetMatchView is the common way back to searching, and a mutual accept hands the match list to
 * HuDong_VideoActivity.
 */
package com.belbetro.jianduixiang.activity.hudong;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.entity.Videos;
import com.belbetro.jianduixiang.entity.WaitText;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import pl.droidsonroids.gif.GifImageView;

@ContentView(R.layout.activity_hudongvideo)
public class HuDong_VideoPPActivity extends BaseActivity {
    @ViewInject(R.id.pipeichushi)
    private ConstraintLayout matchInitLayout;
    @ViewInject(R.id.iv_anim)
    private GifImageView animView;
    @ViewInject(R.id.iv_ziji)
    private ImageView selfAvatar;
    @ViewInject(R.id.iv_type)
    private ImageView typeIcon;

    @ViewInject(R.id.button1)
    private TextView actionButton;
    @ViewInject(R.id.pipeichenggong)
    private View matchSuccessView;
    @ViewInject(R.id.hudong_header)
    private ImageView headerImage;
    @ViewInject(R.id.hudong_name)
    private EmojiconTextView nameText;
    @ViewInject(R.id.tv_info)
    private TextView infoText;
    @ViewInject(R.id.tv_time)
    private TextView timeText;
    @ViewInject(R.id.ll_anniu)
    private LinearLayout buttonsLayout;
    @ViewInject(R.id.ll_pipeizhong)
    private LinearLayout matchingLayout;
    @ViewInject(R.id.tv_qingsongyixia)
    private TextView relaxText;
    @ViewInject(R.id.tv_title)
    private TextView titleText3;
    @ViewInject(R.id.toolbar)
    private RelativeLayout toolbarLayout;
    @ViewInject(R.id.iv_bg_top)
    private ImageView topBgImage;

    /**
     * Cleared while a notice or wait-text request is in flight and restored in its callback, so
     * taps on reject, accept or the wait-text button are ignored until the server answers.
     */
    boolean canClick = true;

    /**
     * Participants from the latest TAG_MIANDUIMIANXIANGQIN event; cleared before each join, so a
     * non-empty list means a match arrived after that join.
     */
    ArrayList<Videos> videoList = new ArrayList<>();
    /**
     * Seconds since the search clock started; reaching 30 ends the search and requests the tip
     * dialog.
     */
    int elapsedSeconds = 0;
    /**
     * Seconds left to answer a match; reset to 30 in onMatchFound and decremented by message 2.
     */
    int countdown = 30;
    boolean active = true;
    /**
     * Keeps message 0 rescheduling itself; cleared on timeout, on a match and in onDestroy.
     */
    boolean searching = true;
    /**
     * Keeps message 2 rescheduling itself; cleared at zero, in resetMatchView and in onDestroy.
     */
    boolean matching = true;
    AnimationDrawable loadingAnim;
    Dialog tipDialog;
    Dialog buyKeyDialog;
    /**
     * Set after a key purchase; the next login_suc event with a usable key triggers a rejoin.
     */
    boolean waitingLogin;
    /**
     * Blocks a second tip request between the call and its onShow callback.
     */
    boolean dialogShowing = false;
    boolean videoOpened = false;
    /**
     * Uid of the matched partner, chosen in onMatchFound and sent with the accept or reject
     * notice.
     */
    String partnerUid;

    /**
     * Bound to the looper of the thread creating the activity, which is the main thread, so every
     * case may touch views; onDestroy removes all its pending messages.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (searching) {
                        elapsedSeconds++;
                        // Example: counting from 0, the thirtieth tick reaches 30, so the search
                        // ends about 30 seconds after the join response and the tip follows 100 ms
                        // later. The tick scheduled below then finds searching false and stops.
                        if (elapsedSeconds == 30) {
                            searching = false;
                            handler.sendEmptyMessageDelayed(1, 100);
                        }
                        LogUtil.logDebug("dlgvoice", "times=" + elapsedSeconds);
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
                case 1:
                    if (active && !dialogShowing) {
                        // Reset in onShow, so it only guards until the dialog appears; the dialog
                        // is kept in tipDialog so a later match can dismiss it.
                        dialogShowing = true;
                        DialogHelper dialogHelper = new DialogHelper(HuDong_VideoPPActivity.this);
                        dialogHelper.showSingleButtonDialog("当前空闲异性较少，建议稍后尝试。", new DialogHelper.OnDialogShowListener() {
                            @Override
                            public void onShow(Dialog dialog) {
                                HuDong_VideoPPActivity.this.tipDialog = dialog;
                                dialogShowing = false;
                            }
                        });
                    }
                    break;
                case 2:
                    if (matching) {
                        countdown--;
                        // At zero the user has not answered, so matching stops and resetMatchView
                        // returns to searching; the text below still shows 0s once.
                        if (countdown == 0) {
                            matching = false;
                            resetMatchView();
                        }
                        timeText.setText("继续匹配(" + countdown + "s)");
                        handler.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                // Joins the matching room; clearing videoList first lets the callback tell whether
                // a match came in while the request was pending.
                case 3:
                    videoList.clear();
                    RequestParams params = new RequestParams();
                    params.add("ucode", getUcode2());
                    params.add("version", "1");
                    new HttpRequest(HuDong_VideoPPActivity.this, "https://app.example/api.php/room/join_room", params, new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(Message msg) {
                            switch (msg.what) {
                                case 0:
                                    // The search clock restarts from zero only when no match
                                    // arrived meanwhile; otherwise onMatchFound has already moved
                                    // the screen on.
                                    if (videoList.size() == 0) {
                                        searching = true;
                                        elapsedSeconds = 0;
                                        handler.sendEmptyMessage(0);
                                    }
                                    break;
                                // Code 10006 asks the user to buy a key; the call is wrapped
                                // because showBuyKeyDialog declares Exception.
                                case 10006:
                                    try {
                                        showBuyKeyDialog();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    });
                    break;
                case 5:
                    WaitText waitText = (WaitText) msg.obj;
                    if (waitText != null && waitText.getText() != null) {
                        String str = "轻松一下：" + waitText.getText();
                        SpannableString text = new SpannableString(str);
                        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                        // The span covers the first 5 characters, exactly the "轻松一下：" label (four
                        // characters plus the full-width colon), so only the label is bold.
                        text.setSpan(styleSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        relaxText.setText(text);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Event({R.id.button2})
    private void onCancelClick(View view) {
        exitWithAnimation();
    }

    @Event({R.id.ll_anniu_shuomingshezhi})
    private void onWaitTextClick(View view) {
        if (canClick) {
            fetchWaitText();
        }
    }

    /**
     * Reject sends type "0" and accept sends type "1" through the same notice request.
     */
    public void onVoiceJuJue(View view) {
        if (canClick) {
            sendNotice("0");
        }
    }

    public void onVoiceTongYi(View view) {
        if (canClick) {
            sendNotice("1");
        }
    }

    /**
     * canClick comes back on any response. On success, type "1" swaps the buttons for the waiting
     * layout and animation until TAG_SHUANGFANGTONGYI arrives, and type "0" returns to searching.
     */
    private void sendNotice(final String type) {
        canClick = false;
        RequestParams params = new RequestParams();
        params.add("ucode", getUcode2());
        params.add("uid", partnerUid);
        params.add("type", type);
        new HttpRequest(this, "https://app.example/api.php/room/noticeMsg", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                canClick = true;
                if (msg.what == 0) {
                    switch (type) {
                        case "1":
                            actionButton.setText("视频连接中，请稍后…");
                            buttonsLayout.setVisibility(View.GONE);
                            matchingLayout.setVisibility(View.VISIBLE);

                            // animView's background must be an AnimationDrawable for this cast;
                            // stopLoadingAnim later stops it.
                            loadingAnim = (AnimationDrawable) animView.getBackground();
                            loadingAnim.start();
                            ToastUtils.showToast(HuDong_VideoPPActivity.this, "操作成功,等待对方一起探索");

                            break;
                        case "0":
                            resetMatchView();
                            break;
                    }
                }
            }
        });
    }

    //领取提示语
    private void fetchWaitText() {
        // A null or empty data field leaves the current relax text unchanged; parsed text goes
        // through message 5 instead of being set here.
        canClick = false;
        RequestParams params = new RequestParams();
        params.add("ucode", getUcode2());
        new HttpRequest(this, "https://app.example/api.php/room/waitText", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                canClick = true;
                String data = msg.getData().getString("data");
                if (data != null && !data.equals("")) {
                    Gson gson = new Gson();
                    WaitText waitText = gson.fromJson(data, new TypeToken<WaitText>() {
                    }.getType());
                    Message msg1 = new Message();
                    msg1.what = 5;
                    msg1.obj = waitText;
                    handler.sendMessage(msg1);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        // Marks the video room as open; onDestroy sets it back to false.
        AppState.inVideoRoom = true;
        typeIcon.setImageResource(R.mipmap.match_icon_video_hold);
        selfAvatar.setBackgroundResource(R.drawable.shape_circle_s_huang);
        GlideImageLoader.getInstance().loadImageCropped(this, userInfo.getHead_img(), selfAvatar);
        titleText3.setText("视频互动");
        setLightStatusBar(false);
        applyStatusBarPadding(toolbarLayout, 4);
        GlideImageLoader.getInstance().loadResourceImage(this, R.drawable.hudong_match_loading_headbg2, topBgImage);
        // Starts the flow: the first join runs one second later through message 3, and the first
        // relax text is requested.
        resetMatchView();
        fetchWaitText();
    }

    @Subscriber(tag = "login_suc")
    private void onLoginSuccess(String msg) {
        if (waitingLogin) {
            String key = getUserInfo().getKey();
            // Only a non-null, non-empty key other than "0" counts; otherwise waitingLogin stays
            // set and a later login_suc is checked again.
            if (key != null && !key.equals("") && !key.equals("0")) {
                waitingLogin = false;
                resetMatchView();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
        searching = false;
        matching = false;
        // Drops every pending tick, tip and join message so none runs against the destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        AppState.inVideoRoom = false;
        stopLoadingAnim();
        // Exit is announced unless the video screen was opened; in that case the video activity
        // takes over instead.
        if (!videoOpened) {
            EventBus.getDefault().post("", "TAG_VIDEO_TUICHU");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground closes the screen, so matching never continues in the background.
        exitWithAnimation();
    }

    private void stopLoadingAnim() {
        if (loadingAnim != null && loadingAnim.isRunning()) {
            loadingAnim.stop();
        }
    }

    @Subscriber(tag = "TAG_MIANDUIMIANXIANGQIN")
    private void onMatchFound(ArrayList<Videos> list) {
        // The list is kept for the video screen. Clearing searching stops the search clock at its
        // next tick, and message 2 starts the 30-second answer countdown.
        videoList = list;

        matchSuccessView.setVisibility(View.VISIBLE);
        matchInitLayout.setVisibility(View.GONE);

        countdown = 30;
        matching = true;
        searching = false;

        if (tipDialog != null && tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        handler.sendEmptyMessage(2);

        String uid = getUserInfo().getUid();
        // The partner is whichever of the first two entries is not the current user: [me, B] gives
        // B and [A, me] gives A. Two entries are therefore needed when the user comes first.
        Videos partner = list.get(0).getUid().equals(uid) ? list.get(1) : list.get(0);
        partnerUid = partner.getUid();
        // The host is prefixed to the head image path. The info line is built from age with 岁,
        // degree and location, joined by "·".
        GlideImageLoader.getInstance().loadImageCropped(this, "https://app.example" + partner.getHead_img(), headerImage);
        nameText.setText(partner.getNack_name());
        ArrayList<String> tags = new ArrayList<>();
        ToastUtils.addWithSuffix(tags, partner.getAge(), "岁");
        ToastUtils.addIfNotEmpty(tags, partner.getDegree());
        ToastUtils.addIfNotEmpty(tags, partner.getLocation_address());
        String info = ToastUtils.joinWithSeparator(tags, "·");
        infoText.setText(info);
    }

    /**
     * Stops the animation and the countdown, shows the start layout with its buttons, and rejoins
     * after one second. Used on start, on timeout, on either side's refusal and after a key login.
     */
    private void resetMatchView() {
        stopLoadingAnim();
        matching = false;

        matchSuccessView.setVisibility(View.GONE);
        matchInitLayout.setVisibility(View.VISIBLE);

        buttonsLayout.setVisibility(View.VISIBLE);
        matchingLayout.setVisibility(View.GONE);

        handler.sendEmptyMessageDelayed(3, 1000);
    }

    @Subscriber(tag = "TAG_SHUANGFANGTONGYI")
    private void onPartnerResponse(String code) {
        // Any code other than "1" counts as refusal. On "1" the screen moves on only if a match
        // list is held.
        if (!code.equals("1")) {
            ToastUtils.showToast(this, "对方拒绝,重新匹配");
            resetMatchView();
        } else if (videoList.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", videoList);
            // Set before leaving so onDestroy does not post TAG_VIDEO_TUICHU.
            videoOpened = true;
            openActivityWithBundle(HuDong_VideoActivity.class, bundle);
            exitWithAnimation();
        }
    }


    @Subscriber(tag = "TAG_VIDEOBUYKEY")
    private void onBuyKeyPaid(String msg) {
        if (buyKeyDialog != null && buyKeyDialog.isShowing()) {
            buyKeyDialog.dismiss();
        }
        // The purchase does not rejoin at once; onLoginSuccess does that when a usable key
        // arrives.
        waitingLogin = true;
    }

    public void showBuyKeyDialog() throws Exception {
        // Reached from an HTTP callback that can come after the screen has gone, when showing a
        // dialog would fail.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        buyKeyDialog = new Dialog(this, R.style.CustomDialog);
        Window window = buyKeyDialog.getWindow();
        window.setContentView(R.layout.dialog_video_buykey);

        WindowManager.LayoutParams lp = buyKeyDialog.getWindow().getAttributes();
        // 设置宽度
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The division runs first: a 1080-pixel display gives 1080 / 7 = 154, times 6 = 924
        // pixels.
        lp.width = wm.getDefaultDisplay().getWidth() / 7 * 6;
        buyKeyDialog.getWindow().setAttributes(lp);

        // Neither back nor an outside tap closes it, so the user must choose between leaving and
        // buying.
        buyKeyDialog.setCancelable(false);
        buyKeyDialog.setCanceledOnTouchOutside(false);
        window.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyKeyDialog.dismiss();
                exitWithAnimation();
            }
        });
        window.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up while the VIP page is open; TAG_VIDEOBUYKEY dismisses it
                // after a purchase.
                UserResourceHelper.openVipPage(HuDong_VideoPPActivity.this, "1");
            }
        });
        buyKeyDialog.show();
    }
}
