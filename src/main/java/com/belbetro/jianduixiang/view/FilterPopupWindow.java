/*
 * Wraps a full-width PopupWindow that lists option labels under an anchor view, with an optional
 * no-limit button below the list. The page fills the list with setOptions, opens it with showAt
 * and closes it with close, and receives clicks and dismissal through the listeners it sets.
 */
package com.belbetro.jianduixiang.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.Option;

import java.util.ArrayList;

/**
 * 筛选条下方弹出的选项列表：点某一项回调 setItemClickListener（position 为选项下标）；
 * setCustomVisible(true) 时列表下方显示“不限”按钮（R.id.text_no），点击回调 setButtonClickListener。
 */
public class FilterPopupWindow {

    private final PopupWindow popupWindow;
    private final ListView listView;
    private final View noLimitButton;
    private final ArrayAdapter<String> adapter;

    public FilterPopupWindow(Activity activity) {
        // Inflated without a parent because the PopupWindow supplies the window for the content.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_filter, null);
        listView = contentView.findViewById(R.id.lv_filter);
        noLimitButton = contentView.findViewById(R.id.text_no);
        // The adapter starts empty, and each label is written into tv_filter inside
        // item_pop_filter.
        adapter = new ArrayAdapter<>(activity, R.layout.item_pop_filter, R.id.tv_filter, new ArrayList<String>());
        listView.setAdapter(adapter);
        // Spans the full width and is as tall as the list needs.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 有背景时点外面和返回键可以关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        noLimitButton.setOnClickListener(listener);
    }

    public void setOptions(ArrayList<Option> options) {
        // The adapter is cleared and refilled in option order, so an item-click position equals
        // the index into the list passed here. A null list throws at the loop.
        adapter.clear();
        for (Option option : options) {
            adapter.add(option.getV());
        }
        adapter.notifyDataSetChanged();
    }

    public void setCustomVisible(boolean visible) {
        noLimitButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showAt(View anchor) {
        // Opens directly below the anchor.
        popupWindow.showAsDropDown(anchor);
    }

    public void close() {
        // Dismissing also fires the listener registered through setDismissListener.
        popupWindow.dismiss();
    }
}
