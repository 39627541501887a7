/*
 * Runs the verification screen with three rows: real-name identity, short video and WeChat
 * binding. refreshVerificationState reads the current user's resources and WeChat flag, then sets
 * each row's text, arrow and click action. Identity goes from handler message 0 to an input
 * dialog, then to submitIdentity. Video goes from recordVideo through the permission grant and the
 * recorder to onActivityResult's upload, and progress comes back through the TAG_VIDEO_UPLOADEEND
 * event. The shared flags identityUploaded and videoUploaded close the screen once both
 * submissions are done, whichever finishes second.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.Resources;
import com.belbetro.jianduixiang.util.AppConfig;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.SpUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.util.UserUtil;
import com.belbetro.jianduixiang.util.VideoRecordUtil;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_publish_resource)
public class Publish_ShenFen_Activity extends BaseActivity {
    /**
     * Injected from the layout by the xUtils annotation, so these views are only usable after
     * super.onCreate has set the content view.
     */
    @ViewInject(R.id.ll_weixinrenzheng)
    private LinearLayout weixinAuthLayout;
    @ViewInject(R.id.ll_shipingrenzheng)
    private LinearLayout videoAuthLayout;
    @ViewInject(R.id.iv_jump_wx)
    private ImageView wxJumpIcon;
    @ViewInject(R.id.sp_state)
    private TextView videoStateView;
    @ViewInject(R.id.wx_state)
    private TextView wxStateView;
    /**
     * Snapshot of the user's resources taken by the latest refreshVerificationState call.
     */
    Resources resources;
    /**
     * Dialog handed back by the identity input callback, kept so onRefreshSource can close it when
     * the server confirms.
     */
    public Dialog progressDialog;
    @ViewInject(R.id.bt_notip)
    private CheckBox noTipCheck;
    @ViewInject(R.id.jiantou)
    private ImageView arrowView;//实名认证模块
    @ViewInject(R.id.jiantou1)
    private ImageView videoArrowView;//视频认证
    @ViewInject(R.id.tv_state)
    private TextView identityStateView;
    @ViewInject(R.id.ll_shimingrenzheng)
    private LinearLayout identityLayout;
    @ViewInject(R.id.ll_shili)
    private LinearLayout shiliLayout;

    /**
     * A login event can change the user object, so every row is rebuilt from it.
     */
    @Subscriber(tag = "login_suc")
    private void onLoginSuccess(String param) {
        refreshVerificationState();
    }

    /**
     * Any value other than 101 or 102 is shown as upload progress, and the video row is disabled
     * so a second recording cannot start meanwhile. Only 102 re-enables the row here; 101 leaves
     * it disabled.
     */
    @Subscriber(tag = "TAG_VIDEO_UPLOADEEND")
    private void onVideoUploadProgress(int progress) {
        switch (progress) {
            case 101://上传成功
                handler.sendEmptyMessage(3);
                break;
            case 102://上传失败
                handler.sendEmptyMessage(4);
                videoAuthLayout.setEnabled(true);
                break;
            default:
                videoAuthLayout.setEnabled(false);
                videoStateView.setText("上传进度 " + progress + "/%");
                break;
        }
    }
    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on the main thread and the views can be touched safely. Codes: 0 opens the identity
     * dialog, 3 handles video success, 4 handles video failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://实名认证
                    new DialogUtil(Publish_ShenFen_Activity.this).showIdentityInputDialog(new DialogUtil.OnIdentityInputListener() {
                        @Override
                        public void onIdentityInput(String realName, String idNumber, Dialog dialog1) {
                            progressDialog = dialog1;
                            submitIdentity(realName, idNumber);
                        }
                    });
                    break;
                case 3://视频上传成功
                    Toast.makeText(Publish_ShenFen_Activity.this, "上传成功,审核成功后将会自动刷新或展示", Toast.LENGTH_LONG).show();
                    // Setting card_car to "0" locally makes a later refreshVerificationState show
                    // the video row as under review without waiting for the server.
                    getUser2().getResources().setCard_car("0");
                    videoStateView.setText("上传成功，等待审核");
                    videoUploaded = true;
                    // refreshCardStatus closes the screen when the identity was also uploaded, so
                    // it must run after videoUploaded is set.
                    refreshCardStatus();
                    break;
                case 4://视频上传失败
                    Toast.makeText(Publish_ShenFen_Activity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Only response code 0 refreshes the stored user info; every other code is ignored without
     * feedback.
     */
    private void cancelIdentity() {//撤销身份认证
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        new HttpRequest(Publish_ShenFen_Activity.this, "http://www.server.example/api.php/userinfo/cancelExplain", params,Boolean.FALSE, null, null, Boolean.TRUE, Boolean.FALSE, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                switch (msg.what) {
                    case 0:
                        UserUtil.refreshUserInfo(Publish_ShenFen_Activity.this.getApplicationContext());
                        break;
                    default:
                        break;
                }
            }
        });
    }
    private void recordVideo() {//录制视频
        // Stored in a static AppConfig field before the permission request, so it is already set
        // when the recorder starts.
        AppConfig.videoPromptText = "大家好,我叫___,年龄___,来自____。";
        // Request code 14 must match the case in onPermissionGranted, or recording never starts.
        checkAndRequestPermissions(AppConfig.videoPermissions, 14);
    }
    @Override
    public void onPermissionGranted(int requestcode) {
        super.onPermissionGranted(requestcode);
        switch (requestcode) {
            case 14://录视频
                // Recording starts only from here, after permissions are granted; the recorder
                // result returns through onActivityResult.
                VideoRecordUtil.startRecord(this, 5, 7);
                break;
        }
    }
    /**
     * identityUploaded is set by onRefreshSource and videoUploaded by handler message 3. Each path
     * checks the other flag to decide whether to finish.
     */
    boolean identityUploaded = false;
    boolean videoUploaded = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are dropped. Upload starts only for request 2001 with RESULT_OK,
        // non-null data and result_type 4002, using the output_path extra as the file.
        if (resultCode != RESULT_CANCELED) {
            LogUtil.debug("resultcode", "resultcode=" + resultCode);
            switch (requestCode) {
                case 2001://视频录制
                    LogUtil.debug("resultcode", "2001");
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            int result = data.getIntExtra("result_type", 0);
                            if (result == 4002) {
                                LogUtil.debug("shipingshangchaun", "直接录制完成时调用");
                                VideoRecordUtil.uploadVideo(this, data.getStringExtra("output_path"), true);
                            }
                        }
                    }
                    break;
            }
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The recorder helper is initialised before any row can trigger recording.
        VideoRecordUtil.init(this);
        try {
            titleView.setText("认证中心");
            refreshVerificationState();
            // The opt-out checkbox appears only when the caller passes the notip extra. A stored
            // "1" checks it; anything else, including the default "", leaves it unchecked.
            if(getIntent().hasExtra("notip")){
                noTipCheck.setVisibility(View.VISIBLE);

                String b=SpUtil.get(Publish_ShenFen_Activity.this,"notip","").toString();
                if(b!=null&&b.equals("1")){
                    noTipCheck.setChecked(true);
                }else{
                    noTipCheck.setChecked(false);
                }
            }else{
                noTipCheck.setVisibility(View.GONE);
            }

            // The listener is attached after setChecked, so restoring the saved state does not
            // write the preference or close the screen.
            noTipCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b){
                        SpUtil.put(Publish_ShenFen_Activity.this,"notip","1");
                        // Checking the box saves "1" and leaves at once; unchecking saves "2" and
                        // stays.
                        finishWithAnimation();
                    }else{
                        SpUtil.put(Publish_ShenFen_Activity.this,"notip","2");
                    }
                }
            });
        } catch (Exception e) {
            e.getStackTrace();
        }
        enableSlideBack();
    }

    // 刷新认证状态
    private void refreshVerificationState() {
        // When resources is null, the identity and video rows keep their layout defaults and only
        // the WeChat row below is updated.
        resources = getUser2().getResources();
        LogUtil.debug("shenfen1","resources="+resources);
        if (resources != null) {
            //身份认证
            String s = resources.getExamine();
            LogUtil.debug("shenfen1","examine="+s);
            // The default case covers every value except "1" and "2". For example, "0" shows the
            // input prompt and wires the row to handler message 0.
            switch (s) {
                default://未申请未认证
                    arrowView.setVisibility(View.VISIBLE);
                    identityStateView.setText("输入身份证信息");
                    identityLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            handler.sendEmptyMessage(0);
                        }
                    });
                    break;
                // No click listener is set in the under-review case, and the hidden arrow marks
                // the row as having no action.
                case "1"://审核中
                    identityStateView.setText("审核中");
                    arrowView.setVisibility(View.INVISIBLE);
                    break;
                case "2"://已认证
                    identityStateView.setText("已认证，点击撤销");
                    arrowView.setVisibility(View.VISIBLE);
                    identityLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Only callback type 2 leads to cancelIdentity; any other type closes
                            // the dialog with no request.
                            new DialogUtil(Publish_ShenFen_Activity.this).showConfirmDialog(2,
                                    null, "取消", "撤销",null,"是否撤销您的实名认证？撤销后您将失去实名认证标签，不可恢复", new DialogUtil.DialogClickListener() {
                                        @Override
                                        public void onDialogClick(int type) {
                                            switch (type) {
                                                case 2:
                                                    cancelIdentity();
                                                    break;
                                            }
                                        }
                                    });
                        }
                    });
                    break;
            }
            //视频认证
            String card_car = resources.getCard_car() + "";

            if (card_car != null) {
                LogUtil.debug("card_work","card_car="+card_car);
                switch (card_car) {
                    case "0"://审核中
                        videoStateView.setText("审核中");
                        videoArrowView.setVisibility(View.INVISIBLE);
                        break;
                    case "1"://已认证
                        videoStateView.setText("已认证，点击更换。");
                        videoArrowView.setVisibility(View.VISIBLE);
                        videoAuthLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                recordVideo();
                            }
                        });
                        break;
                    default://去认证
                        videoStateView.setText("拍摄短视频");
                        videoArrowView.setVisibility(View.VISIBLE);
                        videoAuthLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                recordVideo();
                            }
                        });
                        break;
                }
            }
        }
        //微信认证
        String wxAuth = getUser2().getWx_fixed();
        if (wxAuth != null && wxAuth.equals("1")) {
            wxJumpIcon.setVisibility(View.INVISIBLE);
            wxStateView.setText("已绑定");
            // An empty listener replaces any earlier one, so tapping a bound row does nothing.
            weixinAuthLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            wxJumpIcon.setVisibility(View.VISIBLE);
            wxStateView.setText("未绑定");
            weixinAuthLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LogUtil.debug("weixin","授权");
                    // The installation is checked first, so the auth request is only sent when the
                    // app is present; otherwise a toast explains why nothing happened.
                    if (!isWeixinInstalled()){
                        ToastUtil.show(Publish_ShenFen_Activity.this, "检测到您尚未安装微信，请确认后再试");
                    }
                    else{
                        sendWeixinAuthRequest();
                    }
                }
            });
        }
    }
    /**
     * Sends the ID number as userid and the name as username. If the reply's inner data carries an
     * order_num, OpenPayActivity opens with the order number as "data" and the money as "data1",
     * using request code 1. A successful identity submission is reported separately through the
     * tag_refresh_source event.
     */
    private void submitIdentity(final String realName, String idNumber) {
        final Dialog loadingDialog = DialogUtil.showLoadingDialog(this,null,false);
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("userid", idNumber);
        params.put("username", realName);
        new HttpRequest(this, "http://www.server.example/api.php/Regist/identity",params,Boolean.FALSE, null, null, Boolean.TRUE, Boolean.TRUE, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                try {
                    // The loading dialog is closed before the reply is examined, so it disappears
                    // on every outcome, including early returns.
                    loadingDialog.dismiss();
                } catch (Exception e) {
                }
                switch (msg.what) {
                    case 0:
                        String datastring;
                        Bundle b = msg.getData();
                        datastring = b.getString("data");
                        LogUtil.debug("fabu", "datastring1=" + datastring);
                        // An empty or missing body ends the callback silently with no toast.
                        if (datastring == null || datastring.equals("")) {
                            return;
                        } else {
                            try {
                                JSONObject jsonobject = new JSONObject(datastring);
                                if (jsonobject.has("data")) {
                                    String datastring2 = jsonobject.getString("data");
                                    LogUtil.debug("fabu", "data=" + datastring2);
                                    // The raw string is searched for order_num before it is parsed
                                    // as an object, so a reply without it never opens payment.
                                    // Parse errors are swallowed.
                                    if (datastring2.contains("order_num")) {
                                        JSONObject jsonobject2 = new JSONObject(datastring2);
                                        String order_num = jsonobject2.getString("order_num");
                                        Bundle mBundle = new Bundle();
                                        mBundle.putString("data", order_num);
                                        mBundle.putString("data1", jsonobject2.getString("money"));
                                        launchActivityForResultWithBundle(OpenPayActivity.class, mBundle,1);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        break;
                }
            }
        });
    }
    /**
     * The reply body is only logged. Its one effect is closing the screen when identityUploaded is
     * already true, which pairs with the videoUploaded check in onRefreshSource.
     */
    private void refreshCardStatus() {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        new HttpRequest(this, "http://www.server.example/api.php/Emotion/card",params,Boolean.FALSE, null, null, Boolean.TRUE, Boolean.FALSE, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                switch (msg.what) {
                    case 0:
                        Bundle b = msg.getData();
                        String datastring = b.getString("data");
                        LogUtil.debug("card", "data card=" + datastring);
                        if (identityUploaded) {
                            finishWithAnimation();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Subscriber(tag = "tag_refresh_source")
    private void onRefreshSource(String desc) {
        // The dialog may be null when this event arrives without the input dialog having been
        // used, hence the null and isShowing guard.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        identityStateView.setText("上传成功，等待审核");
        identityLayout.setEnabled(false);
        identityUploaded = true;
        // The identity row is disabled and flagged first, so the screen closes here only if the
        // video finished earlier. User info is refreshed in both cases.
        if (videoUploaded) {
            finishWithAnimation();
        }
        UserUtil.refreshUserInfo(Publish_ShenFen_Activity.this.getApplicationContext());
    }

}
