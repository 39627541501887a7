/*
 * Shows the user's matchmaking card packages and remaining count, and lets the user buy a package
 * or open the usage record. onCreate reads the package list and count from the launching intent
 * and binds the list to a grid adapter that tracks the selected package. The count is re-requested
 * when a "login_suc" event arrives. Tapping the count loads page 1 of the contact list and opens
 * the record screen with it. The buy button confirms and pays for the selected package.
 */
package com.belbetro.jianduixiang.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.setting.Setting_HelpActivity;
import com.belbetro.jianduixiang.adapter.putong.CommodityAdapter;
import com.belbetro.jianduixiang.entity.MyLove;
import com.belbetro.jianduixiang.utils.AnalyticsHelper;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.MyGridView;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 文件名：Mine_QianXianKaActivity.java
 * 备   注：我的牵线卡
 */
@ContentView(R.layout.activity_qianxianka)
public class Mine_QianXianKaActivity extends BaseActivity {
    @ViewInject(R.id.tv_jieshao)
    private TextView introText;
    @ViewInject(R.id.tv_cishu)
    private TextView countText;
    @ViewInject(R.id.gv_qianxianka)
    private MyGridView gridView;
    @ViewInject(R.id.iv_img)
    private LinearLayout imageContainer;
    CommodityAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setElevation(0);
        titleText.setText("牵线卡");
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(Setting_HelpActivity.class);
            }
        });
        // The intro wording depends on the install channel; only "oppo4" gets the first text.
        if(AnalyticsHelper.getChannel(this).equals(
                "oppo4")){
            introText.setText("用于和心仪对象缘分牵线（1人/次）");
        }else {
            introText.setText("用于查看心仪对象手机&微信（1人/次）");
        }

        // The banner spans the screen less 32dp, with its height at 390/1074 of its width. For
        // example, a width of 1074px gives 390px, and a width of 1000px gives 363 after integer
        // division.
        int width=screenWidth-dpToPx(32);
        imageContainer.getLayoutParams().width=width;
        imageContainer.getLayoutParams().height=width*390/1074;
        Intent intent = getIntent();
        // The package list and the remaining count both come from the launching intent; the count
        // is shown as given.
        ArrayList commodity = (ArrayList) intent.getSerializableExtra("commodity");
        String num = intent.getStringExtra("num");
        countText.setText("剩余：" + num + "次  >");

        adapter = new CommodityAdapter(activity, commodity);
        gridView.setAdapter(adapter);

    }

    /**
     * Runs on the "login_suc" event and replaces the count with the "num" value from the response.
     * Other result codes leave it unchanged.
     */
    @Subscriber(tag="login_suc")
    private void loadRemainingCount(String msg){
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        new HttpRequest(this, "https://api.example/api.php/commodity/contactBuy", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {

                if (msg.what == 0) {
                    Bundle data = msg.getData();
                    final String result = data.getString("num");
                    countText.setText("剩余："+result+ "次  >");
                }
            }
        });
    }

    @Event(R.id.tv_cishu)
    private void openContactList(View view){
        UserApi.loadContactList( Mine_QianXianKaActivity.this,1, new SingleCallback<ArrayList<MyLove>>() {
            @Override
            public void onResult(ArrayList<MyLove> items) {
                Intent intent = new Intent(Mine_QianXianKaActivity.this, Mine_QianXianKaListActivity.class);
                intent.putExtra("contact_list",items);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    @Event(R.id.view_buy_now)
    private void onPayClick(View view){
        // Nothing happens until a package is selected in the grid. The callback's value, logged as
        // the mode, is passed on to payProduct together with the selected package id.
        if(adapter.getSelectedCommodity()!=null){
            new DialogHelper(this).showPayConfirmDialog(this,adapter.getSelectedCommodity(), "129",
                    new SingleCallback<String>() {
                @Override
                public void onResult(String item) {
                    LogUtil.logDebug("callback","mode="+item);
                    UserApi.payProduct(activity,adapter.getSelectedCommodity().getId(), "127",item+"","牵线卡");
                }
            });
        }
    }
}
