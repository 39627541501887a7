/*
 * Runs a daily sign-in page. requestSignData(0) loads the sign-in state and reward list,
 * requestSignData(1) performs the sign-in, and exchangeReward redeems an item, with a successful
 * sign-in or exchange both reloading state through requestSignData(0). The loaded QIandao is kept
 * in signInfo and its data copied into songs, the same list the SignRewardAdapter is built on.
 * Message 1 to updateHandler then creates the adapter once and updates the status and streak text.
 * onCreate also resizes and positions the sign-in panel after its first layout, using a top margin
 * chosen from the screen height.
 */
package com.belbetro.jianduixiang.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.SignRewardAdapter;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.QIandao;
import com.belbetro.jianduixiang.entity.Song;
import com.belbetro.jianduixiang.util.DensityUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.ToastUtil;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_qiandao)
public class HomeQianDaoActivity extends BaseActivity implements SignRewardAdapter.SignItemClickListener {
    @ViewInject(R.id.recyclerview_qiandao)
    private RecyclerView signRecyclerView;

    @ViewInject(R.id.tv_qiandao)
    private TextView signStatusText;

    @ViewInject(R.id.tv_content_lianxu)
    private TextView continuousDaysText;

    @ViewInject(R.id.ll_qiandao)
    private LinearLayout signLayout;

    SignRewardAdapter signAdapter;

    /**
     * The adapter is built only on the first message, on the songs list that requestSignData
     * clears and refills in place, so it keeps the same list reference.
     */
    Handler updateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1) {
                if(signAdapter == null) {
                    signAdapter = new SignRewardAdapter(HomeQianDaoActivity.this,songs);
                    signAdapter.setItemClickListener(HomeQianDaoActivity.this);
                    signRecyclerView.setAdapter(signAdapter);
                }

                // The status text changes only when is_sign is exactly "1".
                if(signInfo.getIs_sign().equals("1")) {
                    signStatusText.setText("已签到");
                    signStatusText.setTextColor(Color.parseColor("#7d7d7d"));
                }
                continuousDaysText.setText("连续签到"+signInfo.getCount()+"天");
            }
        }
    };

    QIandao signInfo;
    ArrayList<Song> songs = new ArrayList<>();
    /**
     * sid is the id of the tapped reward. Success means what 0 with data that is neither empty nor
     * the literal "null", and it shows a toast and reloads the state. Other outcomes are not
     * reported.
     */
    private void exchangeReward(String sid) {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("sid", sid);
        new HttpRequest(HomeQianDaoActivity.this, "https://www.app.example/api.php/Sign/Exchange", params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    final String data = msg.getData().getString("data");
                    LogUtil.log("shitidian","duihuan="+data);
                    if(data != null && !data.equals("null") && !data.equals("")) {
                        ToastUtil.showToast(HomeQianDaoActivity.this,"兑换成功");
                        requestSignData(0);
                    }
                }
            }
        });
    }

    /**
     * signType 0 loads the state and 1 performs the sign-in, while any other value leaves the URL
     * empty. Type 0 parses into signInfo and refills songs. Type 1 acts only when the data equals
     * the exact success text, and then reloads. A what other than 0 closes the page for either
     * type.
     */
    private void requestSignData(final int signType) {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        final String requestUrl;
        switch (signType) {
            case 0:
                requestUrl = "https://www.app.example/api.php/Sign/sign_index";
                break;
            case 1:
                requestUrl = "https://www.app.example/api.php/Sign/add_sign";
                break;
            default:
                requestUrl = "";
                break;
        }
        new HttpRequest(HomeQianDaoActivity.this, requestUrl, params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    final String data = msg.getData().getString("data");

                    LogUtil.log("shitidian","liebiao="+data);
                    if(data != null && !data.equals("null") && !data.equals("")) {
                        if(signType == 0) {
                            Gson gson = new Gson();
                            signInfo = gson.fromJson(data,new TypeToken<QIandao>(){}.getType());
                            songs.clear();
                            songs.addAll(signInfo.getData());
                            updateHandler.sendEmptyMessage(1);
                        } else if(signType == 1 && data.equals("签到成功")) {
                            requestSignData(0);
                            ToastUtil.showToast(HomeQianDaoActivity.this,"签到成功");
                        }
                    }
                } else {
                    finishWithAnimation();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("签到活动");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("兑换列表");
        rightButton.setTextSize(12.0f);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(HomeQianDaoDHActivity.class);
            }
        });
        rightButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rightButton.getPaint().setAntiAlias(true);
        requestSignData(0);
        // Vertical scrolling is turned off, so the reward list does not scroll on its own.
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this){
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
        // The height is in raw pixels from the default display and picks the panel's top margin
        // below.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int screenHeight = dm.heightPixels;
        signLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first. The setLayoutParams call at its end
                        // triggers another layout pass, which would otherwise run this again.
                        signLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int width = signLayout.getWidth();
                        int height = signLayout.getHeight();
                        // The panel is fixed at its measured width and height, with 60dp margins
                        // on the left and right.
                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(width, height);
                        float margin = DensityUtil.dpToPx(HomeQianDaoActivity.this, 60.0f);
                        float topmargin = 150.0f;
                        // Picks the top margin from the pixel height: 2000 or more gives 220dp,
                        // 1901 to 1999 or 1000 or less gives 170dp, and 1001 to 1900 gives 150dp.
                        // For example, 2340 gives 220, 1920 gives 170 and 1280 gives 150.
                        if(screenHeight>=2000) {
                            topmargin = 220.0f;
                        } else if((screenHeight > 1900 && screenHeight < 2000) || screenHeight<=1000){
                            topmargin = 170.0f;
                        } else {
                            topmargin = 150.0f;
                        }

                        params.setMargins((int) margin, DensityUtil.dpToPx(HomeQianDaoActivity.this, topmargin), (int) margin, 0);
                        signLayout.setLayoutParams(params);
                    }
                });
        signRecyclerView.setLayoutManager(layoutManager);

        enableSlideBack();
    }


    /**
     * If the user has already signed in, a toast is shown and no request is sent. Any exception,
     * such as signInfo not yet loaded or a null is_sign, falls back to sending the sign-in request
     * anyway.
     */
    @Event(R.id.tv_qiandao)
    private void onSignButtonClick(View v) {
        try {
            if(!signInfo.getIs_sign().equals("1")) {
                requestSignData(1);
            } else {
                ToastUtil.showToast(this,"已经签到啦，明天再来吧！");
            }
        } catch (Exception e) {
            e.getStackTrace();
            requestSignData(1);
        }
    }

    /**
     * The view's tag must hold an Integer index into songs, since it is cast and unboxed to pick
     * the reward to exchange.
     */
    @Override
    public void itemClick(View view) {
        int position = (int) view.getTag();
        //提示条目点击 位置
        Log.e("内部item--1-->",""+position);
        exchangeReward(songs.get(position).getId());
    }
}
