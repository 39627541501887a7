/*
 * Shows a vertical list of couriers fetched from the network for the current user's ucode.
 * requestCourierList posts the ucode, parses the JSON reply into a new couriers list and sends
 * message 0 to the handler. The handler creates the adapter on the first reply and refreshes it on
 * later ones. onCreate attaches the layout manager before the request, so the adapter can be set
 * as soon as data arrives.
 */
package com.belbetro.jianduixiang.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.QianShouAdapter;
import com.belbetro.jianduixiang.entity.Couriers;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.utils.common.HttpRequest.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_courier)
public class Home_CourierActivity extends BaseActivity {

    @ViewInject(R.id.recyclerview_nearby)
    private RecyclerView courierList;

    @ViewInject(R.id.ib_back)
    private FrameLayout backButton;

    LinearLayoutManager layoutManager;
    private QianShouAdapter adapter;
    /**
     * The first message creates and attaches the adapter. Each later message hands over the
     * couriers reference again, because the callback replaces that field with a new list object
     * rather than filling the old one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (adapter == null || !(adapter instanceof QianShouAdapter)) {
                    adapter = new QianShouAdapter(Home_CourierActivity.this);
                    adapter.setCouriers(couriers);
                    courierList.setAdapter(adapter);
                } else {
                    LogUtil.logDebug("requestParams", "书信");
                    adapter.setCouriers(couriers);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Replaced on every successful reply; a null parse result becomes an empty list so the adapter
     * never gets null.
     */
    ArrayList<Couriers> couriers = new ArrayList<>();

    @Event(R.id.ib_back)
    private void onBackClick(View view) {
        exitWithAnimation();
    }
    
    private void requestCourierList() {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        new HttpRequest(this, "https://api.example/api.php/Resources/courier_list", params, new ResponseCallback() {

            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    String data = msg.getData().getString("data");
                    LogUtil.logDebug("requestParams", "data=" + data);
                    // A null or empty body keeps the current list and adapter untouched.
                    if (data == null || data.equals(""))
                            return;
                    // Clears the list the adapter currently holds and notifies it, so the old rows
                    // disappear before the field is pointed at the new list.
                    couriers.clear();
                    try{
                        if (adapter!=null) {
                            adapter.notifyDataSetChanged();
                        }
                    }catch (Exception e){
                        e.getStackTrace();
                    }
                    couriers = new Gson().fromJson(data, new TypeToken<List<Couriers>>() {
                    }.getType());
                    if (couriers == null) {
                        couriers = new ArrayList<>();
                    }
                    handler.sendEmptyMessage(0);
                }
            }
            
        });
    }

    /**
     * The action bar is hidden and status-bar padding is applied to the back button, which serves
     * as the top bar here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.actionBar.hide();
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        courierList.setLayoutManager(layoutManager);
        requestCourierList();
        setLightStatusBar(true);
        applyStatusBarPadding(backButton, 1);
    }
}
