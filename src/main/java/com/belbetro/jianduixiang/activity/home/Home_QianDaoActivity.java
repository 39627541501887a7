/*
 * Runs the daily sign-in screen: it fetches sign-in status and a list of exchange entries, shows
 * them in a grid, and lets the user sign in or exchange an entry. requestSignData routes both the
 * initial fetch (state 0) and the sign action (state 1) through UserApi.checkInOrSign. A
 * successful fetch replaces qianDao and list, then sends message 1 to the handler, which rebuilds
 * the grid adapter, the streak text and the sign button image. A successful sign-in or exchange
 * refetches with state 0, so the screen is redrawn from server data, and a failed fetch or sign
 * call closes the screen.
 */
package com.belbetro.jianduixiang.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_ShenFen_Activity;
import com.belbetro.jianduixiang.adapter.putong.SignInAdapter;
import com.belbetro.jianduixiang.entity.QIandao;
import com.belbetro.jianduixiang.entity.QianDao_List;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_qiandao)
public class Home_QianDaoActivity extends BaseActivity {

    /**
     * Set until the first data load has been drawn, so the scroll view fades in only once and
     * later refetches redraw without animating.
     */
    boolean firstShow = true;
    @ViewInject(R.id.gridview)
    private GridView gridView;
    /**
     * Latest parsed sign-in status; it stays null until the first state-0 response arrives.
     */
    QIandao qianDao;

    @ViewInject(R.id.exchange_bg_top)
    private ImageView exchangeBgTop;

    @ViewInject(R.id.tv_qiandao)
    private ImageView signButton;
    @ViewInject(R.id.tv_content_lianxu)
    private TextView continuousDaysText;
    @ViewInject(R.id.scroll_layout)
    private ScrollView scrollView;
    @ViewInject(R.id.toolbar)
    private RelativeLayout toolbar;
    SignInAdapter adapter;
    ArrayList<QianDao_List> list = new ArrayList<>();
    /**
     * The handler is created on the looper of the thread that builds the activity, so message 1
     * runs its view updates there whatever thread the fetch callback used.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Three columns share the screen width left after 162dp of margins; for example,
                // 1080px at density 3 gives (1080 - 486) / 3 = 198px per cell.
                int itemWidth = (screenWidth - dpToPx(162)) / 3;
                // A new adapter is built on every redraw and given the current signed-day count
                // from qianDao.
                adapter = new SignInAdapter(Home_QianDaoActivity.this, list, itemWidth);
                adapter.setSignedDays(qianDao.getCount());
                getGridView(Home_QianDaoActivity.this).setAdapter(adapter);
                getGridView(Home_QianDaoActivity.this).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        RequestParams request = new RequestParams();
                        request.put("ucode", getUcode2());
                        // Tapping a grid cell sends that entry's id to the exchange endpoint.
                        request.put("sid", list.get(i).getId());

                        new HttpRequest(Home_QianDaoActivity.this, "https://api.example/api.php/Sign/Exchange", request, new HttpRequest.ResponseCallback() {
                            @Override
                            public void onResponse(Message msg) {
                                Bundle bundle = msg.getData();
                                if (msg.what == 0) {// 成功回传

                                    String request = bundle.getString("data");

                                    // Only a non-empty, non-"null" data string counts as success;
                                    // that case shows a toast and refetches the status so the grid
                                    // and counts update.
                                    if (request != null && !request.equals("null") && !request.equals("")) {
                                        ToastUtils.showToast(Home_QianDaoActivity.this, "兑换成功");
                                        loadSignData(Home_QianDaoActivity.this, 0);
                                    }
                                } else {
                                    // On failure, a request value of "1" in the bundle opens
                                    // Mine_ShenFen_Activity; other failures are ignored here.
                                    String exchange = bundle.getString("request");
                                    if (exchange != null && exchange.equals("1")) {
                                        startActivity(new Intent(Home_QianDaoActivity.this, Mine_ShenFen_Activity.class));
                                    }
                                }
                            }
                        });
                    }
                });
                SpannableString ss = new SpannableString("已连续签到" + qianDao.getCount() + "天");
                ForegroundColorSpan colourSpan = new ForegroundColorSpan(Color.parseColor("#ff4d75"));
                // The colour span starts after the five leading characters and stops before the
                // final "天", so only the count is coloured. For a count of 12 the text "已连续签到12天"
                // has length 8, so the span covers characters 5 to 7.
                ss.setSpan(colourSpan, 5, ss.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                getContinuousDaysText(Home_QianDaoActivity.this).setText(ss);
                if (qianDao.getIs_sign().equals("1")) { // 已签到
                    getSignButton(Home_QianDaoActivity.this).setImageResource(R.mipmap.exchange_btn_s);
                } else {
                    getSignButton(Home_QianDaoActivity.this).setImageResource(R.mipmap.exchange_btn_n);
                }
                if (firstShow) {
                    firstShow = false;

                    // The scroll view is shown 100ms after the first redraw and faded in over
                    // 200ms; fillAfter keeps it fully opaque when the animation ends.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getScrollView(Home_QianDaoActivity.this).setVisibility(View.VISIBLE);
                            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                            animation.setDuration(200);
                            animation.setFillAfter(true);
                            getScrollView(Home_QianDaoActivity.this).startAnimation(animation);
                        }
                    }, 100);
                }
            }
        }
    };

    /**
     * loadState 0 fetches and displays the status; loadState 1 performs the sign-in and triggers a
     * state-0 refetch when the reply is "签到成功". Any non-zero what closes the screen.
     */
    private void requestSignData(final int loadState) {
        UserApi.checkInOrSign(this, loadState, new SingleCallback<Message>() {
            @Override
            public void onResult(Message msg) {
                if (msg.what != 0) {
                    exitWithAnimation();
                    return;
                }

                Bundle bundle = msg.getData();
                String request = bundle.getString("data");
                LogUtil.logDebug("shitidian", "liebiao=" + request);
                // An empty or "null" data string is ignored for both states, leaving the screen as
                // it was.
                if (request != null && !request.equals("null") && !request.equals("")) {
                    switch (loadState) {
                        case 0: // 初次获取签到信息
                            Gson gson = new Gson();
                            qianDao = gson.fromJson(request, new TypeToken<QIandao>() {
                            }.getType());
                            list.clear();
                            list.addAll(qianDao.getData());
                            handler.sendEmptyMessage(1);
                            break;
                        case 1: // 签到成功提示

                            if (request.equals("签到成功")) {
                                loadSignData(Home_QianDaoActivity.this, 0);
                                ToastUtils.showToast(Home_QianDaoActivity.this, "签到成功");
                            }
                            break;
                    }
                }
            }
        });
    }

