/*
 * Lets the user compose a post with photos, one tag and text, uploading the photos first and then
 * the post. imageUris backs the photo grid; onCreate seeds it with a default resource Uri that
 * later inserts keep last. Tags come from a stored resource list, and loading retries every 2
 * seconds until that list exists. Publishing validates the form, copies the Uris without the last
 * one, shows a loading dialog and uploads them one by one into uploadedUrls. It then joins them
 * into the img parameter and submits. Success closes the screen; any other code dismisses the
 * dialog so the user can try again.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.base.PermissionsActivity;
import com.belbetro.jianduixiang.adapter.putong.PhotoGridAdapter;
import com.belbetro.jianduixiang.db.ResourceKV;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.ImageUtils;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.StringCallback;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 发布种草帖子
 *
 */
@ContentView(R.layout.activity_publish_zhongcao)
public class SheQu_Publish_ZhongCaoActivity extends BaseActivity {
    @ViewInject(R.id.et_content)
    public EditText contentEdit; //内容输入
    @ViewInject(R.id.gallery)
    GridView imageGrid; //图片网格
    @ViewInject(R.id.shuipinggundong)
    private LinearLayout tagContainer; //标签容器
    @ViewInject(R.id.ib_back)
    View backButton; //返回按钮
    TextView selectedTagView; //选中的标签视图
    String selectedTag; //选中的标签
    PhotoGridAdapter imageAdapter; //图片网格适配器
    /**
     * The last element is the default Uri added in onCreate. A size of 1 or less therefore means
     * no photo has been chosen.
     */
    ArrayList<Uri> imageUris = new ArrayList<>(); //图片URI列表
    /**
     * Cleared at the start of each publish, so a retry does not carry URLs from an earlier
     * attempt.
     */
    ArrayList<String> uploadedUrls = new ArrayList<>(); //已上传图片URL列表
    Dialog progressDialog; //进度对话框
    boolean progressShown = false; //进度对话框是否已显示

    /**
     * 移除帖子图片
     *
     * @param position
     */
    @Subscriber(tag = "TAG_ZH_SHUAXIN") //移除图片
    private void removeImageAt(int position) {
        // Removal is by grid position, so the position must lie within imageUris.
        imageUris.remove(position);
        imageAdapter.setUris(imageUris);
    }

    @Event(R.id.publish_zhongcao2)
    private void onPublishClick(View view) {
        String text = contentEdit.getText().toString();
        // Parameters are filled only as each check passes; a failed check returns before anything
        // is sent.
        RequestParams publishParams = new RequestParams();
        publishParams.put("ucode", getUcode2());
        // Checks run in the order photos, tag, text, and each failure shows its own toast.
        if (imageUris == null || imageUris.size() <= 1) {
            ToastUtils.showToast(this, "种草图片内容不能为空");
            return;
        }
        if (PermissionsActivity.isEmptyString(selectedTag)) {
            ToastUtils.showToast(this, "种草标签内容不能为空");
            return;
        }
        publishParams.put("label", selectedTag + "");
        if (PermissionsActivity.isEmptyString(text)) {
            ToastUtils.showToast(this, "种草文字内容不能为空");
            return;
        }
        publishParams.put("text", text + "");
        if (imageUris != null && imageUris.size() > 1) {
            ArrayList<Uri> uploadUris = new ArrayList<>();
            uploadUris.addAll(imageUris);
            // Drops the trailing default Uri so it is never uploaded.
            uploadUris.remove(uploadUris.size() - 1);
            // The flag is cleared only when a submit fails, so the loading dialog is created
            // again only after a failure.
            if (!progressShown) {
                progressDialog = DialogHelper.showLoadingDialog(this, null, false);
                progressShown = true;
            }
            // Run before the chain starts so that only URLs from this attempt get joined.
            uploadedUrls.clear();
            uploadImages(uploadUris, publishParams);
        }
    }

    /**
     * 创建动态标签视图
     */
    private void loadTags(int size) {
        // Each tag is shown as "#tag#" with 12dp of right padding, except the last tag, which gets
        // none so the row has no trailing gap. The size argument is only passed on to the retry.
        int itemPadding = dpToPx(12);
        ResourceKV loadFilterResource = AppHelper.loadFilterResource("grass_label");
        if (loadFilterResource != null) {
            List<String> numlist = loadFilterResource.getNumlist();
            LogUtil.logDebug("lists", "numlist=" + numlist.toString());
            for (int i = 0; i < numlist.size(); i++) {
                View labelView = LayoutInflater.from(activity).inflate(R.layout.item_lable2_public_zc, null);
                LinearLayout itemLayout = labelView.findViewById(R.id.ll_item);
                TextView tagLabel = labelView.findViewById(R.id.tv_content);
                if (i == numlist.size() - 1) {
                    itemLayout.setPadding(0, 0, 0, 0);
                } else {
                    itemLayout.setPadding(0, 0, itemPadding, 0);
                }
                final String tagContent = numlist.get(i);
                tagLabel.setText("#" + tagContent + "#");
                tagLabel.setBackgroundResource(R.drawable.shape_circle_bg);
                tagLabel.setOnClickListener(v -> selectTag(tagLabel, tagContent, v));
                tagContainer.addView(labelView);
            }
        } else {
            // The tag resource is not available yet, so the method schedules itself again on the
            // container after 2000 ms, with no retry limit.
            tagContainer.postDelayed(() -> loadTags(size), 2000);
        }
    }

