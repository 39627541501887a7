/*
 * Shows the user's service packages in a banner pager and lets them pay for the selected one. It
 * also reacts to login, payment-cancel and refresh events posted on the EventBus. onCreate reads
 * the starting type from the intent and calls loadCommodities; that response fills the pager, and
 * each page selection swaps the list items, records the page's commodity type in type and restyles
 * the buttons through updateButtons. Paying takes two requests: requestPayment posts the chosen
 * sid to an endpoint picked by service type, and the order_num it returns goes to createOrder,
 * which hands the order to SignPayHandler or DataPayHandler by pay type. The dialog fields and the
 * refreshed flag are shared between these callbacks and the event handlers.
 */
package com.belbetro.jianduixiang.activity.open;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.AnalyticsConfig;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.BaseActivity;
import com.belbetro.jianduixiang.activity.pay.DataPayHandler;
import com.belbetro.jianduixiang.activity.pay.SignPayHandler;
import com.belbetro.jianduixiang.activity.setting.Setting_AboutUsActivity;
import com.belbetro.jianduixiang.activity.shequ.MyHaoPingActivity;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.adapter.ServiceListAdapter;
import com.belbetro.jianduixiang.entity.Commodity;
import com.belbetro.jianduixiang.entity.FuWu;
import com.belbetro.jianduixiang.gallery.BannerViewPager;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.PayTypeCallback;
import com.belbetro.jianduixiang.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.opentop_activity)
public class OpenServiceActivity extends BaseActivity {
    /**
     * Backs tequanList; onPageSelected replaces its items with the selected page's vip list and
     * notifies it.
     */
    ServiceListAdapter adapter;
    @ViewInject(R.id.banner)
    private BannerViewPager bannerPager;
    @ViewInject(R.id.list_tequan)
    private ListView tequanList;
    @ViewInject(R.id.tequan_kaitong)
    private TextView openButton;
    @ViewInject(R.id.tv_tequan_name)
    private TextView titleView;
    /**
     * Set by the payment dialog's creation callback so that dismissDialogs can close it together
     * with loadingDialog.
     */
    Dialog vipDialog;
    @ViewInject(R.id.iv_chaojivip)
    private ImageView vipIcon;
    @ViewInject(R.id.tequan_yaoshi)
    private TextView tequanTip;
    private Dialog loadingDialog;
    /**
     * Commodity type code of the current page. The default is replaced in onCreate by the intent
     * extra and again on each page selection; onRefreshSource and onDestroy read it.
     */
    String type = "6";
    /**
     * Holds the last scroll state reported by the pager, not a page position; the open and praise
     * buttons act only while it is 0.
     */
    int pageIndex = 0;
    /**
     * Set by onRefreshSource; onDestroy posts TAG_TUICHUXIANGQING only while this is still false.
     */
    boolean refreshed = false;

    /**
     * Either dialog may still be null or already closed, so each dismiss sits in its own try; a
     * failure on the first does not skip the second.
     */
    private void dismissDialogs() {
        try {
            this.vipDialog.dismiss();
        } catch (Exception e) {
        }
        try {
            this.loadingDialog.dismiss();
        } catch (Exception e2) {
        }
    }

    @Event({R.id.tequan_kaitong})
    private void showVipDialog(View view) {
        // The payment dialog is built from the banner's current vip info; the chosen sid, service
        // type and pay type come back through PayTypeCallback into requestPayment.
        if (this.pageIndex == 0) {
            new DialogUtil(this);
            DialogUtil.showPaymentDialog(this, this.bannerPager.getvipinfo(), new DialogUtil.DialogCallback() {
                @Override
                public void onDialogCreated(Dialog dialog) {
                    // Kept so the login, cancel and failure paths can close the payment dialog
                    // later.
                    OpenServiceActivity.this.vipDialog = dialog;
                }
            }, new PayTypeCallback() {
                @Override
                public void onPayTypeSelected(String sid, String serviceType, String payType) {
                    OpenServiceActivity.this.requestPayment(sid, serviceType, payType);
                }
            });
            Log.i("test", "--------------底部弹窗");
        }
    }

    @Event({R.id.tequan_haoping})
    private void openHaoPing(View view) {
        if (this.pageIndex == 0) {
            openActivity(MyHaoPingActivity.class);
        }
    }

