/*
 * Runs the membership purchase screen: onCreate reads the product type from the intent, builds
 * both adapters and calls loadCommodities, whose response fills the banner with one page per
 * service group. Selecting a banner page rewrites type, restyles the header and pay button, and
 * reloads the privilege list and commodity grid through refreshButtonState. The pay button opens a
 * confirm dialog whose callback starts the payment with the selected commodity and current type.
 * EventBus subscribers then close the loading indicator, reload after login, or post a per-type
 * refresh event. type, scrollState and refreshed are shared by the listeners, the subscribers and
 * onDestroy.
 */
package com.belbetro.jianduixiang.activity.mine;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.setting.Setting_HelpActivity;
import com.belbetro.jianduixiang.adapter.putong.VipCommodityAdapter;
import com.belbetro.jianduixiang.adapter.putong.VipAdapter;
import com.belbetro.jianduixiang.entity.FuWu;
import com.belbetro.jianduixiang.entity.Vip;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.view.MyGridView;
import com.belbetro.jianduixiang.view.MyListView;
import com.belbetro.jianduixiang.view.gallery.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 开通会员界面
 */
@ContentView(R.layout.mine_vip_activity)
public class Mine_VIPActivity extends BaseActivity {
    @ViewInject(R.id.banner)
    private BannerViewPager banner;
    VipCommodityAdapter gridAdapter;
    @ViewInject(R.id.list_tequan)
    private MyListView tequanList;
    VipAdapter vipAdapter;
    @ViewInject(R.id.tequan_kaitong)
    private TextView kaitongButton;
    @ViewInject(R.id.iv_quanyi)
    private ImageView quanyiIcon;
    @ViewInject(R.id.gv_vip)
    private MyGridView vipGrid;
    /**
     * Starts as "6" but is overwritten in onCreate by the intent extra and again on each banner
     * page selection; it picks the styling, the payment type and which refresh event is posted.
     */
    String type = "6";
    /**
     * Mirrors the last state reported by the banner listener; both click handlers ignore taps
     * unless it is 0.
     */
    int scrollState = 0;
    /**
     * Set once a refresh event arrives, so onDestroy skips its exit event after a completed
     * purchase.
     */
    boolean refreshed = false;

    /**
     * After login the commodity list is requested again, so it is sent with the value getUcode2()
     * returns at that moment.
     */
    @Subscriber(tag = "login_suc")
    private void onLogin(String s) {
        UserApi.dismissLoading();
        loadCommodities();
    }

    @Subscriber(tag = "tag_pay_cancle")
    private void onPayCancle(String s) {

        UserApi.dismissLoading();
    }

    /**
     * Posts a follow-up event chosen by the current type: "1" goes to the video key tag, the
     * listed member types go to the home refresh tag, and any other type posts nothing.
     */
    @Subscriber(tag = "tag_refresh_source")
    private void onRefresh(String s) {
        UserApi.dismissLoading();
        refreshed = true;
        switch (type) {
            case "1":
                //刷新视频
                EventBus.getDefault().post("suc", "TAG_VIDEOBUYKEY");
                break;
            case "3":
            case "127":
            case "4":
            case "10":
            case "9":
            case "6":
                EventBus.getDefault().post("suc", "TAG_REFESH_HOME");
                break;
        }
    }

    @Event({R.id.tequan_kaitong})
    private void onPayClick(View view) {
        if (scrollState != 0) return;
        // Nothing has been loaded into the banner yet, so there is no selected commodity to pay
        // for.
        if (banner.getlist() == null || banner.getlist().size() <= 0) return;
        // The dialog shows the grid's selected commodity; its callback hands back a mode string,
        // which is passed with that commodity's id and the current type to UserApi.payProduct.
        new DialogHelper(this).showPayConfirmDialog(Mine_VIPActivity.this, gridAdapter.getSelectedCommodity(), type, new SingleCallback<String>() {
            @Override
            public void onResult(String s) {
                LogUtil.logDebug("callback", "mode=" + s);
                UserApi.payProduct(activity, gridAdapter.getSelectedCommodity().getId(), type, "" + s, "会员");
            }
        });
    }

    @Event(R.id.tequan_haoping)
    private void onHaoPingClick(View view) {
        if (scrollState != 0) return;
        openActivity(Mine_HaoPingActivity.class);
    }

    /**
     * The label is reset on every call, so moving from a type "1" page to another page switches
     * "立即购买" back to "立即开通".
     */
    private void refreshButtonState(String type) {
        kaitongButton.setText("立即开通");
        if (type.equals("1")) {
            kaitongButton.setText("立即购买");
        }
        // One grid column per banner vip info entry, so all commodities sit in a single row.
        vipGrid.setNumColumns(banner.getvipinfo().size());
        gridAdapter.setCommodities(banner.getvipinfo(), type);
        kaitongButton.setVisibility(View.VISIBLE);
    }

