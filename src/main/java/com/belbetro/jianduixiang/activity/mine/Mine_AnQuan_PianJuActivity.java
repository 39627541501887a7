/*
 * Shows one image at full screen width from the "url" extra, with its height derived from width
 * and height query parameters in that URL so the aspect ratio is kept.
 */
package com.belbetro.jianduixiang.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.utils.CRequest;
import com.belbetro.jianduixiang.utils.GlideImageLoader;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mine_pianju)
public class Mine_AnQuan_PianJuActivity extends BaseActivity {

    @ViewInject(R.id.haoping)
    private ImageView haoping;
    @ViewInject(R.id.ib_back)
    private FrameLayout ib_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        setLightStatusBar(true);
        applyStatusBarPadding(ib_back, 2);

        // The caller must pass "url"; a missing extra is null and the contains check throws.
        String url = getIntent().getStringExtra("url");
        // The defaults of 1 and 1 give a square image when the URL carries no size.
        int W = 1, H = 1;
        if (url.contains("?") && url.contains("width") && url.contains("height")) {
            Map<String, String> map = CRequest.URLRequest(url);
            String width_str = map.get("width");
            String height_str = map.get("height");
            // Both parsed values must be decimal integers; otherwise Integer.valueOf throws
            // NumberFormatException.
            W = Integer.valueOf(width_str);
            H = Integer.valueOf(height_str);
        }

        // The height is scaled from the screen width to keep the aspect ratio; for example, with
        // width=600, height=900 and a 1080 px wide screen, the height is 1080 * 900 / 600 = 1620 px. A
        // width of 0 throws ArithmeticException.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenWidth * H / W);
        haoping.setLayoutParams(params);
        GlideImageLoader.getInstance().loadImageWithPlaceholder(this, url, haoping);
    }

    @Event(R.id.ib_back)
    private void onBackClick(View view) {
        exitWithAnimation();
    }
}
