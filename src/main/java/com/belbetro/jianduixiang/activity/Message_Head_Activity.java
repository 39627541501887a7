/*
 * Shows the signed-in user's conversation list and keeps it in step with the local chat database.
 * All database work goes through the main-thread handler: message 0 re-reads the recorder table
 * and redraws the list, and message 3 deletes one conversation. Event-bus subscribers feed that
 * handler. A new-message event and pull-to-refresh both start a short timer that ends by sending
 * message 0, and a clear event sends message 3. An open event checks the peer with the server
 * before launching the chat screen, and onCreate wires the list and issues the first message 0.
 */
package com.belbetro.jianduixiang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.ChatRecorderAdapter;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.db.ChatMessageDao;
import com.belbetro.jianduixiang.db.ChatRecorderDao;
import com.belbetro.jianduixiang.db.ChatToUserRecorder;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@org.xutils.view.annotation.ContentView(R.layout.activity_message_head)
public class Message_Head_Activity extends BaseActivity {
    @org.xutils.view.annotation.ViewInject(R.id.recyclerview_message)
    private RecyclerView recyclerView;

    @org.xutils.view.annotation.ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    ChatRecorderAdapter chatAdapter;

    private ChatRecorderDao recorderDao;

    List<ChatToUserRecorder> recorders = new ArrayList<>();


    /**
     * Hands the uid to the handler as message 3 from a throwaway thread. The handler was created
     * on the main thread, so the deletes themselves still run there, after this thread has
     * returned.
     */
    @Subscriber(tag = "TAG_LAHEIXIAOHUISHUJU")
    private void clearChatRecords(final String uid) {
        new Thread(new Runnable() {
            public void run() {
                android.os.Message msg = new android.os.Message();
                msg.what = 3;
                msg.obj = uid;
                handler.sendMessage(msg);
            }
        }).start();


    }


    /**
     * Asks the server about the peer first, sending its uid and the current user's ucode. The chat
     * opens only when the reply's what is 0; any other reply leaves the user on this screen.
     */
    @Subscriber(tag = "TAG_PANDUANSHANCHU")
    private void openChatBoard(final ChatToUserRecorder recorder) {
        RequestParams params = new RequestParams();
        params.add("uid", recorder.getChatToUserId());
        params.add("ucode", getUcode2());
        new HttpRequest(this, "https://www.appserver.example/api.php/usermsg/user_code", params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(android.os.Message msg) {
                if (msg.what == 0) {
                    Intent intent = new Intent(Message_Head_Activity.this, ChatBoardActivity.class);
                    // The chat screen gets two extras: under obj_send, a ChatMessage built from
                    // the recorder's peer id, avatar, name and VIP flag; under chatMessage, the
                    // recorder itself.
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setTo_uid(recorder.getChatToUserId());
                    chatMessage.setTouid_logo(recorder.getChatTouid_logo());
                    chatMessage.setTouid_name(recorder.getChatTouid_name());
                    chatMessage.setTo_vip(recorder.getIsvip());
                    intent.putExtra("obj_send", chatMessage);
                    intent.putExtra("chatMessage", recorder);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });


    }

    /**
     * Updated by the scroll listener on every scroll; nothing in this class reads them.
     */
    int firstVisiblePosition;
    int lastVisiblePosition;
    /**
     * Cleared after each reload; this class never sets it to true.
     */
    boolean loading;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0://更新会话列表信息
                    recorders.clear();
                    // The inner query keeps this user's rows, newest first by addtime. The outer
                    // one drops rows whose record is not 1 and sorts the rest by sbxydzd,
                    // descending.
                    List<ChatToUserRecorder> list = recorderDao.rawQuery("select * from (select * from t_chatToUserRecorder where belong_uid = ? order by addtime desc ) where record = 1 order by sbxydzd desc"
                            , new String[]{getUser2().getUid()});
                    loading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    // An empty result closes the screen rather than showing an empty list, so a
                    // refresh after the last conversation is gone leaves the activity.
                    if (list != null && !ToastUtil.isEmpty(list) && list.size() > 0) {
                        recorders.addAll(list);
                        chatAdapter.setData(recorders);
                        chatAdapter.notifyDataSetChanged();
                    } else {
                        finishWithAnimation();
                    }
                    break;
                case 3://清空聊天记录
                    String uid = (String) msg.obj;
                    ChatMessageDao chatMessageDao = new ChatMessageDao(Message_Head_Activity.this);
                    // Removes the conversation row, then the messages in both directions, from me
                    // to the peer and from the peer to me. The list is not re-read here; only the
                    // number event is posted.
                    recorderDao.rawQuery("delete FROM t_chatToUserRecorder WHERE belong_uid = ? and chat_to_uid = ?", new String[]{getUser2().getUid(), uid});
                    chatMessageDao.rawQuery("delete from t_chatMessage where from_uid = ? and to_uid = ?", new String[]{getUser2().getUid(), uid});
                    chatMessageDao.rawQuery("delete from t_chatMessage where from_uid = ? and to_uid = ?", new String[]{uid, getUser2().getUid()});
                    EventBus.getDefault().post("", "TAG_XIANSHINUMBER");
                    break;
            }
        }

        ;
    };
    /**
     * Shared by every timer that startRefreshTimer creates; each new call resets it to 0.
     */
    int refreshProgress = 0;

    /**
     * The timer fires first after 10 ms and then every 100 ms, adding 100 per tick. Its counter
     * reads 100, 200, 300, 400 and 500 after five ticks, so the sixth tick, about 510 ms in, sends
     * message 0 and cancels the timer.
     */
    private void startRefreshTimer(int delay) {
        refreshProgress = 0;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts to the handler; the reload itself happens on the
                // main thread.
                if (refreshProgress >= 500) {
                    handler.sendEmptyMessage(0);
                    timer.cancel();
                } else {
                    refreshProgress += 100;
                }
            }
        }, 10, 100);
    }

    /**
     * Any TAG_MSG event, whatever its payload, schedules a reload through the same timer path as
     * pull-to-refresh.
     */
    @Subscriber(tag = "TAG_MSG")
    private void onNewMessageEvent(String msg) {
        startRefreshTimer(3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("缘分请求");
        enableSlideBack();

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light); //设置刷新动画的颜色
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                startRefreshTimer(1);
            }
        });
        recorderDao = new ChatRecorderDao(this);
        // The custom smooth scroller moves at 100/densityDpi milliseconds per pixel, about 0.21 ms
        // at 480 dpi. Returning boxStart minus viewStart makes the target item end flush with the
        // top of the list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return 100f / displayMetrics.densityDpi;
                    }

                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        return (boxStart - viewStart);
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        //优化控件
        recyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);//item更新的时候不闪烁
        // Only records the first and last visible positions; it does not trigger any loading.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastPosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastPosition = (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition());

                lastVisiblePosition = lastPosition;
                firstVisiblePosition = (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
            }
        });

        chatAdapter = new ChatRecorderAdapter(this);
        recyclerView.setAdapter(chatAdapter);
        // Initial fill from the database before any event arrives, so an empty table finishes the
        // activity right after it opens.
        handler.sendEmptyMessage(0);
    }
}
