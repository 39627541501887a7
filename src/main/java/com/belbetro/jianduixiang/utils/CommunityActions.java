/*
 * Gates community video and voice playback on checks of the current user, and sends praise
 * requests. playVideo and playVoice first look for something the user has already uploaded: a
 * card_car value for video, a voice value for audio. Without it they show an upload dialog. With
 * it they ask the server, through openVideo or openVoice, whether playback is allowed. Those
 * callbacks branch on the returned data string: "0" plays the media, while "1" and "2" show the
 * server message and open a VIP page with different codes. Every request carries the ucode read
 * from SpUtils under jdx_ucode.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Message;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.activity.hudong.HuDong_VodPlayerActivity;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.ImagePlayView;
import org.simple.eventbus.EventBus;

public class CommunityActions {

    /**
     * Falls back to an empty string when no ucode has been stored, so requests still send the key.
     */
    public static String getUcode(Context context) {
        return SpUtils.get(context, "jdx_ucode", "").toString();
    }

    public static UserInfo getUserInfo(Activity context){
        return UserInfoHelper.getCurrentUser(context);
    }

    public static boolean checkDebug(Context context) {
        isDebuggable(context);
        return false;

    }

    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;

        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Bit 2 is ApplicationInfo.FLAG_DEBUGGABLE; any exception while reading the flags
            // leaves the result false.
            debuggable = (info.flags & 2) != 0;
        } catch (Exception e) {
        }

        return debuggable;
    }

    /**
     * The response callback is empty, so the caller is never told whether the praise was recorded.
     */
    public static void addPraise(final Activity activity, String c_id) {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode(activity));
        params.put("c_id", c_id);
        new HttpRequest(activity, "https://app-server.example/api.php/community/add_praise", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {


            }
        });
    }

    /**
     * card_car is read from two sources: the current user's resources and a copy cached in
     * SpUtils. A non-empty value in either one opens the video. path is only used when neither is
     * set, and is handed to VideoChoiceCallback for the upload dialog. c_video becomes the URL
     * that openVideo plays.
     */
    public static void playVideo(final Activity activity, final String c_video, final String uid, final String path) {
        String card_car = getUserInfo(activity).getResources().getCard_car();
        String card_car1 = SpUtils.get(activity, "card_car", "").toString();

        // Test accounts always get a non-empty cached value, so they skip the upload dialog
        // whatever their resources hold.
        if(AppHelper.isTestAccount(getUserInfo(activity).getUid())){
            card_car1="1";
        }
        if (card_car != null && !card_car.equals("")) {
            openVideo(activity, uid, c_video);
        } else {
            if (card_car1 != null && !card_car1.equals("")) {
                openVideo(activity, uid, c_video);
            } else {
                DialogHelper dialogHelper = new DialogHelper(activity);
                dialogHelper.showUploadMediaDialog(activity, "视频", new VideoChoiceCallback(activity, path));
            }
        }

    }

    /**
     * mode 1 plays through VoicePlayer.startPlayback with attachRecordButton; any other mode uses
     * playWithSecondIcon with VoiceImageView. The caller must therefore pass the view that its
     * mode uses.
     */
    public static void playVoice(final Activity activity, final String c_voice, final String uid, final ImageView icon, final ImageView VoiceImageView, final ImagePlayView attachRecordButton,final int mode) {

        if(checkDebug(activity)){
            openVoice(activity, c_voice, uid,  icon,  VoiceImageView,  attachRecordButton, mode);
        }else{
            String voice=getUserInfo(activity).getVoice();
            LogUtil.logDebug("voice","voice="+voice);
            // Both a null and an empty voice count as not uploaded and lead to the upload dialog.
            if(voice!=null&&!voice.equals("")){
                openVoice(activity, c_voice, uid,  icon,  VoiceImageView,  attachRecordButton, mode);
            }else{
                DialogHelper dialogHelper = new DialogHelper(activity);
                dialogHelper.showUploadMediaDialog(activity, "音频", new DialogHelper.OnDialogChoiceListener() {
                    @Override
                    public void onChoice(int choice) {
                        // Only choice 2 acts: it posts an empty event on TAG_UP_VOICE for whatever
                        // subscribes to that tag. Other choices do nothing here.
                        if (choice == 2) {
                            EventBus.getDefault().post("", "TAG_UP_VOICE");
                        }
                    }
                });
            }
        }
    }

    /**
     * uid is sent as the target user; the "" + uid concatenation turns a null uid into the string
     * "null" rather than dropping the parameter.
     */
    private static void openVideo(final Activity activity, String uid, final String c_video) {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode(activity));
        params.put("uid", "" + uid);
        new HttpRequest(activity, "https://app-server.example/api.php/Community/see_video_ok", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Only msg.what 0 is handled. Any other value, or any data other than "0", "1" or
                // "2", ends without feedback to the user.
                if (msg.what == 0) {
                    String result = msg.getData().getString("data");
                    String msg1 = msg.getData().getString("msg");
                    LogUtil.logDebug("lianxifangshi", "data=" + result);
                    if (result != null && !result.equals("null") && !result.equals("null")) {

                        // Example: data "2" shows msg1 as a toast and then opens the VIP page with
                        // code "127". Data "0" starts HuDong_VodPlayerActivity with c_video under
                        // the "url" extra.
                        switch (result) {
                            case "0":
                                Intent intent = new Intent(activity, HuDong_VodPlayerActivity.class);
                                intent.putExtra("url", c_video);
                                activity.startActivity(intent);
                                break;
                            case "1":
                                ToastUtils.show(activity, msg1);

                                UserResourceHelper.openVipPage(activity, "6");
                                break;
                            case "2":
                                ToastUtils.show(activity, msg1);

                                UserResourceHelper.openVipPage(activity, "127");
                                break;

                        }


                    }
                }
            }
        });
    }

    /**
     * Same server check as openVideo, against the voice endpoint; here uid is put as given,
     * without string concatenation.
     */
    private static void openVoice(final Activity activity, final String c_voice, final String uid, final ImageView icon, final ImageView VoiceImageView, final ImagePlayView attachRecordButton, final int mode) {

        RequestParams params = new RequestParams();
        params.put("ucode", getUcode(activity));
        params.put("uid", uid);
        new HttpRequest(activity, "https://app-server.example/api.php/Community/voice_ok_ok", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    String result = msg.getData().getString("data");
                    String msg1 = msg.getData().getString("msg");
                    LogUtil.logDebug("voice_ok", "data=" + result);
                    if (result != null && !result.equals("null") && !result.equals("null")) {

                        switch (result) {
                            case "0":
                                // mode 1 passes the tag "互动" and the ImagePlayView; other modes
                                // pass "详情" and the second ImageView.
                                if (mode == 1) {
                                    VoicePlayer.startPlayback(activity, c_voice, "互动", icon, attachRecordButton);
                                } else {
                                    VoicePlayer.playWithSecondIcon(activity, c_voice, "详情", icon, VoiceImageView);
                                }
                                break;
                            case "1":
                                ToastUtils.show(activity, msg1);

                                UserResourceHelper.openVipPage(activity, "6");
                                break;
                            case "2":
                                ToastUtils.show(activity, msg1);

                                UserResourceHelper.openVipPage(activity, "127");
                                break;

                        }


                    }
                }
            }
        });
    }
}
