/*
 * Lets the user edit their own profile: header progress, photos, bio, tags and preferences, voice
 * intro, basic and extra field lists, verification badges, contact info and MBTI status. onCreate
 * flattens the incoming UserDetailsBean into the static AppState.sessionData map and renders
 * everything with refreshUi(1). Picker choices write field keys into sessionData as they are made,
 * and the submit button sends the whole map to the server in one request. EventBus events from
 * other screens re-query the profile and redraw with refreshUi(2), or patch single rows of the
 * basic list. onDestroy empties sessionData so the next edit starts clean.
 */
package com.belbetro.jianduixiang.activity.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.base.PermissionsActivity;
import com.belbetro.jianduixiang.adapter.base.BaseRecyclerAdapter;
import com.belbetro.jianduixiang.adapter.base.BaseViewHolder;
import com.belbetro.jianduixiang.adapter.base.ItemBinder;
import com.belbetro.jianduixiang.adapter.base.ViewItem;
import com.belbetro.jianduixiang.adapter.base.modeview.Mine_Item;
import com.belbetro.jianduixiang.db.ResourceKV;
import com.belbetro.jianduixiang.entity.Lable1;
import com.belbetro.jianduixiang.entity.Lable2;
import com.belbetro.jianduixiang.entity.Option;
import com.belbetro.jianduixiang.entity.UserDetailsBean;
import com.belbetro.jianduixiang.mylibrary.pickerview.OptionPicker;
import com.belbetro.jianduixiang.utils.AnalyticsHelper;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.TextUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.VoicePlayer;
import com.belbetro.jianduixiang.utils.common.CommParam;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.LineBreakLayout_Lable2;
import com.belbetro.jianduixiang.view.ReadOnlySeekBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_edit_resoure)
public class Mine_Edit_Activity extends BaseActivity {
    @ViewInject(R.id.iv_donghua)
    private ImageView ivVoicePlay;
    @ViewInject(R.id.iv_donghua1)
    private ImageView ivVoiceAnim;
    @ViewInject(R.id.tv_xiugai)
    private TextView tvVoiceEdit;
    @ViewInject(R.id.cl_yuyin)
    private LinearLayout llVoiceAdd;
    @ViewInject(R.id.cl_yuyin2)
    private LinearLayout llVoicePlay;
    @ViewInject(R.id.rv_jiben)
    RecyclerView rvBasicInfo;
    @ViewInject(R.id.tv_shiming)
    private TextView tvRealName;
    @ViewInject(R.id.tv_shipin)
    private TextView tvVideoAuth;
    @ViewInject(R.id.rv_genduo)
    RecyclerView rvMoreInfo;
    @ViewInject(R.id.tv_yuanfenwx)
    private TextView tvContactLabel;
    @ViewInject(R.id.tv_yuanfen)
    private TextView tvContactInput;
    @ViewInject(R.id.tv_renge_status)
    private TextView tvMbtiStatus;
    /**
     * Profile being edited, first taken from the launching intent's "data" extra and replaced
     * whenever loadUserDetail gets a fresh copy.
     */
    UserDetailsBean userDetails;
    BaseRecyclerAdapter basicAdapter;
    BaseRecyclerAdapter moreAdapter;
    @ViewInject(R.id.seekbar)
    private ReadOnlySeekBar seekBar;
    @ViewInject(R.id.jindu40)
    private View progressBg40;
    @ViewInject(R.id.jiantou40)
    private View arrowView40;
    @ViewInject(R.id.tvjindu40)
    private View progressLabel40;
    @ViewInject(R.id.jindu100)
    private ImageView progressIcon100;
    @ViewInject(R.id.jiantou100)
    private View arrowView100;
    @ViewInject(R.id.tvjindu100)
    private View progressLabel100;
    @ViewInject(R.id.tv_xiangce_num)
    private TextView tvPhotoCount;
    @ViewInject(R.id.ll_xiangce)
    private LinearLayout llPhotos;

    @ViewInject(R.id.tv_dubai_status)
    private TextView tvAuditStatus;
    @ViewInject(R.id.tv_dubai)
    private TextView tvDubai;
    @ViewInject(R.id.tv_add_biaoqian)
    private TextView tvAddTag;
    @ViewInject(R.id.ll_biaoqian)
    private LineBreakLayout_Lable2 llTags;
    @ViewInject(R.id.tv_add_pianhao)
    private TextView tvAddPreference;
    @ViewInject(R.id.ll_pianhao)
    private LineBreakLayout_Lable2 llPreferences;
    @ViewInject(R.id.tv_voice_time)
    private TextView tvVoiceTime;
    /**
     * Backing lists for the two RecyclerViews; they are cleared and refilled in place, and
     * updateInfoEvent depends on the fixed row order that updateBasicItems builds.
     */
    ArrayList<ViewItem> itemList1=new ArrayList<>();// 基本信息
    ArrayList<ViewItem> itemList2=new ArrayList<>();// 更多信息
    /**
     * True when the nickname is pending review; the item binder reads it to put the grey "(审核中)"
     * marker in front of the nickname row.
     */
    boolean examine_nack_name=false;

