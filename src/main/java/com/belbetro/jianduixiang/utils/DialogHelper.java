/*
 * Builds and shows the app's dialogs, bottom sheets and loading spinners, and keeps the state that
 * some of them share between a show call and the clicks that come after it. Most instance methods
 * load a layout into a Dialog whose width comes from dialogWidth, which the constructor sets from
 * the screen width. They wire the button clicks and report the pressed button through
 * notifyChoice. notifyChoice forwards to whichever OnDialogChoiceListener the latest show call
 * stored. The filter sheet keeps its age range, city and city label in fields, so the city picker
 * can later call setCityText, and the voice recorder keeps its seconds, timer and recorder in
 * fields read by its handler and dismiss listener. Static helpers cover dialogs that need no
 * instance state, plus shared checks such as the ID-number format, WeChat availability and the
 * per-day date key saved through SpUtils. Network calls go through HttpRequest, whose callback
 * signals success with a message whose what is 0.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.aliyun.svideo.common.utils.DensityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.WebViewActivity;
import com.belbetro.jianduixiang.activity.home.Home_CityActivity;
import com.belbetro.jianduixiang.activity.home.Home_QianDaoActivity;
import com.belbetro.jianduixiang.activity.setting.Setting_QSN0Activity;
import com.belbetro.jianduixiang.adapter.putong.MoreGridAdapter;
import com.belbetro.jianduixiang.adapter.putong.VoiceMoreAdapter;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.entity.ChatMore;
import com.belbetro.jianduixiang.entity.Commodity;
import com.belbetro.jianduixiang.entity.Gift;
import com.belbetro.jianduixiang.entity.HeBao;
import com.belbetro.jianduixiang.entity.MoQi;
import com.belbetro.jianduixiang.entity.New_SaiXuan;
import com.belbetro.jianduixiang.entity.Option;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.common.CommParam;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.utils.pay.AliPayTask;
import com.belbetro.jianduixiang.view.BidirectionalSeekBar;
import com.belbetro.jianduixiang.view.LineBreakLayout;
import com.belbetro.jianduixiang.view.MutilRadioGroup;
import com.belbetro.jianduixiang.view.RoundProgressBar;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

/**
 * Each instance is bound to one Context. The stored listener, the filter range, the city and the
 * recorder fields all belong to that instance, so two dialogs shown from the same instance share
 * and overwrite those fields.
 */
public class DialogHelper {
    private static final String TAG = "DialogConfig";
    /**
     * Set back to 0 each time showLoadingDialog runs.
     */
    static int loadingCount;
    private Context context;
    /**
     * Pixel width given to the centred dialogs. It stays 0 if the constructor's display lookup
     * throws, and every dialog that copies it then gets that 0 as its window width.
     */
    private int dialogWidth;
    /**
     * Holds the listener from the most recent show call that takes one. notifyChoice reads it at
     * click time, so if a second dialog is shown from the same instance, clicks in the first
     * dialog reach the newer listener.
     */
    private OnDialogChoiceListener choiceListener;//按钮点击回调
    /**
     * Set only by showMinorDialog. onCloseClick, onSettingClick and dismissCurrent use it to close
     * that dialog, and a later call to showMinorDialog replaces the reference.
     */
    Dialog dialog;
    /**
     * Static, so the unlock dialog and the privilege dialog from any instance replace each other
     * here. dismissUnlockDialog and the give-up click both close whatever it holds at that moment.
     */
    public static Dialog currentDialog;
    /**
     * Static payment choice for the pay confirmation dialog: 1 when rb_alipay is checked, 2 when
     * rb_wechatpay is checked. It is not reset when a dialog opens, so the last choice carries
     * over to later dialogs and to other instances.
     */
    public static int payType = 1;
    /**
     * Stops showFugaiDialog and showUnlockDialog from stacking. While either one is open from this
     * instance, both return at once. Their dismiss listeners clear the flag.
     */
    boolean isDialogShowing = false;
    /**
     * Payment choice for the identity dialog, kept apart from the static payType. It is reset to 1
     * every time that dialog opens.
     */
    int realNamePayType = 1;

    /**
     * 获取当前用户信息
     */
    public UserInfo getUserInfo(Activity activity) {
        UserInfo user;
        user = UserInfoHelper.getCurrentUser(activity);
        return user;
    }

    public DialogHelper(Context ctx) {
        this.context = ctx;
        try {
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            // The division runs before the multiplication, so the result is rounded down to a
            // multiple of four fifths: 1080 px gives 216 * 4 = 864, and 1079 px gives 215 * 4 =
            // 860.
            int width = wm.getDefaultDisplay().getWidth();
            //设置dialog的宽度为当前手机屏幕的4/5
            dialogWidth = width / 5 * 4;
        } catch (Exception e) {
            // The exception is swallowed. dialogWidth then stays 0, and later dialogs take that 0
            // as their window width.
            e.getStackTrace();
        }
    }

