/*
 * Mirrors an asset folder tree into the cache directory by walking AssetManager listings
 * recursively. copyAssets is the entry point. copyAssetPath treats any path with listed children
 * as a directory and anything else as a file to stream out. Existing files are overwritten on each
 * call, and the first IOException stops the rest of the copy and is only logged.
 */
package com.belbetro.jianduixiang.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.aliyun.common.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 短视频录制用的资源（滤镜等）从 assets/AliyunDemo 复制到缓存目录下的 AliyunDemo，
 * AliyunVideoUtils.loadFilterPaths 从那里读取滤镜。
 */
public class VideoFileUtils {

    private static final String ASSET_DIR = "AliyunDemo";

    public static void copyAssets(Context context) {
        File target = new File(StorageUtils.getCacheDirectory(context), ASSET_DIR);
        try {
            copyAssetPath(context.getAssets(), ASSET_DIR, target);
        } catch (IOException e) {
            LogUtil.logError("VideoFileUtils", "copyAssets:" + e.getMessage());
        }
    }

    /**
     * assetPath 是目录时递归复制其内容，是文件时复制到 target
     */
    private static void copyAssetPath(AssetManager assets, String assetPath, File target) throws IOException {
        String[] children = assets.list(assetPath);
        // A file lists no children, so a non-empty listing is the only sign of a directory.
        if (children != null && children.length > 0) {
            // Creates the target directory and any missing parents before the children are written
            // into it.
            target.mkdirs();
            for (String child : children) {
                copyAssetPath(assets, assetPath + "/" + child, new File(target, child));
            }
            return;
        }
        InputStream in;
        try {
            in = assets.open(assetPath);
        } catch (IOException e) {
            // 空目录或不存在的路径
            return;
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
