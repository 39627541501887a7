/*
 * Lists the current user's account violations, ten per page, from the accountViolation endpoint.
 * Each JSON page is decoded with Gson into AnQuan_JuBao records, which are appended to the items
 * list the adapter draws. loadPage(1) runs at start and on pull-to-refresh, restarts from page 1
 * and replaces the rows once the response arrives. loadPage(2) is scheduled one second after
 * scrolling stops on the last row and fetches the next page, while the loading flag keeps a second
 * one from being queued meanwhile.
 */
package com.belbetro.jianduixiang.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.Mine_WeiGuiAdapter;
import com.belbetro.jianduixiang.entity.AnQuan_JuBao;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.ListUtils;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.mine_weigui)
public class Mine_AnQuan_WeiGuiActivity extends BaseActivity {

    @ViewInject(R.id.recyclerview_nearby)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;      //刷新
    @ViewInject(R.id.ll_noresource)
    private View ll_noresource;

    /**
     * This is the page last requested, 1-based; loadPage updates it before sending, so it already
     * names the page being fetched.
     */
    private int page = 1;                              //加载下一页需要
    /**
     * It is raised when a load-more is scheduled and lowered by every response, whether it
     * succeeds or fails.
     */
    boolean loading;
    /**
     * The adapter holds this same list, so changing it in place and notifying is enough to update
     * the rows.
     */
    ArrayList<AnQuan_JuBao> items = new ArrayList<>();
    Mine_WeiGuiAdapter violationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("账号违规");
        // The list is hidden until a successful response chooses between it and the empty view.
        swipeRefreshLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(1);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        //重要 解决闪烁
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // This triggers only when the last adapter row is visible; for 10 rows,
                        // the last visible index must be 9.
                        if (lastVisiblePosition + 1 == violationAdapter.getItemCount()) {
                            // While pull-to-refresh is running, the last row is rebound and no
                            // next page is requested, so page is not advanced during the page 1
                            // reload.
                            if (swipeRefreshLayout.isRefreshing()) {
                                violationAdapter.notifyItemChanged(violationAdapter.getItemCount() - 1);
                                return;
                            }
                            if (!loading) {
                                loading = true;
                                // The next page is requested after 1000 ms; because loading is
                                // already true, other idle events in that window do nothing.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        loadPage(2);
                                    }
                                }, 1000);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findLastVisibleItemPosition();
            }
        });
        violationAdapter = new Mine_WeiGuiAdapter(this, items);
        recyclerView.setAdapter(violationAdapter);
        AppState.showEmptyState(this, null, "账号违规");
        loadPage(1);

    }

    /**
     * Action 1 resets page to 1 and action 2 increments it, for example from 1 to 2; any other
     * value repeats the current page.
     */
    private void loadPage(final int action) {      //1刷新，获得最新,2获得更多
        if (action == 1) {
            page = 1;
        } else if (action == 2) {
            page++;
        }
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("page", page + "");
        params.put("num", "10");
        new HttpRequest(this, "https://server.example/api.php/AntiFraud/accountViolation", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message data) {
                // Both flags drop before the outcome is checked, so a failed request does not
                // block later refreshes or load-mores.
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                if (data.what == 0) {
                    String result = data.getData().getString("data");
                    // A null or empty payload leaves items as they were, but the empty-view check
                    // below still runs.
                    if (result != null && !result.equals("")) {
                        // Old rows are cleared only when page 1 has arrived, so they stay visible
                        // during the refresh.
                        if (page == 1) {
                            items.clear();
                            violationAdapter.notifyDataSetChanged();
                        }
                        Gson gson = new Gson();
                        ArrayList<AnQuan_JuBao> list = gson.fromJson(result, new TypeToken<List<AnQuan_JuBao>>() {
                        }.getType());
                        if (!ListUtils.isEmpty(list)) {
                            items.addAll(list);
                        }
                        violationAdapter.notifyDataSetChanged();
                    }
                    if (items.size() == 0) {
                        ll_noresource.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        ll_noresource.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                    }
                } else if (action == 2 && page > 1) {
                    // A failed load-more steps page back, but never below 1; for example, page 3
                    // failing returns to 2, so the next load-more asks for 3 again.
                    page--;
                }
            }
        });
    }

}
