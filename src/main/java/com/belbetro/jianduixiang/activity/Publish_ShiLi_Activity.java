/*
 * Shows strength items as an expandable list of three groups and lets the user buy one. onCreate
 * attaches the adapter, then loadStrengthInfo fills the shared groups list, which both the adapter
 * and the child-click handler index by group and child position. A child click passes the chosen
 * item to purchaseStrength, which either confirms an immediate addition or opens a payment dialog
 * for a returned order. Event-bus subscribers redraw the list after login and reload user info on
 * a refresh event.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.ShiLiAdapter;
import com.belbetro.jianduixiang.entity.Commodity;
import com.belbetro.jianduixiang.entity.XiaLaShiLi;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_public__shi_li_)
public class Publish_ShiLi_Activity extends BaseActivity {
    @ViewInject(R.id.expand_list)
    private ExpandableListView expandListView;
    private ShiLiAdapter adapter;
    //声明分组数据<很重要>
    ArrayList<ArrayList<XiaLaShiLi>> groups = new ArrayList<ArrayList<XiaLaShiLi>>();
    Dialog loadingDialog;

    /**
     * Redraws the rows after a login event; this relies on adapter having been created in
     * onCreate.
     */
    @Subscriber(tag = "login_suc")
    private void sucLogin(String msg){
        adapter.notifyDataSetChanged();
    }

    private void loadStrengthInfo() {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());

        new HttpRequest(this, "https://www.appserver.example/api.php/Authentication/strength_info", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Only a what value of 0 is handled; any other response leaves groups unchanged.
                if (msg.what == 0) {
                    Bundle bundle=msg.getData();
                    String jsonList1 = bundle.getString("house");
                    String jsonList2 = bundle.getString("automobile");
                    String jsonList3 = bundle.getString("honour");
                    //添加子Item布局数据（房产、汽车、荣誉<依次添加>）
                    List<XiaLaShiLi> infoList1=new Gson().fromJson(jsonList1,new TypeToken<List<XiaLaShiLi>>(){}.getType());
                    ArrayList<XiaLaShiLi> list1=(ArrayList<XiaLaShiLi>) infoList1;
                    List<XiaLaShiLi> infoList2=new Gson().fromJson(jsonList2,new TypeToken<List<XiaLaShiLi>>(){}.getType());
                    ArrayList<XiaLaShiLi> list2=(ArrayList<XiaLaShiLi>) infoList2;
                    List<XiaLaShiLi> infoList3=new Gson().fromJson(jsonList3,new TypeToken<List<XiaLaShiLi>>(){}.getType());
                    ArrayList<XiaLaShiLi> list3=(ArrayList<XiaLaShiLi>) infoList3;

                    // Group order matters: index 0 is house, 1 automobile, 2 honour, and the click
                    // handler reads groups with the same indices the adapter shows.
                    groups.add(list1);
                    groups.add(list2);
                    groups.add(list3);
                    adapter.setData(groups);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Handles the refresh event the matrimonial publish screen posts after a successful publish.
     */
    @Subscriber(tag = "tag_refresh_source")
    private void sucToSource(String msg){
        UserApi.refreshUserInfo(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("大话实力");

        // The adapter must exist before loadStrengthInfo runs, because its response callback calls
        // setData on it.
        adapter = new ShiLiAdapter(this);
        expandListView.setAdapter(adapter);

        // 设置child项点击时的监听
        expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View childView, int groupPosition, int childPosition, long id) {
                // Collapses the tapped group before buying; returning true marks the click as
                // handled.
                expandListView.collapseGroup(groupPosition);
                XiaLaShiLi shili = groups.get(groupPosition).get(childPosition);
                purchaseStrength(shili);
                return true;
            }
        });

        loadStrengthInfo();
        enableSlideBack();
    }

    /**
     * Sends the item id with the user code and keeps a loading dialog up until the response; the
     * server's answer decides whether the item is added directly or must be paid for.
     */
    public void purchaseStrength(XiaLaShiLi shili) {
        loadingDialog = DialogHelper.showLoadingDialog(this,null,false);
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("sid", shili.getId());

        new HttpRequest(this, "https://www.appserver.example/api.php/Authentication/pay_strength", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Dismissal is wrapped so that a dialog that is already gone does not stop
                // response handling.
                try {
                    loadingDialog.dismiss();
                }catch (Exception e){}
                if (msg.what == 0) {
                    String js=msg.getData().getString("data");
                    if (js!=null&&!js.equals("")){
                        try {
                            JSONObject jsonO=new JSONObject(js);
                            // The inner data value is either the string "1" or a nested JSON
                            // object holding order_num and money; any parse failure is swallowed
                            // and nothing is shown.
                            if (jsonO.has("data")){
                                String data=jsonO.getString("data");
                                if (data.equals("1")){
                                    UserApi.refreshUserInfo(Publish_ShiLi_Activity.this);
                                    ToastUtils.show(Publish_ShiLi_Activity.this,"添加成功");
                                }
                                // Example: data {"order_num":"A1","money":"10"} builds a Commodity
                                // named after the item and priced "10", and the pay type chosen in
                                // the dialog is passed with order A1 to startPay.
                                if (data.contains("order_num")){
                                    JSONObject orderJson=new JSONObject(data);
                                    String orderNum=orderJson.getString("order_num");
                                    Commodity commodity = new Commodity();
                                    commodity.setExplain(shili.getName());
                                    commodity.setUnit_price(orderJson.getString("money"));
                                    new DialogHelper(Publish_ShiLi_Activity.this).showPayConfirmDialog(Publish_ShiLi_Activity.this, commodity, "", new SingleCallback<String>() {
                                        @Override
                                        public void onResult(String payType) {
                                            UserApi.startPay(Publish_ShiLi_Activity.this, orderNum, payType, "实力");
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

}
