/*
 * Shows a two-tab screen: one tab shows a full-width franchise image, the other shows a
 * four-column grid of cities above a list of entries for the chosen city. onCreate sizes the image
 * and the grid cells, then calls loadCityList. Its response fills list and sets selectedCity to
 * the first city, then posts message 1 so messageHandler rebuilds the grid. Building or clicking a
 * city cell calls showHunjieList with that city's getSj() data. fitListViewHeight then stretches
 * the ListView to the summed height of all its rows.
 */
package com.belbetro.jianduixiang.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.HunJieAdapter;
import com.belbetro.jianduixiang.entity.HunJie;
import com.belbetro.jianduixiang.entity.STD;
import com.belbetro.jianduixiang.utils.DensityUtils2;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_xianxia_shiti)
public class SheQu_STD_Activity extends BaseActivity {


    @ViewInject(R.id.jiamengshiti)
    private RadioGroup jiamengshiti;

    @ViewInject(R.id.jiameng)
    private RadioButton jiameng;

    @ViewInject(R.id.ll_shitidian)
    LinearLayout ll_shitidian;
    @ViewInject(R.id.ll_shiti_city)
    LinearLayout ll_shiti_city;
    @ViewInject(R.id.iv_zhaoshangjiameng)
    ImageView iv_zhaoshangjiameng;

    @ViewInject(R.id.recyclerview_hunjie)
    ListView recyclerview_hunjie;
    /**
     * Created on the first showHunjieList call and reused afterwards through setData.
     */
    HunJieAdapter hunJieAdapter;
    /**
     * Computed once in onCreate and shared by every city cell and row, so they must be set before
     * loadCityList can trigger fillCityGrid.
     */
    LinearLayout.LayoutParams itemParams, rowParams;
    int itemWidth, itemMargin = 0;
    /**
     * Name of the highlighted city; empty until the city list arrives, then set to its first entry
     * and changed by cell clicks.
     */
    String selectedCity = "";


    boolean cityLoaded = false;
    /**
     * Filled in place by loadCityList so messageHandler always reads the latest parsed cities.
     */
    ArrayList<STD> list = new ArrayList<STD>();
    /**
     * Cell currently drawn in the highlight colour; it is turned back to grey when a different
     * city is clicked.
     */
    TextView textView_selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("招商加盟");
        jiamengshiti.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.jiameng:
                        titleText.setText("招商加盟");
                        iv_zhaoshangjiameng.setVisibility(View.VISIBLE);
                        ll_shitidian.setVisibility(View.GONE);
                        break;
                    case R.id.shiti:
                        titleText.setText("线下实体店");
                        iv_zhaoshangjiameng.setVisibility(View.GONE);
                        ll_shitidian.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = (dm.widthPixels);
        // Keeps a 5:7 width-to-height ratio, e.g. a 1080 px wide screen gives a 1512 px tall
        // image.
        int height = width * 7 / 5;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        GlideImageLoader.getInstance().loadImageWithPlaceholder(this, "https://www.api-host.example/Public/img/zhaoshang2.png", iv_zhaoshangjiameng);
        iv_zhaoshangjiameng.setLayoutParams(lp);
        // This runs after the listener is attached, so any check change it causes goes through the
        // listener and applies the franchise-tab title and visibility.
        jiameng.setChecked(true);


        // Example: at 720 px width, cells are (720-80)/4 = 160 px with margin 5. At 1080 px they
        // are 1080/4-40 = 230 px with margin 10, so four cells plus margins fit in one row.
        if (dm.widthPixels < 900) {
            itemWidth = (dm.widthPixels - 80) / 4;
            itemMargin = 5;
        } else {
            itemWidth = (dm.widthPixels) / 4 - 40;
            itemMargin = 10;
        }


        itemParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemParams.gravity = Gravity.CENTER;
        itemParams.setMargins(itemMargin, 0, itemMargin, 0);
        rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(0, 20, 0, 0);
        loadCityList();
        enableSlideBack();
    }

    /**
     * 将城市填充到view中以网格形式显示
     */
    private void fillCityGrid(List<STD> dataList) {
        LinearLayout lineLayout = null;
        // Clears earlier rows so a repeat fill does not duplicate cities.
        ll_shiti_city.removeAllViews();
        lineLayout = new LinearLayout(SheQu_STD_Activity.this);
        lineLayout.setLayoutParams(rowParams);
        lineLayout.setOrientation(LinearLayout.HORIZONTAL);
        lineLayout.setGravity(Gravity.LEFT);
        ll_shiti_city.addView(lineLayout);
        for (int i = 0; i < dataList.size(); i++) {
            // Indices 0, 4, 8 and so on start a new row, e.g. six cities give rows holding indices
            // 0–3 and 4–5.
            if (i % 4 != 0) {
                addCityView(lineLayout, itemParams, dataList.get(i));
            } else {
                //每4个城市新建一行继续填充
                lineLayout = new LinearLayout(SheQu_STD_Activity.this);
                lineLayout.setLayoutParams(rowParams);
                lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                lineLayout.setGravity(Gravity.LEFT);
                addCityView(lineLayout, itemParams, dataList.get(i));
                ll_shiti_city.addView(lineLayout);
            }
        }
    }

    /**
     * 动态的向网格布局添加城市控件
     */
    private void addCityView(ViewGroup lineLayout, ViewGroup.LayoutParams params, STD std) {
        // An exception here, such as a null city name reaching equals, drops only this cell and
        // the grid goes on.
        try {
            final String city = std.getCity();
            // Inflated with no parent, so the shared layout params are set explicitly on the next
            // line.
            final TextView cityView = (TextView) getLayoutInflater().inflate(R.layout.item_textview3, null);
            cityView.setLayoutParams(params);
            cityView.setText(city);
            // When the grid is built, the cell matching selectedCity is highlighted and
            // remembered, and while cityLoaded is false its list is shown straight away.
            if (city.equals(selectedCity)) {
                cityView.setTextColor(Color.parseColor("#e95376"));
                textView_selected = cityView;
                if(!cityLoaded) {
                    showHunjieList(std.getSj());
                }
            }
            cityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String city = cityView.getText().toString();
                    cityView.setTextColor(Color.parseColor("#e95376"));
                    // Clicking the already selected city keeps the list as it is; only a new city
                    // swaps the highlight and reloads the list.
                    if (!city.equals(selectedCity)) {
                        selectedCity = city;
                        if (textView_selected != null) {
                            textView_selected.setTextColor(Color.parseColor("#696969"));
                        }
                        textView_selected = cityView;
                        showHunjieList(std.getSj());
                    }
                }
            });
            lineLayout.addView(cityView);
        } catch (Exception e) {

        }
    }

    private void loadCityList() {
        RequestParams params = new RequestParams();
        new HttpRequest(SheQu_STD_Activity.this, "http://www.api-host.example/api.php/tongcheng/city_list", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Only what == 0 is handled; any other result leaves the grid unchanged.
                if (msg.what == 0) {
                    String json_list = msg.getData().getString("data");
                    LogUtil.log("shitidian", "data liebiao=" + json_list);
                    // Skips parsing when the payload is null, the literal text "null", or empty.
                    if (json_list != null && !json_list.equals("null") && !json_list.equals("")) {
                        Gson gson = new Gson();
                        ArrayList<STD> list = gson.fromJson(json_list, new TypeToken<List<STD>>() {
                        }.getType());
                        SheQu_STD_Activity.this.list.clear();
                        SheQu_STD_Activity.this.list.addAll(list);
                        // With an empty list, selectedCity keeps its previous value and the grid
                        // is rebuilt empty.
                        if (!SheQu_STD_Activity.this.list.isEmpty()) {
                            selectedCity = SheQu_STD_Activity.this.list.get(0).getCity();
                        }
                        // The grid is built through messageHandler, which handles message 1,
                        // rather than inside this callback.
                        messageHandler.sendEmptyMessage(1);
                    }
                }
            }
        });
    }

    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    fillCityGrid(SheQu_STD_Activity.this.list);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    public void showHunjieList(ArrayList<HunJie> hunJieList) {
        if (hunJieAdapter == null) {
            hunJieAdapter = new HunJieAdapter(this, hunJieList);
            recyclerview_hunjie.setAdapter(hunJieAdapter);
        } else {
            hunJieAdapter.setData(hunJieList);
        }

        // Called after each data change so the height matches the new row count.
        fitListViewHeight(recyclerview_hunjie);
    }

    /**
     * Measures each row with unspecified size specs, adds up the heights, adds dividers between
     * rows and 20 dp of padding. The resulting height shows all rows at once, e.g. three 100 px
     * rows with 2 px dividers give 300 + 4 px plus 20 dp.
     */
    private void fitListViewHeight(ListView view) {

        // 如果没有设置数据适配器，则ListView没有子项，返回。
        android.widget.ListAdapter listAdapter = view.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int count = listAdapter.getCount();
        for (int index = 0; index < count; index++) {
            View listItem = listAdapter.getView(index, null, view);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 计算所有子项的高度和
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = totalHeight + (view.getDividerHeight() * (count - 1)) + DensityUtils2.dp2px(this, 20.0F);
        view.setLayoutParams(params);
    }

}
