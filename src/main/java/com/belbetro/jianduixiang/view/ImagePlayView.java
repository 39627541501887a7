/*
 * Draws expanding rings behind its children, driven by a looping 0-to-1 animator whose value is
 * stored in phase. showRipple controls whether rings are drawn at all, separately from the
 * animator, so a pause freezes the rings in place while a stop clears them. The animator is
 * created on the first startPlay and dropped when the view is detached.
 */
package com.belbetro.jianduixiang.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * 语音卡片上播放按钮的容器：播放时从按钮向外扩散几圈渐隐的波纹，暂停时波纹停在原处，停止时消失。
 * 由 VoicePlayer 按播放状态调用 startPlay / pausePlay / stopPlay。
 */
public class ImagePlayView extends FrameLayout {

    /** 同时显示的波纹圈数 */
    private static final int RIPPLE_COUNT = 3;
    /** 一圈波纹从中心扩散到边缘的时长，毫秒 */
    private static final long RIPPLE_DURATION = 1800;

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null until the first startPlay and again after detach, which makes the next startPlay build
     * a fresh one.
     */
    private ValueAnimator animator;
    /** 0~1，波纹动画的进度 */
    private float phase = 0f;
    private boolean showRipple = false;

    public ImagePlayView(Context context) {
        this(context, null);
    }

    public ImagePlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImagePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw unless this flag is cleared, so without it no rings would
        // appear.
        setWillNotDraw(false);
        ripplePaint.setStyle(Paint.Style.STROKE);
        // A 2 dp stroke, e.g. 6 px on a density-3 screen.
        ripplePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        ripplePaint.setColor(Color.WHITE);
    }

    public void startPlay() {
        showRipple = true;
        // Three cases: first use builds and starts the animator, a paused one resumes from its
        // frozen phase, and a stopped one restarts from 0.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(RIPPLE_DURATION);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    phase = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else if (animator.isPaused()) {
            animator.resume();
        } else if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void pausePlay() {
        // A paused or never-started animator is left alone.
        if (animator != null && animator.isRunning()) {
            animator.pause();
        }
    }

    public void stopPlay() {
        if (animator != null) {
            // Cancelling keeps the animator object, so the next startPlay takes the not-started
            // branch.
            animator.cancel();
        }
        showRipple = false;
        // phase is reset and showRipple cleared so the next frame draws no rings.
        phase = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showRipple) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Rings are sized to the smaller half-dimension, so they stay inside the view.
        float maxRadius = Math.min(cx, cy);
        // 几圈波纹错开相位，越往外越透明
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Rings are spaced a third of a cycle apart. At phase 0.5, the fractions are 0.5,
            // 0.833 and 0.167, giving alphas 127, 42 and 212, so the larger rings are fainter.
            float fraction = (phase + (float) i / RIPPLE_COUNT) % 1f;
            ripplePaint.setAlpha((int) (255 * (1f - fraction)));
            canvas.drawCircle(cx, cy, maxRadius * fraction, ripplePaint);
        }
    }
}
