/*
 * Shows collection entries fetched with type "to" in a paged RecyclerView backed by LoveMyAdapter.
 * Each successful response also carries a count in its "params" bundle entry. A non-zero count
 * posts a dot-refresh event, stores the count under "lovemenum" and lets the list update, while a
 * missing or zero count shows the empty view. Pull-to-refresh reloads page 1 and scrolling to the
 * end loads the next page, each after 500 ms and guarded by the shared loading flag.
 * "fresh_collect" events patch the matching rows in place.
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
import com.belbetro.jianduixiang.adapter.LoveMyAdapter;
import com.belbetro.jianduixiang.entity.MyLove;
import com.belbetro.jianduixiang.entity.UserDetailsBean;
import com.belbetro.jianduixiang.utils.FullyLinearLayoutManager;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_baodeng2)
public class Mine_Love_XHW_Fragment extends BaseFragment {
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;

    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    @ViewInject(R.id.ll_noresource)
    private View emptyView;

    private LoveMyAdapter adapter;

    /**
     * Set true before a delayed request is posted and reset to false at the start of every
     * response callback.
     */
    public boolean loading;

    /**
     * 1-based page index. It is incremented before a load-more request and rolled back by one on
     * failure, so it never drops below 1.
     */
    private int page = 1;

    /**
     * Keeps the caller's flag; the no-argument constructor below sets it to false.
     */
    public Mine_Love_XHW_Fragment(boolean bgMody) {
        this.bgMody=bgMody;
    }

    boolean bgMody;

    public Mine_Love_XHW_Fragment() {
        this.bgMody=false;
    }


    /**
     * Requests the current page with type "to". Page 1 replaces the adapter's rows and later pages
     * append to them.
     */
    private void loadCollections() {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode());
        params.put("page", "" + page);
        params.put("type", "to");
        new HttpRequest(activity, "https://api.example/api.php/Resources/collection_lists", params
                , new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Reset before inspecting the result, so the spinner and the loading flag are
                // cleared on success, failure and empty responses alike.
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
                switch (msg.what) {
                    case 0:
                        Bundle bundle = msg.getData();

                        String datastring = bundle.getString("data");
                        String params = bundle.getString("params");

                        // "params" carries the count of users who like me; "0" or empty means none
                        if (params != null && !params.equals("")&&!params.equals("0")) {
                            // Posts the value 2 under "TAG_REFRESH_LOVE_DOT" before any parsing.
                            // The count must be a decimal integer, because Integer.valueOf throws
                            // NumberFormatException otherwise.
                            EventBus.getDefault().post(2, "TAG_REFRESH_LOVE_DOT");
                            SpUtils.put(activity, "lovemenum", Integer.valueOf(params));
                            // With a non-zero count but an empty body, the list and the views stay
                            // as they were.
                            if (datastring != null && !datastring.equals("")) {
                                // Clearing before parsing drops stale rows on a page-1 reload even
                                // if the new page is empty.
                                if (page == 1) {
                                    adapter.getData().clear();
                                    adapter.notifyDataSetChanged();
                                }
                                ArrayList<MyLove> beens = (ArrayList<MyLove>) new Gson().fromJson(datastring, new TypeToken<List<MyLove>>() {
                                }.getType());

                                if (adapter != null) {
                                    // Fewer than 10 rows, for example 7, marks loading as
                                    // finished; exactly 10 keeps load-more possible.
                                    if (beens.size() < 10) {
                                        adapter.setLoadFinished(true);
                                    } else {
                                        adapter.setLoadFinished(false);
                                    }
                                }

                                // An empty page adds nothing but, unlike a zero count, still shows
                                // the list rather than the empty view.
                                if (!ToastUtils.isEmpty(beens)) {
                                    adapter.getData().addAll(beens);
                                }

                                emptyView.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            }
                        }else{
                            // A missing or zero count shows the empty view on any page, whatever
                            // the body held.
                            emptyView.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        // Undoes the load-more increment so the failed page is requested again
                        // next time; page 1 is left as is.
                        if (page > 1) {
                            page--;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Must run before any loadCollections call, because the callback dereferences adapter and
     * swipeRefreshLayout.
     */
    private void initViews() {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If no load is pending, waits 500 ms, resets page to 1 and reloads. loading is
                // set first, so repeated pulls during the delay do nothing.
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
                // Fires when scrolling stops with the last position visible. For example, with 20
                // items the check needs lastVisiblePosition 19.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == recyclerView.getAdapter().getItemCount()) {
                    // During a pull-refresh, only the last row is rebound and no next page is
                    // requested.
                    if (swipeRefreshLayout.isRefreshing()) {
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    } else if (!loading) {
                        loading = true;
                        // loading is already set, so idle events during this 500 ms delay cannot
                        // queue another page.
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

            // Refreshed on every scroll callback and read when scrolling settles.
            int lastVisiblePosition;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });

        adapter = new LoveMyAdapter(activity);
        recyclerView.setAdapter(adapter);

    }

    @Subscriber(tag = "fresh_collect")
    private void onCollectFresh(UserDetailsBean user) {


        // Scans every row. Each row whose rid equals the event's rid takes the event's collection
        // value and is rebound on its own, so duplicate rids are all updated.
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getData().get(i).getRid().equals(user.getRid())) {
                adapter.getData().get(i).setCollection(user.getCollection());
                adapter.notifyItemRangeChanged(i, 1);
            }
        }

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Hidden until the first response decides between the list and the empty view.
        swipeRefreshLayout.setVisibility(View.GONE);
        // Hands the root view and a label to AppState.showEmptyState before the first request.
        AppState.showEmptyState(null,view,"喜欢我的");
        // The initial page-1 load runs immediately, without the 500 ms delay and without setting
        // loading.
        loadCollections();
    }

    /**
     * Left empty; loading is driven from onViewCreated, pull-to-refresh and scrolling.
     */
    @Override
    protected void loadData() {}

}
