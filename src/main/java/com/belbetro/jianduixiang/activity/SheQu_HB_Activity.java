/*
 * Shows a paged list from Loves/get_list for the current ucode in a HeBaoAdapter, with
 * pull-to-refresh and load-more. initRecyclerView builds the adapter over dataList before the
 * first request. That lets the callback in loadHeBaoList notify the adapter directly after it
 * clears the list on page 1 and appends the parsed rows. Destroying the screen also calls
 * AppManager.finishAll.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.HeBaoAdapter;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.HeBao;
import com.belbetro.jianduixiang.mylibrary.xrecyclerview.XRecyclerView;
import com.belbetro.jianduixiang.util.AppManager;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_she_qu__hb_)
public class SheQu_HB_Activity extends BaseActivity {

    @ViewInject(R.id.recyclerview_back)
    private XRecyclerView recyclerView;
    HeBaoAdapter adapter;
    /**
     * Private 1-based page counter, reset by refresh and incremented by load-more.
     */
    private int page = 1;
    ArrayList<HeBao> dataList = new ArrayList<>();// 绑定数据源


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("我的荷包");
        initRecyclerView();
        enableSlideBack();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Destroying this screen also calls AppManager.finishAll(), and any exception it
            // throws is ignored.
            AppManager.finishAll();
        } catch (Exception e) {
        }

    }

    /* ******************************** Internal Methods ***************************************** */


    private void loadHeBaoList() {
        // A loading dialog is shown for every page, load-more included, and is dismissed first in
        // the callback.
        final Dialog dialog = DialogUtil.showLoadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        // The page is sent as a string, for example "2" for the second page.
        params.put("page", page + "");
        HttpRequest request = new HttpRequest(this, "https://www.datingapp.example/api.php/Loves/get_list", params, false,
                null,
                null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.getStackTrace();
                    LogUtil.log("tag", "弹出框异常");
                }
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                // 加载成功
                if (msg.what == 0) {
                    final String datastring = msg.getData().getString("data");
                    LogUtil.log("datastring", "datastring=" + datastring);
                    // Only a missing or empty body skips parsing; anything else goes to Gson
                    // inside the try.
                    if (datastring != null && !datastring.equals("")) {
                        try {
                            Type listType = new TypeToken<List<HeBao>>() {
                            }.getType();
                            Gson gson = new Gson();
                            ArrayList<HeBao> jsons = (ArrayList<HeBao>) gson.fromJson
                                    (datastring, listType);
                            LogUtil.log("datastring", "datastring=" + jsons.size());
                            // 第一页，清空，重新加载
                            if (page == 1) {
                                // Page 1 clears the list, notifies the adapter and marks no more
                                // data before any rows are appended.
                                dataList.clear();
                                adapter.notifyDataSetChanged();
                                recyclerView.setNoMoreData();
                            }
                            // ToastUtil.isListEmpty guards the append, and the adapter is notified
                            // either way.
                            if (!ToastUtil.isListEmpty(jsons)) {
                                dataList.addAll(jsons);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadHeBaoList();
            }

            @Override
            public void onLoadMore() {
                page++;
                loadHeBaoList();
            }
        });
        // The adapter exists before the first load, so the response callback never needs a null
        // check.
        adapter = new HeBaoAdapter(this, dataList);
        recyclerView.setAdapter(adapter);
        loadHeBaoList();
    }
}
