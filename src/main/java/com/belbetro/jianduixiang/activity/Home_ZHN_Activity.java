/*
 * Fetches the current user's cooperation list, shows it in a list sized to fit every row, and lets
 * the user send an appointment with contact, name and city. onCreate starts loadCooperationList.
 * Its callback fills cooperationList and posts message 1 to handler, which builds the adapter,
 * pre-fills the city and stretches the ListView. onSubmitClick checks the three inputs and stores
 * them in fields that submitAppointment then sends. Its callback posts message 2, which shows a
 * toast and clears the inputs. The two sections replace their empty-state labels only once a
 * non-empty list arrives.
 */
package com.belbetro.jianduixiang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.ItemHolder;
import com.belbetro.jianduixiang.adapter.putong.BaseListAdapter;
import com.belbetro.jianduixiang.entity.ZhaoHongNiang;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.TextUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.CustomImageView;
import com.belbetro.jianduixiang.view.RatingBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_home_zhaohongniang)
public class Home_ZHN_Activity extends BaseActivity {
    @ViewInject(R.id.et_name) EditText nameInput;
    @ViewInject(R.id.et_phone) EditText phoneInput;
    @ViewInject(R.id.tv_city)TextView cityView;
    @ViewInject(R.id.ll_hezuo) LinearLayout cooperationLayout;
    @ViewInject(R.id.ll_hunjie) LinearLayout marriageLayout;
    @ViewInject(R.id.yijianhuoqu) TextView oneClickFillView;
    @ViewInject(R.id.tv_nohezuo) TextView noCooperationView;
    @ViewInject(R.id.tv_nohunjie) TextView noMarriageView;
    @ViewInject(R.id.lv_listview) ListView cooperationListView;
    /**
     * Only loadCooperationList's callback fills this, and it appends, so a repeated load would add
     * rows after the existing ones.
     */
    ArrayList<ZhaoHongNiang> cooperationList = new ArrayList<>();
    /**
     * A new adapter is built and bound to cooperationListView each time handler receives message
     * 1.
     */
    BaseListAdapter<ZhaoHongNiang> cooperationAdapter;
    /**
     * onSubmitClick sets these just before submitAppointment reads them, and they keep the last
     * submitted values afterwards.
     */
    String contact, city, userName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.background);
        titleText.setText("找红娘");
        // The request is only started here; the list shows up later, once the callback posts
        // message 1.
        loadCooperationList();
        enableSlideBack();
    }

    @Event(value = R.id.tv_more,type = View.OnClickListener.class)
    private void onZhaoMuLingClick(View v){
        openActivity(Home_ZhaoMuLing_Activity.class);
    }

    private void loadCooperationList() {
        RequestParams params = new RequestParams();
        params.put("ucode",  getUcode2());
        new HttpRequest(this, "https://www.matchmaker-app.example/api.php/Cooperation/cooperation_list",
                params,
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(Message msg) {
                        // Only a what of 0 is handled. With any other code the empty-state labels
                        // stay and nothing is reported.
                        if (msg.what == 0) {
                            String result = msg.getData().getString("data");
                            LogUtil.log("shitidian","data liebiao="+result);
                            if (!TextUtil.isEmpty(result)) {
                                // The TypeToken keeps the generic element type so Gson can parse
                                // the JSON text into ZhaoHongNiang items.
                                ArrayList<ZhaoHongNiang> listData = new Gson().fromJson(result, new TypeToken<List<ZhaoHongNiang>>() {
                                }.getType());
                                LogUtil.log("shitidian","data listData01="+(listData == null ? 0 : listData.size()));
                                // A null or empty list is skipped, so the sections stay hidden and
                                // handler gets no message.
                                if (listData != null && listData.size() > 0) {
                                    cooperationList.addAll(listData);
                                    // Building the adapter and sizing the list happen in handler
                                    // case 1, while the visibility switches below run here in the
                                    // callback.
                                    handler.sendEmptyMessage(1);
                                    noCooperationView.setVisibility(View.GONE);
                                    noMarriageView.setVisibility(View.GONE);
                                    cooperationLayout.setVisibility(View.VISIBLE);
                                    marriageLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * This sends the values that onSubmitClick stored in the fields, so it must run only after
     * they are set.
     */
    private void submitAppointment() {
        RequestParams params = new RequestParams();
        params.put("ucode",  getUcode2());
        params.put("name", userName);
        params.put("city", city);
        params.put("contact", contact);
        new HttpRequest(this, "https://www.matchmaker-app.example/api.php/Cooperation/appointment",
                params,
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(Message msg) {
                        // The reply body is only logged. Any what 0 reply counts as success and
                        // posts message 2.
                        if (msg.what == 0) {
                            String result = msg.getData().getString("data");
                            LogUtil.log("shitidian","data liebiao="+result);
                            handler.sendEmptyMessage(2);
                        }
                    }
                });
    }

    /**
     * Contact, name and city are checked in that order. The first empty one shows a toast and
     * returns, so one tap gives at most one prompt.
     */
    @Event(value = R.id.btn_submit,type = View.OnClickListener.class)
    private void onSubmitClick(View v){
        contact = phoneInput.getText().toString();
        if(TextUtil.isEmpty(contact)){
            ToastUtils.show(this, "请填写您的联系方式");
            return;
        }
        userName = nameInput.getText().toString();
        if(TextUtil.isEmpty(userName)){
            ToastUtils.show(this, "请填写您的称呼方式");
            return;
        }
        city = cityView.getText().toString();
        if(TextUtil.isEmpty(city)){
            ToastUtils.show(this, "请选择您所在城市");
            return;
        }
        submitAppointment();
    }

    @Event(value = R.id.yijianhuoqu,type = View.OnClickListener.class)
    private void onFillPhoneClick(View v){
        // Copies the profile phone into the phone input. Handler case 1 hides this button when
        // that phone is null or empty.
        phoneInput.setText(getUserInfo().getPhone());
    }
    /**
     * Handler(Callback) binds to the Looper of the thread that creates the activity instance.
     * Returning false also passes each message to the Handler's own handleMessage, which is not
     * overridden here.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String phone = getUserInfo().getPhone();
                    if(phone == null || phone.equals("")){
                        oneClickFillView.setVisibility(View.GONE);
                    }else{
                        oneClickFillView.setVisibility(View.VISIBLE);
                    }
                    // The city comes from the user's profile and overwrites whatever cityView
                    // already showed.
                    cityView.setText((getUserInfo().getResources().getCity()));
                    cooperationAdapter = new BaseListAdapter<ZhaoHongNiang>(Home_ZHN_Activity.this, cooperationList, R.layout.activity_zhaohongniang_item) {
                        @Override
                        public void convert(ItemHolder holder, final ZhaoHongNiang item) {
                            TextView name_text = (TextView) holder.getView(R.id.tv_name);
                            TextView price_text = (TextView) holder.getView(R.id.tv_price);
                            TextView content_text = (TextView) holder.getView(R.id.tv_content);
                            RatingBar ratingBar = (RatingBar) holder.getView(R.id.ratingbar);
                            ratingBar.setClickable(false);
                            CustomImageView image = (CustomImageView) holder.getView(R.id.iv_image);
                            // The image address is the site base address with the item's img path
                            // appended.
                            GlideImageLoader.getInstance().loadImageWithPlaceholder(Home_ZHN_Activity.this, "https://www.matchmaker-app.example"+item.getImg(), image);
                            name_text.setText(item.getName());
                            // evaluate is parsed as a float for both the label and setStar. For
                            // example, "4.5" is shown after the label text as 4.5 and passed to
                            // setStar as 4.5.
                            price_text.setText("评分"+Float.valueOf(item.getEvaluate()));
                            content_text.setText(item.getDesc());
                            ratingBar.setStar(Float.valueOf(item.getEvaluate()));
                            holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    // The whole item is passed, serialized under the key "data",
                                    // to Home_ZHJ_Activity.
                                    bundle.putSerializable("data", item);
                                    openActivityWithBundle(Home_ZHJ_Activity.class, bundle);
                                }
                            });
                        }
                    };
                    cooperationListView.setAdapter(cooperationAdapter);
                    // Adds up the measured height of every row so the ListView's height fits all
                    // rows at once. For example, three rows of 200 px with 2 px dividers give 600
                    // + 2*2 = 604.
                    int totalHeight = 0;
                    try {
                        for (int i = 0; i < cooperationAdapter.getCount(); i++) {
                            View listItem = cooperationAdapter.getView(i, null, cooperationListView);
                            // A spec of 0 is UNSPECIFIED with size 0 for both width and height, so
                            // each row reports its natural height.
                            listItem.measure(0, 0); // 计算子项View 的宽高
                            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
                        }
                        ViewGroup.LayoutParams params = cooperationListView.getLayoutParams();
                        // There is one divider between each pair of rows, so the count is rows
                        // minus one.
                        params.height = totalHeight + (cooperationListView.getDividerHeight() * (cooperationListView.getCount() - 1));
                        cooperationListView.setLayoutParams(params);
                    }catch (Exception e){
                    }
                    break;
                case 2:
                    ToastUtils.show(Home_ZHN_Activity.this, "预约成功");
                    // On success the phone and name are cleared, but the city is kept.
                    phoneInput.setText("");
                    nameInput.setText("");
                    break;
            }
            return false;
        }
    });
}
