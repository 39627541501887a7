/*
 * Composes a community post: the user picks one topic from the list passed in the intent, writes
 * text and attaches up to three images. Images wait as local Uris in pendingImages and are shown
 * as rounded thumbnails with delete buttons, plus an add tile while there is room. On submit,
 * uploadNextImage compresses and uploads them one at a time, collecting the returned strings in
 * uploadedImages, and then calls publish, which sends the topic, text, images, city and ucode. A
 * single loading dialog, guarded by dialogShown, spans the uploads and is dismissed on every way
 * publish ends.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.Base2Activity;
import com.belbetro.jianduixiang.activity.base.PermissionsActivity;
import com.belbetro.jianduixiang.adapter.base.modeview.AnonymityBar;
import com.belbetro.jianduixiang.utils.common.CommParam;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.utils.StringCallback;
import com.belbetro.jianduixiang.utils.ImageUtils;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.UserApi;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.dialog_shequ_fabu)
public class SheQu_Public_DialogActivity extends Base2Activity {
    @ViewInject(R.id.ll_huati)
    private LinearLayout topicContainer;
    @ViewInject(R.id.et_content)
    private EmojiconEditText contentEdit;
    @ViewInject(R.id.zh_gallery)
    private LinearLayout imageContainer;
    /**
     * The currently highlighted topic label, kept so its style can be reset when another topic is
     * chosen.
     */
    private TextView selectedTopicView;
    Dialog progressDialog;
    AnonymityBar selectedTopic;

    ArrayList<AnonymityBar> topics = new ArrayList<>();
    /**
     * Stops repeated submit taps from opening a second loading dialog.
     */
    boolean dialogShown = false;
    /**
     * Strings returned by the upload callback, in upload order; publish sends at most the first
     * three.
     */
    ArrayList<String> uploadedImages = new ArrayList<>();
    /**
     * Local images not yet uploaded. The picker limit and the add tile hold it to three entries.
     */
    ArrayList<Uri> pendingImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(true);
        // The intent must carry "nmb_list", because the loop below calls size() on it.
        topics = (ArrayList<AnonymityBar>) activity.getIntent().getSerializableExtra("nmb_list");

        // Uses the city from the current location when there is one, otherwise the city from the
        // user's profile; publish sends it as "city".
        if (CommParam.getInstance().getLocation() != null) {
            content = CommParam.getInstance().getLocation().getCity();
        } else {
            content = getUserInfo().getResources().getCity();
        }

        List<String> oneList = new ArrayList<>();
        oneList.add("0");

        /**
         * 添加话题
         */
        for (int i = 0; i < topics.size(); i++) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_shequ_fabu, null, false);
            TextView child = view.findViewById(R.id.tv_text);
            final AnonymityBar topic = topics.get(i);
            child.setText("# " + topic.getTitle());
            topicContainer.addView(view);

            // Each listener captures its own topic and label, so a tap selects the topic that tile
            // shows.
            view.setOnClickListener(view1 -> {
                selectTopic(topic, child, view1);
            });
        }
        showImages();
    }

    /**
     * Keeps a single selection: the previous label goes back to grey on white before the new one
     * is highlighted.
     */
    private void selectTopic(AnonymityBar topic, TextView child, View view1) {
        selectedTopic = topic;

        if (selectedTopicView != null) {
            selectedTopicView.setTextColor(Color.parseColor("#666666"));
            selectedTopicView.setBackgroundResource(R.drawable.shape_circle_white);
        }
        // 设置选中的话题
        child.setTextColor(Color.parseColor("#FF4D75"));
        child.setBackgroundResource(R.drawable.shape_fabu_dongtai);
        selectedTopicView = child;
    }

    private void pickImages(View view) {
        // 选择图片
        launchImagePicker(3 - pendingImages.size());
    }

    @Override
    protected void startCrop(Uri uri) {
        pendingImages.add(uri);
        // 上传服务器
        uploadNextImage();
    }

    @Override
    protected void onImagesPicked(List<Uri> uris) {
        // The count is not checked again here; showImages drops the add tile once three are
        // pending.
        pendingImages.addAll(uris);
        showImages();
    }

    /**
     * Works on the head of pendingImages, so the list must not be empty. Success and failure both
     * remove the head and repeat until the list is empty, then publish. For example, with two
     * pending: upload A, remove it, upload B, remove it, publish.
     */
    private void uploadNextImage() {
        File file = ImageUtils.getCompressedFile(activity, pendingImages.get(0), 300);
        if (file != null && file.exists()) {
            UserApi.uploadImage(activity, file, "社区发布", "dynamic", false, new StringCallback() {
                @Override
                public void onString(String s) {
                    uploadedImages.add(s);
                    pendingImages.remove(0);
                    if (pendingImages.size() > 0) {
                        uploadNextImage();
                    } else {
                        publish();
                    }
                }
            });
        } else {
            // An image that fails compression is skipped with a toast, and the chain continues.
            ToastUtils.show(activity, "图片处理失败");
            pendingImages.remove(0);
            if (pendingImages.size() > 0) {
                uploadNextImage();
            } else {
                publish();
            }
        }
    }

    /**
     * 底部提交
     */
    @Event(value = R.id.tv_submit)
    private void onSubmitClick(View view) {
        // With images pending, the upload chain ends in publish; with none, publish runs directly.
        if (pendingImages != null && pendingImages.size() > 0) {
            if (!dialogShown) {
                progressDialog = DialogHelper.showLoadingDialog(activity, null, false);
                dialogShown = true;
            }
            uploadNextImage();
        } else {
            publish();
        }
    }

    /**
     * 取消按钮
     */
    @Event(value = R.id.tv_cancel)
    private void onCancelClick(View view) {
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_in_bottom);
    }

    /**
     *  关闭对话
     */
    @Event(value = R.id.iv_close)
    private void onCloseClick(View view) {
    }

    private void showImages() {
        // 图片展示
        int marginRight = dp2px(10);
        // Three tiles fit across the row; for example, a 1080px screen at density 3 gives (1080 -
        // 156) / 3 = 308px per tile.
        int screenItemWidth = (screenWidth - dp2px(52)) / 3;

        // The strip is rebuilt from scratch on every call, so the tiles always match
        // pendingImages.
        imageContainer.removeAllViews();

        for (int i = 0; i < pendingImages.size(); i++) {
            View view = LayoutInflater.from(activity).inflate(R.layout.zh_gridview1, null);
            ImageView deleteButton = view.findViewById(R.id.gridview_delete);
            final ImageView imageView = view.findViewById(R.id.gridview_image);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenItemWidth, screenItemWidth);
            // The first tile has no left padding, and each later tile gets 10dp of spacing.
            int leftPadding = i == 0 ? 0 : marginRight;
            view.setPadding(leftPadding, 0, 0, 0);
            imageView.setLayoutParams(params);

            Uri uri = pendingImages.get(i);
            RequestOptions options = new RequestOptions().transform(new CenterCrop());
            Glide.with(activity)
                    .asBitmap()
                    .load(uri)
                    .apply(options)
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            // Replaces the plain bitmap with a copy that has 10dp rounded corners.
                            circularBitmapDrawable.setCornerRadius(dp2px(10));
                            imageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });

            // The tag holds the tile's index. Deleting rebuilds the strip, which assigns fresh
            // indices, so later tags stay correct.
            deleteButton.setTag(i);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) deleteButton.getTag();
                    pendingImages.remove(index);
                    showImages();
                }
            });
            imageContainer.addView(view);
        }

        // 加号
        if (pendingImages.size() < 3) {
            View view = LayoutInflater.from(activity).inflate(R.layout.zh_gridview1, null);
            ImageView deleteButton = view.findViewById(R.id.gridview_delete);
            deleteButton.setVisibility(View.GONE);
            ImageView imageView = view.findViewById(R.id.gridview_image);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenItemWidth, screenItemWidth);
            int leftPadding = pendingImages.size() == 0 ? 0 : marginRight;
            view.setPadding(leftPadding, 0, 0, 0);
            imageView.setLayoutParams(params);

            GlideImageLoader.getInstance().loadRoundedResource(activity, R.mipmap.photo_icon_add, imageView, 12);
            view.setOnClickListener(view1 -> pickImages(view1));
            imageContainer.addView(view);
        }
    }

    /**
     * A topic must be selected; otherwise the dialog is dismissed and a toast asks for one.
     */
    public void publish() {
        RequestParams params = new RequestParams();
        if (selectedTopic != null) {
            params.put("huati_id", selectedTopic.getId() + "");
            boolean isImage = false;
            if (uploadedImages != null && uploadedImages.size() > 0) {
                // 防止超过3张
                if (uploadedImages.size() > 3) {
                    // Keeps only the first three; for example, 5 uploads are trimmed to indices 0
                    // to 2.
                    uploadedImages.subList(3, uploadedImages.size()).clear();
                }

                // List.toString gives "[a, b]", and removing the spaces sends "[a,b]".
                params.put("images", uploadedImages.toString().replace(" ", ""));
                isImage = true;
            }

            String gossip = contentEdit.getText().toString();
            // A post needs either text or at least one image; with neither it stops here and
            // closes the dialog.
            if (!PermissionsActivity.isEmpty(gossip)) {
                params.put("content", gossip);
            } else if (!isImage) {
                DialogHelper.dismissSafely(progressDialog);
                dialogShown = false;
                ToastUtils.show(activity, "发表的内容不能为空");
                return;
            }

            params.put("city", content);
            params.put("ucode", getUcode2());

            new HttpRequest(activity, "https://api.community.example/api.php/Community/public_community", params, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    // The dialog is dismissed on any response, but only code 0 shows the review
                    // notice and closes the screen.
                    DialogHelper.dismissSafely(progressDialog);
                    dialogShown = false;
                    if (msg.what == 0) {
                        ToastUtils.show(activity, "审核通过后自动发布");
                        activity.finish();
                        activity.overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_in_bottom);
                    }
                }
            });
        } else {
            DialogHelper.dismissSafely(progressDialog);
            dialogShown = false;
            ToastUtils.show(activity, "请选择话题");
        }
    }
}
