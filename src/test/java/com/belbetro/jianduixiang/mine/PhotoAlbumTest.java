/*
 * Tests the album screen's pick, crop and upload chain by feeding results back through
 * Robolectric's ShadowActivity. The add tile starts a picker, and the picker's result starts
 * uCrop's activity. uCrop's result triggers the upload. The store must then hold one image path
 * that is also the head image and whose bytes were stored, and the grid grows by one. A second
 * test seeds nine paths and expects all nine tiles with no add tile. jpeg writes small real image
 * files that other test classes reuse too.
 */
package com.belbetro.jianduixiang.mine;

import static com.belbetro.jianduixiang.mine.MineTestSupport.await;
import static com.belbetro.jianduixiang.mine.MineTestSupport.store;
import static com.belbetro.jianduixiang.mine.MineTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.mine.Mine_PhotoActivity;
import com.belbetro.jianduixiang.stubserver.Store;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A photo cropped with uCrop and uploaded becomes the first photo of the album, and so the avatar. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumTest {
    private ActivityController<Mine_PhotoActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Writes a 60×60 solid red bitmap as a quality-90 JPEG into the app's files directory, so the
     * screen gets a file that decodes as a real image. Reusing a name overwrites the earlier file.
     */
    static File jpeg(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        // try-with-resources closes the stream, so the file is complete before its Uri is handed
        // over.
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    @Test
    public void pickedAndCroppedPhotoIsUploadedAsTheFirstPhoto() throws Exception {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        controller = MineTestSupport.open(Mine_PhotoActivity.class, new Intent(RuntimeEnvironment.getApplication(), Mine_PhotoActivity.class));
        Mine_PhotoActivity a = controller.get();
        GridView grid = a.findViewById(R.id.xiangce_gridview);
        // A new user has no photos, so a count of one means the adapter holds only the add tile.
        await("album shown", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1); // only the add tile

        // the add tile opens the system's photo picker
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_image).performClick();
        ShadowActivity shadow = shadowOf(a);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertTrue("picker opened", picker != null);
        // the picked photo goes to uCrop's screen, which hands back the cropped picture
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("picked.jpg"))));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        File cropped = jpeg("cropped.jpg");
        // uCrop's result carries its output under EXTRA_OUTPUT_URI, so the cropped file is handed
        // back that way.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));

        await("uploaded", () -> "审核通过后，自动展示在您的个人主页".equals(ShadowToast.getTextOfLatestToast()));
        String imgs = store(st -> Store.str(st.users.get(uid(me)).getAsJsonObject("resources"), "imgs"));
        // The imgs value doubles as the failure message; the lack of a comma means exactly one
        // photo was stored.
        assertTrue(imgs, imgs.startsWith("/Public/uploads/img/") && !imgs.contains(","));
        assertEquals(imgs, store(st -> Store.str(st.users.get(uid(me)), "head_img")));
        // The store's files map is keyed by path, so this shows the uploaded bytes reached the
        // stub server.
        assertTrue(store(st -> st.files.containsKey(imgs)));
        assertEquals(2, grid.getAdapter().getCount()); // the photo and the add tile
    }

    @Test
    public void nineUploadedPhotosAreAllShown() {
        JsonObject me = MineTestSupport.loginMe("阿强", "男");
        StringBuilder photos = new StringBuilder("/Public/uploads/img/p1.jpg");
        // Appends p2 to p9, each after a comma, giving nine comma-separated paths in the same form
        // the upload writes.
        for (int i = 2; i <= 9; i++) photos.append(",/Public/uploads/img/p").append(i).append(".jpg");
        store(st -> {
            st.users.get(uid(me)).getAsJsonObject("resources").addProperty("imgs", photos.toString());
            return null;
        });
        controller = MineTestSupport.open(Mine_PhotoActivity.class, new Intent(RuntimeEnvironment.getApplication(), Mine_PhotoActivity.class));
        GridView grid = controller.get().findViewById(R.id.xiangce_gridview);
        await("album shown", () -> grid.getAdapter() != null);
        // With nine photos stored, no add tile is appended.
        assertEquals(9, grid.getAdapter().getCount()); // nine photos, no add tile
        // Order is kept: position 8 holds the last path in the string.
        assertEquals("/Public/uploads/img/p9.jpg", grid.getAdapter().getItem(8));
    }
}
