/*
 * Shows a paged, pull-to-refresh list of notices that someone liked the user's topic post, fetched
 * from a community notice endpoint. onViewCreated sets up the swipe layout, layout manager, scroll
 * listener and adapter, then asks for page 1. loadPage posts the user code and page number, parses
 * the JSON list, appends it to the shared items list ahead of one trailing footer item, and
 * notifies the adapter. itemBinder fills each type-1 row with avatar, name, sex icon, time, text,
 * an image grid and an optional voice clip, and wires the avatar and chat buttons. The loading
 * flag and the inherited pageNumber are shared by the refresh path, the scroll-to-end path and the
 * response callback.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseFragment;
import com.belbetro.jianduixiang.activity.base.PermissionsFragment;
import com.belbetro.jianduixiang.adapter.base.BaseRecyclerAdapter;
import com.belbetro.jianduixiang.adapter.base.BaseViewHolder;
import com.belbetro.jianduixiang.adapter.base.ItemBinder;
import com.belbetro.jianduixiang.adapter.base.ViewItem;
import com.belbetro.jianduixiang.adapter.base.modeview.TC_Item3_TZSC;
import com.belbetro.jianduixiang.adapter.putong.LimitedImageGridAdapter;
import com.belbetro.jianduixiang.db.ChatMessage;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.DateUtil;
import com.belbetro.jianduixiang.utils.DensityUtils2;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.VoicePlayer;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.MyGridView;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_tongzhi)
public class Home_SheQu_TZDZ_Fragment extends BaseFragment {

    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefresh;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.ll_noresource)
    private View emptyView;
    /**
     * Created in onViewCreated over the items list, before the first loadPage, because the
     * response callback notifies it.
     */
    private BaseRecyclerAdapter adapter;
    /**
     * Holds the notice rows followed by footInfo as the last element once a page has loaded; the
     * binder's divider rule and the scroll listener's end check both rely on the footer being
     * last.
     */
    ArrayList<ViewItem> items = new ArrayList<>();
    /**
     * True while a request is in flight; only the response callback clears it, so overlapping
     * loadPage calls are dropped.
     */
    boolean loading = false;
    ItemBinder itemBinder = new ItemBinder() {
        @Override
        public void bind(BaseViewHolder holder, ViewItem item, int position) {
            // Only rows of type 1 are filled here; the footer and any other type are left as the
            // adapter shows them.
            if (item.gettype() == 1) {
                TC_Item3_TZSC info = (TC_Item3_TZSC) item.getdata();
                ImageView iv_header;
                TextView tv_name;
                ImageView iv_sex;
                TextView tv_age;
                TextView tv_content;
                View ll_logo, fl_gridview;
                View ll_photo_count;
                TextView tv_photo_count;
                MyGridView gridview;
                View ll_voice, ll_voice_item;
                TextView tv_voice_time;

                ImageView iv_donghua, iv_donghua1;
                ImageView iv_chat;
                iv_header = holder.getView(R.id.iv_header);
                tv_name = holder.getView(R.id.tv_name);
                iv_sex = holder.getView(R.id.iv_sex);
                tv_age = holder.getView(R.id.tv_age);
                tv_content = holder.getView(R.id.tv_content);
                fl_gridview = holder.getView(R.id.fl_gridview);
                ll_logo = holder.getView(R.id.ll_photo_count);
                tv_photo_count = holder.getView(R.id.tv_photo_count);
                gridview = holder.getView(R.id.gridview);
                ll_voice = holder.getView(R.id.ll_voice);
                ll_voice_item = holder.getView(R.id.ll_voice_item);
                tv_voice_time = holder.getView(R.id.tv_voice_time);

                iv_donghua = holder.getView(R.id.iv_donghua);
                iv_donghua1 = holder.getView(R.id.iv_donghua1);
                iv_chat = holder.getView(R.id.iv_chat);
                ll_voice_item.setBackgroundResource(R.drawable.shape_circle_white);
                View shabiwanyier = holder.getView(R.id.shabiwanyier);

                // The footer takes the last index, so size minus 2 is the last notice row, whose
                // divider is hidden; with 10 notices plus footer, position 9 hides it. Other rows
                // set it visible again because holders are reused.
                if (position == items.size() - 2) {
                    shabiwanyier.setVisibility(View.GONE);
                } else {
                    shabiwanyier.setVisibility(View.VISIBLE);
                }
                GlideImageLoader.getInstance().loadImageCropped(activity, info.getHead_img(), iv_header);
                tv_name.setText(info.getNack_name());
                int icon_sex = 0;
                // Only the exact value "男" gets the male icon; every other value gets the female
                // one.
                if (info.getSex().equals("男")) {
                    icon_sex = R.mipmap.icon_male;
                } else {
                    icon_sex = R.mipmap.icon_female;
                }
                GlideImageLoader.getInstance().loadResourceImage(activity, icon_sex, iv_sex);

                // Concatenating with an empty string turns the numeric or object value into text
                // before the emptiness check and date formatting.
                String create_time = "" + info.getCreate_time();
                if (!PermissionsFragment.isEmptyString(create_time)) {
                    tv_age.setText("赞了你话题动态  " + DateUtil.formatDayMinute(create_time));
                }

                String text = info.getText();
                if (PermissionsFragment.isEmptyString(text)) {
                    tv_content.setVisibility(View.GONE);
                } else {
                    tv_content.setVisibility(View.VISIBLE);
                    tv_content.setText(text);
                }

                // Hidden before the image branch so a reused row does not keep an earlier "+N"
                // badge.
                ll_logo.setVisibility(View.GONE);
                String img = info.getImages();
                LogUtil.logDebug("dianzan", "img=" + img);
                ArrayList<String> mImagesUrl = new ArrayList<>();
                if (img == null || img.equals("")) {
                    fl_gridview.setVisibility(View.GONE);
                } else {
                    // Backslashes are stripped, the string is split on commas, and each trimmed
                    // path is prefixed with the host; "/a.jpg, /b.jpg" gives two URLs.
                    String s = img.trim().replace("\\", "");
                    String[] split = s.split(",");
                    int length = split.length;

                    // More than three images shows the number beyond three; 5 images gives "+2".
                    if (split.length > 3) {
                        ll_logo.setVisibility(View.VISIBLE);
                        tv_photo_count.setText("+" + (split.length - 3));
                    }

                    for (int i = 0; i < length; i++) {
                        String pp = "https://app.example" + split[i].trim();
                        mImagesUrl.add(pp);
                    }

                    // Columns equal the image count, capped at 3.
                    if (mImagesUrl.size() >= 3) {
                        gridview.setNumColumns(3);
                    } else {
                        gridview.setNumColumns(mImagesUrl.size());
                    }

                    // 绑定适配器
                    Object layoutWidth = gridview.getTag(R.id.gridview);
                    if (layoutWidth == null) {
                        layoutWidth = gridview.getLayoutParams().width;
                        gridview.setTag(R.id.gridview, layoutWidth);
                    }
                    LimitedImageGridAdapter mAdapter = new LimitedImageGridAdapter(activity, mImagesUrl);
                    gridview.setAdapter(mAdapter);
                    DisplayMetrics dm = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // One cell is a third of the screen width minus 72dp. On a 1080px screen at
                    // density 3, (1080 - 216) / 3 = 288px for one image, and two images take 576px
                    // plus dpToPx(8).
                    int width = (dm.widthPixels - DensityUtils2.dip2px(activity, 72)) / 3;
                    if (mImagesUrl.size() == 1) {
                        gridview.getLayoutParams().width = width;
                    } else if (mImagesUrl.size() == 2) {
                        gridview.getLayoutParams().width = width * 2 + dpToPx(8);
                    } else {
                        gridview.getLayoutParams().width = (Integer) layoutWidth;
                    }

                    fl_gridview.setVisibility(View.VISIBLE);
                }


                // The voice path and duration are also concatenated into text; the voice string is
                // captured by the click listener below.
                String voice = info.getVoice() + "";//voice_url
                String voice_time = info.getVoice_time() + "";
                if (PermissionsFragment.isEmptyString(voice)) {
                    LogUtil.logDebug("voice_time", "22222222222222222222222");
                    ll_voice.setVisibility(View.GONE);
                } else {
                    LogUtil.logDebug("voice_time", "111111111111");
                    ll_voice.setVisibility(View.VISIBLE);
                    try {
                        // Seconds are shown as minutes and seconds: 45 gives 45'', 120 gives 2',
                        // 75 gives 1'15''. A duration that does not parse as an integer leaves the
                        // label blank.
                        int time = Integer.valueOf(voice_time);
                        if (time >= 60) {
                            if (time % 60 == 0) {
                                tv_voice_time.setText(time / 60 + "'");
                            } else {
                                tv_voice_time.setText((time / 60) + "'" + (time % 60) + "''" );
                            }
                        } else {
                            tv_voice_time.setText(time + "''");
                        }
                    } catch (Exception e) {
                        tv_voice_time.setText("");
                    }
                    // Set again on every bind so the listener plays this row's clip and animates
                    // this row's two icons.
                    ll_voice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String https = "https://app.example" + voice;
                            VoicePlayer.playWithSecondIcon(activity, https, "动态列表", iv_donghua, iv_donghua1);
                        }
                    });
                }

                // Both listeners are replaced on each bind, so a reused holder acts on its current
                // notice.
                iv_header.setOnClickListener(v -> openDynamic(info));

                iv_chat.setOnClickListener(v -> startChat(info));


            }
        }

        // Opens the user details page for the notice's rid, whatever the method name suggests.
        private void openDynamic(TC_Item3_TZSC info) {
            UserResourceHelper.openUserDetails(activity, info.getRid());
        }

        // Builds a ChatMessage addressed to the notice's uid with its avatar and name, and hands
        // it to UserApi.checkChatPermission with the flag set to true and a null final argument.
        private void startChat(TC_Item3_TZSC info) {
            ChatMessage dbMessage = new ChatMessage();
            dbMessage.setTo_uid(info.getUid());
            dbMessage.setTouid_logo(info.getHead_img());
            dbMessage.setTouid_name(info.getNack_name());

            boolean in_defriend = true;
            UserApi.checkChatPermission(activity, dbMessage, in_defriend, null);
        }
    };

    /**
     * Any pageNum other than 1 means the next page: 1 resets the inherited pageNumber, and
     * anything else increments it before the request.
     */
    private void loadPage(int pageNum) {
        // A call made while a request is pending still stops the refresh spinner, so a
        // pull-to-refresh does not stay spinning.
        if (loading) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        loading = true;
        if (pageNum == 1) {
            pageNumber = 1;
        } else {
            pageNumber++;
        }
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode());
        params.put("page", "" + pageNumber);
        new HttpRequest(activity, "https://app.example/api.php/grass/noticeCommunity", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message message) {
                // The flag and spinner are cleared for every result code; the list changes only
                // when what is 0.
                loading = false;
                swipeRefresh.setRefreshing(false);
                if (message.what == 0) {
                    String data = message.getData().getString("data");
                    LogUtil.logDebug("lists", "lists=" + data);
                    ArrayList<TC_Item3_TZSC> lists = new Gson().fromJson(data, new TypeToken<List<TC_Item3_TZSC>>() {
                    }.getType());
                    // Page 1 replaces all rows instead of appending.
                    if (pageNumber == 1) {
                        items.clear();
                    }
                    // Removing the footer before appending keeps exactly one footer, at the end.
                    if (items.contains(footInfo)) {
                        items.remove(footInfo);
                    }
                    // With the footer removed, this is the index where the old footer sat, or 0 on
                    // page 1.
                    int startPosition = items.size();
                    // A full batch of exactly 10 shows the loading text in the footer; a shorter
                    // batch blanks it.
                    if (lists.size()==10){
                        footInfo.setText("加载中……");
                    }else{
                        footInfo.setText("");
                    }
                    items.addAll(lists);
                    items.add(footInfo);

                    // Adapter notification is deferred to the RecyclerView's message queue instead
                    // of running inside the callback.
                    recyclerView.post(() -> refreshItems(startPosition));

                    // The empty view replaces the list only when page 1 returns nothing; an empty
                    // later page keeps the list.
                    if (lists.size() == 0 && pageNumber == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                        swipeRefresh.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                    }

                }
            }

            // Page 1 rebinds everything and scrolls to the top. For later pages, the slot the old
            // footer held now holds the first new row, so it is marked changed and the rest
            // inserted after it: 10 rows plus footer, then 10 more, changes position 10 and
            // inserts 10 items at 11.
            private void refreshItems(int startPosition) {
                if (pageNumber == 1) {
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                } else {
                    adapter.notifyItemChanged(startPosition);
                    adapter.notifyItemRangeInserted(startPosition + 1, items.size() - startPosition - 1);
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes a null first argument, the root view and a label to AppState.showEmptyState.
        AppState.showEmptyState(null, view, "通知点赞");
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(1);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        // onScrolled records the last visible position; when scrolling stops with the footer
        // visible, the next page is requested.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        // Last visible position plus one equal to the item count means the footer
                        // is on screen.
                        if (lastVisiblePosition + 1 == adapter.getItemCount()) {
                            // During a pull-to-refresh only the footer is rebound, not the next
                            // page loaded.
                            if (swipeRefresh.isRefreshing()) {
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                            } else {
                                // The next page is requested after one second; repeated triggers
                                // are dropped by the loading flag inside loadPage.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        loadPage(2);
                                    }
                                }, 1000);
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        adapter = new BaseRecyclerAdapter(activity, items, itemBinder);
        recyclerView.setAdapter(adapter);
        // The first load runs after the adapter is attached, since the callback notifies it.
        loadPage(1);
    }
}
