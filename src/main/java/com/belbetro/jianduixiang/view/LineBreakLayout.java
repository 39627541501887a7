/*
 * Lays out child views in rows that wrap like text, and fills itself with label views built from
 * lists of strings. onMeasure measures every child, stores the available width in the width field
 * and, when the height is not fixed, counts rows to size itself. onLayout then walks the children
 * in order and places them against that stored width, so layout depends on a prior measure pass.
 * Each setLables_ method replaces the label list and the child views with a new set inflated from
 * its own item layout.
 */
package com.belbetro.jianduixiang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.utils.SingleCallback;

import java.util.ArrayList;
import java.util.List;

public class LineBreakLayout extends ViewGroup {

    private static final String TAG = "LineBreakLayout";

    private int horizontalSpacing;//水平间隔
    private int verticalSpacing;//竖直间隔
    /**
     * Set from the width spec in each onMeasure and read by onLayout as the wrap limit.
     */
    int width;//宽度
    /**
     * Written only when onMeasure runs with children and a non-exact height; otherwise it keeps
     * its last value, which getrow then returns.
     */
    int rowCount;// 行数
    private List<String> labels;

    public LineBreakLayout(Context context) {
        this(context, null);
    }

    public LineBreakLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineBreakLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.LineBreakLayout);
        // Indexes 0 and 1 of the LineBreakLayout styleable give the horizontal and vertical gaps;
        // an absent attribute falls back to 10 raw pixels, not 10 dp.
        horizontalSpacing = obtainStyledAttributes.getDimensionPixelSize(0, 10);
        verticalSpacing = obtainStyledAttributes.getDimensionPixelSize(1, 10);
        obtainStyledAttributes.recycle();
    }

    public int getrow() {
        return rowCount;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childrenCount = getChildCount();
        int currLeft = 0;
        int row = 0;
        // Places children left to right, each one horizontalSpacing after the previous; a child
        // whose right edge would pass width starts a new row at x = 0. With width 300, spacing 10
        // and widths 100, 120, 90, the first spans 0–100 and the second 110–230; the third would
        // end at 330, so it moves to row 1 and spans 0–90.
        for (int index = 0; index < childrenCount; index++) {
            View child = getChildAt(index);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            currLeft += childWidth;
            // Row pitch is this child's own height plus verticalSpacing, so tempTop is the bottom
            // edge of row number row: with height 40 and spacing 10, row 1 has its top at 50 and
            // its bottom at 90.
            int currTop = verticalSpacing + childHeight;
            int tempTop = childHeight + currTop * row;
            // Same wrap test as onMeasure. A child wider than width is pushed to the next row even
            // when it comes first, leaving row 0 empty, and it overflows the right edge.
            if (currLeft > width) {
                row++;
                currLeft = childWidth;
                tempTop = childHeight + currTop * row;
            }
            child.layout(currLeft - childWidth, tempTop - childHeight, currLeft, tempTop);
            currLeft += horizontalSpacing;

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children must be measured first, because the row count below and onLayout both read
        // their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);//度量孩子
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);//得到宽度
        Log.i(TAG, "width=" + width);
        if (mode != MeasureSpec.EXACTLY) {//高度不是精确值时
            int childrenCount = getChildCount();
            height = 0;
            if (childrenCount > 0) {
                rowCount = 1;//先设置为一行
                int currRowWidth = width;
                for (int index = 0; index < childrenCount; index++) {
                    int childWidth = getChildAt(index).getMeasuredWidth();
                    // Wraps when what is left of the row cannot hold this child; the subtraction
                    // below charges its width plus one gap. With 300 and widths 100, 120, 90, 190
                    // and then 60 remain, and 60 < 90, so rowCount becomes 2.
                    if (currRowWidth < childWidth) {
                        rowCount++;
                        currRowWidth = width;
                    }
                    currRowWidth -= (childWidth + horizontalSpacing);
                }
                int childHeight = getChildAt(0).getMeasuredHeight();
                // Every row is taken to be as tall as the first child: 2 rows of 40 with a gap of
                // 10 give 90.
                height = childHeight * rowCount + verticalSpacing * (rowCount - 1);
            }
        }
        setMeasuredDimension(width, height);
    }

    public void setLables_fujin(List<String> labels) {
        // Only a refill clears the list and removes all children; the first call just creates the
        // list, so any children already present stay.
        if (this.labels == null) this.labels = new ArrayList<>();
        else {
            this.labels.clear();
            removeAllViews();
        }
        this.labels.addAll(labels);
        if (labels != null && labels.size() > 0) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            for (String label : labels) {
                // Inflating with no parent drops the item root's XML layout params, so addView
                // gives it the ViewGroup default of wrap content both ways.
                TextView tv = (TextView) mInflater.inflate(R.layout.item_lable_fujin, null);
                tv.setText(label);
                addView(tv);
            }
        }
    }

    public void setLables_mine(List<String> labels) {
        if (this.labels == null) this.labels = new ArrayList<>();
        else {
            this.labels.clear();
            removeAllViews();
        }
        this.labels.addAll(labels);
        if (labels != null && labels.size() > 0) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            for (String label : labels) {
                View v = mInflater.inflate(R.layout.item_lable_mine, null);
                TextView tv = (TextView) v.findViewById(R.id.tv_title);
                tv.setText(label);
                addView(v);
            }
        }
    }

    public void setLables_shequ2(List<String> labels) {
        if (this.labels == null) this.labels = new ArrayList<>();
        else {
            this.labels.clear();
            removeAllViews();
        }
        this.labels.addAll(labels);
        if (labels != null && labels.size() > 0) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            for (String label : labels) {
                View view = mInflater.inflate(R.layout.item_lable_zhongcao, null);
                view.findViewById(R.id.ll_item);
                TextView tv = view.findViewById(R.id.tv_content);
                // Each label is wrapped in hash marks, so "abc" shows as "#abc#".
                tv.setText("#" + label + "#");
                addView(view);
            }
        }
    }

    public void setLables_edit_biaoqian(List<String> labels, String label_selected, LinearLayout.LayoutParams params, final SingleCallback<String> singleCallback) {
        if (this.labels == null) this.labels = new ArrayList<>();
        else {
            this.labels.clear();
            removeAllViews();
        }
        this.labels.addAll(labels);
        if (labels != null && labels.size() > 0) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            for (final String label : labels) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_lable_edit, null);
                tv.setText(label);
                tv.setLayoutParams(params);
                // A null label_selected highlights nothing; each label itself must be non-null,
                // since equals is called on it.
                if (label.equals(label_selected)){
                    tv.setBackgroundResource(R.drawable.shape_edit_lable2);
                    tv.setTextColor(Color.parseColor("#ff4d75"));
                }else {
                    tv.setBackgroundResource(R.drawable.shape_edit_lable1);
                    tv.setTextColor(Color.parseColor("#333333"));
                }
                tv.setOnClickListener(view -> {
                    notifyLabelClick(singleCallback, label, view);
                });
                addView(tv);
            }
        }
    }

    /**
     * Forwards the clicked label to singleCallback, which must be non-null by the time a click
     * arrives.
     */
    private static void notifyLabelClick(SingleCallback<String> singleCallback, String label, View view) {
        singleCallback.onResult(label);
    }

    public void setLables_self_ziliao(List<String> labels) {
        if (this.labels == null) this.labels = new ArrayList<>();
        else {
            this.labels.clear();
            removeAllViews();
        }
        this.labels.addAll(labels);
        if (labels != null && labels.size() > 0) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            for (String label : labels) {
                View v = mInflater.inflate(R.layout.item_lable_self_ziliao, null);
                TextView tv = (TextView) v.findViewById(R.id.tv_title);
                tv.setText(label);
                addView(v);
            }
        }
    }

}
