/*
 * Shows an application screen whose single image gets its height from its laid-out width at a
 * fixed ratio, once the first layout pass has given it a width.
 */
package com.belbetro.jianduixiang.activity;

import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_home_zml)
public class Home_ZhaoMuLing_Activity extends BaseActivity {
    @ViewInject(R.id.jianduixiang_img) private ImageView jianduixiangImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("捡对象招商入驻申请");
        enableSlideBack();
        ViewTreeObserver vto = jianduixiangImage.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first because the resize below causes another layout,
                // which would otherwise call it again.
                jianduixiangImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int temp = jianduixiangImage.getWidth();
                // In int arithmetic the width is multiplied by 4124 before dividing by 1242, so a
                // width of 1242 gives 4124 and 621 gives 2062. The new FrameLayout params replace
                // the old ones, which drops any margins set in XML.
                FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(temp, temp*4124/1242);
                jianduixiangImage.setLayoutParams(layout);
            }
        });

    }
}
