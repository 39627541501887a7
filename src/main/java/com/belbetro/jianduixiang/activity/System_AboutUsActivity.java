/*
 * Shows the about page with a fixed title, the app version prefixed with "V", slide-back
 * navigation and a privacy-policy link.
 */
package com.belbetro.jianduixiang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.util.ScreenUtil2;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_aboutus)
public class System_AboutUsActivity extends BaseActivity {
    @ViewInject(R.id.tv_version)
    TextView versionText;
    @Event(R.id.tv_privacy)
    private void openPrivacyPolicy(View view){
        // WebViewActivity gets the page title under "data" and a site-relative path under "url".
        Intent intent=new Intent(this, WebViewActivity.class);
        intent.putExtra("data","隐私政策");
        String page="/api.php/Global/article/id/16";
        intent.putExtra("url",page);
        startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("关于我们");
        versionText.setText("V"+ScreenUtil2.getVersionName(this));
        //开启滑动返回
        enableSlideBack();
    }

}
