/*
 * Paged list of featured users from the share/highUser endpoint, ten per page, with a header item
 * first and a footer item last. requestPage builds the request from the page number and the age
 * range. On the UI thread it then rebuilds the list for page 1, or appends to it for later pages,
 * and moves the footer back to the end each time. itemRenderer binds user rows and the footer. The
 * like icon only sends the collect or uncollect request; the icon itself changes when a
 * fresh_collect event arrives. The filter dialog and pull-to-refresh both restart from page 1, and
 * reaching the end asks for the next page.
 */
package com.belbetro.jianduixiang.activity.home;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.base.BaseRecyclerAdapter;
import com.belbetro.jianduixiang.adapter.base.BaseViewHolder;
import com.belbetro.jianduixiang.adapter.base.ItemBinder;
import com.belbetro.jianduixiang.adapter.base.ViewItem;
import com.belbetro.jianduixiang.adapter.base.modeview.TC_Item2_Header;
import com.belbetro.jianduixiang.adapter.base.modeview.TC_Item3;
import com.belbetro.jianduixiang.entity.Lable2;
import com.belbetro.jianduixiang.entity.New_SaiXuan;
import com.belbetro.jianduixiang.entity.UserDetailsBean;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.TextUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.LineBreakLayout_Lable2;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 首页"精选"：优质用户列表（share/highUser），页头为精选横幅，末尾为加载/空状态行。
 * 列表与筛选同"新人"页。
 */
@ContentView(R.layout.fragment_home1)
public class Home_H_JinXuan_Activity extends BaseActivity {

