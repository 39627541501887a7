/*
 * Lays out Lable2 items, each with an icon and text, in rows that wrap like text, using the same
 * measure and layout flow as LineBreakLayout. onMeasure stores the width and counts rows; onLayout
 * places children against that stored width. Each setLables_ method rebuilds the children from its
 * own item layout, loading icons through GlideImageLoader. setLables_add shows the shared
 * AppState.selectedLabels, and its click handler removes a label from both lists and the view and
 * then posts an EventBus event.
 */
package com.belbetro.jianduixiang.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.Lable2;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.LogUtil;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LineBreakLayout_Lable2 extends ViewGroup {

    /**
     * Shares its log tag with LineBreakLayout, so both classes' width logs appear under one tag.
     */
    private static final String TAG = "LineBreakLayout";

    private int horizontalSpacing;//水平间隔
    private int verticalSpacing;//竖直间隔
    int width;//宽度
    int rowCount;// 行数
    /**
     * Holds the current Lable2 items; in the add mode removeLabel also deletes from it.
     */
    private List<Lable2> labels;

    public LineBreakLayout_Lable2(Context context) {
        this(context, null);
    }

    public LineBreakLayout_Lable2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineBreakLayout_Lable2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads the same styleable as LineBreakLayout with the same 10-pixel defaults, so one pair
        // of XML attributes sets the gaps for both classes.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.LineBreakLayout);
        horizontalSpacing = obtainStyledAttributes.getDimensionPixelSize(0, 10);
        verticalSpacing = obtainStyledAttributes.getDimensionPixelSize(1, 10);
        obtainStyledAttributes.recycle();
    }

    /**
     * Rows from the last measure pass; the value stays unchanged when a pass skips counting.
     */
    public int getrow() {
        return rowCount;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childrenCount = getChildCount();
        int currLeft = 0;
        int row = 0;
        // Same flow as LineBreakLayout.onLayout: left to right with horizontalSpacing gaps,
        // wrapping to x = 0 when the right edge would pass the measured width. Each row's pitch is
        // the child's height plus verticalSpacing.
        for (int index = 0; index < childrenCount; index++) {
            View child = getChildAt(index);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            currLeft += childWidth;
            int currTop = verticalSpacing + childHeight;
            int tempTop = childHeight + currTop * row;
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
        measureChildren(widthMeasureSpec, heightMeasureSpec);//度量孩子
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);//得到宽度
        Log.i(TAG, "width=" + width);
        // Height assumes every row is as tall as the first child: 3 rows of 40 with gaps of 10
        // give 140.
        if (mode != MeasureSpec.EXACTLY) {//高度不是精确值时
            int childrenCount = getChildCount();
            height = 0;
            if (childrenCount > 0) {
                rowCount = 1;//先设置为一行
                int currRowWidth = width;
                for (int index = 0; index < childrenCount; index++) {
                    int childWidth = getChildAt(index).getMeasuredWidth();
                    // With width 300, spacing 10 and widths 100, 120, 90, 190 and then 60 remain,
                    // and 60 < 90 starts a second row.
                    if (currRowWidth < childWidth) {
                        rowCount++;
                        currRowWidth = width;
                    }
                    currRowWidth -= (childWidth + horizontalSpacing);
                }
                int childHeight = getChildAt(0).getMeasuredHeight();
                height = childHeight * rowCount + verticalSpacing * (rowCount - 1);
            }
        }
        // Under an exact height mode the spec height is kept and rowCount is not updated.
        setMeasuredDimension(width, height);
    }

    /**
     * 显示已添加的标签，点击可删除
     */
    public void setLables_add(Activity mActivity) {
        // The list is taken from the shared AppState.selectedLabels, not from a parameter, so it shows
        // whatever that state holds now.
        if (this.labels == null) this.labels = new ArrayList<>();
        else {
            // Only a refill removes the old children; the first call just creates the list.
            this.labels.clear();
            removeAllViews();
        }
        // Copies the shared list, so later edits to AppState.selectedLabels show only after this
        // method is called again.
        this.labels.addAll(AppState.selectedLabels);
        if (labels != null && labels.size() > 0) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            for (Lable2 label : labels) {
                // v is the whole inflated item; the click listener captures it, so a removal takes
                // out the full item and not just the tapped ll_item.
                View v = mInflater.inflate(R.layout.item_lable2_top, null);


                View ll_item = v.findViewById(R.id.ll_item);
                ImageView iv_tubiao = (ImageView) v.findViewById(R.id.iv_tubiao);
                TextView tv = (TextView) v.findViewById(R.id.tv_content);
                GlideImageLoader.getInstance().loadImageWithPlaceholder(mActivity, label.getImg(), iv_tubiao);
                tv.setText(label.getLabel());

                // 点击删除
                ll_item.setOnClickListener(view -> {
                    removeLabel(label, v, view);
                });
                addView(v);
            }
        }
    }

    /**
     * 移除某一个view
     */
    private void removeLabel(Lable2 label, View v, View view) {

        // The size check guards the removals only; the event below is posted on every click.
        if (labels.size() > 0) {
            // List.remove drops the first element equal to label under Lable2's equals, here and
            // in the shared selection, which keeps the two in step.
            labels.remove(label);
            AppState.selectedLabels.remove(label);
            // Removing the view requests a new measure and layout, so the remaining items reflow.
            removeView(v);
        }
        // Subscribers to the TAG_EDIT_NEWLABLE tag learn of the removal through this string event.
        EventBus.getDefault().post("删除", "TAG_EDIT_NEWLABLE");
    }

    /**
     * 首页兴趣标签
     */
    public void setLables_shouye(List<Lable2> labels) {
        // Text-only labels from item_lable2_shouye; the list must not be null, since addAll reads
        // it.
        if (this.labels == null) this.labels = new ArrayList<>();
        else {
            this.labels.clear();
            removeAllViews();
        }
        this.labels.addAll(labels);
        if (labels != null && labels.size() > 0) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            for (Lable2 label : labels) {
                View v = mInflater.inflate(R.layout.item_lable2_shouye, null);
                TextView tv = (TextView) v.findViewById(R.id.shouye_xingqu3);
                tv.setText(label.getLabel());
                addView(v);
            }
        }
    }

    /**
     * An icon plus text per label, with each image requested through GlideImageLoader using
     * mActivity.
     */
    public void setLables_biaozhun(Activity mActivity, List<Lable2> labels) {
        if (this.labels == null) this.labels = new ArrayList<>();
        else {
            this.labels.clear();
            removeAllViews();
        }
        this.labels.addAll(labels);
        if (labels != null && labels.size() > 0) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            for (Lable2 label : labels) {
                View v = mInflater.inflate(R.layout.item_lable2_biaozhun, null);
                ImageView iv_tubiao = (ImageView) v.findViewById(R.id.iv_tubiao);
                TextView tv = (TextView) v.findViewById(R.id.tv_content);
                GlideImageLoader.getInstance().loadImageWithPlaceholder(mActivity, label.getImg(), iv_tubiao);
                tv.setText(label.getLabel());
                addView(v);
            }
        }
    }

    /**
     * Uses the same item layout as setLables_biaozhun; a label whose id equals "1" gets the
     * highlighted background and text colour, and any other id gets the plain pair.
     */
    public void setLables_home2(Activity mActivity, List<Lable2> labels) {
        if (this.labels == null) this.labels = new ArrayList<>();
        else {
            this.labels.clear();
            removeAllViews();
        }
        this.labels.addAll(labels);
        if (labels != null && labels.size() > 0) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            for (Lable2 label : labels) {
                View v = mInflater.inflate(R.layout.item_lable2_biaozhun, null);
                View ll_item = v.findViewById(R.id.ll_item);
                ImageView iv_tubiao = (ImageView) v.findViewById(R.id.iv_tubiao);
                TextView tv = (TextView) v.findViewById(R.id.tv_content);
                GlideImageLoader.getInstance().loadImageWithPlaceholder(mActivity, label.getImg(), iv_tubiao);
                // Appending "" turns a null label into the text "null" instead of failing.
                tv.setText(label.getLabel() + "");
                // getId() must not be null here, since equals is called on it.
                if (label.getId().equals("1")) {
                    ll_item.setBackgroundResource(R.drawable.shape_self_dubai1);
                    tv.setTextColor(Color.parseColor("#ff4d75"));
                } else {
                    ll_item.setBackgroundResource(R.drawable.shape_self_dubai2);
                    tv.setTextColor(Color.parseColor("#333333"));
                }
                addView(v);
            }
        }
    }

    /**
     * Same as setLables_biaozhun, but inflates item_lable2_fujin.
     */
    public void setLables_fujin(Activity mActivity, List<Lable2> labels) {
        if (this.labels == null) this.labels = new ArrayList<>();
        else {
            this.labels.clear();
            removeAllViews();
        }
        this.labels.addAll(labels);
        if (labels != null && labels.size() > 0) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            for (Lable2 label : labels) {
                View v = mInflater.inflate(R.layout.item_lable2_fujin, null);
                ImageView iv_tubiao = (ImageView) v.findViewById(R.id.iv_tubiao);
                TextView tv = (TextView) v.findViewById(R.id.tv_content);
                GlideImageLoader.getInstance().loadImageWithPlaceholder(mActivity, label.getImg(), iv_tubiao);
                tv.setText(label.getLabel());
                addView(v);
            }
        }
    }

    /**
     * Builds the same highlighted items as setLables_home2, keyed on id "1".
     */
    public void setLables_self(Activity mActivity, List<Lable2> labels, String labels_selected) {
        if (this.labels == null) this.labels = new ArrayList<>();
        else {
            this.labels.clear();
            removeAllViews();
        }
        this.labels.addAll(labels);
        if (labels != null && labels.size() > 0) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            for (Lable2 label : labels) {
                View v = mInflater.inflate(R.layout.item_lable2_biaozhun, null);
                View ll_item = v.findViewById(R.id.ll_item);
                ImageView iv_tubiao = (ImageView) v.findViewById(R.id.iv_tubiao);
                TextView tv = (TextView) v.findViewById(R.id.tv_content);
                GlideImageLoader.getInstance().loadImageWithPlaceholder(mActivity, label.getImg(), iv_tubiao);
                tv.setText(label.getLabel() + "");
                if (label.getId().equals("1")) {
                    ll_item.setBackgroundResource(R.drawable.shape_self_dubai1);
                    tv.setTextColor(Color.parseColor("#ff4d75"));
                } else {
                    ll_item.setBackgroundResource(R.drawable.shape_self_dubai2);
                    tv.setTextColor(Color.parseColor("#333333"));
                }
                addView(v);
            }
        }
    }

    /**
     * Icon and text from item_lable_zhenghun; each label's toString is logged before its text is
     * set.
     */
    public void setLables_zhenghun(Activity mActivity, List<Lable2> labels) {
        if (this.labels == null) this.labels = new ArrayList<>();
        else {
            this.labels.clear();
            removeAllViews();
        }
        this.labels.addAll(labels);
        if (labels != null && labels.size() > 0) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            for (Lable2 label : labels) {
                View v = mInflater.inflate(R.layout.item_lable_zhenghun, null);
                ImageView iv_tubiao = (ImageView) v.findViewById(R.id.iv_tubiao);
                TextView tv = (TextView) v.findViewById(R.id.tv_content);
                GlideImageLoader.getInstance().loadImageWithPlaceholder(mActivity, label.getImg(), iv_tubiao);
                LogUtil.logDebug("lable", "lable=" + label.toString());
                tv.setText(label.getLabel());
                addView(v);
            }
        }
    }
}
