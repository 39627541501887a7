/*
 * Shows a paged list of the users who liked the current user, fetched from the collection_lists
 * endpoint with type "to". Loading starts when a "login_suc" event arrives with a non-zero
 * collection count. After that, pull-to-refresh reloads page 1, and scrolling to the last row
 * loads the next page after a one-second delay. The isLoading flag stops a second scroll load from
 * being scheduled, and every response clears it. A zero count shows a hint with a tappable link
 * instead of the list. A "TAG_CALL_PHONE" event stores a number and opens the dialer once
 * permission for request code 23 is granted.
 */
package com.belbetro.jianduixiang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.belbetro.jianduixiang.adapter.LoveMeAdapter;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.MyLove;
import com.belbetro.jianduixiang.util.AppConfig;
import com.belbetro.jianduixiang.util.FullyLinearLayoutManager;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.SpUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.util.UserUtil;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

// 喜欢我的
@org.xutils.view.annotation.ContentView(R.layout.activity_my_collect)
public class MyLoveMeActivity extends BaseActivity {
    @org.xutils.view.annotation.ViewInject(R.id.nopower_love)
    private TextView noPowerText;
    @org.xutils.view.annotation.ViewInject(R.id.no_power)
    private RelativeLayout noPowerLayout;
    @org.xutils.view.annotation.ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    @org.xutils.view.annotation.ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created in initRecycler; the load callback uses it without a null check at the clear step,
     * so loadLoveList must not run before initRecycler.
     */
    private LoveMeAdapter adapter;
    /**
     * Set when a scroll load is scheduled and cleared in every response, so reaching the bottom
     * again while a page is pending schedules nothing.
     */
    public boolean isLoading;
    /**
     * One-based page sent to the server; page 1 replaces the rows, any later page appends to them.
     */
    private int page = 1;
    /**
     * Filled by onCallPhoneEvent and read later in onPermissionGranted.
     */
    String phoneNumber;


    /**
     * Forwards taps on a span of text to a plain click listener; the span only receives taps
     * because the TextView is given LinkMovementMethod.
     */
    class ClickListenerSpan extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener listener;

        public ClickListenerSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            listener.onClick(view);
        }
    }

    /**
     * The hint text is the 12-character clickable prefix plus "Ta吧。". "还没有人喜欢您," has 8 characters
     * and "先去" has 2, so start is 10 and the span covers indices 10 to 12. If the wording changes,
     * start must be recounted by hand. Tapping the link opens Home_FJ_Activity and finishes this
     * screen.
     */
    private SpannableString createEmptyHint() {
        SpannableString sp = null;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(Home_FJ_Activity.class);
                finish();
            }
        };
        String clickable = "还没有人喜欢您,先去" + "喜欢";
        String s = clickable + "Ta吧。";
        sp = new SpannableString(s);
        //只有最后的"喜欢"可点击
        int start = 10;
        int length = clickable.length();
        sp.setSpan(new ClickListenerSpan(listener), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#e95376")), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sp;
    }

    @org.simple.eventbus.Subscriber(tag = "login_suc")
    private void onLoginSuccess(String msg) {
        // The user's collection count decides whether to load or show the hint; this branch is the
        // only place in this class that starts the first load.
        int lovemenum = getUser2().getCollection_count();
        if (lovemenum != 0) {
            // Only a non-zero count posts false under "TAG_REFRESH_LOVE_DOT" and saves the count
            // under "lovemenum".
            EventBus.getDefault().post(false, "TAG_REFRESH_LOVE_DOT");
            loadLoveList();
            SpUtil.saveInt(this, "lovemenum", lovemenum);
        } else {
            noPowerLayout.setVisibility(View.VISIBLE);
            // Hiding the refresh layout also hides the list and removes pull-to-refresh, so the
            // empty hint stays until the screen is reopened.
            swipeRefreshLayout.setVisibility(View.GONE);
            noPowerText.setText(createEmptyHint());
            noPowerText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Requests the current page of "to" entries. The asynchronous callback then replaces the rows
     * (page 1) or appends to them, and updates the no-more-data flag.
     */
    private void loadLoveList() {
        RequestParams p = new RequestParams();
        p.put("ucode", getUcode2());
        p.put("page", page + "");
        p.put("type", "to");
        new HttpRequest(this, "https://www.app-server.example/api.php/Resources/collection_lists", p, false, null, null, true, false, new HttpRequest.ResponseCallback() {

            @Override
            public void onResponse(Message msg) {
                //关闭下拉刷新
                swipeRefreshLayout.setRefreshing(false);
                // Cleared before msg.what is checked, so a failed response still lets the next
                // scroll try again.
                isLoading = false;
                if (msg.what == 0) {
                    Bundle data = msg.getData();
                    String datastring = data.getString("data");
                    LogUtil.debug("datastring", "datastring=" + datastring);
                    // Returning here skips the page-1 clear, so a refresh that gets empty text
                    // keeps the old rows on screen.
                    if (datastring == null || datastring.equals("")) {
                        return;
                    }
                    //如果上一次已经加载过数据，先清空
                    if (page == 1) {
                        adapter.getData().clear();
                    }
                    ArrayList<MyLove> loveList = new Gson().fromJson(datastring, new TypeToken<List<MyLove>>() {
                    }.getType());

                    if (adapter != null) {
                        //如果加载回来的数据全部加载完了，显示没有更多数据
                        if (loveList.size() < 10) {
                            adapter.setNoMoreData(true);
                        } else {
                            adapter.setNoMoreData(false);
                        }
                    }
                    if (!ToastUtil.isEmpty(loveList)) {
                        adapter.getData().addAll(loveList);
                        String is_offlinedel = getUser2().getResources().getIs_offlinedel();
                        adapter.setIsOfflineDel(is_offlinedel);
                    }
                    // Runs even when the page is empty, so a cleared first page is redrawn as an
                    // empty list.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initRecycler() {
        //刷新时，指示器旋转后变化的颜色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts from page 1, so its response clears the rows.
                page = 1;
                loadLoveList();
            }
        });
        LinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This fires only when scrolling stops with the last adapter position visible. For
                // example, with 11 items it fires when position 10 is the last one visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisiblePosition + 1 == recyclerView.getAdapter().getItemCount()) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        //如果正在刷新，不执行
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    } else {

                        if (!isLoading) {
                            isLoading = true;
                            //延迟执行
                            new android.os.Handler().postDelayed(new Runnable() {
                                public void run() {
                                    // The page is raised only when the delayed task runs. The flag
                                    // set just before keeps further scrolls from adding extra
                                    // pages in that second.
                                    page++;
                                    loadLoveList();
                                }
                            }, 1000);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Kept for every scroll, because onScrollStateChanged has no position of its own.
                lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
        adapter = new LoveMeAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before anything that loads, so the adapter and views exist by the time the first
        // callback arrives.
        initRecycler();
        titleView.setText("喜欢我的");
        UserUtil.checkLogin(this);
        enableSlideBack();
    }

    @org.simple.eventbus.Subscriber(tag = "TAG_CALL_PHONE")
    private void onCallPhoneEvent(String num) {
        // The number is kept because the permission result arrives later, in a separate callback.
        phoneNumber = num;
        //打电话
        checkAndRequestPermissions(AppConfig.PERMISSIONS_CALL_PHONE, 23);
    }

    //获得了权限
    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // 23 matches the request code passed in onCallPhoneEvent. ACTION_DIAL only opens the
        // dialer with the number filled in and places no call.
        if (requestCode == 23) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        }
    }
}
