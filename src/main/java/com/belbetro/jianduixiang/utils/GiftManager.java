/*
 * Caches the chat gift list in one process-wide instance and runs gift sending from the chat page.
 * loadGifts fetches the list for the current ucode and replaces the cache; when it is given a
 * recipient, it then opens the panel. showGiftPanel works only from that cache. The dialog's
 * choice goes to sendGift, which disables the button and posts the send request; on success it
 * reloads user info and broadcasts the gift id. register, loginSucceeded, openGiftPanel and
 * openGiftDialog only forward to init, refresh, showGiftPanel and requestGifts.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import com.belbetro.jianduixiang.entity.Gift;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页送礼：缓存聊天礼物列表（commodity/liaotianliwu2），弹出送礼框，余额够时调用
 * userinfo/zengsong 送出，成功后发 TAG_LIWU_CHAT（礼物id），聊天页据此发出礼物消息。
 */
public class GiftManager {

    /**
     * Eager single instance, so every chat page shares one cached list.
     */
    private static final GiftManager INSTANCE = new GiftManager();

    /**
     * Null until the first successful load; each load replaces it as a whole and never merges into
     * it.
     */
    private ArrayList<Gift> gifts;

    public static GiftManager getInstance() {
        return INSTANCE;
    }

    public ArrayList<Gift> getGifts() {
        // Returns the cached reference itself, so a caller holding it does not see a later reload
        // unless it calls again.
        return gifts;
    }

    /**
     * 进入聊天页时加载礼物列表
     */
    public void init(Activity activity) {
        loadGifts(activity, null);
    }

    public void register(Activity activity) {
        init(activity);
    }

    /**
     * 重新登录后（ucode 变了）重新加载
     */
    public void refresh(Activity activity) {
        loadGifts(activity, null);
    }

    public void loginSucceeded(Activity activity) {
        refresh(activity);
    }

    /**
     * 用已缓存的列表弹出送礼框，source 只用于日志
     */
    public void showGiftPanel(Activity activity, String toUid, String source) {
        // Does nothing while the list is still loading, failed to load or came back empty;
        // requestGifts covers that case by loading first.
        if (gifts == null || gifts.isEmpty()) {
            return;
        }
        LogUtil.logDebug("gift", "showGiftPanel source=" + source);
        // The first cached gift is handed to the dialog, and the listener receives the pressed
        // view and the chosen gift id, which are sent to the same toUid.
        new DialogHelper(activity).showGiftDialog(activity, gifts.get(0), toUid,
                (GiftSelectListener<View, String>) (view, giftId) -> sendGift(activity, view, toUid, giftId));
    }

    public void openGiftPanel(Activity activity, String toUid, String source) {
        showGiftPanel(activity, toUid, source);
    }

    /**
     * 没有缓存时先加载，加载到后弹出送礼框
     */
    public void requestGifts(Activity activity, String toUid) {
        loadGifts(activity, toUid);
    }

    public void openGiftDialog(Activity activity, String toUid) {
        requestGifts(activity, toUid);
    }

    /**
     * 金额字符串按数值比较，如 "150.00"；不是数字时为 0
     */
    public double parseNumber(String money) {
        try {
            return Double.parseDouble(money);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * toUid 不为 null 时加载完成后弹出送礼框
     */
    private void loadGifts(Activity activity, String toUid) {
        RequestParams params = new RequestParams();
        // The list is requested per ucode, which is why refresh reloads it after a new login.
        params.put("ucode", UserApi.getUcode(activity));
        new HttpRequest(activity, "https://api.pairup.example/api.php/commodity/liaotianliwu2", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // A non-zero what means the request failed; the cache keeps its previous list and
                // no panel opens.
                if (msg.what != 0) {
                    return;
                }
                String data = msg.getData().getString("data");
                // An empty body or the literal text "null" leaves the cache untouched.
                if (data == null || data.equals("") || data.equals("null")) {
                    return;
                }
                List<Gift> list = new Gson().fromJson(data, new TypeToken<List<Gift>>() {
                }.getType());
                // Copied into a new ArrayList so the field keeps its ArrayList type, whatever list
                // Gson builds.
                gifts = new ArrayList<>(list);
                // Only requestGifts passes a recipient; init and refresh pass null and just fill
                // the cache.
                if (toUid != null) {
                    showGiftPanel(activity, toUid, "");
                }
            }
        });
    }

    private void sendGift(Activity activity, View button, String toUid, String giftId) {
        // 请求期间禁用按钮，防止重复点击
        if (button != null) {
            button.setEnabled(false);
        }
        RequestParams params = new RequestParams();
        params.add("to_uid", toUid);
        params.add("sid", "" + giftId);
        params.put("ucode", UserApi.getUcode(activity));
        params.add("banben", "2");
        new HttpRequest(activity, "https://app.example/api.php/userinfo/zengsong", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // The button is re-enabled before the result is checked, so it works again after
                // success, failure or a transport error.
                if (button != null) {
                    button.setEnabled(true);
                }
                // On a transport failure no toast is shown; the button is only re-enabled.
                if (msg.what != 0) {
                    return;
                }
                String data = msg.getData().getString("data");
                // Only the exact reply "1" counts as sent; anything else, including null, shows
                // the failure toast.
                if (data != null && data.equals("1")) {
                    // User info is reloaded before the gift id event goes out.
                    UserApi.refreshUserInfo(activity);
                    EventBus.getDefault().post(giftId, "TAG_LIWU_CHAT");
                } else {
                    ToastUtils.show(activity, "很抱歉！赠送失败");
                }
            }
        });
    }
}
