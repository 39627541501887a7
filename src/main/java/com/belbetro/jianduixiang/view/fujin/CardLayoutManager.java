/*
 * Stacks RecyclerView items in the center of the layout, giving each lower card a downward offset
 * and a smaller scale. Only the last CardStackConfig.STACK_LIMIT items are laid out; the top card
 * is the last adapter item, and each card's depth is its distance from the end of the list.
 */
package com.belbetro.jianduixiang.view.fujin;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 叠放卡片的 LayoutManager：只摆最后 STACK_LIMIT 张卡片，全部居中叠在一起，最后一项在最上面。
 * 往下每一层缩小 SCALE_STEP、下移 TRANSLATE_STEP，和 ItemTouchHelperCallback 滑动时的层级算法一致。
 */
public class CardLayoutManager extends RecyclerView.LayoutManager {

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every pass starts from scratch: all attached views go to scrap and the visible stack is
        // rebuilt. There is no scrolling state to keep.
        detachAndScrapAttachedViews(recycler);
        int itemCount = getItemCount();
        if (itemCount < 1) {
            return;
        }
        // Example with 10 items and a STACK_LIMIT of 4: positions 6 to 9 are laid out. With fewer
        // items than the limit, all of them from 0 are.
        int bottomPosition = Math.max(0, itemCount - CardStackConfig.STACK_LIMIT);
        for (int position = bottomPosition; position < itemCount; position++) {
            View view = recycler.getViewForPosition(position);
            // Views are added in ascending position, so later items are drawn over earlier ones
            // and the last item ends up on top.
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;
            layoutDecoratedWithMargins(view, left, top, left + width, top + height);
            // level 0 是最上面的卡片
            int level = itemCount - position - 1;
            view.setTranslationY(level * CardStackConfig.TRANSLATE_STEP);
            view.setScaleX(1f - level * CardStackConfig.SCALE_STEP);
            view.setScaleY(1f - level * CardStackConfig.SCALE_STEP);
        }
    }
}
