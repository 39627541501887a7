/*
 * Shows the conversation between the signed-in user and the system account with uid "0", and lets
 * the user send text or image feedback into it. History is read from the local ChatMessageDao in
 * blocks of pageSize rows through a main-thread Handler: message 3 builds the list on start, and
 * message 1 appends older rows on pull-to-refresh. New rows arrive through the TAG_NEW_MESSAGE
 * subscriber and are put at index 0, which the reversed layout draws at the bottom. Feedback goes
 * to the server first, and a local copy is stored and passed to the message service only after a
 * successful response. The rest of the code coordinates the soft keyboard with an emoji panel
 * sized from a measured, persisted keyboard height.
 */
package com.belbetro.jianduixiang.activity.chat;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.setting.Setting_HelpActivity;
import com.belbetro.jianduixiang.adapter.FragAdapter;
import com.belbetro.jianduixiang.adapter.SystemRecyclerAdapter;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.db.ChatMessageDao;
import com.belbetro.jianduixiang.db.ChatToUserRecorderDao;
import com.belbetro.jianduixiang.entity.NeiRong;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.common.CommParam;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.StringCallback;
import com.belbetro.jianduixiang.utils.ImageUtils;
import com.belbetro.jianduixiang.utils.KeyboardUtils;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.MessageServiceManager;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.VoicePlayer;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.NoScrollViewPager;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Implements the emoji click and backspace callbacks so picked emoji go straight into inputEdit.
 * All views except inputEdit are annotation-injected; inputEdit is looked up in initViews.
 */
@ContentView(R.layout.fresh_listview)
public class MessageSystemActivity extends BaseActivity implements View.OnClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {


    @ViewInject(R.id.chat_listview)
    RecyclerView chatListView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefresh;
    @ViewInject(R.id.sys_tupian)
    ImageView pictureButton;// 输入框右侧的按钮
    /**
     * Set in initViews by findViewById and null before that, so nothing that touches it may run
     * earlier.
     */
    EmojiconEditText inputEdit;// 消息输入框
    @ViewInject(R.id.chat_expression)
    ImageView expressionButton;// 表情按钮
    @ViewInject(R.id.emojicons_layout)
    NoScrollViewPager emojiconsPager;// 表情面板
    @ViewInject(R.id.chat_board_inputlayout)
    private LinearLayout inputLayout;// 底部的发送文本的布局
    @ViewInject(R.id.emojicons_container)
    private LinearLayout emojiconsContainer;

    private ChatMessageDao messageDao;
    private SystemRecyclerAdapter adapter;
    private ChatToUserRecorderDao systemDao;
    /**
     * Newest first: index 0 is the latest row, and older pages are appended at the end. Its size
     * is the SQL offset for the next page, so rows added at index 0 also move that offset.
     */
    private List<ChatMessage> messages = new ArrayList<ChatMessage>();
    private int page = 1;
    /**
     * Rows per query, used as the LIMIT count.
     */
    private int pageSize = 12;
    /**
     * Zero means not yet measured, and getKeyboardHeight then falls back. It is loaded from
     * preferences in onCreate and updated after the first keyboard show.
     */
    int keyboardHeight = 0;
    LinearLayoutManager layoutManager;
    /**
     * Last page selected in the emoji pager, read by the expression-button toggle.
     */
    int emojiconPage = 0;

    /**
     * The thread that delivers events is not assumed, so the list change is posted to the UI
     * thread, where the adapter is notified.
     */
    @Subscriber(tag = "TAG_NEW_MESSAGE")
    private void onNewMessage(ChatMessage newMessage) {
        this.runOnUiThread(() -> addMessageToList(newMessage));

    }


    /**
     * Reads one block of pageSize rows of the system conversation, newest first: rows from uid 0
     * to the user, united with rows from the user to uid 0, sorted by addtime descending. The
     * offset is the current list size, so with 12 rows loaded the clause becomes LIMIT 12,12 and
     * returns rows 13 to 24. UNION also drops rows that are identical in every column. The query
     * runs on the calling thread.
     */
    private List<ChatMessage> queryHistory() {
        List<ChatMessage> data = null;

        data = messageDao
                .queryBySql(
                        "select * from (select * from (select * from t_chatMessage where from_uid = 0 and to_uid = ? union select * from t_chatMessage where to_uid = 0 and from_uid = ? ) order by addtime desc LIMIT " + messages.size()
                                + "," + pageSize + ")order by addtime desc",
                        new String[]{userInfo.getUid(), userInfo.getUid()});


        return data;
    }

