package com.belbetro.jianduixiang.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belbetro.jianduixiang.util.GlideLoader;
import com.belbetro.jianduixiang.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PermissionsActivity extends AppCompatActivity {

    private final String logTag = "quanxian";
    private int requestCode = 153;

    /**
     * Callback receiving the permissions.
     *
     * @param requestCode the request code for the get permission operation
     * @param permissions the requested permissions
     * @param grantResults the results of the get permission operation
     */
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            if (requestCode == this.requestCode) {
            if (allGranted(grantResults)) {
                onPermissionGranted(this.requestCode);
            } else {
                onPermissionDenied(this.requestCode);
                showPermissionRationale(permissions);
            }
        }
    }

    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check whether all the permissions are granted.
     *
     * @param permissions the permissions.
     * @return true if all are granted.
     */
    public boolean hasPermissions(@NonNull String[] permissions) {
        // No need version on Android M below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check the permissions.
     *
     * @param permissions the permissions
     * @param requestCode the request code for get the permissions
     */
    public void checkAndRequestPermissions(@NonNull String[] permissions, int requestCode) {
        this.requestCode = requestCode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasPermissions(permissions)) {
                onPermissionGranted(this.requestCode);
            } else {
                List<String> needRequestPermissionList = filterPermissionsToRequest(permissions);// Filter for the not granted.
                ActivityCompat.requestPermissions(this,
                        needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]),
                        this.requestCode);
            }
        } else {
            onPermissionGranted(requestCode);
        }
    }

    /**
     * Permissions granted.
     *
     * @param requestCode the request code for get the permissions
     */
    public void onPermissionGranted(int requestCode) {
        Log.d(logTag, "获取权限成功=" + requestCode);
    }

    /**
     * Permission denied.
     *
     * @param requestCode the request code for get the permissions
     */
    public void onPermissionDenied(int requestCode) {
        Log.d(logTag, "获取权限失败=" + requestCode);
    }

    /**
     * Filters the permission that not granted for request.
     *
     * @param permissions the permissions that want to granted.
     * @return the permission that not granted.
     */
    private List<String> filterPermissionsToRequest(@NonNull String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                needRequestPermissionList.add(permission);

                LogUtil.debug(logTag, "needRequestPermissionList=" + needRequestPermissionList.size());
            }
        }
        return needRequestPermissionList;
    }

    /**
     * Show the dialog that some permissions were not granted.
     * @param permissions the permissions
     */
    private void showPermissionRationale(@NonNull String[] permissions) {
        String rationale = "当前应用缺少必要权限，该功能暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。";
        switch (requestCode) {
            case 5:
            case 7:
            case 24:
                rationale = "向您推荐附近的人和帮您自动填写所在城市需要使用您的位置，请在设置中开启，以正常使用软件功能";
                break;
            case 6:
            case 8:
            case 9:
            case 12:
            case 15:
            case 16:
            case 17:
            case 19:
            case 21:
            case 22:
                rationale = "上传或发送图片需要使用您的相机权限和存储权限，请在设置中开启，以正常使用软件功能";
                break;
            case 10:
            case 13:
            case 18:
            case 20:
                rationale = "语音通话或录制需要使用您的麦克风和存储权限，请在设置中开启，以正常使用软件功能";
                break;
            case 11:
            case 14:
                rationale = "录制视频时需要使用您的相机和麦克风及存储权限，请在设置中开启，以正常使用软件功能";
                break;
            case 23:
                rationale = "拨号需要使用您的拨打电话权限，请在设置中开启，以正常使用软件功能";
                break;

        }
        // for request code 7 the dialog only shows while every permission still allows a rationale
        boolean is = true;
        if (requestCode == 7) {
            for (String per : permissions){
                is = ActivityCompat.shouldShowRequestPermissionRationale(this, per);
                if(!is)break;
            }
        }
        LogUtil.debug("ActivityCompat", "is=" + is);
        if(is){
            new AlertDialog.Builder(this)
                    .K("权限申请").n(rationale)
                    .s("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .C("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings();
                        }
                    }).O();
        }

    }


    /** 打开应用设置页面*/
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    public void openImagePicker(int limitSize) {//跳转到多选照片
        com.lcw.library.imagepicker.b_2.b().g("图片选择器")
                .h(true)
                .i(true)
                .j(false)
                .a(false)
                .e(limitSize)
                .f(true)
                .c(new GlideLoader())
                .k(this, 1);
    }

}
