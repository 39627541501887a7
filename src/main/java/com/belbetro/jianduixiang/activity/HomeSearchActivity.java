/*
 * Searches users by a keyword typed into the query field and lists the results in a
 * SearchUserAdapter. A search starts only from the search button, which resets to page 1; after
 * that, the list's load-more fetches later pages with the same stored keyword. Each response holds
 * two optional arrays, "user" and "sj", which are parsed separately and appended in that order.
 * Pull-to-refresh is turned off, and the shared page field is stepped back when a request fails.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.SearchUserAdapter;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.MeiPoBean;
import com.belbetro.jianduixiang.entity.PageInfo;
import com.belbetro.jianduixiang.mylibrary.xrecyclerview.XRecyclerView;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 首页的搜索界面
 */
@ContentView(R.layout.activity_search)
public class HomeSearchActivity extends BaseActivity {

    @ViewInject(R.id.recyclerview_data)
    private XRecyclerView recyclerView;

    @ViewInject(R.id.et_query)
    private EditText queryEdit;

    SearchUserAdapter adapter;
    Dialog loadingDialog;

    /**
     * Set only on a search click, so load-more keeps querying the original keyword even if the
     * text field has been edited since.
     */
    String keyword = "";
    int page = 1;

    /**
     * A new search passes true to show a blocking dialog, while load-more passes false and relies
     * on the list's own footer indicator.
     */
    private void searchUsers(boolean showLoading){
        if(showLoading) {
            loadingDialog = DialogUtil.showLoading(this, null, false);
        }
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("keyword", keyword);
        params.put("page", page + "");

        new HttpRequest(this, "http://www.appserver.example/api.php/user/searchUsers", params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                if (msg.what == 0) {
                    Bundle bundle = msg.getData();
                    String datastring = bundle.getString("data");
                    LogUtil.d("search", "search   datastring=" + datastring);
                    if(datastring != null && !datastring.equals("")){
                        // Both lists start as null; a missing key or a parse failure leaves them
                        // null, and they are passed to ToastUtil.isEmpty before any addAll.
                        ArrayList<MeiPoBean> list = null;
                        ArrayList<MeiPoBean> listsj = null;
                        try {
                            // The data string is a JSON object, not an array; each key present is
                            // converted back to a string and parsed by Gson as a list of
                            // MeiPoBean.
                            JSONObject obj = new JSONObject(datastring);
                            if(obj.has("user")) {
                                 list = new Gson().fromJson(obj.get("user").toString(), new TypeToken<List<MeiPoBean>>() {
                                }.getType());
                                LogUtil.d("search","list1="+list.size());
                            }
                            if(obj.has("sj")) {
                                 listsj = new Gson().fromJson(obj.get("sj").toString(), new TypeToken<List<MeiPoBean>>() {
                                }.getType());
                                LogUtil.d("search","list2="+listsj.size());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(page == 1){
                            adapter.getData().clear();
                            recyclerView.resetNoMore();
                        }
                        // On every page the user entries are appended before the sj entries, so
                        // the two groups alternate page by page rather than being merged.
                        if(!ToastUtil.isEmpty(list)){
                            adapter.getData().addAll(list);
                        }

                        if(!ToastUtil.isEmpty(listsj)) {
                            adapter.getData().addAll(listsj);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    if(bundle.containsKey("page")){
                        PageInfo pageInfo = new Gson().fromJson(bundle.getString("page"),PageInfo.class);
                        // For example, page 3 with 20 per page against a total of 55 gives 60 >=
                        // 55, so no further pages are requested.
                        if(pageInfo.getPage()*pageInfo.getNumberofpage() >= pageInfo.getTotalcount()){
                            recyclerView.setNoMore(true);
                        }
                    }
                } else {
                    // Rolls back the increment from onLoadMore so a retry asks for the same page;
                    // page never drops below 1.
                    if(page > 1){
                        page --;
                    }
                }
            }
        });
    }
    private void initRecyclerView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        // With pull-refresh off, the onRefresh body below does nothing; new result sets come only
        // from the search button.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                page++;
                searchUsers(false);
            }
        });
        adapter = new SearchUserAdapter(this,false);
        recyclerView.setAdapter(adapter);
    }

    @Event(R.id.iv_back)
    private void onBackClick(View v){
        finishWithAnimation();
    }

    @Event(R.id.btn_search)
    private void onSearchClick(View v){
        // The text is trimmed, and page is reset even when the query turns out to be empty; in
        // that case no request is sent and the previous results stay on screen.
        keyword = queryEdit.getText().toString().trim();
        page = 1;
        if(keyword.length() > 0){
            searchUsers(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        statusBarHelper.setTranslucent();
        // No request is made on creation, so the list stays empty until the first search.
        initRecyclerView();
        enableSlideBack();
    }
}
