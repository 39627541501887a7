/*
 * Draws a vertical strip of index labels, a first label followed by letters and '#', and turns
 * touches on it into posts on the default EventBus under one tag. onMeasure splits the padded
 * height evenly among the labels, onDraw centers each label in its slot using that slot height,
 * and onTouchEvent maps the finger's y position back to a slot. Down and move post the label under
 * the finger; up posts the string "up" so a receiver can end its selection. While pressed the view
 * shows the configured background color, and it turns transparent on release.
 */
package com.belbetro.jianduixiang.view.city;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.belbetro.jianduixiang.R;

import org.simple.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;

public class CustomIndexBar extends View {

    /**
     * Static and shared: the list built in readAttributes is a fixed-size view backed by this
     * array, so changes to it reach every bar.
     */
    public static String[] indexLetters = new String[]{"热门", "A", "B", "C", "D", "E", "F", "G", "H", "J"
            , "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z", "#"};
    private List<String> indexList;
    //字体大小
    private int textSize;
    //背景颜色
    private int backgroundColor;
    //控件总高度
    private int contentHeight;
    //控件总宽度
    private int contentWidth;
    //每个索引字母的高度
    private int itemHeight;
    //当前选中的索引
    private int selectedIndex;
    //画笔
    private Paint paint;
    //文字边界
    private Rect textBounds;

    public CustomIndexBar(Context context) {
        this(context, null);
    }

    public CustomIndexBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomIndexBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomIndexBar, defStyleAttr, 0);
        // Text size defaults to 16 sp in pixels and is replaced only when the attribute set
        // supplies a value.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP
                , 16, context.getResources().getDisplayMetrics());
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    backgroundColor = typedArray.getColor(attr, 0xff000000);
                    break;
                case 1:
                    textSize = typedArray.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP
                            , 16, context.getResources().getDisplayMetrics()));
                    break;
                default:
                    break;
            }
        }
        // The typed array is recycled only after every value has been copied into fields.
        typedArray.recycle();
        indexList = Arrays.asList(indexLetters);
        paint = new Paint();
        paint.setAntiAlias(true);
        textBounds = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(textSize);
        paint.setColor(Color.parseColor("#999999"));
        for (int i = 0; i < indexList.size(); i++) {
            paint.getTextBounds(indexList.get(i), 0, indexList.get(i).length(), textBounds);
            // Baseline example: slot height 60, text height 20, i 2, no padding gives 120 + 60 -
            // (30 - 10) = 160, so the text spans 140..160, centered in the 120..180 slot.
            canvas.drawText(indexList.get(i), contentWidth / 2 - textBounds.width() / 2
                    , getPaddingTop() + itemHeight * i + itemHeight - (itemHeight / 2 - textBounds.height() / 2), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        contentWidth = getMeasuredWidth();
        contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Integer division: 24 labels in 1000 px give 41 px slots, leaving 16 px unused at the
        // bottom.
        itemHeight = contentHeight / indexList.size();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //设置点下后背景
                setBackgroundColor(backgroundColor);
                // The y offset divided by slot height is truncated to a slot and clamped to the
                // first and last slots, so touches in the padding still pick an end label; y 130
                // with 41 px slots gives slot 3, label "C".
                selectedIndex = (int) ((event.getY() - getPaddingTop()) / itemHeight);
                if (selectedIndex <= 0) {
                    selectedIndex = 0;
                } else if (selectedIndex >= indexList.size() - 1) {
                    selectedIndex = indexList.size() - 1;
                }
                EventBus.getDefault().post(new MessageEvent(indexList.get(selectedIndex)), "TAG_CITYCONTROL");
                break;
            case MotionEvent.ACTION_MOVE:
                // Same mapping as on down; a post goes out on every move event, even when the slot
                // has not changed.
                selectedIndex = (int) ((event.getY() - getPaddingTop()) / itemHeight);
                if (selectedIndex <= 0) {
                    selectedIndex = 0;
                } else if (selectedIndex >= indexList.size() - 1) {
                    selectedIndex = indexList.size() - 1;
                }
                EventBus.getDefault().post(new MessageEvent(indexList.get(selectedIndex)), "TAG_CITYCONTROL");
                break;
            case MotionEvent.ACTION_UP:
                //设置抬起后背景透明
                setBackgroundResource(android.R.color.transparent);
                // "up" shares the tag with the label posts, so receivers tell it apart from labels
                // by its value.
                EventBus.getDefault().post(new MessageEvent("up"), "TAG_CITYCONTROL");
                break;
            default:
                break;
        }
        // Returning true for every action keeps the following move and up events coming to this
        // view.
        return true;
    }
}
