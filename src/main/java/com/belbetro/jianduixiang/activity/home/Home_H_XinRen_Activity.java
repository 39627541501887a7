/*
 * Shows a paged list of newcomer profiles, filtered by an age range, in a pull-to-refresh
 * RecyclerView. requestPage posts the page number and age bounds to the newcomer endpoint and
 * parses the JSON array into TC_Item3 rows. On the RecyclerView's thread it appends those rows to
 * the shared items list ahead of a single footer row, then notifies the adapter. itemRenderer
 * draws profile rows (type 3) and the footer (type 9); like taps go through UserApi, and the
 * fresh_collect event writes the new like state back into matching rows. The loading flag keeps at
 * most one request in flight, and page is advanced or reset before each request.
 */
package com.belbetro.jianduixiang.activity.home;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.base.BaseRecyclerAdapter;
import com.belbetro.jianduixiang.adapter.base.BaseViewHolder;
import com.belbetro.jianduixiang.adapter.base.ItemBinder;
import com.belbetro.jianduixiang.adapter.base.ViewItem;
import com.belbetro.jianduixiang.adapter.base.modeview.TC_Item3;
import com.belbetro.jianduixiang.entity.Lable2;
import com.belbetro.jianduixiang.entity.New_SaiXuan;
import com.belbetro.jianduixiang.entity.Resources;
import com.belbetro.jianduixiang.entity.UserDetailsBean;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.SingleCallback;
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

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_home1)
public class Home_H_XinRen_Activity extends BaseActivity {

