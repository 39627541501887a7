/*
 * Shows a paged, pull-to-refresh list of posts in a vertical RecyclerView, filtered by a row of
 * label chips built at runtime. loadLabels waits until the stored "grass_label" resource exists,
 * builds the chips with "推荐" first, then starts the first fetchPage(1). fetchPage requests one
 * page for currentLabel, appends the parsed posts to the shared items list with footInfo kept as
 * the last entry, and notifies the adapter; the scroll listener calls fetchPage(2) for the next
 * page when the bottom is reached. The loading flag allows only one request at a time, and
 * pageNumber tracks the page last requested. itemBinder fills each post row, including its image
 * pager, labels and collect section, which it refreshes in place after a collect tap.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseFragment;
import com.belbetro.jianduixiang.adapter.base.BaseRecyclerAdapter;
import com.belbetro.jianduixiang.adapter.base.BaseViewHolder;
import com.belbetro.jianduixiang.adapter.base.ViewItem;
import com.belbetro.jianduixiang.adapter.base.ItemBinder;
import com.belbetro.jianduixiang.adapter.base.modeview.TC_Item3_ZC;
import com.belbetro.jianduixiang.db.ResourceKV;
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
import com.belbetro.jianduixiang.view.gallery.BannerZhongCaoAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

//单身列表
@ContentView(R.layout.fragment_sq2)
public class Home_SheQu_Fragment2 extends BaseFragment {

    /**
     * Its visibility is switched with noResourceView: it is hidden only when the first page comes
     * back empty.
     */
    @ViewInject(R.id.swipeRefreshLayout)
    private com.belbetro.jianduixiang.view.SwipeRefreshLayout swipeRefresh;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;

    /**
     * Created in onViewCreated over items and itemBinder, so it is null before then.
     */
    private BaseRecyclerAdapter adapter;
    /**
     * The chip TextView currently shown bold in #333333; a chip click resets this one before
     * highlighting the new one.
     */
    TextView selectedLabel;

    /**
     * Click handler for the publish button; tv_fabu is its only id and opens the publish screen
     * with a push-left transition.
     */
    @org.xutils.view.annotation.Event(value = {
            R.id.tv_fabu,
    })
    private void Event(View view) {
        switch (view.getId()) {
            case R.id.tv_fabu:
                startActivityPushLeft(SheQu_Publish_ZhongCaoActivity.class);
                break;
        }
    }

    /**
     * Backing list shared by the adapter, fetchPage and itemBinder; after each successful load its
     * last entry is footInfo.
     */
    ArrayList<ViewItem> items = new ArrayList<>();
    @ViewInject(R.id.nmb_yaoshi)
    private View yaoshiView;
    /**
     * "推荐" means no filter: fetchPage sends an empty label for it.
     */
    String currentLabel = "推荐";
    /**
     * Set in onViewCreated to screen width minus 32dp and used as both width and height of each
     * post's image pager, so images are square; e.g. a 1080 px screen at density 3 gives 1080 - 96
     * = 984 px.
     */
    int imageSize = 0;

    /**
     * Shown instead of the list when page 1 returns zero posts.
     */
    @ViewInject(R.id.ll_noresource)
    private View noResourceView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppState.showEmptyState(null, view, "单身列表");
        // Computed before the adapter is attached, because itemBinder reads it for every post row.
        imageSize = screenWidth - dpToPx(32);

        //下拉刷新
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Pull-to-refresh always restarts from page 1.
        swipeRefresh.setOnRefreshListener(new com.belbetro.jianduixiang.view.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPage(1);
            }
        });

        //列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // With change animations switched off above, notifyItemChanged on the footer rebinds it
        // without a cross-fade.
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every onScrolled call and read when scrolling stops.
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging is checked only once scrolling settles, so a fling triggers at most one
                // check.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        // The bottom is reached when the last visible index plus one equals the
                        // item count; e.g. 10 posts plus the footer give 11 items, so index 10
                        // must be visible.
                        int totalItemCount = adapter.getItemCount();

                        // 判断是否滚动到底部
                        if (lastVisiblePosition + 1 == totalItemCount) {
                            // During a pull refresh no next page is requested; only the footer row
                            // is rebound.
                            if (swipeRefresh.isRefreshing()) {

                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                                return;
                            }
                            //加载更多功能的代码
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs one second after the bottom is reached; pageType 2
                                    // means next page, and fetchPage drops the call if a request
                                    // is still running.
                                    fetchPage(2);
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
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Holds the adapter index of the last row on screen, used by onScrollStateChanged.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

            }
        });

        adapter = new BaseRecyclerAdapter(activity, items, itemBinder);
        recyclerView.setAdapter(adapter);
        // The first list fetch is made by loadLabels once the chips exist, not here.
        loadLabels(500);
    }

    /**
     * pageType 1 resets to the first page and any other value advances one page; if a request is
     * already running the call only stops the refresh spinner.
     */
    private void fetchPage(final int pageType) {
        if (loading == false) {
            loading = true;
            // pageNumber changes before the request so the request carries it; a failed next-page
            // request rolls it back in onResponse.
            if (pageType == 1) {
                pageNumber = 1;
            } else {
                pageNumber += 1;
            }

            LogUtil.logDebug("lists", "加载");
            RequestParams params = new RequestParams();
            params.put("ucode", getUcode());
            params.put("page", "" + pageNumber);
            // The "推荐" chip maps to an empty label.
            params.put("label", currentLabel.equals("推荐") ? "" : currentLabel);

            // In this callback msg.what == 0 is the only case treated as success.
            new HttpRequest(activity, "https://app.example/api.php/grass/lists", params, new HttpRequest.ResponseCallback() {
                // Page 1 gets a full refresh and a jump to the top; later pages notify the
                // inserted range starting at the old size and rebind the new footer. E.g. 10 posts
                // plus footer, footer removed so size is 10, 10 posts plus footer added gives 21
                // items: insert at 10, count 21 - 10 - 1 = 10, then item 20 changed.
                private void updateList(int size) {
                    if (pageNumber == 1) {
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(0);
                    } else {
                        adapter.notifyItemRangeInserted(size, items.size() - size - 1);
                        adapter.notifyItemChanged(items.size() - 1);
                    }
                }

                @Override
                public void onResponse(Message msg) {
                    // Cleared on every response, success or not, so the next fetch can start.
                    loading = false;
                    swipeRefresh.setRefreshing(false);
                    // A failed next-page request undoes the increment so the same page is asked
                    // for again; page 1 needs no rollback.
                    if (msg.what != 0 && pageType != 1) {
                        pageNumber -= 1;
                    }
                    if (msg.what == 0) {
                        Bundle bundle = msg.getData();
                        String lists = bundle.getString("data");
                        String prize = bundle.getString("prize");
                        // Only a prize value of "1" hides yaoshiView; any other value, or none,
                        // shows it.
                        if (prize != null && prize.equals("1")) {
                            yaoshiView.setVisibility(View.GONE);
                        } else {
                            yaoshiView.setVisibility(View.VISIBLE);
                        }
                        LogUtil.logDebug("lists", "lists=" + lists);
                        // The data string is parsed as a JSON list of post items.
                        ArrayList<TC_Item3_ZC> mylist = new Gson().fromJson(lists, new TypeToken<List<TC_Item3_ZC>>() {
                        }.getType());
                        // A first-page result replaces the list instead of appending.
                        if (pageNumber == 1) {
                            items.clear();
                        }
                        // The old footer is taken out so it ends up last again after the append.
                        if (items.contains(footInfo)) {
                            items.remove(footInfo);
                        }
                        LogUtil.logDebug("lists", "lists=" + mylist.size());
                        // Size before appending: the first index of the inserted range passed to
                        // updateList.
                        int position = items.size();
                        // A full batch of exactly 10 posts gets loading text in the footer; a
                        // shorter batch, e.g. 7 on page 3, leaves the footer blank.
                        if (mylist.size() == 10) {
                            footInfo.setText("加载中……");
                        } else {
                            footInfo.setText("");
                        }
                        items.addAll(mylist);
                        items.add(footInfo);
                        // The adapter notification is posted to the RecyclerView and runs after
                        // this callback returns; updateList reads pageNumber when it runs.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                updateList(position);
                            }
                        });
                        // Only an empty first page swaps the list for noResourceView; an empty
                        // later page keeps the list visible.
                        if (mylist.size() == 0 && pageNumber == 1) {
                            //首页
                            noResourceView.setVisibility(View.VISIBLE);
                            swipeRefresh.setVisibility(View.GONE);
                        } else {
                            noResourceView.setVisibility(View.GONE);
                            swipeRefresh.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } else {
            // The call is dropped while a request runs; the spinner is stopped so a pull made
            // during a load does not keep spinning.
            LogUtil.logDebug("lists", "中断");
            //停止刷新
            swipeRefresh.setRefreshing(false);
        }
    }

    //加载种草分类栏目
    @ViewInject(R.id.shuipinggundong)
    private LinearLayout labelContainer;

    /**
     * Waits time ms on mainHandler, then reads the stored "grass_label" resource; while it is
     * absent the method re-posts itself every 2000 ms, and the first fetch runs only after it
     * appears.
     */
    private void loadLabels(int time) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ResourceKV resourceKV = AppHelper.loadFilterResource("grass_label");
                if (resourceKV != null) {
                    ArrayList<String> list = resourceKV.getNumlist();
                    // "推荐" is put at index 0 so it becomes the default chip.
                    list.add(0, "推荐");
                    for (int i = 0; i < list.size(); i++) {
                        View label = LayoutInflater.from(activity).inflate(R.layout.item_lable2_danshen, null);
                        TextView contentTv = label.findViewById(R.id.tv_content);
                        String content = list.get(i);
                        contentTv.setText(content);
                        // The first chip starts selected: bold, #333333, and set as currentLabel
                        // and selectedLabel; the others are normal weight in #666666.
                        if (i == 0) {
                            currentLabel = content;
                            selectedLabel = contentTv;
                            selectedLabel.setTextColor(Color.parseColor("#333333"));
                            contentTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        } else {
                            contentTv.setTextColor(Color.parseColor("#666666"));
                            contentTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        }
                        // A click moves the highlight from the previous chip to this one, sets
                        // currentLabel and reloads from page 1; clicking the chip already selected
                        // also reloads.
                        contentTv.setOnClickListener(v -> {
                            if (selectedLabel != null) {
                                selectedLabel.setTextColor(Color.parseColor("#666666"));
                                selectedLabel.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            }
                            contentTv.setTextColor(Color.parseColor("#333333"));
                            contentTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            selectedLabel = contentTv;
                            currentLabel = content;
                            LogUtil.logDebug("lists", "点击切换");
                            fetchPage(1);
                        });
                        labelContainer.addView(label);
                    }
                    // A 4dp-wide spacer added after the last chip.
                    View view = new View(activity);
                    view.setLayoutParams(new LinearLayout.LayoutParams(
                            dpToPx(4), 1));
                    labelContainer.addView(view);
                    //首次加载
                    LogUtil.logDebug("lists", "第一次加载");
                    // The first list fetch, made only once the chips are in place.
                    fetchPage(1);
                } else {
                    loadLabels(2000);
                }
            }
        }, time);

    }

    /**
     * Fills a row's collect section: collect_img is split on commas and up to three images are
     * shown, e.g. "a,b" shows img1 and img2 and hides img3; entries past the third are ignored; a
     * null or empty value hides the whole group. The count text is always set.
     */
    private void bindCollectViews(TC_Item3_ZC tc_item3_zc, View grass_img_collect, ImageView iv_collect3, ImageView iv_collect2, ImageView iv_collect1, TextView tv_collect_count) {
        String collect_img = tc_item3_zc.getCollect_img();
        if (collect_img == null || collect_img.equals("")) {
            grass_img_collect.setVisibility(View.GONE);
        } else {
            String[] values = collect_img.split(",");
            grass_img_collect.setVisibility(View.VISIBLE);
            // Images 2 and 3 are hidden first because a recycled row may still show them from an
            // earlier bind.
            iv_collect2.setVisibility(View.GONE);
            iv_collect3.setVisibility(View.GONE);
            iv_collect1.setVisibility(View.VISIBLE);
            GlideImageLoader.getInstance().loadImageCropped(activity, values[0], iv_collect1);
            if (values.length > 1) {
                iv_collect2.setVisibility(View.VISIBLE);
                GlideImageLoader.getInstance().loadImageCropped(activity, values[1], iv_collect2);
            }
            if (values.length > 2) {
                iv_collect3.setVisibility(View.VISIBLE);
                GlideImageLoader.getInstance().loadImageCropped(activity, values[2], iv_collect3);
            }

        }
        // The count is shown followed by "人收藏".
        tv_collect_count.setText(tc_item3_zc.getCollect_count() + "人收藏");
    }

    /**
     * Binds only rows whose type is 1, cast to TC_Item3_ZC; rows of any other type are left as
     * they are.
     */
    ItemBinder itemBinder = new ItemBinder() {

        @Override
        public void bind(BaseViewHolder baseViewHolder, ViewItem viewItem, int position) {
            if (viewItem.gettype() == 1) {
                TC_Item3_ZC tc_item3_zc = (TC_Item3_ZC) viewItem.getdata();
                ImageView iv_header = (ImageView) baseViewHolder.getView(R.id.iv_header);
                TextView tv_name = (TextView) baseViewHolder.getView(R.id.tv_name);
                ImageView iv_sex = (ImageView) baseViewHolder.getView(R.id.iv_sex);
                TextView tv_age = (TextView) baseViewHolder.getView(R.id.tv_age);
                TextView tv_content = (TextView) baseViewHolder.getView(R.id.tv_content);
                View fl_tupian = baseViewHolder.getView(R.id.fl_tupian);
                ViewPager viewPager = (ViewPager) baseViewHolder.getView(R.id.viewPager);
                TextView tv_photo = (TextView) baseViewHolder.getView(R.id.tv_photo);
                LineBreakLayout lbl_lable = (LineBreakLayout) baseViewHolder.getView(R.id.lbl_lable);
                View grass_img_collect = baseViewHolder.getView(R.id.cl_rqb);
                //最后图片
                ImageView iv_collect3 = (ImageView) baseViewHolder.getView(R.id.sc_img3);
                //中间图片
                ImageView iv_collect2 = (ImageView) baseViewHolder.getView(R.id.sc_img2);
                //前边的图片
                ImageView iv_collect1 = (ImageView) baseViewHolder.getView(R.id.sc_img1);
                TextView tv_collect_count = (TextView) baseViewHolder.getView(R.id.tv_shoucangcount);
                View ll_choucang = baseViewHolder.getView(R.id.ll_choucang);
                ImageView iv_choucang = (ImageView) baseViewHolder.getView(R.id.iv_choucang);
                GlideImageLoader.getInstance().loadImageCropped(activity, tc_item3_zc.getHead_img(), iv_header);
                tv_name.setText(tc_item3_zc.getNack_name());
                int sexIcon;
                // Any sex value other than "男" gets the female icon.
                if (tc_item3_zc.getSex().equals("男")) {
                    sexIcon = R.mipmap.icon_male;
                } else {
                    sexIcon = R.mipmap.icon_female;
                }
                GlideImageLoader.getInstance().loadResourceImage(activity, sexIcon, iv_sex);

                tv_content.setText(tc_item3_zc.getText());
                // The subtitle joins location, age and the degree's display value with "·".
                ArrayList<String> list = new ArrayList<>();
                ToastUtils.addItem(list, tc_item3_zc.getLocation_address());
                ToastUtils.addItemWithSuffix(list, tc_item3_zc.getAge(), "");
                // The degree code is turned into its display value through the "degree" option
                // list.
                ToastUtils.addItem(list, AppHelper.getOptionValue(AppHelper.getOptionList("degree"), tc_item3_zc.getDegree()) + " ");
                tv_age.setText(ToastUtils.join(list, "·"));

                String img = tc_item3_zc.getImg();
                LogUtil.logDebug("lists", "img=" + img);
                String[] imgs;
                ArrayList<String> images = new ArrayList<>();
                // A non-empty img value has backslashes removed and is split on commas; at most
                // the first six entries are kept, each trimmed and prefixed with the app's base
                // address. E.g. "/a.jpg, /b.jpg" gives two pages and a "1/2" counter.
                if (img != null && !img.equals("")) {
                    img = img.trim();
                    img = img.replace("\\", "");
                    imgs = img.split(",");
                    int max = imgs.length;
                    if (imgs.length > 6) {
                        max = 6;
                    }
                    for (int i = 0; i < max; i++) {
                        images.add("https://app.example" + imgs[i].trim());
                    }
                    // The pager is square, sized imageSize on both sides.
                    viewPager.getLayoutParams().width = imageSize;
                    viewPager.getLayoutParams().height = imageSize;
                    tv_photo.setText("1/" + images.size());
                    viewPager.setAdapter(new BannerZhongCaoAdapter(images, activity));
                    viewPager.setOffscreenPageLimit(0);
                    // Keeps the page counter in step with the selected page, e.g. page index 2 of
                    // 4 shows "3/4".
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int i, float v, int i1) {

                        }

                        @Override
                        public void onPageSelected(int i) {
                            tv_photo.setText((i + 1) + "/" + images.size());
                        }

                        @Override
                        public void onPageScrollStateChanged(int i) {

                        }
                    });
                    fl_tupian.setVisibility(View.VISIBLE);
                } else {
                    // Posts without images hide the whole picture frame.
                    fl_tupian.setVisibility(View.GONE);
                }
                //标签
                String label = tc_item3_zc.getLabel();

                ArrayList<String> labels = new ArrayList<>();
                // A non-empty label value is split on commas into chips; otherwise the label
                // layout is hidden.
                if (label != null && !label.equals("")) {
                    String[] values = label.split(",");
                    for (int i = 0; i < values.length; i++) {
                        labels.add(values[i]);
                    }
                    lbl_lable.setLables_shequ2(labels);
                    lbl_lable.setVisibility(View.VISIBLE);
                } else {
                    lbl_lable.setVisibility(View.GONE);
                }
                // The collect icon uses community_icon_collect_n only when is_collect is "1",
                // otherwise community_icon_collect_s.
                bindCollectViews(tc_item3_zc, grass_img_collect, iv_collect3, iv_collect2, iv_collect1, tv_collect_count);
                String is_collect = tc_item3_zc.getIs_collect();
                if (is_collect != null && is_collect.equals("1")) {
                    iv_choucang.setImageResource(R.mipmap.community_icon_collect_n);
                } else {
                    iv_choucang.setImageResource(R.mipmap.community_icon_collect_s);
                }
                // Tapping the avatar opens the poster's details by rid.
                iv_header.setOnClickListener((view1) -> {
                    UserResourceHelper.openUserDetails(activity, tc_item3_zc.getRid());
                });
                // A collect tap sends the post's gid; the result's count, images and collect type
                // are written back into the post and the collect views are redrawn directly, with
                // no adapter notification.
                ll_choucang.setOnClickListener((view1) -> {
                    UserApi.addGrassCollect(activity, tc_item3_zc.getGid(), new SingleCallback<Collect>() {
                        @Override
                        public void onResult(Collect collect) {
                            tc_item3_zc.setCollect_count(collect.getCollect_count());
                            tc_item3_zc.setCollect_img(collect.getCollect_img());
                            tc_item3_zc.setIs_collect(collect.getCollect_type());
                            bindCollectViews(tc_item3_zc, grass_img_collect, iv_collect3, iv_collect2, iv_collect1, tv_collect_count);
                            String is_collect = tc_item3_zc.getIs_collect();
                            if (is_collect != null && is_collect.equals("1")) {
                                iv_choucang.setImageResource(R.mipmap.community_icon_collect_n);
                            } else {
                                iv_choucang.setImageResource(R.mipmap.community_icon_collect_s);
                            }
                        }
                    });

                });

            }
        }
    };
    /**
     * True from the start of fetchPage until its response arrives; while set, further fetches are
     * dropped.
     */
    boolean loading = false;

    /**
     * Left empty: loading here is started by onViewCreated through loadLabels.
     */
    @Override
    protected void loadData() {

    }

}
