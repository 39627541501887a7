/*
 * Checks crash reporting end to end against the stub server's errLogs. A thread's uncaught
 * exception goes to the CrashReporter, which saves the screen's name under mactivity on the
 * device. Pausing and resuming the screen then uploads the record and clears the saved value. A
 * reply HttpRequest cannot parse goes to the same log along with the request and the body.
 * report() scans errLogs from the newest entry backwards.
 */
package com.belbetro.jianduixiang.setting;

import static com.belbetro.jianduixiang.mine.MineTestSupport.await;
import static com.belbetro.jianduixiang.mine.MineTestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.belbetro.jianduixiang.activity.setting.Setting_AboutUsActivity;
import com.belbetro.jianduixiang.mine.MineTestSupport;
import com.belbetro.jianduixiang.stubserver.Store;
import com.belbetro.jianduixiang.utils.CrashReporter;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A crash is recorded by the CrashReporter MyApplication installs and uploaded to tests/errLog when the app
 * comes back to the foreground; a reply HttpRequest cannot read is reported there too. (One test: the reporter
 * watches the screens of the first Application made in this JVM only.)
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorUploadTest {
    private ActivityController<Setting_AboutUsActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The last error report the server received, once its name is the screen's and its text is text. */
    static JsonObject report(String name, String text) {
        return store(st -> {
            for (int i = st.errLogs.size() - 1; i >= 0; i--) {
                JsonObject o = st.errLogs.get(i);
                if (Store.str(o, "name").equals(name) && Store.str(o, "text").equals(text)) return o;
            }
            return null;
        });
    }

    @Test
    public void aCrashAndAnUnreadableReplyReachTheServer() throws Exception {
        // Everything below depends on the reporter being the JVM's default handler, so the test
        // fails at once if it is not.
        assertSame(CrashReporter.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        controller = MineTestSupport.open(Setting_AboutUsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Setting_AboutUsActivity.class));
        Setting_AboutUsActivity a = controller.get();
        // The screen's class name without the app's package prefix, which is the name the reporter
        // records.
        String name = "activity.setting.Setting_AboutUsActivity";

        // a thread crashes: the screen and the message are kept on the device
        Thread t = new Thread(() -> {
            throw new IllegalStateException("测试崩溃");
        });
        t.start();
        // join makes sure the exception has been thrown on the other thread before the test waits
        // for the saved record.
        t.join();
        await("crash recorded", () -> name.equals(SpUtils.get(a, "mactivity", "")));
        // Not on the server yet, because the upload waits for the return to the foreground.
        assertEquals(null, report(name, "测试崩溃"));

        // the app goes to the background and comes back: the record is uploaded, then cleared
        controller.pause().stop();
        // Coming back from the background is what triggers the upload.
        controller.restart().resume();
        await("crash uploaded", () -> report(name, "测试崩溃") != null);
        assertEquals("界面崩溃", Store.str(report(name, "测试崩溃"), "param"));
        // The default "x" makes this pass only when mactivity is stored empty, not when it is
        // missing.
        await("record cleared", () -> "".equals(SpUtils.get(a, "mactivity", "x")));

        // a reply that is not JSON (a web page) is reported with what was sent and received
        int[] code = {-1};
        new HttpRequest(a, "/api.php/Global/article/id/6", null, msg -> code[0] = msg.what);
        await("reply handled", () -> code[0] == 10006);
        await("error reported", () -> store(st -> st.errLogs.stream().anyMatch(o -> Store.str(o, "name").equals(name)
                && Store.str(o, "result").contains("<h3>用户协议</h3>") && Store.str(o, "param").contains("token="))));
    }
}
