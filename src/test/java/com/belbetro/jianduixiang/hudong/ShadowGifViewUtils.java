package com.belbetro.jianduixiang.hudong;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * GifImageView (served android-gif-drawable) tries every src/background resource as a GIF through its native
 * library, which cannot load on the JVM. On a device a resource that is no GIF fails there with an IOException and
 * GifViewUtils.setResource answers false, after which the view shows it as a plain ImageView: that answer is given
 * here for every resource (the interactive screens' GifImageView shows a PNG and an animation-list).
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }
}
