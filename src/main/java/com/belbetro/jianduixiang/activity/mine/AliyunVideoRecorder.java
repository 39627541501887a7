/*
 * Records a video by handing off to the device camera app, writing into a timestamped file in the
 * cache directory. Before handing off, the maximum duration is converted to seconds and the front
 * camera is requested when the parameters ask for it. On return, the clip's real duration is read
 * from its metadata. A clip that is missing, cancelled or shorter than the minimum is deleted and
 * reported as RESULT_CANCELED; otherwise its path and type go back in the result intent.
 */
package com.belbetro.jianduixiang.activity.mine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.snap.AliyunSnapVideoParam;
import com.belbetro.jianduixiang.utils.ToastUtils;

import java.io.File;

/**
 * 短视频录制页：按 AliyunSnapVideoParam 的最长/最短时长调起相机录制，视频写到缓存目录，
 * 录制成功后以 output_path 和 result_type（4002 录制）返回给 startForResult 的调用方；
 * 取消、失败或短于最短时长时返回 RESULT_CANCELED。
 */
public class AliyunVideoRecorder extends Activity {
    public static final String VIDEO_PARAM = "video_param";
    public static final String OUTPUT_PATH = "output_path";
    public static final String RESULT_TYPE = "result_type";
    public static final int RESULT_TYPE_RECORD = 4002;
    /**
     * The request code is private to this activity. onActivityResult ignores any other code.
     */
    private static final int REQUEST_CAPTURE = 1;
    private static final String FILE_PROVIDER = "com.aliyun.svideo.common.fileprovider";

    private AliyunSnapVideoParam param;
    private File outputFile;

    /**
     * The caller's request code is passed through, so the recording result reaches the caller's
     * own onActivityResult.
     */
    public static void startForResult(Activity activity, int requestCode, AliyunSnapVideoParam param) {
        Intent intent = new Intent(activity, AliyunVideoRecorder.class);
        intent.putExtra(VIDEO_PARAM, param);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        param = (AliyunSnapVideoParam) getIntent().getSerializableExtra(VIDEO_PARAM);
        // 页面被系统重建时相机已经在录了，只恢复输出文件
        if (savedInstanceState != null) {
            // On recreation only the path is restored and no new capture starts; the result of the
            // capture already pending still arrives in onActivityResult.
            outputFile = new File(savedInstanceState.getString(OUTPUT_PATH));
            return;
        }
        outputFile = new File(getCacheDir(), "record_" + System.currentTimeMillis() + ".mp4");
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A FileProvider URI, together with the write grant added below, lets the camera app write
        // into this app's private cache directory.
        capture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, FILE_PROVIDER, outputFile));
        // Milliseconds become seconds here, so for example 15000 gives a 15-second limit.
        capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, param.getMaxDuration() / 1000);
        capture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);//SD
        if (param.getCameraType() == CameraType.FRONT) {
            capture.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // ActivityNotFoundException is thrown when no app handles video capture. The activity
            // then finishes cancelled.
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(this, "未找到可用的相机");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(OUTPUT_PATH, outputFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // A result other than RESULT_OK counts as duration 0, so it goes to the first branch and
        // its file is deleted.
        long duration = resultCode == RESULT_OK ? durationOf(outputFile) : 0;
        if (duration <= 0) {
            outputFile.delete();
            setResult(RESULT_CANCELED);
        } else if (duration < param.getMinDuration()) {
            outputFile.delete();
            ToastUtils.show(this, "视频时间过短，至少录制" + param.getMinDuration() / 1000 + "秒");
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(OUTPUT_PATH, outputFile.getAbsolutePath());
            result.putExtra(RESULT_TYPE, RESULT_TYPE_RECORD);
            setResult(RESULT_OK, result);
        }
        // Every branch ends the activity, so the caller always gets a result.
        finish();
    }

    /**
     * 视频时长（毫秒），文件不存在或不是视频时为 0
     */
    private static long durationOf(File file) {
        // A missing or empty file returns 0 without opening a retriever.
        if (!file.exists() || file.length() == 0) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata duration is a string in milliseconds. A null value gives 0, and a parse
            // failure is a RuntimeException that the catch also turns into 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // Release runs on every path, and any exception it throws is swallowed so the
                // computed duration still returns.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
