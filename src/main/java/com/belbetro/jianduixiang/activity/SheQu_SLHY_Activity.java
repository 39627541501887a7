/*
 * Lists certified opposite-sex members in an XRecyclerView, paged from list_resources with order
 * "certification" and an optional strength_type filter chosen from a popup. Pull-to-refresh sets
 * page to 1 and load-more increments it. Each fetch appends to dataList, which the
 * ShiliUserAdapter displays, and a page-1 response clears the list first. The filter popup sets
 * strengthType, relabels the filter text and reloads from page 1. After each response a Handler
 * toggles the empty layout and refreshes the adapter.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.ShiliUserAdapter;
import com.belbetro.jianduixiang.entity.UserDetailsBean;
import com.belbetro.jianduixiang.mylibrary.xrecyclerview.XRecyclerView;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.ScreenUtils;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_shilihuiyuan)
public class SheQu_SLHY_Activity extends BaseActivity {

    /**
     * Sent as strength_type on every request. It is empty for the "筛选" choice and otherwise holds
     * one of the certification keys set in bindFilterClicks.
     */
    String strengthType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadResources();
            }

            @Override
            public void onLoadMore() {
                page++;
                loadResources();
            }
        });

        // The adapter is built over dataList itself, so later additions to that list appear after
        // notifyDataSetChanged without passing a new list.
        if (adapter == null || !(adapter instanceof ShiliUserAdapter)) {
            adapter = new ShiliUserAdapter(SheQu_SLHY_Activity.this, dataList);
            recyclerView.setAdapter(adapter);
        }

        // Refreshed before every draw; onFilterClick uses it, plus the status bar height, as the
        // popup's vertical offset.
        filterLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                listHeight = filterLayout.getMeasuredHeight();
                return true;
            }

        });

        initFilterPopup();

        loadResources();

        enableSlideBack();

    }

    private void initFilterPopup() {

        filterPopup = new PopupWindow(this);

        int screenWidth = ScreenUtils.getScreenWidth(this);
        // The popup is a quarter of the screen width, e.g. 270 px on a 1080 px-wide screen.
        filterPopup.setWidth(screenWidth / 4);
        filterPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        filterPopup.setFocusable(true);
        filterPopup.setTouchable(true);
//        PopupWindow要想dismiss的时候能够响应，要给它设置一个背景
        filterPopup.setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(0x00000000);
        filterPopup.setBackgroundDrawable(dw);
        filterPopup.setAnimationStyle(R.style.AnimationPreview);

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View filterView = inflater.inflate(R.layout.pop_shili, null);

        bindFilterClicks(filterView);

        filterPopup.setContentView(filterView);

    }

    /**
     * The ids are named after sex options, but the four entries set the house, automobile and
     * honour certification filters and the no-filter choice, each with its own label.
     */
    private void bindFilterClicks(View filterView) {

        LinearLayout ll_fangchan = filterView.findViewById(R.id.ll_sex_nan);
        ll_fangchan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strengthType = "house_certification";
                applyFilter("房产");
            }
        });

        LinearLayout ll_qiche = filterView.findViewById(R.id.ll_sex_nv);
        ll_qiche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strengthType = "automobile_certification";
                applyFilter("汽车");
            }
        });

        LinearLayout ll_chenghao = filterView.findViewById(R.id.ll_sex_buxian);
        ll_chenghao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strengthType = "honour_certification";
                applyFilter("称号");
            }
        });

        LinearLayout ll_shaixuan = filterView.findViewById(R.id.ll_sex_buxian2);
        ll_shaixuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strengthType = "";
                applyFilter("筛选");
            }
        });

    }

    /**
     * Closes the popup and shows the chosen label. The list is cleared and redrawn at once, so old
     * results are not shown while the new page 1 loads.
     */
    private void applyFilter(String collocte) {

        filterPopup.dismiss();

        filterText.setText(collocte);

        page = 1;

        dataList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        loadResources();

    }

    @Event({R.id.iv_back})
    private void onBackClick(View view) {
        exitWithAnimation();
    }

    private int page = 1;
    /**
     * what 0 shows the empty layout, after a failed request or an empty first page. what 1 hides
     * it and redraws the list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    emptyLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    emptyLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    ArrayList<UserDetailsBean> dataList = new ArrayList<>();
    private ShiliUserAdapter adapter;
    Dialog loadingDialog;

    /**
     * 加载会员列表
     */
    private void loadResources() {

        // Each call opens a new dialog and stores it here. The callback dismisses whatever dialog
        // the field holds when the response arrives.
        loadingDialog = DialogHelper.showLoadingDialog(SheQu_SLHY_Activity.this, null, false);

        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());//	string	用户ID
        params.put("page", page + "");
        params.put("order", "certification");
        params.put("strength_type", strengthType);

        // Same opposite-sex rule: "男" asks for "女", any other non-empty value asks for "男", and
        // null or empty sends no sex.
        String mysex = getUserInfo().getResources().getSex();
        if (mysex != null && !mysex.equals("")) {
            if (mysex.equals("男")) {
                params.put("sex", "女");
            } else {
                params.put("sex", "男");
            }
        }

        new HttpRequest(SheQu_SLHY_Activity.this,
                "https://api.datingapp.example/api.php/Resources/list_resources",
                params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {

                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.getStackTrace();
                }

                // Both are called on every response, so the spinner stops whether a refresh or a
                // load-more started the request.
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();

                if (msg.what == 0) {
                    Bundle bundle = msg.getData();
                    String datastring = bundle.getString("data");
                    LogUtil.logDebug("datastring", "datastring=" + datastring);

                    // Null or empty data returns without touching the list or the empty layout.
                    if (datastring == null || datastring.equals("")) {
                        return;
                    }

                    // A page-1 response replaces the list instead of appending, so a refresh or a
                    // filter change never keeps older rows.
                    if (page == 1) {
                        dataList.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            recyclerView.reset();
                        }
                    }

                    Gson gson = new Gson();
                    ArrayList<UserDetailsBean> datas = gson.fromJson(datastring,
                            new TypeToken<List<UserDetailsBean>>() {
                            }.getType());
                    LogUtil.logDebug("datastring", "datastring=" + (datas == null ? 0 : datas.size()));

                    if (datas == null || datas.size() == 0) {
                        // An empty page after the first leaves the rows already shown and the
                        // empty layout unchanged.
                        if (page == 1) {
                            handler.sendEmptyMessage(0);

                        }
                    } else {
                        dataList.addAll(datas);

                        handler.sendEmptyMessage(1);

                    }
                } else {
                    // Any non-zero result shows the empty layout, even over rows already in the
                    // list.
                    handler.sendEmptyMessage(0);

                }
            }
        });
    }

    private PopupWindow filterPopup;
    /**
     * Measured height of filterLayout; it stays 0 until the first pre-draw.
     */
    private int listHeight = 0;

    @ViewInject(R.id.ll_shili_saixuan)
    private LinearLayout filterLayout;

    @ViewInject(R.id.tv_shili)
    private TextView filterText;

    @ViewInject(R.id.shili_no_pople)
    private LinearLayout emptyLayout;

    @ViewInject(R.id.recyclerview_shili)
    private XRecyclerView recyclerView;

    @Event(value = R.id.ll_shili_saixuan)
    private void onFilterClick(View view) {
        // Shows the popup anchored to the top, with the x offset from ScreenUtils and the y
        // position just below the filter bar plus the status bar.
        filterPopup.showAtLocation(filterLayout, Gravity.TOP, ScreenUtils.getPopupOffsetX(this), listHeight+getStatusBarHeight(this));
    }

}
