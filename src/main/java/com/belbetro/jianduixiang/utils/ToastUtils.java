/*
 * Groups three unrelated helpers: null-tolerant short toasts, blank checks, and opening the chat
 * screen. Profile lines are built by adding pieces to a caller's List with the add methods, each
 * of which drops blank values, and then joining the list with a separator. The many add and join
 * names are aliases of addItem, addWithSuffix and join.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.chat.ChatBoardActivity;
import com.belbetro.jianduixiang.db.ChatMessage;

import java.util.Collection;
import java.util.List;

/**
 * 提示、判空、资料拼接（如 "25岁·本科·上海"）和打开聊天页的小工具。
 * 拼接时空值（含空白）连同分隔符一起省略。
 */
public class ToastUtils {

    public static void show(Context context, String msg) {
        // A null context skips the toast instead of throwing.
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    /**
     * 显示 duration 毫秒后取消
     */
    public static void showWithDuration(Context context, String msg, int duration) {
        if (context == null) {
            return;
        }
        // The toast is always LENGTH_SHORT, so duration can only cut it short, not extend it.
        final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
        // Posted to the main looper, so the cancel runs on the UI thread whichever thread called
        // this.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }

    public static boolean isEmpty(String str) {
        // Whitespace-only strings count as empty: "  " returns true.
        return str == null || str.trim().equals("");
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    // ================== 资料拼接 ==================

    /**
     * 值去掉首尾空格后不为空时加入列表（调用方常在值后补 " "）
     */
    public static void addItem(List<String> list, String value) {
        // The trimmed value is what gets stored, so "上海 " becomes "上海".
        if (!isEmpty(value)) {
            list.add(value.trim());
        }
    }

    public static void add(List<String> list, String value) {
        addItem(list, value);
    }

    public static void addText(List<String> list, String value) {
        addItem(list, value);
    }

    public static void addIfNotEmpty(List<String> list, String value) {
        addItem(list, value);
    }

    public static void addNotEmpty(List<String> list, String value) {
        addItem(list, value);
    }

    /**
     * 值不为空时加上后缀（如 "岁"）再加入列表
     */
    public static void addWithSuffix(List<String> list, String value, String suffix) {
        if (!isEmpty(value)) {
            // Unlike addItem, this does not trim the value: " 25" with "岁" becomes " 25岁". A blank
            // value is dropped together with its suffix.
            list.add(value + suffix);
        }
    }

    public static void addItemWithSuffix(List<String> list, String value, String suffix) {
        addWithSuffix(list, value, suffix);
    }

    public static void addTextWithSuffix(List<String> list, String value, String suffix) {
        addWithSuffix(list, value, suffix);
    }

    public static void addWithUnit(List<String> list, String value, String unit) {
        addWithSuffix(list, value, unit);
    }

    public static void addItemWithUnit(List<String> list, String value, String unit) {
        addWithSuffix(list, value, unit);
    }

    public static void addValue(List<String> list, String value, String suffix) {
        addWithSuffix(list, value, suffix);
    }

    public static void addOrDefault(List<String> list, String value, String suffix) {
        addWithSuffix(list, value, suffix);
    }

    public static String join(List<String> list, String separator) {
        // Blank pieces never reach the list, so separators never double up: ["25岁", "上海"] joined
        // with "·" gives "25岁·上海", and an empty list gives "".
        return TextUtils.join(separator, list);
    }

    public static String joinItems(List<String> list, String separator) {
        return join(list, separator);
    }

    public static String joinWith(List<String> list, String separator) {
        return join(list, separator);
    }

    public static String joinWithSeparator(List<String> list, String separator) {
        return join(list, separator);
    }

    // ================== 打开聊天 ==================

    /**
     * 打开与 message.to_uid 的聊天页，ChatBoardActivity 从 "obj_send" 读取会话对象
     */
    public static void startChat(Activity activity, ChatMessage message) {
        Intent intent = new Intent(activity, ChatBoardActivity.class);
        // The ChatMessage itself travels as an Intent extra, so its type must be Parcelable or
        // Serializable.
        intent.putExtra("obj_send", message);
        activity.startActivity(intent);
        // Applied right after startActivity so the slide-in covers this launch.
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 发起聊天校验通过后（好友标记和微信号已写入 message）进入聊天页
     */
    public static void saveChatMessage(Activity activity, ChatMessage message) {
        // Stores nothing itself; it only opens the chat page with the prepared message.
        startChat(activity, message);
    }
}
