/*
 * Edits a set of labels held in AppState.selectedLabels, in one of two modes chosen by the "title"
 * extra. "标签" mode shows a category list whose callback swaps AppState.labelList for the grid; the
 * other mode uses a single list taken from the intent. Changes arrive as EventBus posts tagged
 * TAG_EDIT_NEWLABLE, which refresh the counter, the empty state and the chip layout. When the
 * screen is destroyed, the selection is posted back under TAG_EDIT_ADDLABLE, named "标签" or "偏爱".
 */
package com.belbetro.jianduixiang.activity.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.putong.LabelCategoryAdapter;
import com.belbetro.jianduixiang.adapter.putong.LabelAdapter;
import com.belbetro.jianduixiang.entity.Lable1;
import com.belbetro.jianduixiang.entity.Lable2;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.view.LineBreakLayout_Lable2;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_edit_lable)
public class Mine_Edit_LableActivity extends BaseActivity {

    @ViewInject(R.id.tv_num)
    private TextView tv_num;
    @ViewInject(R.id.ll_biaoqian)
    private LineBreakLayout_Lable2 ll_biaoqian;
    @ViewInject(R.id.tv_nodata)
    private TextView tv_nodata;
    @ViewInject(R.id.list_tab)
    private ListView list_tab;
    @ViewInject(R.id.grid_list)
    private GridView grid_list;
    LabelAdapter adapter1;
    /**
     * Replaced only in label mode with the intent's category list, whose first entry seeds the
     * grid.
     */
    ArrayList<Lable1> lables1 = new ArrayList();
    @Event(value = {2131296772})
    private void onBackClicked(View view){
        exitWithAnimation();
    }


    /**
     * A "删除" post redraws the grid so removed labels lose their selected look; shuxinshuzhi then
     * updates the counter and chips.
     */
    @Subscriber(tag = "TAG_EDIT_NEWLABLE")        //推送最新数据
    private void loadData(String s) {
        if (AppState.selectedLabels.size() == 0) {
            ll_biaoqian.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
        } else {
            ll_biaoqian.setVisibility(View.VISIBLE);
            tv_nodata.setVisibility(View.GONE);
        }
        if (s.equals("删除")){
            adapter1.notifyDataSetChanged();
        }
        shuxinshuzhi(s);
    }

    /**
     * Colours only the count between the prefix and the suffix. In label mode with 3 selected, the
     * text is "选择符合你特质的标签（3/15） " and the span runs from the prefix length to the length minus the
     * suffix, covering "3".
     */
    private void shuxinshuzhi(String s){
        String text2;
        String text;
        String biaoqian = "" + AppState.selectedLabels.size();
        if (isBiaoqian){
            text2 = "选择符合你特质的标签（";
            text = "/15） ";
        }else {
            text2 = "TA的哪些特质会吸引你（";
            text = "/10） ";
        }

        SpannableString spannableString = new SpannableString(text2 + biaoqian + text);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4d75")), text2.length(), spannableString.length() - text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_num.setText(spannableString);
        if (AppState.selectedLabels.size() == 0) {
            ll_biaoqian.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
        } else {
            ll_biaoqian.setVisibility(View.VISIBLE);
            tv_nodata.setVisibility(View.GONE);
        }

        // Only this message rebuilds the chip layout; "删除" alone leaves the chips as they are.
        if (s.equals("新增或删除")) {
            ll_biaoqian.setLables_add(this);
        }
    }

    boolean isBiaoqian;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        setLightStatusBar(true);
        shezhiheader(findViewById(R.id.toolbar));
        String title = getIntent().getStringExtra("title");
        // equals is called on the extra, so the "title" extra must be present.
        isBiaoqian = title.equals("标签");
        if (isBiaoqian){
            lables1 = (ArrayList) getIntent().getSerializableExtra("list");
            // Needs at least one category; the first category's labels fill the grid until another
            // category is picked.
            AppState.labelList = lables1.get(0).getList();
            AppState.selectedLabels = userInfo.getLabel_v1();
            list_tab .setVisibility(View.VISIBLE);
            LabelCategoryAdapter adapter_a = new LabelCategoryAdapter(this, lables1, new SingleCallback<ArrayList<Lable2>>() {
                @Override
                public void onResult(ArrayList<Lable2> result) {
                    AppState.labelList = result;
                    adapter1.notifyDataSetChanged();
                }
            });
            list_tab.setAdapter(adapter_a);
            tv_nodata.setText("快来贴上你的专属标签，吸引命中注定的TA");
        }else {
            AppState.labelList = (ArrayList) getIntent().getSerializableExtra("list");
            AppState.selectedLabels = userInfo.getBias_v1();
            list_tab .setVisibility(View.GONE);
            tv_nodata.setText("设定你的理想标准，寻找那个对的人");
        }
        // Label mode uses a narrower 12dp left padding; the other mode uses 16dp.
        grid_list.setPadding(isBiaoqian ? dpToPx(12) : dpToPx(16) , 0, dpToPx(16), dpToPx(20));
        adapter1 = new LabelAdapter(this, isBiaoqian);
        grid_list.setAdapter(adapter1);
        // Builds the counter and chips from the selection seeded from userInfo.
        shuxinshuzhi("新增或删除");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The name sent with the selection tells receivers which of the two lists to update.
        if (isBiaoqian) {
            EventBus.getDefault().post(new Lable1("标签", AppState.selectedLabels), "TAG_EDIT_ADDLABLE");
        } else {
            EventBus.getDefault().post(new Lable1("偏爱", AppState.selectedLabels), "TAG_EDIT_ADDLABLE");
        }
    }
}
