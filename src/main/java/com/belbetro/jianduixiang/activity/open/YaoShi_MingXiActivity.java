/*
 * Shows a paged list of key transactions, one row per record, from the keyList endpoint. The page
 * field is the only paging state: refresh sets it to 1 and load-more adds one before each request.
 * The response adds or replaces rows through updateRecords, uses the page info to show or hide the
 * end-of-list marker, and on failure steps page back so the same page is fetched again.
 */
package com.belbetro.jianduixiang.activity.open;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.BaseActivity;
import com.belbetro.jianduixiang.adapter.CommonAdapter;
import com.belbetro.jianduixiang.adapter.ViewHolder;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.common.HttpRequest.ResponseCallback;
import com.belbetro.jianduixiang.entity.AccountRecord;
import com.belbetro.jianduixiang.entity.PageInfo;
import com.belbetro.jianduixiang.util.DateUtil;
import com.belbetro.jianduixiang.view.RefreshListView;
import com.belbetro.jianduixiang.view.RefreshListView.OnLoadMoreListener;
import com.belbetro.jianduixiang.view.RefreshListView.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.yaoshimingxi)
public class YaoShi_MingXiActivity extends BaseActivity implements
		OnLoadMoreListener, OnRefreshListener {
	@ViewInject(R.id.listview)
	private RefreshListView listView;
    /**
     * One-based page number sent with each request.
     */
    private int page=1;
	private CommonAdapter<AccountRecord> adapter;
	private List<AccountRecord> records = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvTitle.setText("钥匙明细");
		setupListView();
		afterInit();
	}

	private void setupListView() {
		adapter = new CommonAdapter<AccountRecord>(this, records,
				R.layout.activity_account_item) {
			@Override
			public void convert(ViewHolder holder, final AccountRecord node) {
				TextView tvTime = (TextView) holder.getView(R.id.tv_time);
				TextView tvNum = (TextView) holder.getView(R.id.tv_money);
				TextView tvDes = (TextView) holder.getView(R.id.tv_des);
				tvTime.setText(DateUtil.formatTime(node.getCreate_time()));
				tvDes.setText(node.getDesc());
				// 状态为0时在说明后追加处理结果
				if (node.getStatus().equals("0")) {
					if (!node.getType().equals("1")) {
						tvDes.setText(node.getDesc() + "(支付失败)");
					} else {
						tvDes.setText(node.getDesc() + "(处理中)");
					}
				}
				tvNum.setText(node.getMoney());
				// Type "2" shows a green plus amount, type "1" a red minus amount; other types
				// keep the plain amount set just above.
				switch (node.getType()) {
				case "2":
					tvNum.setText("+" + node.getMoney());
					tvNum.setTextColor(Color.GREEN);
					break;
				case "1":
					tvNum.setText("-" + node.getMoney());
					tvNum.setTextColor(Color.RED);
					break;
				}
			}

		};

		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(this);
		listView.setOnRefreshListener(this);
		listView.setDividerHeight(1);
		// Loads page 1 once the adapter and listeners are in place.
		requestRecordList();
	}

	/**
	 * An empty or null list changes nothing, so a refresh that returns no records keeps the old
	 * rows.
	 */
	private void updateRecords(List<AccountRecord> newRecords) {
		if (newRecords != null && newRecords.size() > 0) {
			if (page != 1) {
				records.addAll(newRecords);
				adapter.notifyDataSetChanged();
				listView.post(new Runnable() {
					@Override
					public void run() {
						// Scrolls to the first new row; for example 20 old rows plus 10 new gives
						// 30 rows and index 20.
						int index = records.size() - newRecords.size();
						listView.setSelection(index);
					}
				});
			} else {
				records.clear();
				records.addAll(newRecords);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void requestRecordList() {

		RequestParams params = new RequestParams();
		params.put("ucode", getUserCode());
		params.put("page", page+"");
		
		new HttpRequest(this, "/api.php/Turnover/keyList", params, false,
				null, null, true, false, new ResponseCallback() {
					@Override
					public void onResponse(Message msg) {
						// Stops the refresh spinner and marks the end first; the page info below
						// may clear that mark.
						listView.refreshComplete();
						listView.setNoMoreData(true);
						if (msg.what == 0) {
							Bundle data = msg.getData();
							String records = data.getString("data");
							if (records != null && !records.equals("")) {
								Gson gson = new Gson();
								Type type=new TypeToken<List<AccountRecord>>(){}.getType();
								List<AccountRecord> recordList=gson.fromJson(records, type);
								if(recordList!=null){
								updateRecords(recordList);	
								}
							}
							// Without page info the end-of-list mark set above stays on.
							if (!data.containsKey("page")) {
								return;
							}
							String pageInfoJson = data.getString("page");
							Gson gson = new Gson();
							PageInfo pageInfo = gson.fromJson(pageInfoJson,
									PageInfo.class);
							// True once the fetched pages cover the total; for example page 2 × 20
							// per page = 40 ≥ 35 records, so the end marker is shown.
							boolean moreData = pageInfo.getPage()
									* pageInfo.getNumberofpage() >= pageInfo
									.getTotalcount();
							if (moreData) {
								listView.setNoMoreData(true);
								listView.showNoMoreData();
							} else {
								listView.setNoMoreData(false);
							}
						} else {
							// Undoes the load-more increment so the next attempt asks for the same
							// page; page never drops below 1.
							if (page > 1) {
								page--;
							}
							listView.setNoMoreData(false);
						}
					}
				});
	}

	@Override
	public void onLoadMore() {
		page++;
		requestRecordList();
	}

	@Override
	public void onRefresh() {
		page = 1;
		requestRecordList();
	}
}
