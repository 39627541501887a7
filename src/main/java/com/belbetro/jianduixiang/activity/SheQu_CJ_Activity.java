/*
 * Lucky-wheel screen: the prize names arrive as a bracketed, quoted, comma-separated string extra,
 * and the "msg" extra decides whether a draw is allowed on entry. A tap sends one draw request; on
 * a numeric reply the wheel loops for three seconds, then spinTo replaces the loop with a
 * decelerating rotation that stops on the returned prize. When that rotation ends the handler
 * locks the button and a dialog names the prize. isDrawing blocks overlapping draws, and canDraw,
 * set only through the handler, decides whether a tap draws or shows the wait notice.
 */
package com.belbetro.jianduixiang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.view.LuckSpan;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_she_qu__cj_)
public class SheQu_CJ_Activity extends BaseActivity {


    @ViewInject(R.id.id_lucky_turntable)
    public LuckSpan luckyTurntable;

    @ViewInject(R.id.id_start_btn)
    public ImageView startButton;

    private Animation spinAnimation;
    private Animation resultAnimation;
    private boolean isDrawing;
    /**
     * Static, so every instance of this screen shares it; onCreate overwrites it, and spinTo and
     * the result dialog index into it.
     */
    public static String[] PRIZES;
    int targetAngle;
    boolean canDraw = false;
    /**
     * Message 0 disables drawing and swaps to the inactive button image, message 1 enables it;
     * onCreate sends one of them and each finished spin sends 0.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    canDraw = false;
                    startButton.setImageResource(R.mipmap.choujiang2);
                    break;
                case 1:
                    canDraw = true;
                    startButton.setImageResource(R.mipmap.choujiang1);
                    break;
            }

        }
    };


    @Event(R.id.id_start_btn)
    private void onStartClick(View view) {

        // When drawing is locked the tap only shows a notice that two draws must be an hour apart.
        if (!canDraw) {
            DialogUtil dt = new DialogUtil(SheQu_CJ_Activity.this);

            dt.showDialogWithTitle(1, "",
                    "确定", "确定",
                    null, "两次抽奖需间隔1小时噢", new DialogUtil.DialogClickListener() {
                        @Override
                        public void onDialogClick(int id) {
                        }
                    });

        } else {
            // isDrawing blocks repeat taps until the result animation ends, the request yields no
            // result, or the screen is destroyed.
            if (!isDrawing) {
                isDrawing = true;
                RequestParams requestParams = new RequestParams();
                requestParams.put("ucode", getUcode2());
                new HttpRequest(SheQu_CJ_Activity.this, "https://www.lucky-draw.example/api.php/Luckydraw/get_Item_p", requestParams, Boolean.FALSE,
                        null, null, Boolean.TRUE, Boolean.FALSE,
                        new HttpRequest.ResponseCallback() {
                            @Override
                            public void onResponse(Message m) {
                                // what 0 with a non-empty numeric data string spins the wheel;
                                // every other outcome resets isDrawing so the next tap can try
                                // again.
                                if (m.what == 0) {

                                    String data = m.getData().getString("data");
                                    LogUtil.debug("datadata", "data=" + data);

                                    if (data != null && !data.equals("")) {
                                        // Server index is 1-based; a non-numeric string ends the
                                        // draw without spinning.
                                        int a;
                                        try {
                                            a = Integer.valueOf(data);
                                        } catch (NumberFormatException e) {
                                            isDrawing = false;
                                            return;
                                        }
                                        // The looping spin starts at once, and any result rotation
                                        // from an earlier draw is cancelled; three seconds later
                                        // spinTo replaces the loop with the stopping rotation.
                                        luckyTurntable.startAnimation(spinAnimation);
                                        if (resultAnimation != null) {
                                            resultAnimation.cancel();
                                        }
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                // Converts the 1-based server index to an array
                                                // index, so a reply of "3" lands on PRIZES[2].
                                                spinTo(a - 1);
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

    int fullCircle = 360;

    private void spinTo(int position) {
        // Integer slice width: with 8 prizes q is 45, and position 2 gives four full turns plus
        // 90, a target of 1530 degrees.
        final int q = fullCircle / PRIZES.length;
        targetAngle = fullCircle * 4 + position * q;
        // Rotates about the view's centre starting from 0; fillAfter keeps the wheel drawn at the
        // final angle after the animation ends.
        resultAnimation = new RotateAnimation(0, targetAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        resultAnimation.setDuration(4000);
        resultAnimation.setRepeatCount(0);
        resultAnimation.setFillAfter(true);
        resultAnimation.setInterpolator(new DecelerateInterpolator());
        resultAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                try {
                    isDrawing = false;
                    handler.sendEmptyMessage(0);
                    String result="";
                    // the final angle is reduced to the index of the prize it stopped on
                    targetAngle = targetAngle % fullCircle / q;
                    result=PRIZES[targetAngle];
                    String msg="";
                    // The exact "谢谢参与" entry shows that text alone; any other prize is named in a
                    // congratulations message.
                    if (result.equals("谢谢参与")) {
                        msg="谢谢参与";
                    }else{
                        msg="恭喜抽中"+result+",请到会员服务页面查看";
                    }
                    DialogUtil dt = new DialogUtil(SheQu_CJ_Activity.this);

                    dt.showDialogWithTitle(1, "",
                            "确定", "确定",
                            null, msg, new DialogUtil.DialogClickListener() {
                                @Override
                                public void onDialogClick(int id) {
                                }
                            });
                } catch (Exception e) {

                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        luckyTurntable.startAnimation(resultAnimation);
        // The looping spin is cancelled only after the result rotation has started on the same
        // view.
        spinAnimation.cancel();
    }

    /**
     * Called on destroy; if a draw is still running it stops the looping spin, clears any
     * animation on the wheel and releases isDrawing.
     */
    private void stopSpin() {
        if (isDrawing) {
            spinAnimation.cancel();
            luckyTurntable.clearAnimation();
            isDrawing = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("幸运转盘");

        String msg = getIntent().getStringExtra("msg");
        String shujuyuan = getIntent().getStringExtra("shujuyuan");
        // Strips brackets and double quotes before splitting, so a value like ["A","B","C"]
        // becomes three prize names.
        shujuyuan=shujuyuan.replace("[","").replace("]","").replace("\"","");

        PRIZES=shujuyuan.split(",");

        // Only the exact value "0" starts with drawing locked; any other value enables it.
        switch (msg) {
            case "0":
                handler.sendEmptyMessage(0);
                break;
            default:
                handler.sendEmptyMessage(1);
                break;
        }

        luckyTurntable.setPrizes(PRIZES);

        spinAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        enableSlideBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopSpin();
    }
}
