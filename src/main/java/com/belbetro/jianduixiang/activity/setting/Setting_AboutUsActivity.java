/*
 * Shows the app version and opens the privacy policy page in the shared web-view activity.
 */
package com.belbetro.jianduixiang.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.base.WebViewActivity;
import com.belbetro.jianduixiang.utils.ClipboardUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置：关于我们（版本号、隐私政策）
 */
@ContentView(R.layout.activity_aboutus)
public class Setting_AboutUsActivity extends BaseActivity {
    @ViewInject(R.id.tv_version)
    private TextView versionText;

    @Event(R.id.tv_privacy)
    private void openPrivacyPolicy(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("data", "隐私政策");
        // The URL is a relative path, and the page title is passed separately under "data".
        intent.putExtra("url", "/api.php/Global/article/id/16");
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("关于我们");
        // The version gets a V prefix, for example 1.2.0 is shown as V1.2.0.
        versionText.setText("V" + ClipboardUtils.getAppVersion(this));
    }
}