    private void updateButtons(String serviceType) {
        char kind;
        // The label is reset on every call so that a "立即购买" set for type "1" does not remain after
        // switching to another page.
        this.openButton.setText("立即开通");
        // String switch done as hash then equals: "1" gives kind 2, "6" gives 0, "9" gives 1, and
        // anything else gives 65535 as no match. For example, "9" hashes to 57, passes equals and
        // yields kind 1; a different string sharing a hash fails equals and falls to 65535.
        switch (serviceType.hashCode()) {
            case 49:
                if (serviceType.equals("1")) {
                    kind = 2;
                    break;
                }
                kind = 65535;
                break;
            case 54:
                if (serviceType.equals("6")) {
                    kind = 0;
                    break;
                }
                kind = 65535;
                break;
            case 57:
                if (serviceType.equals("9")) {
                    kind = 1;
                    break;
                }
                kind = 65535;
                break;
            default:
                kind = 65535;
                break;
        }
        // Visibility 0 is VISIBLE and 4 is INVISIBLE. Types "6" and "9" show the VIP icon and hide
        // the tip, type "1" shows the tip and hides the icon, and unknown types hide both.
        if (kind != 0 && kind != 1) {
            if (kind != 2) {
                this.tequanTip.setVisibility(4);
            } else {
                this.openButton.setText("立即购买");
                this.tequanTip.setVisibility(0);
            }
            this.vipIcon.setVisibility(4);
            return;
        }
        this.tequanTip.setVisibility(4);
        this.vipIcon.setVisibility(0);
    }

    @Subscriber(tag = "login_suc")
    private void onLoginSuccess(String msg) {
        // After a login, closes any open dialogs and reloads the commodity list, which rebuilds
        // the pager with the new user code.
        dismissDialogs();
        loadCommodities();
    }

    @Subscriber(tag = "tag_pay_cancle")
    private void onPayCancelled(String msg) {
        dismissDialogs();
    }

    @Event({R.id.svip_offset})
    private void onSvipOffsetClick(View view) {
        this.bannerPager.setsvipoffset();
    }

