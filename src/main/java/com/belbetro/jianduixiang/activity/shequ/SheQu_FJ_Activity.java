/*
 * Shows nearby users of the opposite sex as a stack of swipeable cards, filtered by city and an
 * optional saved age range, and sends a like or not-recommend request for each swiped card.
 * onCreate restores the daily like allowance from per-user preferences, sizes the panel from the
 * screen height, wires the swipe listener, then calls loadFujinList once a city is known, either
 * from the current location or, after a tap, from the user's profile. loadFujinList fills the
 * panel and sets remainingCount and hasMore, which the swipe listener counts down to decide
 * whether to reload or hide the cards. EventBus tags trigger a reload, fill or hide the header
 * card above the stack, place the bottom layout and open the pin service, while the Handler hides
 * the cards on failure and closes the loading dialog.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.format.Time;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.BaseActivity;
import com.belbetro.jianduixiang.activity.DetailsUserActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_LoveMeActivity;
import com.belbetro.jianduixiang.activity.open.OpenServiceActivity;
import com.belbetro.jianduixiang.common.CommParam;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.db.ResourceKV;
import com.belbetro.jianduixiang.entity.BaoGuang;
import com.belbetro.jianduixiang.entity.Fujin;
import com.belbetro.jianduixiang.entity.Resources;
import com.belbetro.jianduixiang.entity.Type;
import com.belbetro.jianduixiang.mylibrary.pickerview.OptionsPickerView;
import com.belbetro.jianduixiang.util.DensityUtil;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LocationUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.PrefsUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.util.UserNavigator;
import com.belbetro.jianduixiang.view.HomeCardSlidePanel;
import com.belbetro.jianduixiang.view.XCRoundRectImageView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//附近  卡片滑动类
@ContentView(R.layout.home_fragment_fujin)
public class SheQu_FJ_Activity extends BaseActivity {

    @ViewInject(R.id.baoguang_header_img)
    private XCRoundRectImageView headerImg;
    @ViewInject(R.id.baoguang_nack_name)
    private EmojiconTextView nickNameText;
    @ViewInject(R.id.baoguang_info)
    private TextView infoText;
    @ViewInject(R.id.baoguang_change)
    private TextView changeText;
    /**
     * Bound to home_card_btn1, whose click handler onLeftButtonClick swipes with direction 0, the
     * same value onCardSwiped handles as a dislike.
     */
    @ViewInject(R.id.home_card_btn1)
    private ImageView likeButton;
    @ViewInject(R.id.home_card_btn2)
    private ImageView dislikeButton;
    @ViewInject(R.id.ll_dwsb)
    private LinearLayout locationHintLayout;
    @ViewInject(R.id.tv_dwsb)
    private TextView locationHintText;
    @ViewInject(R.id.image_slide_panel)
    private HomeCardSlidePanel slidePanel;
    @ViewInject(R.id.tv_tiaojian)
    private TextView conditionText;
    /**
     * Age range read back from the select_age3 and select_age4 preferences on each load; an empty
     * minimum means no age filter is shown.
     */
    public String ageMin, ageMax;

    /**
     * Display size in pixels, read once in onCreate and passed to the panel with every setData
     * call and used for the bottom layout margins.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Per-user preferences file named after the uid; it holds the stored date and the daily like
     * count under "num".
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private HomeCardSlidePanel.CardSwitchListener cardSwitchListener;
    int itemMarginDp;
    /**
     * Only created when onCreate finds a located city, so it stays null on the manual city path;
     * handler case 1 checks for null before dismissing.
     */
    Dialog loadingDialog;
    OptionsPickerView agePicker;
    @ViewInject(R.id.card_bottom_layout_mianduimian)
    private LinearLayout cardBottomLayout;
    /**
     * Injected from the same id as slidePanel, so both fields refer to one view.
     */
    @ViewInject(R.id.image_slide_panel)
    private HomeCardSlidePanel cardPanel;
    @ViewInject(R.id.iv_huadong)
    private TextView topHintText;

    @ViewInject(R.id.ctl_item)
    private ConstraintLayout topCard;
    String city = "";
    /**
     * Set to the size of each loaded list and decremented on every swipe, whatever its direction.
     */
    int remainingCount = 0; //剩余卡片数
    /**
     * Likes left today that still count toward the nearby pin reward; reset to 10 when
     * isDateExpired returns true, otherwise restored from "num".
     */
    int likeLimit = 10;
    /**
     * True after a load returned no cards; onLayoutReady then skips the top hint visibility check.
     */
    boolean firstRun = false;
    boolean layoutListenerAdded = false;
    /**
     * True only when the last load returned exactly 10 entries, which the swipe listener takes to
     * mean another load is worthwhile.
     */
    boolean hasMore = false;
    String lastUid = "";
    // 0: 加载失败, 1: 关闭加载框
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Case 0 is sent when the list request fails; it hides the panel, both buttons
                    // and the top hint together.
                    slidePanel.setVisibility(View.INVISIBLE);
                    likeButton.setVisibility(View.INVISIBLE);
                    dislikeButton.setVisibility(View.INVISIBLE);
                    topHintText.setVisibility(View.GONE);
                    break;
                case 1:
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
    boolean isFirst = true;

    /**
     * Sends one collection record for a swiped card: type 1 is a like and type 2 is not-recommend;
     * a null card sends nothing.
     */
    private void addCollection(Fujin data, int mytype) {

        if (data != null) {
            String rid = data.getRid();
            final int type = mytype;
            final Fujin finalData = data;
            RequestParams param = new RequestParams();
            param.add("rid", rid);
            param.add("type", "" + mytype);
            param.add("ucode", getUcode());
            new HttpRequest(SheQu_FJ_Activity.this, "https://www.app-host.example/api.php/Resources/collection_add", param, false, null, null, true, false,
                    new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(Message msg) {
                            // Toasts and the stored image run only when the response reports
                            // success with what == 0.
                            if (msg.what == 0) {

                                if (type == 1) {//如果是喜欢
                                    // Saves the liked card's default image under the user's uid
                                    // plus "love", so each new like replaces the previous value.
                                    PrefsUtil.put(SheQu_FJ_Activity.this, getUser().getUid() + "love", finalData.getDefault_img());
                                    ToastUtil.show(SheQu_FJ_Activity.this, "好感已发出，期待ta回复吧");
                                }
                                if (type == 2) {
                                    ToastUtil.show(SheQu_FJ_Activity.this, "不再推荐");
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Always requests page 1 ordered by distance for the current city, and restarts the panel at
     * index 0 with whatever comes back.
     */
    private void loadFujinList() {
        RequestParams param = new RequestParams();
        param.put("ucode", getUcode());
        param.put("page", "1");
        param.put("order", "distance");
        param.put("city", city);
        String sex = getUser().getResources().getSex();
        // Without a sex on the user's profile no request is made; dismiss sits in a try block so a
        // null or already closed dialog does not break this early return.
        if (sex == null || sex.equals("")) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {

                e.getStackTrace();
            }
            return;
        }

        // Asks for the opposite sex: a profile of 男 requests 女, and any other value requests 男.
        if (sex.equals("男"))
            param.put("sex", "女");
        else
            param.put("sex", "男");
        ageMin = PrefsUtil.get(SheQu_FJ_Activity.this, "select_age3", "").toString();
        ageMax = PrefsUtil.get(SheQu_FJ_Activity.this, "select_age4", "").toString();
        LogUtil.d("onOptionsCancle", "age_egt=" + ageMin);
        // When a minimum is saved the condition label shows the range, e.g. min 22 and max 30 give
        // "22-30岁"; the age parameters are sent even when empty.
        if (ageMin != null && !ageMin.equals("")) {
            conditionText.setVisibility(View.VISIBLE);
            conditionText.setText(ageMin + "-" + ageMax + "岁");
        } else
            conditionText.setVisibility(View.GONE);
        param.put("age_egt", ageMin);
        param.put("age_elt", ageMax);
        new HttpRequest(SheQu_FJ_Activity.this, "https://www.app-host.example/api.php/Resources/list_resources", param, false, null, null, true, false,
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(Message msg) {
                        if (msg.what != 0) {
                            handler.sendEmptyMessage(0);
                        } else {
                            Bundle data = msg.getData();
                            String datastring = data.getString("data");
                            LogUtil.d("xianshi", "datastring=" + datastring);
                            if (datastring == null || datastring.equals("")) {
                                handler.sendEmptyMessageDelayed(1, 600);
                                return;
                            }

                            ArrayList<Fujin> listData1 = new Gson().fromJson(datastring, new TypeToken<List<Fujin>>() {
                            }.getType());

                            // A full page of 10 sets hasMore; 9 or fewer clears it, so the swipe
                            // listener hides the cards instead of reloading.
                            if (listData1 != null && listData1.size() == 10)
                                hasMore = true;
                            else
                                hasMore = false;
                            // An empty list still gives the panel one placeholder card and resets
                            // its index before hiding it, so the panel never holds stale cards
                            // from an earlier load.
                            if (listData1 == null || listData1.size() == 0) {
                                Resources nodata = new Fujin();
                                nodata.setAge("20");
                                nodata.setNack_name("多少度");
                                nodata.setDefault_img("/Public/default_img.png");
                                ArrayList ar = new ArrayList<Resources>();
                                ar.add(nodata);
                                firstRun = true;
                                cardPanel.mStayIndex = 0;
                                cardPanel.setData(ar, screenWidth, screenHeight);
                                slidePanel.setVisibility(View.INVISIBLE);
                                likeButton.setVisibility(View.INVISIBLE);
                                dislikeButton.setVisibility(View.INVISIBLE);
                                topHintText.setVisibility(View.GONE);

                            } else {

                                // The top hint reappears only while likes remain today; at zero it
                                // stays as updateTopHint left it.
                                if (likeLimit > 0) {
                                    topHintText.setVisibility(View.VISIBLE);
                                }
                                firstRun = false;
                                LogUtil.d("list_resourcesssssssssss", "listData1=" + listData1.toString());

                                slidePanel.setVisibility(View.VISIBLE);
                                likeButton.setVisibility(View.VISIBLE);
                                dislikeButton.setVisibility(View.VISIBLE);
                                slidePanel.setVisibility(View.VISIBLE);
                                // The count starts from the list size, e.g. 10, and the swipe
                                // listener reloads when it falls to 5.
                                remainingCount = listData1.size();

                                cardPanel.mStayIndex = 0;//重新开始卡片
                                cardPanel.setData(listData1, screenWidth, screenHeight);
                            }

                        }
                        // This runs on every response, including errors; the early return above
                        // queues the same message. The dialog therefore closes 600 ms later in
                        // all cases.
                        handler.sendEmptyMessageDelayed(1, 600);
                    }
                });
    }

    @Event(value = {R.id.home_card_btn1})
    private void onLeftButtonClick(View view) {
        cardPanel.swipeByButton(0);
    }

    @Event(value = {R.id.home_card_btn2})
    private void onRightButtonClick(View view) {
        cardPanel.swipeByButton(1);
    }


    /**
     * Assigns prefsEditor, which saveCurrentDate needs, and saves today's date before comparing,
     * so the stored values are updated whatever is returned; any stored value still at the -1
     * default, as on the first run for a user, returns true.
     */
    private boolean isDateExpired() {
        prefsEditor = prefs.edit();
        Time now = new Time();
        now.setToNow();
        int year = now.year;
        int month = now.month;
        int day = now.monthDay;

        int yearstore = prefs.getInt("year", -1);
        int monthstore = prefs.getInt("year", -1);
        int daystore = prefs.getInt("month", -1);
        int minutestore = prefs.getInt("date", -1);
        saveCurrentDate();
        if (yearstore == -1 || monthstore == -1 || daystore == -1 || minutestore == -1)
            return true;
        if (monthstore < year)
            return true;
        if (daystore < month)
            return true;

        return minutestore < day;

    }

    @Event(value = {R.id.tv_tiaojian})
    private void onAgeFilterClick(View view) {
        // The picker is built and wired once, on first tap, then reset to its default selection
        // each time it is shown.
        if (agePicker == null) {
            agePicker = new OptionsPickerView<String>(SheQu_FJ_Activity.this);
            int type0 = 2;
            String option0 = "age";
            setupAgePicker(agePicker, option0, conditionText, type0);
        }
        agePicker.resetSelection();
        agePicker.show();

    }

    /**
     * Another screen can post to this tag to reload the list with the current city and saved age
     * range.
     */
    @Subscriber(tag = "TAG_REFESH_HOME")
    private void onRefreshHome(String refresh) {
        loadFujinList();
    }

    /**
     * Relies on prefsEditor having been assigned by isDateExpired; Time.month is zero-based, so
     * January is stored as 0.
     */
    private void saveCurrentDate() {
        Time now = new Time();
        now.setToNow();
        int year = now.year;
        int month = now.month;
        int day = now.monthDay;
        prefsEditor.putInt("year", year);
        prefsEditor.putInt("month", month);
        prefsEditor.putInt("date", day);
        // commit writes synchronously, so the date is on disk before the comparisons in
        // isDateExpired run.
        prefsEditor.commit();
    }

    private void updateTopHint() {
        // At zero likes left the reward time is saved to fj_zhiding, which onLayoutReady later
        // compares against the current time to hide the hint.
        if (likeLimit == 0) {
            topHintText.setVisibility(View.GONE);
            PrefsUtil.put(SheQu_FJ_Activity.this, "fj_zhiding", "" + System.currentTimeMillis());//记录时间
            ToastUtil.show(this, "已获附近置顶1天，在我的置顶服务中查看");
        } else {
            topHintText.setVisibility(View.VISIBLE);
            // The count in the text is the likes still needed, e.g. after 3 likes from 10 it reads
            // 7.
            String hint = "今日右滑喜欢" + likeLimit + "位异性,可获附近置顶1天";
            SpannableString hintSpan = new SpannableString(hint);
            topHintText.setText(hintSpan);
        }
    }

    /**
     * Uses the same age list for both wheels, the first as minimum and the second as maximum; only
     * type 2 is handled on selection, and onAgeFilterClick always passes 2.
     */
    private void setupAgePicker(OptionsPickerView pickerView, String option, TextView text, int type) {
        ArrayList<String> ages = LocationUtil.buildOptions(option, pickerView);

        pickerView.setPicker(ages, ages,
                null, false);
        pickerView.setOptionKey(option);
        pickerView.setCyclic(false, false, true);
        // Starts with the first entry selected as minimum and the second as maximum, so an
        // untouched confirm gives a range one step wide.
        pickerView.setSelectOptions(0, 1, 0);//初始选中位置、

        pickerView.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3) {
                ResourceKV temp = (ResourceKV) pickerView.getOptionData();
                List<String> list = temp.getNumlist();
                String minAge = list.get(option1);
                String maxAge = list.get(option2);
                // The unit is stripped so only the number is saved; parsing both values throws for
                // non-numeric text before anything is saved or reloaded.
                minAge = minAge.replace(temp.getUnit(), "");
                maxAge = maxAge.replace(temp.getUnit(), "");
                Integer.parseInt(minAge);
                Integer.parseInt(maxAge);

                switch (type) {
                    case 2:
                        text.setText(minAge + "-" + maxAge + temp.getUnit());
                        PrefsUtil.put(SheQu_FJ_Activity.this, "select_age3", minAge);
                        PrefsUtil.put(SheQu_FJ_Activity.this, "select_age4", maxAge);
                        loadFujinList();
                        break;
                }
            }
        });
        pickerView.setOnOptionsCancelListener(new OptionsPickerView.OnOptionsCancelListener() {
            @Override
            public void onOptionsCancel(int options1) {
                // 点击消除事件
                LogUtil.d("onOptionsCancle", "onOptionsCancle type=" + options1);
                // Only a cancel code of 1 clears the saved range and reloads; other codes just
                // close the picker.
                if (options1 == 1) {
                    PrefsUtil.put(SheQu_FJ_Activity.this, "select_age3", "");
                    PrefsUtil.put(SheQu_FJ_Activity.this, "select_age4", "");
                    loadFujinList();
                }
            }
        });

    }//设置数据选择器

    @Event(value = {R.id.tv_xhwd})
    private void onLoveMeClick(View view) {
        Intent intent = new Intent(this, Mine_LoveMeActivity.class);
        startActivity(intent);
    }//点击谁喜欢我

    @Event(value = {R.id.tv_huadong})
    private void onTopButtonClick(View view) {
        onTopHintClick();
    }

    /**
     * Same tag as showTopHeader; simple EventBus matches on both tag and parameter type, so a
     * String event hides the header and a BaoGuang list fills it.
     */
    @Subscriber(tag = "TAG_CHAOJIOUGUANG")
    private void onHeaderEmpty(String empty) {
        LogUtil.d("header", "tc 收到无数据");
        topCard.setVisibility(View.GONE);
    }

    @Subscriber(tag = "TAG_CHAOJIOUGUANG")
    private void showTopHeader(ArrayList<BaoGuang> data) {
        topCard.setVisibility(View.VISIBLE);
        // Reads only the first entry, so the posted list must hold at least one item.
        final BaoGuang ta = data.get(0);
        nickNameText.setText(ta.getNack_name());
        List<String> infoList = new ArrayList<>();
        String age = ta.getAge();
        String height = ta.getDegree();
        String distance = ta.getDistance();
        if (age != null && !age.equals(""))
            infoList.add(age + "岁");
        if (height != null && !height.equals(""))
            infoList.add(height);
        if (distance != null && !distance.equals(""))
            infoList.add(distance);
        // The list text is reshaped, e.g. [25岁, X, 3km] becomes "25岁   X   3km", since each comma
        // becomes two spaces next to the existing space; a comma inside a value is replaced too.
        if (infoList.size() > 0) {
            String span = infoList.toString();
            span = span.replace("[", "");
            span = span.replace("]", "");
            span = span.replace(",", "  ");
            infoText.setText(span);
        } else
            infoText.setText("Ta很神秘哦~");
        // The head image path from the entry is appended to the fixed host to form the full image
        // URL.
        ImageLoader.getInstance().displayImage("https://www.app-host.example" + ta.getHead_img(), headerImg);//滑动上面图片
        headerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserNavigator.openUserDetail(SheQu_FJ_Activity.this, ta.getUid());
            }
        });
        topCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserNavigator.openUserDetail(SheQu_FJ_Activity.this, ta.getUid());
            }
        });
        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showTip(SheQu_FJ_Activity.this);
            }
        });
    }

    /**
     * Registers at most one layout listener however often this tag is posted, and the listener
     * removes itself after its first pass.
     */
    @Subscriber(tag = "TAG_FUJIN")
    private void onLayoutReady(int LayoutReady) {
        if (!layoutListenerAdded) {
            layoutListenerAdded = true;
            cardBottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    cardBottomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Places the bottom layout screenWidth pixels plus Type.Dimens.dp of twice
                    // itemMarginDp from the top, e.g. 1080 plus dp(40) when itemMarginDp is 20.
                    params.setMargins(0, screenWidth + Type.Dimens.dp(itemMarginDp + itemMarginDp), 0, 0);
                    cardBottomLayout.setLayoutParams(params);
                    params = new RelativeLayout.LayoutParams(
                            Type.Dimens.dp(140), Type.Dimens.dp(90));
                    // The 140 by 90 hint box is raised by its own height, so its bottom edge meets
                    // the top of the bottom layout, with a 10 dp right margin.
                    params.setMargins(0, screenWidth + Type.Dimens.dp(itemMarginDp + itemMarginDp) - Type.Dimens.dp(90), Type.Dimens.dp(10), 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    topHintText.setLayoutParams(params);

                    // Defaults to "0", so before any reward is saved the elapsed time is the full
                    // current time and the hint is shown.
                    String fj_zhiding = PrefsUtil.get(SheQu_FJ_Activity.this, "fj_zhiding", "0").toString();
                    // The layout params above still apply when the last load was empty; only the
                    // hint visibility is left unchanged.
                    if (firstRun)
                        return;
                    if (fj_zhiding != null && !fj_zhiding.equals("")) {
                        long lasttime = Long.valueOf(fj_zhiding);
                        // The hint stays hidden while less than 18600000 ms have passed since the
                        // saved reward time, e.g. 1000000 ms after it.
                        if ((System.currentTimeMillis() - lasttime) < 18600000) {
                            topHintText.setVisibility(View.GONE);
                        } else {
                            topHintText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        topHintText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Subscriber(tag = "TAG_FUJIN_ZHIDINGT")
    private void onTopServiceClick(String empty) {
        // Opens the service screen with type "3" in its bundle.
        Bundle b = new Bundle();
        b.putString("type", "3");
        openActivity(OpenServiceActivity.class, b);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.init();
        //判断是否过期
        prefs = getSharedPreferences("" + getUser().getUid(), Context.MODE_PRIVATE);
        // A new day resets the stored like count to 10; otherwise the count left from earlier
        // today is restored, defaulting to 10.
        if (isDateExpired()) {
            prefsEditor = prefs.edit();
            prefsEditor.putInt("num", 10);
            prefsEditor.commit();
            likeLimit = 10;
        } else {
            likeLimit = prefs.getInt("num", 10);
        }
        if (likeLimit > 0)
            updateTopHint();
        else
            topHintText.setVisibility(View.GONE);
        WindowManager wm = this.getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        // Picks the card margin in dp from the screen height: 1920 or more gives 20, 961 to 1919
        // gives 10, and 960 or less gives 15, e.g. 1280 gives 10.
        if (screenHeight >= 1920)
            itemMarginDp = 20;
        else if (screenHeight < 1920 && screenHeight > 960)
            itemMarginDp = 10;
        else
            itemMarginDp = 15;

        // The panel receives the margin converted to pixels, while onLayoutReady converts the same
        // dp value through Type.Dimens.dp.
        cardPanel.setitemMarginTop(DensityUtil.dip2px(this, itemMarginDp));

        cardSwitchListener = new HomeCardSlidePanel.CardSwitchListener() {
            @Override
            public void onHeadClick(View headView, int dataIndex) {
                // Only a tap on iv_head opens the detail screen, passing the card's rid; a missing
                // card or empty rid shows a toast instead.
                List<Fujin> mData = cardPanel.getresourse();
                if (mData != null) {

                    switch (headView.getId()) {
                        case R.id.iv_head:
                            Resources fj = mData.get(dataIndex);
                            if (fj != null) {
                                String rid = fj.getRid();
                                if (rid != null && !rid.equals("")) {
                                    Intent intent = new Intent(SheQu_FJ_Activity.this, DetailsUserActivity.class);
                                    intent.putExtra("rid", rid);
                                    startActivity(intent);
                                    return;
                                }
                            }
                            ToastUtil.show(SheQu_FJ_Activity.this, "未获取到用户数据");
                            //点击头像;
                            break;
                        default:
                            break;
                    }

                }
            }

            @Override
            public void onCardShown(int index) {
                // Keeps the uid of the card most recently shown.
                lastUid = cardPanel.getdata().get(index).getUid();
            }

            @Override
            public void onCardSwiped(int dataIndex, int type) {

                // Type 0 sends a not-recommend record and type 1 a like; a like also uses up one
                // of today's counted likes and saves the new count at once so it survives a
                // restart.
                Fujin fj = cardPanel.getresourse().get(dataIndex);
                switch (type) {
                    case 0:
                        //不喜欢
                        addCollection(fj, 2);
                        break;
                    case 1:
                        //喜欢
                        addCollection(fj, 1);
                        // Stops at zero, so updateTopHint saves the reward time and toasts only on
                        // the like that takes the count from 1 to 0.
                        if (likeLimit > 0) {
                            likeLimit -= 1;
                            prefsEditor = prefs.edit();
                            prefsEditor.putInt("num", likeLimit);
                            prefsEditor.commit();
                            updateTopHint();
                        }

                        break;
                }
                --remainingCount;
                // Acts only when the count lands exactly on 5, e.g. after the fifth swipe of a
                // 10-card page; a list of 5 or fewer cards never reaches this check.
                if (remainingCount == 5) {
                    if (hasMore) {
                        // The 1 s delay lets the swipe finish before loadFujinList resets the
                        // panel to index 0.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadFujinList();
                            }
                        }, 1000);
                    } else {
                        slidePanel.setVisibility(View.INVISIBLE);
                        likeButton.setVisibility(View.INVISIBLE);
                        dislikeButton.setVisibility(View.INVISIBLE);
                        topHintText.setVisibility(View.GONE);
                    }
                }
            }
        };
        cardPanel.setCardSwitchListener(cardSwitchListener);
        //根据是否有位置选择数据
        BDLocation loc = CommParam.getInstance().getLocation();
        // A located city loads at once with a loading dialog; otherwise the hint is shown and a
        // tap loads the city from the user's profile, without a dialog.
        if (loc != null && loc.getCity() != null && !loc.getCity().equals("")) {
            locationHintLayout.setVisibility(View.GONE);
            city = loc.getCity();
            loadingDialog = DialogUtil.createLoadingDialog(this, null, false);
            loadFujinList();
        } else {
            locationHintLayout.setVisibility(View.VISIBLE);
            locationHintText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String locationcity = getUser().getResources().getCity();
                    city = locationcity;
                    locationHintLayout.setVisibility(View.GONE);
                    loadFujinList();
                }
            });
        }
        // The guide dialog appears while the "guide" preference is still empty.
        if (PrefsUtil.get(this, "guide", "").toString().equals("")) {
            DialogUtil.showGuide(this);
        }
        EventBus.getDefault().post("0", "TAG_CHAOJIOUGUANGCHANGE");
    }
}
