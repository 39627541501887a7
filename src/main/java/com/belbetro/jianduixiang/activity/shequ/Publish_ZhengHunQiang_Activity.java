/*
 * Lets the user write a text post, attach up to three photos and optionally choose a
 * scheduled-publish count, then publishes in two phases. The photo grid is backed by
 * selectedImages, whose last element is always the add-picture tile, and picked photos are
 * compressed and inserted before that tile. On publish, the photos are uploaded one at a time
 * through uploadImage and each returned URL is collected in image_all_url. When the queue is
 * drained, handlerZ triggers submitPost with the joined URLs. Any change to the photo set clears
 * image_all_url, so the next publish uploads everything again.
 */
package com.belbetro.jianduixiang.activity.shequ;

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
import com.belbetro.jianduixiang.activity.BaseActivity;
import com.belbetro.jianduixiang.activity.open.OpenServiceActivity;
import com.belbetro.jianduixiang.adapter.PublishImageAdapter;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.MyZH;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.entity.UrlResponse;
import com.belbetro.jianduixiang.mylibrary.pickerview.OptionsPickerView;
import com.belbetro.jianduixiang.util.AppConstants;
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

    @ViewInject(R.id.zh_gallery)
    GridView gridView;//图片选择
    PublishImageAdapter imageAdapter;//图片adapter
    @ViewInject(R.id.publish_edittext)
    EmojiconEditText editText;//输入框
    @ViewInject(R.id.dingshifabu)
    TextView dingshifabu;//定时
    /**
     * Created lazily on the first tap of the schedule field and reused afterwards, so the option
     * list is built only once.
     */
    OptionsPickerView pvTime;
    @ViewInject(R.id.tv_xiaohao)
    TextView xiaohao;
    /**
     * Shown while photos upload and the post is sent; the dismiss calls on it are wrapped in try
     * blocks so a missing or already-closed dialog cannot break result handling.
     */
    Dialog loadingDialog;

    /**
     * Created with the activity on the main thread, so message 1 runs submitPost on the UI thread
     * both from the direct-submit path and after the last upload callback; returning false also
     * lets the handler's own handleMessage run, which does nothing here.
     */
    private Handler handlerZ = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                submitPost();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setup();
        initBaseView();

        // The grid width is known only after layout, so the tile size and the initial add-picture
        // tile are set up in a layout listener.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // Removed first so the setup runs once; later layout passes would
                        // otherwise append another add tile and replace the adapter.
                        gridView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        // The grid has three columns, so a 900 px wide grid gives 300 px tiles.
                        int itemWidth = gridView.getWidth() / 3;// 取决于三列

                        // 界面启动时向图库数组中放入添加图标

                        Bitmap foot = BitmapFactory.decodeStream(getResources().openRawResource(
                                R.raw.add_pic));
                        // The add tile has an empty path and must stay the last element; the
                        // picker insert, the size == 1 emptiness check and the upload stop
                        // condition all rely on that position.
                        selectedImages.add(new MyZH(foot, ""));

                        // 初始化gallery的适配器
                        imageAdapter = new PublishImageAdapter(Publish_ZhengHunQiang_Activity.this, selectedImages, itemWidth);

                        gridView.setAdapter(imageAdapter);
                    }
                });

    }

    /**
     * Shared across submissions: the key count chosen in the schedule picker is stored here and
     * stays set until another option is picked.
     */
    RequestParams requestParams = new RequestParams();
    ArrayList<MyZH> selectedImages = new ArrayList<>();
    /**
     * Upload queue: a copy of selectedImages, including the trailing add tile, consumed from the
     * front by uploadImage.
     */
    ArrayList<MyZH> uploadImages = new ArrayList<MyZH>();
    ArrayList<MyZH> big_selectedImages = new ArrayList<MyZH>();// 本次新选中并压缩后的图片
    /**
     * Non-empty means the current photo set is already uploaded; it is emptied whenever photos
     * change, an upload fails, or a post succeeds.
     */
    ArrayList<String> image_all_url = new ArrayList<>();//图片accessurl集合，提交时生成拼合

    @Event(value = {R.id.button2})
    private void onPublishClick(View v) {
        String ts = "";
        // Text is required, and a size of 1 means only the add tile is present, so no photo has
        // been chosen.
        if (editText.getText().toString().length() == 0) {
            ts = "介绍内容不能为空";
        } else if (selectedImages.size() == 1) {
            ts = "请上传照片";
        }
        if (ts.length() == 0) {
            // Empty means the photos have not been uploaded yet or have changed since, so the
            // queue is rebuilt and the uploads start; otherwise the earlier URLs are reused and
            // only the post is sent.
            if (image_all_url.size() == 0) {
                image_all_url.clear();
                uploadImages.clear();
                uploadImages.addAll(selectedImages);
                loadingDialog = DialogUtil.showLoading(this, null, false);
                uploadImage();
            } else {
                // 图片已上传过，直接提交
                handlerZ.sendEmptyMessage(1);
            }
        } else {
            ToastUtil.show(this, ts);
        }
    }

    @Event(value = {R.id.dingshifabu}, type = View.OnClickListener.class)
    private void onTimeClick(View v) {
        if (pvTime == null) {
            pvTime = new OptionsPickerView<>(this);
            final ArrayList<String> options1Items = new ArrayList<>();
            // Offers the counts 1 to 30; each label starts with its number followed by the
            // separator character that the listener splits on.
            for (int i = 1; i <= 30; i++) {
                options1Items.add(i+"次"+i+"把钥匙");
            }

            pvTime.setPicker(options1Items, null, null, false);
            pvTime.setTitle("选择定时发布");
            pvTime.setCyclic(false, false, true);
            pvTime.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    //返回的分别是三个级别的选中位置
                    String tx = options1Items.get(options1);
                    dingshifabu.setText(tx);
                    // Takes the number before the first separator, so the label built for 5 yields
                    // 5.
                    int big = Integer.valueOf(tx.split("次")[0]);
                    xiaohao.setText("消耗：本次发布1把钥匙+定时发布" + big + "把钥匙");
                    // Adds one key for the post itself, so choosing 5 sends key 6.
                    requestParams.put("key", big + 1);
                    xiaohao.setVisibility(View.VISIBLE);
                }
            });
        }
        pvTime.show();

    }

    @Event(R.id.button3)
    private void onCancelClick(View v) {
        closeActivity();
    }

    private void submitPost() {
        // The remaining fields go into the shared requestParams, so a key value chosen earlier is
        // sent as well.
        requestParams.put("ucode", getUcode());
        requestParams.put("state", "1");
        requestParams.put("city", getUserInfo().getResources().getCity());
        requestParams.put("content", editText.getText().toString());
        // ArrayList.toString gives "[u1, u2]"; removing the spaces and brackets turns it into the
        // comma-separated "u1,u2".
        requestParams.put("images", image_all_url.toString().replace(" ", "").replace("[", "").replace("]", ""));
        new HttpRequest(Publish_ZhengHunQiang_Activity.this,
                "http://www.service.example/api.php/Matrimonial/create",
                requestParams,
                false,
                null,
                null,
                true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResult(Message msg) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception ex) {
                }
                // 0 means success: listeners on the refresh tag are notified, the uploaded URLs
                // are dropped and the screen closes. 10006 opens the service screen instead and
                // keeps the URLs, so a retry only resubmits the post.
                switch (msg.what) {
                    case 0:
                        ToastUtil.show(Publish_ZhengHunQiang_Activity.this, "发布成功");
                        LogUtil.log("rec_refreshinfo", "00000000000000");
                        EventBus.getDefault().post("suc", "tag_refresh_source123");

                        image_all_url.clear();
                        closeActivity();
                        break;
                    case 10006:
                        startActivity(new Intent(Publish_ZhengHunQiang_Activity.this, OpenServiceActivity.class).putExtra("type", "1"));
                        break;
                }
            }
        });
    }


    private void uploadImage() {
        RequestParams params = new RequestParams();
        // Always uploads the head of the queue; onPublishClick only starts this when at least one
        // photo precedes the add tile.
        String url = uploadImages.get(0).getUrl();
        File file = new File(url);
        // A missing file aborts the whole publish and clears the URLs, so the next attempt starts
        // again from the first photo.
        try {
            params.put("ucode", getUcode());
            params.put("type", "zhq");
            params.put("images", FileUtil.getUploadFile(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            loadingDialog.dismiss();
            image_all_url.clear();
            ToastUtil.show(Publish_ZhengHunQiang_Activity.this, "图片文件异常，请重新选择后再试");
            return;
        }
        new HttpRequest(Publish_ZhengHunQiang_Activity.this, "http://www.service.example/api.php/Fileuploads/uploadimg", params, false, null, null, true, true, new HttpRequest.ResponseCallback() {
            @Override
            public void onResult(Message msg) {
                // Any non-zero result stops the chain and discards the URLs already collected, so
                // a retry uploads every photo again.
                if (msg.what != 0) {
                    //失败
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception ex) {
                    }
                    image_all_url.clear();
                    ToastUtil.show(Publish_ZhengHunQiang_Activity.this, "上传图片失败，请稍后再试！");
                } else {
                    Bundle bundle = msg.getData();
                    String result = (String) bundle.get("data");
                    Gson gson = new Gson();
                    UrlResponse response = gson.fromJson(result, UrlResponse.class);//解析返回来的json
                    // Each upload starts only after the previous one returns, so the URLs are
                    // appended in the same order as the photos in the grid.
                    String url = response.getData().getUrl();
                    image_all_url.add(url);
                    if (uploadImages != null) {
                        // Pops the uploaded photo, then recurses while more than the add tile
                        // remains. With two photos the queue goes from 3 to 2, which uploads
                        // again, and then to 1, which submits.
                        uploadImages.remove(0);
                        // 最后一项是添加图标，不上传
                        if (uploadImages.size() > 1) {
                            uploadImage();
                        } else {

                            handlerZ.sendEmptyMessage(1);
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        super.onPermissionsGranted(requestCode);
        switch (requestCode) {
            case 19:
                // Request code 19 comes from openImagePicker. The allowance is 4 minus the list
                // size because the add tile takes one slot, so with two photos (size 3) only one
                // more can be picked.
                pickImages(4 - selectedImages.size());
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        Type.SizeUtil.hideSoftInput(editText);
    }

    /**
     * Event-bus handler whose int payload is ignored; it only runs the permission check, and a
     * grant leads to onPermissionsGranted and the picker.
     */
    @Subscriber(tag = "TAG_ZH_XUANZHETUPIAN")
    private void openImagePicker(int i) {
        checkPermissions(AppConstants.PERMISSIONS, 19);
    }

    @Subscriber(tag = "TAG_ZH_SHUAXIN")
    private void removeImageAt(int pos) {
        // pos indexes selectedImages directly, so it must point at a photo and never at the
        // trailing add tile; the uploaded URLs are dropped because the set has changed.
        selectedImages.remove(pos);
        image_all_url.clear();
        imageAdapter.setData(selectedImages);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the picker result, and its paths arrive under selectItems.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            //选中图片路径
            big_selectedImages.clear();
            image_all_url.clear();
            ArrayList<String> mSelectPath = data.getStringArrayListExtra("selectItems");
            for (int pos = 0; pos < mSelectPath.size(); pos++) {
                String imageUrl = mSelectPath.get(pos);
                try {
                    // Builds a path for the compressed copy in a compressimage folder beside the
                    // original, so /a/b/c.jpg becomes /a/b/compressimage/c.jpg; the path returned
                    // by the compressor is the one kept.
                    int index = imageUrl.lastIndexOf("/");
                    String filePathCutParentH = imageUrl.substring(0, index);//去掉文件名
                    String newImageurl = filePathCutParentH + "/compressimage/" + imageUrl.substring(index + 1);//重新构造存放位置以及文件名
                    newImageurl = ImageCompressor.compress(imageUrl, newImageurl, 150);
                    big_selectedImages.add(new MyZH(BitmapFactory.decodeFile(newImageurl), newImageurl));
                } catch (Exception e) {
                    LogUtil.log("fabu", "压缩图片异常");
                    // If compression throws, the original file is used uncompressed so the pick is
                    // not lost.
                    big_selectedImages.add(new MyZH(BitmapFactory.decodeFile(imageUrl), imageUrl));
                    e.getStackTrace();
                }
            }
            // 插入到添加图标之前
            for (int i = 0; i < big_selectedImages.size(); i++) {
                // Inserting at size - 1 each time keeps the add tile last and the picks in their
                // chosen order.
                selectedImages.add(selectedImages.size() - 1, big_selectedImages.get(i));
            }
            big_selectedImages.clear();

            imageAdapter.setData(selectedImages);
        }
    }
}
