/*
 * Shows tappable tag options for one profile field, chosen by the "from" extra, and returns the
 * picked tags as one comma-joined string. onCreate turns the field's ResourceKV into a list of
 * Option entries and seeds selectedTags from the incoming "data" extra. The first time the window
 * gains focus, onWindowFocusChanged measures each option's text and flows the tags into horizontal
 * LinearLayout rows inside container, adding section header rows for some sources. Each tag's
 * click handler toggles that tag in selectedTags and posts the whole list on EventBus. Back
 * navigation hands the list back through finishWithResult.
 */
package com.belbetro.jianduixiang.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.BaseActivity;
import com.belbetro.jianduixiang.db.ResourceKV;
import com.belbetro.jianduixiang.entity.Option;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.util.LocationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 标签选择
 */
@ContentView(R.layout.activity_tag_choose)
public class Resource_TagChoose_Activity extends BaseActivity {

    /**
     * Used in pixels as the right margin after each tag, and also subtracted from the remaining
     * row width after each tag, so the fit test leaves room for the spacing.
     */
    final int horizontalGap = 20;
    /**
     * Top margin in pixels for every row after the first one built in onWindowFocusChanged.
     */
    final int verticalGap = 20;
    @ViewInject(R.id.container)
    private ViewGroup container;
    /**
     * Makes the row layout run only once, on the first focus gain; later focus changes would
     * otherwise add a second copy of every row.
     */
    private boolean pendingLayout = true;
    private List<Option> options = null;
    /**
     * Shared by onCreate (seeding), the tag click handlers (toggling) and finishWithResult
     * (returning). Entries are the display strings of the options.
     */
    List<String> selectedTags = new ArrayList<>();
    /**
     * Picks the ResourceKV in onCreate, turns on the two-tag cap for "f_career" and decides which
     * section headers are drawn.
     */
    String source = "";
    String title;


