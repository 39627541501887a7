/*
 * Sends one form POST per instance, starting in the constructor, and turns the reply into an
 * android.os.Message for a ResponseCallback. The constructor normalizes the URL and calls
 * sendRequest, which adds a token parameter and posts through AsyncHttpClient. responseHandler
 * then builds a Message, via parseResponse on success or directly on failure, and passes it to
 * dispatchMessage. dispatchMessage does shared handling keyed on msg.what (logout dialog or toast)
 * before calling the callback. Nothing is sent or delivered while the activity is null, destroyed
 * or finishing.
 */
package com.belbetro.jianduixiang.utils.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.ClipboardUtils;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.base64.Base64Codec;

import cz.msebera.android.httpclient.Header;

import java.text.Collator;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

    private static final String LOG_TAG = "handle";
    private Activity activity;
    private ResponseCallback callback;
    AsyncHttpClient client = new AsyncHttpClient();
    RequestParams lastParams;
    long startTime;
    /**
     * Both paths drop the reply when the activity has gone away, so the callback never sees it.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            LogUtil.logDebug(HttpRequest.LOG_TAG, "错误参数：" + arg3.getMessage());
            if (HttpRequest.this.activity != null && !HttpRequest.this.activity.isDestroyed() && !HttpRequest.this.activity.isFinishing()) {
                Message msg = new Message();
                msg.what = 12345;
                Bundle data = new Bundle();
                // A failure within 20 s of sending gets an empty msg, so dispatchMessage shows no
                // toast. Slower failures get a network-problem text. Either way, what is 12345 and
                // the callback is reached.
                if ((System.currentTimeMillis() - HttpRequest.this.startTime) >= 20000) {
                    data.putString("msg", "网络似乎有点问题");
                } else {
                    data.putString("msg", "");
                }
                data.putString("data", null);
                msg.setData(data);
                HttpRequest.this.dispatchMessage(msg);
            }
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            if (HttpRequest.this.activity != null && !HttpRequest.this.activity.isDestroyed() && !HttpRequest.this.activity.isFinishing()) {
                // The body is turned into text with the platform default charset.
                HttpRequest.this.dispatchMessage(HttpRequest.this.parseResponse(new String(arg2)));
            }
        }
    };
    String url;

    public interface ResponseCallback {
        void onResponse(Message message);
    }

    public interface Callback extends ResponseCallback {
    }

    /**
     * 系统属性 jdx.server（如 "http://127.0.0.1:8089"）设置时，把绝对 http(s)/ws(s) 地址的协议和主机(:端口)
     * 换成它（ws 地址用 ws 形式）；未设置时原样返回。
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("jdx.server");
        if (server == null || server.equals("") || url == null) {
            return url;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(https?|wss?)://[^/?#]*").matcher(url);
        if (!m.find()) {
            return url;
        }
        // Trailing slashes are dropped before the rest of the URL is appended. For a ws or wss URL
        // only the leading "http" of the server is replaced, so a server starting with https
        // yields wss. A relative path fails the match above and comes back unchanged.
        String base = server.replaceAll("/+$", "");
        if (m.group(1).startsWith("ws")) {
            base = base.replaceFirst("^http", "ws");
        }
        return base + url.substring(m.end());
    }

    public HttpRequest(Activity activity, String url, RequestParams params, ResponseCallback callback) {
        this.callback = callback;
        this.activity = activity;
        // Without a live activity nothing is sent and the callback is never called.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            if (ClipboardUtils.isNetworkAvailable(activity)) {
                // Spaces are removed anywhere in the URL. A path without an http: or https: scheme
                // gets the fixed base put in front of it, and then serverUrl may swap the scheme
                // and host.
                this.url = url.replace(" ", "");
                if (!this.url.startsWith("http:") && !this.url.startsWith("https:")) {
                    this.url = "https://api.example" + url;
                }
                this.url = serverUrl(this.url);
                if (params == null) {
                    params = new RequestParams();
                }
                // Read by onFailure to measure how long the request took.
                this.startTime = System.currentTimeMillis();
                sendRequest(this.url, params, this.responseHandler);
                this.client.setTimeout(15000);
                return;
            }
            LogUtil.logDebug(LOG_TAG, "无网络");
            // With no network the callback still gets a 12345 message, with obj "0" and data set
            // to the string "null". The default branch of dispatchMessage toasts the msg text.
            Message msg = new Message();
            msg.what = 12345;
            msg.obj = "0";
            Bundle data = new Bundle();
            data.putString("data", "null");
            data.putString("msg", "请检查您的网络连接是否正常");
            msg.setData(data);
            dispatchMessage(msg);
        }
    }

    public Message parseResponse(String result) {
        LogUtil.logDebug("fanhuishuju", "url:" + this.url + " 接口返回：    " + result);
        LogUtil.logDebug(this.url, "接口返回：" + result);
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("data", "");
        data.putString("msg", "");
        // 10006 is kept when the body is empty or isn't valid JSON. Each top-level key is copied
        // as a string, with nested objects and arrays as their JSON text.
        msg.what = 10006;
        if (result.equals("")) {
            data.putString("msg", this.activity.getString(R.string.handlefail));
        } else {
            try {
                JSONObject json = new JSONObject(result);
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    data.putString(key, json.get(key).toString());
                }
                // status overrides what and msg. For example,
                // {"status":{"code":0,"msg":"ok"},"list":[1]} gives what 0 (no toast), msg "ok"
                // and list "[1]". A top-level msg key is replaced by status.msg.
                if (json.has("status")) {
                    JSONObject status = json.getJSONObject("status");
                    msg.what = status.getInt("code");
                    data.putString("msg", status.getString("msg"));
                    if (status.has("request")) {
                        data.putString("request", status.getString("request"));
                    }
                }
            } catch (JSONException e) {
                // Reached for non-JSON text or for a status that isn't an object or lacks code or
                // msg. what stays 10006, and keys copied before the failure remain.
                LogUtil.logDebug("xianshi", "JSONException:" + e.toString());
                e.printStackTrace();
                // sendRequest cut this.url to its last path segment. The report's own instance
                // therefore has url "errLog", so a bad reply to it isn't reported again.
                if (this.activity != null && !"errLog".equals(this.url)) {
                    // Report the unparsable response to the server's error log.
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("name", this.activity.getLocalClassName());
                    requestParams.put("param", this.lastParams != null ? this.lastParams.toString() : "没得到参数数据");
                    requestParams.put("url", this.url);
                    requestParams.put("result", result);
                    requestParams.put("text", e.getMessage());
                    new HttpRequest(this.activity, "https://api.example/api.php/tests/errLog", requestParams, new ResponseCallback() {
                        @Override
                        public void onResponse(Message msg) {
                        }
                    });
                }
            }
        }
        // Always set, even after a parse failure.
        data.putString("alldata", result + "");
        msg.setData(data);
        return msg;
    }

    public void dispatchMessage(Message msg) {
        Bundle data = msg.getData();
        if (data != null) {
            // Code 0 goes straight to the callback and 10001 asks for re-login. Any other code
            // with a non-empty msg toasts it before the callback runs.
            switch (msg.what) {
                case 0:
                    break;
                case 10001:
                    // Ask the user to exit or log in again.
                    try {
                        if (this.activity != null) {
                            // The stored audiologin flag is cleared whether or not the dialog
                            // appears.
                            SpUtils.put(this.activity, "audiologin", "0");
                            String rmsg = data.getString("msg");
                            // While AppState.canShowLogout is false, later 10001 replies show no
                            // dialog. In this class it is set back to true only when showing the
                            // dialog throws.
                            if (rmsg != null && !rmsg.equals("") && !rmsg.equals("null") && AppState.canShowLogout) {
                                AppState.canShowLogout = false;
                                new DialogHelper(this.activity).showNoCancelDialog(2, "", "退出", "重新登录", null, rmsg, new DialogHelper.OnDialogChoiceListener() {
                                    @Override
                                    public void onChoice(int btnIndex) {
                                        switch (btnIndex) {
                                            // Button 1 goes to the home screen. The resolve check
                                            // keeps startActivity from throwing when nothing
                                            // handles the intent. Button 2 logs out.
                                            case 1:
                                                Intent intent = new Intent("android.intent.action.MAIN");
                                                intent.addCategory("android.intent.category.HOME");
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                if (HttpRequest.this.activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                                                    HttpRequest.this.activity.startActivity(intent);
                                                    return;
                                                }
                                                return;
                                            case 2:
                                                AppHelper.logout(HttpRequest.this.activity, false, false);
                                                return;
                                            default:
                                                return;
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        AppState.canShowLogout = true;
                    }
                    break;
                default:
                    String str = data.getString("msg");
                    if (str != null && !str.equals("")) {
                        ToastUtils.showToast(this.activity, str);
                        break;
                    }
            }
        }
        // Runs after the shared handling, for every code, as long as the activity is still alive.
        if (this.activity != null && !this.activity.isDestroyed() && !this.activity.isFinishing()) {
            this.callback.onResponse(msg);
        }
    }

    public void sendRequest(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The token is built from the parameter values, sorted by their "key=value" entries.
        String[] strings = params.toString().split("&");
        // A Chinese-locale Collator sorts whole entries, so b=2&a=1 becomes a=1, b=2 and yields
        // "12". Entries with no value are skipped, and a value containing "=" contributes only its
        // text up to that "=".
        Arrays.sort(strings, Collator.getInstance(Locale.CHINA));
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < strings.length; i++) {
            String[] pair = strings[i].split("=");
            if (pair.length > 1) {
                stringBuilder.append(pair[1]);
            }
        }
        // Computed before the token itself is added, so it never covers itself. Its text is the
        // encoded values, a dash, AppState.tokenSalt and the current milliseconds, with nothing
        // between the last two.
        params.put("token", Base64Codec.encodeToString(Base64Codec.encode("" + stringBuilder)) + "-" + AppState.tokenSalt + System.currentTimeMillis());
        // From here this.url holds only the last path segment, which logging and the errLog check
        // in parseResponse use. The post itself still goes to the full url argument.
        this.url = this.url.substring(this.url.lastIndexOf("/") + 1);
        LogUtil.logDebug(LOG_TAG, "接口参数：" + this.url + "    " + params.toString());
        LogUtil.logDebug(this.url, "接口参数：" + this.url + "    " + params.toString());
        // Kept so a parse failure can include the sent parameters, token included, in its error
        // report.
        this.lastParams = params;
        this.client.post(url, params, responseHandler);
    }
}