    /**
     * 选择/切换标签
     *
     * @param tagView
     * @param tagContent
     * @param view
     */
    private void selectTag(TextView tagView, String tagContent, View view) {
        //将上一个选中的标签恢复为未选中状态
        if (selectedTagView != null) {
            // Keeps a single highlighted tag: the previous one returns to grey with the default
            // background before the new one is colored.
            selectedTagView.setTextColor(Color.parseColor("#666666"));
            selectedTagView.setBackgroundResource(R.drawable.shape_circle_bg);
        }
        //设置当前点击的标签为红色
        tagView.setTextColor(Color.parseColor("#ff4d75"));
        tagView.setBackgroundResource(R.drawable.shape_self_dubai1);
        // Keeping both the view and its text lets the next click reset this view and lets
        // onPublishClick send the text as the label.
        selectedTagView = tagView;
        selectedTag = tagContent;
    }

    @Subscriber(tag = "TAG_ZH_XUANZHETUPIAN") //选择新图片
    private void openImagePicker(int position) {
        // The size includes the default entry. Example: two photos give [a, b, default], so 4-3=1
        // more can be picked.
        launchImagePicker(4 - imageUris.size());
    }

    @Event(R.id.ib_back)
    private void onBackClick(View view) {
        exitWithAnimation();
    }

    /**
     * Uploads photos one by one: compress the first, upload it, append the returned URL, remove it
     * from the list and recurse. When the list is empty, the URLs are joined into img and the post
     * is submitted. A compression failure stops the chain with a toast.
     */
    private void uploadImages(List<Uri> photos, RequestParams publishParams) {
        File compressedFile = ImageUtils.getCompressedFile(activity, photos.get(0), 300);
        if (compressedFile != null && compressedFile.exists()) {
            UserApi.uploadImage(activity, compressedFile, "种草发布", "zhongcao", false, new StringCallback() {
                @Override
                public void onString(String result) {
                    // Each upload starts only after the previous one returns, so URL order matches
                    // grid order.
                    uploadedUrls.add(result);
                    photos.remove(0);
                    if (photos.size() >= 1) {
                        uploadImages(photos, publishParams);
                    } else {
                        // Example: ["u1","u2"] becomes "u1,u2".
                        publishParams.put("img", "" + joinUrls(uploadedUrls));
                        submitPost(publishParams);
                    }
                }
            });
        } else {
            ToastUtils.showToast(activity, "图片处理失败");
        }
    }

    /**
     * 拼接URL列表为字符串
     *
     * @param array
     * @return
     */
    public String joinUrls(ArrayList<String> array) {
        // A null or empty list returns "". Otherwise a comma follows each URL and the last
        // character is cut: ["a","b"] gives "a,b," and then "a,b".
        String joined = "";
        if (array != null && array.size() > 0) {
            for (String url : array) {
                joined = joined + url + ",";
            }
            joined = joined.substring(0, joined.length() - 1);
        }
        return joined;
    }

    /**
     * 提交帖子到服务器
     *
     * @param publishParams
     */
    public void submitPost(RequestParams publishParams) {
        new HttpRequest(activity, "https://api.example/api.php/grass/add", publishParams, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // The dialog is dismissed on any code; the screen is closed only on code 0.
                if (msg.what == 0) {
                    DialogHelper.dismissSafely(progressDialog);
                    ToastUtils.showToast(activity, "审核通过后自动发布");
                    exitWithAnimation();
                } else {
                    DialogHelper.dismissSafely(progressDialog);
                    // Resetting the flag makes the next publish create and show a fresh loading
                    // dialog.
                    progressShown = false;
                }
            }
        });
    }

    @Override
    protected void startCrop(Uri imgUri) {
        // Inserting before the last element keeps the default Uri at the end.
        imageUris.add(imageUris.size() - 1, imgUri);
        imageAdapter.setUris(imageUris);
    }

    @Override
    protected void onImagesPicked(List<Uri> photos) {
        for (int i = 0; i < photos.size(); i++) {
            Uri uri = photos.get(i);
            // Each insert at size()-1 keeps pick order: picking A then B gives [A, B, default].
            imageUris.add(imageUris.size() - 1, uri);
        }
        imageAdapter.setUris(imageUris);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the action bar and pads the custom back button for the status bar.
        actionBar.hide();
        setLightStatusBar(true);
        applyStatusBarPadding(backButton, 1);

        //计算图片网格宽度：屏幕宽度减去72dp间距后分3列
        int gridItemWidth = (screenWidth - dpToPx(72)) / 3;
        // Builds an android.resource Uri from the package name and a fixed numeric resource id. It
        // becomes the trailing grid entry.
        Uri defaultUri = Uri.parse("android.resource://" + getPackageName() + "/2131624276");
        imageUris.add(defaultUri);
        imageAdapter = new PhotoGridAdapter(this, imageUris, gridItemWidth);
        imageGrid.setAdapter(imageAdapter);

        // Loading is kicked off once here and retries itself until the tag list is available.
        loadTags(0);
    }

    @Override
    public void onPause() {
        // Hides the keyboard before the superclass pause runs.
        Type.ScreenHelper.hideKeyboard(contentEdit);
        super.onPause();
    }
}