    /**
     * The type argument is not read. The only difference from the other constructor is the
     * fraction: three fifths of the screen instead of four.
     */
    public DialogHelper(Context ctx, int type) {
        this.context = ctx;
        try {
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            // The same rounding applies as in the other constructor: 1080 px gives 1080 / 5 * 3 =
            // 648.
            int width = wm.getDefaultDisplay().getWidth();
            //设置dialog的宽度为当前手机屏幕的3/5
            dialogWidth = width / 5 * 3;
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * 聊天页底部的更多操作弹窗
     */
    public static void showChatMoreDialog(Activity activity, ChatReportListener listener) {
        // Bottom sheet with three actions. Delete only closes the sheet. Report passes an empty
        // reason to the listener and closes. Block closes the sheet and asks for confirmation in a
        // separate two-button dialog.
        Dialog dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.default_chat_dialog, null, false);
        view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_jubao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReport("");
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_nolike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dissType 2 hides the third button, so only button1, labelled 取消 and reporting 1,
                // and button2, labelled 确定 and reporting 2, remain. Only 2 calls onBlock, so
                // cancelling or closing the confirmation blocks nothing.
                new DialogHelper(activity).showThreeButtonDialog(2, "温馨提示", "取消", "确定", null,
                        "拉黑可屏蔽对方，并中断联系。可在‘设置-黑名单’中解除",
                        new OnDialogChoiceListener() {
                            @Override
                            public void onChoice(int which) {
                                if (which == 2) {
                                    listener.onBlock();
                                }
                            }
                        });
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.select_photo_dialog_animstyle);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;//设置x坐标
        // x is 0 and y is the full display height, with full width and wrapped height.
        // onWindowAttributesChanged then applies the changed params to the window, the same way
        // showDialogInWindow does.
        params.y = activity.getWindowManager().getDefaultDisplay().getHeight();//设置y坐标
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 三按钮弹窗，dissType 为 1 时只保留中间按钮，为 2 时隐藏第三个按钮
     */
    public void showThreeButtonDialog(int dissType, String title, String neutral, String cancel,
                                      String ok, String message, OnDialogChoiceListener choiceListener) {
        // Stores the listener in the shared field. Clicks on button1, button2 and button3 then
        // report 1, 2 and 3 through notifyChoice.
        this.choiceListener = choiceListener;
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        RelativeLayout tilte = (RelativeLayout) dialogWindow.findViewById(R.id.dialog_showtitle);
        // The title bar is hidden in every case.
        tilte.setVisibility(View.GONE);
        TextView Tmessage = (TextView) dialogWindow.findViewById(R.id.dialog_showmessage);
        Tmessage.setText(message);

        TextView btn_neutral = (TextView) dialogWindow.findViewById(R.id.button1);
        btn_neutral.setText(neutral);
        TextView btn_cancel = (TextView) dialogWindow.findViewById(R.id.button2);
        btn_cancel.setText(cancel);
        TextView btn_ok = (TextView) dialogWindow.findViewById(R.id.button3);
        btn_ok.setText(ok);
        View line = dialogWindow.findViewById(R.id.linemore);
        // dissType 1 leaves only button2. dissType 2 hides button3 and the linemore divider. Any
        // other value shows all three buttons and the divider.
        switch (dissType) {
            case 1:
                btn_neutral.setVisibility(View.GONE);
                btn_ok.setVisibility(View.GONE);
                break;
            case 2:
                btn_ok.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                break;
        }
        btn_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button dismisses first and reports second, so the listener runs while the
                // dialog is already closing.
                dialog.dismiss();
                notifyChoice(1);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyChoice(2);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyChoice(3);
            }
        });
        dialog.show();
    }

    public interface OnDialogChoiceListener {
        void onChoice(int which);
    }

    public void showSingleButtonDialog(String message, OnDialogShowListener listener) {
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        RelativeLayout tilte = (RelativeLayout) dialogWindow.findViewById(R.id.dialog_showtitle);
        tilte.setVisibility(View.GONE);

        ((TextView) dialogWindow.findViewById(R.id.dialog_showmessage)).setText(message);
        // Only button2 stays visible, with the fixed label 确定. Its click just closes the dialog
        // and reports nothing.
        TextView btn_ok = (TextView) dialogWindow.findViewById(R.id.button2);
        btn_ok.setText("确定");
        dialogWindow.findViewById(R.id.button1).setVisibility(View.GONE);
        dialogWindow.findViewById(R.id.button3).setVisibility(View.GONE);
        // The caller gets the dialog before it is shown, so it can change the window or set
        // listeners before show runs.
        listener.onShow(dialog);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * dialog监听传递
     */
    public interface OnDialogShowListener {
        void onShow(Dialog dialog);
    }

    /**
     * 二次确认，关闭时回调 4
     */
    public void showDismissDialog(int dissType, String title, String neutral, String cancel,
                                  String ok, String message, OnDialogChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
        // Back and outside touch are both disabled, so the dialog closes only through its buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        RelativeLayout tilte = (RelativeLayout) dialogWindow.findViewById(R.id.dialog_showtitle);
        TextView tv_title = (TextView) dialogWindow.findViewById(R.id.tv_dialog_showtitle);
        // title must not be null. An empty string hides the title bar, and any other text is shown
        // in it.
        if (!title.equals("")) {
            tilte.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        } else {
            tilte.setVisibility(View.GONE);
        }

        View line = dialogWindow.findViewById(R.id.linemore);
        // The divider is hidden here for every dissType, so the dissType 2 case below only needs
        // to hide button3.
        line.setVisibility(View.GONE);

        ((TextView) dialogWindow.findViewById(R.id.dialog_showmessage)).setText(message);
        TextView btn_neutral = (TextView) dialogWindow.findViewById(R.id.button1);
        btn_neutral.setText(neutral);
        TextView btn_cancel = (TextView) dialogWindow.findViewById(R.id.button2);
        btn_cancel.setText(cancel);
        TextView btn_ok = (TextView) dialogWindow.findViewById(R.id.button3);
        btn_ok.setText(ok);
        // dissType 1 leaves only button2, and dissType 2 hides button3. Any other value shows all
        // three buttons.
        switch (dissType) {
            case 1:
                btn_neutral.setVisibility(View.GONE);
                btn_ok.setVisibility(View.GONE);
                break;
            case 2:
                btn_ok.setVisibility(View.GONE);
                break;
        }

        btn_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyChoice(1);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyChoice(2);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyChoice(3);
            }
        });
        // The dismiss listener runs after every close. A button click therefore reports its own
        // number first and 4 afterwards, so the listener must expect two calls for one tap.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.dismiss();
                //调出关闭弹窗的监听事件
                notifyChoice(4);
            }
        });
        dialog.show();
    }

    /**
     * 删除确认
     */
    public void showDeleteDialog(int dissType, String title, String neutral, String cancel,
                                 String ok, String message, OnDialogChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        Window dialogWindow = dialog.getWindow();
        // Uses the dialogshanchu layout and hides both the title bar and the divider. Otherwise
        // the dissType rules and the click reports match showDismissDialog, but no 4 is reported
        // on close.
        dialogWindow.setContentView(R.layout.dialogshanchu);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        RelativeLayout tilte = (RelativeLayout) dialogWindow.findViewById(R.id.dialog_showtitle);
        View line = dialogWindow.findViewById(R.id.linemore);
        line.setVisibility(View.GONE);
        tilte.setVisibility(View.GONE);

        ((TextView) dialogWindow.findViewById(R.id.dialog_showmessage)).setText(message);
        TextView btn_neutral = (TextView) dialogWindow.findViewById(R.id.button1);
        btn_neutral.setText(neutral);
        TextView btn_cancel = (TextView) dialogWindow.findViewById(R.id.button2);
        btn_cancel.setText(cancel);
        TextView btn_ok = (TextView) dialogWindow.findViewById(R.id.button3);
        btn_ok.setText(ok);
        switch (dissType) {
            case 1:
                btn_neutral.setVisibility(View.GONE);
                btn_ok.setVisibility(View.GONE);
                break;
            case 2:
                btn_ok.setVisibility(View.GONE);
                break;
        }
        btn_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyChoice(1);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyChoice(2);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyChoice(3);
            }
        });
        dialog.show();
    }

    /**
     * 始终显示标题的弹窗
     */
    public void showTitledDialog(int disstype, String title, String neutral, String cancel,
                                 String ok, String message, OnDialogChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        RelativeLayout tilte = (RelativeLayout) dialogWindow.findViewById(R.id.dialog_showtitle);
        TextView tv_title = (TextView) dialogWindow.findViewById(R.id.tv_dialog_showtitle);
        // The title is shown whatever its value, unlike the methods that hide the title bar when
        // title is empty.
        tv_title.setText(title);
        View line = dialogWindow.findViewById(R.id.linemore);
        tilte.setVisibility(View.VISIBLE);
        // The divider is hidden for every disstype, so dissType 2 below only needs to hide
        // button3.
        line.setVisibility(View.GONE);

        ((TextView) dialogWindow.findViewById(R.id.dialog_showmessage)).setText(message);
        TextView btn_neutral = (TextView) dialogWindow.findViewById(R.id.button1);
        btn_neutral.setText(neutral);
        TextView btn_cancel = (TextView) dialogWindow.findViewById(R.id.button2);
        btn_cancel.setText(cancel);
        TextView btn_ok = (TextView) dialogWindow.findViewById(R.id.button3);
        btn_ok.setText(ok);
        switch (disstype) {
            case 1:
                btn_neutral.setVisibility(View.GONE);
                btn_ok.setVisibility(View.GONE);
                break;
            case 2:
                btn_ok.setVisibility(View.GONE);
                break;
        }

        btn_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyChoice(1);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyChoice(2);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyChoice(3);
            }
        });
        dialog.show();
    }

    /**
     * 内容左对齐的弹窗
     */
    public void showCenterMessageDialog(int disstype, String title, String neutral, String cancel,
                                        String ok, String message, OnDialogChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        RelativeLayout tilte = (RelativeLayout) dialogWindow.findViewById(R.id.dialog_showtitle);
        TextView tv_title = (TextView) dialogWindow.findViewById(R.id.tv_dialog_showtitle);
        // title must not be null. An empty string hides the title bar.
        if (!title.equals("")) {
            tilte.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        } else {
            tilte.setVisibility(View.GONE);
        }
        View line = dialogWindow.findViewById(R.id.linemore);
        line.setVisibility(View.GONE);
        // Both divider lines are hidden here. This is the only method in the class that also hides
        // linemore1.
        View line1 = dialogWindow.findViewById(R.id.linemore1);
        line1.setVisibility(View.GONE);

        TextView Tmessage = (TextView) dialogWindow.findViewById(R.id.dialog_showmessage);
        Tmessage.setText(message);
        // The message is left-aligned at 14 sp instead of the layout's own alignment and size.
        Tmessage.setGravity(Gravity.LEFT);
        Tmessage.setTextSize(14);

        TextView btn_neutral = (TextView) dialogWindow.findViewById(R.id.button1);
        btn_neutral.setText(neutral);
        TextView btn_cancel = (TextView) dialogWindow.findViewById(R.id.button2);
        btn_cancel.setText(cancel);
        TextView btn_ok = (TextView) dialogWindow.findViewById(R.id.button3);
        btn_ok.setText(ok);
        switch (disstype) {
            case 1:
                btn_neutral.setVisibility(View.GONE);
                btn_ok.setVisibility(View.GONE);
                break;
            case 2:
                btn_ok.setVisibility(View.GONE);
                break;
        }

        btn_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyChoice(1);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyChoice(2);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyChoice(3);
            }
        });
        dialog.show();
    }

    /**
     * 点击按钮不会关闭的dialog
     */
    public void showNoCancelDialog(int disstype, String title, String neutral, String cancel,
                                   String ok, String message, OnDialogChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
        // Back and outside touch are disabled as well, so nothing in this method ever closes the
        // dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        RelativeLayout tilte = (RelativeLayout) dialogWindow.findViewById(R.id.dialog_showtitle);
        TextView tv_title = (TextView) dialogWindow.findViewById(R.id.tv_dialog_showtitle);
        if (!title.equals("")) {
            tilte.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        } else {
            tilte.setVisibility(View.GONE);
        }
        View line = dialogWindow.findViewById(R.id.linemore);
        line.setVisibility(View.GONE);

        TextView Tmessage = (TextView) dialogWindow.findViewById(R.id.dialog_showmessage);
        Tmessage.setText(message);
        Tmessage.setTextSize(14);

        TextView btn_neutral = (TextView) dialogWindow.findViewById(R.id.button1);
        btn_neutral.setText(neutral);
        TextView btn_cancel = (TextView) dialogWindow.findViewById(R.id.button2);
        btn_cancel.setText(cancel);
        TextView btn_ok = (TextView) dialogWindow.findViewById(R.id.button3);
        btn_ok.setText(ok);
        switch (disstype) {
            case 1:
                btn_neutral.setVisibility(View.GONE);
                btn_ok.setVisibility(View.GONE);
                break;
            case 2:
                btn_ok.setVisibility(View.GONE);
                break;
        }

        // None of these clicks calls dismiss. Each one only reports 1, 2 or 3, and repeated taps
        // report again.
        btn_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyChoice(1);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyChoice(2);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyChoice(3);
            }
        });
        dialog.show();
    }


    /**
     * 青少年模式弹窗
     */
    public void showMinorDialog(Activity activity, String message) {
        // Kept in the instance field rather than a local variable so that the method-reference
        // handlers and dismissCurrent can close this dialog. A later call replaces the reference.
        dialog = new Dialog(activity, R.style.CustomDialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.mydialogfor_qingshaonian);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // button2 only closes the dialog. tv_qingshaonian opens the setting activity and then
        // closes it.
        dialogWindow.findViewById(R.id.button2).setOnClickListener(this::onCloseClick);
        dialogWindow.findViewById(R.id.tv_qingshaonian).setOnClickListener(this::onSettingClick);
        dialog.show();
    }

    private void onCloseClick(View v) {
        dialog.dismiss();
    }

    private void onSettingClick(View v) {
        // The activity is started from the helper's own context, not from the activity passed to
        // showMinorDialog.
        Intent intent = new Intent(context, Setting_QSN0Activity.class);
        context.startActivity(intent);
        dialog.dismiss();
    }


    /**
     * 关闭青少年模式弹窗
     */
    public void dismissCurrent() {
        // Any exception thrown by dismiss is swallowed, so calling this after the window is gone
        // fails silently. It does nothing if showMinorDialog was never called.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 关闭未读消息解锁弹窗
     */
    public void dismissUnlockDialog() {
        // Passes the static currentDialog to dismissSafely, which dismisses it only when it exists
        // and is showing.
        dismissSafely(currentDialog);
    }

    /**
     * 会员解锁
     */
    public void showFugaiDialog(Activity activity) {
        // If an unlock or privilege dialog from this instance is already open, this returns at
        // once. The flag is per instance, while currentDialog is static.
        if (isDialogShowing) return;
        isDialogShowing = true;
        currentDialog = new Dialog(activity, R.style.progressDialog1);
        Window dialogWindow = currentDialog.getWindow();
        dialogWindow.setContentView(R.layout.activity_chat_fugai);
        WindowManager.LayoutParams lp = currentDialog.getWindow().getAttributes();
        // Width is the display width less 50 dp, and the height keeps an 810:990 ratio. At density
        // 3 on a 1080 px screen, 50 dp is 150 px, so the width is 930 and the height is 930 * 810
        // / 990 = 760 after truncation.
        lp.width = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()
                - DensityUtils.dip2px(activity, 50);
        lp.height = lp.width * 810 / 990;
        currentDialog.getWindow().setAttributes(lp);
        currentDialog.setCancelable(true);
        currentDialog.setCanceledOnTouchOutside(true);
        // The button opens the VIP page and leaves the dialog open.
        dialogWindow.findViewById(R.id.tequan_kaitong).setOnClickListener(view -> onOpenPrivilegeClick(activity, view));
        // The flag is cleared on any dismissal, including an outside touch, so the next call can
        // show a dialog again.
        currentDialog.setOnDismissListener(dialog -> isDialogShowing = false);
        currentDialog.show();
    }


    /**
     * 会员解锁
     */
    public void showUnlockDialog(Activity activity, String url, String nickname, int readCount, SingleCallback callback) {
        if (isDialogShowing) return;
        isDialogShowing = true;
        currentDialog = new Dialog(activity, R.style.progressDialog1);
        Window dialogWindow = currentDialog.getWindow();
        dialogWindow.setContentView(R.layout.activity_chat_fanhui);
        // The params are written back unchanged, so the window keeps whatever size its style gives
        // it.
        WindowManager.LayoutParams lp = currentDialog.getWindow().getAttributes();
        currentDialog.getWindow().setAttributes(lp);
        currentDialog.setCancelable(true);
        currentDialog.setCanceledOnTouchOutside(true);
        ImageView iv_header = dialogWindow.findViewById(R.id.iv_header);
        // The avatar is loaded from the url argument as given, with no server base added.
        GlideImageLoader.getInstance().loadImageCropped(activity, url, iv_header);
        EmojiconTextView tv_title = dialogWindow.findViewById(R.id.tv_title);
        // The empty-string prefix turns a null nickname into the text null instead of throwing.
        tv_title.setText("" + nickname);
        TextView ll_content = dialogWindow.findViewById(R.id.tv_content);
        // readCount is inserted as a plain number. For example, 3 gives 发来的3条消息未解锁，要错过Ta吗？
        ll_content.setText("发来的" + readCount + "条消息未解锁，要错过Ta吗？");
        dialogWindow.findViewById(R.id.tv_cuoguo).setOnClickListener(view -> onGiveUpClick(callback, view));
        dialogWindow.findViewById(R.id.tv_jiesuo).setOnClickListener(view -> onUnlockClick(activity, view));
        currentDialog.setOnDismissListener(dialog -> isDialogShowing = false);
        currentDialog.show();
    }

    /**
     * Opens the VIP page with the argument 6 and does not close the dialog.
     */
    private static void onOpenPrivilegeClick(Activity activity, View view) {
        UserResourceHelper.openVipPage(activity, "6");
    }

    /**
     * Closes whatever the static currentDialog holds, then reports the text 1 to the caller. If
     * another unlock dialog replaced currentDialog in the meantime, that newer dialog is the one
     * that gets closed.
     */
    private static void onGiveUpClick(SingleCallback callback, View view) {
        currentDialog.dismiss();
        callback.onResult("1");
    }

    /**
     * Does the same as the privilege click: it opens the VIP page with 6 and leaves the dialog
     * open.
     */
    private static void onUnlockClick(Activity activity, View view) {
        UserResourceHelper.openVipPage(activity, "6");
    }


    /**
     * 选项A
     */
    private static void onOptionOneClick(Activity activity, MoQi moQi, String zhanId, Dialog dialog, View view) {
        // Submits option 1 for the question id and the zhanId, and passes the dialog to
        // UserApi.selectTacitOption. This handler does not close the dialog itself.
        UserApi.selectTacitOption(activity, moQi.getId(), zhanId, "1", dialog);
    }

    /**
     * 选项B
     */
    private static void onOptionTwoClick(Activity activity, MoQi moQi, String zhanId, Dialog dialog, View view) {
        // Same as option 1, but submits 2.
        UserApi.selectTacitOption(activity, moQi.getId(), zhanId, "2", dialog);
    }


    /**
     * 默契挑战弹窗
     */
    public static void showMoqiChallenge(Activity activity, MoQi moQi, String zhanId) {
        // Shows a question with two answer options as a bottom sheet with rounded corners. The
        // refresh row fetches another question into the same views while the sheet stays open.
        Dialog dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_moqitiaozhan, null, false);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        //圆角
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view1, Outline outline) {
                // The outline uses the view's own bounds with a 20 dp corner radius. Clipping to
                // the outline then trims the content to those rounded corners.
                outline.setRoundRect(view1.getLeft(), view1.getTop(), view1.getRight(), view1.getBottom(),
                        DensityUtils.dip2px(activity, 20));
            }
        });
        //开始剪裁
        view.setClipToOutline(true);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_option1 = view.findViewById(R.id.tv_option1);
        TextView tv_option2 = view.findViewById(R.id.tv_option2);
        bindMoqi(activity, tv_title, tv_option1, tv_option2, moQi, dialog, zhanId);
        // The refresh handler reuses the same TextViews and the same dialog, so only the text and
        // the option handlers change.
        view.findViewById(R.id.ll_huanyihuan).setOnClickListener(view1 -> {
            loadGameMatch(activity, tv_title, tv_option1, tv_option2, dialog, zhanId, view1);
        });
        showDialogInWindow(activity, dialog, view);
    }

    private static void loadGameMatch(Activity activity, TextView tv_title, TextView tv_option1, TextView tv_option2, Dialog dialog, String zhanId, View view1) {
        // The refresh button is disabled until a reply arrives, so repeated taps cannot start
        // requests in parallel. It is enabled again whatever the result.
        view1.setEnabled(false);
        RequestParams params = new RequestParams();
        params.add("ucode", UserApi.getUcode(activity));
        new HttpRequest(activity, "https://app.example/api.php/game/tacit", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message response) {
                view1.setEnabled(true);
                // When what is 0, the data string is parsed with Gson into a MoQi. A null value,
                // the literal text null or an empty string leaves the old question in place, and
                // so does any other what.
                if (response.what == 0) {
                    String json = response.getData().getString("data");
                    if (json == null || json.equals("null") || json.equals(""))
                        return;
                    MoQi moQi = new Gson().fromJson(json, MoQi.class);
                    bindMoqi(activity, tv_title, tv_option1, tv_option2, moQi, dialog, zhanId);
                }
            }
        });
    }

    private static void bindMoqi(Activity activity, TextView tv_title, TextView tv_option1, TextView tv_option2, MoQi moQi, Dialog dialog, String zhanId) {
        tv_title.setText("" + moQi.getTitle());
        tv_option1.setText("" + moQi.getOption1());
        tv_option2.setText("" + moQi.getOption2());
        // The option handlers are replaced on every bind. After a refresh, a tap submits the new
        // question's id, not the first one's.
        tv_option1.setOnClickListener(view -> onOptionOneClick(activity, moQi, zhanId, dialog, view));
        tv_option2.setOnClickListener(view -> onOptionTwoClick(activity, moQi, zhanId, dialog, view));
    }

    /**
     * Used by the pay dialog's close icon. It only dismisses.
     */
    private static void dismissOnClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * 查看联系方式按钮，自己或没有联系方式时隐藏
     */
    public static void showContactButton(Activity activity, String from, View button, ImageView icon, TextView label,
                                         String uid, String contact) {
        UserInfo userInfo = UserInfoHelper.getCurrentUser(activity);
        // With no current user, myUid is empty, so the button shows whenever a contact exists.
        String myUid = userInfo != null ? "" + userInfo.getUid() : "";
        // The button is visible only when a non-empty contact exists and uid is not the current
        // user's. Both ids are compared as text, so a numeric uid and its string form count as
        // equal.
        if (contact != null && !contact.equals("") && !myUid.equals("" + uid)) {
            setContactButtonStyle(activity, from, button, icon, label);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click passes the contact to UserApi.checkOfflineContact instead of
                    // showing it here.
                    UserApi.checkOfflineContact(activity, v, uid, contact);
                }
            });
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * 按渠道和页面设置联系方式按钮的样式
     */
    public static void setContactButtonStyle(Activity activity, String from, View button, ImageView icon, TextView label) {
        // The channel picks the icon and label first. Then from picks the text colour and
        // background: 寻缘 and 征婚 also branch on the channel, and 详情 and 附近 each have one style. Any
        // other from value keeps the layout's own colour and background.
        String channel = AnalyticsHelper.getChannel(activity);
        if (channel.contains("oppo")) {
            icon.setImageResource(R.mipmap.common_icon_fatepng);
            label.setText(R.string.chakanlianxifangshi);
        } else {
            icon.setImageResource(R.mipmap.common_icon_wechat);
            label.setText(R.string.chakanlianxifangshi2);
        }
        switch (from) {
            case "寻缘":
                label.setTextColor(Color.parseColor("#333333"));
                if (channel.contains("oppo")) {
                    button.setBackgroundResource(R.drawable.shape_jianbian_xuyuan_lianxi2);
                    // This break inside the if skips the default background on the next line, so
                    // the channel-specific drawable stays.
                    break;
                }
                button.setBackgroundResource(R.drawable.shape_jianbian_xuyuan_lianxi);
                break;
            case "征婚":
                label.setTextColor(Color.parseColor("#666666"));
                if (channel.contains("oppo")) {
                    button.setBackgroundResource(R.drawable.shape_jianbian_zhenghun_shangqiang);
                    break;
                }
                button.setBackgroundResource(R.drawable.shape_jianbian_zhenghun_lianxi);
                break;
            case "详情":
                label.setTextColor(Color.parseColor("#666666"));
                button.setBackgroundResource(R.drawable.shape_jianbian_zhenghun_lianxi);
                break;
            case "附近":
                label.setTextColor(Color.parseColor("#ccffffff"));
                button.setBackgroundResource(R.drawable.btn_default_bg_hope3);
                break;
            default:
                break;
        }
    }

    /**
     * 查看联系方式图标，没有联系方式时隐藏
     */
    public static void showContactIcon(Activity activity, ImageView icon, String uid, String contact) {
        // Unlike showContactButton, this does not compare the uid with the current user, so the
        // icon also shows on the user's own profile.
        if (contact != null && !contact.equals("")) {
            if (AnalyticsHelper.getChannel(activity).contains("oppo")) {
                icon.setImageResource(R.mipmap.like_btn_fate);
            } else {
                icon.setImageResource(R.mipmap.like_btn_wechat);
            }
            icon.setVisibility(View.VISIBLE);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserApi.checkOfflineContact(activity, v, uid, contact);
                }
            });
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * 按类型给圆形背景上色
     */
    public static void setTypeBackground(Activity activity, String type, View view) {
        // mutate gives this view its own drawable state, so recolouring it does not change other
        // views that use shape_circle_white.
        GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(activity,
                R.drawable.shape_circle_white).mutate();
        // The checks run in order and the first substring match wins. A type that contains none of
        // the four keeps the shape's own colour. type must not be null.
        if (type.contains("EN")) {
            drawable.setColor(Color.parseColor("#7FC9A2"));
        } else if (type.contains("IN")) {
            drawable.setColor(Color.parseColor("#F7B581"));
        } else if (type.contains("IS")) {
            drawable.setColor(Color.parseColor("#89D5E8"));
        } else if (type.contains("ES")) {
            drawable.setColor(Color.parseColor("#F26BBC"));
        }
        view.setBackground(drawable);
    }


    /**
     * 复制联系方式
     */
    public void showCopyContactDialog(Activity activity, String lxfs) {
        // The width is recomputed as four fifths of a fresh display lookup, so this dialog does
        // not depend on dialogWidth or the constructor used.
        Dialog dialog1 = new Dialog(context, R.style.progressDialog1);
        Window dialogWindow = dialog1.getWindow();
        dialogWindow.setContentView(R.layout.dialog_chakanlixian);
        WindowManager.LayoutParams lp = dialog1.getWindow().getAttributes();
        // 设置宽度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        lp.width = width / 5 * 4;
        dialog1.getWindow().setAttributes(lp);
        dialog1.setCancelable(true);
        dialog1.setCanceledOnTouchOutside(true);
        TextView tv_title = (TextView) dialogWindow.findViewById(R.id.tv_titles);
        String channel = AnalyticsHelper.getChannel(activity);
        // The channel must match the value exactly to get the first title. Every other channel,
        // including one that only contains it, gets the second title.
        if (channel.equals("oppo4")) {
            tv_title.setText("缘分牵线");
        } else {
            tv_title.setText("手机&微信");
        }
        EmojiconTextView tv_lianxifangsg = (EmojiconTextView) dialogWindow.findViewById(R.id.tv_lianxifangshi);
        tv_lianxifangsg.setText(lxfs);
        dialogWindow.findViewById(R.id.tv_fuzhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copying to the clipboard, the toast and closing all happen in the same click.
                ClipboardUtils.copy(lxfs, context);
                ToastUtils.show(context, "复制成功");
                dialog1.dismiss();
            }
        });
        dialog1.show();
    }

    /**
     * 加好友
     */
    public void showGiftDialog(Activity activity, Gift gift, String tag, GiftSelectListener giftSelect) {
        Dialog dialog1 = new Dialog(activity, R.style.CustomDialog);
        Window dialogWindow = dialog1.getWindow();
        dialogWindow.setContentView(R.layout.dialog_jiahaoyou);
        ImageView iv_liwu_img = (ImageView) dialogWindow.findViewById(R.id.tv_liwu_img);
        TextView tv_liwu_name = (TextView) dialogWindow.findViewById(R.id.tv_liwu_name);
        TextView tv_liwu_price = (TextView) dialogWindow.findViewById(R.id.tv_liwu_price);
        // The gift's name field is used as the image path, appended to the server base, while its
        // explain field is shown as the label.
        ImageLoader.getInstance().displayImage("https://app.example" + gift.getName(), iv_liwu_img, MyApplication.getInstance().displayImageOptions);
        tv_liwu_name.setText(gift.getExplain());
        String unit_price = gift.getUnit_price();
        // A trailing ".00" is dropped: "12.00" becomes "12", while "12.5" is shown as is.
        int zeroIndex = unit_price.lastIndexOf(".00");
        tv_liwu_price.setText("价值" + (zeroIndex >= 0 ? unit_price.substring(0, zeroIndex) : unit_price) + "元");
        // The send button's listener receives this helper, the gift, the activity, the callback,
        // the dialog and the tag, so any sending and closing happen there.
        dialogWindow.findViewById(R.id.tv_jiayouyou).setOnClickListener(new GiftSendClickListener(this, gift, activity, giftSelect, dialog1, tag));
        dialog1.show();
    }

    /**
     * 邀请好友分享
     */
    public void showInviteDialog(GiftSelectListener listener) {
        Dialog dialog1 = new Dialog(context, R.style.CustomDialog);
        Window dialogWindow = dialog1.getWindow();
        dialogWindow.setContentView(R.layout.dialog_yaoqing);
        WindowManager.LayoutParams lp = dialog1.getWindow().getAttributes();
        // 设置宽度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The dialog spans the full screen width. Each share button passes a channel word and the
        // dialog to the listener, which is left to close it.
        lp.width = width;//设置宽度为屏幕宽度
        dialog1.getWindow().setAttributes(lp);
        dialog1.setCancelable(true);
        dialog1.setCanceledOnTouchOutside(true);
        ImageView iv_tupian = (ImageView) dialogWindow.findViewById(R.id.quqiandao);
        // The image is 40 dp narrower than the window and keeps a 960:900 height ratio. At density
        // 3 on a 1080 px screen that is 960 wide and 960 * 960 / 900 = 1024 high.
        int width1 = lp.width - DensityUtils.dip2px(context, 40);
        iv_tupian.setLayoutParams(new LinearLayout.LayoutParams(width1, width1 * 960 / 900));
        dialogWindow.findViewById(R.id.image_share_haoyou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.accept("好友", dialog1);
            }
        });
        dialogWindow.findViewById(R.id.image_share_pengyou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.accept("朋友", dialog1);
            }
        });
        dialog1.show();
    }


    /**
     * 签到弹窗
     */
    public void showSignInDialog(Activity activity) {
        Dialog dialog1 = new Dialog(activity, R.style.CustomDialog);
        Window dialogWindow = dialog1.getWindow();
        dialogWindow.setContentView(R.layout.dialog_qiandao);
        WindowManager.LayoutParams lp = dialog1.getWindow().getAttributes();
        // The width is five sevenths of the display, with the multiplication done first: 1080 px
        // gives 5400 / 7 = 771.
        lp.width = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() * 5 / 7;
        dialog1.getWindow().setAttributes(lp);
        dialog1.setCancelable(false);
        // Back and outside touch are disabled, so the close icon and the image are the only ways
        // out.
        dialog1.setCanceledOnTouchOutside(false);
        ImageView iv_qiandao = (ImageView) dialogWindow.findViewById(R.id.quqiandao);
        // The image's real width is known only after layout, so the height is set once in a global
        // layout listener. The listener removes itself first, so the layout pass caused by the new
        // params does not run this code again.
        iv_qiandao.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                iv_qiandao.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = iv_qiandao.getWidth();
                // The height is width * 1050 / 900. For example, 720 px wide gives 840 high.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width * 1050 / 900);
                iv_qiandao.setLayoutParams(params);
            }
        });
        dialogWindow.findViewById(R.id.xingfu_shanchu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing and opening the sign-in page both save today's getDateKey value under
                // old_qiandao before the dialog closes.
                SpUtils.put(context, "old_qiandao", getDateKey());
                dialog1.dismiss();
            }
        });
        dialogWindow.findViewById(R.id.quqiandao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpUtils.put(context, "old_qiandao", getDateKey());
                context.startActivity(new Intent(activity, Home_QianDaoActivity.class));
                dialog1.dismiss();
            }
        });
        dialog1.show();
    }


    /**
     * 拆盒子弹窗
     */
    public void showHeBaoDialog(Activity activity, HeBao heBao, String ucode) {
        Dialog dialog1 = new Dialog(activity, R.style.CustomDialog);
        Window dialogWindow = dialog1.getWindow();
        dialogWindow.setContentView(R.layout.dialog_jianhebao);
        WindowManager.LayoutParams lp = dialog1.getWindow().getAttributes();
        // 设置宽度
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The screen width is read once here and used below for both the card size and the window
        // width.
        int width = wm.getDefaultDisplay().getWidth();
        ConstraintLayout cl_hebao = (ConstraintLayout) dialogWindow.findViewById(R.id.hebao_content);
        ImageView hebao_head = (ImageView) dialogWindow.findViewById(R.id.hebao_head);
        // The avatar path is appended to the server base before loading.
        GlideImageLoader.getInstance().loadImageCropped(activity, "https://app.example" + heBao.getHead_img(), hebao_head);
        TextView tv_age_city = (TextView) dialogWindow.findViewById(R.id.tv_age_city);
        // Builds the age and city line. Age 25 with city X gives 25岁·X. Only a city gives just the
        // city. Neither leaves the line empty.
        String showInfo = "";
        String age = heBao.getAge();
        if (age != null && !age.equals("")) {
            showInfo = age + "岁";
        }
        String city = heBao.getCity();
        if (city != null && !city.equals("")) {
            if (showInfo != null && !showInfo.equals("")) {
                showInfo = showInfo + "·" + city;
            } else {
                showInfo = "" + city;
            }
        }
        tv_age_city.setText(showInfo);
        View tv_xian = dialogWindow.findViewById(R.id.tv_xian);
        ScrollView scroll_content = (ScrollView) dialogWindow.findViewById(R.id.scroll_content);
        FrameLayout ll_kaihebao = (FrameLayout) dialogWindow.findViewById(R.id.ll_kaihebao);
        EmojiconTextView content = (EmojiconTextView) dialogWindow.findViewById(R.id.love_content);
        LinearLayout ll_voice_public = (LinearLayout) dialogWindow.findViewById(R.id.ll_voice_public);
        ImageView iv_donghua = (ImageView) dialogWindow.findViewById(R.id.iv_donghua);
        TextView tv_voice_time = (TextView) dialogWindow.findViewById(R.id.tv_voice_time);
        TextView tv_liaotian = (TextView) dialogWindow.findViewById(R.id.tv_liaotian);
        View tv_dakai = dialogWindow.findViewById(R.id.tv_dakai);
        // saveLove checks animationEnded, so taps on the open button during the entry animation do
        // nothing.
        tv_dakai.setOnClickListener(view -> saveLove(ucode, heBao, activity, tv_xian, tv_liaotian, hebao_head, ll_voice_public, scroll_content, ll_kaihebao, view));
        tv_liaotian.setOnClickListener(view -> sendChatMessage(heBao, activity, dialog1, view));
        dialogWindow.findViewById(R.id.iv_dismiss).setOnClickListener(view -> dismissDialog(dialog1, view));
        String type = heBao.getType();
        // type must not be null. 1 shows the text content, 2 sets up a voice clip, and any other
        // value leaves both areas blank.
        switch (type) {
            case "1"://文字
                content.setText("" + heBao.getContent());
                break;
            case "2"://语音
                // The voice content is a URL, and CRequest parses its query. Only the time
                // parameter is kept; if the key appears more than once, the last one read wins.
                Map<String, String> map = CRequest.URLRequest(heBao.getContent());
                String time = "";
                for (String key : map.keySet()) {
                    String value = map.get(key);
                    if (key.equals("time")) {
                        time = value;
                    }
                }
                tv_voice_time.setText("" + AppHelper.formatAngle(time));
                ll_voice_public.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Playback appends the content path to the server base and animates both
                        // icons while it plays.
                        VoicePlayer.playWithSecondIcon(activity, "https://app.example" + heBao.getContent(), "姻缘树", iv_donghua, (ImageView) dialogWindow.findViewById(R.id.iv_donghua1));
                    }
                });
                break;
        }
        // The listener sets animationEnded, an instance field, so two HeBao dialogs from one
        // helper share the same gate.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.big_smoll);//获取加载动画资源
        cl_hebao.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationEnded = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationEnded = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.start(); //开始动画效果

        // The card is the screen width less 80 dp and keeps a 1152:930 ratio. At density 3 on a
        // 1080 px screen that is 840 wide and 840 * 1152 / 930 = 1040 high.
        int margin = DensityUtils.dip2px(activity, 80);
        int w = width - margin;
        cl_hebao.setLayoutParams(new LinearLayout.LayoutParams(w, w * 1152 / 930));
        lp.width = width;//设置宽度为屏幕宽度
        dialog1.getWindow().setAttributes(lp);
        // Back and outside touch are disabled. Only iv_dismiss, or the chat permission callback,
        // closes the dialog.
        dialog1.setCancelable(false);
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.show();
    }

    private static void dismissDialog(Dialog dialog1, View view) {
        dialog1.dismiss();
    }

    /**
     * False until the entry animation of a HeBao dialog from this instance has ended. The
     * animation listener sets it back to false when an animation starts.
     */
    boolean animationEnded;

    private void saveLove(String ucode, HeBao heBao, Activity activity, View tv_xian, TextView tv_liaotian, ImageView hebao_head, LinearLayout ll_voice_public, ScrollView scroll_content, FrameLayout ll_kaihebao, View view1) {
        // Does nothing while the entry animation is still running.
        if (animationEnded) {
            RequestParams params = new RequestParams();
            params.put("ucode", ucode);
            params.put("sid", heBao.getId());
            // Sends the ucode and the box id. The reply goes to a TypeVisibilityHandler that holds
            // this helper, the box and the views to update.
            new HttpRequest(activity, "https://app.example/api.php/loves/save_loves", params, new TypeVisibilityHandler(this, tv_xian, tv_liaotian, hebao_head, activity, heBao, ll_voice_public, scroll_content, ll_kaihebao));
        }
    }

    private void sendChatMessage(HeBao heBao, Activity activity, Dialog dialog1, View view) {
        // Builds a ChatMessage addressed to the box owner, with their avatar and name. The dialog
        // closes only when UserApi.checkChatPermission reports a result.
        ChatMessage message = new ChatMessage();
        message.setTo_uid(heBao.getUid());
        message.setTouid_logo(heBao.getHead_img());
        message.setTouid_name(heBao.getNack_name());
        UserApi.checkChatPermission(activity, message, true, new SingleCallback<String>() {
            @Override
            public void onResult(String result) {
                dialog1.dismiss();
            }
        });
    }

    /**
     * 确认支付弹窗
     */
    public void showPayConfirmDialog(Activity activity, Commodity commodity, String from, SingleCallback callback) {
        Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_querenzhifu, null, false);
        TextView tv_dialog_showtitle = (TextView) view.findViewById(R.id.tv_dialog_showtitle);
        MutilRadioGroup rg_payment = (MutilRadioGroup) view.findViewById(R.id.rg_payment);
        //商品说明和价格，价格标红
        String explain = commodity.getExplain() + " ";
        String unit_price = commodity.getUnit_price();
        SpannableString ssb_change = new SpannableString(explain + unit_price);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ff4d75"));
        // The span starts after explain and its trailing space, so only the price is coloured. For
        // example, explain 月卡 with price 30 makes the text 月卡 30 and colours characters 3 to 5.
        ssb_change.setSpan(foregroundColorSpan, explain.length(), ssb_change.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_dialog_showtitle.setText(ssb_change);
        rg_payment.setOnCheckedChangeListener(new MutilRadioGroup.OnCheckedListener() {
            @Override
            public void onCheckedChanged(MutilRadioGroup group, int completedId) {
                // Writes the static payType, so the choice outlives this dialog. onPayClick reads
                // the value from there.
                if (completedId == R.id.rb_alipay) {
                    payType = 1;
                } else if (completedId == R.id.rb_wechatpay) {
                    payType = 2;
                }
            }
        });
        AppHelper.updatePayOptions(activity, view);
        view.findViewById(R.id.tv_delete).setOnClickListener(view1 -> dismissOnClick(dialog, view1));
        TextView button2 = (TextView) view.findViewById(R.id.button2);
        // from picks the pay button style. 127, 6 and 129 each get their own background and text
        // colour. Any other value gets the default gradient with white text.
        switch (from) {
            case "127":
                button2.setBackgroundResource(R.drawable.shape_jianbian_chongzhi2);
                button2.setTextColor(Color.parseColor("#E8CF90"));
                break;
            case "6":
                button2.setBackgroundResource(R.drawable.shape_jianbian_chongzhi1);
                button2.setTextColor(Color.parseColor("#805535"));
                break;
            case "129":
                button2.setBackgroundResource(R.drawable.shape_jianbian_chongzhi1);
                button2.setTextColor(Color.parseColor("#805534"));
                break;
            default:
                button2.setBackgroundResource(R.drawable.jianbian_zhusediao);
                button2.setTextColor(Color.parseColor("#ffffff"));
                break;
        }
        view.findViewById(R.id.tv_rules).setOnClickListener(view1 -> openMembershipAgreement(activity, view1));
        button2.setOnClickListener(view1 -> onPayClick(activity, callback, dialog, view1));
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.transparentFrameWindowStyle);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;//设置x坐标
        // The sheet is positioned the same way as the other bottom sheets: x is 0, y is the
        // display height, and it takes the full width.
        params.y = activity.getWindowManager().getDefaultDisplay().getHeight();//设置y坐标
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);
        // Outside-touch cancel is turned on before show and off after it, so once the dialog is
        // showing, an outside touch does not close it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    private static void openMembershipAgreement(Activity activity, View view) {
        // Opens the web view activity with a title under data and a server-relative path under
        // url.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("data", "会员服务协议");
        intent.putExtra("url", "/api.php/Global/article/id/18");
        activity.startActivity(intent);
    }

    private static void onPayClick(Activity activity, SingleCallback callback, Dialog dialog, View view) {
        // Choosing 2 without a usable WeChat app shows a toast and keeps the dialog open.
        // Otherwise the choice is reported as the text 1 or 2, and then the dialog closes.
        if (payType == 2 && !isWechatInstalled(activity)) {
            ToastUtils.show(activity, "检测到您尚未安装微信，请确认后再试");
            return;
        }
        callback.onResult("" + payType);
        dialog.dismiss();
    }

    /**
     * Receives the entered name, the ID number, the pay choice and the dialog. This class does not
     * close the dialog after reporting.
     */
    public interface OnRealNameListener {
        void onRealName(String name, String idcard, int payType, Dialog dialog);
    }

    /**
     * 身份认证dialog
     */
    public void showIdentityDialog(Activity activity, OnRealNameListener realNameListener) {
        // Reset here so that a choice from an earlier identity dialog does not carry over.
        realNamePayType = 1;
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_shenfenrengzheng);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 设置宽度
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        // Back closes the dialog, but an outside touch does not, which protects half-typed
        // details.
        dialog.setCanceledOnTouchOutside(false);
        ImageView cajklcaj = (ImageView) window.findViewById(R.id.cajklcaj);
        EditText et_name = (EditText) window.findViewById(R.id.dialog_name);
        EditText et_idCard = (EditText) window.findViewById(R.id.dialog_idcard);
        TextView btn_ok = (TextView) window.findViewById(R.id.button2);
        ViewGroup.LayoutParams layoutParams = cajklcaj.getLayoutParams();
        // The header height keeps a 100:295 ratio to dialogWidth. For example, 864 px gives 292.
        layoutParams.height = dialogWidth * 100 / 295;
        RequestOptions options = new RequestOptions()
                .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop());
        // The header bitmap is loaded without disk caching and centre-cropped. setResource first
        // shows it normally and then replaces it with a copy that has 10 dp rounded corners.
        Glide.with(context).asBitmap().load(R.mipmap.verified_popup_top_bg)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(options)
                .into(new BitmapImageViewTarget(cajklcaj) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCornerRadius(DensityUtils.dip2px(context, 10));
                        cajklcaj.setImageDrawable(circularBitmapDrawable);
                    }
                });
        et_name.requestFocus();
        MutilRadioGroup rg_payment = (MutilRadioGroup) window.findViewById(R.id.rg_payment);
        rg_payment.setOnCheckedChangeListener(new MutilRadioGroup.OnCheckedListener() {
            @Override
            public void onCheckedChanged(MutilRadioGroup group, int completedId) {
                if (completedId == R.id.rb_alipay) {
                    realNamePayType = 1;
                } else if (completedId == R.id.rb_wechatpay) {
                    realNamePayType = 2;
                }
            }
        });
        AppHelper.updatePayOptionsWindow(activity, window);
        TextView adadada = (TextView) window.findViewById(R.id.adadada);
        SpannableString ssb_change = new SpannableString("我们承诺保护你的隐私安全，您填写的身份信息，仅用于阿里云合作方杭州数脉科技有限公司实名验证使用，请放心填写，更多点击查看隐私政策");
        // The text is 64 characters long, so offsets 60 to 64 mark its last four characters as a
        // link to the privacy article. Any change to the wording moves those positions.
        ssb_change.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("data", "恋友圈隐私政策");
                intent.putExtra("url", "/api.php/Global/article/id/16");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff6a5a"));
            }
        }, 60, 64, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        adadada.setText(ssb_change);
        // LinkMovementMethod is what makes the ClickableSpan respond to taps.
        adadada.setMovementMethod(LinkMovementMethod.getInstance());
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_name.getText().toString();
                String idCard = et_idCard.getText().toString();
                // The checks run in order: name present, ID present, ID format, then pay choice.
                // The first failure shows a toast and leaves the dialog open.
                if (TextUtil.isEmpty(name)) {
                    ToastUtils.show(context, "请输入姓名");
                    return;
                }
                if (TextUtil.isEmpty(idCard)) {
                    ToastUtils.show(context, "请输入身份证号");
                    return;
                }
                if (!isValidIdCard(idCard)) {
                    ToastUtils.show(context, "请输入正确的身份证号");
                    return;
                }
                if (realNamePayType == 0) {
                    ToastUtils.show(context, "请选择支付方式");
                    return;
                }
                // Every check has passed, and the dialog is handed over still open.
                realNameListener.onRealName(name, idCard, realNamePayType, dialog);
            }
        });
        dialog.show();
    }

    public static boolean isValidIdCard(String idCard) {
        if (idCard != null) {
            // Accepts exactly 15 digits, exactly 18 digits, or 17 digits followed by X or x. Only
            // the shape is checked, not the check digit, and null gives false.
            return idCard.matches("(^\\d{15}$)|(^\\d{18}$)|(^\\d{17}(\\d|X|x)$)");
        }
        return false;
    }

    public static boolean isWechatInstalled(Activity activity) {
        // Creates an API object and registers the app id from AliPayTask each time. It returns
        // true only when the app is installed and its supported API level is at least the fixed
        // constant.
        IWXAPI open2 = WXAPIFactory.createWXAPI(activity, null);
        open2.registerApp(AliPayTask.WX_APP_ID);
        return open2.isWXAppInstalled() && open2.getWXAppSupportAPI() >= 0x22000001;
    }

    /**
     * 带标题、内容为蓝色的三按钮弹窗
     */
    public void showCommonDialog2(int type, String title, String back, String front_left, String front, String content,
                                  OnDialogChoiceListener choiceListener) {
        LogUtil.logDebug(TAG, "commonDialog2");
        // The button rules are the same as in showThreeButtonDialog, but the title is always shown
        // and the message is light blue. back, front_left and front label button1, button2 and
        // button3, which report 1, 2 and 3.
        this.choiceListener = choiceListener;
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        RelativeLayout tilte = (RelativeLayout) dialogWindow.findViewById(R.id.dialog_showtitle);
        TextView tv_title = (TextView) dialogWindow.findViewById(R.id.tv_dialog_showtitle);
        View line = dialogWindow.findViewById(R.id.linemore);
        tilte.setVisibility(View.VISIBLE);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(title);
        TextView Tmessage = (TextView) dialogWindow.findViewById(R.id.dialog_showmessage);
        Tmessage.setText(content);
        Tmessage.setTextColor(Color.parseColor("#82CEFF"));
        TextView btn_neutral = (TextView) dialogWindow.findViewById(R.id.button1);
        btn_neutral.setText(back);
        TextView btn_cancel = (TextView) dialogWindow.findViewById(R.id.button2);
        btn_cancel.setText(front_left);
        TextView btn_ok = (TextView) dialogWindow.findViewById(R.id.button3);
        btn_ok.setText(front);
        switch (type) {
            case 1:
                btn_neutral.setVisibility(View.GONE);
                btn_ok.setVisibility(View.GONE);
                break;
            case 2:
                btn_ok.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                break;
        }
        btn_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyChoice(1);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyChoice(2);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyChoice(3);
            }
        });
        dialog.show();
    }

    /**
     * 头像上传弹窗
     */
    public void showHeadUploadDialog(Activity activity, UserInfo userInfo, OnDialogChoiceListener listener) {
        Dialog layoutDialog = new Dialog(activity, R.style.progressDialog1);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.dialog_upheader, null, false);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int w_screen = wm.getDefaultDisplay().getWidth();
        int margin = DensityUtils.dip2px(activity, 40);
        // The image width is the screen width less 40 dp.
        int width = w_screen - margin;
        // The sex is concatenated into a string, so a null sex becomes the text null. That value,
        // like any value other than 男, gets the female placeholder.
        String sex = userInfo.getResources().getSex() + "";
        LogUtil.logDebug("head_img", "sex=" + sex);
        //性别
        int head_img_id;
        if (sex.equals("男")) {
            head_img_id = R.mipmap.common_pop_avatar_male;
        } else {
            head_img_id = R.mipmap.common_pop_avatar_female;
        }
        ImageView img_head = (ImageView) v.findViewById(R.id.head_img);
        // The image keeps an 813:1050 ratio. For example, 960 px wide gives 960 * 813 / 1050 = 743
        // high.
        img_head.setLayoutParams(new LinearLayout.LayoutParams(width, width * 813 / 1050));
        GlideImageLoader.getInstance().loadResourceImage(activity, head_img_id, img_head);
        TextView tv_shangchaun = (TextView) v.findViewById(R.id.tv_shangchaun);
        tv_shangchaun.setVisibility(View.VISIBLE);
        tv_shangchaun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upload click reports 2 and then dismisses, which fires the dismiss listener
                // below. The listener therefore receives 2 followed by 1, while any other way of
                // closing reports only 1.
                listener.onChoice(2);
                layoutDialog.dismiss();
            }
        });
        layoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onChoice(1);
            }
        });
        showDialogInWindow(activity, layoutDialog, v);
    }


    /**
     * 修改昵称的dialog
     */
    public void showEditNameDialog(Activity activity, String name) {
        Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_edit_name);
        Resources resources = activity.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // The dialog is the screen width less 80 dp.
        int mScreenWidth = dm.widthPixels - DensityUtils.dip2px(activity, 80);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 设置宽度
        lp.width = mScreenWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        EditText ed_name = window.findViewById(R.id.ed_name);
        TextView tv_num = window.findViewById(R.id.tv_num);
        ed_name.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including the prefill and the random-name fill below,
                // because setText triggers the watcher added here.
                tv_num.setText(("" + s).length() + "/6");
            }
        });
        if (name != null && !name.equals("")) {
            ed_name.setText(name);
            // Puts the cursor at the length of the trimmed name.
            ed_name.setSelection(name.trim().length());
        }
        TextView button1 = window.findViewById(R.id.button1);
        window.findViewById(R.id.ll_suiji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server for a random nickname that matches the user's sex. Only a
                // non-empty reply other than the text null replaces the field.
                RequestParams params = new RequestParams();
                params.put("ucode", UserApi.getUcode(activity));
                String sex = getUserInfo(activity).getResources().getSex();
                params.put("sex", sex);
                new HttpRequest(activity, "https://app.example/api.php/userinfo/randnackname", params, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(Message response) {
                        if (response.what == 0) {
                            String json = response.getData().getString("data");
                            if (json != null && !json.equals("null") && !json.equals("")) {
                                ed_name.setText(json);
                                LogUtil.logDebug("inputinfo", "随机得到的:" + json);
                            }
                        }
                    }
                });
            }
        });
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = ed_name.getText().toString().trim();
                LogUtil.logDebug("inputinfo", "修改后昵称:" + nickName);
                // Validation runs in order: empty, then invalid characters, then an unchanged
                // name, which saves nothing, then the once-a-day limit. The dialog closes in every
                // case, even after an error toast.
                if (nickName.equals("")) {
                    ToastUtils.show(activity, "请输入昵称");
                } else if (containsInvalidChar(nickName)) {
                    ToastUtils.show(activity, "当前昵称含有表情");
                } else {
                    String old_nickName = UserInfoHelper.getCurrentUser(activity).getNack_name();
                    if (!old_nickName.equals(nickName)) {
                        if (hasSentToday(activity, "xiugainichen")) {
                            ToastUtils.show(activity, "每天只能修改一次哦");
                        } else {
                            // Today's key is saved before the update request is sent, so the day's
                            // single change is used up whatever the request's result.
                            SpUtils.put(activity, "xiugainichen", getDateKey());
                            LogUtil.logDebug("inputinfo", "传的:" + nickName);
                            UserApi.updateInfo(activity, "nack_name", nickName);
                        }
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static boolean containsInvalidChar(String str) {
        // Returns true at the first character that isValidXmlChar rejects. An emoji is stored as
        // two surrogate chars between 0xD800 and 0xDFFF, which no accepted range covers, so any
        // emoji makes the result true.
        int len = str.length();
        for (int i = 0; i < len; i++) {
            if (!isValidXmlChar(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isValidXmlChar(char c) {
        // Accepts 0x0, tab, line feed, carriage return, 0x20 to 0xD7FF and 0xE000 to 0xFFFD.
        // Surrogates, other control characters, 0xFFFE and 0xFFFF are rejected.
        return c == 0x0 ||
                c == 0x9 ||
                c == 0xA ||
                c == 0xD ||
                (c >= 0x20 && c <= 0xD7FF) ||
                (c >= 0xE000 && c <= 0xFFFD) ||
                (c >= 0x10000 && c <= 0x10FFFF);
    }

    /**
     * 返回与当前用户相反的性别，未设置性别时返回空串
     */
    public static String getOppositeSex(Activity activity) {
        // A current user must exist. A null or empty sex gives an empty string, 女 gives 男, and any
        // other non-empty value gives 女.
        String sex = UserInfoHelper.getCurrentUser(activity).getResources().getSex();
        String opposite = "";
        if (sex != null && !sex.equals("")) {
            opposite = "女";
            if (sex.equals("女")) {
                opposite = "男";
            }
        }
        return opposite;
    }

    /**
     * 筛选条件底部弹窗
     */
    public void showSexFilterDialog(Activity activity, String sex, New_SaiXuan saiXuan, SingleCallback filterSingleCallback) {
        Dialog dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_home_sex_select, null, false);
        BidirectionalSeekBar bdsk_age = view.findViewById(R.id.seekbar_age);
        TextView tv_chongzhi = view.findViewById(R.id.tv_chongzhi);
        TextView tv_queding = view.findViewById(R.id.tv_queding);
        TextView tv_agequjian = view.findViewById(R.id.tv_agequjian);
        // Kept in a field so that setCityText can update the label while the sheet is open. The
        // dismiss listener below clears it.
        cityView = view.findViewById(R.id.tv_city);
        View ll_chengshi = view.findViewById(R.id.ll_chengshi);
        View ll_paixu = view.findViewById(R.id.ll_paixu);
        RadioButton rb1 = view.findViewById(R.id.rb1);
        RadioButton rb2 = view.findViewById(R.id.rb2);
        // The user's own age range is what the reset button restores for 首页 and 附近的人.
        int defaultAge_min = getUserInfo(activity).getAge_min();
        int defaultAge_max = getUserInfo(activity).getAge_max();
        // The starting values come from saiXuan, so the sheet reopens showing the previous filter.
        city = saiXuan.getCity();
        minAge = saiXuan.getAge_egt();
        maxAge = saiXuan.getAge_elt();
        cityView.setText("" + city);
        // sex names the calling page. 首页, 认证会员 and 寻缘卡 show the city row. 精选, 互动, 新人 and 附近的人 hide
        // both rows. 征婚墙 shows the sort row with labels based on the opposite sex. Any other value
        // leaves both rows as the layout defines them.
        switch (sex) {
            case "首页":
            case "认证会员":
            case "寻缘卡":
                ll_paixu.setVisibility(View.GONE);
                ll_chengshi.setVisibility(View.VISIBLE);
                ll_chengshi.setOnClickListener(view1 -> openCityPicker(activity, sex, view1));
                break;
            case "精选":
            case "互动":
            case "新人":
            case "附近的人":
                ll_paixu.setVisibility(View.GONE);
                ll_chengshi.setVisibility(View.GONE);
                break;
            case "征婚墙":
                ll_paixu.setVisibility(View.VISIBLE);
                ll_chengshi.setVisibility(View.GONE);
                String oppositeSex = getOppositeSex(activity);
                // An empty opposite sex, for a user without a set sex, also labels rb1 女士.
                if (!oppositeSex.equals("男")) {
                    rb1.setText("女士");
                } else {
                    rb1.setText("男士");
                }
                String savedSex = saiXuan.getSex();
                // A saved 男 or 女 checks rb1, an empty value checks rb2, and any other value leaves
                // both unchecked. savedSex must not be null.
                switch (savedSex) {
                    case "女":
                    case "男":
                        rb1.setChecked(true);
                        break;
                    case "":
                        rb2.setChecked(true);
                        break;
                }
                rb2.setText("男女不限");
                break;
        }
        // The label is set before the bar is measured, so it shows the restored range straight
        // away.
        updateAgeText(tv_agequjian);
        //进度条页面绘制完成后进行kuangao的设置
        bdsk_age.setLeft_Right_Num1(defaultMinAge, defaultMaxAge);
        bdsk_age.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bdsk_age.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The usable width is the bar width less 12 dp. It is kept in a field so that
                // applyFilter can move the thumbs later without measuring again.
                seekBarWidth = bdsk_age.getWidth() - DensityUtils.dip2px(activity, 12); // 获得SeekBar宽度
                // Each thumb offset is proportional to its distance from its end of the 18 to 70
                // scale. With a width of 600, min 25 and max 40, left is (25 - 18) * 600 / 52 = 80
                // and right is (70 - 40) * 600 / 52 = 346.
                bdsk_age.setkuangao((minAge - defaultMinAge) * seekBarWidth / (defaultMaxAge - defaultMinAge),
                        (defaultMaxAge - maxAge) * seekBarWidth / (defaultMaxAge - defaultMinAge));
            }
        });
        bdsk_age.setOnSeekBarChangeListener(new BidirectionalSeekBar.OnRangeChangeListener() {
            @Override
            public void onRangeChanged(int progress_left, int progress_right1) {
                // Dragging updates the shared fields directly. Nothing is written to saiXuan until
                // confirm is pressed.
                minAge = progress_left;
                maxAge = progress_right1;
                updateAgeText(tv_agequjian);
            }
        });
        // Reset and confirm both work on the shared minAge, maxAge and city fields. Reset also
        // redraws the thumbs with seekBarWidth.
        tv_chongzhi.setOnClickListener(view14 -> applyFilter(sex, defaultAge_min, defaultAge_max, activity, rb1, rb2, saiXuan, tv_agequjian, bdsk_age, view14));
        tv_queding.setOnClickListener(view13 -> confirmFilter(sex, activity, rb1, saiXuan, filterSingleCallback, dialog, view13));
        //关闭弹窗时释放城市控件
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Once the reference is cleared, a later setCityText updates only the city field.
                if (cityView != null) {
                    cityView = null;
                }
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.select_photo_dialog_animstyle);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;//设置x坐标
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        params.y = height;//设置y坐标
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;//设置窗口宽度
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;//设置窗口高度
        dialog.onWindowAttributesChanged(params);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * 延时显示青少年模式弹窗
     */
    public void showDelayedDialog(Activity activity, String tip, int delayed) {
        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one, such as the main thread. delayed is in milliseconds, and tip becomes the
        // message argument.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showMinorDialog(activity, tip);
            }
        }, delayed);
    }

    /**
     * 选择职业
     */
    public void showOccupationDialog(Activity activity, String type, ArrayList<Option> options) {
        Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog_edit_zhiye);
        Resources resources = activity.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // The dialog is the screen width less 30 dp.
        int mScreenWidth = dm.widthPixels - DensityUtils.dip2px(activity, 30);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = mScreenWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        LineBreakLayout lineBreakLayout = (LineBreakLayout) dialogWindow.findViewById(R.id.container);
        // With null options nothing is added, and the dialog opens empty.
        if (options != null) {
            ArrayList<String> objects = new ArrayList<>();
            for (int i = 0; i < options.size(); i++) {
                objects.add(options.get(i).getV());
            }
            // Each label is a third of the dialog width less 60 dp, and 36 dp high. The chosen
            // value is saved as occupation, and then the dialog closes.
            int i = mScreenWidth - DensityUtils.dip2px(activity, 60);
            lineBreakLayout.setLables_edit_biaoqian(objects, type, new LinearLayout.LayoutParams(i / 3, DensityUtils.dip2px(activity, 36)), new SingleCallback<String>() {
                @Override
                public void onResult(String result) {
                    UserApi.updateInfo(activity, "occupation", result);
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }


    /**
     * 拍摄或上传视频的底部弹窗
     */
    public static void showMediaPicker(Activity activity, OnDialogChoiceListener onDialogChoiceListener) {
        Dialog dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.default_public_dialog, null, false);
        TextView tv_picture = (TextView) view.findViewById(R.id.tv_shipin);
        TextView tv_photo = (TextView) view.findViewById(R.id.tv_bendi);
        tv_photo.setText("本地上传");
        tv_picture.setText("拍摄视频");
        view.findViewById(R.id.tv_quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports 3 for cancel, 2 for shooting a video and 1 for local upload. Each click
                // reports before closing.
                onDialogChoiceListener.onChoice(3);
                dialog.dismiss();
            }
        });
        tv_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialogChoiceListener.onChoice(2);
                dialog.dismiss();
            }
        });
        tv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialogChoiceListener.onChoice(1);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.select_photo_dialog_animstyle);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;//设置x坐标
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        params.y = height;//设置y坐标
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;//设置窗口宽度
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;//设置窗口高度
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * 聊天小游戏底部弹窗
     */
    public static void showGameDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.more_button, null, false);
        ArrayList<ChatMore> moreEntities = new ArrayList<>();
        moreEntities.add(new ChatMore(R.mipmap.message_window_icon_sincere, "真心话"));
        moreEntities.add(new ChatMore(R.mipmap.message_window_icon_riddle, "猜谜语"));
        moreEntities.add(new ChatMore(R.mipmap.message_window_icon_brain, "脑筋急转弯"));
        moreEntities.add(new ChatMore(R.mipmap.message_window_icon_saizi, "摇骰子"));
        moreEntities.add(new ChatMore(R.mipmap.message_window_icon_caiquan, "猜拳"));
        GridView more_button = (GridView) view.findViewById(R.id.ll_more_button);
        // The adapter receives the five entries and a callback that only closes the sheet. Any
        // action for an entry is handled inside MoreGridAdapter.
        MoreGridAdapter chatMoreAdapter = new MoreGridAdapter(activity, moreEntities, new SingleCallback<String>() {
            @Override
            public void onResult(String result) {
                dialog.dismiss();
            }
        });
        more_button.setAdapter(chatMoreAdapter);
        showDialogInWindow(activity, dialog, view);
    }

    /**
     * 变声效果底部弹窗
     */
    public static void showVoiceEffectDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.more_button, null, false);
        ArrayList<ChatMore> moreEntities = new ArrayList<>();
        moreEntities.add(new ChatMore(R.mipmap.call_icon_effect_my, "原声"));
        moreEntities.add(new ChatMore(R.mipmap.call_icon_effect_olderman, "老男人"));
        moreEntities.add(new ChatMore(R.mipmap.call_icon_effect_boy, "小男孩"));
        moreEntities.add(new ChatMore(R.mipmap.call_icon_effect_lady, "小女孩"));
        moreEntities.add(new ChatMore(R.mipmap.call_icon_effect_pig, "猪八戒"));
        moreEntities.add(new ChatMore(R.mipmap.call_icon_effect_green, "绿巨人"));
        moreEntities.add(new ChatMore(R.mipmap.call_icon_effect_ghost, "空灵"));
        GridView more_button = (GridView) view.findViewById(R.id.ll_more_button);
        // The grid gets a background with a rounded white top, which the games sheet does not set.
        more_button.setBackgroundResource(R.drawable.shape_tesu_top_white20);
        VoiceMoreAdapter chatMoreAdapter = new VoiceMoreAdapter(activity, moreEntities, new SingleCallback<String>() {
            @Override
            public void onResult(String result) {
                dialog.dismiss();
            }
        });
        more_button.setAdapter(chatMoreAdapter);
        showDialogInWindow(activity, dialog, view);
    }

    /**
     * 展示底部弹窗
     */
    public static void showDialogInWindow(Activity activity, Dialog dialog, View view) {
        // The content view is set first, then the slide animation. x is 0, y is the display
        // height, the width matches the parent and the height wraps, and an outside touch closes
        // the sheet.
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.select_photo_dialog_animstyle);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;//设置x坐标
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        params.y = height;//设置y坐标
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;//设置窗口宽度
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;//设置窗口高度
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 图形验证码弹窗
     */
    public static void showImageCodeDialog(Activity activity, String phone, boolean flag) {
        Dialog dialog = new Dialog(activity, R.style.Dialog_YanZhengMa);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.activity_tuxing_yanzheng);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        ImageView iv_code = (ImageView) dialogWindow.findViewById(R.id.yanzhengtuxing);
        EditText et_code = (EditText) dialogWindow.findViewById(R.id.shurukuang);
        et_code.requestFocus();
        // Focus and the keyboard come up at once, so the user can type the code shown in the
        // image.
        Type.ScreenHelper.showKeyboard(et_code);
        // A random number from 0 to 99999, followed by a 1, makes each image request URL
        // different, so a cached image is not reused.
        ImageLoader.getInstance().displayImage("https://app.example/api.php/global/get_image_code?phone=" + phone
                + "&sss=" + new Random().nextInt(100000) + "1", iv_code);
        int dip2px = DensityUtils.dip2px(activity, 40);
        iv_code.setLayoutParams(new LinearLayout.LayoutParams(dip2px * 4, dip2px));
        dialogWindow.findViewById(R.id.dianjishuaxin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //随机参数避免取到缓存的图片
                ImageLoader.getInstance().displayImage("https://app.example/api.php/global/get_image_code?phone=" + phone
                        + "&sss=" + new Random().nextInt(100000) + "1", iv_code);
                // Refresh also clears the typed code, because it belonged to the previous image.
                et_code.setText("");
            }
        });
        dialogWindow.findViewById(R.id.queding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = et_code.getText().toString();
                boolean notNull = code != null;
                // A non-empty code is passed with the phone and the flag to
                // UserApi.requestRsaSign, and the dialog closes. An empty code shows a toast and
                // keeps the dialog open.
                if (!code.equals("") & notNull) {
                    UserApi.requestRsaSign(activity, phone, code, flag);
                    dialog.dismiss();
                    return;
                }
                ToastUtils.show(activity, "请图形输入验证码");
            }
        });
        dialog.show();
    }

    /**
     * 录制语音弹窗
     */
    public void showVoiceRecordDialog(Activity activity, String from, String tag, StringCallback callback) {
        // Stops any playback and resets the counters shared with the record listener before a new
        // dialog is built.
        VoicePlayer.stop();
        voiceProgressA = 0;
        voiceProgressB = 0;
        voiceSeconds = 0;
        final Dialog dialog = new Dialog(activity, R.style.progressDialog1);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog_public_voice1);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 设置宽度
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Full screen width, with y at the display height.
        lp.width = width;//设置宽度为屏幕宽度
        lp.x = 0;//设置x坐标
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        lp.y = height;//设置y坐标
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        View ll_liaotian = dialogWindow.findViewById(R.id.ll_liaotian);
        // tag 1 shows the chat opening prompts. Any other value leaves that area as the layout
        // defines it.
        if (tag.equals("1")) {//聊天
            ll_liaotian.setVisibility(View.VISIBLE);
            ArrayList<String> objects = new ArrayList<>();
            objects.add("我来自…");
            objects.add("我是一个…");
            objects.add("我想找一个…");
            objects.add("我平时喜欢…");
            objects.add("我从事…");
            objects.add("我认为爱情…");
            TextView tv_liaotian = (TextView) dialogWindow.findViewById(R.id.tv_liaotian);
            tv_liaotian.setText("可以试试开头这样说～");
            LineBreakLayout ll_biaoqian = (LineBreakLayout) dialogWindow.findViewById(R.id.ll_biaoqian);
            ll_biaoqian.setLables_mine(objects);
        }
        // 0 is the state on open and after a reset. The handler below sets 2 when it stops
        // recording at the limit.
        voiceState = 0;
        RoundProgressBar roundProgressBar = (RoundProgressBar) dialogWindow.findViewById(R.id.roundProgressBar);
        TextView tv_voice_time = (TextView) dialogWindow.findViewById(R.id.tv_voice_time);
        TextView tv_voice_tip = (TextView) dialogWindow.findViewById(R.id.tv_voice_tip);
        ImageView tv_voice_end = (ImageView) dialogWindow.findViewById(R.id.tv_voice_end);
        ImageView iv_tijiao = (ImageView) dialogWindow.findViewById(R.id.iv_tijiao);
        ImageView iv_fanhui = (ImageView) dialogWindow.findViewById(R.id.iv_fanhui);
        Glide.with(activity).load(R.drawable.mine_icon_voice_stop).placeholder(R.drawable.mine_icon_voice_stop).diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(tv_voice_end);
        //每秒计时一次，满60秒自动停止录音
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Ticks are ignored while no recorder exists. Each tick below 60 adds one second,
                // so after 60 ticks the count reads 60. The next tick stops the recorder, shows
                // the playback controls and cancels the timer.
                if (msg.what == 0) {
                    if (recorder != null) {
                        if (voiceSeconds < 60) {
                            ++voiceSeconds;
                            tv_voice_time.setText(voiceSeconds + "\"");
                        } else {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            recorder.stop();
                            voiceState = 2;
                            tv_voice_tip.setText("点击试听");
                            iv_fanhui.setVisibility(View.VISIBLE);
                            iv_tijiao.setVisibility(View.VISIBLE);
                            Glide.with(activity).load(R.drawable.mine_icon_voice_stop).placeholder(R.drawable.mine_icon_voice_stop).diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(tv_voice_end);
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        }
                    }
                }
            }
        };
        // The record button's listener receives this helper, the dialog, the views and mHandler,
        // so it shares the recorder, timer, state and counter fields.
        tv_voice_end.setOnClickListener(new VoiceRecordClickListener(this, dialog, from, tv_voice_time, tv_voice_tip, activity, tv_voice_end, mHandler, roundProgressBar, iv_fanhui, iv_tijiao));
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重置
                VoicePlayer.stop();
                // Reset returns the views and all counters to their opening state without closing
                // the dialog.
                tv_voice_time.setText("0" + "\"");
                tv_voice_tip.setText("录制语音");
                iv_fanhui.setVisibility(View.GONE);
                iv_tijiao.setVisibility(View.GONE);
                Glide.with(activity).load(R.drawable.mine_icon_voice_stop).placeholder(R.drawable.mine_icon_voice_stop).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(tv_voice_end);
                voiceState = 0;
                voiceProgressB = 0;
                roundProgressBar.setProgress(0);
                voiceProgressA = 0;
                voiceSeconds = 0;
            }
        });
        iv_tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback receives the recorded seconds as text. It is called right after
                // dismiss is requested.
                dialog.dismiss();
                callback.onString("" + voiceSeconds);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Any way of closing stops and drops the recorder, cancels the timer and stops
                // playback, so no recording continues after the dialog is gone.
                if (recorder != null) {
                    recorder.stop();
                    recorder = null;
                }
                Glide.with(activity).load(R.drawable.mine_icon_voice_stop).placeholder(R.drawable.mine_icon_voice_stop).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(tv_voice_end);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                VoicePlayer.stop();
            }
        });
        dialog.show();
    }


    /**
     * 申请修改性别
     */
    public void showTagDialog(Activity activity, String sex) {
        Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog_biaoqian_zidingyi1);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        EditText Tmessage = (EditText) dialogWindow.findViewById(R.id.dialog_showmessage);
        // Any value other than 男 proposes a change to 男.
        if (sex.equals("男")) {
            Tmessage.setText("修改性别为:女");
        } else {
            Tmessage.setText("修改性别为:男");
        }
        TextView btn_show1 = (TextView) dialogWindow.findViewById(R.id.button1);
        TextView btn_show2 = (TextView) dialogWindow.findViewById(R.id.button2);
        btn_show1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_show2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = Tmessage.getText().toString();
                // The editable message is sent as feedback with 请协助 in front. An empty field sends
                // nothing, and the dialog closes either way.
                if (!TextUtil.isEmpty(name)) {
                    // The changesex flag is saved before the request is sent, whatever the
                    // request's result.
                    SpUtils.put(activity, "changesex", "1");
                    Dialog loadingDialog = showLoadingDialog(activity, null, false);
                    RequestParams params = new RequestParams();
                    params.put("content", "请协助" + name);
                    params.put("ucode", UserApi.getUcode(activity));
                    new HttpRequest(activity, "/api.php/userback/add", params, new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(Message response) {
                            // The loading dialog closes on any reply. Only success shows the
                            // thank-you toast.
                            loadingDialog.dismiss();
                            if (response.what == 0) {
                                ToastUtils.show(activity, "我们会尽快处理,感谢您的支持！");
                            }
                        }
                    });
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 置顶操作弹窗
     */
    public void showTopDialog(int topState, OnDialogChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.mydialog);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialogWindow.findViewById(R.id.tv_dialog_showtitle)).setVisibility(View.GONE);
        TextView btn_show1 = (TextView) dialogWindow.findViewById(R.id.button1);
        TextView btn_show2 = (TextView) dialogWindow.findViewById(R.id.button2);
        TextView btn_top = (TextView) dialogWindow.findViewById(R.id.button3);
        // topState 0 and 1 label button3 as pin or unpin, and 2 hides it. Any other value keeps
        // the layout's label.
        switch (topState) {
            case 0:
                btn_top.setText("置顶显示");
                break;
            case 1:
                btn_top.setText("取消置顶");
                break;
            case 2:
                btn_top.setVisibility(View.GONE);
                break;
        }
        btn_show1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // button1 reports 1 and button3 reports 4. button2 only closes the dialog and
                // reports nothing.
                notifyChoice(1);
            }
        });
        btn_show2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyChoice(4);
            }
        });
        dialog.show();
    }

    /**
     * 评论需开通会员的提示弹窗
     */
    public void showCommentVipDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.mydialogfor_pl);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        ((TextView) dialogWindow.findViewById(R.id.button2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the VIP page with 6 and then closes the dialog.
                UserResourceHelper.openVipPage(activity, "6");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 上传音视频的引导弹窗
     */
    public void showUploadMediaDialog(Activity activity, String type, OnDialogChoiceListener choiceListener) {
        Dialog dialog = new Dialog(activity, R.style.progressDialog1);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog_upyinshipin);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 设置宽度
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int width1 = wm.getDefaultDisplay().getWidth();
        // The width is the screen width less 60 dp, and the height keeps an 810:990 ratio.
        int width = width1 - DensityUtils.dip2px(activity, 60);
        lp.width = width;
        lp.height = width * 810 / 990;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        View ll_img = dialogWindow.findViewById(R.id.ll_img);
        String content = "";
        String button2 = "";
        // Only 视频 and 音频 set a background and texts. Any other value leaves the content and the
        // main button text empty.
        switch (type) {
            case "视频":
                ll_img.setBackgroundResource(R.mipmap.video_pop_bg);
                content = "用一段生动的视频名片，开启遇见更多有趣灵魂的旅程";
                button2 = "立即上传";
                break;
            case "音频":
                ll_img.setBackgroundResource(R.mipmap.voice_pop_bg);
                content = "录制你的专属声波名片，是遇见另一段温暖声音的美好开端";
                button2 = "立即录制";
                break;
        }
        TextView tv_title = (TextView) dialogWindow.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) dialogWindow.findViewById(R.id.tv_content);
        TextView tv_shaohou = (TextView) dialogWindow.findViewById(R.id.tv_shaohou);
        TextView tv_liji = (TextView) dialogWindow.findViewById(R.id.tv_liji);
        tv_title.setText("解锁更多精彩");
        tv_content.setText(content);
        tv_shaohou.setText("稍后再说");
        tv_liji.setText(button2);
        tv_shaohou.setOnClickListener(view -> onLaterClick(choiceListener, dialog, view));
        tv_liji.setOnClickListener(view -> onUploadClick(choiceListener, dialog, view));
        dialog.show();
    }

    private static void onLaterClick(OnDialogChoiceListener choiceListener, Dialog dialog, View view) {
        // The later button reports 1 and the upload button reports 2, each before closing.
        choiceListener.onChoice(1);
        dialog.dismiss();
    }

    private static void onUploadClick(OnDialogChoiceListener choiceListener, Dialog dialog, View view) {
        choiceListener.onChoice(2);
        dialog.dismiss();
    }

    /**
     * Forwards to the listener stored by the most recent show call. If none is stored, the choice
     * is dropped.
     */
    public void notifyChoice(int which) {
        if (choiceListener != null) {
            choiceListener.onChoice(which);
        }
    }

    public void showPrivacyDialog(OnDialogChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog_normal_yinsixieyi);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TextView Tmessage = (TextView) dialogWindow.findViewById(R.id.dialog_showmessage);
        // The link colour is transparent, so the colour each span sets in updateDrawState is the
        // one that shows.
        Tmessage.setLinkTextColor(Color.parseColor("#00000000"));
        SpannableString ssb_change = new SpannableString("亲爱的用户，请确保已满18周岁。恋友圈非常重视个人信息保护，首次注册需填写性别、年龄等必要信息。\n相机权限用于拍照和视频；存储权限用于上传和保存图片、声音、视频；位置权限用于展示附近的人和测算距离；麦克风权限用于录制语音和语音聊天。权限均不会默认开启，需要时弹出，您可拒绝且不影响使用。\n请认真阅读《用户协议》和《隐私政策》全部条款内容，点击同意表示您已阅读并同意全部条款。");
        // The offsets 156 to 162 and 149 to 155 are fixed positions in this long text. Any change
        // to the wording must be matched by recounting them.
        ssb_change.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("data", "《隐私政策》");
                intent.putExtra("url", "/api.php/Global/article/id/16");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff4d75"));
                ds.setUnderlineText(false);
            }
        }, 156, 162, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb_change.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("data", "《用户协议》");
                intent.putExtra("url", "/api.php/Global/article/id/6");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff4d75"));
                ds.setUnderlineText(false);
            }
        }, 149, 155, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        Tmessage.setText(ssb_change);
        Tmessage.setMovementMethod(LinkMovementMethod.getInstance());

        ImageView beijing = dialogWindow.findViewById(R.id.beijing);
        ViewGroup.LayoutParams layoutParams = beijing.getLayoutParams();
        // The header height is dialogWidth * 20 / 31. For example, 864 px gives 557.
        layoutParams.height = dialogWidth * 20 / 31;

        TextView btn_show1 = (TextView) dialogWindow.findViewById(R.id.button1);
        TextView btn_show2 = (TextView) dialogWindow.findViewById(R.id.button2);
        btn_show1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The decline button reports before dismissing, and the accept button after. A
                // listener that shows something new sees the dialog in a different state depending
                // on the button.
                notifyChoice(1);
                dialog.dismiss();
            }
        });
        btn_show2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyChoice(2);
            }
        });
        dialog.show();
    }

    public void showPrivacyDialog2(OnDialogChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog_normal_yinsixieyi2);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TextView Tmessage = (TextView) dialogWindow.findViewById(R.id.dialog_showmessage);
        Tmessage.setLinkTextColor(Color.parseColor("#00000000"));
        SpannableString ssb_change = new SpannableString("为了更好保护您的合法权益，请仔细阅读并同意《用户协议》和《隐私政策》全部条款内容，点击同意表示您已阅读并同意全部条款。");
        // In this text, 《用户协议》 sits at offsets 21 to 26 and 《隐私政策》 at 28 to 33. The spans 21 to 27
        // and 28 to 34 therefore cover each title together with its brackets.
        ssb_change.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("data", "《隐私政策》");
                intent.putExtra("url", "/api.php/Global/article/id/16");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff4d75"));
                ds.setUnderlineText(false);
            }
        }, 28, 34, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb_change.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("data", "《用户协议》");
                intent.putExtra("url", "/api.php/Global/article/id/6");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff4d75"));
                ds.setUnderlineText(false);
            }
        }, 21, 27, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        Tmessage.setText(ssb_change);
        Tmessage.setMovementMethod(LinkMovementMethod.getInstance());

        ImageView beijing = dialogWindow.findViewById(R.id.beijing);
        ViewGroup.LayoutParams layoutParams = beijing.getLayoutParams();
        // Uses the same 20:31 header ratio as showPrivacyDialog.
        layoutParams.height = dialogWidth * 20 / 31;

        TextView btn_show1 = (TextView) dialogWindow.findViewById(R.id.button1);
        TextView btn_show2 = (TextView) dialogWindow.findViewById(R.id.button2);
        // The order matches showPrivacyDialog: button1 reports before closing, and button2 reports
        // after.
        btn_show1.setOnClickListener(view -> onYesClick(dialog, view));
        btn_show2.setOnClickListener(view -> onNoClick(dialog, view));
        dialog.show();
    }

    private void onYesClick(Dialog dialog, View view) {
        notifyChoice(1);
        dialog.dismiss();
    }

    private void onNoClick(Dialog dialog, View view) {
        dialog.dismiss();
        notifyChoice(2);
    }

    public void showCancelAccountDialog(OnDialogChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog_normal_zhuxiao);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TextView Tmessage = (TextView) dialogWindow.findViewById(R.id.dialog_showmessage);
        Tmessage.setText("账号注销不可恢复，请谨慎操作。申请注销后，15天内若该账号无任何操作记录，账号信息将永久清空且无法找回。包括但不限于以下：\n" +
                "1.个人资料、聊天记录、喜欢你的人等\n" +
                "2.实名认证、视频认证\n" +
                "3.购买的会员服务、超级曝光、钥匙等\n");
        // Both buttons report before closing, unlike the cancel button in the privacy dialogs.
        dialogWindow.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyChoice(1);
                dialog.dismiss();
            }
        });
        dialogWindow.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyChoice(2);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * 填写联系方式弹窗
     */
    public void showLixianDialog(Activity activity, String lxfs, String s) {
        Dialog dialog = new Dialog(context, R.style.progressDialog1);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog_lixian);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 设置宽度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        lp.width = width / 5 * 4;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        View ll_phone = dialogWindow.findViewById(R.id.ll_phone);
        // Rounds the phone area with a 20 dp corner radius and clips its content to it.
        ll_phone.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom(), DensityUtils.dip2px(activity, 20));
            }
        });
        //开始剪裁
        ll_phone.setClipToOutline(true);
        EmojiconEditText inputView = (EmojiconEditText) dialogWindow.findViewById(R.id.dialog_showmessage);
        dialogWindow.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // button1 fills the field with lxfs when it is present. Otherwise a toast tells
                // the user that no phone number is bound.
                if (lxfs != null && !lxfs.equals("")) {
                    inputView.setText(lxfs);
                    inputView.setSelection(lxfs.trim().length());
                } else {
                    ToastUtils.show(context, "当前账号未绑定手机号");
                }
            }
        });
        dialogWindow.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The read is wrapped so that a failure saves an empty string. The value is saved
                // as expand6, and then the dialog closes.
                String editInput = "";
                try {
                    editInput = inputView.getText().toString();
                } catch (Exception e) {
                }
                UserApi.updateInfo(activity, "expand6", editInput);
                dialog.dismiss();
            }
        });
        LogUtil.logDebug("expand6", "s=" + s);
        // The prefill skips null, empty and the text 0.
        if (s != null && !s.equals("") && !s.equals("0")) {
            inputView.setText(s);
            inputView.setSelection(s.trim().length());
        }
        dialog.show();
    }

    /**
     * 填写联系方式弹窗（带顶部图片）
     */
    public void showLixianAutoDialog(Activity activity, String s) {
        Dialog dialog = new Dialog(context, R.style.progressDialog1);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog_lixian_auto);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 设置宽度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        lp.width = width / 5 * 4;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        ImageView iv_djshdka = dialogWindow.findViewById(R.id.iv_djshdka);
        // The header image keeps a 36:93 ratio to the dialog width. For example, 864 px gives 864
        // * 36 / 93 = 334.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(lp.width, lp.width * 36 / 93);
        iv_djshdka.setLayoutParams(layoutParams);

        EmojiconEditText inputView = (EmojiconEditText) dialogWindow.findViewById(R.id.dialog_showmessage);
        dialogWindow.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString();
                // Saves the field as expand6, even when it is empty, and closes. button1 only
                // closes.
                UserApi.updateInfo(activity, "expand6", text);
                dialog.dismiss();
            }
        });
        dialogWindow.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (s != null && !s.equals("") && !s.equals("0")) {
            inputView.setText(s);
            inputView.setSelection(s.trim().length());
        }
        dialog.show();
    }

    /**
     * 联系方式图片弹窗
     */
    public void showLixianPopup(Activity activity, String s) {
        Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog_lixiantanchuang);

        ImageView ll_chonglizhengjing = dialogWindow.findViewById(R.id.tv_liwu_img);
        // s is loaded as the image URL as given. The button closes the dialog and opens the VIP
        // page with 127.
        GlideImageLoader.getInstance().loadImageCropped(activity, s, ll_chonglizhengjing);
        dialogWindow.findViewById(R.id.tv_jiayouyou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                UserResourceHelper.openVipPage(activity, "127");
            }
        });
        dialog.show();
    }

    /**
     * 通知权限设置弹窗
     */
    public static void showPermissionDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.progressDialog1);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.activity_quanxian_shezhi);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 设置宽度
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // The dialog fills the display and can only be closed by its three buttons.
        lp.width = width;
        lp.height = height;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialogWindow.findViewById(R.id.quexiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogWindow.findViewById(R.id.queding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转通知设置界面
                openNotificationSettings(activity);
                dialog.dismiss();
            }
        });
        dialogWindow.findViewById(R.id.butixing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Never-remind saves 1 under jdx_quanxian and closes. It does not open the
                // settings.
                SpUtils.put(activity, "jdx_quanxian", "1");
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * dialog 的常规加载效果
     */
    public static Dialog showLoadingDialog(Context context, String msg, boolean showIcon) {
        try {
            // Resets loadingCount, loads the spinner with its rotation animation, and returns the
            // dialog once it is showing. Any exception is swallowed and null is returned, so
            // callers must allow for null.
            loadingCount = 0;
            LogUtil.logDebug(TAG, "loadingDialog");
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.dialog_loading, null);
            ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img_loading);
            TextView tipTextView = (TextView) v.findViewById(R.id.msg);
            Animation rotaAnimation = AnimationUtils.loadAnimation(context, R.anim.ani_loading);
            spaceshipImage.setAnimation(rotaAnimation);
            // A null msg hides the message view. An empty msg keeps the layout's default text. Any
            // other value replaces it.
            if (msg == null) {
                tipTextView.setVisibility(View.GONE);
            } else if (!msg.equals("")) {
                tipTextView.setText(msg);
            }
            Dialog progressDialog;
            // showIcon selects the progressDialog style; otherwise CustomDialog is used.
            if (showIcon) {
                progressDialog = new Dialog(context, R.style.progressDialog);
            } else {
                progressDialog = new Dialog(context, R.style.CustomDialog);
            }
            progressDialog.setContentView(v);
            progressDialog.setCancelable(true);
            // Back cancels the dialog, but this cancel listener is empty, so callers learn about
            // it only through their own dismiss handling.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            }); //设置dialog可以点回退（cancel）
            progressDialog.setCanceledOnTouchOutside(false); //设置点屏幕其它区域不cancel
            progressDialog.show();
            return progressDialog;
        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }
    }

    /**
     * 背景不变暗的加载效果
     */
    public static Dialog showLoadingDialogDim(Context context, String msg, boolean showIcon) {
        try {
            LogUtil.logDebug(TAG, "loadingDialog");
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.dialog_loading, null);
            ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img_loading);
            TextView tipTextView = (TextView) v.findViewById(R.id.msg);
            Animation rotaAnimation = AnimationUtils.loadAnimation(context, R.anim.ani_loading);
            spaceshipImage.setAnimation(rotaAnimation);
            if (msg == null) {
                tipTextView.setVisibility(View.GONE);
            } else if (!msg.equals("")) {
                tipTextView.setText(msg);
            }
            Dialog progressDialog;
            if (showIcon) {
                progressDialog = new Dialog(context, R.style.progressDialog);
            } else {
                progressDialog = new Dialog(context, R.style.CustomDialog);
            }
            progressDialog.setContentView(v);
            progressDialog.setCancelable(true);
            // A dim amount of 0 keeps the screen behind the spinner at full brightness.
            progressDialog.getWindow().setDimAmount(0.0f);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            }); //设置dialog可以点回退（cancel）
            progressDialog.setCanceledOnTouchOutside(false); //设置点屏幕其它区域不cancel
            progressDialog.show();
            return progressDialog;
        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }
    }

    /**
     * 灰色文字、背景不变暗的加载效果
     */
    public static Dialog showGrayLoadingDialog(Context context, String msg, boolean showIcon) {
        try {
            LogUtil.logDebug(TAG, "loadingDialog");
            LayoutInflater inflater = LayoutInflater.from(context);
            // Uses the gray layout with no rotation animation, and sets the message text to dark
            // gray.
            View v = inflater.inflate(R.layout.dialog_loading_geise, null);
            TextView tipTextView = (TextView) v.findViewById(R.id.msg);
            if (msg == null) {
                tipTextView.setVisibility(View.GONE);
            } else if (!msg.equals("")) {
                tipTextView.setText(msg);
            }
            tipTextView.setTextColor(Color.parseColor("#333333"));
            Dialog progressDialog;
            if (showIcon) {
                progressDialog = new Dialog(context, R.style.progressDialog);
            } else {
                progressDialog = new Dialog(context, R.style.CustomDialog);
            }
            progressDialog.setContentView(v);
            progressDialog.setCancelable(true);
            progressDialog.getWindow().setDimAmount(0.0f);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            return progressDialog;
        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }
    }


    private void openCityPicker(Activity activity, String sex, View view) {
        // Passes the page name under difang and the current city. setCityText is the method that
        // later updates the city.
        Intent intent = new Intent(activity, Home_CityActivity.class);
        intent.putExtra("difang", sex);
        intent.putExtra("city", city);
        activity.startActivity(intent);
    }

    String city;
    TextView cityView;
    /**
     * Written only by confirmFilter for 互动: 1 when rb1 is checked, otherwise 0.
     */
    String sortType = "1";

    private void applyFilter(String sex, int defaultAge_min, int defaultAge_max, Activity activity, RadioButton rb1, RadioButton rb2, New_SaiXuan saiXuan, TextView tv_agequjian, BidirectionalSeekBar bdsk_age, View view1) {
        // Resets each page differently. 首页 restores the user's own ages and the located city, or
        // empty without a location. 精选, 新人 and 互动 restore 18 to 70. 认证会员 and 寻缘卡 also clear the
        // city. 征婚墙 restores 18 to 70 and the opposite sex. 附近的人 restores the user's own ages.
        switch (sex) {
            case "首页":
                minAge = defaultAge_min;
                maxAge = defaultAge_max;
                if (CommParam.getInstance().getLocation() == null) {
                    city = "";
                } else
                    city = CommParam.getInstance().getLocation().getCity();
                break;
            case "精选":
            case "新人":
            case "互动":
                minAge = defaultMinAge;
                maxAge = defaultMaxAge;
                break;
            case "认证会员":
            case "寻缘卡":
                minAge = defaultMinAge;
                maxAge = defaultMaxAge;
                city = "";
                break;
            case "征婚墙":
                String oppositeSex = getOppositeSex(activity);
                switch (oppositeSex) {
                    case "":
                        rb2.setChecked(true);
                        break;
                    case "男":
                    case "女":
                        rb1.setChecked(true);
                        break;
                }
                saiXuan.setSex(oppositeSex);
                minAge = defaultMinAge;
                maxAge = defaultMaxAge;
                break;
            case "附近的人":
                minAge = defaultAge_min;
                maxAge = defaultAge_max;
                break;
        }
        updateAgeText(tv_agequjian);
        // Uses the seekBarWidth measured after layout. Before that measurement it is 0, and both
        // offsets come out as 0.
        bdsk_age.setkuangao((minAge - defaultMinAge) * seekBarWidth / (defaultMaxAge - defaultMinAge),
                (defaultMaxAge - maxAge) * seekBarWidth / (defaultMaxAge - defaultMinAge));
        // Reached only from the sheet's reset button, so cityView is still set here.
        cityView.setText("" + city);
    }

    int seekBarWidth;

    private void confirmFilter(String sex, Activity activity, RadioButton rb1, New_SaiXuan saiXuan, SingleCallback filterSingleCallback, Dialog dialog, View tv_queding) {
        switch (sex) {
            case "首页":
            case "附近的人":
                // 首页 and 附近的人 always limit the range to 20 years. Other pages treat the untouched
                // 18 to 70 range as no limit, so 18 to 70 passes on 精选 but is rejected on 首页.
                if (maxAge - minAge > 20) {
                    ToastUtils.show(activity, "年龄相差不能超过20岁");
                    return;
                }
                break;
            default:
                if (minAge != 18 || maxAge != 70) {
                    if (maxAge - minAge > 20) {
                        ToastUtils.show(activity, "年龄相差不能超过20岁");
                        return;
                    }
                }
                break;
        }
        String userSex = "";
        switch (sex) {
            case "首页":
            case "寻缘卡":
            case "认证会员":
                saiXuan.setCity("" + city);
                break;
            case "征婚墙":
                // Only a checked rb1 sets a sex, and it is read back from rb1's label. rb2 leaves
                // the value empty, matching its 男女不限 label.
                if (rb1.isChecked()) {
                    if (rb1.getText().equals("女士")) {
                        userSex = "女";
                    } else {
                        userSex = "男";
                    }
                }
                saiXuan.setSex(userSex);
                // The same value is also saved as zhqsex.
                SpUtils.put(activity, "zhqsex", userSex);
                break;
            case "互动":
                if (rb1.isChecked()) {
                    sortType = "1";
                } else {
                    sortType = "0";
                }
                saiXuan.setPaixu(sortType);
                break;
        }
        // The age range is written for every page. The same saiXuan object is then passed to the
        // callback, and the sheet closes.
        saiXuan.setAge_egt(minAge);
        saiXuan.setAge_elt(maxAge);
        filterSingleCallback.onResult(saiXuan);
        dialog.dismiss();
    }

    /**
     * The current filter range. It is overwritten from saiXuan when the sheet opens and from the
     * seek bar while it moves.
     */
    int minAge = 18;
    int maxAge = 70;
    /**
     * The bounds of the seek bar scale. 18 and 70 also mark the unrestricted range in
     * updateAgeText, confirmFilter and updateScreenIcon.
     */
    int defaultMinAge = 18;
    int defaultMaxAge = 70;

    private void updateAgeText(TextView tv_agequjian) {
        // Exactly 18 to 70 shows (不限). Anything else shows the range, so 25 and 40 give (25~40).
        if (minAge == 18 && maxAge == 70) {
            tv_agequjian.setText("(不限)");
        } else {
            tv_agequjian.setText("(" + minAge + "~" + maxAge + ")");
        }
    }

    /**
     * Recording state shared by showVoiceRecordDialog, its handler, its dismiss listener and
     * VoiceRecordClickListener. voiceSeconds counts the handler's ticks.
     */
    int voiceSeconds = 0;
    Timer timer;
    com.czt.mp3recorder.MP3Recorder recorder;
    int voiceState = 0;
    int voiceProgressA = 0;
    int voiceProgressB = 0;

    private boolean hasSentToday(Activity activity, String key) {
        // The stored value defaults to 0, so a key that was never written never matches today's
        // key.
        String s = SpUtils.get(activity, key, "0").toString();
        if (s.equals(getDateKey())) {
            return true;
        }
        return false;
    }

    private static String getDateKey() {
        // Joins the year, the month and the day without zero padding, as text. Calendar's month is
        // 0-based, so 1 is added first. Stored values count only on an exact text match.
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH) + 1;
        int day = instance.get(Calendar.DATE);
        return year + "" + month + "" + day;
    }

    public void setCityText(String city) {
        // The field is always updated. The label is updated only while the filter sheet is open
        // and cityView is set.
        this.city = city;
        if (cityView != null) {
            cityView.setText(city);
        }
    }

    public static void setScreenIcon(ImageView imageView, boolean b) {
        // true selects the _n icon and false selects the _s icon.
        if (b) {
            imageView.setImageResource(R.mipmap.common_icon_screen_n);
        } else {
            imageView.setImageResource(R.mipmap.common_icon_screen_s);
        }
    }

    public static void dismissSafely(Dialog currentDialog) {
        try {
            // Skips null dialogs and dialogs that are not showing, and swallows any exception from
            // dismiss, for example after the owning activity has gone.
            if (currentDialog != null && currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public static void updateScreenIcon(ImageView iv_filter, int minAge, int maxAge, boolean b) {
        // Only the full 18 to 70 range with b true gives the true icon. A narrowed range or b
        // false gives the other icon.
        if (minAge == 18 && maxAge == 70 && b) {
            setScreenIcon(iv_filter, true);
        } else {
            setScreenIcon(iv_filter, false);
        }
    }

    public void showConfirmDialog(Activity activity, String dialogTitle, String neutral, String cancel, String ok, String message, OnDialogChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
        Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        Window dialogWindow = dialog.getWindow();
        // Uses dialog_new with a visible title and two buttons that report 1 and 2 after
        // dismissing.
        dialogWindow.setContentView(R.layout.dialog_new);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        RelativeLayout tilte = (RelativeLayout) dialogWindow.findViewById(R.id.dialog_showtitle);
        TextView tv_dialog_title = (TextView) dialogWindow.findViewById(R.id.tv_dialog_showtitle);
        tilte.setVisibility(View.VISIBLE);
        tv_dialog_title.setText(dialogTitle);

        ((TextView) dialogWindow.findViewById(R.id.dialog_showmessage)).setText(message);
        TextView btn_neutral = (TextView) dialogWindow.findViewById(R.id.button1);
        btn_neutral.setText(neutral);
        TextView btn_cancel = (TextView) dialogWindow.findViewById(R.id.button2);
        btn_cancel.setText(cancel);

        btn_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyChoice(1);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                notifyChoice(2);
            }
        });

        // The dialog is shown only for a live activity. A call made while the activity is
        // finishing builds the dialog but never displays it.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 录制语音引导
     */
    public static void showGuideDialog(Activity activity) {
        Dialog dialog1 = new Dialog(activity, R.style.progressDialog1);
        Window dialogWindow = dialog1.getWindow();
        dialogWindow.setContentView(R.layout.activity_guide_luzhi);
        WindowManager.LayoutParams lp = dialog1.getWindow().getAttributes();
        // 设置宽度
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // The dialog fills the display. Back closes it, but an outside touch does not. The button
        // saves 1 under guide_luzhi before closing.
        lp.width = width;
        lp.height = height;
        dialog1.getWindow().setAttributes(lp);
        dialog1.setCancelable(true);
        dialog1.setCanceledOnTouchOutside(false);
        TextView zhidaoliao = (TextView) dialogWindow.findViewById(R.id.zhidaoliao);
        zhidaoliao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpUtils.put(activity, "guide_luzhi", "1");
                dialog1.dismiss();
            }
        });
        dialog1.show();
    }

    public static void openNotificationSettings(Activity activity) {
        Intent intent = new Intent();
        // Both branches use the app notification settings action. From Android O the package goes
        // in the platform extra; before O it goes in the app_package and app_uid extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        }
        // NEW_TASK is set, so the settings screen starts in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
