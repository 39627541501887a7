/*
 * Shows the successful-match list. loadCouriers sends the stored user code to the server, replaces
 * the shared couriers list with the parsed reply and signals handler, which creates the
 * CourierAdapter on the first load and rebinds it on later ones. Pull-to-refresh reruns the same
 * request, and every reply, failed or not, stops the refresh spinner.
 */
package com.belbetro.jianduixiang.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.BaseActivity;
import com.belbetro.jianduixiang.adapter.CourierAdapter;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.Couriers;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 成功牵手
 */

@ContentView(R.layout.activity_courier)
public class HomeCourierActivity extends BaseActivity {
    @ViewInject(R.id.recyclerview_nearby)
    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private CourierAdapter adapter;
    /**
     * 刷新控件
     */
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout refreshLayout;

    /**
     * Created on the main thread. what == 0 is the only message used, and it is sent after
     * couriers has been replaced, so the adapter is always handed the current list object.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The adapter is created only once. Later loads pass the new list to the existing
                // adapter and call notifyDataSetChanged.
                if (adapter == null || !(adapter instanceof CourierAdapter)) {
                    adapter = new CourierAdapter(HomeCourierActivity.this);
                    adapter.setData(couriers);
                    recyclerView.setAdapter(adapter);
                } else {
                    LogUtil.debug("requestParams", "书信");
                    adapter.setData(couriers);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Each successful load assigns a new list here rather than filling the old one, which is why
     * handler passes it to the adapter again every time.
     */
    ArrayList<Couriers> couriers = new ArrayList<>();


    /**
     * 获取成功牵手列表
     */
    private void loadCouriers() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("ucode", getUserCode());
        new HttpRequest(this, "http://www.service.example/api.php/Resources/courier_list", requestParams, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Stopped before the status check, so a failed request does not leave the spinner
                // running.
                refreshLayout.setRefreshing(false);
                if (msg.what == 0) {
                    String result = msg.getData().getString("data");
                    LogUtil.debug("requestParams", "data=" + result);
                    // A missing or empty reply keeps the current list. Only a non-empty one clears
                    // it and is parsed.
                    if (result != null && !result.equals("")) {
                        couriers.clear();
                        try {
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        // The parse finishes before the handler message is sent, so handleMessage
                        // reads the new list.
                        couriers = new Gson().fromJson(result,
                                new TypeToken<List<Couriers>>() {
                                }.getType());
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("成功牵手");
        // These four colors cycle in the spinner while a refresh runs.
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCouriers();
            }
        });
        // The layout manager is set here, before loadCouriers, while handler attaches the adapter
        // later once data arrives.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        loadCouriers();
        finishInit();
    }
}
