/*
 * A RatingBar that adds setStar and ties the user's ability to change the rating to setClickable.
 */
package com.belbetro.jianduixiang.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 评分星星（红娘/婚介的评分，只读显示）。setStar 设置星数，setClickable(false) 时不能再拖动改分。
 */
public class RatingBar extends android.widget.RatingBar {

    public RatingBar(Context context) {
        super(context);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStar(float star) {
        // Just forwards to setRating, so any limit RatingBar applies to the rating still holds.
        setRating(star);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Non-clickable makes the bar an indicator that ignores touches, while clickable allows
        // edits again.
        setIsIndicator(!clickable);
    }
}
