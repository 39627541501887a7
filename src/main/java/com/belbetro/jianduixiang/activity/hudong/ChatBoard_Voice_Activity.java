/*
 * Runs a one-to-one voice chat screen for a matched partner. It joins an Agora RTC channel named
 * from both user ids, shows the partner's profile, and carries a text, image and gift side chat
 * through the message service, with history read from the local database. onCreate reads the
 * Voices extra, builds the DAOs and listeners, then initPartner fills the shared outgoing message,
 * requests permissions and loads history; connectVoice and showPartnerInfo run only once
 * permission request 22 is granted. Timer threads and RTC callbacks do not touch views but send
 * codes to handler, which tears down, dismisses the loading dialog or fades the entry notice on
 * the main thread. leaveMatch, handler code 0 and onDestroy release the static rtcEngine.
 */
package com.belbetro.jianduixiang.activity.hudong;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.Base2Activity;
import com.belbetro.jianduixiang.adapter.ChatListRecyclerAdapter;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.db.ChatMessageDao;
import com.belbetro.jianduixiang.db.ChatToUserRecorder;
import com.belbetro.jianduixiang.db.ChatToUserRecorderDao;
import com.belbetro.jianduixiang.entity.Gift;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.entity.Voices;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.GiftManager;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.ImageUtils;
import com.belbetro.jianduixiang.utils.KeyboardUtils;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.MessageServiceManager;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.StringCallback;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.common.CommParam;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.utils.pay.AliPayTask;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_chat_putong)
public class ChatBoard_Voice_Activity extends Base2Activity implements View.OnClickListener {
    /**
     * Shared service whose getService().sendChatMessage sends every outgoing text, image and gift
     * message.
     */
    MessageServiceManager messageService;
    ChatMessageDao messageDao;
    ChatToUserRecorderDao recorderDao;
    ChatListRecyclerAdapter chatAdapter;
    /**
     * Partner's uid, taken from voice in initPartner; handler code 0 replaces it with "001", the
     * same placeholder each leave path writes to CommParam.
     */
    String partnerUid;
    /**
     * Match data passed in as the "voice" intent extra; it supplies the partner uid, name, avatar,
     * role and match id (szid).
     */
    Voices voice;
    @ViewInject(R.id.ll_dijundaodazhanchang)
    LinearLayout enterNoticeLayout;
    @ViewInject(R.id.rl_other_info)
    LinearLayout otherInfoLayout;
    /**
     * Mode passed to initView; initPartner passes 1.
     */
    int initMode;
    DialogHelper dialogHelper;
    Dialog loadingDialog;
    @ViewInject(R.id.iv_duifangname)
    ImageView enterAvatar;
    @ViewInject(R.id.tv_duifangname)
    EmojiconTextView enterNameText;
    @ViewInject(R.id.chat_board_inputlayout)
    LinearLayout inputLayout;//聊天控件总布局
    @ViewInject(R.id.content_lay)
    CoordinatorLayout contentLayout;
    @ViewInject(R.id.chat_voice)
    ImageView micButton;
    //对方图片
    @ViewInject(R.id.header_img)
    ImageView headerImage;
    @ViewInject(R.id.tv_leixing)
    TextView typeText;
    @ViewInject(R.id.tv_shijian)
    TextView timeText;
    //温馨提示语
    @ViewInject(R.id.tv_tip)
    TextView tipText;
    @ViewInject(R.id.tv_age)
    TextView ageText;
    @ViewInject(R.id.tv_name)
    EmojiconTextView nameText;
    @ViewInject(R.id.iv_sex)
    ImageView sexImage;
    @ViewInject(R.id.chat_listview)
    RecyclerView chatList;
    @ViewInject(R.id.chat_board_edit)
    EmojiconEditText chatEdit;
    @ViewInject(R.id.btn_send)
    ImageView sendButton;
    @ViewInject(R.id.ll_button)
    LinearLayout buttonLayout;
    @ViewInject(R.id.ddasdas)
    ImageView bannerImage;
    /**
     * Starts at 0, is seeded by getKeyboardHeight at the end of initKeyboardAnimation, and is then
     * updated by the keyboard listener.
     */
    public int keyboardHeight;//键盘高度
    /**
     * Paging for queryMessages: with page 1 and pageSize 1200 the query reads from offset 0, so
     * the newest 1200 messages load in one go.
     */
    int page = 1;
    int pageSize = 1200;
    boolean resumed = false;
    /**
     * Fade counter for the entry notice, divided by 100 every 100 ms after its slide-in: 1000
     * becomes 10, then 0, at which point the notice is hidden.
     */
    int enterNoticeAlpha = 1000;
    public static int callState;
    //选中的变声效果（VoiceMoreAdapter 的位置，0 为原声）
    public static int voiceVolume;