    private void createOrder(String orderNum, String payType) {
        String channel = AnalyticsConfig.getChannel(this);
        // This loading dialog is local to the order request and is dismissed first in the
        // response, whatever the outcome.
        final Dialog createLoadingDialog = DialogUtil.createLoadingDialog(this, null, false);
        RequestParams requestParams = new RequestParams();
        requestParams.add("ucode", getUcode());
        requestParams.add("order_num", orderNum);
        requestParams.put("statistics", StatisticsUtil.getStatistics(channel));
        requestParams.add("pay_type", payType);
        // Sends the user code, order number, channel statistics and pay type; a non-zero
        // message.what closes both stored dialogs.
        new HttpRequest(this, "/api.php/Turnover/pay_ordernum", requestParams, Boolean.FALSE, null, null, Boolean.TRUE, Boolean.FALSE, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message message) {
                createLoadingDialog.dismiss();
                if (message.what != 0) {
                    OpenServiceActivity.this.dismissDialogs();
                    return;
                }
                Bundle data = message.getData();
                if (data != null) {
                    String string = data.getString("data");
                    LogUtil.log("datadatadata", "data=" + string);
                    // Absent or empty data ends the flow here without closing the stored dialogs.
                    if (string == null || string.equals("")) {
                        return;
                    }
                    // pay type "1" carries a signed order, "2" the raw order data
                    char kind = 65535;
                    int hashCode = payType.hashCode();
                    if (hashCode != 49) {
                        if (hashCode == 50 && payType.equals("2")) {
                            kind = 1;
                        }
                    } else if (payType.equals("1")) {
                        kind = 0;
                    }
                    // Kind 1 (pay type "2") passes the whole response string to DataPayHandler.
                    // Kind 0 (pay type "1") parses it and starts SignPayHandler only if a sign
                    // field exists. Any other pay type does nothing.
                    if (kind != 0) {
                        if (kind != 1) {
                            return;
                        }
                        new DataPayHandler(OpenServiceActivity.this, false).startPay(string);
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(string);
                        if (json.has("sign")) {
                            new SignPayHandler(OpenServiceActivity.this, false).startPay(json.getString("sign"));
                        }
                    } catch (JSONException e) {
                        // A response that is not valid JSON closes both dialogs before the stack
                        // trace is printed.
                        OpenServiceActivity.this.dismissDialogs();
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The first step of payment. The loading dialog is stored in a field rather than a local so
     * that dismissDialogs can close it. On success it stays open through createOrder until a
     * login, cancel or refresh event dismisses it.
     */
    private void requestPayment(final String sid, String serviceType, final String payType) {
        char kind;
        String url;
        try {
            this.loadingDialog = DialogUtil.createLoadingDialog(this, null, false);
            RequestParams requestParams = new RequestParams();
            requestParams.put("ucode", getUcode());
            requestParams.put("sid", sid);
            // Maps service type to kind: "3" to 0, "4" to 1, "6" to 2, "127" to 3, "9" to 4, "10"
            // to 5 and "1" to 6, with anything else to 65535. For example, "127" hashes to 49·961
            // + 50·31 + 55 = 48694, and equals then confirms kind 3.
            switch (serviceType.hashCode()) {
                case 49:
                    if (serviceType.equals("1")) {
                        kind = 6;
                        break;
                    }
                    kind = 65535;
                    break;
                case 51:
                    if (serviceType.equals("3")) {
                        kind = 0;
                        break;
                    }
                    kind = 65535;
                    break;
                case 52:
                    if (serviceType.equals("4")) {
                        kind = 1;
                        break;
                    }
                    kind = 65535;
                    break;
                case 54:
                    if (serviceType.equals("6")) {
                        kind = 2;
                        break;
                    }
                    kind = 65535;
                    break;
                case 57:
                    if (serviceType.equals("9")) {
                        kind = 4;
                        break;
                    }
                    kind = 65535;
                    break;
                case 1567:
                    if (serviceType.equals("10")) {
                        kind = 5;
                        break;
                    }
                    kind = 65535;
                    break;
                case 48694:
                    if (serviceType.equals("127")) {
                        kind = 3;
                        break;
                    }
                    kind = 65535;
                    break;
                default:
                    kind = 65535;
                    break;
            }
            // pick the pay endpoint for the service type
            if (kind == 2) {
                // Kinds 2 and 3 are the only ones that add a phone_type parameter.
                requestParams.put("phone_type", "oppo");
                url = "http://www.appserver.example/api.php/Resources/pay_liaotian";
            } else if (kind != 3) {
                // Kind 4 uses pay_offline, kind 5 pay_privacy and kind 6 key/buykey. Kinds 0 and 1
                // and any unmatched type all fall through to pay_zhiding.
                url = kind != 4 ? kind != 5 ? kind != 6 ? "http://www.appserver.example/api.php/Resources/pay_zhiding" : "http://www.appserver.example/api.php/key/buykey" : "http://www.appserver.example/api.php/Resources/pay_privacy" : "http://www.appserver.example/api.php/Resources/pay_offline";
            } else {
                requestParams.put("phone_type", "oppo");
                url = "http://www.appserver.example/api.php/svip/svip_pay";
            }
            new HttpRequest(this, url, requestParams, Boolean.FALSE, null, null, Boolean.TRUE, Boolean.FALSE, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message message) {
                    if (message.what != 0) {
                        OpenServiceActivity.this.dismissDialogs();
                        return;
                    }
                    Bundle data = message.getData();
                    if (data != null) {
                        String string = data.getString("data");
                        LogUtil.log("kaitong", "data111111111=" + string);
                        if (string == null || string.equals("")) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(string);
                            // Only a response carrying order_num continues. payType is passed
                            // along so that createOrder can choose the pay handler.
                            if (json.has("order_num")) {
                                OpenServiceActivity.this.createOrder(json.getString("order_num"), payType);
                            }
                        } catch (JSONException e) {
                            OpenServiceActivity.this.dismissDialogs();
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Subscriber(tag = "tag_refresh_source")
    private void onRefreshSource(String msg) {
        LogUtil.log("TAG_REFRESH_RESOURCE", "11111111111111111111111111111111111111");
        dismissDialogs();
        // Marks that a refresh arrived, which suppresses the exit event in onDestroy.
        this.refreshed = true;
        char kind = 65535;
        // Uses the same type mapping as requestPayment, but here the cases only break, so an
        // unmatched type keeps the initial 65535. Types "3" and "4" post TAG_REFESH_HOME, "1"
        // posts TAG_VIDEOBUYKEY, and every other type posts nothing.
        switch (this.type.hashCode()) {
            case 49:
                if (this.type.equals("1")) {
                    kind = 6;
                    break;
                }
                break;
            case 51:
                if (this.type.equals("3")) {
                    kind = 0;
                    break;
                }
                break;
            case 52:
                if (this.type.equals("4")) {
                    kind = 1;
                    break;
                }
                break;
            case 54:
                if (this.type.equals("6")) {
                    kind = 2;
                    break;
                }
                break;
            case 57:
                if (this.type.equals("9")) {
                    kind = 4;
                    break;
                }
                break;
            case 1567:
                if (this.type.equals("10")) {
                    kind = 5;
                    break;
                }
                break;
            case 48694:
                if (this.type.equals("127")) {
                    kind = 3;
                    break;
                }
                break;
        }
        if (kind != 0 && kind != 1) {
            if (kind != 6) {
                return;
            }
            EventBus.getDefault().post("suc", "TAG_VIDEOBUYKEY");
            return;
        }
        EventBus.getDefault().post("suc", "TAG_REFESH_HOME");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The starting type comes from the intent; loadCommodities later hands it to the pager's
        // setData together with the list.
        this.type = getIntent().getStringExtra("type");
        this.titleBar.setElevation(0.0f);
        this.rightText.setVisibility(0);
        this.titleText.setText("我的服务");
        this.rightText.setText("联系客服");
        this.rightText.setTextSize(14.0f);
        this.rightText.setTextColor(Color.parseColor("#999999"));
        this.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenServiceActivity.this.openActivity(Setting_AboutUsActivity.class);
            }
        });
        loadCommodities();
        // The adapter starts empty; page selection fills it from the chosen FuWu's vip list.
        ServiceListAdapter serviceListAdapter = new ServiceListAdapter(this);
        this.adapter = serviceListAdapter;
        this.tequanList.setAdapter(serviceListAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts true under TAG_TUICHUXIANGQING on leaving, but only when no refresh event came and
        // the last selected type is "6".
        if (!this.refreshed && this.type.equals("6")) {
            EventBus.getDefault().post(true, "TAG_TUICHUXIANGQING");
        }
    }

    public void loadCommodities() {
        RequestParams requestParams = new RequestParams();
        requestParams.add("ucode", getUcode());
        new HttpRequest(this, "http://www.appserver.example/api.php/Commodity/commodityList", requestParams, Boolean.FALSE, null, null, Boolean.TRUE, Boolean.FALSE, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message message) {
                if (message.what != 0) {
                    return;
                }
                String string = message.getData().getString("data");
                Log.i("test", "--------------data=" + string);
                // Empty data leaves the pager without data or a listener.
                if (string.equals("")) {
                    return;
                }
                // The response is parsed into a list of FuWu; the listener below closes over this
                // list, so pager positions index straight into it.
                final ArrayList arrayList = (ArrayList) new Gson().fromJson(string, new TypeToken<List<FuWu>>() {
                }.getType());
                Log.i("test", "--------------type=" + OpenServiceActivity.this.type);
                OpenServiceActivity.this.bannerPager.setPageListener(new BannerViewPager.PageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Stores the scroll state that gates the open and praise buttons.
                        OpenServiceActivity.this.pageIndex = state;
                    }

                    @Override
                    public void onPageSelected(int position) {
                        Log.i("test", "--------------position=" + position);
                        // The page title is the item's title followed by "专享".
                        OpenServiceActivity.this.titleView.setText(((FuWu) arrayList.get(position)).getTitle() + "专享");
                        ArrayList vip = ((FuWu) arrayList.get(position)).getVip();
                        Log.i("test", "--------------text=" + vip.size());
                        OpenServiceActivity.this.adapter.setItems(vip);
                        OpenServiceActivity.this.adapter.notifyDataSetChanged();
                        // The new type is taken from the first Commodity of the selected item. A
                        // page change therefore changes what onRefreshSource and onDestroy act on,
                        // and which button style applies.
                        OpenServiceActivity.this.type = ((Commodity) ((FuWu) arrayList.get(position)).getCommodity().get(0)).getType();
                        OpenServiceActivity openServiceActivity = OpenServiceActivity.this;
                        openServiceActivity.updateButtons(openServiceActivity.type);
                    }
                }).setData(arrayList, OpenServiceActivity.this.type).setPagerMargins(20, 40).setAdapterOption(20).attachRootView();
                OpenServiceActivity openServiceActivity = OpenServiceActivity.this;
                // Styles the buttons for the current type right after the pager is attached,
                // independent of any page selection callback.
                openServiceActivity.updateButtons(openServiceActivity.type);
            }
        });
    }
}
