/*
 * Runs a full-screen page without an action bar: it sizes a tall image to the view's width, lets
 * the user open the app's store page, and uploads a screenshot chosen through the base class's
 * image picker. The picker launched from one button hands its result to startCrop, which
 * compresses the image and passes the file to uploadImage. The loading dialog shown during the
 * upload is dismissed on every response.
 */
package com.belbetro.jianduixiang.activity.mine;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.ImageUtils;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.MarketUtils;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_haopin)
public class Mine_HaoPingActivity extends BaseActivity {
    @ViewInject(R.id.ib_back)
    private FrameLayout backButton;

    @ViewInject(R.id.haoping)
    private ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        setLightStatusBar(false);
        applyStatusBarPadding(backButton, 2);
        // The width is known only after layout, so sizing waits for the first global layout pass.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                                      @Override
                                                                      public void onGlobalLayout() {
                                                                          // Removing the listener first makes the resize run
                                                                          // once; setLayoutParams triggers another layout,
                                                                          // which would otherwise call this again.
                                                                          imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                                          int imageViewWidth = imageView.getWidth();
                                                                          // The height follows a 1080:1920 ratio from the
                                                                          // measured width; for example, 720 pixels wide gives
                                                                          // 720 * 1920 / 1080 = 1280 pixels tall.
                                                                          FrameLayout.LayoutParams mImageParams = new FrameLayout.LayoutParams(imageViewWidth,
                                                                                  imageViewWidth * 1920 / 1080);
                                                                          mImageParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                                                          imageView.setLayoutParams(mImageParams);
                                                                      }
                                                                  }
        );

    }
    @Event(R.id.ib_back)
    private void onBackClicked(View view) {
        exitWithAnimation();
    }

    @Event(R.id.btn_publish)
    private void onUploadClicked(View view) {
        MarketUtils.getInstance().openMarketForSelf(Mine_HaoPingActivity.this);
    }


    @Event(R.id.tv_has_subscribed)
    private void onPublishClicked(View view) {
        launchAvatarPicker();
    }

    /**
     * Sends the file together with the user code as a multipart request; a success response only
     * logs the returned value and shows a toast.
     */
    private void uploadImage(File file) {
        final Dialog dialog = DialogHelper.showLoadingDialog(this,null,false);
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        try {
            // If the file can't be opened, the error is printed and the request is still sent
            // without an image.
            params.put("image", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        new HttpRequest(this,
                "https://app.example/api.php/Praise/praiseuploadimg",
                params, new HttpRequest.ResponseCallback() {

            @Override
            public void onResponse(Message msg) {
                // The dialog is dismissed before checking the result, so it closes on failure too.
                DialogHelper.dismissSafely(dialog);
                if (msg.what == 0) {
                    Bundle bundle = msg.getData();
                    String url = bundle.getString("data");
                    LogUtil.log("yuanfen", "url=" + url);
                    ToastUtils.showToast(Mine_HaoPingActivity.this,"上传成功");
                }
            }
        });
    }


    /**
     * 压缩选中的图片并上传
     * @param contentUri 图片地址
     */
    @Override
    protected void startCrop(Uri contentUri) {
        // The base class's crop step is replaced here: the picked image is compressed with a limit
        // of 300 and uploaded directly, with no cropping.
        File file = ImageUtils.getCompressedFile(activity, contentUri, 300);
        uploadImage(file);
    }

}
