package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MediaFileHelper {
    /**
     * Static and shared; the most recent constructor call sets it to the cache directory plus a
     * trailing slash.
     */
    private static String cacheDirPath;

    public MediaFileHelper(Context context){
        cacheDirPath = context.getCacheDir() + "/";
    }

    private static String copyUriToCache(Context context, Uri uri) {
        File cacheFile = new File(context.getCacheDir(),
                "video_upload_" + System.currentTimeMillis() + ".mp4");
        try (InputStream input = context.getContentResolver().openInputStream(uri);
             FileOutputStream output = new FileOutputStream(cacheFile)) {
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at end of stream; if openInputStream
            // yields null, read throws and the method returns null.
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            cacheFile.deleteOnExit();
            return cacheFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static File resolveLocalFile(File tempFile, Activity context) {
        // The File is built from whatever path ImageUtils.getCachedImagePath returns.
        String path = ImageUtils.getCachedImagePath(tempFile.getAbsolutePath(), context);
        return new File(path);
    }

    private static String queryDataPath(Context context, Uri uri) {
        String[] columns = {MediaStore.Video.Media.DATA};
        try (Cursor cursor = context.getContentResolver()
                .query(uri, columns, null, null, null)) {
            // Only the first row's DATA column is read; an empty cursor, a missing column or a
            // query failure gives null.
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                return cursor.getString(idx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getPhotosDirPath(Context context){
        MediaFileHelper mediaFileHelper = new MediaFileHelper(context);
        // Builds a throwaway instance, which also resets the shared cacheDirPath, then creates the
        // photos directory under the cache.
        File photoMediaPath = mediaFileHelper.getOrCreateDir("/JianDuiXiang/photos");
        return photoMediaPath.getPath();
    }

    private static long getVideoDuration(Context context, Uri videoUri) {
        long duration = 0;
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            AssetFileDescriptor afd = context.getContentResolver()
                    .openAssetFileDescriptor(videoUri, "r");
            // A missing descriptor, missing duration metadata or any exception each give a
            // duration of 0.
            if (afd == null) return 0;
            mmr.setDataSource(afd.getFileDescriptor());
            afd.close();

            // 获取视频总时长（单位：毫秒）
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (durationStr != null) {
                duration = Long.parseLong(durationStr); // 毫秒
            }
        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            if (mmr != null) {
                try {
                    // release sits in finally, so the retriever is freed on every path, including
                    // the early return of 0.
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return duration;
    }

    // 解析 Uri 为文件路径
    private static String resolveVideoPath(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            // file:// 类型（选择器直接返回的本地文件）
            return uri.getPath();
        } else if ("content".equals(scheme)) {
            // content:// 类型（必须通过 ContentResolver 解析）
            String path = queryDataPath(context, uri);
            if (path != null && new File(path).exists() && new File(path).canRead()) {
                return path;
            }
            // _data 无效则复制 uri 内容到新 cache 路径
            return copyUriToCache(context, uri);
        }
        // Other schemes, and a null scheme, give null.
        return null;
    }

    public static String handlePickedVideo(Context context, Uri uri) {
        // Example: 4000 ms gets the minimum-length toast and "", 16000 ms gets the maximum-length
        // toast, and 10000 ms goes on to path resolution. A file whose duration cannot be read
        // reports 0 and so gets the minimum-length toast.
        long videoDuration = getVideoDuration(context, uri);
        LogUtil.logDebug("handlePickerResult", "duration:" + videoDuration);

        // 验证视频时长（5~15秒）
        if (videoDuration < 5000) {
            ToastUtils.showToast(context, "视频时长不能小于5秒");
            return "";
        }
        if (videoDuration > 15000) {
            ToastUtils.showToast(context, "视频时长不能大于15秒");
            return "";
        }
        // 若 duration 为 0，说明解析失败
        if (videoDuration <= 0) {
            ToastUtils.showToast(context, "无法解析的视频文件");
            return "";
        }
        // 解析 Uri 为文件路径（兼容 content:// 和 file://）
        String videoPath = resolveVideoPath(context, uri);
        // Callers get "" for every rejection or unresolved path, never null.
        if (videoPath == null) {
            return "";
        }
        return videoPath;
    }

    public File getOrCreateDir(String orderId){
        File file = new File(cacheDirPath + orderId);
        System.out.println("storage device's state :" + Environment.getExternalStorageState());
        // Directory creation is tried only while external storage reports mounted, though the path
        // is under cacheDirPath; the File is returned whether or not it exists.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            boolean mkdirs = file.mkdirs();
            System.out.println("the result of making directory:" + mkdirs);
        }
        return file;
    }

    public File getCacheFile(String filename){
        System.out.println("filename:" + filename);
        // Nothing is created on disk; the name is only appended to cacheDirPath.
        return new File(cacheDirPath + filename);
    }

}
