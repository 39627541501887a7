// Stand-in for Aliyun short-video SDK's StorageUtils (com.aliyun.video.android, not served):
// the app's cache directory.
package com.aliyun.common.utils;

import android.content.Context;

import java.io.File;

public final class StorageUtils {
    private StorageUtils() {
    }

    public static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }
}
