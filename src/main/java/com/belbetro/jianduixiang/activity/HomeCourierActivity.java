/*
 * Shows a pull-to-refresh list of Couriers entries loaded from the server for the current user
 * code. onCreate sets up the refresh colours and layout manager and calls loadCouriers, and each
 * pull calls it again. The HTTP callback replaces the shared couriers field and sends message 0 to
 * updateHandler, which creates the CourierAdapter on the first load and afterwards hands it the
 * new list and redraws.
 */
package com.belbetro.jianduixiang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.CourierAdapter;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.Couriers;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_courier)
public class HomeCourierActivity extends BaseActivity {
    private CourierAdapter courierAdapter;
    @ViewInject(R.id.recyclerview_nearby)
    private RecyclerView courierRecyclerView;

    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout refreshLayout;
    LinearLayoutManager layoutManager;

    /**
     * setData has to be called on every update because loadCouriers points couriers at a newly
     * parsed list object rather than refilling the old one.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (courierAdapter == null) {
                    courierAdapter = new CourierAdapter(HomeCourierActivity.this);
                    courierAdapter.setData(couriers);
                    courierRecyclerView.setAdapter(courierAdapter);
                } else {
                    if (courierAdapter instanceof CourierAdapter) {
                        LogUtil.log("requestParams", "书信");
                        courierAdapter.setData(couriers);
                        courierAdapter.notifyDataSetChanged();
                    }

                }
            }
        }
    };

    ArrayList<Couriers> couriers = new ArrayList<Couriers>();

    /**
     * Sends the user code. The callback stops the refresh spinner whatever the outcome. Only a
     * what of 0 with non-empty data replaces the list, so on failure the previous entries stay on
     * screen.
     */
    private void loadCouriers() {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        new HttpRequest(this, "https://www.app.example/api.php/Resources/courier_list", params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                refreshLayout.setRefreshing(false);
                if (msg.what == 0) {
                    final String data = msg.getData().getString("data");

                    LogUtil.log("requestParams", "data=" + data);
                    if (data != null && !data.equals("")) {
                        // The list last handed to the adapter is emptied, and the adapter
                        // notified, before couriers is pointed at the newly parsed list.
                        couriers.clear();

                        try {
                            if (courierAdapter != null) {
                                courierAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        java.lang.reflect.Type listType = new TypeToken<List<Couriers>>() {
                        }.getType();
                        Gson gson = new Gson();
                        couriers = gson.fromJson(data, listType);
                        // Gson returns null for a JSON "null" body, so an empty list is used
                        // instead, keeping the adapter's data non-null.
                        if (couriers == null) {
                            couriers = new ArrayList<Couriers>();
                        }
                        updateHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("成功牵手");

        refreshLayout
                .setColorSchemeResources(android.R.color.holo_blue_bright,
                        android.R.color.holo_green_light,
                        android.R.color.holo_orange_light,
                        android.R.color.holo_red_light);
        // Each pull reloads the whole list, and the spinner is stopped in loadCouriers' callback
        // rather than here.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCouriers();
            }
        });
        layoutManager =
                new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        courierRecyclerView.setLayoutManager(layoutManager);

        loadCouriers();

        enableSlideBack();
    }
}
