/*
 * Runs a voice-matching screen as a state machine driven by one Handler and by EventBus tags.
 * Message 3 asks the server for a match; once the server accepts, a 30-second wait counter
 * (message 0) starts and ends by showing a tip (message 1). A TAG_HOME_PIPEICHENGGONG1 event shows
 * the matched user and starts a 30-second answer countdown (message 2), after which matching
 * restarts. Accept or reject goes through cancel_pipei, the peer's answer arrives on
 * TAG_HOME_PIPEICHENGGONG2, and boolean flags decide whether queued messages still act.
 */
package com.belbetro.jianduixiang.activity.hudong;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Display;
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
import com.belbetro.jianduixiang.entity.Voices;
import com.belbetro.jianduixiang.entity.WaitText;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.RechargeHelper;
import com.belbetro.jianduixiang.utils.ToastUtils;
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
public class HuDong_VoicePPActivity extends BaseActivity {
    @ViewInject(R.id.pipeichushi)
    private ConstraintLayout chushi;

    //语音匹配动画
    @ViewInject(R.id.iv_anim)
    private GifImageView iv_anim;
    @ViewInject(R.id.iv_ziji)
    private ImageView iv_ziji;
    @ViewInject(R.id.iv_type)
    private ImageView iv_type;
    @ViewInject(R.id.button1)
    private TextView button1;

    @ViewInject(R.id.pipeichenggong)
    private View chenggong;

    //匹配成功界面
    @ViewInject(R.id.hudong_header)
    private ImageView iv_headerIcon;
    @ViewInject(R.id.hudong_name)
    private EmojiconTextView tv_name;
    @ViewInject(R.id.tv_info)
    private TextView tv_info;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;

    @ViewInject(R.id.ll_anniu)
    private LinearLayout ll_anniu;
    @ViewInject(R.id.ll_pipeizhong)
    private LinearLayout ll_pipeizhong;
    @ViewInject(R.id.tv_qingsongyixia)
    private TextView tv_qingsongyixia;

    //标题-返回
    @ViewInject(R.id.tv_title)
    private TextView tv_title2;
    @ViewInject(R.id.toolbar)
    private RelativeLayout toolbar;

    //顶部
    @ViewInject(R.id.iv_bg_top)
    private ImageView iv_bg_top;

    /**
     * One in-flight guard shared by getText and cancel_pipei: while either request is pending,
     * refresh taps and accept/reject taps are ignored. Each response callback clears it, whatever
     * the result.
     */
    boolean isClick = true;
    //匹配到的对象及其UID
    Voices voices;
    /**
     * Uid of the matched user, sent as uid in cancel_pipei; message 3 clears only voices, so this
     * keeps the last match's value after a restart.
     */
    String ucode_other;
    //匹配
    int timeseconds = 0;
    /**
     * Seconds left to answer a match; showPipei resets it to 30 and message 2 counts it down.
     */
    int miao = 30;
    //是否在当前页面
    boolean isHere = true;
    //匹配计时是否进行中
    boolean isPipei = true;
    //倒计时定时器
    boolean isDaojishi = true;
    //弹窗
    Dialog dialog_biaoti;
    /**
     * Set while the tip dialog is being built so a repeated message 1 does not open a second one;
     * the onShow callback clears it.
     */
    boolean isDialogTip = false;

    /**
     * drawable_anima stays null until an accept succeeds, so the null check lets reset paths call
     * this before any animation exists.
     */
    private void stopAnim() {
        if (drawable_anima != null && drawable_anima.isRunning()) {
            drawable_anima.stop();
        }
    }

    @Event(R.id.close)
    private void onClick(View v) {
        exitWithAnimation();
    }

