/*
 * Shows the user's blacklist in a paged RecyclerView with pull-to-refresh and load-more.
 * requestBlackList fetches one page of LaHei entries, guarded by the loading flag. It either
 * replaces the list (page 1) or appends to it, and on success it re-adds the shared footer item at
 * the end. LaHeiItemBinder renders the rows and reads page and fetchedCount to decide whether to
 * show the empty placeholder, setting emptyShown in return. UnblackClickListener and
 * UnblackResponseCallback remove unblocked users from blackList and notify the adapter obtained
 * through getAdapter.
 */
package com.belbetro.jianduixiang.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.base.BaseRecyclerAdapter;
import com.belbetro.jianduixiang.adapter.base.FootBean;
import com.belbetro.jianduixiang.adapter.base.ViewItem;
import com.belbetro.jianduixiang.adapter.base.ItemBinder;
import com.belbetro.jianduixiang.entity.LaHei;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置：黑名单
 */
@ContentView(R.layout.black_user)
public class Setting_LaHeiActivity extends BaseActivity {
    private BaseRecyclerAdapter adapter;

    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;

    @ViewInject(R.id.swipeRefreshLayout)
    private com.belbetro.jianduixiang.view.SwipeRefreshLayout refreshLayout;

    /**
     * Set while a request is in flight so scroll and refresh events cannot start a second one;
     * cleared in the response callback.
     */
    boolean loading;

    /**
     * Holds LaHei entries followed by footer2; the adapter shares this same list, so every change
     * must be paired with a notify call.
     */
    ArrayList<ViewItem> blackList = new ArrayList<>();
    /**
     * One footer instance reused across pages; it is removed and re-added after each fetch so it
     * stays last.
     */
    FootBean footer2 = new FootBean();

    /**
     * Page last requested; it is incremented before a load-more request and rolled back when that
     * request fails.
     */
    int page = 1;
    /**
     * Size of the last page received; the scroll listener treats 10 as a full page, and the binder
     * treats 0 on page 1 as an empty list.
     */
    int fetchedCount = 0;

    ItemBinder itemBinder = new LaHeiItemBinder(this);
    /**
     * Set by the binder while the empty placeholder is displayed.
     */
    boolean emptyShown = false;

    // 供解除拉黑的回调刷新列表
    static BaseRecyclerAdapter getAdapter(Setting_LaHeiActivity activity) {
        return activity.adapter;
    }

    private void requestBlackList(int pageStyle){
        if (!loading){
            loading = true;

            // pageStyle 0 (first load) and 1 (refresh) restart at page 1; any other value requests
            // the next page.
            if(pageStyle==0 || pageStyle==1){
                page = 1;
            }else{
                page++;
            }

            RequestParams request = new RequestParams();
            request.put("ucode",getUcode2());
            request.put("page", page+"");

            new HttpRequest(Setting_LaHeiActivity.this, "https://api.example/api.php/userblack/getblack_lists", request, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    // Reset before the result is checked, so a failed request does not block later
                    // ones.
                    loading = false;
                    refreshLayout.setRefreshing(false);

                    // A failed load-more undoes its increment: if page 3 fails, page goes back to
                    // 2, so the next scroll asks for page 3 again.
                    if(msg.what!=0 && page>1){
                        page--;
                    }

                    if(msg.what==0){
                        final String data = msg.getData().getString("data");

                        Gson gson = new Gson();
                        ArrayList listInfo1 = gson.fromJson(data, new TypeToken<List<LaHei>>() {}.getType());
                        // The binder and the scroll listener read this size afterwards.
                        fetchedCount = listInfo1.size();
                        // When the placeholder is already shown and the reply is still empty, the
                        // list is left untouched.
                        if(fetchedCount==0 && emptyShown)
                            return;

                        // A first-page result replaces everything; the adapter is told at once, so
                        // it never works from stale positions while the list is rebuilt.
                        if(page==1){
                            blackList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if(blackList.contains(footer2))
                            blackList.remove(footer2);

                        footer2.setText("");

                        // Records the insert position before appending: with 10 users, the footer
                        // removed leaves size 10, so a second page of 10 is announced as inserted
                        // at 10 through 19.
                        int id = blackList.size();
                        if(listInfo1.size()>0){
                            blackList.addAll(listInfo1);
                        }
                        LogUtil.logDebug("getblack_lists","listInfo="+ blackList.size());
                        blackList.add(footer2);

                        // Page 1 redraws everything and scrolls to the top; later pages announce
                        // only the inserted range and the footer.
                        if(page==1){
                            LogUtil.logDebug("getblack_lists","111111111111111");
                            adapter.notifyDataSetChanged();
                            recyclerView.scrollToPosition(0);
                        }
                        else {
                            LogUtil.logDebug("getblack_lists","22222222222222222222");
                            adapter.notifyItemRangeInserted(id, listInfo1.size());
                            // The footer is announced as changed because its text was cleared.
                            adapter.notifyItemChanged(blackList.size()-1);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("黑名单");

        adapter = new BaseRecyclerAdapter(activity, blackList, itemBinder);

        // 设置下拉刷新的按钮的颜色
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // 设置下拉刷新监听器
        refreshLayout.setOnRefreshListener(new com.belbetro.jianduixiang.view.SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // The refresh request for page 1 is sent one second after the pull.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestBlackList(1);
                    }
                }, 1000);
            }
        });


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);

        //关闭item变化时的刷新动画
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        //固定recyclerview的高度
        recyclerView.setHasFixedSize(true);

        //下拉到底部时，加载更多数据。
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //滚动监听事件
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //获取最后一个可见item的索引值
                int mLastCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                //滑动到底部事件处理
                if (mLastCompletelyVisibleItemPosition + 1 == adapter.getItemCount() ) {

                    //下拉刷新,上拉加载时，不处理该事件，防止同时间内多次滚动调用本方法
                    if(refreshLayout.isRefreshing()){
                        adapter.notifyDataSetChanged();

                        return;
                    }

                    // The loading label is shown only when the last page was full (10 items); the
                    // request below is posted for shorter pages as well.
                    if(blackList.size()>0 && fetchedCount == 10) {
                        FootBean footBean = (FootBean) adapter.getItem(adapter.getItemCount()-1);
                        footBean.setText("加载中……");
                        adapter.notifyDataSetChanged();
                    }

                    // Requests the next page one second later; the loading flag in
                    // requestBlackList drops calls made while a request is in flight.
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestBlackList(2);

                        }
                    }, 1000);
                }
            }
        });

        // The adapter is attached after the layout manager and listeners are set, then the first
        // page is requested.
        recyclerView.setAdapter(adapter);

        requestBlackList(0);
    }

}
