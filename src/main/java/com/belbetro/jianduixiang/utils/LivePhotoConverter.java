/*
 * Converts a live or motion photo at a content Uri into two separate cache files: a video and a
 * JPG cover. convertLivePhoto starts an AsyncTask. Its doInBackground asks LivePhotoUtils what
 * kind of motion photo the Uri holds, then copies or extracts the video and cover with the private
 * static helpers below. Progress, success and errors reach the ConvertCallback on the main thread.
 * Each output file has a millisecond timestamp in its name and stays in the cache directory until
 * it is removed, for example with deleteFiles.
 */
package com.belbetro.jianduixiang.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 动态照片转换工具
 * 将动态照片转换为视频文件和JPG封面图（两个独立文件，不合并）
 */
public class LivePhotoConverter {

    /**
     * Log tag shared by the task and by every helper in this class.
     */
    private static final String TAG = "LivePhotoConvertHelper";

    /**
     * 转换完成回调
     */
    public interface ConvertCallback {
        /**
         * Values sent are 0 from onPreExecute, then 10, 30, 40 (types 2 and 3 only), 80 or 90, and
         * finally 100.
         */
        void onProgress(int progress); // 0-100

        /**
         * movFile is never null here. jpgFile can be null when neither copying, GIF frame
         * extraction nor video frame extraction produced a cover.
         */
        void onSuccess(File movFile, File jpgFile); // 返回视频和封面

        /**
         * Receives the exception message or "不是动态照片". If neither is set, or the exception had no
         * message, it receives "转换失败".
         */
        void onError(String error);
    }

    /**
     * 删除文件
     */
    public static void deleteFiles(File first, File second) {
        // Either argument may be null or point to a missing file. The boolean result of delete is
        // not checked.
        if (first != null && first.exists()) {
            first.delete();
        }
        if (second != null && second.exists()) {
            second.delete();
        }
    }

    /**
     * 异步执行转换
     */
    public static void convertLivePhoto(final Context context, final Uri sourceUri, ConvertCallback callback) {
        // AsyncTask needs execute to be called on the main thread. The callback methods then run
        // on that thread.
        new AsyncConvertTask(context, sourceUri, callback).execute();
    }

    /**
     * 异步转换任务
     */
    private static class AsyncConvertTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Application context, so a running task keeps no reference to the calling Activity.
         */
        private Context appContext;
        private Uri sourceUri;
        private ConvertCallback callback;
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask orders these two, so no
         * extra synchronisation is used.
         */
        private File outputFile;
        private File coverFile;
        /**
         * Stays null unless detection rejects the Uri or an exception is caught.
         */
        private String errorMessage;