    /**
     * Fired on TAG_VIDEOBUYKEY: closes the buy-key dialog and arms isWaitLogin, so the next
     * login_suc event with a usable key restarts matching.
     */
    @Subscriber(tag = "TAG_VIDEOBUYKEY")
    private void clean(String msg) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        isWaitLogin = true;
    }

    /**
     * Returns to the idle matching layout and schedules message 3 one second later to request a
     * new match; clearing isDaojishi ends any running answer countdown at its next tick. Used at
     * start, on reject, on countdown timeout and after login.
     */
    private void dohudongbuttom() {
        stopAnim();
        isDaojishi = false;
        chenggong.setVisibility(View.GONE);
        chushi.setVisibility(View.VISIBLE);
        ll_anniu.setVisibility(View.VISIBLE);
        ll_pipeizhong.setVisibility(View.GONE);
        mHandler.sendEmptyMessageDelayed(3, 1000);
    }

    /**
     * Handles a match: clearing isPipei stops the wait counter, and the immediate message 2 shows
     * 29s at once, so the label runs from 29 down to 0 over about 29 seconds.
     */
    @Subscriber(tag = "TAG_HOME_PIPEICHENGGONG1")
    private void showPipei(Voices intent) {
        // 匹配成功
        this.voices = intent;
        // The no-match tip from message 1 may still be open; it is closed so it does not sit over
        // the match panel.
        if (dialog_biaoti != null && dialog_biaoti.isShowing()) {
            dialog_biaoti.dismiss();
        }
        chenggong.setVisibility(View.VISIBLE);
        chushi.setVisibility(View.GONE);
        miao = 30;
        isDaojishi = true;
        isPipei = false;
        mHandler.sendEmptyMessage(2);
        ucode_other = intent.getUid();
        GlideImageLoader.getInstance().loadImageCropped(this, "https://api.example" + intent.getHead_img(), iv_headerIcon);
        tv_name.setText(intent.getNack_name());
        // Age with its unit, degree and location are collected through the ToastUtils helpers and
        // joined with a middle-dot separator into one info line.
        ArrayList aa = new ArrayList();
        ToastUtils.addItemWithUnit(aa, intent.getAge(), "岁");
        ToastUtils.addItem(aa, intent.getDegree());
        ToastUtils.addItem(aa, intent.getLocation_address());
        String kk = ToastUtils.join(aa, "·");
        tv_info.setText(kk);
    }

    /**
     * Peer's answer: only "1" opens the voice chat with the stored match; "0" and any other value
     * count as a refusal and restart matching.
     */
    @Subscriber(tag = "TAG_HOME_PIPEICHENGGONG2")
    private void jujue(String intent) {
        switch (intent) {
            case "1":
//                同意
                Bundle bundle = new Bundle();
                // Relies on voices still holding the match set by showPipei, because message 3
                // sets it to null on every restart.
                bundle.putSerializable("voice", voices);
                openActivityWithBundle(ChatBoard_Voice_Activity.class, bundle);
                exitWithAnimation();
                break;
            case "0":
            default:
//                拒绝
                ToastUtils.showToast(HuDong_VoicePPActivity.this, "对方拒绝,重新匹配");
                dohudongbuttom();
        }
    }

    /**
     * Acts only after clean has armed isWaitLogin; a key that fails the check leaves it armed for
     * the next login event.
     */
    @Subscriber(tag = "login_suc")
    private void showLoginSuc2(String isSuc) {
        if (isWaitLogin) {
            String key = getUserInfo().getKey();
            if (key != null && !key.equals("") && !key.equals("0")) {
                isWaitLogin = false;
                dohudongbuttom();
            }
        }
    }

    /**
     * Buy-key dialog, kept as a field so clean can dismiss it from an event.
     */
    Dialog dialog;

    /**
     * Shown when the match request returns code 10006. The dialog cannot be cancelled by back or
     * by an outside touch, so the user must leave through the first button or open recharge
     * through the second, which leaves the dialog open.
     */
    public void showBuyKeyDialog() {
        dialog = new Dialog(HuDong_VoicePPActivity.this, R.style.CustomDialog);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_video_buykey);
        WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // The division happens first in integers: a 1080-pixel-wide screen gives 1080 / 7 = 154,
        // and 154 * 6 = 924 pixels.
        p.width = (int) (d.getWidth() / 7 * 6); // 宽度设置为屏幕的6/7
        dialog.getWindow().setAttributes(p);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        View mText = window.findViewById(R.id.button1);
        mText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                exitWithAnimation();
            }
        });
        mText = window.findViewById(R.id.button2);
        mText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RechargeHelper.openRecharge(HuDong_VoicePPActivity.this, "1");
            }
        });
        dialog.show();
    }

    /**
     * Set by clean and consumed by showLoginSuc2.
     */
    boolean isWaitLogin;

    /**
     * Sets AppState.videoActive for the life of the screen (onDestroy clears it). It then resets
     * to the idle layout, which queues the first match request, and fetches the wait-screen text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title2.setText("语音互动");
        iv_type.setImageResource(R.mipmap.match_icon_phone_hold);
        iv_ziji.setBackgroundResource(R.drawable.shape_circle_k_zhusediao);
        GlideImageLoader.getInstance().loadImageCropped(this, userInfo.getHead_img(), iv_ziji);
        AppState.videoActive = true;
        GlideImageLoader.getInstance().loadResourceImage(mContext, R.drawable.hudong_match_loading_headbg2, iv_bg_top);
        actionBar.hide();
        setLightStatusBar(false);
        applyStatusBarPadding(toolbar, 4);
        dohudongbuttom();
        //获取文案
        getText();
    }

    /**
     * Clearing isHere, isPipei and isDaojishi makes any messages 0, 1 or 2 still queued in
     * mHandler do nothing. TAG_VOICE_TUICHU is posted only when voices holds no match.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isHere = false;
        isPipei = false;
        isDaojishi = false;
        AppState.videoActive = false;
        stopAnim();
        if (voices == null)
            EventBus.getDefault().post("", "TAG_VOICE_TUICHU");
    }

    /**
     * Stopping calls exitWithAnimation, the same call used by the close button and by the first
     * button of the buy-key dialog.
     */
    @Override
    protected void onStop() {
        super.onStop();
        exitWithAnimation();
    }

    /**
     * Sends the user's answer to the match (type "0" for reject, "1" for accept) with the other
     * user's uid. Only a response with what == 0 changes the UI: reject restarts matching, and
     * accept swaps the buttons for the connecting view and starts the frame animation, then waits
     * for the peer on TAG_HOME_PIPEICHENGGONG2.
     */
    private void cancel_pipei(String s) {
        isClick = false;
        RequestParams map = new RequestParams();
        map.add("ucode", getUcode2());
        map.add("uid", ucode_other);
        map.add("type", s);
        new HttpRequest(HuDong_VoicePPActivity.this, "https://api.example/api.php/Matching/noticeMsg", map, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                isClick = true;
                if (msg.what == 0) {
                    switch (s) {
                        case "0":
//                            匹配被取消
                            dohudongbuttom();
                            break;
                        case "1":
//                              隐藏正在匹配头部, 连接语音中  1 语音聊天请求已发出，等待对方接受
                            button1.setText("语音连接中，请稍后…");
                            ll_anniu.setVisibility(View.GONE);
                            ll_pipeizhong.setVisibility(View.VISIBLE);
                            // The background of iv_anim is cast to AnimationDrawable, so the
                            // layout must give it a frame animation or this cast throws.
                            drawable_anima = (AnimationDrawable) iv_anim.getBackground();
                            drawable_anima.start();
                            ToastUtils.showToast(HuDong_VoicePPActivity.this, "操作成功,等待对方一起探索");
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * tv_time doubles as the countdown label; tapping it reloads the text unless a request is
     * pending.
     */
    @Event(R.id.tv_time)
    private void shuaxin(View v) {
        if (isClick) {
            getText();
        }
    }

    /**
     * Parses the response's data string as WaitText and hands it to message 5 for display; null or
     * empty data leaves the current text unchanged, though isClick is still released first.
     */
    private void getText() {
        isClick = false;
        RequestParams map = new RequestParams();
        map.add("ucode", getUcode2());
        new HttpRequest(HuDong_VoicePPActivity.this, "https://api.example/api.php/room/waitText", map, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                isClick = true;
                Bundle b = msg.getData();
                String jsonListAll = b.getString("data");
                if (jsonListAll == null || jsonListAll.equals("")) {
                    return;
                }
                Gson gson = new Gson();
                WaitText waitText = gson.fromJson(jsonListAll, new TypeToken<WaitText>() {
                }.getType());
                Message ar = new Message();
                ar.what = 5;
                ar.obj = waitText;
                mHandler.sendMessage(ar);
            }
        });
    }

    AnimationDrawable drawable_anima;
    /**
     * Drives all timing by posting delayed messages back to itself; each repeating loop ends when
     * its flag is false.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Wait counter: it ticks once a second, and on the 30th tick it clears isPipei
                    // and queues the tip 100 ms later. The tick already re-posted then finds
                    // isPipei false and the loop ends.
                    if (isPipei) {
                        timeseconds++;
                        if (timeseconds == 30) {
                            isPipei = false;
                            mHandler.sendEmptyMessageDelayed(1, 100);
                        }
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
                case 1:
                    // isHere keeps a tip from being shown after onDestroy.
                    if (isHere && !isDialogTip) {
                        isDialogTip = true;
                        DialogHelper dh = new DialogHelper(HuDong_VoicePPActivity.this);
                        dh.showSingleButtonDialog("当前空闲异性较少，建议稍后尝试。", new DialogHelper.OnDialogShowListener() {
                            @Override
                            public void onShow(Dialog dialog) {
                                dialog_biaoti = dialog;
                                isDialogTip = false;
                            }
                        });
                    }
                    break;
                case 2:
                    // Answer countdown: when miao reaches 0, dohudongbuttom clears isDaojishi, so
                    // the tick re-posted below does nothing.
                    if (isDaojishi) {
                        miao--;
                        if (miao == 0) {
                            isDaojishi = false;
                            dohudongbuttom();
                        }
                        tv_time.setText("继续匹配(" + miao + "s)");
                        mHandler.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                case 3:
                    //重新匹配
                    voices = null;
                    RequestParams h = new RequestParams();
                    h.add("ucode", getUcode2());
                    new HttpRequest(HuDong_VoicePPActivity.this, "https://api.example/api.php/Matching/ordinary", h, new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(Message response) {
                            if (response.what == 0) {
                                if (voices == null) {
                                    isPipei = true;
                                    timeseconds = 0;
                                    mHandler.sendEmptyMessage(0);
                                }
                            } else if (response.what == 10006) {
                                showBuyKeyDialog();
                            }
                        }
                    });
                    break;
                case 5:
                    WaitText str = (WaitText) msg.obj;
                    String str3 = "轻松一下：" + str.getText();
                    SpannableString ss = new SpannableString(str3);
                    StyleSpan span = new StyleSpan(Typeface.BOLD);
                    // The bold span covers indexes 0 to 4, which is exactly the five-character
                    // prefix 轻松一下：.
                    ss.setSpan(span, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_qingsongyixia.setText(ss);
                    break;
            }
        }
    };

    //    拒绝
    public void onVoiceJuJue(View v) {
        // Reject, ignored while another request holds isClick.
        if (isClick) {
            cancel_pipei("0");
        }
    }

    //    同意
    public void onVoiceTongYi(View v) {
        // Accept, with the same isClick guard as reject.
        if (isClick) {
            cancel_pipei("1");
        }
    }
}
