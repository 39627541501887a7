/*
 * Shows a paged, pull-to-refresh list of shared entries loaded from a server, and reacts to
 * event-bus messages about that list. onCreate wires the refresh layout, RecyclerView, scroll
 * listener and adapter, then calls loadShareList. The request callback either resets shareList for
 * page 1 or appends the parsed page, and then posts message 1 to handler, which pushes shareList
 * into the adapter. pageNo, distance, shareList, loading and resumed are shared by the click
 * handlers, the scroll listener, the callbacks and the subscribers. Subscribers reload the list,
 * set or clear a header item, fetch a contact id for an entry, or hide an entry.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.GongXiangAdapter;
import com.belbetro.jianduixiang.entity.BaoGuang;
import com.belbetro.jianduixiang.entity.GongXiangDC;
import com.belbetro.jianduixiang.entity.WeiXin;
import com.belbetro.jianduixiang.utils.ClipboardUtils;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.TextUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 介绍对象
 */

@ContentView(R.layout.activity_gongxiangdanche)
public class SheQu_JSDX_Activity extends BaseActivity {

    @Event(R.id.zh_back)
    private void onBackClick(View view) {
        exitWithAnimation();
    }

    @ViewInject(R.id.recyclerview_nearby) private RecyclerView recyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.zh1_fabu2)
    private ImageView sortIcon;

    private GongXiangAdapter adapter;
    /**
     * Page 1 means "replace the list": it is reset by pull-to-refresh, the sort toggle and the
     * refresh event, and incremented only by the bottom-of-list scroll check.
     */
    int pageNo = 1;
    /**
     * The same list object is handed to the adapter's constructor and to setData, so pages
     * accumulate here across requests until a page-1 response or refresh event clears it.
     */
    ArrayList<GongXiangDC> shareList = new ArrayList<>();

    /**
     * Only message 1 is handled; loadShareList sends it after appending items. Returning false
     * lets the Handler's own handleMessage run as well.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {
                if (!shareList.isEmpty()) {
                    adapter.setData(shareList);
                    adapter.notifyDataSetChanged();
                    // After a page-1 load the view jumps back to the top, so a re-sort or refresh
                    // starts at the first item.
                    if (pageNo == 1 && shareList.size() > 0)
                        recyclerView.smoothScrollToPosition(0); // 到顶
                }
            }
            return false;
        }
    });

    /**
     * Sent as the "distance" request parameter and holds either "0" or "1"; onSortClick flips it.
     */
    String distance = "0";

    @Event(R.id.zh1_fabu)
    private void onPublishClick(View view) {
        openActivity(Publish_GongXiang_Activity.class);
    }
    /**
     * Flips distance, swaps sortIcon's image to match, and resets pageNo to 1 so the response
     * replaces the current list rather than appending.
     */
    @Event(R.id.zh_fabu)
    private void onSortClick(View view) {
        if (distance.equals("0")) {
            distance = "1";
            sortIcon.setImageResource(R.mipmap.jlpx_jsdx);
        } else {
            distance = "0";
            sortIcon.setImageResource(R.mipmap.sjpx_jsdx);
        }
        pageNo = 1;
        loadShareList();
    }

    /**
     * Posts ucode, page and distance; the callback below interprets code 0 as data and 10006 as
     * "nothing for this query".
     */
    private void loadShareList() {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode());
        params.put("page", pageNo);
        params.put("distance", distance);
        new HttpRequest(this, "https://www.app-server.example/api.php/share/share_list", params,
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(Message msg) {
                        // Cleared on every response, whatever its code, so the scroll listener can
                        // request the next page again and the refresh spinner stops.
                        loading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        if (msg.what == 0) {
                            String datastring = msg.getData().getString("data");
                            LogUtil.logDebug("zhenghunqiang", "data liebiao=" + datastring);
                            // A null value, the literal text "null" or an empty string counts as
                            // no data and leaves the list untouched.
                            if (datastring != null && !datastring.equals("null") && !datastring.equals("")) {
                                // On page 1 the list is cleared before parsing, so a parse failure
                                // on page 1 leaves the screen empty instead of showing stale
                                // entries.
                                if (pageNo == 1) {
                                    shareList.clear();
                                    if (adapter != null) {
                                        adapter.setData(shareList);
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                try {
                                    ArrayList<GongXiangDC> datalist;
                                    datalist = (ArrayList<GongXiangDC>) new Gson().fromJson(datastring //json形式数据转实体
                                            , new TypeToken<List<GongXiangDC>>() {
                                            }.getType());

                                    // hasMore is decided from shareList's size before the new page
                                    // is appended. Example: on page 1 the list was just cleared,
                                    // so size 0 gives true; when page 2 arrives after 10 entries,
                                    // size 10 gives false.
                                    if (shareList.size() < 10)
                                        adapter.setHasMore(true);
                                    else
                                        adapter.setHasMore(false);

                                    // An empty page adds nothing and posts no message, so the
                                    // adapter is not refreshed through handler.
                                    if (datalist.size() > 0) {
                                        shareList.addAll(datalist);
                                        handler.sendEmptyMessage(1);
                                    }
                                } catch (Exception e1) {
                                    // Any parse or update exception is only printed; loading was
                                    // already reset above, so paging can continue.
                                    e1.printStackTrace();
                                }
                            }
                        } else if (10006 == msg.what) {
                            if (pageNo == 1) {
                                shareList.clear();
                                if (adapter != null) {
                                    adapter.setData(shareList);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
    }

    @Subscriber(tag = "tag_refresh_source")
    private void onRefreshSource(String str) {

        // The list is cleared and the adapter notified at once, so the screen is empty while the
        // new page 1 is loading.
        pageNo = 1;
        shareList.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        loadShareList();
    }


    /**
     * Both subscribers share this tag; AndroidEventBus picks the one whose parameter type matches
     * the posted object, so a list goes here and a String goes to onChaoJiOuGuangNoData. Only the
     * first element is used, and an empty list would throw on get(0).
     */
    @Subscriber(tag = "TAG_CHAOJIOUGUANG")
    private void onChaoJiOuGuangData(ArrayList<BaoGuang> baoGuangList) {
        BaoGuang baoGuang = baoGuangList.get(0);
        LogUtil.logDebug("header", "tc 收到有数据");
        adapter.setBaoGuang(baoGuang);
    }
    @Subscriber(tag = "TAG_CHAOJIOUGUANG")
    // 接收到无数据
    private void onChaoJiOuGuangNoData(String s) {
        LogUtil.logDebug("header", "tc 收到无数据");
        adapter.setBaoGuang(null);
    }


    /**
     * Only the resumed instance reacts, so an activity in the background does not open dialogs. It
     * requests the contact id for the entry's sid; code 0 shows it with a copy choice, and code
     * 10006 shows a prompt that opens the VIP page with "1".
     */
    @Subscriber(tag = "TAG_GONGXIANGPENGYOU")
    private void onGongXiangPengYou(GongXiangDC gongXiangDC){
        if (resumed){

            // Created before the request so that either response branch can show its dialog on it.
            final DialogHelper dialog = new DialogHelper(this);
            RequestParams params = new RequestParams();
            params.put("ucode", getUcode());
            params.put("sid", gongXiangDC.getSid());
            new HttpRequest(this, "https://www.app-server.example/api.php/share/auth", params,
                    new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(Message msg) {
                                if (msg.what==0){
                                    String datastring = msg.getData().getString("data");
                                    LogUtil.logDebug("zhenghunqiang", "data liebiao=" + datastring);
                                    if (datastring != null && !datastring.equals("null") && !datastring.equals("")) {
                                        // 返回微信号
                                        WeiXin weiXin = new Gson().fromJson(datastring , new TypeToken<WeiXin>() {}.getType());
                                        // show dialog
                                        dialog.showThreeButtonDialog(2, "该单身微信号", "取消", "复制",null, weiXin.getWeixin(), new DialogHelper.OnDialogChoiceListener() {
                                            @Override
                                            public void onChoice(int id) {
                                                // Only choice id 2 copies, and an empty id is not
                                                // copied; every other choice just closes the dialog.
                                                if (id == 2){
                                                    if (!TextUtil.isEmpty(weiXin.getWeixin())){

                                                        ClipboardUtils.copy(weiXin.getWeixin(),SheQu_JSDX_Activity.this);
                                                        ToastUtils.show(SheQu_JSDX_Activity.this,"复制成功");
                                                    }
                                                }
                                            }
                                        });
                                    }

                                }else if (msg.what == 10006){
                                    dialog.showThreeButtonDialog(2,"温馨提示","取消","购买",null,"您的钥匙数量不足,无法查看微信", new DialogHelper.OnDialogChoiceListener() {
                                        @Override
                                        public void onChoice(int id) {
                                            if (id==2){
                                                UserResourceHelper.openVipPage(SheQu_JSDX_Activity.this, "1");
                                            }
                                        }
                                    });
                                }
                        }
                    });
            }

    }


    // 隐藏分享
    @Subscriber(tag = "TAG_DELETEGONGXIANG1")
    private void onDeleteGongXiang(GongXiangDC gongXiangDC) {
        // Sends the entry's sid to share_back. Success shows only a toast: the entry stays in
        // shareList until the list is reloaded.
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode());
        params.put("sid", gongXiangDC.getSid());
        new HttpRequest(this, "https://www.app-server.example/api.php/share/share_back", params,
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(Message msg) {
                        if (msg.what == 0) {
                            ToastUtils.show(SheQu_JSDX_Activity.this,"隐藏成功");
                        }
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        titleText.setText("介绍对象");
        rightButtonText.setVisibility(View.VISIBLE);
        rightButtonText.setText("我的");
        rightButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SheQu_JSDX_GL_Activity.class);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Pull-to-refresh goes back to page 1, and the callback stops the spinner when the
        // response arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                loadShareList();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false); // 禁用刷新动画
        recyclerView.setHasFixedSize(true);

        // onScrolled keeps lastVisiblePosition current. When scrolling stops on the final adapter
        // item, the next page is requested. Example: with getItemCount() 11, the last visible
        // position 10 gives 10 + 1 == 11 and triggers a load.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() { //滚动监听
            private int lastVisiblePosition;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { //空闲状态
                    try {
                        if (lastVisiblePosition + 1 == adapter.getItemCount()) { //滚动到底
                            // While a refresh is running no page is requested; the last item is
                            // only redrawn.
                            if (!swipeRefreshLayout.isRefreshing()) {
                                // loading is set at once so that repeated idle events cannot queue
                                // a second request; pageNo is incremented only when the delayed
                                // load runs, 1000 ms later.
                                if (!loading) {
                                    loading = true;
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            pageNo++;
                                            loadShareList();
                                        }
                                    }, 1000);
                                }
                            } else
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findLastVisibleItemPosition();
            }
        });

        // The adapter shares shareList with this activity and starts with its footer hidden.
        adapter = new GongXiangAdapter(this, shareList);
        adapter.setShowFooter(false);
        recyclerView.setAdapter(adapter);

        loadShareList();
        enableSlideBack();
        // The first page is requested before this post on TAG_CHAOJIOUGUANGCHANGE is sent.
        EventBus.getDefault().post("0","TAG_CHAOJIOUGUANGCHANGE");
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits through exitWithAnimation and returns false, so super.onKeyDown does not get
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithAnimation();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Set only by the scroll listener and cleared at the start of every list response; it blocks
     * overlapping page requests.
     */
    boolean loading;
    /**
     * Tracks whether the activity is between onResume and onPause, and gates onGongXiangPengYou.
     */
    boolean resumed = false;
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }
}
