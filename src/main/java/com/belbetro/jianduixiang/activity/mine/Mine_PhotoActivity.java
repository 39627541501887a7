/*
 * Shows the user's photo album as a grid with an add slot, uploads new or replacement photos, and
 * shows the rules text and example images. onCreate builds the tip text and the example banner,
 * then loadPhotos fills imageList from the server and binds the grid adapter. A tap on a grid slot
 * arrives as an event carrying a mode, which starts the picker. The cropped result comes back
 * through onActivityResult and goes to uploadPhoto. uploadPhoto edits imageList in place, sends
 * the whole list to the server and redraws the grid, so imageList and editMode are shared across
 * these steps.
 */
package com.belbetro.jianduixiang.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.yalantis.ucrop.UCrop;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.base.WebViewActivity;
import com.belbetro.jianduixiang.adapter.putong.PhotoGridAdapter2;
import com.belbetro.jianduixiang.entity.UserDetailsBean;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.StringCallback;
import com.belbetro.jianduixiang.utils.TextCallback;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.gallery.BannerPhotoViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 文件名：Mine_PhotoActivity.java
 * 备   注：我的相册
 */
@ContentView(R.layout.activity_mine_photo)
public class Mine_PhotoActivity extends BaseActivity {
    @ViewInject(R.id.xiangce_gridview)
    private GridView gridView;
    @ViewInject(R.id.tv_dier)
    private TextView tipText;
    @ViewInject(R.id.dasdasdasda)
    private BannerPhotoViewPager bannerViewPager;
    /**
     * Photo paths shown in the grid. While fewer than nine photos are held, the last entry is the
     * placeholder "0" that the grid shows as the add button.
     */
    ArrayList<String> imageList=new ArrayList<>();
    private PhotoGridAdapter2 adapter;
    /**
     * Read from the user info in onCreate and handed to the grid adapter when it is built. It
     * stays false if user info or its resources are missing.
     */
    boolean headImgExamined=false;
    ArrayList<Integer> exampleImages=new ArrayList<>();
    /**
     * Set by the slot event before the picker opens and read later in uploadPhoto. "xiugai"
     * replaces the first photo; any other value appends.
     */
    String editMode="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("编辑照片");

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("2. 上传照片需遵守相关法律法规及《捡对象社区规范》，不可上传含有色情、广告等违反平台规则的图片");
        // Character offsets of the brackets around the rules title in the same sentence. The span
        // end uses s2+1 because span ends are exclusive, so the closing bracket is included.
        int p2 = "2. 上传照片需遵守相关法律法规及《捡对象社区规范》，不可上传含有色情、广告等违反平台规则的图片".indexOf("《");
        int s2 = "2. 上传照片需遵守相关法律法规及《捡对象社区规范》，不可上传含有色情、广告等违反平台规则的图片".indexOf("》");
//设置可点击文字
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {

                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("data", "社区规范");
                intent.putExtra("url", "/api.php/Global/article/id/17");
                activity.startActivity(intent);
            }

            // Keeps the link colour but drops the default underline.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, p2, s2+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置文字的前景色
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4d75")), p2, s2+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
        tipText.setText(builder);
        if(userInfo!=null&&userInfo.getResources()!=null){
            // Example images follow the user's sex: the "男" pair, otherwise the female pair. If
            // user info is missing, the banner gets an empty list.
            if(userInfo.getResources().getSex().equals("男")){
                exampleImages.add(R.mipmap.pht_img_example_male1);
                exampleImages.add(R.mipmap.pht_img_example_male2);
            }else {
                exampleImages.add(R.mipmap.pht_img_example_female1);
                exampleImages.add(R.mipmap.pht_img_example_female2);
            }
            headImgExamined=userInfo.getExamine_head_img().equals("1");
        }

