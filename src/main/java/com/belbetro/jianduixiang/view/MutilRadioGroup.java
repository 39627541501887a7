/*
 * Makes one selection group out of every RadioButton found anywhere under its direct children,
 * tracked by view id. All addView calls funnel through the overridden one, which walks each new
 * child's subtree and attaches a shared listener. setCheckedId unchecks the previous button,
 * records the new id and notifies the listener, and it is the single place selection changes.
 */
package com.belbetro.jianduixiang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 多层级的单选组：RadioButton 可以包在任意层的子布局里（系统 RadioGroup 只认直接子 View），
 * 组内同时只有一个被选中，选中变化时回调 OnCheckedListener。
 */
public class MutilRadioGroup extends LinearLayout {

    public interface OnCheckedListener {
        void onCheckedChanged(MutilRadioGroup group, int checkedId);
    }

    private OnCheckedListener listener;
    /**
     * NO_ID means nothing is selected yet.
     */
    private int checkedId = View.NO_ID;
    /** 代码里切换其它按钮的选中状态时置位，避免重复回调 */
    private boolean protectFromCheckedChange = false;

    /**
     * Reacts only to a button becoming checked; unchecks, including the ones this group makes, are
     * ignored.
     */
    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (protectFromCheckedChange || !isChecked) {
                return;
            }
            setCheckedId(buttonView.getId());
        }
    };

    public MutilRadioGroup(Context context) {
        super(context);
    }

    public MutilRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // 布局加载时子布局已带着内部的 RadioButton，一并挂上监听
        attachRadioButtons(child);
    }

    private void attachRadioButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                // Selection is tracked by id and looked up with findViewById, so every button
                // needs a unique one.
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(childListener);
            // 布局里预先选中的按钮作为初始选中项
            if (button.isChecked()) {
                // If a layout pre-checks two buttons, the later one wins and the earlier one is
                // unchecked. During inflation no listener is usually set yet, so the initial pick
                // is not reported.
                setCheckedId(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attachRadioButtons(group.getChildAt(i));
            }
        }
    }

    private void setCheckedId(int id) {
        // Re-selecting the current button does nothing and does not notify.
        if (id == checkedId) {
            return;
        }
        if (checkedId != View.NO_ID) {
            // Looked up by id, so a removed button or one with a duplicate id may not be found,
            // and then nothing is unchecked.
            View previous = findViewById(checkedId);
            if (previous instanceof RadioButton) {
                protectFromCheckedChange = true;
                ((RadioButton) previous).setChecked(false);
                protectFromCheckedChange = false;
            }
        }
        checkedId = id;
        if (listener != null) {
            listener.onCheckedChanged(this, checkedId);
        }
    }
}
