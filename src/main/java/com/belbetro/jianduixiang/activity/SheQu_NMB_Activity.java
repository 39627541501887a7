/*
 * Lists community posts for one topic, with the topic's id and title taken from the launching
 * intent, together with that topic's vote data. On start it requests the vote data first. Only
 * when that succeeds with isRefresh false does the handler's message 0 call loadPosts. The posts
 * it returns fill gossipList and send message 1 to build or refresh the adapter. Pull-to-refresh,
 * load-more, the same-city radio and two event-bus tags all reset or advance page and call
 * loadPosts again. onStart, onPause and onDestroy drive a PlaybackHelper and AppManager.
 */
package com.belbetro.jianduixiang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.GossipBarAdapter;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.GossipBar;
import com.belbetro.jianduixiang.entity.PageInfo;
import com.belbetro.jianduixiang.entity.TouPiao;
import com.belbetro.jianduixiang.mylibrary.xrecyclerview.XRecyclerView;
import com.belbetro.jianduixiang.util.AppManager;
import com.belbetro.jianduixiang.util.FullyLinearLayoutManager;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.PlaybackHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.xianliaoba_nmb_anonymity)
public class SheQu_NMB_Activity extends BaseActivity {
    @ViewInject(R.id.nmb_listview)
    private XRecyclerView listView;

    @ViewInject(R.id.nmb_release)
    private ImageView releaseButton;

    @ViewInject(R.id.nmb_title)
    private RadioGroup titleGroup;

    @ViewInject(R.id.radio_tc)
    private RadioButton sameCityRadio;

    @ViewInject(R.id.radio_rm)
    private RadioButton randomRadio;

