/*
 * An EditText that shows its right compound drawable as a clear button only while it has focus and
 * text, and empties the text when a touch ends over that right edge. The constructor captures the
 * left and right compound drawables, shows only the left one, and registers the view as its own
 * focus and text listener. After that, onTextChanged switches the right drawable on and off, and
 * onTouchEvent clears the text.
 */
package com.belbetro.jianduixiang.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class ClearEditText extends EditText implements
        TextWatcher, View.OnFocusChangeListener {

    /**
     * ClearEditText的 左侧图片
     */
    private Drawable leftDrawable;
    /**
     * ClearEditText的 删除图片
     */
    private Drawable clearDrawable;
    /**
     * 是否有焦点
     */
    private boolean hasFocus = false;
    /**
     * 上一次按下的点
     */
    private int touchX = 0;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadDrawables();
    }

    /**
     * 取得 Drawables 并初始化
     */
    private void loadDrawables() {
        try {
            // 取得 ClearEditText的 左侧图片
            leftDrawable = getCompoundDrawables()[0];

            // 取得 ClearEditText的 删除图片
            clearDrawable = getCompoundDrawables()[2];
            applyDrawables();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置Drawables
     */
    private void applyDrawables() {
        try {
            // Top and bottom drawables are dropped along with the right one, so only the left icon
            // shows at first.
            setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null,
                    null);
            registerListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册监听事件
     */
    private void registerListeners() {
        try {
            // 设置焦点改变的监听
            setOnFocusChangeListener(this);

            // 设置输入框里面内容发生改变的监听
            addTextChangedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // 获得点击的位置，此位置是相对自身左上角的坐标
                touchX = (int) event.getX();
                // Any x at or beyond the start of the right compound area counts; with width 300
                // and right compound padding 60, a release at x 240 or more clears the text.
                int validTouchLength = this.getWidth()
                        - this.getCompoundPaddingRight();
                if (validTouchLength <= touchX) {
                    // 当偏移坐标值大于图标位置 清空输入框
                    if (!TextUtils.isEmpty(getText().toString())) {
                        setText("");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The event still goes to EditText, so cursor placement and focus handling go on as usual.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean isFocus) {
        try {
            // Only the flag changes; the icons are updated at the next text change, not when focus
            // changes.
            hasFocus = isFocus;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text changes made without focus, such as setText from code, leave the icons as they are.
        if (hasFocus) {
            if (TextUtils.isEmpty(s)) {
                setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null,
                        null);
            } else {
                // If no right drawable was captured at construction, this falls back to whatever
                // right drawable is set now.
                if (clearDrawable == null) {
                    clearDrawable = getCompoundDrawables()[2];
                }
                setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, clearDrawable,
                        null);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
