/*
 * Shows a pull-to-refresh, paged list of user cards fetched from the server's resource-list
 * endpoint, with a header row of four category buttons at the top and a footer row that can turn
 * into an empty-state panel. The first fetch waits for two EventBus signals, a location outcome
 * and a socket bind; whichever arrives second starts it, and requestSent keeps that start to one.
 * loadResources builds the request from shared AppState filters, parses the JSON reply into
 * TC_Item3 cards, and rebuilds or extends the items list inside a runnable posted to mainHandler.
 * The adapter renders that list through itemListener. Other subscribers refresh the list, update a
 * city label or patch one card's like flag.
 */
package com.belbetro.jianduixiang.activity.home;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseFragment;
import com.belbetro.jianduixiang.adapter.base.BaseRecyclerAdapter;
import com.belbetro.jianduixiang.adapter.base.BaseViewHolder;
import com.belbetro.jianduixiang.adapter.base.ViewItem;
import com.belbetro.jianduixiang.adapter.base.ItemBinder;
import com.belbetro.jianduixiang.adapter.base.modeview.TC_Item1;
import com.belbetro.jianduixiang.adapter.base.modeview.TC_Item3;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.entity.Lable2;
import com.belbetro.jianduixiang.entity.New_SaiXuan;
import com.belbetro.jianduixiang.entity.Resources;
import com.belbetro.jianduixiang.entity.UserDetailsBean;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.TextUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.LineBreakLayout_Lable2;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * xUtils inflates the layout and injects the views from the ContentView and ViewInject
 * annotations; methods marked Event are click handlers and methods marked Subscriber are EventBus
 * handlers keyed by tag.
 */
@ContentView(R.layout.fragment_home)
public class Home_TCFragment extends BaseFragment {
    @ViewInject(R.id.recyclerview_nearby)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Overlay shown at startup when location cannot be used and the stored jdx_quanxian_dingwei
     * flag is not "1"; a location success always hides it.
     */
    @ViewInject(R.id.ll_mengban)
    private View maskCover;


    /**
     * Created in onViewCreated over items, so each change to items has to be paired with the
     * matching notify call on this adapter.
     */
    private BaseRecyclerAdapter baseAdapter;
    /**
     * Set while a request is in flight and cleared on every response, success or not;
     * loadResources ignores calls made while it is set.
     */
    boolean isLoading;
    /**
     * Opposite sex from DialogHelper, re-read on each load; "女" picks the female header images,
     * and the value is also sent as the sex filter.
     */
    String sex = "";
    /**
     * Backing list for the adapter: after a first-page load, index 0 is the TC_Item1 header, then
     * come the TC_Item3 cards, and footInfo is last.
     */
    ArrayList<ViewItem> items = new ArrayList<ViewItem>();
    /**
     * Card count of the latest response; only the empty-page check reads it.
     */
    int pageSize2 = 10;
    /**
     * 0 until a location outcome is known, 1 located, 2 location failed, 3 location unusable at
     * startup; any non-zero value lets a socket bind start the first load.
     */
    int locationStatus = 0;
    /**
     * Becomes true on the first socket bind event and is never reset.
     */
    boolean socketBound = false;
    /**
     * Set by whichever location or socket handler starts the first load, so that load runs once;
     * later loads come from refresh events and the list itself.
     */
    boolean requestSent = false;