    /**
     * Backing list shared by the adapter, the binder and the response handler; after a successful
     * load it holds the fetched profile rows followed by exactly one footer row, so a size of 1
     * means no profiles.
     */
    ArrayList<ViewItem> items = new ArrayList<ViewItem>();
    @ViewInject(R.id.recyclerview_nearby)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.tv_kaitong)
    private TextView openVipView;
    @ViewInject(R.id.ll_noresource)
    private View noResourceView;
    @ViewInject(R.id.tv_title)
    private TextView titleText;
    /**
     * Set when a request starts and cleared in the response callback whatever its result, so
     * refresh or load-more triggers that arrive in between are dropped.
     */
    boolean loading;
    int vipLevel;
    /**
     * Page number of the last request; requestPage resets it to 1 or increments it before sending,
     * and the response handler reads it to decide between replacing and appending.
     */
    int page = 1;
    private BaseRecyclerAdapter adapter;
    ItemBinder itemRenderer = new ItemBinder() {

        @Override
        public void bind(BaseViewHolder holder, ViewItem item, int position) {
            // Dispatches on the row type: 3 is a profile row, 9 is the footer row that the
            // response handler re-adds after each load.
            int itemType = item.gettype();

            switch (itemType) {
                case 3:

                    TC_Item3 user = (TC_Item3) item.getdata();

                    View shouye_item;
                    ShapeableImageView shouye_image;
                    EmojiconTextView shouye_name;
                    TextView shouye_detial, shouye_xuanyan, shouye_shijian;
                    ImageView shouye_shiming, shouye_shipin, shouye_weixin;
                    LineBreakLayout_Lable2 zhuceshijian;
                    shouye_item = (ConstraintLayout) holder
                            .getView(R.id.shouye_item);
                    shouye_image = (ShapeableImageView) holder
                            .getView(R.id.shouye_image);

                    GlideImageLoader.getInstance().loadImageWithPlaceholder(
                            activity, user.getDefault_img(), shouye_image);
                    shouye_name = (EmojiconTextView) holder
                            .getView(R.id.shouye_name);
                    shouye_shiming = (ImageView) holder
                            .getView(R.id.shouye_shiming);
                    shouye_shipin = (ImageView) holder
                            .getView(R.id.shouye_shipin);
                    shouye_weixin = (ImageView) holder
                            .getView(R.id.shouye_weixin);
                    shouye_detial = (TextView) holder
                            .getView(R.id.shouye_detial);
                    shouye_xuanyan = (TextView) holder
                            .getView(R.id.shouye_xuanyan);
                    zhuceshijian = (LineBreakLayout_Lable2) holder
                            .getView(R.id.shouye_biaoqian);

                    // The like icon's image mirrors is_like, and its click adds or removes the
                    // collection depending on that same value, so the icon only changes once
                    // fresh_collect updates the row.
                    shouye_weixin.setVisibility(View.VISIBLE);
                    // A null is_like draws the empty icon, and the click handler below treats it
                    // as not liked.
                    if ("1".equals(user.getIs_like())) {
                        shouye_weixin
                                .setImageResource(R.mipmap.common_icon_like_pre);
                    } else {
                        shouye_weixin
                                .setImageResource(R.mipmap.common_icon_like_n);
                    }


                    shouye_weixin.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if (!"1".equals(user.getIs_like())) {
                                UserDetailsBean ud = new UserDetailsBean();
                                ud.setRid(user.getRid());
                                ud.setDefault_img(user.getDefault_img());
                                UserApi.addCollection(activity, ud);
                            } else {
                                UserApi.removeCollection(activity, user.getRid());
                            }
                        }
                    });

                    // Profile rows on this screen never show the action button, so it is hidden on
                    // every bind.
                    View shouye_anniu = holder.getView(R.id.shouye_anniu);
                    shouye_anniu.setVisibility(View.GONE);

                    shouye_shijian = (TextView) holder
                            .getView(R.id.shouye_shijian);
                    shouye_shijian.setVisibility(View.VISIBLE);
                    shouye_shijian.setText(user.getSign_time() + "");

                    // Collects age (with its unit), the degree label looked up from the "degree"
                    // option list, and city, then joins them with a middle dot into one detail
                    // line.
                    ArrayList<String> details = new ArrayList<>();

                    ToastUtils.addWithUnit(details, user.getAge(), "岁");
                    ToastUtils.addText(details,
                            AppHelper.getOptionValue(AppHelper.getOptionList("degree"), user.getDegree()) + " ");
                    ToastUtils.addText(details, user.getCity());
                    shouye_detial.setText(ToastUtils.join(details, "·"));

                    shouye_name.setText(user.getNack_name());

                    shouye_detial.setSelected(true);

                    // The video icon shows only when card_car is exactly "1", and the verified
                    // icon only when examine is exactly "2"; both are reset on every bind because
                    // rows are recycled.
                    if (user.getCard_car().equals("1")) {
                        shouye_shipin.setVisibility(View.VISIBLE);
                    } else {
                        shouye_shipin.setVisibility(View.GONE);
                    }

                    if (user.getExamine().equals("2")) {
                        shouye_shiming.setVisibility(View.VISIBLE);
                    } else {
                        shouye_shiming.setVisibility(View.GONE);
                    }

                    // Rows with at least one label show the label layout in place of the
                    // recommendation text; rows without labels show the trimmed recommendation
                    // instead.
                    ArrayList<Lable2> lables2 = user.getLabel_v1();

                    if (lables2 != null && lables2.size() > 0) {
                        zhuceshijian.setLables_shouye(lables2);
                        zhuceshijian.setVisibility(View.VISIBLE);
                        shouye_xuanyan.setVisibility(View.GONE);
                    } else {
                        zhuceshijian.setVisibility(View.GONE);
                        shouye_xuanyan.setVisibility(View.VISIBLE);
                        String xuanyan = TextUtil.nullToEmptyTrim(user.getRecommendation());
                        // An empty recommendation clears whatever text the recycled view held
                        // before.
                        if (!xuanyan.equals("")) {
                            shouye_xuanyan.setText(xuanyan);
                        } else {
                            shouye_xuanyan.setText("");
                        }
                    }

                    shouye_item.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Resources tc;

                            // Uses the adapter position captured at bind time to look up the row
                            // again and open that user's detail page by rid.
                            tc = (Resources) items.get(position);

                            UserResourceHelper.openUserDetails(activity, tc.getRid());
                        }

                    });

                    break;
                case 9: {
                    View ll_item;
                    View ll_noresource;
                    ll_item = (RelativeLayout) holder
                            .getView(R.id.ll_item);
                    ll_noresource = (LinearLayout) holder
                            .getView(R.id.ll_noresource);

                    // With two entries on the first page, the footer is stretched to fill the
                    // screen height left below the status bar and a 216dp band, and the
                    // empty-state view is shown inside it. For example, a 2340px screen with a
                    // 60px status bar at density 3 gives 2340 - 60 - 648 = 1632px.
                    if(items.size() == 2 && page ==1){
                        headerShown = true;
                        // Reads the platform status bar height resource; 60px is used when the
                        // resource is missing or resolves below 1.
                        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
                        int statusHeight;
                        if (identifier > 0) {
                            statusHeight = getResources().getDimensionPixelSize(identifier);
                        } else {
                            statusHeight = 60;
                        }
                        if(statusHeight < 1){
                            statusHeight = 60;
                        }
                        int height = screenHeight - statusHeight - dpToPx(216);
                        ll_item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                        AppState.showEmptyState(null, ll_noresource, "新人列表");
                        ll_item.setVisibility(View.VISIBLE);
                        ll_noresource.setVisibility(View.VISIBLE);
                    }else {
                        // In every other case the footer collapses to a 40dp strip that only
                        // carries its loading text, and the empty-state view is hidden.
                        headerShown = false;
                        ll_item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40)));
                        ll_noresource.setVisibility(View.GONE);
                    }
                    break;
                }

            }

        }

    };
    /**
     * Records whether the footer last drew in its stretched empty-state form; only the binder
     * writes it.
     */
    boolean headerShown = false;

    @Event(R.id.cmd_back)
    private void onBackClick(View view) {
        exitWithAnimation();
    }

    @Event(R.id.tv_filter)
    private void onFilterClick(View view) {
        // Seeds the dialog with the current age bounds; confirming stores the new bounds and
        // reloads with state 1, which resets to the first page.
        New_SaiXuan item = new New_SaiXuan();
        item.setAge_egt(minAge);
        item.setAge_elt(maxAge);
        apiClient.showSexFilterDialog(activity, "新人", item, new SingleCallback<New_SaiXuan>() {
            @Override
            public void onResult(New_SaiXuan saixuanItem) {
                maxAge = saixuanItem.getAge_elt();
                minAge = saixuanItem.getAge_egt();

                loadPage(Home_H_XinRen_Activity.this, 1);
            }
        });
    }

    @Event(R.id.tv_kaitong)
    private void onOpenVipClick(View view) {
        UserResourceHelper.openVipPage(activity, "6");
    }

    @Subscriber(tag = "fresh_collect")
    private void onCollectChanged(UserDetailsBean userDetailsBean) {
        // Every profile row whose rid matches the event's user takes the new is_like value and is
        // rebound alone, so the like icon redraws without reloading the list.
        for(int i = 0; i< items.size(); i++) {

            if(items.get(i) instanceof TC_Item3) {
                TC_Item3 tcItem = (TC_Item3) items.get(i);
                if(tcItem.getRid().equals(userDetailsBean.getRid())) {
                    tcItem.setIs_like(userDetailsBean.getIs_like());
                    adapter.notifyItemRangeChanged(i, 1);
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        titleText.setText("新人");
        actionBar.hide();
        openVipView.setVisibility(View.GONE);
        setLightStatusBar(true);
        applyStatusBarPadding(findViewById(R.id.toolbar), 1);

        vipLevel = getUserInfo().getVipdengji();
        openVipView.setText("解锁全部新人");
        openVipView.setBackgroundResource(R.drawable.jianbian_jiansuohuiyuan2);
        openVipView.setTextColor(Color.parseColor("#805535"));
        AppState.showEmptyState(this, null, "新人");
        // The adapter is built on the same items list, so every later change to items has to be
        // followed by a notify call on it.
        adapter = new BaseRecyclerAdapter(activity, items, itemRenderer);
        setupRefreshableList(activity, refreshLayout, recyclerView, adapter, new SingleCallback<Integer>() {
            @Override
            public void onResult(Integer loadState) {
                // State 2 (scrolled to the end) loads the next page only when at least 10 entries
                // are present, which with the footer counted means a full previous page. Any other
                // state reloads from page 1.
                if (loadState == 2) {
                    if (items.size() >= 10)
                        loadPage(Home_H_XinRen_Activity.this, 2);
                    return;
                } else {
                    loadPage(Home_H_XinRen_Activity.this, 1);
                }
            }
        });
        // State 0 is below 2, so the first load starts at page 1.
        requestPage(0);
    }

    /**
     * Static accessors and loadPage let the anonymous callbacks reach this activity's fields and
     * requestPage through an explicit instance.
     */
    static BaseRecyclerAdapter getAdapter(Home_H_XinRen_Activity supportActivity) {
        return supportActivity.adapter;
    }

    static View getNoResourceView(Home_H_XinRen_Activity supportActivity) {
        return supportActivity.noResourceView;
    }

    static SwipeRefreshLayout getRefreshLayout(Home_H_XinRen_Activity supportActivity) {
        return supportActivity.refreshLayout;
    }

    static RecyclerView getRecyclerView(Home_H_XinRen_Activity supportActivity) {
        return supportActivity.recyclerView;
    }

    static void loadPage(Home_H_XinRen_Activity supportActivity, int loadState) {
        supportActivity.requestPage(loadState);
    }

    private void requestPage(int loadState) {
        if (loading) {
            return;
        }

        loading = true;
        // below 2 restarts from the first page, otherwise loads the next one
        if (loadState < 2) {
            page = 1;
        } else {
            page++;
        }

        // The query carries the user code, the page, and the current age range as age_elt (upper
        // bound) and age_egt (lower bound).
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("clear", "1");
        params.put("page",  "" + page);
        params.put("age_elt", "" + maxAge);
        params.put("age_egt", "" + minAge);
        new HttpRequest(activity, "https://api.example/api.php/share/newcomer", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // The loading flag and the refresh spinner are cleared before the result is
                // checked, so a failed response also ends the request; only what == 0 changes the
                // list.
                loading = false;

                getRefreshLayout(Home_H_XinRen_Activity.this).setRefreshing(false);

                if (msg.what == 0) {
                    String request = msg.getData().getString("data");
                    Gson gson = new Gson();
                    ArrayList<TC_Item3> tcList = null;
                    tcList = gson.fromJson(request, new TypeToken<List<TC_Item3>>() {
                    }.getType());

                    final ArrayList<TC_Item3> listFinal = tcList;
                    // The list changes are posted to the RecyclerView so that items and the
                    // adapter notifications are updated together on its thread.
                    getRecyclerView(Home_H_XinRen_Activity.this).post(new Runnable() {
                        @Override
                        public void run() {
                            // The footer is taken out first so the new rows go in before it. On
                            // page 1 the whole list is cleared, and position records where
                            // appending starts.
                            if (items.contains(footer)) {
                                items.remove(footer);
                            }

                            if (page == 1) {
                                items.clear();
                            }
                            int position = items.size();

                            items.addAll(listFinal);
                            // A page of exactly 10 rows is taken to mean more may follow, so the
                            // footer shows the loading text; a shorter page leaves it blank.
                            if (listFinal.size() == 10) {
                                footer.setText("加载中……");

                            } else {
                                footer.setText("");
                            }
                            items.add(footer);

                            if(page==1){
                                getAdapter(Home_H_XinRen_Activity.this).notifyDataSetChanged();
                                getRecyclerView(Home_H_XinRen_Activity.this).scrollToPosition(0);
                            }else{
                                // The row at position, which held the footer, is rebound and the
                                // appended rows are reported as inserted after it.
                                getAdapter(Home_H_XinRen_Activity.this).notifyItemChanged(position);
                                getAdapter(Home_H_XinRen_Activity.this).notifyItemRangeInserted(position + 1, listFinal.size());
                            }

                            // A list holding only the footer means the query returned nothing, so
                            // the whole refresh layout is swapped for the no-resource view.
                            if(items.size()==1){
                                getNoResourceView(Home_H_XinRen_Activity.this).setVisibility(View.VISIBLE);
                                getRefreshLayout(Home_H_XinRen_Activity.this).setVisibility(View.GONE);
                            }else {
                                getNoResourceView(Home_H_XinRen_Activity.this).setVisibility(View.GONE);
                                getRefreshLayout(Home_H_XinRen_Activity.this).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

        });
    }

}
