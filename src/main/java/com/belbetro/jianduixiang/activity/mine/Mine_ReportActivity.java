/*
 * Collects a report about the user whose id arrives in the "uid" intent extra and posts it to the
 * report endpoint. Picking a radio option stores a fixed Chinese label in reportType. Tapping the
 * image opens the base class picker, whose result arrives in startCrop; there the picture is
 * compressed, uploaded at once, and its returned URL kept in imagePath. Submitting needs a chosen
 * reason, then sends the login code, target id, reason, trimmed description and, when present, the
 * image URL, and closes the page on a success reply.
 */
package com.belbetro.jianduixiang.activity.mine;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.base.PermissionsActivity;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.ImageUtils;
import com.belbetro.jianduixiang.utils.StringCallback;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.MutilRadioGroup;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 *@Description:举报
 */
@ContentView(R.layout.activity_report)
public class Mine_ReportActivity extends BaseActivity {

    @ViewInject(R.id.dadasdasas) //单选按钮
    private MutilRadioGroup radioGroup;

    @ViewInject(R.id.dasdsadas)
    private TextView reasonText;

    @ViewInject(R.id.et_content) //举报描述
    private EditText contentEdit;

    @ViewInject(R.id.iv_img) //添加图片
    private ImageView imageView;

    String userId, reportType;
    /**
     * The uploaded picture's URL; the "image" parameter is sent only once a picture is uploaded.
     */
    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("举报");
        // Read once here; submitReport sends it unchanged as the "uid" parameter.
        userId = getIntent().getStringExtra("uid");
        reasonText.setText(Html.fromHtml(getString(R.string.jubaoyuanyin)));
        GlideImageLoader.getInstance().loadRoundedResource(this, R.mipmap.photo_icon_add, imageView, 12);
        // reportType stays null until the first check, which is how submitReport tells that no
        // reason was picked; an id other than cb_1 to cb_6 keeps the previous value.
        radioGroup.setOnCheckedChangeListener(new MutilRadioGroup.OnCheckedListener() {
            @Override
            public void onCheckedChanged(MutilRadioGroup radioGroup, int checkId) {
                switch (checkId) {
                    case R.id.cb_1:
                        reportType = "色情低俗";
                        break;
                    case R.id.cb_2:
                        reportType = "广告欺诈";
                        break;
                    case R.id.cb_3:
                        reportType = "机器式聊天";
                        break;
                    case R.id.cb_4:
                        reportType = "违法涉政";
                        break;
                    case R.id.cb_5:
                        reportType = "谩骂攻击";
                        break;
                    case R.id.cb_6:
                        reportType = "其他";
                        break;
                }
            }
        });
    }

    @Override
    protected void startCrop(Uri uri) {
        // Receives the picked image's Uri; a compressed copy is uploaded instead of the original,
        // and a null or missing file only shows a failure toast and leaves imagePath as it was.
        File file = ImageUtils.getCompressedFile(activity, uri, 300);
        if (file != null && file.exists()) {
            UserApi.uploadImage(activity, file, "举报图片", "report", true, new StringCallback() {
                @Override
                public void onString(String value) {
                    // Only a successful upload replaces imagePath and the preview, so picking
                    // another picture overwrites the earlier URL.
                    imagePath = value;
                    GlideImageLoader.getInstance().loadRoundedUrl(Mine_ReportActivity.this, value, imageView, 12);
                }
            });
        } else {
            ToastUtils.show(activity, "图片处理失败");
        }
    }

    @Event(R.id.iv_img)//添加图片
    private void onImageClick(View view) {
        launchAvatarPicker();
    }

    @Event(R.id.dispatch)
    private void onBackClick(View view) {//返回
        backPage();
    }

    @Event(R.id.btn_jubao)//举报提交
    private void onSubmitClick(View view) {
        submitReport();
    }

    //举报提交
    private void submitReport() {
        // The reason is the only required field; an empty description is still sent as "content".
        if (PermissionsActivity.isEmptyString(reportType)) {
            ToastUtils.show(this, "请选择举报理由");
            return;
        }

        String content = contentEdit.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("uid", userId);
        params.put("report_type", reportType);
        params.put("content", content);
        if (imagePath != null && !imagePath.equals("")) {
            params.put("image", imagePath);
        }

        new HttpRequest(this, "https://app.example/api.php/user/report", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // what == 0 counts as success; any other result leaves the page open with the
                // description and picture intact.
                if (msg.what == 0) {
                    ToastUtils.show(Mine_ReportActivity.this, "举报成功");
                    closePage();
                }
            }
        });
    }
}