    /**
     * Static, so the voice-effect subscriber and the leave paths share one engine; each release
     * path calls leaveChannel and RtcEngine.destroy, then sets it to null so later null checks
     * skip it.
     */
    public static RtcEngine rtcEngine;

    /**
     * Backing list of the adapter, newest first; index 0 is drawn at the bottom because the layout
     * manager is reversed.
     */
    List<ChatMessage> messages = new ArrayList<>();
    /**
     * One reusable outgoing message: initPartner sets its recipient fields once, and each send
     * changes only type (1 text, 2 image, 3 gift) and content, so initPartner must run before any
     * send.
     */
    ChatMessage outMessage = new ChatMessage();

    /**
     * Seconds counted by the connect timer on its own thread; reaching 30 ends the wait.
     */
    int waitSeconds = 0;
    /**
     * Set by the RTC join callback and cleared on leave or when the partner goes offline;
     * connectVoice does nothing while it is true.
     */
    boolean joinedChannel = false;
    /**
     * Set when the partner joins the channel; the 30-second timer exits only if this is still
     * false.
     */
    boolean partnerJoined = false;
    /**
     * Applied to contentLayout in initKeyboardAnimation, where its appear and disappear animators
     * are replaced.
     */
    public final LayoutTransition layoutTransition = new LayoutTransition();
    /**
     * EventBus may deliver off the UI thread, so the message is handed to runOnUiThread before the
     * list is touched.
     */
    @Subscriber(tag = "TAG_NEW_MESSAGE")
    private void onNewMessage(final ChatMessage message) {
        runOnUiThread(() -> addIncomingMessage(message));
    }

    /**
     * On disconnect the global chat uid is reset and the screen exits; rtcEngine is not touched
     * here, and onDestroy releases it if it is still set.
     */
    @Subscriber(tag = "TAG_DUANWANGL")
    private void onDisconnected(String address) {
        CommParam.getInstance().setCur_chatuid("001");
        exitWithAnimation();
    }

    /**
     * The gift id becomes an image path, e.g. "12" gives "/Public/liwu/zengsong/12.png", and is
     * sent as type 3 through the shared outgoing message.
     */
    @Subscriber(tag = "TAG_LIWU_CHAT")
    private void onSendGift(String s) {
        outMessage.setType(3);
        outMessage.setContent("/Public/liwu/zengsong/" + s + ".png");
        messageService.getService().sendChatMessage(outMessage);
    }

    /**
     * A blacklist event ends the match only when it carries the current partner's uid; events for
     * other users are ignored.
     */
    @Subscriber(tag = "TAG_LAHEIXIAOHUISHUJU")
    private void onBlacklisted(String address) {
        if (partnerUid.equals(address)) {
            leaveMatch();
        }
    }

    @Subscriber(tag = "login_suc")
    private void onLoginSuccess(String json) {
        GiftManager.getInstance().loginSucceeded(this);
    }


