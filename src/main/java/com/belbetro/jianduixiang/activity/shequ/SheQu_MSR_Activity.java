/*
 * Shows one app's detail page, taken from a FindImage passed as the "info" extra: its icon, name,
 * description and a tall banner image sized to the container's width. A button copies the name to
 * the clipboard, and the toast points the user to search for it in an app market.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.entity.FindImage;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.ClipboardUtils;

import java.io.Serializable;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_shequ_msr)
public class SheQu_MSR_Activity extends BaseActivity {

    @ViewInject(R.id.ll_waicheng)
    private LinearLayout container;
    @ViewInject(R.id.jianduixiang_img)//app_large_img
    private ImageView image;
    @ViewInject(R.id.app_icon)
    private ImageView appIcon;
    @ViewInject(R.id.app_name)
    private TextView appName;
    @ViewInject(R.id.app_desc)
    private TextView appDesc;

    /**
     * Starts as a single space and is replaced in onCreate by the extra's name.
     */
    FindImage findImage;
    String appNameText = " ";
    @Event(R.id.btn_copy)
    private void onCopyClick(View view) {
        ClipboardUtils.copyText(appNameText, SheQu_MSR_Activity.this);
        ToastUtils.show(SheQu_MSR_Activity.this, "已复制‘"+appNameText+"’，请到应用市场搜索下载");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "info" extra must hold a FindImage, since the cast and the name lookup depend on it.
        Serializable serializableExtra = getIntent().getSerializableExtra("info");
        findImage = (FindImage) serializableExtra;
        appNameText = findImage.getApp_name();

        // The container's width is known only after layout, so sizing and loading wait for the
        // first global layout pass.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this); // 移除监听避免重复回调

                // Height keeps a 1242:4124 ratio to width: a 1080 px wide container gives 1080 *
                // 4124 / 1242 = 3586 px.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        container.getWidth(),
                        container.getWidth()*4124/1242
                );
                image.setLayoutParams(params);

                // Images, name and description are filled only for a non-empty name, and both
                // image paths get the same base address. The title is set either way.
                if(appNameText != null && !appNameText.equals("")){
                    Glide.with(SheQu_MSR_Activity.this).load("https://app.example"+findImage.getApp_icon()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(appIcon);
                    Glide.with(SheQu_MSR_Activity.this).load("https://app.example"+findImage.getApp_large_img()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(image);
                    appName.setText(appNameText);
                    appDesc.setText(findImage.getApp_desc());
                }
                titleText.setText(appNameText);
            }
        });
    }

}
