/*
 * Runs a one-to-one chat screen: it loads both directions of the stored conversation from the
 * local message table, newest first, into a reversed list, clears the unread counters for this
 * partner, and fetches the partner's profile to decide which contact and friend bars to show.
 * Every outgoing kind of message (text, voice, picture, location, gift, greeting, game text) is
 * built by setting the type and content on the one shared currentMessage and then handing it to
 * the bound MessageService. Incoming messages and app-wide requests arrive as EventBus events and
 * are applied on the UI thread. A ViewPager below the input holds the emoji, more and voice
 * panels; its height is locked to a keyboard height that is measured once and saved in
 * preferences. onCreate must build the views before the chat data, because handler message 3 and
 * the keyboard listener use views that initViews wires up.
 */
package com.belbetro.jianduixiang.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.baidu.location.Address;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.base.PermissionsActivity;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_ReportActivity;
import com.belbetro.jianduixiang.adapter.ChatListRecyclerAdapter;
import com.belbetro.jianduixiang.adapter.FragAdapter;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.db.ChatMessageDao;
import com.belbetro.jianduixiang.db.ChatToUserRecorder;
import com.belbetro.jianduixiang.db.ChatToUserRecorderDao;
import com.belbetro.jianduixiang.entity.Chat;
import com.belbetro.jianduixiang.entity.Gift;
import com.belbetro.jianduixiang.entity.MoQi;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.entity.UrlResponse;
import com.belbetro.jianduixiang.service.MessageService;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.ChannelHelper;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.GiftManager;
import com.belbetro.jianduixiang.utils.GiftSelectListener;
import com.belbetro.jianduixiang.utils.ImageUtils;
import com.belbetro.jianduixiang.utils.KeyboardUtils;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.MessageServiceManager;
import com.belbetro.jianduixiang.utils.ChatReportListener;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.StringCallback;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.UserInfoHelper;
import com.belbetro.jianduixiang.utils.VipJumpHelper;
import com.belbetro.jianduixiang.utils.VoicePlayer;
import com.belbetro.jianduixiang.utils.common.CommParam;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.NoScrollViewPager;

import io.github.rockerhieu.emojicon.AnimatedHeightEditText;
import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Uses the activity itself as the click listener for the add, expression and input views, and as
 * the emoji grid and backspace target of the emoji panel.
 */
