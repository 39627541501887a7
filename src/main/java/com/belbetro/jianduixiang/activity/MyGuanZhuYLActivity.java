/*
 * Shows one remote image stretched to the screen width behind a loading dialog, and closes the
 * screen if that dialog is cancelled.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.util.DialogUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_guanzhuyouli)
public class MyGuanZhuYLActivity extends BaseActivity {

    @ViewInject(R.id.guanzhuyouli)
    private ImageView guanzhuImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("关注我们");//设置title文本内容

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        //确定iv的高和宽
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width, width * 125 / 54);
        // Cancelling this dialog before the image arrives finishes the activity; it is dismissed
        // only from the success callback.
        final Dialog dialog = DialogUtil.createDialog(MyGuanZhuYLActivity.this, null, false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });


        ImageLoader.getInstance().displayImage("https://www.appserver.example/Public/img/guanzhuyouli.png", guanzhuImage, MyApplication.getInstance().displayOptions,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        guanzhuImage.setImageBitmap(loadedImage);
                        dialog.dismiss();
                    }
                });
        // The computed size is set on the view whether or not the image load has finished.
        guanzhuImage.setLayoutParams(linearParams);
        enableSlideBack();
    }
}
