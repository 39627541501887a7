/*
 * Shows a paged, pull-to-refresh list of the current user's posts. The item binder fills each row
 * with an avatar, a meta line, up to six images, labels, up to three collector thumbnails and a
 * delete button. loadPage sends the user code and a page number, then appends the parsed posts to
 * the shared items list, followed by the footInfo footer row, and tells the adapter what changed.
 * The loading flag allows only one request at a time. A scroll listener asks for the next page
 * when scrolling stops with the footer visible, and deleting a post removes its row only after the
 * server call returns a result.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseFragment;
import com.belbetro.jianduixiang.adapter.base.BaseRecyclerAdapter;
import com.belbetro.jianduixiang.adapter.base.BaseViewHolder;
import com.belbetro.jianduixiang.adapter.base.ViewItem;
import com.belbetro.jianduixiang.adapter.base.ItemBinder;
import com.belbetro.jianduixiang.adapter.base.modeview.TC_Item3_DSZC;
import com.belbetro.jianduixiang.adapter.putong.ConditionalImageGridAdapter;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.LineBreakLayout;
import com.belbetro.jianduixiang.view.MyGridView;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_zhongcao)
public class Home_Shequ_ZCZC_Fragment extends BaseFragment {
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.ll_noresource)
    private View emptyView;
    private BaseRecyclerAdapter adapter;
    /**
     * Shared by the adapter, the binder and loadPage; after each successful load it ends with the
     * footInfo footer row after all posts.
     */
    ArrayList<ViewItem> items = new ArrayList<>();
    /**
     * Set when a request starts and cleared first thing in its response, so overlapping loadPage
     * calls are dropped.
     */
    boolean loading = false;

    /**
     * Left empty; the first load is started at the end of onViewCreated instead.
     */
    @Override
    protected void loadData() {
    }

    ItemBinder itemBinder = new ItemBinder() {
        @Override
        public void bind(BaseViewHolder holder, ViewItem viewItem, final int position) {
            // Only type 1 rows are filled here; rows of any other type, such as the footer, get no
            // binding from this method.
            if (viewItem.gettype() == 1) {
                final TC_Item3_DSZC data = (TC_Item3_DSZC) viewItem.getdata();
                ImageView iv_header = holder.getView(R.id.iv_header);
                TextView tv_name = holder.getView(R.id.tv_name);
                ImageView iv_sex = holder.getView(R.id.iv_sex);
                TextView tv_age = holder.getView(R.id.tv_age);
                TextView tv_content = holder.getView(R.id.tv_content);
                MyGridView gridview = holder.getView(R.id.gridview);
                LineBreakLayout tv_label = holder.getView(R.id.lbl_lable);
                View cl_rqb = holder.getView(R.id.cl_rqb);
                ImageView chou_img3 = holder.getView(R.id.sc_img3);
                ImageView chou_img2 = holder.getView(R.id.sc_img2);
                ImageView chou_img1 = holder.getView(R.id.sc_img1);
                TextView collect = holder.getView(R.id.tv_shoucangcount);
                View ll_choucang = holder.getView(R.id.ll_choucang);
                View iv_shanchu = holder.getView(R.id.iv_shanchu);
                // Every post row hides the collect control and shows the delete button instead.
                ll_choucang.setVisibility(View.GONE);
                iv_shanchu.setVisibility(View.VISIBLE);

                GlideImageLoader.getInstance().loadImageCropped(activity, data.getHead_img(), iv_header);
                tv_name.setText(data.getNack_name());
                int sex_img = R.mipmap.icon_female;
                // The male icon is used only when sex equals that exact literal; any other value
                // falls back to the female icon.
                if (data.getSex().equals("男")) {
                    sex_img = R.mipmap.icon_male;
                }
                GlideImageLoader.getInstance().loadResourceImage(activity, sex_img, iv_sex);
                tv_content.setText(data.getText());

                // Location, age and degree text are collected in that order and joined with a
                // middle dot into the single line shown in tv_age.
                List<String> list = new ArrayList<>();
                ToastUtils.addText(list, data.getLocation_address());
                ToastUtils.addTextWithSuffix(list, data.getAge(), "");
                // The stored degree code is turned into display text through the "degree" option
                // list, and a trailing space is added.
                ToastUtils.addText(list, AppHelper.getOptionValue(AppHelper.getOptionList("degree"), data.getDegree()) + " ");
                String p = ToastUtils.join(list, "·");
                tv_age.setText(p);
                String img = data.getImg();
                LogUtil.logDebug("lists", "img=" + img);
                ArrayList<String> lis1t = new ArrayList<>();
                if (img != null && img.equals("") == false) {
                    // Backslashes are removed before splitting, so an escaped list such as
                    // "\/a.jpg,\/b.jpg" becomes two paths, each prefixed with the host below.
                    String[] split = img.trim().replace("\\","").split(",");
                    /**最多取6张图片*/
                    int size = split.length;
                    if (split.length > 6) size = 6;
                    for (int i = 0; i < size; i++) {
                        lis1t.add("https://app.example" + split[i].trim());
                    }
                    LogUtil.logDebug("lists", "lis1t=" + lis1t.size());
                    LogUtil.logDebug("lists", "gridview=" + gridview);
                    // The column count equals the image count, capped at six. For example, two
                    // images give a two-column grid.
                    if (lis1t.size() >= 6) {
                        gridview.setNumColumns(6);
                    } else {
                        gridview.setNumColumns(lis1t.size());
                    }
                    // A new grid adapter is built on every bind because the holder is recycled
                    // across posts.
                    ConditionalImageGridAdapter imgadapter = new ConditionalImageGridAdapter(activity, lis1t,true,3);
                    gridview.setAdapter(imgadapter);
                    gridview.setVisibility(View.VISIBLE);
                } else {
                    gridview.setVisibility(View.GONE);
                }


                String label = data.getLabel();
                List<String> lableListh = new ArrayList<>();
                if (label != null && label.equals("") == false) {
                    // Each comma-separated piece becomes one label. Empty pieces in the middle, as
                    // in "a,,b", are kept, while trailing empty pieces are dropped by split.
                    String[] split = label.split(",");
                    for (int i = 0; i < split.length; i++) {
                        lableListh.add(split[i]);
                    }
                    tv_label.setLables_shequ2(lableListh);
                    tv_label.setVisibility(View.VISIBLE);
                } else {
                    tv_label.setVisibility(View.GONE);
                }

                String collect_img = data.getCollect_img();
                // When collect_img is empty the thumbnail strip is hidden.
                if (collect_img != null && collect_img.equals("") == false) {
                    String[] split = collect_img.split(",");
                    cl_rqb.setVisibility(View.VISIBLE);

                    // The second and third thumbnails are hidden before any are shown, so a
                    // recycled holder does not keep images from an earlier post. For example,
                    // "x,y" shows only the first two.
                    chou_img2.setVisibility(View.GONE);
                    chou_img3.setVisibility(View.GONE);
                    chou_img1.setVisibility(View.VISIBLE);
                    GlideImageLoader.getInstance().loadImageCropped(activity, split[0], chou_img1);
                    if (split.length > 1) {
                        chou_img2.setVisibility(View.VISIBLE);
                        GlideImageLoader.getInstance().loadImageCropped(activity, split[1], chou_img2);
                    }
                    if (split.length > 2) {
                        chou_img3.setVisibility(View.VISIBLE);
                        GlideImageLoader.getInstance().loadImageCropped(activity, split[2], chou_img3);
                    }
                } else {
                    cl_rqb.setVisibility(View.GONE);
                }
                collect.setText(data.getCollect_count() + "人收藏");

                // The avatar opens the user detail page for this post's rid.
                iv_header.setOnClickListener(v -> openDetail(data, v));
                iv_shanchu.setOnClickListener(v -> deleteItem(data, position, holder, v));
            }
        }

        // The row is removed only inside the server callback, so a failed delete leaves the list
        // unchanged.
        private void deleteItem(TC_Item3_DSZC data, final int position, BaseViewHolder holder, View v) {
            UserApi.deleteGrass(activity, data.getGid(), new SingleCallback<String>() {
                @Override
                public void onResult(String result) {
                    // The position captured at bind time can be stale after earlier deletions. So
                    // the holder's current adapter position is read instead, and -1 (no position,
                    // meaning the holder is detached) is skipped.
                    if (items.size() > position) {
                        int adapterPosition = holder.getAbsoluteAdapterPosition();
                        if (adapterPosition != -1 && items.size() > adapterPosition) {
                            items.remove(adapterPosition);
                            adapter.notifyItemRemoved(adapterPosition);
                            // The rows after the removed one are rebound so that their delete
                            // listeners capture their new positions.
                            adapter.notifyItemRangeChanged(adapterPosition, items.size() - adapterPosition);
                        }
                        // The footer row stays in items, so a size of 1 means no posts are left
                        // and the empty view replaces the list.
                        if (items.size() == 1) {
                            emptyView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        private void openDetail(TC_Item3_DSZC tcItem3Dszc, View v) {
            UserResourceHelper.openUserDetails(activity, tcItem3Dszc.getRid());
        }
    };

    /**
     * A tag of 1 reloads from the first page; any other tag fetches the page after the current
     * one.
     */
    private void loadPage(final int tag) {
        if (loading == false) {
            loading = true;
        } else {
            // A call made while a request is running only stops the refresh spinner and is
            // otherwise ignored.
            refreshLayout.setRefreshing(false);
            return;
        }
        if (tag == 1) {
            pageNumber = 1;
        } else {
            ++pageNumber;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("ucode", getUcode());
        requestParams.put("page", pageNumber + "");
        new HttpRequest(activity, "https://app.example/api.php/grass/myGrass", requestParams, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                //跟新完成，取消
                loading = false;
                refreshLayout.setRefreshing(false);
                if (msg.what == 0) {
                    Bundle b = msg.getData();
                    String data = b.getString("data");
                    LogUtil.logDebug("lists", "lists=" + data);
                    List<TC_Item3_DSZC> objects = (List<TC_Item3_DSZC>) new Gson().fromJson(data,
                            new TypeToken<List<TC_Item3_DSZC>>() {
                            }.getType());
                    // A first-page response replaces the whole list instead of appending to it.
                    if (pageNumber == 1) items.clear();
                    // The old footer is taken out so that new posts go before it, and it is
                    // appended again after them.
                    if (items.contains(footInfo)) {
                        items.remove(footInfo);
                    }
                    // Records the index where the new posts start, which is the slot the old
                    // footer held. For example, with 10 posts plus the footer, the footer is
                    // removed, so position is 10.
                    int position = items.size();
                    // Exactly 10 results count as a full page, so the footer shows its loading
                    // text; a shorter page blanks the footer to mark the end.
                    if (objects.size() == 10) {
                        footInfo.setText("加载中……");
                    } else footInfo.setText("");
                    items.addAll(objects);
                    items.add(footInfo);
                    final int finalPosition = position;
                    // The list is already updated at this point; the adapter is notified later
                    // from the view's queue, using the start index captured here.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            updateList(finalPosition);
                        }
                    });

                    // The empty view shows only when the first page comes back with no posts; an
                    // empty later page keeps the list visible.
                    if (objects.size() == 0 && pageNumber == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            private void updateList(int position) {
                if (pageNumber == 1) {
                    adapter.notifyDataSetChanged();
                    //不允许Item动画，就需要在更新之后再定位到第一个Item
                    recyclerView.scrollToPosition(0);
                } else {
                    // The old footer slot now holds the first new post, so it is marked changed
                    // and the rest are inserted. For example, going from 11 rows to 21 with
                    // position 10 changes row 10 and inserts 10 rows from 11.
                    adapter.notifyItemChanged(position);
                    adapter.notifyItemRangeInserted(position + 1, items.size() - position - 1);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppState.showEmptyState(null, view, "我的种草");
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(1);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // With change animations off, notifyItemChanged on the former footer slot redraws the row
        // without a cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll event and read when scrolling stops.
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        // This is true when the last visible row is the final adapter row, which
                        // is the footer.
                        if ((lastVisiblePosition + 1) == adapter.getItemCount()) {
                            //向下滚动
                            if (refreshLayout.isRefreshing()) {
                                //刷新状态终止操作
                                return;
                            }
                            //加载更多
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs one second later; if a request is still in flight by
                                    // then, loadPage drops this call.
                                    loadPage(2);
                                }
                            }, 1000);
                        }
                    }catch (Exception e){}
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // The adapter wraps the same items list that loadPage changes, so the changes show once
        // the adapter is notified.
        adapter = new BaseRecyclerAdapter(activity, items, itemBinder);
        recyclerView.setAdapter(adapter);

        //先初始化页面，再设置数据
        loadPage(1);
    }
}
