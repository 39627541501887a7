package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.Voices;
import com.belbetro.jianduixiang.entity.WaitText;
import com.belbetro.jianduixiang.util.AppConfig;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.view.XCRoundRectImageView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.lang.reflect.Type;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Voice matching screen: searches for a partner, shows the matched card with a 30-second reply
 * countdown, and re-requests a match on timeout, refusal or rejection.
 */
@ContentView(R.layout.activity_hudongvideo)
public class HuDongVoiceActivity extends BaseActivity {
    @ViewInject(R.id.iv_bg_top)
    private ImageView ivBgTop;
    @ViewInject(R.id.iv_bg_bottom)
    private ImageView ivBgBottom;

    @ViewInject(R.id.tv_qingsongyixia)
    private TextView tvRelaxTip;
    @ViewInject(R.id.tv_city)
    private TextView tvCity;
    @ViewInject(R.id.tv_age)
    private TextView tvAge;
    @ViewInject(R.id.tv_degree)
    private TextView tvDegree;
    @ViewInject(R.id.tv_merraid)
    private TextView tvMarriage;
    @ViewInject(R.id.tv_height)
    private TextView tvHeight;

    @ViewInject(R.id.tv_time)
    private TextView tvTime;
    @ViewInject(R.id.ll_sex_bg)
    private LinearLayout llSexBg;

    @ViewInject(R.id.tv_kaishi)
    private TextView tvStart;

    boolean canSend = true;
    int searchSeconds = 0;
    int countdown = 30;
    boolean active = true;
    boolean searching = true;
    boolean countingDown = true;
    boolean idleDialogShowing = false;

