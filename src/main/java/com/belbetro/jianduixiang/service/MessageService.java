/*
 * Runs a background service that keeps one OkHttp WebSocket open to the chat server, logs in over
 * it, keeps it alive with a heartbeat and turns incoming frames into stored chat records and
 * EventBus posts. A frame goes through SocketListener.onMessage. Connection acknowledgements
 * trigger tryLogin, login success starts the heartbeat on heartbeatHandler, and all other frames
 * go to handleServerPayload. Chat messages from there reach handleChatMessage through the
 * MessageCallback, which updates the per-conversation row in ChatToUserRecorderDao, stores the
 * message and may play a sound. Outgoing text goes through MessageBinder.sendRawText to
 * sendRawToSocket, which reconnects when a send fails. The flags webSocket, isConnecting,
 * loginSent and isLoggedIn together decide when connect and login may run.
 */
package com.belbetro.jianduixiang.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.db.ChatMessageDao;
import com.belbetro.jianduixiang.db.ChatToUserRecorder;
import com.belbetro.jianduixiang.db.ChatToUserRecorderDao;
import com.belbetro.jianduixiang.entity.SendMsg;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.entity.TypeList;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.entity.VideoData;
import com.belbetro.jianduixiang.entity.Voices;
import com.belbetro.jianduixiang.utils.AnalyticsHelper;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.ClipboardUtils;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.base64.Base64Codec;
import com.belbetro.jianduixiang.utils.common.CommParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Owns the socket, the heartbeat Handler, the network callback and both DAOs; all of them are
 * created in onCreate and released in onDestroy.
 */
public class MessageService extends BaseService {

    /**
     * Non-null from the moment connect starts a socket until it is closed, fails or is dropped by
     * disconnectSocket; most send paths check it first.
     */
    private WebSocket webSocket;
    private OkHttpClient httpClient;
    /**
     * Static, so the value outlives this instance; it is set only when a login reply arrives and
     * cleared in onClosed and onFailure.
     */
    public static boolean isLoggedIn = false;

    private final String logTag="MessageService";

    /**
     * Not used directly: connect passes it through HttpRequest.serverUrl before building the
     * request.
     */
    private final String socketUrl = "ws://203.0.113.10:7272";

    private MessageBinder binder;
    private MessageCallback listener;
    private ChatMessageDao chatMessageDao;
    private ChatToUserRecorderDao chatRecorderDao;

    /**
     * 连接服务成功的回执
     */
    private final String linkAckJson = "{\"msg\":\" link service \",\"code\":0}";
    /**
     * Frames containing either marker are handled as heartbeat replies in onMessage, which sends
     * message 2 to heartbeatHandler.
     */
    private final String kickedStatusMarker = "\"status\":{\"code\":10006";
    private final String loggedOutStatusMarker = "\"status\":{\"code\":10002";

    /**
     * 是否提示新消息
     */
    boolean shouldNotify;
    /**
     * One player is kept and reused for every notification sound, so only one sound plays at a
     * time.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set per message in handleChatMessage; when true the message is neither stored nor posted.
     */
    boolean skipNotify = false;



    /**
     * True between connect starting a socket and onOpen, onClosed, onFailure or disconnectSocket;
     * it stops a second connect while a handshake is in progress.
     */
    private boolean isConnecting=false;
    /**
     * Set by tryLogin so that the link acknowledgement and onOpen, which both call
     * onSocketReconnect, send only one login request; cleared by the login reply, onClosed and
     * onFailure.
     */
    private boolean loginSent=false;


    /**
     * 用戶信息
     */
    String ownUid = "";


    /**
     * 斷網後的計秒次數
     */
    int reconnectTicks = 0;

    /**
     * 心跳包最後一次回調時間
     */
    long lastPongTime = 0;

    /**
     * 是否有網絡
     */
    boolean networkAvailable = true;


