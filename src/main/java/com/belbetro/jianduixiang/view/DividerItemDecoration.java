/*
 * Draws the line_divider drawable below each RecyclerView child that is currently laid out, across
 * the list's width inside its horizontal padding. onDrawOver runs after the children draw, so the
 * divider paints over item content.
 */
package com.belbetro.jianduixiang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable drawable;

    public DividerItemDecoration(Context context) {
        //添加分隔线
        drawable = context.getResources().getDrawable(R.drawable.line_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childsize = parent.getChildCount();
        // One drawable is shared, and its bounds are set again for each child before drawing.
        for (int i = 0; i < childsize; i++) {
            View child = parent.getChildAt(i);
            // Children of a RecyclerView carry RecyclerView.LayoutParams, so this cast matches
            // what the list assigns.
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the child's bottom margin; a child bottom of 200, margin 8 and
            // intrinsic height 2 give a line from 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + drawable.getIntrinsicHeight();
            drawable.setBounds(left, top, right, bottom);
            drawable.draw(c);
        }
    }
}
