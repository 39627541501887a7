/*
 * Offers two actions: opening the app's store page and uploading one picked image. The upload path
 * runs permission request 15, then the picker with request code 1, then onActivityResult. That
 * method compresses the first selected file into a compressimage folder beside it. It passes the
 * result to uploadImage, or the original path if compression throws. onCreate also sizes the image
 * to a centred square.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.util.AppConfig;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.ImageCompressor;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_haopin)
public class MyHaoPingActivity extends BaseActivity {

    @ViewInject(R.id.haoping)
    private ImageView haopingImage;


    /**
     * Uses a market URI for this package inside a chooser; if starting it throws, a toast asks the
     * user to go to the store by hand.
     */
    @Event(R.id.haoping_layout)
    private void rateApp(View view) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(Intent.createChooser(intent, "请选择要查看的市场软件"));
        } catch (Exception e) {
            ToastUtil.show(this, "您手机中暂无我们能够识别应用市场，请手动去设置");
            e.getStackTrace();
        }
    }

    @Event(R.id.caijian_3)
    private void pickImage(View view) {
        // Only requests permissions; the picker is opened from onPermissionGranted once code 15
        // comes back.
        super.checkAndRequestPermissions(AppConfig.imagePermissions, 15);
    }


    /**
     * Sends ucode and the file as image; if the file cannot be opened, the error is printed and
     * the request is still sent.
     */
    private void uploadImage(String uri) {
        final Dialog dialog = DialogUtil.createDialog(MyHaoPingActivity.this, null, false);
        RequestParams params = new RequestParams();
        File file = new File(uri);
        params.put("ucode", getUcode2());

        try {
            params.put("image", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        new HttpRequest(this, "https://www.appserver.example/api.php/Praise/praiseuploadimg", params, false, null, null, true, true, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Dismissing is wrapped so that an exception from the dialog does not skip the
                // result handling below.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }

                // Only a zero what shows the success toast; the returned data is logged and not
                // used further.
                if (msg.what == 0) {
                    String url = msg.getData().getString("data");
                    LogUtil.d("yuanfen", "url=" + url);
                    ToastUtil.show(MyHaoPingActivity.this, "上传成功");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the openImagePicker call below; only the first entry of
        // selectItems is used.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ArrayList<String> imagesUri = data.getStringArrayListExtra("selectItems");
            String uri = imagesUri.get(0);
            try {
                int index = uri.lastIndexOf("/");
                // For /sdcard/DCIM/a.jpg this builds /sdcard/DCIM/compressimage/a.jpg as the
                // compressed file's path.
                String newUri = uri.substring(0, index) + "/compressimage/" + uri.toString().substring(index + 1);
                String compress_uri = ImageCompressor.compress(uri, newUri, 150);
                uploadImage(compress_uri);
            } catch (Exception e) {
                uploadImage(uri);
                e.getStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("好评有礼");//设置title文本内容
        enableSlideBack();
        haopingImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removed on the first call so the resize runs once; otherwise setting new layout
                // params would fire this listener again.
                haopingImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                //获取图片的实际宽度
                int width = haopingImage.getWidth();
                //设置ImageView的宽度和高度为宽度的一半
                int hightwidth = width / 2;
                // A measured width of 800 gives a 400 by 400 view centred in its row.
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(hightwidth, hightwidth);
                linearParams.gravity = Gravity.CENTER_HORIZONTAL;
                haopingImage.setLayoutParams(linearParams);
            }
        });

    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // Code 15 is the one pickImage used; the picker is opened only for it.
        if (requestCode == 15) {
            openImagePicker(1);
        }
    }
}
