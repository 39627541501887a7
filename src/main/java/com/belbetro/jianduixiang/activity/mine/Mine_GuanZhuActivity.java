/*
 * Shows a single remote image sized to the screen width, with a loading dialog that stays up until
 * the bitmap arrives. Cancelling the dialog closes the screen, so the user can back out of a slow
 * load.
 */
package com.belbetro.jianduixiang.activity.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.utils.DialogHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_guanzhuyouli)
public class Mine_GuanZhuActivity extends BaseActivity {
    @ViewInject(R.id.guanzhuyouli)
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("关注我们");
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		//获取宽
		int screenWidth = displayMetrics.widthPixels;
		// The height keeps a 54:125 width-to-height ratio in integer math; for example, a
		// 1080-pixel-wide screen gives 1080 * 125 / 54 = 2500 pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,
				screenWidth * 125 / 54);
		imageView.setLayoutParams(params);

        final Dialog dialog = DialogHelper.showLoadingDialog(this,null,false);
        // This runs only if the dialog is cancelled before the image loads, and then it leaves the
        // screen instead of showing an empty view.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });

       RequestOptions requestOptions =  new RequestOptions()
               .transform(new CenterCrop());
        Glide.with(this)
                .asBitmap()
                .load("https://app.example/Public/img/guanzhuyouli.png")
                .apply(requestOptions)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                        imageView.setImageBitmap(resource);
                        DialogHelper.dismissSafely(dialog);
                    }


                });

    }
}
