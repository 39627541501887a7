// Stand-in for AnimatedHeightEditText from the app's customised copy of emojicon (no public
// release has it): an EmojiconEditText whose wrap_content height animates when the line count
// changes. c() resets the height at once; the callers call it right after setText("").
package io.github.rockerhieu.emojicon;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class AnimatedHeightEditText extends EmojiconEditText {
    private ValueAnimator animator;
    private boolean skipNextAnimation;

    public AnimatedHeightEditText(Context context) {
        super(context);
    }

    public AnimatedHeightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedHeightEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final ViewGroup.LayoutParams lp = getLayoutParams();
        if (skipNextAnimation) {
            skipNextAnimation = false;
            return;
        }
        if (animator != null || oldh == 0 || h == oldh || lp == null
                || lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            return;
        }
        animator = ValueAnimator.ofInt(oldh, h);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.height = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                requestLayout();
            }
        });
        animator.start();
    }

    /** Resets the height to wrap_content without animating (after the text was cleared). */
    public void c() {
        if (animator != null) {
            animator.cancel();
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            skipNextAnimation = true;
            setLayoutParams(lp);
        }
    }
}
