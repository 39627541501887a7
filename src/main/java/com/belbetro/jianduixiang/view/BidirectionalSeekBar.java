/*
 * A horizontal range selector with two round thumbs, drawn directly on a canvas. onMeasure derives
 * the track rectangle and resets both thumbs to the track ends from the measured width and
 * padding. onTouchEvent picks the nearer thumb on press and moves it while dragging. It then
 * clamps both thumbs to the track, rebuilds the selected rectangle, converts both pixel positions
 * into stepped values between minValue and maxValue, reports them to the listener and redraws.
 * setLeft_Right_Num2, refresh and setkuangao request a new layout, and the measure pass that
 * follows puts the thumbs back at the ends.
 */
package com.belbetro.jianduixiang.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belbetro.jianduixiang.R;

/**
 * 双向范围选择的seekbar
 */
public class BidirectionalSeekBar extends View {

    // 选中的颜色
    private int selectedColor;

    // 未选中颜色
    private int trackColor;

    private int secondaryColor;

    private int borderSelectedColor;

    // 中间线的高度
    private int trackHeight;

    // 绘制设置进度的view
    private Paint thumbPaint;

    // 绘制设置进度的view中央的颜色
    private Paint thumbFillPaint;

    // 绘制未选中的线
    private Paint trackPaint;

    // 绘制选中的线
    private Paint selectedPaint;

    // 进度view的宽度
    private int thumbWidth;

    // 左右进度view的外框宽度
    int strokeWidth = 3;

    // 按下时手指的位置
    private int touchDownX;

    // 上次手指点击的位置
    private int lastTouchX;

    private int thumbColor, borderColor;
    /**
     * Pixels added to the left thumb's starting x in onMeasure; set through setkuangao.
     */
    int frameLeftOffset;
    /**
     * Pixels subtracted from the right thumb's starting x in onMeasure; set through setkuangao.
     */
    int frameRightOffset = 0;

    // 进度view半径的缩进
    private int circleInset;

    // 画中线的位置
    private int centerY;

    // 中线相对顶部padding的偏移
    private int verticalOffset;

    // 拖动时 左进度view的X坐标
    private int leftThumbX;

    // 拖动时 右进度view的X坐标
    private int rightThumbX;

    // 左右两边的距离
    private int horizontalPadding;

    // 左进度
    int leftProgress;

    // 右进度
    int rightProgress;

    // 选中部分的区域
    private RectF selectedRect;

    // 中线区域
    private RectF trackRect;

    // 用于控制左右进度view移动
    private int activeThumb;

    // 每步的数值
    private int step;

    Activity hostActivity;

    // 最小值
    private int minValue;

    // 最大值
    private int maxValue;

    // 中线的宽度
    private int trackWidth;

    /**
     * Tags stored in activeThumb; they only need to differ from each other.
     */
    private static class ThumbDirection {
        private static final int LEFT_THUMB = 16;
        private static final int RIGHT_THUMB = 17;
    }

    /**
     * 进度改变的回调
     */
    public interface OnRangeChangeListener {

        /**
         * Receives the stepped values of both thumbs after every touch event the view handles,
         * including press, move and release.
         */
        public void onRangeChanged(int left, int right);
    }

    /**
     * 进度改变的回调
     */
    private OnRangeChangeListener rangeListener;

