/*
 * Pairs the user with a partner for a video session, driving the whole flow through one Handler
 * keyed by message codes. Code 3 joins a room over HTTP and code 0 counts one-second ticks while
 * waiting. A match event posted on the event bus fills the partner card and starts a 30-second
 * countdown (code 2). The accept or reject reply, partner refusal, countdown expiry and login
 * after a key purchase all route back through restartMatching. The flags activityAlive,
 * pollingActive and countdownActive end the self-rescheduling loops, and onDestroy clears them and
 * calls out_room when no match list was ever received.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.belbetro.jianduixiang.entity.Videos;
import com.belbetro.jianduixiang.entity.WaitText;
import com.belbetro.jianduixiang.util.AppConfig;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.view.XCRoundRectImageView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_hudongvideo)
public class HuDongVideoActivity extends BaseActivity {

    @ViewInject(R.id.ll_sex_bg)
    private LinearLayout sexBgLayout;
    @ViewInject(R.id.tv_city)
    private TextView cityText;
    @ViewInject(R.id.tv_age)
    private TextView ageText;
    @ViewInject(R.id.tv_degree)
    private TextView degreeText;
    @ViewInject(R.id.tv_merraid)
    private TextView maritalStatusText;
    @ViewInject(R.id.tv_height)
    private TextView heightText;
    @ViewInject(R.id.tv_time)
    private TextView countdownText;
    @ViewInject(R.id.tv_kaishi)
    private TextView startText;
    @ViewInject(R.id.tv_qingsongyixia)
    private TextView hintText;

    @ViewInject(R.id.iv_bg_top)
    private ImageView topBgImage;
    @ViewInject(R.id.iv_bg_bottom)
    private ImageView bottomBgImage;

    /**
     * Set from the match list in onMatchFound and sent as "uid" with every accept or reject reply.
     */
    String partnerUid;
    /**
     * canRequest blocks a second request while sendVoiceReply or fetchWaitText is in flight; their
     * callbacks reset it whatever the result code. keyPending is set by the buy-key event and
     * consumed by the next login_suc event.
     */
    boolean canRequest = true, keyPending;
    AnimationDrawable loadingAnimation;
    /**
     * loadingDialog and loadingAnimation come from message 4 and are closed by stopAnimations.
     * voiceDialog is the low-users tip from message 1 and is dismissed when a match arrives.
     * buyKeyDialog is shown on response code 10006.
     */
    Dialog loadingDialog, voiceDialog, buyKeyDialog;

    @ViewInject(R.id.hudong_header)
    private XCRoundRectImageView headerImage;

    @ViewInject(R.id.hudong_name)
    private EmojiconTextView nameText;

    @ViewInject(R.id.fl_card)
    private RelativeLayout cardLayout;

    @ViewInject(R.id.ll_loadding)
    private LinearLayout loadingLayout;

    @ViewInject(R.id.ll_city)
    private LinearLayout cityLayout;

    /**
     * Cleared on every rejoin; being empty means no match has arrived yet, which the join response
     * and onDestroy both check.
     */
    ArrayList<Videos> videoList = new ArrayList();

    /**
     * Counts one-second polling ticks; reset to 0 each time a join succeeds without a match.
     */
    int waitCounter = 0;
    int countdownSeconds = 30;

    boolean activityAlive = true;
    boolean pollingActive = true;
    boolean countdownActive = true;
    boolean voiceDialogShowing = false;

    /**
     * Created on the activity's thread, so every case and every view update below runs on the UI
     * thread in arrival order.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            switch (message.what) {
                case 0:
                    if (pollingActive) {

                        // Example: the join response sends message 0 once, and each tick
                        // reschedules itself after 1000 ms. On the 30th tick (about 30 s) polling
                        // stops and the tip is queued 100 ms later. The tick already scheduled on
                        // that pass finds pollingActive false and does nothing.
                        waitCounter++;

                        if (waitCounter == 30) {
                            pollingActive = false;
                            messageHandler.sendEmptyMessageDelayed(1, 100);
                        }

                        LogUtil.log("dlgvoice", "times=" + waitCounter);

                        messageHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
                case 1:
                    // voiceDialogShowing stops a second tip from opening while showTipDialog is
                    // still pending; the callback stores the dialog so onMatchFound can dismiss
                    // it.
                    if (activityAlive && !voiceDialogShowing) {
                        voiceDialogShowing = true;
                        new DialogUtil(HuDongVideoActivity.this).showTipDialog("当前空闲异性较少，建议稍后尝试。", new DialogUtil.DialogCallback() {
                            @Override
                            public void onDialogShown(Dialog dialog) {
                                voiceDialog = dialog;
                                LogUtil.log("dlgvoice", "dlgvoice3=" + voiceDialog);
                                voiceDialogShowing = false;
                            }
                        });
                    }
                    break;
                case 2:
                    if (countdownActive) {
                        // Example: starting from 30, the 30th tick reaches 0, restarts matching
                        // and shows "0". The one further tick it schedules is ignored because
                        // countdownActive is now false.
                        countdownSeconds--;

                        if (countdownSeconds == 0) {
                            countdownActive = false;
                            restartMatching();
                        }

                        countdownText.setText("" + countdownSeconds);
                        messageHandler.sendEmptyMessageDelayed(2, 1000);

                    }
                    break;
                case 3:
                    if (!activityAlive) {
                        break;
                    }
                    // Emptied before joining so that the response can tell whether a match event
                    // arrived meanwhile; if one did, polling is not restarted.
                    videoList.clear();

                    RequestParams req = new RequestParams();
                    req.add("ucode", getUcode2());
                    req.add("version", "1");

                    new HttpRequest(HuDongVideoActivity.this, "https://www.app.example/api.php/room/join_room", req, false, null, null, true, false, new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(Message msg) {
                            // Result 0 starts the wait counter from zero, and result 10006 offers
                            // the buy-key dialog. Any other result leaves the screen on the
                            // loading view with no timer running.
                            switch (msg.what) {
                                case 0:
                                    if (videoList.size() == 0) {
                                        pollingActive = true;
                                        waitCounter = 0;
                                        messageHandler.sendEmptyMessage(0);
                                    }
                                    break;
                                case 10006:
                                    showBuyKeyDialog();
                                    break;
                            }
                        }
                    });
                    break;
                case 4:
                    // Sent after the user accepts. The animation and dialog are kept so that
                    // stopAnimations can end them on restart or on a successful match.
                    new DialogUtil(HuDongVideoActivity.this).showWaitingDialog(1, new DialogUtil.AnimDialogCallback() {
                        @Override
                        public void onWaitingDialogShown(AnimationDrawable animationDrawable, Dialog dialog) {
                            loadingAnimation = animationDrawable;
                            loadingDialog = dialog;
                        }
                    });
                    ToastUtil.show(HuDongVideoActivity.this, "操作成功,等待对方一起探索");
                    break;
                case 5:
                    WaitText waitText = (WaitText) message.obj;
                    String str = "轻松一下：" + waitText.getText();
                    SpannableString ss = new SpannableString(str);
                    // Indices 0 to 5 cover exactly the five-character prefix "轻松一下："; only that
                    // prefix is bold, not the fetched text.
                    ss.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    hintText.setText(ss);
                    break;
            }
        }
    };

    /**
     * Shows the loading view, hides the partner card and queues message 3, which joins the room
     * again one second later. This is also the first step from onCreate.
     */
    private void restartMatching() {
        stopAnimations();
        countdownActive = false;

        cardLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        messageHandler.sendEmptyMessageDelayed(3, 1000);
    }

    /**
     * The response is ignored; the request is made only for its effect on the server.
     */
    private void leaveRoom() {
        RequestParams req = new RequestParams();
        req.add("ucode", getUcode2());
        req.add("version", "1");

        new HttpRequest(this, "https://www.app.example/api.php/room/out_room", req, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
            }
        });
    }

    /**
     * type "1" accepts and, on success, shows the waiting dialog until the both-agreed event
     * arrives. type "0" rejects and, on success, goes straight back to matching. Failure codes
     * change nothing except re-enabling requests.
     */
    private void sendVoiceReply(final String type) {
        canRequest = false;

        RequestParams req = new RequestParams();
        req.add("ucode", getUcode2());
        req.add("uid", partnerUid);
        req.add("type", type);

        new HttpRequest(this, "https://www.app.example/api.php/room/noticeMsg", req, false, null, null,true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                canRequest = true;

                switch (msg.what) {
                    case 0:
                        switch (type) {
                            case "1":
                                messageHandler.sendEmptyMessage(4);
                                break;
                            case "0":
                                restartMatching();
                                break;
                        }
                        break;
                }
            }
        });
    }

    /**
     * The callback runs the JSON parse, then hands the WaitText to message 5 so the hint label is
     * updated through the Handler. Null or empty data leaves the previous hint in place.
     */
    private void fetchWaitText() {
        canRequest = false;

        RequestParams req = new RequestParams();
        req.add("ucode", getUcode2());

        new HttpRequest(this, "https://www.app.example/api.php/room/waitText", req, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                canRequest = true;
                String data = msg.getData().getString("data");

                if (data != null && !data.equals("")) {
                    WaitText waitText = new Gson().fromJson(data, new TypeToken<WaitText>(){}.getType());
                    Message message = new Message();
                    message.what = 5;
                    message.obj = waitText;
                    messageHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Resumes matching only after a buy-key event set keyPending and the refreshed user's key is
     * neither empty nor "0". Otherwise the flag stays set for a later login event.
     */
    @Subscriber(tag = "login_suc")
    private void onLoginSuccess(String msg) {
        if (keyPending) {
            String key = getUser2().getKey();

            if (key != null && !key.equals("") && !key.equals("0")) {
                keyPending = false;
                restartMatching();
            }
        }
    }

    /**
     * Expects the list to hold both participants. The partner is whichever entry does not carry
     * the current user's uid: if entry 0 is the user, entry 1 is shown.
     */
    @Subscriber(tag = "TAG_MIANDUIMIANXIANGQIN")
    private void onMatchFound(final ArrayList<Videos> list) {
        videoList = list;

        cardLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);

        // Sizes are read after layout because views report 0 before it; the listener removes
        // itself so it runs once per match.
        sexBgLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                sexBgLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int width = sexBgLayout.getWidth();
                int height = headerImage.getHeight();

                // Keeps a 1060:840 aspect. Example: a 530 px wide panel becomes 420 px tall. Its
                // top margin is half the header height minus the 45 px padding, and the header
                // becomes a square as tall as it was.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width * 840 / 1060);
                sexBgLayout.setPadding(50, 45, 50, 45);
                lp.setMargins(0, height / 2 - 45, 0, 0);
                sexBgLayout.setLayoutParams(lp);

                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(height, height);
                lp2.setMargins(50, 0, 0, 0);
                headerImage.setLayoutParams(lp2);
            }
        });

        // Resets the countdown to 30 and stops the wait counter before message 2 starts ticking,
        // so the two timers never run together.
        countdownSeconds = 30;
        countdownActive = true;
        pollingActive = false;
        LogUtil.log("dlgvoice", "dlgvoice1=" + voiceDialog);
        if (voiceDialog != null) {
            LogUtil.log("dlgvoice", "dlgvoice2=" + voiceDialog.isShowing());
        }

        if (null != voiceDialog && voiceDialog.isShowing()) {
            voiceDialog.dismiss();

        }

        messageHandler.sendEmptyMessage(2);

        String myUid = getUser2().getUid();
        final Videos partner;

        if (list.get(0).getUid().equals(myUid))
            partner = list.get(1);
        else
            partner = list.get(0);

        partnerUid = partner.getUid();

        // The returned image path is appended to the server host to form the full URL.
        ImageLoader.getInstance().displayImage("https://www.app.example" + partner.getHead_img(), headerImage);

        headerImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Bundle bundle = new Bundle();
                bundle.putString("rid",partner.getRid());
                launchActivityWithBundle(DetailsUserActivity.class,bundle);

            }
        });

        nameText.setText(partner.getNack_name());
        maritalStatusText.setText(partner.getMarital_status());
        heightText.setText(partner.getHeight() + "cm");

        String address = partner.getLocation_address();

        // The city row is hidden rather than left blank when the partner has no location.
        if (address != null && ! address.equals(""))
        {
            cityText.setText(address);
            cityLayout.setVisibility(View.VISIBLE);
        }
        else
            cityLayout.setVisibility(View.GONE);

        ageText.setText(partner.getAge() + "岁");
        degreeText.setText(partner.getDegree());
    }

    /**
     * Only "1" means both sides agreed. Then the current match list is passed to HomeVideoActivity
     * and this screen closes. Any other value is treated as a refusal and matching restarts.
     */
    @Subscriber(tag = "TAG_SHUANGFANGTONGYI")
    private void onMatchResponse(String msg) {
        int choice = 0;

        switch (msg) {
            case "1":
                choice = 1;
                break;
        }

        switch (choice) {
            case 1:
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", videoList);
                launchActivityWithBundle(HomeVideoActivity.class, bundle);
                stopAnimations();
                finishWithAnimation();
                break;
            default:
                ToastUtil.show(HuDongVideoActivity.this, "对方拒绝,重新匹配");
                restartMatching();
                break;
        }
    }

    /**
     * Closes the buy-key dialog; matching resumes only when a later login_suc event finds a usable
     * key.
     */
    @Subscriber(tag = "TAG_VIDEOBUYKEY")
    private void onBuyKeyReceived(String msg) {
        if (buyKeyDialog != null && buyKeyDialog.isShowing())
            buyKeyDialog.dismiss();

        keyPending = true;
    }

    private void stopAnimations() {
        if (loadingAnimation != null && loadingAnimation.isRunning())
            loadingAnimation.stop();

        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Click handler that reloads the hint text unless another request is still pending.
     */
    public void OnHuanYiHuan(View view) {
        if (canRequest) {
            fetchWaitText();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Global flag raised for the lifetime of this screen and lowered in onDestroy.
        AppConfig.inVideoRoom = true;

        titleView.setText("视频互动");
        startText.setText("开始视频");
        enableSlideBack();

        // Example: a 1000 px tall loading area gives a top image 500 px wide and 500*737/1002 =
        // 367 px tall. A 1125 px wide bottom image becomes 324 px tall.
        loadingLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                loadingLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int height = loadingLayout.getHeight();
                int width = height / 2;

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width * 737 / 1002);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.setMargins(0, 100, 0, 0);
                topBgImage.setLayoutParams(lp);

                FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(bottomBgImage.getWidth(), bottomBgImage.getWidth() * 324 / 1125);
                lp2.gravity = Gravity.BOTTOM;
                bottomBgImage.setLayoutParams(lp2);
            }
        });

        // The first join happens one second later via message 3, while the hint text loads
        // independently.
        restartMatching();
        fetchWaitText();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the flags makes any messages still queued for codes 0, 2 and 3 do nothing after
        // the screen closes.
        activityAlive = false;
        pollingActive = false;
        countdownActive = false;
        AppConfig.inVideoRoom = false;

        // A non-empty list means a match was shown, so out_room is only called when none arrived.
        if (videoList.size() == 0) {
            leaveRoom();
        }
    }

    /**
     * Sends a reject reply unless a request is already in flight.
     */
    public void onVoiceJuJue(View view) {
        if (canRequest) {
            sendVoiceReply("0");
        }
    }

    /**
     * Sends an accept reply unless a request is already in flight.
     */
    public void onVoiceTongYi(View view) {
        if (canRequest) {
            sendVoiceReply("1");
        }
    }

    /**
     * Modal dialog that back or outside taps cannot close. button1 closes it and leaves the
     * screen. button2 opens OpenServiceActivity with type "12" and leaves the dialog up until the
     * buy-key event dismisses it.
     */
    public void showBuyKeyDialog() {
        buyKeyDialog = new Dialog(this, R.style.CustomDialog);
        Window window = buyKeyDialog.getWindow();
        window.setContentView(R.layout.dialog_video_buykey);
        WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);//获取当前Activity所在的窗体
        android.view.WindowManager.LayoutParams p = buyKeyDialog.getWindow().getAttributes();//获取对话框当前的参数值
        // Integer division happens first. Example: a 1080 px display gives 1080/7 = 154, then
        // 154*6 = 924 px.
        p.width = (int) (m.getDefaultDisplay().getWidth() / 7 * 6);
        buyKeyDialog.getWindow().setAttributes(p);

        buyKeyDialog.setCancelable(false);
        buyKeyDialog.setCanceledOnTouchOutside(false);

        window.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                buyKeyDialog.dismiss();

                finishWithAnimation();
            }
        });

        window.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(HuDongVideoActivity.this, OpenServiceActivity.class);
                intent.putExtra("type", "12");
                startActivity(intent);
            }
        });

        buyKeyDialog.show();
    }
}
