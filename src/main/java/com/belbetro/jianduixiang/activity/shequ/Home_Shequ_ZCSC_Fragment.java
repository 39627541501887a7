/*
 * Shows a paged list of collected posts: onViewCreated wires the pull-to-refresh control, the list
 * and a scroll listener, creates the adapter over the shared items list and then requests page 1.
 * loadPage posts the user code and page number, parses the JSON reply with Gson into TC_Item3_DSZC
 * rows and appends them to items, followed by the inherited footInfo footer row. mItemBinder fills
 * each type-1 row; its avatar opens the user's details and its collect button calls UserApi and
 * removes that row. The loading flag and pageNumber are shared between refresh and scroll paging,
 * and the adapter must exist before any response arrives because the callback notifies it.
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
import com.belbetro.jianduixiang.entity.Collect;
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
public class Home_Shequ_ZCSC_Fragment extends BaseFragment {

    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    //暂无数据
    @ViewInject(R.id.ll_noresource)
    private View ll_noresource;
    /**
     * Built in onViewCreated over the same items list, so changes to items must be followed by a
     * notify call on this adapter.
     */
    private BaseRecyclerAdapter adapter;
    /**
     * Holds the post rows plus, after any successful load, exactly one trailing footInfo row; the
     * empty-state check in collectItem relies on that footer being last.
     */
    ArrayList<ViewItem> items = new ArrayList<>();
    /**
     * Set when a request starts and cleared when its response arrives, so a second refresh or
     * scroll-triggered load is dropped while one is in flight.
     */
    boolean loading = false;
    /**
     * Only rows whose type is 1 are filled here; any other type, including the footer, is left
     * untouched by this binder.
     */
    ItemBinder mItemBinder = new ItemBinder() {
        @Override
        public void bind(BaseViewHolder holder, ViewItem data, int position) {
            if (data.gettype() == 1) {
                TC_Item3_DSZC tc_item = (TC_Item3_DSZC) data.getdata();
                ImageView iv_header = (ImageView) holder.getView(R.id.iv_header);
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                ImageView iv_sex = (ImageView) holder.getView(R.id.iv_sex);
                TextView tv_age = (TextView) holder.getView(R.id.tv_age);
                TextView tv_content = (TextView) holder.getView(R.id.tv_content);
                //图片，最多显示6张
                MyGridView gridView = (MyGridView) holder.getView(R.id.gridview);
                LineBreakLayout lables = (LineBreakLayout) holder.getView(R.id.lbl_lable);
                View cl_rqb = (View) holder.getView(R.id.cl_rqb);
                ImageView sc_img3 = (ImageView) holder.getView(R.id.sc_img3);
                ImageView sc_img2 = (ImageView) holder.getView(R.id.sc_img2);
                ImageView sc_img1 = (ImageView) holder.getView(R.id.sc_img1);
                TextView tv_shoucangcount = (TextView) holder.getView(R.id.tv_shoucangcount);
                View ll_choucang = (View) holder.getView(R.id.ll_choucang);
                ImageView iv_choucang = (ImageView) holder.getView(R.id.iv_choucang);

                //加载头像
                GlideImageLoader.getInstance().loadImageWithPlaceholder(activity, tc_item.getHead_img(), iv_header);
                tv_name.setText(tc_item.getNack_name());
                int sex_img = 0;
                // A sex value equal to this literal gets the male icon; any other non-null value
                // gets the female icon.
                if (tc_item.getSex().equals("男")) {
                    sex_img = R.mipmap.icon_male;
                } else {
                    sex_img = R.mipmap.icon_female;
                }
                GlideImageLoader.getInstance().loadResourceImage(activity, sex_img, iv_sex);
                tv_content.setText(tc_item.getText());//文字
                //收藏者头像
                String sc_img = tc_item.getCollect_img();
                //获取标签数据
                String lc_lable = tc_item.getLabel();
                ArrayList<String> list_lables = new ArrayList<>();
                // A null or empty label string hides the label layout, so a recycled holder does
                // not keep the previous row's labels.
                if (lc_lable != null && !lc_lable.equals("")) {
                    String[] ids = lc_lable.split(",");
                    for (int i = 0; i < ids.length; i++) {
                        list_lables.add(ids[i]);
                    }
                    lables.setLables_shequ2(list_lables);
                    lables.setVisibility(View.VISIBLE);
                } else {
                    lables.setVisibility(View.GONE);
                }
                // Up to three collector avatars are shown from the comma list. Slots 2 and 3 are
                // hidden first because holders are recycled, then shown only if the list has
                // enough entries; for "x,y" img1 and img2 are visible and img3 stays hidden.
                if (sc_img != null && !sc_img.equals("")) {
                    String[] ids = sc_img.split(",");
                    cl_rqb.setVisibility(View.VISIBLE);
                    sc_img2.setVisibility(View.GONE);
                    sc_img3.setVisibility(View.GONE);
                    sc_img1.setVisibility(View.VISIBLE);
                    GlideImageLoader.getInstance().loadImageWithPlaceholder(activity, ids[0], sc_img1);
                    if (ids.length > 1) {
                        sc_img2.setVisibility(View.VISIBLE);
                        GlideImageLoader.getInstance().loadImageWithPlaceholder(activity, ids[1], sc_img2);
                    }
                    if (ids.length > 2) {
                        sc_img3.setVisibility(View.VISIBLE);
                        GlideImageLoader.getInstance().loadImageWithPlaceholder(activity, ids[2], sc_img3);
                    }
                } else {
                    cl_rqb.setVisibility(View.GONE);
                }
                tv_shoucangcount.setText(tc_item.getCollect_count() + "人收藏");
                //判断用户是否收藏
                String is_collect  = tc_item.getIs_collect();
                // Only the exact string "1" picks the first icon; null or any other value picks
                // the second.
                if(is_collect != null && is_collect.equals("1")){
                    iv_choucang.setImageResource(R.mipmap.community_icon_collect_n);
                }else{
                    iv_choucang.setImageResource(R.mipmap.community_icon_collect_s);
                }
                //图片九宫格
                String afterDeleteip_img = tc_item.getImg();
                LogUtil.logDebug("lists", "img=" + afterDeleteip_img);
                ArrayList<String> photos = new ArrayList<>();
                if (afterDeleteip_img != null && !afterDeleteip_img.equals("")) {
                    // Trims the string, strips backslashes and splits on commas; each part is
                    // trimmed again and prefixed with the server host below.
                    String[] ids = afterDeleteip_img.trim().replace("\\", "").split(",");
                    //设置图片路径
                    int idsNumber = ids.length;
                    // At most 6 images are used; for "a.jpg, b.jpg" two photos result and the grid
                    // gets two columns, while 8 entries give 6 photos in 6 columns.
                    if (ids.length > 6) {
                        idsNumber = 6;
                    }
                    for (int i = 0; i < idsNumber; i++) {
                        photos.add("https://app.example" + ids[i].trim());
                    }
                    if (photos.size() >= 6) {
                        gridView.setNumColumns(6);
                    } else {
                        gridView.setNumColumns(photos.size());
                    }
                    gridView.setAdapter(new ConditionalImageGridAdapter(activity, photos, true, 3));
                    gridView.setVisibility(View.VISIBLE);
                } else {
                    gridView.setVisibility(View.GONE);
                }

                // Collects the location, age and degree text that joinItems then joins with "·"
                // into the single tv_age line.
                ArrayList headerString = new ArrayList<String>();
                //静安区 · 20岁 · 本科 设置年龄、地址、学历字符串
                ToastUtils.addItem(headerString, tc_item.getLocation_address());
                ToastUtils.addValue(headerString, tc_item.getAge(), "");
                String degreeKey = tc_item.getDegree();
                // Translates the stored degree key into its display value through the "degree"
                // option list.
                String degreevalue = AppHelper.getOptionValue(AppHelper.getOptionList("degree"), degreeKey);
                ToastUtils.addItem(headerString, degreevalue + " ");
                tv_age.setText(ToastUtils.joinItems(headerString, "·"));


                //设置点击事件
                //查看资源
                iv_header.setOnClickListener(v -> {
                    openRidDetail(tc_item, v);
                });
                //收藏
                ll_choucang.setOnClickListener(v -> {
                    // The holder is passed so the callback can look up the row's position at the
                    // time the reply arrives, not the position it had when bound.
                    collectItem(tc_item, holder, v);
                });
            }
        }

        private void openRidDetail(TC_Item3_DSZC resource, View v) {
            UserResourceHelper.openUserDetails(activity, resource.getRid());
        }

        private void collectItem(TC_Item3_DSZC tc_item, BaseViewHolder holder, View v) {
            // On a result the row is taken out of this list; the returned Collect object itself is
            // not read.
            UserApi.addGrassCollect(activity, tc_item.getGid(), new SingleCallback<Collect>() {
                @Override
                public void onResult(Collect _collect) {
                    // 根据holder获取当前条目的位置
                    int position = holder.getAbsoluteAdapterPosition();
                    // The position is re-read and bounds-checked because the row may have moved or
                    // been unbound between the tap and the reply; NO_POSITION skips the removal.
                    if (position != RecyclerView.NO_POSITION && items.size() > position) {
                        // 从列表中移除当前条目
                        items.remove(position);
                        // 通知适配器更新数据
                        adapter.notifyItemRemoved(position);
                        // 更新其他范围内的条目（如果有的话）
                        adapter.notifyItemRangeChanged(position, items.size() - position);
                    }
                    // 只剩底部视图时显示空状态
                    if (items.size() == 1) {
                        ll_noresource.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    };


    /**
     * Left empty; the first page is requested from onViewCreated instead.
     */
    @Override
    protected void loadData() {
    }

    /**
     * Passing 1 restarts from the first page; any other value fetches the page after the last one
     * requested.
     */
    private void loadPage(int i) {
        if (loading) {
            // A call while a request is in flight only stops the refresh spinner, so a pull during
            // loading does not leave it spinning.
            swipeRefreshLayout.setRefreshing(false);
            return;
        } else {
            loading = true;
        }
        //数据加载
        if (i == 1) {
            pageNumber = 1;
        } else {
            // The page counter is advanced before the request, so a reply that never arrives still
            // leaves pageNumber incremented.
            pageNumber++;
        }
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode());
        params.put("page", pageNumber + "");
        new HttpRequest(activity, "https://app.example/api.php/grass/grassCollect", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                if (msg.what == 0) {
                    String dataJson = msg.getData().getString("data");
                    LogUtil.logDebug("lists", "lists=" + dataJson);
                    List<TC_Item3_DSZC> lists = new Gson().fromJson(dataJson, new TypeToken<ArrayList<TC_Item3_DSZC>>() {
                    }.getType());
                    // A first-page reply replaces all rows, which is how pull-to-refresh discards
                    // older pages.
                    if (pageNumber == 1) {
                        items.clear();
                    }
                    // Whether a footer was present decides below how the adapter is told about the
                    // change.
                    final boolean hadFoot = items.contains(footInfo);
                    //移除底部视图
                    if (items.contains(footInfo)) {
                        items.remove(footInfo);
                    }
                    int prePosition = items.size();
                    // A reply of exactly 10 rows is treated as a full page, so the footer shows
                    // the loading text; shorter replies blank it.
                    if (lists.size() == 10) {
                        footInfo.setText("加载中……");
                    } else {
                        footInfo.setText("");
                    }
                    items.addAll(lists);
                    items.add(footInfo);
                    // Notifications are posted to the list's message queue rather than sent inside
                    // the response callback.
                    recyclerView.post(() -> {
                        if (pageNumber == 1) {
                            adapter.notifyDataSetChanged();
                            recyclerView.scrollToPosition(0);
                        } else if (hadFoot) {
                            // The old footer slot now holds the first new row, so it is changed
                            // and the rest inserted after it; with 10 rows plus footer before and
                            // 10 new rows, slot 10 changes and 10 rows are inserted from 11,
                            // giving 21 items.
                            adapter.notifyItemChanged(prePosition);
                            adapter.notifyItemRangeInserted(prePosition + 1, items.size() - prePosition - 1);
                        } else {
                            // Without a previous footer every row from prePosition to the end,
                            // footer included, is new.
                            adapter.notifyItemRangeInserted(prePosition, items.size() - prePosition);
                        }
                    });
                    // The empty view is shown only when the first page comes back empty; an empty
                    // later page keeps the list visible.
                    if (lists.size() == 0 && pageNumber == 1) {
                        ll_noresource.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        ll_noresource.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppState.showEmptyState(null, view, "我的收藏");
        //设置刷新控件
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // 设置下拉刷新监听器
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 加载最新数据
                loadPage(1);
            }
        });
        // A vertical linear layout manager is required because the scroll listener casts the
        // layout manager to LinearLayoutManager.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // 关闭默认的条目和数据变化动画
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        //滑动事件，设置翻页
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll so the idle check can tell whether the last item, the
            // footer, is on screen.
            int lastVisiblePosition;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 停止滑动且最后一项可见时，延迟加载下一页
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        // The last visible index plus one equals the item count only when the
                        // footer row is visible.
                        if (lastVisiblePosition + 1 == adapter.getItemCount()) {
                            // While a pull-to-refresh is running, the footer row is redrawn and no
                            // next page is requested.
                            if (swipeRefreshLayout.isRefreshing()) {
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                                return;
                            }
                            // The next page is requested after a one-second delay; if a load is
                            // still running then, loadPage drops the request through its loading
                            // flag.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadPage(2);
                                }
                            }, 1000);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
        // Created before the first loadPage call, since the response callback notifies this
        // adapter.
        adapter = new BaseRecyclerAdapter(activity, items, mItemBinder);
        recyclerView.setAdapter(adapter);
        loadPage(1);
    }
}
