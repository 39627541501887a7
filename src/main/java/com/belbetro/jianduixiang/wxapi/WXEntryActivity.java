/*
 * Callback activity for the WeChat SDK. Each incoming intent, first or repeated, is handed to
 * MyApplication.wxApi, which calls back onReq or onResp. A successful auth reply is posted on the
 * EventBus under the "unionid" tag, and a successful share posts AppState.shareType under
 * "TAG_SHARE_SUCCESS"; failures post nothing. The activity finishes after every callback.
 */
package com.belbetro.jianduixiang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.utils.AppState;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.simple.eventbus.EventBus;

/**
 * 微信回调页：授权结果交给登录页（unionid），分享成功按 AppState.shareType 通知（TAG_SHARE_SUCCESS）
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent, keeping it in line with what is
        // handed to the SDK.
        setIntent(intent);
        MyApplication.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The whole response object is posted, so the subscriber reads the auth fields
                // from it.
                EventBus.getDefault().post(baseResp, "unionid");
            }
        } else if (baseResp instanceof SendMessageToWX.Resp) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(AppState.shareType, "TAG_SHARE_SUCCESS");
            }
        }
        // Finishing here runs for every response type, so the screen never stays open after a
        // reply.
        finish();
    }
}
