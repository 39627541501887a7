/*
 * Shows a swipeable deck of nearby users of the opposite sex, filtered by city and an optional age
 * range, and reports each left or right swipe to the server. onCreate restores a per-user daily
 * count of remaining likes from SharedPreferences, resetting it to 10 when isNewDay reports a new
 * day. It then wires the card panel callbacks and calls loadFujinList once a city is known, either
 * from the shared location or from the user's profile after a button tap. The swipe callback
 * counts down resultCount and, when it reaches five, either reloads after a second or shows the
 * empty layout. The age popup and picker store the chosen range under the SpUtil keys select_age3
 * and select_age4, which loadFujinList reads back on every request.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.common.CommParam;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.db.ResourceKV;
import com.belbetro.jianduixiang.entity.Fujin;
import com.belbetro.jianduixiang.entity.Option;
import com.belbetro.jianduixiang.mylibrary.pickerview.OptionsPickerView;
import com.belbetro.jianduixiang.util.DensityUtil;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.PickerDataUtil;
import com.belbetro.jianduixiang.util.SpUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.view.FilterPopup;
import com.belbetro.jianduixiang.view.HomeCardSlidePanel;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * app主页
 *
 */
@ContentView(R.layout.home_fragment_fujin)
public class Home_FJ_Activity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.card_bottom_layout_mianduimian)
    private LinearLayout bottomLayout;
    /**
     * Injected from the same view id as cardContainer below, so both fields refer to the same view
     * object.
     */
    @ViewInject(R.id.image_slide_panel)
    private HomeCardSlidePanel cardPanel;

    private HomeCardSlidePanel.CardSwitchListener cardSwitchListener;
    /**
     * Set in onCreate from the screen height, in dp; used as the card top margin and, doubled, in
     * the bottom bar offset in onFujinEvent.
     */
    int marginDp = 0;
    @ViewInject(R.id.no_message)
    private LinearLayout noMessageLayout;
    @ViewInject(R.id.ll_dwsb)
    private LinearLayout locationHintLayout;
    @ViewInject(R.id.tv_dwsb)
    private TextView locationButton;
    @ViewInject(R.id.tv_age)
    private TextView ageText;
    @ViewInject(R.id.fj_tishi)
    private TextView fjTipText;
    Dialog loadingDialog;

    @ViewInject(R.id.image_slide_panel)
    private HomeCardSlidePanel cardContainer;
    int screenWidth;
    int screenHeight;
    String city="";
    /**
     * Set to the size of each loaded list and decremented once per swipe; the swipe callback
     * checks it for the value 5.
     */
    int resultCount=0;
    /**
     * Right swipes still counted toward today's reward; persisted under the key "num" and never
     * taken below 0.
     */
    int remainingLikes = 10;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Guards onFujinEvent so the layout listener is registered at most once per activity instance.
     */
    boolean listenerAttached = false;
    /**
     * True only when the last response held exactly 10 items, which is taken to mean another batch
     * may exist.
     */
    boolean hasMoreData = false;
    /**
     * Kept as strings because they are sent as request parameters and saved through SpUtil;
     * loadFujinList overwrites both from SpUtil before each request.
     */
    public String ageMin;
    public String ageMax;
    /**
     * Set by onAgeFilterClick before the popup opens; the item click, dismiss and onClick handlers
     * all read its id.
     */
    TextView selectedTextView;
    FilterPopup optionPopup;
    OptionsPickerView pickerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.init();
        // The preferences file is named after the user's uid, so the like counter and the stored
        // date are kept separately for each account.
        prefs = getSharedPreferences("" + getUser2().getUid(), MODE_PRIVATE);
        // The stored "num" value is read only when isNewDay() returns false. Otherwise the count is
        // reset to 10 and saved.
        if (!isNewDay()) {
            // Falls back to 10 if the key was never written.
            remainingLikes = prefs.getInt("num", 10);
        } else {
            prefsEditor = prefs.edit();
            prefsEditor.putInt("num", 10);
            prefsEditor.commit();
            remainingLikes = 10;
        }
        //设置底部文字提示
        updateLikeHint();
        WindowManager wm = this.getWindowManager();
        // Sizes are in raw pixels. screenWidth later serves as the height reserved for the card
        // area when the bottom bar is placed.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        optionPopup = new FilterPopup(this);
        optionPopup.setOnItemClickListener(itemClickListener);