    /**
     * 1-based page of posts to request. Refresh and filter changes set it to 1, load-more raises
     * it, and a failed request lowers it again.
     */
    private int page = 1;
    private GossipBarAdapter adapter;
    private PlaybackHelper helper;
    String topicId = "";
    /**
     * Sent as the tongcheng parameter: empty for the unfiltered list, "同城" (same city) when that
     * radio is checked.
     */
    String cityFilter = "";
    ArrayList<GossipBar> gossipList = new ArrayList<>();
    /**
     * Given to the adapter when it is first built. loadVoteData(true) later sets it on the
     * existing adapter.
     */
    TouPiao voteData;
    /**
     * Message 0 starts the post request once vote data has arrived. Message 1 shows gossipList,
     * creating the adapter on first use and otherwise notifying it of changes.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadPosts();
                    break;
                case 1:
                    if (adapter == null || !(adapter instanceof GossipBarAdapter)) {
                        adapter = new GossipBarAdapter(SheQu_NMB_Activity.this, gossipList, voteData);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
            return false;
        }
    });

    private void loadVoteData(final boolean isRefresh) {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("sid", topicId);
        new HttpRequest(SheQu_NMB_Activity.this,
                "https://www.app-host.example/api.php/Community/anonymous", params, false,
                null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Both loading indicators are stopped on every response, success or not.
                listView.refreshComplete();
                listView.loadMoreComplete();
                if (msg.what == 0) {
                    Bundle data = msg.getData();
                    String result = data.getString("data");
                    LogUtil.debug("niming", "话题投票data=" + result);
                    Gson gson = new Gson();
                    voteData = gson.fromJson(result, TouPiao.class);
                    // On the first load, posts are requested only after this succeeds, so a failed
                    // vote request leaves the list empty until the user refreshes or changes the
                    // filter. With isRefresh true the adapter must already exist, because it is
                    // updated in place.
                    if (!isRefresh) {
                        handler.sendEmptyMessage(0);
                    } else {
                        adapter.setVoteData(voteData);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void loadPosts() {
        try {
            RequestParams params = new RequestParams();
            params.put("ucode", getUcode2());
            // Sends the page field as it stands, so callers set or adjust page before calling.
            params.put("page", page);
            params.put("tongcheng", cityFilter);
            params.put("huati_id", topicId);
            new HttpRequest(SheQu_NMB_Activity.this,
                    "https://www.app-host.example/api.php/community/community_lists", params,
                    false, null, null, true, false, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    listView.refreshComplete();
                    listView.loadMoreComplete();
                    if (msg.what == 0) {
                        Bundle bundle = msg.getData();
                        String response = bundle.getString("data");
                        LogUtil.debug("huati", "data=" + response);
                        // The literal string "null" is treated like an empty body, so nothing is
                        // cleared or added for it.
                        if (response != null && !response.equals("null") && !response.equals("")) {
                            try {
                                // Page 1 means a fresh list: old posts are cleared and the list
                                // view is reset before the new page is appended.
                                if (page == 1) {
                                    gossipList.clear();
                                    listView.reset();
                                }
                                // getJSONArray throws if the user key is missing or is not an
                                // array. The catch below then skips this page's posts, but the
                                // paging check after it still runs.
                                String userList = new JSONObject(response).getJSONArray("user") + "";
                                if (userList != null && !userList.equals("")) {
                                    Gson gson = new Gson();
                                    ArrayList<GossipBar> listData = gson.fromJson(userList, new TypeToken<List<GossipBar>>() {
                                    }.getType());
                                    LogUtil.debug("huati", "listData01=" + listData.size());
                                    gossipList.addAll(listData);
                                    handler.sendEmptyMessage(1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The local page string shadows the field only inside this block. Example:
                        // page 3 with 10 per page gives 30, which reaches a total count of 28, so
                        // loading more is marked complete.
                        if (bundle.containsKey("page")) {
                            String page = bundle.getString("page");
                            PageInfo pageInfo = new Gson().fromJson(page, PageInfo.class);
                            int allPage = pageInfo.getPage() * pageInfo.getNumberofpage();
                            if (allPage >= pageInfo.getTotalcount()) {
                                listView.loadMoreComplete();
                            }
                        }
                    } else {
                        // Undoing the increment from onLoadMore makes the next load-more ask for
                        // the same page again. Page 1 is never lowered.
                        if (page > 1) {
                            page--;
                        }
                    }
                }
            });
        } catch (Exception e) {

        }

    }

    private void initList() {
        final FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(SheQu_NMB_Activity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setRefreshProgressStyle(22);
        listView.setLaodingMoreProgressStyle(7);
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadPosts();
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request; loadPosts lowers it again if the request fails.
                page++;
                loadPosts();
            }
        });

        final AlphaAnimation showAna = new AlphaAnimation(1, 0);
        showAna.setDuration(500);
        final AlphaAnimation hideAna = new AlphaAnimation(0, 1);
        hideAna.setDuration(500);
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // When the first fully visible item is at position 0 or 1, the title group gets
                // the 1-to-0 alpha animation. Any other position gets the 0-to-1 one.
                int index = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (index != 1 && index != 0) {
                    titleGroup.setAnimation(hideAna);
                } else {
                    titleGroup.setAnimation(showAna);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent topicIntent = getIntent();
        String huatiTitle = topicIntent.getStringExtra("huati_title");
        topicId = topicIntent.getStringExtra("huatiid");
        // Concatenating with an empty string turns a missing title extra into the text "null"
        // instead of passing null.
        titleView.setText("" + huatiTitle);
        initList();
        loadVoteData(false);
        releaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the topic id as huati_id to the publishing screen.
                startActivity(new Intent(getApplicationContext(),
                        Publish_DongTai_Activity.class).putExtra("huati_id", topicId));
            }
        });

        titleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_rm:
                        cityFilter = "";
                        break;
                    case R.id.radio_tc:
                        cityFilter = "同城";
                        break;
                }
                // Every filter change restarts from page 1, so the cleared list holds only posts
                // fetched with the new filter.
                page = 1;
                loadPosts();
            }
        });
        enableSlideBack();
    }

    /**
     * Receives events posted with this tag and reloads the posts from page 1.
     */
    @Subscriber(tag = "REFRESH_NMB_DATA")
    private void onRefreshData(String s) {
        page = 1;
        loadPosts();
    }

    /**
     * Reloads vote data in refresh mode, which updates the existing adapter without reloading the
     * posts.
     */
    @Subscriber(tag = "REFRESH_NMB_TOUPIAO")
    private void onRefreshVote(String msg) {
        loadVoteData(true);
    }

    @Override
    protected void onDestroy() {
        // Exceptions from releasing the helper or AppManager are swallowed, so super.onDestroy
        // always runs.
        try {
            helper.release();
            AppManager.releaseAll();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            AppManager.pauseAll();
        } catch (Exception e) {

        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The helper is created once and reused. start is called on every onStart, and release
        // only happens in onDestroy.
        if (helper == null) {
            helper = new PlaybackHelper();
        }
        helper.start();
    }
}