    /**
     * Inflates one tag view, styles it as selected if its text already occurs in selectedTags,
     * wires its toggle handler and appends it to the row. Any exception is swallowed, so that tag
     * is simply left out.
     */
    private void addTagView(LayoutInflater inflater, ViewGroup row, ViewGroup.LayoutParams params, String tag) {
        try {
            final TextView textView = (TextView) inflater.inflate(R.layout.item_textview, null);
            textView.setText(tag);
            String tagName = tag;
            // Tests the text against the list's string form, e.g. "[a, b]", rather than against
            // each entry.
            if (selectedTags.toString().contains(tagName)) {
                textView.setBackgroundResource(R.drawable.btn_default_bg_hope);
                textView.setTextColor(Color.parseColor("#e95376"));
            }
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = textView.getText().toString();
                    Boolean isContained = false;
                    // A tag that is already selected is removed and restyled as unselected.
                    // isContained stops it from being added again below.
                    for (int i = 0; i < selectedTags.size(); i++) {
                        if (tag.equals(selectedTags.get(i))) {
                            isContained = true;
                            selectedTags.remove(i);
                            textView.setBackgroundResource(R.drawable.btn_default_bg_hope2);
                            textView.setTextColor(getResources().getColor(R.color.text5));
                            break;
                        }

                    }
                    // The cap is checked after any removal. For "f_career" with [A, B], tapping C
                    // shows the toast and adds nothing. Tapping A removes it, leaving size 1, and
                    // it is not re-added because isContained is true.
                    if (selectedTags.size() >= 2 && source.equals("f_career")) {
                        ToastUtil.show(Resource_TagChoose_Activity.this, "最多只能选两项");
                    } else if (!isContained) {
                        textView.setBackgroundResource(R.drawable.btn_default_bg_hope);
                        textView.setTextColor(Color.parseColor("#e95376"));
                        selectedTags.add(tag);
                    }
                    // Posts on every tap, even when the cap blocked the change, so "refresh_tag"
                    // subscribers always get the current list.
                    EventBus.getDefault().post(selectedTags, "refresh_tag");
                }
            });
            row.addView(textView, params);
        } catch (Exception e) {

        }
    }

    /**
     * Replaces the last child's layout params with plain wrap_content ones, removing its
     * horizontalGap right margin so a row does not end with a trailing gap. On an empty row
     * getChildAt(-1) returns null, and the resulting exception is swallowed.
     */
    private void wrapLastTag(ViewGroup row) {
        try {
            TextView textview = (TextView) row.getChildAt(row.getChildCount() - 1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textview.setLayoutParams(params);
        } catch (Exception e) {

        }

    }

    /**
     * Created fresh for each header. It starts from the caller's current row, and the caller reads
     * the new current row and reset width back through the getters after addHeader.
     */
    private class TagRowBuilder {
        private int totalWidth;
        private int availableWidth;
        private LinearLayout.LayoutParams headerParams;
        private LinearLayout.LayoutParams rowParams;
        private LayoutInflater inflater;
        private LinearLayout currentRow;

        public TagRowBuilder(int totalWidth, LayoutInflater inflator,
                             LinearLayout.LayoutParams headerParams, LinearLayout currentRow,
                             LinearLayout.LayoutParams rowParams) {
            this.totalWidth = totalWidth;
            this.inflater = inflator;
            this.headerParams = headerParams;
            this.currentRow = currentRow;
            this.rowParams = rowParams;

        }

        public LinearLayout getCurrentRow() {
            return currentRow;
        }

        public int getAvailableWidth() {
            return availableWidth;
        }

        /**
         * Closes the current row, adds a row holding only the header text, then opens and attaches
         * an empty row for the tags that follow. Both new rows use rowParams, so each gets the
         * verticalGap top margin.
         */
        public TagRowBuilder addHeader(String header) {
            wrapLastTag(currentRow);
            currentRow = new LinearLayout(Resource_TagChoose_Activity.this);
            currentRow.setLayoutParams(rowParams);
            currentRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView textView = (TextView) inflater.inflate(
                    R.layout.item_textviewheader, null);
            textView.setText(header);
            currentRow.addView(textView, headerParams);
            container.addView(currentRow);
            // The header was added with the tag params, so this strips its right margin the same
            // way as for a last tag.
            wrapLastTag(currentRow);
            // Row
            currentRow = new LinearLayout(Resource_TagChoose_Activity.this);
            currentRow.setLayoutParams(rowParams);
            currentRow.setOrientation(LinearLayout.HORIZONTAL);
            container.addView(currentRow);
            // The new tag row starts with the full usable width.
            availableWidth = totalWidth;
            return this;
        }
    }

    /**
     * Returns the selection joined by ", " with the list brackets removed, e.g. [a, b] becomes "a,
     * b". On the way back in, onCreate splits on "," and drops the spaces around it.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("data", selectedTags.toString().replace("[", "").replace("]", ""));
        setResult(Activity.RESULT_OK, intent);
        finishActivity();
    }

    /**
     * Hardware back and the title bar back button both return the current selection, never a
     * cancel.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "我的标签";
        ResourceKV resourceKV = null;
        source = getIntent().getStringExtra("from");
        // Each "f_" source reuses the option set of its plain counterpart, e.g. "f_career" and
        // "career" both load "career". An unknown source leaves resourceKV null, so no options or
        // preselection are loaded.
        switch (source) {
            case "stature"://身高
                resourceKV = LocationUtil.findResourceKV("stature");
                break;
            case "f_stature"://择偶身高
                resourceKV = LocationUtil.findResourceKV("stature");
                break;
            case "career"://职业
                resourceKV = LocationUtil.findResourceKV("career");
                break;
            case "f_career"://择偶职业
                resourceKV = LocationUtil.findResourceKV("career");
                break;
            case "marital_status"://婚姻状况
                resourceKV = LocationUtil.findResourceKV("marital_status");
                break;
            case "f_marital_status"://择偶婚姻状况
                resourceKV = LocationUtil.findResourceKV("marital_status");
                break;
            case "f_industry"://择偶从事行业
                resourceKV = LocationUtil.findResourceKV("industry");
                break;
            case "f_degree"://择偶学历
                resourceKV = LocationUtil.findResourceKV("degree");
                break;
            case "f_house"://择偶房产
                resourceKV = LocationUtil.findResourceKV("house");
                break;
            case "f_car"://择偶汽车
                resourceKV = LocationUtil.findResourceKV("car");
                break;
            case "lifeta"://个性标签
                resourceKV = LocationUtil.findResourceKV("life_situation");
                break;
            case "xingqu"://兴趣爱好
                resourceKV = LocationUtil.findResourceKV("interest");
                break;
            case "f_hopeta"://希望对方
                resourceKV = LocationUtil.findResourceKV("f_hopeta");
                title = "希望对方";
                break;
        }
        titleView.setText(title);
        if (resourceKV != null) {
            // For "number", each numlist entry s becomes an Option with k = s and v = s followed
            // by the unit, so the tag shows the value with its unit. Other types leave options
            // null.
            switch (resourceKV.getType()) {
                case "select":
                    options = resourceKV.getOption();
                    break;
                case "number":
                    List<Option> datas = new ArrayList<>();
                    for (String s : resourceKV.getNumlist()) {
                        Option option = new Option();
                        option.setV(s + resourceKV.getUnit());
                        option.setK(s);
                        datas.add(option);
                    }
                    options = datas;
                    break;
            }
            //解析传过来的数据
            if (getIntent().hasExtra("data")) {
                String tags = getIntent().getStringExtra("data");
                if (!tags.equals("")) {
                    String[] arrStr = tags.split("\\s*,\\s*");
                    selectedTags.addAll(Arrays.asList(arrStr));
                }
            }
        }
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        initData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The container's measured width is read here, after the first layout pass, when it is
        // known.
        if (hasFocus && pendingLayout) {
            pendingLayout = false;
            // Usable width for one row: the measured width minus left and right padding.
            int totalWidth = container.getMeasuredWidth() - container.getPaddingRight() - container.getPaddingLeft();
            LayoutInflater inflater = getLayoutInflater();
            Paint paint = new Paint();
            TextView textView = (TextView) inflater.inflate(R.layout.item_textview, null);
            // Sample tag view used only to read the text size and horizontal padding that every
            // real tag will have. Each tag's width is estimated as the measured text width plus
            // this padding.
            int buttonPadding = textView.getCompoundPaddingLeft() + textView.getCompoundPaddingRight();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, horizontalGap, 0);
            paint.setTextSize(textView.getTextSize());
            // This first row has no top margin. Later rows use rowParams with verticalGap.
            LinearLayout currentRow = new LinearLayout(Resource_TagChoose_Activity.this);
            currentRow.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            currentRow.setOrientation(LinearLayout.HORIZONTAL);
            container.addView(currentRow);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowParams.setMargins(0, verticalGap, 0, 0);
            // With no options, only the empty first row is added.
            if (options != null) {

                int availableWidth = totalWidth;
                boolean selfDescHeaderDrawed = false;
                boolean selfCharacterHeaderDrawed = false;
                boolean selfInterestHeaderDrawed = false;
                for (int i = 0; i < options.size(); i++) {
                    String title = options.get(i).getV();
                    float totalSize = (paint.measureText(title) + buttonPadding);
                    // Headers are checked before the fit test, so a header row always comes right
                    // before the option that opens its section. The opening header is drawn once,
                    // before the first option.
                    if (source.equals("lifeta") && !selfDescHeaderDrawed) {
                        TagRowBuilder builder = new TagRowBuilder(totalWidth, inflater, params, currentRow, rowParams).addHeader("自我描述");
                        currentRow = builder.getCurrentRow();
                        availableWidth = builder.getAvailableWidth();
                        selfDescHeaderDrawed = true;
                    }

                    if (source.equals("lifeta") && !selfCharacterHeaderDrawed && title.equals("文文静静")) {
                        TagRowBuilder builder = new TagRowBuilder(totalWidth, inflater, params, currentRow, rowParams).addHeader("性格标签");
                        currentRow = builder.getCurrentRow();
                        availableWidth = builder.getAvailableWidth();
                        selfCharacterHeaderDrawed = true;
                    }
                    if (source.equals("lifeta") && !selfInterestHeaderDrawed && title.equals("听音乐")) {
                        TagRowBuilder builder = new TagRowBuilder(totalWidth, inflater, params, currentRow, rowParams).addHeader("兴趣爱好");
                        currentRow = builder.getCurrentRow();
                        availableWidth = builder.getAvailableWidth();
                        selfInterestHeaderDrawed = true;
                    }

                    if (source.equals("hopeta") && !selfDescHeaderDrawed) {
                        TagRowBuilder builder = new TagRowBuilder(totalWidth, inflater, params, currentRow, rowParams).addHeader("TA的描述");
                        currentRow = builder.getCurrentRow();
                        availableWidth = builder.getAvailableWidth();
                        selfDescHeaderDrawed = true;
                    }

                    if (source.equals("hopeta") && !selfCharacterHeaderDrawed && title.equals("文文静静")) {
                        TagRowBuilder builder = new TagRowBuilder(totalWidth, inflater, params, currentRow, rowParams).addHeader("TA的性格");
                        currentRow = builder.getCurrentRow();
                        availableWidth = builder.getAvailableWidth();
                        selfCharacterHeaderDrawed = true;
                    }
                    if (source.equals("hopeta") && !selfInterestHeaderDrawed && title.equals("听音乐")) {
                        TagRowBuilder builder = new TagRowBuilder(totalWidth, inflater, params, currentRow, rowParams).addHeader("TA的兴趣爱好");
                        currentRow = builder.getCurrentRow();
                        availableWidth = builder.getAvailableWidth();
                        selfInterestHeaderDrawed = true;
                    }

                    // Strictly greater: a tag that would exactly fill the remaining width moves to
                    // a new row.
                    if (availableWidth > totalSize) {
                        addTagView(inflater, currentRow, params, title);
                    } else {
                        // A tag wider than totalWidth still gets its own new row. availableWidth
                        // then goes negative, so the next tag wraps too.
                        wrapLastTag(currentRow);
                        currentRow = new LinearLayout(Resource_TagChoose_Activity.this);
                        currentRow.setLayoutParams(rowParams);
                        currentRow.setOrientation(LinearLayout.HORIZONTAL);
                        addTagView(inflater, currentRow, params, title);
                        container.addView(currentRow);
                        availableWidth = totalWidth;
                    }
                    // The + 0.5f rounds before truncating. With 1000 px available and a 180.4 px
                    // tag: (int)(819.6 + 0.5) = 820, minus 20 gives 800 for the next tag.
                    availableWidth = (int) (availableWidth - totalSize + 0.5f) - horizontalGap;
                }

            }
            // The final row never goes through the wrap branch, so its last tag's margin is
            // stripped here.
            wrapLastTag(currentRow);
        }
    }
}
