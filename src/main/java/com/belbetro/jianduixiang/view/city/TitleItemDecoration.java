/*
 * Adds section headers to a vertical city list grouped by each City's getCname value.
 * getItemOffsets reserves a 30 dp gap above the first item of each group, onDraw paints a header
 * into that gap for each visible group start, and onDrawOver paints a pinned header at the top for
 * the first visible item's group. When that item is the last of its group and has scrolled up past
 * the header height, the pinned header moves up with it, so the next header appears to push it
 * out. Cities are read by adapter position, and the list must use a LinearLayoutManager.
 */
package com.belbetro.jianduixiang.view.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.db.City;
import com.belbetro.jianduixiang.entity.TypeList;

import java.util.List;

/**
 * 悬浮title
 */
public class TitleItemDecoration extends RecyclerView.ItemDecoration {

    private Context context;
    /**
     * Kept as passed, so later changes made by the caller show on the next layout and draw.
     */
    private List<City> cities;
    //title高度
    private int titleHeight;
    //title的文字大小
    private int titleTextSize;
    //title背景颜色
    private static int titleBackgroundColor = Color.parseColor("#FFFFFFFF");
    //title的文字颜色
    private static int titleTextColor = Color.parseColor("#FF999999");
    //画笔
    private Paint paint;
    //文字边界
    private Rect textBounds;

    public TitleItemDecoration(Context context, List<City> cities) {
        this.context = context;
        this.cities = cities;
        //把30dp转换成像素值
        titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        //把14sp转换成像素值
        titleTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
        paint = new Paint();
        paint.setAntiAlias(true);
        textBounds = new Rect();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //得到该item的位置信息
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        if (position > -1) {
            if (position == 0) {
                outRect.set(0, titleHeight, 0, 0);
            } else {
                // A group starts where the name differs from the previous item's, so items of one
                // group must be adjacent to share one header.
                if (!cities.get(position).getCname().equals(cities.get(position - 1).getCname())) {
                    outRect.set(0, titleHeight, 0, 0);
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Headers are drawn only for group starts, the same test getItemOffsets uses to leave the
        // gap, so the two must stay in step.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
            if (position > -1) {
                if (position == 0) {
                    drawTitle(canvas, left, right, view, position);
                } else {
                    if (!cities.get(position).getCname().equals(cities.get(position - 1).getCname())) {
                        drawTitle(canvas, left, right, view, position);
                    }
                }
            }
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        //LinearLayoutManager 获取第一个可见view的位置
        int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        // With an empty list the position is -1 and the holder lookup has nothing to return, so no
        // sticky title is drawn.
        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(position);
        if (position == RecyclerView.NO_POSITION || holder == null) {
            return;
        }
        View view = holder.itemView;
        boolean isDraw = false;
        //是否到了要替换title的时候
        if (position + 1 < cities.size() && cities.get(position).getCname() != null && !cities.get(position).getCname().equals(cities.get(position + 1).getCname())) {
            // Example: header 90 px, item top -50 and height 120 give a bottom at 70 < 90, so the
            // canvas moves up by 20 px and the header's bottom meets the item's bottom.
            if (view.getHeight() + view.getTop() < titleHeight) {
                isDraw = true;
                //保存当前canvas
                canvas.save();
                canvas.translate(0, view.getHeight() + view.getTop() - titleHeight);
            }
        }
        paint.setColor(titleBackgroundColor);
        //title的区域
        canvas.drawRect(parent.getPaddingLeft(), parent.getPaddingTop()
                , parent.getWidth() - parent.getPaddingRight(), parent.getPaddingTop() + titleHeight, paint);
        paint.setColor(titleTextColor);
        // The baseline places the text bounds centered in the header band, the same formula
        // drawTitle uses.
        paint.getTextBounds(cities.get(position).getCname(), 0, cities.get(position).getCname().length(), textBounds);
        canvas.drawText(cities.get(position).getCname(), TypeList.ScreenHelper.dp2px(20), parent.getPaddingTop() + titleHeight - (titleHeight / 2 - textBounds.height() / 2), paint);
        if (isDraw) {
            //还原保存的canvas
            canvas.restore();
        }
    }

    private void drawTitle(Canvas canvas, int left, int right, View child, int position) {
        paint.setColor(titleBackgroundColor);
        // The header fills the gap getItemOffsets reserved, from one header height above the
        // child's top down to its top.
        canvas.drawRect(left, child.getTop() - titleHeight, right, child.getTop(), paint);
        paint.setColor(titleTextColor);
        paint.setTextSize(titleTextSize);
        paint.getTextBounds(cities.get(position).getCname(), 0, cities.get(position).getCname().length(), textBounds);
        // Example: header 90 px, text height 30, child top 400 give a baseline of 400 - (45 - 15)
        // = 370, so the text spans 340..370, centered in the 310..400 band.
        canvas.drawText(cities.get(position).getCname(), child.getPaddingLeft() + TypeList.ScreenHelper.dp2px(20), child.getTop() - (titleHeight / 2 - textBounds.height() / 2), paint);
    }
}
