/*
 * Shows a paged list of exchange records fetched from the Sign/Exchange_list endpoint, parsed with
 * Gson into DuiHuan items and held in an ExchangeAdapter. Pull-to-refresh sets page back to 1 and
 * load-more advances it, and both go through loadExchangeList. The shared page field is read when
 * the request is built and is corrected in the response callback. That callback also decides, from
 * the page info, whether further loads are allowed.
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
import com.belbetro.jianduixiang.adapter.ExchangeAdapter;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.DuiHuan;
import com.belbetro.jianduixiang.entity.PageInfo;
import com.belbetro.jianduixiang.mylibrary.xrecyclerview.XRecyclerView;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 签到兑换记录
 */
@ContentView(R.layout.activity_my_visitor)
public class HomeQianDaoDHActivity extends BaseActivity{

    @ViewInject(R.id.recyclerview_data)
    private XRecyclerView recyclerView;
    /**
     * One-based page number sent with each request; onLoadMore increments it before loading,
     * onRefresh resets it to 1, and a failed response steps it back.
     */
    int page = 1;

    ExchangeAdapter adapter;
    Dialog loadingDialog;

    private void loadExchangeList(){
        RequestParams params = new RequestParams();
        // A loading dialog is shown for every call, including refresh and load-more, and is
        // dismissed at the start of the callback.
        loadingDialog = DialogUtil.showLoading(this,null,false);
        params.put("ucode", getUcode2());
        params.put("page", page + "");

        new HttpRequest(this, "http://www.appserver.example/api.php/Sign/Exchange_list", params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Both indicators are stopped before the result is checked, so the list never
                // stays stuck in a loading state after an error response.
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                if (msg.what == 0) {
                    Bundle bundle = msg.getData();
                    String datastring = bundle.getString("data");
                    LogUtil.d("shitidian", "datastring=" + datastring);
                    if(datastring != null && !datastring.equals("")){

                        ArrayList<DuiHuan> list = new Gson().fromJson(datastring, new TypeToken<List<DuiHuan>>() {}.getType());
                        // Page 1 replaces the list rather than appending to it, and resetNoMore
                        // re-enables load-more in case an earlier load reached the end.
                        if(page == 1){
                            adapter.getData().clear();
                            recyclerView.resetNoMore();
                        }
                        if(!ToastUtil.isEmpty(list)){
                            adapter.getData().addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    if(bundle.containsKey("page")){
                        PageInfo pageInfo = new Gson().fromJson(bundle.getString("page"),PageInfo.class);
                        // The end is reached when the pages loaded so far cover the total: page 2
                        // with 10 per page against a total of 18 gives 20 >= 18, so load-more is
                        // switched off; with a total of 25, 20 < 25 keeps it on.
                        if(pageInfo.getPage()*pageInfo.getNumberofpage() >= pageInfo.getTotalcount()){
                            recyclerView.setNoMore(true);
                        }
                    }
                } else {
                    // Undoing the increment from onLoadMore lets the next load-more ask for the
                    // same page again; the guard keeps page from dropping below 1.
                    if(page > 1){
                        page --;
                    }
                }
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("兑换列表");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadExchangeList();
            }

            @Override
            public void onLoadMore() {
                page++;
                loadExchangeList();
            }
        });
        adapter = new ExchangeAdapter(this);
        recyclerView.setAdapter(adapter);

        // The first load runs only after the adapter is set, because the callback writes straight
        // into adapter.getData().
        loadExchangeList();
        enableSlideBack();
    }
}
