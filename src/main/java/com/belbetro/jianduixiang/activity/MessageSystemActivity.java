/*
 * A feedback chat screen between the signed-in user and uid "0". It pages history out of the local
 * t_chatMessage table and sends text or one picked, compressed image to the server as feedback.
 * initViews posts message 1 to the handler, which loads the newest page, creates the adapter and
 * layout manager, and registers a listener with the message service. Pull-to-refresh posts message
 * 0, which prepends an older page. After a successful send, the message is stored and pushed
 * through messageListener into messageObserver, which appends it to the shared messages list. The
 * emoji and picture buttons switch emojiconsContainer between a fixed height and a weight of 1.
 */
package com.belbetro.jianduixiang.activity;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.EmojiPagerAdapter2;
import com.belbetro.jianduixiang.adapter.MessageListAdapter;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.db.ChatMessageDao;
import com.belbetro.jianduixiang.entity.NeiRong;
import com.belbetro.jianduixiang.entity.Type.KeyboardUtil;
import com.belbetro.jianduixiang.entity.UrlResponse;
import com.belbetro.jianduixiang.service.MessageService;
import com.belbetro.jianduixiang.util.AppConfig;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.FileUtil;
import com.belbetro.jianduixiang.util.ImageCompressor;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.MessageServiceManager;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.view.NoScrollViewPager;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observer;

/**
 * 系统消息页
 */
