// Stand-in for Geetest's GT3GeetestUtils (com.geetest.sensebot). The served 4.3.4.6 does not fit the
// app's calls (no setDebug, no onApi1Result/onApi2Result, an extra abstract callback) and its
// captcha is a WebView dialog, so this is a plain stand-in that passes at once, with no dialog:
// startCustomFlow() calls onButtonClick() (the app then fetches api1 and calls getGeetest());
// getGeetest() calls onDialogReady and then onDialogResult with a result JSON carrying the api1
// challenge, which the app sends for second verification (that sends the SMS code).
// showSuccessDialog() reports onSuccess, showFailedDialog() reports onFailed.
package com.geetest.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class GT3GeetestUtils {
    private GT3ConfigBean config;

    /**
     * The context is dropped here; the SDK uses it to show its captcha dialog.
     */
    public GT3GeetestUtils(Context context) {
    }

    public void init(GT3ConfigBean config) {
        this.config = config;
    }

    public void startCustomFlow() {
        if (listener() != null) {
            listener().onButtonClick();
        }
    }

    public void getGeetest() {
        GT3Listener listener = listener();
        if (listener == null) {
            return;
        }
        JSONObject api1 = config.getApi1Json();
        String challenge = api1 == null ? "" : api1.optString("challenge");
        JSONObject result = new JSONObject();
        try {
            result.put("geetest_challenge", challenge);
            result.put("geetest_validate", "standin");
            result.put("geetest_seccode", "standin|jordan");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onDialogReady("0");
        listener.onDialogResult(result.toString());
    }

    public void showSuccessDialog() {
        if (listener() != null) {
            listener().onSuccess("");
        }
    }

    public void showFailedDialog() {
        if (listener() != null) {
            listener().onFailed(new GT3ErrorBean("-1", "second verification failed"));
        }
    }

    /**
     * Empty here; the SDK re-lays out its captcha dialog, for example after a screen rotation.
     */
    public void changeDialogLayout() {
    }

    public void destory() {
        config = null;
    }

    private GT3Listener listener() {
        return config == null ? null : config.getListener();
    }
}