//页面隐藏反馈
        optionPopup.setOnDismissListener(dismissListener);
//设置全局点击监听
        optionPopup.setOnClickListener(this);
        //根据不同屏幕高度设置不同间距
        if (screenHeight >= 1920) {
            marginDp = 20;
        } else if (screenHeight < 1920 && screenHeight > 960) {
            marginDp = 10;
        } else {
            marginDp = 15;
        }
        // The dp margin is converted to pixels for the current density before the panel uses it.
        cardPanel.setitemMarginTop(DensityUtil.dip2px(Home_FJ_Activity.this, marginDp));
//设置主体布局切换监听
        cardSwitchListener = new HomeCardSlidePanel.CardSwitchListener() {
            @Override
            public void onHeadClick(View v, int position) {
                // The position reported by the panel indexes this list, so a null list ends the
                // click with no action.
                List<Fujin> datas = cardPanel.getresourse();
                if (datas == null) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.iv_head:
                        Fujin fujin = datas.get(position);
                        if (fujin != null) {
                            String rid = fujin.getRid();
                            if (rid != null && !rid.equals("")) {
                                Intent intent = new Intent(Home_FJ_Activity.this, DetailsUserActivity.class);
                                intent.putExtra("rid", rid);
                                startActivity(intent);
                            } else {
                                ToastUtil.show(Home_FJ_Activity.this, "未获取到用户数据");
                            }
                        } else {
                            ToastUtil.show(Home_FJ_Activity.this, "未获取到用户数据");
                        }
                        break;
                }
            }

            @Override
            public void onCardChanged(int index) {
                // Only records and logs the uid of the card now on top; selectedUid is not read
                // anywhere else in this class.
                selectedUid = cardPanel.getdata().get(index).getUid();
                LogUtil.log("list_resourcesssssssssss", "昵称=" + cardPanel.getdata().get(index).toString() + " uid=" + selectedUid);
            }


            @Override
            public void onCardSwiped(int index, int key) {
                // Key 0 is sent as type 2 (not interested) and key 1 as type 1 (like). Only likes
                // reduce the daily counter.
                Fujin fujin1 = (Fujin) cardPanel.getresourse().get(index);
                switch (key) {
                    case 0:
                        submitCollection(fujin1, 2);

                        break;
                    case 1:
                        submitCollection(fujin1, 1);
                        // The count stops at 0. updateLikeHint then switches to the reward text,
                        // and later likes are still submitted but no longer counted.
                        if (remainingLikes > 0) {
                            remainingLikes--;
                            prefsEditor = prefs.edit();
                            prefsEditor.putInt("num", remainingLikes);
                            prefsEditor.commit();
                            updateLikeHint();
                        }
                        break;
                }

                //剩余卡片数为5时,加载新的数据或显示无数据
                resultCount--;
                if (resultCount == 5) {
                    if (hasMoreData) {
                        // The reload runs one second later on the main-thread handler, after the
                        // swipe animation has had time to run.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadFujinList();
                            }
                        }, 1000);

                    } else {
                        // No further batch is expected, so the deck and the bottom bar are hidden
                        // and the empty layout is shown.
                        noMessageLayout.setVisibility(View.VISIBLE);
                        cardContainer.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                    }
                }
            }
        };
        cardPanel.setCardSwitchListener(cardSwitchListener);
        //获取最新自己的定位
        BDLocation location = CommParam.getInstance().getLocation();
        // The city must be non-empty to request nearby users. The loading dialog is created only
        // on this path.
        if (location != null && location.getCity() != null && !location.getCity().equals("")) {
            //显示提示
            fjTipText.setVisibility(View.VISIBLE);
            locationHintLayout.setVisibility(View.GONE);
            city = location.getCity();
            loadingDialog = DialogUtil.showLoading(Home_FJ_Activity.this, null, false);
            loadFujinList();
        } else {
            fjTipText.setVisibility(View.GONE);
            locationHintLayout.setVisibility(View.VISIBLE);
            locationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Falls back to the city in the user's own profile data when no location is
                    // available.
                    city = getUser2().getResources().getCity();
                    locationHintLayout.setVisibility(View.GONE);
                    fjTipText.setVisibility(View.VISIBLE);
                    loadFujinList();
                }
            });
        }

