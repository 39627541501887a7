/*
 * Shows a paged list of the user's visitors with pull-to-refresh and load-more on scroll. onCreate
 * builds the views and then requests page 1. initViews must run before the first request because
 * the response handler uses the adapter it creates. loadVisitList is the only path to the server:
 * a refresh asks for page 1, and reaching the list's end asks for the next page after a one-second
 * delay. The page counter and the loading flag are shared between the scroll listener and the
 * response callback, which together keep one load-more in flight at a time.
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
import com.belbetro.jianduixiang.adapter.Mine_FangKeAdapter;
import com.belbetro.jianduixiang.entity.MyLove;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.mine_fangke)
public class Mine_FangKeActivity extends BaseActivity {

    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.recyclerview_nearby)
    private RecyclerView recyclerView;

    @ViewInject(R.id.ll_noresource)
    private View noResourceView;

    private int page = 1;

    Mine_FangKeAdapter adapter;

    ArrayList<MyLove> loves = new ArrayList<>();
    boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("访客");
        AppState.onEvent(this,null,"访客");
        initViews();
        loadVisitList(1);
    }

    /**
     * loadType 1 resets to the first page and loadType 2 advances one page; any other value reuses
     * the current page. Each request asks for 10 rows, so page 3 covers rows 21 to 30.
     */
    private void loadVisitList(final int loadType) {
        switch (loadType) {
            case 1:
                page = 1;
                break;
            case 2:
                page++;
                break;
        }
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("page", page+"");
        params.put("num", "10");
        new HttpRequest(Mine_FangKeActivity.this,
                "https://app.example/api.php/Visit/visitList", params, new HttpRequest.ResponseCallback() {

            @Override
            public void onResponse(Message msg) {
                // These are cleared on every response, success or failure, so the next scroll to
                // the end can start another load and the refresh spinner stops.
                loading = false;
                refreshLayout.setRefreshing(false);
                if (msg.what == 0) {
                    Bundle bundle = msg.getData();
                    String data = bundle.getString("data");
                    String params = bundle.getString("params");
                    // The response's params value is read as a visit count: null, empty or "0"
                    // shows the empty-state view, and any other value is stored under "visitCount"
                    // as an integer.
                    if (params != null && !params.equals("") && !params.equals("0")) {
                        //更新喜欢我的角标
                        EventBus.getDefault().post(11, "TAG_REFRESH_LOVE_DOT");
                        SpUtils.put(Mine_FangKeActivity.this,"visitCount",Integer.valueOf(params));

                        noResourceView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        if (data != null && !data.equals("")) {
                            try {
                                Gson gson = new Gson();
                                ArrayList<MyLove> list = gson.fromJson(data, new TypeToken<List<MyLove>>() {
                                }.getType());
                                // Only a first-page load replaces the existing rows; later pages
                                // append to them.
                                if (page == 1) {
                                    adapter.getData().clear();
                                }
                                // A short page marks the end of the list. For example, 7 rows
                                // means there are no more pages, while exactly 10 rows leaves
                                // loading open even if the next page comes back empty.
                                if (list.size() < 10) {
                                    adapter.setLoadFinished(true);
                                } else {
                                    adapter.setLoadFinished(false);
                                }
                                if (!ToastUtils.isEmpty(list)) {
                                    loves.addAll(list);
                                }
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        noResourceView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                } else if (loadType == 2) {
                    page--;
                }
            }
        });
    }



    private void initViews() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVisitList(1);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);//设置垂直或水平
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);

        //设置滚动监听
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //滚动到最后一项时加载下一页
                        if (lastVisiblePosition + 1 == adapter.getItemCount()) {
                            boolean isRefreshing = refreshLayout.isRefreshing();
                            // While a pull-to-refresh is running, no next page is requested; only
                            // the last item is redrawn.
                            if (isRefreshing) {
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                                return;
                            }
                            // The flag is set before the delayed call so repeated idle events
                            // during the one-second wait can't queue a second request.
                            if (!loading) {
                                loading = true;
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        loadVisitList(2);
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
                // The last visible position is tracked here on every scroll so the idle check
                // above can compare it without querying the layout manager again.
                lastVisiblePosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }

        });

        // The adapter is built on the same list that successful responses append to, so
        // notifyDataSetChanged shows the new rows.
        adapter = new Mine_FangKeAdapter(Mine_FangKeActivity.this, loves);
        recyclerView.setAdapter(adapter);
    }
}
