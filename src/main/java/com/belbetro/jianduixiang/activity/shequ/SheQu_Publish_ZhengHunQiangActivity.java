/*
 * Lets the user write or edit a matrimonial post with text, a contact and photos, then sends it to
 * the server. imagePaths backs the photo grid: onCreate fills it from the passed post and appends
 * one empty-string entry that later inserts keep last. Picked or cropped images are compressed and
 * uploaded one at a time, and each returned path goes in before that entry. The grid is refreshed
 * once the batch ends. Event-bus messages from the grid remove an image or open the picker, and
 * the title-bar button validates the form before posting it.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.base.modeview.ZhengHunQiang;
import com.belbetro.jianduixiang.adapter.putong.PhotoPickerAdapter;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.utils.AnalyticsHelper;
import com.belbetro.jianduixiang.utils.ImageUtils;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.StringCallback;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 发布/编辑征婚墙帖子
 *
 */
@ContentView(R.layout.activity_publish_zh)
public class SheQu_Publish_ZhengHunQiangActivity extends BaseActivity {
    @ViewInject(R.id.publish_edittext)
    EditText publishEdit;
    @ViewInject(R.id.zh_gallery)
    GridView galleryGrid;
    @ViewInject(R.id.tv_lianxi)
    EditText contactEdit;
    @ViewInject(R.id.ll_lianxi)
    View contactLayout;
    PhotoPickerAdapter photoAdapter;
    ZhengHunQiang matrimonialInfo;
    /**
     * Holds server image paths plus, after onCreate, one trailing "" entry. Uploads insert at
     * size()-1 and submission drops the last element, so both rely on that entry staying last.
     */
    ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * Runs when an event with this tag carries a grid position. It removes that entry and hands
     * the list to the adapter again, so the position must lie within imagePaths.
     */
    @Subscriber(tag = "TAG_ZH_SHUAXIN") //移除图片
    private void removeImageAt(int position) {
        imagePaths.remove(position);
        photoAdapter.setPhotos(imagePaths);
    }

    /**
     * 检查表单输入后提交
     */
    private void checkInput() {
        String content = publishEdit.getText().toString();
        LogUtil.logDebug("images", "content=" + content);
        // Checks run in the order text, contact, photos. The first failure shows a toast and
        // returns without sending anything.
        if (content.length() == 0) {
            ToastUtils.showToast(this, "介绍内容不能为空");
            return;
        }
        // Contact is required unless the channel name contains the checked marker; onCreate hides
        // the contact row in exactly that case.
        if (!AnalyticsHelper.getChannel(activity).contains("oppo")) {
            String contact = contactEdit.getText().toString();
            if (contact.length() == 0) {
                ToastUtils.showToast(this, "联系方式不能为空");
                return;
            }
        }
        // A size of 1 means only the trailing empty entry is left, so no photo has been uploaded
        // yet.
        if (imagePaths.size() == 1) {
            ToastUtils.showToast(this, "请上传照片");
            return;
        }
        submitMatrimonial();
    }

