/*
 * Shows the current user's exchange records as a paged list fetched from the Sign/Exchange_list
 * endpoint. onCreate sets up the list and a refresh and load-more listener, then loads the first
 * page through getJifen. Both listener paths change the shared page field before calling getJifen,
 * and the response callback reads that same field to decide whether to replace or append rows.
 * After each response the callback marks the list as exhausted from the page info and switches
 * between the list and the empty-state view.
 */
package com.belbetro.jianduixiang.activity.home;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.MyDuiHuanAdapter;
import com.belbetro.jianduixiang.entity.DuiHuan;
import com.belbetro.jianduixiang.entity.PageInfo;
import com.belbetro.jianduixiang.mylibrary.xrecyclerview.XRecyclerView;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import java.lang.reflect.Type;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 签到：兑换记录
 */
@ContentView(R.layout.activity_my_visitor)
public class Home_QianDaoDHActivity extends BaseActivity {

    @ViewInject(R.id.recyclerview_data)
    private XRecyclerView recyclerView;
    MyDuiHuanAdapter adapter;
    /**
     * One-based page that the next request asks for. The listener sets it before each request, and
     * the callback compares it with 1 to choose between replacing and appending.
     */
    int page = 1;
    @ViewInject(R.id.ll_noresource)
    private View ll_noresource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("兑换记录");
        AppState.showEmptyState(this, null, "兑换记录");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // Going back to page 1 makes the callback clear the old rows, so a refresh
                // replaces the list instead of adding to it.
                page = 1;
                getJifen();
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request is sent; if the response reports failure,
                // the default branch lowers it again.
                page++;
                getJifen();
            }
        });
        adapter = new MyDuiHuanAdapter(this);
        recyclerView.setAdapter(adapter);
        getJifen();

    }

    /**
     * Sends the user code and the current page. All handling of the reply, including the paging
     * state, happens in the callback.
     */
    private void getJifen() {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());//ucode  用户标识
        params.put("page", "" + page);
        new HttpRequest(this,
                "https://api.example/api.php/Sign/Exchange_list", params,
                new HttpRequest.ResponseCallback() {

                    @Override
                    public void onResponse(Message msg) {
                        // Both spinners are stopped before the response code is checked, so a
                        // failed response still ends whichever one is showing.
                        recyclerView.refreshComplete();
                        recyclerView.loadMoreComplete();
                        Bundle bundle;
                        switch (msg.what) {
                            case 0:
                                List<DuiHuan> list ;
                                bundle = msg.getData();
                                String data = bundle.getString("data");
                                LogUtil.logDebug("shitidian", "datastring="+ data);
                                // Empty data leaves the adapter's rows as they are, but the page
                                // info and empty-view checks below still run.
                                if (data == null || data.equals("")) {

                                } else {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<List<DuiHuan>>() {
                                    }.getType();
                                    list = gson.fromJson(data, type);
                                    // Only page 1 clears the rows and resets the list; later pages
                                    // add to what is already there.
                                    if (page==1){
                                        adapter.getData().clear();
                                        recyclerView.reset();
                                    }
                                    // New rows are appended only when ToastUtils.isEmpty does not
                                    // report the parsed list as empty.
                                    if (!ToastUtils.isEmpty(list)) {
                                        adapter.getData().addAll(list);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                if (bundle.containsKey("page")) {
                                    String pages = bundle.getString("page");
                                    Gson gsonpage = new Gson();
                                    PageInfo pageinfo = gsonpage.fromJson(pages,
                                            PageInfo.class);
                                    // When page times page size reaches the total, nothing more
                                    // remains; e.g. page 3 of 10 per page against 27 items gives
                                    // 30 >= 27, so the list is marked as having no more data.
                                    if (pageinfo.getPage() * pageinfo.getNumberofpage() >= pageinfo.getTotalcount()) {
                                        recyclerView.setNoMoreData(true);
                                    }
                                }
                                // The choice depends on the adapter's total row count, not on this
                                // response. For example, an empty page 3 after 20 earlier rows
                                // keeps the list visible.
                                if (adapter.getData().size()==0){
                                    recyclerView.setVisibility(View.GONE);
                                    ll_noresource.setVisibility(View.VISIBLE);
                                }else {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    ll_noresource.setVisibility(View.GONE);
                                }
                                break;
                            default:
                                // A non-zero response code undoes the load-more increment, so the
                                // next load-more asks for the same page again. Page 1 is never
                                // lowered.
                                if (page>1) page--;
                                break;
                        }
                    }
                });
    }

}
