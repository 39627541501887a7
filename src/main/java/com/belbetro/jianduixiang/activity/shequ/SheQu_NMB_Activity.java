/*
 * Shows a paged list of anonymous posts for one topic, with a vote entry that the adapter holds
 * alongside the posts. onCreate reads the topic from the intent, builds the list, then requests
 * the vote; on that first load the vote callback sends message 0 to handler, which starts
 * loadList, so the vote is set on the adapter before the first page of posts arrives. page,
 * loading, sexFilter and gossipBars are shared by all loaders. Event-bus refreshes,
 * swipe-to-refresh and the gender toggle reset page to 1, which replaces the list. Scrolling to
 * the last item appends the next page after a one-second delay.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.CommunityAnonymityAdapter;
import com.belbetro.jianduixiang.entity.GossipBar;
import com.belbetro.jianduixiang.entity.TouPiao;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.VoicePlayer;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 社区匿名吧
 */
@ContentView(R.layout.xianliaoba_nmb_anonymity)
public class SheQu_NMB_Activity extends BaseActivity {
    @ViewInject(R.id.recyclerview_nearby)
    private RecyclerView recyclerView;

    private CommunityAnonymityAdapter adapter;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout refreshLayout;
    /**
     * One-based page index. It is reset to 1 by every refresh, raised by scroll-to-bottom, and
     * lowered again when a later page's request fails.
     */
    private int page = 1;
    /**
     * Set when a next-page load is queued and cleared by every list response, so repeated idle
     * scrolls at the bottom queue at most one load.
     */
    boolean loading;
    /**
     * Filled by loadVote and stays null until that succeeds; Gson can also leave it null.
     */
    TouPiao vote;
    @ViewInject(R.id.nmb_release)
    private ImageView releaseButton;
    String topicId = "";
    String topicImage = "";
    String district = "";
    String userGender = "";
    /**
     * Holds either "不限" (no filter) or a single gender value; "不限" is sent to the server as an
     * empty string.
     */
    String sexFilter = "不限";

