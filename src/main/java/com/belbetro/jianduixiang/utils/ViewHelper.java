/*
 * Small view helpers: converting dp to pixels, swapping a ViewPager's internal scroller for a
 * FixedDurationScroller through reflection, and picking one of five fate backgrounds at random.
 * The methods are independent and keep no state.
 */
package com.belbetro.jianduixiang.utils;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.view.FixedDurationScroller;
import com.belbetro.jianduixiang.view.NoScrollViewPager;

import java.lang.reflect.Field;
import java.util.Random;

public class ViewHelper {
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: with density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, which truncates to 28 px.
        return (int) (dp * density + 0.5);  // +0.5 rounds to the nearest integer
    }

    public static void setSlowScroller(NoScrollViewPager viewpager) {
        try {
            // mScroller is a private field of androidx ViewPager, so it is read through
            // reflection.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            // 创建新的 Scroller
            FixedDurationScroller scroller = new FixedDurationScroller(viewpager.getContext());
            // 将新的 Scroller 设置到 ViewPager 中
            mScroller.set(viewpager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }


    public static int randomFateBackground() {
        int background = 0;
        Random random = new Random();
        // nextInt(5) gives 0 to 4. Each value has a case, so the initial 0 is never returned, and
        // each background has the same chance.
        int i = random.nextInt(5);
        switch (i) {
            case 0:
                background = R.mipmap.fate_bg1;
                break;
            case 1:
                background = R.mipmap.fate_bg2;
                break;
            case 2:
                background = R.mipmap.fate_bg3;
                break;
            case 3:
                background = R.mipmap.fate_bg4;
                break;
            case 4:
                background = R.mipmap.fate_bg5;
                break;
        }
        return background;
    }
}