@ContentView(R.layout.fresh_listview)
public class MessageSystemActivity extends BaseActivity implements EmojiconGridFragment.OnEmojiconClickedListener,EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Root that receives layoutTransition, so the emoji panel animates as it appears and
     * disappears.
     */
    @ViewInject(R.id.content_lay)
    CoordinatorLayout contentLayout;

    /** 聊天列表 */
    @ViewInject(R.id.system_listview)
    private RecyclerView messageList;

    /**
     * Pulling down loads the next older page of history through handler message 0.
     */
    @ViewInject(R.id.system_swipeRefreshLayout)
    private SwipeRefreshLayout refreshLayout;

    /** 输入框 */
    @ViewInject(R.id.sys_board_edit)
    private EmojiconEditText inputEdit;
    /**
     * The window top of this layout, less 10 pixels, is the line isTouchOutsideInput compares
     * touches against.
     */
    @ViewInject(R.id.chat_board_inputlayout)
    private RelativeLayout inputLayout;

    /** 图片按钮 */
    @ViewInject(R.id.sys_tupian)
    private ImageView pictureButton;

    /**
     * Visible only while the input holds non-blank text; textWatcher swaps it with pictureButton.
     */
    @ViewInject(R.id.btn_send)
    private Button sendButton;

    /**
     * Null until handler message 1 runs; refreshMessageList does nothing until then.
     */
    private MessageListAdapter messageAdapter;

    /**
     * Gets both service messages and locally sent feedback, and keeps only those from uid "0" or
     * of type 23.
     */
    private Observer<ChatMessage> messageObserver;

    /**
     * Registered with the service binder in handler case 1 and removed in onDestroy; sendFeedback
     * also calls it directly to show a sent message.
     */
    private MessageService.MessageListener messageListener;
    private MessageServiceManager messageServiceManager;

    /** 软键盘的高度 */
    private int emotionHeight;

    /** 表情区域内容部份的高度 */
    private int contentHeight;
    /**
     * Stays 0 until the emoji panel first opens; onKeyboardToggleClick uses it as the container
     * height.
     */
    private int screenHeight;

    /**
     * Created in handler case 1 together with the adapter.
     */
    LinearLayoutManager layoutManager;

    /** 聊天消息持久化管理 */
    private ChatMessageDao chatMessageDao;

    /**
     * Fixed height with weight 0 while the emoji panel is open; weight 1 otherwise, so it fills
     * the remaining space.
     */
    @ViewInject(R.id.emojicons_container)
    private LinearLayout emojiconsContainer;

    @ViewInject(R.id.emojicons_layout)
    NoScrollViewPager emojiconsPager;

    /**
     * Incremented on each refresh; queryHistory takes its offset from messages.size() instead.
     */
    int page = 1;
    /**
     * Row count of each history query, used as the LIMIT count.
     */
    int pageSize = 10;
    /**
     * Shared with the adapter, oldest first: older pages go in at index 0 and new messages are
     * appended.
     */
    List<ChatMessage> messages = new ArrayList<>();

    /**
     * Its animators are set in initLayoutTransition; its duration is set to 200 each time the
     * emoji panel opens.
     */
    private final LayoutTransition layoutTransition = new LayoutTransition();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("捡对象助手");
        // initViews must create chatMessageDao before handler message 1 queries it, and that query
        // runs only after onCreate returns.
        initViews();
        // emotionHeight is still 0 here, so both animators use 0 as one end of their translation.
        initLayoutTransition();
        initViewPager();
        // Resizing the window for the keyboard shrinks the list bottom, which the layout-change
        // listener answers by scrolling to the end.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        resetContentWeight();
        // Does nothing on first creation, because the adapter is built later in handler case 1.
        refreshMessageList();
        enableSlideBack();
    }

    //发送文字反馈
    @Event(R.id.btn_send)
    private void onSendClick(View view) {
        // Sends the trimmed text as a text feedback; the button is normally shown only when that
        // text is non-blank.
        sendFeedback(true,inputEdit.getText().toString().trim());

    }

    /**
     * 初始化布局过渡动画
     */
    private void initLayoutTransition() {
        // The target is null because LayoutTransition supplies the animated child; it slides from
        // KeyboardUtil's hidden offset to emotionHeight.
        ObjectAnimator animIn = ObjectAnimator.ofFloat(null, "translationY", KeyboardUtil.getHiddenTranslationY(this), emotionHeight)
                .setDuration(layoutTransition.getDuration(LayoutTransition.APPEARING));
        layoutTransition.setAnimator(LayoutTransition.APPEARING, animIn);

        ObjectAnimator animOut = ObjectAnimator.ofFloat(null, "translationY", emotionHeight, KeyboardUtil.getHiddenTranslationY(this))
                .setDuration(layoutTransition.getDuration(LayoutTransition.DISAPPEARING));
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, animOut);

        contentLayout.setLayoutTransition(layoutTransition);
    }

    /**
     * 初始化ViewPager并设置适配器
     */
    private void initViewPager() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        // The pager has a single emoji page.
        fragments.add(EmojiconsFragment.newInstance(false));
        EmojiPagerAdapter2 emotionsPagerAdapter = new EmojiPagerAdapter2(getSupportFragmentManager(), fragments);
        emojiconsPager.setAdapter(emotionsPagerAdapter);
        emojiconsPager.setOffscreenPageLimit(1);
    }

    /**
     * Created with no looper argument while the activity is being constructed, so it binds to the
     * main thread. Both cases, database queries included, run on the UI thread even though
     * background threads send the messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Loads an older page; the query offset is messages.size(), so it must run
                    // before the addAll below.
                    page++;
                    List<ChatMessage> msgs = queryHistory();
                    messages.addAll(0, msgs);
                    messageAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    if (msgs != null && msgs.size() != 0) {
                        // With 10 older rows inserted at 0, scrolling to index 10 keeps the
                        // previously top message at the top of the view.
                        layoutManager.scrollToPositionWithOffset(msgs.size(), 0);
                        layoutManager.setStackFromEnd(true);
                    }
                    break;
                // Initial load: messages is empty, so the offset is 0 and the newest pageSize rows
                // come back.
                case 1:
                    messages.addAll(queryHistory());
                    LogUtil.d("xitongxiaoxi","msgs="+messages.size());
                    messageAdapter = new MessageListAdapter(MessageSystemActivity.this, messages);
                    // 定义一个线性布局管理器
                    layoutManager = new LinearLayoutManager(MessageSystemActivity.this);
                    // 设置布局管理器
                    messageList.setLayoutManager(layoutManager);
                    messageList.setAdapter(messageAdapter);
                    // Short histories of 5 or fewer messages start at the top; longer ones stack
                    // from the bottom.
                    if (messages.size() > 5) {
                        layoutManager.setStackFromEnd(true);
                    }
                    messageObserver = new Observer<ChatMessage>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(ChatMessage chatMessage) {
                            LogUtil.d("hehe","ChatMessage1111="+chatMessage.toString());
                            // Type 23 is the type sendFeedback gives the user's own feedback, so
                            // sent messages pass this filter along with anything from uid "0".
                            if ((chatMessage.getFrom_uid() != null && chatMessage.getFrom_uid().equals("0"))
                                    ||chatMessage.getType() == 23) {
                                messages.add(chatMessage);
                                refreshMessageList();
                            }
                        }
                    };

                    messageList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View view, int i, int i2,
                                                   int i3, int i4, int i5,
                                                   int i6, int i7, int i8) {
                            // i4 is the new bottom and i8 the old one; a shrinking list, such as
                            // when the keyboard opens, triggers a scroll to the last message after
                            // the current layout pass.
                            if (i4 < i8) {
                                messageList.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        messageList.smoothScrollToPosition(messages.size());
                                    }
                                }, 1);
                            }
                        }
                    });
                    // Failures here are swallowed; if the manager call throws, the listener exists
                    // but is not registered with the service.
                    try{
                        messageListener =new MessageService.MessageListener() {

                            @Override
                            public void onMessageReceived(ChatMessage message, boolean isSender) {
                                messageObserver.onNext(message);
                            }
                        };

                        messageServiceManager = MessageServiceManager.getInstance();
                        messageServiceManager.getBinder().addListener(messageListener);
                    }catch (Exception e){
                    }

                    break;
            }
        }
    };

    /**
     * Merges both directions between uid "0" and the user, orders them newest first, and skips the
     * messages.size() rows already loaded. It takes pageSize rows, then re-sorts them oldest
     * first. With 10 loaded, LIMIT 10,10 returns the 11th to 20th newest rows in chronological
     * order.
     */
    private List<ChatMessage> queryHistory() {
        String sql = "select * from (select * from (" +
                "select * from t_chatMessage where from_uid = 0 and to_uid = ?" +
                "union select * from t_chatMessage where from_uid = ? and to_uid = 0" +
                " ) order by addtime desc LIMIT " + messages.size() + "," + pageSize + " ) order by addtime asc";
        // Both placeholders get the user's uid: once as to_uid and once as from_uid.
        return chatMessageDao.rawQuery(sql,new String[]{user.getUid(),user.getUid()});
    }

    /**
     * When the keyboard is shown, the container keeps contentHeight so the list does not jump
     * while the keyboard replaces the panel; weight returns to 1 after 200 ms.
     */
    private void hideEmotionPanel(boolean isShowKeyboard) {
        emojiconsPager.setVisibility(View.GONE);
        if (isShowKeyboard) {
            KeyboardUtil.showKeyboard(inputEdit);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emojiconsContainer.getLayoutParams();
            params.height = contentHeight;
        }
        resetContentWeight();
    }

    private void initViews() {
        // The watcher reads inputEdit itself rather than the Editable it is passed.
        inputEdit.addTextChangedListener(textWatcher);
        // Must exist before the thread below posts message 1, because that handler case queries
        // through it.
        chatMessageDao = new ChatMessageDao(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The thread only posts the message; the page query itself runs on the
                        // handler's main thread.
                        handler.sendEmptyMessage(0);
                    }
                }).start();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Uses trim, so whitespace-only input counts as empty and keeps the picture button
            // showing.
            if (inputEdit.getText().toString().trim().equals("")) {
                if (sendButton.isShown()) {
                    sendButton.setVisibility(View.GONE);
                }
                pictureButton.setVisibility(View.VISIBLE);
            } else {
                if (!sendButton.isShown()) {
                    sendButton.setVisibility(View.VISIBLE);
                }
                pictureButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Checks only touches made while an EditText has focus, and compares only the vertical
     * position. With inputLayout's window top at 1500, any touch above 1490 counts as outside.
     */
    private boolean isTouchOutsideInput(View view, MotionEvent event) {
        if (view != null && (view instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            inputLayout.getLocationInWindow(leftTop);
            int top = leftTop[1] - 10;
            if (event.getY() < top) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Acts only on ACTION_DOWN, and the event is still dispatched normally afterwards.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutsideInput(getCurrentFocus(), event)) {
            hideEmotionPanel(false);
            KeyboardUtil.hideKeyboard(inputEdit);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * After a 200 ms delay, the container takes weight 1 again and fills the space left by the
     * keyboard or panel.
     */
    private void resetContentWeight() {
        inputEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emojiconsContainer.getLayoutParams();
                params.weight = 1.0f;
            }
        }, 200L);
    }

    /** 点击时收起表情面板 */
    @Event(2131297474)
    private void onHideEmotionClick(View view) {
        // Has an effect only while the emoji panel is visible.
        if (emojiconsPager.isShown()) {
            hideEmotionPanel(false);
        }
    }

    /**表情按钮*/
    @Event(R.id.sys_biaoqing)
    private void onEmotionToggleClick(View view) {
        if (emojiconsPager.isShown()) {
            // Closing the panel from this button brings the keyboard back.
            hideEmotionPanel(true);
        } else {
            layoutTransition.setDuration(200);
            // The three sizes are measured once, at the first opening, and cached; a value stays
            // unchanged once positive.
            if (emotionHeight <= 0) {
                emotionHeight = KeyboardUtil.getKeyboardHeight(this);
                LogUtil.d("jianpan", "emotionHeightt=" + emotionHeight);
            }
            if (screenHeight <= 0) {
                screenHeight = KeyboardUtil.getScreenHeight(this);
                LogUtil.d("jianpan", "screenHeight=" + screenHeight);
            }
            if (contentHeight <= 0) {
                contentHeight = KeyboardUtil.getContentHeight(this, navigationBarExists);
                LogUtil.d("jianpan", "contentHeight=" + contentHeight);
            }
            KeyboardUtil.hideKeyboard(inputEdit);
            emojiconsPager.setVisibility(View.VISIBLE);
            //重新设置高度
            emojiconsPager.getLayoutParams().height = emotionHeight;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emojiconsContainer.getLayoutParams();
            params.height = contentHeight;
            // Fixed height with weight 0 keeps the content area still while the keyboard hides
            // under the panel.
            params.weight = 0.0f;
        }
        // Always returns to the first emoji page.
        emojiconsPager.setCurrentItem(0);
    }

    /**更多按钮*/
    @Event(R.id.sys_elsebtn)
    private void onKeyboardToggleClick(View view) {
        // Either branch gives the container screenHeight and weight 1 after 200 ms, then asks for
        // picture permissions with request code 22. screenHeight is 0 if the emoji panel has never
        // been opened.
        if (KeyboardUtil.isKeyboardShowing(this)) {
            KeyboardUtil.hideKeyboard(inputEdit);

            // The delay lets the keyboard finish hiding before layout changes and the permission
            // prompt.
            inputEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emojiconsContainer.getLayoutParams();
                    params.height = screenHeight;
                    params.weight = 1.0f;
                    checkAndRequestPermissions(AppConfig.PERMISSIONS_PICTURE, 22);
                }
            }, 200L);
        } else {
            emojiconsPager.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emojiconsContainer.getLayoutParams();
            params.height = screenHeight;
            inputEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emojiconsContainer.getLayoutParams();
                    params.weight = 1.0f;
                    checkAndRequestPermissions(AppConfig.PERMISSIONS_PICTURE, 22);
                }
            }, 200L);
        }
    }

    /**
     * Request 22 comes from onKeyboardToggleClick; the picker opens with request code 1, which
     * onActivityResult handles.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        if (requestCode == 22) {
            openImagePicker(1);
        }
    }

    /**
     * Any non-empty text, including whitespace alone, asks for confirmation first; dialog button 2
     * closes the screen and other buttons leave it open. A null text returns without closing.
     */
    public void confirmExit() {
        if (inputEdit.getText() == null) {
            return;
        }
        if (!inputEdit.getText().toString().equals("")) {
            new DialogUtil(this).show(2, null, getString(R.string.cancel), getString(R.string.sure), null, getString(R.string.isgiveup), new DialogUtil.DialogClickListener() {
                @Override
                public void onClick(int which) {
                    switch (which) {
                        case 2:
                            finishWithAnimation();
                            break;
                    }
                }
            });
        } else {
            finishWithAnimation();
        }
    }

    /**
     * Posts the encoded file with ucode and type "chat". The loading dialog is dismissed on every
     * response. Only a response with what 0 is parsed: its "data" JSON string is read as
     * UrlResponse, and the returned URL is sent as image feedback.
     */
    private void uploadImage(String path) {
        final Dialog loadingDialog = DialogUtil.showLoading(this, null, false);
        final RequestParams params = new RequestParams();
        File file = new File(path);
        try {
            params.put("ucode", getUcode2());
            params.put("type", "chat");
            params.put("images",FileUtil.encodeFile(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtil.show(this,"图片文件异常，请重新选择后再试");
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            return;
        }
        String url = "https://www.app.example/api.php/Fileuploads/uploadimg";
        new HttpRequest(this, url, params, false, null, null, true, true, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (msg.what == 0) {
                    final Bundle bundle = msg.getData();
                    UrlResponse urlResponse = new Gson().fromJson((String)bundle.get("data"), UrlResponse.class);
                    final String imgurl= urlResponse.getData().getUrl();
                    LogUtil.d("xitongxiaoxi","url"+imgurl);
                    sendFeedback(false,imgurl);
                }
            }
        });
    }

    /**
     * Sends content as "content" for text or as "images" for an image URL. On success it clears
     * the input and builds a local type-23 message from the user to uid "0". The message is stored
     * on a background thread and shown right away through messageListener.
     */
    private void sendFeedback(final boolean isContent, final String content) {
        //发送反馈（文字或图片）
        final RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        if(isContent){
            params.put("content", content);
        } else {
            params.put("images",content);
        }

        String url1 = "/api.php/userback/add";
        new HttpRequest(this, url1, params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    inputEdit.setText("");
                    final ChatMessage message = new ChatMessage();
                    message.setTo_uid("0");
                    message.setFrom_uid(getUser2().getUid());
                    long currentTime = System.currentTimeMillis();
                    long time;
                    // addtime is stored in seconds: 1234567 ms becomes 1234.
                    time = currentTime / 1000L;
                    message.setAddtime(time);
                    message.setType(23);
                    NeiRong neiRong = new NeiRong();
                    if(isContent){
                        neiRong.setContent(content);
                    } else {
                        neiRong.setImages(content);
                    }
                    // The stored content is NeiRong's string form, holding either the text or the
                    // image URL.
                    String nr = neiRong.toString();
                    message.setContent(nr);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            chatMessageDao.insert(message);
                        }
                    }).start();
                    // Passes through messageObserver, whose type-23 rule appends the message and
                    // scrolls to it.
                    messageListener.onMessageReceived(message, false);
                }

            }
        });
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(inputEdit, emojicon);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the picker opened with request code 1; only the first selected item is used.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            List<String> resultArray = data.getStringArrayListExtra("selectItems");
            String item = resultArray.get(0);
            try {
                int mCurrentIndext = item.lastIndexOf("/");
                int lastIndext = item.lastIndexOf("/");
                // For "/a/b/c.jpg" this gives path "/a/b", name "c.jpg" and save path
                // "/a/b/compressimage/c.jpg".
                String path = item.substring(0, lastIndext);
                String photoname = item.substring(mCurrentIndext + 1, item.length());
                String savepath = path + "/compressimage/" + photoname;
                String iii = ImageCompressor.compress(item, savepath, 150);
                uploadImage(iii);
            } catch (Exception e) {
                // Any compression failure falls back to uploading the original file.
                uploadImage(item);
                e.getStackTrace();
            }
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(inputEdit);
    }

    @Override
    public void onBackPressed() {
        // Back goes through confirmExit, so typed text is not dropped without asking.
        confirmExit();
    }

    /**
     * Unregisters the listener so the service stops calling into this activity; failures are
     * ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            if(messageServiceManager != null){
                MessageService.MessageBinder binder = messageServiceManager.getBinder();
                if(binder != null) {
                    binder.removeListener(messageListener);
                }
            }
        }catch (Exception e){
            e.getMessage();
        }
    }

    /**
     * Does nothing until the adapter exists; otherwise it redraws and scrolls to the end of
     * messages.
     */
    private void refreshMessageList() {
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
            if(messageList!=null) {
                messageList.smoothScrollToPosition(messages.size());
            }
        }
    }
}
