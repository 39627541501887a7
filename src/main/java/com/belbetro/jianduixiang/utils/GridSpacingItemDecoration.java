/*
 * Item decoration that gives grid cells column-dependent insets, so that the outer edges and every
 * gutter in a row come out spacing pixels wide.
 */
package com.belbetro.jianduixiang.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private  int spanCount;
    private  int spacing;
    private  boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The column is the adapter position modulo spanCount, which holds only while every item
        // occupies one span.
        int position = parent.getChildAdapterPosition(view);
// item position
        int column = position %spanCount; // item column
        // Example with spanCount 3 and spacing 12. With includeEdge, the columns get left/right
        // insets of 12/4, 8/8 and 4/12, so the edges and each gutter (4+8) total 12. Without it
        // they get 0/8, 4/4 and 8/0.
        if (includeEdge) {
            outRect.left = spacing - column *spacing /spanCount;
// spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) *spacing /spanCount;
// (column + 1) * ((1f / spanCount) * spacing)
            if (position <spanCount) { // top edge
                outRect.top =spacing;
            }
            outRect.bottom = spacing;  // item bottom
        } else {
            outRect.left = column *spacing /spanCount;  // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) *spacing /spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            if (position >=spanCount) {
                outRect.top = spacing; // item top
            }
        }

    }


}