    /**
     * Does nothing if the panel is not shown. With lockKeyboard true the keyboard is raised first
     * and the container keeps its fixed height for 200 ms before collapsing, so the space stays
     * reserved while the keyboard opens. With false the container collapses at once.
     */
    private void hideEmojiconPanel(boolean lockKeyboard) {
        if (emojiconsPager.isShown()) {
            emojiconsPager.setVisibility(View.GONE);
            if (lockKeyboard) {
                Type.ScreenHelper.showKeyboard(inputEdit);
                inputEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        collapseEmojiconPanel();
                    }
                }, 200);
            } else {
                collapseEmojiconPanel();
            }
        }
    }


    /**
     * Creates the DAOs, wires pull-to-refresh and queues message 3 for the first load. The handler
     * processes message 3 after onCreate returns, so swipeRefresh and chatListView must already be
     * set.
     */
    private void initData() {
        messageDao = new ChatMessageDao(activity);
        systemDao = new ChatToUserRecorderDao(activity);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onRefresh() {
                // The new thread only posts message 1; the query itself runs in handleMessage on
                // the handler's looper, not on this thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(1);
                    }
                }).start();
            }
        });

        handler.sendEmptyMessage(3);

    }

    /**
     * Created during construction with Looper.myLooper(), which for an activity is the main
     * looper, so every case below runs on the UI thread and may touch views.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {


            switch (msg.what) {
                case 1:

                    @SuppressWarnings("unchecked")
                    List<ChatMessage> retList;
                    // The page is advanced before querying. The query starts after the rows already
                    // in the list, so each pull-to-refresh loads the next older block of 12.
                    page++;
                    retList = queryHistory();
                    // An empty result ends paging with a short toast. Later pulls query again
                    // from the end of the list.
                    if (retList != null && retList.size() == 0) {
                        ToastUtils.showWithDuration(activity, "没有更多啦!", 500);
                        swipeRefresh.setRefreshing(false);
                    } else {
                        messages.addAll(retList);
                        swipeRefresh.setRefreshing(false);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 3:

                    // On the first load messages is still empty, so the offset is 0 and this
                    // returns the newest pageSize rows. The list is then replaced, not appended
                    // to.
                    messages = queryHistory();
                    // Reverse layout with stack-from-end puts index 0, the newest row, at the
                    // bottom. scrollToPosition(0) therefore shows the latest message, and appended
                    // older rows appear above it.
                    layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true);
                    layoutManager.setStackFromEnd(true);
                    chatListView.setLayoutManager(layoutManager);
                    adapter = new SystemRecyclerAdapter(activity, messages);
                    chatListView.setAdapter(adapter);
                    chatListView.scrollToPosition(0);
                    chatListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Fires when the list's bottom edge moves up, as when the keyboard or
                            // a panel takes space, or on the first layout, when oldBottom is 0.
                            // The scroll is posted so it runs after this layout pass.
                            if ((bottom < oldBottom) || oldBottom == 0) {


                                chatListView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatListView.scrollToPosition(0);
                                    }
                                });

                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Returns true only when the focused view is an EditText and the touch is more than 10 px
     * above the input bar's top in window coordinates. For example, with the bar's top at y 1500
     * the threshold is 1490: a touch at 1495 returns false and one at 1200 returns true.
     */
    private boolean isTouchAboveInput(View editText, MotionEvent ev) {
        if (editText != null && editText instanceof EditText) {
            int[] l = {0, 0};
            inputLayout.getLocationInWindow(l);
            int dy = l[1] - 10;

            if (ev.getY() < dy) {
                return true;
            }

        }
        return false;
    }

    private void addMessageToList(ChatMessage content) {
        // Keeps rows sent by uid 0 and rows of type 23, the type sendFeedback gives the user's own
        // feedback; other rows on the same tag are ignored. Because && binds tighter than ||, a
        // type 23 row passes even with a null sender.
        if (content.getFrom_uid() != null && content.getFrom_uid().equals("0") || content.getType() == 23) {
            messages.add(0, content);
            refreshList();
        }

    }


    /**
     * Does nothing until message 3 has created the adapter. The scroll is posted through the
     * handler so it runs after the notified change is applied.
     */
    private void refreshList() {


        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (chatListView != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        chatListView.scrollToPosition(0);
                    }
                });

            }
        }
    }

    /**
     * Sends the trimmed input as text feedback.
     */
    private void sendTextFeedback() {
        sendFeedback(true, inputEdit.getText().toString().trim());


    }

    private void showInput() {

        inputEdit.setVisibility(View.VISIBLE);
        inputEdit.requestFocus();
    }

    /**
     * Hides the keyboard, sizes the pager to the stored keyboard height, and pins the container to
     * getKeyboardHeight() with weight 0 so it stops stretching. collapseEmojiconPanel reverses
     * this with height 0 and weight 1.
     */
    private void showEmojiconPanel() {

        Type.ScreenHelper.hideKeyboard(inputEdit);
        emojiconsPager.getLayoutParams().height = Type.ScreenHelper.getKeyboardHeight(activity);
        emojiconsPager.setVisibility(View.VISIBLE);
        int lockHeight = getKeyboardHeight();
        LogUtil.logDebug("isShown", "lockHeight=" + lockHeight);
        LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) this.emojiconsContainer
                .getLayoutParams();
        localLayoutParams.height = lockHeight;
        localLayoutParams.weight = 0.0F;

    }


    /**
     * Only records the selected page.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onPageSelected(int page) {
            emojiconPage = page;
        }

        @Override
        public void onPageScrolled(int page, float f, int i) {
        }
    }

    /**
     * 发送消息 String msg
     */
    private void sendFeedback(boolean type, String msg) {
        // With type true msg is sent as content; with false it is sent as images, such as the
        // upload result from startCrop. ucode comes from getUcode2().
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        if (type) {
            params.put("content", msg);
        } else {
            params.put("images", msg);
        }

        new HttpRequest(this, "/api.php/userback/add", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message message) {
                switch (message.what) {
                    // Only what 0 is handled: the input is cleared and a local copy is built. Any
                    // other result leaves the typed text in place and stores nothing.
                    case 0:
                        inputEdit.setText("");

                        // 存入本地
                        final ChatMessage message2 = new ChatMessage();
                        message2.setTo_uid("0");
                        message2.setFrom_uid(getUserInfo().getUid());
                        // Unix time in seconds.
                        message2.setAddtime(System.currentTimeMillis() / 1000L);
                        // Type 23 lets addMessageToList accept this row even though its sender is
                        // the user, not uid 0.
                        message2.setType(23);

                        NeiRong rong = new NeiRong();
                        if (type) {
                            rong.setContent(msg);
                        } else {
                            rong.setImages(msg);
                        }


                        message2.setContent(rong.toString());

                        // The database insert runs off the UI thread, and the message service gets
                        // the row right away without waiting for the insert.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                messageDao.insert(message2);

                            }
                        })
                                .start();

                        // Skipped when there is no service, in which case the row reaches the list
                        // only from the database on a later load.
                        if (MessageServiceManager.getInstance().getService() != null) {

                            MessageServiceManager.getInstance().getService().receiveChatMessage(message2, false);
                        }
                        break;
                }
            }
        });


    }

    /**
     * Gives the emoji container zero height and weight 1 so it takes the leftover space again;
     * requestLayout applies the change.
     */
    private void collapseEmojiconPanel() {
        ((LinearLayout.LayoutParams) this.emojiconsContainer
                .getLayoutParams()).height = 0;
        ((LinearLayout.LayoutParams) this.emojiconsContainer
                .getLayoutParams()).weight = 1.0F;
        emojiconsContainer.requestLayout();
    }

    /**
     * Returns the measured value when one exists; otherwise falls back to
     * ScreenHelper.getEmotionPanelHeight, which also takes hasNavigationBar.
     */
    public int getKeyboardHeight() {
        return keyboardHeight == 0 ? Type.ScreenHelper
                .getEmotionPanelHeight(activity, hasNavigationBar) : keyboardHeight;
    }

    public void initViews() {

        inputEdit = (EmojiconEditText) findViewById(R.id.chat_board_edit);
        inputEdit.setOnClickListener(this);
        pictureButton.setOnClickListener(this);
        inputEdit.addTextChangedListener(inputWatcher);// 监听消息输入框的变化，有文字时右侧显示发送按钮；没文字时显示图片按钮
        expressionButton.setOnClickListener(this);
        expressionButton.setOnTouchListener(new ImageUtils.ButtonTouchListener());
        List<Fragment> emojiconFragmentList = new ArrayList<Fragment>();
        // A single fragment is added; the callback passed here ignores its result.
        emojiconFragmentList.add(EmojiconsFragment.newInstance(false,
                new SingleCallback() {
                    @Override
                    public void onResult(Object pos) {

                    }
                }));


        AppHelper.setPagerScroller(emojiconsPager);
        FragAdapter fragementPageAdapter = new FragAdapter(
                getSupportFragmentManager(), emojiconFragmentList);
        emojiconsPager.setAdapter(fragementPageAdapter);// 设置表情面板
        emojiconsPager.setNoScroll(true);
        emojiconsPager.addOnPageChangeListener(new PageChangeListener());
        emojiconsPager.setOffscreenPageLimit(3);

    }

    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // The icon follows the trimmed text, while onClick tests the untrimmed length.
            if (inputEdit.getText().toString().trim().equals("")) {
                pictureButton.setImageResource(R.mipmap.chat_icon_pic_seytom);
            } else {
                pictureButton.setImageResource(R.mipmap.chat_icon_send);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1,
                                  int i2) {
        }
    };

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(inputEdit, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {

        EmojiconsFragment.backspace(inputEdit);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 点击edittext意外区域隐藏软键盘
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // Only the first touch of a gesture is checked, and the event is always passed to
            // super so the touched view still receives it.
            if (isTouchAboveInput(v, event)) {
                Type.ScreenHelper.hideKeyboard(inputEdit);
                // false closes the panel without raising the keyboard again.
                hideEmojiconPanel(false);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState,
                                    @NonNull PersistableBundle outPersistentState) {
    }


    @Override
    protected void startCrop(Uri picUri) {
        // Passes 300 to ImageUtils for compression. If a file results, it is uploaded and the
        // returned string is sent as image feedback.
        File file = ImageUtils.getCompressedFile(activity, picUri, 300);

        if (file != null && file.exists()) {


            UserApi.uploadImage(activity, file, "初始上传", "edit", true, new StringCallback() {
                @Override
                public void onString(String result) {
                    sendFeedback(false, result);

                }
            });


        } else {
            ToastUtils.show(activity, "图片处理失败");
        }


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.sys_tupian:
                // With empty input the button opens the picture picker after closing the emoji
                // panel; with any text it sends the text.
                if (inputEdit.getText().toString().length() == 0) {
                    showInput();
                    hideEmojiconPanel(false);
                    launchAvatarPicker();
                } else {
                    sendTextFeedback();
                }

                break;
            case R.id.chat_board_edit:
                showInput();
                // true makes a tap on the field swap the emoji panel for the keyboard.
                hideEmojiconPanel(true);
                break;
            case R.id.chat_expression:
                showInput();
                // Works as a toggle: if the panel is open on page 0 the keyboard returns,
                // otherwise the panel opens. Both branches end on page 0.
                if (emojiconsPager.isShown() && emojiconPage == 0) {
                    hideEmojiconPanel(true);
                    emojiconsPager.setCurrentItem(0);
                } else {
                    showEmojiconPanel();
                    emojiconsPager.setCurrentItem(0);

                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("系统消息");
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(Setting_HelpActivity.class);
            }
        });
        initViews();
        initData();
        // Read after initViews and initData, and 0 if the keyboard has never been measured.
        keyboardHeight = (int) SpUtils.get(activity, "new_jianpangaodu", 0);
        KeyboardUtils.register(activity, new KeyboardUtils.KeyboardHeightListener() {
            @Override
            public void onKeyboardHide(int height) {

            }

            @Override
            public void onKeyboardShow(int height) {
                // Stores the reported height under a separate key only when it differs from
                // ScreenHelper's value.
                if (height != Type.ScreenHelper.getKeyboardHeight(activity)) {
                    SpUtils.put(activity, "new_KeyboardHeight", height);
                }
                inputEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 200 ms the emoji container's bottom edge in its parent is taken as
                        // the panel height and persisted for later launches.
                        keyboardHeight = emojiconsContainer.getBottom();
                        SpUtils.put(activity, "new_jianpangaodu", keyboardHeight);

                    }
                }, 200);
                // Unregistered on the first show, so there is one measurement per launch; the
                // delayed runnable above still runs.
                KeyboardUtils.unregister();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the current chat uid kept in CommParam.
        CommParam.getInstance().setCur_chatuid(null);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any voice playback when the screen leaves the foreground.
        VoicePlayer.stop();
    }

}
