/*
 * Shows the current user's shared entries as a paged list that can be pulled to refresh and that
 * loads more when scrolled to the end. loadShareList requests one page for the current page
 * number. On page 1 it clears dataList and then appends the parsed items. It then sends message 1
 * to handler, which pushes dataList into the adapter. The scroll listener and the swipe listener
 * drive the page and isLoading fields. EventBus subscribers delete an entry or fetch its WeiXin
 * contact and show it in a dialog with a copy button.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.GongXiangAdapter;
import com.belbetro.jianduixiang.entity.GongXiangDC;
import com.belbetro.jianduixiang.entity.WeiXin;
import com.belbetro.jianduixiang.utils.ClipboardUtils;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.TextUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_gongxiangdanche_guanli)
public class SheQu_JSDX_GL_Activity extends BaseActivity {

    @ViewInject(R.id.recyclerview_nearby)
    private RecyclerView recyclerView;

    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created in onCreate before the first loadShareList call, because the response callback calls
     * setNoMore on it without a null check.
     */
    private GongXiangAdapter adapter;
    /**
     * Set true by the scroll listener before it schedules the next page and cleared by every
     * loadShareList response, success or not, so scrolling schedules at most one page load at a
     * time.
     */
    boolean isLoading;
    /**
     * 1-based page number sent to the server. Page 1 replaces the list and any higher page appends
     * to it. Swipe refresh and the refresh event reset it to 1, and the scroll listener increments
     * it.
     */
    int page = 1;
    /**
     * The same instance is handed to the adapter in onCreate, so clearing or appending here
     * changes what the adapter shows once it is notified.
     */
    ArrayList<GongXiangDC> dataList = new ArrayList<>();
    /**
     * Created only for page-1 loads; the response callbacks dismiss it inside a try so that a
     * missing dialog does not stop the rest of the callback.
     */
    private Dialog loadingDialog;

    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Message 1 is sent by loadShareList only after a non-empty page has been appended to
            // dataList.
            if (message.what == 1) {
                if (!dataList.isEmpty()) {
                    adapter.setList(dataList);
                    adapter.notifyDataSetChanged();
                    // Scrolls back to the top only after a first-page load, so appending later
                    // pages keeps the user's scroll position.
                    if(page == 1 && dataList.size()>0) {
                        recyclerView.smoothScrollToPosition(0);
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * 删除共享
     * @param gongXiangDC 共享实体对象
     */
    @Subscriber(tag = "TAG_DELETEGONGXIANG")
    private void deleteShare(GongXiangDC gongXiangDC) {
        // Runs when an event with this tag is posted. It sends the user code and the entry's sid,
        // and on result code 0 removes that object from dataList.
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode());
        params.put("sid",gongXiangDC.getSid());
        new HttpRequest(this, "https://www.app.example/api.php/share/del", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message message) {
                if (message.what == 0) {
                    // ArrayList.remove matches by equals, so the displayed list is updated locally
                    // without reloading from the server.
                    dataList.remove(gongXiangDC);
                    adapter.notifyDataSetChanged();
                    ToastUtils.show(SheQu_JSDX_GL_Activity.this,"删除成功");
                }
            }
        });
    }

    /**
     * 展示微信号
     * @param gongXiangDC 共享实体对象
     */
    @Subscriber(tag = "TAG_GONGXIANGPENGYOU")
    private void showWeixinDialog(GongXiangDC gongXiangDC) {
        // Runs on its event tag. It requests the contact for the entry's sid and, on result code 0
        // with usable data, parses a WeiXin object and shows its weixin value in a three-button
        // dialog.
        DialogHelper dialogUtil = new DialogHelper(this);
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode());
        params.put("sid",gongXiangDC.getSid());
        new HttpRequest(this, "https://www.app.example/api.php/share/auth", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message message) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.getStackTrace();
                }

                if (message.what == 0) {
                    String data = message.getData().getString("data");
                    LogUtil.logDebug("zhenghunqiang", "data liebiao=" + data);
                    // Skips null data, the literal text null, and empty text, so no dialog is
                    // shown for those responses.
                    if (data != null && !data.equals("null") && !data.equals("")) {
                        WeiXin weiXinInfo = new Gson().fromJson(data, new TypeToken<WeiXin>() {
                        }.getType());
                        dialogUtil.showThreeButtonDialog(2,"该单身微信号","取消","复制",null, weiXinInfo.getWeixin(), new DialogHelper.OnDialogChoiceListener() {
                            @Override
                            public void onChoice(int res) {
                                // Choice code 2 copies the value to the clipboard, and an empty
                                // value is not copied.
                                if(res == 2){
                                    if(!TextUtil.isEmpty(weiXinInfo.getWeixin())){
                                        ClipboardUtils.copy(weiXinInfo.getWeixin(), SheQu_JSDX_GL_Activity.this);
                                        ToastUtils.show(SheQu_JSDX_GL_Activity.this,"复制成功");
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Event(R.id.ivBackBtn)
    private void onBackClick(View view){
        exitWithAnimation();
    }

    /**
     * A page load always hands its result back through the callback below. Loads for page 2 and
     * above show no loading dialog, so scrolling for more does not block the screen.
     */
    private void loadShareList() {
        if (page == 1) {
            loadingDialog = DialogHelper.showLoadingDialog(this, null, false);
        }
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode());
        params.put("page", page);
        params.put("status", "1");
        new HttpRequest(this, "https://www.app.example/api.php/share/share_list", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message message) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.getStackTrace();
                }
                // Reset before the result code is checked, so a failed request still stops the
                // refresh spinner and lets the next scroll request a page.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                if (message.what == 0) {
                    String data = message.getData().getString("data");
                    LogUtil.logDebug("zhenghunqiang", "data liebiao=" + data);
                    // The list is cleared here, when the reply arrives, rather than when the
                    // request is sent, so old items stay on screen during a refresh.
                    if (page == 1) {
                        dataList.clear();
                        if (adapter != null) {
                            adapter.setList(dataList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    if (data != null && !data.equals("null") && !data.equals("")) {
                        try {
                            ArrayList<GongXiangDC> list = new Gson().fromJson(data, new TypeToken<List<GongXiangDC>>() {
                            }.getType());
                            // The no-more flag is decided from the size of the page just
                            // received. A page with fewer than ten items means there are no
                            // more.
                            if (list.size() < 10) {
                                adapter.setNoMore(true);
                            } else {
                                adapter.setNoMore(false);
                            }
                            // An empty page appends nothing and sends no message, but
                            // setNoMore(true) has already been applied because 0 is less than 10.
                            if (list.size() > 0) {
                                dataList.addAll(list);
                                handler.sendEmptyMessage(1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (message.what == 10006) {
                    if (page == 1) {
                        dataList.clear();
                        if (adapter != null) {
                            adapter.setList(dataList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Subscriber(tag ="tag_refresh_source")
    private void onRefreshSource(String str){
            // The list is cleared at once, before the request, unlike swipe refresh, which keeps
            // the old items until the reply arrives.
            page=1;
            dataList.clear();
        loadShareList();
    }

    @Event(R.id.ibSelectDate)
    private void onPublishClick(View v){
        openActivity(Publish_GongXiang_Activity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            titleText.setText("我的介绍");

        setFullScreen(true);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only rewinds to page 1; loadShareList clears and refills the
                // list when the reply comes back.
                page = 1;
                loadShareList();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Turns off change animations on the default animator; the cast assumes the RecyclerView
        // still uses a SimpleItemAnimator.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll and read once scrolling stops, to tell whether the final
            // adapter position is visible.
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        if (lastVisiblePosition + 1 == adapter.getItemCount()) {
                            // While a pull-to-refresh is running, the listener only rebinds the
                            // last item and loads no further page.
                            if (swipeRefreshLayout.isRefreshing()) {
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                                return;
                            }

                            // Example: page 1 returned 10 items and the user scrolls to the end.
                            // isLoading becomes true, and after 1000 ms page becomes 2 and
                            // loadShareList appends the second page.
                            if (isLoading == false) {
                                isLoading = true;

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        page++;
                                        loadShareList();
                                    }
                                }, 1000);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition =  ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
        // The adapter is attached before loadShareList so that the first response finds it set.
        // Its footer is turned on.
        adapter = new GongXiangAdapter(this, dataList);
        adapter.setListener(null);
        adapter.setShowFooter(true);
        recyclerView.setAdapter(adapter);
        loadShareList();
        enableSlideBack();
        // Posts the payload "0" to subscribers of this tag each time the screen is created.
        EventBus.getDefault().post("0", "TAG_CHAOJIOUGUANGCHANGE");
    }
}
