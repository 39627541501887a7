/*
 * Builds a bottom-anchored Dialog in code: a bar with cancel, title and confirm texts sits above a
 * row of three NumberPicker columns that start hidden. setPicker fills or hides each column,
 * setCyclic and setSelection adjust them, and show opens the dialog. Confirm dismisses and reports
 * each visible column's value, with hidden columns as 0; cancel and outside taps only dismiss. The
 * T payload is stored and returned unchanged, so a callback can tell which data the picker was
 * opened for.
 */
package com.belbetro.jianduixiang.mylibrary.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

/**
 * 底部弹出的条件选择器：最多三列滚轮，每列一个字符串列表，各列互相独立；
 * 点“确定”时把三列选中的下标回调给 OnOptionSelectListener（没有的列回调 0）。
 * setResource 可以挂一个数据对象（如 ResourceKV），回调里用 getData 取回。
 */
public class OptionPicker<T> {

    public interface OnOptionSelectListener {
        void onOptionSelect(int options1, int options2, int options3);
    }

    /**
     * 选择器显示（2）或关闭（1）时回调。
     */
    public interface OnVisibilityListener {
        void onVisibilityChanged(int option);
    }

    /**
     * A single dialog is reused by every show and dismiss.
     */
    private final Dialog dialog;
    private final TextView titleView;
    /**
     * One wheel per column; cyclic keeps each column's wrap flag so setWheel can reapply it when a
     * list is replaced.
     */
    private final NumberPicker[] wheels = new NumberPicker[3];
    private final boolean[] cyclic = new boolean[3];
    private T data;
    private OnOptionSelectListener listener;
    private OnVisibilityListener visibilityListener;

    public OptionPicker(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 15 dp converted to pixels, used around the bar texts and above and below the wheels.
        int padding = (int) (15 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(Color.parseColor("#F5F5F5"));
        TextView cancelView = createBarText(context, "取消", Color.parseColor("#999999"), padding);
        titleView = createBarText(context, "", Color.parseColor("#333333"), padding);
        titleView.setGravity(Gravity.CENTER);
        TextView submitView = createBarText(context, "确定", Color.parseColor("#ff4d75"), padding);
        topBar.addView(cancelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 lets the title take all the space between the two buttons.
        topBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        topBar.addView(submitView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        wheelRow.setPadding(0, padding, 0, padding);
        for (int i = 0; i < wheels.length; i++) {
            NumberPicker wheel = new NumberPicker(context);
            // 只能滚动选择，不弹出输入法
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheel.setVisibility(View.GONE);
            wheels[i] = wheel;
            // Equal weights split the row evenly among visible columns, and GONE columns take no
            // space.
            wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheelRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(context);
        // Must be requested before setContentView, or the window throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // A white background and bottom gravity place the dialog at the bottom of the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
        }

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then all three column indexes are reported in a
                // single call.
                dialog.dismiss();
                if (listener != null) {
                    listener.onOptionSelect(selectedIndex(0), selectedIndex(1), selectedIndex(2));
                }
            }
        });
    }

    private static TextView createBarText(Context context, String text, int color, int padding) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * 设置各列的选项，传 null 或空列表的列不显示。linkage 为 true 时第二、三列应随第一列联动，
     * 这里的各列总是独立的，调用方都传 false。
     */
    public void setPicker(List<String> options1, List<String> options2, List<String> options3, boolean linkage) {
        setWheel(0, options1);
        setWheel(1, options2);
        setWheel(2, options3);
    }

    /**
     * Fills one column from a list of strings, or hides it.
     */
    private void setWheel(int column, List<String> options) {
        NumberPicker wheel = wheels[column];
        // A null or empty list hides the column but leaves its old range and values; selectedIndex
        // then reports 0 for it.
        if (options == null || options.isEmpty()) {
            wheel.setVisibility(View.GONE);
            return;
        }
        // 先清掉旧的显示值，否则新的最大值比旧列表长时 NumberPicker 会抛异常
        wheel.setDisplayedValues(null);
        // Values map one-to-one to list positions: 0 is the first string and size - 1 the last.
        wheel.setMinValue(0);
        wheel.setMaxValue(options.size() - 1);
        wheel.setDisplayedValues(options.toArray(new String[0]));
        // Applied after setMaxValue, because NumberPicker recomputes wrapping when its range
        // changes.
        wheel.setWrapSelectorWheel(cyclic[column]);
        wheel.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 各列是否循环滚动。
     */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        // Stored as well as applied, so columns filled later get the same wrap flag.
        cyclic[0] = cyclic1;
        cyclic[1] = cyclic2;
        cyclic[2] = cyclic3;
        for (int i = 0; i < wheels.length; i++) {
            wheels[i].setWrapSelectorWheel(cyclic[i]);
        }
    }

    /**
     * 各列初始选中的下标，超出列表范围的取最近的一项。要在 setPicker 之后调用。
     */
    public void setSelection(int option1, int option2, int option3) {
        int[] options = {option1, option2, option3};
        for (int i = 0; i < wheels.length; i++) {
            NumberPicker wheel = wheels[i];
            // Example: a five-item column (max 4) given 7 selects 4, and given -1 selects 0; a
            // column never filled has range 0 to 0 and gets 0.
            wheel.setValue(Math.max(wheel.getMinValue(), Math.min(options[i], wheel.getMaxValue())));
        }
    }

    private int selectedIndex(int column) {
        // A hidden column reports 0 even if an old value remains, so a two-column picker returns
        // (a, b, 0).
        return wheels[column].getVisibility() == View.VISIBLE ? wheels[column].getValue() : 0;
    }

    public void setResource(T data) {
        // Any object is kept as is; the picker itself never reads it.
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setOnOptionSelectListener(OnOptionSelectListener listener) {
        this.listener = listener;
    }

    public void setOnVisibilityListener(OnVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
        // The dismiss listener is installed only here, so closing reports 1 only after this has
        // been called. It reads the field at dismiss time, and every close path goes through it:
        // cancel, confirm, outside tap or dismiss().
        dialog.setOnDismissListener(d -> {
            if (this.visibilityListener != null) {
                this.visibilityListener.onVisibilityChanged(1);
            }
        });
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
        if (visibilityListener != null) {
            // Reported on every call, whether or not the dialog was already showing.
            visibilityListener.onVisibilityChanged(2);
        }
        // 窗口铺满屏幕宽度，要在 show 之后设置才生效
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void dismiss() {
        // Closes the dialog; if a visibility listener was set, the dismiss listener reports 1.
        dialog.dismiss();
    }
}
