/*
 * A ViewPager that keeps going when touch interception fails. If the superclass throws
 * IllegalArgumentException or ArrayIndexOutOfBoundsException, it logs a line and returns false, so
 * the gesture is not intercepted and goes to the child view instead of crashing the screen.
 */
package com.belbetro.jianduixiang.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 用于浏览图片的ViewPager，拦截触摸事件时可能抛出系统异常，
 * 做些try，catch处理
 */
public class HackyViewPager extends ViewPager {

	private static final String TAG = "HackyViewPager";
	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "hacky viewpager error1");
			return false;
		} catch (ArrayIndexOutOfBoundsException arrE) {
			Log.e(TAG, "hacky viewpager error2");
			return false;
		}
	}
}
