/*
 * Walks a newly registered, logged-in user through the three-page profile wizard and checks what
 * reaches the server's store: sex, age, nickname, the avatar file and the resources_status flag.
 * It also checks that home opens and the wizard finishes. page and ageCell locate views inside the
 * wizard's fragments, and picture writes a real image so the avatar upload has content. Sex is
 * chosen first because the nickname page fills itself from the server only after that, and the
 * test waits for the nickname before moving through the pages.
 */
package com.belbetro.jianduixiang.login;

import static com.belbetro.jianduixiang.login.LoginTestSupport.nextStarted;
import static com.belbetro.jianduixiang.login.LoginTestSupport.pump;
import static com.belbetro.jianduixiang.login.LoginTestSupport.store;
import static com.belbetro.jianduixiang.login.LoginTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belbetro.jianduixiang.AppTestSupport;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.login.Login_RegisterZL_Activity;
import com.belbetro.jianduixiang.activity.login.Register_Fragment1;
import com.belbetro.jianduixiang.activity.login.Register_Fragment2;
import com.belbetro.jianduixiang.activity.login.Register_Fragment3;
import com.belbetro.jianduixiang.stubserver.Store;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.view.NoScrollViewPager;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** After sign-up the wizard collects sex, age, nickname and avatar and submits the profile. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = {"com.umeng"})
public class ProfileWizardTest {
    // Built by start and torn down after the test; it stays null if start never ran.
    private ActivityController<Login_RegisterZL_Activity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    // Registers a fresh account, saves it as the logged-in one and marks the agreement as accepted
    // before the wizard is built, so the wizard opens on an existing session.
    private Login_RegisterZL_Activity start() {
        String pwd = "pw123456";
        JsonObject user = AppTestSupport.register(AppTestSupport.newPhone(), pwd);
        AppTestSupport.saveLogin(user, pwd);
        LoginTestSupport.agreedBefore();
        LoginTestSupport.startedFromWelcome();
        controller = Robolectric.buildActivity(Login_RegisterZL_Activity.class).setup();
        return controller.get();
    }

    // Returns the root view of the first attached fragment of the given class; the AssertionError
    // names the page when no fragment of that class is attached.
    private static <T extends Fragment> View page(Activity a, Class<T> type) {
        for (Fragment f : ((Login_RegisterZL_Activity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    // Depth-first search through nested ViewGroups for a CheckBox whose text exactly equals text;
    // returns the first in child order, or null when none matches so the caller can assert on it.
    private static CheckBox ageCell(ViewGroup v, String text) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View c = v.getChildAt(i);
            if (c instanceof CheckBox && text.equals(((CheckBox) c).getText().toString())) return (CheckBox) c;
            if (c instanceof ViewGroup) {
                CheckBox found = ageCell((ViewGroup) c, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // Writes a 64×64 RGB gradient as PNG to f, creating the parent directories first. Precedence
    // makes each pixel (x*4)<<16 | y*4: at x=63, y=10 that is red 252, green 0, blue 40.
    private static File picture(File f) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, x * 4 << 16 | y * 4);
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
        return f;
    }

    @Test
    public void sexAgeNicknameAndAvatarAreSubmittedAndHomeOpens() throws Exception {
        Login_RegisterZL_Activity wizard = start();
        TextView title = wizard.findViewById(R.id.tv_title);
        NoScrollViewPager pager = wizard.findViewById(R.id.container);
        assertEquals("完善资料1/3", title.getText().toString());

        // Sex first: the nickname page fetches a random woman's nickname from the server.
        tap(wizard, R.id.rb_nv);
        EditText nickname = page(wizard, Register_Fragment2.class).findViewById(R.id.tv_nickname);
        // Waits up to 15000 for the server-filled nickname; the value is kept so the test can
        // check that the untouched nickname is what gets submitted.
        assertTrue(pump(() -> nickname.getText().length() > 0, 15000));
        String name = nickname.getText().toString();

        // Page 1: the age grid; 28 moves on to page 2.
        CheckBox age28 = ageCell((ViewGroup) page(wizard, Register_Fragment1.class).findViewById(R.id.ll_nianling), "28岁");
        assertNotNull(age28);
        // Checking an age cell moves the pager on by itself; page 1 has no next button in this
        // flow.
        tap(age28);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("完善资料2/3", title.getText().toString());

        // Page 2: keep the nickname, next.
        tap(page(wizard, Register_Fragment2.class).findViewById(R.id.bt_enter));
        // The pager index is zero-based, so 2 is the third page, the avatar.
        assertEquals(2, pager.getCurrentItem());

        // Page 3: the avatar. The system photo picker opens; the photo then goes to uCrop's crop screen. The served
        // uCrop 2.2.0 is built on the old support library, which is not on this classpath, so its screen cannot be
        // started here: the crop screen's answer (the cropped file, request code UCrop.REQUEST_CROP) is delivered as
        // that screen would deliver it.
        tap(page(wizard, Register_Fragment3.class).findViewById(R.id.bt_enter));
        ShadowActivity shadow = shadowOf(wizard);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertNotNull("the photo picker did not open", pick);
        // The same intent is also on the plain started list; reading it here takes it off that
        // list, so nextStarted below meets the home intent and not the picker.
        assertEquals(pick.intent, shadow.getNextStartedActivity());
        // The file lives in the app's cache directory and holds a real image, so the upload has
        // bytes to send.
        File cropped = picture(new File(wizard.getCacheDir(), "cropped_1.jpg"));
        // RESULT_OK with request code UCrop.REQUEST_CROP and the output URI extra is what makes
        // the wizard go on to upload the file and submit the profile, as the checks below show.
        shadow.callOnActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));

        Intent next = nextStarted(wizard);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The wizard finishes itself after starting home.
        assertTrue(wizard.isFinishing());
        String ucode = SpUtils.get(wizard, "jdx_ucode", "").toString();
        JsonObject me = store(st -> st.byUcode(ucode));
        // The server's resources_status for this user becomes "1" after the submit.
        assertEquals("1", Store.str(me, "resources_status"));
        // The nickname saved is exactly the one the server suggested earlier, since the test never
        // edited it.
        assertEquals(name, Store.str(me, "nack_name"));
        JsonObject res = me.getAsJsonObject("resources");
        assertEquals("女", Store.str(res, "sex"));
        assertEquals("28", Store.str(res, "age"));
        String head = Store.str(res, "head_img");
        // The avatar path stored on the profile must be a key among the store's uploaded files,
        // which shows the upload happened and its path was submitted; head doubles as the failure
        // message.
        assertTrue(head, store(st -> st.files.containsKey(head)));
        // No toast at all means no error was shown anywhere in the flow.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
