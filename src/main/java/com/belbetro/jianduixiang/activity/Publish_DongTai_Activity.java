/*
 * Screen for composing and publishing a community post with text plus either up to six images or
 * one recorded voice clip, optionally tied to a topic id from the intent. The title bar's right
 * button starts a chain through messageHandler. Images upload one at a time, then a voice clip if
 * there is one, then the post itself, and each step posts the next message code when its server
 * call succeeds. The two add buttons ask to discard one kind of media before adding the other.
 * Voice recording runs a one-second Timer whose ticks update voiceLength and, through
 * timerHandler, the dialog's clock.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.PublishImageAdapter;
import com.belbetro.jianduixiang.common.CommParam;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.entity.UrlResponse;
import com.belbetro.jianduixiang.util.AppConfig;
import com.belbetro.jianduixiang.util.AppManager;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.FileUtil;
import com.belbetro.jianduixiang.util.ImageCompressor;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.StringUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.view.MyGridView;
import com.belbetro.jianduixiang.view.RoundProgressBar;

import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;
import io.github.rockerhieu.emojicon.EmojiconsFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_publish)
public class Publish_DongTai_Activity extends BaseActivity implements OnClickListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, EmojiconGridFragment.OnEmojiconClickedListener {

    /**
     * Replaced in onCreate by public.mp3 in the parent of the app's files directory; every
     * recording is written to this one file, which is also what playback and upload read.
     */
    String voicePath = "";
    @ViewInject(R.id.ed_pk)
    public EditText contentEditText;
    @ViewInject(R.id.zh_gallery)
    MyGridView imageGrid;
    PublishImageAdapter imageAdapter;
    @ViewInject(R.id.publish_voice_time)
    private TextView voiceDurationView;
    @ViewInject(R.id.ll_voice_public)
    private RelativeLayout voiceLayout;
    /**
     * These dialog views are assigned in showVoiceRecordDialog and stay null until the first
     * record dialog is built; stopRecordTimer and finishVoiceRecording use them.
     */
    private Dialog voiceDialog;
    private RoundProgressBar voiceProgressBar;
    private TextView voiceTimeView, voiceTipView;
    /**
     * Animation of the clip currently playing, kept so that a new tap can stop it before starting
     * another.
     */
    private AnimationDrawable voiceAnimation;
    private com.czt.mp3recorder.MP3Recorder recorder = new com.czt.mp3recorder.MP3Recorder();
    /**
     * Ticks once per second while recording; it is cancelled and nulled in several places, so each
     * use checks for null.
     */
    Timer recordTimer;
    /**
     * voiceUrl holds the server URL returned by uploadVoice and is sent by submitPost; topicId
     * comes from the "huati_id" intent extra and cityName from the shared location or the user
     * profile.
     */
    String cityName, voiceUrl = "", topicId;
    /**
     * Prevents a second loading dialog while one publish chain runs; every response path that
     * dismisses loadingDialog sets this back to false.
     */
    boolean dialogShown = false;
    Dialog loadingDialog;
    /**
     * Step codes of the publish chain: 0 uploads images, 1 follows the last image upload, 2
     * uploads a clip when there are no images, 3 sends the post, 5 broadcasts a refresh and
     * closes. Returning false lets the Handler's own handleMessage run too, which does nothing by
     * default.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // dialogShown is reset whenever the loading dialog is dismissed after a
                    // request, so each publish attempt opens the loading dialog once.
                    if (!dialogShown) {
                        loadingDialog = DialogUtil.showLoading
                                (Publish_DongTai_Activity.this, null, false);//加载中弹窗
                        dialogShown = true;
                    }
                    // A copy of the list is passed, so successful uploads shrink only the copy and
                    // selectedImagePaths stays whole for a later attempt, so the URLs of an
                    // earlier attempt are dropped first.
                    uploadedImageUrls.clear();
                    uploadImages(selectedImagePaths.get(0), new ArrayList<>(selectedImagePaths));//上传图片
                    break;
                // With no recorded clip the post goes out directly; otherwise the clip is uploaded
                // first and its success posts 3.
                case 1:
                    if (voiceLength == 0) {
                        submitPost();//发动态请求
                    } else {
                        if (!dialogShown) {
                            loadingDialog = DialogUtil.showLoading
                                    (Publish_DongTai_Activity.this, null, false);//加载中弹窗
                            dialogShown = true;
                        }
                        uploadVoice(voicePath);//语音
                    }
                    break;
                // Sent by the publish button when there are no images but there is a clip; unlike
                // case 1 it opens no loading dialog before uploading.
                case 2:
                    uploadVoice(voicePath);//语音
                    break;
                case 3:
                    submitPost();//发动态请求
                    break;
                case 5:
                    // The empty string is the event payload for subscribers registered under the
                    // "REFRESH_NMB_DATA" tag; the screen then closes.
                    EventBus.getDefault().post("", "REFRESH_NMB_DATA");
                    closeActivity();//刷新数据
                    break;
            }
            return false;
        }
    });
    /**
     * URLs returned by the image upload endpoint, in upload order; cleared at the start of every
     * image chain and after any failed upload or post.
     */
    ArrayList<String> uploadedImageUrls = new ArrayList<>();
    /**
     * Local paths of picked images, compressed copies where compression worked; the grid adapter
     * shows this list, and the picker is asked for 6 minus its current size.
     */
    ArrayList<String> selectedImagePaths = new ArrayList<>();
    /**
     * Clip length in seconds, one per timer tick; 0 means no clip, which is the test used
     * throughout to decide whether voice data is present.
     */
    int voiceLength = 0;

    /**
     * 初始化
     */
    private void initViews() {
        // Long-pressing an image removes it by grid position; an out-of-range index throws and is
        // ignored. Returning false leaves the event unconsumed.
        imageGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
                                           long arg3) {
                try {
                    selectedImagePaths.remove(arg2);
                    imageAdapter.updateData(selectedImagePaths);
                } catch (Exception e) {
                }
                return false;
            }
        });
        // Shows a Send action key on the soft keyboard.
        contentEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
    }

    /**
     * 添加图片
     *
     * @param view
     */
    @Event(R.id.rl_camera)
    private void onAddImageClick(View view) {
        // A recorded clip excludes images: choosing button 2 zeroes voiceLength and hides the clip
        // row before asking for image permissions (code 12, handled in onPermissionGranted).
        // voiceUrl is left as is, but submitPost sends it only when voiceLength > 0.
        if (voiceLength > 0) {
            new DialogUtil(this).showDialog(2, "", "取消", "放弃", null, "是否放弃语音数据？", new DialogUtil.DialogClickListener() {
                @Override
                public void onClick(int choice) {
                    if (choice == 2) {//放弃点击，清空语音数据，清空提交数据
                        voiceLength = 0;
                        voiceLayout.setVisibility(View.GONE);
                        checkAndRequestPermissions(AppConfig.IMAGE_PERMISSIONS, 12);
                    }
                }
            });
        } else {
            // Below six images the permission request goes ahead, and onPermissionGranted then
            // opens the picker for the remaining slots.
            if (selectedImagePaths.size() < 6) {
                checkAndRequestPermissions(AppConfig.IMAGE_PERMISSIONS, 12);
            } else {
                ToastUtil.showToast(this, "一次最多添加六张图片哟");
            }
        }
    }

    /**
     * 录制语音
     *
     * @param view
     */
    @Event(R.id.rl_voice)
    private void onClearImagesClick(View view) {
        // Mirror of onAddImageClick: selected images must be discarded, with the adapter refreshed
        // to the empty list, before the recording dialog opens.
        if (selectedImagePaths.size() > 0) {
            new DialogUtil(this).showDialog(2, "", "取消", "放弃", null, "是否放弃图片数据？", new DialogUtil.DialogClickListener() {
                @Override
                public void onClick(int choice) {
                    if (choice == 2) {//放弃点击，清空图片数据，清空提交数据
                        selectedImagePaths.clear();
                        imageAdapter.updateData(selectedImagePaths);
                        showVoiceRecordDialog();
                    }
                }
            });
        } else {
            showVoiceRecordDialog();
        }
    }

    /**
     * 语音播放
     *
     * @param
     */
    @Event(R.id.ll_voice_duration)
    private void onVoicePlayClick(View v) {
        // Only one clip animates at a time: the previous animation stops before a new one starts
        // on this row's icon.
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }

        final View view = v.findViewById(R.id.tv_chat_send_content_voice_anim);
        view.setBackgroundResource(R.drawable.voice_play_animation_left);
        final AnimationDrawable animationDrawable = (AnimationDrawable) view.getBackground();
        animationDrawable.start();
        voiceAnimation = animationDrawable;

        // When playback completes, the static icon is restored and reset returns the MediaPlayer
        // to its idle state.
        AppManager.playVoice(1, animationDrawable, view,
                voicePath, new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        animationDrawable.stop();
                        view.setBackgroundResource(R.drawable.voice_left_icon_3);
                        mp.reset();
                    }
                });
    }

    /**
     * 放弃语音数据
     */
    private void discardVoiceRecording() {
        // Used by the record dialog's delete button and its cancel listener. Zeroing voiceLength
        // marks the clip as gone even though the file stays on disk. Cancelling twice does no harm
        // because Timer.cancel may be called repeatedly and stopRecordTimer checks for null.
        voiceLength = 0;
        recorder.stop();
        if (recordTimer != null)
            recordTimer.cancel();
        stopRecordTimer();
    }

    /**
     * 发表活动数据
     */
    private void submitPost() {
        // Builds the post from what the earlier steps produced: topic only if non-empty, image
        // URLs only if any were uploaded, voice URL and length only if a clip exists. Any
        // exception while building or sending is swallowed.
        try {
            RequestParams params = new RequestParams();
            if (topicId != null && !topicId.equals("")) {
                params.put("huati_id", topicId);//话题
            }
            if (uploadedImageUrls != null && uploadedImageUrls.size() > 0) {
                // Keeps at most the first six URLs; subList(...).clear() removes the tail from the
                // list itself.
                if (uploadedImageUrls.size() > 6) {//最多6张图片
                    uploadedImageUrls.subList(6, uploadedImageUrls.size()).clear();
                }
                // ArrayList.toString gives "[u1, u2]"; removing spaces yields "[u1,u2]". A space
                // inside a URL would be removed as well.
                params.put("images", uploadedImageUrls.toString().replace(" ", ""));//图片组
            }
            if (voiceLength > 0) {    //语音
                params.put("voice", voiceUrl);
                // Duration is sent as whole seconds, e.g. a clip of 1 minute 5 seconds sends "65".
                params.put("voice_time", voiceLength + "");
            }
            //动态发布者的加密数据、内容、城市
            params.put("content", contentEditText.getText().toString().trim());//内容
            params.put("city", cityName);//城市
            params.put("ucode", getUcode2());//加密数据
            new HttpRequest(Publish_DongTai_Activity.this, "https://www.app-server.example/api.php/Community/public_community",
                    params, Boolean.FALSE, null, null, true, true, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    try {
                        // loadingDialog is still null when the chain began at message 3 straight
                        // from the button, and the catch absorbs that NullPointerException.
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                    }
                    dialogShown = false;
                    // A what of 0 means success in these HttpRequest callbacks; on failure the
                    // image URLs are dropped, so a retry uploads every image again.
                    if (msg.what != 0) {
                        uploadedImageUrls.clear();
                    } else {
                        ToastUtil.showToast(Publish_DongTai_Activity.this, "审核通过后自动发布");
                        Bundle data = msg.getData();
                        String response = data.getString("data");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The toast shows on any success response, but the screen closes only
                            // when the JSON field "data" is the string "1"; if that key is
                            // missing, getString throws and the screen stays open.
                            if (jsonObject.getString("data").equals("1")) {
                                messageHandler.sendEmptyMessage(5);//刷新数据，关闭页面
                            }

                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Wraps the hint in a span sized in dip (the true flag of AbsoluteSizeSpan), so only the hint
     * takes this size, not text the user types; onCreate passes 12.
     */
    public static void setHintWithSize(EditText et, String hint, int size) {
        SpannableString hintSpanable = new SpannableString(hint);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size, true);
        hintSpanable.setSpan(ass, 0, hintSpanable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString newHint = new SpannedString(hintSpanable);
        et.setHint(newHint);
    }

    /**
     * Sets the slide animation pair, then finishes; used by the back button, the hardware back key
     * and a successful post.
     */
    private void closeActivity() {
        overridePendingTransition(R.anim.push_right_in2,
                R.anim.push_right_to2);
        finish();
    }

    /**
     * 完成语音录制
     */
    private void finishVoiceRecording() {
        // Called by the dialog's end button and when the clock reaches five minutes. voiceLength
        // keeps its count here, which is what marks a clip as ready to publish. Example: 65 ticks
        // give minutes 1 and seconds 5, shown as "1分5秒"; 42 ticks show "42秒".
        recorder.stop();
        voiceTimeView.setText("");
        voiceLayout.setVisibility(View.VISIBLE);
        voiceDurationView.setText(recordMinutes > 0 ? recordMinutes + "分" + recordSeconds + "秒" : recordSeconds
                + "秒");//语音录制时间
        stopRecordTimer();
        voiceDialog.dismiss();
    }

    /**
     * Clock shown in the record dialog. recordProgress feeds the round progress bar and is reset
     * by stopRecordTimer, while the minutes and seconds are reset by showVoiceRecordDialog.
     */
    private int recordMinutes = 0, recordSeconds = 0, recordProgress = 0;

    /**
     * 语音时间设置
     */
    Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (recordSeconds < 59) {
                        recordSeconds = recordSeconds + 1;
                        voiceTimeView.setText(recordSeconds < 10 ? "0" + recordMinutes + ":0" + recordSeconds : "0" + recordMinutes + ":" + recordSeconds);
                    } else {
                        recordSeconds = 0;
                        recordMinutes = recordMinutes + 1;
                        voiceTimeView.setText(recordSeconds < 10 ? "0" + recordMinutes + ":0" + recordSeconds : "0" + recordMinutes + ":" + recordSeconds);
                        // At 300 ticks the clock reaches five minutes; the timer is cancelled and
                        // the clip finished as if the end button had been pressed.
                        if (recordMinutes == 5) {//最多录制5分钟的语音
                            if (recordTimer != null) {
                                recordTimer.cancel();
                                recordTimer = null;
                            }
                            finishVoiceRecording();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 语音删除
     *
     * @param v
     */
    @Event(R.id.iv_voice_delete)
    private void onVoiceDeleteClick(View v) {
        // Drops the clip entirely: hides the row, forgets any uploaded URL, zeroes the length so
        // publishing skips voice, and stops any playback.
        stopRecordTimer();
        voiceLayout.setVisibility(View.GONE);
        voiceUrl = "";
        voiceLength = 0;
        AppManager.stopVoice();
    }

    /**
     * 上传图片
     *
     * @param imagePath
     * @param imagePaths
     */
    private void uploadImages(final String imagePath, final ArrayList<String> imagePaths) {
        // Uploads one image per call and, on success, calls itself with the next path in the
        // working copy, so uploads run strictly in sequence: three images make three requests,
        // each started from the previous response. A missing file ends the chain with a toast.
        RequestParams params = new RequestParams();
        File imageFile = new File(imagePath);
        try {
            params.put("ucode", getUcode2());//加密
            params.put("type", "dynamic");//类型，动态
            params.put("images", FileUtil.toUploadFile(imageFile));//图片文件
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtil.showToast(Publish_DongTai_Activity.this, "图片文件异常，请重新选择后再试");
            return;
        }
        new HttpRequest(Publish_DongTai_Activity.this, "https://www.app-server.example/api.php/Fileuploads/uploadimg",
                params, Boolean.FALSE, null, null, true, true, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what != 0) {
                    // On failure, URLs gathered so far are discarded; paths were removed only from
                    // a working copy, so a retry sends them all again.
                    uploadedImageUrls.clear();
                    ToastUtil.showToast(Publish_DongTai_Activity.this, "上传图片失败，请稍后再试！");
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                    }
                    dialogShown = false;
                } else {
                    Bundle data = msg.getData();
                    String response = (String) data.get("data");
                    // The response body is parsed into UrlResponse, and its data URL is the
                    // address later sent with the post.
                    UrlResponse res = new Gson().fromJson(response, UrlResponse.class);
                    String thumbUrl = res.getData().getUrl();
                    LogUtil.log("yuanfen", "url=" + thumbUrl);
                    uploadedImageUrls.add(thumbUrl);
                    if (imagePaths != null) {
                        // imagePath was taken from index 0, so remove(Object) drops exactly that
                        // entry even if the same path appears twice.
                        imagePaths.remove(imagePath);
                        if (imagePaths.size() > 0) {
                            uploadImages(imagePaths.get(0), imagePaths);//递归上传其余图片
                        } else {
                            messageHandler.sendEmptyMessage(1);//上传图片，再发布
                        }
                    }
                }
            }
        });
    }

    /**
     * Uploads the clip under the "sound" field. If the file is missing, the exception is only
     * logged and the request is still sent without that field. On success the URL is stored and
     * message 3 sends the post.
     */
    private void uploadVoice(String palePath) {
        RequestParams params = new RequestParams();
        File voiceFile = new File(palePath);
        try {
            params.put("sound", voiceFile);//语音文件
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        new HttpRequest(Publish_DongTai_Activity.this, "https://www.app-server.example/api.php/Global/uploadSound",
                params, Boolean.FALSE, null, null, true, true, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what != 0) {
                    ToastUtil.showToast(Publish_DongTai_Activity.this, "语音上传失败，请稍后再试！");
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                    }
                    dialogShown = false;
                } else {
                    Bundle data = msg.getData();
                    String response = (String) data.get("data");
                    UrlResponse res = new Gson().fromJson(response, UrlResponse.class);
                    voiceUrl = res.getData().getUrl();
                    messageHandler.sendEmptyMessage(3);//发表动态请求
                }
            }
        });
    }

    /**
     * 停止录音计时并重置进度
     */
    public void stopRecordTimer() {
        // Cancels and drops the timer, then zeros the progress both in the field and on the bar.
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        recordProgress = 0;
        voiceProgressBar.setProgress(0);
    }


    /**
     * 弹出录音对话框
     */
    public void showVoiceRecordDialog() {
        // Every call starts a fresh clip: the counters reset and a new Dialog is built, replacing
        // the earlier dialog's view references.
        voiceLength = recordMinutes = recordSeconds = 0;

        voiceDialog = new Dialog(this, R.style.CustomDialog);
        Window window1 = voiceDialog.getWindow();
        window1.setContentView(R.layout.dialog_public_voice);
        android.view.WindowManager.LayoutParams lp1 = voiceDialog.getWindow().getAttributes();
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = m.getDefaultDisplay().getWidth();
        // Integer division runs first: on a display 1080 pixels wide, 1080 / 7 = 154, and 154 * 6
        // = 924.
        lp1.width = width / 7 * 6;
        voiceDialog.getWindow().setAttributes(lp1);
        voiceDialog.setCancelable(true);
        // Back can cancel the dialog, which discards the clip through the cancel listener below;
        // touches outside it cannot.
        voiceDialog.setCanceledOnTouchOutside(false);


        final TextView end = (TextView) window1.findViewById(R.id.tv_voice_end);
        voiceProgressBar = (RoundProgressBar) window1.findViewById(R.id.roundProgressBar);
        voiceTimeView = (TextView) window1.findViewById(R.id.tv_voice_time);
        voiceTipView = (TextView) window1.findViewById(R.id.tv_voice_tip);

        end.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The end button also serves as start. While its label is "开始", a tap relabels it
                // and asks for recording permission (code 13), and recording begins in
                // onPermissionGranted. Any later tap finishes the clip.
                if (end.getText().toString().equals("开始")) {
                    end.setText("结束");
                    checkAndRequestPermissions(AppConfig.RECORD_PERMISSIONS, 13);

                } else {
                    finishVoiceRecording();
                }
            }
        });

        window1.findViewById(R.id.tv_voice_delete).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                discardVoiceRecording();
                voiceDialog.dismiss();
            }
        });
        voiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                discardVoiceRecording();
            }
        });
        voiceDialog.show();
        // Set after show, so the clock reads 00:00 until the first tick.
        voiceTimeView.setText("00:00");
    }

    static final String tag = "fabu";

    /**
     * 更新相册
     *
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 carries the picker result, and only RESULT_OK is used. Each returned path is
        // compressed into a "compressimage" folder beside the original, e.g. "/sdcard/DCIM/a.jpg"
        // becomes "/sdcard/DCIM/compressimage/a.jpg". If compression throws, the original path is
        // kept instead.
        if (requestCode == 1) {
            if (resultCode != RESULT_OK) {
                return;
            }

            ArrayList<String> photos = data.getStringArrayListExtra("selectItems");//返回照片集合
            LogUtil.log(tag, "photos=" + photos.toString());
            try {//显示
                if (imageGrid.getVisibility() == View.GONE) {
                    imageGrid.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < photos.size(); i++) {
                    String imageUrl = photos.get(i);
                    try {//简历图片路径，压缩图片大小
                        int pathIndex = imageUrl.lastIndexOf("/");
                        String basePath = imageUrl.substring(0, pathIndex);
                        String fullImageName = imageUrl.substring(pathIndex + 1);
                        String savePath = basePath + "/compressimage/" + fullImageName;
                        selectedImagePaths.add(ImageCompressor.compress(imageUrl, savePath, 150));
                    } catch (Exception e) {
                        LogUtil.log(tag, "压缩图片异常");
                        selectedImagePaths.add(imageUrl);
                        e.getStackTrace();
                    }

                }
            } catch (Exception e) {
                e.getStackTrace();
                LogUtil.log(tag, "返回图片异常");
            }
            // The adapter is built on first use with imageWidth from the grid's first layout;
            // while no image is selected it stays null. Any other request code only refreshes an
            // existing adapter.
            if (imageAdapter == null) {
                if (ToastUtil.isEmpty(selectedImagePaths)) return;
                imageAdapter = new PublishImageAdapter(Publish_DongTai_Activity.this, selectedImagePaths, imageWidth);
                imageGrid.setAdapter(imageAdapter);
            } else {
                imageAdapter.updateData(selectedImagePaths);
            }
        } else if (imageAdapter != null) {
            imageAdapter.updateData(selectedImagePaths);
        }
    }

    /**
     * Thumbnail width in pixels: a third of the grid width minus 40, e.g. a 960-pixel grid gives
     * 320 - 40 = 280. It stays 0 if read before the grid's first layout.
     */
    int imageWidth;

    /**
     * chat_add shows the grid and asks for image permission; chat_voice hides the grid and opens
     * the record dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_add://添加图片
                try {
                    imageGrid.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
                checkAndRequestPermissions(AppConfig.IMAGE_PERMISSIONS, 12);
                break;
            case R.id.chat_voice://录制语音
                try {
                    if (imageGrid.getVisibility() == View.VISIBLE) {
                        imageGrid.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
                showVoiceRecordDialog();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        voicePath = getApplicationContext().getFilesDir().getParent() + "/public.mp3";
        titleView.setText("参与话题");
        rightButtonText.setText("确定");
        // uploadImages always takes index 0 and drops that path from its copy on success, so this
        // loop walks the list in order; selectedImagePaths stays whole for the next tap.
        rightButtonText.setBackgroundResource(R.drawable.btn_huatu_queding);
        rightButtonText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        rightButtonText.setVisibility(View.VISIBLE);
        // Picks the first step of the chain: images first (their chain picks up a clip
        // afterwards), otherwise a clip, otherwise plain text, which must not be empty.
        rightButtonText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedImagePaths != null && selectedImagePaths.size() > 0) {
                    messageHandler.sendEmptyMessage(0);   //  有图片，上传
                } else {
                    if (voiceLength != 0) {//有语音，上传
                        messageHandler.sendEmptyMessage(2);
                    } else if (contentEditText.getText().toString() == null || contentEditText.getText().toString().equals("")) {
                        ToastUtil.showToast(Publish_DongTai_Activity.this, "发表的内容不能为空");//内容为空
                    } else {
                        messageHandler.sendEmptyMessage(3);
                    }
                }
            }
        });
        // Runs once: the listener removes itself on the first layout pass, then derives the
        // thumbnail size from the grid's width.
        imageGrid.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = imageGrid.getWidth();
                imageWidth = width / 3 - 40;
                Log.i("gaodu", "new_w=" + imageWidth);
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        if (CommParam.getInstance().getLocation() != null) {
            cityName = CommParam.getInstance().getLocation().getCity();
        } else {
            cityName = getUser2().getResources().getCity();
        }
        try {
            // topicId stays null when the extra is absent, and submitPost then omits "huati_id".
            topicId = getIntent().getStringExtra("huati_id");
        } catch (Exception e) {
        }
        enableSlideBack();
        initViews();
        setHintWithSize(contentEditText, "说点什么吧……(禁止发布色情信息和联系方式)", 12);

    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // Code 12 asks the picker for the free slots, e.g. 2 images already chosen gives 4. Code
        // 13 starts the clip, and the timer's first tick comes after one second and then every
        // second.
        switch (requestCode) {
            case 12://获取权限后选择图片
                openImagePicker(6 - selectedImagePaths.size());
                break;
            case 13://获取权限后开始录音
                voiceTipView.setText("点击结束录制");
                recorder.setRecordFile(new File(voicePath));
                recordTimer = new Timer();
                recordTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread: voiceLength and recordProgress count seconds
                        // here, while the clock text is updated on the main thread through
                        // timerHandler.
                        voiceLength++;
                        recordProgress++;
                        timerHandler.sendEmptyMessage(0);
                        voiceProgressBar.setProgress(recordProgress);
                    }
                }, 1 * 1000L, 1 * 1000L);
                try {
                    // If start throws, the error is only logged and the timer keeps counting.
                    recorder.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops any playback when the screen is destroyed.
            AppManager.stopVoice();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        try {
            // Hides the keyboard and pauses playback before the activity pauses; failures are
            // ignored.
            Type.KeyboardUtil.hideKeyboard(this.contentEditText);
            AppManager.pauseVoice();
        } catch (Exception e) {
        }
        super.onPause();
    }


    //已输入的表情，退格时整体删除
    List<String> emojiHistory = new ArrayList<>();

    @Override
    public void onEmojiconBackspaceClicked(View view) {

        // Acts only after an emoji was inserted; with an empty history, backspace does nothing
        // here. The scan takes the oldest matching entry, e.g. text "hi😀" with history ["😀"]
        // becomes "hi" and the history empties. With no match, one char is cut.
        if (emojiHistory.size() > 0) {
            String text = contentEditText.getText().toString();
            boolean isEmoji = false;
            for (int i = 0; i < emojiHistory.size(); i++) {
                if (text.endsWith(emojiHistory.get(i))) {
                    isEmoji = true;
                    text = text.substring(0, text.length() - emojiHistory.get(i).length());
                    emojiHistory.remove(emojiHistory.get(i));
                    break;
                }
            }
            if (!isEmoji && text.length() > 0) {
                text = text.substring(0, text.length() - 1);
            }
            contentEditText.setText(text);
            StringUtil.setSelectionToEnd(contentEditText);
        }
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Appends at the end of the text whatever the cursor position, moves the cursor there, and
        // records the emoji so backspace can remove it whole.
        String emojiStr = emojicon.getEmoji();
        contentEditText.setText(contentEditText.getText().toString() + emojiStr);
        StringUtil.setSelectionToEnd(contentEditText);
        emojiHistory.add(emojiStr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press closes with the slide animation and consumes the key; repeats fall
        // through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
