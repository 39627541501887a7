/*
 * Loads the gift list for a "super like" from the server, shows it in a bottom dialog and sends
 * the chosen gift to another user. All state lives in static fields. loadGiftList stores the
 * activity and the parsed list. showGiftDialog builds the dialog and keeps its balance label, send
 * button and tip view, which grid taps and refreshBalance later update along with selectedGift.
 * The dialog needs currentActivity set and gifts non-empty, so mode 2 opens it from the load
 * callback. A successful send refreshes the user, closes the dialog and posts the receiver's rid
 * on the event bus.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.setting.Setting_Account_Activity;
import com.belbetro.jianduixiang.adapter.putong.GiftAdapter;
import com.belbetro.jianduixiang.entity.Gift;
import com.belbetro.jianduixiang.entity.MyLove;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GiftHelper {

    /**
     * Reads the stored user code through currentActivity, so a call before loadGiftList has set
     * that field passes null as the context.
     */
    public static String getUcode(){
        return SpUtils.get(currentActivity, "jdx_ucode","").toString();
    }



    /**
     * Gift picked in the dialog; set to the first gift when the dialog opens and replaced on each
     * grid tap.
     */
    public static Gift selectedGift;

    public static ArrayList<Gift> getGifts(){
        return gifts;
    }


    /**
     * Last list parsed from the server; stays null until a successful load and is shared by the
     * dialog and its adapter.
     */
    static ArrayList<Gift> gifts;
    static Activity currentActivity;

    /**
     * Mode 1 only caches the list into gifts without opening any dialog.
     */
    public static void loadGifts(Activity currentActivity){
        loadGiftList(currentActivity, 1, null);
    }

    /**
     * Mode 2 opens the gift dialog for love once the list arrives.
     */
    public static void loadGiftListForLove(Activity currentActivity, MyLove love){
        loadGiftList(currentActivity, 2, love);
    }

    /**
     * The activity is stored first because getUcode and the dialog both read it. A non-zero what,
     * or empty or literal "null" data, leaves gifts unchanged. Exceptions thrown while building
     * the request are swallowed.
     */
    public static void loadGiftList(Activity activity,int type, MyLove love){
        currentActivity = activity;
        try {
            RequestParams param = new RequestParams();
            param.put("ucode", getUcode());
            new HttpRequest(
                    activity,
                    "https://app.example/api.php/Commodity/superliwu",
                    param,
                    new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(Message m) {
                            if (m.what == 0) {
                                String data = m.getData().getString("data");
                                if (data == null || data.equals("null") || data.equals("")) {
                                    return;
                                }
                                ArrayList<Gift> gg =
                                        new Gson().fromJson(data, new TypeToken<List<Gift>>() {
                                        }.getType());
                                gifts = gg;
                                // Only mode 2 reacts to the result; an empty or null parsed list
                                // shows the network-failure toast instead of an empty dialog.
                                if(type == 2){
                                    if(gg != null && gg.size() > 0){
                                        showGiftDialog(love);
                                    } else {
                                        ToastUtils.show(activity,"由于您网络环境不佳,加载失败");
                                    }
                                }
                            }
                        }
                    }
            );
        } catch (Exception e) {
        }
    }

    static Dialog giftDialog;
    static TextView coinCountView;
    static TextView sendView;
    static TextView tipView;


    /**
     * Must run after gifts holds at least one item. Otherwise gifts.get(0) throws, the catch sets
     * a zero balance label, and the grid and dialog are still built.
     */
    public static void showGiftDialog(MyLove love){

        giftDialog = new Dialog(GiftHelper.currentActivity, R.style.transparentFrameWindowStyle);
        View v = LayoutInflater.from(GiftHelper.currentActivity).inflate(R.layout.fragment_bottom_chaoji, null, false);

        ImageView imageView = v.findViewById(R.id.iv_img);
        GlideImageLoader.getInstance().loadImageWithPlaceholder(GiftHelper.currentActivity,love.getDefault_img(),imageView);
        TextView nameTv= v.findViewById(R.id.tv_name);
        nameTv.setText("送给  "+love.getNack_name());
        coinCountView = v.findViewById(R.id.regards_tv_coin_count);
        tipView = v.findViewById(R.id.chaoji_tishi);
        sendView = v.findViewById(R.id.regards_tv_send);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's label decides the action: with enough balance it reads "超级喜欢Ta" and
                // sends, otherwise it opens the account page for top-up.
                if(sendView.getText().toString().equals("超级喜欢Ta")){
                    if(selectedGift == null || selectedGift.getId() == null){
                        ToastUtils.show(currentActivity,"请选择想要赠送的礼物");
                        return;
                    }
                    sendSuperLike(love);
                } else{
                    // 充值
                     currentActivity.startActivity(
                             new Intent(currentActivity, Setting_Account_Activity.class)
                     );
                }
            }
        });

        try{
            selectedGift = gifts.get(0);
            // Balance and price are compared as whole units through parseMoney. For example, a
            // balance "50.00" against a price "66.00" gives 50 < 66 and the top-up label.
            int sbCoin = parseMoney(UserInfoHelper.getCurrentUser(GiftHelper.currentActivity).getMoney());
            if(sbCoin >= parseMoney(selectedGift.getUnit_price())){
                sendView.setText("超级喜欢Ta");
            } else {
                sendView.setText("充值");
            }
            coinCountView.setText("余额: " + sbCoin + "元");
        }
        catch (Exception e2){
            coinCountView.setText("余额: 0元");
        }


        GridView mGridView = v.findViewById(R.id.pagingGridView2);
        GiftAdapter adapter = new GiftAdapter(GiftHelper.currentActivity, gifts);
        mGridView.setAdapter(adapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();

                selectedGift = gifts.get(position);
                String day = selectedGift.getDay();
                // The gift's day value is put into the chaojixihuan format string, and the last
                // day.length() + 1 characters are coloured red; for day "7" that is the final two
                // characters.
                String tip = String.format(currentActivity.getString(R.string.chaojixihuan), day + "");
                SpannableStringBuilder tipBuilder = new SpannableStringBuilder(tip);
                tipBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), tipBuilder.length() - 1 - day.length(), tipBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tipView.setText(tipBuilder);

                // Recomputes the label for the newly chosen gift against the current user's
                // balance, as when the dialog opened.
                if(parseMoney(UserInfoHelper.getCurrentUser(currentActivity).getMoney()) >= parseMoney(selectedGift.getUnit_price())){
                    sendView.setText("超级喜欢Ta");
                } else {
                    sendView.setText("充值");
                }
            }
        });


        giftDialog.setCanceledOnTouchOutside(true);

        DialogHelper.showDialogInWindow(
                currentActivity,
                giftDialog,
                v
        );
    }


    /**
     * Drops the last three characters and parses the rest as an integer, so "120.00" becomes 120.
     * Null, strings of three characters or fewer, or a non-numeric rest give 0.
     */
    public static int parseMoney(String m){
        try {
            return (Integer.valueOf(m.substring(0, m.length() - 3)));
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Refreshes the open dialog's balance label and button from the current user. If the views
     * were never created, both setText calls throw and the method returns quietly. A missing
     * selectedGift ends it before the button is touched.
     */
    public static void refreshBalance() {
        try{
            int sbCoin = parseMoney(UserInfoHelper.getCurrentUser(currentActivity).getMoney());
            coinCountView.setText("余额  " + sbCoin + "元");
        } catch (Exception e){
            try{
                coinCountView.setText("余额  0元");
            } catch (Exception e2){
                return;
            }
        }
        {
            try {
                int sbCoin = parseMoney(UserInfoHelper.getCurrentUser(currentActivity).getMoney());
                if (sbCoin >= parseMoney(selectedGift.getUnit_price())) {
                    sendView.setText("超级喜欢Ta");
                } else {
                    sendView.setText("充值");
                }
            } catch (Exception e2) {
                return;
            }
        }
    }

    /**
     * Requires selectedGift and the dialog from showGiftDialog. Sends the user code, the gift id
     * as sid and love's rid.
     */
    public static void sendSuperLike(MyLove love){

        Dialog dialog = DialogHelper.showLoadingDialog(currentActivity,null, false);

        RequestParams param = new RequestParams();
        param.put("ucode", getUcode());
        param.add("sid", ""+selectedGift.getId());
        param.add("rid", love.getRid());

        new HttpRequest(
            currentActivity,
            "https://app.example/api.php/Userinfo/super_like",
            param, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message m) {
                // The loading dialog is dismissed on every response, before the result is checked.
                DialogHelper.dismissSafely(dialog);
                if (m.what == 0) {
                    String data = m.getData().getString("data");
                    if (data == null || data.equals("")) {
                        ToastUtils.show(currentActivity,
                                "很抱歉！赠送失败");
                    } else {
                        // Only the reply "1" counts as success; other non-empty replies and
                        // non-zero what codes just close the loader with no message.
                        if (data.equals("1")) {
                            UserApi.refreshUserInfo(currentActivity);
                            ToastUtils.show(currentActivity,
                                    "超级喜欢成功");
                            giftDialog.cancel();
                            // Tells subscribers of this tag which rid received the super like.
                            EventBus.getDefault().post(love.getRid(), "TAG_CHAOJI_LIWU_MYLOVE");
                        }
                    }
                }
            }
        });

    }
}
