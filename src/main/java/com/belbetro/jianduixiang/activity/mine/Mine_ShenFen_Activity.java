/*
 * Shows the signed-in user's three verification states (real-name, video and WeChat) and starts
 * each flow. updateVerifyViews reads the cached user info into resourceInfo and redraws the labels
 * and click handlers; it runs on create and again on the "login_suc" event. Work that finishes
 * elsewhere comes back through EventBus subscribers and the handler. The identity dialog submits
 * through UserApi, and completion arrives as "tag_refresh_source". Recording or picking a video
 * leads to an upload whose progress arrives as "TAG_VIDEO_UPLOADEEND". requestRenZheng separately
 * fills the flipper with sample profiles.
 */
package com.belbetro.jianduixiang.activity.mine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.chat.MessageSystemActivity;
import com.belbetro.jianduixiang.activity.setting.Setting_HelpActivity;
import com.belbetro.jianduixiang.db.ChatToUserRecorderDao;
import com.belbetro.jianduixiang.entity.RenZheng;
import com.belbetro.jianduixiang.entity.Resources;
import com.belbetro.jianduixiang.utils.AliyunVideoUtils;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.HuoyueHelper;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 *@Description:个人中心 身份认证
 */
@ContentView(R.layout.activity_publish_resource)
public class Mine_ShenFen_Activity extends BaseActivity {

    @ViewInject(R.id.ll_shimingrenzheng)
    private LinearLayout realNameLayout;//实名认证
    @ViewInject(R.id.tv_state)
    private TextView stateText;//实名认证状态
    @ViewInject(R.id.ll_shipingrenzheng)
    private LinearLayout videoLayout;//视频认证
    @ViewInject(R.id.sp_state)
    private TextView videoStateText;//视频认证状态
    @ViewInject(R.id.ll_weixinrenzheng)
    private LinearLayout weixinLayout;//微信认证
    @ViewInject(R.id.wx_state)
    private TextView wxStateText;//微信认证状态

    @ViewInject(R.id.tv_renzheng)
    private TextView tipText;//认证权益提示
    @ViewInject(R.id.ll_renzheng)
    private ViewFlipper renZhengFlipper;//viewFlipper

    @ViewInject(R.id.toolbar)
    private View toolbarView;//top layout
    @ViewInject(R.id.bt_notip)
    private CheckBox notipCheckBox;//不再提醒

    /**
     * Snapshot of the user's resources taken by updateVerifyViews; onCardClick reads it and does
     * nothing while it is null.
     */
    Resources resourceInfo;
    /**
     * The identity dialog hands this over so onRefreshSource can dismiss it once the submission is
     * confirmed.
     */
    public Dialog progressDialog;//实名认证dialog
    /**
     * Set by onRefreshSource; requestCardStatus closes the page only when it is true.
     */
    boolean reviewSubmitted = false;
    boolean videoUploaded = false;

    @Subscriber(tag = "login_suc")
    private void onLoginSuccess(String tag) {// 登陆成功监听
        updateVerifyViews();
    }

    @Subscriber(tag = "TAG_VIDEO_COPY")
    private void onVideoCopied(String directoryName) { // 视频拷贝完成监听
        // Only a copy started with this page's name "认证中心" (see onPermissionGranted) opens the
        // recorder; completions carrying other names are ignored.
        if (directoryName.equals("认证中心")) {
            AliyunVideoUtils.startAliyunRecorder(this, 5, 7);
        }
    }

    @Subscriber(tag = "TAG_VIDEO_UPLOADEEND")
    private void onVideoUploadProgress(int progress) { // 上传进度监听
        // The value is a percentage while uploading, and 101 and 102 mark completion and failure,
        // so they must stay outside 0 to 100. Example: 45 shows "上传进度 45%" and locks the row, 102
        // unlocks it for a retry, and 101 keeps it locked and hands off to handler message 3.
        switch (progress) {
            case 102:
                handler.sendEmptyMessage(4);//上传失败
                videoLayout.setClickable(true);
                break;
            case 101:
                // Tells other listeners that the video verification changed, before the handler
                // updates this page.
                EventBus.getDefault().post("视频", "TAG_RENGZHENGSHUAXIN");
                handler.sendEmptyMessage(3);//上传完成
                break;
            default:
                videoLayout.setClickable(false);
                videoStateText.setText(("上传进度 " + progress + "%"));
                break;
        }
    }