        public AsyncConvertTask(Context context, Uri uri, ConvertCallback callback) {
            this.appContext = context.getApplicationContext();
            this.sourceUri = uri;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                publishProgress(10);

                // 0. 动态照片识别
                LivePhotoUtils.MotionPhotoResult result = LivePhotoUtils.detectMotionPhoto(appContext, sourceUri);
                // A Uri without a video part ends the task here, before any file is written.
                if (!result.hasVideo()) {
                    errorMessage = "不是动态照片";
                    return false;
                }

                publishProgress(30);

                // 根据不同类型进行处理
                switch (result.getType2()) {
                    case 1:
                        // 视频已单独存在，只需要复制文件
                        outputFile = LivePhotoConverter.copyToCache(appContext, result.getVideoUri(), "video.mp4");
                        coverFile = LivePhotoConverter.copyToCache(appContext, result.getUri(), "cover.jpg");
                        publishProgress(90);
                        break;

                    case 2:
                        publishProgress(40);
                        // This can return the copied image itself when MediaMetadataRetriever
                        // already sees a video track in it.
                        outputFile = LivePhotoConverter.extractVideoFromImage(appContext, result.getUri());
                        coverFile = LivePhotoConverter.copyToCache(appContext, result.getUri(), "cover.jpg");
                        publishProgress(80);
                        break;

                    case 3:
                        publishProgress(40);
                        outputFile = LivePhotoConverter.gifToMp4(appContext, result.getUri());
                        // The cover is the first GIF frame rather than a copy of the GIF.
                        coverFile = LivePhotoConverter.extractGifFirstFrame(appContext, result.getUri());
                        publishProgress(80);
                        break;
                }

                // 如果封面还没有确定，尝试从视频中提取
                if (outputFile != null && (coverFile == null || !coverFile.exists())) {
                    coverFile = LivePhotoConverter.extractVideoCover(appContext, outputFile);
                }

                publishProgress(100);

                // Success depends only on the video file. A missing cover does not fail the task.
                return outputFile != null && outputFile.exists();

            } catch (Exception e) {
                // Runtime exceptions are caught too, so any failure in detection or copying ends
                // as onError and not as a crash.
                Log.e(TAG, "Convert error: " + e.getMessage());
                errorMessage = e.getMessage();
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            // A null callback is allowed. Every callback use in this task is guarded.
            if (callback != null) {
                callback.onProgress(0);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (callback != null) {
                // Each publishProgress call passes exactly one value, so only index 0 is read.
                callback.onProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (callback == null) return;

            if (success && outputFile != null) {
                callback.onSuccess(outputFile, coverFile);
            } else {
                String error = errorMessage != null ? errorMessage : "转换失败";
                callback.onError(error);
            }
        }
    }

    /**
     * GIF转MP4
     * 尚未实现编码，始终返回null
     */
    private static File gifToMp4(Context context, Uri gifUri) {
        // 1. 拷贝GIF到缓存
        File gifFile = copyToCache(context, gifUri, "source.gif");
        if (gifFile == null) {
            return null;
        }

        // 2. 输出MP4文件
        File outputFile = new File(context.getCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(gifFile.getAbsolutePath());
        } catch (Exception e) {
            Log.e(TAG, "convertGifToMp4 error: " + e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * 拷贝文件到缓存目录
     */
    private static File copyToCache(Context context, Uri uri, String fileName) {
        // A null Uri yields null without creating any file.
        if (uri == null) {
            return null;
        }

        // Example name: live_photo_<millis>_cover.jpg in the app cache directory.
        File outputFile = new File(context.getCacheDir(), "live_photo_" + System.currentTimeMillis() + "_" + fileName);

        try (InputStream is = context.getContentResolver().openInputStream(uri);
             FileOutputStream fos = new FileOutputStream(outputFile)) {

            byte[] buffer = new byte[8192];
            int bytesRead;
            // InputStream.read returns -1 at end of stream, which ends the loop. Each chunk of up
            // to 8192 bytes is written as read.
            while ((bytesRead = is.read(buffer)) > 0) {
                fos.write(buffer, 0, bytesRead);
            }

            return outputFile;

        } catch (IOException e) {
            // On IOException the caller gets null. Any partly written file is left in the cache.
            Log.e(TAG, "copyToCache error: " + e.getMessage());
            return null;
        }
    }

    /**
     * 从JPG图片中提取视频流
     */
    private static File extractVideoFromImage(Context context, Uri imageUri) {
        // 先拷贝到缓存
        File sourceFile = copyToCache(context, imageUri, "source.jpg");
        // The retriever below needs a file path, so the content Uri is first copied into the
        // cache.
        if (sourceFile == null) {
            return null;
        }

        // MediaMetadataRetriever可以尝试提取
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(sourceFile.getAbsolutePath());

            // 检查是否有视频流
            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            // METADATA_KEY_HAS_VIDEO is "yes" when the file has a video track. The copied file is
            // then returned as the video even though its name ends in .jpg.
            if ("yes".equals(hasVideo)) {
                // 如果JPG本身就是视频，直接返回
                return sourceFile;
            }

            // 如果没有视频流，尝试提取MP4字节
            byte[] videoData = extractXmpVideo(sourceFile);
            if (videoData != null && videoData.length > 0) {
                File videoFile = new File(context.getCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");
                try (FileOutputStream fos = new FileOutputStream(videoFile)) {
                    fos.write(videoData);
                }
                return videoFile;
            }

        } catch (Exception e) {
            Log.e(TAG, "extractEmbeddedVideo error: " + e.getMessage());
        } finally {
            try {
                // release runs on every path, including both early returns above.
                retriever.release();
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * 从XMP元数据中提取视频
     */
    private static byte[] extractXmpVideo(File imageFile) {
        // 尚未实现XMP解析，始终返回null
        Log.w(TAG, "XMP video extraction not fully implemented");
        return null;
    }

    /**
     * 从GIF提取第一帧作为封面
     */
    private static File extractGifFirstFrame(Context context, Uri gifUri) {
        // This copies the GIF into the cache a second time, separately from the copy made by
        // gifToMp4.
        File gifFile = copyToCache(context, gifUri, "source.gif");
        if (gifFile == null) {
            return null;
        }

        // Only the path is built here. If no frame is decoded, the file is never created.
        File coverFile = new File(context.getCacheDir(), "cover_" + System.currentTimeMillis() + ".jpg");

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(gifFile.getAbsolutePath());

            // 获取第一帧
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }

            // 压缩保存为JPG
            try (FileOutputStream fos = new FileOutputStream(coverFile)) {
                // JPEG quality 90 on a 0 to 100 scale.
                frame.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            }

            return coverFile;

        } catch (Exception e) {
            Log.e(TAG, "extractGifFirstFrame error: " + e.getMessage());
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 从视频提取封面
     */
    private static File extractVideoCover(Context context, File videoFile) {
        // The name uses the same pattern as the GIF cover, cover_<millis>.jpg.
        File coverFile = new File(context.getCacheDir(), "cover_" + System.currentTimeMillis() + ".jpg");

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoFile.getAbsolutePath());

            // 获取第一帧
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }

            // 压缩保存为JPG
            try (FileOutputStream fos = new FileOutputStream(coverFile)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            }

            return coverFile;

        } catch (Exception e) {
            Log.e(TAG, "extractVideoCover error: " + e.getMessage());
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

}
