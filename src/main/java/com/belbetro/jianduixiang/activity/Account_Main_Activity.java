/*
 * Shows the user's account: balance, frozen amount and key taken from the stored user, plus a
 * paged list of account records fetched from /api.php/Turnover/keyList into a RefreshListView. The
 * page field drives paging: pull-to-refresh and the login_suc and recharege_refresh events reset
 * it to 1 and replace the list, while load-more increments it and appends. Each response also
 * decides from its page info whether more data can be loaded. Taps on recharge and withdraw open
 * Account_ChongZhi_Activity and Account_TiXian_Activity.
 */
package com.belbetro.jianduixiang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.BaseListAdapter;
import com.belbetro.jianduixiang.adapter.ViewHolder;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.AccountRecord;
import com.belbetro.jianduixiang.entity.PageInfo;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.util.DateUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.StringUtil;
import com.belbetro.jianduixiang.util.UserUtil;
import com.belbetro.jianduixiang.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_accounts)
public class Account_Main_Activity extends BaseActivity implements RefreshListView.OnLoadMoreListener, RefreshListView.OnRefreshListener {

    @ViewInject(R.id.tv_money) private TextView moneyText;
    @ViewInject(R.id.tv_money2) private TextView frozenMoneyText;
    @ViewInject(R.id.tv_money3) private TextView keyText;
    @ViewInject(R.id.tv_tip) private TextView tipText;
    @ViewInject(R.id.listview) private RefreshListView listView;

    private UserInfo userInfo;
    private BaseListAdapter<AccountRecord> recordAdapter;
    private List<AccountRecord> records = new ArrayList<>();
    private int page = 1;

    /**
     * 刷新用户数据
     */
    private void refreshUserInfo() {
        // Reads the cached user; if there is none, the three texts keep whatever they showed
        // before.
        userInfo = getUser2();
        if (userInfo != null) {
            // Only the balance goes through formatMoney; the frozen amount and key are shown as
            // stored strings.
            moneyText.setText(StringUtil.formatMoney(userInfo.getMoney()));
            frozenMoneyText.setText(userInfo.getFreeze_money());
            keyText.setText(userInfo.getKey());
        }
    }

    @Event(R.id.lin_service)
    private void onServiceClick(View view) {
        startActivity(new Intent(this, OpenServiceActivity.class).putExtra("type","12"));
    }

    /**
     * 初始化记录列表
     */
    private void initRecordList() {
        // Each row shows the formatted time and description. Type "1" rows show the amount as
        // -money in red and type "2" rows as +money in green. Status "0" appends 处理中 for type 1
        // and 支付失败 for any other type.
        recordAdapter = new BaseListAdapter<AccountRecord>(this, records, R.layout.activity_account_item) {
            @Override
            public void convert(ViewHolder holder, AccountRecord item) {
                TextView timeText = (TextView) holder.getView(R.id.tv_time);
                TextView moneyText = (TextView) holder.getView(R.id.tv_money);
                TextView desText = (TextView) holder.getView(R.id.tv_des);
                timeText.setText(DateUtil.formatTime(item.getCreate_time()));
                desText.setText(item.getDesc());
                if (item.getStatus().equals("0")) {
                    if (item.getType().equals("1")) {
                        desText.setText(item.getDesc() + "(处理中)");
                    } else {
                        desText.setText(item.getDesc() + "(支付失败)");
                    }
                }
                // Set first so rows of types other than 1 and 2 still show the bare amount.
                moneyText.setText(item.getMoney());
                switch (item.getType()) {
                    case "2":
                        moneyText.setText("+" + item.getMoney());
                        moneyText.setTextColor(Color.GREEN);
                        break;
                    case "1":
                        moneyText.setText("-" + item.getMoney());
                        moneyText.setTextColor(Color.RED);
                        break;
                }
            }
        };
        listView.setAdapter(recordAdapter);
        listView.setOnLoadMoreListener(this);
        listView.setOnRefreshListener(this);
        listView.setDividerHeight(1);

        // This only requests fresh user info; records arrive only through reloadFirstPage or
        // onLoadMore.
        UserUtil.refreshUserInfo(this);
    }

