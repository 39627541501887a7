/*
 * Main screen. It hosts five tab fragments in one container; all are added once and then switched
 * with show and hide, so each keeps its state. It also keeps the chat message service bound while
 * it lives. On creation it creates or recovers the fragments, binds the service and sets the
 * unread badge, then, once layout is done, selects the message tab if launched from a push or the
 * home tab otherwise. Most later work arrives as EventBus events: binding and unbinding the
 * service, tab jumps, new messages, location results and the first-load prompts. Every tab switch
 * is paired with setUserVisibleHint calls, so fragments learn when they are shown or hidden.
 */
package com.belbetro.jianduixiang.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.baidu.location.BDLocation;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.base.PermissionsActivity;
import com.belbetro.jianduixiang.activity.chat.Home_XX_Fragment;
import com.belbetro.jianduixiang.activity.hudong.Home_HD_Fragment;
import com.belbetro.jianduixiang.activity.mine.Home_Mine_Fragment;
import com.belbetro.jianduixiang.activity.shequ.Home_SheQu_Fragment;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.db.ChatToUserRecorder;
import com.belbetro.jianduixiang.db.ChatToUserRecorderDao;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.AnalyticsHelper;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.HuoyueHelper;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.MessageServiceManager;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.common.CommParam;

import java.util.Calendar;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 主界面：底部五个标签（首页、互动、社区、消息、我的），绑定消息服务，转发首页相关的事件
 */
@ContentView(R.layout.activity_home)
public class HomeActivity extends BaseActivity {

    /**
     * 主界面是否存在（推送点击时判断直接转发还是从欢迎页启动）
     */
    public static boolean alive = false;
    /**
     * 消息服务是否处于绑定状态（MessageService 据此决定是否检测心跳超时）
     */
    public static boolean bindServiceActive = false;
    /**
     * 状态栏高度，各标签页用它留出顶部空间
     */
    public static int statusBarHeight = 0;

    /**
     * Each index is used in four places: the fragments array, tabViews, TAB_LABELS and the
     * "home_tab_" tag of its fragment.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_HUDONG = 1;
    public static final int TAB_SHEQU = 2;
    public static final int TAB_MESSAGE = 3;
    public static final int TAB_MINE = 4;

    private static final String[] TAB_LABELS = {"首页", "互动", "社区", "消息", "我的"};

    @ViewInject(R.id.home_tab_1)
    private TextView tabHome;
    @ViewInject(R.id.home_tab_2)
    private TextView tabHuDong;
    @ViewInject(R.id.home_tab_3)
    private TextView tabSheQu;
    @ViewInject(R.id.home_tab_4)
    private TextView tabMessage;
    @ViewInject(R.id.home_tab_5)
    private TextView tabMine;
    @ViewInject(R.id.home_tab_badge)
    private TextView unreadBadge;

    private TextView[] tabViews;
    private final Fragment[] fragments = new Fragment[5];
    /**
     * -1 means no tab has been selected yet. The first selectTab therefore always goes ahead and
     * has no previous tab to notify.
     */
    private int currentTab = -1;
    /**
     * 消息标签上次被点击的时间，用于判断连点
     */
    private long lastMessageTabClick = 0;
    /**
     * 首页数据第一次加载完成后才弹出提示，只弹一次
     */
    private boolean promptShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alive = true;
        actionBar.hide();
        setLightStatusBar(true);
        // Stored in a static before any tab fragment exists, so the fragments can read it while
        // building their layouts.
        statusBarHeight = getStatusBarHeight(this);
        PermissionsActivity.registerActivity("home", this);
        AnalyticsHelper.startPushAgent(this);
        // 资料字段的可选值（身高、学历……），资料编辑等页的选择器从 AppState 取
        UserApi.loadResourceFields(this);

