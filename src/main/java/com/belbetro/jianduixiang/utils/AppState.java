/*
 * Holds process-wide mutable state in public static fields that pages read and write directly.
 * Nothing here is saved, so every value returns to its initial one when the process restarts. The
 * static helpers either start the privacy-gated SDKs from a stored flag, record the message
 * service's client id, or set the empty-list label inside a page or view.
 */
package com.belbetro.jianduixiang.utils;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.db.ResourceKV;
import com.belbetro.jianduixiang.entity.Lable2;
import com.belbetro.jianduixiang.entity.SaiXuan;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 全局共享的运行状态（进程内，不持久化）。
 */
public class AppState {

    // ================== 登录与请求 ==================

    public static boolean loggedIn = false;
    public static boolean homeShown = false;
    /**
     * 微信授权请求发出前清为 false
     */
    public static boolean authPending = false;
    /**
     * 登录失效弹窗同一时间只弹一次，弹出时置 false
     */
    public static boolean canShowLogout = true;
    /**
     * 接口 token 参数里 "-" 之后、时间戳之前的固定串
     */
    public static String tokenSalt = "jdx";
    /**
     * 消息服务登录成功帧里的 client_id
     */
    public static String clientId = "";

    // ================== 前台页面 ==================

    /**
     * 当前前台页面的 getLocalClassName()，页面收到全局事件时据此判断自己是否在前台
     */
    public static String currentActivity = "";
    public static String currentActivityName = "";

    // ================== 筛选条件 ==================

    public static String city = "";
    /**
     * Bounds of the age filter; both start at 0.
     */
    public static int ageMin;
    public static int ageMax;
    /**
     * 资料字段选项（Resources/resourcesfield），saixuan 与 resourceInfo 是同一个对象
     */
    public static SaiXuan saixuan = new SaiXuan();
    /**
     * Refers to the same instance as saixuan, so a change made through either name is seen through
     * the other. Reassigning one field does not move the other.
     */
    public static SaiXuan resourceInfo = saixuan;
    public static ArrayList<ResourceKV> resourceKeyValues = new ArrayList<>();

    // ================== 表单 ==================

    /**
     * 注册资料向导各页填写的字段，最后一页一起提交
     */
    public static HashMap<String, String> formValues = new HashMap<>();
    /**
     * 编辑资料页修改过的字段，保存时提交
     */
    public static HashMap<String, String> sessionData = new HashMap<>();

    // ================== 标签 ==================

    /**
     * 标签选择页当前分类下可选的标签
     */
    public static ArrayList<Lable2> labelList = new ArrayList<>();
    /**
     * 已选中的标签/偏好
     */
    public static ArrayList<Lable2> selectedLabels = new ArrayList<>();

    // ================== 聊天、通话、匹配 ==================

    /**
     * 待送出的礼物，格式 "送礼" + 礼物id，送礼接口返回后清空
     */
    public static String difang = "";
    public static boolean micMuted = false;
    public static boolean inActivity = false;
    public static boolean videoActive = false;
    public static boolean inVideoRoom = false;
    /**
     * 上次提示查看联系方式的时间（毫秒）
     */
    public static long lastContactPromptTime = 0;

    // ================== 支付与分享 ==================

    public static String payTitle = "";
    public static String pendingPayInfo = "";
    public static String shareType = "";
    public static String wxRequestType = "";
    /**
     * 打开会员页时的 type，"6" 为普通会员页
     */
    public static String VIP_SOURCE = "6";
    /**
     * These start with the same "6" as VIP_SOURCE but are separate fields, so assigning one leaves
     * the others unchanged.
     */
    public static String vipEntryType = "6";
    public static String vipType = "6";

    // ================== 视频寻缘 ==================

    /**
     * 视频寻缘录视频前随机出的题目，每行一题；所答的题目（videoQuestion）随视频一起发布
     */
    public static String videoQuestions = "介绍一下你自己\n你理想中的另一半是什么样的？\n你平时有什么爱好？\n说说你最难忘的一次旅行";
    public static String videoQuestion = "";

    // ================== 权限 ==================

    public static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * 录音
     */
    public static String[] RECORD_AUDIO_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    /**
     * Each of these holds the same single permission as RECORD_AUDIO_PERMISSIONS, but each is its
     * own array, so changing one array's contents leaves the rest unchanged.
     */
    public static String[] RECORD_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    public static String[] VOICE_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    public static String[] permissions = {Manifest.permission.RECORD_AUDIO};
    /**
     * 视频录制、视频匹配
     */
    public static String[] VIDEO_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * Same camera and audio pair as VIDEO_PERMISSIONS, held in separate arrays.
     */
    public static String[] REQUEST_CODE_VIDEO = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    public static String[] recordPermissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    public static String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * 已同意隐私协议（jdx_yinsixieyi 为 "1"）时初始化依赖隐私授权的 SDK
     */
    public static void checkPrivacy(Activity activity) {
        // The stored value is read with the default "0", so a missing key counts as not agreed;
        // only the exact string "1" starts initialisation.
        String agreed = SpUtils.get(activity, "jdx_yinsixieyi", "0").toString();
        if (agreed.equals("1")) {
            // AppInitializer.init creates its objects at most once, so calling this on every
            // launch adds nothing after the first time.
            AppInitializer.init(activity);
        }
    }

    /**
     * 消息服务登录成功帧，如 {"type":"online","client_id":"..."}，记下 client_id
     */
    public static void parseVerify(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // A frame without client_id sets clientId to empty rather than keeping the old value.
            // Malformed JSON is logged and leaves clientId unchanged.
            clientId = json.optString("client_id", "");
        } catch (JSONException e) {
            LogUtil.logError("AppState", "parseVerify:" + e.getMessage());
        }
    }

    /**
     * 设置空数据提示（ll_noresource 里的文字）为 "暂无" + name。
     * 传 activity 时在页面里找 ll_noresource；传 view 时 view 本身或其子视图是 ll_noresource。
     */
    public static void showEmptyState(Activity activity, View view, String name) {
        // view takes precedence over activity. If both are null, or no ll_noresource is found,
        // findTextView gets null and nothing changes.
        View empty = null;
        if (view != null) {
            empty = view.getId() == R.id.ll_noresource ? view : view.findViewById(R.id.ll_noresource);
        } else if (activity != null) {
            empty = activity.findViewById(R.id.ll_noresource);
        }
        TextView text = findTextView(empty);
        if (text != null) {
            text.setText("暂无" + name);
        }
    }

    /**
     * initTitle, showFilterButton and onEvent each just set the empty-state label, exactly as
     * showEmptyState does.
     */
    public static void initTitle(Activity activity, View view, String name) {
        showEmptyState(activity, view, name);
    }

    public static void showFilterButton(Activity activity, View view, String name) {
        showEmptyState(activity, view, name);
    }

    public static void onEvent(Activity activity, View view, String name) {
        showEmptyState(activity, view, name);
    }

    /**
     * Depth-first search that returns the first TextView in child order, the view itself included;
     * a Button or EditText also matches. For example, for a layout holding an ImageView and then a
     * TextView, the TextView is returned. A null view matches neither type and yields null.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
