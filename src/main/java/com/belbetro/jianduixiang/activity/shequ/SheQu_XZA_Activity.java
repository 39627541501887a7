/*
 * Shows an app's promotional page: a large image, the icon, the name and a description, all read
 * from the Serializable "info" extra. A copy button puts the app name on the clipboard with a hint
 * to search for it in an app store. Sizing and loading wait for the container's first layout pass,
 * because its width is not known before then.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.entity.FindImage;
import com.belbetro.jianduixiang.utils.ClipboardUtils;
import com.belbetro.jianduixiang.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_shequ_xza)
public class SheQu_XZA_Activity extends BaseActivity {
    @ViewInject(R.id.fl_waicheng)
    private FrameLayout wrapperLayout;

    @ViewInject(R.id.jianduixiang_img)
    private ImageView largeImageView;

    @ViewInject(R.id.app_icon)
    private ImageView appIcon;

    @ViewInject(R.id.app_name)
    private TextView appNameView;

    @ViewInject(R.id.app_desc)
    private TextView appDescView;

    /**
     * Read once in onCreate. The name is copied out so the copy handler and the title can use it.
     */
    FindImage appInfo;
    String appName;

    @Event(R.id.btn_copy)
    private void onCopyClick(View view) {
        //将内容复制到系统剪切板
        ClipboardUtils.copyText(appName, this);
        ToastUtils.showToast(this, "已复制‘" + appName + "’，请到应用市场搜索下载");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appInfo = (FindImage) getIntent().getSerializableExtra("info");
        appName = appInfo.getApp_name();

        //获取容器首次布局完成后的回调
        wrapperLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //移除监听，防止多次布局时重复回调
                wrapperLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //获取容器的布局宽度
                int parentWidth = wrapperLayout.getWidth();
                //按手机屏幕比例（宽:高=1080:1920），根据容器宽度计算图片高度
                int largeImageHeight = parentWidth * 1920 / 1080;
                //创建图片的布局参数，宽度与容器一致，高度按比例计算
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(parentWidth, largeImageHeight);
                // The height is width times 1920/1080; multiplying before dividing keeps integer
                // precision. Example: a 720px container gives 720*1920/1080=1280px.
                largeImageView.setLayoutParams(params);

                // Images, name and description load only for a non-null, non-empty name. Both
                // image paths are appended to the same host prefix.
                if (appName != null && !appName.equals("")) {
                    Glide.with(SheQu_XZA_Activity.this)
                            .load("https://api.example" + appInfo.getApp_icon())
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .into(appIcon);
                    Glide.with(SheQu_XZA_Activity.this)
                            .load("https://api.example" + appInfo.getApp_large_img())
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .into(largeImageView);
                    appNameView.setText(appName);
                    appDescView.setText(appInfo.getApp_desc());
                }
                // The title is set even when the name is empty or null.
                titleText.setText(appName);
            }
        });
    }
}