    @Override
    protected void onDestroy() {
        try {
            // Exceptions from the player are swallowed so super.onDestroy still runs.
            VoicePlayer.stop();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            VoicePlayer.pause();
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Event(value = {R.id.appbar_back})
    private void onViewClick(View view) {
    }

    /**
     * Reloads the first page of posts; the String payload is not read.
     */
    @Subscriber(tag = "REFRESH_NMB_DATA")
    private void onRefreshData(String text) {
        page = 1;
        loadList();

    }

    /**
     * Reloads only the vote, passing true so the adapter is redrawn in place and no list request
     * follows.
     */
    @Subscriber(tag = "REFRESH_NMB_TOUPIAO")
    private void onRefreshVote(String text) {

        loadVote(true);

    }

    /**
     * The adapter is built on this same list object, so clearing or appending here and then
     * calling notifyDataSetChanged is what updates the screen.
     */
    ArrayList<GossipBar> gossipBars = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("" + getIntent().getStringExtra("huati_title"));
        topicId = getIntent().getStringExtra("huatiid");
        topicImage = getIntent().getStringExtra("huati_img");
        LogUtil.logDebug("getHead", "huati_img=" + topicImage);
        // Read by the gender toggle to choose the opposite gender.
        userGender = userInfo.getResources().getSex();
        genderLayout.setVisibility(View.VISIBLE);
        // Must run before loadVote, because the vote callback calls adapter.setVote.
        initViews();
        // false makes the vote callback chain into the first list load.
        loadVote(false);
        // 发布话题
        releaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SheQu_Publish_DongTaiActivity.class)
                        .putExtra("huati_id", topicId));
            }

        });

        // Cycles the filter: from "不限" to the opposite of the user's gender (user "男" gives "女",
        // any other value gives "男"), then back to "不限". A gender label gets "士" appended, and the
        // list restarts at page 1.
        genderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sexFilter.equals("不限")) {
                    if (userGender.equals("男")) {
                        sexFilter = "女";
                    } else {
                        sexFilter = "男";
                    }
                } else {
                    sexFilter = "不限";
                }
                genderText.setText(sexFilter.equals("不限") ? sexFilter : sexFilter + "士");
                page = 1;
                loadList();
            }
        });
    }

    /**
     * bo selects the follow-up: true redraws the adapter, false posts message 0 so handler loads
     * the list.
     */
    private void loadVote(final boolean bo) {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("sid", topicId);
        new HttpRequest(this, "https://api.community.example/api.php/Community/anonymous", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Only msg.what 0 is handled; for any other code nothing happens, including no
                // follow-up list load.
                if (msg.what == 0) {
                    String data = msg.getData().getString("data");
                    LogUtil.logDebug("niming", "话题投票data=" + data);
                    // Gson gives null for a null or empty body, so the image is only set on a
                    // parsed vote.
                    vote = new Gson().fromJson(data, TouPiao.class);
                    if (vote != null) {
                        vote.setHuati_img(topicImage);
                    }
                    // setVote is called even when vote is null.
                    adapter.setVote(vote);
                    if (!bo) {
                        handler.sendEmptyMessage(0);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Created in a field initializer on the activity's thread; message 0 is the only one acted on,
     * and it starts loadList.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                loadList();
            }
            return false;
        }
    });

    /**
     * Sends the current page, district, topic and gender filter. Any exception while building or
     * sending the request is swallowed.
     */
    private void loadList() {
        try {
            RequestParams params = new RequestParams();
            params.put("ucode", getUcode2());
            params.put("page", page);
            params.put("tongcheng", district); // 同城
            params.put("huati_id", topicId);
            params.put("sex", sexFilter.equals("不限") ? "" : sexFilter);

            new HttpRequest(this, "https://api.community.example/api.php/community/community_lists", params, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    // Runs on every response, success or not, so the spinner stops and the next
                    // scroll load is allowed again.
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    if (msg.what == 0) {
                        String data = msg.getData().getString("data");
                        LogUtil.logDebug("huati", "data=" + data);
                        // Skips a body that is null, the literal text "null", or empty.
                        if (data != null && !data.equals("null") && !data.equals("")) {

                            try {
                                // Page 1 clears before appending, so a refresh replaces the list
                                // instead of extending it.
                                if (page == 1) {
                                    gossipBars.clear();
                                }
                                JSONObject jsonObject = new JSONObject(data);
                                // getJSONArray throws if "user" is missing or not an array; the
                                // catch below only logs it.
                                JSONArray fans = jsonObject.getJSONArray("user");
                                if (fans != null && !fans.equals("")) {
                                    String jsonString = fans.toString();
                                    ArrayList<GossipBar> theme4nList = new Gson().fromJson(jsonString, new TypeToken<List<GossipBar>>() {
                                    }.getType());
                                    // A full page holds 10 items; for example, 7 items means the
                                    // last page, so the adapter is told loading is finished.
                                    if (theme4nList.size() < 10) {
                                        // less than a full page: no more data
                                        adapter.setLoadFinished(true);
                                    } else {
                                        adapter.setLoadFinished(false);
                                    }

                                    LogUtil.logDebug("huati", "listData01=" + theme4nList.size());
                                    gossipBars.addAll(theme4nList);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Undoes the scroll's increment so the next scroll to the bottom retries
                        // the same page; page 1 is never lowered.
                        if (page > 1) page--;
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void initViews() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadList();
            }
        });
        // vote is normally still null at this point; loadVote supplies it later through setVote.
        adapter = new CommunityAnonymityAdapter(this, gossipBars, vote);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        //  到达底部了
                        if (lastVisiblePosition + 1 == adapter.getItemCount()) {
                            // While a swipe refresh is running, only the last item is redrawn and
                            // no next page is requested.
                            if (refreshLayout.isRefreshing()) {
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                            } else {
                                if (!loading) {
                                    loading = true;
                                    //  延迟开始加载操作
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            page += 1;
                                            loadList();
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
                // Recorded on every scroll so the idle check above can tell whether the last item
                // is showing.
                lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }
}
