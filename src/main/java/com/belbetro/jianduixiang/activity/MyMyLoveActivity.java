/*
 * Shows a paged list of the users the current user has liked, fetched from the collection_lists
 * endpoint with type "from". The first load starts in onCreate when the stored collection number
 * is non-empty and not "0"; otherwise an empty hint with a tappable link appears. Pull-to-refresh,
 * a "fresh_collect" event and a sent gift all reload from page 1, and scrolling to the last row
 * appends the next page after one second. A "super like" (chaojixihuan) is a two-step exchange.
 * "fresh_chaojixihuan" stores the chosen entry and opens the gift step. "TAG_CHAOJI_LIWU_MYLOVE"
 * then records a local gift message to that entry and reloads.
 */
package com.belbetro.jianduixiang.activity;

import android.graphics.Color;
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
import com.belbetro.jianduixiang.adapter.MyLoveAdapter;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.entity.MyLove;
import com.belbetro.jianduixiang.util.FullyLinearLayoutManager;
import com.belbetro.jianduixiang.util.GiftUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.MessageServiceManager;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

// 我喜欢的
@org.xutils.view.annotation.ContentView(R.layout.activity_my_collect)
public class MyMyLoveActivity extends BaseActivity {
    @org.xutils.view.annotation.ViewInject(R.id.nopower_love)
    private TextView noPowerText;
    @org.xutils.view.annotation.ViewInject(R.id.no_power)
    private RelativeLayout noPowerLayout;
    @org.xutils.view.annotation.ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    @org.xutils.view.annotation.ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created in initRecycler; onCreate calls initRecycler before the first load so every callback
     * finds it.
     */
    private MyLoveAdapter adapter;
    /**
     * Set when a scroll load is scheduled and cleared in every response, so only one delayed
     * scroll load is pending at a time.
     */
    public boolean isLoading;
    /**
     * One-based page number; 1 means the response replaces the rows, any higher value appends.
     */
    private int page = 1;
    /**
     * Set by onChaojiXihuan and read by onSendGift. The gift event must therefore follow a
     * "fresh_chaojixihuan" event, or selectedLove is still null.
     */
    MyLove selectedLove;

    @org.simple.eventbus.Subscriber(tag = "fresh_collect")
    private void onFreshCollect(String msg) {
        // Resetting to page 1 makes the response clear the old rows before adding new ones.
        page = 1;
        loadLoveList();
    }

    @org.simple.eventbus.Subscriber(tag = "fresh_chaojixihuan")
    private void onChaojiXihuan(MyLove love) {
        this.selectedLove = love;
        // If the gift list is already loaded, the gift is added directly for this entry's rid.
        // Otherwise the gift dialog is opened for the same rid.
        if (GiftUtil.getGifts() != null && GiftUtil.getGifts().size() > 0) {
            //礼物面板不为空，直接加载
            GiftUtil.addGift(love.getRid());
        } else {
            GiftUtil.showGiftDialog(this, love.getRid());
        }
    }

    @org.simple.eventbus.Subscriber(tag = "TAG_CHAOJI_LIWU_MYLOVE")
    private void onSendGift(String msg) {
        //模拟消息
        ChatMessage message = new ChatMessage();
        message.setFrom_uid(getUser2().getUid());
        message.setUid_name(getUser2().getNack_name());
        message.setUid_logo(getUser2().getHead_img());
        //设置对方的用户名、头像、用户id
        message.setTo_uid(selectedLove.getUid());
        message.setTouid_logo(selectedLove.getDefault_img());
        message.setTouid_name(selectedLove.getNack_name());
        message.setType(3);
        message.setContent("/Public/liwu/zengsong/" + GiftUtil.selectedGift.getId() + ".png");
        MessageServiceManager.getInstance().getDao().insert(message);

        // After the gift is recorded, the list is reloaded from page 1.
        page = 1;
        loadLoveList();
    }


    /**
     * Forwards taps on a span of text to a plain click listener; taps arrive only because the
     * TextView uses LinkMovementMethod.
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
     * The clickable prefix has 14 characters. "您还未喜欢过别人," has 9 and "赶快去" has 3, so start is 12
     * and the span covers indices 12 to 14, the final "喜欢". If the wording changes, start must be
     * recounted. Tapping opens Home_FJ_Activity and finishes this screen.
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
        String clickable = "您还未喜欢过别人,赶快去" + "喜欢";
        String s = clickable + "Ta吧。";
        sp = new SpannableString(s);
        //只有最后的"喜欢"可点击
        int start = 12;
        int length = clickable.length();
        sp.setSpan(new ClickListenerSpan(listener), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#e95376")), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sp;
    }


    /**
     * Requests the current page of "from" entries. The callback replaces the rows (page 1) or
     * appends to them, sets the no-more-data flag, and switches between the list and the empty
     * hint.
     */
    private void loadLoveList() {
        RequestParams p = new RequestParams();
        p.put("ucode", getUcode2());
        p.put("page", page + "");
        p.put("type", "from");
        new HttpRequest(this, "https://www.app-server.example/api.php/Resources/collection_lists", p, false, null, null, true, false, new HttpRequest.ResponseCallback() {

            @Override
            public void onResponse(Message msg) {
                //关闭下拉刷新
                swipeRefreshLayout.setRefreshing(false);
                // Cleared before msg.what is checked, so a failed request does not block later
                // scroll loads.
                isLoading = false;
                if (msg.what == 0) {
                    Bundle data = msg.getData();
                    String datastring = data.getString("data");
                    LogUtil.debug("datastring", "datastring=" + datastring);
                    // An empty response string returns before the page-1 clear, so the previous
                    // rows stay as they were.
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
                        // Any non-empty page hides the empty hint. An empty later page leaves the
                        // display as it was; an empty first page also notifies the adapter.
                        noPowerLayout.setVisibility(View.GONE);
                        adapter.getData().addAll(loveList);
                        String is_offlinedel = getUser2().getResources().getIs_offlinedel();
                        adapter.setIsOfflineDel(is_offlinedel);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Only an empty first page switches to the hint. An empty later page means
                        // the list simply ended.
                        if (page == 1) {
                            adapter.notifyDataSetChanged();
                            noPowerLayout.setVisibility(View.VISIBLE);
                            noPowerText.setText(createEmptyHint());
                            noPowerText.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }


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
                // Pull-to-refresh always goes back to page 1.
                page = 1;
                loadLoveList();
            }
        });
        LinearLayoutManager mLayoutManager = new FullyLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling stops with the final adapter position visible. For
                // example, with 11 items, position 10 must be visible.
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
                                    // The page is raised when the delayed task runs, one second
                                    // after the isLoading flag is set.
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
                // Recorded on every scroll, because the idle-state callback needs it and gets no
                // position itself.
                lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
        adapter = new MyLoveAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRecycler();
        // Prepares the gift panel before any "fresh_chaojixihuan" event can need it.
        GiftUtil.initGiftPanel(this);
        titleView.setText("我喜欢的");
        //判断是否有喜欢的人
        String collection_num = getUser2().getResources().getCollection_num();
        // The count is a string: null, "" and "0" all show the hint. Unlike the liked-me screen,
        // the refresh layout stays visible here.
        if (collection_num != null && !collection_num.equals("") && !collection_num.equals("0")) {
            loadLoveList();
        } else {
            noPowerLayout.setVisibility(View.VISIBLE);
            noPowerText.setText(createEmptyHint());
            noPowerText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        enableSlideBack();
    }
}
