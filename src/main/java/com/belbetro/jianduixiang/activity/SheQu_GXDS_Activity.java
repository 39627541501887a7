/*
 * Shows a paged list of shared entries from share/share_list, sortable by time or distance, with
 * pull-to-refresh and load-more on an XRecyclerView. loadShareList sends the current page and sort
 * flag. Its callback resets dataList on page 1, appends the parsed rows, then posts message 1 to
 * handler, which creates the GongXiangAdapter on first data or pushes the list into the existing
 * one. The page, distance and dataList fields are shared by the refresh, load-more, sort and
 * event-bus paths, so each path sets page before calling loadShareList. Event-bus subscribers also
 * hide an entry and fetch a WeChat id, the latter only while the screen is resumed.
 */
package com.belbetro.jianduixiang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.GongXiangAdapter;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.GongXiangDC;
import com.belbetro.jianduixiang.entity.WeiXin;
import com.belbetro.jianduixiang.mylibrary.xrecyclerview.XRecyclerView;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.ScreenUtil2;
import com.belbetro.jianduixiang.util.StringUtil;
import com.belbetro.jianduixiang.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_gongxiangdanche)
public class SheQu_GXDS_Activity extends BaseActivity {

    /**
     * Toggled by onSortClick between two images so that it mirrors the current value of the
     * distance field.
     */
    @ViewInject(R.id.zh1_fabu2)// 距离/时间排序图标
    private ImageView sortIcon;

    @ViewInject(R.id.recyclerview)
    private XRecyclerView recyclerView;
    /**
     * Stays null until the first non-empty page reaches handler; every other use of it checks for
     * null first.
     */
    private GongXiangAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * 1-based page sent to share_list; page 1 means replace the list, higher pages append to it.
     */
    int page = 1;
    /**
     * Given to the adapter when it is created, and passed again through updateData after each
     * change.
     */
    ArrayList<GongXiangDC> dataList = new ArrayList<>();// 文章数据源
    /**
     * Built during field initialisation on the UI thread, so message 1 applies list changes to the
     * adapter on that thread's queue after the network callback has returned.
     */
    public android.os.Handler handler = new android.os.Handler(new android.os.Handler
            .Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // 本地有数据
                    if (!dataList.isEmpty()) {
                        // On the first non-empty data, create the adapter over dataList in
                        // non-edit mode and attach it to the list.
                        if (adapter == null) {
                            adapter = new GongXiangAdapter(SheQu_GXDS_Activity.this, dataList);
                            adapter.setEditMode(false);
                            recyclerView.setAdapter(adapter);
                        } else {
                            // For later pages or reloads, reapply non-edit mode and hand the same
                            // list back before notifying.
                            adapter.setEditMode(false);
                            adapter.updateData(dataList);
                            adapter.notifyDataSetChanged();
                            // 刷新之后滚到Top
                            if(page == 1 && dataList.size() > 0){
                                // Scrolls back to the first row only after a page-1 load, for
                                // example after a sort toggle; appended pages keep the current
                                // scroll position.
                                recyclerView.smoothScrollToPosition(0);
                            }
                        }
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * Posts the entry's sid to share/share_back and only shows a toast on code 0; dataList is left
     * unchanged until the next load.
     */
    @Subscriber(tag = "TAG_DELETEGONGXIANG1")
    private void deleteShare(GongXiangDC gongXiangDC) {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("sid", gongXiangDC.getSid());
        HttpRequest request = new HttpRequest(this, "https://www.datingapp.example/api.php/share/share_back", params, false, null, null,
                true
                , false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                switch (msg.what) {
                    case 0:
                        // 隐藏成功
                        ToastUtil.show(SheQu_GXDS_Activity.this, "隐藏成功");
                        break;
                }
            }
        });
    }

    /**
     * Set in onResume and cleared in onPause; showWeChat reads it to ignore events while this
     * screen is not in front.
     */
    private boolean isResumed = false;

