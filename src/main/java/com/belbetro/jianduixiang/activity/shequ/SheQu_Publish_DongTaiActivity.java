/*
 * Builds and sends a community post made of text, a topic id, the city, and either up to six
 * images or one voice recording. The image button and the record button each ask to discard the
 * other kind before going on, so a post normally carries only one kind of media. The send button
 * posts a message to messageHandler, which drives a chain: images are compressed and uploaded one
 * at a time into imagePaths, then the voice file is uploaded if voiceDuration is non-zero, and
 * finally publishDynamic sends everything. The chain shares state through fields: voiceDuration
 * marks whether a recording exists, and loadingShown keeps one loading dialog open until the
 * publish response or a failed voice upload dismisses it.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.entity.UrlResponse;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.ImageUtils;
import com.belbetro.jianduixiang.utils.KeyboardUtils;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.StringCallback;
import com.belbetro.jianduixiang.utils.TextUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.VoicePlayer;
import com.belbetro.jianduixiang.utils.common.CommParam;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//社区发布动态页面
@ContentView(R.layout.activity_publish)
public class SheQu_Publish_DongTaiActivity extends BaseActivity implements EmojiconsFragment.OnEmojiconBackspaceClickedListener, EmojiconGridFragment.OnEmojiconClickedListener {

    /**
     * Post text; it is read when sending and rewritten by the emoji insert and backspace handlers.
     */
    @ViewInject(R.id.ed_pk)
    public EditText contentEditText;
    @ViewInject(R.id.asddas)
    View placeholderView;
    @ViewInject(R.id.zh_gallery)
    LinearLayout galleryLayout;
    @ViewInject(R.id.tv_voice_time)
    private TextView voiceTimeText;
    @ViewInject(R.id.ll_voice_public)
    private View voiceLayout;
    @ViewInject(R.id.iv_donghua)
    private ImageView animationImage;
    /**
     * Its height is set in onCreate to the measured or cached soft-keyboard height.
     */
    @ViewInject(R.id.jianpangaodu)
    private View keyboardPlaceholder;

    /**
     * city is always filled in onCreate; topicId stays null when the intent has no huati_id extra,
     * and publishDynamic then omits it.
     */
    String city, topicId;
    Dialog loadingDialog;
    /**
     * Holds the server URLs returned by image uploads, in upload order, not local paths.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Local images picked or cropped; the gallery is rebuilt from this list.
     */
    ArrayList<Uri> imageUris = new ArrayList<>();
    /**
     * Working copy of imageUris that uploadImage consumes from the front.
     */
    ArrayList<Uri> uploadQueue = new ArrayList<>();
    /**
     * Every emoji inserted through the picker, so backspace can remove a whole emoji instead of
     * one char.
     */
    List<String> emojiList = new ArrayList<>();

    /**
     * voicePath is the fixed recording file set in onCreate; voiceUrl is filled only after a
     * successful voice upload.
     */
    String voicePath = "", voiceUrl = "";
    /**
     * Set when a loading dialog is shown so later steps of the chain don't open a second one;
     * reset whenever the dialog is dismissed.
     */
    boolean loadingShown = false;
    /**
     * Each message code is one step of the send chain: 0 uploads images, 1 follows the image
     * uploads, 2 uploads voice only, 3 publishes, 5 refreshes listeners and closes.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0://开始上传图片
                    if (!loadingShown) {
                        loadingDialog = DialogHelper.showLoadingDialog(SheQu_Publish_DongTaiActivity.this, null, false);
                        loadingShown = true;
                    }
                    // The queue is rebuilt from all picked images, so the URLs of an earlier
                    // attempt are dropped first.
                    imagePaths.clear();
                    uploadQueue = new ArrayList<>(imageUris);
                    uploadImage();
                    break;
                // Sent by uploadImage once the queue is empty; the voice is uploaded next only if
                // one was recorded.
                case 1:
                    //没有语音数据的情况下，开始上传数据
                    if (voiceDuration == 0)
                    {
                        publishDynamic();
                    }else{
                        if (!loadingShown) {
                            loadingDialog = DialogHelper.showLoadingDialog(SheQu_Publish_DongTaiActivity.this, null, false);
                            loadingShown = true;
                        }
                        uploadVoice(voicePath);
                    }
                    break;
                case 2:
                    //有语音数据
                    uploadVoice(voicePath);
                    break;
                case 3:
                    //发布动态
                    publishDynamic();
                    break;
                case 5:
                    // Listeners subscribed to the REFRESH_NMB_DATA tag are told to reload before
                    // this screen closes.
                    EventBus.getDefault().post("", "REFRESH_NMB_DATA");
                    finishWithAnimation();
                    break;
            }
            return false;
        }
    });
    /**
     * Zero means no recording is attached; every send branch and the publish parameters are chosen
     * on this value.
     */
    int voiceDuration = 0;

    /**
     * Button that adds images. A recorded voice must be discarded first, and the picker is limited
     * to the free slots, e.g. with 2 images already picked it allows 4.
     */
    @Event(R.id.ib_headback)
    private void onImageButtonClick(View v) {
        if (voiceDuration > 0) {
            new DialogHelper(this).showDismissDialog(2, "", "取消", "放弃", null, "是否放弃语音数据？", new DialogHelper.OnDialogChoiceListener() {
                @Override
                public void onChoice(int i) {
                    if (i == 2) {
                        // Only the duration and the voice panel are reset; the file at voicePath
                        // stays but is ignored while voiceDuration is 0.
                        voiceDuration = 0;
                        voiceLayout.setVisibility(View.GONE);
                        launchImagePicker(6 - imageUris.size());
                    }
                }
            });
        } else {
            if (imageUris.size() < 6) {
                launchImagePicker(6 - imageUris.size());
            } else {
                ToastUtils.showToast(SheQu_Publish_DongTaiActivity.this, "一次最多添加六张图片哟");
            }
        }
    }

    /**
     * Button that starts a voice recording. Any picked images must be discarded first, then the
     * record-audio permission is requested with code 23, which onPermissionGranted answers by
     * opening the recorder.
     */
    @Event(R.id.iv_menu)
    private void onClearImagesClick(View v) {
        if (imageUris.size() > 0) {
            new DialogHelper(this).showDismissDialog(2, "", "取消", "放弃", null, "是否放弃图片数据？", new DialogHelper.OnDialogChoiceListener() {
                @Override
                public void onChoice(int i) {
                    if (i == 2) {
                        imageUris.clear();
                        galleryLayout.removeAllViews();
                        requestPermissionsWithRationale(AppState.RECORD_AUDIO_PERMISSIONS, 23);
                    }
                }
            });
        } else {
            requestPermissionsWithRationale(AppState.RECORD_AUDIO_PERMISSIONS, 23);
        }

    }

    @Event(R.id.img_shpj)
    private void onPlayVoiceClick(View v) {
        VoicePlayer.playWithSecondIcon(SheQu_Publish_DongTaiActivity.this, voicePath, "发布动态", animationImage, (ImageView) findViewById(R.id.iv_donghua1));
    }

    /**
     * Sends the final post. Image URLs, voice URL and duration go in only when present; content is
     * trimmed; any exception while building or sending is swallowed with no message.
     */
    private void publishDynamic() {
        try {
            RequestParams params = new RequestParams();
            //话题ID
            if (topicId != null && !topicId.equals("")) {
                params.put("huati_id", topicId);
            }
            //图片
            if (imagePaths != null && imagePaths.size() > 0) {
                // Cuts the URL list to its first six entries.
                if (imagePaths.size() > 6) {
                    imagePaths.subList(6, imagePaths.size()).clear();
                }
                // ArrayList.toString gives "[u1, u2]" and removing every space yields "[u1,u2]",
                // the form sent as images.
                params.put("images", imagePaths.toString().replace(" ", ""));
            }
            if (voiceDuration > 0) {
                //有语音
                params.put("voice", voiceUrl);
                params.put("voice_time", voiceDuration + "");
            }
            params.put("content", contentEditText.getText().toString().trim());
            params.put("city", city);
            params.put("ucode", getUcode2());
            HttpRequest httpRequest = new HttpRequest(this, "https://app.example/api.php/Community/public_community", params, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    DialogHelper.dismissSafely(loadingDialog);
                    loadingShown = false;
                    // what 0 is success; the toast says the post is published after review, and
                    // only a data value of "1" closes the screen through message 5.
                    if (msg.what == 0) {
                        ToastUtils.showToast(SheQu_Publish_DongTaiActivity.this, "审核通过后自动发布");
                        if (msg.getData().getString("data").equals("1")) {
                            messageHandler.sendEmptyMessage(5);
                        }
                    } else {
                        //失败
                        imagePaths.clear();
                    }
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Sets the hint as a spanned string so it gets its own size in sp, independent of the text
     * size.
     */
    public static void setHintWithSize(EditText editText, String pHintStr, int size) {
        SpannableString ss = new SpannableString(pHintStr); // 定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size, true); // 设置字体大小 true表示单位是sp
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(ss));
    }

    /**
     * Always consumes the head of uploadQueue, a copy of imageUris taken when sending starts,
     * whether the upload succeeds or the file cannot be
     * compressed. The list shrinks by one per step until it is empty and message 1 takes over. The
     * caller must ensure the list is non-empty.
     */
    private void uploadImage() {
        // Compresses the head of the queue; a null or missing result goes to the branch that skips
        // that image.
        File file = ImageUtils.getCompressedFile(activity, uploadQueue.get(0), 300);
        if (file != null && file.exists()) {
            UserApi.uploadImage(activity, file, "社区发布", "dynamic", false, new StringCallback() {
                @Override
                public void onString(String url) {
                    // URLs are appended in queue order, so imagePaths keeps the order the images
                    // were picked.
                    imagePaths.add(url);
                    uploadQueue.remove(0);
                    if (uploadQueue.size() > 0) {
                        uploadImage();
                    } else {
                        messageHandler.sendEmptyMessage(1);
                    }
                }
            });
        } else {
            // The unprocessable image is dropped with a toast and the chain goes on with the rest.
            ToastUtils.showToast(activity, "图片处理失败");
            uploadQueue.remove(0);
            if (uploadQueue.size() > 0) {
                uploadImage();
            } else {
                messageHandler.sendEmptyMessage(1);
            }
        }
    }

    private void finishWithAnimation() {
        overridePendingTransition(R.anim.push_right_in2, R.anim.push_right_to2);
        finish();
    }

    /**
     * Rebuilds the gallery from imageUris: one 95dp square item with 10dp right padding per image,
     * center-cropped and drawn with 10dp rounded corners.
     */
    private void refreshImageViews() {
        int margin = dpToPx(10);
        int imageSize = dpToPx(95);
        galleryLayout.removeAllViews();
        for (int i = 0; i < imageUris.size(); i++) {
            View layout = LayoutInflater.from(this).inflate(R.layout.zh_gridview1, null);
            ImageView deleteButton = (ImageView) layout.findViewById(R.id.gridview_delete);
            final ImageView imageView = (ImageView) layout.findViewById(R.id.gridview_image);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(imageSize, imageSize);
            layout.setPadding(0, 0, margin, 0);
            imageView.setLayoutParams(lp);
            Uri uri = imageUris.get(i);

            RequestOptions fitCenter = new RequestOptions().transform(new CenterCrop());

            Glide.with(this).asBitmap().load(uri).apply(fitCenter).into(new BitmapImageViewTarget(imageView) {
                @Override
                protected void setResource(Bitmap resource) {
                    super.setResource(resource);
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                    circularBitmapDrawable.setCornerRadius(dpToPx(10));
                    imageView.setImageDrawable(circularBitmapDrawable);
                }
            });
            // The tag keeps this item's index into imageUris; the rebuild after each removal
            // renumbers every tag.
            deleteButton.setTag(i);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int) deleteButton.getTag();
                    // The tag is cast to a primitive int, so remove(int) drops by index, not by
                    // matching an object.
                    imageUris.remove(tag);
                    refreshImageViews();
                }
            });
            // A long press on the image deletes it just like the delete button.
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int tag = (int) deleteButton.getTag();
                    imageUris.remove(tag);
                    refreshImageViews();
                    return false;
                }
            });

            // Each item goes in at position 0, so the gallery shows the images in reverse order,
            // the last picked on the left.
            galleryLayout.addView(layout, 0);
        }
    }

    /**
     * Discards the recording: hides its panel, clears the uploaded URL and duration and stops
     * playback, so a later send treats the post as having no voice.
     */
    @Event(R.id.iv_del)
    private void onDeleteVoiceClick(View v) {
        voiceLayout.setVisibility(View.GONE);
        voiceUrl = "";
        voiceDuration = 0;
        VoicePlayer.stop();
    }

    /**
     * Posts the recording as the sound field; a FileNotFoundException is only printed, so the
     * request is still sent without the file.
     */
    private void uploadVoice(String voicePath) {
        RequestParams params = new RequestParams();
        File file = new File(voicePath);
        try {
            params.put("sound", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        HttpRequest httpRequest = new HttpRequest(this, "https://app.example/api.php/Global/uploadSound", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    String json = msg.getData().getString("data");
                    // The response data is JSON parsed into UrlResponse; its URL is stored and
                    // message 3 publishes the post.
                    String url = new Gson().fromJson(json, UrlResponse.class).getUrl();
                    voiceUrl = url;
                    messageHandler.sendEmptyMessage(3);
                } else {
                    ToastUtils.showToast(SheQu_Publish_DongTaiActivity.this, "语音上传失败，请稍后再试！");
                    // On failure the dialog is closed and loadingShown reset, so the next send can
                    // open a new one.
                    DialogHelper.dismissSafely(loadingDialog);
                    loadingShown = false;
                }
            }
        });
    }

    /**
     * Code 23 comes from onClearImagesClick; the recorder writes to voicePath and reports the
     * duration as a string.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        //录音
        if (requestCode == 23) {
            new DialogHelper(this).showVoiceRecordDialog(SheQu_Publish_DongTaiActivity.this, voicePath, "2", new StringCallback() {
                @Override
                public void onString(String string) {
                    // Integer.valueOf throws on a non-numeric string; the value is shown with a
                    // trailing double quote, e.g. 12 becomes 12".
                    voiceDuration = Integer.valueOf(string);
                    voiceLayout.setVisibility(View.VISIBLE);
                    voiceTimeText.setText(string + "\"");
                }
            });
        }
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        String word = emojicon.getEmoji();
        String oldCont = contentEditText.getText().toString();
        String newCont = oldCont + word;
        contentEditText.setText(newCont);
        TextUtil.moveCursorToEnd(contentEditText);

        emojiList.add(word);
    }

    /**
     * A cropped image is appended as one more entry; no six-image check is made here.
     */
    protected void onCropResult(Uri resultUri) {
        imageUris.add(resultUri);
        refreshImageViews();
    }

    @Override
    protected void onImagesPicked(List<Uri> images) {
        // The picker was already limited to 6 minus the current count by onImageButtonClick.
        imageUris.addAll(images);
        refreshImageViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed recording file in the app cache; each new recording reuses this path.
        voicePath = getCacheDir() + "/public.mp3";
        titleText.setText("参与话题");
        rightButtonText.setVisibility(View.VISIBLE);
        rightButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send priority: images first (their chain also uploads any voice), then voice
                // alone, then text alone; with none of these a toast reports empty content.
                if (imageUris != null && imageUris.size() > 0) {
                    messageHandler.sendEmptyMessage(0);
                } else {
                    if (voiceDuration != 0) {
                        messageHandler.sendEmptyMessage(2);
                    } else {
                        if (contentEditText.getText().toString() != null && !contentEditText.getText().toString().equals("")) {
                            messageHandler.sendEmptyMessage(3);
                        } else {
                            ToastUtils.showToast(SheQu_Publish_DongTaiActivity.this, "发表的内容不能为空");
                        }
                    }
                }
            }
        });

        // The keyboard height is cached under new_KeyboardHeight; 0 means it was never measured.
        int keyboardHeight = (int) SpUtils.get(this, "new_KeyboardHeight", 0);
        if (keyboardHeight == 0) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // ADJUST_PAN stays on only until the first height report; then the height is stored,
            // the listener removed, and ADJUST_NOTHING used with the placeholder sized to the
            // keyboard.
            KeyboardUtils.register(this, new KeyboardUtils.KeyboardHeightListener() {
                @Override
                public void onKeyboardHeightChanged(int height) {
                    SpUtils.put(SheQu_Publish_DongTaiActivity.this, "new_KeyboardHeight", height);
                    KeyboardUtils.unregister();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, height);
                    keyboardPlaceholder.setLayoutParams(layoutParams);
                }

                @Override
                public void onKeyboardShown(int keyboardHeight) {

                }
            });
        } else {
            // With a cached height the placeholder is sized right away and no listener is
            // registered.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, keyboardHeight);
            keyboardPlaceholder.setLayoutParams(layoutParams);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });
        //获取本地定位
        if (CommParam.getInstance().getLocation() != null) {
            city = CommParam.getInstance().getLocation().getCity();
        } else {
            city = getUserInfo().getResources().getCity();
        }
        //获取话题ID
        try {
            topicId = getIntent().getStringExtra("huati_id");
        } catch (Exception ex) {

        }

        contentEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        setHintWithSize(contentEditText, "说点什么吧……", 16);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            VoicePlayer.stop();
        }
        catch ( Exception ex )
        {

        }
    }

    /**
     * Does nothing unless an emoji was inserted. The first listed emoji the text ends with is
     * removed from both the text and the list; otherwise one char is removed, e.g. "hi😀" with list
     * ["😀"] becomes "hi".
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        if (emojiList.size() > 0) {
            String contentStr = contentEditText.getText().toString();
            boolean deleteEmoji = false;
            for (int i = 0; i < emojiList.size(); i++) {
                if (contentStr.endsWith(emojiList.get(i))) {
                    contentStr = contentStr.substring(0, contentStr.length() - emojiList.get(i).length());
                    // remove(Object) drops the first equal entry, which is index i, since an equal
                    // earlier entry would have matched first.
                    emojiList.remove(emojiList.get(i));
                    deleteEmoji = true;
                    break;
                }
            }

            if (!deleteEmoji) {
                if (contentStr.length() > 0) {
                    contentStr = contentStr.substring(0, contentStr.length() - 1);
                }
            }

            contentEditText.setText(contentStr);
            TextUtil.moveCursorToEnd(contentEditText);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press without key repeat closes with the same slide animation as the back button
        // and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishWithAnimation();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The keyboard is hidden and playback paused before the activity leaves the foreground;
        // exceptions here are ignored.
        try {
            Type.ScreenHelper.hideKeyboard(contentEditText);
            VoicePlayer.pause();
        }
        catch (Exception ex)
        {

        }
        super.onPause();
    }
}
