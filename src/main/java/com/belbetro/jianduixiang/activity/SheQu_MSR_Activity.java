/*
 * Shows a full-width poster and a button that passes a fixed app name to ScreenUtil2.share, then
 * tells the user by toast that the name was copied for searching in an app market.
 */
package com.belbetro.jianduixiang.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.util.ScreenUtil2;
import com.belbetro.jianduixiang.util.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_shequ_msr)
public class SheQu_MSR_Activity extends BaseActivity {

    @ViewInject(R.id.jianduixiang_img)
    private ImageView posterImage;

    @Event({R.id.copy_button})
    private void onCopyButtonClick(View view) {
        ScreenUtil2.share("一个陌生人", this);
        ToastUtil.show(this, "已复制‘一个陌生人’，请到应用市场搜索下载");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("一个陌生人");
        enableSlideBack();

        posterImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so this runs once. The setLayoutParams call below triggers another
                // layout pass, which would otherwise call it again.
                posterImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Scale the height to keep the poster's 1242x4124 aspect ratio
                int posterWidth = posterImage.getWidth();
                // Integer math truncates: a width of 1080 gives 1080 * 4124 / 1242 = 3586. The
                // product stays within int range for widths below about 520000 pixels.
                int posterHeight = posterWidth * 4124 / 1242;
                // New FrameLayout params replace the view's existing ones, so margins or gravity
                // set in the layout are dropped.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(posterWidth, posterHeight);
                posterImage.setLayoutParams(params);
            }
        });
    }
}