    /**
     * 获取开通会员额项目
     */
    public void loadCommodities() {
        final RequestParams params = new RequestParams();
        params.add("ucode", getUcode2());
        new HttpRequest(Mine_VIPActivity.this, "https://api.example/api.php/Commodity/commodityList", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    String value = msg.getData().getString("data");
                    // With an empty payload nothing is shown and the radio buttons stay disabled.
                    if (!value.equals("")) {
                        Gson gson = new Gson();

                        final ArrayList<FuWu> fuwuList = gson.fromJson(value, new TypeToken<List<FuWu>>() {
                        }.getType());
                        // Stepping i back after a removal rechecks the element that shifted into
                        // slot i; for [A, 隐私特权, 联系特权, B], removing index 1 makes 联系特权 index 1, and
                        // i-- then i++ checks it instead of skipping to B.
                        for (int i=0;i<fuwuList.size();i++) {
                            if (fuwuList.get(i).getTitle().equals("隐私特权") || fuwuList.get(i).getTitle().equals("联系特权")){
                                fuwuList.remove(i);
                                i--;
                            }
                        }

                        banner.setListener(new BannerViewPager.BannerPageListener() {
                            @Override
                            public void onPageScrollStateChanged(int i) {
                                scrollState = i;
                            }

                            @Override
                            public void onPageSelected(int i) {
                                // The page type comes from its first commodity, so every group
                                // must carry at least one commodity.
                                type = fuwuList.get(i).getCommodity().get(0).getType();
                                switch (type) {
                                    // Checking a radio button fires the group listener, which sets
                                    // the banner to page 0 or 1 to match.
                                    case "6":
                                        vipRadioGroup.setVisibility(View.VISIBLE);
                                        titleText.setVisibility(View.GONE);
                                        vipRadioButton.setChecked(true);
                                        quanyiIcon.setImageResource(R.mipmap.service_title1);
                                        kaitongButton.setBackgroundResource(R.drawable.shape_jianbian_chongzhi1);
                                        kaitongButton.setTextColor(Color.parseColor("#805535"));


                                        break;
                                    case "127":
                                        vipRadioGroup.setVisibility(View.VISIBLE);
                                        titleText.setVisibility(View.GONE);
                                        svipRadioButton.setChecked(true);
                                        quanyiIcon.setImageResource(R.mipmap.service_title2);
                                        kaitongButton.setBackgroundResource(R.drawable.shape_jianbian_chongzhi2);
                                        kaitongButton.setTextColor(Color.parseColor("#E8CF90"));
                                        break;
                                    // Any other type hides the VIP/SVIP switch and shows the
                                    // group's own title in its place.
                                    default:
                                        quanyiIcon.setImageResource(R.mipmap.service_title3);
                                        titleText.setVisibility(View.VISIBLE);
                                        vipRadioGroup.setVisibility(View.GONE);
                                        titleText.setText(fuwuList.get(i).getTitle());
                                        kaitongButton.setBackgroundResource(R.drawable.jianbian_zhusediao);
                                        kaitongButton.setTextColor(Color.parseColor("#ffffff"));

                                        break;
                                }
                                ArrayList<Vip> vipinfo = fuwuList.get(i).getVip();

                                quanyiIcon.setVisibility(View.VISIBLE);
                                vipAdapter.setData(vipinfo, type);
                                vipAdapter.notifyDataSetChanged();
                                refreshButtonState(type);
                            }
                        }).setData(fuwuList, type).configure(16, 22).show();
                        // Fills the grid for the intent's type before any page selection has
                        // happened.
                        refreshButtonState(type);
                        // Only enabled after data arrives, because their listener moves the banner
                        // to a page.
                        vipRadioButton.setEnabled(true);
                        svipRadioButton.setEnabled(true);
                    }
                }


            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Disabled until loadCommodities has filled the banner.
        vipRadioButton.setEnabled(false);
        svipRadioButton.setEnabled(false);
        vipRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {

                    // rb_vip maps to banner page 0 and rb_svip to page 1, so the first two groups
                    // must be those two types in that order.
                    case R.id.rb_vip:
                        vipRadioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        svipRadioButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        if (banner != null) {
                            banner.setpositon(0);
                        }
                        break;
                    case R.id.rb_svip:
                        svipRadioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        vipRadioButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        if (banner != null) {
                            banner.setpositon(1);
                        }
                        break;
                }
            }
        });
        // The header choice below and both adapters use this type, so it must be read before they
        // are built.
        type = getIntent().getStringExtra("type");
        actionBar.setElevation(0);
        titleText.setText("");
        LogUtil.logDebug("callback", "type=" + type);
        if (type.equals("6") || type.equals("127")) {
            vipRadioGroup.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            vipRadioGroup.setVisibility(View.GONE);
        }
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(Setting_HelpActivity.class);
            }
        });
        // Both adapters start with the intent's type; later pages pass their own type through
        // setData and setCommodities.
        vipAdapter = new VipAdapter(this, type);
        tequanList.setAdapter(vipAdapter);
        gridAdapter = new VipCommodityAdapter(activity, type, "会员");
        vipGrid.setAdapter(gridAdapter);
        loadCommodities();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The exit event is posted only when the screen was opened for type "6" and no refresh
        // event arrived.
        if (!refreshed && type.equals("6")) {
            EventBus.getDefault().post(true, "TAG_TUICHUXIANGQING");
        }
    }
}
