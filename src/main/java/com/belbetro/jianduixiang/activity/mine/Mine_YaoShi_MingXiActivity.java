/*
 * Shows the user's key transaction records as a paged list with pull-to-refresh and scroll-to-end
 * loading. loadRecords(1) resets to the first page and loadRecords(2) advances one page; each
 * response appends its records to the shared records list, marks whether more pages exist, and
 * switches between the list and the empty view. The scroll listener requests the next page when
 * the last item is visible and scrolling stops, guarded by the loading flag and a one-second
 * delay. page, loading and records are shared between the request callback and the listeners.
 */
package com.belbetro.jianduixiang.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.Mine_YaoShiAdapter;
import com.belbetro.jianduixiang.entity.AccountRecord;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 钥匙明细
 */
@ContentView(R.layout.mine_fangke)
public class Mine_YaoShi_MingXiActivity extends BaseActivity {
    @ViewInject(R.id.recyclerview_nearby)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefresh;
    @ViewInject(R.id.ll_noresource)
    private View emptyView;
    Mine_YaoShiAdapter adapter;
    /**
     * One-based page number sent as "page"; moved by loadRecords and rolled back when a load-more
     * fails.
     */
    private int page = 1;
    private ArrayList<AccountRecord> records = new ArrayList<>();
    /**
     * Set before a delayed load-more and cleared when any response arrives, so repeated scroll
     * stops at the end queue only one request.
     */
    boolean loading;
    int pageSize = 15;

    /**
     * method 1 resets page to 1, method 2 increments it; any other value resends the current page.
     */
    private void loadRecords(int method) {
        switch (method) {
            case 1:
                //刷新
                page = 1;
                break;
            case 2:
                //方法二, 加载更多
                page++;
                break;
        }

        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("page", "" + page);
        params.put("pagesize", "" + pageSize);
        new HttpRequest(this, "/api.php/Turnover/keyList", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                loading = false;
                swipeRefresh.setRefreshing(false);
                if (msg.what == 0) {
                    String value = msg.getData().getString("data");
                    if (value != null && !value.equals("")) {
                        Gson gson = new Gson();
                        final ArrayList<AccountRecord> recordList = gson.fromJson(value, new TypeToken<List<AccountRecord>>() {
                        }.getType());
                        // A first-page response clears the adapter's list before new records are
                        // appended, so a refresh does not duplicate rows.
                        if (page == 1) {
                            adapter.getData().clear();
                        }
                        // A page shorter than pageSize means the end was reached; with pageSize
                        // 15, a response of 9 records sets noMore true.
                        if (recordList.size() < pageSize) {
                            adapter.setNoMore(true);
                        } else {
                            adapter.setNoMore(false);
                        }
                        if (!ToastUtils.isEmpty(recordList)) {
                            records.addAll(recordList);
                        }
                        // The notify call runs right after the list changes, so no layout pass
                        // sees the new data unannounced.
                        adapter.notifyDataSetChanged();

                    }
                    // Evaluated on every successful response, even an empty payload, so a refresh
                    // that returns nothing shows the empty view.
                    if (records.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        swipeRefresh.setVisibility(View.GONE);
                    }
                } else if (method == 2) {
                    // A failed load-more steps page back, so if page 3 fails, page returns to 2
                    // and the next scroll asks for 3 again.
                    page--;
                }
            }
        });
    }

    private void initViews() {
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pull-to-refresh always reloads from the first page.
        swipeRefresh.setOnRefreshListener(() -> loadRecords(1));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Last visible adapter position, updated in onScrolled and read when scrolling stops.
            int lastVisible;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        // True when the last visible position is the final index, itemCount - 1.
                        if ((lastVisible + 1) == adapter.getItemCount()) {
                            // During a pull-to-refresh no further page is requested; only the last
                            // item is rebound.
                            if (swipeRefresh.isRefreshing()) {
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                            } else {
                                if (!loading) {
                                    loading = true;
                                    // The next page is requested 1000 ms after scrolling stops at
                                    // the end.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadRecords(2);
                                        }
                                    }, 1000);
                                }

                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisible = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        // The adapter receives the same records list that loadRecords appends to.
        adapter = new Mine_YaoShiAdapter(this, records);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("钥匙明细");
        initViews();
        AppState.showEmptyState(this, null, "钥匙明细");
        loadRecords(1);
    }
}
