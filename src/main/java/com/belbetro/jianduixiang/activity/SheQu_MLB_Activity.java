/*
 * Shows a daily charm ranking for one gender, plus the current user's own ranking row. Choosing a
 * gender radio sets the sex field and calls loadRankData. That request posts ucode, a zhizun flag
 * and that sex; on success it parses a MeiLi object, refills rankList in place and sends message 1
 * to the handler. The handler builds the adapter and the user's row on first use, and on later
 * loads only refreshes the list. onCreate preselects the radio matching the user's sex, and that
 * check change starts the first load.
 */
package com.belbetro.jianduixiang.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.BeautyRankAdapter;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.MeiLi;
import com.belbetro.jianduixiang.entity.MeiLiOther;
import com.belbetro.jianduixiang.util.DensityUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.view.XCRoundRectImageView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pai_hang_bang)
@TargetApi(21)
public class SheQu_MLB_Activity extends BaseActivity
{
    @ViewInject(R.id.rg_nnshenbang)
    private RadioGroup genderGroup;

    @ViewInject(R.id.rb_nvshenbang)
    private RadioButton femaleRadio;

    @ViewInject(R.id.rb_nanshenbang)
    private RadioButton maleRadio;

    @ViewInject(R.id.meilipaihang_self)
    private RelativeLayout selfRankLayout;
    @ViewInject(R.id.recyclerview_paihang)
    private RecyclerView rankRecycler;
    LinearLayoutManager layoutManager;
    private BeautyRankAdapter adapter;

    /**
     * Last parsed server response. The handler reads its info block, so message 1 must only be
     * sent after this is set.
     */
    MeiLi meiLiData;

    @ViewInject(R.id.meili_header)
    private XCRoundRectImageView headImage;

    @ViewInject(R.id.meili_name)
    private TextView nameText;

    @ViewInject(R.id.meili_love)
    private TextView loveText;

    @ViewInject(R.id.meili_paiming)
    private TextView rankText;

    @ViewInject(R.id.nvshenbang)
    private View femaleIndicator;

    @ViewInject(R.id.nanshenbang)
    private View maleIndicator;


    /**
     * Opens OpenServiceActivity with the string extra type set to "5", then plays the push
     * transition.
     */
    @Event(R.id.meilipaihang_release)
    private void onOpenServiceClick(View view) {
        Intent intent = new Intent(this, OpenServiceActivity.class);
        intent.putExtra("type", "5");
        startActivity(intent);
        applyPushAnimation();
    }

    /**
     * Sex sent with each ranking request and passed to the adapter. It is "男" (male) until a radio
     * changes it.
     */
    String sex = "男";

    /**
     * Raw sex string from the user's resources, used only to choose the initial radio.
     */
    String userSex = "";

    /**
     * Loads clear and refill this same object rather than reassigning it, so the list object
     * handed to the adapter on the first load stays the one being updated.
     */
    ArrayList<MeiLiOther> rankList = new ArrayList<>();
    /**
     * Built with the no-argument constructor, so it runs on the thread that constructs the
     * activity; the network callback hands UI work to it through message 1.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // This count is passed to the adapter with the current sex on every update, not
                // only the first.
                int isZhizun = meiLiData.getInfo().getZhizun_count();
                // Only the first successful load fills the user's own row (avatar, nickname, like
                // count, rank). Later loads, such as after switching gender, just refresh the list
                // and scroll it to the top.
                if (adapter == null) {
                    adapter = new BeautyRankAdapter(SheQu_MLB_Activity.this, rankList);
                    adapter.setSexAndZhizunCount(sex, isZhizun);
                    rankRecycler.setAdapter(adapter);
                    ImageLoader.getInstance().displayImage("https://www.app-host.example" + currentUser.getHead_img(), headImage, MyApplication.getInstance().displayOptions);
                    nameText.setText(currentUser.getNack_name());
                    // Like count followed by the text for "people like", e.g. a count of 12 gives
                    // "12人喜欢".
                    loveText.setText(meiLiData.getInfo().getCount() + "人喜欢");
                    String paiMing = meiLiData.getInfo().getRank();
                    // A rank of "0" shows the "not ranked" text; any other value is wrapped as a
                    // place, e.g. "3" becomes "第3名". paiMing must be non-null here because equals
                    // is called on it.
                    if (paiMing.equals("0")) {
                        rankText.setText("未上榜");
                    } else {
                        rankText.setText("第" + paiMing + "名");
                    }
                } else {
                    adapter.setSexAndZhizunCount(sex, isZhizun);
                    adapter.notifyDataSetChanged();
                    rankRecycler.smoothScrollToPosition(0);
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("今日魅力榜");


        // Elevation takes pixels, so the 10dp value is converted for the screen density first.
        selfRankLayout.setElevation(DensityUtil.dp2px(this, 10.0F));

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rankRecycler.setLayoutManager(layoutManager);

        // Registered before the preselection below, so the check change made there reaches this
        // listener and starts the first load.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rb_nanshenbang:
                        maleIndicator.setVisibility(View.VISIBLE);
                        femaleIndicator.setVisibility(View.INVISIBLE);
                        sex = "男";
                        break;
                    case R.id.rb_nvshenbang:
                        femaleIndicator.setVisibility(View.VISIBLE);
                        maleIndicator.setVisibility(View.INVISIBLE);
                        sex = "女";
                        break;
                }
                // Reloads on every check change, after sex has been updated, so the request
                // carries the new value.
                loadRankData();
            }
        });

        // Preselect the user's own sex; anything other than male selects the female list
        int userSex2 = -1;
        userSex = getUser2().getResources().getSex();
        // A switch on a String throws NullPointerException for null, so getSex() must return a
        // value here.
        switch (userSex) {
            case "男":
                userSex2 = 0;
                break;
            case "女":
                userSex2 = 1;
                break;
        }
        switch (userSex2) {
            case 0:
                maleRadio.setChecked(true);
                break;
            default:
                femaleRadio.setChecked(true);
                break;
        }
        enableSlideBack();
    }

    /**
     * A success with empty or missing data leaves the screen as it is. A parsable body replaces
     * the rows and notifies the handler. A failure code, or a body that parses to null, closes the
     * activity through finishWithAnimation.
     */
    public void loadRankData() {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("zhizun", "1");
        params.put("sex", sex);
        new HttpRequest(this, "https://www.app-host.example/api.php/Resources/meili", params, false,
                null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    Bundle data = msg.getData();
                    String mlist = data.getString("data");
                    LogUtil.debug("shitidian", "liebiao=" + mlist);
                    if (mlist == null || mlist.equals("")) {
                        return;
                    } else {
                        meiLiData = new Gson().fromJson(mlist, new TypeToken<MeiLi>() {
                        }.getType());
                        if (meiLiData != null) {
                            // The rows are replaced before message 1 is sent, and the handler then
                            // reads both rankList and meiLiData.
                            rankList.clear();
                            rankList.addAll(meiLiData.getList());
                            handler.sendEmptyMessage(1);
                            return;
                        }
                    }
                }
                finishWithAnimation();
            }
        });
    }
}
