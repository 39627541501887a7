/*
 * Runs a prize wheel. Prize names come from a launch extra into the static prizes array and are
 * drawn on the wheel, and a second extra decides whether the start button begins enabled. A click
 * that is allowed asks the server for a 1-based prize index, starts the continuous spin, and three
 * seconds later calls rotateToPrize. That method replaces the spin with a slowing rotation of four
 * full turns plus the prize's sector. When the rotation ends, it reads the prize back from the
 * final angle, disables drawing and shows the result. uiHandler keeps canDraw and the button image
 * in step.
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
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.LuckSpan;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_she_qu_cj)
public class SheQu_CJ1_Activity extends BaseActivity {
    /**
     * True from a permitted click until the request fails or the result animation ends; while it
     * is set, further clicks send no request.
     */
    private boolean spinning;
    @ViewInject(R.id.id_lucky_turntable)
    public LuckSpan luckyWheel;
    @ViewInject(R.id.zhuanpan_wenzi)
    public ImageView wordImage;
    @ViewInject(R.id.id_start_btn)
    public ImageView startButton;
    private Animation spinAnim;
    /**
     * Static, so every instance shares it; onCreate replaces it, and rotateToPrize divides the
     * circle by its length.
     */
    public static String[] prizes;
    /**
     * 是否能抽奖
     */
    boolean canDraw = false;
    /**
     * Message 0 disables drawing and message 1 enables it, each with a matching button image;
     * other values are ignored.
     */
    Handler uiHandler = new Handler() {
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
        // When drawing is disabled, the click only shows the fixed notice dialog and sends no
        // request.
        if (canDraw == false) {
            new DialogHelper(this).showDismissDialog(1, "", "确定", "确定", null
                    , "两次抽奖需间隔1小时喔", new DialogHelper.OnDialogChoiceListener() {
                @Override
                public void onChoice(int res) {
                }
            });
            return;
        }
        if (!spinning) {
            spinning = true;
            RequestParams requestParams = new RequestParams();
            requestParams.put("ucode", getUcode2());
            new HttpRequest(this, "https://app.example/api.php/Luckydraw/get_Item_p",
                    requestParams, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    if (msg.what == 0) {
                        Bundle b = msg.getData();
                        String data = b.getString("data");
                        LogUtil.logDebug("datadata", "data=" + data);
                        // An empty or missing result sends no spin and clears spinning, so
                        // a later click can draw again.
                        if (data != null && data.equals("") == false) {
                            // The server index is 1-based; a non-numeric value ends the draw
                            // without spinning.
                            int prizePosition;
                            try {
                                prizePosition = Integer.valueOf(data);
                            } catch (NumberFormatException e) {
                                spinning = false;
                                return;
                            }
                            //开始动画效果
                            luckyWheel.startAnimation(spinAnim);
                            //停止动画效果
                            if (resultAnim != null) resultAnim.cancel();
                            // After three seconds of continuous spin, the 1-based server index is
                            // made 0-based. For example, a reply of 3 lands on prizes[2].
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rotateToPrize(prizePosition - 1);
                                }
                            }, 3000);
                        } else {
                            spinning = false;
                        }
                    } else {
                        spinning = false;
                    }
                }
            });

        }
    }

    private Animation resultAnim;
    int rotation;
    int fullCircle = 360;

    /**
     * The rotation ends at partition*position degrees past four full turns. For example, with 8
     * prizes the sector is 45, and position 2 gives 1440+90=1530 degrees.
     */
    private void rotateToPrize(final int position) {
        // Integer division; with 7 prizes each sector is 51 degrees, and the mapping back in
        // onAnimationEnd still returns the same index.
        final int partition = fullCircle / prizes.length;
        rotation = fullCircle * 4 + partition * position;
        resultAnim = new RotateAnimation(0, rotation, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        resultAnim.setDuration(4000);
        resultAnim.setRepeatCount(0);
        // Keeps the wheel at its final angle after the animation instead of jumping back.
        resultAnim.setFillAfter(true);
        //快到终点时减速
        resultAnim.setInterpolator(new DecelerateInterpolator());
        resultAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    spinning = false;
                    // Every finished spin disables drawing through message 0.
                    uiHandler.sendEmptyMessage(0);
                    //根据旋转停止的地方，获取指针指向的中奖名称
                    int prizeIdx = rotation = (rotation % fullCircle) / partition;
                    String prizeName = prizes[prizeIdx];
                    // Every prize name except that one literal is wrapped in a longer message
                    // before it is shown.
                    if (prizeName.equals("谢谢参与") == false) {
                        prizeName = "恭喜抽中" + prizeName + ",请到会员服务页面查看";
                    }
                    new DialogHelper(SheQu_CJ1_Activity.this).showDismissDialog(1
                            , "", "确定", "确定", null
                            , prizeName, new DialogHelper.OnDialogChoiceListener() {
                        @Override
                        public void onChoice(int res) {
                        }
                    });
                } catch (Exception ex) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        //设置旋转视图
        luckyWheel.startAnimation(resultAnim);

        //停止持续旋转的动画
        spinAnim.cancel();
    }

    /**
     * 停止视图动画，清除动画
     */
    private void stopSpin() {
        // Does nothing unless a spin is in progress.
        if (spinning) {
            spinAnim.cancel();
            luckyWheel.clearAnimation();
            spinning = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("幸运转盘");
        String msg = getIntent().getStringExtra("msg");
        String jsonStr = getIntent().getStringExtra("shujuyuan");
        // Strips brackets and quotes from the array-like text, then splits it on commas; for
        // example, ["a","b"] gives two prizes. A name that contains a comma becomes two entries.
        jsonStr = jsonStr.replace("[", "");
        jsonStr = jsonStr.replace("]", "");
        jsonStr = jsonStr.replace("\"", "");
        String[] split = jsonStr.split(",");
        prizes = split;

        // Only the value "0" starts with drawing disabled; any other value enables it.
        switch (msg) {
            case "0":
                uiHandler.sendEmptyMessage(0);
                break;
            default:
                uiHandler.sendEmptyMessage(1);
                break;
        }

        luckyWheel.setLabels(prizes);
        spinAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        DisplayMetrics metrics = new DisplayMetrics();    //获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // set img dynamic origin height and width
        ViewTreeObserver vto = wordImage.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the image is resized only once, after the first
                // layout pass.
                wordImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        dpToPx(321),
                        dpToPx(135));
                params.gravity = Gravity.CENTER_HORIZONTAL;
                // Fixes the word image at 321 by 135 dp, centred horizontally.
                wordImage.setLayoutParams(params);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a spin that is still running when the screen closes.
        stopSpin();
    }
}
