/*
 * A GLSurfaceView that records the renderer passed to setRenderer and passes window visibility
 * changes to the base class only after a renderer has been set.
 */
package com.belbetro.jianduixiang.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

public class AliyunSVideoGlSurfaceView extends GLSurfaceView {

    private static final String logTag = AliyunSVideoGlSurfaceView.class.getName();

    private Renderer renderer;

    public AliyunSVideoGlSurfaceView(Context context) {
        super(context);
    }

    public AliyunSVideoGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Until setRenderer has run, visibility changes stop here and never reach GLSurfaceView or
        // produce the log line.
        if (renderer == null) {
            return;
        }
        super.onWindowVisibilityChanged(visibility);
        Log.d(logTag, "onWindowVisibilityChanged");

    }

    /**
     * 设置渲染器
     *
     * @param renderer {@link GLSurfaceView.Renderer}
     */
    @Override
    public void setRenderer(Renderer renderer) {
        // The base call runs first, so if GLSurfaceView rejects a second renderer by throwing, the
        // field keeps the first one.
        super.setRenderer(renderer);
        this.renderer = renderer;
        Log.d(logTag, "setRender");

    }
}
