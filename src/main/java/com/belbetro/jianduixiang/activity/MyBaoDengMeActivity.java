/*
 * Lists BaoDeng entries fetched page by page from the server and shown in a RecyclerView. The
 * first load waits for the login_suc event: if the user info has a count of 0, an empty-state
 * panel is shown instead, otherwise loadBoomList runs. Pull-to-refresh resets page to 1. Scrolling
 * to the last item with no load pending raises page after a one-second delay. The callback clears
 * or appends to boomList, which the adapter shares, and rolls page back on failure.
 */
package com.belbetro.jianduixiang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.BaoDengAdapter;
import com.belbetro.jianduixiang.entity.BaoDeng;
import com.belbetro.jianduixiang.utils.FullyLinearLayoutManager;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@org.xutils.view.annotation.ContentView(R.layout.activity_my_collect)//注解中的参数为对应的布局文件
public class MyBaoDengMeActivity extends BaseActivity {
    @org.xutils.view.annotation.ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @org.xutils.view.annotation.ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;//纵向的recycleview

    @org.xutils.view.annotation.ViewInject(R.id.no_power)
    private RelativeLayout noPowerLayout;

    @org.xutils.view.annotation.ViewInject(R.id.nopower_love)
    private TextView noPowerText;

    /**
     * Set when a scroll-triggered load is queued and cleared in every response callback, so a
     * second scroll load is not queued while one is in flight.
     */
    public boolean loading;
    private BaoDengAdapter adapter;

    /**
     * One-based page number sent to the server; raised before a scroll load and lowered again if
     * that load fails.
     */
    private int page = 1;
    ArrayList<BaoDeng> boomList = new ArrayList<>();


    /**
     * Sends ucode and the current page. The response handler stops the refresh spinner and clears
     * loading first, whatever the outcome.
     */
    private void loadBoomList() {

        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("page", page + "");
        new HttpRequest(MyBaoDengMeActivity.this, "https://www.appserver.example/api.php/boom/boomList", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
                if (msg.what == 0) {
                    String datastring = msg.getData().getString("data");
                    LogUtil.logDebug("datastring", "datastring=" + datastring);
                    // A null or empty data string leaves the list unchanged and steps a raised page
                    // counter back, like a failed request.
                    if (datastring != null && !datastring.equals("")) {

                        // Page 1 replaces the list, so a refresh drops everything shown before
                        // appending the new batch.
                        if (page == 1) {
                            boomList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        ArrayList<BaoDeng> listData = new Gson().fromJson(datastring, new TypeToken<List<BaoDeng>>() {
                        }.getType());
                        LogUtil.logDebug("datastring", "listData=" + listData.size());

                        if (null != adapter) {
                            // A batch under 10 items is taken as the last page: 7 items set
                            // no-more-data, while exactly 10 leave paging open.
                            if (listData.size() < 10) {
                                adapter.setNoMoreData(true);
                            } else {
                                adapter.setNoMoreData(false);
                            }
                        }

                        // boomList is the same list the adapter was built with, so appending here
                        // is what the adapter shows after the notify.
                        if (!ToastUtils.isEmpty(listData)) {
                            boomList.addAll(listData);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (page > 1) {
                        page--;
                    }
                } else if (page > 1) {
                    page--;
                }
            }
        });
    }


    private void initRecyclerView() {

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light); //设置刷新动画的颜色
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                page = 1;
                loadBoomList();
            }
        });

        //创建默认的线性LayoutManager
        LinearLayoutManager mLayoutManager = new FullyLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        //如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
        recyclerView.setHasFixedSize(true);
        //优化控件
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);//item更新的时候不闪烁
        recyclerView.setHasFixedSize(true);
        // Paging starts only when scrolling stops with the last visible position equal to the
        // final adapter index, e.g. 10 items and lastPosition 9.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastPosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (lastPosition + 1 == MyBaoDengMeActivity.this.recyclerView.getAdapter().getItemCount()) {
                        // While a pull-to-refresh is running, only the last item is redrawn and no
                        // page is requested, so refresh and load-more do not overlap.
                        if (swipeRefreshLayout.isRefreshing()) {
                            adapter.notifyItemChanged(adapter.getItemCount() - 1);
                            return;
                        }
                        if (!loading) {
                            loading = true;
                            // The page is raised only when the delayed runnable runs, one second
                            // later. Because loading is already true, further idle events in that
                            // second queue nothing.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    page++;
                                    loadBoomList();
                                }
                            }, 1000);
                        }
                    }
                }


            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Cached here because onScrollStateChanged needs the last visible item when
                // scrolling goes idle.
                lastPosition = (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition());

            }
        });

        adapter = new BaoDengAdapter(this, boomList);
        recyclerView.setAdapter(adapter);

    }

    @Subscriber(tag = "login_suc")
    private void onLoginSuccess(String flag) {
        // The count is read from getUserInfo when the event arrives; with a count of 0 the list is
        // hidden and no request is made.
        int baodeng = getUserInfo().getBoom_count();
        if (baodeng == 0){
            //没有爆灯
            noPowerLayout.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
            noPowerText.setText("暂无爆灯");

        }else {
            // Posts false on TAG_REFRESH_BAODENG_DOT, loads the current page and stores the count
            // under baodengmenum.
            EventBus.getDefault().post(false, "TAG_REFRESH_BAODENG_DOT");
            loadBoomList();
            SpUtils.put(this,"baodengmenum",baodeng);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and its adapter are set up before anything else because responses and login_suc
        // touch them. onCreate starts no load itself; it only asks UserApi to refresh the user
        // info.
        initRecyclerView();
        titleText.setText("对我爆灯");//设置title文本内容
        UserApi.refreshUserInfo(this);
        enableSlideBack();
    }
}
