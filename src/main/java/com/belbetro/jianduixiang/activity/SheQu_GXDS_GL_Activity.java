/*
 * Lists shared entries from share/share_list with status "1" and gives them to GongXiangAdapter in
 * edit mode, with pull-to-refresh and load-more. loadShareList shows a progress dialog for page 1.
 * Its callback dismisses the dialog, stops the spinners, rebuilds dataList and posts message 1 to
 * handler, which creates or updates the adapter. Event-bus subscribers delete an entry through
 * share/del and remove it from dataList on success, fetch a WeChat id through share/auth, and
 * restart the list from page 1. The page and dataList fields are shared across all of these paths.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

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

@ContentView(R.layout.activity_gongxiangdanche_guanli)
public class SheQu_GXDS_GL_Activity extends BaseActivity {

    /**
     * Set only by loadShareList on page 1. Both callbacks dismiss it inside try/catch, because it
     * may be null or already dismissed.
     */
    private Dialog loadingDialog;
    @ViewInject(R.id.recyclerview)
    private XRecyclerView recyclerView;
    private GongXiangAdapter adapter;
    LinearLayoutManager layoutManager;
    int page = 1;
    /**
     * Passed to the adapter on every handler update; nothing in this class changes it, so it stays
     * true.
     */
    boolean editMode = true; // 默认编辑模式
    ArrayList<GongXiangDC> dataList = new ArrayList<>();// 文章数据源
    /**
     * Same message-1 flow as the public list, but without scrolling back to the top.
     */
    public android.os.Handler handler = new android.os.Handler(new android.os.Handler
            .Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // 本地有数据
                    if (!dataList.isEmpty()) {
                        // The adapter is created on the first non-empty data and receives editMode
                        // from the start.
                        if (adapter == null) {
                            adapter = new GongXiangAdapter(SheQu_GXDS_GL_Activity.this, dataList);
                            adapter.setEditMode(editMode);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.setEditMode(editMode);
                            adapter.updateData(dataList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * This deletes through share/del. On success the row is removed from dataList and the
     * adapter is refreshed.
     */
    @Subscriber(tag = "TAG_DELETEGONGXIANG")
    private void deleteShare(final GongXiangDC gongXiangDC) {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("sid", gongXiangDC.getSid());
        HttpRequest request = new HttpRequest(this, "https://www.datingapp.example/api.php/share/del", params, false, null, null,
                true
                , false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                switch (msg.what) {
                    case 0:
                        // 删除成功
                        dataList.remove(gongXiangDC);
                        if (adapter != null) {
                            adapter.updateData(dataList);
                            adapter.notifyDataSetChanged();
                        }
                        ToastUtil.show(SheQu_GXDS_GL_Activity.this, "删除成功");
                        break;
                }
            }
        });
    }

    /** 公共模块 - 共享单车 - 显示微信 */
    @Subscriber(tag = "TAG_GONGXIANGPENGYOU")
    private void showWeChat(GongXiangDC gongXiangDC) {
        // There is no visibility check here, so the request goes out whenever the event arrives,
        // even while the screen is paused.
        final DialogUtil dialogUtil = new DialogUtil(this);
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("sid", gongXiangDC.getSid());
        HttpRequest request = new HttpRequest(this, "https://www.datingapp.example/api.php/share/auth", params, false, null, null,
                true
                , false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // 关闭加载动画
                try {
                    // Dismisses whatever dialog the last page-1 load left behind; the catch
                    // absorbs a null or already-closed dialog.
                    loadingDialog.dismiss();
                } catch (Exception e) {e.getStackTrace();}
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                // Only code 0 is handled here; any other code just ends the spinners.
                switch (msg.what) {
                    case 0:
                        String datas = msg.getData().getString("data");
                        LogUtil.log("zhenghunqiang", "data liebiao=" + datas);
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
                                            // Only buttonIndex 2 copies, and only when the id is
                                            // non-empty.
                                            if (buttonIndex == 2) {
                                                if (!StringUtil.isEmpty(xin.getWeixin())) {
                                                    ScreenUtil2.copyToClipboard(xin.getWeixin(),
                                                            SheQu_GXDS_GL_Activity.this);
                                                    ToastUtil.show(SheQu_GXDS_GL_Activity.this, "复制成功");
                                                }
                                            }
                                        }
                                    });
                        }
                        break;
                }
            }
        });
    }

    @Event(R.id.zh1_fabu1)
    private void onBackClick(View view) {
        finishWithAnimation();
    }

    /** loadShareList */
    private void loadShareList() {
        // Only the first page shows a blocking progress dialog; load-more pages show none.
        if (page == 1) {
            loadingDialog = DialogUtil.showProgressDialog(this, null, false);
        }
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("page", page);
        // status "1" is sent where the public list sends its distance sort flag.
        params.put("status", "1");
        HttpRequest request = new HttpRequest(this, "https://www.datingapp.example/api.php/share/share_list", params, false, null, null,
                true
                , false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // 关闭加载动画
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {e.getStackTrace();}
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
                                dataList.clear();
                                if(adapter != null){
                                    adapter.updateData(dataList);
                                    adapter.notifyDataSetChanged();
                                }
                                recyclerView.setNoMoreData();
                            }
                            try {
                                Type listType = new TypeToken<List<GongXiangDC>>() {
                                }.getType();
                                Gson gson = new Gson();
                                ArrayList<GongXiangDC> jsons = (ArrayList<GongXiangDC>) gson
                                        .fromJson(datas, listType);
                                // Rows are appended only when the page is non-empty; an empty page
                                // leaves dataList and the adapter as they were.
                                if (jsons.size() > 0) {
                                    dataList.addAll(jsons);
                                    handler.sendEmptyMessage(1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // A 10006 on page 1 empties the list and keeps the adapter; on later pages the
                    // list is left untouched.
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
        // The adapter is not notified here; the view catches up when the page-1 response is
        // handled.
        page = 1;
        dataList.clear();
        loadShareList();
    }

    @Event(R.id.zh1_fabu)
    private void onPublishClick(View view) {
        launchActivity(Publish_GongXiang_Activity.class);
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
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh resets to page 1, which also brings back the progress dialog; load-more
                // increments page, for example from 2 to 3.
                page = 1;
                loadShareList();
            }

            @Override
            public void onLoadMore() {
                page++;
                loadShareList();
            }
        });
        // The first load of page 1, shown with the progress dialog.
        loadShareList();

        enableSlideBack();
    }
}
