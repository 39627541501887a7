/*
 * Draws a 3×3 prize grid from the first nine prizes and moves a highlight around the eight outer
 * cells, timed by a main-thread Handler. Releasing a touch on the centre cell calls start, which
 * posts the step Runnable and posts an EventBus "start" event tagged TAG_VIDEOLOTTERY. The step
 * reposts itself every STEP_MS until stopAt gives it a step count. started, ringPos, stopIndex and
 * stepsLeft are shared by step, stopAt and setStartFlags. Exactly nine prizes are needed, since
 * touches are ignored otherwise and drawing needs at least nine.
 */
package com.belbetro.jianduixiang.lottery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格抽奖盘：九格按 prizes 的顺序逐行排成 3×3，中间一格（下标 4）是开始按钮。
 * 点中间一格开始转动（高亮沿外圈八格顺时针走），并发出 TAG_VIDEOLOTTERY 事件向服务器要奖品；
 * stopAt(下标) 后再转满一圈、减速停在该格，并回调 OnWinningListener；setStartFlags(false) 让转动停下，可以再点。
 */
public class LotteryView extends View {

    public interface OnWinningListener {
        void onWinning(int prizeId);
    }

    /** 外圈八格的下标，顺时针 */
    private static final int[] RING = {0, 1, 2, 5, 8, 7, 6, 3};
    /**
     * Base delay between highlight moves in milliseconds, and the floor of the slower delays
     * during the final moves.
     */
    private static final int STEP_MS = 80;

    private List<LotteryPrize> prizes = new ArrayList<>();
    private OnWinningListener winningListener;
    private boolean started;
    /**
     * Position within RING of the lit cell, -1 before the first spin; it is kept between spins, so
     * the next spin resumes where the last one stopped.
     */
    private int ringPos = -1;
    /**
     * Grid index to land on and the number of moves left; both are -1 while spinning freely or
     * idle.
     */
    private int stopIndex = -1;
    private int stepsLeft = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cell = new RectF();
    private final Rect iconRect = new Rect();

    /**
     * Each run advances the highlight one ring position and repaints. With stepsLeft positive it
     * counts down, and at zero it clears the spin state before calling the listener, so the
     * listener may begin or stop another spin. Otherwise it reposts itself.
     */
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            ringPos = (ringPos + 1) % RING.length;
            invalidate();
            // Delay example: with 8 or more moves left the delay stays 80 ms; with 3 left it is 80
            // + (8 - 3) × 40 = 280 ms, and the final move waits 80 + 7 × 40 = 360 ms.
            if (stepsLeft > 0) {
                stepsLeft--;
                if (stepsLeft == 0) {
                    int index = stopIndex;
                    started = false;
                    stopIndex = -1;
                    stepsLeft = -1;
                    if (winningListener != null) {
                        // The listener receives the grid index that was passed to stopAt, not a
                        // prize id.
                        winningListener.onWinning(index);
                    }
                    return;
                }
                // 最后八步逐步变慢
                handler.postDelayed(this, STEP_MS + Math.max(0, RING.length - stepsLeft) * 40);
                return;
            }
            handler.postDelayed(this, STEP_MS);
        }
    };

    public LotteryView(Context context) {
        this(context, null);
    }

    public LotteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#333333"));
    }

    public void setPrizes(List<LotteryPrize> prizes) {
        this.prizes = prizes;
        invalidate();
    }

    public void setOnTransferWinningListener(OnWinningListener listener) {
        this.winningListener = listener;
    }

    /**
     * false 时停下转动，可以再次开始。
     */
    public void setStartFlags(boolean flag) {
        // Passing true only sets the flag: no step is posted, yet centre taps are ignored until
        // false is passed.
        started = flag;
        if (!flag) {
            handler.removeCallbacks(step);
            stopIndex = -1;
            stepsLeft = -1;
            invalidate();
        }
    }

    /**
     * 转满一圈后停在下标 index 的格子上；不在外圈的下标只让转动停下。
     */
    public void stopAt(int index) {
        // Finds the ring position of the requested grid index; the centre cell 4 is not in RING
        // and leaves target at -1.
        int target = -1;
        for (int i = 0; i < RING.length; i++) {
            if (RING[i] == index) {
                target = i;
            }
        }
        if (!started || target < 0) {
            setStartFlags(false);
            return;
        }
        stopIndex = index;
        // One full lap plus the forward distance to the target. Example: ringPos 3 (cell 5) and
        // index 8 (ring position 4) give 8 + (4 - 3 + 8) % 8 = 9 moves, and 3 + 9 = 12 wraps to
        // ring position 4.
        stepsLeft = RING.length + (target - ringPos + RING.length) % RING.length;
    }

    private void start() {
        started = true;
        // The first spin starts at the last ring position, so the first move lights cell 0.
        if (ringPos < 0) {
            ringPos = RING.length - 1;
        }
        handler.post(step);
        EventBus.getDefault().post("start", "TAG_VIDEOLOTTERY");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is checked. True is returned for every event so the view keeps
        // receiving move and up events after the down.
        if (event.getAction() == MotionEvent.ACTION_UP && prizes.size() == 9) {
            float w = getWidth() / 3f;
            float h = getHeight() / 3f;
            // The centre cell spans one third to two thirds of both width and height.
            if (event.getX() >= w && event.getX() < 2 * w && event.getY() >= h && event.getY() < 2 * h) {
                if (!started) {
                    performClick();
                    start();
                }
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-posting step so no pending work stays queued for a detached view.
        handler.removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (prizes.size() < 9) {
            return;
        }
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        // The gap is 4% of the smaller cell side; it insets every side of each cell and is doubled
        // for the corner radius.
        float gap = Math.min(w, h) * 0.04f;
        int highlighted = ringPos >= 0 ? RING[ringPos] : -1;
        textPaint.setTextSize(Math.min(w, h) * 0.14f);
        for (int i = 0; i < 9; i++) {
            LotteryPrize prize = prizes.get(i);
            // Grid index i sits at column i % 3 and row i / 3, so prizes fill the grid row by row.
            float left = (i % 3) * w;
            float top = (i / 3) * h;
            cell.set(left + gap, top + gap, left + w - gap, top + h - gap);
            cellPaint.setColor(i == highlighted ? Color.parseColor("#FFB74D") : prize.getColor());
            canvas.drawRoundRect(cell, gap * 2, gap * 2, cellPaint);
            Bitmap bitmap = prize.getBitmap();
            float iconSize = Math.min(w, h) * 0.42f;
            if (bitmap != null) {
                int iconLeft = (int) (cell.centerX() - iconSize / 2);
                // Centres the icon and a text line of 1.4 × text size as one block vertically; the
                // name baseline sits 1.2 × text size below the icon.
                int iconTop = (int) (cell.top + (cell.height() - iconSize - textPaint.getTextSize() * 1.4f) / 2);
                iconRect.set(iconLeft, iconTop, (int) (iconLeft + iconSize), (int) (iconTop + iconSize));
                canvas.drawBitmap(bitmap, null, iconRect, null);
                canvas.drawText(prize.getName(), cell.centerX(), iconRect.bottom + textPaint.getTextSize() * 1.2f, textPaint);
            } else {
                canvas.drawText(prize.getName(), cell.centerX(), cell.centerY() + textPaint.getTextSize() / 2, textPaint);
            }
        }
    }
}
