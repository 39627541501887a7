/*
 * Keeps one process-wide handle to MessageService. startService both starts and binds the service,
 * and the connection stores the returned MessageBinder and notifies the registered listener.
 * stopService unbinds and then stops the service. Register the listener before startService,
 * because the notification fires only when the binding connects.
 */
package com.belbetro.jianduixiang.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belbetro.jianduixiang.service.MessageService;

/**
 * 消息服务的启动与绑定管理，单例
 */

public class MessageServiceManager {
    private static MessageServiceManager manager;
    private MessageService.MessageBinder service;
    /**
     * Holds what bindService returned; stopService does nothing while it is false.
     */
    boolean bound = false;
    private MessageServiceManager() {

    }
    public static MessageServiceManager getInstance() {
        if (manager == null) {
            manager = new MessageServiceManager();
        }
        return manager;
    }
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The cast throws ClassCastException unless the service's binder is a MessageBinder.
            service = (MessageService.MessageBinder) iBinder;
            if (callback != null) {
                callback.onServiceReady();
            }
        }

        // Nothing is cleared here, so after an unexpected disconnect getService keeps returning
        // the old binder until stopService runs.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public void startService(Context context ) {
        Intent mIntent = new Intent(context, MessageService.class);
        // Starting the service before binding keeps it running after the binding is released. The
        // binder arrives later through the connection callback, not from this call.
        context.startService(mIntent);
        bound = context.bindService(mIntent, connection, Context.BIND_AUTO_CREATE);
    }


    public void stopService(Context context) {
        if (bound) {
            bound = false;
            context.unbindService(connection);
            service = null;
            Intent intent = new Intent(context, MessageService.class);
            context.stopService(intent);
        }
    }

    /**
     * Returns null until onServiceConnected has run, and again after stopService.
     */
    public MessageService.MessageBinder getService() {
        if (service == null) {
            return null;
        }
        return service;
    }


    private OnServiceReadyListener callback;

    public void setCallback(OnServiceReadyListener callback) {
        this.callback = callback;
    }

    public interface OnServiceReadyListener {
        void onServiceReady();
    }




    public static final int MSG_TYPE_1 = 1;
    public static final int MSG_TYPE_2 = 2;
    public static final int MSG_TYPE_3 = 3;
    public static final int MSG_TYPE_99 = 99;
    public static final int MSG_TYPE_4 = 4;
    public static final int MSG_TYPE_5 = 5;
    public static final int MSG_TYPE_6 = 6;
    public static final int MSG_TYPE_7 = 7;
    public static final int MSG_TYPE_23 = 23;
    public static final int MSG_TYPE_24 = 24;
    public static final int MSG_TYPE_25 = 25;
    public static final int MSG_TYPE_41 = 41;
    public static final int MSG_TYPE_42 = 42;
    public static final int MSG_TYPE_35 = 35;
    public static final int MSG_TYPE_36 = 36;
    public static final int MSG_TYPE_37 = 37;
    public static final int MSG_TYPE_90 = 90;
    public static final int MSG_TYPE_91 = 91;
    public static final int MSG_TYPE_110 = 110;
    public static final int MSG_TYPE_112 = 112;
}