    /**
     * Holds the header, then the users, then the footer, in that order. The adapter reads this
     * list directly, so every change must be followed by a notify call.
     */
    ArrayList<ViewItem> items = new ArrayList<ViewItem>();
    @ViewInject(R.id.recyclerview_nearby)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.tv_kaitong)
    private TextView openVipView;
    @ViewInject(R.id.ll_noresource)
    private View noResourceView;
    @ViewInject(R.id.tv_title)
    private TextView pageTitle;

    private final TC_Item2_Header header = new TC_Item2_Header();
    private BaseRecyclerAdapter adapter;
    /**
     * True from the start of a request until its response arrives. requestPage drops any call made
     * while it is set.
     */
    boolean loading;
    /**
     * The last page requested. It returns to 1 on every reset.
     */
    int page = 1;

    ItemBinder itemRenderer = new ItemBinder() {
        @Override
        public void bind(BaseViewHolder holder, ViewItem item, int position) {
            // Type 3 is a user row and type 9 is the footer. Other types, including the header,
            // get no binding here.
            switch (item.gettype()) {
                case 3:
                    bindUser(holder, (TC_Item3) item.getdata());
                    break;
                case 9:
                    // 页尾只显示加载提示；没有数据时整个列表换成空状态
                    holder.getView(R.id.ll_item).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40)));
                    // The footer's own empty-state block stays hidden, because the empty state is
                    // shown by the page-level noResourceView instead.
                    holder.getView(R.id.ll_noresource).setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void bindUser(BaseViewHolder holder, final TC_Item3 user) {
        ShapeableImageView image = (ShapeableImageView) holder.getView(R.id.shouye_image);
        GlideImageLoader.getInstance().loadImageWithPlaceholder(activity, user.getDefault_img(), image);
        ((EmojiconTextView) holder.getView(R.id.shouye_name)).setText(user.getNack_name());

        ImageView likeView = (ImageView) holder.getView(R.id.shouye_weixin);
        likeView.setVisibility(View.VISIBLE);
        // A filled heart when is_like is "1", an empty one otherwise.
        likeView.setImageResource("1".equals(user.getIs_like()) ? R.mipmap.common_icon_like_pre : R.mipmap.common_icon_like_n);
        // 只发请求，图标由 fresh_collect 事件刷新
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on the item's current is_like: not liked adds a collection
                // using the rid and image, and liked removes it by rid.
                if (!"1".equals(user.getIs_like())) {
                    UserDetailsBean ud = new UserDetailsBean();
                    ud.setRid(user.getRid());
                    ud.setDefault_img(user.getDefault_img());
                    UserApi.addCollection(activity, ud);
                } else {
                    UserApi.removeCollection(activity, user.getRid());
                }
            }
        });
        holder.getView(R.id.shouye_anniu).setVisibility(View.GONE);

        ArrayList<String> details = new ArrayList<>();
        ToastUtils.addWithUnit(details, user.getAge(), "岁");
        // The degree code is turned into its display text through the "degree" option list, and a
        // space is added after it.
        ToastUtils.addText(details, AppHelper.getOptionValue(AppHelper.getOptionList("degree"), user.getDegree()) + " ");
        ToastUtils.addText(details, user.getCity());
        TextView detailView = (TextView) holder.getView(R.id.shouye_detial);
        // Age (with the "岁" unit), degree and city are joined with "·" into one line.
        detailView.setText(ToastUtils.join(details, "·"));
        detailView.setSelected(true);

        // The video badge shows when card_car is "1", and the verified badge when examine is "2".
        holder.getView(R.id.shouye_shipin).setVisibility("1".equals(user.getCard_car()) ? View.VISIBLE : View.GONE);
        holder.getView(R.id.shouye_shiming).setVisibility("2".equals(user.getExamine()) ? View.VISIBLE : View.GONE);

        LineBreakLayout_Lable2 labelLayout = (LineBreakLayout_Lable2) holder.getView(R.id.shouye_biaoqian);
        TextView declaration = (TextView) holder.getView(R.id.shouye_xuanyan);
        ArrayList<Lable2> labels = user.getLabel_v1();
        // Labels take precedence. The recommendation text is shown only when the user has no
        // labels.
        if (labels != null && labels.size() > 0) {
            labelLayout.setLables_shouye(labels);
            labelLayout.setVisibility(View.VISIBLE);
            declaration.setVisibility(View.GONE);
        } else {
            labelLayout.setVisibility(View.GONE);
            declaration.setVisibility(View.VISIBLE);
            declaration.setText(TextUtil.nullToEmptyTrim(user.getRecommendation()));
        }

        holder.getView(R.id.shouye_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserResourceHelper.openUserDetails(activity, user.getRid());
            }
        });
    }

    @Event(R.id.cmd_back)
    private void onBackClick(View view) {
        exitWithAnimation();
    }

    @Event(R.id.tv_filter)
    private void onFilterClick(View view) {
        New_SaiXuan filter = new New_SaiXuan();
        // The dialog opens with the current range. On confirm both bounds are replaced and the
        // list reloads from page 1.
        filter.setAge_egt(minAge);
        filter.setAge_elt(maxAge);
        apiClient.showSexFilterDialog(activity, "精选", filter, new SingleCallback<New_SaiXuan>() {
            @Override
            public void onResult(New_SaiXuan result) {
                maxAge = result.getAge_elt();
                minAge = result.getAge_egt();
                requestPage(1);
            }
        });
    }

    /**
     * 别处收藏/取消收藏后同步本页的喜欢图标
     */
    @Subscriber(tag = "fresh_collect")
    private void onCollectChanged(UserDetailsBean userDetailsBean) {
        // Every row with the same rid is updated, and notifyItemRangeChanged(i, 1) redraws just
        // that row.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof TC_Item3) {
                TC_Item3 tcItem = (TC_Item3) items.get(i);
                if (tcItem.getRid().equals(userDetailsBean.getRid())) {
                    tcItem.setIs_like(userDetailsBean.getIs_like());
                    adapter.notifyItemRangeChanged(i, 1);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTitle.setText("精选");
        actionBar.hide();
        openVipView.setVisibility(View.GONE);
        setLightStatusBar(true);
        AppState.showEmptyState(this, null, "精选");
        applyStatusBarPadding(findViewById(R.id.toolbar), 1);

        adapter = new BaseRecyclerAdapter(activity, items, itemRenderer);
        setupRefreshableList(activity, refreshLayout, recyclerView, adapter, new SingleCallback<Integer>() {
            @Override
            public void onResult(Integer loadState) {
                // 2 为加载更多，不足一页时说明没有更多
                if (loadState == 2) {
                    // items also counts the header and the footer, so this check passes once the
                    // list holds at least eight users.
                    if (items.size() >= 10) {
                        requestPage(2);
                    }
                } else {
                    requestPage(1);
                }
            }
        });
        requestPage(1);
    }

    /**
     * loadState 小于 2 从第一页重新加载，否则加载下一页；请求中再次调用直接丢弃
     */
    private void requestPage(int loadState) {
        if (loading) {
            return;
        }
        loading = true;
        // loadState 0 or 1 resets to the first page; 2 moves on by one, for example from page 3 to
        // page 4.
        if (loadState < 2) {
            page = 1;
        } else {
            page++;
        }
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("page", "" + page);
        // maxAge is sent as age_elt and minAge as age_egt, both as strings.
        params.put("age_elt", "" + maxAge);
        params.put("age_egt", "" + minAge);
        new HttpRequest(activity, "https://api.example/api.php/share/highUser", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Cleared on every response, successful or not, so a failed request does not block
                // later ones.
                loading = false;
                refreshLayout.setRefreshing(false);
                // A non-zero what ends handling here and leaves the list as it was.
                if (msg.what != 0) {
                    return;
                }
                String data = msg.getData().getString("data");
                final ArrayList<TC_Item3> list = new Gson().fromJson(data, new TypeToken<List<TC_Item3>>() {
                }.getType());
                // The list is changed inside a posted runnable, so the change and the notify calls
                // that follow it run together on the UI thread.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The footer is removed first and added back at the end, so it always
                        // stays the last item.
                        items.remove(footer);
                        if (page == 1) {
                            items.clear();
                            items.add(header);
                        }
                        // position is where the old footer stood, which is also where the new rows
                        // begin. For example, with header, 20 users and footer (22 items),
                        // removing the footer leaves 21; adding 10 users and the footer gives 32,
                        // so item 21 is marked changed and 22 to 31 inserted.
                        int position = items.size();
                        if (list != null) {
                            items.addAll(list);
                        }
                        // Exactly ten results suggest more may follow, so the footer shows loading
                        // text. Fewer leave it blank.
                        footer.setText(list != null && list.size() == 10 ? "加载中……" : "");
                        items.add(footer);
                        if (page == 1) {
                            adapter.notifyDataSetChanged();
                            recyclerView.scrollToPosition(0);
                        } else {
                            adapter.notifyItemChanged(position);
                            adapter.notifyItemRangeInserted(position + 1, items.size() - position - 1);
                        }
                        // 只剩页头和页尾：没有数据
                        boolean empty = items.size() == 2;
                        // When no users were returned, the empty-state view replaces the whole
                        // refreshable list.
                        noResourceView.setVisibility(empty ? View.VISIBLE : View.GONE);
                        refreshLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
                    }
                });
            }
        });
    }
}
