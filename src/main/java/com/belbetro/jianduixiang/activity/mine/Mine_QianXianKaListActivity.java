/*
 * Lists the matchmaking record with pull-to-refresh and loading of further pages at the bottom.
 * The first page arrives as an intent extra and is shown directly. requestPage then reloads page 1
 * or fetches the next page through UserApi, replacing or extending items. pageIndex and loading
 * are shared between the scroll listener and the request callback, so only one next-page request
 * is started at a time.
 */
package com.belbetro.jianduixiang.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.QianXianKaAdapter;
import com.belbetro.jianduixiang.entity.MyLove;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 文件名：Mine_QianXianKaListActivity.java
 * 备   注：牵线记录
 */
@ContentView(R.layout.mine_fangke)
public class Mine_QianXianKaListActivity extends BaseActivity {
    @ViewInject(R.id.recyclerview_nearby)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.ll_noresource)
    private View emptyView;
    QianXianKaAdapter adapter;
    ArrayList<MyLove> items=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("牵线记录");

        AppState.showEmptyState(this,null,"牵线记录");
         // The initial list comes from the opening screen. It must be non-null, since its size is
         // read below.
         items = (ArrayList<MyLove>) getIntent().getSerializableExtra("contact_list");

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh resets to page 1.
                requestPage(1);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); // 设置为垂直滚动
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        // 滑动停止在最后一项时加载下一页
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll and read when scrolling stops.
            int lastVisible;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        // Loading starts only when the last adapter item is visible at rest.
                        // During a refresh it only redraws that item, and while a load is pending
                        // it does nothing.
                        if (lastVisible + 1 == adapter.getItemCount()) {
                            if (refreshLayout.isRefreshing()) {
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                                return;
                            }
                            if (loading) {
                                return;
                            }
                            // Set before the delayed request and cleared in its callback, so
                            // repeated stops at the bottom do not queue extra pages.
                            loading = true;
                            // 延时1s后加载下一页
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestPage(2);
                                }
                            }, 1000);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
        adapter = new QianXianKaAdapter(this, items);
        recyclerView.setAdapter(adapter);
        // An empty initial list shows the empty view instead of the list.
        if(items.size()==0){
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    boolean loading;
    /**
     * The page last requested. It starts at 1 because the first page comes from the intent, so the
     * first scroll load asks for page 2.
     */
    private int pageIndex = 1;

    private void requestPage(int type) {
        // Type 1 resets to page 1 and type 2 moves to the next page; any other value keeps the
        // current page.
        switch (type) {
            case 1:
                pageIndex = 1;
                break;
            case 2:
                pageIndex++;
                break;
        }
        // The callback parameter shadows the field, so the outer reference is used when changing
        // the shown list.
        UserApi.loadContactList(Mine_QianXianKaListActivity.this,pageIndex, new SingleCallback<ArrayList<MyLove>>() {
            @Override
            public void onResult(ArrayList<MyLove> items) {
                loading = false;
                refreshLayout.setRefreshing(false);
                // An empty first page shows the empty view. An empty later page keeps the list and
                // only updates the loading-more flag.
                if (pageIndex == 1 && items.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);

                    if (pageIndex == 1) {
                        Mine_QianXianKaListActivity.this.items.clear();
                    }
                    // A page of fewer than 10 entries sets the adapter's loading-more flag true; a
                    // full page sets it false.
                    if (items.size() < 10) {
                        adapter.setLoadingMore(true);
                    } else {
                        adapter.setLoadingMore(false);
                    }

                    if (!ToastUtils.isEmpty(items)) {
                        Mine_QianXianKaListActivity.this.items.addAll(items);
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

}
