/*
 * Message-settings screen that loads each switch from the current user's profile, shared
 * preferences and a static config flag, then saves changes when the user flips them. The city,
 * no-disturb and filter checkboxes each go through a save method that first calls
 * checkPrivacyAllowed. When privacy is not enabled, that check undoes the toggle and opens the
 * service page instead. The age range is chosen through a FilterPopup whose item click builds an
 * OptionsPickerView on first use, and the chosen range is written with UserUtil. The sound and
 * bubble switches write to SpUtil, and the two bulk actions ask for confirmation before touching
 * the chat table or posting EventBus tags.
 */
package com.belbetro.jianduixiang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.db.ChatRecorderDao;
import com.belbetro.jianduixiang.db.ChatToUserRecorder;
import com.belbetro.jianduixiang.db.ResourceKV;
import com.belbetro.jianduixiang.entity.Option;
import com.belbetro.jianduixiang.mylibrary.pickerview.OptionsPickerView;
import com.belbetro.jianduixiang.util.AppConfig;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.PickerDataUtil;
import com.belbetro.jianduixiang.util.SpUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.util.UserUtil;
import com.belbetro.jianduixiang.view.FilterPopup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_message_set)
public class MessageSetActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * The text view whose popup is open. ageFilterClick sets it, and the popup listeners and
     * onClick read it, so they rely on ageFilterClick having run first.
     */
    TextView selectedTextView;
    FilterPopup optionsPopup;
    @ViewInject(R.id.ll_zidingyi)
    private LinearLayout filterLayout;

    /**
     * The range bounds are loaded from the user profile in onCreate only when the filter row is
     * shown, and are used to build the age label.
     */
    public String lowAge;
    public String highAge;
    @ViewInject(R.id.xiaowenzi)
    private TextView hintText;
    @ViewInject(R.id.tv_age)
    private TextView ageText;
    /**
     * Created on the first popup item click and reused after that, so setupAgePicker runs at most
     * once per activity.
     */
    OptionsPickerView agePicker;
    @ViewInject(R.id.cb_guolv)
    private CheckBox filterCheckBox;
    @ViewInject(R.id.cb_wurao)
    private CheckBox noDisturbCheckBox;
    @ViewInject(R.id.cb_chengshi)
    private CheckBox cityCheckBox;
    @ViewInject(R.id.cb_shengyin)
    private CheckBox soundCheckBox;
    @ViewInject(R.id.cb_xiuqiu)
    private CheckBox bubbleCheckBox;


    // callbacks -----------------------------------------------


    boolean initializing = true;
    /**
     * DAO over the chat-recorder table, created in onCreate; markAllRead depends on it being set.
     */
    private ChatRecorderDao chatDatabase;

    /**
     * Called from inside a checkbox listener after the box has already toggled. When is_privacy is
     * not "1" (null included), it flips the box back, opens OpenServiceActivity with type "10" and
     * returns false so the caller skips saving. It returns true only when is_privacy is "1".
     */
    public boolean checkPrivacyAllowed(CheckBox checkBox) {

        //判断是否开启隐私
        String isPrivacy = getUser2().getResources().getIs_privacy();
        //1开启
        if (!(isPrivacy != null && isPrivacy.equals("1"))) {
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
            startActivity(new Intent(this, OpenServiceActivity.class).putExtra("type", "10"));
            applyPushAnimation();
            return false;
        } else {
            return true;
        }
    }

    AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index , long arg3) {

            // The popup is built in onCreate. Only the age label has an action here, so clicks
            // while another view is selected just close the popup.
            if (optionsPopup!=null){

                optionsPopup.dismiss();
                switch (selectedTextView.getId()) {
                    case R.id.tv_age:
                        // 年龄选择器未初始化时创建
                        if (agePicker == null) {
                            // Built lazily. Passing position 2 makes it a two-column picker so
                            // both ends of the range can be chosen.
                            agePicker = new OptionsPickerView(MessageSetActivity.this);
                            setupAgePicker(agePicker,"age",ageText,2);
                        }
                        agePicker.show();
                        break;

                }
            }

        }

    };

    PopupWindow.OnDismissListener popupDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {

            int vId = selectedTextView.getId();
            LogUtil.debug("nianling", "dismissListener");

            // Restores the label colour when the popup closes, however it was dismissed.
            selectedTextView.setTextColor(getResources().getColor(R.color.themeColor));


        }
    };


    /**
     * 设置年龄选择器
     */


    private void setupAgePicker(final OptionsPickerView pickerView, String name, final TextView nameTextView, int position) {
        ArrayList<String> ageData;
        // The select listener below casts the picker's tag to ResourceKV, so the tag must hold one
        // by the time a choice is made.
        ageData = PickerDataUtil.getOptions(name, pickerView);
        // With position 2 the same list feeds both columns (low and high); any other value shows a
        // single column.
        if (position == 2) {
            pickerView.setPicker(ageData, ageData, null, false);
        }else{
            pickerView.setPicker(ageData, null, null, false);
        }


        pickerView.setTitle(name);
        // setSelectOptions(0, 1, 0) starts the second column one entry past the first.
        pickerView.setCyclic(false, false, true);
        pickerView.setSelectOptions(0, 1, 0);
        pickerView.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                ResourceKV resource = (ResourceKV) pickerView.getTag();
                @SuppressWarnings("unchecked")

                List<String> genderList = resource.getNumlist();
                // Both indexes point into the same number list, one per column.
                String age1 = genderList.get(options1);
                String age2 = genderList.get(options2);
                String unit = resource.getUnit();

                // Removes the unit so the strings parse as ints. Any other leftover text makes
                // parseInt throw.
                age1 = age1.replace(unit, "");
                age2 = age2.replace(unit, "");
                int age1Int = Integer.parseInt(age1);
                int age2Int = Integer.parseInt(age2);

                // The order of the two picks does not matter. For example, items "30u" and "20u"
                // with unit "u" parse to 30 and 20, are swapped, and show as "20-30u". This keeps
                // lowage ≤ highage.
                if (age1Int > age2Int) {
                    int temp = age1Int;
                    age1Int = age2Int;
                    age2Int = temp;
                }

                nameTextView.setText(age1Int + "-" + age2Int + unit);

                // Both bounds are saved together under lowage and highage.
                UserUtil.updateSettings(MessageSetActivity.this, "lowage", "" + age1Int, "highage", "" + age2Int);


            }
        });
    }

    /**
     * 将所有聊天对象已读并显示
     */
    boolean isClearingRead = false;

    /**
     * Runs on a worker thread started by markAllReadClick. It loads every chat-partner row owned
     * by the current user and zeroes num on each one. It also zeroes new_num, but only when
     * is_svip is "1". Each row is written back, then TAG_XIANSHINUMBER is posted once; nothing is
     * posted when the user has no rows.
     */
    private void markAllRead() {

        // isClearingRead blocks a second pass while one is running; a repeat call shows a notice
        // instead.
        if (!isClearingRead) {
            isClearingRead = true;
            List<ChatToUserRecorder> results = chatDatabase.rawQuery("select * from t_chatToUserRecorder where belong_uid = ? order by addtime desc ",
                    new String[]{getUser2().getUid()});

            boolean isSVIP = getUser2().getResources().getIs_svip().equals("1");
            if (results != null && !ToastUtil.isEmpty(results)) {
                for (int i = 0; i < results.size(); i++) {
                    results.get(i).setNum(0);
                    if(isSVIP){
                        results.get(i).setNew_num(0);
                    }
                    chatDatabase.update(results.get(i));
                }
                EventBus.getDefault().post("", "TAG_XIANSHINUMBER");

            }


            isClearingRead = false;
        } else {
            ToastUtil.show(this, "正在设置中……");
        }
    }

    // init -----------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("消息设置");
        chatDatabase = new ChatRecorderDao(this);

        optionsPopup = new FilterPopup(this);
        optionsPopup.setOnItemClickListener(popupItemClickListener);
        optionsPopup.setOnDismissListener(popupDismissListener);
        optionsPopup.setOnClickListener(this);


        // 免打扰

        if (AppConfig.noDisturb) {
            // Mirrors the in-memory AppConfig.noDisturb flag, which saveNoDisturb sets.
            noDisturbCheckBox.setChecked(true);
        } else {
            noDisturbCheckBox.setChecked(false);
        }

        //是否开启隐私
        String isPrivacy = getUser2().getResources().getIs_privacy();
        // A privacy value of "1" gates both the filter and the city switch below. Without it, both
        // show as off whatever the stored setting is.
        boolean isPrivacyOpen = isPrivacy != null && isPrivacy.equals("1");


        /*
        显示过滤器
         */
        String kaiqi = getUser2().getMessage_filter();
        LogUtil.debug("xiaoxi", "kaiqi=" + kaiqi);
        // 如果过滤器未打开
        if (kaiqi == null || !kaiqi.equals("1") || !isPrivacyOpen) {
            // 复选框
            filterCheckBox.setChecked(false);

            //自定义选择框
            filterLayout.setVisibility(View.GONE);
        } else {
            // 复选框
            filterCheckBox.setChecked(true);
            //自定义选择框
            filterLayout.setVisibility(View.VISIBLE);
            //年龄段
            lowAge = getUser2().getLowage();
            highAge = getUser2().getHighage();

            // The label shows the saved range when lowage is non-empty. For example, lowage "20"
            // and highage "30" give "年龄(20-30岁)"; otherwise the default text is shown.
            if (lowAge != null && !lowAge.equals("")) {
                ageText.setText("年龄(" + lowAge+"-"+highAge+"岁)");
            } else {
                ageText.setText("自定义");
            }

        }


        /*
        显示所在城市
         */
        String showCityPrivacy = getUser2().getProvince_privacy();
        if (showCityPrivacy != null && showCityPrivacy.equals("1") && isPrivacyOpen) {
            cityCheckBox.setChecked(true);
        } else {
            cityCheckBox.setChecked(false);
        }

        /**
         * 静音
         */
        Object jingyinO = SpUtil.get(this, "jingyin", "0");
        // "jingyin" holds "0" for sound on and "1" for muted. The default "0" means a user with no
        // stored value sees sound enabled (box unchecked).
        String  jingyin = jingyinO.toString();

         if (jingyin!=null&&jingyin.equals("0")){
             //启用音效
             soundCheckBox.setChecked(false);

        }else{
             //0 启用音效 1 静音
             soundCheckBox.setChecked(true);
         }

        enableSlideBack();//启动右滑功能
        // Listeners are attached only after every box has been restored, so the setChecked calls
        // above never trigger a save.
        initializing = false;
        cityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (!initializing) {
                    saveProvincePrivacy();
                }
            }

        });

        // 复选框

        noDisturbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (!initializing) {
                    saveNoDisturb();
                }
            }
        });

        filterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (!initializing) {
                    saveMessageFilter();
                }
            }

        });

        // 保存的日期是今天表示已关闭弹窗
        String oldDayString = SpUtil.get(activity, "old_day", "0").toString();

        // If old_day equals today's string, the user turned bubble popups off today. Any other
        // value, including the "" written on re-enable or the "0" default, shows them on. The off
        // state ends on a new day because the stored string no longer matches.
        String todayDate = getTodayDateString();
        if (oldDayString.equals(todayDate)) {
            hintText.setText("点击开启噢");
            bubbleCheckBox.setChecked(false);
        } else {
            // 否则表示开启弹窗
            hintText.setText("每30秒弹出");
            bubbleCheckBox.setChecked(true);
        }


    }

    /**
     * Stores province_privacy as "1" or "0" from the box's state, but only after the privacy check
     * passes.
     */
    private void saveProvincePrivacy() {

        if (!checkPrivacyAllowed(cityCheckBox)){
            return;
        }
        boolean isChecked = cityCheckBox.isChecked();
        int i = 0;
        if (isChecked) {
            i = 1;

        } else {
            i = 0;
        }
        UserUtil.updateSetting(this, "province_privacy", i + "");
    }

    /**
     * Shows or hides the age-range row in step with the stored message_filter value, so the row's
     * visibility follows the checkbox.
     */
    private void saveMessageFilter() {

        if (!checkPrivacyAllowed(filterCheckBox)){
            return;
        }

        boolean isChecked = filterCheckBox.isChecked();
        int i = 0;
        if (isChecked) {
            filterLayout.setVisibility(View.VISIBLE);
            i = 1;

        } else {
            filterLayout.setVisibility(View.GONE);
            i = 0;
        }
        UserUtil.updateSetting(this, "message_filter", i + "");
    }

    /**
     * Writes only the static AppConfig.noDisturb field; no server setting is updated here.
     */
    private void saveNoDisturb() {

        if (!checkPrivacyAllowed(noDisturbCheckBox)){
            return;
        }

        boolean isChecked = noDisturbCheckBox.isChecked();
        AppConfig.noDisturb = isChecked;
    }


    // listener -------------------------------------------------

    /**
     * 静音switch点击
     */
    @Event(R.id.cb_shengyin)
    private void soundSwitchClick(View v) {
        // This runs on click, after the box has toggled, so the state read here is already the new
        // one: checked saves "1" (mute), unchecked saves "0".
        String data = "";
        if (!soundCheckBox.isChecked()) {
            //启用音效
            data = "0";
        } else {
            //0 启用音效 1 静音
            data = "1";
        }

        // 静音
        SpUtil.put(this, "jingyin", data);

    }


    /**
     * 开启/关闭弹窗
     */
    @Event(R.id.cb_xiuqiu)
    private void bubbleSwitchClick(View v) {

        // Unchecked records today in old_day, so onCreate shows popups off until the date changes;
        // checked clears the stored value.
        if (!bubbleCheckBox.isChecked()) {
            hintText.setText("点击开启噢");
            SpUtil.put(activity, "old_day", getTodayDateString());
        } else {
            //保存为空
            SpUtil.put(activity, "old_day", "");
            hintText.setText("每30秒弹出");
            ToastUtil.show(activity, "请等待最多30秒后会弹出噢");
        }

        // Posts TAG_KAIQIPAOXIUQIU 500 ms after the preference write, on the looper of the
        // clicking thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post("", "TAG_KAIQIPAOXIUQIU");
            }
        }, 500);

    }

    /**
     * Joins year, month (Calendar months start at 0, hence +1) and day with no separators or
     * padding; callers only compare it for equality with a stored string.
     */
    private static String getTodayDateString() {
        Calendar instance = Calendar.getInstance();
        return "" + instance.get(Calendar.YEAR) + (instance.get(Calendar.MONTH) + 1) + instance.get(Calendar.DAY_OF_MONTH);
    }


    /**
     * 删除所有已读消息
     */
    @Event(R.id.ll_clear_read)
    private void clearReadClick(View v) {


        // Only which == 2 acts, by posting TAG_SHANCHUYIDUXIAOXI for a subscriber; nothing is
        // deleted in this class.
        new DialogUtil(this).showDialog(2, "", "否", "是", null, "是否立即删除所有已读消息？", new DialogUtil.DialogClickListener() {


            @Override
            public void onClick(int which) {
                switch (which) {
                    case 2:
                        EventBus.getDefault().post("", "TAG_SHANCHUYIDUXIAOXI");
                        break;
                    default:
                        break;
                }
            }
        });
    }



    /**
     * 将所有消息标为已读
     */
    @Event(R.id.ll_mark_all_read)
    private void markAllReadClick(View v) {

        new DialogUtil(this).showDialog(2, "", "否", "是", null, "是否设置全部已读", new DialogUtil.DialogClickListener() {

            @Override
            public void onClick(int which) {

                switch (which) {
                    case 2:
                        // The database pass runs off the UI thread.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                markAllRead();
                            }
                        }).start();

                        break;
                }

            }
        });
    }


    /**
     * 自定义
     */
    @Event(R.id.ll_age)
    private void ageFilterClick(View v) {
        // Remembers the age label so the item-click, dismiss and onClick handlers know which view
        // the popup serves.
        selectedTextView = ageText;
        selectedTextView.setTextColor(getResources().getColor(R.color.themeColor));

        // A list with a single entry; choosing it opens the age picker through
        // popupItemClickListener.
        ArrayList<Option>list = new ArrayList<>();

        Option option = new Option();
        option.setV(getString(R.string.define_by_self));

        list.add(option);
        optionsPopup.setData(list);
        // Enables the popup's no button, which onClick handles under text_no.
        optionsPopup.setNoButtonVisible(true);
        optionsPopup.show(v);

    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.text_no:
                // Resets the age label, hides the range row and unchecks the filter. Unchecking
                // fires the filter listener, which runs saveMessageFilter and stores "0" if
                // privacy allows.
                if (selectedTextView.getId() == R.id.tv_age) {
                	
                	selectedTextView.setText(R.string.define_by_self);
                	
                	filterLayout.setVisibility(View.GONE);
                	
                	filterCheckBox.setChecked(false);
                }
                optionsPopup.dismiss();
                break;

        }
    }
}
