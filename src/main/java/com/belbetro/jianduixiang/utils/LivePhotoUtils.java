/*
 * Guesses whether a gallery image is a motion (live) photo and where its moving part lives.
 * detectMotionPhoto picks a strategy from the lowercased device manufacturer. Each strategy
 * combines a few probes: a same-named video beside the file, a MediaStore video taken within two
 * seconds, filename markers, file-size thresholds, or text markers in the file's last 4096 bytes.
 * Strategies that judge the motion part to be inside the image return the image URI itself as the
 * video URI. Every probe returns null when it finds nothing, which becomes TYPE_NONE with hasVideo
 * false.
 */
package com.belbetro.jianduixiang.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * 检测实况照片
 */
public class LivePhotoUtils {

    private static final String TAG = "LivePhotoUtils";

    /**
     * Compared against the lowercased Build.MANUFACTURER, so these values must stay lowercase to
     * match a switch case.
     */
    private static final String MANUFACTURER_VIVO = "vivo";
    private static final String MANUFACTURER_OPPO = "oppo";
    private static final String MANUFACTURER_REALME = "realme";
    private static final String MANUFACTURER_ONEPLUS = "oneplus";
    private static final String MANUFACTURER_XIAOMI = "xiaomi";
    private static final String MANUFACTURER_HUAWEI = "huawei";
    private static final String MANUFACTURER_HONOR = "honor";
    private static final String MANUFACTURER_SAMSUNG = "samsung";
    private static final String MANUFACTURER_GOOGLE = "google";
    private static final String MANUFACTURER_MEIZU = "meizu";

    /**
     * The type reflects only which brand branch matched, not the file's actual layout; for
     * example, a sibling .mp4 found on an OPPO device is still reported as TYPE_TRAILER.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_EMBEDDED = 1;  // 谷歌、vivo、三星及其他品牌
    public static final int TYPE_TRAILER = 2;   // OPPO、小米、华为/荣耀
    public static final int TYPE_SIDECAR = 3;   // 魅族 GIF
   /**
    * Source-retention marker annotation with no members; it is not kept in the compiled class.
    */
   @Retention(RetentionPolicy.SOURCE)
    public @interface VideoType {}

    /**
     * True for TYPE_TRAILER and TYPE_SIDECAR; TYPE_EMBEDDED and TYPE_NONE both give false.
     */
    public static boolean isVideoType(int type) {
        return type == TYPE_TRAILER || type == TYPE_SIDECAR;
    }

    // ==================== 检测结果 ====================

    public static class MotionPhotoResult {
        /**
         * Immutable result; videoUri may equal uri when a strategy judged the video to be stored
         * inside the image.
         */
        private final Uri uri;
        private final boolean hasVideo;
        private final Uri videoUri;
        private final int type;

        public MotionPhotoResult(Uri uri, Uri videoUri, boolean hasVideo, int type) {
            this.uri = uri;
            this.videoUri = videoUri;
            this.hasVideo = hasVideo;
            this.type = type;
        }

        public Uri getUri() { return uri; }
        /**
         * Returns one of the TYPE_ constants.
         */
        public int getType2() { return type; }
        public Uri getVideoUri() { return videoUri; }
        public boolean hasVideo() { return hasVideo; }
    }

    // ==================== 核心检测方法 ====================

    /**
     * 检测实况照片
     */
    public static MotionPhotoResult detectMotionPhoto(Context context, Uri uri) {
        // Null arguments give an all-empty result, with a null uri, instead of an exception.
        if (uri == null || context == null) {
            return new MotionPhotoResult(null, null, false, TYPE_NONE);
        }

        // The strategy is chosen from this device's manufacturer, not from the image's origin, so
        // a photo copied from another brand's phone is probed with this device's rules.
        String manufacturer = getDeviceManufacturer();
        Log.d(TAG, "Device: " + manufacturer);

        Uri videoUri = null;
        int videoType = TYPE_NONE;

        // A manufacturer string that is not an exact lowercase match for a case label falls to the
        // default branch.
        switch (manufacturer) {
            case MANUFACTURER_OPPO:
            case MANUFACTURER_ONEPLUS:
            case MANUFACTURER_REALME:
                videoUri = findOppoVideo(context, uri);
                videoType = videoUri != null ? TYPE_TRAILER : TYPE_NONE;
                break;

            case MANUFACTURER_VIVO:
                videoUri = findVivoVideo(context, uri);
                videoType = videoUri != null ? TYPE_EMBEDDED : TYPE_NONE;
                break;

            case MANUFACTURER_MEIZU:
                videoUri = findMeizuGif(context, uri);
                videoType = videoUri != null ? TYPE_SIDECAR : TYPE_NONE;
                break;

            case MANUFACTURER_XIAOMI:
                videoUri = findXiaomiVideo(context, uri);
                videoType = videoUri != null ? TYPE_TRAILER : TYPE_NONE;
                break;

            case MANUFACTURER_SAMSUNG:
                videoUri = findSamsungVideo(context, uri);
                videoType = videoUri != null ? TYPE_EMBEDDED : TYPE_NONE;
                break;

            case MANUFACTURER_GOOGLE:
                videoUri = findGoogleVideo(context, uri);
                videoType = videoUri != null ? TYPE_EMBEDDED : TYPE_NONE;
                break;

            case MANUFACTURER_HUAWEI:
            case MANUFACTURER_HONOR:
                videoUri = findHuaweiVideo(context, uri);
                videoType = videoUri != null ? TYPE_TRAILER : TYPE_NONE;
                break;

            default:
                videoUri = findDefaultVideo(context, uri);
                videoType = videoUri != null ? TYPE_EMBEDDED : TYPE_NONE;
                break;
        }

        // hasVideo is derived from videoUri, so the two always agree.
        return new MotionPhotoResult(uri, videoUri, videoUri != null, videoType);
    }


