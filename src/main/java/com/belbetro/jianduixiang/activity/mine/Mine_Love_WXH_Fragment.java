/*
 * Shows a paged list of collection entries fetched with type "from", filling a RecyclerView
 * through MyLoveAdapter and switching to an empty view when the first page comes back empty.
 * onViewCreated builds the views, preloads gifts and requests page 1. Pull-to-refresh, the
 * "TAG_CHAOJI_LIWU_MYLOVE" event and some "fresh_collect" events reload from page 1 after 500 ms,
 * and scrolling to the last row requests the next page. The shared loading flag is set before each
 * delayed request and cleared in the response callback, so these paths queue at most one request
 * at a time. A page shorter than 10 rows marks the adapter as having no more data, and gift events
 * are handed to GiftHelper.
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
import com.belbetro.jianduixiang.activity.base.BaseFragment;
import com.belbetro.jianduixiang.adapter.MyLoveAdapter;
import com.belbetro.jianduixiang.entity.MyLove;
import com.belbetro.jianduixiang.entity.UserDetailsBean;
import com.belbetro.jianduixiang.utils.FullyLinearLayoutManager;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.utils.GiftHelper;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_baodeng2)
public class Mine_Love_WXH_Fragment extends BaseFragment {
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;

    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    @ViewInject(R.id.ll_noresource)
    private View emptyView;

    private MyLoveAdapter adapter;

    /**
     * Set true before a delayed request is posted and reset to false at the start of every
     * response callback, whether it succeeded or failed.
     */
    public boolean loading;

    /**
     * 1-based page index sent to the server. The scroll listener increments it before a load-more
     * request, and a failed request rolls it back, so a failed page 3 leaves it at 2.
     */
    private int page = 1;

    /**
     * Any string posted under this tag starts the delayed page-1 reload.
     */
    @Subscriber(tag = "TAG_CHAOJI_LIWU_MYLOVE")
    private void sendMessage(String msg) {
        LogUtil.logDebug("sendMessage", "TAG_CHAOJI_LIWU2");
        scheduleRefresh();
    }

    /**
     * Only redraws the rows already held; no request is made.
     */
    @Subscriber(tag = "login_suc")
    private void onLoginSuc(String tt) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests the current page. Page 1 replaces the list and later pages append to it. Success
     * arrives as a Message with what == 0 and the JSON array in the "data" bundle entry.
     */
    private void loadCollections() {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode());
        params.put("page", "" + page);
        params.put("type", "from");
        new HttpRequest(activity,"https://api.example/api.php/Resources/collection_lists",params
                ,new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Reset before looking at the result, so the spinner and the loading flag are
                // cleared on every outcome, including failures and empty bodies.
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
                switch (msg.what) {
                    case 0:
                        String datastring = msg.getData().getString("data");
                        LogUtil.logDebug("datastring", "datastring=" + datastring);
                        // A null or empty body leaves both the list and the empty view as they
                        // were.
                        if (datastring != null && !datastring.equals("")) {
                            // Clearing before parsing means a page-1 reload drops stale rows even
                            // when the new result is empty.
                            if (page == 1) {
                                adapter.getData().clear();
                                adapter.notifyDataSetChanged();
                            }

                            ArrayList<MyLove> beens = (ArrayList<MyLove>) new Gson().fromJson(datastring, new TypeToken<List<MyLove>>() {
                            }.getType());
                            // Kept for the "fresh_collect" handler, which treats a full page of 10
                            // as a sign that more rows may exist.
                            lastPageSize = beens.size();
                            // fewer than a full page means there is nothing more to load
                            if (adapter != null) {
                                if (beens.size() < 10) {
                                    adapter.setNoMore(true);
                                } else {
                                    adapter.setNoMore(false);
                                }
                            }
                            // Only a non-empty result shows the list. An empty later page keeps
                            // the earlier rows visible, while an empty first page swaps in the
                            // empty view.
                            if (!ToastUtils.isEmpty(beens)) {
                                emptyView.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                adapter.getData().addAll(beens);
                                adapter.notifyDataSetChanged();
                            }else{
                                if(page==1) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    swipeRefreshLayout.setVisibility(View.GONE);
                                }

                            }
                        }
                        break;
                    default:
                        // Undoes the increment made by the scroll listener so the same page is
                        // requested again next time; page 1 stays at 1.
                        if (page > 1) {
                            page--;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Must run before any loadCollections call, because the response callback uses adapter and
     * swipeRefreshLayout.
     */
    private void initViews() {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                scheduleRefresh();
            }
        });

        LinearLayoutManager layoutManager = new FullyLinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires once scrolling stops with the last adapter position visible. For example,
                // with 10 items and lastVisiblePosition 9, the check 9 + 1 == 10 holds.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == recyclerView.getAdapter().getItemCount()) {
                    // While a pull-refresh is running, only the last row is rebound and no next
                    // page is requested.
                    if (swipeRefreshLayout.isRefreshing()) {
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    } else if (!loading) {
                        loading = true;
                        // loading is set before the 500 ms wait, so further idle events during the
                        // delay cannot queue a second load-more.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                page++;
                                loadCollections();
                            }
                        }, 500);
                    }
                }
            }

            // Updated on every scroll callback and read when scrolling settles.
            int lastVisiblePosition;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });

        adapter = new MyLoveAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Used by pull-to-refresh and the event handlers. If no load is pending, it waits 500 ms,
     * resets page to 1 and reloads.
     */
    private void scheduleRefresh() {
        if (!loading) {
            loading = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page = 1;
                    loadCollections();
                }
            }, 500);
        }
    }

    @Subscriber(tag = "fresh_collect")
    private void onRefresh(UserDetailsBean user) {
        // Reloads only when the last parsed page was full but the adapter now holds fewer than 10
        // rows. For example, 10 fetched and one removed leaves 9, which triggers a refresh; if the
        // last page had 7 rows, nothing happens.
        if(lastPageSize==10&&adapter.getData()!=null) {
            if(adapter.getData().size()<10) {
                scheduleRefresh();
            }
        }
    }

    @Subscriber(tag = "fresh_chaojixihuan")
    private void setFreshChaoji(MyLove op) {
        // Shows the gift dialog at once if the gift list is already loaded; otherwise asks
        // GiftHelper to load the gifts for this entry.
        lastLove = op;
        if (GiftHelper.getGifts() != null && GiftHelper.getGifts().size() > 0) {
            GiftHelper.showGiftDialog(op);
        } else {
            GiftHelper.loadGiftListForLove(activity,op);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Preloading lets a later gift event usually open the dialog directly.
        GiftHelper.loadGifts(activity);
        // Hands the root view and a label to AppState.showEmptyState before the first request.
        AppState.showEmptyState(null,view,"我喜欢的");
        // The initial page-1 load is called directly instead of through scheduleRefresh, so it
        // runs without the 500 ms delay and without setting loading.
        loadCollections();
    }

    /**
     * Left empty; loading is driven from onViewCreated and the event handlers instead.
     */
    @Override
    protected void loadData() {}

    /**
     * Entry received with the most recent gift event.
     */
    MyLove lastLove;
    /**
     * Size of the most recently parsed page; it stays 0 until the first successful response.
     */
    int lastPageSize=0;

}
