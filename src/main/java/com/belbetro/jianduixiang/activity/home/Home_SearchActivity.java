/*
 * Searches users by keyword through the user/searchUsers endpoint and shows the results as a paged
 * list. Pull-to-refresh is turned off, so a new first page comes only from the search button. That
 * button stores the keyword, resets page to 1 and shows a loading dialog. Load-more raises page
 * and reuses the stored keyword without a dialog. The response callback reads the data as a JSON
 * object, parses its "user" and "sj" arrays into MeiPoBean lists and appends them in that order.
 * The keyword, page and loadingDialog fields are shared by the click handler, the listener and the
 * callback.
 */
package com.belbetro.jianduixiang.activity.home;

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
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.MeipomenAdapter;
import com.belbetro.jianduixiang.entity.MeiPoBean;
import com.belbetro.jianduixiang.entity.PageInfo;
import com.belbetro.jianduixiang.mylibrary.xrecyclerview.XRecyclerView;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search)
public class Home_SearchActivity extends BaseActivity {

    @ViewInject(R.id.et_query)
    private EditText et_query;
    @ViewInject(R.id.recyclerview_data)
    private XRecyclerView recyclerView;
    MeipomenAdapter adapter;
    /**
     * Holds the last non-blank query that was submitted. It is sent with every page request,
     * including load-more requests.
     */
    String keyword = "";
    int page = 1;
    /**
     * Set only when searchUsers is called with showLoading true. Every response passes this field
     * to dismissSafely, so a load-more response receives whatever dialog was stored last.
     */
    Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base activity's action bar is hidden here; leaving the screen goes through
        // onBackClick instead.
        actionBar.hide();
        initRecyclerView();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);


        // With pull-to-refresh disabled, the empty onRefresh below does nothing.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request is sent; a failed response lowers it again
                // in the default branch.
                page++;
                searchUsers(false);
            }
        });
        adapter = new MeipomenAdapter(this, false);
        recyclerView.setAdapter(adapter);
    }

    @Event(R.id.tv_search)
    private void onSearchClick(View view) {
        String query = et_query.getText().toString().trim();
        // The keyword and page change only for a non-blank query, so a later load-more keeps
        // using the last submitted keyword.
        // A blank query sends no request and leaves the current results on screen.
        if (query.length() > 0) {
            keyword = query;
            page = 1;
            searchUsers(true);
        }
    }


    @Event(R.id.ll_back)
    private void onBackClick(View view) {
        exitWithAnimation();
    }

    /**
     * Only onSearchClick passes true, so a loading dialog appears for a new search but not for
     * load-more.
     */
    private void searchUsers(boolean showLoading) {
        if (showLoading)
            loadingDialog = DialogHelper.showLoadingDialog(this, null, false);

        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("keyword", keyword);
        params.put("page", page + "");

        new HttpRequest(this,
                "https://api.example/api.php/user/searchUsers", params,
                new HttpRequest.ResponseCallback() {

                    @Override
                    public void onResponse(Message msg) {
                        // The dialog is dismissed and both spinners are stopped before the
                        // response code is checked, so they also stop when the request fails.
                        DialogHelper.dismissSafely(loadingDialog);
                        recyclerView.refreshComplete();
                        recyclerView.loadMoreComplete();
                        Bundle bundle;
                        switch (msg.what) {
                            case 0:
                                bundle = msg.getData();
                                String data = bundle.getString("data");
                                LogUtil.logDebug("search", "search   datastring=" + data);
                                if (data == null || data.equals("")) {
                                    // On page 1, an empty reply clears the old results, so a
                                    // search with no matches shows an empty list. On later pages
                                    // an empty reply changes nothing.
                                    if (page == 1) {
                                        adapter.getData().clear();
                                        recyclerView.reset();
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    List<MeiPoBean> list1 = null;
                                    List<MeiPoBean> list2 = null;
                                    // If the data is not a JSON object, the constructor throws and
                                    // both lists stay null. The page-1 clear below still runs, so
                                    // a malformed first page empties the list.
                                    try {
                                        JSONObject jsobject = new JSONObject(data);
                                        if (jsobject.has("user")) {
                                            Gson gson = new Gson();
                                            // The value is turned back into JSON text so Gson can
                                            // parse it as a typed list.
                                            String user = jsobject.get("user").toString();
                                            Type type = new TypeToken<List<MeiPoBean>>() {
                                            }.getType();
                                            list1 = gson.fromJson(user, type);
                                            // Logs the size of the parsed list; a "user" value of
                                            // JSON null parses to no list and logs 0.
                                            LogUtil.logDebug("search", "list1=" + (list1 == null ? 0 : list1.size()));
                                        }
                                        if (jsobject.has("sj")) {
                                            Gson gson = new Gson();
                                            String sj = jsobject.get("sj").toString();
                                            Type type = new TypeToken<List<MeiPoBean>>() {
                                            }.getType();
                                            list2 = gson.fromJson(sj, type);
                                            LogUtil.logDebug("search", "list2=" + (list2 == null ? 0 : list2.size()));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The clear happens after parsing, and user results are added
                                    // before sj results. For example, 3 users and 2 sj entries
                                    // give 5 rows with the users first.
                                    if (page == 1) {
                                        adapter.getData().clear();
                                        recyclerView.reset();
                                    }
                                    if (!ToastUtils.isEmpty(list1)) {
                                        adapter.getData().addAll(list1);
                                    }
                                    if (!ToastUtils.isEmpty(list2)) {
                                        adapter.getData().addAll(list2);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                // Page info is read even when the data was empty, so the
                                // no-more-data state can still be set.
                                if (bundle.containsKey("page")) {
                                    String pages = bundle.getString("page");
                                    Gson gsonpage = new Gson();
                                    PageInfo pageinfo = gsonpage.fromJson(pages,
                                            PageInfo.class);
                                    // Once page times page size reaches the total count, e.g. 2
                                    // times 20 against 35, the list is marked as having no more data.
                                    if (pageinfo.getPage() * pageinfo.getNumberofpage() >= pageinfo.getTotalcount()) {
                                        recyclerView.setNoMoreData(true);
                                    }
                                }

                                break;
                            default:
                                // A non-zero response code undoes the load-more increment, and
                                // page 1 stays at 1.
                                if (page > 1) page--;
                                break;
                        }
                    }
                });

    }
}
