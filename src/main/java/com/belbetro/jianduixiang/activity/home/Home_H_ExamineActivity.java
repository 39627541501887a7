/*
 * Shows a two-column, paged grid of verified members of the opposite sex, filtered by city and an
 * age range. requestExamines resets to page 1 for modes 0 and 1 and advances the page for mode 2.
 * Page 1 replaces the accumulated list, and later pages append to it. Pull-to-refresh and the
 * filter dialog ask for page 1. Scrolling to the last item asks for the next page after a
 * one-second delay, guarded by the loading flag. TAG_CITY_SELECT events reach the API client only
 * while this screen is the one recorded in AppState by onResume.
 */
package com.belbetro.jianduixiang.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.ExamineAdapter;
import com.belbetro.jianduixiang.entity.Examine;
import com.belbetro.jianduixiang.entity.New_SaiXuan;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.GridSpacingItemDecoration;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.utils.common.HttpRequest.ResponseCallback;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 认证会员
 */

@ContentView(R.layout.activity_examine)
public class Home_H_ExamineActivity extends BaseActivity {
    
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.recyclerview_nearby)
    private RecyclerView recyclerView;

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    
    @ViewInject(R.id.ll_noresource)
    private View emptyView;
    
    private ExamineAdapter adapter;

    /**
     * Set when a next-page load is scheduled and cleared by every response, so repeated idle
     * scrolls at the bottom do not queue duplicate loads.
     */
    boolean loading;
    /**
     * 1-based page of the last request; rolled back when a next-page request fails.
     */
    private int page = 1;

    /**
     * Accumulated rows across pages; the adapter is given this same instance.
     */
    List<Examine> examines = new ArrayList<>();


    @Subscriber(tag = "TAG_BANGDINGWEIXIN")
    private void onWeixinBound(String s) {
        showBindWeChatDialog();
    }

    /**
     * Several screens may subscribe to this tag, so only the activity whose class name matches
     * AppState.currentActivity forwards the city to the API client.
     */
    @Subscriber(tag = "TAG_CITY_SELECT")
    private void onCitySelect(String cityName) {
        if (AppState.currentActivity.equals(activity.getLocalClassName())) {
            if (apiClient != null) {
                apiClient.setCityText(cityName);
            }
        }
    }

    /**
     * Mode 0 or 1 resets page to 1, mode 2 increments it, and any other value reuses the current
     * page. The sex filter is the opposite of the user's: "男" sends "女", and any other non-empty
     * value sends "男". A null or empty sex sends no request at all.
     */
    private void requestExamines(int p) {
        LogUtil.logDebug("datastring", "p=" + p);
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        if (p == 0 || p == 1) {
            page = 1;
        } else if (p == 2) {
            page++;
        }
        params.put("page", "" + page);
        String sex = getUserInfo().getResources().getSex();
        if (sex!=null && !sex.equals("")) {
            if (sex.equals("男")) {
                params.put("sex", "女");
            } else {
                params.put("sex", "男");
            }
            params.put("city",  content);
            // age_elt carries the upper bound and age_egt the lower bound.
            params.put("age_elt", ""+maxAge);
            params.put("age_egt", "" + minAge);
            params.put("order", "new");
            params.put("examine", "2");
            new HttpRequest(Home_H_ExamineActivity.this, "https://api.example/api.php/rz/rzList", params, new ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    // Loading and refresh states are cleared before the result is checked, so
                    // failed requests also re-enable paging.
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    if (msg.what == 0) {
                        String data = msg.getData().getString("data");
                        if (data != null && !data.equals("")) {
                            // A first page replaces earlier rows instead of appending to them.
                            if (page == 1) {
                                examines.clear();
                                adapter.setExamines(examines);
                            }
                            ArrayList<Examine> examines = new Gson().fromJson(data, new TypeToken<List<Examine>>() {
                            }.getType());
                            // A page with fewer than 10 rows marks the end, so the footer stops
                            // offering more. For example, 7 rows set endReached to true and a full
                            // 10 set it to false.
                            if (examines.size() < 10) {
                                adapter.setEndReached(true);
                            } else {
                                adapter.setEndReached(false);
                            }
                            if (!ToastUtils.isEmpty(examines)) {
                                Home_H_ExamineActivity.this.examines.addAll(examines);
                                adapter.setExamines(Home_H_ExamineActivity.this.examines);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // This is the accumulated field list, not the page just parsed; the empty
                        // view appears only when the first page leaves it empty.
                        if (page == 1 && examines.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (p == 2 && page > 1) {
                        page--;
                    }
                }
            });
        }
    }

    @Event(2131296772)
    private void onBackClick(View view) {
        exitWithAnimation();
    }

    private void initViews() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestExamines(1);
            }
        });
        adapter = new ExamineAdapter(this, screenWidth);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // The last adapter position, used as the footer, spans both columns, and every other item
        // takes one.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == adapter.getItemCount() - 1) { // 最后一个Item
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 0, true));
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        // onScrolled keeps the last visible position. When scrolling stops with that position on
        // the final item, a running refresh only redraws the footer. Otherwise page 2 mode is
        // requested after 1000 ms, unless a load is already pending.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisiblePosition;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try{
                        if (lastVisiblePosition + 1 == adapter.getItemCount()) {
                            if (refreshLayout.isRefreshing()) {
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                                return;
                            } else if (!loading) {
                                loading = true;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestExamines(2);
                                    }
                                },1000);
                            }
                        }
                    }catch (Exception e){

                    }
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = ((GridLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * The dialog opens with the current city and age bounds. Its result overwrites them and
     * reloads from page 1.
     */
    @Event(R.id.ib_search)
    private void onFilterClick(View view) {
        New_SaiXuan saiXuan = new New_SaiXuan();
        saiXuan.setCity(content);
        saiXuan.setAge_egt(minAge);
        saiXuan.setAge_elt(maxAge);
        apiClient.showSexFilterDialog(this, "认证会员", saiXuan, new SingleCallback<New_SaiXuan>() {
            @Override
            public void onResult(New_SaiXuan saiXuan) {
                minAge = saiXuan.getAge_egt();
                maxAge = saiXuan.getAge_elt();
                content = saiXuan.getCity();
                requestExamines(1);
            }
        });
    }
    
    /**
     * initViews must run before requestExamines, because the response callback uses the adapter
     * and the refresh layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.actionBar.hide();
        titleView.setText("认证会员");
        setLightStatusBar(true);
        applyStatusBarPadding(findViewById(R.id.toolbar), 1);
        initViews();
        AppState.showEmptyState(this, null, "认证会员");
        requestExamines(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this screen as current so onCitySelect accepts city events while it is in front.
        AppState.currentActivity = getLocalClassName();
    }
}
