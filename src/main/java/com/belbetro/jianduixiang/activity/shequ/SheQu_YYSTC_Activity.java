/*
 * Collects one item, either text or a voice recording, and posts it as a HeBao on the event bus
 * under "TAG_GUAHEBAO", then closes. A single Chat_SY_Fragment, hosted in a pager that cannot be
 * swiped, does the recording; its recordSeconds and filePath are read when the item is sent. A
 * toggle button switches between typing and the voice panel, and the hint text doubles as the mode
 * marker. The panel's height comes from a keyboard measurement cached in SpUtils. Hiding the
 * keyboard while the panel is closed ends the activity.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.PermissionsActivity;
import com.belbetro.jianduixiang.activity.chat.Chat_SY_Fragment;
import com.belbetro.jianduixiang.adapter.FragAdapter;
import com.belbetro.jianduixiang.entity.HeBao;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.KeyboardUtils;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.VoicePlayer;
import com.belbetro.jianduixiang.view.NoScrollViewPager;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.x;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.dialog_paohebao)
public class SheQu_YYSTC_Activity extends PermissionsActivity {

    @ViewInject(R.id.emojicons_container)
    private LinearLayout emojicons_container;
    @ViewInject(R.id.chat_board_inputlayout)
    private LinearLayout chat_board_inputlayout;
    @ViewInject(R.id.ll_voice_text)
    ImageView ll_voice_text;

    @Event({R.id.quxiao})
    private void back(View view) {
        Type.ScreenHelper.hideKeyboard(henao_content);
        finish();
    }

    /**
     * Same as back: the keyboard is hidden before finishing.
     */
    @Event(2131296646)
    private void close(View view) {
        Type.ScreenHelper.hideKeyboard(henao_content);
        finish();
    }

    /**
     * Text wins: non-empty text is sent as type "1". With no text, a recording longer than 0
     * seconds is sent as type "3" with its file path and length; for example, empty text and 5
     * seconds gives time "5". With neither, a toast asks for input and the screen stays open.
     */
    @Event({R.id.send})
    private void send(View view) {
        String content = henao_content.getText().toString();
        int record = chatFragment.recordSeconds;

        HeBao temp = new HeBao();
        //这是文本类型的葫芦
        if (!content.equals("")) {
            temp.setType("1");
            temp.setContent(content);
        } else {
            //这是语音葫芦
            if (record > 0) {
                temp.setType("3");
                temp.setContent(chatFragment.filePath);
                temp.setTime("" + chatFragment.recordSeconds);
            } else {
                ToastUtils.show(SheQu_YYSTC_Activity.this, "请输入内容");
                return;
            }
        }
        EventBus.getDefault().post(temp, "TAG_GUAHEBAO");
        finish();
    }

    private void updateView() {
        henao_content.setVisibility(View.VISIBLE);
        henao_content.requestFocus();
    }

    /**
     * Hides the keyboard and sizes the pager to the stored keyboard height. It then fixes the
     * container's height with weight 0 so the container stops stretching.
     */
    private void showEmojiPanel() {

        Type.ScreenHelper.hideKeyboard(henao_content);
        emojicons_layout.getLayoutParams().height = Type.ScreenHelper.getKeyboardHeight(this);

        emojicons_layout.setVisibility(View.VISIBLE);


        final int panelHeight = getPanelHeight();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emojicons_container.getLayoutParams();
        params.height = panelHeight;
        params.weight = 0;
    }

    /**
     * Acts only while the panel is visible. With show true, the keyboard is raised first and the
     * container is collapsed 200 ms later; otherwise it is collapsed at once.
     */
    private void hideEmojiPanel(boolean show) {
        if (emojicons_layout.isShown()) {
            emojicons_layout.setVisibility(View.GONE);

            if (show) {
                LogUtil.logDebug("isShown", "dsa=showKeyBoard111111111111");

                Type.ScreenHelper.showKeyboard(henao_content);
                henao_content.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        collapseEmojiPanel();
                    }
                }, 200);
            } else {
                collapseEmojiPanel();
            }
        }
    }

    /**
     * Height 0 with weight 1 lets the container stretch again. requestLayout is needed because the
     * params are changed in place.
     */
    private void collapseEmojiPanel() {
        ((LinearLayout.LayoutParams) emojicons_container.getLayoutParams()).height = 0;
        ((LinearLayout.LayoutParams) emojicons_container.getLayoutParams()).weight = 1;
        emojicons_container.requestLayout();

    }

    @ViewInject(R.id.henao_content)
    EmojiconEditText henao_content;

    @ViewInject(R.id.emojicons_layout)
    NoScrollViewPager emojicons_layout;

    //当前键盘的高度
    int jianpankonggao = 0;

    Chat_SY_Fragment chatFragment;

    /**
     * Uses the cached measurement when it is non-zero; otherwise falls back to a size computed
     * from the screen and navigation bar.
     */
    public int getPanelHeight() {
        int mKeyboardHeight = jianpankonggao;
        if (mKeyboardHeight == 0) {
            mKeyboardHeight = Type.ScreenHelper.getEmotionPanelHeight(this, hasNavigationBar);
        }

        return mKeyboardHeight;
    }

    /**
     * Creates chatFragment, which the send, toggle and input handlers all use, so this must run
     * before any of them fire.
     */
    public void setupListeners() {
        henao_content.setOnClickListener((view) -> onInputClick(view));
        ll_voice_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//这是录葫芦放弃了
                chatFragment.stopRecording();
                updateView();
                henao_content.setText("");
                boolean showEmoji = emojicons_layout.isShown();
                // The current hint tells which mode is active: the enabled hint switches to voice
                // with text disabled, and the disabled hint switches back to typing. Any other
                // hint matches neither case.
                switch ((String) henao_content.getHint()) {
                    case "说点什么，遇见你的有缘人吧":
                        isTXTBefore = false;
                        henao_content.setHint(hintWhenDisabled);
                        henao_content.setEnabled(false);

                        break;
                    case "文字和语音不能同时放入荷包":
                        isTXTBefore = true;
                        henao_content.setHint(hintWhenEnabled);
                        henao_content.requestFocus();
                        henao_content.setEnabled(true);

                        break;
                }

                // showEmoji was read before the hint swap, so it decides the direction: an open
                // panel goes back to the keyboard, and a closed panel opens.
                if (showEmoji) {
                    hideEmojiPanel(true);
                    ll_voice_text.setImageResource(R.mipmap.chat_icon_record);
                } else {
                    showEmojiPanel();
                    ll_voice_text.setImageResource(R.mipmap.chat_icon_keyboard);

                }
                emojicons_layout.setCurrentItem(2);

            }
        });
        ;
        List<Fragment> tabFragments = new ArrayList<>();
        // When a recording finishes, the callback posts it as type "3" and closes the screen at
        // once, with no press of send.
        tabFragments.add(chatFragment = new Chat_SY_Fragment(this, "/yinyuan.mp3", "姻缘树", new SingleCallback<String>() {
            @Override
            public void onResult(String filePath) {
                SheQu_YYSTC_Activity.this.hideEmojiPanel(false);
                //保存葫芦语音
                HeBao temp = new HeBao();
                temp.setType("3");
                temp.setContent(filePath);
                temp.setTime("" + chatFragment.recordSeconds);
                EventBus.getDefault().post(temp, "TAG_GUAHEBAO");

                finish();
            }
        }));
        AppHelper.setPagerScroller(emojicons_layout);
        FragAdapter adapter21 = new FragAdapter(getSupportFragmentManager(), tabFragments);
        emojicons_layout.setAdapter(adapter21);
        emojicons_layout.setNoScroll(true);
        emojicons_layout.setOffscreenPageLimit(3);
        // The keyboard opens as soon as the screen is set up.
        Type.ScreenHelper.showKeyboard(henao_content);
    }

    /**
     * Tapping the text field stops any recording and returns to keyboard mode.
     */
    private void onInputClick(View v) {

        chatFragment.stopRecording();
        updateView();
        ll_voice_text.setImageResource(R.mipmap.chat_icon_record);

        hideEmojiPanel(true);
    }

    /**
     * The case labels in the toggle switch repeat these two strings, so changing either text also
     * needs the matching case label changed.
     */
    String hintWhenEnabled = "说点什么，遇见你的有缘人吧";
    String hintWhenDisabled = "文字和语音不能同时放入荷包";
    boolean isTXTBefore;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        // Restores the panel height measured in an earlier session.
        jianpankonggao = (int) SpUtils.get(this, "new_jianpangaodu", 0);
        KeyboardUtils.register(SheQu_YYSTC_Activity.this, new KeyboardUtils.KeyboardHeightListener() {
            @Override
            public void onKeyboardShown(int height) {

                // 保存键盘高度
                if (height != Type.ScreenHelper.getKeyboardHeight(SheQu_YYSTC_Activity.this))
                    SpUtils.put(SheQu_YYSTC_Activity.this, "new_KeyboardHeight", height);
                // Waits 200 ms so the layout has settled around the keyboard before the
                // container's bottom edge is measured and cached.
                henao_content.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jianpankonggao = emojicons_container.getBottom();
                        SpUtils.put(SheQu_YYSTC_Activity.this, "new_jianpangaodu", jianpankonggao);

                    }
                }, 200);
            }


            @Override
            public void onKeyboardHidden(int height) {

                LogUtil.logDebug("isShown", "dsa=22222222222222222212");
                // showEmojiPanel hides the keyboard on purpose, so the screen closes only when the
                // keyboard goes away with the panel closed.
                if (!emojicons_layout.isShown()) finish();

            }
        });
        setupListeners();

    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.logDebug("onDestroy", "onPause");
        // Stops any playing voice clip when the screen leaves the foreground.
        VoicePlayer.stop();

    }
}
