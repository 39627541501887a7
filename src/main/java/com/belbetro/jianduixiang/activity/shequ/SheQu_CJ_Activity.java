/*
 * Runs a prize wheel: the prize labels and whether the user may draw come from the launching
 * intent, the server picks the winning slot, and the wheel spins to it. A tap is refused while
 * drawing is off. Otherwise the server index is requested, the idle spin plays for three seconds,
 * and spinTo runs a decelerating rotation whose end angle maps back to the prize shown in a
 * dialog. canDraw is switched only through stateHandler, which also swaps the button image, and
 * isDrawing blocks overlapping draws until the spin ends or the request fails.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.BaseActivity;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.view.LuckSpan;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_she_qu_cj)
public class SheQu_CJ_Activity extends BaseActivity {

    @ViewInject(R.id.id_lucky_turntable)
    public LuckSpan luckyTurntable;
    @ViewInject(R.id.zhuanpan_wenzi)//图标
    public ImageView turntableTitle;
    @ViewInject(R.id.id_start_btn)//开始抽奖按钮
    public ImageView startButton;

    /**
     * Set on tap and cleared when the request fails, returns nothing, or the spin animation ends;
     * while it is set, further taps do nothing.
     */
    private boolean isDrawing;// 是否在抽奖(防止连续点击)

    private Animation idleAnimation;// 待机
    private Animation spinAnimation;// 动作

    /**
     * Changed only through stateHandler, so the flag and the button image stay in step.
     */
    boolean canDraw = false;// 抽奖开关

    /**
     * Message 1 enables drawing and 0 disables it. onCreate sends the initial state and each
     * finished spin sends 0, so only one draw can happen per screen visit.
     */
    Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    canDraw = true;
                    startButton.setImageResource(R.mipmap.choujiang1);
                    break;
                case 0:
                    canDraw = false;
                    startButton.setImageResource(R.mipmap.choujiang2);
                    break;
                default:
                    break;
            }
        }
    };

    //一圈的角度
    int fullCircle = 360;

    @Event(value = R.id.id_start_btn)
    private void onStartClick(View v) {
        // While drawing is off, only the interval notice dialog appears and no request is made.
        if (!canDraw) {//抽奖开关默认关闭
            DialogUtil dialogUtil = new DialogUtil(this);
            dialogUtil.showDialog(1, "", "确定", "确定", null, "两次抽奖需间隔1小时噢", new DialogUtil.OnDialogClickListener() {
                @Override
                public void onClick(int position) {

                }
            });

        } else {
            // 是否在抽奖
            if (!isDrawing) {
                isDrawing = true;
                // 请求接口设置礼物为何选
                RequestParams params = new RequestParams();
                params.put("ucode", getUcode());
                new HttpRequest(SheQu_CJ_Activity.this, "http://www.service.example/api.php/Luckydraw/get_Item_p", params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResult(Message msg) {
                        if (msg.what == 0) {
                            Bundle bundle = msg.getData();
                            String result = bundle.getString("data");
                            LogUtil.log("datadata", "data=" + result);
                            if (result != null && !result.equals("")) {
                                // The server returns a 1-based slot number as plain text, and
                                // spinTo expects a 0-based index, hence index - 1 below.
                                int index = Integer.valueOf(result);
                                // The idle animation plays during the fixed 3000 ms wait until the
                                // real spin replaces it.
                                luckyTurntable.startAnimation(idleAnimation);
                                if (spinAnimation != null) {
                                    spinAnimation.cancel();
                                }
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        spinTo(index - 1);
                                    }
                                }, 3000);
                            } else {
                                isDrawing = false;
                            }
                        } else {
                            isDrawing = false;
                        }
                    }
                });

            }
        }
    }

    int currentAngle;//选中条目的角度

    /**
     * 旋转动画
     */
    private void spinTo(int prizeIndex) {
        // Each prize gets an equal integer slice, so 6 prizes give 60 degrees each.
        int segment = fullCircle / prizes.length;
        // The end angle is four full turns plus the slot offset, so slot 2 of 6 gives 1440 + 120 =
        // 1560 degrees.
        currentAngle = fullCircle * 4 + prizeIndex * segment;

        spinAnimation = new RotateAnimation(0, currentAngle, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);//RELATIVE_TO_SELF，以自身中心为旋转轴

        spinAnimation.setDuration(4000);//动画时长 4s
        spinAnimation.setRepeatCount(0);// 不然动画会一直转
        // Keeps the wheel at its final angle after the animation so the landed slot stays visible.
        spinAnimation.setFillAfter(true);
        spinAnimation.setInterpolator(new DecelerateInterpolator());//Interpolator基架设置动画速率
        spinAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    isDrawing = false;
                    stateHandler.sendEmptyMessage(0);
                    // Inverts the angle from spinTo: 1560 % 360 = 120 and 120 / 60 = 2, the slot
                    // that was requested.
                    int resultIndex = currentAngle % fullCircle / segment;//利用取模的方式算出剩下的不满一圈的角度
                    String tx;
                    // The no-prize label gets its own message, and any other label is reported as
                    // won.
                    if (prizes[resultIndex].equals("谢谢参与")) {
                        tx = "谢谢参与";
                    } else {
                        tx = "恭喜抽中" + prizes[resultIndex] + ",请到会员服务页面查看";
                    }
                    DialogUtil dialogUtil = new DialogUtil(SheQu_CJ_Activity.this);
                    dialogUtil.showDialog(1, "", "确定", "确定", null, tx, new DialogUtil.OnDialogClickListener() {
                        @Override
                        public void onClick(int position) {

                        }
                    });
                } catch (Exception e) {
                }
            }
        });
        luckyTurntable.startAnimation(spinAnimation);// 开始动画
        // Cancelled only after the spin has started, so the wheel switches animations without a
        // pause.
        idleAnimation.cancel();// 取消待机动画
    }


    /**
     * Called from onDestroy to stop a running rotation; it acts only while a draw is in progress.
     */
    private void stopSpin() {//停止旋转动画
        if (isDrawing) {
            idleAnimation.cancel();
            luckyTurntable.clearAnimation();// 停止旋转
            isDrawing = false;
        }
    }


    /**
     * Static, so it is shared by every instance and overwritten by each onCreate.
     */
    public static String[] prizes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("幸运转盘");//label

        String data = this.getIntent().getStringExtra("msg");//本次用户是否可以抽奖
        String shujuyuan = this.getIntent().getStringExtra("shujuyuan");
        // Strips the brackets and quotes from an array-style string and splits it on commas, so
        // ["A","B","C"] yields A, B and C.
        String s1 = shujuyuan.replace("[", "").replace("]", "").replace("\"", "");
        prizes = s1.split(",");

        // Only the value "0" disables drawing; any other value enables it.
        switch (data) {
            case "0":
                stateHandler.sendEmptyMessage(0);
                break;
            default:
                stateHandler.sendEmptyMessage(1);
                break;
        }

        luckyTurntable.setPrizes(prizes);

        idleAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Resizes the title image to 321 by 135 dp, centred, once after its first layout.
        turntableTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                turntableTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Type.SizeUtil.dp2px(321), Type.SizeUtil.dp2px(135));
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                turntableTitle.setLayoutParams(layoutParams);
            }
        });


        initBaseView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopSpin();
    }
}
