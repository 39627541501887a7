/*
 * Composes and publishes a matrimonial post with text and photos. The grid's image list always
 * ends with an "add" placeholder, which onCreate appends once the grid is laid out; picked photos
 * are compressed and inserted before it. Publishing copies the list into pendingImages and uploads
 * one file per request, collecting the returned URLs. When only the placeholder remains, a handler
 * message triggers submitMatrimonial, which sends the shared requestParams, including any key
 * count chosen in the timed-publish picker, together with the joined URLs. On any failure the
 * loading dialog is dismissed and the collected URLs are cleared.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.ImageGridAdapter;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.MyZH;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.entity.UrlResponse;
import com.belbetro.jianduixiang.mylibrary.pickerview.OptionsPickerView;
import com.belbetro.jianduixiang.util.AppConfig;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.FileUtil;
import com.belbetro.jianduixiang.util.ImageCompressor;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.ToastUtil;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_publish_zh)
public class Publish_ZhengHunQiang_Activity extends BaseActivity {
    /**
     * Built lazily on the first tap and reused afterwards, so the picker items are created only
     * once.
     */
    OptionsPickerView timePicker;
    Dialog loadingDialog;

    @ViewInject(R.id.publish_edittext)
    EmojiconEditText contentEditText;
    @ViewInject(R.id.dingshifabu)
    TextView timedPublishView;
    @ViewInject(R.id.tv_xiaohao)
    TextView costTextView;
    @ViewInject(R.id.zh_gallery)
    GridView imageGrid;
    ImageGridAdapter imageAdapter;

    /**
     * The handler is created with the activity on the main thread, so the submit it triggers runs
     * there and not in the upload callback's context.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                submitMatrimonial();
            }
            return false;
        }
    });

    /**
     * Shared between the picker, which may set key, and submitMatrimonial, which adds the
     * remaining fields; a key chosen earlier stays in place until it is overwritten.
     */
    RequestParams requestParams = new RequestParams();

    /**
     * Bound to the grid; its last element is always the "add" placeholder, so its size is one more
     * than the number of photos.
     */
    ArrayList<MyZH> selectedImages = new ArrayList();
    /**
     * Working copy consumed from the front by uploadImages; it still holds the placeholder at its
     * end.
     */
    ArrayList<MyZH> pendingImages = new ArrayList<>();
    ArrayList<MyZH> newImages = new ArrayList();//最新的图片
    ArrayList<String> uploadedUrls = new ArrayList<>();

    /**
     * Removes the image at the posted index and rebinds the grid.
     */
    @Subscriber(tag = "TAG_ZH_SHUAXIN")
    private void ShuaXin(int x){
        selectedImages.remove(x);
        imageAdapter.setData(selectedImages);
    }

    @Event(R.id.publish_btn)
    private void fabu(View v) {
        if (contentEditText.getText().toString().length() == 0) {
            ToastUtil.show(this, "介绍内容不能为空");
            return;
        }
        // A size of 1 means the list holds only the placeholder, so no photo has been picked.
        if (selectedImages.size() == 1) {
            ToastUtil.show(this, "请上传照片");
            return;
        }
        // Previous results are cleared so that a repeated publish does not send stale URLs.
        uploadedUrls.clear();
        pendingImages.clear();
        pendingImages.addAll(selectedImages);
        loadingDialog = DialogUtil.showLoading(this,null,false);
        uploadImages();
    }

    @Event(R.id.dingshifabu)
    private void dingshifabu(View v) {
        if (timePicker==null){
            timePicker = new OptionsPickerView<>(this);
            final ArrayList<String> pickerItems = new ArrayList<>();
            // Builds 30 options of the form i次i把钥匙; the listener later reads the number back from
            // the text.
            for (int i=1;i<=30;i++){
                pickerItems.add(i+"次"+i+"把钥匙");
            }
            timePicker.setPicker(pickerItems, null, null, false);
            timePicker.setTitleText("选择定时发布");//标题
            timePicker.setCyclic(false, false, true);
            //监听确定选择按钮
            timePicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    String text = pickerItems.get(options1);
                    timedPublishView.setText(text);
                    // Example: "5次5把钥匙" splits on 次 into "5" and "5把钥匙", so count is 5 and key is
                    // sent as 6, one for this publish plus five for timed publishing.
                    String[] split = text.split("次");
                    Integer count = Integer.valueOf(split[0]);

                    costTextView.setText("消耗：本次发布1把钥匙+定时发布"+count+"把钥匙");
                    requestParams.put("key", count.intValue()+1);
                    costTextView.setVisibility(View.VISIBLE);
                }
            });
        }
        timePicker.show();
    }

    private void submitMatrimonial() {
        requestParams.put("ucode", this.getUcode2());
        requestParams.put("state", "1");
        requestParams.put("city", getUser2().getResources().getCity());
        requestParams.put("content", contentEditText.getText().toString());
        // List.toString gives "[a, b]"; stripping spaces and brackets yields the comma-joined
        // "a,b".
        requestParams.put("images", uploadedUrls.toString().replace(" ", "").replace("[", "").replace("]", ""));

        new HttpRequest(this, "https://www.appserver.example/api.php/Matrimonial/create", requestParams, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void handleResponse(Message msg) {
                try {
                    loadingDialog.dismiss();
                }catch (Exception e){}
                // 0 is success: a toast, the refresh event that the strength screen subscribes to,
                // then closing. 10006 opens OpenServiceActivity with type "12"; other codes are
                // ignored.
                switch (msg.what) {
                    case 0:
                        ToastUtil.show(Publish_ZhengHunQiang_Activity.this, "发布成功");
                        EventBus.getDefault().post("suc", "tag_refresh_source");//刷新我的招婚抢
                        finishWithAnimation();
                        break;
                    case 10006:
                        startActivity(new Intent(Publish_ZhengHunQiang_Activity.this, OpenServiceActivity.class).putExtra("type", "12"));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Requests image permissions under code 8; onPermissionGranted opens the picker when they are
     * granted.
     */
    @Subscriber(tag = "TAG_ZH_XUANZHETUPIAN")
    private void xuanZheTuPian(int x) {
        this.checkAndRequestPermissions(AppConfig.IMAGE_PERMISSIONS, 8);
    }

    @Event(R.id.back_btn)
    private void onBackClick(View view) {
        finishWithAnimation();
    }

    /**
     * Uploads only the first pending file; the response callback calls this method again for the
     * next one, so uploads run one after another, never in parallel.
     */
    private void uploadImages() {
        RequestParams params = new RequestParams();
        String url = pendingImages.get(0).getUrl();

        File f = new File(url);
        try {
            params.put("ucode", this.getUcode2());
            params.put("type", "zhq");
            params.put("images", FileUtil.prepareUpload(f));

        } catch (FileNotFoundException e) {
            // A missing file aborts the whole publish before any request is sent.
            e.printStackTrace();
            try {
                loadingDialog.dismiss();
            }catch (Exception ex){}
            uploadedUrls.clear();
            ToastUtil.show(this, "图片文件异常，请重新选择后再试");
            return;
        }

        new HttpRequest(this, "https://www.appserver.example/api.php/Fileuploads/uploadimg", params, false, null, null, true, true, new HttpRequest.ResponseCallback() {
            @Override
            public void handleResponse(Message msg) {
                if (msg.what == 0) {
                    Bundle bundle = msg.getData();
                    String json = (String) bundle.get("data");
                    UrlResponse response = new Gson().fromJson(json, UrlResponse.class);
                    String remoteUrl = response.getData().getUrl();

                    // URLs are appended in upload order, which matches the order the photos have
                    // in the grid.
                    uploadedUrls.add(remoteUrl);

                    if (pendingImages != null) {
                        pendingImages.remove(0);
                        // Recursion stops when only the placeholder is left. Example: 3 photos
                        // give 4 pending entries; after the third upload one entry remains and the
                        // submit message is sent.
                        if (pendingImages.size() > 1) {
                            uploadImages();
                        } else {
                            handler.sendEmptyMessage(1);//更改了UI就要用handler
                        }
                    }
                } else {
                    // A failed upload stops the chain; URLs already collected are discarded and
                    // nothing is submitted.
                    try {
                        loadingDialog.dismiss();
                    }catch (Exception e){}
                    uploadedUrls.clear();
                    ToastUtil.show(Publish_ZhengHunQiang_Activity.this, "上传图片失败，请稍后再试！");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1 are handled, and the selected paths come from the
        // selectItems extra.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            newImages.clear();
            ArrayList<String> mSelectedImages = data.getStringArrayListExtra("selectItems");
            for (int i = 0; i < mSelectedImages.size(); i++) {
                String s = mSelectedImages.get(i);
                try {
                    // Example: "/sd/DCIM/a.jpg" gives the compressed target
                    // "/sd/DCIM/compressimage/a.jpg".
                    int index = s.lastIndexOf("/");
                    String bigPath=s.substring(0, index);
                    String path=bigPath+"/compressimage/"+s.substring(index+1);
                    String absolutePath = ImageCompressor.compress(s, path,150);
                    Bitmap bitmap = BitmapFactory.decodeFile(absolutePath);
                    newImages.add(new MyZH(bitmap, absolutePath));
                } catch (Exception e) {
                    LogUtil.log("fabu","压缩图片异常");
                    // If compression throws, the original file is decoded and used instead, so the
                    // photo is still added.
                    Bitmap bitmap = BitmapFactory.decodeFile(s);
                    newImages.add(new MyZH(bitmap, s));
                    e.getStackTrace();
                }
            }

            // 新图片插在最后的“添加”占位图之前
            for (int i=0;i<newImages.size();i++){
                // Each insert goes at size-1, just before the placeholder, which keeps the
                // placeholder last and the new photos in their picked order.
                selectedImages.add(selectedImages.size()-1,newImages.get(i));
            }

            newImages.clear();
            imageAdapter.setData(selectedImages);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        enableSlideBack();

        // Waits for the first layout so the grid has a real width; each cell is a third of it.
        imageGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed straight away so the placeholder and adapter are created only once.
                imageGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int screenWidth = imageGrid.getWidth();
                final int width = screenWidth / 3;

                Bitmap bitmap_add = BitmapFactory.decodeStream(Publish_ZhengHunQiang_Activity.this.getResources().openRawResource(R.raw.add_pic));
                selectedImages.add(new MyZH(bitmap_add, ""));
                imageAdapter = new ImageGridAdapter(Publish_ZhengHunQiang_Activity.this, selectedImages, width);
                imageGrid.setAdapter(imageAdapter);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Type.KeyboardUtil.hideKeyboard(contentEditText);
    }

    //動態申請權限
    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        switch (requestCode) {
            case 8:
                // Allows at most 3 photos: 4 minus a size that includes the placeholder, so one
                // photo already picked leaves 2 more to choose.
                this.openImagePicker(4-selectedImages.size());
                break;
        }
    }
}