    public BidirectionalSeekBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public BidirectionalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public BidirectionalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 初始化属性, 读取attrs文件中定义的属性
     *
     * @param context
     * @param attrs
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by raw index into the styleable array, so each index must match the
        // position of the intended attribute in R.styleable.BidirectionalSeekBar; the default is
        // used when an attribute is absent or attrs is null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BidirectionalSeekBar);
        selectedColor = a.getColor(10, Color.parseColor("#111111"));
        trackColor = a.getColor(11, Color.parseColor("#AAAAAA"));
        trackHeight = a.getDimensionPixelOffset(9, 5);
        thumbColor = a.getColor(1, Color.parseColor("#118811"));
        secondaryColor = a.getColor(5, Color.parseColor("#118811"));
        borderColor = a.getColor(2, Color.parseColor("#777777"));
        borderSelectedColor = a.getColor(6, Color.parseColor("#777777"));
        horizontalPadding = a.getDimensionPixelOffset(3, 30);
        circleInset = a.getDimensionPixelOffset(7, 0);
        verticalOffset = a.getDimensionPixelOffset(8, 12);
        minValue = a.getInt(12, 0);
        maxValue = a.getInt(14, 100);
        // step must be non-zero, because valueForPosition divides the value range by it.
        step = a.getInt(13, 1);
        a.recycle();
        // Starts with the left thumb active, so the state is defined before the first press.
        activeThumb = ThumbDirection.LEFT_THUMB;
        trackPaint = createPaint(trackColor, 0, Paint.Style.FILL, 0);
        selectedPaint = createPaint(selectedColor, 0, Paint.Style.FILL, 0);
        thumbFillPaint = createPaint(0xFFFFFFFF, 0, Paint.Style.FILL, 0);
        // thumbPaint is drawn over thumbFillPaint by the two thumb draw methods.
        thumbPaint = createPaint(thumbColor, 0, Paint.Style.FILL, strokeWidth);
    }

    /**
     * 创建画笔
     */
    private Paint createPaint(final int color, final int size, Paint.Style style, int w) {
        // Anti-aliasing and round caps and joins smooth the edges of the circles and rectangles
        // drawn with these paints.
        Paint paint = new Paint();
        paint.setColor(color);

        paint.setAntiAlias(true);
        paint.setStrokeWidth(w);
        paint.setDither(true);
        paint.setTextSize(size);
        paint.setStyle(style);

        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Thumb positions are recomputed on every measure pass, so dragged positions are lost when
        // layout runs again; with width 400, padding 30 and offsets and thumbWidth at 0, left
        // starts at 30 and right at 370.
        leftThumbX = horizontalPadding + frameLeftOffset;
        rightThumbX = getMeasuredWidth() - horizontalPadding- thumbWidth - frameRightOffset;
        // The padding also sets the top gap because the thumb radius is horizontalPadding -
        // circleInset, which leaves room for the circle above the line; padding 30 and offset 12
        // give centerY 42.
        centerY = horizontalPadding + verticalOffset;
        // 中线的区域
        trackRect = new RectF(horizontalPadding, centerY - trackHeight / 2.0F,
                getMeasuredWidth() - horizontalPadding, centerY + trackHeight / 2.0F);

        // 初始化选中的区域
        updateSelectedRect();

        // The pixel length that valueForPosition spreads the value range across.
        trackWidth = getMeasuredWidth() - horizontalPadding * 2;

        // With wrap_content the height is made large enough for a full thumb circle, e.g. padding
        // 30 and offset 12 gives 72 px.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            int maxHeight = Math.max(horizontalPadding * 2 + verticalOffset + thumbWidth, trackHeight + thumbWidth);
            // resolveSize caps the wanted height at the AT_MOST limit; EXACTLY and UNSPECIFIED
            // keep the height chosen by super.onMeasure.
            final int height = resolveSize(maxHeight, heightMeasureSpec);

            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    /**
     * 进度更新
     */
    private void updateSelectedRect() {
        // Spans the centres of the two thumbs and uses the same vertical band as trackRect, so it
        // covers the track between them.
        selectedRect = new RectF(leftThumbX, horizontalPadding + verticalOffset - trackHeight / 2.0F,
                rightThumbX, horizontalPadding + verticalOffset + trackHeight / 2.0F);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Order matters: each draw covers the one before it, so the selected span sits on the
        // track and the thumbs sit on top of both.
        drawTrack(canvas);// 中线的未选中部分
        drawSelectedRange(canvas);// 中线的选中部分
        drawLeftThumb(canvas);// 绘制左边进度view
        drawRightThumb(canvas);// 右边

    }

    /**
     * 开始绘制中线
     *
     * @param canvas
     */
    private void drawTrack(final Canvas canvas) {
        canvas.drawRect(trackRect, trackPaint);
    }

    /**
     * 开始绘制选择的中线
     *
     * @param canvas
     */
    @SuppressLint("ResourceAsColor")
    private void drawSelectedRange(final Canvas canvas) {
        canvas.drawRect(selectedRect, selectedPaint);
    }

    /**
     * 开始绘制左边调节进度view
     *
     * @param canvas
     */
    private void drawLeftThumb(final Canvas canvas) {
        // A white disk comes first, then a coloured disk that is strokeWidth / 2 smaller; with
        // padding 30, inset 0 and strokeWidth 3 the radii are 30 and 29, leaving a 1 px white
        // ring.
        canvas.drawCircle(leftThumbX, centerY, horizontalPadding - circleInset, thumbFillPaint);// 左侧进度view的面积
        canvas.drawCircle(leftThumbX, centerY, horizontalPadding - circleInset - strokeWidth / 2, thumbPaint);
    }

    /**
     * 开始绘制右边调节进度view
     *
     * @param canvas
     */
    private void drawRightThumb(final Canvas canvas) {

        canvas.drawCircle(rightThumbX, centerY, horizontalPadding - circleInset, thumbFillPaint);// 右侧进度view的面积
        canvas.drawCircle(rightThumbX, centerY, horizontalPadding - circleInset - strokeWidth / 2, thumbPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        // 判断手指点击的时 选中的是左侧thumb还是右侧
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The chosen thumb jumps straight to the finger on press, not only once dragging
                // starts.
                touchDownX = (int) event.getX();

                activeThumb = pickThumb(touchDownX);

                if (ThumbDirection.LEFT_THUMB == activeThumb) {
                    leftThumbX = touchDownX >= horizontalPadding ? touchDownX : horizontalPadding;
                } else if (ThumbDirection.RIGHT_THUMB == activeThumb) {
                    // A press past the right track end puts the thumb at width - padding -
                    // thumbWidth; any other x is used as it is.
                    rightThumbX = touchDownX > getMeasuredWidth() - horizontalPadding ? getMeasuredWidth() - horizontalPadding- thumbWidth : touchDownX;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                int currentMoveX = (int) event.getX();

                // When the thumbs overlap, the direction of motion picks the thumb. lastTouchX
                // changes only on moves, so the first move of a gesture is compared with the last
                // move of the one before. No motion at all picks the left thumb.
                if (leftThumbX == rightThumbX) {// 左右进度重叠时，用手势的滑动方向判断

                    if (currentMoveX - lastTouchX > 0) {//手势向右滑动,设置右进度滑动
                        activeThumb = ThumbDirection.RIGHT_THUMB;
                        rightThumbX = currentMoveX;
                        lastTouchX = currentMoveX;
                    } else {
                        activeThumb = ThumbDirection.LEFT_THUMB;
                        leftThumbX = currentMoveX;
                        lastTouchX = currentMoveX;
                    }
                } else {
                    lastTouchX = currentMoveX;

                    if (ThumbDirection.LEFT_THUMB == activeThumb) {

                        // The left thumb cannot pass the right one, and the lower bound keeps it
                        // on the track.
                        currentMoveX = Math.min(currentMoveX, rightThumbX);
                        leftThumbX = currentMoveX >= horizontalPadding ? currentMoveX : horizontalPadding;
                    } else if (ThumbDirection.RIGHT_THUMB == activeThumb) {
                        // The right thumb cannot pass the left one.
                        currentMoveX = Math.max(currentMoveX, leftThumbX);
                        rightThumbX = currentMoveX > getMeasuredWidth() - horizontalPadding ? getMeasuredWidth()
                                - horizontalPadding- thumbWidth : currentMoveX;
                    }
                }
                break;
        }
        // 左右两侧thumb不能超出view边界
        leftThumbX = leftThumbX >= horizontalPadding ? leftThumbX : horizontalPadding;
        rightThumbX = rightThumbX >= horizontalPadding ? rightThumbX : horizontalPadding;
        leftThumbX = leftThumbX > getMeasuredWidth() - horizontalPadding ? getMeasuredWidth() - horizontalPadding : leftThumbX;
        rightThumbX = rightThumbX > getMeasuredWidth() - horizontalPadding ? getMeasuredWidth() - horizontalPadding : rightThumbX;

        //更新滑动时改变的组件
        updateSelectedRect();

        // Positions are turned into values on every event, so the progress fields always follow
        // the thumbs after a touch.
        leftProgress = valueForPosition(leftThumbX,false);
        rightProgress = valueForPosition(rightThumbX,true);

        if (this.rangeListener != null) {
            this.rangeListener.onRangeChanged(leftProgress, rightProgress);
        }

        invalidate();

        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN: // Stop the parent from intercepting while the seekbar is touched
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP: // Let the parent intercept again once the touch ends
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断点击的是左侧还是右侧Thumb
     *
     * @param curX 手指点击的x坐标
     */
    private int pickThumb(final int curX) {
        // Works on local copies of the thumb positions; the fields are not changed here.
        int leftThumbX = this.leftThumbX;
        int rightThumbX = this.rightThumbX;

        // 通过手指的对leftX和rightX的距离计算点击的是哪个
        int leftThumbPressedDistance = Math.abs(leftThumbX - curX);
        int rightThumbPressedDistance = Math.abs(rightThumbX - curX);

        // Equal distances, as when the thumbs overlap, pick the left thumb.
        if (leftThumbPressedDistance - rightThumbPressedDistance > 0) {
            return ThumbDirection.RIGHT_THUMB;
        } else {
            return ThumbDirection.LEFT_THUMB;
        }
    }

    /**
     * Divides the track into (maxValue - minValue) / step equal slots and rounds to the nearest
     * one. With min 0, max 100, step 5, trackWidth 340 and padding 30 there are 20 slots of 17 px,
     * so x 200 gives round(170 / 17) = 10, which is 50. The integer division drops any remainder:
     * a range of 10 with step 3 gives 3 slots.
     */
    private int valueForPosition(final int x,boolean mode) {
        int numValues = (maxValue - minValue) / step;
        int value = Math.round((x - horizontalPadding) / ((float) trackWidth / (numValues)));
        return value * step + minValue;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Redraws when the window becomes visible or hidden again.
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnRangeChangeListener listener) {
        this.rangeListener = listener;
    }

    /**
     * Changes the range without a redraw or a new layout; the new range is used at the next touch.
     */
    public void setLeft_Right_Num1(int left, int right) {
        minValue = left;
        maxValue = right;
    }

    /**
     * Like setLeft_Right_Num1, but it also refreshes, and the new layout moves the thumbs back to
     * the track ends.
     */
    public void setLeft_Right_Num2(int left, int right) {
        minValue = left;
        maxValue = right;
        refresh();
    }

    public void refresh() {
        invalidate();
        // forceLayout marks this view for measuring and requestLayout passes the request up, so
        // onMeasure runs again and recomputes the track and the thumbs.
        forceLayout();
        this.requestLayout();
    }

    /**
     * Only stores the value: thumbs and drawing stay as they are, and the next touch overwrites
     * it.
     */
    public void setleftProgress(int a) {
        leftProgress = a;
    }

    public void setrightProgress(int a) {
        rightProgress = a;
    }

    /**
     * Returns the value from the last handled touch or from the setter, whichever came later.
     */
    public int getleftProgress() {
        return leftProgress;
    }

    public int getrightProgress() {
        return rightProgress;
    }


    public void setyaohuiyuan(Activity activity) {
        hostActivity = activity;
    }
    /**
     * The offsets take effect in the measure pass this triggers, which moves both thumbs back to
     * their offset start positions.
     */
    public void setkuangao( int left, int right) {
        frameLeftOffset = left;
        frameRightOffset = right;
        invalidate();
        forceLayout();
        this.requestLayout();
    }
}
