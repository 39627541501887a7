/*
 * Shows a paged list of member profiles fetched from a server endpoint. The list is limited to the
 * opposite sex of the signed-in user, to an optional age range kept in preferences, and to extra
 * criteria chosen in a filter menu. Choices made in the option popup and the height picker go
 * first into pendingFilters, and only the finish button copies them into appliedFilters, which
 * every request sends. A chosen age range is instead saved to preferences and reloads the list at
 * once. currentFilterView records which tab or field the open popup edits, and the dismiss
 * listeners use it to decide whether to reopen the filter menu.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.BaseActivity;
import com.belbetro.jianduixiang.adapter.ExamineAdapter;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.db.ResourceKV;
import com.belbetro.jianduixiang.entity.BaoGuang;
import com.belbetro.jianduixiang.entity.Examine;
import com.belbetro.jianduixiang.entity.Option;
import com.belbetro.jianduixiang.mylibrary.pickerview.OptionsPickerView;
import com.belbetro.jianduixiang.mylibrary.pickerview.listener.OnPickerDismissListener;
import com.belbetro.jianduixiang.util.LocationUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.PrefsUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.view.FilterPopup;
import com.belbetro.jianduixiang.view.OptionPopup;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_examine)
public class SheQu_ExamineActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.recyclerview_nearby)
    private RecyclerView recyclerView;
    private ExamineAdapter adapter;
    /**
     * Page last requested; loadExamines resets it to 1 or advances it by one, and the response
     * handler clears the list only when it is 1.
     */
    private int pageIndex = 1;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set when a next-page load is scheduled and cleared in the request callback, so repeated idle
     * scroll events at the bottom queue only one load.
     */
    boolean isLoading;

    @ViewInject(R.id.tv_detail)
    private TextView detailText;
    @ViewInject(R.id.tv_age)
    private TextView ageView;
    OptionsPickerView heightPicker;
    OptionsPickerView agePicker;
    @ViewInject(R.id.iv_jiantou1)
    private ImageView ageArrow;
    @ViewInject(R.id.iv_jiantou2)
    private ImageView detailArrow;
    FilterPopup filterPopup;
    List<Examine> examines = new ArrayList<>();
    OptionPopup optionPopup;
    /**
     * The tab or filter field whose popup is open; the item-click and dismiss listeners branch on
     * its id.
     */
    TextView currentFilterView;

    /**
     * Handles a pick in the option popup: it writes the label into the current field, stores the
     * option key as a pending filter and moves the filter menu to that field's tab.
     */
    AdapterView.OnItemClickListener optionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (optionPopup == null) return;
            Option item = (Option) optionPopup.getItem(position);
            if (currentFilterView != null) currentFilterView.setText(item.getV());
            optionPopup.dismiss();
            // Each matched case returns, so only a field outside these cases falls through to the
            // immediate reload at the end.
            switch (currentFilterView.getId()) {
                case R.id.tv_car:
                    pendingFilters.put("car_egt", item.getK());
                    switchFilterTab(4);
                    return;
                case R.id.tv_degree:
                    switchFilterTab(3);
                    pendingFilters.put("degree_egt", item.getK());
                    return;
                case R.id.tv_house:
                    pendingFilters.put("house_egt", item.getK());
                    switchFilterTab(5);
                    return;
                case R.id.tv_marital_status:
                    switchFilterTab(2);
                    pendingFilters.put("marital_status", item.getK());
                    return;
                case R.id.tv_monthly_profit:
                    pendingFilters.put("monthly_profit_egt", item.getK());
                    switchFilterTab(6);
                    return;
                // The age tab's popup holds only the custom entry from onDefineClick, so picking
                // it opens the two-column age picker, which is built once and reused.
                case R.id.tv_age:
                    if (agePicker == null) {
                        agePicker = new OptionsPickerView(SheQu_ExamineActivity.this);
                        setupPicker(agePicker, "age", ageView, 2);
                        agePicker.setOnOptionsCancelListener(new OptionsPickerView.OnOptionsCancelListener() {
                            @Override
                            public void onCancel(int options) {
                                // Reloads page one only when the cancel listener reports 1.
                                if (options == 1) {
                                    loadExamines(1);
                                }
                            }
                        });
                    }
                    agePicker.show();
                    ageView.setTextColor(Color.parseColor("#e95376"));
                    ageArrow.setImageResource(R.mipmap.jiantoushang1);
                    return;
            }
            // Reached only for ids with no case above.
            loadExamines(1);
        }
    };
    /**
     * Criteria gathered while the filter menu is open; they reach the server only after
     * onFinishClick copies them into appliedFilters.
     */
    HashMap<String, String> pendingFilters = new HashMap<>();
    HashMap<String, String> appliedFilters = new HashMap<>();
    /**
     * Runs when the option popup closes. For a detail field it reopens the filter menu, so the
     * user returns to the menu after each pick; otherwise it restores the tab's normal text
     * colour.
     */
    PopupWindow.OnDismissListener filterDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            switch (currentFilterView.getId()) {
                case R.id.tv_car:
                case R.id.tv_degree:
                case R.id.tv_house:
                case R.id.tv_marital_status:
                case R.id.tv_monthly_profit:
                case R.id.tv_height:
                    filterPopup.show(detailText);
                    break;
                default:
                    currentFilterView.setTextColor(getResources().getColor(R.color.text));
                    break;
            }
            // While the age picker is still open the highlighted age style is kept.
            if (agePicker == null || !agePicker.isShowing()) {
                restoreAgeStyle();
            }
        }
    };

    /**
     * Lower and upper age bound as strings; loadExamines reloads both from preferences before each
     * request.
     */
    public String minAge;
    public String maxAge;
    /**
     * Runs when the filter menu closes. It restores the detail tab's style only if neither the
     * option popup nor the height picker opened in its place.
     */
    PopupWindow.OnDismissListener detailDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // The field handlers dismiss the menu before showing the next popup, so the 200 ms
            // delay lets that popup open before isShowing is checked.
            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              if (!optionPopup.isShowing()) {
                                                  if (heightPicker == null || !heightPicker.isShowing()) {
                                                      detailText.setTextColor(getResources().getColor(R.color.text));
                                                      detailArrow.setImageResource(R.mipmap.jiantouxia1);
                                                  }
                                              }
                                          }
                                      }
                    , 200);
        }
    };


    /**
     * Drops both pending and applied criteria and resets the menu. The age range is kept because
     * it lives in preferences, not in these maps.
     */
    private void onResetClick(View v) {
        currentFilterView = null;
        pendingFilters.clear();
        appliedFilters.clear();
        filterPopup.reset();
        loadExamines(1);
    }

    /**
     * Handles the popup's clear button. For the age tab it empties the stored range, so the next
     * request sends empty age bounds and the label returns to its default.
     */
    private void onClearClick(View v) {
        if (currentFilterView.getId() == R.id.tv_age) {
            minAge = null;
            maxAge = null;
            PrefsUtil.put(this, "select_age1", "");
            PrefsUtil.put(this, "select_age2", "");
            currentFilterView.setText(R.string.age);
            ageArrow.setImageResource(R.mipmap.jiantouxia1);
        }
        optionPopup.dismiss();
        loadExamines(1);
    }

    /**
     * Opens the age tab as a one-entry list in custom mode; picking that entry goes through
     * optionClickListener to the age picker.
     */
    @Event(R.id.tv_define)
    private void onDefineClick(View v) {
        currentFilterView = ageView;
        currentFilterView.setTextColor(getResources().getColor(R.color.themeColor));
        ageArrow.setImageResource(R.mipmap.jiantoushang1);
        ArrayList<Option> optionList = new ArrayList<>();
        Option selfDefine = new Option();
        selfDefine.setV(getString(R.string.define_by_self));
        optionList.add(selfDefine);
        optionPopup.setOptions(optionList);
        optionPopup.setCustomMode(true);
        optionPopup.show(v);
    }

    /**
     * Builds the filter menu once with this activity as its click listener, then reattaches the
     * dismiss listener and shows it below the tab.
     */
    @Event(R.id.tv_detail)
    private void showFilterMenu(View v) {
        detailText.setTextColor(getResources().getColor(R.color.themeColor));
        detailArrow.setImageResource(R.mipmap.jiantoushang1);
        if (filterPopup == null) {
            filterPopup = new FilterPopup(this);
            filterPopup.setOnClickListener(this);
        }
        filterPopup.setOnDismissListener(detailDismissListener);
        filterPopup.show(v);

    }

    /**
     * Replaces the applied criteria with a full copy of the pending ones, so a criterion removed
     * since the last finish is also dropped from requests.
     */
    private void onFinishClick(View v) {
        appliedFilters.clear();
        appliedFilters.putAll(pendingFilters);
        loadExamines(1);
        filterPopup.dismiss();
    }

    /**
     * Each field handler closes the menu, records the field, fills the option popup from that
     * field's resource entry and anchors it under the detail tab.
     */
    private void onMaritalStatusClick(View v) {
        filterPopup.dismiss();
        currentFilterView = (TextView) v;
        ResourceKV resourceKV = LocationUtil.getResourceKV("marital_status");
        optionPopup.setOptions(resourceKV.getOption());
        optionPopup.setCustomMode(false);
        optionPopup.show(detailText);
    }

    private void onCarClick(View v) {
        filterPopup.dismiss();
        currentFilterView = (TextView) v;
        ResourceKV resourceKV = LocationUtil.getResourceKV("car");
        optionPopup.setOptions(resourceKV.getOption());
        optionPopup.setCustomMode(false);
        optionPopup.show(detailText);
    }

    private void onDegreeClick(View v) {
        filterPopup.dismiss();
        currentFilterView = (TextView) v;
        ResourceKV diplomaKV = LocationUtil.getResourceKV("degree");
        optionPopup.setOptions(diplomaKV.getOption());
        optionPopup.setCustomMode(false);
        optionPopup.show(detailText);
    }

    private void onHouseClick(View v) {
        filterPopup.dismiss();
        currentFilterView = (TextView) v;
        ResourceKV houseKV = LocationUtil.getResourceKV("house");
        optionPopup.setOptions(houseKV.getOption());
        optionPopup.setCustomMode(false);
        optionPopup.show(detailText);
    }

    /**
     * Unlike the other fields, builds the labels from the resource's number list. For example, "3"
     * becomes "3千以上" and "10" becomes "1万以上", because a value of two or more characters keeps only
     * its first character before "万以上".
     */
    private void onMonthlyProfitClick(View v) {
        filterPopup.dismiss();
        currentFilterView = (TextView) v;
        ResourceKV monthlyProfitKV = LocationUtil.getResourceKV("monthly_profit");
        ArrayList<Option> optionList = new ArrayList<>();
        for (String value : monthlyProfitKV.getNumlist()) {
            Option option = new Option();
            if (value.length() > 1) {
                option.setV(value.charAt(0) + "万以上");
            } else {
                option.setV(value + "千以上");
            }
            // The raw list value, not the label, is the key sent as monthly_profit_egt.
            option.setK(value);
            optionList.add(option);
        }
        optionPopup.setOptions(optionList);
        optionPopup.setCustomMode(false);
        optionPopup.show(detailText);
    }

    /**
     * The height picker is built once as a two-column range picker that writes its text into the
     * tapped field.
     */
    private void showHeightPicker(View v) {
        currentFilterView = (TextView) v;
        if (heightPicker == null) {
            heightPicker = new OptionsPickerView(this);
            setupPicker(heightPicker, "height", currentFilterView, 2);
        }
        heightPicker.show();
        filterPopup.dismiss();
    }

    //筛选弹窗和选项弹窗中的点击
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_no:
                onClearClick(v);
                break;
            case R.id.tv_car:
                onCarClick(v);
                break;
            case R.id.tv_degree:
                onDegreeClick(v);
                break;
            case R.id.tv_finish:
                onFinishClick(v);
                break;
            case R.id.tv_height:
                showHeightPicker(v);
                break;
            case R.id.tv_house:
                onHouseClick(v);
                break;
            case R.id.tv_marital_status:
                onMaritalStatusClick(v);
                break;
            case R.id.tv_monthly_profit:
                onMonthlyProfitClick(v);
                break;
            case R.id.tv_reset:
                onResetClick(v);
                break;
            default:
                break;
        }
    }

    /**
     * Configures a range picker for one resource key. Its select listener turns the chosen rows
     * into a min/max pair and either saves it as the age range or stores it as pending height
     * criteria.
     */
    private void setupPicker(OptionsPickerView pickerView, String key, TextView target, int columns) {
        ArrayList<String> list = LocationUtil.getPickerItems(key, pickerView);
        // With two columns, both wheels show the same list, so the user picks a lower and an upper
        // value from it.
        if (columns == 2) {
            pickerView.setPicker(list, list, null, false);
        } else {
            pickerView.setPicker(list, null, null, false);
        }
        pickerView.setTitle(key);
        pickerView.setCancelable(true);
        pickerView.setOnClickListener(this);
        pickerView.setCyclic(false, false, true);
        //默认选中项
        pickerView.setSelectOptions(0, 1, 0);
        pickerView.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            public void onOptionsSelect(int options1, int option2, int options3) {
                int smaller;
                int bigger;
                ResourceKV resourceKV = (ResourceKV) pickerView.getData();
                // A "select" resource yields a label only, and its bounds stay 0.
                if (resourceKV.getType().equals("select")) {
                    Option item = resourceKV.getOption().get(options1);
                    target.setText(item.getV() + resourceKV.getUnit());
                    smaller = 0;
                    bigger = 0;
                } else {
                    List<String> numlist = resourceKV.getNumlist();
                    String temp1 = numlist.get(options1);
                    String temp2 = numlist.get(option2);
                    // The unit is stripped before parsing. For example, rows "30" and "25" give
                    // smaller 25 and bigger 30 after the swap below, while the label still reads
                    // "30-25" plus the unit.
                    temp1 = temp1.replace(resourceKV.getUnit(), "");
                    temp2 = temp2.replace(resourceKV.getUnit(), "");
                    smaller = Integer.parseInt(temp1);
                    bigger = Integer.parseInt(temp2);
                    if (smaller > bigger) {
                        int tmp = smaller;
                        smaller = bigger;
                        bigger = tmp;
                    }
                    if (columns == 2) {
                        target.setText(temp1 + "-" + temp2 + resourceKV.getUnit());
                        if (target.getId() == R.id.tv_age) {
                            // For the age target these unswapped values are overwritten at once
                            // below by the ordered bounds.
                            PrefsUtil.put(SheQu_ExamineActivity.this, "select_age1", temp1);
                            PrefsUtil.put(SheQu_ExamineActivity.this, "select_age2", temp2);
                        }
                    } else {
                        target.setText(temp1 + resourceKV.getUnit());
                    }
                }
                // The age range is saved and applied immediately, and loadExamines reads it back
                // from preferences.
                if (target.getId() == R.id.tv_age) {
                    minAge = "" + smaller;
                    maxAge = "" + bigger;
                    PrefsUtil.put(SheQu_ExamineActivity.this, "select_age1", "" + minAge);
                    PrefsUtil.put(SheQu_ExamineActivity.this, "select_age2", "" + maxAge);
                    loadExamines(1);
                } else if (target.getId() == R.id.tv_height) {
                    // The height range is held as pending criteria until the user taps finish.
                    pendingFilters.put("height_egt", "" + smaller);
                    pendingFilters.put("height_elt", "" + bigger);
                    switchFilterTab(1);
                }
            }
        });
        // After the height picker closes, the filter menu reopens so the user can keep editing
        // criteria.
        pickerView.setOnDismissListener(new OnPickerDismissListener() {
            @Override
            public void onDismiss(Object o) {
                switch (currentFilterView.getId()) {
                    case R.id.tv_height:
                        filterPopup.show(detailText);
                        break;
                }
            }
        });
    }


    /**
     * Must run before the first loadExamines, because the response handler and the scroll listener
     * use the adapter created here.
     */
    private void initViews() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadExamines(1);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Last visible row recorded during scrolling and checked once scrolling stops.
            int lastVisiblePosition;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    // Fires when the list stops with its final row visible. For example, with 10
                    // items and row 9 visible, 9 + 1 equals 10.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && lastVisiblePosition + 1 == adapter.getItemCount()) {
                        // While a pull-to-refresh is in progress, only the last row is redrawn and
                        // no new page is requested.
                        if (refreshLayout.isRefreshing()) {
                            adapter.notifyItemChanged(adapter.getItemCount() - 1);
                        } else {
                            if (!isLoading) {
                                isLoading = true;
                                // The next page is requested one second later; isLoading blocks
                                // further requests until the callback clears it.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        loadExamines(2);
                                    }
                                }, 1000);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        adapter = new ExamineAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * EventBus handlers are matched by tag; the two handlers below share a tag, and the payload
     * type decides which runs.
     */
    @Subscriber(tag = "TAG_BANGDINGWEIXIN")
    private void onBindWeixinEvent(String str) {
        handleWeixinBound();
    }

    /**
     * A String payload on this tag removes the adapter's BaoGuang entry.
     */
    @Subscriber(tag = "TAG_CHAOJIOUGUANG")
    private void onNoBaoGuangEvent(String str) {
        LogUtil.log("header", "tc 收到无数据");
        adapter.setBaoGuang(null);
    }

    @Subscriber(tag = "TAG_CHAOJIOUGUANG")
    private void onBaoGuangEvent(ArrayList<BaoGuang> baoGuangs) {
        // Only the first element of a list payload is shown.
        BaoGuang baoGuang = baoGuangs.get(0);
        LogUtil.log("header", "tc 收到有数据");
        adapter.setBaoGuang(baoGuang);
    }

    /**
     * Requests one page: mode 1 restarts at page one, mode 2 asks for the page after the current
     * one, and any other value repeats the current page.
     */
    private void loadExamines(int pageIndex) {
        LogUtil.log("datastring1", "111111111111111111111111111111111111111111111111111111");
        RequestParams params = new RequestParams();//实例化RequestParams
        params.put("ucode", getUcode());//添加参数
        if (pageIndex == 1) {
            this.pageIndex = 1;
        } else if (pageIndex == 2) {
            this.pageIndex++;
        }
        params.put("page", "" + this.pageIndex);
        // Without a known sex for the user no request is sent, so isLoading is not cleared on this
        // path.
        String mySex = getUserInfo().getResources().getSex();
        if (mySex==null||mySex.equals("")){
            return;
        }else{
            // Asks for the opposite sex: "男" requests "女", and any other value requests "男".
            if (mySex.equals("男")) {
                params.put("sex", "女");
            } else {
                params.put("sex", "男");
            }
        }
        // The age range always comes from preferences, so a range set by the picker or cleared by
        // onClearClick takes effect here.
        minAge=PrefsUtil.get(this,"select_age1","").toString();
        maxAge=PrefsUtil.get(this,"select_age2","").toString();
        if(minAge==null||minAge.equals("")){
            ageView.setText("年龄");
            ageView.setTextColor(Color.parseColor("#000000"));
            ageArrow.setImageResource(R.mipmap.jiantouxia1);
        }else {
            ageView.setText(minAge + "-" + maxAge + "岁");
            highlightActiveView(ageView);
        }
        // With no range saved, both age bounds are sent as empty strings.
        params.put("age_egt", minAge);
        params.put("age_elt",maxAge);
        params.put("order", "new");
        params.put("examine","2");
        // Applied criteria are added last, so one with the same key as a fixed parameter above
        // would replace it.
        for (Map.Entry<String, String> entry : appliedFilters.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        new HttpRequest(this,"https://www.app.example/api.php/Resources/list_resources",params,false,null,null,true,false, (message) -> {
            // Both flags are reset for every response, whatever its result, so a later scroll or
            // refresh can start a new load.
            isLoading = false;
            refreshLayout.setRefreshing(false);
            // A message code of 0 marks success; for any other code the list is left as it was.
            int showType = message.what;
            //判断取得的消息类型，请求成功，接收服务器数据
            if (showType == 0) {
                //取出服器返回的数据，并解析成String型
                String userJson = message.getData().getString("data");
                LogUtil.log("datastring","datastring="+userJson);
                if (!TextUtils.isEmpty(userJson)){
                    // Page one replaces the list, and later pages append to it.
                    if (SheQu_ExamineActivity.this.pageIndex == 1) {
                        examines.clear();
                    }
                    ArrayList<Examine> temExamines = new Gson().fromJson(userJson, new TypeToken<List<Examine>>() {
                    }.getType());
                    // A page of fewer than 10 rows marks the end of the data. For example, 7 rows
                    // sets no-more-data to true, and exactly 10 leaves paging open.
                    if (temExamines.size()<10){
                        adapter.setNoMoreData(true);
                    }else{
                        adapter.setNoMoreData(false);
                    }
                    if (!ToastUtil.isEmpty(temExamines)) {
                        examines.addAll(temExamines);
                        adapter.setData(examines);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Moves the filter menu to the given tab index.
     */
    public void switchFilterTab(int i) {
        filterPopup.switchTab(i);
    }


    /**
     * Marks a tab as active. The arrow changed is always the age arrow, whichever tab is passed.
     */
    public void highlightActiveView(TextView filterTab) {
        filterTab.setTextColor(Color.parseColor("#e95376"));//字体颜色变为主题淡粉色
        ageArrow.setImageResource(R.mipmap.jiantouxia2);
    }

    /**
     * The age tab counts as unset only while its label is the default "年龄"; any range label keeps
     * the active arrow.
     */
    private void restoreAgeStyle() {
        String temp = ageView.getText().toString();
        if (temp.equals("年龄")) {
            ageView.setTextColor(getResources().getColor(R.color.text));
            ageArrow.setImageResource(R.mipmap.jiantouxia1);
        } else {
            ageArrow.setImageResource(R.mipmap.jiantouxia2);
        }
    }

    /**
     * The option popup's listeners are attached before the first load, so any later age-label
     * update or option tap finds them ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        optionPopup = new OptionPopup(this);
        optionPopup.setOnItemClickListener(optionClickListener);
        optionPopup.setOnDismissListener(filterDismissListener);
        optionPopup.setOnClickListener(this);
        titleText.setText("认证会员");
        initTitleBar();
        loadExamines(1);
        // Posts "0" on TAG_CHAOJIOUGUANGCHANGE once the first load has been requested.
        EventBus.getDefault().post("0", "TAG_CHAOJIOUGUANGCHANGE");
    }

}
