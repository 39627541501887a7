/*
 * Shows a paged list of HeBao entries fetched from the server, with pull-to-refresh and load-more
 * driven by an XRecyclerView. initView wires the loading listener and the adapter, then makes the
 * first request. Each request sends the user code and the current page, and the callback decodes
 * the JSON array into heBaoList, which the adapter reads directly. Refresh resets the page to 1 so
 * the callback clears the list before appending, while load-more increments the page so its
 * results are added after the existing rows.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.BaseActivity;
import com.belbetro.jianduixiang.adapter.HeBaoAdapter;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.HeBao;
import com.belbetro.jianduixiang.mylibrary.xrecyclerview.XRecyclerView;
import com.belbetro.jianduixiang.util.ActivityUtil;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的荷包
 */
@ContentView(R.layout.activity_she_qu_hb_)
public class SheQu_HB_Activity extends BaseActivity {
    @ViewInject(R.id.recyclerview_back)
    private XRecyclerView recyclerView;
    HeBaoAdapter adapter;

    /**
     * 1-based page number sent with each request; refresh sets it back to 1 and load-more
     * increments it before calling loadList.
     */
    private int page = 1;

    /**
     * Handed to the adapter as its backing list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    ArrayList<HeBao> heBaoList = new ArrayList<>();

    private void loadList() {

        // The loading dialog is created with false and is dismissed first in the callback,
        // whatever the response holds.
        final Dialog dialog = DialogUtil.createLoadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode());
        params.put("page", page + "");

        new HttpRequest(this, "http://www.app-server.example/api.php/Loves/get_list", params, Boolean.FALSE, null, null, Boolean.TRUE,
                Boolean.FALSE,
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(Message msg) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.getStackTrace();
                            LogUtil.print("tag", "弹出框异常");
                        }
                        // Both completion calls run on every response, success or failure, so
                        // neither the refresh nor the load-more indicator is left spinning.
                        recyclerView.refreshComplete();
                        recyclerView.loadMoreComplete();
                        if (msg.what == 0) {
                            String datastring = msg.getData().getString("data");
                            LogUtil.print("datastring", "datastring=" + datastring);
                            if (datastring != null && !datastring.equals("")) {
                                try {
                                    ArrayList<HeBao> datalist = (ArrayList<HeBao>) new Gson().fromJson(datastring //json形式数据转实体
                                            , new TypeToken<List<HeBao>>() {
                                            }.getType());

                                    LogUtil.print("datastring", "datastring=" + datalist.size());
                                    // Page 1 replaces rather than extends: after refreshing from
                                    // page 3, all earlier rows are cleared and the view state
                                    // reset before page 1's rows are appended.
                                    if (page == 1) {
                                        heBaoList.clear();
                                        adapter.notifyDataSetChanged();
                                        recyclerView.reset();
                                    }

                                    // A null or empty decoded list adds nothing, but the adapter
                                    // is still notified below.
                                    if (!ToastUtil.isEmpty(datalist)) {
                                        heBaoList.addAll(datalist);
                                    }
                                    adapter.notifyDataSetChanged();

                                } catch (Exception e1) {
                                    // A body that does not decode as a HeBao array leaves the list
                                    // as it was.
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                }
        );
    }

    private void initView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                //刷新
                page = 1;
                loadList();
            }

            @Override
            public void onLoadMore() {
                //加载更多
                page = page + 1;
                loadList();
            }
        });

        adapter = new HeBaoAdapter(this, heBaoList);
        recyclerView.setAdapter(adapter);

        // The first load uses the initial page value of 1.
        loadList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("我的荷包");

        initView();

        // afterInit runs only after the list is set up and the first request has been sent.
        afterInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
