/*
 * Base for activities that use the app-wide media service: each getter casts the Application to
 * MyApplication and reads its sync service for the video profile, audio model, event handler or
 * RtcEngine. Subclasses supply setupViews and releaseResources, and onDestroy calls
 * releaseResources before the superclass teardown.
 */
package com.belbetro.jianduixiang.activity.hudong;

import android.os.Bundle;
import android.widget.Toast;

import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.utils.model.AudioModel;
import com.belbetro.jianduixiang.utils.model.AppComponent;
import com.belbetro.jianduixiang.utils.model.VideoProfile;

import io.agora.rtc.RtcEngine;

public abstract class Video_BaseActivity extends BaseActivity {

    protected abstract void setupViews();

    protected abstract void releaseResources();

    protected final VideoProfile getVideoModel() {
        return ((MyApplication) getApplication()).getSyncService().getVideoProfile();
    }

    protected final AudioModel getAudioModel() {
        return ((MyApplication) getApplication()).getSyncService().getAudioModel();
    }

    protected final AppComponent getAppComponent() {
        return ((MyApplication) getApplication()).getSyncService();
    }

    protected final AppComponent.EventHandler getEventHandler() {
        return ((MyApplication) getApplication()).getSyncService().getEventHandler();
    }

    /**
     * Unlike the other getters this one is not final, so a subclass can override it.
     */
    protected RtcEngine getRtcEngine() {
        return ((MyApplication) getApplication()).getSyncService().getRtcEngine();
    }

    /**
     * Callable from any thread, because the toast is posted through runOnUiThread; it uses the
     * application context rather than this activity.
     */
    public final void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * releaseResources runs before super.onDestroy, so subclass cleanup happens before the base
     * teardown.
     */
    @Override
    protected void onDestroy() {
        releaseResources();

        super.onDestroy();
    }


}
