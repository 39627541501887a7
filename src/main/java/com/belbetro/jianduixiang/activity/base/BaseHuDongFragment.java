/*
 * Fragment base whose refresh list works like BaseFragment's but also posts EventBus events tagged
 * TAG_HUDONG_DONGHUA while the list moves. It posts "0" when scrolling starts and "1" once the
 * list has stayed idle for 500 ms. The animating flag makes start and stop post only when the
 * state changes, and the scrolling flag lets the delayed stop check whether motion has resumed.
 */
package com.belbetro.jianduixiang.activity.base;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import org.simple.eventbus.EventBus;

/**
 * 滑动时发送互动动画事件的Fragment父类
 */
public abstract class BaseHuDongFragment extends BaseFragment {


    /**
     * True between a posted "0" and the next posted "1".
     */
    private boolean animating = false;
    /**
     * Set by any non-idle scroll state and cleared on idle; read by the delayed stop task.
     */
    private boolean scrolling = false;


    @Override
    public void setupRefreshList(Activity act, SwipeRefreshLayout refreshLayout, RecyclerView recyclerView, RecyclerView.Adapter adapter, SingleCallback callback) {
        // 设置下拉刷新监听和样式
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callback.onResult(1);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(act);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 滑动停止
                    scrolling = false;
                    // Example: a fling settles to idle and schedules the stop; if the user drags
                    // again within 500 ms, the non-idle branch removes the task, so no "1" is
                    // posted and the animation keeps running.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!scrolling){
                                stopHuDongAnimation();
                            }else {
                                mainHandler.removeCallbacksAndMessages(null);
                            }
                        }
                    },500);
                } else { // 正在滑动
                    scrolling = true;
                    // removeCallbacksAndMessages(null) clears every pending message on the shared
                    // mainHandler, including any posted by subclasses.
                    mainHandler.removeCallbacksAndMessages(null);
                    // Dragging and settling both land here; animating stops the second state from
                    // posting another "0".
                    startHuDongAnimation();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 获取 RecyclerView 的 LayoutManager 和最后一个可见项的位置
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Same load-more rule as BaseFragment: the last item must be visible and its
                // position at least 10.
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                // 检查是否滑动到底且超过某个阈值，是则加载更多
                if (lastVisibleItemPosition + 1 == adapter.getItemCount() && lastVisibleItemPosition >= 10) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                        return;
                    }
                    callback.onResult(2);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }


    /**
     * Clears all pending work on mainHandler, including a scheduled stop, so that stop never posts
     * "1".
     */
    public void cancelDelayedTasks() {
        mainHandler.removeCallbacksAndMessages(null);
    }


    public void startHuDongAnimation() {
        if (!animating) {
            animating = true;
            EventBus.getDefault().post("0", "TAG_HUDONG_DONGHUA");
        }
    }

    /**
     * Posts "1" only if a "0" was posted before, keeping start and stop events paired.
     */
    public void stopHuDongAnimation() {
        if (animating) {
            animating = false;
            EventBus.getDefault().post("1", "TAG_HUDONG_DONGHUA");
        }
    }
}