@ContentView(R.layout.activity_chat)
public class ChatBoardActivity extends BaseActivity implements View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener
														, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	/**
	 * Newest message at index 0, matching the reverse layout where position 0 sits at the bottom.
	 * Handler message 3 replaces this reference with the query result before the adapter is built
	 * on it, and addIncomingMessage inserts new items at index 0.
	 */
	private List<ChatMessage> messages = new ArrayList<>();

	@ViewInject(R.id.chat_listview)
	RecyclerView   				chatListView;
	/**
	 * Created with reverseLayout true and stackFromEnd true, so scrollToPosition(0) shows the
	 * newest message at the bottom.
	 */
	LinearLayoutManager layoutManager;
	private ChatListRecyclerAdapter     chatAdapter;

	/**
	 * Found by findViewById in initViews rather than injected. Its text decides whether the add
	 * button opens the more panel or sends.
	 */
	AnimatedHeightEditText		boardEdit;
	@ViewInject(R.id.chat_voice)
	ImageView					voiceButton;
	@ViewInject(R.id.chat_expression)
	ImageView					expressionButton;
	@ViewInject(R.id.chat_add)
	ImageView					addButton;

	@ViewInject(R.id.emojicons_layout)
    NoScrollViewPager emojiconsPager;
	/**
	 * The third pager page; kept so the voice button and the input click can stop recording, and
	 * so uploadSoundFile can read recordSeconds.
	 */
	Chat_SY_Fragment voiceFragment;
	@ViewInject(R.id.emojicons_container)
	private LinearLayout emojiconsContainer;
	@ViewInject(R.id.ll_xinzeng)
	private LinearLayout      addLayout;
	@ViewInject(R.id.ll_chat_haoyou)
	private         LinearLayout friendLayout;

	@ViewInject(R.id.iv_yuanfen)
	ImageView                 yuanfenIcon;
	@ViewInject(R.id.tv_weixin)
	TextView                  weixinText;
	@ViewInject(R.id.chat_weixin)
	View                      weixinLayout;

	/***
	 * 数据库
	 */
	private ChatMessageDao messageDb;
	private ChatToUserRecorderDao  recorderDb;
	private MessageServiceManager serviceManager;

	/**
	 * Built from the "obj_send" extra and reused for every send: each path overwrites type and
	 * content and then calls sendChatMessage. The two must be set in that order, or the previous
	 * message's fields go out.
	 */
	private ChatMessage         currentMessage;

	//聊天信息数据
	private String              toUid;
	/**
	 * Set only when the "obj_send" extra is present; the queries read getUserInfo().getUid()
	 * directly.
	 */
	private String              myUid;
	/**
	 * With pageIndex 1 and pageSize 1200, queryChatMessages builds "LIMIT 0,1200", which loads at
	 * most the newest 1200 messages.
	 */
	private int                 pageIndex = 1;
	private int                 pageSize  = 1200;
	/**
	 * 0 means not yet measured. getKeyboardHeight then falls back to the emotion panel height.
	 */
	int  keyboardHeight = 0;
	/**
	 * True between onResume and onPause; sendGiftWhenReady's timer waits for it before sending.
	 */
	boolean isResumed;

	/**
	 * Set from the profile response in loadFriendInfo and read by the contact button and the
	 * offline popup check.
	 */
	public static String   currentWechat;
	/**
	 * Set true in onResume and back to false only in onDestroy, not in onPause.
	 */
	public static boolean  isChatVisible;
	int currentPage = 0; // 0表情 1更多 2语音

	Activity activity2;
	/**
	 * Sets up views, then the conversation data, then a one-shot keyboard listener, then the gift
	 * manager.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity2 = this;
		actionBar.setElevation(0);

		initViews();//初始化页面view
		initChatData();//初始化聊天数据

		// Saved height from an earlier run; 0 if it was never measured.
		keyboardHeight = (int)SpUtils.get(activity2, "new_jianpangaodu", 0);
		KeyboardUtils.register(activity2, new KeyboardUtils.KeyboardHeightListener() {
			@Override
			public void onKeyboardShow(int i) {
				// The raw keyboard height is stored under a separate key only when it differs from
				// what ScreenHelper reports.
				if (i != Type.ScreenHelper.getKeyboardHeight(activity2)){
					SpUtils.put(activity2, "new_KeyboardHeight", i);
				}
				// Waits 200 ms so the layout has settled around the open keyboard. The container's
				// bottom edge is then taken as the panel height and saved for later launches.
				boardEdit.postDelayed(new Runnable() {
					@Override
					public void run() {
						keyboardHeight = emojiconsContainer.getBottom();
						SpUtils.put(activity2, "new_jianpangaodu", keyboardHeight);
					}
				}, 200);

				// Unregisters after the first show, so the height is measured at most once per
				// activity instance.
				KeyboardUtils.unregister();
			}

			@Override
			public void onKeyboardHide(int i) {

			}
		});

		// 初始化礼物管理器
		GiftManager.getInstance().init(activity2);

	}

	/**
	 * Clears the static visibility flag and the current chat uid, and stops a pending gift timer
	 * so it cannot fire after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isChatVisible = false;
		CommParam.getInstance().setCur_chatuid(null);
		if (gifTimer != null) {
			gifTimer.cancel();
			gifTimer = null;
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {

	}

	/**
	 * Stops any voice playback when the screen leaves the foreground.
	 */
	@Override
	public void onPause () {
		super.onPause();
		isResumed = false;
		VoicePlayer.stop();

	}

	@Override
	public void onResume () {
		super.onResume();
		isChatVisible = true;
		isResumed = true;
	}

	/**
	 * Reads the partner from the intent; without a usable partner uid it jumps home instead of
	 * showing the chat.
	 */
	private void initChatData () {
		messageDb = new ChatMessageDao(activity2);
		recorderDb = new ChatToUserRecorderDao(activity2);

		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("obj_send")) {
			currentMessage = (ChatMessage)intent.getSerializableExtra("obj_send");
			// Title shows the sign when it is non-empty, otherwise the partner's name.
			if (TextUtils.isEmpty(currentMessage.getSign())){
				titleText.setText(currentMessage.getTouid_name());
			}else {
				titleText.setText(currentMessage.getSign());
			}
			toUidLogo = currentMessage.getTouid_logo();
			toUid = currentMessage.getTo_uid();
			myUid = userInfo.getUid();

			CommParam.getInstance().setCur_chatuid(toUid);
		}

		// Covers a missing extra and a null or empty to_uid alike.
		if (currentMessage == null || currentMessage.getTo_uid() == null || currentMessage.getTo_uid().equals("")) {
			// Home is opened at once; 500 ms later the messages tab event is posted and this
			// activity finishes. The return skips loading any chat data.
			handler.postDelayed(new Runnable() {
				@Override
				public void run () {
					EventBus.getDefault().post("消息", "TAG_TIAOZHUANXIAOXI");
					finish();
				}
			}, 500);

			openActivity(HomeActivity.class);
			return;
		}
		
		// Queued on the handler, so the list is built after onCreate returns, using the
		// currentMessage set above.
		handler.sendEmptyMessage(3);
		loadFriendInfo();//初始化好友信息数据
	}

	/**
	 * Partner avatar shown in the unlock dialog on exit.
	 */
	String toUidLogo = "";

	/**
	 * Wires the title bar buttons, the input row and the three-page bottom panel. It must run
	 * before initChatData.
	 */
	public void initViews () {

		boardEdit = (AnimatedHeightEditText)findViewById(R.id.chat_board_edit);
		boardEdit.setOnClickListener(this);
		boardEdit.addTextChangedListener(textWatcher);

		// The title bar back button goes through the same exit check as the hardware back key.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				handleExitRequest("点击返回");
			}
		});

		// The more menu offers block, which calls the server, and report, which opens the report
		// screen with the partner uid.
		chatIcon.setVisibility(View.VISIBLE);
		chatIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				new DialogHelper(activity2);
				DialogHelper.showChatMoreDialog(activity2, new ChatReportListener() {
					@Override
					public void onBlock () {
						pullBlackUser();
					}

					@Override
					public void onReport (String reason) {
						Bundle bundle = new Bundle();
						bundle.putString("uid", toUid);
						openActivityWithBundle(Mine_ReportActivity.class, bundle);
					}
				});
			}
		});

		// Shares onClick with the expression button and the input field, so which action runs is
		// chosen by view id.
		addButton.setOnClickListener(this); // 打开更多面板或发送文字
		addButton.setOnTouchListener(new ImageUtils.ButtonTouchListener());
		// 表情按钮
		expressionButton.setOnClickListener(this);
		expressionButton.setOnTouchListener(new ImageUtils.ButtonTouchListener());
		// 语音按钮
		voiceButton.setOnClickListener(new View.OnClickListener() {
			// Toggles the voice page: if the panel is already showing page 2 it closes and the
			// keyboard returns, otherwise the panel opens. The pager is moved to page 2 in both
			// cases.
			@Override
			public void onClick (View view) {
				// Stops any recording in progress first, so a recording never runs on after the
				// panel closes.
				voiceFragment.stopRecording();
				showInputBox();
				boardEdit.setText("");
				boardEdit.c();
				boolean dsa = false;
				// currentPage comes from PageChangeListener, so this only matches when the voice
				// page was the one last selected.
				if (emojiconsPager.isShown() && currentPage == 2){
					dsa = true;
				}
                LogUtil.logDebug("isShown", "dsa=" + dsa);
				if (dsa) {
					hideEmojiPanel(true);
					voiceButton.setImageResource(R.mipmap.chat_icon_record);
				} else {
					showEmojiPanel();
					voiceButton.setImageResource(R.mipmap.chat_icon_keyboard);
				}

				emojiconsPager.setCurrentItem(2);
			}
		});

		// 表情、更多、语音面板
		List<Fragment> fragmentList = new ArrayList<>();
		// Page order must match currentPage: emoji 0, more 1, voice 2.
		fragmentList.add(EmojiconsFragment.newInstance(false, new SingleCallback() {
			@Override
			public void onResult (Object o) {

			}
		}));

		fragmentList.add(new Chat_GD_Fragment());
		// Recorded audio is written to "/chat.mp3" and handed to uploadSoundFile with type 4,
		// which adds the duration to the URL.
		fragmentList.add(voiceFragment = new Chat_SY_Fragment(activity2, "/chat.mp3", "聊天语音",
				new SingleCallback<String>() {
					@Override
					public void onResult (String filePath) {
						uploadSoundFile(filePath, 4);
					}
				}));

		// Swiping is off and all three pages stay alive, so only setCurrentItem switches pages and
		// the voice fragment keeps its state.
		AppHelper.setPagerScroller(emojiconsPager);
		FragAdapter fragAdapter        = new FragAdapter(getSupportFragmentManager(), fragmentList);
        emojiconsPager.setAdapter(fragAdapter);
		emojiconsPager.setNoScroll(true);
        emojiconsPager.addOnPageChangeListener(new PageChangeListener());
		emojiconsPager.setOffscreenPageLimit(3);
	}
	/**
	 * Swaps the add icon for a send icon whenever the trimmed text is non-empty. The icon only
	 * signals what onClick will do.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged (CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void afterTextChanged (Editable editable) {
			// Whitespace-only text still shows the more icon, but onClick checks the untrimmed
			// length, so a tap then goes to sendTextMessage, which shows the empty toast.
			if (boardEdit.getText().toString().trim().equals("")){
				addButton.setImageResource(R.mipmap.chat_icon_more);
			}else {
				addButton.setImageResource(R.mipmap.chat_icon_send);
			}
		}
	};

	/**
	 * Keeps currentPage in step with the pager so the panel toggles know which page is on screen.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected (int position) {
			currentPage = position;

		}

		@Override
		public void onPageScrollStateChanged (int state) {

		}
	}

	/**
	 * Asks the server to give gift giftId to the partner; the chat message itself is sent later by
	 * onGiftSentEvent. A null button is allowed for sends started after login.
	 */
	public void sendGift (View button, String giftId, final boolean refresh) {

		// The button is disabled for the whole request, which blocks double taps; every response
		// re-enables it.
		if (null != button) {
			button.setEnabled(false);
		}
		LogUtil.logDebug("MessageService", "songlin1");
		RequestParams params = new RequestParams();
		params.add("to_uid", toUid);
		params.add("sid", "" + giftId);
		params.put("ucode", getUcode());
		params.add("banben", "2");

		new HttpRequest(activity2,
				"https://app.example/api.php/userinfo/zengsong",
				params, 
				new HttpRequest.ResponseCallback() {

					@Override
					public void onResponse (Message msg) {
						LogUtil.logDebug("MessageService", "zengsong2");
						// Clears the pending gift marker that onLoginSuccessEvent reads, so that
						// gift is not sent a second time.
						AppState.difang = "";

						if (null != button) {
							button.setEnabled(true);
						}

						// Only data "1" counts as success. It posts TAG_LIWU_CHAT, which sends the
						// gift image message. Empty data shows the failure toast; any other value,
						// or msg.what other than 0, does nothing.
						if (msg.what == 0) {
							Bundle data = msg.getData();
							String data_str = data.getString("data");
							if (data_str != null && !data_str.equals("")) {
								if (data_str.equals("1")) {

									if (refresh) {
										UserApi.refreshUserInfo(activity2);
									}

									LogUtil.logDebug("MessageService", "访问送礼接口成功");
									EventBus.getDefault().post(giftId, "TAG_LIWU_CHAT");
								}
							} else {
								ToastUtils.show(activity2, "很抱歉！赠送失败");
							}
						}
					}
				}
		);
	}
	
	/**
	 * Fetches the gift list, then shows the picker; a chosen gift is sent with a user info
	 * refresh.
	 */
	public void showGiftPicker () {
		UserApi.fetchGift(activity2, new SingleCallback<Gift>() {
			@Override
			public void onResult (Gift gift) {
				new DialogHelper(activity2).showGiftDialog(activity2, gift, toUid, new GiftSelectListener<View, String>() {
					@Override
					public void accept (View giftBoxIcon, String sid) {
						LogUtil.logDebug("gift", "zengsong");
						sendGift(giftBoxIcon, sid, true);
					}
				});
			}
		});
	}

	/**
	 * 判断点击事件是否在输入框上方
	 */
	private boolean isTouchAboveInput (View view, MotionEvent event) {
		// True only when the focused view is an EditText and the touch is more than 10 px above
		// the top of addLayout. Example: with addLayout at window y 1500, a touch at y 1400
		// returns true and one at y 1495 returns false.
		if (view != null && view instanceof EditText) {
			int[] location = {0, 0};
			addLayout.getLocationInWindow(location);
			int yPosition = location[1] - 10;
			if (event.getY() < yPosition) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 拉黑用户逻辑
	 */
	private void pullBlackUser () {
		// On success, TAG_LAHEIXIAOHUISHUJU is posted with the partner uid; onPullBlackEvent then
		// closes this screen.
		RequestParams params = new RequestParams();
		params.put("ucode", getUcode());
		params.put("to_uid", toUid);

		new HttpRequest(activity2,
				"https://app.example/api.php/userblack/Pull_the_black",
				params,
				new HttpRequest.ResponseCallback() {
					@Override
					public void onResponse (Message msg) {
						// The leave event is posted only when the block succeeded (code 0).
						if (msg.what == 0) {
							EventBus.getDefault().post(toUid, "TAG_LAHEIXIAOHUISHUJU");
						}
					}
				});
	}

	/**
	 * Applies one event message: a type 42 answers an earlier type 41 game message in place, and
	 * any other type is added if it belongs to this conversation.
	 */
	private void addIncomingMessage (ChatMessage message) {
		// A type 42 adds nothing new. It is matched by mid against stored type 41 messages.
		if (message.getType() == 42){
			String content = message.getContent();
			LogUtil.logDebug("tacit","新数据=" + content.toString());
			MoQi    moQi    = new Gson().fromJson(content, MoQi.class);

			// Every type 41 message whose mid matches is rewritten, both in memory and in
			// t_chatMessage.
			for (int i = 0; i < messages.size(); i++) {
				ChatMessage chatMessage = messages.get(i);

				if (chatMessage.getType() == 41){
					LogUtil.logDebug("tacit","mid1=" + chatMessage.getMid() + "  mid2=" + moQi.getMid() + " Content:" + chatMessage.getContent());
					// The stored message keeps its own fields. Only the options, both answers and
					// the mid are copied from the answer, and its type becomes 42.
					if (chatMessage.getMid().equals(moQi.getMid())){
						MoQi moQi1 = new Gson().fromJson(chatMessage.getContent(), MoQi.class);
						if (moQi1 != null){
							moQi1.setOpt1(moQi.getOpt1());
							moQi1.setOpt2(moQi.getOpt2());
							moQi1.setFrom_opt(moQi.getFrom_opt());
							moQi1.setTo_opt(moQi.getTo_opt());
							moQi1.setMid(moQi.getMid());
							String newContent = new Gson().toJson(moQi1);
							chatMessage.setContent(newContent);
							chatMessage.setType(42);
							// Updating by mid keeps the database in step with the list, so the
							// answered state is still there on reload.
							messageDb.rawQuery("update t_chatMessage set content = ? , type = ? where mid = ?", new String[]{newContent, "42", moQi.getMid()});
							messages.set(i, chatMessage);

							refreshChatList(1);
						}
					}
				}

			}
		}else {
			// Keeps messages in either direction with this partner; messages from other chats that
			// reach this event are dropped.
			if (message.getFrom_uid() != null && message.getFrom_uid().equals(String.valueOf(toUid))
					|| message.getTo_uid() != null && message.getTo_uid().equals(String.valueOf(toUid))){

				// Index 0 is the newest message, so a new message shows at the bottom of the
				// reversed list.
				messages.add(0,message);
				// The adapter is notified at position 1 and then positions 2 and 0 are refreshed.
				// The offset matches the one slot configured with setFooterCount(1, 0).
				chatAdapter.notifyItemInserted(1);
				if (messages.size() > 1) {
					chatAdapter.notifyItemChanged(2);
				}
				chatAdapter.notifyItemChanged(0);
				chatListView.scrollToPosition(0);
				// After 200 ms, a jp of 5 or 4 on the new message opens the VIP page with source
				// "127" or "6". Other jp values do nothing.
				handler.postDelayed(new Runnable() {
					@Override
					public void run () {
						switch (message.getJp() + "") {
							case "5":
								EventBus.getDefault().post("127", "TAG_JUMP_VIP");
								break;
							case "4":
								EventBus.getDefault().post("6", "TAG_JUMP_VIP");
								break;
						}

					}
				}, 200);
			}
		}
	}

	/**
	 * Shows the gift picker 200 ms after hiding the keyboard, and only when the user has a custom
	 * avatar.
	 */
	@Event(R.id.iv_chat_liwu)
	private void onGiftButtonClick (View view) {
		Type.ScreenHelper.hideKeyboard(boardEdit);
		if (UserInfoHelper.hasCustomAvatar(activity)) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run () {
					showGiftPicker();
				}
			}, 200);
		}
	}

	/**
	 * Redraws the whole list, then returns to the newest message 100 ms later. The argument does
	 * not change where it scrolls.
	 */
	private void refreshChatList (int scrollPosition) {
		if (null != chatAdapter) {
			chatAdapter.notifyDataSetChanged();
			if (null != chatListView) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run () {
						chatListView.scrollToPosition(0);
					}
				}, 100);
			}
		}
	}

	/**
	 * Created on the looper of the thread that builds the activity. Message 2 resets unread counts
	 * after login; message 3 builds the list on start.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		@RequiresApi(api = Build.VERSION_CODES.O)
		@Override
		public void handleMessage (Message msg) {
			switch (msg.what) {
				// Trace with a stored num of 7: i = 0 passes, num becomes 0 and is saved; then 1
				// <= 0 fails. The loop therefore writes once and leaves num at 0. The SVIP loop
				// reads that 0 and sets new_num to 0 the same way. A negative num skips both
				// loops.
				case 2:
					List<ChatToUserRecorder> chatToUidUnReadMsgRecord_list2 = queryRecorders();
					if (chatToUidUnReadMsgRecord_list2 != null && chatToUidUnReadMsgRecord_list2.size() > 0) {

						for (int i = 0; i <= chatToUidUnReadMsgRecord_list2.get(0).getNum(); ++i) {

							chatToUidUnReadMsgRecord_list2.get(0).setNum(i);
							recorderDb.update(chatToUidUnReadMsgRecord_list2.get(0));

						}

						// new_num is reset only for SVIP users.
						if (getUserInfo().getResources().getIs_svip().equals("1")) {
							for (int i = 0; i <= chatToUidUnReadMsgRecord_list2.get(0).getNum(); ++i) {

								chatToUidUnReadMsgRecord_list2.get(0).setNew_num(i);
								recorderDb.update(chatToUidUnReadMsgRecord_list2.get(0));

							}

						}

						// Tells other screens to redraw their unread badges.
						EventBus.getDefault().post("", "TAG_XIANSHINUMBER");
					}

					refreshChatList(2);

					break;

				// Loads the history, greets the partner if it is empty, attaches the reversed
				// list, then resets the unread counters.
				case 3:
					messages = queryChatMessages();

					// With no stored messages a greeting goes out at once; the adapter is still
					// built on the list just loaded.
					if (messages == null || messages.size() == 0) {
						sendGreeting();
					}

					layoutManager = new LinearLayoutManager(activity2, RecyclerView.VERTICAL, true);

					layoutManager.setStackFromEnd(true);
					chatListView.setLayoutManager(layoutManager);
					chatAdapter = new ChatListRecyclerAdapter(activity2,messages, currentMessage.getTouid_logo());
					// Reserves one extra slot in the list; the item positions notified in
					// addIncomingMessage take it into account.
					chatAdapter.setFooterCount(1, 0);
					chatListView.setAdapter(chatAdapter);
					//去除动画
					chatListView.setItemAnimator(null);
					chatListView.scrollToPosition(0);

					// Jumps back to the newest message whenever the list gets shorter, as when the
					// keyboard or panel opens, and on the first layout, where oldBottom is 0.
					chatListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
						@Override
						public void onLayoutChange (View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

							if (bottom < oldBottom || 0 == oldBottom) {
								chatListView.post(new Runnable() {
									@Override
									public void run () {
										chatListView.scrollToPosition(0);
									}
								});
							}
						}
					});

					// Same reset as message 2, but the record flag is also set to "0".
					List<ChatToUserRecorder> chatToUidUnReadMsgRecord_list = queryRecorders();
					if (chatToUidUnReadMsgRecord_list != null && chatToUidUnReadMsgRecord_list.size() > 0) {
						for (int i = 0; i <= chatToUidUnReadMsgRecord_list.get(0).getNum(); ++i) {
							chatToUidUnReadMsgRecord_list.get(0).setNum(i);
							chatToUidUnReadMsgRecord_list.get(0).setRecord("0");
							recorderDb.update(chatToUidUnReadMsgRecord_list.get(0));
						}

						if (getUserInfo().getResources().getIs_svip().equals("1")) {
							for (int i = 0; i <= chatToUidUnReadMsgRecord_list.get(0).getNum(); ++i) {
								chatToUidUnReadMsgRecord_list.get(0).setNew_num(i);
								chatToUidUnReadMsgRecord_list.get(0).setRecord("0");
								recorderDb.update(chatToUidUnReadMsgRecord_list.get(0));
							}

						}

						EventBus.getDefault().post("", "TAG_XIANSHINUMBER");
					}

					break;

			}
		}
	};

	/**
	 * Sends the trimmed input as a type 1 message and clears the field. Empty or whitespace-only
	 * text shows a toast and sends nothing.
	 */
	private void sendTextMessage () {
		if (null == boardEdit || TextUtils.isEmpty(boardEdit.getText().toString().trim())) {
			Toast.makeText(activity2, "内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		currentMessage.setType(1);
		String content = boardEdit.getText().toString().trim();
		LogUtil.logDebug("content", "content:" + content);
		currentMessage.setContent(content);
		sendChatMessage("文字");

		boardEdit.setText("");
		boardEdit.c();
	}




	/**
	 * Uploads the current location and sends the server's reply as a type 2 message. Without a
	 * stored location it only shows a toast.
	 */
	private void sendLocationMessage () {
		RequestParams params = new RequestParams();
		if (CommParam.getInstance().getLocation() == null) {
			ToastUtils.show(activity2, "未获取到有效定位坐标,请重新定位后再试！");
			return;
		}
		Address address = CommParam.getInstance().getLocation().getAddress();
		// The address string joins province, city, district, street and street number with no
		// separators.
		params.put("str", address.province + address.city + address.district + address.street + address.streetNumber);
		params.put("lat", CommParam.getInstance().getLocation().getLatitude());
		params.put("lng", CommParam.getInstance().getLocation().getLongitude());

		// A failed upload shows a toast and sends nothing.
		new HttpRequest(activity2, "/api.php/Global/up_maps", params,
				new HttpRequest.ResponseCallback() {
					@Override
					public void onResponse (Message msg) {
						if (msg.what != 0) {
							ToastUtils.show(activity2, "上传图片失败，请稍后再试！");
						} else {
							Bundle data = msg.getData();
							String data_str = data.getString("data");
							currentMessage.setType(2);
							currentMessage.setContent(data_str);
							sendChatMessage("地图");
						}
					}
				});

	}

	/**
	 * Uploads a local audio file, sends its URL as a message of the given type, and deletes the
	 * local file afterwards.
	 */
	private void uploadSoundFile (String filePath, int type) {
		RequestParams  params   = new RequestParams();
		final File file = new File(filePath);
		// If the file is missing, the exception is only printed and the request is still sent
		// without a sound part.
		try {
			params.put("sound", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		new HttpRequest(activity2,
				"https://app.example/api.php/Global/uploadSound",
				params,
				new HttpRequest.ResponseCallback() {
					@Override
					public void onResponse (Message msg) {
						if (msg.what == 0) {
							Bundle      data        = msg.getData();
							String      dataStr     = data.getString("data");
							UrlResponse urlResponse = new Gson().fromJson(dataStr, UrlResponse.class);
							String      soundUrl    = urlResponse.getUrl();
							currentMessage.setType(type);
							// For voice (type 4), a URL of "x.mp3" becomes "x.mp3?time=12" for a
							// 12-second recording.
							if (type == 4) {
								soundUrl += "?time=" + voiceFragment.recordSeconds;
							}
							currentMessage.setContent(soundUrl);
							sendChatMessage("图片语音");

							// The file is deleted on a background thread, and only after a
							// successful upload.
							if (null != file) {
								new Thread(new Runnable() {
									@Override
									public void run () {
										file.delete();
									}
								}).start();
							}
						}
					}
				});
	}

	/**
	 * Requesting focus lets the next keyboard show target the input field.
	 */
	private void showInputBox () {
		boardEdit.setVisibility(View.VISIBLE);
		boardEdit.requestFocus();
	}

	/**
	 * Hides the keyboard, sizes the pager to the keyboard height, and fixes the container at the
	 * measured height so the input row stays where the keyboard top was.
	 */
	private void showEmojiPanel () {
		Type.ScreenHelper.hideKeyboard(boardEdit);
		emojiconsPager.getLayoutParams().height = Type.ScreenHelper.getKeyboardHeight(activity2);
		emojiconsPager.setVisibility(View.VISIBLE);

		// 0 is never used here; getKeyboardHeight falls back to the emotion panel height.
		int lockHeight = getKeyboardHeight();
		LogUtil.logDebug("isShown", "lockHeight=" + lockHeight);
		// Weight 0 makes the fixed height take effect; restoreInputLayout undoes both.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)emojiconsContainer.getLayoutParams();
		params.height = lockHeight;
		params.weight = 0.0f;
	}

	/**
	 * Does nothing if the pager is not showing. When the keyboard comes back, the container keeps
	 * its locked height for 200 ms while the keyboard opens, then is restored.
	 */
	private void hideEmojiPanel (boolean showKeyboard) {
		if (emojiconsPager.isShown()) {
			emojiconsPager.setVisibility(View.GONE);
			if (showKeyboard) {
				Type.ScreenHelper.showKeyboard(boardEdit);
				boardEdit.postDelayed(new Runnable() {
					@Override
					public void run () {
						restoreInputLayout();
					}
				}, 200);
			} else {
				restoreInputLayout();
			}
		}
	}

	/**
	 * VIP users leave at once. Others leave at once unless the partner has sent contact messages,
	 * in which case an unlock dialog showing their count opens first and leaving waits for its
	 * callback.
	 */
	private void handleExitRequest (String trigger) {
		if (getUserInfo().getIs_vip()) {
			exitWithAnimation();
		} else {
			// Counts messages from the partner to the user that have is_contacts = 1.
			final List<ChatMessage> contacts = queryContactMessages();
			if (contacts != null && contacts.size() > 0) {
				Type.ScreenHelper.hideKeyboard(boardEdit);
				handler.postDelayed(new Runnable() {
					@Override
					public void run () {
						apiClient.showUnlockDialog(activity2, toUidLogo,
								titleText.getText().toString(),contacts.size(), new SingleCallback<String>() {
									@Override
									public void onResult (String obj) {
										exitWithAnimation();
									}
								});
					}
				}, 200);
			} else {
				exitWithAnimation();
			}
		}
	}

	/**
	 * Height 0 with weight 1 lets the container fill the remaining space again.
	 */
	private void restoreInputLayout () {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)emojiconsContainer.getLayoutParams();
		params.height = 0;
		params.weight = 1.0f;
		emojiconsContainer.requestLayout();
	}

	/**
	 * Handles the add button, the expression button and taps on the input field, told apart by
	 * view id.
	 */
	@Override
	public void onClick (View view) {
		switch (view.getId()) {
			case R.id.chat_add:
				boolean dsa = false;
				// Empty input toggles the more page; otherwise the tap sends the text.
				if (boardEdit.getText().toString().length() == 0) {
					showInputBox();
					// A second tap while the more page is showing closes the panel and brings the
					// keyboard back; any other state opens the panel on page 1.
					if (emojiconsPager.isShown() && currentPage == 1){
						dsa = true;
					}
					if (dsa) {
						emojiconsPager.setCurrentItem(1);
						hideEmojiPanel(true);
					} else {
						voiceButton.setImageResource(R.mipmap.chat_icon_record);
						showEmojiPanel();
						emojiconsPager.setCurrentItem(1);
					}
				}else {
					sendTextMessage();
				}
				break;

			// Same toggle as the more page, but for the emoji page 0.
			case R.id.chat_expression:
				showInputBox();

				dsa = false;
				if (emojiconsPager.isShown() && currentPage == 0){
					dsa = true;
				}
				if (dsa) {
					hideEmojiPanel(true);
					emojiconsPager.setCurrentItem(0);
				} else {
					voiceButton.setImageResource(R.mipmap.chat_icon_record);
					showEmojiPanel();
					emojiconsPager.setCurrentItem(0);
				}
				break;

			// A tap on the input field stops voice recording if the voice page was the one
			// selected, and returns to the keyboard.
			case R.id.chat_board_edit:
				if (currentPage == 2){
					voiceFragment.stopRecording();
				}
				showInputBox();
				voiceButton.setImageResource(R.mipmap.chat_icon_record);
				hideEmojiPanel(true);
				break;

		}
	}

	/**
	 * Selects both directions, user to partner and partner to user, with union, then keeps the
	 * newest pageSize rows after skipping (pageIndex - 1) * pageSize rows, newest first.
	 */
	private List<ChatMessage> queryChatMessages () {
		String query = "select * from (" +
				       "select * from (" +
				       "select * from t_chatMessage where from_uid = ? and to_uid = ? " +
				       "union " +
				       "select * from t_chatMessage where to_uid = ? and from_uid = ? " +
				       ") " +
				       "order by addtime desc LIMIT " + (pageIndex - 1) * pageSize + "," + pageSize + ")" +
				       "order by addtime desc";

		// The arguments give the user uid as sender in the first half and as receiver in the
		// second.
		return messageDb.rawQuery(query,
				           new String[]{getUserInfo().getUid(), "" + toUid, getUserInfo().getUid(), "" + toUid});
	}

	/**
	 * Unread records for this partner owned by the current user, newest first; the handler only
	 * edits the first one.
	 */
	private List<ChatToUserRecorder> queryRecorders () {
		String query = "SELECT * FROM t_chatToUserRecorder WHERE chat_to_uid = ? AND belong_uid = ? ORDER BY addtime desc";

		return recorderDb.rawQuery(query,
				                    new String[]{toUid, getUserInfo().getUid()});
	}

	/**
	 * Only messages from the partner to the user with is_contacts = 1 are counted.
	 */
	private List<ChatMessage> queryContactMessages () {
		String query = "select * from t_chatMessage where from_uid = ? and to_uid = ? and is_contacts = 1 order by addtime desc ";
		return messageDb.rawQuery(query,
				                (new String[]{"" + toUid, getUserInfo().getUid()}));
	}

	/**
	 * Sends the user's own greeting text as type 1 when hi_open is "1"; otherwise a random
	 * sticker.
	 */
	private void sendGreeting () {
		String ishi = getUserInfo().getHi_open();

		if (null != ishi && ishi.equals("1")) {
			currentMessage.setType(1);
			currentMessage.setContent("" + getUserInfo().getHi_text());
		} else {
			Random random   = new Random();
			// nextInt(49) gives 0 to 48, so the content ranges from "gif48" to "gif96".
			int    ss       = random.nextInt(49) + 48;
			currentMessage.setContent("gif" + ss);
			currentMessage.setType(5);
		}

		sendChatMessage("打招呼");
	}

	/**
	 * Hands currentMessage to the bound service; nothing is sent when the service is not bound or
	 * the user has no custom avatar.
	 */
	private void dispatchToService() {
		serviceManager = MessageServiceManager.getInstance();
		MessageService.MessageBinder binder = serviceManager.getService();
		if (null != binder && UserInfoHelper.hasCustomAvatar(activity)) {
			binder.sendChatMessage(currentMessage);
		}
	}

	/**
	 * Every send path ends here; the label is not used for sending.
	 */
	private void sendChatMessage (String logName) {
		dispatchToService();
	}

	/**
	 * Asks the server for a game text of the given type and sends the reply as a type 1 message.
	 */
	private void requestTextGame (int type) {
		RequestParams params = new RequestParams();
		params.put("ucode", getUcode());
		params.put("uid", toUid);
		params.put("type", type);

		new HttpRequest(activity2,
				"https://app.example/api.php/game/text_Game",
				params,
				new HttpRequest.ResponseCallback() {
					@Override
					public void onResponse (Message msg) {
						if (msg.what == 0) {
							Bundle bundle = msg.getData();
							String data   = bundle.getString("data");
							LogUtil.logDebug("games", "data=" + data);
							currentMessage.setType(1);
							currentMessage.setContent(data);
							sendChatMessage("游戏");

						}
					}
				});
	}

	/**
	 * Loads the partner's friend flag and contact, stores them on currentMessage and
	 * currentWechat, and sets the friend and contact bars.
	 */
	private void loadFriendInfo () {
		RequestParams params = new RequestParams();
		params.add("ucode", getUcode());
		params.add("uid", toUid);

		new HttpRequest(activity,
				"https://app.example/api.php/usermsg/user_code2",
				params,
				new HttpRequest.ResponseCallback() {
					@Override
					public void onResponse (Message msg) {
						if (msg.what == 0) {
							String data = msg.getData().getString("data");
							Chat chat = new Gson().fromJson(data, Chat.class);
							currentMessage.setIs_friend(chat.getFriend());
							currentMessage.setWx(chat.getWx());
							String channel = ChannelHelper.getChannel(activity2);
							currentWechat = currentMessage.getWx();
							// Only non-VIP users with history get the offline popup check; index 0
							// is the newest message.
							if (!userInfo.getIs_vip() && messages != null && messages.size() > 0) {
								ChatMessage lastMessage = messages.get(0);
								long addtime = lastMessage.getAddtime();
								long elapsed = System.currentTimeMillis() / 1000L - addtime;
								// 最后一条是自己发出且超过5分钟未回复时，每天最多提示一次
								if (!PermissionsActivity.isEmpty(currentWechat) && elapsed > 300L
										&& lastMessage.getTo_uid().equals(toUid)
										&& !SpUtils.get(activity2, "tanchuang_" + toUid, "0").toString()
										.equals(PermissionsActivity.getToday())) {
									new DialogHelper(activity).showLixianPopup(activity, lastMessage.getTouid_logo());
									SpUtils.put(activity2, "tanchuang_" + toUid, PermissionsActivity.getToday());
								}
							}
							// The add-friend bar is hidden only when is_friend is "1", so null
							// shows it.
							String isFriend = currentMessage.getIs_friend();
							if (isFriend != null && isFriend.equals("1")) {
								friendLayout.setVisibility(View.GONE);
							} else {
								friendLayout.setVisibility(View.VISIBLE);
							}
							// The contact bar appears only when the partner has a contact; on the
							// "oppo4" channel it uses a different label and icon.
							if (PermissionsActivity.isEmpty(currentWechat)) {
								weixinLayout.setVisibility(View.GONE);
							} else {
								weixinLayout.setVisibility(View.VISIBLE);
								if (channel.equals("oppo4")) {
									weixinText.setText("缘分牵线");
									yuanfenIcon.setImageResource(R.mipmap.common_icon_fatepng);
								} else {
									weixinText.setText("手机&微信");
									yuanfenIcon.setImageResource(R.mipmap.common_icon_wechat);
								}
							}
						}
					}
				});
	}

	/**
	 * Starts WeChat binding only when the user is not already bound, meaning is_wx is not "1".
	 */
	@Subscriber(tag = "TAG_BANGDINGWEIXIN")
	private void onBindWechatEvent (String data) {
		String isWx = getUserInfo().getIs_wx();
		if (isWx == null || !isWx.equals("1")) {
			bindWechat();
		}
	}

	/**
	 * Opens the VIP page 100 ms after hiding the keyboard, passing the source code it was given.
	 */
	@Subscriber(tag = "TAG_JUMP_VIP")
	private void onJumpVipEvent (String source) {
		Type.ScreenHelper.hideKeyboard(boardEdit);
		handler.postDelayed(new Runnable() {
			@Override
			public void run () {
				VipJumpHelper.open(ChatBoardActivity.this, source);
			}
		}, 100);
	}

	/**
	 * Closes the chat only if the blocked uid is this partner.
	 */
	@Subscriber(tag = "TAG_LAHEIXIAOHUISHUJU")
	private void onPullBlackEvent (String uid) {
		if (toUid.equals(uid)) {
			exitWithAnimation();
		}
	}

	/**
	 * Runs after a successful gift request. It hides the add-friend bar and sends the gift image
	 * path as a type 3 message.
	 */
	@Subscriber(tag = "TAG_LIWU_CHAT")
	private void onGiftSentEvent (String giftId) {
		friendLayout.setVisibility(View.GONE);
		LogUtil.logDebug("MessageService", "送礼");
		currentMessage.setType(3);
		currentMessage.setContent("/Public/liwu/zengsong/" + giftId + ".png");
		sendChatMessage("赠送礼物");
	}

	/**
	 * After login it reloads gifts, resets unread counts through handler message 2, and resumes a
	 * gift that was waiting for login.
	 */
	@Subscriber(tag = "login_suc")
	private void onLoginSuccessEvent (String data) {
		GiftManager.getInstance().refresh(activity2);
		handler.sendEmptyMessage(2);
		LogUtil.logDebug("TAG_LOGINFRESH", "GloableContact.difang:" + AppState.difang);
		// A marker such as "送礼12" yields gift id "12" once the prefix is removed.
		String pending = AppState.difang;
		if (pending != null && pending.contains("送礼")) {
			sendGiftWhenReady(AppState.difang.replace("送礼", ""));
		}
	}

	/**
	 * The event may arrive off the main thread, so the list change is moved onto the UI thread.
	 */
	@Subscriber(tag = "TAG_NEW_MESSAGE")
	private void onNewMessageEvent (ChatMessage message) {
		runOnUiThread(() -> addIncomingMessage(message));
	}

	@Subscriber(tag = "tag_refresh_source")
	private void onRefreshSourceEvent (String data) {
		UserApi.refreshUserInfo(activity2);
	}

	/**
	 * Handles the more page actions, all requiring a custom avatar: 0 picks a picture, 1 shares
	 * location after confirmation, 2 opens gifts, and 3 to 7 request text games.
	 */
	@Subscriber(tag = "TAG_SEND_HUDONG")
	private void onSendInteractionEvent (int action) {
		if (UserInfoHelper.hasCustomAvatar(activity)) {
			switch (action) {
				case 0:
					ready = true;
					launchAvatarPicker();
					break;
				case 1:
					// Location is sent only for choice 2.
					new DialogHelper(activity2).showThreeButtonDialog(2, "", "取消", "确定", null,
							"是否分享当前位置信息？", new DialogHelper.OnDialogChoiceListener() {
								@Override
								public void onChoice (int which) {
									if (which == 2) {
										sendLocationMessage();
									}
								}
							});
					break;
				// Shows the cached gifts when there are any; otherwise requests them from the
				// server.
				case 2: {
					ArrayList<Gift> gifts = GiftManager.getInstance().getGifts();
					if (gifts != null && gifts.size() > 0) {
						GiftManager.getInstance().showGiftPanel(activity2, toUid, "");
						break;
					}
					GiftManager.getInstance().requestGifts(activity2, toUid);
					break;
				}
				// Actions 3, 4, 5, 6 and 7 request game types 2, 1, 3, 4 and 5.
				case 3:
					requestTextGame(2);
					break;
				case 4:
					requestTextGame(1);
					break;
				case 5:
					requestTextGame(3);
					break;
				case 6:
					requestTextGame(4);
					break;
				case 7:
					requestTextGame(5);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Shows the overlay dialog 300 ms after hiding the keyboard.
	 */
	@Subscriber(tag = "TAG_SEND_XIAOXIXI")
	private void onSendMessageEvent (String data) {
		Type.ScreenHelper.hideKeyboard(boardEdit);
		handler.postDelayed(new Runnable() {
			@Override
			public void run () {
				apiClient.showFugaiDialog(activity2);
			}
		}, 300);
	}

	/**
	 * Loads the tacit game 200 ms after hiding the keyboard, and only for users with a custom
	 * avatar.
	 */
	@Event(2131296516)
	private void onActionButtonClick (View view) {
		Type.ScreenHelper.hideKeyboard(boardEdit);
		handler.postDelayed(new Runnable() {
			@Override
			public void run () {
				if (UserInfoHelper.hasCustomAvatar(activity)) {
					UserApi.loadTacitGame(activity2, view, toUid);
				}
			}
		}, 200);
	}

	/**
	 * Runs the contact check with the partner's contact from loadFriendInfo, 200 ms after hiding
	 * the keyboard.
	 */
	@Event(2131296520)
	private void onWechatButtonClick (View view) {
		Type.ScreenHelper.hideKeyboard(boardEdit);
		handler.postDelayed(new Runnable() {
			@Override
			public void run () {
				UserApi.checkOfflineContact(activity2, view, toUid, currentWechat);
			}
		}, 200);
	}

	/**
	 * Inserts the chosen emoji into the input field.
	 */
	@Override
	public void onEmojiconClicked (Emojicon emojicon) {
		EmojiconsFragment.input(boardEdit, emojicon);
	}

	// ===================== dimissing keyboard when touching outside
		// =====================
		@Override
		public boolean dispatchTouchEvent (MotionEvent ev){
			// dimissing keyboard when touching outside
			if (ev.getAction() == MotionEvent.ACTION_DOWN
					    && isTouchAboveInput(getCurrentFocus(), ev)) {
				// A tap above the input row resets the voice icon, hides the keyboard and closes
				// the panel without reopening the keyboard. The touch is still passed on.
				voiceButton.setImageResource(R.mipmap.chat_icon_record);
				// Touching outside input
				Type.ScreenHelper.hideKeyboard(boardEdit);
				// hiding EmojiPanel
				hideEmojiPanel(false);
			}
			return super.dispatchTouchEvent(ev);
		}

		/**
		 * When ready is set by more action 0, the picked picture is compressed, uploaded and sent
		 * as a type 2 message; otherwise the base crop flow runs.
		 */
		@Override
		protected void startCrop (Uri uri){
			if (ready) {
				LogUtil.logDebug("imageUri", "imageUri:" + uri);
				// If compression fails or the file is missing, only a toast is shown.
				final File compressed = ImageUtils.getCompressedFile(activity, uri, 300);
				if (compressed != null && compressed.exists()) {
					UserApi.uploadImage(activity, compressed, "聊天图片", "chat", true, new StringCallback() {
						@Override
						public void onString (String url) {
							currentMessage.setType(2);
							currentMessage.setContent(url);
							if (null != compressed) {
								new Thread(new Runnable() {
									@Override
									public void run () {
										compressed.delete();
									}
								}).start();
							}

							sendChatMessage("图片语音");
						}
					});

				} else {
					ToastUtils.show(activity, "图片处理失败");

				}
			} else {
				super.startCrop(uri);
			}
		}

		/**
		 * Polling timer for a gift that waits for the message service login; onDestroy cancels it.
		 */
		private Timer gifTimer;
		// 消息服务未登录时每100ms检查一次，登录且页面在前台后再赠送
		private void sendGiftWhenReady (final String giftId){
			// Sends at once when the service is logged in; otherwise it polls every 100 ms,
			// starting after 100 ms.
			if (MessageService.isLoggedIn) {
				sendGift(null, giftId, true);
			} else {
				// Replacing the timer keeps only one poll running, for the latest gift id.
				if (gifTimer != null) {
					gifTimer.cancel();
				}

				// A daemon timer, so it does not keep the process alive.
				gifTimer = new Timer(true);
				gifTimer.schedule(new TimerTask() {
					@Override
					public void run () {
						// Sends only when logged in and in the foreground; the timer is cancelled
						// first, so the gift goes out once.
						if (MessageService.isLoggedIn && isResumed) {
							gifTimer.cancel();
							ChatBoardActivity.this.runOnUiThread(() -> sendGift(null, giftId, true));
						}
					}
				}, 100, 100);
			}
		}

		/**
		 * Returns the measured height, or the emotion panel height while the measured value is
		 * still 0.
		 */
		public int getKeyboardHeight () {
			return keyboardHeight == 0 ?
					       Type.ScreenHelper.getEmotionPanelHeight(activity2, hasNavigationBar) : keyboardHeight;

		}

		/**
		 * Deletes from the input field for the panel's backspace key.
		 */
		@Override
		public void onEmojiconBackspaceClicked (View v){
			EmojiconsFragment.backspace(boardEdit);
		}

		/**
		 * The back key is consumed and runs the same exit check as the title bar back button.
		 */
		@Override
		public boolean onKeyDown ( int keyCode, KeyEvent event){
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				handleExitRequest("侧滑退出");
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}}
