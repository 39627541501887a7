/*
 * Base activity that, on create, registers with the event bus, sets up the media pickers and
 * caches the keyboard height; on destroy it unregisters and deletes temporary image files. Bus
 * handlers act only while the instance is resumed, so only the foreground screen shows the avatar
 * dialog or starts voice recording. The avatar flow runs picker, cache copy, square crop,
 * onActivityResult, then upload. Multi-image and video picks go to subclass hooks after filtering.
 * It also offers navigation helpers with slide animations, a swipe-right-to-close gesture,
 * status-bar padding and a paged list setup.
 */
package com.belbetro.jianduixiang.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.yalantis.ucrop.UCrop;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.WelcomeActivity;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.login.Login_RegisterZL_Activity;
import com.belbetro.jianduixiang.activity.mine.Mine_PhotoActivity;
import com.belbetro.jianduixiang.adapter.base.FootBean;
import com.belbetro.jianduixiang.entity.UrlResponse;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.CrashReporter;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.KeyboardUtils;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.MediaFileHelper;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.StringCallback;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.EventBus;
import org.xutils.x;

public class Base2Activity extends PermissionsActivity {
    /**
     * Set to this in onCreate and null before that, so helpers that pass it on, such as
     * onVideoPicked and editAvatar, only work after onCreate.
     */
    public Activity activity;
    private static final String TAG = "BaseActivity";
    public UserInfo userInfo = null;
    public int minAge = 18;
    public int maxAge = 70;
    public String content = "";
    private ActivityResultLauncher<PickVisualMediaRequest> avatarPicker;
    private ActivityResultLauncher<PickVisualMediaRequest> singleImagePicker;
    private ActivityResultLauncher<PickVisualMediaRequest> pickImages2;
    private ActivityResultLauncher<PickVisualMediaRequest> pickImages3;
    private ActivityResultLauncher<PickVisualMediaRequest> pickImages4;
    private ActivityResultLauncher<PickVisualMediaRequest> pickImages5;
    private ActivityResultLauncher<PickVisualMediaRequest> pickImages6;
    private ActivityResultLauncher<PickVisualMediaRequest> videoPicker;
    /**
     * Upper bound applied by handlePickedUris. launchImagePicker sets it before every launch, so
     * it always matches the most recent request.
     */
    int maxPickCount = 0;
    /**
     * True between onResume and onPause. The bus handlers check it because every live instance of
     * this class is registered and would otherwise all react to the same event.
     */
    boolean resumed = false;
    /**
     * Set by the "chongqi" event and read at the end of onDestroy, so the app restart happens only
     * after this activity has been torn down.
     */
    boolean restartRequested = false;
    /**
     * Cleared when the avatar upload event arrives, even when this instance is not resumed;
     * nothing in this class sets it back to true.
     */
    public boolean ready = true;
    private DialogHelper requestClient;
    public DialogHelper apiClient;
    public FootBean footer = new FootBean();

    /**
     * Shows the avatar dialog only on the resumed screen. Choice index 2 opens the photo picker,
     * whose result goes through onSinglePhotoPicked and startCrop and finally reaches
     * onActivityResult for the upload.
     */
    @Subscriber(tag = "TAG_SHANGCHUANTOUXIANG")
    private void onUploadAvatarEvent(String str) {
        ready = false;
        if (resumed) {
            DialogHelper dialogHelper = new DialogHelper(this);
            dialogHelper.showHeadUploadDialog(this, getUserInfo(), new DialogHelper.OnDialogChoiceListener() {
                @Override
                public void onChoice(int index) {
                    if (index == 2) {
                        launchAvatarPicker();
                    }
                }
            });
        }
    }

    /**
     * 25 is the request code that onPermissionGranted matches to open the recorder, so both values
     * must change together.
     */
    @Subscriber(tag = "TAG_UP_VOICE")
    private void onRecordVoiceEvent(String str) {
        if (resumed) {
            requestPermissionsWithRationale(AppState.RECORD_PERMISSIONS, 25);
        }
    }

    // 子类重写以接收选中的图片
    protected void onImagesPicked(List<Uri> uris) {
    }

    // 子类重写以接收选中视频的路径
    protected void onImagePathPicked(String path) {
    }

