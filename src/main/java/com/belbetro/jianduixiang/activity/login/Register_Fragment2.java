/*
 * Collects the second registration page into the shared AppState.formValues map: nickname, contact
 * number, degree, height, monthly profit and marital status. initData seeds defaults and attaches
 * text watchers that copy each edit into the map. Each picker row lazily builds an OptionPicker
 * through showPicker once and reuses it on later taps. EventBus subscriptions let other code reset
 * the pickers, dismiss the open one, or fetch a random nickname for a gender. The next button
 * validates the nickname before posting 3 on TAG_ZHUCEFANHUI.
 */
package com.belbetro.jianduixiang.activity.login;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseFragment;
import com.belbetro.jianduixiang.db.ResourceKV;
import com.belbetro.jianduixiang.entity.Option;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.mylibrary.pickerview.OptionPicker;
import com.belbetro.jianduixiang.utils.AnalyticsHelper;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_register2)
public class Register_Fragment2 extends BaseFragment {

    /**
     * Drops the cached pickers, so each is rebuilt with fresh options and default selection the
     * next time its row is tapped.
     */
    @Subscriber(tag = "TAG_DUOTIAOJIAN")
    private void clearSelectors(final String empty) {
        clearPickers();
    }

    /**
     * Gender 1 is sent as 女 and any other value as 男; Register_Fragment3 subscribes to the same
     * tag to swap its example avatar.
     */
    @Subscriber(tag = "TAG_XINGBIECHULI0")
    private void onGenderChanged(final int gender) {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode());
        params.put("sex", gender == 1 ? "女" : "男");
        new HttpRequest(activity, "https://app.example/api.php/userinfo/randnackname", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Only a what of 0 with a non-empty value that isn't the literal text null
                // replaces the nickname. setText also fires the nickname watcher, so nick_name in
                // the form map is updated too.
                if (msg.what == 0) {
                    String data = msg.getData().getString("data");
                    if (data != null && !data.equals("null") && !data.equals("")) {
                        nicknameEdit.setText(data);
                    }
                }
            }
        });
    }

    @Subscriber(tag = "TAG_ZHUCEFANHUI2")
    private void dismissCurrentPicker(final String e) {
        // currentPicker stays null until showPicker has configured a picker.
        if (currentPicker != null) {
            currentPicker.dismiss();
        }
    }

    @Event(R.id.bt_enter)
    private void onNextPageClick(View v) {
        String nickname = nicknameEdit.getText().toString();
        // An empty nickname stops here. A nickname with any character rejected by isValidChar
        // stops next, and the user is told it contains an emoji.
        if (nickname.length() == 0) {
            ToastUtils.showToast(activity, "请输入昵称");
            return;
        }
        if (containsInvalidChar(nickname)) {
            ToastUtils.showToast(activity, "当前昵称含有表情");
            return;
        }
        EventBus.getDefault().post(3, "TAG_ZHUCEFANHUI");
    }

    /**
     * Stops at the first rejected character; an empty string returns false.
     */
    public static boolean containsInvalidChar(String str) {
        int len = str.length();
        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);
            if (!isValidChar(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts NUL, tab, LF and CR, plus 0x20–0xD7FF and 0xE000–0xFFFD. A char is 16 bits, so
     * characters above the Basic Multilingual Plane, most emoji among them, arrive as surrogate
     * halves in 0xD800–0xDFFF and match no branch. For "ab😀" the check fails at index 2. Other
     * control characters and 0xFFFE–0xFFFF are rejected as well.
     */
    private static boolean isValidChar(char c) {
        if (c == 0x0 || c == 0x9 || c == 0xA || c == 0xD) {
            return true;
        } else if ((c >= 0x20) && (c <= 0xD7FF)) {
            return true;
        } else if ((c >= 0xE000) && (c <= 0xFFFD)) {
            return true;
        } else if ((c >= 0x10000) && (c <= 0x10FFFF)) {
            return true;
        } else {
            return false;
        }
    }

    @Event(R.id.img_clear_enter)
    private void onClearNickname(View v) {
        nicknameEdit.setText("");
    }

    /**
     * Each picker is null until its row is first tapped and is then reused; clearPickers nulls
     * them to force a rebuild.
     */
    OptionPicker degreePicker;
    OptionPicker heightPicker;
    OptionPicker monthlyProfitPicker;
    OptionPicker maritalPicker;
    @ViewInject(R.id.tv_nickname)
    private EditText nicknameEdit;
    @ViewInject(R.id.tv_height)
    private TextView heightText;
    @ViewInject(R.id.tv_monthly_profit)
    private TextView monthlyProfitText;
    @ViewInject(R.id.tv_degree)
    private TextView degreeText;
    @ViewInject(R.id.tv_marital_status)
    private TextView maritalText;
    /**
     * Holds the picker most recently configured by showPicker, which TAG_ZHUCEFANHUI2 dismisses.
     */
    OptionPicker currentPicker;

    private void clearPickers() {
        degreePicker = null;
        monthlyProfitPicker = null;
        heightPicker = null;

    }

    /**
     * Configures a picker with the option list named by name, one or two wheels, a default
     * selection, and a listener. The listener writes the choice both to target and to
     * AppState.formValues under the data's name. Callers run this only when building a new picker,
     * so the settings last until clearPickers.
     */
    private void showPicker(final OptionPicker picker, String name, final TextView target, final int columns) {
        currentPicker = picker;
        {
            final ArrayList<String> select_list = AppHelper.loadPickerOptions(name, picker);
            // With two columns, both wheels show the same list, so a from-to pair can be picked.
            if (columns == 2) {
                picker.setPicker(select_list, select_list, null, false);
            } else {
                picker.setPicker(select_list, null, null, false);
            }
            picker.setTitle(name);
            picker.setCyclic(false, false, true);
            // Defaults are wheel indices. Height starts at 22 for 男 and 12 for 女, read from the
            // sex form value; degree starts at 2, monthly profit at 3, and anything else at 0.
            if (target == heightText) {
                String sex = AppState.formValues.get("sex");
                switch (sex) {
                    case "男":
                        picker.setSelection(22, 0, 0);
                        break;
                    case "女":
                        picker.setSelection(12, 0, 0);
                        break;
                }
            } else if (target == degreeText) {
                picker.setSelection(2, 0, 0);
            } else if (target == monthlyProfitText) {
                picker.setSelection(3, 0, 0);
            } else {
                picker.setSelection(0, 0, 0);
            }
            picker.setOnOptionSelectListener(new OptionPicker.OnOptionSelectListener() {
                @Override
                public void onOptionSelect(int first, int second, int thrid) {
                    // The ResourceKV held by this picker decides how wheel indices become shown
                    // text and stored values.
                    ResourceKV data = (ResourceKV) picker.getData();
                    LogUtil.logDebug("submitdata", "resourceKV=" + data.toString());

                    // select data stores option keys and shows option values plus the unit. With
                    // two columns it shows value1unit-value2unit and stores key1,key2.
                    if (data.getType().equals("select")) {
                        List<Option> option = data.getOption();
                        Option firstliston = option.get(first);

                        target.setText(firstliston.getV() + data.getUnit());
                        AppState.formValues.put(data.getName(), firstliston.getK());
                        if (columns == 2) {
                            Option next_firstliston = option.get(second);
                            target.setText(firstliston.getV() + data.getUnit() + "-" + next_firstliston.getV() + data.getUnit());
                            AppState.formValues.put(data.getName(), firstliston.getK() + "," + next_firstliston.getK());
                        }
                    } else {
                        // Otherwise numlist entries are used directly; for ids other than 16 and
                        // 33, the unit is stripped from the shown text.
                        List<String> numlist = data.getNumlist();
                        String s1 = numlist.get(first);
                        String s2 = numlist.get(second);
                        LogUtil.logDebug("submitdata", "s1=" + s1);
                        if (!data.getId().equals("16") && !data.getId().equals("33")) {
                            s1 = s1.replace(data.getUnit(), "");
                            s2 = s2.replace(data.getUnit(), "");
                        }
                        LogUtil.logDebug("submitdata", "s111=" + s1);
                        if (columns == 2) {
                            target.setText(s1 + "-" + s2 + data.getUnit());
                            // The pair stores the unstripped numlist entries joined by a comma.
                            AppState.formValues.put(data.getName(), numlist.get(first) + "," + numlist.get(second));
                        } else {
                            // For ids 16 and 33 the full entry is shown, but only a code is
                            // stored. That code is the first character when the entry contains
                            // 千以上, otherwise the first character followed by 0: an entry starting
                            // with 3 stores 30.
                            if (data.getId().equals("16") || data.getId().equals("33")) {
                                target.setText(s1);
                                if (s1.contains("千以上")) {
                                    s1 = s1.charAt(0) + "";
                                } else {
                                    s1 = s1.charAt(0) + "0";
                                }
                            } else {
                                target.setText(s1 + data.getUnit());
                            }
                            LogUtil.logDebug("submitdata", "s1=" + s1);
                            AppState.formValues.put(data.getName(), s1);
                        }
                    }

                }
            });
        }
    }

    @ViewInject(R.id.ll_lianxifangshi)
    private View ll_lianxifangshi;
    @ViewInject(R.id.tv_lianxi)
    private EditText tv_lianxi;

    /**
     * Each picker row handler hides the keyboard, builds its picker with one wheel on first tap,
     * and shows it.
     */
    @Event(R.id.ll_degree)
    private void onDegreeClick(View v) {
        hideInputs();
        final String name = "degree";
        if (degreePicker == null) {
            degreePicker = new OptionPicker<ResourceKV>(activity);
            showPicker(degreePicker, name, degreeText, 1);
        }
        degreePicker.show();
    }


    @Event(R.id.ll_height)
    private void onHeightClick(View v) {
        hideInputs();
        final String name = "height";
        if (heightPicker == null) {
            heightPicker = new OptionPicker<ResourceKV>(activity);
            showPicker(heightPicker, name, heightText, 1);
        }
        heightPicker.show();
    }

    @Event(R.id.ll_marital_status)
    private void onMaritalClick(View v) {
        hideInputs();
        final String name = "marital_status";
        if (maritalPicker == null) {
            maritalPicker = new OptionPicker<ResourceKV>(activity);
            showPicker(maritalPicker, name, maritalText, 1);
        }
        maritalPicker.show();
    }


    @Event(R.id.ll_monthly_profit)
    private void onMonthlyProfitClick(View v) {
        hideInputs();
        final String name = "monthly_profit";
        if (monthlyProfitPicker == null) {
            monthlyProfitPicker = new OptionPicker<ResourceKV>(activity);
            showPicker(monthlyProfitPicker, name, monthlyProfitText, 1);
        }
        monthlyProfitPicker.show();
    }

    /**
     * Watchers are attached before the contact field is filled, so every edit, including the phone
     * set below, is mirrored into the form map.
     */
    private void initData() {
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AppState.formValues.put("nick_name", s + "");
            }
        });
        tv_lianxi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AppState.formValues.put("expand6", s + "");
            }
        });
        // The contact field starts with the account's phone, and expand6 is seeded even when
        // onViewCreated has hidden the field.
        UserInfo userInfo = getUserInfo();
        {
            String phone = userInfo.getPhone() + "";
            tv_lianxi.setText(phone);
            AppState.formValues.put("expand6", phone);
        }
        AppState.formValues.put("recommendation", "" + userInfo.getResources().getRecommendation());
        // These defaults stand until a picker is used; only marital status is also shown in its
        // text view.
        AppState.formValues.put("degree", "0");
        AppState.formValues.put("height", "0");
        AppState.formValues.put("monthly_profit", "0");
        AppState.formValues.put("marital_status", "未婚");
        maritalText.setText("未婚");

    }

    /**
     * Cursors are hidden along with the keyboard and shown again by the touch listeners set in
     * onViewCreated.
     */
    public void hideInputs() {
        Type.ScreenHelper.hideKeyboard(nicknameEdit);
        Type.ScreenHelper.hideKeyboard(tv_lianxi);
        nicknameEdit.setCursorVisible(false);
        tv_lianxi.setCursorVisible(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nicknameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                nicknameEdit.setCursorVisible(true);
                // Returning false lets the EditText handle the touch normally after the cursor is
                // re-enabled.
                return false;
            }
        });
        tv_lianxi.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                tv_lianxi.setCursorVisible(true);
                return false;
            }
        });
        String qudao = AnalyticsHelper.getChannel(activity);
        LogUtil.logDebug("qudao", "qudao=" + qudao);
        // Channels whose name contains oppo hide both the contact row and its field.
        if (qudao.contains("oppo")) {
            ll_lianxifangshi.setVisibility(View.GONE);
            tv_lianxi.setVisibility(View.GONE);
        } else {
            tv_lianxi.setVisibility(View.VISIBLE);
            ll_lianxifangshi.setVisibility(View.VISIBLE);
        }
        // Runs after view injection, because it writes into nicknameEdit, tv_lianxi and
        // maritalText.
        initData();
    }

    @Override
    protected void loadData() {
    }

}
