/*
 * Shows a paged, server-filtered list of XunYuanKa cards under three tabs, filtered by city and an
 * age range. Tab clicks, pull-to-refresh, the filter dialog, event-bus messages and scrolling to
 * the end all lead to loadList, which fetches one page and merges it into the shared items list
 * that the adapter displays. The fields pageIndex, tagIndex, content, minAge, maxAge and
 * loadingMore carry state from one request and callback to the next. onCreate must create the
 * adapter before setBQ fires the first load. Through requestList, the tabs after the first load
 * only when the user's MBTI status is "1"; otherwise a prompt view replaces the list.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_CeShiActivity;
import com.belbetro.jianduixiang.adapter.XunYuanKaAdpter;
import com.belbetro.jianduixiang.entity.New_SaiXuan;
import com.belbetro.jianduixiang.entity.XunYuanKa;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_gongxiangdanche)
public class SheQu_XunYuanKa_Activity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @Event({R.id.back})
    private void back(View view) {
        exitWithAnimation();
    }

    /**
     * Acts only when this activity is the one onResume recorded as current. The city is kept in
     * content and sent with the next request, and is also pushed into the filter dialog if one
     * exists. It does not reload by itself.
     */
    @Subscriber(tag = "TAG_CITY_SELECT")
    private void EvL(String msg) {
        if (AppState.currentActivityName.equals(activity.getLocalClassName())) {
            content = msg;
            if (dialogHelper != null) dialogHelper.setCityText(msg);
        }
    }

    /**
     * The int payload is ignored; going through requestList re-checks the MBTI gate before
     * reloading.
     */
    @Subscriber(tag = "TAG_ZHUCEFANHUI")
    private void EvL6(int type) {
        requestList();
    }

    /**
     * type 1 resets to the first page and any other value advances one page, so after page 3
     * loadList(2) asks for page 4 and loadList(1) asks for page 1. tagIndex 0..2 is sent as type
     * "1".."3", age_elt carries maxAge and age_egt carries minAge.
     */
    private void loadList(int type) {
        if (type == 1) pageIndex = 1;
        else pageIndex++;
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("page", pageIndex);
        params.put("city", content);
        params.put("type", "" + (tagIndex + 1));
        params.put("age_elt", "" + maxAge);
        params.put("age_egt", "" + minAge);
        new HttpRequest(SheQu_XunYuanKa_Activity.this, "https://app.example/api.php/mbti/mbtiUserList", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // This runs before the msg.what check, so a failed response still hides the
                // spinner and unblocks the next scroll-triggered load.
                loadingMore = false;
                refreshLayout.setRefreshing(false);

                if (msg.what == 0) {
                    String str = msg.getData().getString("data");
                    // Page 1 replaces the list, so old rows are removed even when the new payload
                    // turns out empty.
                    if (pageIndex == 1) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // An absent, "null" or empty payload adds no rows. It can still
                    // fall through to the empty-state check below.
                    if (str != null && !str.equals("null") && !str.equals("")) {
                        //返回正常
                        Gson gson = new Gson();
                        ArrayList<XunYuanKa> temp = gson.fromJson(str, new TypeToken<List<XunYuanKa>>() {
                        }.getType());


                        // A page shorter than 10 rows counts as the last one. For example 7 rows
                        // sets no-more-data, while exactly 10 leaves it off, and the next request
                        // may then return 0 rows.
                        if (temp.size() < 10) adapter.setNoMoreData(true);
                        else adapter.setNoMoreData(false);

                        if (temp.size() > 0) {
                            // The old size is taken before addAll so the inserted range starts at
                            // the old end: 10 existing rows plus 10 new gives
                            // notifyItemRangeInserted(10, 10).
                            int curSize = items.size();
                            items.addAll(temp);
                            if (pageIndex == 1) {
                                // The full redraw is posted to the view's queue. The scroll to the
                                // top waits 100 ms and re-checks that rows exist.
                                recyclerView.post(() -> adapter.notifyDataSetChanged());
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (items.size() > 0) recyclerView.smoothScrollToPosition(0);
                                    }

                                }, 100);
                            } else
                                adapter.notifyItemRangeInserted(curSize, temp.size());
                        }
                    }

                    // The empty state shows only for a first page with no rows; an empty later
                    // page keeps the list visible.
                    if (pageIndex == 1 && items.size() == 0) {
                        noResourceView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        noResourceView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Holds the tab now shown bold, so the next click can reset it to grey.
     */
    TextView selected;

    /**
     * Builds one tab view per label in shuipinggundong, with the first one bold and selected. A
     * tab's position becomes tagIndex. The first load calls loadList(1) directly, so it skips
     * requestList's MBTI check.
     */
    private void setBQ() {
        List<String> tags = new ArrayList<>();
        tags.add("MBTI");
        tags.add("合拍的人");
        tags.add("互补吸引");
        for (int i = 0; i < tags.size(); i++) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_lable2_danshen, null);

            TextView textView = (TextView) view.findViewById(R.id.tv_content);
            int finalI = i;
            textView.setOnClickListener((v) -> {
                if (selected != null) {
                    selected.setTextColor(Color.parseColor("#666666"));
                    selected.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                selected = textView;

                // tagIndex is set before requestList so that both the gate and the request see the
                // new tab.
                tagIndex = finalI;
                requestList();
            });
            textView.setText(tags.get(i));
            if (i == 0) {
                selected = textView;
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                textView.setTextColor(Color.parseColor("#666666"));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            shuipinggundong.addView(view);
        }


        // A 4 dp wide, 1 px tall spacer after the last tab.
        View view = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(4), 1);
        view.setLayoutParams(params);
        shuipinggundong.addView(view);


        LogUtil.logDebug("lists", "第一次加载");
        loadList(1);
    }

    /**
     * Clears and redraws at once so stale rows disappear before the reply arrives; reloads page 1
     * without the MBTI gate.
     */
    @Subscriber(tag = "tag_refresh_source")
    private void Evnet(String sucee) {
        items.clear();
        adapter.notifyDataSetChanged();
        loadList(1);
    }

    /**
     * Set when a scroll-triggered page load is scheduled and cleared in the response callback;
     * while true, further idle scroll events schedule nothing.
     */
    boolean loadingMore;
    int pageIndex = 1;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    @ViewInject(R.id.recyclerview_nearby)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.ll_noresource)
    private View noResourceView;
    /**
     * Index of the selected tab, 0 to 2.
     */
    int tagIndex = 0;
    private XunYuanKaAdpter adapter;
    ArrayList<XunYuanKa> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        tv_title.setText("寻缘卡");
        setLightStatusBar(true);
        AppState.showEmptyState(this, null, "寻缘卡");


        this.applyStatusBarPadding(findViewById(R.id.toolbar), 1);


        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 with the current tab and filters.
                loadList(1);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated in onScrolled and read when scrolling stops.
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        try {
                            //如果所显示的条目数加1等于总条目数
                            if ((lastVisiblePosition + 1) == adapter.getItemCount()) {
                                // While a refresh runs, the footer row is only redrawn and no page
                                // is requested, so a refresh and a load-more never overlap.
                                if (refreshLayout.isRefreshing()) {
                                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                                    return;
                                }
                                // loadingMore is set before the 1 s delay, so idle events during
                                // that second do not queue extra loads.
                                if (!loadingMore) {
                                    loadingMore = true;
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadList(2);
                                        }
                                    }, 1000);
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
        // The adapter shares the items list, so each change to items in loadList must be followed
        // by a notify call to show up.
        adapter = new XunYuanKaAdpter(this, items);
        recyclerView.setAdapter(adapter);


        // Runs last because its first load uses the adapter and recyclerView set up above.
        setBQ();
    }

    @ViewInject(R.id.shuipinggundong)
    private LinearLayout shuipinggundong;

    @Override
    public void onResume() {
        super.onResume();
        // Lets the city event handler tell whether this screen is in front.
        AppState.currentActivityName = this.getLocalClassName();
    }

    /**
     * Seeds the filter dialog with the current city and age range. On a result it copies the
     * values back and reloads page 1 directly, without the MBTI gate.
     */
    @Event({R.id.riht_text})
    private void sort(View view) {
        New_SaiXuan temp = new New_SaiXuan();
        temp.setCity(content);
        temp.setAge_egt(minAge);
        temp.setAge_elt(maxAge);
        dialogHelper.showSexFilterDialog(this, "寻缘卡", temp, new SingleCallback<New_SaiXuan>() {
            @Override
            public void onResult(New_SaiXuan sexType) {
                minAge = sexType.getAge_egt();
                maxAge = sexType.getAge_elt();
                content = sexType.getCity();
                loadList(1);
            }
        });
    }

    //刷新
    private void requestList() {
        // The first tab always loads. Other tabs load only when mbti_status is "1". Otherwise the
        // list is hidden, the test prompt is shown, no request is sent, and items keep their old
        // rows.
        String mbtiStatus = getUserInfo().getMbti_status();
        if ((mbtiStatus != null && mbtiStatus.equals("1")) || tagIndex == 0) {
            loadList(1);
            meiceshi.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            meiceshi.setVisibility(View.VISIBLE);
        }
    }

    @ViewInject(R.id.ll_meiceshi)
    private View meiceshi;

    @Event({R.id.test})
    private void test(View view) {
        // Opens the MBTI test screen from the prompt view.
        openActivity(Mine_CeShiActivity.class);
    }
}