        bannerViewPager.setData (exampleImages)
                .configure(0, 0)
                .createIndicator(8,8)
                .show();
        if(getUserInfo()!=null&&getUserInfo().getResources()!=null) {
            loadPhotos(getUserInfo().getResources().getRid());
        }

    }

    /**
     * Event sent when a grid slot is tapped. The mode is stored before the picker starts so that
     * uploadPhoto can read it when the crop result returns.
     */
    @Subscriber(tag = "TAG_XIANGCE_CLICK_JIAHAO")
    private void onXiangceClickJiahao(String mode){
        this.editMode=mode;
        launchAvatarPicker();
    }

    private void loadPhotos(String rid){
        RequestParams params = new RequestParams();
        params.put("rid", rid);
        params.put("version", "1");
        params.put("page", "1");
        params.put("ucode", getUcode2());
        new HttpRequest(this, "https://api.example/api.php/Resources/resources_view", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    Bundle data = msg.getData();
                    final String result = data.getString("data");
                    LogUtil.logDebug("detials","data="+result.toString());
                    if (!result.equals("") && !result.equals("null")) {
                        try {
                            Gson gson = new Gson();
                            UserDetailsBean detailsBean = gson.fromJson(result, UserDetailsBean.class);
                            // The server returns image paths as one comma-separated string.
                            String[] imgs=detailsBean.getImgs().split(",");

                            imageList.clear();
                            imageList.addAll(Arrays.asList(imgs));

                            // Every entry equal to the server's default image path is collected
                            // and removed, so only real photos remain before the add slot is
                            // considered.
                            ArrayList<String> defaultImgs=new ArrayList<>();
                            if(imageList.contains("/Public/default_img.png")){
                                for (int i=0;i<imageList.size();i++){
                                    if(imageList.get(i).equals("/Public/default_img.png")){
                                        defaultImgs.add("/Public/default_img.png");
                                    }
                                }
                            }
                            imageList.removeAll(defaultImgs);
                            // 满9张时不再显示添加按钮，否则在末尾追加添加按钮
                            if(imageList.size()<9){
                                imageList.add("0");
                            }

                            // A new adapter is built on each load, taking the current examined
                            // flag.
                            adapter= new PhotoGridAdapter2(activity,headImgExamined,imageList);
                            gridView.setAdapter(adapter);

                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void uploadPhoto(File file){

        // The upload type is "edit" when replacing ("xiugai") or when adding while the list holds
        // only the add slot, that is, the first photo. Otherwise it is "photo".
        String type="photo";
        if(editMode.equals("tianjia")&&imageList.size()==1){
            type="edit";
        }
        if(editMode.equals("xiugai")){
            type="edit";
        }
        // Effectively final copy, so the anonymous callback can read the chosen type.
        String finalType = type;
        UserApi.uploadImage(activity, file, "相册上传",type, true, new StringCallback() {
            @Override
            public void onString(String photoUrl) {
                // Replace mode swaps entry 0 for the new URL. Otherwise the URL goes just before
                // the last entry, in front of the add slot.
                if (editMode.equals("xiugai")) {
                    adapter.markUnderReview();
                    imageList.remove(0);
                    imageList.add(0, photoUrl);
                } else {
                    if(finalType.equals("edit")){
                        adapter.markUnderReview();
                    }
                    imageList.add(imageList.size() - 1, photoUrl);
                }
                // Example: 8 photos plus the slot is 9 entries. Adding one makes 10, so the last
                // entry, the slot, is dropped, leaving 9 photos and no add button.
                if (imageList.size() >= 10) {
                    imageList.remove(imageList.size() - 1);
                }
                // The whole list is sent. The grid is redrawn and user info refreshed only once
                // the server answers with text.
                UserApi.uploadImgs(Mine_PhotoActivity.this, imageList, new TextCallback(){
                    @Override
                    public void onText(String text) {
                        ToastUtils.showToast(Mine_PhotoActivity.this,"审核通过后，自动展示在您的个人主页");
                        adapter.notifyDataSetChanged();
                        UserApi.refreshUserInfo(Mine_PhotoActivity.this);
                    }

                    @Override
                    public void onEmpty() {

                    }
                });
            }
        });
    }

    @Override
    protected void startCrop(Uri sourceUri) {
        Uri readableUri = copyUriToCache(sourceUri);
        if (readableUri != null) {
            File destFile = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            Uri destUri = Uri.fromFile(destFile);
            UCrop.of(readableUri, destUri)
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(600, 600)
                    .start(this);
        } else {
            Toast.makeText(this, "图片处理失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A bitmap in the "data" extra is used first. Otherwise the file path of UCrop's output
        // Uri is uploaded.
        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                Bitmap bitmapResult = null;
                if (extras != null) {
                    bitmapResult = extras.getParcelable("data");
                }
                if (bitmapResult != null) {
                    File file = saveBitmapToCache(bitmapResult);
                    uploadPhoto(file);
                } else {
                    Uri resultUri = UCrop.getOutput(data);
                    if (resultUri != null) {
                        uploadPhoto(new File(resultUri.getPath()));
                    }
                }
            }
            if (resultCode == UCrop.RESULT_ERROR) {
                Throwable cropError = UCrop.getError(data);
                if (cropError != null) {
                    cropError.printStackTrace();
                    ToastUtils.showToast(this, "裁剪失败: " + cropError.getMessage());
                }
            }
        }
    }

    /**
     * Static, so it can be read without an instance. It is set true on every resume and cleared
     * only on destroy, so it stays true while the activity is paused.
     */
    public static  boolean isVisible;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isVisible = false;
    }
    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }
}