    /**
     * Created during construction, so it runs on the main thread. Message 0 opens the real-name
     * dialog; 3 and 4 report the video upload result.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    new DialogHelper(activity).showIdentityDialog(activity, new DialogHelper.OnRealNameListener() {
                        @Override
                        public void onRealName(String name, String idCard, int verifyType, Dialog loadingDialog) {
                            progressDialog = loadingDialog;
                            // verifyType 2 需要安装微信
                            if (verifyType == 2 && !isWeChatAvailable()) {
                                ToastUtils.show(activity, "检测到您尚未安装微信，请确认后再试");
                            } else {
                                UserApi.submitIdentity(activity, name, idCard, verifyType);
                            }
                        }
                    });
                    break;
                case 3:
                    Toast.makeText(activity, "上传成功,审核成功后将会自动刷新或展示", Toast.LENGTH_LONG).show();//上传成功
                    // Marks the cached video state as "0" (under review), so a later
                    // updateVerifyViews shows 审核中 and onCardClick ignores taps until the server
                    // state changes.
                    getUserInfo().getResources().setCard_car("0");
                    videoStateText.setText("审核中");//视频状态
                    videoStateText.setBackgroundColor(Color.parseColor("#00000000"));
                    videoStateText.setTextColor(Color.parseColor("#999999"));
                    videoUploaded = true;
                    // The card endpoint's reply closes the page only if a real-name submission
                    // also happened while this page was open.
                    requestCardStatus();
                    break;
                case 4:
                    Toast.makeText(activity, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();//上传失败
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        applyStatusBarPadding(toolbarView, 1);
        setLightStatusBar(true);
        titleText.setText("认证中心");
        updateVerifyViews();//更新验证视图
        // The "notip" extra shows the do-not-remind box. Its stored value is "1" for checked and
        // "2" for unchecked; anything else, including no stored value, counts as unchecked.
        if (getIntent().hasExtra("notip")) {
            notipCheckBox.setVisibility(View.VISIBLE);
            String str_notip = SpUtils.get(this, "notip", "").toString();
            if (str_notip != null && str_notip.equals("1")) {
                notipCheckBox.setChecked(true);
            } else {
                notipCheckBox.setChecked(false);
            }
        } else {
            notipCheckBox.setVisibility(View.GONE);
        }
        // The listener is attached after the initial setChecked above, so restoring a stored "1"
        // does not close the page; only a later tap that checks the box saves "1" and leaves.
        notipCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    SpUtils.put(activity, "notip", "1");
                    closePage();
                } else {
                    SpUtils.put(activity, "notip", "2");
                }
            }
        });

        // The WeChat row is hidden when WeChat is not available on the device.
        if (!isWeChatAvailable()) {
            weixinLayout.setVisibility(View.GONE);
        } else {
            weixinLayout.setVisibility(View.VISIBLE);
        }
        requestRenZheng();
    }

    // 返回
    @Event(2131296772)
    private void onBackClick(View v) {
        closePage();
    }

    // 帮助
    @Event(2131296905)
    private void onHelpClick(View v) {
        openActivity(Setting_HelpActivity.class);
    }

    // 拿取认证小姐姐头像
    void requestRenZheng() {
        RequestParams params = new RequestParams();
        params.add("ucode", getUcode2());
        new HttpRequest(this, "https://app.example/api.php/community/renzheng", params,
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(Message msg) {
                        // The profile list is built only from a success reply with non-empty data;
                        // Gson maps the JSON array to RenZheng entries.
                        if (msg.what == 0) {
                            String data = msg.getData().getString("data");
                            if (data != null && !data.equals("")) {
                                ArrayList<RenZheng> renZhengArrayList = new Gson().fromJson(data, new TypeToken<ArrayList<RenZheng>>() {
                                }.getType());
                                LogUtil.logDebug("renZheng", "renZheng=" + renZhengArrayList.size());
                                addRenZhengViews(renZhengArrayList);
                            }
                        }
                    }
                });
    }

    //展示小姐姐头像，最多5个
    private void addRenZhengViews(ArrayList<RenZheng> renZhengArrayList) {
        // Stops early when the list is shorter than five; each entry is inflated without a parent
        // and added to the flipper in list order.
        for (int i = 0; i < 5 && i < renZhengArrayList.size(); i++) {
            RenZheng renZheng = renZhengArrayList.get(i);
            LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
            View view = mInflater.inflate(R.layout.activity_publish_renzheng, null);
            TextView name = (TextView) view.findViewById(R.id.tv_name);
            name.setText(renZheng.getText());
            ImageView avatar = (ImageView) view.findViewById(R.id.iv_img);
            GlideImageLoader.getInstance().loadImageCropped(activity, renZheng.getHead_img(), avatar);
            renZhengFlipper.addView(view);
        }
    }

    // 视频认证：审核中不可操作
    @Event(2131297093)
    private void onCardClick(View view) {
        if (resourceInfo == null) {
            return;
        }
        // Concatenation turns a null card value into "null", which passes this check. Only "0",
        // the under-review state set by updateVerifyViews and handler message 3, blocks a new
        // upload.
        String videoStatus = "" + resourceInfo.getCard_car();
        if (videoStatus == null || videoStatus.equals("0")) {
            return;
        }
        new DialogHelper(activity);
        DialogHelper.showMediaPicker(activity, new DialogHelper.OnDialogChoiceListener() {
            @Override
            public void onChoice(int id) {
                // Choice 1 picks an existing video, whose path comes back in onImagePathPicked.
                // Choice 2 asks for permissions with request code 31; onPermissionGranted then
                // copies files, and recording starts in onVideoCopied.
                switch (id) {
                    case 1:
                        launchVideoPicker();
                        break;
                    case 2:
                        requestPermissionsWithRationale(AppState.PERMISSIONS, 31);
                        break;
                }
            }
        });
    }

    //实名认证
    @Subscriber(tag = "tag_refresh_source")
    private void onRefreshSource(String source) {
        // Fires after a real-name submission; the loading dialog from the identity dialog is
        // closed first if it is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        EventBus.getDefault().post("身份", "TAG_RENGZHENGSHUAXIN");
        stateText.setText("审核中"); //实名认证状态
        // Disabling the row and setting reviewSubmitted mark the real-name request as pending for
        // the rest of this page's life.
        realNameLayout.setEnabled(false);
        reviewSubmitted = true;

        // After 500 ms this opens the system messages screen and resets to zero the current user's
        // unread counters for chat_to_uid 0. It then posts "TAG_XIANSHINUMBER" and closes this
        // page.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openActivity(MessageSystemActivity.class);
                new ChatToUserRecorderDao(activity).execSql("update t_chatToUserRecorder set num = 0,new_num = 0 where belong_uid = ? and chat_to_uid = 0", new String[]{getUserInfo().getUid()});
                EventBus.getDefault().post("", "TAG_XIANSHINUMBER");
                closePage();
            }
        }, 500);
    }

    //审核认证
    private void requestCardStatus() {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        new HttpRequest(this, "https://app.example/api.php/Emotion/card",
                params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    Bundle data = msg.getData();
                    String result = data.getString("data");
                    LogUtil.logDebug("card", "data card=" + result);
                    // The response body is only logged; the page is closed here only if a
                    // real-name submission was also made.
                    if (reviewSubmitted) {
                        closePage();
                    }
                }
            }
        });
    }

    //取消认证
    private void requestCancelExplain() {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        new HttpRequest(this, "https://app.example/api.php/userinfo/cancelExplain",
                params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    // Success refreshes the user info through UserApi instead of redrawing the
                    // views here.
                    UserApi.refreshUserInfo(activity);
                }
            }
        });
    }

    //更新三个认证views
    private void updateVerifyViews() {
        // Only the cached user info is read and nothing here contacts the server, so the labels
        // reflect the last refresh.
        resourceInfo = getUserInfo().getResources();
        if (resourceInfo != null) {
            if (resourceInfo.getSex().equals("女")) {
                tipText.setText("点亮认证标识+专区推荐+附近置顶1天");
            } else {
                tipText.setText("点亮认证标识+专区推荐");
            }
            String realNameStatus = resourceInfo.getExamine();//实名认证审核
            // Examine "1" shows 审核中 with a handler that does nothing. "2" offers cancellation
            // behind a confirmation dialog. Any other value shows 去认证, which sends handler message
            // 0.
            switch (realNameStatus) {
                case "1":
                    stateText.setText("审核中");
                    stateText.setTextColor(Color.parseColor("#999999"));
                    stateText.setBackgroundColor(Color.parseColor("#00000000"));
                    realNameLayout.setOnClickListener(Mine_ShenFen_Activity::onReviewingClick);
                    break;
                case "2":
                    stateText.setText("点击撤销");
                    stateText.setTextColor(Color.parseColor("#999999"));
                    stateText.setBackgroundColor(Color.parseColor("#00000000"));
                    realNameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new DialogHelper(activity).showThreeButtonDialog(2, null, "取消", "撤销", null,
                                    "是否撤销您的实名认证？撤销后您将失去实名认证标签，不可恢复", new DialogHelper.OnDialogChoiceListener() {
                                        @Override
                                        public void onChoice(int id) {
                                            // Button 2 is 撤销; any other choice closes without a
                                            // request.
                                            if (id == 2) {
                                                requestCancelExplain();
                                            }
                                        }
                                    });
                        }
                    });
                    break;
                default:
                    stateText.setText("去认证");
                    stateText.setBackgroundResource(R.drawable.shape_circle_nomal_button);
                    stateText.setTextColor(Color.parseColor("#ffffff"));
                    realNameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handler.sendEmptyMessage(0);
                        }
                    });
                    break;
            }

            // A card value of "0" means under review and makes the row unclickable. "1" offers
            // 点击更换. Anything else, including "null" from a missing value, shows 去认证.
            String videoStatus = "" + resourceInfo.getCard_car();//视频认证审核
            if (videoStatus == null) {
                videoStatus = "";
            }
            switch (videoStatus) {
                case "0": {//审核中
                    videoLayout.setClickable(false);
                    videoStateText.setText("审核中");
                    videoStateText.setBackgroundColor(Color.parseColor("#00000000"));
                    videoStateText.setTextColor(Color.parseColor("#999999"));
                    break;
                }
                case "1": {//点击更换
                    videoLayout.setClickable(true);
                    videoStateText.setBackgroundColor(Color.parseColor("#00000000"));
                    videoStateText.setTextColor(Color.parseColor("#999999"));
                    videoStateText.setText("点击更换");
                    break;
                }
                default: {//去认证
                    videoLayout.setClickable(true);
                    videoStateText.setBackgroundResource(R.drawable.shape_circle_nomal_button);
                    videoStateText.setTextColor(Color.parseColor("#ffffff"));
                    videoStateText.setText("去认证");
                    break;
                }
            }
        }

        // The WeChat state is drawn even when resourceInfo is null. "1" shows 已认证 and installs an
        // empty handler, so a 去认证 handler from an earlier refresh stops firing.
        String wxStatus = getUserInfo().getWx_fixed();//微信认证审核
        if (wxStatus != null && wxStatus.equals("1")) {//已认证
            wxStateText.setText("已认证");
            wxStateText.setBackgroundColor(Color.parseColor("#00000000"));
            wxStateText.setTextColor(Color.parseColor("#999999"));
            weixinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {//去认证
            wxStateText.setText("去认证");
            weixinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // WeChat availability is checked again at tap time, and the auth request is
                    // sent only when WeChat is available.
                    if (!isWeChatAvailable()) {
                        ToastUtils.show(activity, "检测到您尚未安装微信，请确认后再试");
                    } else {
                        sendWeChatAuthRequest();
                    }
                }
            });
        }
    }

    private static void onReviewingClick(View view) {
    }

    @Override
    protected void onImagePathPicked(String imagePath) {
        LogUtil.logDebug("shipingshangchaun", "videopath=" + imagePath);
        AliyunVideoUtils.requestUploadAuth(activity, imagePath, true);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        switch (requestCode) {
            case 31:
                // Request code 31 comes from onCardClick. The copy finishes with a
                // "TAG_VIDEO_COPY" event carrying "认证中心", which opens the recorder.
                AliyunVideoUtils.copyFilesAsync(this, "认证中心");
                break;
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logDebug("shipingshangchaun", "222222222222222222222222222222222");
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result reaches HuoyueHelper with this page's name, after the base class
        // has handled it.
        HuoyueHelper huoyueHelper = new HuoyueHelper(this);
        huoyueHelper.handleActivityResult(requestCode, resultCode, data, "认证中心");
    }
}