    /** 公共模块 - 共享单车 - 显示微信 */
    @Subscriber(tag = "TAG_GONGXIANGPENGYOU")
    private void showWeChat(GongXiangDC gongXiangDC) {
        if(!isResumed) {return;} // 仅在页面可见时响应
        // Created before the request so that both response branches can reuse one DialogUtil.
        final DialogUtil dialogUtil = new DialogUtil(this);
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("sid", gongXiangDC.getSid());
        HttpRequest request = new HttpRequest(this, "https://www.datingapp.example/api.php/share/auth", params, false, null, null,
                true
                , false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Code 0 shows the id with a copy option, code 10006 offers the purchase screen,
                // and any other code does nothing here.
                switch (msg.what) {
                    case 0:
                        // 解析
                        final String datas = msg.getData().getString("data");
                        LogUtil.log("zhenghunqiang", "data liebiao=" + datas);
                        // Skips parsing when the body is missing, empty or the literal text null,
                        // so no dialog appears in those cases.
                        if (datas != null && !datas.equals("null") && !datas.equals("")) {
                            Type listType = new TypeToken<WeiXin>() {
                            }.getType();
                            Gson gson = new Gson();
                            final WeiXin xin = gson.fromJson(datas, listType);
                            dialogUtil.showDialog(2, "该单身微信号", "取消", "复制", null,
                                    xin.getWeixin(), new DialogUtil
                                            .DialogClickListener() {
                                        @Override
                                        public void onButtonClick(int buttonIndex) {
                                            // Only buttonIndex 2 copies; an empty id copies
                                            // nothing and shows no toast.
                                            if (buttonIndex == 2) {
                                                if (!StringUtil.isEmpty(xin.getWeixin())) {
                                                    ScreenUtil2.copyToClipboard(xin.getWeixin(),
                                                            SheQu_GXDS_Activity.this);
                                                    ToastUtil.show(SheQu_GXDS_Activity.this, "复制成功");
                                                }
                                            }
                                        }
                                    });
                        }
                        break;
                    case 10006: // 拥有钥匙数量不足，无法查看微信
                        dialogUtil.showDialog(2, "温馨提示", "取消", "购买", null, "您的钥匙数量不足," + "无法查看微信", new
                                        DialogUtil.DialogClickListener() {
                                            @Override
                                            public void onButtonClick(int buttonIndex) {
                                                // Only buttonIndex 2 opens OpenServiceActivity with
                                                // the type extra "12"; other buttons do nothing in
                                                // this listener.
                                                if (buttonIndex == 2) {
                                                    startActivity(new Intent(SheQu_GXDS_Activity
                                                            .this, OpenServiceActivity.class)
                                                            .putExtra("type", "12"));
                                                }
                                            }
                                        }
                        );
                        break;
                }
            }
        });
    }

    /** onClick */
    @Event(R.id.zh1_fabu1)
    private void onBackClick(View view) {
        // The back control and the hardware back key (onKeyDown) both leave through
        // finishWithAnimation.
        finishWithAnimation();
    }

    /** loadShareList */
    String distance = "0";// 0:时间 1:距离
    /**
     * Fetches one page for the current page and distance values, so callers must set page before
     * calling it.
     */
    private void loadShareList() {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("page", page);
        params.put("distance", distance);
        HttpRequest request = new HttpRequest(this, "https://www.datingapp.example/api.php/share/share_list", params, false, null, null,
                true
                , false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Ends both spinners before checking the code, so a failed load does not leave the
                // list stuck refreshing or loading.
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                switch (msg.what) {
                    case 0:
                        // 解析
                        final String datas = msg.getData().getString("data");
                        LogUtil.log("zhenghunqiang", "data liebiao=" + datas);
                        if (datas != null && !datas.equals("null") && !datas.equals("")) {
                            // 第一页，清空，重新加载
                            if (page == 1) {
                                // The page-1 reset happens only after a usable body arrives, so a
                                // failed refresh keeps the old rows.
                                dataList.clear();
                                if(adapter != null){
                                    adapter.updateData(dataList);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            try {
                                Type listType = new TypeToken<List<GongXiangDC>>() {
                                }.getType();
                                Gson gson = new Gson();
                                // The cast relies on Gson building an ArrayList for a List type
                                // token.
                                ArrayList<GongXiangDC> jsons = (ArrayList<GongXiangDC>) gson
                                        .fromJson(datas, listType);
                                // Example: page 2 returning 10 rows grows dataList by 10 and posts
                                // message 1; an empty page 1 marks no more data instead.
                                if (jsons.size() > 0) {
                                    dataList.addAll(jsons);
                                    handler.sendEmptyMessage(1);
                                } else if (page == 1) {
                                    recyclerView.setNoMoreData();
                                }
                            } catch (Exception e) {
                                // Parse failures are printed and swallowed, which leaves dataList
                                // as it was after the reset above.
                                e.printStackTrace();
                            }
                        }
                        break;
                    // On page 1, 10006 empties the list but keeps the adapter; on later pages it
                    // changes nothing, so load-more simply stops.
                    case 10006:
                        // 到了没有文章的时候，加载文章第一页，则应该清空现存数据
                        // 但是，需要保留原页面元素，即adapter
                        if (page == 1) {
                            dataList.clear();
                            if (adapter != null) {
                                adapter.updateData(dataList);
                                adapter.notifyDataSetChanged();
                                recyclerView.setNoMoreData();
                            }
                        }
                        break;
                }
            }
        });
    }

    /** eventBus - 刷新列表 */
    @Subscriber(tag = "tag_refresh_source")
    private void onRefreshSource(String text) {
        // The list is cleared and the adapter notified before the request goes out.
        page = 1;
        // Unlike pull-to-refresh, where the old rows stay until the response arrives, this path
        // blanks the list immediately.
        dataList.clear();
        if (adapter != null) {
            adapter.updateData(dataList);
            adapter.notifyDataSetChanged();
        }
        loadShareList();
    }

    @Event(R.id.zh3)
    private void onManageClick(View view) {
        // Opens SheQu_GXDS_GL_Activity, which shows its list with the adapter in edit mode.
        launchActivity(SheQu_GXDS_GL_Activity.class);
    }

    @Event(R.id.zh1_fabu)
    private void onPublishClick(View view) {
        launchActivity(Publish_GongXiang_Activity.class);
    }

    @Event(R.id.zh1_fabu2)
    private void onSortClick(View view) {
        // Flips the sort: "0" becomes "1" with one icon, otherwise it returns to "0" with the
        // other. The list then reloads from page 1, which handler scrolls to the top.
        if(distance.equals("0")){
            distance = "1";
            sortIcon.setImageResource(R.mipmap.jlpx_jsdx);
        } else{
            distance = "0";
            sortIcon.setImageResource(R.mipmap.sjpx_jsdx);
        }
        page = 1;
        loadShareList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar.setup();

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        // Pull-to-refresh resets page to 1; load-more increments it before requesting, so a page
        // of 3 becomes 4.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadShareList();
            }

            @Override
            public void onLoadMore() {
                page++;
                loadShareList();
            }
        });
        // Initial load of page 1, sorted by the starting flag "0".
        loadShareList();

        enableSlideBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK. Back is handled by finishWithAnimation, and false is
        // returned without calling super.
        if (keyCode == 4) {
            finishWithAnimation();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared after super, so showWeChat ignores events from this point on.
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set once the screen is in front again, which re-enables showWeChat.
        isResumed = true;
    }
}
