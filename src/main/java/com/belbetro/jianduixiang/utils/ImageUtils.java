/*
 * Prepares images for upload and display: downscales and JPEG-compresses pictures from a file or
 * content Uri, saves an EXIF-corrected cached copy, downloads a bitmap and rotates bitmaps.
 * getCompressedFile resolves a Uri to a path with getImagePath. It then either subsamples through
 * compressImageToFile or decodes the stream at full size, and both routes lower JPEG quality step
 * by step until the file fits the size limit. saveCachedBitmap chains decodeSampledBitmap,
 * getExifRotation and rotateBitmap before its own quality loop. A nested touch listener dims views
 * while pressed.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.aliyun.common.utils.StorageUtils;
import com.belbetro.jianduixiang.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageUtils {
    /**
     * Chooses the decode sample size against a fixed 480x800 box, turned to 800x480 when the image
     * is not taller than it is wide.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
// Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        int newWidth = 480;
        int newHeight = 800;
// Pick the target size by orientation
        if (height > width) {
            newWidth = 480;
            newHeight = 800;
        } else {
            newWidth = 800;
            newHeight = 480;
        }
        // Within the box the size stays 1. Otherwise the smaller rounded ratio is used: a
        // 3000x4000 portrait gives height ratio 5 and width ratio round(6.25) = 6, so 5.
        if (height > newHeight
                || width > newWidth) {

            // Calculate ratios of height and width to the target height and
            // width
            final int heightRatio = Math.round((float) height
                    / (float) newHeight);
            final int widthRatio = Math.round((float) width / (float) newWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Decodes f with a power-of-two sample size and writes it to destFile as JPEG. Quality starts
     * at 90 and drops by 10 while the file exceeds targetFileSizeKB, never below 20. If f cannot
     * be decoded, nothing is written.
     */
    private static void compressImageToFile(File f, File destFile, int targetFileSizeKB) throws IOException {
        Bitmap bitmap = null;
        int quality = 90; // 初始压缩质量
        // 计算压缩比例
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        // Doubles the scale only while both sides still exceed 1200 pixels: a 4000x3000 image goes
        // 1 -> 2 (2000x1500) -> 4 (1000x750) and stops at 4.
        int scale = 1;
        int maxDimension = 1200;
        while (options.outWidth / scale > maxDimension && options.outHeight / scale > maxDimension) {
            scale *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        // 解码图片
        bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        if (bitmap != null) {
            // 进行图片压缩
            FileOutputStream out = new FileOutputStream(destFile);
            // The file length is read after each compress, so the loop measures what was actually
            // written; each retry reopens destFile to overwrite it rather than append.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // 如果文件大小仍然大于目标大小，尝试降低质量
            while ((destFile.length() / 1024) > targetFileSizeKB && quality > 20) {
                out.close();
                out = new FileOutputStream(destFile);
                quality -= 10;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            out.close();
            bitmap.recycle();
        }
    }

    /**
     * Returns a JPEG in the external cache dir named with the current time, or null when the
     * stream cannot be decoded or any exception is raised.
     */
    public static File getCompressedFile(Activity context, Uri uri, int targetFileSizeKB) {
        try {
            String path = getImagePath(context, uri);
            File destFile;

            // A readable path allows subsampled decoding; otherwise the whole image is decoded
            // from the content stream at full resolution, which needs more memory for large
            // pictures.
            if (path != null && new File(path).exists()) {
                // 使用真实文件路径进行压缩
                File sourceFile = new File(path);
                destFile = new File(context.getExternalCacheDir(), "final_" + System.currentTimeMillis() + ".jpg");
                compressImageToFile(sourceFile, destFile, targetFileSizeKB);
            } else {
                // 直接从content uri压缩（不生成临时文件）
                destFile = new File(context.getExternalCacheDir(), "final_" + System.currentTimeMillis() + ".jpg");
                // 直接从Uri读取压缩
                InputStream inputStream = context.getContentResolver().openInputStream(uri);
                Bitmap originalBitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                if (originalBitmap == null) return null;
                // 初始压缩质量
                int quality = 90;
                FileOutputStream out = new FileOutputStream(destFile);
                originalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                // 控制压缩质量直到满足大小要求
                while ((destFile.length() / 1024) > targetFileSizeKB && quality > 20) {
                    out.close();
                    out = new FileOutputStream(destFile);
                    quality -= 10;
                    originalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                }
                out.close();
                originalBitmap.recycle();
            }

            Log.d("TAG", "最终文件大小: " + (destFile.length() / 1024) + " KB");
            Log.d("TAG", "最终文件路径: " + destFile.getAbsolutePath());
            return destFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes a downsampled, EXIF-rotated copy of imgPath into a "cache" subfolder under the file's
     * own name, replacing any earlier copy, and returns the File even when writing failed.
     */
    public static File saveCachedBitmap(String imgPath, Activity activity) {

        String imgName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
        String filePath = StorageUtils.getCacheDirectory(activity).getAbsolutePath() + "/cache/"
                + imgName;

        Bitmap bitmap = null;
         bitmap = decodeSampledBitmap(imgPath);

        int exifRotation = getExifRotation(imgPath);
        if(exifRotation != 0){
            bitmap = rotateBitmap(bitmap, exifRotation);
        }
        File file = new File(filePath);
        try {
            // Creates the parent folders for a new file, or deletes the old copy so the write
            // starts fresh.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            } else {
                file.delete();
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // starting quality.
            // decrease it if it is still too big.
            int quality = 100;
            // Compress to jpeg and set quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // Compresses in memory until under 300 KB. The first pass in the loop repeats quality
            // 100, then each pass lowers it by 5, with a floor of 5.
            while (baos.toByteArray().length / 1024 > 300) {
                baos.reset();
                // Compress to jpeg and set quality.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality -= 5;
                if (quality <= 5) {
                    quality = 5;
                }
            }
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {

        }
        return file;
    }

    /**
     * Same work as saveCachedBitmap, returning only the path string.
     */
    public static String getCachedImagePath(String imgPath, Activity activity){

        return saveCachedBitmap(imgPath, activity).getPath();
    }

    /**
     * Returns the path of a file Uri directly, or the MediaStore DATA column for a content Uri.
     * Gives null for other schemes, when the query finds no row, or when it fails.
     */
    private static String getImagePath(Activity activity,Uri uri) {
        String path = null;
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            // 直接文件路径
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // 通过ContentResolver转换
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            try (Cursor cursor = activity.getContentResolver().query(
                    uri, filePathColumn, null, null, null)) {

                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(
                            MediaStore.Images.Media.DATA);
                    path = cursor.getString(columnIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Two passes: the first reads only the dimensions, the second decodes with the sample size
     * from calculateInSampleSize. Returns null if the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String filePathName) {


        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(filePathName, options);

        int reqWidth = 480;
        int reqHeight = 800;

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePathName, options);
    }

    /**
     * 读取图片EXIF中的旋转角度
     *
     * @param path    原始图片路径
     * @return 旋转角度
     */
    public static int getExifRotation(String path) {
        int degree = 0;
        try {
            ExifInterface exifReader = new ExifInterface(path);
            int ori = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            // Only the three pure rotations map to degrees; mirrored orientations, a missing tag
            // or an unreadable file give 0.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90://横向时右边向下，旋转90度
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180://反向
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270://反向时左边向下，旋转270度
                    degree = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    degree = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }


    /**
     * 从远程读取图像(null 失败，非null 成功)
     *
     * @param strUrl 资源地址
     */
    public static Bitmap downloadBitmap(String strUrl) {
        // Resolves strUrl through HttpRequest.serverUrl, then decodes the response body; an
        // IOException or undecodable data returns null.
        Bitmap rulBtp = null;
        URL url = null;
        try {
            url = new URL(com.belbetro.jianduixiang.utils.common.HttpRequest.serverUrl(strUrl));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);

            conn.connect();
            InputStream is = conn.getInputStream();
            rulBtp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rulBtp;
    }

    /**
     * 旋转bitmap
     *
     * @param bitmap 原始bitmap
     * @param degree 需要旋转的角度
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // Returns a new, filtered, rotated bitmap; a null bitmap is passed back unchanged.
        if (bitmap != null) {
            //根据旋转角度，生成旋转矩阵
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            //将原始图片按照旋转矩阵进行旋转，并得到新的图片
            bitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;

    }

    /**
     * 点击按钮变淡
     */
    public static class ButtonTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dims the view to 25% opacity on press and restores full opacity on release or
            // cancel.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.25f);
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1f);
            }
            // Views with id ib_back also hand every touch event to ClipboardUtils.onBackTouch.
            if (v.getId() == R.id.ib_back) {
                ClipboardUtils.onBackTouch(v.getContext(), v);
            }
            return false;//ON_click照样触发。
        }
    }

}
