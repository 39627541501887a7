/*
 * Wraps the caller's adapter so that row 0 is a pull-to-refresh header and, while loading more is
 * enabled, the last row is a load-more footer. Both rows are single views built in code.
 * onTouchEvent grows the header as the finger moves, and on release past refreshHeight it pins the
 * header and calls onRefresh. onScrollStateChanged calls onLoadMore when an idle list shows its
 * last data row. The refreshing, loadingMore and noMore flags gate both paths and are cleared only
 * by refreshComplete, loadMoreComplete, setNoMoreData or reset, so a listener that never calls the
 * matching method blocks later callbacks.
 */
package com.belbetro.jianduixiang.mylibrary.xrecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 带下拉刷新和上拉加载更多的 RecyclerView。
 * 列表第一行是刷新头：在顶部下拉时头部跟着拉开，拉过 REFRESH_HEIGHT 松手就停在刷新状态并回调
 * LoadingListener.onRefresh，调用方拿到数据后 refreshComplete() 收起。
 * 列表最后一行是加载更多的脚：停止滚动时已看到最后一行（且列表超过一屏）就显示“正在加载”并回调
 * onLoadMore，调用方 loadMoreComplete() 结束。setNoMoreData(true) 后显示“没有更多了”，不再加载。
 * 调用方自己的 adapter 位置不受头部影响（绑定时已减去头部）。
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * View types of the two status rows. The wrapped adapter must not return these values from
     * getItemViewType, or onCreateViewHolder would hand its rows the header or footer view.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    /** 手指移动距离折半作为头部拉开的高度 */
    private static final float DRAG_RATE = 2f;

    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * Set when a release past refreshHeight starts a refresh. While it is true, pulls are ignored
     * and onScrollStateChanged starts no load-more.
     */
    private boolean refreshing = false;
    /**
     * Set when onLoadMore fires and cleared by loadMoreComplete or setNoMoreData, so one arrival
     * at the bottom triggers a single load.
     */
    private boolean loadingMore = false;
    /**
     * Once true, the footer stays shown with the no-more text and load-more never fires again
     * until setNoMoreData(false) or reset.
     */
    private boolean noMore = false;

    /**
     * Header and footer are the only item views for their rows. Both start at height 0, so nothing
     * shows until they are pulled open or shown.
     */
    private final LinearLayout header;
    private final TextView headerText;
    private final ProgressBar headerProgress;
    private final LinearLayout footer;
    private final TextView footerText;
    private final ProgressBar footerProgress;
    /** 刷新头停住时的高度，60dp */
    private final int refreshHeight;
    /**
     * Raw screen Y of the previous touch event. -1 means no gesture is being tracked, and the next
     * event reseeds it.
     */
    private float lastY = -1;
    /**
     * Null until setAdapter wraps a non-null adapter.
     */
    private WrapAdapter wrapAdapter;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        // At density 3.0 this is 180 px, which is both the height held during a refresh and the
        // height a pull must exceed.
        refreshHeight = (int) (60 * density);

        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context);
        headerText = new TextView(context);
        addStatusViews(header, headerProgress, headerText, density);
        // The layout params are set now so that setHeaderHeight can read and change the height
        // before the view is ever attached; without them getLayoutParams would return null there.
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footerProgress = new ProgressBar(context);
        footerText = new TextView(context);
        addStatusViews(footer, footerProgress, footerText, density);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * Adds a 20dp square spinner with an 8dp right margin, then a grey 14sp label, to parent; the
     * caller's centre gravity lines them up.
     */
    private static void addStatusViews(LinearLayout parent, ProgressBar progress, TextView text, float density) {
        int size = (int) (20 * density);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(size, size);
        progressParams.rightMargin = (int) (8 * density);
        parent.addView(progress, progressParams);
        text.setTextColor(Color.parseColor("#999999"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        parent.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        // isFooter and getItemCount both read this flag, so disabling also drops the footer row
        // from the wrapped count.
        loadingMoreEnabled = enabled;
        if (!enabled) {
            setFooterVisible(false);
        }
    }

    /**
     * 原库按编号选刷新动画的样式；这里刷新头统一用系统的转圈进度条，编号不起作用。
     */
    public void setRefreshProgressStyle(int style) {
    }

    /**
     * 同 setRefreshProgressStyle，加载更多的脚也统一用系统转圈进度条。
     */
    public void setLaodingMoreProgressStyle(int style) {
    }

    public void refreshComplete() {
        // Clearing the flag lets the next pull start. The label and spinner are left as they were,
        // and the next pull's ACTION_MOVE overwrites them.
        refreshing = false;
        setHeaderHeight(0);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        // The footer stays open only when noMore is set, so the no-more text remains visible after
        // the last page.
        setFooterVisible(noMore);
    }

    /**
     * true 时脚显示“没有更多了”，滚到底也不再回调 onLoadMore。
     */
    public void setNoMoreData(boolean noMore) {
        this.noMore = noMore;
        loadingMore = false;
        // False restores the spinner and the loading text; true hides the spinner. The footer is
        // shown only for true, so passing false collapses it.
        footerProgress.setVisibility(noMore ? View.GONE : View.VISIBLE);
        footerText.setText(noMore ? "没有更多了" : "正在加载...");
        setFooterVisible(noMore);
    }

    /**
     * 重新从第一页加载时调用：清掉“没有更多”，结束刷新和加载更多。
     */
    public void reset() {
        // setNoMoreData(false) restores the loading text and collapses the footer.
        // loadMoreComplete then sees noMore false and keeps it collapsed. refreshComplete
        // collapses the header last.
        setNoMoreData(false);
        loadMoreComplete();
        refreshComplete();
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // Pushing back up can make the computed height negative, so it is clamped to 0.
        params.height = Math.max(0, height);
        header.setLayoutParams(params);
    }

    /**
     * 脚始终是最后一行，不显示时高度为 0（RecyclerView 里 GONE 的行仍会占高度）。
     */
    private void setFooterVisible(boolean visible) {
        ViewGroup.LayoutParams params = footer.getLayoutParams();
        params.height = visible ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        footer.setLayoutParams(params);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Each call builds a new wrapper and registers a new observer on the given adapter;
        // passing null clears the list.
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    /** 刷新头在屏幕上（挂在列表里）就说明列表在最顶部 */
    private boolean isOnTop() {
        return header.getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds lastY from the first event after a reset, so the first delta is measured from the
        // finger and not from -1.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moved down since the previous event.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefreshEnabled && !refreshing && loadingListener != null && isOnTop()) {
                    int height = header.getLayoutParams().height;
                    // A closed header opens only on a downward move. Once open, it follows moves
                    // both ways, so pushing up shrinks it.
                    if (height > 0 || deltaY > 0) {
                        // Example: a 90 px downward move adds 45 px to the header height.
                        setHeaderHeight((int) (height + deltaY / DRAG_RATE));
                        headerProgress.setVisibility(View.GONE);
                        // The label switches to release-to-refresh only past refreshHeight, the
                        // same test the release branch uses.
                        headerText.setText(header.getLayoutParams().height > refreshHeight ? "释放立即刷新" : "下拉刷新");
                        // 头部拉开时列表本身不滚动
                        if (header.getLayoutParams().height > 0) {
                            return false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the tracked position so that the next gesture reseeds it.
                lastY = -1;
                if (pullRefreshEnabled && !refreshing && loadingListener != null && isOnTop()) {
                    // Example at density 3: released at 200 px, which is over 180, the header
                    // snaps to 180 px, shows the spinner and calls onRefresh; released at 150 px,
                    // it collapses to 0.
                    if (header.getLayoutParams().height > refreshHeight) {
                        refreshing = true;
                        setHeaderHeight(refreshHeight);
                        headerProgress.setVisibility(View.VISIBLE);
                        headerText.setText("正在刷新...");
                        loadingListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // DOWN, UP, CANCEL and moves that leave the header closed all reach RecyclerView's own
        // handling, so normal scrolling and flinging continue.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Checks only once scrolling has settled, and never during a refresh, a pending load or
        // the no-more state.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled
                || loadingMore || noMore || refreshing) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grids are checked too; other layout
        // managers never trigger load-more.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // 看到最后一条数据（收起的脚高度为 0，不算可见），且内容超过一屏才加载下一页
        if (layoutManager.getChildCount() > 0 && lastVisible >= layoutManager.getItemCount() - 2
                && layoutManager.getItemCount() > layoutManager.getChildCount()) {
            // Example: 20 data rows give an itemCount of 22 with header and footer. When position
            // 20, the last data row, is visible and fewer than 22 children are laid out, loading
            // starts.
            loadingMore = true;
            footerProgress.setVisibility(View.VISIBLE);
            footerText.setText("正在加载...");
            setFooterVisible(true);
            loadingListener.onLoadMore();
        }
    }

    /**
     * The holder's type is how the attach, detach and recycle hooks below tell status rows apart
     * from the wrapped adapter's rows.
     */
    private static class StatusViewHolder extends ViewHolder {
        StatusViewHolder(View itemView) {
            super(itemView);
            // 头和脚各只有一个 View，不能进回收池再被别的位置复用
            setIsRecyclable(false);
        }
    }

    /**
     * 在调用方的 adapter 前后加上刷新头和加载脚，并把调用方的数据变化通知换算到加了头之后的位置。
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        /**
         * Raw type, because the caller's holder class is unknown; holders pass through unchecked.
         */
        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            // Every change in the wrapped adapter is sent on shifted by one for the header. For
            // example, inserting 5 items at 0 becomes an insert of 5 at 1.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + 1, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition + 1, toPosition + 1);
                }
            });
            // Done in the constructor, before super.setAdapter registers an observer, because
            // RecyclerView refuses to change this flag once observers exist.
            setHasStableIds(adapter.hasStableIds());
        }

        private boolean isHeader(int position) {
            return position == 0;
        }

        private boolean isFooter(int position) {
            // The footer exists only while loadingMoreEnabled, and then always at the last
            // position.
            return loadingMoreEnabled && position == getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            // Example: 10 caller rows give 12 with the footer and 11 without. An empty adapter
            // still yields the header, plus the footer if enabled.
            return adapter.getItemCount() + 1 + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeader(position)) {
                return TYPE_REFRESH_HEADER;
            }
            if (isFooter(position)) {
                return TYPE_FOOTER;
            }
            // Data rows map to the caller's position minus one; the same shift is used for ids,
            // binding and span sizes.
            return adapter.getItemViewType(position - 1);
        }

        @Override
        public long getItemId(int position) {
            if (isHeader(position) || isFooter(position)) {
                // Status rows have no stable id.
                return NO_ID;
            }
            return adapter.getItemId(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Returns the one shared header or footer view instead of inflating; the wrapped
            // adapter builds every other row.
            if (viewType == TYPE_REFRESH_HEADER) {
                return new StatusViewHolder(header);
            }
            if (viewType == TYPE_FOOTER) {
                return new StatusViewHolder(footer);
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Status rows need no binding, because XRecyclerView changes their label, spinner and
            // height directly.
            if (isHeader(position) || isFooter(position)) {
                return;
            }
            adapter.onBindViewHolder(holder, position - 1);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (isHeader(position) || isFooter(position)) {
                return;
            }
            // The payload variant is forwarded with the same one-row shift, so partial updates
            // still reach the caller.
            adapter.onBindViewHolder(holder, position - 1, payloads);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Forwarded so that the wrapped adapter sees its RecyclerView too.
            adapter.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) manager;
                // The previous lookup is kept and consulted for data rows. This replacement
                // happens only if the GridLayoutManager is already set when the adapter attaches,
                // so the layout manager must be set before setAdapter for the header and footer to
                // span a full row.
                final GridLayoutManager.SpanSizeLookup lookup = gridManager.getSpanSizeLookup();
                // 头和脚占满一行，其余交给原来的规则（位置减去头部）
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (isHeader(position) || isFooter(position)) {
                            return gridManager.getSpanCount();
                        }
                        return lookup.getSpanSize(position - 1);
                    }
                });
            }
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewAttachedToWindow(ViewHolder holder) {
            // The wrapped adapter never sees status holders in these lifecycle hooks, since it did
            // not create them.
            if (!(holder instanceof StatusViewHolder)) {
                adapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!(holder instanceof StatusViewHolder)) {
                adapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof StatusViewHolder)) {
                adapter.onViewRecycled(holder);
            }
        }
    }
}