    /**
     * Called from onCreate because the Activity Result API requires launchers to be registered
     * before the activity reaches STARTED; registering later throws. avatarPicker and
     * singleImagePicker use the same contract but different callbacks: the first leads to
     * cropping, the second to onImagesPicked.
     */
    private void registerPickers() {
        // 单张图片选择（头像裁剪）
        avatarPicker = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                uri -> onSinglePhotoPicked(uri)
        );
        // 单张图片选择
        singleImagePicker = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                uri -> onSingleUriPicked(uri)
        );
        // 2张图片选择
        pickImages2 = registerForActivityResult(
                new ActivityResultContracts.PickMultipleVisualMedia(2),
                uris -> onPicked2(uris)
        );

        // 3张图片选择
        pickImages3 = registerForActivityResult(
                new ActivityResultContracts.PickMultipleVisualMedia(3),
                uris -> onPicked3(uris)
        );

        // 4张图片选择
        pickImages4 = registerForActivityResult(
                new ActivityResultContracts.PickMultipleVisualMedia(4),
                uris -> onPicked4(uris)
        );

        // 5张图片选择
        pickImages5 = registerForActivityResult(
                new ActivityResultContracts.PickMultipleVisualMedia(5),
                uris -> onPicked5(uris)
        );

        // 6张图片选择
        pickImages6 = registerForActivityResult(
                new ActivityResultContracts.PickMultipleVisualMedia(6),
                uris -> onPicked6(uris)
        );

        // 视频选择
        videoPicker = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                uri -> onVideoPicked(uri)
        );
    }

    // =====================
    // 2. 多张图片回调（核心）
    // =====================
    private void handlePickedUris(List<Uri> uris) {
        // A null or empty list means the picker was cancelled, and onImagesPicked is not called at
        // all.
        if (uris == null) {
            return;
        }
        if (uris.isEmpty()) {
            return;
        }

        // 过滤空值（防崩溃）
        List<Uri> validUris = new ArrayList<>();
        // Null entries come from onSingleUriPicked wrapping a cancelled single pick. Dropping them
        // means subclasses never see nulls, and a list of only nulls ends at the next check.
        for (Uri uri : uris) {
            if (uri != null) {
                validUris.add(uri);
            }
        }

        if (validUris.isEmpty()) {
            return;
        }

        // 最多处理 maxPickCount 张
        if (validUris.size() > maxPickCount) {
            // Example: with maxPickCount 3 and four valid URIs, the first three are passed on.
            // subList is a view over validUris, not a copy.
            List<Uri> limitedUris = validUris.subList(0, maxPickCount);
            onImagesPicked(limitedUris);

        } else {
            onImagesPicked(validUris);
        }
    }

    // 统一处理多选
    private void onPicked2(List<Uri> uris) {
        handlePickedUris(uris);
    }

    private void onPicked3(List<Uri> uris) {
        handlePickedUris(uris);
    }

    private void onPicked4(List<Uri> uris) {
        handlePickedUris(uris);
    }

    private void onPicked5(List<Uri> uris) {
        handlePickedUris(uris);
    }

    private void onPicked6(List<Uri> uris) {
        handlePickedUris(uris);
    }

    // =====================
    // 3. 视频回调
    // =====================
    private void onVideoPicked(Uri uri) {
        if (uri != null) {
            // MediaFileHelper turns the content URI into a file path. A null or empty path means
            // nothing usable came back, and the subclass hook is skipped.
            String path = MediaFileHelper.handlePickedVideo(activity, uri);
            if (path != null && !path.equals("")) {
                onImagePathPicked(path);
            }
        }
    }

    // =====================
    // 4. 调用方式（工具）
    // =====================

    public void launchImagePicker(int maxCount) {
        // Stored before the zero check so handlePickedUris always sees the latest count; a count
        // of 0 launches no picker.
        this.maxPickCount = maxCount;
        // The multi-select launchers are used only from Android 13 (API 33). Older versions always
        // get the single picker, so at most one image comes back whatever maxCount is.
        boolean supportNewPicker = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;

        if (maxCount == 0) {
            return;
        }
        if (supportNewPicker) {
            // Counts 1 to 6 map to launchers registered with the same limits. Any other value,
            // such as 7 or a negative count, matches no case and opens nothing.
            switch (maxCount) {
                case 1:
                    singleImagePicker.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build());
                    break;
                case 2:
                    pickImages2.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build());
                    break;
                case 3:
                    pickImages3.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build());
                    break;
                case 4:
                    pickImages4.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build());
                    break;
                case 5:
                    pickImages5.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build());
                    break;
                case 6:
                    pickImages6.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build());
                    break;
            }
        } else {
            singleImagePicker.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        }
    }

    public void launchVideoPicker() {
        videoPicker.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE)
                .build());
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // Matches the code requested in onRecordVoiceEvent. The same cache path is given to the
        // record dialog and later read by uploadVoice, so both must name one file; the string the
        // dialog returns is sent as voice_time.
        if (requestCode == 25) {
            //授权成功后执行的操作
            String path = getCacheDir() + "/publicvoice.mp3";
            LogUtil.logDebug("path", "path2:" + path);
            DialogHelper helper = new DialogHelper(this);
            helper.showVoiceRecordDialog(this, path, "1", new StringCallback() {
                @Override
                public void onString(String s) {
                    uploadVoice(s, path);
                }
            });
        }
    }

    protected void playPushLeftAnimation() {
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Waits for the first layout so the measured size is known. mode picks the LayoutParams class
     * and must match the parent: 1 LinearLayout, 2 FrameLayout, 3 RelativeLayout, 4
     * ConstraintLayout. Any other mode leaves the view unchanged.
     */
    public void applyStatusBarPadding(View view, final int mode) {
        // 布局完成后加上状态栏高度的顶部内边距
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 移除监听器，避免重复回调
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // 获取View的原始尺寸
                int originalHeight = view.getHeight();
                int originalWidth = view.getWidth();

                // 获取状态栏高度
                int statusBarHeight = 0;
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                }
                // 如果获取失败，使用默认值
                if (statusBarHeight < 1)
                    statusBarHeight = 60;
                // 创建新的LayoutParams
                ViewGroup.LayoutParams params = null;
                // The view grows by the status bar height and takes the same amount as top
                // padding, so its content area keeps its size. Example: a 100px view with a 72px
                // bar becomes 172px tall with 72px padding. If the platform dimension is missing,
                // 60px is used.
                switch (mode) {
                    case 1:
                        params = new LinearLayout.LayoutParams(originalWidth, originalHeight + statusBarHeight);
                        break;
                    case 2:
                        params = new FrameLayout.LayoutParams(originalWidth, originalHeight + statusBarHeight);
                        break;
                    case 3:
                        params = new RelativeLayout.LayoutParams(originalWidth, originalHeight + statusBarHeight);
                        break;
                    case 4:
                        params = new ConstraintLayout.LayoutParams(originalWidth, originalHeight + statusBarHeight);
                        break;
                }
                if (params != null) {
                    view.setPadding(0, statusBarHeight, 0, 0);
                    view.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Makes two chained requests. First the file is uploaded as "sound"; then the url from that
     * response is posted with ucode and voice_time. A nonzero what means failure: a failed first
     * step toasts the server message, while a failed second step shows nothing. Only a successful
     * second step toasts and refreshes the user info.
     */
    public void uploadVoice(String voice_time, String path) {
        RequestParams requestParams = new RequestParams();
        File yourFile = new File(path);
        // A missing file is only logged; the upload request is still sent without the sound entry.
        try {
            requestParams.put("sound", yourFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        new HttpRequest(this, "https://api.example/api.php/Global/uploadSound", requestParams, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what != 0) {
                    String str = msg.getData().getString("msg");
                    ToastUtils.show(Base2Activity.this, str);
                } else {
                    Bundle bundle = msg.getData();
                    LogUtil.logDebug("TAG_UP_VOICE", "data=" + bundle);
                    String data = bundle.getString("data");
                    // The "data" string of the response bundle is JSON, parsed into UrlResponse
                    // only to read its url.
                    UrlResponse response = new Gson().fromJson(data, UrlResponse.class);
                    String path = response.getUrl();
                    RequestParams params = new RequestParams();
                    params.put("ucode", getUcode2());
                    params.put("voice", path);
                    params.put("voice_time", voice_time);
                    new HttpRequest(Base2Activity.this, "https://api.example/api.php/Community/addVoice", params, new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(Message msg) {
                            if (msg.what == 0) {
                                String str = msg.getData().getString("msg");
                                ToastUtils.show(Base2Activity.this, str);
                                UserApi.refreshUserInfo(Base2Activity.this);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Only sets the flag and finishes; the restart itself runs at the end of onDestroy.
     */
    @Subscriber(tag = "chongqi")
    public void onRestartEvent(String event) {
        restartRequested = true;
        finish();
    }

    /**
     * Copies the picked content into the cache as temp_<millis>.jpg, in 8 KB chunks, so the
     * cropper reads a file this app owns. Returns null if the stream can't be opened or on any
     * exception, and startCrop then shows a toast.
     */
    public Uri copyUriToCache(Uri uri) {
        try {
            // 获取输入流
            InputStream input = getContentResolver().openInputStream(uri);
            if (input == null) return null;

            // 创建缓存文件（文件名基于时间）
            File cacheFile = new File(getCacheDir(), "temp_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream output = new FileOutputStream(cacheFile);

            // 复制数据
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) > 0) {
                output.write(buffer, 0, bytesRead);
            }
            output.close();
            input.close();

            // 关键：生成 FileProvider URI（跨应用必须用这个）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return FileProvider.getUriForFile(this, "com.aliyun.svideo.common.fileprovider", cacheFile);
            } else {
                return Uri.fromFile(cacheFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This is the avatar branch: a non-null URI goes straight to cropping, and null means the user
     * cancelled.
     */
    private void onSinglePhotoPicked(Uri uri) {
        if (uri != null) {
            startCrop(uri);
            Log.d("PhotoPicker", "单选图片成功: " + uri);
        } else {
            Log.d("PhotoPicker", "用户取消选择");
        }
    }

    /**
     * A cancelled pick gives a null URI that is wrapped anyway. handlePickedUris filters it out
     * and returns without calling the hook.
     */
    private void onSingleUriPicked(Uri uri) {
        List<Uri> uris = new ArrayList<Uri>();
        uris.add(uri);
        handlePickedUris(uris);
    }

    /**
     * Any exception from finish is swallowed, so this handler never throws back into the bus.
     */
    @Subscriber(tag = "exit")
    public void onExitEvent(String event) {
        try {
            finish();
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 when the platform dimension is absent, unlike applyStatusBarPadding, which falls
     * back to 60.
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Every call applies a fresh default Configuration, which sets the font scale back to 1, so
     * resources here ignore the system font size setting. This also runs for the getResources
     * calls inside this class.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    protected void exitWithAnimation() {
        finish();
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    /**
     * Produces a square crop of at most 600x600 in cropped_<millis>.jpg. The result arrives in
     * onActivityResult under UCrop.REQUEST_CROP, and onDestroy deletes both the temp_ and cropped_
     * files.
     */
    protected void startCrop(Uri uri) {
        // 先把源 uri 复制到缓存（避免权限问题）
        Uri cachedUri = copyUriToCache(uri);
        if (cachedUri != null) {
            String time = System.currentTimeMillis() + "";
            File file = new File(getCacheDir(), "cropped_" + time + ".jpg");
            Uri destUri = Uri.fromFile(file);
            UCrop.of(cachedUri, destUri)
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(600, 600)
                    .start(this);
        } else {
            Toast.makeText(this, "图片处理失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    protected void openActivity(Class<?> cls) {
        openActivityWithBundle(cls, null);
    }

    protected void openActivityForResult(Class<?> cls, int requestCode) {
        openActivityWithBundleForResult(cls, null, requestCode);
    }

    /**
     * Reached only from onActivityResult after a successful crop, with either the saved bitmap
     * file or the cropper's output file.
     */
    private void editAvatar(File file) {
        UserApi.uploadImage(activity, file, "上传头像", "edit", true, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("chushi", "chushi  str: " + "onActivityResult");
        // Crop results are handled here only while Mine_PhotoActivity.isVisible is false; while
        // that flag is true, this method does nothing with them.
        if (!Mine_PhotoActivity.isVisible) {
            Log.e("chushi", "chushi  " + "内部裁剪");
            if (requestCode == UCrop.REQUEST_CROP) {
                if (resultCode == RESULT_OK) {
                    // 方式 1：从 Intent 中直接获取 Bitmap
                    Bundle extras = data.getExtras();
                    // First tries a Bitmap under the "data" extra and saves it as
                    // result_<millis>.jpg. If that is absent, it falls back to the file the
                    // cropper wrote at the destination URI from startCrop.
                    if (extras != null) {
                        Bitmap bitmap = extras.getParcelable("data");
                        if (bitmap != null) {
                            File file = saveBitmapToCache(bitmap);
                            editAvatar(file);
                            return;
                        }
                    }

                    // 方式 2：通过 Uri 路径获取
                    Uri imageUri = UCrop.getOutput(data);
                    if (imageUri != null) {
                        String imagePath = imageUri.getPath();
                        File file = new File(imagePath);
                        editAvatar(file);
                    }
                }
                // On a crop error, the cause is logged and shown in a toast; a cancelled crop
                // matches neither branch and is ignored.
                if (resultCode == UCrop.RESULT_ERROR) {
                    Throwable cropError = UCrop.getError(data);
                    if (cropError != null) {
                        cropError.printStackTrace();
                        Log.e("handle", "裁剪错误: " + cropError.getMessage());
                        ToastUtils.show(this, "裁剪失败: " + cropError.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Back never reaches super; it always finishes through exitWithAnimation with the
     * slide-right-out transition.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        exitWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode -1 starts WelcomeActivity and finishes this instance, but the rest of onCreate
        // still runs on it.
        int mode = CrashReporter.getInstance().getMode();
        switch (mode) {
            case -1:
                Log.e(TAG, "处理APP被强杀");
                restartToWelcome();
                break;
            case 1:
                Log.e(TAG, "处理APP被退出登录");
                break;
            case 2:
                Log.e(TAG, "APP正常状态");
                break;
        }
        apiClient = new DialogHelper(this);
        activity = this;
        x.view().inject(this);
        // Registration happens here and unregistration in onDestroy, so this instance receives bus
        // events for its whole lifetime, and the resumed flag gates what it does with them.
        EventBus.getDefault().register(this);
        AppState.checkPrivacy(this);
        registerPickers();
        userInfo = getUserInfo();
        requestClient = new DialogHelper(this);
        // The height is stored in preferences under "new_KeyboardHeight". While the stored value
        // is 0, a listener is added; the first measured height is saved and the listener removed,
        // so later activities skip this.
        int keyboardHeight = (int) SpUtils.get(this, "new_KeyboardHeight", 0);
        if (keyboardHeight == 0) {
            KeyboardUtils.addListener(this, new KeyboardUtils.KeyboardHeightListener() {
                @Override
                public void onKeyboardHeightChanged(int height) {
                }

                @Override
                public void onKeyboardHeightMeasured(int height) {
                    SpUtils.put(Base2Activity.this, "new_KeyboardHeight", height);
                    KeyboardUtils.removeListener();
                }
            });
        }
        enableLightStatusBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.logDebug(TAG, getClass().getSimpleName() + "-------------onDestroy");
        EventBus.getDefault().unregister(this);
        LogUtil.logError("uncaughtException", "父界面退出");
        // Deletes the temp_ and cropped_ files made by copyUriToCache and startCrop. The whole
        // cache directory is scanned, so files with those prefixes from other screens are removed
        // too.
        File cacheDir = getCacheDir();
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                if (fileName.startsWith("temp_") || fileName.startsWith("cropped_")) {
                    file.delete();
                }
            }
        }
        // 收到重启事件时，在 activity 销毁完成后重启应用
        if (restartRequested) {
            CrashReporter.restartActivityAndKill(this, WelcomeActivity.class);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Makes the bus handlers stop acting until the next onResume.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * A down event beyond the decor view's bounds plus the window touch slop finishes the activity
     * and consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchOutsideWindow(this, event)) {
                finish();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    // 侧滑返回：打开后，向右滑动超过200px且上下偏移小于150px时关闭页面
    boolean slideBackEnabled = false;
    /**
     * Position of the last ACTION_DOWN, compared with the ACTION_UP position when slide-back is
     * on.
     */
    float slideDownX, slideDownY;

    public void enableSlideBack() {
        slideBackEnabled = true;
    }

    /**
     * Example: down at (50, 400) and up at (300, 440) gives dx 250 > 200 and |dy| 40 < 150, so the
     * page finishes. The event is still dispatched normally afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (slideBackEnabled && ev.getAction() == MotionEvent.ACTION_DOWN) {
            slideDownX = ev.getX();
            slideDownY = ev.getY();
        } else if (slideBackEnabled && ev.getAction() == MotionEvent.ACTION_UP
                && ev.getX() - slideDownX > 200 && Math.abs(ev.getY() - slideDownY) < 150) {
            finish();
            overridePendingTransition(0, R.anim.base_slide_right_out1);
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void openActivityWithType(Class<?> cls, int type, boolean finishCurrent) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        openActivityWithBundle(cls, bundle);
    }

    protected void openActivityWithBundle(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        playPushLeftAnimation();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if the target is already in the task, the activities
     * above it are removed instead of a new copy being stacked.
     */
    protected void openActivityWithBundleForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, requestCode);
        playPushLeftAnimation();
    }

    protected void openAction(String action) {
        openActionWithBundle(action, null, 0);
    }

    /**
     * Every startActivity from this class and its subclasses gets the slide-right-in transition;
     * helpers that call playPushLeftAnimation afterwards request a second transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
    }

    protected void openActionForResult(String action, int requestCode) {
        openActionWithBundle(action, null, requestCode);
    }

    /**
     * A requestCode of 0 means start without a result; any nonzero code goes through
     * startActivityForResult, so 0 cannot serve as a real request code here.
     */
    protected void openActionWithBundle(String action, Bundle bundle, int requestCode) {
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (requestCode != 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
        playPushLeftAnimation();
    }

    /**
     * Coordinates are relative to the window. Example with slop 16 and width 1080: x = 1100 is
     * outside (beyond 1096), while x = 1090 is not.
     */
    private boolean isTouchOutsideWindow(Activity activity, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        final ViewConfiguration vc = ViewConfiguration.get(activity);
        final int slop = vc.getScaledWindowTouchSlop();
        View decorView = activity.getWindow().getDecorView();
        return x < -slop || y < -slop || x > decorView.getWidth() + slop || y > decorView.getHeight() + slop;
    }

    /**
     * Does nothing when no user info is cached. A status that is non-empty and not "0" counts as
     * logged in: it sets AppState.loggedIn, opens HomeActivity and calls finishActivities with
     * "login". Any other status opens the login/register screen.
     */
    public void routeByLoginState() {
        UserInfo info = getUserInfo();
        if (info != null) {
            String status = info.getResources_status();
            // true表示已登录，false表示未登录
            if (!PermissionsActivity.isEmptyString(status) && !status.equals("0")) {
                AppState.loggedIn = true;
                Intent me = new Intent(this, HomeActivity.class);
                startActivity(me);
                PermissionsActivity.finishActivities("login");
            } else {
                Intent me = new Intent(this, Login_RegisterZL_Activity.class);
                startActivity(me);
            }
        }
    }

    /**
     * Starts WelcomeActivity as a new task with CLEAR_TOP and key_home_action 12, then finishes
     * this instance.
     */
    protected void restartToWelcome() {
        Intent i = new Intent(this, WelcomeActivity.class);
        i.putExtra("key_home_action", 12);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * The callback gets 1 for a pull-to-refresh and 2 for loading more at the list's end. Change
     * animations are turned off so items don't flash when they update.
     */
    public void setupRefreshableList(final Activity activity, SwipeRefreshLayout refreshLayout, RecyclerView recyclerView, final RecyclerView.Adapter adapter, final SingleCallback callback) {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callback.onResult(1);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // Load more fires only when the last item is visible and at least 11 items exist.
                // Example: 12 items with index 11 visible gives 11 + 1 == 12 and 11 >= 10, so it
                // fires. With 8 items it never fires.
                if (lastVisibleItem + 1 == adapter.getItemCount() && lastVisibleItem >= 10) {
                    if (!refreshLayout.isRefreshing()) {
                        callback.onResult(2);
                    } else {
                        // If a pull refresh is running when the end is reached, the spinner is
                        // stopped instead of asking for more.
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Writes a JPEG at quality 80. A write failure is only logged and the File is still returned,
     * so callers may get an empty or missing file.
     */
    public File saveBitmapToCache(Bitmap bitmap) {
        File file = new File(getCacheDir(), "result_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Opens the image-only picker whose result goes to onSinglePhotoPicked and from there to
     * cropping.
     */
    public void launchAvatarPicker() {
        avatarPicker.launch(
                new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build()
        );
    }
}