    static void loadSignData(Home_QianDaoActivity supportActivity, int loadState) {
        supportActivity.requestSignData(loadState);
    }

    static GridView getGridView(Home_QianDaoActivity supportActivity) {
        return supportActivity.gridView;
    }

    static ScrollView getScrollView(Home_QianDaoActivity supportActivity) {
        return supportActivity.scrollView;
    }

    static TextView getContinuousDaysText(Home_QianDaoActivity supportActivity) {
        return supportActivity.continuousDaysText;
    }

    static ImageView getSignButton(Home_QianDaoActivity fragment) {
        return fragment.signButton;
    }


    @Event({R.id.cmd_back})
    private void onBackClick(View view) {
        exitWithAnimation();
    }

    @Event(R.id.tv_rule)
    private void onRuleClick(View view) {
        openActivity(Home_QianDaoDHActivity.class);
    }

    @Event({R.id.tv_qiandao})
    private void onSignClick(View view) {
        // Signs in only when is_sign is not "1". If qianDao or is_sign is still null the exception
        // is caught and the sign-in request is sent anyway.
        try {
            if (!qianDao.getIs_sign().equals("1")) {
                requestSignData(1);
            } else {
                ToastUtils.showToast(Home_QianDaoActivity.this, "已经签到啦，明天再来吧！");
            }
        } catch (Exception e) {
            e.getStackTrace();
            requestSignData(1);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar.hide();

        // Makes the top background image square by setting its height to the screen width before
        // the first layout pass.
        exchangeBgTop.getLayoutParams().height = screenWidth;

        // The state-0 fetch is started before the status bar styling; the grid and texts stay
        // unfilled until its response reaches the handler.
        requestSignData(0);
        setLightStatusBar(false);
        applyStatusBarPadding(toolbar, 2);
    }
}
