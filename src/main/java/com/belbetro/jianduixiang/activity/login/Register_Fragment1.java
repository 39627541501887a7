/*
 * Builds a tappable age grid once the container has a measured width, then records the chosen age
 * for the registration form. onViewCreated lays out ages 18 to 70, four per row, with a bold range
 * heading before every second row, using addAgeTitle and addAgeItem. Tapping an age goes through
 * select_age, which writes the age and a derived partner age range into AppState.formValues and
 * posts on TAG_ZHUCEFANHUI.
 */
package com.belbetro.jianduixiang.activity.login;

import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseFragment;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.LogUtil;

import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_register1)
public class Register_Fragment1 extends BaseFragment {
    @ViewInject(R.id.ll_nianling)
    private LinearLayout ll_nianling;
    /**
     * Headings are consumed in order by addAgeTitle, each covering the eight ages in the two rows
     * below it; the layout stops after six headings, so 58-70岁 heads the last thirteen ages.
     */
    String[] title = new String[]{
            "18-25岁",
            "26-33岁",
            "34-41岁",
            "42-49岁",
            "50-57岁",
            "58-70岁",
            "58-70岁",
    };
    /**
     * The age box currently checked, or null; every click listener shares it so only one age in
     * the whole grid stays checked.
     */
    CheckBox selectedBox;

    @Override
    protected void loadData() {

    }

    /**
     * Stores the age as a string and derives f_age as a lower and upper bound joined by a comma,
     * normally five years either side: 30 gives 25岁,35岁.
     */
    private void select_age(final CheckBox item, final int texts) {
        selectedBox = item;
        LogUtil.logDebug("nianling", "texts=" + texts);

        AppState.formValues.put("age", texts + "");
        // The range is clamped near the ends: 20 gives 17岁,25岁; 58 gives 53岁,60岁; 70 gives min(65,
        // 60), so 60岁,60岁.
        if (texts <= 23) {
            AppState.formValues.put("f_age", "17岁," + (texts + 5) + "岁");
        } else if (texts >= 55) {
            AppState.formValues.put("f_age", Math.min(texts - 5, 60) + "岁,60岁");
        } else {
            AppState.formValues.put("f_age", (texts - 5) + "岁," + (texts + 5) + "岁");

        }
        // Posts the value 2 on the same tag that Register_Fragment2 posts 3 on once its page is
        // valid.
        EventBus.getDefault().post(2, "TAG_ZHUCEFANHUI");
    }

    private void addAgeItem(ViewGroup container, ViewGroup.LayoutParams params, final int texts) {
        final String text = texts + "岁";
        final CheckBox item = (CheckBox) activity.getLayoutInflater().inflate(R.layout.item_textview_content, null);
        item.setLayoutParams(params);
        item.setText(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A CheckBox toggles its own checked state before this listener runs, so the
                // tapped box is already checked and the handler only unchecks the previous one.
                // Tapping the checked box again unchecks it and clears selectedBox without calling
                // select_age.
                if (selectedBox != null) {
                    if (selectedBox == item) {
                        selectedBox.setChecked(false);
                        selectedBox = null;
                    } else {
                        selectedBox.setChecked(false);
                        select_age(item, texts);
                    }
                } else {
                    select_age(item, texts);
                }
            }
        });
        container.addView(item);
    }

    /**
     * Appends the heading at index Max and returns Max + 1, which the caller keeps as the index of
     * the next heading.
     */
    private int addAgeTitle(LinearLayout.LayoutParams params, int Max) {
        final TextView item = (TextView) activity.getLayoutInflater().inflate(R.layout.item_textview_title, null);
        item.setLayoutParams(params);
        {
            TextPaint paint = item.getPaint();
            paint.setFakeBoldText(true);
        }
        item.setText(title[Max]);
        LogUtil.logDebug("is_title", "lingling=" + title[Max]);
        ll_nianling.addView(item);
        Max += 1;
        return Max;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ll_nianling.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // getWidth() is zero before the first layout, hence the listener; removing it
                // first stops later layout passes, including those caused by the views added
                // below, from building the grid again.
                ll_nianling.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ll_nianling.setGravity(Gravity.CENTER_VERTICAL);
                int MaxWidth = ll_nianling.getWidth();
                // This is in pixels, not dp, and is each item's left margin. With a 1080 px
                // container, w_item is 1080 / 4 - 30 = 240, and four items take 4 × (240 + 30) =
                // 1080.
                int space = 30;
                //item的宽-左右的margin,means 每行有四列
                int w_item = MaxWidth / 4 - space;
                int margin_between_items = dpToPx(5);
                int margin_between_title_and_item = dpToPx(10);
                int margin_between_line = dpToPx(10);
                // Index 0 is for the first heading and index 1 for later headings, which get an
                // extra 20 dp top gap. Index 2 is the fixed-width age item, and index 3 a
                // full-width row with 5 dp above and below.
                LinearLayout.LayoutParams[] ps = new LinearLayout.LayoutParams[]{
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT),
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT),
                        new LinearLayout.LayoutParams(w_item, LinearLayout.LayoutParams.WRAP_CONTENT),
                        new LinearLayout.LayoutParams(MaxWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
                };
                ps[0].gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                ps[0].setMargins(0, 0, 0, margin_between_line);

                ps[1].gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                ps[1].setMargins(0, margin_between_title_and_item * 2, 0, margin_between_line);

                ps[2].setMargins(space, 0, 0, 0);
                ps[3].setMargins(0, margin_between_items, 0, margin_between_items);

                LinearLayout ll_current_line = new LinearLayout(activity);
                int title_count = addAgeTitle(ps[0], 0);
                // The loop runs fifty-three times, mapping i to ages 18 to 70. A row starts at
                // each multiple of four, so the last row (i = 52) holds only age 70.
                for (int i = 0; i <= 52; i++) {
                    int k = i % 4;
                    if (k == 0) {//做容器
                        int k_1 = i / 4 % 2;//每2行加一个标题{0,1,0,1...}
                        boolean add_title = k_1 == 0;
                        // Headings are added at i = 8, 16, 24, 32 and 40, raising title_count to
                        // 6. At i = 48 the cap stops another, so those rows stay under 58-70岁.
                        if (add_title) {
                            if (i > 4)//第一个标题已经加了
                                if (title_count < 6)//最多加6个标题
                                    title_count = addAgeTitle(ps[1], title_count);
                        }
                        ll_current_line = new LinearLayout(activity);
                        ll_current_line.setLayoutParams(ps[3]);
                        ll_current_line.setOrientation(LinearLayout.HORIZONTAL);
                        ll_current_line.setGravity(Gravity.LEFT);
                        addAgeItem(ll_current_line, ps[2], i + 18);
                        ll_nianling.addView(ll_current_line);
                    } else {//再容器中放item
                        addAgeItem(ll_current_line, ps[2], i + 18);
                    }
                }
            }
        });
    }
}
