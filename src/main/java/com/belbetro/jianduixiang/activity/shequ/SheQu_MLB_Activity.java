/*
 * Shows a ranking list for one of two sex values, with the current user's own rank in a separate
 * block. Changing the radio group sets sex and calls loadRankData, which sends ucode, zhizun and
 * sex to the server. On success it parses a MeiLi, copies its list into rankList and sends message
 * 1 to the handler. The first such message creates the adapter and fills the self-rank block.
 * Later messages only update the adapter's sex and count and scroll back to the top. Any non-zero
 * result code, or data that parses to null, closes the activity.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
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
import com.belbetro.jianduixiang.activity.BaseActivity;
import com.belbetro.jianduixiang.activity.open.OpenServiceActivity;
import com.belbetro.jianduixiang.adapter.MeiLiAdapter;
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
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SheQu_MLB_Activity extends BaseActivity {


    @ViewInject(R.id.meili_paiming)
    private TextView rankText;
    @ViewInject(R.id.rg_nnshenbang)
    private RadioGroup sexGroup;
    @ViewInject(R.id.rb_nvshenbang)
    private RadioButton femaleRadio;
    @ViewInject(R.id.rb_nanshenbang)
    private RadioButton maleRadio;
    @ViewInject(R.id.nvshenbang)
    private View femaleIndicator;
    @ViewInject(R.id.nanshenbang)
    private View maleIndicator;


    @ViewInject(R.id.meilipaihang_self)
    private RelativeLayout selfRankLayout;

    /**
     * Stays null until the first successful load, and the handler uses that null check to tell the
     * first result from later ones.
     */
    private MeiLiAdapter rankAdapter;


     @ViewInject(R.id.recyclerview_paihang)
    private RecyclerView rankRecyclerView;
    @ViewInject(R.id.meili_header)
    private XCRoundRectImageView headerImage;
    @ViewInject(R.id.meili_name)
    private TextView nameText;
    @ViewInject(R.id.meili_love)
    private TextView loveText;

    LinearLayoutManager layoutManager;

    /**
     * Sent as the sex request parameter and passed to the adapter. The radio listener overwrites
     * it before each load it triggers.
     */
    String sex = "男";
    String userSex = "";
    /**
     * Replaced by every successful load and read by the handler for the count, rank and
     * zhizun_count.
     */
    MeiLi rankData;
    /**
     * The same instance is given to the adapter, so it is cleared and refilled in place and the
     * adapter then sees the new entries after notifyDataSetChanged.
     */
    ArrayList<MeiLiOther> rankList = new ArrayList<>();

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                int zhizun_count = rankData.getInfo().getZhizun_count();
                if(rankAdapter == null){
                    rankAdapter = new MeiLiAdapter(SheQu_MLB_Activity.this, rankList);
                    rankAdapter.setSexAndZhizunCount(sex, zhizun_count);
                    rankRecyclerView.setAdapter(rankAdapter);
                    // The avatar, name, like count and rank are set only when the adapter is first
                    // created, so switching the sex later does not refresh this block.
                    ImageLoader.getInstance().displayImage("https://www.app.example" + userInfo.getHead_img(), headerImage , MyApplication.getInstance().imageOptions);
                    nameText.setText(userInfo.getNack_name());
                    loveText.setText(rankData.getInfo().getCount() + "人喜欢");
                    String paiming = rankData.getInfo().getRank();
                    // A rank of "0" shows the unlisted text. Any other value is wrapped in the
                    // place format, for example "3" becomes 第3名.
                    if(paiming.equals("0")){
                        rankText.setText("未上榜");
                    }else {
                        rankText.setText("第"+ paiming +"名");
                    }
                }else {
                    rankAdapter.setSexAndZhizunCount(sex, zhizun_count);
                    rankAdapter.notifyDataSetChanged();
                    rankRecyclerView.smoothScrollToPosition(0);
                }
            }
        }
    };
    /**
     * 开启服务按钮
     */
    @Event(R.id.ivOpenServiceBtn)
    private void onOpenServiceClick(View view){
        // Opens the service screen with the type extra "5" and then plays the opening transition.
        startActivity(new Intent(this, OpenServiceActivity.class).putExtra("type", "5"));
        playOpenAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("今日魅力榜");

        // The self-rank block is raised by 10 dp, converted to pixels for setElevation.
        selfRankLayout.setElevation(DensityUtil.dp2px(this, 10.0F));

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rankRecyclerView.setLayoutManager(layoutManager);

        // The listener is registered before a radio is checked below, so that programmatic check
        // goes through it, sets sex and can start the first load.
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                switch (i){
                    case R.id.rb_nanshenbang : {
                        maleIndicator.setVisibility(View.VISIBLE); femaleIndicator.setVisibility(View.INVISIBLE);
                        sex = "男";
                        break;
                    }
                    case R.id.rb_nvshenbang : {
                        femaleIndicator.setVisibility(View.VISIBLE); maleIndicator.setVisibility(View.INVISIBLE);
                        sex = "女";
                        break;
                    }
                }
                loadRankData();
            }
        });

        userSex = getUser().getResources().getSex();
        // Any value other than the two listed, including an empty string, also checks femaleRadio.
        switch (userSex){
            case "男" : {
                maleRadio.setChecked(true); break;
            }
            case "女" : {
                femaleRadio.setChecked(true); break;
            }
            default: {
                femaleRadio.setChecked(true); break;
            }
        }
        afterCreate();
    }

    /**
     *  加载排行榜数据
     */
    public void loadRankData(){
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode());
        params.put("zhizun", "1");
        params.put("sex", sex);

        new HttpRequest(SheQu_MLB_Activity.this, "https://www.app.example/api.php/Resources/meili", params, false,null, null, true, false,  new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Any non-zero result code closes the screen, not just the load.
                if(msg.what != 0){
                    closeActivity();
                    return;
                }
                String liebiao = msg.getData().getString("data");
                LogUtil.debug("shitidian", "liebiao=" + liebiao);
                // Null or empty data changes nothing and keeps the current list, while data that
                // parses to null closes the screen.
                if(liebiao != null && !liebiao.equals("")) {
                    rankData = new Gson().fromJson(liebiao, new TypeToken<MeiLi>() {
                    }.getType());
                    if(rankData != null) {
                        rankList.clear();
                        rankList.addAll(rankData.getList());
                        handler.sendEmptyMessage(1);
                    }else {
                        closeActivity();
                    }
                }
            }
        });
    }

}