    /**
     * Hides the keyboard first and opens the VIP page 100 ms later, giving the keyboard time to
     * close; t is passed on as the page argument.
     */
    @Subscriber(tag = "TAG_JUMP_VIP")
    private void onJumpVip(String t) {
        Type.ScreenHelper.hideKeyboard(chatEdit);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UserResourceHelper.openVipPage(ChatBoard_Voice_Activity.this, t);
            }
        }, 100);
    }

    /**
     * The index from the effect dialog is passed unchanged to setLocalVoiceChanger; nothing here
     * maps a list position to an engine value.
     */
    @Subscriber(tag = "TAG_SEND_BIANSHENG")
    private void onVoiceChange(int t) {
        LogUtil.logDebug("ViewHolder", "position=" + t);
        rtcEngine.setLocalVoiceChanger(t);
    }

    /**
     * Shows the bind dialog only when the user's is_wx flag is missing or is not "1".
     */
    @Subscriber(tag = "TAG_BANGDINGWEIXIN")
    private void onBindWeChat(final String weixinCode) {
        LogUtil.logDebug("weixin", "授权");
        String is_wx = getUserInfo().getIs_wx();
        if (is_wx == null || !is_wx.equals("1")) {
            showBindWeChatDialog();
        }
    }

    /**
     * Posts the chosen game type for the partner to the game endpoint; the response is ignored.
     */
    @Subscriber(tag = "TAG_SEND_YOUXI")
    private void onSendGame(int t) {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("uid", partnerUid);
        params.put("type", t);

        new HttpRequest(this, "https://api.server.example/api.php/game/guess", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
            }
        });
    }

    /**
     * xUtils binds this method to clicks on the view with the given resource id; action 4 opens
     * the gift UI.
     */
    @Event(2131296513)
    private void onGiftClick(View v) {
        handleAction(4);
    }

    /**
     * Ending the match asks for confirmation first; see confirmEnd.
     */
    @Event(2131296772)
    private void onEndClick(View v) {
        confirmEnd();
    }

    /**
     * Action 2 swaps the button row for the text input and raises the keyboard.
     */
    @Event(2131296887)
    private void onInputClick(View v) {
        handleAction(2);
    }

    /**
     * Sending an image is gated by a server VIP check before the picker opens.
     */
    @Event(2131296514)
    private void onImageClick(View v) {
        checkVipAndAct(3, "图片");
    }

    @Event(2131296874)
    private void onGameClick(View v) {
        DialogHelper.showGameDialog(this);
    }

    @Event(2131296509)
    private void onVoiceEffectClick(View view) {
        DialogHelper.showVoiceEffectDialog(this);
    }

    /**
     * Choice 2 ("是") reports the partner whose uid comes from voice.
     */
    @Event(2131297689)
    private void onReportClick(View v) {
        dialogHelper.showThreeButtonDialog(2,
                null, "否", "是", null, "您是想举报该用户?",
                new DialogHelper.OnDialogChoiceListener() {
                    @Override
                    public void onChoice(int which) {
                        if (which == 2) {
                            reportUser(voice.getUid());
                        }
                    }
                });

    }

    /**
     * Action 1 toggles the microphone.
     */
    @Event(2131296519)
    private void onMicClick(View v) {
        handleAction(1);
    }

    /**
     * Resets the chat uid and releases the engine, then tells the server this match sid is left.
     * exitWithAnimation runs from the response callback, so the screen stays up until HttpRequest
     * calls back.
     */
    private void leaveMatch() {
        CommParam.getInstance().setCur_chatuid("001");
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
        }
        RequestParams params = new RequestParams();
        params.add("ucode", getUcode2());
        params.add("sid", voice.getSzid());
        new HttpRequest(this, "https://api.server.example/api.php/Matching/out_list", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                exitWithAnimation();
            }
        });
    }

    /**
     * Builds the content layout's appear and disappear animators as a translationY slide between
     * the screen height and keyboardHeight. ObjectAnimator takes these values now, so they use
     * keyboardHeight as it stands before the assignment at the end of this method; later listener
     * updates change the field but not these animators.
     */
    public void initKeyboardAnimation() {
        ObjectAnimator appearingAnim = ObjectAnimator
                .ofFloat(null, "translationY", Type.ScreenHelper.getScreenHeight(this), keyboardHeight)
                .setDuration(layoutTransition.getDuration(LayoutTransition.APPEARING));
        layoutTransition.setAnimator(LayoutTransition.APPEARING, appearingAnim);
        ObjectAnimator disappearingAnim = ObjectAnimator
                .ofFloat(null, "translationY", keyboardHeight, Type.ScreenHelper.getScreenHeight(this))
                .setDuration(layoutTransition.getDuration(LayoutTransition.DISAPPEARING));
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, disappearingAnim);
        contentLayout.setLayoutTransition(layoutTransition);
        //键盘打开监听
        KeyboardUtils.setKeyboardHeightListener(this, new KeyboardUtils.KeyboardHeightListener() {
            @Override
            public void onKeyboardHidden(int height) {
                //视图还原
                buttonLayout.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.GONE);

            }

            @Override
            public void onKeyboardHeightChanged(int heightSource) {
                keyboardHeight = heightSource;

            }
        });
        keyboardHeight = Type.ScreenHelper.getKeyboardHeight(this);
    }

    /**
     * Asks the server whether the user may use the feature named by type, sent as both key and
     * value (e.g. "图片"="图片"). Code 0 runs the action; 10006 shows the server's message with an
     * option to open the VIP page with "6"; any other code does nothing.
     */
    private void checkVipAndAct(int action, String type) {
        RequestParams params = new RequestParams();
        params.add("ucode", getUcode2());
        params.add(type, type);

        new HttpRequest(this, "https://api.server.example/api.php/global/isVip", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                switch (msg.what) {
                    case 0:
                        handleAction(action);
                        break;
                    case 10006:
                        String message = msg.getData().getString("msg");
                        dialogHelper.showTitledDialog(2, "温馨提示", "取消", "开通", null, message, new DialogHelper.OnDialogChoiceListener() {
                            @Override
                            public void onChoice(int which) {
                                if (which == 2) {
                                    UserResourceHelper.openVipPage(ChatBoard_Voice_Activity.this, "6");
                                }
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Request code 22 is the one initView uses, so the voice connection and the partner info start
     * only after that permission grant.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        if (requestCode == 22) {
            LogUtil.logDebug("voice", "有权限");
            connectVoice();
            showPartnerInfo();
        }
    }

    /**
     * Clears the static mute flag before leaving, so the next voice screen starts with the
     * microphone on.
     */
    private void confirmEnd() {
        dialogHelper.showThreeButtonDialog(2,
                null, "否", "是", null, "您是想结束当前匹配？",
                new DialogHelper.OnDialogChoiceListener() {
                    @Override
                    public void onChoice(int which) {
                        if (which == 2) {
                            AppState.micMuted = false;
                            leaveMatch();
                        }
                    }
                });
    }

    /**
     * Reports with the fixed type "4" and a fixed content; only a success code of 0 shows a toast.
     */
    public void reportUser(String partnerUid) {
        RequestParams params = new RequestParams();
        params.put("uid", partnerUid);
        params.put("ucode", getUcode2());
        params.put("report_type", "4");
        params.put("content", "语音聊天");

        new HttpRequest(this, "https://api.server.example/api.php/user/report", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    ToastUtils.show(activity, "举报成功");
                }
            }
        });
    }

    /**
     * Reads both directions of the conversation with the current user, newest first, one page at a
     * time. Example: page 1 with pageSize 1200 gives "LIMIT 0,1200"; page 2 would give "LIMIT
     * 1200,1200".
     */
    private List<ChatMessage> queryMessages() {
        String sql = "select * from (select * from (select * from t_chatMessage where from_uid = ? and to_uid = ? union select * from t_chatMessage where to_uid = ? and from_uid = ? ) order by addtime desc LIMIT " + (page - 1) * pageSize + "," + pageSize + ")order by addtime desc";
        String[] args = new String[]{getUserInfo().getUid(), partnerUid + "", getUserInfo().getUid(), partnerUid + ""};
        return messageDao.query(sql, args);
    }

    /**
     * Counter rows for this partner owned by the current user, newest first; initChatList uses
     * only the first row.
     */
    public List<ChatToUserRecorder> queryRecorders() {
        String sql = "SELECT * FROM t_chatToUserRecorder WHERE chat_to_uid = ? AND belong_uid = ? ORDER BY addtime desc";
        String[] args = new String[]{partnerUid, getUserInfo().getUid()};
        return recorderDao.query(sql, args);
    }

    /**
     * Dispatcher for the bottom buttons: 1 mute, 2 text input, 3 image, 4 gift; any other value
     * does nothing.
     */
    private void handleAction(int action) {
        switch (action) {
            case 1:
                //切换静音
                toggleMute();
                break;
            case 2:
                //发送文字
                //将状态设置为显示
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buttonLayout.setVisibility(View.GONE);
                        inputLayout.setVisibility(View.VISIBLE);
                    }
                }, 100);

                // Resize mode shrinks the window above the keyboard, which makes the list's layout
                // listener scroll to the newest message.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                Type.ScreenHelper.showKeyboard(chatEdit);
                break;
            case 3:
                //发送图片
                launchAvatarPicker();
                break;
            case 4:
                // 礼物
                ArrayList<Gift> gifts = GiftManager.getInstance().getGifts();
                // If the gift list is already loaded, the panel opens directly; otherwise the gift
                // dialog opens instead.
                if (gifts != null && gifts.size() > 0) {
                    GiftManager.getInstance().openGiftPanel(this, partnerUid, "");
                } else {
                    GiftManager.getInstance().openGiftDialog(this, partnerUid);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only stores the mode and requests permissions with code 22; the setup continues in
     * onPermissionGranted.
     */
    public void initView(int mode) {
        LogUtil.logDebug("voice", "initview");
        this.initMode = mode;
        requestPermissionsWithRationale(AppState.permissions, 22);

    }

    /**
     * Accepts a message only if the partner is its sender or recipient; it is marked with
     * setGame(1), inserted at index 0 (the bottom of the reversed list) and shown. A jp value of
     * "5" opens the VIP page 200 ms later through the TAG_JUMP_VIP event with argument "127".
     */
    private void addIncomingMessage(ChatMessage m) {
        if ((m.getFrom_uid() != null && m.getFrom_uid().equals(partnerUid + "")) || (m.getTo_uid() != null && m.getTo_uid().equals(partnerUid + ""))) {
            m.setGame(1);
            messages.add(0, m);
            refreshChatList();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String jp = m.getJp();
                    if (jp != null && jp.equals("5")) {
                        EventBus.getDefault().post("127", "TAG_JUMP_VIP");
                    }
                }
            }, 200);
        }
    }

    /**
     * Created on the main thread, so Timer and RTC callback threads send it codes to run UI work
     * there: 0 partner gone or timed out, 1 dismiss loading, 2 apply fade alpha, 3 hide the entry
     * notice.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //对方离开，退出房间
                    AppState.micMuted = false;
                    SpUtils.put(getApplicationContext(), getUserInfo().getUid(), "0");
                    if (rtcEngine != null) {
                        rtcEngine.leaveChannel();
                        RtcEngine.destroy();
                        rtcEngine = null;
                    }
                    partnerUid = "001";
                    CommParam.getInstance().setCur_chatuid(partnerUid);
                    exitWithAnimation();
                    break;
                case 1:
                    DialogHelper.dismissSafely(loadingDialog);
                    break;
                case 2:
                    //设置透明度
                    enterNoticeLayout.setAlpha(enterNoticeAlpha);
                    break;
                case 3:
                    enterNoticeLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * A finger-down above the input row while an EditText has focus hides the keyboard; the event
     * is still passed on as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideInput(v, ev)) {
                Type.ScreenHelper.hideKeyboard(chatEdit);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Loads history into messages and binds it to a reversed, stack-from-end list, so position 0,
     * the newest message, sits at the bottom.
     */
    public void initChatList() {
        messages = queryMessages();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, true);
        layoutManager.setStackFromEnd(true);
        chatList.setLayoutManager(layoutManager);

        chatAdapter = new ChatListRecyclerAdapter(this, messages, voice.getHead_img());
        chatAdapter.setFooterCount(0, 0);
        chatList.setAdapter(chatAdapter);
        chatList.scrollToPosition(0);
        // When the list gets shorter (as when the keyboard opens) or on its first layout
        // (oldBottom 0), it scrolls back to the newest message once layout is done.
        chatList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom || oldBottom == 0)
                    chatList.post(new Runnable() {
                        public void run() {

                            chatList.scrollToPosition(0);
                        }
                    });
            }
        });

        // Resets the first row's count. After setNum(i) the loop bound equals i, so the loop runs
        // once: with num 5, i=0 passes, num becomes 0 and is saved, then 1 <= 0 ends it. A
        // negative num skips the loop and saves nothing.
        List<ChatToUserRecorder> list = queryRecorders();
        if (list != null && list.size() > 0) {
            for (int i = 0; i <= list.get(0).getNum(); i++) {
                list.get(0).setNum(i);
                recorderDao.update(list.get(0));
            }
            EventBus.getDefault().post("", "TAG_XIANSHINUMBER");
        }
    }

    /**
     * Does nothing until initChatList has created the adapter; after that it redraws and jumps to
     * the newest item.
     */
    public void refreshChatList() {
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
            if (chatList != null) {
                chatList.scrollToPosition(0);
            }
        }
    }

    /**
     * Returns true only when an EditText has focus and the touch is more than 10 px above the
     * input row's top in the window. Example: a row top at 1500 gives a threshold of 1490, so a
     * touch at y=1200 returns true and one at 1495 returns false.
     */
    public boolean isTouchOutsideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            int chatViewHeight = 10;
            //获取输入框当前的location位置
            inputLayout.getLocationInWindow(leftTop);
            chatViewHeight = leftTop[1] - chatViewHeight;
            return event.getY() < chatViewHeight;
        }
        return false;
    }

    /**
     * Wires the send actions and creates the DAOs; the DAOs must exist before initPartner calls
     * initChatList.
     */
    public void initListeners() {
        sendButton.setOnClickListener(this);
        chatEdit.setOnClickListener(this);
        chatEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        chatEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME send action or a hardware Enter both send; event is null for plain IME
                // actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    sendText();
                    return true;
                }
                return false;
            }
        });

        messageDao = new ChatMessageDao(this);
        recorderDao = new ChatToUserRecorderDao(this);
    }

    /**
     * Starts a 30-second wait, shows the loading dialog, creates the engine and joins the channel;
     * it is skipped while already joined. The dialog closes on partner join or an engine error,
     * and a timeout or the partner leaving triggers handler code 0.
     */
    public void connectVoice() {
        if (!joinedChannel) {
            partnerJoined = false;
            waitSeconds = 0;
            Timer timer = new Timer();
            // Ticks once per second. At 30 ticks it stops, and if the partner still has not joined
            // it posts messages 1 and 0 to the handler.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    waitSeconds++;
                    if (waitSeconds == 30) {
                        if (!partnerJoined && !isDestroyed()) {
                            handler.sendEmptyMessage(1);
                            handler.sendEmptyMessage(0);
                        }
                        timer.cancel();
                    }
                }
            }, 1000, 1000);

            LogUtil.logDebug("voice1", "声网加入通道");
            loadingDialog = DialogHelper.showLoadingDialog(this, "正在连接，请稍等…", false);
            try {
                // RTC callbacks arrive off the UI thread, so they only set flags and send handler
                // codes.
                rtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), new IRtcEngineEventHandler() {
                    @Override
                    public void onError(int err) {
                        super.onError(err);
                        LogUtil.logDebug("voice1", "发生了错误 err=" + err);
                        // An error only closes the loading dialog; the wait timer still decides
                        // whether to leave.
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                        LogUtil.logDebug("voice1", "自己进入房间 channel=" + channel);
                        joinedChannel = true;
                        super.onJoinChannelSuccess(channel, uid, elapsed);
                    }

                    @Override
                    public void onLeaveChannel(RtcStats stats) {
                        LogUtil.logDebug("voice1", "onLeaveChannel users=" + stats.users);
                        // 离开房间
                        joinedChannel = false;
                        super.onLeaveChannel(stats);
                    }

                    @Override
                    public void onUserJoined(int uid, int elapsed) {
                        LogUtil.logDebug("voice1", "对方进入房间");
                        handler.sendEmptyMessage(1);
                        partnerJoined = true;

                        super.onUserJoined(uid, elapsed);
                    }

                    @Override
                    public void onUserOffline(final int uid, int reason) {
                        LogUtil.logDebug("voice1", "声网回调，对方离去");
                        joinedChannel = false;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(0);
                            }
                        }).start();
                    }
                });
            } catch (Exception e) {

            }

            // The channel name is both uids joined with "+", ordered by role: with partner uid 42
            // and own uid 7, role "1" gives "42+7" and role "2" gives "7+42". Any other role
            // leaves the name empty.
            String Channel1 = "";
            String role = voice.getRole();
            LogUtil.logDebug("voice1", "voice=" + voice.toString());
            LogUtil.logDebug("voice1", "role=" + role);
            switch (role) {
                case "1":
                    Channel1 = voice.getUid() + "+" + getUserInfo().getUid();
                    break;
                case "2":
                    Channel1 = getUserInfo().getUid() + "+" + voice.getUid();
                    break;
            }
            LogUtil.logDebug("voice1", "Channel1=" + Channel1);
            // A null token and info with uid 0 lets the engine assign this user's uid; the
            // speakerphone is then turned on for the call.
            rtcEngine.joinChannel(null, Channel1, null, 0);
            rtcEngine.adjustAudioMixingVolume(5);
            rtcEngine.setEnableSpeakerphone(true);

        }
    }

    /**
     * Flips the static mute flag and mutes by setting the recording volume to 0, or restores it to
     * 400 on a scale where 100 is the original level; the icon follows the flag.
     */
    private void toggleMute() {
        if (AppState.micMuted) {//说话中
            AppState.micMuted = false;
            if (rtcEngine != null) {
                //设置录音音量
                rtcEngine.adjustRecordingSignalVolume(400);
            }

            micButton.setImageResource(R.mipmap.call_btn_mic_on);
        } else {//静音
            AppState.micMuted = true;
            micButton.setImageResource(R.mipmap.call_btn_mic_off);

            LogUtil.logDebug("location_jingyin", "静音");
            if (rtcEngine != null) {
                //设置录音音量
                rtcEngine.adjustRecordingSignalVolume(0);
            }
        }
    }

    /**
     * Fills the partner card, applies the saved mute state to the engine and the icon, then slides
     * in the "entered room" notice and fades it out.
     */
    private void showPartnerInfo() {
        nameText.setText(voice.getNack_name());
        tipText.setSelected(true);//滚动
        GlideImageLoader.getInstance().loadImageCropped(this, "https://api.server.example" + voice.getHead_img(), headerImage);
        //查看对方详情
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserResourceHelper.openUserDetails(ChatBoard_Voice_Activity.this, voice.getRid());
            }
        });
        //设置性别
        String sex = voice.getSex();
        // Only "男" and "女" change the icon; other values leave the layout's default.
        if (sex != null && !sex.equals("")) {
            switch (sex) {
                case "男":
                    sexImage.setImageResource(R.mipmap.icon_male);
                    break;
                case "女":
                    sexImage.setImageResource(R.mipmap.icon_female);
                    break;
            }
        }
        //设置年龄
        String age = voice.getAge();
        if (age != null && !age.equals("")) {
            ageText.setVisibility(View.VISIBLE);
            ageText.setText(age + "岁");
        } else {
            ageText.setVisibility(View.GONE);
        }
        // AppState.micMuted is static and outlives earlier screens, so the engine is set to match
        // it here rather than assumed unmuted.
        if (AppState.micMuted) {
            LogUtil.logDebug("location_jingyin", "一进来静音");
            micButton.setImageResource(R.mipmap.call_btn_mic_off);
            if (rtcEngine != null) {
                //设置录音音量
                rtcEngine.adjustRecordingSignalVolume(0);
            }
        } else {//声音中
            LogUtil.logDebug("location_jingyin", "一进来声音");
            if (rtcEngine != null) {
                //设置录音音量
                rtcEngine.adjustRecordingSignalVolume(400);
            }
            micButton.setImageResource(R.mipmap.call_btn_mic_on);
        }
        enterNameText.setText(voice.getNack_name() + "进入房间");
        GlideImageLoader.getInstance().loadImageCropped(this, "https://api.server.example" + voice.getHead_img(), enterAvatar);
        enterNoticeLayout.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.other_push_left_in);
        enterNoticeLayout.setAnimation(anim);
        enterNoticeLayout.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade runs every 100 ms on a Timer thread and sends codes 2 and 3 to the
                // handler. Trace: 1000 becomes 10 (alpha 10), then 0 (alpha 0), and 0 <= 1 hides
                // the notice and stops the timer.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        enterNoticeAlpha = enterNoticeAlpha / 100;
                        //设置透明度
                        handler.sendEmptyMessage(2);
                        if (enterNoticeAlpha <= 1) {
                            handler.sendEmptyMessage(3);
                            timer.cancel();
                        }
                    }
                }, 100, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Must run after voice is read: sets the outgoing message's recipient and the global current
     * chat uid, then starts the permission flow and loads history.
     */
    private void initPartner() {
        otherInfoLayout.setVisibility(View.VISIBLE);
        chatList.setVisibility(View.VISIBLE);
        outMessage.setTo_uid(voice.getUid());
        outMessage.setTouid_logo(voice.getHead_img());
        outMessage.setTouid_name(voice.getNack_name());
        partnerUid = voice.getUid();
        CommParam.getInstance().setCur_chatuid(partnerUid);

        timeText.setVisibility(View.GONE);

        initView(1);
        initChatList();
    }

    /**
     * Rejects empty or whitespace-only text with a toast; otherwise sends the trimmed text as type
     * 1, hides the keyboard and clears the field.
     */
    public void sendText() {
        if (chatEdit == null || TextUtils.isEmpty(chatEdit.getText().toString().trim())) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
        } else {
            outMessage.setType(1);
            String content = chatEdit.getText().toString().trim();
            outMessage.setContent(content);
            messageService.getService().sendChatMessage(outMessage);

            Type.ScreenHelper.hideKeyboard(chatEdit);
            chatEdit.setText("");
        }
    }

    /**
     * Only the send button is handled; clicks on the edit field fall through to default.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //发送消息
            case R.id.btn_send:

                sendText();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here: voice must be read before initPartner, and initListeners creates the
     * DAOs that initChatList needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeText.setText("语音聊天");
        AppState.inActivity = true;

        messageService = MessageServiceManager.getInstance();
        dialogHelper = new DialogHelper(this);

        voice = (Voices) getIntent().getSerializableExtra("voice");

        initListeners();
        initKeyboardAnimation();
        GiftManager.getInstance().register(this);


        setLightStatusBar(false);

        // Banner height keeps a 750:556 ratio to the screen width, e.g. 1080 wide gives
        // 1080*556/750 = 800 after integer division.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, screenWidth * 556 / 750);
        bannerImage.setLayoutParams(layoutParams);
        initPartner();

    }


    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Compresses the picked image (passing 300 to getCompressedFile) and uploads it. It then sends
     * the returned string as an image message of type 2 and deletes the temporary file on a
     * background thread.
     */
    @Override
    protected void startCrop(Uri uri) {
        final File file = ImageUtils.getCompressedFile(activity, uri, 300);
        if (file == null || !file.exists()) {
            ToastUtils.show(activity, "图片处理失败");
            return;
        }
        UserApi.uploadImage(activity, file, "语音图片", "chat", true, new StringCallback() {
            @Override
            public void onString(String result) {
                outMessage.setType(2);
                outMessage.setContent(result);
                messageService.getService().sendChatMessage(outMessage);

                if (file != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            file.delete();
                        }
                    }).start();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * Releases the RTC engine if no leave path has already done so, and clears the in-activity
     * flag.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppState.inActivity = false;
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
        }


    }

    /**
     * Choice 2 ("绑定") starts WeChat authorization only if a supporting WeChat app is installed;
     * otherwise a toast explains.
     */
    @Override
    public void showBindWeChatDialog() {
        dialogHelper.showDismissDialog(2, "", "取消", "绑定", null, "请绑定微信后再使用噢", new DialogHelper.OnDialogChoiceListener() {
            @Override
            public void onChoice(int which) {
                if (which == 2) {
                    if (isWeChatAvailable()) {
                        sendWeChatAuthRequest();
                    } else {
                        ToastUtils.show(ChatBoard_Voice_Activity.this, "检测到您尚未安装微信，请确认后再试");
                    }
                }
            }
        });
    }

    /**
     * Asks WeChat for user-info authorization; WeChat returns the state string along with the
     * result.
     */
    @Override
    public void sendWeChatAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "authorization_code";
        MyApplication.wxApi.sendReq(req);
    }

    /**
     * Back is consumed: super is not called for it, so the activity does not close directly, and
     * leaving goes through the end-match dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmEnd();

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Creates and registers a WeChat API handle, then requires the app to be installed and to
     * support at least a fixed API level.
     */
    @Override
    public boolean isWeChatAvailable() {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp(AliPayTask.appId);
        return wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= 570425345;
    }


}