    /**
     * 发布或编辑征婚帖子
     */
    private void submitMatrimonial() {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("content", publishEdit.getText().toString());
        params.put("contact", contactEdit.getText().toString());
        // Works on a copy so that dropping the trailing entry does not change the list the grid
        // shows.
        List<String> images = new ArrayList<>();
        images.addAll(imagePaths);
        images.remove(images.size() - 1);
        // Example: ["a.jpg", "b.jpg"] prints as "[a.jpg, b.jpg]", and stripping spaces and
        // brackets sends "a.jpg,b.jpg".
        params.put("images", images.toString().replace(" ", "").replace("[", "").replace("]", ""));
        new HttpRequest(this, "https://api.example/api.php/Matrimonial/addMatrimonial", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Code 0 shows the server message, posts a refresh on the list tag and closes the
                // screen. Code 10006 calls openVipPage with "1". Any other code is ignored here.
                switch (msg.what) {
                    case 0:
                        String message = msg.getData().getString("msg");
                        ToastUtils.showToast(SheQu_Publish_ZhengHunQiangActivity.this, message);
                        EventBus.getDefault().post("suc", "tag_refresh_source123"); // 通知列表刷新
                        exitWithAnimation();
                        break;
                    case 10006:
                        UserResourceHelper.openVipPage(SheQu_Publish_ZhengHunQiangActivity.this, "1");
                        break;
                }
            }
        });
    }

    @Subscriber(tag = "TAG_ZH_XUANZHETUPIAN") //选择新图片
    private void openImagePicker(int position) {
        // The count passed is 4 minus the list size, and the size includes the trailing entry.
        // Example: two photos plus the entry gives 4-3=1.
        launchImagePicker(4 - imagePaths.size());
    }

    @Event(R.id.iv_clear_lianxi)
    private void clearContact(View view) {
        contactEdit.setText("");
    }

    /**
     * Bound to the title-bar button in onCreate rather than through an annotation.
     */
    private void onSubmitClick(View view) {
        checkInput();
    }

    /**
     * Uploads the first Uri after compressing it with 300 passed to ImageUtils. On success it
     * inserts the path before the trailing entry, removes that Uri from the caller's list and
     * recurses. The adapter is refreshed only after the last one, so three Uris give three
     * sequential uploads and one refresh. A compression failure stops the chain with a toast.
     */
    private void uploadImages(List<Uri> photos) {
        File compressedFile = ImageUtils.getCompressedFile(activity, photos.get(0), 300);
        if (compressedFile != null && compressedFile.exists()) {
            UserApi.uploadImage(activity, compressedFile, "发布征婚2", "zhq", false, new StringCallback() {
                @Override
                public void onString(String result) {
                    imagePaths.add(imagePaths.size() - 1, result);
                    photos.remove(0);
                    LogUtil.logDebug("fabuzhenghun", "photo2=" + photos.size());
                    if (photos.size() >= 1) {
                        uploadImages(photos);
                    } else {
                        photoAdapter.setPhotos(imagePaths);
                    }
                }
            });
        } else {
            ToastUtils.showToast(activity, "图片处理失败");
        }
    }

    @Override
    protected void startCrop(Uri imgUri) {
        // A single cropped image goes through the same upload chain as a one-item list.
        List<Uri> photoList = new ArrayList<>();
        photoList.add(imgUri);
        uploadImages(photoList);
    }

    @Override
    protected void onImagesPicked(List<Uri> photos) {
        uploadImages(photos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        publishEdit.setText("");
        contactEdit.setText("");

        //发布、更新帖子
        rightButtonText.setVisibility(View.VISIBLE);
        String type = getIntent().getStringExtra("type");
        // "0" sets the new-post title and button text and "1" the edit ones; any other value
        // leaves them unchanged.
        switch (type) {
            case "0": //发布新帖子
                titleText.setText("发布征婚");
                rightButtonText.setText("发布");
                break;
            case "1": //更新帖子
                titleText.setText("我的征婚");
                rightButtonText.setText("保存");
                break;
        }

        //把要编辑的帖子赋给全局变量
        matrimonialInfo = (ZhengHunQiang) getIntent().getSerializableExtra("zhq");
        // The post extra is read in both modes. Its images field is split on commas into separate
        // paths.
        String images = matrimonialInfo.getImages();
        // A null or empty images string adds nothing, so the list holds only the trailing entry.
        if (images != null && !images.equals("")) {
            List<String> lists = Arrays.asList(images.split(","));
            imagePaths.addAll(lists);
        }
        publishEdit.setText(matrimonialInfo.getContent());
        contactEdit.setText(matrimonialInfo.getContact());

        //如果渠道为OPPO，隐藏联系方式
        if (AnalyticsHelper.getChannel(this.activity).contains("oppo")) {
            contactLayout.setVisibility(View.GONE);
        } else {
            contactLayout.setVisibility(View.VISIBLE);
        }

        // Cell width is the screen width minus 52dp, split over 3 columns. Example: a 1080px
        // screen at 3x density gives (1080-156)/3=308px.
        int photoWidth = (screenWidth - dpToPx(52)) / 3;
        // Added after the loaded paths and before the adapter is built, so it starts out last.
        imagePaths.add("");
        photoAdapter = new PhotoPickerAdapter(this, imagePaths, photoWidth);
        galleryGrid.setAdapter(photoAdapter);
        rightButtonText.setOnClickListener(view -> onSubmitClick(view));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard for both fields whenever the screen is paused.
        Type.ScreenHelper.hideKeyboard(publishEdit);
        Type.ScreenHelper.hideKeyboard(contactEdit);
    }
}