    // ==================== 工具方法 ====================

    private static String getDeviceManufacturer() {
        // Lowercasing uses the default locale, and any name containing "oneplus" is mapped onto
        // the OPPO branch.
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
        if (manufacturer.contains("oneplus")) {
            return MANUFACTURER_OPPO;
        }
        return manufacturer;
    }

    private static String getMimeType(Context context, Uri uri) {
        // ContentResolver.getType returns null when the provider does not know the type.
        return context.getContentResolver().getType(uri);
    }

    private static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0) {
                    return cursor.getString(column);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getRealPathFromUri error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    private static Uri findVideoByName(Context context, Uri uri, String[] candidates) {
        String path = getRealPathFromUri(context, uri);
        if (TextUtils.isEmpty(path)) return null;

        File photoFile = new File(path);
        String fileName = photoFile.getName();
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex == -1) return null;

        // lastIndexOf keeps inner dots, so "a.b.jpg" has the base name "a.b".
        String baseName = fileName.substring(0, dotIndex);
        File parentDir = photoFile.getParentFile();
        if (parentDir == null) return null;

        for (String ext : candidates) {
            File videoFile = new File(parentDir, baseName + ext);
            if (videoFile.exists()) {
                return Uri.fromFile(videoFile);
            }
        }
        return null;
    }

    /**
     * Searches external videos whose DATE_TAKEN in milliseconds lies within 2000 of time,
     * inclusive; time 10000 queries 8000 to 12000. Descending order makes the latest video in the
     * window win, and any error returns null.
     */
    private static Uri findVideoByTime(Context context, long time) {
        Cursor cursor = null;
        try {
            String[] projection = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATE_TAKEN
            };
            String selection = MediaStore.Video.Media.DATE_TAKEN + " BETWEEN ? AND ?";
            String[] selectionArgs = {
                    String.valueOf(time - 2000),
                    String.valueOf(time + 2000)
            };

            cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    selection, selectionArgs, MediaStore.Video.Media.DATE_TAKEN + " DESC");

            if (cursor != null && cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                if (idIndex >= 0) {
                    long id = cursor.getLong(idIndex);
                    return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "findVideoByTime error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns 0 when the image has no readable DATE_TAKEN, which callers treat as unknown by
     * checking for a positive value.
     */
    private static long getImageTakenTime(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATE_TAKEN};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                if (column >= 0) {
                    return cursor.getLong(column);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getImageTakenTime error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    // ==================== 品牌视频查找方法 ====================

    private static Uri findDefaultVideo(Context context, Uri uri) {
        // The name lookup runs first; the time window is a fallback, tried only when the image has
        // a positive taken time.
        Uri videoUri = findVideoByName(context, uri, new String[]{".mp4", ".MP4", ".mov", ".MOV"});
        if (videoUri != null) return videoUri;

        long takenTime = getImageTakenTime(context, uri);
        if (takenTime > 0) {
            return findVideoByTime(context, takenTime);
        }
        return null;
    }

    /**
     * The Vivo and Google strategies check only for a sibling .mp4 or .MP4.
     */
    private static Uri findVivoVideo(Context context, Uri uri) {
        return findVideoByName(context, uri, new String[]{".mp4", ".MP4"});
    }

    /**
     * Falls back to a size rule. An image larger than 3 * 1024 * 1024 = 3,145,728 bytes is
     * reported as holding its own video, and its own URI is returned.
     */
    private static Uri findOppoVideo(Context context, Uri uri) {
        Uri videoUri = findVideoByName(context, uri, new String[]{".mp4", ".MP4"});
        if (videoUri != null) return videoUri;

        String path = getRealPathFromUri(context, uri);
        if (path != null) {
            File photoFile = new File(path);
            // File.length returns 0 for a missing or unreadable path, so such files fail this
            // check.
            if (photoFile.length() > 3 * 1024 * 1024) {
                Log.d(TAG, "OPPO family: possible embedded video, size=" + photoFile.length());
                return uri;
            }
        }
        return null;
    }

    /**
     * Any image whose resolver MIME type is image/gif counts as a match; no file path is needed.
     */
    private static Uri findMeizuGif(Context context, Uri uri) {
        if ("image/gif".equals(getMimeType(context, uri))) {
            Log.d(TAG, "Meizu: found GIF");
            return uri;
        }
        return null;
    }

    /**
     * Checks in order. A path containing "_exp." returns the image itself. Next comes a sibling
     * .mp4/.MP4. Last, a size over 2 * 1024 * 1024 = 2,097,152 bytes returns the image itself.
     */
    private static Uri findXiaomiVideo(Context context, Uri uri) {
        String path = getRealPathFromUri(context, uri);
        if (TextUtils.isEmpty(path)) return null;

        if (path.contains("_exp.")) {
            Log.d(TAG, "Xiaomi: found _exp suffix");
            return uri;
        }

        Uri videoUri = findVideoByName(context, uri, new String[]{".mp4", ".MP4"});
        if (videoUri != null) return videoUri;

        File photoFile = new File(path);
        if (photoFile.length() > 2 * 1024 * 1024) {
            Log.d(TAG, "Xiaomi: possible embedded video, size=" + photoFile.length());
            return uri;
        }
        return null;
    }

    /**
     * For names containing "_motion", swaps ".jpg" or ".jpeg" for ".mp4", so "A_motion.jpg" looks
     * for "A_motion.mp4" in the same folder. Otherwise, or if that file is absent, it uses the
     * ordinary sibling-name lookup.
     */
    private static Uri findSamsungVideo(Context context, Uri uri) {
        String path = getRealPathFromUri(context, uri);
        if (TextUtils.isEmpty(path)) return null;

        File photoFile = new File(path);
        String fileName = photoFile.getName();
        if (fileName.contains("_motion")) {
            String videoName = fileName.replace(".jpg", ".mp4").replace(".jpeg", ".mp4");
            File videoFile = new File(photoFile.getParentFile(), videoName);
            if (videoFile.exists()) {
                return Uri.fromFile(videoFile);
            }
        }
        return findVideoByName(context, uri, new String[]{".mp4", ".MP4"});
    }

    private static Uri findGoogleVideo(Context context, Uri uri) {
        return findVideoByName(context, uri, new String[]{".mp4", ".MP4"});
    }

    /**
     * 华为/荣耀 Motion Photo 检测
     * 先查找同名 mp4 文件，找不到时检查文件尾的 Motion Photo 标记
     */
    private static Uri findHuaweiVideo(Context context, Uri uri) {
        Uri videoUri = findVideoByName(context, uri, new String[]{".mp4", ".MP4"});
        if (videoUri != null) return videoUri;

        String path = getRealPathFromUri(context, uri);
        if (path != null && hasHuaweiMotionPhoto(path)) {
            Log.d(TAG, "Huawei family: found motion photo footer");
            return uri;
        }
        return null;
    }

    /**
     * 华为荣耀系设备 Motion Photo 检测
     *
     * 判断逻辑：
     * 1. 小于 1MB 的文件直接判定为 false
     * 2. 读取文件尾 4096 字节
     * 3. 若含 MotionPhoto / hw_motion / huawei_motion 标识，判定为 true
     *
     * @param photoPath 文件路径
     * @return 是否存在 Huawei Motion Photo 隐藏视频
     */
    private static boolean hasHuaweiMotionPhoto(String photoPath) {
        if (TextUtils.isEmpty(photoPath)) return false;

        File photoFile = new File(photoPath);
        // 1024 * 1024 = 1,048,576 bytes; smaller files, and missing ones with length 0, are
        // rejected without being opened.
        if (photoFile.length() < 1024 * 1024) return false;

        try (FileInputStream fis = new FileInputStream(photoPath)) {
            // Skips to the last 4096 bytes; for example, a 5,000,000-byte file is read from offset
            // 4,995,904.
            long skip = Math.max(0, photoFile.length() - 4096);
            fis.skip(skip);

            byte[] buffer = new byte[4096];
            int read = fis.read(buffer);
            // The bytes are decoded with the platform default charset and searched as text for the
            // ASCII markers below.
            String tail = new String(buffer, 0, read);

            // 华 为 / 荣 耀 Motion Photo 常见标识
            return tail.contains("MotionPhoto") ||
                    tail.contains("hw_motion") ||
                    tail.contains("huawei_motion");
        } catch (Exception e) {
            // Any I/O failure is logged and treated as no motion photo.
            Log.e(TAG, "hasHuaweiMotionPhoto error: " + e.getMessage());
            return false;
        }
    }

}
