/*
 * Loads one ranking list for a single sex value and shows it in a RecyclerView. The sex is set
 * through the constructor and kept in the arguments, so onViewCreated reads it back before the
 * request. When the response arrives, the parsed MeiLi is posted over EventBus so the hosting
 * activity can update its header. The list is then split: up to three leading entries go to the
 * adapter as the top of the ranking, and the remaining entries fill the list the adapter was built
 * with.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseFragment;
import com.belbetro.jianduixiang.adapter.PaiHangAdapter;
import com.belbetro.jianduixiang.entity.MeiLi;
import com.belbetro.jianduixiang.entity.MeiLiOther;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_mlb)
public class SheQu_MeiLiBang_Fragment extends BaseFragment {

    /**
     * Used when the fragment has no arguments; otherwise it is replaced by the stored value in
     * onViewCreated.
     */
    String sex = "男";
    @ViewInject(R.id.recyclerview_message)
    private RecyclerView recyclerView;

    private PaiHangAdapter rankAdapter;
    MeiLi rankData;
    ArrayList<MeiLiOther> otherList = new ArrayList<>();

    /**
     * The sex value is sent to the server as-is. It is kept in the arguments too, so a fragment
     * the system recreates through the no-argument constructor asks for the same list.
     */
    public SheQu_MeiLiBang_Fragment(String s){
        sex = s;
        Bundle args = new Bundle();
        args.putString("sex", s);
        setArguments(args);
    }

    public SheQu_MeiLiBang_Fragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stored argument takes precedence over the field, so a recreated fragment asks for
        // the same sex; the current field value is only the fallback.
        if (getArguments() != null) {
            sex = getArguments().getString("sex", sex);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);

        rankAdapter = new PaiHangAdapter(activity, otherList);
        recyclerView.setAdapter(rankAdapter);
        // The request is sent each time the view is created, so a fragment whose view is rebuilt
        // loads its list again.
        requestRankList();

    }

    public void requestRankList() {
        RequestParams params = new RequestParams();
        params.put("ucode",getUcode());
        params.put("zhizun","1");
        params.put("sex",sex);
        new HttpRequest(activity, "https://app.example/api.php/Resources/meili", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Only a result code of 0 with non-empty data updates anything; any other response
                // leaves the header and list unchanged.
                if (msg.what == 0) {
                    String data = msg.getData().getString("data");
                    LogUtil.logDebug("shitidian", "liebiao=" + data);
                    if (data != null && !data.equals("")) {
                        Gson gson = new Gson();
                        rankData = gson.fromJson(data, new TypeToken<MeiLi>() {
                        }.getType());
                        // The post is sent before the list is rebuilt, so the activity header can
                        // update even though this page is not visible.
                        EventBus.getDefault().post(rankData,"TAG_SHEQUSHUAXINBANGDANSHULIANG");
                        if (rankData != null) {
                            // The list is cleared and refilled in place, because the adapter was
                            // built with this same ArrayList and reads from it.
                            otherList.clear();
                            ArrayList<MeiLiOther> otherList1 = rankData.getList();
                            // the first three entries (or fewer) are shown separately as the top of the ranking
                            int topCount = Math.min(3, otherList1.size());
                            List<MeiLiOther> top3 = otherList1.subList(0, topCount);
                            List<MeiLiOther> other = otherList1.subList(topCount, otherList1.size());
                            otherList.addAll(other);

                            int jifen = rankData.getInfo().getZhizun_count();
                            // The top entries are handed over together with the zhizun count from
                            // the response info, and the full refresh then shows both parts.
                            rankAdapter.setData(top3, jifen);
                            rankAdapter.notifyDataSetChanged();
                            recyclerView.smoothScrollToPosition(0);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }
}
