/*
 * Installs one instance as both the process-wide uncaught exception handler and an activity
 * lifecycle observer. The lifecycle callbacks track the resumed activity and count started
 * activities. The first start posts TAG_BIND_SERVICE and uploads any crash saved earlier; the last
 * stop posts TAG_UNBIND_SERVICE. On a crash, the activity name and message are saved to SpUtils
 * under mactivity and cuowurizhi2, a toast is shown and a chongqi event is posted after a delay.
 * The next first start sends those keys to the errLog endpoint and clears them. init must run
 * before getInstance returns a non-null value.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import org.simple.eventbus.EventBus;

public class CrashReporter implements Application.ActivityLifecycleCallbacks, Thread.UncaughtExceptionHandler {

    /**
     * Null until init runs; init creates it only once.
     */
    public static CrashReporter instance;
    /**
     * Holds the default handler read by init just before this instance replaces it.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;

    private CrashReporter(final Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public static CrashReporter getInstance() {
        return instance;
    }

    public int mode = -1;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Counts activities between onActivityStarted and onActivityStopped. The bind and unbind
     * events fire only when it moves between 0 and 1.
     */
    public static int startedCount = 0;
    public static boolean serviceBound = false;
    public static String currentActivityName;
    /**
     * Set on every resume and not cleared on pause or destroy, so it holds the most recently
     * resumed activity.
     */
    public static Activity currentActivity;


    int retryCount = 0;
    boolean ready = false;
    boolean uploading = false;
    /**
     * Lifecycle registration happens only in the constructor, so only the application passed to
     * the first call is observed. Later calls still reinstall the handler.
     */
    public static void init(Application application) {
        if (instance == null) {
            instance = new CrashReporter(application);
        }
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(instance);
    }

    /**
     * The handler is bound to the main Looper, so the restart event is posted on the main thread
     * whichever thread called this method.
     */
    private void scheduleRestart() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The restart itself is left to whatever subscribes to the chongqi tag; this class
                // only posts the event.
                EventBus.getDefault().post("", "chongqi");
            }
        }, 200);

    }

    /**
     * 重新启动App
     */
    public static void relaunchApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 重新启动某个Activity
     */
    public static void relaunchActivityAndExit(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // makeRestartActivityTask clears the existing task and starts cls as its root. System.exit
        // ends the process after the start request has been issued.
        context.startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
        System.exit(0);
    }

    /**
     * 重新启动某个Activity并杀掉自己
     */
    public static void restartActivityAndKill(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The activity start is requested before the process kills itself by its own pid.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 通过 ActivityManager 重启应用包
     */
    public static void restartAppPackage(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.restartPackage(context.getPackageName());
    }

    // 上传崩溃信息
    private void uploadCrashLog(final Activity activity) {
        // A non-empty mactivity means uncaughtException saved a crash that has not been sent yet.
        final String mactivity= (String) SpUtils.get(activity,"mactivity","");

        LogUtil.logError("uncaughtException","mactivity="+mactivity);
        // uploading blocks a second request while one is in flight; it stays true until the
        // response callback runs.
        if(!mactivity.equals("")&&!uploading){
            uploading=true;
            LogUtil.logError("uncaughtException","开始上传");
            final String cuowurizhi= (String) SpUtils.get(activity,"cuowurizhi2","");
            RequestParams params = new RequestParams();
            // The three fixed fields mark the entry as an activity crash; text carries the saved
            // exception message.
            params.put("name",mactivity);
            params.put("param","界面崩溃");
            params.put("url","界面崩溃");
            params.put("result","界面崩溃");
            params.put("text",cuowurizhi);
            new HttpRequest(activity, "https://app-server.example/api.php/tests/errLog", params, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message message) {
                    LogUtil.logError("uncaughtException","上传了错误信息");
                    uploading=false;
                    // Clearing both keys after the response keeps the same crash from being sent
                    // again on a later first start.
                    SpUtils.put(activity,"mactivity","");
                    SpUtils.put(activity,"cuowurizhi2","");
                }
            });
        }
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        currentActivity = activity;
        currentActivityName = activity.getComponentName().getClassName();

    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(final Activity activity) {
        // The move from 0 to 1 started activities means the app is coming to the foreground. The
        // increment comes after the check, so this block runs once per move.
        if (startedCount == 0) {
            serviceBound = false;
            EventBus.getDefault().post("", "TAG_BIND_SERVICE");

            // 上传崩溃信息
            uploadCrashLog(activity);

        }

        startedCount++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The decrement comes first, so a count of 0 means the last started activity has just
        // stopped.
        startedCount--;
        if (startedCount == 0) {
            serviceBound = false;
            EventBus.getDefault().post("", "TAG_UNBIND_SERVICE");

        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * The exception is never passed to defaultHandler. The crash details are written on a separate
     * thread, and the 200 ms sleep follows so that thread can run before the toast and restart
     * steps.
     */
    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        LogUtil.logError("uncaughtException","发现了异常:"+ex.getMessage());

        if (currentActivity != null) {
            // The thread reads currentActivity when it runs, so if another activity resumes first,
            // that activity's name is the one saved.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SpUtils.put(currentActivity, "mactivity", currentActivity.getLocalClassName());
                    SpUtils.put(currentActivity, "cuowurizhi2", ex.getMessage());

                }
            }).start();
        }

        try {

            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // On a worker thread the handler returns after scheduling the restart, and only that
        // thread ends.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtil.logError("uncaughtException","子线程");

            if (currentActivity != null) {
                ToastUtils.show(currentActivity, "很抱歉，程序出现异常，错误信息已收集，即将重启");

            }



            scheduleRestart();
        } else {
            LogUtil.logError("uncaughtException","主线程");
            if (currentActivity != null) {
                ToastUtils.show(currentActivity, "很抱歉，程序出现异常，错误信息已收集，即将重启");



            }

            scheduleRestart();

            // 在主线程重新进入消息循环，使应用不因该异常退出
            while (true) {
                try {


                    LogUtil.logError("uncaughtException","111111111");
                    Looper.loop();
                } catch (Throwable e) { //捕获这里的异常，为了打印出来
                    try {
                        LogUtil.logError("uncaughtException","222222222");
                    } catch (Exception ee) {
                    }
                }
            }
        }
    }
}
