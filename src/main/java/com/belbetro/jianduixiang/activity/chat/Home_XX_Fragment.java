/*
 * Shows the signed-in user's chat sessions from the local t_chatToUserRecorder table, and trims or
 * removes sessions in that table and in t_chatMessage. EventBus handlers and UI callbacks do no
 * database work themselves: they reach the Handler, either directly or through startLoad, which
 * waits about half a second and then sends message 0. Message 0 clears and rebuilds the shared
 * recorders and unreadPositions lists that the adapter and scrollToUnread read. At startup
 * onViewCreated sets up the list and header, then sends message 1 after one second, which starts
 * the first load through startLoad.
 */
package com.belbetro.jianduixiang.activity.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseFragment;
import com.belbetro.jianduixiang.adapter.ChatNormalRecyclerAdapter;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.db.ChatMessageDao;
import com.belbetro.jianduixiang.db.ChatToUserRecorder;
import com.belbetro.jianduixiang.db.ChatToUserRecorderDao;
import com.belbetro.jianduixiang.db.dao.impl.BaseDaoImpl;
import com.belbetro.jianduixiang.entity.FindImage;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.AnalyticsHelper;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 聊天记录列表
 *
 * @file Home_XX_Fragment.java
 */
@ContentView(R.layout.fragment_message)
public class Home_XX_Fragment extends BaseFragment {
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.tv_setting)
    private RelativeLayout settingLayout;
    @ViewInject(R.id.cb_saixuan)
    private CheckBox filterCheckBox;
    @ViewInject(R.id.recyclerview_message)
    private RecyclerView recyclerView;
    /**
     * Created in onViewCreated, so every handler case that queries it depends on onViewCreated
     * having run first.
     */
    private ChatToUserRecorderDao recorderDb;
    ChatNormalRecyclerAdapter adapter;
    /**
     * Updated only by the scroll listener in onViewCreated; scrollToUnread reads both positions to
     * pick its next target.
     */
    int firstVisiblePosition;
    int lastVisiblePosition;
    /**
     * The list handed to the adapter; message 0 clears it and refills it, or replaces it with a
     * new empty list.
     */
    List<ChatToUserRecorder> recorders = new ArrayList<>();
    /**
     * Extra SQL appended only to the record = 0 query in message 0; this default hides rows whose
     * is_pingbi is 1, and the checkbox listener sets it to an empty string when checked so those
     * rows show too.
     */
    String filterSql = "and is_pingbi != 1";

    @Subscriber(tag = "TAG_LAHEIXIAOHUISHUJU")
    private void deleteChatHistory(String chatuid) {
        // Hands the uid to message 3 on the Handler's thread, so the deletes run there instead of
        // on the EventBus caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = chatuid;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * With single true it scrolls to the first unread index past firstVisiblePosition, e.g. unread
     * [2, 7, 15] with first visible 5 scrolls to 7, and does nothing from the loop if no index is
     * larger; with single false it jumps to the first unread index; with no unread rows it scrolls
     * to the top.
     */
    @Subscriber(tag = "TAG_LIANDIANXIAOGUO")
    private void scrollToUnread(boolean single) {
        if (recorders.size() > 0) {
            if (unreadPositions.size() > 0) {
                if (single) {//如果只触发一次，每次滚动到下一个位置未读消息position
                    for (int pos = 0; pos < unreadPositions.size(); pos++) {
                        int position = unreadPositions.get(pos);
                        if (position > firstVisiblePosition) {
                            recyclerView.smoothScrollToPosition(position);
                            break;
                        }
                    }
                } else {//联点滚动到第一个位置
                    recyclerView.smoothScrollToPosition(unreadPositions.get(0));
                }
            } else {
                recyclerView.smoothScrollToPosition(0);
            }

            // When the last visible position equals recorders.size() and unread rows exist, this
            // issues another scroll to the first unread index, which replaces the scroll started
            // above.
            if (lastVisiblePosition == recorders.size() && unreadPositions.size() > 0) {//滚动到底了
                recyclerView.smoothScrollToPosition(unreadPositions.get(0));
            }
        }
    }

    @Subscriber(tag = "TAG_SHANCHUYIDUXIAOXI")
    private void onSingleReadDeleted(String chatUid) {
        // The uid is not used: message 2 removes every session of this user whose unread counts
        // sum to zero.
        handler.sendEmptyMessage(2);
    }

    @Subscriber(tag = "TAG_XIAOXISAIXUAN")
    private void onFilterChanged(String value) {
        // Asks listeners of TAG_XIANSHINUMBER to refresh before the list reloads; the value
        // argument is not read.
        EventBus.getDefault().post("", "TAG_XIANSHINUMBER");
        startLoad(2);
    }

    /**
     * Shared by every timer that startLoad creates; each call resets it to 0.
     */
    int elapsedTime = 0;

    /**
     * The what argument is never read, so every call ends in message 0. The task first runs after
     * 10 ms and then every 100 ms, adding 100 per run: the runs at 10, 110, 210, 310 and 410 ms
     * raise it to 500, and the run at 510 ms sends message 0 and cancels the timer.
     */
    private void startLoad(final int what) {
        elapsedTime = 0;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (elapsedTime >= 500) {
                    handler.sendEmptyMessage(0);
                    timer.cancel();
                } else {
                    elapsedTime += 100;
                }
            }
        }, 10, 100);
    }

    /**
     * 设置
     */
    @Event(R.id.iv_setting)
    private void onSettingClick(View v) {
        // Saves the jdx_miandarao flag as "1" and hides the settings bar once the settings screen
        // has been opened.
        activity.startActivity(new Intent(activity, Message_Setting_Activity.class));
        SpUtils.put(activity, "jdx_miandarao", "1");
        settingLayout.setVisibility(View.GONE);
    }

    @Subscriber(tag = "TAG_MSG")
    private void onMessageReceived(String textmessage) {
        startLoad(3);
    }

    /**
     * 消息筛选
     */
    @Event(R.id.ll_saixuan)
    private void onFilterClick(View v) {
        // Toggling the box fires the checked-change listener from onViewCreated, which updates
        // filterSql and reloads; the saved "0" or "1" under the per-user key is what onViewCreated
        // reads back on the next start.
        if (filterCheckBox.isChecked()) {
            filterCheckBox.setChecked(false);
            ToastUtils.show(activity, "仅显示给我打招呼的人");
            SpUtils.put(activity, "jdx_xiaoxishuaixuan" + getUserInfo().getUid(), "0");
        } else {
            filterCheckBox.setChecked(true);
            ToastUtils.show(activity, "显示全部人");
            SpUtils.put(activity, "jdx_xiaoxishuaixuan" + getUserInfo().getUid(), "1");
        }
    }

    ArrayList<Integer> unreadPositions = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<ChatToUserRecorder> zhixunList;
            List<ChatToUserRecorder> recyclerList;
            switch (msg.what) {
                case 0:
                    try {
                        // Clearing and notifying before the queries keeps old rows off screen
                        // while the lists are rebuilt.
                        recorders.clear();
                        adapter.notifyDataSetChanged();
                        String sql2 = "select * from t_chatToUserRecorder where belong_uid = ? and record = 0 " + filterSql + " order by sbxydzd desc,addtime desc";
                        // Rows with record = 1 are not subject to filterSql; rows with record = 0
                        // are filtered and sorted by sbxydzd, then by newest addtime.
                        zhixunList = recorderDb.rawQuery("select * from t_chatToUserRecorder where belong_uid = ? and record = 1 order by addtime desc", new String[]{getUserInfo().getUid()});
                        recyclerList = recorderDb.rawQuery(sql2, new String[]{getUserInfo().getUid()});
                        // All record = 1 rows are folded into their newest row, whose num becomes
                        // the sum of num plus new_num over those rows, e.g. (2,1) and (0,3) give
                        // num 6; that row is placed at index 0 ahead of the others.
                        if (zhixunList != null && !ToastUtils.isEmpty(zhixunList) && zhixunList.size() > 0) {
                            adapter.setSessionData(true, zhixunList);
                            int num = 0;
                            for (int i = 0; i < zhixunList.size(); i++) {
                                num += zhixunList.get(i).getNum() + zhixunList.get(i).getNew_num();
                            }
                            ChatToUserRecorder recorder = zhixunList.get(0);
                            recorder.setNum(num);
                            if (recyclerList == null) {
                                recyclerList = new ArrayList<>();
                                recyclerList.add(0, recorder);
                            } else {
                                recyclerList.add(0, recorder);
                            }
                        } else {
                            adapter.setSessionData(false, zhixunList);
                        }
                        refreshLayout.setRefreshing(false);
                        if (recyclerList != null && !ToastUtils.isEmpty(recyclerList) && recyclerList.size() > 0) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            recorders.addAll(recyclerList);
                            // Recomputed only when rows exist; each stored value is an index into
                            // recorders, and a row counts as unread when num plus new_num is above
                            // zero.
                            unreadPositions.clear();
                            for (int i = 0; i < recorders.size(); i++) {
                                ChatToUserRecorder recorder = recorders.get(i);
                                if (recorder.getNum() + recorder.getNew_num() > 0) {
                                    unreadPositions.add(i);
                                }
                            }
                            adapter.setSessions(recorders);
                            adapter.notifyDataSetChanged();
                        } else {
                            // With no rows, the list is hidden only when both adapter counts are
                            // zero; otherwise it stays visible with a fresh empty list.
                            if (adapter.xiaozhenaiCount == 0 && adapter.zhixunCount == 0) {
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                refreshLayout.setVisibility(View.VISIBLE);
                                recorders = new ArrayList<>();
                                adapter.setSessions(recorders);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 1:
                    // Reached from the one-second delay after startup or after the header request
                    // finishes.
                    startLoad(0);
                    break;
                case 2:
                    try {
                        // Reads every session of this user, whatever its record flag or filter,
                        // sorted by sbxydzd and then by newest addtime.
                        recyclerList = recorderDb.rawQuery("select * from (select * from t_chatToUserRecorder where belong_uid = ? order by addtime desc )order by sbxydzd desc", new String[]{getUserInfo().getUid()});
                        if (recyclerList != null && !ToastUtils.isEmpty(recyclerList)) {
                            BaseDaoImpl<ChatMessage> chatMessageDao = new ChatMessageDao(activity);
                            String from_uid = getUserInfo().getUid();
                            for (int i = 0; i < recyclerList.size(); i++) {
                                ChatToUserRecorder recorder = recyclerList.get(i);
                                String to_uid = recorder.getChatToUserId();
                                // A session is removed when num plus new_num is zero. Its recorder
                                // row is deleted by chat_to_uid alone, and its messages are
                                // deleted in both directions. The list is not reloaded here.
                                if (recorder.getNum() + recorder.getNew_num() == 0) {
                                    recorderDb.rawQuery("delete from t_chatToUserRecorder where chat_to_uid = ?", new String[]{to_uid});
                                    chatMessageDao.rawQuery("delete from t_chatMessage where from_uid = ? and to_uid = ?", new String[]{from_uid, to_uid});
                                    chatMessageDao.rawQuery("delete from t_chatMessage where from_uid = ? and to_uid = ?", new String[]{to_uid, from_uid});
                                }
                            }
                            EventBus.getDefault().post("", "TAG_XIANSHINUMBER");
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 3:
                    try {
                        String chatUid = (String) msg.obj;
                        BaseDaoImpl<ChatMessage> chatMessageDao = new ChatMessageDao(activity);
                        // Unlike message 2, the recorder delete here also matches belong_uid;
                        // messages in both directions between the two users are removed.
                        recorderDb.rawQuery("delete FROM t_chatToUserRecorder WHERE belong_uid = ? and chat_to_uid = ?", new String[]{getUserInfo().getUid(), chatUid});
                        chatMessageDao.rawQuery("delete from t_chatMessage where from_uid = ? and to_uid = ?", new String[]{getUserInfo().getUid(), chatUid});
                        chatMessageDao.rawQuery("delete from t_chatMessage where from_uid = ? and to_uid = ?", new String[]{chatUid, getUserInfo().getUid()});
                        EventBus.getDefault().post("", "TAG_XIANSHINUMBER");
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Posts ucode and channel to the spread endpoint. A non-zero msg.what leaves the header
     * without a FindImage, otherwise the data string is parsed into one. A non-empty zhixun value
     * gives the header a null user. Either way the first list load follows one second later
     * through message 1.
     */
    private void loadSpreadInfo(String zhixun) {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode());
        params.put("canal", AnalyticsHelper.getChannel(activity));
        String url = "https://api.example/api.php/usermsg/appSpread";
        new HttpRequest(activity, url, params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what != 0) {
                    if (zhixun != null && !zhixun.equals("")) {
                        adapter.setHeaderData(null, null);
                    } else {
                        adapter.setHeaderData(getUserInfo(), null);
                    }
                } else {
                    String result = msg.getData().getString("data");
                    FindImage info = new Gson().fromJson(result, new TypeToken<FindImage>() {
                    }.getType());
                    if (zhixun != null && !zhixun.equals("")) {
                        adapter.setHeaderData(null, info);
                    } else {
                        adapter.setHeaderData(getUserInfo(), info);
                    }
                }
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The top view receives the top inset before the rest of the layout is set up.
        addTopInset(view.findViewById(R.id.viewtop));
        settingLayout.setVisibility(View.GONE);
        View lltopView = view.findViewById(R.id.ll_noresource);
        lltopView.setVisibility(View.VISIBLE);
        AppState.showEmptyState(null, view, "消息列表");
        //设置顶部刷新进度条的颜色
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes through the same delayed path, and message 0 stops the
                // spinner.
                startLoad(1);
            }
        });
        recorderDb = new ChatToUserRecorderDao(activity);
        // 设置adapter
        LinearLayoutManager manager = new LinearLayoutManager(activity) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller linearSmoothScroller =
                        new LinearSmoothScroller(recyclerView.getContext()) {
                            @Override
                            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                                return boxStart - viewStart;
                            }

                            @Override
                            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                                return 100f / displayMetrics.densityDpi;
                            }
                        };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisible;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // These fields are written only here, so they stay 0 until onScrolled first runs.
                lastVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                lastVisiblePosition = lastVisible;
                firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            }
        });
        adapter = new ChatNormalRecyclerAdapter(activity);
        // Stable ids let the RecyclerView match rows across the full refreshes in message 0.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        filterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checked means the is_pingbi condition is dropped; any change schedules a
                    // reload.
                    filterSql = "";
                } else {
                    filterSql = "and is_pingbi != 1";
                }
                startLoad(10);
            }
        });

        UserInfo userInfo = getUserInfo();
        // Any stored value other than "" or "0" checks the box. setChecked fires the listener only
        // when the state changes, so an unchecked default leaves filterSql as set and loads
        // nothing here.
        Object filterValue = SpUtils.get(activity, "jdx_xiaoxishuaixuan" + userInfo.getUid(), "0");
        if (!filterValue.toString().equals("") && !filterValue.toString().equals("0")) {
            filterCheckBox.setChecked(true);
        } else {
            filterCheckBox.setChecked(false);
        }

        String xiaozhenai = SpUtils.get(activity, "jdx_xiazaixiaozhenai" + userInfo.getUid(), "").toString();
        String zhixun = SpUtils.get(activity, "jdx_zhixun" + userInfo.getUid(), "").toString();
        // The remote header is fetched only when the per-user xiaozhenai flag is empty; otherwise
        // the header is set locally and the same one-second delayed load is scheduled.
        if (xiaozhenai == null || xiaozhenai.equals("")) {
            loadSpreadInfo(zhixun);
        } else {
            if (zhixun != null && !zhixun.equals("")) {
                adapter.setHeaderData(null, null);
            } else {
                adapter.setHeaderData(getUserInfo(), null);
            }
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        UserInfo userInfo = getUserInfo();
        // The dialog is shown each time the fragment becomes visible while the user's msg_code is
        // "2".
        if (userInfo != null && userInfo.getMsg_code() != null && userInfo.getMsg_code().equals("2")) {
            DialogHelper dialogHelper = new DialogHelper(activity);
            dialogHelper.showCommentVipDialog(activity);
        }
    }
}
