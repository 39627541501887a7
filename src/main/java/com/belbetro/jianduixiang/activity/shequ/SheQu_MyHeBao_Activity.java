/*
 * Shows the user's 荷包 list as pages of 10 from the server, with pull-to-refresh and loading more
 * at the end of the list. requestPage is the single entry point: page 1 resets currentPage and
 * replaces the list, while page 2 advances currentPage and appends. The scroll listener calls for
 * the next page when scrolling stops on the last item, and isLoading keeps it to one pending
 * request. Each response clears the loading flag and the refresh spinner, then switches between
 * the list and an empty view depending on whether any rows are held.
 */
package com.belbetro.jianduixiang.activity.shequ;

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
import com.belbetro.jianduixiang.adapter.HeBaoAdapter;
import com.belbetro.jianduixiang.entity.HeBao;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.VoicePlayer;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_she_qu_hb_)
public class SheQu_MyHeBao_Activity extends BaseActivity {

    @ViewInject(R.id.recyclerview_nearby)
    private RecyclerView recyclerView;

    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    @ViewInject(R.id.ll_noresource)
    private View emptyView;
    /**
     * Set when a load-more is scheduled and cleared in every response, so repeated scroll stops at
     * the bottom send only one next-page request at a time.
     */
    boolean isLoading;

    HeBaoAdapter heBaoAdapter;
    /**
     * 当前页数
     */
    private int currentPage = 1;
    /**
     * The adapter holds this same list, so responses clear and extend it in place.
     */
    ArrayList<HeBao> heBaoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        setFullScreen(true);
        AppState.initTitle(this, null, "我的荷包");
        applyStatusBarPadding(findViewById(R.id.rl_title), 1);
        initViews();
    }

    private void initViews() {

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pull-to-refresh always reloads from page 1, which also replaces the current rows.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestPage(1);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Kept up to date by onScrolled so that onScrollStateChanged can tell whether the last
            // item is on screen.
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 当不滚动时 newState = 0;
                // 当手指拖动开始滚动但还没用松开 newState = 1;
                // 由于用户的操作，屏幕产生惯性滑动时 newState = 2
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        // With 12 items, the end is reached when the last visible position is 11,
                        // since positions start at 0.
                        if (lastVisiblePosition + 1 == heBaoAdapter.getItemCount()) {
                            // While a refresh is running, no next page is requested; only the last
                            // row is rebound.
                            if (swipeRefreshLayout.isRefreshing()) {
                                heBaoAdapter.notifyItemChanged(heBaoAdapter.getItemCount() - 1);
                                return;
                            }
                            // The flag is set before the 1 second delay, so further scroll stops
                            // during that wait do not queue more requests.
                            if (!isLoading) {
                                isLoading = true;
                                new android.os.Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestPage(2);
                                    }
                                }, 1000);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

            }
        });

        heBaoAdapter = new HeBaoAdapter(this, heBaoList);

        recyclerView.setAdapter(heBaoAdapter);

        // init data
        requestPage(1);
    }

    // 1 reloads the first page, 2 loads the next page
    private void requestPage(int page) {
        // 1 resets paging and 2 advances it; any other value resends the current page.
        if (page == 1) {
            currentPage = 1;
        } else if (page == 2) {
            // The page number is raised when the request is sent, not when it succeeds.
            currentPage++;
        }
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode());
        params.put("page", currentPage + "");

        new HttpRequest(this, "https://app.example/api.php/Loves/get_list", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Both the load flag and the spinner are reset for every response, including
                // failed ones, so paging and refresh can be triggered again.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                if (msg.what == 0) {
                    String data = msg.getData().getString("data");
                    LogUtil.logDebug("datastring", "datastring=" + data);
                    if (data != null && !data.equals("")) {
                        try {
                            Gson gson = new Gson();
                            ArrayList<HeBao> rows = gson.fromJson(data, new TypeToken<List<HeBao>>() {
                            }.getType());

                            LogUtil.logDebug("datastring", "datastring=" + rows.size());
                            // On the first page the old rows are dropped before the new ones are
                            // added, so a refresh replaces the list instead of appending to it.
                            if (currentPage == 1) {
                                heBaoList.clear();
                                heBaoAdapter.notifyDataSetChanged();
                            }
                            int loadsize = 10;//每次加载条数
                            //对刷新数据进行处理
                            if (rows.size() < loadsize) {
                                // A page shorter than the page size of 10 passes true, and a full
                                // page passes false; for example, 7 rows give true and 10 rows
                                // give false.
                                heBaoAdapter.setLoadingMore(true);
                            } else {
                                heBaoAdapter.setLoadingMore(false);
                            }

                            // Only a non-empty page is appended, so an empty next page keeps the
                            // rows already shown.
                            if (!ToastUtils.isEmpty(rows)) {
                                heBaoList.addAll(rows);
                            }

                            heBaoAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // The empty view replaces the list only when no rows are held after a
                    // successful response; a failed response leaves the visibility as it was.
                    if (heBaoList .size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }

                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops playback through VoicePlayer when the screen closes; any exception from the
            // stop call is ignored, so it cannot interrupt onDestroy.
            VoicePlayer.stop();
        } catch (Exception e) {
        }
    }

    @Event(R.id.ib_back)
    private void onBackClick(View view) {
        exitWithAnimation();
    }
}
