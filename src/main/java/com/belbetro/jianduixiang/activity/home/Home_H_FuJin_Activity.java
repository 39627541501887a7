/*
 * Shows a swipeable stack of nearby users of the opposite sex, loaded from a list endpoint
 * filtered by city and an age range. Location events and the age filter dialog trigger
 * loadFujinList, which fills the shared fujinList that both the card adapter and the swipe
 * callback hold. Each swipe or button event calls addCollection, and once the stack is empty its
 * reply reloads the list. Location events only cause a load while onResume has marked this page as
 * the current one in AppState.
 */
package com.belbetro.jianduixiang.activity.home;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_LoveMeActivity;
import com.belbetro.jianduixiang.adapter.FindLove_CardAdapter;
import com.belbetro.jianduixiang.entity.Collection;
import com.belbetro.jianduixiang.entity.Fujin;
import com.belbetro.jianduixiang.entity.New_SaiXuan;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.GiftSelectListener;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserInfoHelper;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.MRecyclerView;
import com.belbetro.jianduixiang.view.fujin.CardLayoutManager;
import com.belbetro.jianduixiang.view.fujin.ItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Views are injected from this layout, so they are usable only after super.onCreate has run.
 */
@ContentView(R.layout.home_fragment_fujin)
public class Home_H_FuJin_Activity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView titleText2;

    @ViewInject(R.id.cl_xihuan)
    private View likeLayout;
    @ViewInject(R.id.tv_hongdian)
    private View redDotView;
    @ViewInject(R.id.tv_num)
    private TextView numText;
    @ViewInject(R.id.tv_content)
    private TextView contentText;
    @ViewInject(R.id.tv_time)
    private TextView timeText;

    @ViewInject(R.id.recyclerview)
    public MRecyclerView recyclerView;
    @ViewInject(R.id.ll_dwsb)
    public View emptyView;
    @ViewInject(R.id.toolbar)
    public View toolbar;
    /**
     * Both of these are built in onCreate over the same fujinList instance, so any change to the
     * list must be followed by a cardAdapter notify call.
     */
    FindLove_CardAdapter cardAdapter;
    ItemTouchHelperCallback itemTouchCallback;

    /**
     * Holds the cards in adapter order. Server results are reversed before insertion, so the
     * server's first entry ends up last here.
     */
    ArrayList<Fujin> fujinList = new ArrayList<>();
    public UserInfo userInfo2 = null;

    /**
     * Stays empty and is sent as an empty city until a location success event stores a value.
     */
    String city = "";
    @Subscriber(tag = "TAG_FUJIN_ANNIU")
    private void onFujinButtonEvent(final String str) {
        // A value of "1" swipes left, which addCollection sends as type 2. Any other value swipes
        // right (type 1), but only when the user has a custom avatar; otherwise nothing happens.
        if (str.equals("1")) {
            itemTouchCallback.startAutoSwipe(recyclerView, ItemTouchHelper.LEFT);
        } else {
            if (UserInfoHelper.hasCustomAvatar(activity)) {
                itemTouchCallback.startAutoSwipe(recyclerView, ItemTouchHelper.RIGHT);
            }
        }
    }

    //城市加载失败
    @Subscriber(tag = "TAG_LOCATION_FAILED")
    private void onLocationFailed(String test) {
        // Location events are ignored unless onResume has recorded this activity as the current
        // one.
        if (AppState.currentActivityName.equals(getLocalClassName())){//如果是在当前页面的情况下
            loadFujinList("定位失败");
        }
    }
    @Event(R.id.cl_xihuan)
    private void onLoveMeClick(View view) { //喜欢我的
        openActivity(Mine_LoveMeActivity.class);
    }

    //点赞
    private void addCollection(Fujin bundle, int type) {
        if (bundle != null) {
            RequestParams requestParams = new RequestParams();
            // The type is 2 for a left swipe and 1 for a right swipe, as mapped in the onCreate
            // listener.
            requestParams.add("rid", bundle.getRid());
            requestParams.add("type", "" + type);
            requestParams.add("ucode", getUcode2());

            new HttpRequest(activity, "https://api.example/api.php/Resources/collection_add", requestParams, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    // On a failed request isAnimating is cleared. On success with an empty list,
                    // the flag is cleared later by the loadFujinList reply instead of here.
                    if (msg.what == 0) {
                        // fujinList is checked only after the server replies. By then the swiped
                        // card has already been taken out of the shared list.
                        if (fujinList.size() == 0) {//列表已空，重新加载
                            loadFujinList("加载");
                        } else {
                            itemTouchCallback.isAnimating = false;
                        }
                    } else {
                        itemTouchCallback.isAnimating = false;
                    }
                }
            });
        }
    }

    /**
     * weizhi picks the merge mode. The location and age-filter values replace the whole list; any
     * other value, such as "加载", merges new cards in.
     */
    private void loadFujinList(final String weizhi) {
        LogUtil.logDebug("c_num", "weizhi=" + weizhi);
        RequestParams requestParams = new RequestParams();
        requestParams.put("ucode", getUcode2());
        requestParams.put("page", "1");
        requestParams.put("order", "distance");
        requestParams.put("city", city);
        // The request asks for the opposite sex: "男" sends "女", and any other non-empty value
        // sends "男".
        String sex = getUserInfo().getResources().getSex();
        LogUtil.logDebug("c_num", "sex=" + sex);
        if (sex != null && !sex.equals("")) {
            if (sex.equals("男")) { //如果需要看异性的，
                requestParams.put("sex", "女");
            } else {
                requestParams.put("sex", "男");
            }
        } else {
            ToastUtils.show(activity, "未获取到您的性别信息，请稍后再试!");
            exitWithAnimation();
        }
        // age_elt carries the upper bound (maxAge) and age_egt the lower bound (minAge).
        requestParams.put("age_elt", "" + maxAge);
        requestParams.put("age_egt", "" + minAge);
        new HttpRequest(activity, "https://api.example/api.php/Resources/list_resources", requestParams, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Cleared on every reply, failed or not, so swiping is unblocked even when no
                // cards arrive.
                itemTouchCallback.isAnimating = false;
                if (msg.what == 0) {
                    Bundle bundle = msg.getData();
                    String collectionStr = bundle.getString("collection");
                    Collection aDLike = new Gson().fromJson(collectionStr, new TypeToken<Collection>() {
                    }.getType());
                    userInfo2 = getUserInfo();
                    int c_num = userInfo2.getCollection_count();
                    LogUtil.logDebug("c_num", "c_num=" + c_num);
                    int lovemenum = (int) SpUtils.get(activity, "lovemenum", 0);
                    LogUtil.logDebug("c_num", "lovemenum=" + lovemenum);
                    // The red dot shows only when the collection count is non-zero and differs
                    // from the stored "lovemenum". For example, a count of 5 with 3 stored shows
                    // it, and 5 with 5 stored hides it.
                    if (c_num == 0) {
                        redDotView.setVisibility(View.INVISIBLE);
                    } else {
                        if (c_num == lovemenum) {
                            redDotView.setVisibility(View.INVISIBLE);
                        } else {
                            redDotView.setVisibility(View.VISIBLE);
                        }
                    }
                    // A missing collection object is replaced by one with an empty count, so the
                    // check below takes the zero branch instead of failing.
                    if (aDLike == null) {
                        aDLike = new Collection();
                        aDLike.setCount("");
                    }
                    String count = aDLike.getCount();//点赞人数
                    if (count.equals("") || count.equals("0")) {
                        numText.setText("0" + "人喜欢了你"); //numText
                        contentText.setText("暂未收到喜欢哦～");//contentText
                    } else {
                        numText.setText(count + "人喜欢了你");
                        contentText.setText("[" + aDLike.getName() + "] 刚喜欢了你");
                    }
                    timeText.setText("" + aDLike.getTime());
                    if (!likeLayout.isShown()) {
                        likeLayout.setVisibility(View.VISIBLE);
                    }
                    //附近的人
                    String dataStr = bundle.getString("data");
                    // When the data string is null or empty, the list and the empty view are left
                    // as they were.
                    if ((dataStr != null) && !dataStr.equals("")) {
                        ArrayList<Fujin> temp = new Gson().fromJson(dataStr, new TypeToken<List<Fujin>>() {
                        }.getType());
                        LogUtil.logDebug("jiekoufanhui", "新元数据：" + temp.toString());
                        switch (weizhi) {
                            case "定位成功":
                            case "定位失败":
                            case "年龄筛选": //最后移到第一了
                                // Replace mode. For example, a reply of [A,B,C] becomes a list of
                                // exactly [C,B,A].
                                fujinList.clear();
                                Collections.reverse(temp);
                                fujinList.addAll(temp);
                                cardAdapter.notifyDataSetChanged();
                                break;
                            default:
                                // Merge mode keeps only new cards. For example, a reply of [A,B,C]
                                // where B is already held gives [A,C], which is reversed to [C,A]
                                // and inserted at index 0, ahead of the cards still in the stack.
                                ArrayList<Fujin> list = new ArrayList<>();
                                if (temp.size() > 0) {
                                    list.addAll(temp);
                                    if (fujinList.size() > 0) { //如果已经加载滑动中一批数据
                                        for (Fujin item : temp) {
                                            for (Fujin item1 : fujinList) {
                                                if (item.getRid().equals(item1.getRid())) {
                                                    // remove(Object) takes out the first element equal
                                                    // to item. Since list was copied from temp, the same
                                                    // object is found.
                                                    list.remove(item); //只要发现已经存在fujinlis里了，那么就把他删掉
                                                }
                                            }
                                        }
                                    }
                                }
                                Collections.reverse(list);
                                fujinList.addAll(0, list); //插入到0处
                                cardAdapter.notifyDataSetChanged();
                                break;
                        }
                        // The empty view is updated only on this path, after a non-empty data
                        // string has been merged.
                        if (fujinList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    @Event(R.id.ll_back)
    private void onBackClick(View view) {
        exitWithAnimation();
    }

    /**
     * Clicking the empty view is bound but does nothing.
     */
    @Event(R.id.ll_dwsb)
    private void onEmptyClick(View view) {
    }


    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // Code 5 is the request code passed with the location permissions at the end of onCreate.
        if (requestCode == 5) {
            AppHelper.restartLocationService(this);
        }
    }

    @Event(R.id.ll_filter)
    private void onFilterClick(View view) {
        // The dialog is pre-filled with the current age range. A result replaces that range, and
        // the reload then replaces the whole list.
        New_SaiXuan sx = new New_SaiXuan();
        sx.setAge_egt(minAge);
        sx.setAge_elt(maxAge);
        apiClient.showSexFilterDialog(this, "附近的人", sx, new SingleCallback<New_SaiXuan>() {
            @Override
            public void onResult(New_SaiXuan bean) {
                minAge = bean.getAge_egt();
                maxAge = bean.getAge_elt();
                loadFujinList("年龄筛选");
            }
        });
    }

    //城市定位成功，城市加载成功
    @Subscriber(tag = "TAG_LOCATION_SUCCESS")
    private void onLocationSuccess(String city) {
        // The city is stored even when this page is not current, so later loads, such as the
        // reload after the stack empties, use it.
        this.city = city;
        if (AppState.currentActivityName.equals(getLocalClassName())) {//如果是在当前页面的情况下
            loadFujinList("定位成功");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        titleText2.setText("附近的人");
        setLightStatusBar(true);
        applyStatusBarPadding(toolbar, 1);
        // The no-resource view is made visible before any load; nothing else in this class changes
        // it.
        findViewById(R.id.ll_noresource).setVisibility(View.VISIBLE);

        AppState.showEmptyState(this, null, "附近");

        // The age range starts from the user's saved preferences and is then changed only by the
        // filter dialog.
        minAge = getUserInfo().getAge_min();
        maxAge = getUserInfo().getAge_max();

        recyclerView.setLayoutManager(new CardLayoutManager());
        cardAdapter = new FindLove_CardAdapter(this, fujinList);
        recyclerView.setAdapter(cardAdapter);
        // The swipe callback takes the item list and adapter so it can remove the swiped card
        // itself. It then reports the card and direction: LEFT maps to type 2, and any other
        // direction to type 1.
        itemTouchCallback = new ItemTouchHelperCallback(this, fujinList, cardAdapter, screenWidth, new GiftSelectListener<Fujin, Integer>() {
            @Override
            public void accept(Fujin bundle, Integer integer) {
                addCollection(bundle, integer == ItemTouchHelper.LEFT ? 2 : 1);
            }
        });

        //绑定拖拽事件
        new ItemTouchHelper(itemTouchCallback).attachToRecyclerView(recyclerView);
        // The permission request comes last, after the adapter and swipe callback exist, because a
        // grant restarts location and the resulting load uses both.
        requestPermissionsWithRationale(AppState.locationPermissions, 5);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This sets the name the location subscribers compare against. Until this runs, location
        // events skip the load.
        AppState.currentActivityName = getLocalClassName();
    }

}