        // The array order must follow the TAB_* constants, because selectTab marks tabViews[index]
        // as selected.
        tabViews = new TextView[]{tabHome, tabHuDong, tabSheQu, tabMessage, tabMine};
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setText(TAB_LABELS[i]);
        }

        FragmentManager manager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            // 系统重建时标签页由 FragmentManager 恢复，按 tag 找回
            for (int i = 0; i < fragments.length; i++) {
                // Looks each fragment up by the same tag it was given when it was added below.
                fragments[i] = manager.findFragmentByTag("home_tab_" + i);
            }
        }
        // When no home fragment exists, all five are created and added in one transaction, each
        // under its tag, and every one except home is hidden.
        if (fragments[TAB_HOME] == null) {
            fragments[TAB_HOME] = new Home_TCFragment();
            fragments[TAB_HUDONG] = new Home_HD_Fragment();
            fragments[TAB_SHEQU] = new Home_SheQu_Fragment();
            fragments[TAB_MESSAGE] = new Home_XX_Fragment();
            fragments[TAB_MINE] = new Home_Mine_Fragment();
            FragmentTransaction transaction = manager.beginTransaction();
            for (int i = 0; i < fragments.length; i++) {
                transaction.add(R.id.home_container, fragments[i], "home_tab_" + i);
                if (i != TAB_HOME) {
                    transaction.hide(fragments[i]);
                }
            }
            transaction.commit();
        }

        bindMessageService();
        showUnreadCount();

        // A non-empty "body" extra means the screen was opened from a push notification, so it
        // starts on the message tab.
        final int startTab = hasPushBody(getIntent()) ? TAB_MESSAGE : TAB_HOME;
        // 标签页的视图在 onStart 之后才建好，等界面显示后再切换并通知可见
        tabHome.post(new Runnable() {
            @Override
            public void run() {
                selectTab(startTab);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the new push extras.
        setIntent(intent);
        if (hasPushBody(intent)) {
            // An intent without a push body leaves the current tab unchanged.
            selectTab(TAB_MESSAGE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 首页标签页据此判断城市选择、定位结果等事件是不是发给自己的
        AppState.currentActivity = getLocalClassName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 互动页录制的视频卡片回到主页，由此上传
        new HuoyueHelper(this).handleActivityResult(requestCode, resultCode, data, "首页互动");
    }

    @Override
    protected void onDestroy() {
        // Cleared before the service is unbound, so push handling no longer treats this screen as
        // running.
        alive = false;
        unbindMessageService();
        super.onDestroy();
    }

    private boolean hasPushBody(Intent intent) {
        String body = intent.getStringExtra("body");
        return body != null && !body.equals("");
    }

    /**
     * 切换标签：显示目标页、隐藏当前页，并通知两页可见性的变化
     */
    private void selectTab(int index) {
        // Ignores out-of-range indices, a repeat of the current tab and a screen that is
        // finishing. For example, tapping home while on home does nothing.
        if (index < 0 || index >= fragments.length || index == currentTab || isFinishing()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every fragment except the target is hidden, so exactly one is shown, whatever state the
        // transaction starts from.
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        // 事件可能在界面保存状态后到达（如从聊天页返回），不能因此抛异常
        transaction.commitAllowingStateLoss();

        // The old index is kept before currentTab is overwritten, so that fragment can be told it
        // is now hidden.
        int oldTab = currentTab;
        currentTab = index;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
        // On the first selection oldTab is -1, so only the new fragment is notified.
        if (oldTab >= 0) {
            fragments[oldTab].setUserVisibleHint(false);
        }
        fragments[index].setUserVisibleHint(true);
    }

    @Event(R.id.home_tab_1)
    private void onHomeTabClick(View v) {
        selectTab(TAB_HOME);
    }

    @Event(R.id.home_tab_2)
    private void onHuDongTabClick(View v) {
        selectTab(TAB_HUDONG);
    }

    @Event(R.id.home_tab_3)
    private void onSheQuTabClick(View v) {
        selectTab(TAB_SHEQU);
    }

    @Event(R.id.home_tab_4)
    private void onMessageTabClick(View v) {
        if (currentTab == TAB_MESSAGE) {
            // 已在消息页：单击滚到下一条未读，连点回到第一条未读
            long now = System.currentTimeMillis();
            // Taps more than 500 ms apart count as single taps. For example, taps at 1000 and 1300
            // ms post false for the second tap, and another tap at 2000 ms posts true.
            boolean single = now - lastMessageTabClick > 500;
            lastMessageTabClick = now;
            EventBus.getDefault().post(single, "TAG_LIANDIANXIAOGUO");
        } else {
            // Also records the time when switching to the tab, so a quick second tap right after
            // the switch already counts as a double tap.
            lastMessageTabClick = System.currentTimeMillis();
            selectTab(TAB_MESSAGE);
        }
    }

    @Event(R.id.home_tab_5)
    private void onMineTabClick(View v) {
        selectTab(TAB_MINE);
    }

    /**
     * 首页标签页顶部的"搜索"（fragment_home 的 android:onClick）：打开按昵称搜索
     */
    public void openSearch(View v) {
        // Public and takes a View, because it is wired up through a layout onClick attribute
        // rather than an @Event binding.
        openActivity(Home_SearchActivity.class);
    }

    // ---------------- 消息服务 ----------------

    private void bindMessageService() {
        // The static flag keeps start and stop paired: a bind while already bound does nothing,
        // and neither does an unbind while unbound.
        if (!bindServiceActive) {
            bindServiceActive = true;
            MessageServiceManager.getInstance().startService(this);
        }
    }

    private void unbindMessageService() {
        if (bindServiceActive) {
            bindServiceActive = false;
            MessageServiceManager.getInstance().stopService(this);
        }
    }

    /**
     * 应用回到前台
     */
    @Subscriber(tag = "TAG_BIND_SERVICE")
    private void onBindService(String s) {
        LogUtil.logDebug("HomeActivity", "bind service");
        bindMessageService();
    }

    /**
     * 应用退到后台
     */
    @Subscriber(tag = "TAG_UNBIND_SERVICE")
    private void onUnbindService(String s) {
        LogUtil.logDebug("HomeActivity", "unbind service");
        unbindMessageService();
    }

    /**
     * 心跳超时：重新绑定服务以重连
     */
    @Subscriber(tag = "TAG_UNBIND_SERVICE1")
    private void onHeartbeatTimeout(boolean b) {
        LogUtil.logDebug("HomeActivity", "rebind service");
        // Unbinds first so that the following bind really stops and restarts the service, which a
        // second bind alone would skip.
        unbindMessageService();
        bindMessageService();
    }

    /**
     * 退出登录或注销账号
     */
    @Subscriber(tag = "TAG_UNREGIESRT")
    private void onUnregister(String s) {
        // Stops the service before closing, so nothing keeps running for the account that signed
        // out.
        unbindMessageService();
        finish();
    }

    // ---------------- 标签相关事件 ----------------

    @Subscriber(tag = "tag_home_jump_position")
    private void onJumpPosition(int position) {
        // The index comes from the sender and goes through selectTab's range check, so a bad value
        // is ignored.
        selectTab(position);
    }

    @Subscriber(tag = "TAG_TIAOZHUANXIAOXI")
    private void onJumpToMessage(String s) {
        selectTab(TAB_MESSAGE);
    }

    /**
     * 运行中点击推送：打开消息页
     */
    @Subscriber(tag = "TAG_DIANJITUISONG")
    private void onPushClicked(String body) {
        selectTab(TAB_MESSAGE);
    }

    /**
     * 新消息到达：刷新消息列表和未读数
     */
    @Subscriber(tag = "TAG_NEW_MESSAGE")
    private void onNewMessage(ChatMessage message) {
        // Tells the message list to reload before the badge is recounted from the local table.
        EventBus.getDefault().post("", "TAG_MSG");
        showUnreadCount();
    }

    @Subscriber(tag = "TAG_XIANSHINUMBER")
    private void onUnreadChanged(String s) {
        showUnreadCount();
    }

    /**
     * 视频/语音匹配页未匹配就返回：互动页在前台时重新加载它的数据
     */
    @Subscriber(tag = "TAG_VIDEO_TUICHU")
    private void onVideoMatchExit(String s) {
        refreshHuDongTab();
    }

    @Subscriber(tag = "TAG_VOICE_TUICHU")
    private void onVoiceMatchExit(String s) {
        refreshHuDongTab();
    }

    private void refreshHuDongTab() {
        // Re-sending a true visibility hint is how the interactive tab is told to load its data
        // again. It is skipped when that tab is hidden.
        if (currentTab == TAB_HUDONG) {
            fragments[TAB_HUDONG].setUserVisibleHint(true);
        }
    }

    /**
     * 重新获取我的信息
     */
    @Subscriber(tag = "TAG_FANGWENMYJIEKOU")
    private void onRefreshMyInfo(String s) {
        UserApi.refreshUserInfo(this);
    }

    /**
     * LocationService 的定位成功结果（与失败共用一个标签，成功时带 BDLocation）
     */
    @Subscriber(tag = "TAG_LOCATION_FAILED")
    private void onLocationResult(BDLocation location) {
        // The location is stored in CommParam before the city is checked, so even a fix without a
        // city name is kept.
        CommParam.getInstance().setLocation(location);
        String city = location.getCity();
        if (city != null && !city.equals("")) {
            // The result is re-posted under one of two tags. A resolved city goes out as a success
            // carrying the city name; an empty or missing city is reported as a failure with an
            // empty string.
            EventBus.getDefault().post(city, "TAG_LOCATION_SUCCESS");
        } else {
            EventBus.getDefault().post("", "TAG_LOCATION_FAILED");
        }
    }

    /**
     * 首页第一次加载完成：通知未开启时提示开启通知，否则当天未签到时弹签到
     */
    @Subscriber(tag = "tag_home_complete")
    private void onHomeComplete(String s) {
        if (promptShown || isFinishing()) {
            return;
        }
        // Set before any check, so a later completion event does nothing even when no dialog was
        // shown this time.
        promptShown = true;
        boolean notifyOn = NotificationManagerCompat.from(this).areNotificationsEnabled();
        String noRemind = SpUtils.get(this, "jdx_quanxian", "0").toString();
        // The notification prompt is shown only when notifications are off and the stored
        // "jdx_quanxian" flag is not "1". When it is shown, the sign-in check waits for another
        // launch.
        if (!notifyOn && !noRemind.equals("1")) {
            DialogHelper.showPermissionDialog(this);
            return;
        }
        String lastSignIn = SpUtils.get(this, "old_qiandao", "0").toString();
        // The sign-in dialog appears when the stored date key differs from today's key, so at most
        // once a day once DialogHelper has saved the key.
        if (!lastSignIn.equals(getDateKey())) {
            new DialogHelper(this).showSignInDialog(this);
        }
    }

    /**
     * 与 DialogHelper 记录签到弹窗日期的格式相同（年月日不补零）
     */
    private static String getDateKey() {
        Calendar instance = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1. Year, month and day are joined with no
        // separators and no zero padding.
        return instance.get(Calendar.YEAR) + "" + (instance.get(Calendar.MONTH) + 1) + "" + instance.get(Calendar.DATE);
    }

    /**
     * 未读数 = 本人所有会话的 num + new_num；与消息页一致，未勾选"显示全部"时不计屏蔽的会话
     */
    private void showUnreadCount() {
        int count = 0;
        try {
            UserInfo user = getUserInfo();
            if (user != null) {
                String uid = user.getUid();
                String sql = "select * from t_chatToUserRecorder where belong_uid = ?";
                String showAll = SpUtils.get(this, "jdx_xiaoxishuaixuan" + uid, "0").toString();
                // An empty or "0" setting means "show all" is off, so blocked conversations
                // (is_pingbi 1) are left out of the count.
                if (showAll.equals("") || showAll.equals("0")) {
                    sql += " and is_pingbi != 1";
                }
                List<ChatToUserRecorder> recorders = new ChatToUserRecorderDao(this).rawQuery(sql, new String[]{uid});
                if (recorders != null) {
                    for (ChatToUserRecorder recorder : recorders) {
                        // Adds both counters from every matching conversation. For example,
                        // records with 2+1 and 0+4 give 7.
                        count += recorder.getNum() + recorder.getNew_num();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and leaves count at 0, which hides the badge.
            LogUtil.logError("HomeActivity", "unread count: " + e.getMessage());
        }
        if (count > 0) {
            unreadBadge.setVisibility(View.VISIBLE);
            // Counts above 99 are capped for display: 150 shows "99+", while 42 shows "42".
            unreadBadge.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            unreadBadge.setVisibility(View.GONE);
        }
    }
}