    // 0: search timer, 1: idle tip, 2: reply countdown, 3: new match request, 4: waiting dialog, 5: relax text
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (searching) {
                        ++searchSeconds;
                        // After 30 one-second ticks with no match, the idle tip is shown once, but
                        // the loop keeps re-posting until searching is cleared elsewhere.
                        if (searchSeconds == 30) {
                            searching = false;
                            handler.sendEmptyMessageDelayed(1, 100L);
                        }
                        handler.sendEmptyMessageDelayed(0, 1000L);
                    }
                    break;
                case 1:
                    // The flag blocks a second tip while one is being built; the callback clears
                    // it once the dialog is on screen.
                    if (active && !idleDialogShowing) {
                        idleDialogShowing = true;
                        new DialogUtil(HuDongVoiceActivity.this).showTipDialog("当前空闲异性较少，建议稍后尝试。", new DialogUtil.DialogCallback() {
                            @Override
                            public void onShow(Dialog dialog) {
                                waitingDialog = dialog;
                                idleDialogShowing = false;
                            }
                        });
                    }
                    break;
                case 2:
                    if (countingDown) {
                        countdown--;
                        // At zero the countdown stops and matching restarts; the text is still set
                        // to 0 and one more message is posted, which then does nothing because
                        // countingDown is false.
                        if (countdown == 0) {
                            countingDown = false;
                            restartMatching();
                        }
                        tvTime.setText("" + countdown);
                        handler.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                case 3:
                    // Cleared before the request so a match event arriving during the call can be
                    // told apart from none.
                    matchedVoice = null;
                    RequestParams params3 = new RequestParams();
                    String ucode3 = getUcode2();
                    params3.add("ucode", ucode3);
                    new HttpRequest(HuDongVoiceActivity.this,
                            "https://www.dating-app.example/api.php/Matching/ordinary",
                            params3, false, null, null, true, false,
                            new HttpRequest.ResponseCallback() {
                                @Override
                                public void onResponse(Message msg) {
                                    switch (msg.what) {
                                        case 0:
                                            // Only starts the search timer if no match event
                                            // arrived while the request was in flight.
                                            if (matchedVoice == null) {
                                                searching = true;
                                                searchSeconds = 0;
                                                handler.sendEmptyMessage(0);
                                            }
                                            break;
                                        // 10006 means the user lacks a key; the buy-key dialog is
                                        // shown instead of searching.
                                        case 10006:
                                            showBuyKeyDialog();
                                            break;
                                    }
                                }
                            });
                    break;
                case 4:
                    new DialogUtil(HuDongVoiceActivity.this).showWaitingDialog(2, new DialogUtil.AnimDialogCallback() {
                        @Override
                        public void onShow(AnimationDrawable animationDrawable,
                                      Dialog dialog) {
                            loadingAnim = animationDrawable;
                            loadingDialog = dialog;
                        }
                    });
                    ToastUtil.show(HuDongVoiceActivity.this,
                            "操作成功,等待对方一起探索");
                    break;
                case 5:
                    WaitText entity = (WaitText) msg.obj;
                    String text = "轻松一下：" + entity.getText();
                    SpannableString ss = new SpannableString(text);
                    // Characters 0 to 5 cover the five-character prefix "轻松一下：", so only the label
                    // is bold.
                    ss.setSpan(new StyleSpan(Typeface.BOLD), 0, 5,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvRelaxTip.setText(ss);
                    break;
            }
        }
    };
    @ViewInject(R.id.hudong_header)
    private XCRoundRectImageView ivHeader;
    @ViewInject(R.id.hudong_name)
    private EmojiconTextView tvName;

    @ViewInject(R.id.fl_card)
    private RelativeLayout flCard;
    @ViewInject(R.id.ll_loadding)
    private LinearLayout llLoading;
    @ViewInject(R.id.ll_city)
    private LinearLayout llCity;
    Voices matchedVoice;
    String matchedUid;
    Dialog buyKeyDialog;

    Dialog waitingDialog;
    AnimationDrawable loadingAnim;

    Dialog loadingDialog;
    boolean hasBuyKey;

    /**
     * Shared restart path for timeout, refusal, rejection and login with a key: hides the card,
     * shows the loader and asks for a new match after one second.
     */
    private void restartMatching() {
        dismissLoadingDialogs();
        countingDown = false;
        flCard.setVisibility(View.GONE);
        llLoading.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(3, 1000L);
    }

    /**
     * Tells the server the user left the queue; the response is ignored.
     */
    private void reportMatchExit() {
        RequestParams params = new RequestParams();
        String ucode2 = getUcode2();
        params.add("ucode", ucode2);
        new HttpRequest(this, "https://www.dating-app.example/api.php/Matching/out_list",
                params, false, null, null, true, false,
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(Message msg) {
                    }
                });
    }

    /**
     * Type "0" refuses the match and restarts; "1" accepts and waits for the partner. canSend
     * blocks repeat taps until the response returns.
     */
    private void sendMatchReply(final String type) {
        canSend = false;
        RequestParams params = new RequestParams();
        String ucode2 = getUcode2();
        params.add("ucode", ucode2);
        params.add("uid", matchedUid);
        params.add("type", type);
        new HttpRequest(this,
                "https://www.dating-app.example/api.php/Matching/noticeMsg", params, false,
                null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Reset on any response, but the follow-up runs only on code 0.
                canSend = true;
                switch (msg.what) {
                    case 0:
                        switch (type) {
                            case "0":
                                restartMatching();
                                break;
                            case "1":
                                handler.sendEmptyMessage(4);
                                break;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Loads a new relax text; canSend is shared with the reply buttons, so taps on those are
     * ignored while this request runs.
     */
    private void loadWaitText() {
        canSend = false;
        RequestParams params = new RequestParams();
        String ucode2 = getUcode2();
        params.add("ucode", ucode2);
        new HttpRequest(this, "https://www.dating-app.example/api.php/room/waitText",
                params, false, null, null, true, false,
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(Message msg) {
                        canSend = true;
                        Bundle bundle = msg.getData();
                        String data = bundle.getString("data");
                        // Empty or missing data leaves the current text unchanged.
                        if (null != data && !data.equals("")) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<WaitText>() {
                            }.getType();
                            WaitText entity = (WaitText) gson.fromJson(data,
                                    type);
                            Message msgw = new Message();
                            msgw.what = 5;
                            msgw.obj = entity;
                            handler.sendMessage(msgw);
                        }
                    }
                });
    }

    /**
     * Match event: fills the partner card, stops searching and starts the 30-second reply
     * countdown.
     */
    @Subscriber(tag = "TAG_HOME_PIPEICHENGGONG1")
    private void onMatchFound(Voices voices) {
        LogUtil.debug("typelist2", "2222222222222222222222222222222222");
        matchedVoice = voices;
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        flCard.setVisibility(View.VISIBLE);
        llLoading.setVisibility(View.GONE);
        // Sizes depend on measured widths, so they run after layout; the listener removes itself
        // so it runs once per match.
        llSexBg.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        llSexBg.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        final int w = llSexBg.getWidth();
                        // Card keeps a 1060:840 aspect ratio, e.g. width 1060 gives height 840.
                        int h = w * 840 / 1060;
                        final int h2 = ivHeader.getHeight();
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                w, h);
                        llSexBg.setPadding(50, 45, 50, 45);
                        // Top margin places the card so the avatar overlaps it by half its height,
                        // less the 45 px top padding.
                        params.setMargins(0, h2 / 2 - 45, 0, 0);
                        llSexBg.setLayoutParams(params);

                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                                h2, h2);
                        params2.setMargins(50, 0, 0, 0);
                        ivHeader.setLayoutParams(params2);
                    }
                });
        countdown = 30;
        countingDown = true;
        // Stops the search timer so the idle tip cannot appear over a match.
        searching = false;
        handler.sendEmptyMessage(2);

        matchedUid = voices.getUid();
        ImageLoader.getInstance().displayImage("https://www.dating-app.example" + voices.getHead_img(), ivHeader);
        ivHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Reads matchedVoice at click time, not the voices argument, so a later match
                // changes the target.
                bundle.putString("rid", matchedVoice.getRid());
                launchActivityWithBundle(DetailsUserActivity.class, bundle);
            }
        });
        tvName.setText(voices.getNack_name());
        String marital_status = voices.getMarital_status();
        tvMarriage.setText(marital_status);

        tvHeight.setText(voices.getHeight() + "cm");
        String location_address = voices.getLocation_address();
        if (location_address == null || location_address.equals("")) {
            llCity.setVisibility(View.GONE);
        } else {
            tvCity.setText(location_address);
            llCity.setVisibility(View.VISIBLE);
        }
        tvAge.setText(voices.getAge() + "岁");
        tvDegree.setText(voices.getDegree());

    }

    @Subscriber(tag = "TAG_HOME_PIPEICHENGGONG2")
    private void onMatchReply(String lists) {
        LogUtil.debug("typelist2", "lists=" + lists);
        switch (lists) {
            case "1":
                Bundle bundle = new Bundle();
                bundle.putSerializable("voice", matchedVoice);
                launchActivityWithBundle(ChatBoard_PT_Activity.class, bundle);
                dismissLoadingDialogs();
                finishWithAnimation();
                break;
            default:
                ToastUtil.show(HuDongVoiceActivity.this, "对方拒绝,重新匹配");
                restartMatching();
                break;
        }
    }

    @Subscriber(tag = "login_suc")
    private void onLoginSuccess(String code) {
        // Resumes matching only after a key purchase and when the refreshed user has a key that is
        // not empty or "0".
        if (hasBuyKey) {
            String sts = getUser2().getKey();
            if (null != sts && !sts.equals("") && !sts.equals("0")) {
                hasBuyKey = false;
                restartMatching();
            }
        }
    }

    @Subscriber(tag = "TAG_VIDEOBUYKEY")
    private void onBuyKeyPaid(String suc) {
        if (null != buyKeyDialog && buyKeyDialog.isShowing()) {
            buyKeyDialog.dismiss();
        }
        hasBuyKey = true;
    }

    private void dismissLoadingDialogs() {
        if (loadingAnim != null && loadingAnim.isRunning()) {
            loadingAnim.stop();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void OnHuanYiHuan(View v) { // 轻松一下换一换
        if (canSend) {
            loadWaitText();
        }
    }

    @Override
    protected void onCreate(Bundle induse) {
        super.onCreate(induse);

        titleView.setText("语音互动");
        tvStart.setText("开始语音");
        AppConfig.voiceMatching = true;
        enableSlideBack();
        // Background images are sized from the loader's measured height; the listener removes
        // itself so it runs once.
        llLoading.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        llLoading.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        int w = llLoading.getWidth();
                        int h = llLoading.getHeight() / 2;
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                                h, h * 737 / 1002);
                        params1.gravity = Gravity.CENTER_HORIZONTAL;
                        params1.setMargins(0, 100, 0, 0);
                        ivBgTop.setLayoutParams(params1);

                        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                                ivBgBottom.getWidth(), ivBgBottom.getWidth() * 324 / 1125);
                        params2.gravity = Gravity.BOTTOM;
                        ivBgBottom.setLayoutParams(params2);
                    }
                });
        restartMatching();
        loadWaitText();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing these flags stops the handler loops and the idle tip after the screen closes.
        active = false;
        searching = false;
        countingDown = false;
        AppConfig.voiceMatching = false;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Leaving the queue is reported only when no match is held.
        if (matchedVoice == null) {
            reportMatchExit();
        }
    }

    public void onVoiceJuJue(View view) {
        if (canSend) {
            sendMatchReply("0");
        }
    }

    public void onVoiceTongYi(View view) {
        if (canSend) {
            sendMatchReply("1");
        }
    }

    public void showBuyKeyDialog() {
        buyKeyDialog = new Dialog(HuDongVoiceActivity.this,
                R.style.CustomDialog);
        Window window = buyKeyDialog.getWindow();
        window.setContentView(R.layout.dialog_video_buykey);
        WindowManager.LayoutParams layoutParams = buyKeyDialog.getWindow().getAttributes();

        // Dialog width is six sevenths of the screen, integer-divided first, e.g. 1080 / 7 * 6 =
        // 924.
        layoutParams.width = getWindowManager().getDefaultDisplay().getWidth()
                / 7 * 6;
        buyKeyDialog.getWindow().setAttributes(layoutParams);
        // Not cancelable, so the user must either leave or buy a key.
        buyKeyDialog.setCancelable(false);
        buyKeyDialog.setCanceledOnTouchOutside(false);
        window.findViewById(R.id.button1).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buyKeyDialog.dismiss();
                        finishWithAnimation();
                    }
                });
        window.findViewById(R.id.button2).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(HuDongVoiceActivity.this,
                                OpenServiceActivity.class).putExtra("type",
                                "12"));
                    }
                });
        buyKeyDialog.show();
    }

}