    private void updateRecords(final List<AccountRecord> newRecords) {
        // A null or empty result changes nothing, so a refresh that returns no rows keeps the old
        // list.
        if (newRecords != null && newRecords.size() > 0) {
            if (page != 1) {
                records.addAll(newRecords);
                recordAdapter.notifyDataSetChanged();
                // Scrolls after layout to the first newly added row: with 10 rows held and 10
                // added, records has 20 and the selection goes to position 10.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        int position = records.size()-newRecords.size();
                        listView.setSelection(position);
                    }
                });
            } else {
                // Page 1 replaces the list rather than appending, so a refresh does not duplicate
                // rows.
                records.clear();
                records.addAll(newRecords);
                recordAdapter.notifyDataSetChanged();
            }
        }
    }

    private void loadRecords() {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("page", this.page + "");
        new HttpRequest(this, "/api.php/Turnover/keyList", params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Both indicators stop before the result is checked; the later finishLoadMore
                // calls then set the final load-more state.
                listView.finishRefresh();
                listView.finishLoadMore(true);

                if (msg.what != 0) {
                    // A failed request undoes the increment made by onLoadMore, so the next
                    // load-more asks for the same page again; page 1 is never decremented.
                    if (page > 1) {
                        page--;
                    }
                    listView.finishLoadMore(false);
                    return;
                }

                Bundle bundle = msg.getData();
                //账户记录
                String data = bundle.getString("data");
                if (data != null && !data.equals("")) {
                    // Gson parses the data as a JSON array of AccountRecord.
                    ArrayList<AccountRecord> newRecords = new Gson().fromJson(data, new TypeToken<List<AccountRecord>>() {}.getType());
                    if (newRecords != null) {
                        updateRecords(newRecords);
                    }
                }
                // Without page info, the load-more state stays as it was set above.
                if (!bundle.containsKey("page")) {
                    return;
                }
                PageInfo pageInfo = new Gson().fromJson(bundle.getString("page"), PageInfo.class);
                // More pages remain while page times page size is below the total. With 10 per
                // page and 25 records, page 2 gives 20 < 25 and loading stays open; page 3 gives
                // 30 ≥ 25, so the list shows no more data.
                if (pageInfo.getPage() * pageInfo.getNumberofpage() < pageInfo.getTotalcount()) {
                    listView.finishLoadMore(false);
                } else {
                    listView.finishLoadMore(true);
                    listView.showNoMoreData();
                }
            }
        });
    }

    @Event(R.id.lin_recharge)
    private void onRechargeClick(View view) {
        startActivity(Account_ChongZhi_Activity.class);
    }

    @Event(R.id.lin_withdraw)
    private void onWithdrawClick(View view) {
        startActivity(Account_TiXian_Activity.class);
    }


    @Subscriber(tag = "login_suc")
    private void onLoginSuccess(String tag) {
        LogUtil.debug("TAG", "msg_fresh");
        refreshUserInfo();
        // After login, the user texts are refreshed and the record list reloads from page 1.
        reloadFirstPage("");
    }

    @Subscriber(tag = "tag_refresh_source")
    private void onSourceRefresh(String tag) {
        refreshUserInfo();
    }

    /**
     * Account_ChongZhi_Activity shares this tag and finishes on it; here it resets to page 1 and
     * reloads. The tag argument is ignored.
     */
    @Subscriber(tag = "recharege_refresh")
    private void reloadFirstPage(String tag) {
        this.page = 1;
        loadRecords();
    }

    @Override
    public void onLoadMore() {
        // Incremented before loading; loadRecords rolls it back if the request fails.
        this.page++;
        loadRecords();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("我的账户");

        initRecordList();
        refreshUserInfo();
        enableSlideBack();
    }

    @Override
    public void onRefresh() {
        reloadFirstPage("suc");
    }
}