    // ===================== Subscriber：编辑标签回调 =====================
    /**
     * 接收EventBus发送的【添加标签】事件，更新标签列表空状态视图
     * @param event 事件对象（包含标签类型、标签列表数据）
     */
    @Subscriber(tag = "TAG_EDIT_ADDLABLE")
    private void editLableEvent(Lable1 event) {
        // The title decides which section is refreshed: "标签" means tags, and any other title is
        // treated as preferences.
        String type = event.getTitle();// 标签类型：标签/偏好
        ArrayList<Lable2> carDateMapData = event.getList(); // 最新标签数据
        // The new list is sent to the server first, then the local views are switched without
        // waiting for a reply.
        UserApi.addLabels(this, type, carDateMapData); // 保存到服务器

        // Same empty/non-empty toggle as updateTags and updatePreferences, applied to the event's
        // list instead of userDetails.
        if (type.equals("标签")) {
            // ===================== 标签类型：空状态切换逻辑 =====================
            if (carDateMapData.size() > 0) {
                // 有标签 → 隐藏【添加按钮】，显示【标签列表】
                tvAddTag.setVisibility(View.GONE);
                llTags.setVisibility(View.VISIBLE);
                // 刷新标签列表数据
                llTags.setLables_biaozhun(this, carDateMapData);
            } else {
                // 无标签 → 显示【添加按钮】，隐藏【标签列表】
                tvAddTag.setVisibility(View.VISIBLE);
                llTags.setVisibility(View.GONE);
            }
        } else {
            // ===================== 偏好类型：空状态切换逻辑 =====================
            if (carDateMapData.size() > 0) {
                // 有偏好 → 隐藏【添加按钮】，显示【偏好列表】
                tvAddPreference.setVisibility(View.GONE);
                llPreferences.setVisibility(View.VISIBLE);
                llPreferences.setLables_biaozhun(this, carDateMapData);
            } else {
                // 无偏好 → 显示【添加按钮】，隐藏【偏好列表】
                tvAddPreference.setVisibility(View.VISIBLE);
                llPreferences.setVisibility(View.GONE);
            }
        }
    }

    // ===================== Subscriber：照片编辑回调 =====================
    @Subscriber(tag = "TAG_EDIT_PHOTO")
    private void editPhotowEvent(String title) {
        // Any photo change re-queries the whole profile, so the photo strip and the completion
        // progress update together.
        loadUserDetail(userDetails.getRid());
    }
    // ===================== Subscriber：登录成功回调 =====================
    @Subscriber(tag = "login_suc")
    private void login_successEvent(final String title) {
        // After a login the same record is fetched again so the screen shows data under the new
        // session.
        loadUserDetail(userDetails.getRid());
    }

    /*--------------
    提交
    ----------------*/
    @Event({R.id.tv_tijiao})
    private void yuanfenliebiao(View view) {
        // Blanked before every submit, so whatever was in sessionData for this key is always sent
        // as an empty string.
        AppState.sessionData.put("life_situation", "");

        List<Root> jsontext = new ArrayList<>();

        // 添加经纬度字段
        BDLocation location = CommParam.getInstance().getLocation();
        // Coordinates are only added when a location fix exists; otherwise no lat/lng entries are
        // added by this method.
        if (null != location) {
            AppState.sessionData.put("lat", location.getLatitude() + "");
            AppState.sessionData.put("lng", location.getLongitude() + "");
        }

        // 遍历会话数据，填充Root列表
        for (Map.Entry<String, String> entry : AppState.sessionData.entrySet()) {
            // Each sessionData entry becomes one {name, value} pair. For example, rid=12 and
            // age=25 serialize to [{"name":"rid","value":"12"},{"name":"age","value":"25"}], in
            // the map's iteration order.
            Root root = new Root();
            root.name = entry.getKey();
            root.value = entry.getValue();
            jsontext.add(root);
        }
        // The full list goes out as a single JSON string in the "jsontext" parameter; only its
        // length is logged.
        Gson gson = new Gson();
        String string = gson.toJson(jsontext) ;
        String length = "长度:"+string.length();

        LogUtil.logDebug("interest", length);

        RequestParams requestParams = new RequestParams();
        requestParams.put("jsontext", string);
        requestParams.put("ucode", getUcode2());

        new HttpRequest(this, "https://app.example/api.php/Resources/edit_resources", requestParams, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Only what==0 counts as success; any other result leaves the user on this screen
                // with their pending edits still in sessionData.
                if(msg.what==0){
                    ToastUtils.show(Mine_Edit_Activity.this,"编辑成功");
                    // Posts an empty payload on TAG_FANGWENMYJIEKOU so subscribers elsewhere can
                    // reload, then closes this screen.
                    EventBus.getDefault().post("","TAG_FANGWENMYJIEKOU");
                    exitWithAnimation();
                }
            }
        });
    }
    /**
     * Serialization shape for one submitted field; Gson writes the two fields as "name" and
     * "value".
     */
    class Root implements Serializable {
        String name;
        String value;
    }

    // ===================== 核心方法：分模块刷新UI =====================
    private void refreshUi(int what) {
        // Parts that read only scalar fields are redrawn on every call. Tags, preferences and both
        // item lists are rebuilt only when what is 1, which onCreate passes; loadUserDetail passes
        // 2 and leaves those sections as they were.
        updateProgress();   // 刷新完善度进度
        updatePhotos();      // 刷新相册照片
        updateAuditText();   // 刷新审核状态文案

        // 仅当传入1时，刷新标签/偏好列表
        if (what == 1) {
            // Skipping these when what is 2 keeps the tag views from being redrawn after a plain
            // data reload.
            updateTags();        // 刷新标签列表
            updatePreferences(); // 刷新偏好列表
        }

        updateVoice();       // 刷新语音区域
        // 仅当传入1时，刷新基本信息列表
        if(what==1){
            // Rebuilds itemList1 from scratch, which resets any row that updateInfoEvent had
            // patched.
            updateBasicItems(); // 刷新基本信息列表
        }

        updateVerifyStatus();// 刷新认证状态
        // 仅当传入1时，刷新更多信息列表
        if(what==1){
            updateMoreItems();  // 刷新更多信息列表
        }

        updateContactInfo(); // 刷新联系方式
        updateMbtiText();    // 刷新MBTI状态
    }


    /*--------------
    MBTI
    ----------------*/
    @Event(R.id.cl_mbti)
    private void mbtiOnclick(View view) {
        boolean isAuditing;
        // A null status is treated as not done, because equals cannot be called on null.
        String mbti_status=getUserInfo().getMbti_status();
        if(mbti_status==null){
            isAuditing=false;
        }else{
            isAuditing=mbti_status.equals("1")?true:false;
        }
        // When the status is "1", the test screen gets the uid in a bundle; otherwise it opens
        // with no extras.
        if(isAuditing){
            Bundle bundle = new Bundle();
            bundle.putString("uid", getUserInfo().getUid());
            openActivityWithBundle(Mine_CeShiActivity.class, bundle);
        }else {
            openActivity(Mine_CeShiActivity.class);
        }

    }
