/*
 * Sends the app's account, profile, social, game and payment requests to the server and routes
 * each reply to callbacks, dialogs, new screens or EventBus events. Nearly every method builds
 * RequestParams with the session ucode from getUcode, starts an HttpRequest, and in its callback
 * treats msg.what 0 as the success case, reading the payload from the Bundle's "data" string with
 * Gson or org.json. Purchases take two requests: payProduct or submitIdentity obtain an order
 * number, then startPay and payOrder fetch the payment data and hand it to a pay helper, with the
 * static loadingDialog shared across both steps. Login stores the ucode and then calls
 * refreshUserInfo to cache the profile. A verification code needs requestRsaSign first, which then
 * calls sendVerifyCode.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.mine.Mine_QianXianKaActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_ShenFen_Activity;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.db.ResourceKV;
import com.belbetro.jianduixiang.entity.Collect;
import com.belbetro.jianduixiang.entity.Commodity;
import com.belbetro.jianduixiang.entity.FaQiLiaoTian;
import com.belbetro.jianduixiang.entity.Gift;
import com.belbetro.jianduixiang.entity.Lable1;
import com.belbetro.jianduixiang.entity.Lable2;
import com.belbetro.jianduixiang.entity.MoQi;
import com.belbetro.jianduixiang.entity.MyLove;
import com.belbetro.jianduixiang.entity.UrlResponse;
import com.belbetro.jianduixiang.entity.UserDetailsBean;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.entity.XiaDan;
import com.belbetro.jianduixiang.utils.common.CommParam;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class UserApi {

    /**
     * Holds one loading dialog, shared by payProduct, submitIdentity, payOrder and dismissLoading.
     * Each show replaces the reference, so dismissLoading closes only the dialog stored last.
     * uploadImage, sendVerifyCode, requestRsaSign and login keep their dialogs in local variables
     * and never touch this field.
     */
    static Dialog loadingDialog;

    /**
     * Second step of a purchase, reached through startPay. The ordertype argument carries the
     * order number and is sent as order_num, along with the session ucode, an encoded channel code
     * and pay_type. AppState.payTitle is set before the request starts, so it is set even when the
     * request fails.
     */
    private static void payOrder(Activity activity, String ordertype, String pay_type, String title) {
        AppState.payTitle = title;
        String channel = AnalyticsHelper.getChannel(activity);
        RequestParams params = new RequestParams();
        params.add("ucode", getUcode(activity));
        params.add("order_num", ordertype);
        // The channel name from AnalyticsHelper is sent in the form returned by
        // Encoder.getChannelCode, not as the raw name.
        params.put("statistics", Encoder.getChannelCode(channel));
        params.add("pay_type", pay_type);
        new HttpRequest(activity, "/api.php/Turnover/pay_ordernum", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // The shared loading dialog closes on every reply, success or failure, before the
                // payload is read.
                dismissLoading();
                if (msg.what == 0) {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String data = bundle.getString("data");
                        LogUtil.logDebug("datadatadata", "data=" + data);
                        // pay_type decides how the reply is handed on. "1" expects a JSON object
                        // and passes only its sign field to the pay helper. "2" passes the whole
                        // data string to the pay task. Any other pay_type does nothing once the
                        // dialog has closed.
                        switch (pay_type) {
                            case "1":
                                if (data != null && !data.equals("")) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(data);
                                        // If the reply is not valid JSON or has no sign key, no
                                        // payment starts and the user sees nothing except the
                                        // dialog closing.
                                        if (jsonObject.has("sign")) {
                                            String signinfo = jsonObject.getString("sign");
                                            LogUtil.logDebug("datadatadata", "signinfo=" + signinfo);
                                            new com.belbetro.jianduixiang.utils.pay.AlipayHelper(activity, false).pay(signinfo);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case "2":
                                if (data != null && !data.equals("")) {
                                    com.belbetro.jianduixiang.utils.pay.AliPayTask task = new com.belbetro.jianduixiang.utils.pay.AliPayTask(activity, false);
                                    task.start(data);
                                }
                                break;
                        }
                    }
                }

            }
        });
    }

    /**
     * Index 0 calls the sign_index endpoint and 1 calls add_sign. Any other index leaves bestUrl
     * empty. The raw Message goes to callback on every reply, failures included, so the caller
     * must check msg.what itself.
     */
    public static void checkInOrSign(Activity context, final int index, SingleCallback<Message> callback) {
        String bestUrl = "";
        RequestParams params = new RequestParams();
        params.put("ucode", UserApi.getUcode(context));
        switch (index) {
            case 0:
                bestUrl = "https://api.pairup.example/api.php/Sign/sign_index";
                break;
            case 1:
                bestUrl = "https://api.pairup.example/api.php/Sign/add_sign";
                break;
        }
        new HttpRequest(context, bestUrl, params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                callback.onResult(msg);
            }
        });
    }

    /**
     * Loads resource field definitions into shared AppState. The whole list goes into
     * resourceKeyValues, and each entry is registered through resourceInfo.setResourceKV. A failed
     * request or empty data leaves the earlier AppState values in place.
     */
    public static void loadResourceFields(Activity context) {
        RequestParams params = new RequestParams();
        new HttpRequest(context, "/api.php/Resources/resourcesfield", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    Bundle info_data = msg.getData();
                    String str_info_data = info_data.getString("data");
                    if ((str_info_data != null) && !str_info_data.equals("")) {
                        // Each option arrives as a JSON object. The two replacements wrap it in
                        // brackets so Gson reads it as a one-element array. Example:
                        // {"option":{"1":"a"},"default":"1"} becomes
                        // {"option":[{"1":"a"}],"default":"1"}. The second pattern matches only
                        // where default directly follows the option object.
                        String str = str_info_data.replace("\"option\":{", "\"option\":[{").replace("},\"default\"", "}],\"default\"");
                        ArrayList<ResourceKV> kv_list = new Gson().fromJson(str, new TypeToken<List<ResourceKV>>() {
                        }.getType());
                        AppState.resourceKeyValues = kv_list;
                        for (ResourceKV kv : kv_list) {
                            LogUtil.logDebug("数据源：", kv.toString());
                            AppState.resourceInfo.setResourceKV(kv);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the chosen tacit-game option for another user's record. toRid and toUid are
     * concatenated with an empty string, so a null argument is sent as the text "null". The dialog
     * closes on every reply, success or not, and the reply content is ignored.
     */
    public static void selectTacitOption(Activity context, String toRid, String toUid, String selectId, Dialog dialog) {
        RequestParams params = new RequestParams();
        params.add("ucode", UserApi.getUcode(context));
        params.add("id", "" + toRid);
        params.add("uid", "" + toUid);
        params.add("option", selectId);
        new HttpRequest(context, "https://api.pairup.example/api.php/game/tacit_selected", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                dialog.dismiss();
            }
        });
    }

    /**
     * First half of a purchase: creates an order on a product-specific endpoint, then hands its
     * order_num to startPay. The loading dialog stays up until payOrder gets its reply, or until a
     * failure, a parse error or a reply without an order number here.
     */
    public static void payProduct(Activity activity, String sid, String proType, String payType, String payTitle) {
        try {
            loadingDialog = DialogHelper.showLoadingDialog(activity, null, false);
            RequestParams params = new RequestParams();
            params.put("ucode", UserApi.getUcode(activity));
            params.put("sid", sid);
            //未匹配的类型按置顶处理
            String url = "https://api.pairup.example/api.php/Resources/pay_zhiding";
            // proType picks the order endpoint. "1" uses buykey, "6" and "127" also send a fixed
            // phone_type, and "9" and "10" use the offline and privacy endpoints. "3", "4" and any
            // unmatched value keep the pay_zhiding endpoint set above.
            switch (proType) {
                case "1":
                    url = "https://api.pairup.example/api.php/key/buykey";
                    break;
                case "3":
                    //置顶
                    url = "https://api.pairup.example/api.php/Resources/pay_zhiding";
                    break;
                case "4":
                    url = "https://api.pairup.example/api.php/Resources/pay_zhiding";
                    break;
                case "6":
                    //聊天
                    url = "https://api.pairup.example/api.php/Resources/pay_liaotian";
                    // phone_type is added only in the "6" and "127" cases. Other product types
                    // send just ucode and sid.
                    params.put("phone_type", "oppo");
                    break;
                case "9":
                    url = "https://api.pairup.example/api.php/Resources/pay_offline";
                    break;
                case "10":
                    url = "https://api.pairup.example/api.php/Resources/pay_privacy";
                    break;
                case "127":
                    //开通会员
                    url = "https://api.pairup.example/api.php/svip/svip_pay";
                    params.put("phone_type", "oppo");
                    break;
            }
            new HttpRequest(activity, url, params, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    if (msg.what != 0) {
                        dismissLoading();
                        return;
                    }
                    Bundle info_data = msg.getData();
                    if (info_data != null) {
                        String str_info_data = info_data.getString("data");
                        LogUtil.logDebug("kaitong", "data111111111=" + str_info_data);
                        if ((str_info_data != null) && !str_info_data.equals("")) {
                            try {
                                JSONObject jsonObject = new JSONObject(str_info_data);
                                // If the reply has no order_num, the loading dialog is
                                // dismissed here and no payment starts.
                                if (jsonObject.has("order_num")) {
                                    String order_num = jsonObject.getString("order_num");
                                    // payType passes through unchanged and picks the branch in
                                    // payOrder: "1" for the sign-based flow, "2" for the raw-data
                                    // task.
                                    startPay(activity, order_num, payType, payTitle);
                                } else {
                                    dismissLoading();
                                }
                            } catch (JSONException e) {
                                dismissLoading();
                                e.printStackTrace();
                            }
                        } else {
                            dismissLoading();
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Runs only when UserInfoHelper.hasCustomAvatar returns true; otherwise there is no request
     * and no callback. With isJump false, the reply is received but nothing is done with it.
     */
    public static void checkChatPermission(Activity activity, ChatMessage chatMessage, boolean isJump, SingleCallback callback) {
        if (UserInfoHelper.hasCustomAvatar(activity)) {
            RequestParams params = new RequestParams();
            params.put("ucode", UserApi.getUcode(activity));
            params.put("uid", chatMessage.getTo_uid());
            new HttpRequest(activity, "https://api.pairup.example/api.php/Usermsg/faqi_liaotian", params, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    if (msg.what == 0) {
                        Bundle info_data = msg.getData();
                        String str_info_data = info_data.getString("data");
                        if ((str_info_data != null) && !str_info_data.equals("null")) {
                            if (!str_info_data.equals("null")) {
                                if (isJump) {
                                    FaQiLiaoTian faQiLiaoTian = new Gson().fromJson(str_info_data, new TypeToken<FaQiLiaoTian>() {
                                    }.getType());
                                    // Status "1" copies is_friend and wx from the reply onto
                                    // chatMessage, saves it through ToastUtils.saveChatMessage and
                                    // reports "1". Any other status shows an explanation dialog
                                    // instead, and the callback is never called.
                                    if (faQiLiaoTian.getStatus().equals("1")) {
                                        chatMessage.setIs_friend(faQiLiaoTian.getIs_friend());
                                        chatMessage.setWx(faQiLiaoTian.getWx());
                                        ToastUtils.saveChatMessage(activity, chatMessage);
                                        if (callback != null) {
                                            callback.onResult("1");
                                        }
                                    } else {
                                        DialogHelper dialogHelper = new DialogHelper(activity);
                                        String type = faQiLiaoTian.getType();
                                        String content = faQiLiaoTian.getContent();
                                        int leftOption = 1;
                                        String rightText = "取消";
                                        // Type "0" gives a dialog whose right text is 取消 and
                                        // leftOption 1. Every other type gets leftOption 2 and the
                                        // right text 前往了解. Example: type "2" gives leftOption 2,
                                        // and picking choice 2 then calls openVipPage with "6".
                                        if (type.equals("0")) {
                                            leftOption = 1;
                                            rightText = "取消";
                                        } else {
                                            leftOption = 2;
                                            rightText = "前往了解";
                                        }
                                        dialogHelper.showDismissDialog(leftOption, "温馨提示", "取消", rightText, null, content, new DialogHelper.OnDialogChoiceListener() {
                                            @Override
                                            public void onChoice(int choice) {
                                                // Choice 2 routes by type. "1" starts
                                                // Mine_ShenFen_Activity, "2" calls
                                                // UserResourceHelper.openVipPage with "6", and "3"
                                                // calls it with "127"; these are the same strings
                                                // payProduct maps to its chat and membership
                                                // endpoints. Any other type does nothing.
                                                if (choice == 2) {
                                                    if (type.equals("1")) {
                                                        Intent intent = new Intent(activity, Mine_ShenFen_Activity.class);
                                                        activity.startActivity(intent);
                                                    }
                                                    if (type.equals("2")) {
                                                        UserResourceHelper.openVipPage(activity, "6");
                                                    }
                                                    if (type.equals("3")) {
                                                        UserResourceHelper.openVipPage(activity, "127");
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Calls lookOffline with an empty popup value.
     */
    public static void checkOfflineContact(Activity activity, View layout, String uid, String phone) {
        lookOffline(activity, layout, uid, phone, "");
    }

    /**
     * If the current user from UserInfoHelper has an empty expand6, no request is made: a dialog
     * is shown instead, its kind chosen by the install channel. Otherwise the layout is disabled
     * for the length of the request to block repeat taps, and re-enabled on any reply.
     */
    public static void lookOffline(Activity activity, View layout, String uid, String phone, String popup) {
        UserInfo user = UserInfoHelper.getCurrentUser(activity);
        if (user.getExpand6().equals("")) {
            DialogHelper dialogHelper = new DialogHelper(activity);
            String channel = AnalyticsHelper.getChannel(activity);
            if (channel.equals("oppo4")) {
                dialogHelper.showLixianAutoDialog(activity, user.getExpand6());
            } else {
                dialogHelper.showLixianDialog(activity, user.getPhone(), user.getExpand6());
            }
        } else {
            layout.setEnabled(false);
            RequestParams params = new RequestParams();
            params.put("to_uid", uid);
            params.add("ucode", UserApi.getUcode(activity));
            new HttpRequest(activity, "https://api.pairup.example/api.php/Offline/look_Offline", params, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    layout.setEnabled(true);
                    if (msg.what == 0) {
                        Bundle info_data = msg.getData();
                        String str_info_data = info_data.getString("data");
                        if ((str_info_data != null) && !str_info_data.equals("null")) {
                            if (!str_info_data.equals("null")) {
                                // Data "1" shows the copy dialog for the phone passed in by the
                                // caller. Any other answer except null or "null" calls openVipPage
                                // with "127". The phone itself is never sent to the server.
                                if (str_info_data.equals("1")) {
                                    DialogHelper dialogHelper = new DialogHelper(activity);
                                    dialogHelper.showCopyContactDialog(activity, phone);
                                } else {
                                    UserResourceHelper.openVipPage(activity, "127");
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * page is sent as a decimal string, e.g. 2 becomes "2". The parsed MyLove list reaches
     * callback only on success. On failure the callback is never called, so a paging caller should
     * not wait for it.
     */
    public static void loadContactList(Activity activity, int page, SingleCallback callback) {
        RequestParams params = new RequestParams();
        params.put("ucode", UserApi.getUcode(activity));
        params.put("page", "" + page);
        new HttpRequest(activity, "https://api.pairup.example/api.php/Offline/contact_list", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    Bundle info_data = msg.getData();
                    String str_info_data = info_data.getString("data");
                    ArrayList<MyLove> items = new Gson().fromJson(
                            str_info_data, new TypeToken<ArrayList<MyLove>>() {
                            }.getType());
                    callback.onResult(items);
                }
            }
        });
    }

    /**
     * idCard is sent as userid and name as username. The shared loading dialog closes as soon as
     * the reply arrives. The order_num from the reply goes to startPay with productType as the pay
     * type (e.g. 2 becomes "2") and the title 认证.
     */
    public static void submitIdentity(Activity activity, String name, String idCard, int productType) {
        loadingDialog = DialogHelper.showLoadingDialog(activity, null, false);
        RequestParams params = new RequestParams();
        params.put("ucode", UserApi.getUcode(activity));
        params.put("userid", idCard);
        params.put("username", name);
        new HttpRequest(activity, "https://api.pairup.example/api.php/Regist/identity", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                DialogHelper.dismissSafely(loadingDialog);
                if (msg.what == 0) {
                    Bundle info_data = msg.getData();
                    String str_info_data = info_data.getString("data");
                    XiaDan xiaDan = new Gson().fromJson(
                            str_info_data, new TypeToken<XiaDan>() {
                            }.getType());
                    String order_num = xiaDan.getOrder_num();
                    startPay(activity, order_num, productType + "", "认证");
                }
            }
        });
    }

    /**
     * Uploads one image file. A file that cannot be read shows a toast, dismisses the loading
     * dialog when isShow is true, and returns.
     */
    public static void uploadImage(Activity activity, File file, String mode, String type, boolean isShow, StringCallback callback) {
        Log.e("handle", "type=" + type);
        // A local dialog that hides the shared field of the same name, so dismissLoading never
        // closes it. It is created only when isShow is true.
        Dialog loadingDialog = null;
        if (isShow) {
            loadingDialog = DialogHelper.showLoadingDialog(activity, null, false);
        }
        RequestParams params = new RequestParams();
        try {
            params.add("ucode", UserApi.getUcode(activity));
            params.put("type", type);
            // The file is attached here, the step whose FileNotFoundException the catch below
            // handles before any request is made.
            params.put("images", MediaFileHelper.resolveLocalFile(file, activity));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.show(activity, "图片文件异常，请重新选择后再试");
            if (isShow) {
                DialogHelper.dismissSafely(loadingDialog);
            }
            return;
        }
        // Copied into an effectively final variable so the anonymous callback can capture it.
        Dialog finalLoadingDialog = loadingDialog;
        new HttpRequest(activity, "https://api.pairup.example/api.php/Fileuploads/uploadimg", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    Bundle info_data = msg.getData();
                    String str_info_data = info_data.getString("data");
                    if (!TextUtil.isEmpty(str_info_data)) {
                        String url = new Gson().fromJson(
                                str_info_data, UrlResponse.class).getUrl();
                        // A returned URL containing default_ shows a warning toast, but the flow
                        // continues: the avatar edit and the callback below still receive that
                        // URL.
                        if (url.contains("default_")) {
                            ToastUtils.show(activity, "图片内容不合规，无法上传，请更换后重试");
                        }
                        Log.e("handle", "mode=" + mode);
                        // Only mode 上传头像 does extra work: the URL is saved as the head image, and
                        // the profile is refreshed whichever choice editHeadImg reports. Other
                        // modes only hand the URL to callback.
                        switch (mode) {
                            case "上传头像":
                                UserApi.editHeadImg(activity, url, new DialogHelper.OnDialogChoiceListener() {
                                    @Override
                                    public void onChoice(int choice) {
                                        UserApi.refreshUserInfo(activity);
                                    }
                                });
                                break;
                        }
                        if (callback != null) {
                            callback.onString(url);
                        }
                    }
                }
                // Runs after success and failure alike, so the dialog closes even when the upload
                // failed or returned empty data.
                if (isShow) {
                    DialogHelper.dismissSafely(finalLoadingDialog);
                }
            }
        });
    }

    /**
     * The view is disabled until the reply arrives. id is not sent to the server; it goes only to
     * DialogHelper.showMoqiChallenge together with the parsed MoQi.
     */
    public static void loadTacitGame(Activity context, View view, String id) {
        view.setEnabled(false);
        RequestParams params = new RequestParams();
        params.add("ucode", UserApi.getUcode(context));
        new HttpRequest(context, "https://api.pairup.example/api.php/game/tacit", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                view.setEnabled(true);
                if (msg.what == 0) {
                    Bundle info_data = msg.getData();
                    String str_info_data = info_data.getString("data");
                    if ((str_info_data != null) && !str_info_data.equals("null")) {
                        if (!str_info_data.equals("") && !str_info_data.equals("")) {
                            MoQi moQi = new Gson().fromJson(
                                    str_info_data, MoQi.class);
                            DialogHelper.showMoqiChallenge(context, moQi, id);
                        }
                    }
                }
            }
        });
    }

    /**
     * Acts on the static field only, not on dialogs held in local variables by other methods.
     */
    public static void dismissLoading() {
        DialogHelper.dismissSafely(loadingDialog);
    }

    /**
     * Like selectTacitOption, but calls the toUserSelected endpoint. The layout is disabled during
     * the request and re-enabled on any reply, and the reply is ignored.
     */
    public static void selectToUser(Activity activity, View layout, String id, String uid, String selectId) {
        layout.setEnabled(false);
        RequestParams params = new RequestParams();
        params.add("ucode", UserApi.getUcode(activity));
        params.add("id", id);
        params.add("uid", uid);
        params.add("option", selectId);
        new HttpRequest(activity, "https://api.pairup.example/api.php/game/toUserSelected", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                layout.setEnabled(true);
            }
        });
    }

    /**
     * Calls the same faqi_liaotian endpoint as checkChatPermission, but without a uid and without
     * the avatar check. A failed request calls onConfirm. A reply with data shows the explanation
     * dialog, and onCancel fires only after choice 2. Empty data and other choices call nothing.
     */
    public static void loadChatGift(Activity activity, SimpleCallback callback) {
        RequestParams params = new RequestParams();
        params.put("ucode", UserApi.getUcode(activity));
        new HttpRequest(activity, "https://api.pairup.example/api.php/Usermsg/faqi_liaotian", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what != 0) {
                    callback.onConfirm();
                    return;
                }
                Bundle info_data = msg.getData();
                String str_info_data = info_data.getString("data");
                if ((str_info_data != null) && !str_info_data.equals("")) {
                    FaQiLiaoTian faQiLiaoTian = new Gson().fromJson(
                            str_info_data, new TypeToken<FaQiLiaoTian>() {
                            }.getType());
                    DialogHelper dialogHelper = new DialogHelper(activity);
                    String type = faQiLiaoTian.getType();
                    String content = faQiLiaoTian.getContent();
                    int leftOption = 1;
                    String rightText = "取消";
                    // Same type-to-dialog mapping as checkChatPermission, here with an empty
                    // title.
                    if (type.equals("0")) {
                        leftOption = 1;
                        rightText = "取消";
                    } else {
                        leftOption = 2;
                        rightText = "前往了解";
                    }
                    dialogHelper.showDismissDialog(leftOption, "", "取消", rightText, null, content, new DialogHelper.OnDialogChoiceListener() {
                        @Override
                        public void onChoice(int choice) {
                            if (choice == 2) {
                                if (type.equals("1")) {
                                    Intent intent = new Intent(activity, Mine_ShenFen_Activity.class);
                                    activity.startActivity(intent);
                                }
                                if (type.equals("2")) {
                                    UserResourceHelper.openVipPage(activity, "6");
                                }
                                if (type.equals("3")) {
                                    UserResourceHelper.openVipPage(activity, "127");
                                }
                                // Runs after choice 2 whatever the type, once any navigation for
                                // that type has been started.
                                callback.onCancel();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The returned string is passed to openUserDetails as is. Replies that are null, "null" or
     * empty open nothing.
     */
    public static void fetchRid(Activity activity, String uid) {
        RequestParams params = new RequestParams();
        params.put("ucode", UserApi.getUcode(activity));
        params.put("uid", uid);
        new HttpRequest(activity, "https://api.pairup.example/api.php/userinfo/getRid", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    Bundle info_data = msg.getData();
                    String str_info_data = info_data.getString("data");
                    if ((str_info_data != null) && !str_info_data.equals("null")) {
                        if (!str_info_data.equals("")) {
                            UserResourceHelper.openUserDetails(activity, str_info_data);
                        }
                    }
                }
            }
        });
    }

    /**
     * Guarded by hasCustomAvatar. On success the raw data string goes to callback unparsed; a
     * failure calls nothing.
     */
    public static void deleteGrass(Activity activity, String gid, SingleCallback callback) {
        if (UserInfoHelper.hasCustomAvatar(activity)) {
            RequestParams params = new RequestParams();
            params.add("gid", gid);
            params.add("ucode", UserApi.getUcode(activity));
            new HttpRequest(activity, "https://api.pairup.example/api.php/grass/del", params, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    if (msg.what == 0) {
                        Bundle bundle = msg.getData();
                        String data = bundle.getString("data");
                        callback.onResult(data);
                    }
                }
            });
        }
    }

    /**
     * Package-private wrapper that gives other code in this package access to handleSystemMessage;
     * login goes through it too.
     */
    static void dispatchSystemMessage(Message msg, String system, Activity activity) {
        handleSystemMessage(msg, system, activity);
    }

    /**
     * Public entry for the payment step. payProduct and submitIdentity call it with the order
     * number they received.
     */
    public static void startPay(Activity activity, String order_num, String pay_type, String title) {
        payOrder(activity, order_num, pay_type, title);
    }

    /**
     * Appends a comma after each item, then strips the last one. Example: [a, b] builds "a,b," and
     * returns "a,b". A null or empty list returns "".
     */
    public static String joinWithComma(ArrayList<String> list) {
        String string = "";
        if (list != null && list.size() > 0) {
            for (String s : list) {
                string = string + s + ",";
            }
            string = string.substring(0, string.length() - 1);
        }
        return string;
    }

    /**
     * Maps the reply onto the dialog-choice convention: 1 when the request failed, 2 when it
     * succeeded. The reply content is never read. editHeadImg uses the same mapping.
     */
    public static void claimKey(Activity activity, DialogHelper.OnDialogChoiceListener listener) {
        RequestParams params = new RequestParams();
        params.add("ucode", UserApi.getUcode(activity));
        new HttpRequest(activity, "https://api.pairup.example/api.php/resources/claimKey", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what != 0) {
                    listener.onChoice(1);
                } else {
                    listener.onChoice(2);
                }
            }
        });
    }

    /**
     * Runs only when hasCustomAvatar passes. On success, the default image is saved in SpUtils
     * under the uid followed by "love" (uid 42 gives key "42love"). The same bean, now marked
     * liked and collected, is then posted on fresh_collect.
     */
    public static void addCollection(Activity activity, UserDetailsBean infoBean) {
        if (UserInfoHelper.hasCustomAvatar(activity)) {
            RequestParams params = new RequestParams();
            params.add("rid", infoBean.getRid());
            params.add("ucode", UserApi.getUcode(activity));
            new HttpRequest(activity, "https://api.pairup.example/api.php/Resources/collection_add", params, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    if (msg.what == 0) {
                        ToastUtils.show(activity, "好感已发出，期待ta回复吧");
                        String lovetag = infoBean.getUid() + "love";
                        SpUtils.put(activity, lovetag, infoBean.getDefault_img());
                        infoBean.setIs_like("1");
                        infoBean.setCollection("1");
                        EventBus.getDefault().post(infoBean, "fresh_collect");
                    }
                }
            });
        }
    }

    /**
     * No avatar check here. The posted bean is new and carries only rid and the two "0" flags, so
     * fresh_collect subscribers must match by rid and not rely on any other field.
     */
    public static void removeCollection(Activity context, String rid) {
        RequestParams params = new RequestParams();
        params.add("rid", rid);
        params.add("ucode", UserApi.getUcode(context));
        new HttpRequest(context, "https://api.pairup.example/api.php/Resources/collection_del", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    UserDetailsBean bean = new UserDetailsBean();
                    bean.setRid(rid);
                    bean.setIs_like("0");
                    bean.setCollection("0");
                    EventBus.getDefault().post(bean, "fresh_collect");
                    ToastUtils.show(context, "成功取消喜欢");
                }
            }
        });
    }

    /**
     * Guarded by hasCustomAvatar. The data is parsed into Collect and handed to callback only on
     * success.
     */
    public static void addGrassCollect(Activity activity, String gid, SingleCallback callback) {
        if (UserInfoHelper.hasCustomAvatar(activity)) {
            RequestParams params = new RequestParams();
            params.add("gid", gid);
            params.add("ucode", UserApi.getUcode(activity));
            new HttpRequest(activity, "https://api.pairup.example/api.php/grass/collect", params, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    if (msg.what == 0) {
                        Bundle bundle = msg.getData();
                        String data = bundle.getString("data");
                        Collect collect = new Gson().fromJson(data, Collect.class);
                        callback.onResult(collect);
                    }
                }
            });
        }
    }

    /**
     * 系统信息
     */
    private static void handleSystemMessage(Message msg, String system, Activity activity) {
        // "welcome" shows the server message and goes to the login page. "login" shows a failure
        // dialog. Any other system value does nothing.
        if (system.equals("welcome")) {
            ToastUtils.show(activity, msg.getData().getString("msg"));
            //跳到登录页
            AppHelper.jumpToLogin(activity);
        }
        if (system.equals("login")) {
            DialogHelper dialogHelper = new DialogHelper(activity);
            // Both button labels are 取消 and the listener is empty, so the dialog only informs.
            dialogHelper.showDismissDialog(1, "温馨提示", "取消", "取消", "", "登陆失败了，网络似乎有点问题", new DialogHelper.OnDialogChoiceListener() {
                @Override
                public void onChoice(int choice) {

                }
            });
        }
    }

    /**
     * The URL is sent as head_img. listener receives 1 on failure and 2 on success, the same
     * convention as claimKey. uploadImage calls this for avatars.
     */
    public static void editHeadImg(Activity activity, String head_img, DialogHelper.OnDialogChoiceListener listener) {
        RequestParams params = new RequestParams();
        params.add("ucode", UserApi.getUcode(activity));
        params.add("head_img", head_img);
        new HttpRequest(activity, "https://api.pairup.example/api.php/resources/editHeadImg", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what != 0) {
                    listener.onChoice(1);
                } else {
                    listener.onChoice(2);
                }
            }
        });
    }

    /**
     * Every request in this class reads the session code through here. login writes it under
     * jdx_ucode; before that, the default "" is returned and sent as ucode.
     */
    public static String getUcode(Context context) {
        return SpUtils.get(context, "jdx_ucode", "").toString();
    }

    /**
     * num and data both come from the reply bundle. The parsed Commodity list and the num string
     * become extras for Mine_QianXianKaActivity, which opens with a slide-in animation. Empty data
     * opens nothing.
     */
    public static void openContactGift(Activity activity) {
        RequestParams params = new RequestParams();
        params.put("ucode", UserApi.getUcode(activity));
        new HttpRequest(activity, "https://api.pairup.example/api.php/commodity/contactBuy", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    Bundle info_data = msg.getData();
                    String num = info_data.getString("num");
                    String data = info_data.getString("data");
                    if (!data.isEmpty()) {
                        ArrayList<Commodity> list = new Gson().fromJson(
                                data, new TypeToken<ArrayList<Commodity>>() {
                                }.getType());
                        Intent intent = new Intent(activity, Mine_QianXianKaActivity.class);
                        intent.putExtra("commodity", list);
                        intent.putExtra("num", num);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            }
        });
    }

    /**
     * nextInt(10000) yields 0 to 9999, so the result runs from 1000 to 10999; a draw of 0 gives
     * 1000 and 9999 gives 10999. requestRsaSign uses it as the value to be signed.
     */
    public static int randomCode() {
        Random rand = new Random();
        return rand.nextInt(10000) + 1000;
    }

    /**
     * Works on a copy, so the caller's list keeps its last entry. A last entry equal to "0" is
     * dropped before joining, e.g. [x, y, 0] is sent as "x,y". Success calls onText with an empty
     * string; failure calls onEmpty.
     */
    public static void uploadImgs(Activity activity, ArrayList<String> listImgs, TextCallback callback) {
        ArrayList<String> imgs = new ArrayList<>();
        imgs.addAll(listImgs);
        if (imgs.get(imgs.size() - 1).equals("0")) {
            imgs.remove(imgs.size() - 1);
        }
        RequestParams params = new RequestParams();
        params.add("ucode", UserApi.getUcode(activity));
        params.add("imgs", UserApi.joinWithComma(imgs));
        new HttpRequest(activity, "https://api.pairup.example/api.php/resources/imgsAdd", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what != 0) {
                    callback.onEmpty();
                } else {
                    Bundle info_data = msg.getData();
                    callback.onText("");
                }
            }
        });
    }

    /**
     * Only the first gift in the list goes to the callback. An empty list sends nothing.
     */
    public static void fetchGift(Activity activity, SingleCallback callback) {
        RequestParams params = new RequestParams();
        params.put("ucode", UserApi.getUcode(activity));
        new HttpRequest(activity, "https://api.pairup.example/api.php/commodity/liaotianliwu2", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // A failed request shows a toast, and the callback is not called.
                if (msg.what != 0) {
                    ToastUtils.show(activity, "获取数据失败");
                } else {
                    Bundle info_data = msg.getData();
                    String str_info_data = info_data.getString("data");
                    if ((str_info_data != null) && !str_info_data.equals("null")) {
                        if (!str_info_data.equals("")) {
                            List<Gift> list = new Gson().fromJson(
                                    str_info_data, new TypeToken<List<Gift>>() {
                                    }.getType());
                            if (list != null && !list.isEmpty()) {
                                callback.onResult(list.get(0));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Type 标签 uses the label endpoint and parses Lable1 items; any other type uses the bias
     * endpoint and Lable2. addLabels uses the same test to choose where selected ids are saved.
     */
    public static void loadLabels(Activity activity, String type, SingleCallback callback) {
        RequestParams params = new RequestParams();
        params.add("ucode", UserApi.getUcode(activity));
        String url = "";
        if (type.equals("标签")) {
            url = "https://api.pairup.example/api.php/userinfo/label";
        } else {
            url = "https://api.pairup.example/api.php/userinfo/bias";
        }
        new HttpRequest(activity, url, params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                Bundle info_data = msg.getData();
                String data = info_data.getString("data");
                if (type.equals("标签")) {
                    ArrayList<Lable1> list = new Gson().fromJson(
                            data, new TypeToken<List<Lable1>>() {
                            }.getType());
                    callback.onResult(list);
                } else {
                    ArrayList<Lable2> list = new Gson().fromJson(
                            data, new TypeToken<List<Lable2>>() {
                            }.getType());
                    callback.onResult(list);
                }
            }
        });
    }

    /**
     * key is sent as a field name with value as its content. Unlike updateUserField, the
     * update_info bundle carries the server's data, not the value that was sent. The profile is
     * refreshed as well.
     */
    public static void editOpenPhone(Activity activity, String key, String value) {
        RequestParams params = new RequestParams();
        params.put("ucode", UserApi.getUcode(activity));
        params.put(key, value);
        new HttpRequest(activity, "https://api.pairup.example/api.php/Resources/edit_open_phone", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    Bundle info_data = msg.getData();
                    String data = info_data.getString("data");
                    //刷新个人信息
                    UserApi.refreshUserInfo(activity);
                    Bundle bundle = new Bundle();
                    bundle.putString("tag", key);
                    bundle.putString("data", data);
                    // Subscribers to update_info get the field name under tag, so they can tell
                    // which field changed.
                    EventBus.getDefault().post(bundle, "update_info");
                }
            }
        });
    }

    /**
     * Single-field form of updateUserField.
     */
    public static void updateInfo(Activity activity, String key, String value) {
        updateUserField(activity, key, value, "", "");
    }

    /**
     * A second field is added only when otherKey is non-empty. On success the profile is reloaded,
     * and update_info is posted with the key as tag and the sent value as data.
     */
    public static void updateUserField(Activity activity, String key, String value, String otherKey, String otherValue) {
        RequestParams params = new RequestParams();
        params.put(key, value);
        if (!otherKey.equals("")) {
            params.put(otherKey, otherValue);
        }
        params.add("ucode", UserApi.getUcode(activity));
        new HttpRequest(activity, "https://api.pairup.example/api.php/userinfo/edit_info", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    Bundle info_data = msg.getData();
                    String data = info_data.getString("data");
                    LogUtil.logDebug("shuju", "shujudata=" + data);
                    //刷新个人信息
                    UserApi.refreshUserInfo(activity);
                    Bundle bundle = new Bundle();
                    bundle.putString("tag", key);
                    bundle.putString("data", value);
                    EventBus.getDefault().post(bundle, "update_info");
                }
            }
        });
    }

    /**
     * Refreshes the profile after any reply, success or not. string is passed on so
     * refreshUserInfoWithTag can react to 注册.
     */
    public static void editInfoThenRefresh(Activity activity, String key, String value, String string) {
        RequestParams params = new RequestParams();
        params.put(key, value);
        params.add("ucode", UserApi.getUcode(activity));
        new HttpRequest(activity, "https://api.pairup.example/api.php/userinfo/edit_info", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                //刷新个人信息
                UserApi.refreshUserInfoWithTag(activity, string);
            }
        });
    }

    /**
     * The reply is ignored; no refresh and no event follow.
     */
    public static void editInfoSilently(Activity activity, String key, String value) {
        RequestParams params = new RequestParams();
        params.put(key, value);
        params.add("ucode", UserApi.getUcode(activity));
        new HttpRequest(activity, "https://api.pairup.example/api.php/userinfo/edit_info", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
            }
        });
    }

    /**
     * The preferences handle is taken before the request so the background writer below can use
     * it. On success, the parsed UserInfo becomes the shared user in CommParam, the raw JSON is
     * saved under jdx_userInfo, login_suc is posted, and an encrypted copy is written under
     * user_detail.
     */
    public static void refreshUserInfo(Activity activity) {
        RequestParams params = new RequestParams();
        SharedPreferences sp = activity.getSharedPreferences(
                "user_share", Context.MODE_PRIVATE);
        params.add("ucode", UserApi.getUcode(activity));
        new HttpRequest(activity, "https://api.pairup.example/api.php/userinfo/my", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    Bundle info_data = msg.getData();
                    String str_info_data = info_data.getString("data");
                    if ((str_info_data != null) && !str_info_data.equals("")) {
                        // If Gson throws, the catch below skips every later step, so no user is
                        // set and login_suc is not posted.
                        try {
                            UserInfo userInfo = new Gson().fromJson(
                                    str_info_data, UserInfo.class);
                            CommParam.getInstance().setUser(userInfo);
                            SpUtils.put(activity, "jdx_userInfo", str_info_data);
                            EventBus.getDefault().post("suc", "login_suc");
                            // The encrypted write runs on a new thread and may finish after
                            // login_suc subscribers have run. Those subscribers see the profile in
                            // CommParam and jdx_userInfo first.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    PrefsUtils.putEncrypted(sp,
                                            "user_detail", str_info_data);
                                }
                            }).start();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });

    }

    /**
     * Same reload as refreshUserInfo, but without the encrypted copy or login_suc; it posts 5 on
     * TAG_ZHUCEFANHUI instead.
     */
    public static void refreshUserInfoWithTag(Activity activity, String string) {
        RequestParams params = new RequestParams();
        params.add("ucode", UserApi.getUcode(activity));
        new HttpRequest(activity, "https://api.pairup.example/api.php/userinfo/my", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    Bundle info_data = msg.getData();
                    String str_info_data = info_data.getString("data");
                    if ((str_info_data != null) && !str_info_data.equals("")) {
                        UserInfo userInfo = new Gson().fromJson(
                                str_info_data, UserInfo.class);
                        CommParam.getInstance().setUser(userInfo);
                        SpUtils.put(activity, "jdx_userInfo", str_info_data);
                        // For 注册, the in-memory user gets resources_status "1" after the raw JSON
                        // is saved, so the stored copy keeps the server's value.
                        if (string.equals("注册")) {
                            CommParam.getInstance().getUser().setResources_status("1");
                        }

                        EventBus.getDefault().post(5, "TAG_ZHUCEFANHUI");
                    }
                }
            }
        });

    }

    /**
     * Second step of a code request, called by requestRsaSign with the random data and its server
     * signature. isForget picks the new_password_code endpoint over the registration one. The dim
     * dialog is local and closes on any reply.
     */
    public static void sendVerifyCode(Activity activity, String phone, String data, String sign, String yanzheng, boolean isForget) {
        Dialog loadingDialog;
        loadingDialog = DialogHelper.showLoadingDialogDim(activity, null, false);
        RequestParams params = new RequestParams();
        params.add("phone", phone);
        params.add("data", data);
        params.add("sign", sign);
        params.add("yanzheng", yanzheng);
        String url = "";
        if (isForget) {
            url = "https://api.pairup.example/api.php/Userinfo/new_password_code";
        } else {
            url = "https://api.pairup.example/api.php/Regist/new_code";
        }
        new HttpRequest(activity, url, params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                DialogHelper.dismissSafely(loadingDialog);
                if (msg.what == 0) {
                    //验证码请求成功了，这就开始计时
                    EventBus.getDefault().post("suc", "TAG_TIMELIMIT");
                }
            }
        });
    }

    /**
     * Draws a value with randomCode, asks the server to sign it, then calls sendVerifyCode with
     * the same data and the returned signature. If the sign request fails, the chain stops here.
     * Each step shows and closes its own dim dialog.
     */
    public static void requestRsaSign(Activity activity, String phone, String yanzheng, boolean isForget) {
        String data = randomCode() + "";
        RequestParams params = new RequestParams();
        params.put("data", data);
        Dialog loadingDialog;
        loadingDialog = DialogHelper.showLoadingDialogDim(activity, null, false);
        new HttpRequest(activity, "https://api.pairup.example/api.php/Rsa/get_Sign", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                DialogHelper.dismissSafely(loadingDialog);
                if (msg.what == 0) {
                    Bundle info_data = msg.getData();
                    String info = info_data.getString("data");
                    LogUtil.logDebug("infoinfo", "info=" + info);
                    sendVerifyCode(activity, phone, data, info, yanzheng, isForget);
                }
            }
        });
    }

    /**
     * Joins the ids with commas, e.g. ids 3 and 7 become "3,7"; an empty list sends "". Type 标签
     * sends them as lid to addLabel, and any other type sends them as bid to addbias. The reply is
     * ignored.
     */
    public static void addLabels(Activity activity, String type, ArrayList<Lable2> list) {
        String values = "";
        for (int i = 0; i < list.size(); i++) {
            Lable2 lable = list.get(i);
            if (i == 0) {
                values = lable.getId();
            } else {
                values = values + "," + lable.getId();
            }
        }
        RequestParams params = new RequestParams();
        params.add("ucode", UserApi.getUcode(activity));
        String url = "";
        if (type.equals("标签")) {
            params.put("lid", values);
            url = "https://api.pairup.example/api.php/userinfo/addLabel";
        } else {
            params.put("bid", values);
            url = "https://api.pairup.example/api.php/userinfo/addbias";
        }
        new HttpRequest(activity, url, params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {

            }
        });
    }

    /**
     * The local dialog closes after every branch. On success the session and stored credentials
     * are updated and refreshUserInfo loads the profile. Failures other than 10006 go to
     * dispatchSystemMessage with system.
     */
    public static void login(Activity activity, String phone, String pwd, String system) {
        Dialog loadingDialog;
        loadingDialog = DialogHelper.showLoadingDialogDim(activity, null, false);
        RequestParams params = new RequestParams();
        params.add("phone", phone);
        params.add("password", pwd);
        params.add("banben", ClipboardUtils.getAppVersion(activity));
        new HttpRequest(activity, "https://api.pairup.example/api.php/login/login", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                switch (msg.what) {
                    case 0:
                        SpUtils.put(activity, "audiologin", "1");
                        AnalyticsHelper.onProfileSignIn(phone);
                        Bundle info_data = msg.getData();
                        String str_info_data = info_data.getString("data");
                        LogUtil.logDebug("loginsss", "datainfo=" + str_info_data);
                        UserInfo userInfo = new Gson().fromJson(str_info_data, UserInfo.class);
                        // The new ucode is saved before refreshUserInfo runs below, since that
                        // call reads it back through getUcode.
                        String ucode = userInfo.getUcode();
                        SpUtils.put(activity, "jdx_ucode", ucode);
                        SharedPreferences sp = activity.getSharedPreferences("user_share", Context.MODE_PRIVATE);
                        String spPhone = PrefsUtils.getDecrypted(sp, "current_username");
                        // When the decrypted stored username differs from the returned phone,
                        // PrefsUtils.clearAll is called on user_share. The new phone is then
                        // stored encrypted as current_username.
                        if (!spPhone.equals(userInfo.getPhone())) {
                            PrefsUtils.clearAll(sp);
                            PrefsUtils.putEncrypted(sp, "current_username", userInfo.getPhone());
                        }
                        // A null or empty pwd leaves any stored current_pwd unchanged.
                        if (pwd != null && !pwd.equals("")) {
                            PrefsUtils.putEncrypted(sp, "current_pwd", pwd);
                        }
                        //获取个人信息
                        UserApi.refreshUserInfo(activity);
                        break;
                    case 10006:
                        Bundle bundle = msg.getData();
                        String encodeKey = bundle.getString("msg");
                        String data = bundle.getString("data");
                        // If both msg and data are empty, 10006 is handled like any other failure.
                        // If either is present and system is welcome, the user goes to login
                        // without the toast that handleSystemMessage would show. In all other
                        // cases nothing happens.
                        if ((encodeKey == null || encodeKey.equals("")) && (data == null || data.equals(""))) {
                            UserApi.dispatchSystemMessage(msg, system, activity);
                        } else if (system.equals("welcome")) {
                            AppHelper.jumpToLogin(activity);
                        }
                        break;
                    default:
                        UserApi.dispatchSystemMessage(msg, system, activity);
                        break;
                }
                DialogHelper.dismissSafely(loadingDialog);
            }
        });
    }
}