//显示引导页
        String isfirst = SpUtil.get(Home_FJ_Activity.this, "guide", "").toString();
        if (isfirst.equals("")) {
            DialogUtil.showGuide(Home_FJ_Activity.this);
        }
    }

    @Event(R.id.tv_jiantuijuangchangmain)
    private void onLeftTabClick(View view) {
        cardPanel.swipeCard(0);
    }

    @Event(R.id.tv_fujinmain)
    private void onRightTabClick(View view) {
        cardPanel.swipeCard(1);
    }


    @Event(R.id.iv_fabumian)
    private void onSwitchToHomeClick(View view) {
        // Posts the value 1 under this tag for other subscribers, then closes this screen.
        EventBus.getDefault().post(1, "tag_home_jump_position");
        finishWithAnimation();
    }

    /**
     * 打开开通服务页面
     */
    @Event(R.id.tv_kaitongfujinzhidingmian)
    private void onOpenServiceClick(View view) {
        // Passes "4" as the type extra to the service page.
        Intent intent = new Intent(Home_FJ_Activity.this, OpenServiceActivity.class).putExtra("type", "4");
        startActivity(intent);
    }

    @Event(R.id.tv_age)
    private void onAgeFilterClick(View view) {
        // Highlighted in the theme color while the popup is open; dismissListener turns it back to
        // white.
        selectedTextView = ageText;
        selectedTextView.setTextColor(getResources().getColor(R.color.themeColor));
        // The popup lists a single "define by self" entry. Picking it opens the range picker,
        // while the extra button enabled below is handled in onClick as the "clear filter" choice.
        ArrayList<Option> data = new ArrayList<>();
        Option locationNumber = new Option();
        locationNumber.setV(getString(R.string.define_by_self));
        data.add(locationNumber);
        optionPopup.setData(data);
        optionPopup.setShowNoButton(true);
        optionPopup.show(view);
    }

    //刷新事件
    @Subscriber(tag = "TAG_REFESH_HOME")
    private void onRefreshHomeEvent(String message) {
        // Re-requests the list with the current city and the stored age filter.
        loadFujinList();
    }

    /**
     * 获取当前日期并判断是否晚于上一次记录的日期（无记录时也返回true），同时记录当前日期
     */
    private boolean isNewDay() {
        // The previous date is read before saveCurrentDate overwrites it, so a second call on the
        // same day returns false. Time.month counts from 0, and the stored month uses the same
        // scale, so the two compare consistently.
        prefsEditor = prefs.edit();
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        int year = t.year;
        int month = t.month;
        int date = t.monthDay;
        int minutes = prefs.getInt("minute", -1);
        int previousYear = prefs.getInt("year", -1);
        int previousMonth = prefs.getInt("month", -1);
        int previousDate = prefs.getInt("date", -1);
        saveCurrentDate();
        // Any missing key (-1) counts as a new day. For example, a stored day of 10 and a current
        // day of 11 in the same year and month returns true, while the same day returns false.
        if (minutes == -1 || previousYear == -1 || previousMonth == -1 || previousDate == -1) {
            return true;
        } else {
            if (previousYear < year) {
                return true;
            } else if (previousMonth < month) {
                return true;
            } else if (previousDate < date) {
                return true;
            }
            return false;
        }
    }

    /**
     * 记录当前日期
     */
    private void saveCurrentDate() {
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        int year = t.year;
        int month = t.month;
        int date = t.monthDay;
        // Uses the editor opened in isNewDay, which is the only caller, so that call must happen
        // first. commit writes synchronously.
        prefsEditor.putInt("year", year);
        prefsEditor.putInt("month", month);
        prefsEditor.putInt("date", date);
        // The minute is read back only as a "record exists" marker in isNewDay.
        prefsEditor.putInt("minute", t.minute);
        prefsEditor.commit();
    }

    /**
     * 更新底部提示文字
     */
    private void updateLikeHint() {
        // Once the count reaches 0, the reward-earned text replaces the countdown.
        if (remainingLikes == 0) {
            fjTipText.setText("已获附近置顶1天，在我的置顶服务中查看");
        } else {
            String prepared = "今日右滑喜欢";
            String unchanged = "今日右滑喜欢" + remainingLikes + "位异性,可获附近置顶1天";
            SpannableString styledText = new SpannableString(unchanged);
            // The colored span covers just the number. It starts after the 6-character prefix and
            // is as long as the digits, e.g. characters 6–7 for 7 and 6–8 for 10.
            styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#e95376")), prepared.length(), prepared.length() + ("" + remainingLikes).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fjTipText.setText(styledText);
        }
    }

    /**
     * 处理筛选事件
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int poi, long id) {
            // Only the age view is handled. The picker is built on first use and reused
            // afterwards, so it keeps its last wheel positions.
            if (optionPopup != null) {
                Option option = (Option) optionPopup.getItem(poi);
                if (selectedTextView != null) {
                    selectedTextView.setText(option.getV());
                }
                optionPopup.dismiss();

                if (selectedTextView.getId() == R.id.tv_age) {
                    if (pickerView == null) {
                        pickerView = new OptionsPickerView(Home_FJ_Activity.this);
                        // Type 2 builds a two-wheel picker for a lower and an upper bound.
                        setupPicker(pickerView, "age", ageText, 2);
                    }
                    pickerView.show();
                    return;
                }


            }
        }
    };
    /**
     * 设置选择器
     */
    private void setupPicker(final OptionsPickerView picker, String json, final TextView textView, final int type) {
        ArrayList<String> list = PickerDataUtil.loadPickerData(json, picker);
        if (type == 2) {
            // Both wheels use the same list, so either wheel can hold the smaller value.
            picker.setPicker(list, list, null, false);
        } else {
            picker.setPicker(list, null, null, false);
        }
        picker.setKey(json);
        picker.setCyclic(false, false, true);
        // The first wheel starts at index 0 and the second at index 1, so the initial range is not
        // empty.
        picker.setSelectOptions(0, 1, 0);
        picker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {

                ResourceKV resourceKV = (ResourceKV) picker.getKeyData();
                int min = 0;
                int max = 0;
                // A "select" entry shows the chosen option with its unit and leaves min and max at
                // 0. Any other type parses the two chosen numbers.
                if (resourceKV.getType().equals("select")) {
                    Option option = resourceKV.getOption().get(options1);
                    textView.setText(option.getV() + resourceKV.getUnit());
                } else {
                    List<String> numList = resourceKV.getNumlist();
                    String minStr = numList.get(options1);
                    String maxStr = numList.get(option2);
                    // The unit is stripped so that parseInt sees digits only.
                    minStr = minStr.replace(resourceKV.getUnit(), "");
                    maxStr = maxStr.replace(resourceKV.getUnit(), "");
                    max = Integer.parseInt(minStr);
                    min = Integer.parseInt(maxStr);
                    // The two values are ordered. For example, choosing 30 then 25 gives max 30
                    // and min 25 with no swap, while 25 then 30 is swapped into min 25 and max 30.
                    // The label still shows the picked order.
                    if (max <= min) {
                        int temp = max;
                        max = min;
                        min = temp;
                    }
                    if (type == 2) {
                        textView.setText(minStr + "-" + maxStr + "" + resourceKV.getUnit());
                        if (textView.getId() == R.id.tv_age) {
                            SpUtil.put(Home_FJ_Activity.this, "select_age3", minStr);
                            SpUtil.put(Home_FJ_Activity.this, "select_age4", maxStr);
                        }
                    } else {
                        textView.setText(minStr + "" + resourceKV.getUnit());
                    }
                }
                // The ordered ints overwrite the raw strings saved above, and the list is reloaded
                // with the new range.
                if (textView.getId() == R.id.tv_age) {
                    ageMin = "" + min;
                    ageMax = "" + max;
                    SpUtil.put(Home_FJ_Activity.this, "select_age3", "" + ageMin);
                    SpUtil.put(Home_FJ_Activity.this, "select_age4", "" + ageMax);
                    loadFujinList();
                }

            }
        });
    }

    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Restores the label color that onAgeFilterClick changed.
            int id = selectedTextView.getId();
            if (id == R.id.tv_age) {
                selectedTextView.setTextColor(getResources().getColor(R.color.white));
            }
        }
    };

    @Event(2131297833)
    private void onMyLoveClick(View view) {
        startActivity(new Intent(this, MyMyLoveActivity.class));

    }

    @Event(2131297844)
    private void onLoveMeClick(View view) {
        startActivity(new Intent(this, MyLoveMeActivity.class));
    }

    //首次收到事件时根据卡片区域调整底部布局位置
    @Subscriber(tag = "TAG_FUJIN")
    private void onFujinEvent(int position) {
        // The listener removes itself on its first call, so the bottom bar is positioned once,
        // after layout.
        if (!listenerAttached) {
            listenerAttached = true;
            final ViewTreeObserver vto = bottomLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    bottomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    RelativeLayout.LayoutParams params =
                            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The top margin is the screen width plus twice marginDp in pixels, e.g.
                    // 1080px plus the pixel size of 40dp on a 1080-wide screen.
                    params.setMargins(0, screenWidth + DensityUtil.dip2px(Home_FJ_Activity.this, marginDp * 2), 0, 0);
                    bottomLayout.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * 用户操作（喜欢与不喜欢）
     *
     * @param fujin 操作的用户
     * @param type  1表示喜欢，2表示不喜欢
     */
    private void submitCollection(Fujin fujin, final int type) {
        if (fujin != null) {
            RequestParams entity = new RequestParams();
            // Sends the target's rid, the action type and the current user's ucode.
            entity.add("rid", fujin.getRid());
            entity.add("type", "" + type);
            entity.add("ucode", getUcode2());

            new HttpRequest(Home_FJ_Activity.this, "https://www.datingapp.example/api.php/Resources/collection_add", entity, false, null, null, true, false, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    switch (msg.what) {
                        case 0:

                            // On result code 0, a like saves the target's default image under the
                            // key uid + "love" and shows a toast. Other result codes show nothing.
                            if (type == 1) {
                                SpUtil.put(Home_FJ_Activity.this, getUser2().getUid() + "love", fujin.getDefault_img());
                                ToastUtil.show(Home_FJ_Activity.this, "好感已发出，期待ta回复吧");
                            }
                            if (type == 2) {
                                ToastUtil.show(Home_FJ_Activity.this, "不再推荐");
                            }
                            break;
                    }
                }
            });
        }

    }

    String selectedUid = "";
    /**
     * Created on the UI thread, so messages run there. what 0 shows the empty state and what 1
     * dismisses the loading dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)

        {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    noMessageLayout.setVisibility(View.VISIBLE);
                    cardContainer.setVisibility(View.GONE);
                    break;
                case 1:
                    // The dismiss is wrapped in a try block because the dialog may belong to a
                    // window that is already gone.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                    break;
            }

        }
    };
    boolean isFirstLoad = true;

    private void loadFujinList() {
        RequestParams entity = new RequestParams();
        // Each call requests page 1 ordered by distance. The card list is replaced rather than
        // extended.
        entity.put("ucode", getUcode2());
        entity.put("page", "1");
        entity.put("order", "distance");
        entity.put("city", city);
        // The opposite sex is requested. Without a stored sex no request is made, and only the
        // loading dialog is closed.
        String sex = getUser2().getResources().getSex();
        if (sex != null && !sex.equals("")) {
            if (sex.equals("男")) {
                entity.put("sex", "女");
            } else {
                entity.put("sex", "男");
            }
            ageMin = SpUtil.get(Home_FJ_Activity.this, "select_age3", "").toString();
            ageMax = SpUtil.get(Home_FJ_Activity.this, "select_age4", "").toString();
            // With no stored range the label reads "default", and empty age bounds are sent.
            if (ageMin != null && !ageMin.equals("")) {
                ageText.setText("年龄(" + ageMin + "-" + ageMax + "岁)");
            } else {
                ageText.setText("年龄(默认)");
            }
            entity.put("age_egt", ageMin);
            entity.put("age_elt", ageMax);
        }else{
            try {
                loadingDialog.dismiss();
            }catch (Exception e){
                e.getStackTrace();
            }
            return;
        }
        new HttpRequest(this, "https://www.datingapp.example/api.php/Resources/list_resources", entity, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                switch (msg.what) {
                    case 0:
                        String datastring = msg.getData().getString("data");
                        LogUtil.log("xianshi", "datastring=" + datastring);
                        if (datastring != null && !datastring.equals("")) {
                            Gson gson = new Gson();
                            ArrayList<Fujin> listData =
                                    gson.fromJson(datastring, new TypeToken<List<Fujin>>() {
                                    }.getType());

                            //有分页的
                            if (listData != null && listData.size() == 10) {
                                hasMoreData = true;
                            } else {
                                hasMoreData = false;
                            }
                            if (listData != null && listData.size() != 0) {

                                LogUtil.log("list_resourcesssssssssss", "listData1=" + listData.toString());
                                LogUtil.log("list_resources", "size=" + listData.size() + "    listData=" + listData.toString());
                                noMessageLayout.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.VISIBLE);
                                cardContainer.setVisibility(View.VISIBLE);
                                // The counter and the panel index are reset so the new list is
                                // shown from its first card.
                                resultCount = listData.size();
                                cardPanel.currentIndex = 0;
                                cardPanel.fillData(listData, screenWidth, screenHeight);
                            } else {
                                noMessageLayout.setVisibility(View.VISIBLE);
                                bottomLayout.setVisibility(View.GONE);
                                cardContainer.setVisibility(View.GONE);
                            }
                        }
                        break;
                    default:
                        // Any non-zero result code shows the empty layout.
                        handler.sendEmptyMessage(0);
                        break;
                }
                // Runs after every response, so the loading dialog closes 600ms later on both
                // success and failure.
                handler.sendEmptyMessageDelayed(1, 600);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The text_no view clears the age filter by emptying both SpUtil keys, so the next request
        // sends empty bounds and the label goes back to its default text.
        if (v.getId() == R.id.text_no) {
            int id = selectedTextView.getId();
            if (id == R.id.tv_age) {
                ageMin = null;
                ageMax = null;
                SpUtil.put(Home_FJ_Activity.this, "select_age3", "");
                SpUtil.put(Home_FJ_Activity.this, "select_age4", "");
                selectedTextView.setText(R.string.age);
            }
            optionPopup.dismiss();
            loadFujinList();
        }
    }
}