/*--------------
相册
----------------*/
    @Event(R.id.ll_xiangce)
    private void photoOnclick(View view) {
        openActivity(Mine_PhotoActivity.class);
    }

    @Event(R.id.cl_jiaoyouchurusheng)
    private void lifeOnclick(View view) {
        openActivity(Mine_JiYuActivity.class);
    }

    /*--------------
    标签
    ----------------*/
    @Event(R.id.tv_add_biaoqian)
    private void biaoqianOnclick(View view) {
        openLableList("标签");
    }

    /*--------------
    偏好
    ----------------*/
    @Event(R.id.tv_add_pianhao)
    private void pianhaoOnclick(View view) {
        openLableList("偏好");
    }

    /*--------------
    身份
    ----------------*/
    @Event(R.id.rl_shenfen)
    private void shenfenOnclick(View view) {
        openActivity(Mine_ShenFen_Activity.class);
    }

    /*--------------
     缘分
     ----------------*/
    @Event(R.id.rl_yuanfen)
    private void yuanfenOnclick(View view) {
        DialogHelper dialogHelper=new DialogHelper(activity);
        // The channel decides the dialog: one channel gets a dialog given only the saved contact
        // value, and all others also get the phone number.
        if(AnalyticsHelper.getChannel(this).equals("oppo4")){
            // 自动识别的弹窗
            dialogHelper.showLixianAutoDialog(activity,userInfo.getExpand6());
        }else {
            // 手动填写的弹窗
            dialogHelper.showLixianDialog(activity, userInfo.getPhone(),userInfo.getExpand6());
        }

    }

    private void updateMbtiText(){
        String mbti_letter ="";
        // mbti_status+"" turns null into "null", so a missing status falls into the prompt branch
        // instead of throwing.
        String mbti_status=userDetails.getMbti_status();
        if((mbti_status+"").equals("1")){
            String mbti_letter1 =userDetails.getMbti().getLetter();
            mbti_letter =mbti_letter1;
            // Only status "1" reads getMbti(), so the nested MBTI object is not touched for users
            // without a result.
            tvMbtiStatus.setText(mbti_letter+"");
            tvMbtiStatus.setTextColor(Color.parseColor("#333333"));
        }else {
            mbti_letter="测测你的MBTI恋爱人格";
            tvMbtiStatus.setText(mbti_letter);
            tvMbtiStatus.setTextColor(Color.parseColor("#999999"));
        }

    }

    private void updatePhotos() {
        // Built fresh on each call from the comma-separated imgs string.
        ArrayList<String> homeitemList = new ArrayList<>();
        // Old tiles are removed first so repeated refreshes do not pile up duplicate images.
        llPhotos.removeAllViews();
        String imgs=userDetails.getImgs();
        LogUtil.logDebug("homeitemList","imgs="+imgs);
        // If imgs is exactly the placeholder path, nothing is added and the list stays empty,
        // which shows the add tile.
        if(!imgs.equals("/Public/default_img.png")){
            // The placeholder path is removed whether a comma comes before it or after it. For
            // example, "a.jpg,/Public/default_img.png,b.jpg" becomes "a.jpg,b.jpg", which splits
            // into 2 photos and shows "2张".
            List<String> stringList = Arrays.asList(imgs.replaceAll(","+"/Public/default_img.png","").replaceAll("/Public/default_img.png"+",","").split(","));
            homeitemList.addAll(stringList);
        }
        // Tiles are 100dp squares; every tile except the first gets a 6dp left margin.
        int width=dpToPx(100);
        int leftWith=dpToPx(6);
        LogUtil.logDebug("homeitemList","homeitemList="+homeitemList.toString());
        // With no photos the count text is cleared and a single rounded add icon stands in for the
        // strip.
        if(homeitemList.size()==0){
            tvPhotoCount.setText("");
            ImageView imageView=new ImageView(this);
            LinearLayout.LayoutParams ll_param=new LinearLayout.LayoutParams(width,width);
            imageView.setLayoutParams(ll_param);
            GlideImageLoader.getInstance().loadRoundedResource(Mine_Edit_Activity.this, R.mipmap.photo_icon_add,imageView, 12);
            llPhotos.addView(imageView);
        }else {
            tvPhotoCount.setText(homeitemList.size()+"张");
            tvPhotoCount.setTextColor(Color.parseColor("#333333"));
            for (int i=0;i<homeitemList.size();i++){
                ImageView imageView=new ImageView(this);
                LinearLayout.LayoutParams ll_param=new LinearLayout.LayoutParams(width,width);
                // The first tile has no left margin so the strip lines up with the container's
                // edge.
                if(i==0){
                    ll_param.setMargins(0,0,0,0);//第一个资料左边无需隔开
                }else {
                    ll_param.setMargins(leftWith,0,0,0);//其余的资料左边隔6dp
                }

                imageView.setLayoutParams(ll_param);
                GlideImageLoader.getInstance().loadRoundedUrl(Mine_Edit_Activity.this, homeitemList.get(i),imageView, 12);
                llPhotos.addView(imageView);
            }

        }
    }

    private void updateAuditText() {
        // Pending bio text takes priority. If it is null or empty, the approved recommendation is
        // shown with the label "编辑"; otherwise the pending text is shown with the label "审核中".
        String auditText =userInfo.getAudit_text();
        if(auditText==null||auditText.equals("")){
            String contentText =userInfo.getResources().getRecommendation();
            tvDubai.setText(contentText);
            tvAuditStatus.setText("编辑");
        }else {
            String auditStatus = "审核中";
            tvAuditStatus.setText(auditStatus);
            tvDubai.setText(auditText);
        }

    }

    private void updateTags() {
        // An empty list shows the add button and hides the tag layout; a non-empty list does the
        // opposite and fills the layout.
        ArrayList<Lable2> tagdata = userDetails.getLabel_v1();
        if (tagdata.size() > 0) {
            tvAddTag.setVisibility(View.GONE);
            llTags.setVisibility(View.VISIBLE);
            llTags.setLables_biaozhun(this, tagdata);
        } else {
            tvAddTag.setVisibility(View.VISIBLE);
            llTags.setVisibility(View.GONE);
        }
    }

    private void updatePreferences() {
        // Same toggle as updateTags, using the preference list and its own add button and layout.
        ArrayList<Lable2> prefdata = userDetails.getBias_v1();

        if (prefdata.size() > 0) {
            tvAddPreference.setVisibility(View.GONE);
            llPreferences.setVisibility(View.VISIBLE);
            llPreferences.setLables_biaozhun(this, prefdata);
        } else {
            tvAddPreference.setVisibility(View.VISIBLE);
            llPreferences.setVisibility(View.GONE);
        }
    }

    private void updateVoice() {
        String voice = userInfo.getVoice();
        // Whether a voice exists decides which container is shown; voice_status only sets the
        // label and click action of the edit text.
        boolean hasVoice = voice != null && !voice.equals("");
        String status = userInfo.getVoice_status();
        boolean check = (status != null && status.equals("1")) ? true : false;
        // Status "1" lets the user re-record through TAG_UP_VOICE; any other status shows "审核中".
        if (check) {
            tvVoiceEdit.setText("修改");
            tvVoiceEdit.setOnClickListener(v -> {
                EventBus.getDefault().post("", "TAG_UP_VOICE");
            });
        } else {
            tvVoiceEdit.setText("审核中");
            // An empty listener replaces any earlier re-record listener, so tapping while under
            // review does nothing.
            tvVoiceEdit.setOnClickListener(v -> {
            });
        }

        // 以 ‘hasVoice’为唯一判定依据
        if (!hasVoice) {
            // 1. 无语音
            llVoiceAdd.setVisibility(View.VISIBLE);
            // The edit label is hidden when there is no voice, so its review text only shows next
            // to an existing recording.
            llVoicePlay.setVisibility(View.GONE);
            tvVoiceEdit.setVisibility(View.GONE);
            // Tapping the empty-state row asks for a recording through the same TAG_UP_VOICE event
            // as the edit label.
            llVoiceAdd.setOnClickListener(v -> EventBus.getDefault().post("", "TAG_UP_VOICE"));

        } else {
            // 2. 有语音
            llVoicePlay.setVisibility(View.VISIBLE);
            llVoiceAdd.setVisibility(View.GONE);
            tvVoiceEdit.setVisibility(View.VISIBLE);

            // 3. 显示暂停图标
            ivVoicePlay.setImageResource(R.mipmap.common_img_voice_pause);

            // 4. 设置时长
            tvVoiceTime.setText(userInfo.getVoice_time() + "''");

            // 5. 绑定点击事件
            llVoicePlay.setOnClickListener(v -> {
                // The stored path is relative, so the app host is put in front of it. Both image
                // views are passed so the player can switch the icon and the animation during
                // playback; the duration text shows a value like 12 as 12''.
                VoicePlayer.playWithSecondIcon(
                        activity,
                        "https://app.example" + voice,
                        "我的语音",
                        ivVoicePlay,
                        ivVoiceAnim
                );
            });
        }
    }

    private void updateBasicItems() {
        // Row order is fixed: nickname 0, sex 1, age 2, marital status 3, height 4, degree 5,
        // occupation 6, income 7. Height adds a row in both branches, which keeps occupation at
        // index 6 for updateInfoEvent.
        itemList1.clear();
        // Nickname review status "1" turns on the grey review marker for row 0.
        examine_nack_name=userInfo.getExamine_nack_name().equals("1")?true:false;// 1-审核中
        itemList1.add(new Mine_Item("昵称","nack_name",userInfo.getNack_name()+""));
        itemList1.add(new Mine_Item("性别","sex",userDetails.getSex()+""));
        itemList1.add(new Mine_Item("年龄","age",userDetails.getAge()+"岁"));
        itemList1.add(new Mine_Item("婚况","marital_status",userDetails.getMarital_status()+""));
        // An empty height gives an empty value instead of a lone "cm".
        if(!PermissionsActivity.isEmptyString(userDetails.getHeight())){
            itemList1.add(new Mine_Item("身高","height",userDetails.getHeight()+"cm"));
        }else {
            itemList1.add(new Mine_Item("身高","height",""));
        }
        // The stored degree code is mapped to display text through the shared option list for
        // "degree".
        itemList1.add(new Mine_Item("学历","degree", AppHelper.getOptionValue(AppHelper.getOptionList("degree"), userDetails.getDegree())));
        itemList1.add(new Mine_Item("职业","occupation",userInfo.getOccupation()+""));
        // Turns the stored income code back into a label. A code longer than one character uses
        // its first digit with 万, so "20" shows "2万以上". A single digit other than 0 uses 千, so "5"
        // shows "5千以上". An empty code or "0" shows nothing. This reverses the encoding in
        // showPicker.
        String monthlyProfit=userDetails.getMonthly_profit()+"";
        String show="";
        if(monthlyProfit.length()>1){
            String pr1=monthlyProfit.charAt(0)+"";
            show=pr1+"万以上";
        }else {
            if(monthlyProfit.equals("")||monthlyProfit.equals("0")){
                show="";
            } else {
                show=monthlyProfit+"千以上";
            }

        }
        itemList1.add(new Mine_Item("月收入","monthly_profit",show));
    }

    /**
     * Shared by both RecyclerViews. It fills a row and attaches a click action chosen by the row's
     * title.
     */
    ItemBinder itemBinder=new ItemBinder(){
        @Override
        public void bind(BaseViewHolder holder, ViewItem item, int position) {
            int type=item.gettype();
            // Only type 1 rows are handled; rows of any other type are left unbound.
            if(type==1){
                Mine_Item object=(Mine_Item) item.getdata();
                TextView tv_title = holder.getView(R.id.tv_title);
                TextView tv_content = holder.getView(R.id.tv_content);
                ImageView jiantou = holder.getView(R.id.jiantou);
                String title=object.getTitle();
                String content=object.getValue()+"";
                tv_title.setText(title);
                // The marker "(审核中) " has 6 characters. Spans 0–5 cover the bracketed part: 12dp
                // text in grey, with the space and the value keeping the default style.
                if(examine_nack_name&&title.equals("昵称")){
                    SpannableString spannableString = new SpannableString("(审核中) " + content);
                    AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
                    spannableString.setSpan(ass, 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    // 前5个字符显示为灰色
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
                    spannableString.setSpan(redSpan, 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv_content.setText(spannableString);
                }else {
                    tv_content.setText(new SpannableString(content));
                }
                // The sex row gets a different arrow and a 4dp right padding. Every other row
                // resets both, because recycled holders may still carry the sex row's settings.
                if(title.equals("性别")){
                    jiantou.setImageResource(R.mipmap.right_point1);
                    jiantou.setPadding(0,0,dpToPx(4),0);
                }else {
                    jiantou.setImageResource(R.mipmap.youjian);
                    jiantou.setPadding(0,0,0,0);
                }
                // Color is set on every bind, for the same reason as the arrow reset. Only the
                // placeholder occupation text is grey.
                if(title.equals("职业")){
                    if(content.equals("职业未填写")){
                        tv_content.setTextColor(Color.parseColor("#999999"));
                    }else {
                        tv_content.setTextColor(Color.parseColor("#333333"));
                    }
                }else {
                    tv_content.setTextColor(Color.parseColor("#333333"));
                }
                // The lambda captures title, content and object for this row, so each click uses
                // the values from its most recent bind.
                holder.getView(R.id.ll_item).setOnClickListener(v-> {// 注意！每一个字段都要注意设置好点击监听
                            switch (title){
                                case "昵称":
                                    new DialogHelper(activity).showEditNameDialog(Mine_Edit_Activity.this,content);
                                    break;
                                case "性别":
                                    // A stored "changesex" flag of "1" blocks a second change.
                                    // Nothing in this class sets that flag.
                                    String sex=SpUtils.get(activity,"changesex","").toString();
                                    if(sex.equals("1")){
                                        ToastUtils.show(activity,"每个用户仅有1次修改性别的机会");
                                    }else{
                                        new DialogHelper(activity).showTagDialog(activity,content);
                                    }
                                    break;
                                case "职业":
                                    new DialogHelper(activity).showOccupationDialog(Mine_Edit_Activity.this,content,userInfo.getOccupation_list());
                                    break;
                                case "年龄":
                                    // Examine "2" marks a real-name account, and its age is
                                    // locked. Otherwise a one-time change is allowed: the confirm
                                    // dialog must return state 2 before the age picker opens, and
                                    // showPicker sets "changeage" once a value is chosen.
                                    if(userDetails.getExamine().equals("2")){
                                        ToastUtils.show(activity,"为保障交友真实性，实名账号年龄不支持修改");
                                    }else{
                                        String age=SpUtils.get(activity,"changeage","").toString();
                                        if(age.equals("1")){
                                            ToastUtils.show(activity,"每个用户仅有1次修改年龄的机会");
                                        }else{
                                            DialogHelper dialogHelper=new DialogHelper(activity);
                                            dialogHelper.showConfirmDialog(activity, "", "取消", "确定", "", "(每个用户仅有1次修改年龄的机会请谨慎操作)", new DialogHelper.OnDialogChoiceListener() {
                                            @Override
                                            public void onChoice(int state) {
                                                 switch (state) {
                                                            case 2:
                                                                // 处理点击确定的逻辑
                                                                OptionPicker picker = new OptionPicker<>(activity);
                                                                showPicker(picker,object.getKey(),tv_content,1);
                                                                picker.show();
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                            }
                                        });

                                        }
                                    }

                                    break;
                                // Every other row opens a single-column option picker keyed by the
                                // row's field key, for example "height" or "car".
                                default:
                                    // 条件选择器
                                    OptionPicker picker = new OptionPicker<>(activity);
                                    showPicker(picker,object.getKey(),tv_content,1);
                                    picker.show();
                                    break;
                            }
                });
            }
        }
    };

    private void updateVerifyStatus() {
        // Examine "2" means real-name verified. Card_car "1" means video verified. Any other value
        // shows the prompt to finish that step.
        String sf_auth=userDetails.getExamine();
        boolean isRealName=sf_auth.equals("2")?true:false;
        if(isRealName){
            tvRealName.setText("已实名认证");
        }else {
            tvRealName.setText("完成实名认证");
        }
        // 视频认证同理...
        String video_auth=userDetails.getCard_car();
        boolean hasVideoAuth=video_auth.equals("1")?true:false;
        if(hasVideoAuth){
            tvVideoAuth.setText("已视频认证");
        }else {
            tvVideoAuth.setText("完成视频认证");
        }

    }

    private void updateMoreItems() {
        // 更多信息
        itemList2.clear();
        // Coded fields are mapped to display text through their option lists; the other values are
        // shown as stored.
        itemList2.add(new Mine_Item("汽车","car",AppHelper.getOptionValue(AppHelper.getOptionList("car"), userDetails.getCar())));
        itemList2.add(new Mine_Item("住房","house",AppHelper.getOptionValue(AppHelper.getOptionList("house"), userDetails.getHouse())));
        itemList2.add(new Mine_Item("星座","constellation",userDetails.getConstellation()+""));
        itemList2.add(new Mine_Item("身材","stature",userDetails.getStature()+""));
        itemList2.add(new Mine_Item("休假","furlough",userDetails.getFurlough()+""));
        itemList2.add(new Mine_Item("感情经历","zodiac",userDetails.getZodiac()+""));
        itemList2.add(new Mine_Item("结婚计划","business_travel",userDetails.getBusiness_travel()+""));
    }

    private void updateContactInfo() {
        // The channel check gives a different label and hint, while the same saved contact value
        // is shown in both cases.
        String contactInfo = userInfo.getExpand6();

        if (AnalyticsHelper.getChannel(this).equals("oppo4")) {
            // 特殊渠道
            tvContactLabel.setText("缘分牵线");
            tvContactInput.setHint("留下联系方式，客服免费牵线有缘人");
        } else {
            tvContactInput.setHint("留下您的常用联系方式，缘分或许就此展开...");
            tvContactLabel.setText("手机&微信");
        }
        tvContactInput.setText(""+contactInfo);
    }

    private void updateProgress() {
        // Rate is the completion percentage and sets the seek bar. A claim_key of "1" means the
        // key reward has already been taken.
        int progress=userInfo.getRate();
        LogUtil.logDebug("aiyiwoquya","进度值="+progress);
        // All six markers are hidden first, so each branch below shows only its own set.
        boolean dis_keys_exa=userDetails.getClaim_key().equals("1")?true:false;
        // 先全部隐藏
        progressBg40.setVisibility(View.GONE);
        arrowView40.setVisibility(View.GONE);
        progressLabel40.setVisibility(View.GONE);
        progressIcon100.setVisibility(View.GONE);
        arrowView100.setVisibility(View.GONE);
        progressLabel100.setVisibility(View.GONE);

        // From 40 up, the reward marker shows only while the key is unclaimed, with a different
        // image at exactly 100. For example, rate 65 with claim_key "0" shows the plain key icon
        // plus its arrow and label, and the 40 markers stay hidden.
        if(progress>=40) {
            if(!dis_keys_exa){
                if (progress == 100) {
                    progressIcon100.setImageResource(R.mipmap.edit_img_top_key_s);
                } else {
                    progressIcon100.setImageResource(R.mipmap.edit_img_top_key);
                }
                progressIcon100.setVisibility(View.VISIBLE);
                arrowView100.setVisibility(View.VISIBLE);
                progressLabel100.setVisibility(View.VISIBLE);
            }
        } else {
            // Below 40, the 40 milestone is shown along with the reward icon, but not the 100
            // arrow or label.
            progressIcon100.setVisibility(View.VISIBLE);
            progressBg40.setVisibility(View.VISIBLE);
            arrowView40.setVisibility(View.VISIBLE);
            progressLabel40.setVisibility(View.VISIBLE);
        }
        seekBar.setProgress(progress);
    }

    /*--------------
    领取钥匙
    ----------------*/
    @Event(2131296941)
    private void claimKeyOnclick(View view) {
        // On state 2 the reward markers are hidden right away, without reloading the profile, so
        // userDetails keeps its old claim_key until the next reload.
        UserApi.claimKey(this, new DialogHelper.OnDialogChoiceListener() {
            @Override
            public void onChoice(int state) {
                if (state == 2) {
                    ToastUtils.show(Mine_Edit_Activity.this, "成功领取2把钥匙");
                    progressIcon100.setVisibility(View.GONE);
                    arrowView100.setVisibility(View.GONE);
                    progressLabel100.setVisibility(View.GONE);
                }
            }
        });
    }

    @Event(2131297023)
    private void openPhotosOnclick(View view) {
        openActivity(Mine_PhotoActivity.class);
    }

    @Event(2131297116)
    private void photoListOnclick(View view) {
        openActivity(Mine_PhotoActivity.class);
    }


    /*--------------
   退出
    ----------------*/
    @Event({R.id.btn_fanhui})
    private void fanhui(View view) {
        exitWithAnimation();
    }

// ===================== Subscriber：更新信息回调 =====================
    /**
     * 接收EventBus发送的【更新信息】事件，刷新基本信息列表对应项
     * @param bundle 事件对象（包含事件类型标签、更新后的字段值）
     */
    @Subscriber(tag = "update_info")
    private void updateInfoEvent(Bundle bundle) {
        // 校验事件包含tag字段（标记事件类型）
        if (bundle.containsKey("tag")) {
            // 1. 提取事件信息：事件类型 + 更新后的字段值
            String flag = bundle.getString("tag");        // 事件类型（如nack_name/occupation）
            // value+"" turns a missing "data" entry into the text "null" instead of a null
            // reference.
            String value = bundle.getString("data");    // 更新后的字段值
            value=value+"";
            // 2. 切换事件类型，更新对应RecyclerView项
            switch (flag){
                case "nack_name":// 昵称更新
                    // A new nickname goes to review, so the flag is set and the rebound row shows
                    // the review marker.
                    examine_nack_name=true;
                    itemList1.set(0,new  Mine_Item("昵称","nack_name",value+""));
                    // 刷新列表
                    basicAdapter.notifyDataSetChanged();
                    break;
                case "occupation":// 职业更新
                    // Index 6 is the occupation row in the order updateBasicItems builds; changing
                    // that order would make this overwrite the wrong row.
                    itemList1.set(6,new  Mine_Item("职业","occupation",value+""));
                    // 刷新列表
                    basicAdapter.notifyDataSetChanged();
                    break;

            }
        }
    }
    private void openLableList(String title) {
        // Tags are loaded as grouped Lable1 lists and preferences as flat Lable2 lists; the editor
        // gets the title and list either way.
        if(title.equals("标签")){
            UserApi.loadLabels(this, title, new SingleCallback<ArrayList<Lable1>>() {
                @Override
                public void onResult(ArrayList<Lable1> data) {
                    // An empty result does not open the editor, so the tap has no visible effect.
                    if(data.size()>0){
                        Bundle bundle=new Bundle();
                        bundle.putString("title", title);
                        bundle.putSerializable("list", data);
                        openActivityWithBundle(Mine_Edit_LableActivity.class, bundle);
                    }

                }
            });
        }else {
            UserApi.loadLabels(this, title, new SingleCallback<ArrayList<Lable2>>() {
                @Override
                public void onResult(ArrayList<Lable2> data) {

                    if(data.size()>0){
                        Bundle bundle=new Bundle();
                        bundle.putString("title", title);
                        bundle.putSerializable("list", data);
                        openActivityWithBundle(Mine_Edit_LableActivity.class, bundle);
                    }

                }
            });
        }

    }

    /**
     * Fills the picker with options for the given key. carType 1 gives a single column; carType 2
     * uses two columns and stores a range. Every call in this class passes 1.
     */
    private void showPicker(OptionPicker picker,String optiontitle, TextView tv_content, int carType){
        // 调用 loadPickerOptions
        final ArrayList<String> options = AppHelper.loadPickerOptions(optiontitle, picker);
        if(carType==2){
            picker.setPicker(options, options, (List)null, false);
        }else {
            picker.setPicker(options, (List)null, (List)null, false);
        }
        picker.setTitle(optiontitle);
        // Only the third column wraps around; the first two stop at their ends.
        picker.setCyclic(false, false, true);// 只有第三列循环滚动
        // 设置默认位置
        switch (optiontitle){
            // Starting rows differ by key: age 8, degree 2, height 20, and (0,1,0) for all other
            // keys.
            case "age":
                picker.setSelection(8,0,0);
                break;
            case "degree":
                picker.setSelection(2,0,0);
                break;
            case "height":
                picker.setSelection(20,0,0);
                break;
            default:
                picker.setSelection(0,1,0);
                break;
        }
        picker.setOnOptionSelectListener(new OptionPicker.OnOptionSelectListener() {
            @Override
            public void onOptionSelect(int index, int type,int id) {
                // The picker's data holds the field metadata: name, type, unit, id and either an
                // option list or a number list.
                ResourceKV resourceKV=(ResourceKV)picker.getData();
                String typeValue=resourceKV.getType();
                // "select" fields store the option's code k and show its text v plus the unit.
                if(typeValue.equals("select")){
                    Option option=(Option)resourceKV.getOption().get(index);
                    tv_content.setText(option.getV()+resourceKV.getUnit());
                    AppState.sessionData.put(resourceKV.getName(),option.getK());
                    LogUtil.logDebug("Life_situation","getName="+resourceKV.getName()+"  option.getK="+option.getK());
                    // In range mode the second column's option is added, so the display reads
                    // "v1unit-v2unit" and the stored value is "k1,k2".
                    if(carType==2){
                        Option option2=(Option)resourceKV.getOption().get(type);
                        tv_content.setText(option.getV()+resourceKV.getUnit()+"-"+option2.getV()+resourceKV.getUnit());
                        AppState.sessionData.put(resourceKV.getName(),option.getK()+","+option2.getK());
                    }
                }else {
                    // Other fields choose from a number list. index is the left column and type is
                    // the right column, used only for ranges.
                    List<String>options_values=resourceKV.getNumlist();
                    String s1=options_values.get(index);// 左边选项  实际值
                    String s2=options_values.get(type);// 右边选项  实际值
                    LogUtil.logDebug("Life_situation","resourceKV.getId()="+resourceKV.getId());
                    // For ids "16" and "33" the unit stays in the text, because the income
                    // encoding below reads the label itself. For all other ids the unit is
                    // stripped, so a choice like "170cm" with unit "cm" is stored as "170".
                    if(resourceKV.getId().equals("16")||resourceKV.getId().equals("33")){

                    }else {
                        s1=s1.replace(resourceKV.getUnit(),"");
                        s2=s2.replace(resourceKV.getUnit(),"");
                    }

                    // A range stores the raw list entries with units included, not the stripped s1
                    // and s2.
                    if(carType==2){
                        tv_content.setText(s1+"-"+s2+resourceKV.getUnit());
                        AppState.sessionData.put(resourceKV.getName(),options_values.get(index)+","+options_values.get(type));
                    }else {
                        String s1_backData=s1;
                        if(resourceKV.getId().equals("16")||resourceKV.getId().equals("33")){
                            tv_content.setText(s1);
                            // Income labels are encoded as codes: "5千以上" becomes "5", and "2万以上"
                            // becomes "20". updateBasicItems decodes these the other way.
                            if(s1.contains("千以上")){
                                char charAtZero = s1.charAt(0);
                                s1_backData=charAtZero+"";
                            }else {
                                char charAtZero = s1.charAt(0);
                                s1_backData=charAtZero+"0";
                            }

                        }else {
                            tv_content.setText(s1+resourceKV.getUnit());
                        }

                        LogUtil.logDebug("Life_situation","getName="+resourceKV.getName()+"  s1="+s1_backData);
                        // Only sessionData changes here; the server sees the value when the submit
                        // button sends the map.
                        AppState.sessionData.put(resourceKV.getName(), s1_backData);// 保存到会话数据，提交时发送
                        // Age is limited to one change, so choosing an age records the "changeage"
                        // flag that the binder checks next time.
                        if(optiontitle=="age"){

                            SpUtils.put(activity,"changeage","1");
                        }
                    }

                }

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        setLightStatusBar(true);
        shezhiheader(findViewById(R.id.toolbar));

        // sessionData is a static map, so it is emptied first so leftovers from another screen are
        // not submitted.
        AppState.sessionData.clear();
        userDetails = (UserDetailsBean) getIntent().getSerializableExtra("data");
        // 数据预处理
        AppState.sessionData.clear();
        // Each top-level scalar field of the profile is copied as a string under its JSON name.
        // Nested objects and arrays are skipped, which is why picker changes later overwrite flat
        // keys like "height".
        for (Map.Entry<String, JsonElement> entry : new Gson().toJsonTree(userDetails).getAsJsonObject().entrySet()) {
            JsonElement cell = entry.getValue();
            if (cell.isJsonPrimitive()) {
                AppState.sessionData.put(entry.getKey(), cell.getAsString());
            }

        }
        // rid is put back explicitly so the submit always carries the record id.
        AppState.sessionData.put("rid", userDetails.getRid());

        rvBasicInfo.setLayoutManager(new LinearLayoutManager(this));

        ((SimpleItemAnimator) rvBasicInfo.getItemAnimator()).setSupportsChangeAnimations(false);
        // Both lists turn off change animations and use a fixed size, so notifyDataSetChanged
        // redraws rows in place without flicker.
        rvBasicInfo.setHasFixedSize(true);
        // One binder serves both adapters, so click and style rules are the same for basic and
        // extra rows.
        basicAdapter = new BaseRecyclerAdapter<>(activity, itemList1, itemBinder);
        rvBasicInfo.setAdapter(basicAdapter);

        rvMoreInfo.setLayoutManager(new LinearLayoutManager(this));

        ((SimpleItemAnimator) rvMoreInfo.getItemAnimator()).setSupportsChangeAnimations(false);
        rvMoreInfo.setHasFixedSize(true);
        moreAdapter = new BaseRecyclerAdapter<>(activity, itemList2, itemBinder);
        rvMoreInfo.setAdapter(moreAdapter);

        // Mode 1 builds everything, including the two item lists that the adapters show.
        refreshUi(1);

    }


    private void loadUserDetail(String rid) {
        // 网络请求获取用户详情
        RequestParams requestParams = new RequestParams();
        // The record is fetched by rid with fixed version and page values and the session ucode.
        requestParams.put("rid", rid);     // 用户RID
        requestParams.put("version", "1"); // 版本号
        requestParams.put("page", "1");    // 页码
        requestParams.put("ucode", getUcode2());
        new HttpRequest(activity, "https://app.example/api.php/Resources/resources_view", requestParams, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Only a successful result with a real payload replaces userDetails; an empty
                // string or the text "null" keeps the current copy.
                if(msg.what==0){
                    String data = msg.getData().getString("data");

                    if(data!=null&&!data.equals("")&&!data.equals("null")){
                        Gson gson = new Gson();
                        userDetails = gson.fromJson(data, UserDetailsBean.class);
                        userInfo=getUserInfo();
                        // userInfo is read again first, because most refresh helpers read userInfo
                        // as well as userDetails.
                        refreshUi(2); // 只刷新数据，不重建列表
                    }
                }
            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared again on exit so pending, unsubmitted edits cannot leak into the next edit
        // screen.
        AppState.sessionData.clear();
    }
}
