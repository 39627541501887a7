/*
 * Simulates a push notification tapped while the app is not running. The test resolves the vendor
 * deep link to MfrMessageActivity, lets that relay start WelcomeActivity, then runs the splash
 * screen. It checks that the splash screen forwards the push body unchanged to HomeActivity. The
 * account is registered and logged in first so that the splash screen has saved credentials to
 * use.
 */
package com.belbetro.jianduixiang.login;

import static com.belbetro.jianduixiang.login.LoginTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.WelcomeActivity;
import com.belbetro.jianduixiang.activity.MfrMessageActivity;
import com.belbetro.jianduixiang.activity.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push notification clicked while the app is not running starts it and hands the payload to home. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = {"com.umeng"})
public class PushClickTest {

    @Test
    public void clickedPushStartsTheAppAndHomeGetsItsBody() {
        AppTestSupport.registerAndLogin(AppTestSupport.newPhone(), "pw123456");
        // A push message as the Umeng channel delivers it.
        String body = "{\"msg_id\":\"uu0001\",\"display_type\":\"notification\","
                + "\"body\":{\"title\":\"新消息\",\"text\":\"有人给你发了一条消息\"}}";

        // The vendor channel opens agoo://<package>/thirdpush, which reaches MfrMessageActivity (the push SDK calls onMessage).
        Intent click = new Intent(Intent.ACTION_VIEW, Uri.parse("agoo://com.belbetro.jianduixiang/thirdpush")).putExtra("body", body);
        // Resolving through the package manager exercises the manifest's intent filter for this
        // link.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(click, 0).activityInfo;
        assertEquals(MfrMessageActivity.class.getName(), target.name);
        // The target must be exported, or an outside app could not open it.
        assertTrue(target.exported);
        // The relay is built with the click as its own intent, and then onMessage is called
        // directly with the same intent.
        MfrMessageActivity relay = Robolectric.buildActivity(MfrMessageActivity.class, click).setup().get();
        relay.onMessage(click);
        Intent welcome = nextStarted(relay);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // The relay finishes once it has handed off to the splash screen.
        assertTrue(relay.isFinishing());

        // The splash screen logs in with the saved account and opens home with the payload.
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        // The welcome intent the relay started is reused as the splash screen's own intent, so the
        // body extra travels with it.
        Intent home = nextStarted(splash);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The body string arrives at home exactly equal to the one the click carried.
        assertEquals(body, home.getStringExtra("body"));
    }
}
