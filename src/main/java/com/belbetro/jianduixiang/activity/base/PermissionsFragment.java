/*
 * Runs the Android runtime-permission flow from inside a fragment. requestPermissionsWithRationale
 * checks every permission: if all are held it calls onPermissionGranted at once, otherwise it asks
 * the system only for the missing ones. The answer comes back in onRequestPermissionsResult, which
 * calls onPermissionDenied and offers the app's settings page if anything was refused, or calls
 * onPermissionGranted if everything was granted. Subclasses override the two callbacks.
 * requestCode is shared state, so a new request made before an answer arrives changes the code
 * that the answer is matched against.
 */
package com.belbetro.jianduixiang.activity.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment 版的运行时权限申请，与 PermissionsActivity 相同：全部已授权直接回调
 * onPermissionGranted，否则申请未授权的权限，被拒绝时回调 onPermissionDenied 并提示去设置中开启。
 */
public class PermissionsFragment extends Fragment {

    private final String logTag = "quanxian";
    /**
     * Holds the code of the most recent request. Results carrying any other code are ignored, and
     * code 1 changes when the denial dialog is shown.
     */
    private int requestCode = 153;

    public static boolean isEmptyString(String str) {
        return PermissionsActivity.isEmptyString(str);
    }

    /**
     * Returns false at the first permission not held, so an empty array returns true.
     */
    public boolean hasPermission(@NonNull String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissionsWithRationale(@NonNull String[] permissions, int requestCode) {
        // Stored before the check so that the immediate callback and the later system result both
        // report the same code.
        this.requestCode = requestCode;
        if (hasPermission(permissions)) {
            onPermissionGranted(requestCode);
            return;
        }
        // Only the permissions still missing are requested. For example, with camera held and
        // microphone missing, only the microphone is asked for.
        List<String> needRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(permission);
            }
        }
        requestPermissions(needRequest.toArray(new String[0]), requestCode);
    }

    public void requestPermission(@NonNull String[] permissions, int requestCode) {
        requestPermissionsWithRationale(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request produced no answer. In that case neither
        // callback runs and no dialog appears.
        if (requestCode != this.requestCode || grantResults.length == 0) {
            return;
        }
        // A single refusal marks the whole request as denied, even if the other permissions in it
        // were granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                onPermissionDenied(requestCode);
                showPermissionRationale(permissions);
                return;
            }
        }
        onPermissionGranted(requestCode);
    }

    protected void onPermissionGranted(int requestCode) {
        Log.d(logTag, "获取权限成功=" + requestCode);
    }

    protected void onPermissionDenied(int requestCode) {
        Log.d(logTag, "获取权限失败=" + requestCode);
    }

    public int dp2px(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to
        // 28.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 把顶部占位 view 的高度设为状态栏高度
     */
    public void setStatusBarHeight(View view) {
        // Looks up the platform's own status-bar dimension. When the lookup fails the id is 0 and
        // the view's height is set to 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The view must already carry layout params, as it does once it has been inflated inside a
        // parent.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
        view.setLayoutParams(params);
    }

    private void showPermissionRationale(@NonNull String[] permissions) {
        // The dialog needs a host activity, so a fragment that is no longer attached shows
        // nothing.
        if (getActivity() == null) {
            return;
        }
        // 启动时自动申请定位（requestCode 1）被永久拒绝后不再提示
        if (requestCode == 1) {
            // For code 1 the dialog appears only if every permission in the result may still show
            // a rationale. One permission for which shouldShowRequestPermissionRationale returns
            // false is enough to suppress it.
            for (String permission : permissions) {
                if (!shouldShowRequestPermissionRationale(permission)) {
                    return;
                }
            }
        }
        // The message text is chosen by PermissionsActivity.rationaleFor from the request code.
        // The negative button only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle("权限申请").setMessage(PermissionsActivity.rationaleFor(requestCode))
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                }).show();
    }

    private void openAppSettings() {
        // Opens the system details page for this app's own package, where the user can switch the
        // refused permissions on by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
        startActivity(intent);
    }
}