    /**
     * 管理ping pong連接
     */
    Handler heartbeatHandler = new Handler() {

        // what values: 1 sends a ping and repeats every 10 s, 2 records a pong and schedules a
        // timeout check, 3 runs that check, 4 starts the offline timer and 5 marks the network as
        // back. Messages 1 to 3 do nothing once loopStopped is set.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: //发送心跳信息
                    if (!loopStopped) {
                        LogUtil.logDebug(logTag, "mWebSocket isConnected:" + (webSocket != null));
                        if (webSocket != null) {
                            // A uid of "-1" returns without rescheduling message 1, so the ping
                            // loop stops until login success starts it again.
                            String uid = getUserInfo().getUid();
                            if (uid.equals("-1")) {
                                return;
                            }
                            LogUtil.logDebug(logTag, "发送心跳给服务器=" + uid);
                            // The ping goes through the binder to sendRawToSocket, so a failed
                            // send closes the socket and reconnects.
                            sendToBinder("{\"url\":\"pong/pong/ping\",\"data\":{\"uid\":" + ownUid + "}}");
                        } else {
                            LogUtil.logDebug(logTag, "重新连接");
                            connect(0);
                        }
                        // Rescheduled on both branches, so a missing socket is retried every 10 s
                        // as long as the loop runs.
                        heartbeatHandler.sendEmptyMessageDelayed(1, 10000);
                    }
                    break;
                case 2: //收到心跳回调信息
                    if (!loopStopped) {
                        // Kept in whole seconds so it can be compared directly with the timeout
                        // check in case 3.
                        lastPongTime = System.currentTimeMillis() / 1000;
                        if (HomeActivity.bindServiceActive) {
                            // Each pong schedules its own check 15 s later, and only while
                            // HomeActivity.bindServiceActive is true.
                            heartbeatHandler.sendEmptyMessageDelayed(3, 15000);
                        }
                    }

                    break;
                case 3://检测心跳回调是否超时
                    if (!loopStopped) {
                        // The check asks whether a newer pong has arrived. Pong at t=100 and check
                        // at t=115 gives 15 > 14, so the unbind event is posted; if another pong
                        // came at t=110, 115-110=5 and nothing is posted.
                        if (System.currentTimeMillis() / 1000 - lastPongTime > 14) {
                            if (HomeActivity.bindServiceActive) {
                                EventBus.getDefault().post(false, "TAG_UNBIND_SERVICE1");
                            }
                        }
                    }

                    break;
                case 4: //网络断开
                    // Runs on the Handler thread, so the flag is written in the same place where
                    // case 5 clears it.
                    networkAvailable = false;
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Ticks once per second after a 1 s delay. On the fifth tick, about 5
                            // s after the loss, the timer stops, the counter resets, and the
                            // offline event is posted only if case 5 has not run in the meantime.
                            reconnectTicks++;
                            if (reconnectTicks == 5) {
                                timer.cancel();
                                reconnectTicks = 0;
                                if (!networkAvailable) {
                                    EventBus.getDefault().post("", "TAG_DUANWANGL");
                                }
                            }
                        }
                    }, 1000, 1000);
                    break;

                case 5://网络联通
                    networkAvailable = true;
                    break;
            }
        }
    };
    /**
     * 是否已停止心跳循环
     */
    private boolean loopStopped = false;

    /**
     * 服务是否已销毁
     */
    private boolean destroyed = false;

    /**
     * Called through EventBus with this tag. It sets loopStopped and removes pending ping, pong
     * and timeout messages; login success in onMessage sets loopStopped back to false.
     */
    @Subscriber(tag = "TAG_BIND_SOCKETdsfsafsdfd")
    private void stopHeartbeat(String dd) {
        loopStopped = true;
        LogUtil.logDebug(logTag, "移除循环");
        heartbeatHandler.removeMessages(1);
        heartbeatHandler.removeMessages(2);
        heartbeatHandler.removeMessages(3);
    }

    /**
     * 网络状态监听
     */
    private ConnectivityManager connectivityManager;
    /**
     * These callbacks run off the main thread, so changes to the online state go to
     * heartbeatHandler as messages 4 and 5 and are not written here.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            LogUtil.logDebug(logTag, "网络可用，检查重连");

            // Reconnects only when no socket exists and no handshake is in progress; connect
            // checks both again itself.
            if (webSocket == null && !isConnecting) {
                connect(8);
            }

            heartbeatHandler.sendEmptyMessage(5);
        }

        @Override
        public void onLost(Network network) {
            LogUtil.logDebug(logTag, "网络断开");
            heartbeatHandler.sendEmptyMessage(4);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
    };

    /**
     * Rewrites a type 36 message as coming from the synthetic sender "1" to the current user, and
     * fills the recorder from the JSON content's content and title. The name is then always set to
     * the fixed label, and the conversation id to "1".
     */
    private void buildLikeRecord(ChatMessage chatMessage, ChatToUserRecorder chatRecord) {
        try {
            JSONObject jsonObject = new JSONObject(chatMessage.getContent());
            chatMessage.setFrom_uid("1");
            chatMessage.setTo_uid(ownUid);
            if (jsonObject.has("content")) {
                chatRecord.setContent(jsonObject.getString("content"));
                chatRecord.setChatTouid_name(jsonObject.getString("title"));
            } else {
                chatRecord.setContent("新消息");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chatRecord.setChatTouid_name("喜欢通知");
        chatRecord.setChatToUserId("1");
        chatRecord.setChatTouid_logo("");
    }

    /**
     * Handles a single non-array payload whose type has no own case. Parsing and dispatch run 200
     * ms later on heartbeatHandler.
     */
    private void handleJumpMessage(Gson gson, String data) {
        heartbeatHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ChatMessage chatRecord = gson.fromJson(data, ChatMessage.class);
                String jump = chatRecord.getJump();
                LogUtil.logDebug(logTag, "jump=" + jump);
                // A null or empty jump means a normal chat message: it is dispatched with is=true
                // and, unless the current user sent it, its mid is acknowledged to the server.
                // Exceptions there, for example a null from_uid, are ignored.
                if (jump == null || jump.equals("")) {
                    dispatchMessage(chatRecord, true);
                    try {
                        if (!chatRecord.getFrom_uid().equals(ownUid)) {
                            clearServerMessages(chatRecord.getMid());
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // Jump values other than "2", "3" and "4" are dropped without any action.
                    switch (jump) {
                        case "2":
                            EventBus.getDefault().post("6", "TAG_JUMP_VIP");
                            break;
                        case "3":
                            AppHelper.logout(getApplicationContext(), true, false);
                            break;
                        case "4":
                            EventBus.getDefault().post("", "TAG_BANGDINGWEIXIN");
                            break;
                    }

                }
            }
        }, 200);
    }

    /**
     * Builds or updates the ChatToUserRecorder row for the conversation, stores the message and
     * posts TAG_NEW_MESSAGE. The argument `is` only sets shouldNotify at entry; the mute setting
     * and the checks below then overwrite it before it is used.
     */
    private void handleChatMessage(ChatMessage chatRecord, boolean is) {
        shouldNotify = is;
        LogUtil.logDebug(logTag, "chatMessage=" + chatRecord.toString());
        ChatToUserRecorder chatRecorder = new ChatToUserRecorder();
        chatRecorder.setAddtime(chatRecord.getAddtime());
        chatRecorder.setAge(chatRecord.getAge());
        chatRecorder.setType(chatRecord.getType());
        chatRecorder.setBelong_uid(ownUid);
        chatRecorder.setIs_pingbi("0");
        chatRecorder.setDistance(chatRecord.getDistance());
        // Concatenating "" turns the value into a String, so the null check never fails. A jp of
        // "6" posts an event and returns before any record is built, stored or posted.
        String jp = chatRecord.getJp() + "";
        if (jp != null && jp.equals("6")) {
            EventBus.getDefault().post("", "TAG_SEND_XIAOXIXI");
            return;
        }
        boolean isme;
        // isme is true when the current user sent the message; the badge fields, degree and city
        // are then taken from the to_ side, otherwise from the from_ side.
        if (chatRecord.getFrom_uid() != null && chatRecord.getFrom_uid().equals(ownUid)) {
            chatRecorder.setSfrz(chatRecord.getTo_sfrz());
            chatRecorder.setSprz(chatRecord.getTo_sprz());
            chatRecorder.setWxrz(chatRecord.getTo_wx());
            chatRecorder.setFaqizhe("1");
            isme = true;
            chatRecorder.setDegree(chatRecord.getTo_degree());
            chatRecorder.setCity(chatRecord.getTo_city());
        } else {
            chatRecorder.setSfrz(chatRecord.getFrom_sfrz());
            chatRecorder.setSprz(chatRecord.getFrom_sprz());
            chatRecorder.setWxrz(chatRecord.getFrom_wx());
            chatRecorder.setFaqizhe("2");
            isme = false;
            chatRecorder.setDegree(chatRecord.getFrom_degree());
            chatRecorder.setCity(chatRecord.getFrom_city());
        }

        // Replaced with "" so the later equals("1") calls on is_ff never run on null.
        if (chatRecord.getIs_contacts() == null) {
            chatRecord.setIs_contacts("");
        }
        chatRecorder.setIs_contacts(chatRecord.getIs_contacts());
        // Reset for each message, because the flag is a field that the last call may have left
        // set.
        skipNotify = false;
        switch (chatRecord.getType()) {
            case 5:
                // A type 5 message is skipped while AppState.inActivity is true; otherwise it is
                // handled like type 4.
                if (AppState.inActivity) {
                    skipNotify = true;
                } else {
                    chatRecord.setTo_phone(1);
                    fillRecorderDisplay(chatRecord, chatRecorder);
                }
                break;
            case 4:
                chatRecord.setTo_phone(1);
                fillRecorderDisplay(chatRecord, chatRecorder);
                break;
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 41:
            case 42:
                fillRecorderDisplay(chatRecord, chatRecorder);
                break;
            // Type 23 posts its event and then falls through, so types 23, 24 and 25 all build a
            // system record under id "0".
            case 23:
                EventBus.getDefault().post("", "TAG_FANGWENMYJIEKOU");
            case 24:
            case 25:
                buildSystemRecord(chatRecord, chatRecorder);
                break;
            case 36:
                EventBus.getDefault().post("", "TAG_FANGWENMYJIEKOU");
                EventBus.getDefault().post(1, "TAG_REFRESH_LOVE_DOT");
                buildLikeRecord(chatRecord, chatRecorder);
                break;
            case 37:
                EventBus.getDefault().post("", "TAG_FANGWENMYJIEKOU");
                EventBus.getDefault().post(10, "TAG_REFRESH_LOVE_DOT");
                buildVisitorRecord(chatRecord, chatRecorder);
                break;
            default:
                skipNotify = true;
                break;
        }
        // Types not listed above set skipNotify, so they are neither stored nor posted.
        if (!skipNotify) {
            String yy = SpUtils.get(this, "jingyin", "0").toString();
            if (yy != null && yy.equals("1")) {
                shouldNotify = false;
            } else {
                shouldNotify = true;
            }
            String is_ff = chatRecord.getIs_contacts();
            if (is_ff == null) {
                is_ff = "";
            }
            // Looks up an existing conversation row by peer id and owner uid. Which peer id is
            // used depends on the builder that ran above: a real uid, or "0", "1" or "3" for the
            // synthetic senders.
            List<ChatToUserRecorder> recordList = chatRecorderDao.query("select * from t_chatToUserRecorder where chat_to_uid = ? and belong_uid = ?", new String[]{String.valueOf(chatRecorder.getChatToUserId()), ownUid});
            if (recordList != null && recordList.size() > 0) {
                ChatToUserRecorder r = recordList.get(0);
                chatRecorder.setCtid(r.getCtid());
                chatRecorder.setSbxydzd(r.getSbxydzd());
                String chatUid = CommParam.getInstance().getCur_chatuid();
                // The conversation currently open on screen gets an unread count of 0; only a peer
                // message with is_contacts "1" still increments new_num.
                if (chatUid != null && chatUid.equals(chatRecorder.getChatToUserId())) {
                    chatRecorder.setNum(0);
                    if (isme) {
                        chatRecorder.setIs_contacts("");
                        chatRecorder.setNew_num(r.getNew_num());
                    } else {
                        // Peer messages with is_contacts "1" count in new_num, all others in num.
                        // For example, existing num=2 and new_num=1 with is_contacts "0" gives
                        // num=3 and new_num=1.
                        if (is_ff.equals("1")) {
                            chatRecorder.setNew_num(r.getNew_num() + 1);
                        } else {
                            chatRecorder.setNew_num(r.getNew_num());
                        }
                    }
                    chatRecorder.setRecord("0");
                } else {
                    // A message the user sent keeps the stored counters and clears is_contacts and
                    // record.
                    if (isme) {
                        LogUtil.logDebug("sendchatmessage", "自己发送的消息");
                        chatRecorder.setIs_contacts("");
                        chatRecorder.setNew_num(r.getNew_num());
                        chatRecorder.setNum(r.getNum());
                        chatRecorder.setRecord("0");
                    } else {
                        // When the stored row has record "1", the counters are kept unchanged and
                        // the sound is suppressed.
                        String record = r.getRecord();
                        if (record != null && record.equals("1")) {
                            chatRecorder.setRecord("1");
                            chatRecorder.setNew_num(r.getNew_num());
                            chatRecorder.setNum(r.getNum());
                            shouldNotify = false;
                        } else {
                            if (is_ff.equals("1")) {
                                chatRecorder.setNew_num(r.getNew_num() + 1);
                                chatRecorder.setNum(r.getNum());
                            } else {
                                chatRecorder.setNew_num(r.getNew_num());
                                chatRecorder.setNum(r.getNum() + 1);
                            }
                            chatRecorder.setRecord("0");
                        }
                    }
                }
                // is_xiuqiu "1" always forces record to "0", whichever branch ran above.
                String xiuqiu = chatRecord.getIs_xiuqiu();
                if (xiuqiu != null && xiuqiu.equals("1")) {
                    chatRecorder.setRecord("0");
                }
                chatRecorderDao.update(chatRecorder);
            } else {
                // New conversation row: a peer message starts with one unread (in new_num when
                // is_contacts is "1", otherwise in num) and record "1", while the user's own
                // message starts at zero.
                try {
                    if (isme) {
                        chatRecorder.setIs_contacts("");
                        chatRecorder.setNum(0);
                        chatRecorder.setNew_num(0);
                        chatRecorder.setRecord("0");
                    } else {
                        if (is_ff.equals("1")) {
                            chatRecorder.setNew_num(1);
                            chatRecorder.setNum(0);
                        } else {
                            chatRecorder.setNew_num(0);
                            chatRecorder.setNum(1);
                        }
                        chatRecorder.setRecord("1");
                    }
                    // System, like and visitor rows start with record "0". A type 5 message sent
                    // by the user marks the new row with is_pingbi "1".
                    switch (chatRecord.getType()) {
                        case 23:
                        case 24:
                        case 25:
                            chatRecorder.setRecord("0");
                            break;
                        case 36:
                        case 37:
                            chatRecorder.setRecord("0");
                            break;
                        case 5:
                            if (chatRecord.getFrom_uid().equals(ownUid)) {
                                chatRecorder.setIs_pingbi("1");
                            }
                            break;
                    }
                    // An exception while filling or inserting the new row is swallowed, but the
                    // message is still stored and posted below.
                    String xiuqiu = chatRecord.getIs_xiuqiu();
                    if (xiuqiu != null && xiuqiu.equals("1")) {
                        chatRecorder.setRecord("0");
                    }
                    chatRecorderDao.insert(chatRecorder);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
            // Like and visitor notifications never play a sound, whatever the mute setting says.
            switch (chatRecord.getType()) {
                case 36:
                case 37:
                    shouldNotify = false;
                    break;
            }

            // A sound needs a known sender other than the current user, a user info object and
            // shouldNotify still true after the checks above.
            if (chatRecord.getFrom_uid() != null && getUserInfo() != null && shouldNotify && !chatRecord.getFrom_uid().equals(ownUid)) {
                // Nothing happens when ClipboardUtils.isAppForeground returns true; otherwise the
                // sound plays only in normal ringer mode, so silent and vibrate stay quiet.
                if (ClipboardUtils.isAppForeground(getApplicationContext())) {

                } else {
                    AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
                    switch (am.getRingerMode()) {
                        case AudioManager.RINGER_MODE_NORMAL:
                            playNotificationSound(this);
                            break;
                    }
                }
            }
            LogUtil.logDebug("sendchatmessage", "type:" + chatRecord.getType());
            // Type 42 messages update the conversation row and are posted, but are not stored in
            // the message table.
            if (chatRecord.getType() != 42) {
                chatMessageDao.insert(chatRecord);
            }
            LogUtil.logDebug("发送消息", "chatMessage=" + chatRecord.toString());
            EventBus.getDefault().post(chatRecord, "TAG_NEW_MESSAGE");
        }

    }

    /**
     * Reports only whether the socket reference is set, not whether the connection is still open.
     */
    private boolean hasWebSocket() {
        if (webSocket == null) {
            return false;
        }
        return true;
    }

    /**
     * Same pattern as buildLikeRecord, for types 23 to 25: the synthetic sender and conversation
     * id are "0" and the name is always the fixed system label. Content that is not valid JSON
     * falls back to the default text.
     */
    private void buildSystemRecord(ChatMessage chatMessage, ChatToUserRecorder chatRecord) {
        try {
            JSONObject jsonObject = new JSONObject(chatMessage.getContent());
            chatMessage.setFrom_uid("0");
            chatMessage.setTo_uid(ownUid);
            if (jsonObject.has("content")) {
                chatRecord.setContent(jsonObject.getString("content"));
                chatRecord.setChatTouid_name(jsonObject.getString("title"));
            } else {
                chatRecord.setContent("新消息");
            }
        } catch (JSONException e) {
            chatRecord.setContent("新消息");
            e.printStackTrace();
        }
        chatRecord.setChatTouid_name("系统消息");
        chatRecord.setChatToUserId("0");
        chatRecord.setChatTouid_logo("");
    }

    /**
     * 通过 WebSocket 发送文本，发送失败或连接为空时重连
     *
     * @param message 新的消息
     */
    private void sendRawToSocket(String message) {
        // WebSocket.send returns false when OkHttp will not queue the frame, for example after the
        // socket has closed. The socket is then dropped and a new connect starts; the unsent
        // message is not queued again.
        if (webSocket != null) {
            boolean sent = webSocket.send(message);
            if (!sent) {
                LogUtil.logDebug(logTag, "消息发送失败，连接可能已关闭");
                disconnectSocket();
                connect(0); // 尝试重连
            }
        } else {
            LogUtil.logDebug(logTag, "WebSocket 为空，尝试重连");
            connect(0); // 尝试重连
        }
    }

    /**
     * After onDestroy the listener is null, so messages arriving late are dropped.
     */
    private void dispatchMessage(ChatMessage chatRecord, boolean is) {
        if (listener != null) {
            listener.onChatMessage(chatRecord, is);
        }
    }

    /**
     * Builds the login request by string concatenation. The uid is written without quotes, as a
     * JSON number, and the channel comes from AnalyticsHelper.
     */
    private void sendLogin() {
        if (webSocket != null) {
            String banben = AnalyticsHelper.getChannel(this);
            String content = "\"ucode\":\"" + getUserCode() + "\",\"uid\":" + ownUid + ",\"device_number\":\"" + ClipboardUtils.getDeviceNumber(this) + "\",\"app_type\":\"2\",\"banben\":\"" + banben + "\"";
            sendToBinder("{\"url\":\"Action/Login/login_uid\",\"data\":{" + content + "}}");
        }
    }

    /**
     * Only one login can be in flight: it is skipped while a request is pending or after success,
     * and loginSent is cleared by the login reply or a closed or failed socket.
     */
    private void tryLogin() {
        if (loginSent || isLoggedIn) {
            return;
        } else {
            loginSent = true;
        }
        LogUtil.logDebug(logTag, "websocktLogin1111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111");

        sendLogin();
    }

    /**
     * Expects an object with a "data" field that holds a JSON string. Any parse or cast failure is
     * swallowed, so a bad frame is silently ignored.
     */
    private void handleServerPayload(String message) {
        try {
            JSONObject responseJson = new JSONObject(message);
            Gson gson = new Gson();
            String s = responseJson.getString("data");
            LogUtil.logDebug("MessageServicessssssss", "服务器发送过来的原始数据： " + s.replace("\\", "").replace("/", ""));
            // A data string in brackets is an array of offline messages. Each one is dispatched,
            // only the last with is=true, and their mids are then acknowledged in one request.
            if (s.startsWith("[") && s.endsWith("]")) {
                List<ChatMessage> myMessageItems = new Gson().fromJson(s, new TypeToken<List<ChatMessage>>() {
                }.getType());
                List<String> idList = new ArrayList<>();
                for (ChatMessage c : myMessageItems) {

                    // Compared by reference, so only the actual last element gets is=true.
                    if (c == myMessageItems.get(myMessageItems.size() - 1)) {
                        dispatchMessage(c, true);
                        idList.add(c.getMid());
                    } else {
                        dispatchMessage(c, false);
                        idList.add(c.getMid());
                    }
                }
                // Turns the id list into one JSON string. With mids "5" and "7", toString gives
                // "[5, 7]" and the replacements give "\"5, 7\"", which clearServerMessages places
                // after "ids":.
                String s1 = idList.toString();
                s1 = s1.replace("[", "\"").replace("]", "\"");
                clearServerMessages(s1);
            } else {
                // Any other payload is first parsed as Type only to read its type code, then
                // parsed again into the class that code needs.
                final Type message1 = gson.fromJson(s, Type.class);
                switch (message1.getType()) {
                    case "91":
                        final TypeList typeList = gson.fromJson(s, TypeList.class);
                        EventBus.getDefault().post(typeList.getLists(), "TAG_HOME_PIPEICHENGGONG2");
                        break;
                    case "112":
                        final TypeList typeList2 = gson.fromJson(s, TypeList.class);
                        EventBus.getDefault().post(typeList2.getLists(), "TAG_SHUANGFANGTONGYI");
                        break;
                    case "90": //语音匹配返回
                        if (AppState.videoActive) {
                            JSONObject jsons = new JSONObject(s);
                            String contents = jsons.getString("content");
                            final Voices voices = gson.fromJson(contents, Voices.class);
                            // Used only while AppState.videoActive is true. The Voices object is
                            // posted once, about 500 ms later, and the timer cancels itself on its
                            // first run.
                            final Timer timer1 = new Timer();
                            timer1.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(voices, "TAG_HOME_PIPEICHENGGONG1");
                                    timer1.cancel();
                                }
                            }, 500, 100);
                        }
                        break;
                    case "110": //面对面视频匹配返回的用户信息
                        // Posted only while AppState.inVideoRoom is true; otherwise type 110 is
                        // dropped.
                        if (AppState.inVideoRoom) {
                            VideoData videoDatas = new Gson().fromJson(s, new TypeToken<VideoData>() {
                            }.getType());
                            EventBus.getDefault().post(videoDatas.getLists(), "TAG_MIANDUIMIANXIANGQIN");
                        }
                        break;
                    case "99":
                        LogUtil.logDebug("xiuqiu", "111111111111111");
                        EventBus.getDefault().post(2, "tag_home_jump_position");
                        break;
                    case "67":
                        EventBus.getDefault().post(message1.getCount() + "", "TAG_SHEQU_TONGZHI");
                        break;
                    // Every unlisted type, including normal chat messages, goes to the delayed
                    // jump handler.
                    default:
                        handleJumpMessage(gson, s);
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 确认收到消息的通知服务器端，服务器端给前端的是消息id多个一笔发，所以是json数组
     *
     * @param s id 数组
     */
    private void clearServerMessages(String s) {
        // The acknowledgement is skipped when there is no socket. The ids argument is inserted as
        // it is, so callers must pass a quoted string, as both callers do.
        if (hasWebSocket()) {
            sendToBinder("{\"url\":\"Msg/Msgget/clear\",\"data\":{\"ucode\": \"" + getUserCode() + "\",\"uid\":" + ownUid + ",\"ids\":" + s + "}}");
        }
    }

    /**
     * Fills the peer id, name, logo and preview text for ordinary message types. The peer is the
     * recipient when the current user sent the message, otherwise the sender, whose VIP flag is
     * also copied.
     */
    private void fillRecorderDisplay(ChatMessage chatRecord, ChatToUserRecorder chatRecorder) {
        // String.valueOf stops a null from_uid from throwing here; it becomes "null" and takes the
        // else branch.
        if (String.valueOf(chatRecord.getFrom_uid()).equals(ownUid)) {
            chatRecorder.setChatToUserId(chatRecord.getTo_uid());
            chatRecorder.setChatTouid_logo(chatRecord.getTouid_logo());
            chatRecorder.setChatTouid_name(chatRecord.getTouid_name());
        } else {
            chatRecorder.setIsvip(chatRecord.getFrom_vip());
            chatRecorder.setChatToUserId(chatRecord.getFrom_uid());
            chatRecorder.setChatTouid_logo(chatRecord.getUid_logo());
            chatRecorder.setChatTouid_name(chatRecord.getUid_name());
        }
        chatRecorder.setContent(chatRecord.getContent());
        switch (chatRecord.getType()) {
            case 2:
                // Type 2 content that contains "?", "lat" and "lng" is shown as a location, any
                // other as an image.
                if (chatRecord.getContent().contains("?") && chatRecord.getContent().contains("lat") && chatRecord.getContent().contains("lng")) {
                    chatRecorder.setContent("[位置]");
                } else {
                    chatRecorder.setContent("[图片]");
                }
                break;
            case 4:
                chatRecorder.setContent("[语音]");
                break;
            case 41:
            case 42:
                chatRecorder.setContent("[默契挑战]");
                break;
            case 3:
                // Type 3 content containing "?" is shown as an interaction, otherwise as a gift.
                if (chatRecord.getContent().contains("?")) {
                    chatRecorder.setContent("[互动]");
                } else {
                    chatRecorder.setContent("[礼物]");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears isConnecting even when no socket exists, so the next connect call is not blocked by
     * an earlier handshake.
     */
    private void disconnectSocket() {
        isConnecting = false;
        if (webSocket != null) {
            webSocket.close(1000, "Manual disconnect"); // 正常关闭
            // Cleared at once, so the later onClosed for this socket fails its identity check and
            // does not touch the state of a newer socket.
            webSocket = null;
        }
    }

    /**
     * 访客逻辑
     */
    private void buildVisitorRecord(ChatMessage chatMessage, ChatToUserRecorder chatRecord) {
        // Type 37 counterpart of buildLikeRecord under id "3". Here the fixed visitor label is set
        // only when the content is not valid JSON, so valid JSON keeps its title.
        try {
            JSONObject jsonObject = new JSONObject(chatMessage.getContent());
            chatMessage.setFrom_uid("3");
            chatMessage.setTo_uid(ownUid);
            if (jsonObject.has("content")) {
                chatRecord.setContent(jsonObject.getString("content"));
                chatRecord.setChatTouid_name(jsonObject.getString("title"));
            } else {
                chatRecord.setContent("新消息");
            }
        } catch (JSONException e) {
            chatRecord.setChatTouid_name("访客通知");
            e.printStackTrace();
        }
        chatRecord.setChatToUserId("3");
        chatRecord.setChatTouid_logo("");
    }

    /**
     * 连接 WebSocket
     */
    public void connect(int exma) {
        // Returns early when a socket exists or a handshake is in progress, so callers may call
        // connect freely.
        if (webSocket != null) {
            LogUtil.logDebug("getonline", "WebSocket 已连接，跳过");
            return; // 已经在连接中或已连接
        } else if (isConnecting) {
            LogUtil.logDebug("getonline", "WebSocket 正在连接中，跳过");
            return;
        }

        // Set before the socket is created, so a second call arriving during setup is also
        // skipped.
        isConnecting = true;

        LogUtil.logDebug("getonline", "开始连接 WebSocket...");

        try {
            // The client is built once and reused for every reconnect. OkHttp also sends its own
            // protocol pings every 30 s, separate from the application ping in heartbeatHandler.
            if (httpClient == null) {
                httpClient = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .writeTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS)
                        .pingInterval(30, TimeUnit.SECONDS)
                        .build();
            }
            Request request = new Request.Builder().url(com.belbetro.jianduixiang.utils.common.HttpRequest.serverUrl(socketUrl)).build();
            // newWebSocket returns at once and the handshake continues in the background; the
            // result arrives in SocketListener.onOpen or onFailure.
            webSocket = httpClient.newWebSocket(request, new SocketListener());


        } catch (Exception e) {
            LogUtil.logError("getonline", "连接异常: " + e.getMessage());
            // A failure while building the request resets both flags, so a later call may try
            // again.
            isConnecting = false;
            webSocket = null;
        }
    }

    /**
     * 模拟接收消息
     *
     * @param chatMessage 模拟出来的消息
     */
    public void simulateReceive(ChatMessage chatMessage, boolean is) {
        // Feeds a locally built message into the same storage and notification path as a message
        // from the server.
        LogUtil.logDebug(logTag, "模拟接收消息: " + chatMessage.toString());
        handleChatMessage(chatMessage, is);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // binder is created in onCreate, so a bind request before then gets null.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ownUid keeps its empty default when there is no user info; every payload that contains
        // the uid then has nothing after "uid":.
        if (getUserInfo() != null) {
            ownUid = getUserInfo().getUid();
        }

        LogUtil.logDebug("getonline", "onCreate");
        // Must come before any event is posted to this service, for example the
        // TAG_BIND_SOCKETdsfsafsdfd event that stops the heartbeat.
        EventBus.getDefault().register(this);
        // 注册网络监听
        connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        // Registered before connect, so the network callback works from the first connection
        // attempt; it is unregistered in onDestroy.
        connectivityManager.registerNetworkCallback(request, networkCallback);
        chatMessageDao = new ChatMessageDao(this);
        chatRecorderDao = new ChatToUserRecorderDao(this);
        binder = new MessageBinder();
        // Messages from the socket pass through this callback into handleChatMessage, and both
        // socket-open events go through it into tryLogin.
        listener = new MessageCallback() {
            @Override
            public void onChatMessage(ChatMessage message, boolean is) {
                LogUtil.logDebug("收到消息", "在线消息data：" + message.toString());
                handleChatMessage(message, is);
            }

            @Override
            public void onSocketReconnect() {
                tryLogin();
            }
        };
        // The first connection attempt; login follows from onOpen or the link acknowledgement.
        connect(1);     // 启动连接
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy");
        // Read by the delayed reconnect that onFailure schedules, so no new socket opens after the
        // service is gone.
        destroyed = true;
        // Cleared first, so no callback that is still running can pass messages or login requests
        // into the service being torn down.
        listener = null;
        // Closing here makes onClosed ignore this socket, because the reference is already null.
        disconnectSocket();
        heartbeatHandler.removeMessages(1);
        heartbeatHandler.removeMessages(2);
        heartbeatHandler.removeMessages(3);

        if (networkCallback != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            cm.unregisterNetworkCallback(
                    networkCallback);
        }
        try {
            // Exceptions from unregistering are swallowed.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {

        }
    }

    public void playNotificationSound(Context context) {
        try {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The player is created on first use and reset before later ones, because
            // setDataSource only works on a player in its idle state.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(context, soundUri);
            mediaPlayer.setLooping(false);
            // prepare runs synchronously on the calling thread. Any failure in loading or playing
            // is ignored and no sound plays.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException ignored) {
        }
    }

    public void checkConnectionState() {
        LogUtil.logDebug(logTag, "检查连接状态，mWebSocket=" + (webSocket != null) + ", isConnecting=" + isConnecting);

        // With no socket and no handshake in progress, it just reconnects.
        if (webSocket == null && !isConnecting) {
            LogUtil.logDebug(logTag, "连接不存在，开始重连");
            connect(0);
        } else if (webSocket != null) {
            // 尝试发送一次 ping 测试连接是否存活
            String ping = "{\"url\":\"pong/pong/ping\",\"data\":{\"uid\":" + ownUid + "}}";
            // The ping is sent straight on the socket, not through the binder. A send that returns
            // false closes the socket and reconnects.
            boolean sent = webSocket.send(ping);
            if (!sent) {
                LogUtil.logDebug(logTag, "心跳发送失败，连接不可用，主动断开后重连");
                disconnectSocket();
                connect(0);
            } else {
                LogUtil.logDebug(logTag, "连接正常");
            }
        }
    }

    /**
     * Every outgoing request, such as login, ping or acknowledgement, goes through here, so none
     * is sent before onCreate has created the binder.
     */
    private void sendToBinder(String s) {
        if (binder != null) {
            binder.sendRawText(s);
        }
    }

    /**
     * Service 与 Activity 通信接口
     */
    public interface MessageCallback {
        /**
         * is tells handleChatMessage whether the message may notify; only the last message of an
         * offline batch and single messages pass true.
         */
        void onChatMessage(ChatMessage message, boolean is);

        /**
         * Called on onOpen and on the server's link acknowledgement; the implementation sends the
         * login, and tryLogin makes sure it is sent only once.
         */
        void onSocketReconnect(); // 重连成功时间，里面做登录处理
    }

    /**
     * Handed to clients that bind to the service. Its methods run on the caller's thread and reach
     * the service through its outer instance.
     */
    public class MessageBinder extends Binder {
        /**
         * 可供外部调用：手动检查连接
         */
        public void checkConnection() {
            checkConnectionState();
        }

        /**
         * The query is sent only when a socket exists; with no socket it is dropped and not
         * retried.
         */
        public void sendNoReadQuery(String uid) {
            if (hasWebSocket()) {
                connect(3); // 重新连接
            }
            if (webSocket != null) {
                webSocket.send("{\"url\":\"Msg/Msgget/no_read\",\"data\":{\"uid\":" + uid + "}}");
            }
        }

        /**
         * Fills in the sender, computes a token over the message fields and sends the message
         * inside a SendMsg wrapper.
         */
        public void sendChatMessage(ChatMessage message) {
            if (message == null) {
                return;
            }
            UserInfo info = getUserInfo();
            // The sender is always overwritten with ownUid, whatever the caller set.
            message.setFrom_uid(ownUid);
            message.setUid_name(info.getNack_name());
            message.setUid_logo(info.getHead_img());
            message.setTokentime(System.currentTimeMillis() + "");
            // The token is emptied before serializing, so its old value is not part of the string
            // the new token is computed from.
            message.setToken("");
            String messageJson = new Gson().toJson(message); // info=消息的 JSON
            LogUtil.logDebug("sendMessage", "info1" + messageJson);

            StringBuilder bilder = new StringBuilder();
            try {
                JSONObject json = new JSONObject(messageJson);
                // Joins the values of every field in the order JSONObject.keys returns them, with
                // no separators. Nested values add their JSON text.
                for (Iterator it = json.keys(); it.hasNext(); ) {
                    bilder.append(json.getString((String) it.next()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.logDebug("sendMessage", "result" + bilder.toString());
            // Removes the two-character sequence backslash-n (an escaped newline, not a real one)
            // before encoding, and the result becomes the token.
            String result = Base64Codec.toBase64(Base64Codec.toBytes(bilder.toString().replace("\\n", "")));
            message.setToken(result);

            // The message is sent only when a socket exists after this point. A new connect only
            // starts a handshake, so during a reconnect the message is dropped.
            if (webSocket == null) {
                connect(4); // 重新连接
            }

            if (webSocket != null) {
                SendMsg sendMsg = new SendMsg();
                sendMsg.setData(message);
                String s3 = new Gson().toJson(sendMsg);
                LogUtil.logDebug("sendMessage", "发送消息info=" + s3);
                webSocket.send(s3); // 发送消息
            }
        }

        /**
         * Used by sendToBinder for all service requests, so the resend and reconnect rules of
         * sendRawToSocket apply to them.
         */
        public void sendRawText(String s) {
            sendRawToSocket(s);
        }

        public void receiveChatMessage(ChatMessage message, boolean is) {
            simulateReceive(message, is);
        }
    }

    /**
     * OkHttp calls these methods on its own threads, not on the main thread. State changes here
     * can therefore happen at the same time as Handler callbacks.
     */
    private class SocketListener extends WebSocketListener {

        @Override
        public void onOpen(@NotNull WebSocket webSocket, @NotNull Response response) {
            super.onOpen(webSocket, response);
            LogUtil.logDebug("MessageService", "onOpen");
            // The handshake is finished, so connect is no longer blocked; login is requested next.
            isConnecting = false;
            if (listener != null) {
                try {
                    listener.onSocketReconnect();
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onMessage(@NotNull WebSocket webSocket, @NotNull String text) {
            super.onMessage(webSocket, text);
            LogUtil.logDebug("MessageService", "onMessage text = " + text);

            // A frame containing the link acknowledgement also requests login. If onOpen already
            // sent it, loginSent makes this call do nothing.
            if (text.contains(linkAckJson)) {
                LogUtil.logDebug("MessageService", "连接websockt成功");
                if (listener != null) {
                    try {
                        listener.onSocketReconnect();
                    } catch (Exception e) {
                    }
                }
            } else if (text.contains(kickedStatusMarker) || text.contains(loggedOutStatusMarker)) {
                // Handled as the heartbeat reply: message 2 updates lastPongTime and schedules the
                // timeout check.
                heartbeatHandler.sendEmptyMessage(2);
            } else if (text.contains("online") && text.contains("client_id")) {
                // A frame containing both "online" and "client_id" is the login reply, so the
                // pending login flag is cleared either way.
                loginSent = false;
                // A repeated login reply is ignored, so the heartbeat and unread query start only
                // once per connection.
                if (isLoggedIn) {
                    LogUtil.logDebug("MessageService", "已经登录过，跳过重复登录");
                    return;
                }
                LogUtil.logDebug("MessageService", "登陆成功");
                // The raw login reply goes to AppState.parseVerify before any event about it is
                // posted.
                AppState.parseVerify(text);

                // Restarts the heartbeat after stopHeartbeat may have stopped it.
                loopStopped = false;
                if (!isLoggedIn) {
                    isLoggedIn = true;
                    EventBus.getDefault().post("", "TAG_BIND_SOCKET");
                }
                // MyApplication.debugEnabled is only set to true here, so this event is posted at
                // most once per process.
                if (!MyApplication.debugEnabled) {
                    MyApplication.debugEnabled = true;
                    EventBus.getDefault().post("", "TAG_SOCKET_BIND_SUCCESS");
                }

                // Pending heartbeat messages are removed first, so a repeated start does not leave
                // two ping loops running.
                heartbeatHandler.removeMessages(1);
                heartbeatHandler.removeMessages(2);
                heartbeatHandler.removeMessages(3);
                heartbeatHandler.sendEmptyMessage(1); // 开始发送心跳
                LogUtil.logDebug("MessageService", "messageBinder=" + binder);
                if (binder != null) {
                    // Asks the server for unread messages; the answer arrives as a later frame and
                    // goes through handleServerPayload.
                    binder.sendNoReadQuery(ownUid);
                }
            } else {
                // Every frame not matched above is treated as a data payload.
                handleServerPayload(text); // 处理服务器发来的其他数据
            }
        }

        @Override
        public void onMessage(@NotNull WebSocket webSocket, @NotNull ByteString bytes) {
            super.onMessage(webSocket, bytes);
            // Binary frames are only logged and not processed.
            LogUtil.logDebug("MessageService", "onMessage bytes: " + bytes.hex());
        }

        @Override
        public void onClosing(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
            super.onClosing(webSocket, code, reason);
            LogUtil.logDebug("MessageService", "onClosing: " + reason);
        }

        @Override
        public void onClosed(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
            super.onClosed(webSocket, code, reason);
            LogUtil.logDebug("MessageService", "onClosed");
            // A close event from an old socket, for example one already dropped by
            // disconnectSocket, is ignored so it cannot clear the state of the current socket.
            if (MessageService.this.webSocket != webSocket) {
                return;
            }
            // A closed socket is not reconnected here; the next ping, a network change, a send or
            // checkConnectionState starts the new connection.
            isLoggedIn = false;
            loginSent = false;

            LogUtil.logDebug("MessageService", "MessageService.islogin=" + isLoggedIn);
            isConnecting = false;
            MessageService.this.webSocket = null;
        }

        @Override
        public void onFailure(@NotNull WebSocket webSocket, @NotNull Throwable t, @Nullable Response response) {
            super.onFailure(webSocket, t, response);
            LogUtil.logDebug("MessageService", "onFailure: " + t.getMessage());

            // Unlike onClosed, this clears the state without checking which socket failed, then
            // tries again 3 s later on heartbeatHandler.
            isLoggedIn = false;
            loginSent = false;
            isConnecting = false;
            MessageService.this.webSocket = null;

            // Use Handler to delay reconnect attempt (3 seconds)
            heartbeatHandler.postDelayed(() -> {
                // The connect call is skipped when onDestroy has already run, and does nothing
                // when a socket or handshake exists by then.
                if (!destroyed) {
                    LogUtil.logDebug("MessageService", "服务未销毁，尝试重连");
                    connect(0);
                } else {
                    LogUtil.logDebug("MessageService", "服务已销毁，跳过重连");
                }
            }, 3000);
        }

    }
}
