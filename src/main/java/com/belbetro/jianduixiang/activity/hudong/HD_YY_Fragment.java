/*
 * Shows a paged, pull-to-refresh list of voice posts fetched from the server. loadVoiceList keeps
 * a busy flag, a page counter and a request sequence number: page 1 clears and refills the list,
 * later pages are appended, and a response overtaken by a newer request is dropped. VoicePlayer
 * playback is stopped when the fragment is hidden by the user and whenever page 1 is reloaded. A
 * tab switch loads only while the list is still empty, and a login event reloads when the user's
 * voice status is "2".
 */
package com.belbetro.jianduixiang.activity.hudong;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseHuDongFragment;
import com.belbetro.jianduixiang.adapter.YuYinAdapter;
import com.belbetro.jianduixiang.entity.ShiPinDongTai;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.VoicePlayer;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_hd)
public class HD_YY_Fragment extends BaseHuDongFragment {
    @ViewInject(R.id.recyclerview_message)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.ll_noresource)
    private View noResourceView;

    YuYinAdapter adapter;
    /**
     * Set when a request is sent and cleared by the newest response; only next-page loads are
     * blocked by it.
     */
    boolean loading;
    /**
     * Each request takes the next value, and its callback drops the response when a newer request
     * has since raised it.
     */
    private int requestSeq;
    /**
     * Raised before each next-page request and lowered again if that request fails.
     */
    private int page = 1;
    ArrayList<ShiPinDongTai> voiceList = new ArrayList<>();
    String order = "1";
    @Override
    protected void loadData() {
    }

    @Subscriber(tag = "TAG_HUDONG_QIEHUAN")
    private void onHuDongSwitch(String key)
    {
        // Skips the load when pages are already present, so returning to the tab keeps them.
        if(key.equals("语音") && voiceList.size() == 0) {
            loadVoiceList(1);
        }
    }

    @Subscriber(tag = "login_suc")
    private void onLoginSuccess(String voice_status)
    {
        // The posted string is replaced by the status from getUserInfo, so only the stored user
        // info decides the reload.
        voice_status = getUserInfo().getVoice_status();
        if(voice_status!=null && voice_status.equals("2")){
            loadVoiceList(1);
        }
    }

    @Override
    protected void onUserHidden() {
        super.onUserHidden();
        // Stops any voice still playing once the user can no longer see the list.
        VoicePlayer.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new YuYinAdapter(activity, voiceList);
        AppState.showEmptyState(null, view, "互动");
        setupRefreshList(activity, swipeRefreshLayout, recyclerView, adapter, new SingleCallback<Integer>() {
            @Override
            public void onResult(Integer position) {
                // Any value other than 1 from the refresh helper loads the next page.
                loadVoiceList(position);
            }
        });

        loadVoiceList(1);
    }

    private void loadVoiceList(final int p) {
        // Overlapping page loads are dropped until the response callback clears the flag, but a
        // reload from page 1 replaces the one in flight.
        if (!loading || p == 1) {
            loading = true;
            // Example: a next-page request takes seq 3, then a refresh takes seq 4; the reply for
            // 3 arrives, fails the check and changes nothing.
            final int seq = ++requestSeq;
            if (p == 1) {
                page = 1;
            } else {
                page++;
            }
            RequestParams params = new RequestParams();
            params.put("ucode", getUcode());
            params.put("page", page);
            params.put("order", order);
            params.put("age_elt", "" + defaultHeight);
            params.put("age_egt", "" + pageSize);

            new HttpRequest(activity, "https://app-server.example/api.php/Community/voiceList", params,
                    new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(Message message) {
                            if (seq != requestSeq)
                                return;
                            // The spinner stops on every current response, success or failure.
                            swipeRefreshLayout.setRefreshing(false);
                            if (message.what == 0) {
                                Bundle bundle = message.getData();
                                String result = bundle.getString("data");
                                String reviewStatus = bundle.getString("review");
                                if (result != null && !result.equals("")) {
                                    Gson gson = new Gson();
                                    ArrayList<ShiPinDongTai> temp = gson.fromJson(result
                                            , new TypeToken<List<ShiPinDongTai>>() {
                                            }.getType());
                                    // Exactly ten items passes false and any other count passes
                                    // true.
                                    if (temp.size() == 10)
                                        adapter.setNoMoreData(false);
                                    else
                                        adapter.setNoMoreData(true);

                                    if (page == 1) {
                                        // Playback stops before the list is cleared.
                                        VoicePlayer.stop();
                                        voiceList.clear();
                                        // One header row only when the review field is present and
                                        // empty; unlike the video list, no verified flag is
                                        // consulted.
                                        if (reviewStatus != null && reviewStatus.equals(""))
                                            adapter.setHeaderCount(1);
                                        else
                                            adapter.setHeaderCount(0);

                                        voiceList.addAll(temp);
                                        adapter.refresh(recyclerView);
                                        mainHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(voiceList.size() > 0)
                                                    recyclerView.scrollToPosition(0);
                                            }
                                        }, 100);
                                    } else {
                                        // Appended items are shown through a full refresh rather
                                        // than a ranged insert.
                                        voiceList.addAll(temp);
                                        adapter.refresh(recyclerView);
                                    }

                                    // An empty page 1 shows the no-resource view instead of the
                                    // list; an empty later page keeps the list.
                                    if (temp.size() == 0 && page == 1) {
                                        noResourceView.setVisibility(View.VISIBLE);
                                        swipeRefreshLayout.setVisibility(View.GONE);
                                    } else {
                                        noResourceView.setVisibility(View.GONE);
                                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                                    }

                                }
                            } else if (p != 1) {
                                // A failed next page restores the previous page number so the next
                                // attempt repeats it.
                                page--;
                            }
                            loading = false;
                        }
                    });
        }
    }

    /**
     * Needs adapter from onViewCreated; the new filter takes effect through a reload from page 1.
     */
    public void setFilter(int pageSize, int defaultHeight, String order)
    {
        this.pageSize = pageSize;
        this.defaultHeight = defaultHeight;
        this.order = order;
        adapter.setSortType(order);
        loadVoiceList(1);
    }
}
