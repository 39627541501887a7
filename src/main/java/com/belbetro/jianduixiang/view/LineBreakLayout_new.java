/*
 * Adds label text views to the line-breaking layout.
 */
package com.belbetro.jianduixiang.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;

/**
 * 寻缘卡上的标签行，排版同 LineBreakLayout（放不下就换行）。
 */
public class LineBreakLayout_new extends LineBreakLayout {

    public LineBreakLayout_new(Context context) {
        super(context);
    }

    public LineBreakLayout_new(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineBreakLayout_new(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 每个标签一个 item_lable_fujin 文字块，追加在已有子 View 后面。
     * 调用方重新绑定前自己 removeAllViews。
     */
    public void setLables_xyk(Activity activity, String[] labels) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (String label : labels) {
            // Inflated with no parent, so addView gives each label this layout's default layout
            // params. A null array throws, and an empty array adds nothing.
            TextView tv = (TextView) inflater.inflate(R.layout.item_lable_fujin, null);
            tv.setText(label);
            addView(tv);
        }
    }
}
