/*
 * Handles a tap on a push notification. It reads the "body" extra and, if HomeActivity.alive is
 * set, posts it on the event bus under "TAG_DIANJITUISONG"; otherwise it starts WelcomeActivity
 * with the body as an extra. It then closes itself.
 */
package com.belbetro.jianduixiang.activity;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.message.UmengNotifyClickActivity;
import com.belbetro.jianduixiang.WelcomeActivity;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.utils.LogUtil;

import org.simple.eventbus.EventBus;

public class MfrMessageActivity extends UmengNotifyClickActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            LogUtil.logDebug("bodys", "bundle=" + bundle.toString());

            String body = intent.getStringExtra("body");
            if (HomeActivity.alive) { //在后台前台
                EventBus.getDefault().post(body, "TAG_DIANJITUISONG");
            } else {
                Intent i = new Intent(this, WelcomeActivity.class);
                i.putExtra("body", body);
                startActivity(i);
            }
            // Runs only when the intent has extras; an intent without extras leaves this activity
            // open and sends nothing anywhere.
            finish();
        }
    }
}