    /**
     * Binds rows by view-item type: 1 is the header of four category buttons, 3 is a user card and
     * 9 is the row that can become the empty-state panel; other types are left untouched.
     */
    ItemBinder itemListener = new ItemBinder() {
        // The four handlers map the header images, in order, to openCategory's codes 1 to 4.
        private void onCategoryOne(View v) {
            openCategory(1);
        }

        private void onCategoryTwo(View v) {
            openCategory(2);
        }

        private void onCategoryThree(View v) {
            openCategory(3);
        }

        private void onCategoryFour(View v) {
            openCategory(4);
        }

        @Override
        public void bind(BaseViewHolder holder, ViewItem data, int position) {
            switch (data.gettype()) {
                case 1:
                    //头部跳转按钮
                    TC_Item1 lableData = (TC_Item1) data.getdata();
                    ImageView iv_title1 = (ImageView) holder.getView(R.id.header_bg1);
                    ImageView iv_title2 = (ImageView) holder.getView(R.id.header_bg2);
                    ImageView iv_title3 = (ImageView) holder.getView(R.id.header_bg3);
                    ImageView iv_title4 = (ImageView) holder.getView(R.id.header_bg4);
                    /**展示图片*/
                    GlideImageLoader.getInstance().loadResourceImage(activity, sex.equals("女") ? R.mipmap.home_btn_choiceness_female : R.mipmap.home_btn_choiceness_male, iv_title1);
                    GlideImageLoader.getInstance().loadResourceImage(activity, sex.equals("女") ? R.mipmap.home_btn_nearby_female : R.mipmap.home_btn_nearby_male, iv_title2);
                    GlideImageLoader.getInstance().loadResourceImage(activity, sex.equals("女") ? R.mipmap.home_btn_new_female : R.mipmap.home_btn_new_male, iv_title3);
                    GlideImageLoader.getInstance().loadResourceImage(activity, sex.equals("女") ? R.mipmap.home_btn_authentication_female : R.mipmap.home_btn_authentication_male, iv_title4);
                    LinearLayout ll_title1 = (LinearLayout) holder.getView(R.id.ll_header_bg1);
                    LinearLayout ll_title2 = (LinearLayout) holder.getView(R.id.ll_header_bg2);

                    // Each header image takes half the width left after 40dp; a 1080px screen at
                    // density 3 gives (1080 - 120) / 2 = 480.
                    int imgWeight = (screenWidth - dpToPx(40)) / 2;

                    // The row height keeps a 256:696 height-to-width ratio using integer division,
                    // so 480 gives 122880 / 696 = 176px; both header rows get that height.
                    int height = imgWeight * 256 / 696;
                    ll_title1.getLayoutParams().height = height;
                    ll_title2.getLayoutParams().height = height;

                    /**设置点击事件*/
                    iv_title1.setOnClickListener(v -> onCategoryOne(v));
                    iv_title2.setOnClickListener(v -> onCategoryTwo(v));
                    iv_title3.setOnClickListener(v -> onCategoryThree(v));
                    iv_title4.setOnClickListener(v -> onCategoryFour(v));

                    break;
                // Card row: fills the detail line, badges, like and chat buttons, labels or
                // recommendation, and avatar from the TC_Item3 at this position.
                case 3:
                    TC_Item3 lableData3 = (TC_Item3) data.getdata();

                    ConstraintLayout ll = (ConstraintLayout) holder.getView(R.id.shouye_item);
                    ImageView iv_head = (ImageView) holder.getView(R.id.shouye_image);
                    TextView tv_top = (TextView) holder.getView(R.id.shouye_zhiding);
                    TextView tv_name = (EmojiconTextView) holder.getView(R.id.shouye_name);
                    ImageView iv_shiming = (ImageView) holder.getView(R.id.shouye_shiming);
                    ImageView iv_shipin = (ImageView) holder.getView(R.id.shouye_shipin);
                    TextView tv_detial = (TextView) holder.getView(R.id.shouye_detial);
                    TextView tv_xuanyan = (TextView) holder.getView(R.id.shouye_xuanyan);
                    LineBreakLayout_Lable2 lineBreakLayout_lable2 = (LineBreakLayout_Lable2) holder.getView(R.id.shouye_biaoqian);

                    /**资料拼接*/
                    ArrayList<String> list_detail = new ArrayList<>();
                    // Detail parts are collected through the ToastUtils helpers in order: age with
                    // the 岁 suffix, degree text, then city.
                    ToastUtils.addWithSuffix(list_detail, lableData3.getAge(), "岁");

                    // The degree code is looked up in the "degree" option list to get its display
                    // text, and a trailing space is appended before the text is added.
                    ToastUtils.addItem(list_detail, AppHelper.getOptionValue(AppHelper.getOptionList("degree"), lableData3.getDegree()) + " ");
                    ToastUtils.addItem(list_detail, lableData3.getCity());
                    String distance = lableData3.getDistance();
                    // The parts are joined with "·", and distance follows after one space unless
                    // it is null, empty or a single space.
                    String detail = ToastUtils.join(list_detail, "·") + ((distance == null || distance.equals("") || distance.equals(" ")) ? "" : " " + distance);
                    tv_detial.setText(detail);

                    tv_name.setText(lableData3.getNack_name());
                    tv_detial.setSelected(true);
                    // Each badge is set both ways on every bind because rows are recycled:
                    // card_car "1" shows iv_shipin, examine "2" shows iv_shiming, and a non-null
                    // is_zhiding of "1" shows tv_top.
                    if (lableData3.getCard_car().equals("1")) {
                        iv_shipin.setVisibility(View.VISIBLE);
                    } else {
                        iv_shipin.setVisibility(View.GONE);
                    }
                    if (lableData3.getExamine().equals("2")) {
                        iv_shiming.setVisibility(View.VISIBLE);
                    } else {
                        iv_shiming.setVisibility(View.GONE);
                    }
                    if (lableData3.getIs_zhiding() != null && lableData3.getIs_zhiding().equals("1")) {
                        tv_top.setVisibility(View.VISIBLE);
                    } else {
                        tv_top.setVisibility(View.GONE);
                    }
                    // Tapping the top tag opens the VIP page with the argument "4".
                    tv_top.setOnClickListener(v -> {
                        UserResourceHelper.openVipPage(activity, "4");
                    });
                    ImageView iv_dianzan = (ImageView) holder.getView(R.id.shouye_dianzan);
                    ImageView iv_liaotian = (ImageView) holder.getView(R.id.shouye_liaotian);
                    // A null is_like shows the liked icon, and the click handler below treats it
                    // the same way.
                    if (lableData3.getIs_like() == null || lableData3.getIs_like().equals("1")) {
                        iv_dianzan.setImageResource(R.mipmap.home_icon_like_pre);
                    } else {
                        iv_dianzan.setImageResource(R.mipmap.home_icon_like_defalt);
                    }
                    // A tap only calls the collection API; the icon changes only when the row is
                    // rebound, for example after fresh_collect updates is_like.
                    iv_dianzan.setOnClickListener((v -> {
                        if (lableData3.getIs_like() == null || lableData3.getIs_like().equals("1")) {
                            UserApi.removeCollection(activity, lableData3.getRid());
                        } else {
                            // Adding sends a UserDetailsBean that carries only the rid and default
                            // image.
                            UserDetailsBean data_bean = new UserDetailsBean();
                            data_bean.setRid(lableData3.getRid());
                            data_bean.setDefault_img(lableData3.getDefault_img());
                            UserApi.addCollection(activity, data_bean);
                        }
                    }));
                    // Chat goes through checkChatPermission with a ChatMessage holding the target
                    // user's uid, avatar and nickname.
                    iv_liaotian.setOnClickListener((v -> {
                        ChatMessage chatMessage = new ChatMessage();
                        chatMessage.setTo_uid(lableData3.getUid());
                        chatMessage.setTouid_logo(lableData3.getDefault_img());
                        chatMessage.setTouid_name(lableData3.getNack_name());

                        UserApi.checkChatPermission(activity, chatMessage, true, null);
                    }));

                    // Labels and recommendation exclude each other: a non-empty label list hides
                    // the recommendation text.
                    ArrayList<Lable2> label_v1 = lableData3.getLabel_v1();
                    if (label_v1 != null && label_v1.size() > 0) {
                        lineBreakLayout_lable2.setLables_shouye(label_v1);
                        lineBreakLayout_lable2.setVisibility(View.VISIBLE);
                        tv_xuanyan.setVisibility(View.GONE);
                    } else {
                        lineBreakLayout_lable2.setVisibility(View.GONE);
                        tv_xuanyan.setVisibility(View.VISIBLE);
                        // The recommendation is shown only when no labels exist; an empty one
                        // clears the view's previous text, since views are recycled.
                        String recommendation = TextUtil.nullToEmptyTrim(lableData3.getRecommendation());
                        if (!recommendation.equals("")) {
                            tv_xuanyan.setText(recommendation);
                        } else {
                            tv_xuanyan.setText("");
                        }
                    }

                    // The avatar URL is the server host placed before the default_img path, and it
                    // loads with a placeholder.
                    GlideImageLoader.getInstance().loadImageWithPlaceholder(activity, "https://app.example" + lableData3.getDefault_img(), iv_head);
                    /**
                     * 点击事件打开资源详情页
                     * */
                    ll.setOnClickListener((v) -> {
                        Resources resources = (Resources) items.get(position);
                        UserResourceHelper.openUserDetails(activity, resources.getRid());
                    });
                    break;
                // With exactly two items on page 1 (the header plus this row after an empty first
                // page), the row stretches to fill the screen and shows the empty-state panel;
                // otherwise it is a 40dp strip.
                case 9:
                    RelativeLayout ll_item = (RelativeLayout) holder.getView(R.id.ll_item);
                    LinearLayout ll_noresource = (LinearLayout) holder.getView(R.id.ll_noresource);
                    if (items.size() == 2 && pageNumber == 1) {
                        // While this flag is set, an empty response returns early in
                        // loadResources, so the panel stays up without a rebuild.
                        showEmptyState = true;
                        //获取状态栏高度
                        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                        // The status bar height falls back to 60px when the system dimension is
                        // missing or reads below 1.
                        int statusHeight = 60;
                        if (resourceId > 0) {
                            statusHeight = getResources().getDimensionPixelSize(resourceId);
                        }
                        if (statusHeight < 1) {
                            statusHeight = 60;
                        }
                        int navHeight = statusHeight;


                        //剩余高度=屏幕高度-状态栏高度-顶部区域高度
                        int surpus_height = screenHeight - navHeight - dpToPx(216);
                        // Fills the height left below the status bar and 216dp of top area; for
                        // example 2340 - 60 - 648 = 1632px at density 3. Width -1 is MATCH_PARENT.
                        ll_item.setLayoutParams(new LinearLayout.LayoutParams(-1, surpus_height));

                        AppState.showEmptyState(null, ll_noresource, "同城列表");
                        ll_item.setVisibility(View.VISIBLE);
                        ll_noresource.setVisibility(View.VISIBLE);
                    } else {
                        showEmptyState = false;
                        ll_item.setLayoutParams(new LinearLayout.LayoutParams(-1, dpToPx(40)));
                        ll_noresource.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
    /**
     * Set by the footer bind when the first page is empty, and cleared when a page of 10 arrives
     * or the footer binds normally.
     */
    boolean showEmptyState = false;

    /**
     * Updates the city label through pageHelper only while this fragment's activity is the current
     * one and pageHelper has been created in onViewCreated.
     */
    @Subscriber(tag = "TAG_CITY_SELECT")
    private void cityselect(String city) {
        if (AppState.currentActivity.equals(activity.getLocalClassName())) {
            if (pageHelper != null) {
                pageHelper.setCityText(city);
            }
        }

    }

    @Subscriber(tag = "TAG_LOCATION_FAILED")
    private void location_failed(String city) {
        LogUtil.logDebug("locations", "定位失败");
        // Failure still counts as a location outcome, so a bound socket can start the first load
        // below.
        locationStatus = 2;
        if (AppState.currentActivity.equals(activity.getLocalClassName())) {
            EventBus.getDefault().post("", "tag_home_complete");
        }
        // On failure the mask hides only if the stored flag is "1"; the success handler hides it
        // in every case.
        String jdx_quanxian_dingwei = SpUtils.get(activity, "jdx_quanxian_dingwei", "0").toString();
        if (jdx_quanxian_dingwei.equals("1")) {
            maskCover.setVisibility(View.GONE);
        }
        // Starts the first load only if the socket is already bound; otherwise socket_bien_success
        // starts it once the bind arrives.
        if (!requestSent && socketBound) {
            requestSent = true;

            LogUtil.logDebug("locations", "定位失败连接");
            loadResources(0);
        }
    }

    @Subscriber(tag = "TAG_LOCATION_SUCCESS")
    private void location_success(String city) {
        LogUtil.logDebug("locations", "定位成功");
        locationStatus = 1;
        // The located city becomes the shared city filter for the next request.
        AppState.city = city;
        maskCover.setVisibility(View.GONE);
        // Like the failure path, success starts the load once the socket is bound; otherwise
        // the socket-bind handler starts it later.
        //刷新数据
        if (!requestSent && socketBound) {
            requestSent = true;
            LogUtil.logDebug("locations", "定位成功连接");
            loadResources(0);
        }
    }

    /**
     * Marks the socket bound and starts the first load if a location outcome (success, failure or
     * unusable at startup) is already known and no load has been started.
     */
    @Subscriber(tag = "TAG_SOCKET_BIND_SUCCESS")
    private void socket_bien_success(String city) {
        LogUtil.logDebug("locations", "第一次socket绑定成功");
        socketBound = true;
        if (!requestSent && locationStatus != 0) {
            requestSent = true;
            LogUtil.logDebug("locations", "socket绑定成功连接");
            loadResources(0);
        }

        // socket绑定成功，加载数据
    }

    /**
     * The posted integer is ignored; every refresh reloads from page 1.
     */
    @Subscriber(tag = "TAG_REFRESH_SHOUYE")
    private void refresh_shouye(int test) {
        loadResources(1);
    }

    /**
     * Page 2 fetches the next page; any other value, such as 0 from the startup handlers or 1 from
     * refresh, resets to page 1. Calls made while a request is in flight are dropped.
     */
    private void loadResources(int page) {
        if (!isLoading) {
            isLoading = true;
            if (page == 2) {
                pageNumber++;
            } else {
                pageNumber = 1;
            }
            // Sex is re-read before every request, so a change reaches both the filter and the
            // header images.
            sex = DialogHelper.getOppositeSex(activity);
            RequestParams map = new RequestParams();
            // Filters come from shared AppState: age_elt takes the maximum age and age_egt the
            // minimum, and order is always "new".
            map.put("ucode", getUcode());
            map.put("page", "" + pageNumber);
            map.put("order", "new");
            map.put("city", AppState.city);
            map.put("sex", "" + sex);
            map.put("age_elt", "" + AppState.ageMax);
            map.put("age_egt", "" + AppState.ageMin);
            new HttpRequest(activity, "https://app.example/api.php/Resources/list_resources",
                    map, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    // Loading is cleared and the spinner stopped before the result is checked, so
                    // a failed request (what != 0) leaves the list unchanged but still allows a
                    // retry.
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    if (msg.what == 0) {
                        final String newsObject = msg.getData().getString("data");
                        Gson gson = new Gson();
                        ArrayList<TC_Item3> list = (ArrayList<TC_Item3>) gson.fromJson(newsObject,
                                new TypeToken<List<TC_Item3>>() {
                                }.getType());

                        // An empty page while the empty panel is showing returns here, which skips
                        // both the list rebuild and the tag_home_complete post.
                        pageSize2 = list.size();
                        if (pageSize2 == 0 && showEmptyState) {
                            return;
                        }
                        // items is changed only inside this runnable, together with the matching
                        // adapter notifications.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A first page replaces everything and puts the TC_Item1 header
                                // back at index 0.
                                if (pageNumber == 1) {
                                    items.clear();
                                    items.add(new TC_Item1());
                                }
                                // The footer is taken out before appending, so it ends up last
                                // again.
                                if (items.contains(footInfo)) {
                                    items.remove(footInfo);
                                }

                                int oldSize = items.size();

                                // A page of exactly 10 is taken to mean more may follow, so the
                                // footer shows the loading text; a shorter page blanks it.
                                if (list.size() == 10) {
                                    showEmptyState = false;
                                    footInfo.setText("加载中……");
                                } else {
                                    footInfo.setText("");
                                }
                                items.addAll(list);

                                items.add(footInfo);

                                // Page 1 redraws all rows and jumps to the top; later pages report
                                // only the new range.
                                if (pageNumber == 1) {
                                    baseAdapter.notifyDataSetChanged();
                                    //必须加上这句话
                                    recyclerView.scrollToPosition(0);
                                } else {
                                    //原来的位置修改
                                    baseAdapter.notifyItemRangeInserted(oldSize, list.size());
                                    // Example: with a header and 10 cards, oldSize is 11 after the
                                    // footer is removed. The 10 new cards are reported as inserted
                                    // at 11 to 20, and the footer, which the adapter last saw at
                                    // 11 and which now sits at 21, is marked changed so its text
                                    // refreshes.
                                    baseAdapter.notifyItemChanged(items.size() - 1);
                                }
                            }
                        });
                        // Posted after each successful response that is not skipped, possibly
                        // before the runnable above has run.
                        EventBus.getDefault().post("", "tag_home_complete");
                    }
                }
            });
        }
    }

    @Event(R.id.ll_sign_in)
    private void sign_in(View v) {
        // 签到
        startActivityPushLeft(Home_QianDaoActivity.class);
    }

    /**
     * Request code 1 routes a grant to onPermissionGranted, which restarts the location service.
     */
    @Event(R.id.tv_locate)
    private void locate(View v) {
        // 点击授权定位、重新定位
        requestPermissionsWithRationale(AppState.locationPermissions, 1);
    }

    /**
     * Opens the filter dialog seeded with the current city and age range; the result is written
     * back to AppState, and a refresh then reloads page 1 with it.
     */
    @Event(R.id.ll_select)
    private void select(View v) {
        New_SaiXuan data = new New_SaiXuan();
        data.setCity(AppState.city);
        data.setAge_egt(AppState.ageMin);
        data.setAge_elt(AppState.ageMax);
        pageHelper.showSexFilterDialog(activity, "首页", data, new SingleCallback<New_SaiXuan>() {
            @Override
            public void onResult(New_SaiXuan aa) {
                AppState.ageMin = aa.getAge_egt();
                AppState.ageMax = aa.getAge_elt();
                AppState.city = aa.getCity();
                // refresh_shouye ignores the 2 sent here and always loads page 1.
                EventBus.getDefault().post(2, "TAG_REFRESH_SHOUYE");
            }
        });
    }

    /**
     * API 28 and above asks LocationManager directly; older versions read the secure LOCATION_MODE
     * setting and treat a missing value as off.
     */
    private boolean isLocationServiceOn(Context context) {
        boolean isOpened;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            isOpened = locationManager != null && locationManager.isLocationEnabled();
        } else {
            isOpened = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
        }

        return isOpened;
    }

    /**
     * True only when the fragment has an activity, location permissions are granted and location
     * services are switched on.
     */
    private boolean canLocate() {
        if (activity == null) return false;
        if (!hasPermission(AppState.locationPermissions)) return false;
        if (!isLocationServiceOn(activity)) return false;
        return true;
    }

    /**
     * Copies the like flag onto every card whose rid matches and refreshes each such row on its
     * own; the loop does not stop at the first match.
     */
    @Subscriber(tag = "fresh_collect")
    private void fresh_collect(UserDetailsBean user) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof TC_Item3) {
                TC_Item3 resources = (TC_Item3) items.get(i);
                if (resources.getRid().equals(user.getRid())) {
                    resources.setIs_like(user.getIs_like());
                    baseAdapter.notifyItemRangeChanged(i, 1);
                }
            }
        }
    }

    /**
     * Codes 1 to 4 open the four header destinations; any other code does nothing.
     */
    private void openCategory(int category) {
        switch (category) {
            case 1: {
                startActivityPushLeft(Home_H_JinXuan_Activity.class);
                break;
            }
            case 2: {
                // 附近的跳转
                String[] perm = AppState.locationPermissions;
                // Nearby needs location permission. Without it the request uses code 4, and a
                // grant then only restarts location; it does not open the page.
                if (hasPermission(perm)) {
                    startActivityPushLeft(Home_H_FuJin_Activity.class);
                } else {
                    requestPermissionsWithRationale(perm,4);
                }
                break;
            }
            case 3: {
                // 新人的跳转
                startActivityPushLeft(Home_H_XinRen_Activity.class);
                break;
            }
            case 4: {
                startActivityPushLeft(Home_H_ExamineActivity.class);
                break;
            }
        }
    }


    /**
     * Codes 1 (locate button or startup) and 4 (nearby button) both restart the location service
     * after a grant.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        if (requestCode == 1||requestCode == 4) {
            AppHelper.restartLocationService(activity);
        }
    }

    /**
     * Any exception stops the remaining setup steps and is only logged, so later steps such as the
     * location check may not run.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            setStatusBarHeight(view.findViewById(R.id.viewtop));
            view.findViewById(R.id.toolbar).setVisibility(View.GONE);
            // The saved age range from the user profile seeds the shared filters before any
            // request reads them.
            AppState.ageMin = getUserInfo().getAge_min();
            AppState.ageMax = getUserInfo().getAge_max();
            pageHelper = new DialogHelper(activity);
            sex = DialogHelper.getOppositeSex(activity);
            baseAdapter = new BaseRecyclerAdapter(activity, items, itemListener);
            // The refresh helper drives loading through this callback and passes the page code
            // that loadResources interprets.
            setupRefreshList(activity, swipeRefreshLayout, recyclerView, baseAdapter, new SingleCallback<Integer>() {
                @Override
                public void onResult(Integer aVoid) {
                    loadResources(aVoid);
                }
            });

            // Unusable location sets status 3, which lets the socket bind start the first load
            // without waiting for a location event.
            if (!canLocate()) {
                //没有定位后的操作
                locationStatus = 3;
                //弹出授权弹窗
                String jdx_quanxian_dingwei = SpUtils.get(activity, "jdx_quanxian_dingwei", "0").toString();
                if (jdx_quanxian_dingwei.equals("1")) {
                    maskCover.setVisibility(View.GONE);
                } else {
                    maskCover.setVisibility(View.VISIBLE);
                }

            } else {
                // With location usable, permissions are requested with code 1, so a grant restarts
                // the location service; its success or failure event then allows the first load.
                requestPermissionsWithRationale(AppState.locationPermissions, 1);
            }


        } catch (Exception e) {
            LogUtil.logError("cuowu", "e2:" + e.getMessage());
        }
    }

    /**
     * Left empty; loading is started by the location and socket events and by the refresh
     * callback.
     */
    @Override
    protected void loadData() {

    }
}
