/*
 * Builds a small dropdown of sort options from an inflated layout, shows it under an anchor view,
 * and reports the tapped option's text to a StringCallback before closing itself. The constructor
 * sets the labels and a fixed 150 dp width. setOnSortSelectListener must be called before taps do
 * anything. highlightOption recolors the options by index to mark the current choice.
 */
package com.belbetro.jianduixiang.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.TypeList;
import com.belbetro.jianduixiang.utils.StringCallback;

public class SortPopup {
    /**
     * Root of the inflated layout; the option views and the divider are looked up from it once, in
     * the constructor.
     */
    View contentView;

    private PopupWindow popupWindow;
    private TextView timeSortText;
    private TextView distanceSortText;
    private TextView unlimitedText;
    private View divider;

    public SortPopup(Activity activity, String type) {
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_sex_px, null);

        timeSortText = contentView.findViewById(R.id.tv_nan);
        distanceSortText = contentView.findViewById(R.id.tv_nv);
        divider = contentView.findViewById(R.id.view2);
        unlimitedText = contentView.findViewById(R.id.tv_buxian);

        // Only one type value changes the layout: it relabels the first two options and hides the
        // divider and the third option, so that popup offers two choices; any other type keeps the
        // layout's own labels.
        switch (type) {
            case "互动":
                timeSortText.setText("时间排序");
                distanceSortText.setText("距离排序");
                divider.setVisibility(View.GONE);
                unlimitedText.setVisibility(View.GONE);
                break;
        }

        // The 150 dp width here is the same value showAt subtracts to line up the right edges, so
        // the two must change together.
        popupWindow = new PopupWindow(contentView, TypeList.ScreenHelper.dp2px(150), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * 设置排序选择监听
     */
    public void setOnSortSelectListener(StringCallback callback) {
        // Each listener passes the option's current text, not an index, so callers receive
        // whatever label the constructor set.
        timeSortText.setOnClickListener(v -> onTimeSortClick(callback, v));
        distanceSortText.setOnClickListener(v -> onDistanceSortClick(callback, v));
        unlimitedText.setOnClickListener(v -> onUnlimitedClick(callback, v));
    }

    /**
     * 时间排序点击事件
     */
    private void onTimeSortClick(StringCallback callback, View v) {
        // The callback runs before dismiss, while the popup is still showing.
        callback.onString(timeSortText.getText().toString());
        popupWindow.dismiss();
    }

    /**
     * 距离排序点击事件
     */
    private void onDistanceSortClick(StringCallback callback, View v) {
        callback.onString(distanceSortText.getText().toString());
        popupWindow.dismiss();
    }

    /**
     * 不限点击事件
     */
    private void onUnlimitedClick(StringCallback callback, View v) {
        // For the type that hides this option, a gone view takes no clicks, so this path cannot
        // fire there.
        callback.onString(unlimitedText.getText().toString());
        popupWindow.dismiss();
    }

    /**
     * 显示弹窗
     */
    public void showAt(View anchorView) {

        // 弹窗右边缘与锚点右边缘对齐
        int xOffset = anchorView.getMeasuredWidth() - TypeList.ScreenHelper.dp2px(150);
        // With an anchor 300 px wide on a 3x screen, the popup is 450 px, so xOffset is -150 and
        // the popup starts 150 px left of the anchor's left edge.
        int yOffset = TypeList.ScreenHelper.dp2px(5);    // 向下偏移 5dp

        // 显示弹窗
        popupWindow.showAsDropDown(anchorView, xOffset, yOffset);
        // The anchor is measured only after the offset was computed, so the offset uses the width
        // it was already measured at.
        anchorView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Focus and outside touch are changed after the window is shown, so update() is what
        // applies them to the visible popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * 高亮显示选中的排序选项
     *
     * @param selectedSex 当前选中的选项序号 ("0", "1", "2")
     */
    public void highlightOption(String selectedSex) {
        if (timeSortText == null || distanceSortText == null || unlimitedText == null) {
            return;
        }
        // Each case sets all three colors so exactly one option stays highlighted; any other value
        // leaves the colors as they were.
        switch (selectedSex) {
            case "0":
                // 选中第一项
                timeSortText.setTextColor(Color.parseColor("#ff4d75")); // 高亮颜色
                distanceSortText.setTextColor(Color.parseColor("#333333")); // 默认颜色
                unlimitedText.setTextColor(Color.parseColor("#333333")); // 默认颜色
                break;
            case "1":
                // 选中第二项
                timeSortText.setTextColor(Color.parseColor("#333333")); // 默认颜色
                distanceSortText.setTextColor(Color.parseColor("#ff4d75")); // 高亮颜色
                unlimitedText.setTextColor(Color.parseColor("#333333")); // 默认颜色
                break;
            case "2":
                // 选中不限
                timeSortText.setTextColor(Color.parseColor("#333333")); // 默认颜色
                distanceSortText.setTextColor(Color.parseColor("#333333")); // 默认颜色
                unlimitedText.setTextColor(Color.parseColor("#ff4d75")); // 高亮颜色
                break;
        }
    }

    /**
     * 关闭弹窗
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * 判断弹窗是否正在显示
     */
    public boolean isShowing() {
        return popupWindow.isShowing();
    }
}
