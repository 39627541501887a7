/*
 * Settings screen for chat messages: three checkboxes and two confirmed actions. The mute box
 * writes "1" or "0" to shared preferences on each click. The filter and city boxes send their new
 * value to the server through UserApi.updateInfo, but only while the user's privacy service is on;
 * otherwise checkPrivacyAllowed flips the box back and opens the upgrade page. The initializing
 * flag silences the change listeners whenever the code itself sets a box. Deleting read messages
 * is done by whichever subscriber listens for an EventBus tag, while marking all as read rewrites
 * the local conversation table directly and then posts a refresh tag.
 */
package com.belbetro.jianduixiang.activity.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.db.ChatToUserRecorder;
import com.belbetro.jianduixiang.db.ChatToUserRecorderDao;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.UserResourceHelper;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 消息设置：新消息静音、消息过滤、显示所在城市、删除已读消息、全部标为已读
 */
@ContentView(R.layout.activity_message_set)
public class Message_Setting_Activity extends BaseActivity {

    @ViewInject(R.id.cb_shengyin)
    private CheckBox soundCheckBox;
    @ViewInject(R.id.cb_guolv)
    private CheckBox filterCheckBox;
    @ViewInject(R.id.cb_chengshi)
    private CheckBox cityCheckBox;

    /**
     * 初始化勾选状态时不触发保存
     */
    boolean initializing = true;
    /**
     * Guards markAllRead against running twice at once. A second call made while the flag is set
     * only shows a toast.
     */
    boolean markingRead = false;

    /**
     * 过滤和城市显示需要开启隐私服务；未开启时把勾选改回去并打开开通页
     */
    private boolean checkPrivacyAllowed(CheckBox checkBox) {
        UserInfo user = getUserInfo();
        // A missing user, or a user with no resources object, counts as privacy off.
        String isPrivacy = user != null && user.getResources() != null ? user.getResources().getIs_privacy() : null;
        if (isPrivacy != null && isPrivacy.equals("1")) {
            return true;
        }
        // Setting the box back makes the listener fire again, and raising initializing around the
        // change keeps that second call from saving or checking. For example, a user without
        // privacy ticks the filter box: the listener runs, the check fails, the box is silently
        // unticked, and the upgrade page opens.
        initializing = true;
        checkBox.setChecked(!checkBox.isChecked());
        initializing = false;
        UserResourceHelper.openVipPage(this, "10");
        return false;
    }

    /**
     * 静音：1 新消息不提示，0 提示
     */
    @Event(R.id.cb_shengyin)
    private void onSoundClick(View v) {
        // Reads the box after the click has toggled it, so the stored value is the new state.
        SpUtils.put(this, "jingyin", soundCheckBox.isChecked() ? "1" : "0");
    }

    /**
     * 删除所有已读消息
     */
    @Event(R.id.ll_clear_read)
    private void onClearReadClick(View v) {
        new DialogHelper(this).showThreeButtonDialog(2, "", "否", "是", null, "是否立即删除所有已读消息？", new DialogHelper.OnDialogChoiceListener() {
            @Override
            public void onChoice(int which) {
                // Only choice 2 acts; any other choice leaves the messages untouched.
                if (which == 2) {
                    // This screen deletes nothing itself. It only posts the tag, and the
                    // subscriber of that tag removes the read messages.
                    EventBus.getDefault().post("", "TAG_SHANCHUYIDUXIAOXI");
                }
            }
        });
    }

    /**
     * 将所有消息标为已读
     */
    @Event(R.id.ll_mark_all_read)
    private void onMarkAllReadClick(View v) {
        new DialogHelper(this).showThreeButtonDialog(2, "", "否", "是", null, "是否设置全部已读", new DialogHelper.OnDialogChoiceListener() {
            @Override
            public void onChoice(int which) {
                if (which == 2) {
                    markAllRead();
                }
            }
        });
    }

    /**
     * 未读数清零；打招呼的新消息数只有 SVIP 才清零。完成后消息页重新统计并刷新列表
     */
    private void markAllRead() {
        if (markingRead) {
            ToastUtils.show(this, "正在设置中……");
            return;
        }
        markingRead = true;
        UserInfo user = getUserInfo();
        ChatToUserRecorderDao recorderDao = new ChatToUserRecorderDao(this);
        // Loads every conversation record owned by the current user, newest first.
        List<ChatToUserRecorder> results = recorderDao.rawQuery("select * from t_chatToUserRecorder where belong_uid = ? order by addtime desc",
                new String[]{user.getUid()});
        // num is always cleared, but new_num is cleared only for SVIP users, so a non-SVIP user
        // keeps the counts of new greetings.
        boolean isSvip = "1".equals(user.getResources().getIs_svip());
        // When the user has no records, nothing is updated and no refresh event is posted.
        if (results != null && !ToastUtils.isEmpty(results)) {
            for (ChatToUserRecorder recorder : results) {
                recorder.setNum(0);
                if (isSvip) {
                    recorder.setNew_num(0);
                }
                // Each record is written back on its own before the message page is told to
                // recount.
                recorderDao.update(recorder);
            }
            // Asks the message page to recount unread messages and reload its list.
            EventBus.getDefault().post("", "TAG_XIAOXISAIXUAN");
        }
        // Cleared at the end of the same call, so the guard only covers the span of this method.
        markingRead = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("消息设置");

        UserInfo user = getUserInfo();
        // Unlike checkPrivacyAllowed, this code expects a non-null user.
        String isPrivacy = user.getResources() != null ? user.getResources().getIs_privacy() : null;
        boolean privacyOpen = isPrivacy != null && isPrivacy.equals("1");

        // The default "0" means a setting that was never stored shows as not muted.
        soundCheckBox.setChecked(SpUtils.get(this, "jingyin", "0").toString().equals("1"));
        // A box shows as ticked only when privacy is on and the user's own flag is "1". If privacy
        // lapses, both boxes show unticked whatever the server value is.
        filterCheckBox.setChecked(privacyOpen && "1".equals(user.getMessage_filter()));
        cityCheckBox.setChecked(privacyOpen && "1".equals(user.getProvince_privacy()));
        // Cleared after the initial state is set. From here on, only checkPrivacyAllowed raises it
        // again.
        initializing = false;

        filterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Fires on both ticking and unticking and sends "1" or "0" to match. A change that
                // fails the privacy check sends nothing.
                if (!initializing && checkPrivacyAllowed(filterCheckBox)) {
                    UserApi.updateInfo(Message_Setting_Activity.this, "message_filter", isChecked ? "1" : "0");
                }
            }
        });
        cityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (!initializing && checkPrivacyAllowed(cityCheckBox)) {
                    UserApi.updateInfo(Message_Setting_Activity.this, "province_privacy", isChecked ? "1" : "0");
                }
            }
        });
    }
}
