/*
 * Edits the current user's profile and partner requirements, collecting each value in paramMap
 * under the server's field name and posting it as a JSON list of name/value pairs. Existing data
 * arrives as a serialized UserDetailsBean in the intent. It is flattened into paramMap and shown
 * in the form, and its absence switches submission to the add endpoint. Photos upload one at a
 * time after cropping, and picList keeps their remote paths. Pickers write into paramMap directly,
 * while city and tag screens answer through EventBus subscribers that fill whichever view
 * targetView holds.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.common.CommParam;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.db.ResourceKV;
import com.belbetro.jianduixiang.entity.Option;
import com.belbetro.jianduixiang.entity.UserDetailsBean;
import com.belbetro.jianduixiang.mylibrary.pickerview.OptionsPickerView;
import com.belbetro.jianduixiang.util.AppConfig;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.FileUtil;
import com.belbetro.jianduixiang.util.ImageCompressor;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.PickerDataUtil;
import com.belbetro.jianduixiang.util.PreferenceCleaner;
import com.belbetro.jianduixiang.util.ScreenUtil2;
import com.belbetro.jianduixiang.util.SpUtil;
import com.belbetro.jianduixiang.util.StringUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.util.UserUtil;
import com.belbetro.jianduixiang.view.FixGridLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 编辑个人资料
 */

@ContentView(R.layout.activity_addresoure)
public class Resource_Change_Activity extends BaseActivity {
    /**
     * Every picker field stays null until its row is first clicked. That click handler builds it
     * once through setupPicker, and later clicks only show it again.
     */
    OptionsPickerView monthlyProfitPicker;//月收入
    OptionsPickerView constellationPicker;//星座
    OptionsPickerView zodiacPicker;//生肖
    OptionsPickerView furloughPicker;//休假
    OptionsPickerView businessTravelPicker;//出差
    OptionsPickerView sexPicker;//性别
    /**
     * fAgePicker and fHeightPicker are the only pickers set up with isspec 2, so they show two
     * columns over the same list and store a range; all the others use one column.
     */
    OptionsPickerView fAgePicker;
    OptionsPickerView fHeightPicker;
    OptionsPickerView fStaturePicker;
    OptionsPickerView fDegreePicker;
    OptionsPickerView fMaritalStatusPicker;
    OptionsPickerView fCarPicker;
    OptionsPickerView fHousePicker;
    @ViewInject(R.id.tv_stature)
    private TextView statureView;//身材
    @ViewInject(R.id.ll_more_require)
    private LinearLayout moreRequireLayout;//更多要求
    @ViewInject(R.id.tv_more)
    private TextView moreRequireView;//更多要求
    /**
     * Toggles the extra requirement rows. isShown is true only when the layout and all its
     * ancestors are visible, so if a parent is hidden the next click makes the rows visible rather
     * than hiding them.
     */
    @Event(R.id.tv_more)
    private void onMoreRequireClick(View view) {
        if (moreRequireLayout.isShown()) {
            moreRequireLayout.setVisibility(View.GONE);
            moreRequireView.setText("更多要求(点击展开)");
        } else {
            moreRequireLayout.setVisibility(View.VISIBLE);
            moreRequireView.setText("更多要求(点击收起)");
        }
    }

    /**
     * Same toggle for the extra profile section. The label that changes is detailedView, injected
     * from the same ll_detailed id that receives this click.
     */
    @Event(R.id.ll_detailed)
    private void toggleDetailed(View anchorView) {
        if (showDetailedLayout.isShown()) {
            showDetailedLayout.setVisibility(View.GONE);
            detailedView.setText("更多资料(点击展开)");
        } else {
            showDetailedLayout.setVisibility(View.VISIBLE);
            detailedView.setText("更多资料(点击收起)");
        }
    }

    /**
     * Pickers for the user's own attributes, created lazily like the ones above. agePicker is only
     * built after the change-age confirmation in onAgeClick.
     */
    OptionsPickerView heightPicker;//身高
    OptionsPickerView staturePicker;//身材
    OptionsPickerView degreePicker;//学历
    OptionsPickerView maritalStatusPicker;//婚姻
    OptionsPickerView carPicker;//车
    OptionsPickerView housePicker;//房子
    OptionsPickerView agePicker;//年龄
    @ViewInject(R.id.tv_life_situation)
    private TextView lifeSituationView;//生活状态
    @ViewInject(R.id.tv_furlough)
    private TextView furloughView;//休假
    @ViewInject(R.id.tv_business_travel)
    private TextView businessTravelView;//出差
    @ViewInject(R.id.tv_constellation)
    private TextView constellationView;//星座
    @ViewInject(R.id.tv_zodiac)
    private TextView zodiacView;//生肖
    @ViewInject(R.id.tv_monthly_profit)
    private TextView monthlyProfitView;//月收入
    @ViewInject(R.id.tv_car)
    private TextView carView;//车
    @ViewInject(R.id.tv_house)
    private TextView houseView;//房
    @ViewInject(R.id.tv_marital_status)
    private TextView maritalStatusView;//婚姻
    @ViewInject(R.id.tv_degree)
    private TextView degreeView;//学历
    @ViewInject(R.id.tv_height)
    private TextView heightView;//身高
    @ViewInject(R.id.tv_sex)
    private TextView sexView;//性别
    @ViewInject(R.id.tv_city)
    private TextView cityView;//城市
    @ViewInject(R.id.tv_age)
    private TextView ageView;//年龄
    @ViewInject(R.id.tv_f_sex)
    private TextView fSexView;
    @ViewInject(R.id.tv_f_age)
    private TextView fAgeView;
    @ViewInject(R.id.tv_f_city)
    private TextView fCityView;
    @ViewInject(R.id.tv_f_car)
    private TextView fCarView;
    @ViewInject(R.id.tv_f_house)
    private TextView fHouseView;
    @ViewInject(R.id.tv_f_monthly_profit)
    private TextView fMonthlyProfitView;//月收入
    @ViewInject(R.id.tv_f_marital_status)
    private TextView fMaritalStatusView;
    @ViewInject(R.id.tv_f_degree)
    private TextView fDegreeView;
    @ViewInject(R.id.tv_f_stature)
    private TextView fStatureView;
    @ViewInject(R.id.tv_f_height)
    private TextView fHeightView;

    @ViewInject(R.id.tv_f_hopeta)
    private TextView fHopetaView;//期望
    @ViewInject(R.id.ll_detailed)
    private TextView detailedView;//更多资料
    @ViewInject(R.id.ll_show_detailed)
    private LinearLayout showDetailedLayout;

    /**
     * 照片
     */

    public View defaultPicView;//选为默认封面的图片
    /**
     * Built in onCreate and added to the grid first. Photos are always inserted at index
     * picList.size(), which keeps this button the last child, and it is hidden once ten photos are
     * listed.
     */
    private ImageView addPicView;//添加照片按钮
    /**
     * Set by the city, partner city, hopeta and life-situation click handlers just before
     * launching the chooser. onCitySelected, onLocationChanged and onRefreshTags write the result
     * into it and pick the paramMap key from its id, so it must be set before those events arrive.
     */
    private TextView targetView;//传递给城市选择界面，以备绑定数据之用

    /**
     * Built on the first call to showPicDialog and reused for every later photo, acting on
     * whatever clickedPicView holds when a button is pressed.
     */
    Dialog picDialog;//照片操作对话框（删除、设为封面）
    /**
     * Opened by uploadImage and dismissed by its callback; onSubmitClick's callback and onDestroy
     * also dismiss it when present.
     */
    Dialog loadingDialog;//上传照片时的等待框
    /**
     * Null means a new profile: onSubmitClick then posts to the add endpoint and runs
     * saveDefaultProfile. Otherwise it posts to the edit endpoint.
     */
    private UserDetailsBean userDetails;//暂时仅用于详细资料的加载

    /**
     * Written by each photo item's click listener right before showPicDialog, so the cover and
     * delete actions apply to the most recently clicked item.
     */
    public View clickedPicView;//当前被点击的照片控件
    /**
     * Children are the photo items in the order they were added, followed by addPicView. onCreate
     * sets the cell width and height to the same size.
     */
    @ViewInject(R.id.linear_showpic)
    private FixGridLayout picGrid;// 九方格显示图片
    @ViewInject(R.id.edit_input3)
    private EditText recommendationView;//自我推荐

    /**
     * Holds every submitted field by server name. It is seeded in onCreate and replaced by the
     * flattened intent data in loadIntentData. Pickers, subscribers and photo actions then
     * overwrite entries, and onSubmitClick adds imgs, recommendation and location just before
     * sending.
     */
    HashMap<String, String> paramMap = new HashMap<>();//提交参数

    boolean cityLocated = false;//city not yet located
    boolean cityFilled = false;//city string filled in

    /**
     * Remote paths of the photos now on the server. Its size is both the insert index for new grid
     * items and the ten-photo limit check, and onSubmitClick joins it into imgs. Set-as-cover
     * rebuilds it with the cover path first.
     */
    private List<String> picList = new ArrayList<>();//目前，在线的照片列表
    /**
     * One submitted field. Gson turns a list of these into an array of objects, each holding a
     * name and a value, which onSubmitClick sends as jsontext.
     */
    class Root implements Serializable {
        String name;
        String value;
    }

    /**
     * Builds the daily marker by concatenating year, 1-based month and day with no padding, so
     * month 3, day 12 appends 312 after the year. The result is only compared for equality with
     * the stored mark.
     */
    private static String todayDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        //注意，月份是从0开始的
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        return "" + year + month + date;
    }

    /**
     * Head-image bookkeeping for users whose head image is empty. uploadImage remembers one
     * cropped file in headFile, and saveDefaultProfile uploads it as the head image after a new
     * profile is saved.
     */
    boolean headImgPending = false;
    boolean headImgDone=false;
    File headFile;

    /**
     * Request code 16 is the one the add-photo button passes to checkAndRequestPermissions, so
     * only that grant opens the image picker.
     */
    @Override
    public void onPermissionGranted(int what) {
        super.onPermissionGranted(what);
        if (what == 16) {
            // The picker's result comes back to onActivityResult under request code 1.
            openImagePicker(1);
        }
    }

    /**
     * 上传资料照片
     */
    private void uploadImage(final File file, final View v) {
        // Uploads one cropped photo and places its item v in the grid only on success. The
        // returned url becomes v's tag, v goes in just before the add button, and the path is
        // appended to picList. The first photo of an empty list also becomes the cover. Any other
        // outcome leaves v out of the grid.
        loadingDialog = DialogUtil.showLoadingDialog(Resource_Change_Activity.this, null, false);//开始加载
        RequestParams params = new RequestParams();
        try {
            // A missing file stops the upload before any request goes out. The loading dialog
            // opened above is dismissed on this path.
            params.add("ucode", getUcode2());
            params.put("type", "edit");
            params.put("images", FileUtil.getUploadFile(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            ToastUtil.show(Resource_Change_Activity.this, "图片文件异常，请重新选择后再试");
            return;
        }
        // The callback treats msg.what 0 as success; every other value only dismisses the loading
        // dialog.
        new HttpRequest(Resource_Change_Activity.this, "https://www.matchapp.example/api.php/Fileuploads/uploadimg", params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                try {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();//停止加载
                    }
                } catch (Exception e) {
                }
                switch (msg.what) {
                    case 0:
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            String datastring = bundle.getString("data");
                            LogUtil.debug("datastring", "datastring=" + datastring);
                            // The data must be non-empty and not the literal text null before it
                            // is parsed as JSON.
                            if (datastring != null && !datastring.equals("") && !datastring.equals("null")) {
                                try {
                                    JSONObject jb = new JSONObject(datastring);
                                    // Without a url key nothing is added and v never reaches the
                                    // grid. A JSON parse failure is only printed, and the
                                    // head-image step below still runs.
                                    if (jb.has("url")) {
                                        String remotePath = jb.getString("url");
                                        v.setTag(remotePath);

                                        // picList is empty here only for the first photo, so
                                        // checking before the add makes exactly that photo the
                                        // cover.
                                        if (picList.size() == 0) {//此之时的当前显示图片，默认为默认封面
                                            defaultPicView = v;
                                            defaultPicView.findViewById(R.id.default_img).setVisibility(View.VISIBLE);
                                            paramMap.put("default_img", remotePath);
                                        }
                                        // Inserting before the add button: with two photos the
                                        // children are [p0, p1, add], and inserting at index 2
                                        // gives [p0, p1, new, add].
                                        picGrid.addView(v, picList.size());//放在list里的结尾处
                                        picList.add(remotePath);//记录在线图片URL
                                        if (picList.size() >= 10) {//强制不超过10张
                                            addPicView.setVisibility(View.GONE);
                                        } else {
                                            addPicView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Sets headFile at most once per activity. The first response that
                                // reaches here for a user with an empty head image copies cropFile
                                // into headFile and sets both flags. The pending flag stays set,
                                // which keeps later responses out of this block.
                                if (userBean.getHead_img().equals("")&&headImgPending==false) {
                                    if(headImgDone==false) {
                                        headFile=cropFile;
                                        headImgPending = true;
                                        headImgDone=true;
                                    }else {
                                        headImgPending = false;
                                    }
                                }

                                // cropFile is cleared only while no head image is pending, so the
                                // file held in headFile keeps its cropFile reference. Clearing
                                // also needs the uploaded file to still exist.
                                if(!headImgPending) {

                                    try {
                                        if(file!=null&&file.exists()) {
                                            LogUtil.debug("onActivityResult", "subfile=" + file.getAbsolutePath());
                                            cropFile=null;
                                        }
                                    }catch (Exception e){}
                                }
                            }
                        }
                        break;
                }
            }
        });
    }
    /**
     * 上传头像
     */
    private void uploadHeadImage(File file) {

        // Sends file as head_img together with ucode to the profile edit endpoint and reloads the
        // cached user on success. If the file cannot be opened, the error is printed and the
        // request still goes out without head_img.
        final Dialog dialog = DialogUtil.showLoadingDialog(this, null, true);//开始加载
        RequestParams params = new RequestParams();
        try {
            params.put("head_img", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        params.add("ucode", getUcode2());
        new HttpRequest(this, "https://www.matchapp.example/api.php/userinfo/edit_info", params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                switch (msg.what) {
                    case 0:
                        UserUtil.reloadUser(Resource_Change_Activity.this);
                        break;
                }
            }
        });
    }

    /**
     * 从Intent中加载旧资料
     */
    private void loadIntentData() {
        // Reads the profile being edited and flattens it into paramMap, so fields the user never
        // touches are sent back with their current values. Three nested objects are nulled first
        // so their contents do not reach the flattened map. With no extra, nothing is loaded and
        // the form stays in add mode.
        userDetails = (UserDetailsBean) getIntent().getSerializableExtra("data");
        if (userDetails != null) {
            userDetails.setUserinfo(null);
            userDetails.setIsMyRes(null);
            userDetails.setCollection(null);
            String data=new Gson().toJson(userDetails);
            data=StringUtil.stripSymbols(data);
            // After stripping JSON symbols, the data is split into entries on ',' and each entry
            // into key and value on ':'. Only the first two parts are kept, so a value that itself
            // contains ':' keeps only the text before it. An entry with no ':' is a later part of
            // the previous value and is joined back to it with ','.
            String[] jid=data.split(",");
            String lastKey=null;

            // Clearing drops the img_visible and open_phone defaults that onCreate put in just
            // before, unless the serialized data carries those keys again.
            paramMap.clear();
            // For stripped data a:1,2,b:3 the entries are a:1, 2 and b:3, giving a=1,2 and b=3.
            for(int i=0;i<jid.length;i++){
                String[] keys=jid[i].split(":");
                if(keys.length>1) {
                    paramMap.put(keys[0], keys[1]);
                    lastKey=keys[0];
                } else if(lastKey!=null&&!jid[i].contains(":")) {
                    paramMap.put(lastKey, paramMap.get(lastKey)+","+jid[i]);
                }
            }

            String str = userDetails.getRecommendation();
            recommendationView.setText(str);
            // The cursor goes to the end of the trimmed text, whose length never exceeds the full
            // text, so the selection is always in range.
            recommendationView.setSelection(recommendationView.getText().toString().trim().length());
            // rid is put from the bean after parsing, so it overrides whatever the flattened data
            // held under that key.
            paramMap.put("rid", userDetails.getRid());
            // showPictures needs addPicView, which onCreate builds before calling this method.
            showPictures();
            loadFormData();//自己的资料修改，加载数据
        }
    }

    /**
     * 显示已有的照片，并使第一张默认为封面
     */
    private void showPictures() {
        // Turns the stored comma-separated image paths into grid items. The placeholder path is
        // removed with a leading comma, with a trailing comma or alone, so
        // /a.jpg,/Public/default_img.png becomes /a.jpg. Empty pieces left by the split are
        // skipped.
        String oldImgs = userDetails.getImgs();
        if (oldImgs.contains(",/Public/default_img.png")) {
            oldImgs = oldImgs.replace(",/Public/default_img.png", "");
        }
        if (oldImgs.contains("/Public/default_img.png,")) {
            oldImgs = oldImgs.replace("/Public/default_img.png,", "");
        }
        if (oldImgs.contains("/Public/default_img.png")) {//如果有预加载的默认图片,去除
            oldImgs = oldImgs.replace("/Public/default_img.png", "");
        }
        String[] imgArr = oldImgs.split(",");
        String oldImgUrl = "";
        for (int i = 0; i < imgArr.length; i++) {
            oldImgUrl = imgArr[i];
            if (oldImgUrl.equals(""))
                continue;
            View v = PickerDataUtil
                    .createImageItem(Resource_Change_Activity.this, null);//图片

            v.setOnTouchListener(new ImageCompressor.TouchEffectListener());
            // Items built here open the same photo dialog as uploaded ones.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedPicView = v;
                    try {
                        showPicDialog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // The tag keeps the relative path, which is what picList, default_img and the delete
            // lookup compare; only the image load prefixes the server host.
            v.setTag(oldImgUrl);
            final ImageView image = (ImageView) v.findViewById(R.id.image);
            ImageLoader.getInstance().displayImage("https://www.matchapp.example" + oldImgUrl, image, MyApplication.getInstance().imageOptions);

            // The item at array index 0 becomes the cover. default_img starts as its path until
            // set-as-cover or delete changes it.
            if (i == 0) {
                defaultPicView = v;
                defaultPicView.findViewById(R.id.default_img).setVisibility(View.VISIBLE);

                paramMap.put("default_img", oldImgUrl);//先赋值上默认封面，后期如有改变，在change的方法中改之
            }
            picGrid.addView(v, picList.size());
            picList.add(oldImgUrl);//加入到list
        }
        if (picList.size() >= 10) {//强制不超过10张
            addPicView.setVisibility(View.GONE);
        } else {
            addPicView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 发布界面数据填充
     */
    private void loadFormData() {
        // fillUserFields runs inside a try. A failure there stops the user's own fields at the
        // failing one, but the partner fields are still filled.
        try {
            fillUserFields();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fillPartnerFields();
    }

    /**
     * Shows the user's own stored values. Degree, car and house are stored as option keys and
     * turned into text through the option lists. Age gets the age unit string appended, and height
     * gets cm.
     */
    private void fillUserFields() throws Exception {
        PickerDataUtil.getOptions("nexus");

        sexView.setText(userDetails.getSex());
        cityView.setText(userDetails.getCity());
        ageView.setText(userDetails.getAge() + getString(R.string.age_unit));
        heightView.setText(userDetails.getHeight() + "cm");
        statureView.setText(userDetails.getStature());
        List<Option> optionList = PickerDataUtil.getOptions("degree");
        degreeView.setText(PickerDataUtil.getOptionText(optionList, userDetails.getDegree()));
        maritalStatusView.setText(userDetails.getMarital_status());
        List<Option> optionList2 = PickerDataUtil.getOptions("car");
        carView.setText(PickerDataUtil.getOptionText(optionList2, userDetails.getCar()));
        List<Option> optionList3 = PickerDataUtil.getOptions("house");
        houseView.setText(PickerDataUtil.getOptionText(optionList3, userDetails.getHouse()));
        String monthlyProfit = userDetails.getMonthly_profit();
        // Decodes the stored monthly profit. Two or more characters means tens, so 30 shows 3万以上;
        // 0 shows nothing; a single digit such as 5 shows 5千以上. setupPicker encodes the same way.
        // A null value throws, and the view stays as it was.
        try {
            if (monthlyProfit.length() > 1)
                monthlyProfitView.setText(monthlyProfit.charAt(0) + "万以上");
            else if (monthlyProfit.equals("0"))
                monthlyProfitView.setText("");
            else
                monthlyProfitView.setText(monthlyProfit + "千以上");
        } catch (Exception e) {
        }
        try {
            // An empty value falls into the single-digit branch above and would read 千以上, so it is
            // reset to empty here.
            if (monthlyProfit.equals(""))
                monthlyProfitView.setText(monthlyProfit);
        } catch (Exception e) {
        }
        constellationView.setText(userDetails.getConstellation());
        zodiacView.setText(userDetails.getZodiac());
        lifeSituationView.setText(userDetails.getLife_situation());
        furloughView.setText(userDetails.getFurlough());
        businessTravelView.setText(userDetails.getBusiness_travel());
    }

    /**
     * Shows the partner requirements. Age and height are ranges laid out by setRangeText; the
     * other fields are shown as stored.
     */
    private void fillPartnerFields() {

        fSexView.setText(userDetails.getF_sex());
        PickerDataUtil.setRangeText(userDetails.getF_age(), "", fAgeView);
        fCityView.setText(userDetails.getF_city());
        PickerDataUtil.setRangeText(userDetails.getF_height(), "", fHeightView);
        fStatureView.setText(userDetails.getF_stature());
        fDegreeView.setText(userDetails.getF_degree());
        fMaritalStatusView.setText(userDetails.getF_marital_status());
        fCarView.setText(userDetails.getF_car());
        fHouseView.setText(userDetails.getF_house());
        String fMonthlyProfit = userDetails.getF_monthly_profit();
        try {
            // Same decoding as the user's own monthly profit, except that 0 is not special and
            // shows 0千以上.
            if (fMonthlyProfit.length() > 1)
                fMonthlyProfitView.setText(fMonthlyProfit.charAt(0) + "万以上");
            else
                fMonthlyProfitView.setText(fMonthlyProfit + "千以上");
        } catch (Exception e) {
        }
        try {
            // As above, an empty value is reset after the single-digit branch set it to 千以上.
            if (fMonthlyProfit.equals(""))
                fMonthlyProfitView.setText(fMonthlyProfit);
        } catch (Exception e) {
        }
        fHopetaView.setText(userDetails.getF_hopeta());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("编辑资料");
        defaultPicView = findViewById(R.id.default_img);

        // Despite its name, this is the display width in pixels. 1080 or more gives 80dp cells,
        // 641 to 1079 gives 75dp and 640 or less gives 70dp, so a 720-pixel screen gets 75dp
        // squares.
        final int screenWidthDp = getWindowManager().getDefaultDisplay().getWidth();
        int iconWidthDp = 70;
        if (screenWidthDp >= 1080)//根据屏幕宽度设置图片
            iconWidthDp = 80;
        else if (screenWidthDp < 1080 && screenWidthDp > 640)
            iconWidthDp = 75;
        else if (screenWidthDp <= 640)
            iconWidthDp = 70;
        picGrid.setmCellHeight(ScreenUtil2.dp2px(this, iconWidthDp));
        picGrid.setmCellWidth(ScreenUtil2.dp2px(this, iconWidthDp));
        // The add button is the grid's only child before any photo loads. Later photo inserts at
        // picList.size() keep it last.
        addPicView = PickerDataUtil.createAddButton(this);
        addPicView.setImageResource(R.mipmap.add_pic);
        addPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 16 returns through onPermissionGranted, which opens the picker.
                checkAndRequestPermissions(AppConfig.PICTURE_PERMISSIONS, 16);
            }
        });
        addPicView.setOnTouchListener(new ImageCompressor.TouchEffectListener());//点击缩放
        picGrid.addView(addPicView);
        // Defaults for new profiles. In edit mode loadIntentData clears paramMap, so only values
        // in the stored data survive.
        paramMap.put("img_visible", "0");//隐私相册

        paramMap.put("open_phone", "0");//展示手机号码

        // Must run after the add button exists, because showPictures inserts before it and toggles
        // its visibility. The back button and the back key both leave through checkLoginAndExit.
        loadIntentData();//加载旧数据
        //回退事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLoginAndExit();
            }
        });
        this.enableSlideBack();
    }

    private void checkLoginAndExit() {
        // While the current user's resources_status is still 0, leaving this screen also opens the
        // phone login screen. A successful add sets it to 1 first.
        if (CommParam.getInstance().getUser().getResources_status().equals("0")) {
            Intent intent = new Intent(this, Login_Phone_Activity.class);
            startActivity(intent);
        }
        finishWithAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes activities registered under addresoure and, while resources_status is 0, those
        // under home.
        BaseActivity.finishActivities("addresoure");
        // The try covers a loadingDialog that was never created.
        try {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        } catch (Exception e) {
        }
        if (CommParam.getInstance().getUser().getResources_status().equals("0")) {
            BaseActivity.finishActivities("home");//仅仅用于finish主页面
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and super is not called for it, so leaving goes only
        // through checkLoginAndExit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkLoginAndExit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 1 is the image picker opened from onPermissionGranted; its result goes to
            // cropSelectedImage.
            case 1:
                if (resultCode == RESULT_OK) {
                    cropSelectedImage(data);
                }
                break;
            // Code 69 leads to onHeadPicTaken, which reads cropFile for the image to upload.
            case 69:
                if (resultCode == RESULT_OK) {
                    onHeadPicTaken();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 裁剪完成后添加照片并上传
     */
    private void onHeadPicTaken() {
        // Wraps the cropped file in a photo item wired to the photo dialog and uploads it. The
        // item only enters the grid if uploadImage's request succeeds. A null cropFile does
        // nothing.
        if(cropFile!=null) {
            final View v = PickerDataUtil
                    .createFileImageItem(Resource_Change_Activity.this, cropFile);
            v.setOnTouchListener(new ImageCompressor.TouchEffectListener());
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View m) {
                    clickedPicView =m;
                    try {
                        showPicDialog();//照片操作
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            LogUtil.debug("tupianwenti", "tempFile=" + cropFile.getAbsolutePath());
            uploadImage(cropFile, v);
        }
    }

    /**
     * 发布资源
     */
    @Event(R.id.tv_publish)
    private void onSubmitClick(View v) {
        // At least one uploaded photo is required. Then imgs is rebuilt from picList, so a cover
        // chosen through the dialog is listed first.
        if(picList.size()<=0){
            ToastUtil.show(this,"照片至少上传一张");
            return;
        }
        paramMap.put("imgs", StringUtil.stripSymbols(picList.toString()));
        // Own sex, age and city plus partner city, age and sex are checked by their displayed
        // text, not by paramMap, so a value shown from the loaded profile counts as filled.
        if (!sexView.getText().toString().equals("") && !ageView.getText().toString().equals("") &&
                !cityView.getText().toString().equals("") && !fCityView.getText().toString().equals("") &&
                !fAgeView.getText().toString().equals("") && !fSexView.getText().toString().equals("")
        ) {//form is filled in
        } else {
            ToastUtil.show(Resource_Change_Activity.this, "请填写必填项");
            return;
        }

        // recommendation and location are read at submit time. lat and lng keep their earlier
        // values when no location is cached.
        paramMap.put("recommendation", recommendationView.getText().toString());//自我推荐
        BDLocation bdLocation = CommParam.getInstance().getLocation();
        if (bdLocation != null) {
            paramMap.put("lat", bdLocation.getLatitude() + "");
            paramMap.put("lng", bdLocation.getLongitude() + "");
        }
        // HashMap iteration order is unspecified, so the pairs reach the server in no fixed order.
        List<Root> li = new ArrayList<>();
        Iterator<Map.Entry<String, String>> iter = paramMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry2 = iter.next();
            Root root = new Root();
            root.name = entry2.getKey();
            root.value = entry2.getValue();
            li.add(root);
        }
        String jsonBody = new Gson().toJson(li);
        RequestParams params = new RequestParams();
        params.put("jsontext", jsonBody);
        params.put("ucode", getUcode2());
        LogUtil.debug("tijiao", "submitdata=" + paramMap.toString());
        String requestUrl = "";
        // userDetails decides the endpoint: null posts to add_resources, otherwise to
        // edit_resources.
        if (userDetails == null)
            requestUrl = "https://www.matchapp.example/api.php/Resources/add_resources";
        else {
            requestUrl = "https://www.matchapp.example/api.php/Resources/edit_resources";
        }
        // Success is msg.what 0. Other results leave the screen open with paramMap intact for
        // another try.
        new HttpRequest(this, requestUrl, params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                try {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                switch (msg.what) {
                    case 0:
                        Bundle bundle = msg.getData();
                        bundle.getString("data");
                        if (userDetails == null) {
                            try {
                                // New profile: saveDefaultProfile reads the form and headFile
                                // before the user is reloaded and the screen closes.
                                saveDefaultProfile();
                                UserUtil.reloadUser(Resource_Change_Activity.this);//重新加载UserBean
                                SharedPreferences sharedPreferences = getSharedPreferences("user_share",
                                        Context.MODE_PRIVATE);
                                PreferenceCleaner.putString(sharedPreferences, "current_code", "1");//已有资源保存
                                // Setting resources_status to 1 before finish stops onDestroy from
                                // closing the home activities and stops checkLoginAndExit from
                                // opening the login screen.
                                CommParam.getInstance().getUser().setResources_status("1");
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Edit mode: the server's msg is shown, and a refresh event is posted
                            // under tag_refresh_source so the previous screen can reload.
                            UserUtil.reloadUser(Resource_Change_Activity.this);//重新加载UserBean
                            ToastUtil.show(Resource_Change_Activity.this, bundle.getString("msg"));
                            EventBus.getDefault().post("suc", "tag_refresh_source");//需要回到前一个界面刷新布局
                            finish();
                        }
                        break;
                }
            }
        });
    }

    /**
     * 保存默认资料
     */
    private void saveDefaultProfile() {
        // Runs only for a user whose head image is empty. It saves the city as address with a
        // random nickname and, if an upload set headFile, sends that file as the head image.
        // Exceptions are swallowed.
        String nackname = "";
        try {
            if (userBean != null && userBean.getHead_img().equals("")) {
                String[] names = AppConfig.NICK_NAMES.split(",");
                Random random = new Random();
                int count = 0;
                // Draws up to names.length random indexes and stops at the first non-empty name.
                // If every draw lands on an empty entry, nackname stays empty.
                for (int i = 0; i < names.length; i++) {
                    count = random.nextInt(names.length);
                    if (!names[count].equals("")) {
                        nackname = names[count];
                        break;
                    }
                }
                UserUtil.saveUserInfo(
                        this,
                        "address",
                        cityView
                                .getText().toString().trim(), "nack_name", nackname);
                //如果已有选作头像的照片，则上传
                if (headFile != null) {
                    uploadHeadImage(headFile);
                }
            }
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    private boolean isChangedToday(String sp_key) {
        // True when the mark stored under sp_key equals today's string. A missing key reads as 0,
        // which never matches a date string.
        String today = todayDate();
        Object station = SpUtil.get(Resource_Change_Activity.this, sp_key, "0");
        if (station.toString().equals(today)) {
            return true;
        }
        return false;
    }

    private void saveDailyMark(String key) {
        String today = todayDate();
        // Stores today's string under key; isChangedToday compares against it.
        SpUtil.put(Resource_Change_Activity.this, key, today);
    }

    /**
     * Set when the dialog is built and cleared by any click inside it.
     */
    boolean picDialogShowing = false;

    public void showPicDialog() throws Exception {
        // Builds the dialog on first use only; later calls just show it again. The two buttons are
        // relabelled set-as-cover and delete. The cancel view shares the listener, matches no case
        // and goes straight to the dismiss.
        if (picDialog == null && picDialogShowing == false) {
            picDialogShowing = true;
            picDialog = new Dialog(this, R.style.CustomDialog);
            Window view = picDialog.getWindow();
            view.setContentView(R.layout.dialog_picselete);
            WindowManager.LayoutParams wl = picDialog.getWindow().getAttributes();
            WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display d = m.getDefaultDisplay();  // 获取屏幕宽、高用
            // Integer division: a 1080-pixel screen gives 1080 / 5 * 4 = 864.
            wl.width = d.getWidth() / 5 * 4;   // 宽度设置为屏幕的4/5
            picDialog.getWindow().setAttributes(wl);

            final TextView tvFromPhotos = (TextView) view.findViewById(R.id.getpic_fromsdcard);
            final TextView tvTakePhoto = (TextView) view.findViewById(R.id.getpic_fromcamer);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        picDialogShowing = false;
                        switch (v.getId()) {
                            // Set as cover is limited to once per day through the xiugaimoren
                            // mark.
                            case R.id.getpic_fromsdcard://设为封面

                                if (isChangedToday("xiugaimoren")) {
                                    ToastUtil.show(Resource_Change_Activity.this, "每天只能修改一次哦");
                                } else {
                                    // The mark is saved before the change is made.
                                    saveDailyMark("xiugaimoren");
                                    if (picList.size() >= 10) {//强制不超过10张
                                        addPicView.setVisibility(View.GONE);
                                    } else {
                                        addPicView.setVisibility(View.VISIBLE);
                                    }
                                    // The badge moves from the old cover to the clicked item, and
                                    // default_img takes the clicked item's path.
                                    defaultPicView.findViewById(R.id.default_img).setVisibility(View.GONE);
                                    clickedPicView.findViewById(R.id.default_img).setVisibility(View.VISIBLE);
                                    defaultPicView = clickedPicView;
                                    paramMap.put("default_img", clickedPicView.getTag().toString().trim());

                                    try {
                                        // With at least one photo plus the add button, picList is
                                        // rebuilt with the cover first and the others after it in
                                        // their old order, skipping repeats: [a, b, c] with b
                                        // chosen becomes [b, a, c]. The grid itself is not
                                        // reordered.
                                        if (picGrid.getChildCount() >= 2) {
                                            String submith = StringUtil.stripSymbols(picList.toString());
                                            submith.replace("{", "");
                                            submith.replace("}", "");
                                            submith.replace(" ", "");
                                            String[] ssa = submith.split(",");
                                            picList.clear();
                                            picList.add(clickedPicView.getTag().toString().trim());
                                            for (int i = 0; i < ssa.length; i++) {
                                                boolean isAdded = false;
                                                for (int j = 0; j < picList.size(); j++) {
                                                    if (ssa[i].toString().trim().equals(picList.get(j).toString().trim())) {
                                                        isAdded = true;
                                                        break;
                                                    }
                                                }
                                                if (!isAdded) {
                                                    try {
                                                        picList.add(ssa[i]);

                                                    } catch (Exception e) {
                                                        e.getStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                }
                                break;

                            case R.id.getpic_fromcamer://删除
                                // Delete removes the item's path from picList by equality, reshows
                                // the add button below ten photos and takes the item out of the
                                // grid.
                                String delTag = clickedPicView.getTag().toString();
                                picList.remove(delTag);
                                if (picList.size() >= 10) {//强制不超过10张
                                    addPicView.setVisibility(View.GONE);
                                } else {
                                    addPicView.setVisibility(View.VISIBLE);
                                }
                                picGrid.removeView(clickedPicView);
                                // When the deleted item was the cover, default_img is emptied, and
                                // the grid's first child takes the badge and the path.
                                if (clickedPicView.getTag().equals(defaultPicView.getTag())) {//重置默认图片
                                    paramMap.put("default_img", "");
                                    if (picGrid.getChildCount() >= 1) {
                                        defaultPicView = picGrid.getChildAt(0);
                                        defaultPicView.findViewById(R.id.default_img).setVisibility(View.VISIBLE);
                                        paramMap.put("default_img", defaultPicView.getTag().toString().trim());
                                    }
                                }
                                break;
                        }
                        // Reached after every button, including cancel. An exception in the
                        // actions skips it and leaves the dialog open.
                        picDialog.dismiss();
                    } catch (Exception ex) {
                    }
                }
            };

            tvTakePhoto.setOnClickListener(clickListener);
            tvTakePhoto.setText("删除");
            tvFromPhotos.setOnClickListener(clickListener);
            tvFromPhotos.setText("设为封面");
            view.findViewById(R.id.cancelhandl).setOnClickListener(clickListener);
            // Back presses and outside touches also close it.
            picDialog.setCancelable(true);
            picDialog.setCanceledOnTouchOutside(true);
        }
        picDialog.show();
    }

    @Event(R.id.ll_birthday)
    private void onAgeClick(View v) {
        // Age can be changed once. The changeage preference turns 1 as soon as an age is chosen in
        // the picker; after that, only a toast appears.
        if(!SpUtil.get(this,"changeage","").toString().equals("1")) {
            new DialogUtil(this).showConfirmDialog(2, "", "取消", "确定", "",
                    "(每个用户仅有1次修改年龄的机会请谨慎操作)", new DialogUtil.DialogClickListener() {
                        @Override
                        public void onClick(int position) {
                            // Position 2 is the confirm button. The picker is built only then, on
                            // the first confirmation.
                            if (position == 2) {//确认
                                if (agePicker == null) {
                                    agePicker = new OptionsPickerView<String>(Resource_Change_Activity.this);
                                    setupPicker(agePicker, "age", ageView, 1);
                                }
                                agePicker.show();
                            }
                        }
                    });
        }else {
            ToastUtil.show(this,"每个用户仅有1次修改年龄的机会");
        }
    }

    @Event(R.id.tv_business_travel)
    private void onBusinessTravelClick(View v) {
        // Same lazy pattern as every picker handler: build once with its data type and target
        // view, then show.
        if (businessTravelPicker == null) {
            businessTravelPicker = new OptionsPickerView<String>(this);
            setupPicker(businessTravelPicker, "business_travel", businessTravelView, 1);
        }
        businessTravelPicker.show();
    }

    @Event(R.id.tv_car)
    private void onCarClick(View v) {
        if (carPicker == null) {
            carPicker = new OptionsPickerView<String>(this);
            setupPicker(carPicker, "car", carView, 1);
        }
        carPicker.show();
    }

    @Event(R.id.tv_city)
    private void onTargetCityClick(View v) {

        // The clicked city view becomes targetView, and the city screen's result arrives in
        // onCitySelected or onLocationChanged.
        targetView = (TextView) v;
        launchActivity(HomeCityActivity.class);
    }


    @Event(R.id.ll_constellation)
    private void onConstellationClick(View v) {
        if (constellationPicker == null) {
            constellationPicker = new OptionsPickerView<String>(this);
            setupPicker(constellationPicker, "constellation", constellationView, 1);
        }
        constellationPicker.show();
    }

    @Event(R.id.ll_degree)
    private void onDegreeClick(View v) {
        if (degreePicker == null) {
            degreePicker = new OptionsPickerView<String>(this);
            setupPicker(degreePicker, "degree", degreeView, 1);
        }
        degreePicker.show();
    }

    @Event(R.id.ll_f_age)
    private void onFAgeClick(View v) {
        if (fAgePicker == null) {
            fAgePicker = new OptionsPickerView<String>(this);
            setupPicker(fAgePicker, "f_age", fAgeView, 2);
        }
        fAgePicker.show();
    }

    @Event(R.id.ll_f_car)
    private void onFCarClick(View v) {
        if (fCarPicker == null) {
            fCarPicker = new OptionsPickerView<String>(this);
            setupPicker(fCarPicker, "f_car", fCarView, 1);
        }
        fCarPicker.show();
    }

    @Event(R.id.tv_f_city)
    private void onFCityClick(View v) {
        // Partner city goes through the same city screen; the view id makes the subscribers store
        // f_city.
        targetView = (TextView) v;
        launchActivity(HomeCityActivity.class);
    }

    @Event(R.id.ll_f_degree)
    private void onFDegreeClick(View v) {
        if (fDegreePicker == null) {
            fDegreePicker = new OptionsPickerView<String>(this);
            setupPicker(fDegreePicker, "f_degree", fDegreeView, 1);
        }
        fDegreePicker.show();
    }

    @Event(R.id.ll_f_height)
    private void onFHeightClick(View v) {
        if (fHeightPicker == null) {
            fHeightPicker = new OptionsPickerView<String>(this);
            setupPicker(fHeightPicker, "f_height", fHeightView, 2);
        }
        fHeightPicker.show();
    }

    @Event(R.id.ll_f_hopeta)
    private void onFHopetaClick(View v) {
        // The tag screen gets the current text as data and f_hopeta as its source; the choice
        // comes back through onRefreshTags.
        targetView = fHopetaView;
        Bundle bundle = new Bundle();
        bundle.putString("from", "f_hopeta");
        bundle.putString("data", fHopetaView.getText().toString().trim());
        launchActivityWithBundle(Resource_TagChoose_Activity.class, bundle);
    }

    @Event(R.id.ll_f_house)
    private void onFHouseClick(View v) {
        if (fHousePicker == null) {
            fHousePicker = new OptionsPickerView<String>(this);
            setupPicker(fHousePicker, "f_house", fHouseView, 1);
        }
        fHousePicker.show();
    }

    @Event(R.id.ll_f_marital)
    private void onFMaritalClick(View v) {
        if (fMaritalStatusPicker == null) {
            fMaritalStatusPicker = new OptionsPickerView<String>(this);
            setupPicker(fMaritalStatusPicker, "f_marital_status", fMaritalStatusView, 1);
        }
        fMaritalStatusPicker.show();
    }

    @Event(R.id.ll_f_monthly)
    private void onFMonthlyClick(View v) {
        if (fMonthlyProfitPicker == null) {
            fMonthlyProfitPicker = new OptionsPickerView<String>(this);
            setupPicker(fMonthlyProfitPicker, "f_monthly_profit", fMonthlyProfitView, 1);
        }
        fMonthlyProfitPicker.show();
    }

    /**
     * Created on the first click in onFMonthlyClick, like the other pickers.
     */
    OptionsPickerView fMonthlyProfitPicker;

    @Event(R.id.ll_f_sex)
    private void onSexClick(View v) {

        if (sexPicker == null) {
            // Fills the partner sex field, using the f_sex data type and fSexView.
            sexPicker = new OptionsPickerView<String>(this);
            setupPicker(sexPicker, "f_sex", fSexView, 1);
        }
        sexPicker.show();
    }

    @Event(R.id.ll_f_stature)
    private void onFStatureClick(View v) {
        if (fStaturePicker == null) {
            fStaturePicker = new OptionsPickerView<String>(this);
            setupPicker(fStaturePicker, "f_stature", fStatureView, 1);
        }
        fStaturePicker.show();
    }

    @Event(R.id.ll_furlough)
    private void onFurloughClick(View v) {
        if (furloughPicker == null) {
            furloughPicker = new OptionsPickerView<String>(this);
            setupPicker(furloughPicker, "furlough", furloughView, 1);
        }
        furloughPicker.show();
    }

    /**
     * 收到自定义标签后提交反馈
     */
    @Subscriber(tag = "TAG_ZIDINGYIBIAOQIAN1")
    private void onCustomTagSelected(String tags) {
        // A custom tag event is sent as feedback content rather than stored in the form.
        submitFeedback(tags);
    }

    /**
     * 意见反馈
     *
     * @param content 内容
     */
    private void submitFeedback(String content) {
        final Dialog dialog = DialogUtil.showLoadingDialog(this, null, false);//开始加载
        RequestParams params = new RequestParams();
        params.put("content", content);
        params.put("ucode", getUcode2());
        // Posts content and ucode to the feedback endpoint. Success shows a thank-you toast, and
        // the loading dialog is closed either way.
        new HttpRequest(this, "/api.php/userback/add", params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                dialog.dismiss();//停止加载
                switch (msg.what) {
                    case 0:
                        ToastUtil.show(Resource_Change_Activity.this, "我们会尽快处理,感谢您的支持！");
                        break;
                }
            }
        });
    }

    @Event(R.id.ll_height)
    private void onHeightClick(View v) {
        if (heightPicker == null) {
            heightPicker = new OptionsPickerView<String>(this);
            setupPicker(heightPicker, "height", heightView, 1);
        }
        heightPicker.show();
    }

    @Event(R.id.ll_house)
    private void onHouseClick(View v) {

        if (housePicker == null) {
            housePicker = new OptionsPickerView<String>(this);
            setupPicker(housePicker, "house", houseView, 1);
        }
        housePicker.show();
    }

    @Event(R.id.ll_life_situation)
    private void onLifeClick(View v) {
        // Same tag-screen flow as the partner hopeta row, with lifeta as the source; the result
        // fills life_situation.
        targetView = lifeSituationView;
        Bundle bundle = new Bundle();
        bundle.putString("from", "lifeta");
        bundle.putString("data", lifeSituationView.getText().toString().trim());
        launchActivityWithBundle(Resource_TagChoose_Activity.class, bundle);
    }

    @Event(R.id.ll_marital)
    private void onMaritalClick(View v) {

        if (maritalStatusPicker == null) {
            maritalStatusPicker = new OptionsPickerView<String>(this);
            setupPicker(maritalStatusPicker, "marital_status", maritalStatusView, 1);
        }
        maritalStatusPicker.show();
    }

    @Event(R.id.ll_monthly)
    private void onMonthlyClick(View v) {

        if (monthlyProfitPicker == null) {
            monthlyProfitPicker = new OptionsPickerView<String>(this);
            setupPicker(monthlyProfitPicker, "monthly_profit", monthlyProfitView, 1);
        }
        monthlyProfitPicker.show();
    }

    @Event(R.id.ll_sex)
    private void onSexEditClick(View v){
        // Sex can be changed once, gated by the changesex preference; the dialog receives the
        // current text.
        if(!SpUtil.get(this,"changesex","").toString().equals("1")) {
            String name = sexView.getText().toString();
            new DialogUtil(this).showSexDialog(name);
        }else {
            ToastUtil.show(this,"每个用户仅有1次修改性别的机会");
        }
    }
    @Event(R.id.ll_stature)
    private void onStatureClick(View v) {
        if (staturePicker == null) {
            staturePicker = new OptionsPickerView<String>(this);
            setupPicker(staturePicker, "stature", statureView, 1);
        }
        staturePicker.show();
    }

    @Event(R.id.ll_zodiac)
    private void onZodiacClick(View v) {

        if (zodiacPicker == null) {
            zodiacPicker = new OptionsPickerView<String>(this);
            setupPicker(zodiacPicker, "zodiac", zodiacView, 1);
        }
        zodiacPicker.show();
    }

    /**
     * 根据地址位置填写默认值
     */
    @Subscriber(tag = "tag_location")
    private void onLocationChanged(BDLocation location) {
        // Writes the located city into targetView and stores it under city or f_city according to
        // that view. Any other target only gets the text.
        targetView.setText(location.getCity());
        switch (targetView.getId()) {
            case R.id.tv_f_city:
                paramMap.put("f_city", location.getCity());
                break;
            case R.id.tv_city:
                paramMap.put("city", location.getCity());
                break;
        }
    }

    /**
     * 根据地址位置填写默认值
     */
    @Subscriber(tag = "tag_location_home_success")
    private void onLocationHome(BDLocation location) {
        try {
            // Fills both cities from the home location only while cityView is empty and
            // cityLocated is false. A city already loaded from the profile or picked by the user
            // stays.
            if (cityLocated || !cityView.getText().toString().equals("")) {//already located
                return;
            }
            cityView.setText(location.getCity());
            fCityView.setText(location.getCity());
            paramMap.put("city", location.getCity());
            paramMap.put("f_city", location.getCity());
            cityFilled = true;
        } catch (Exception ex) {
        }
    }

    /**
     * 城市选择结果
     */
    @Subscriber(tag = "tag_select")
    private void onCitySelected(String city) {
        // The text is set for any target; the value is stored under city or f_city by targetView's
        // id.
        targetView.setText("" + city);
        switch (targetView.getId()) {
            case R.id.tv_city:
                paramMap.put("city", city);
                break;
            case R.id.tv_f_city:
                paramMap.put("f_city", city);
                break;
        }
    }

    /**
     * 标签选择结果
     */
    @Subscriber(tag = "refresh_tag")
    private void onRefreshTags(List<String> tags) {
        // Joins the chosen tags into one string used for both the text and the stored value. The
        // paramMap key follows targetView's id, and unmatched ids only get the text.
        String str = StringUtil.stripSymbols(tags.toString());
        targetView.setText(str);
        switch (targetView.getId()) {
            case R.id.tv_f_car:
                paramMap.put("f_car", str);
                break;
            case R.id.tv_f_degree:
                paramMap.put("f_degree", str);
                break;
            case R.id.tv_f_marital_status:
                paramMap.put("f_marital_status", str);
                break;
            case R.id.tv_f_house:
                paramMap.put("f_house", str);
                break;
            case R.id.tv_f_stature:
                paramMap.put("f_stature", str);
                break;
            case R.id.tv_f_hopeta:
                paramMap.put("f_hopeta", str);
                break;
            case R.id.tv_life_situation:
                paramMap.put("life_situation", str);
                break;
        }
    }

    /**
     * Fills picker with the items for type and stores each choice in paramMap under the resource's
     * name. isspec 2 gives two columns over the same list, forming a range; any other value gives
     * one column.
     */
    private void setupPicker(final OptionsPickerView picker, String type, final TextView textView, final int isspec) {

        final ArrayList<String> option = PickerDataUtil.getPickerItems(type, picker);
        if (isspec == 2)
            picker.setPicker(option, option, null, false);
        else
            picker.setPicker(option, null, null, false);//用于单选

        picker.setType(type);
        picker.setCyclic(false, false, true);
        // Initial positions: index 8 for age, 20 for height and (0, 1, 0) otherwise.
        if (textView == ageView) {
            picker.setSelectOptions(8, 0, 0);
        } else if (textView == heightView) {
            picker.setSelectOptions(20, 0, 0);
        } else {
            picker.setSelectOptions(0, 1, 0);
        }
        picker
                .setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int ntwo, int noptions2) {
                        // The resource attached to the picker decides between keyed options, typed
                        // select, and a plain list of values.
                        ResourceKV resources = (ResourceKV) picker.getResource();
                        if (resources.getType().equals("select")) {
                            List<Option> ol = resources.getOption();
                            Option op = ol.get(options1);
                            // Select type shows the option text with the unit and stores its key.
                            // A range shows both texts joined by a dash and stores both keys
                            // joined by a comma.
                            textView.setText(op.getV() + resources.getUnit());
                            paramMap.put(resources.getName(), op.getK());
                            if (isspec == 2) {
                                Option opi = ol.get(ntwo);
                                textView.setText(op.getV() + resources.getUnit() + "-" + opi.getV() + resources.getUnit());
                                paramMap.put(resources.getName(), op.getK() + "," + opi.getK());
                            }
                        } else {
                            List<String> ol = resources.getNumlist();
                            String op = ol.get(options1);
                            String opi = ol.get(ntwo);
                            // For list types the unit is cut from the shown strings, except for
                            // resource ids 16 and 33, whose entries are shown whole.
                            if (!resources.getId().equals(
                                    "16") && !resources.getId().equals("33")) {//月收入怪癖
                                op = op.replace(
                                        resources.getUnit(), "");
                                opi = opi.replace(
                                        resources.getUnit(), "");
                            }
                            if (isspec == 2) {
                                textView.setText(op + "-" + opi + resources.getUnit());
                                // A range stores the raw list entries, units included, joined by a
                                // comma, while the text shows them with one trailing unit.
                                paramMap.put(resources.getName(), ol.get(options1) + "," + ol.get(ntwo));
                            } else {
                                // For ids 16 and 33 the entry is stored as a code. An entry
                                // containing 千以上 keeps its first character; any other keeps its
                                // first character plus 0. So 3万以上 becomes 30 and 5千以上 becomes 5,
                                // matching fillUserFields.
                                if (resources.getId().equals(
                                        "16") || resources.getId().equals("33")) {//月收入设置为分组界面形式
                                    textView.setText(op);
                                    if (op.contains("千以上"))
                                        op = op.charAt(0) + "";
                                    else
                                        op = op.charAt(0) + "0";
                                } else {
                                    // Other single values show the number with its unit and store
                                    // it without.
                                    textView.setText(op + resources.getUnit());
                                }
                                paramMap.put(resources.getName(), op);
                                if (textView == ageView) {
                                    // Choosing an age uses up the one allowed change and derives
                                    // the partner age range from it.
                                    SpUtil.put(Resource_Change_Activity.this,"changeage","1");
                                    String age = ageView.getText().toString();
                                    if (age != null) {
                                        // The age is the text before 岁. The range is age ±5, with
                                        // 17 as the lower end for 23 or under and 60 as the upper
                                        // end from 55: 30 gives 25岁-35岁, 20 gives 17岁-25岁, 58
                                        // gives 53岁-60岁. paramMap stores the two ends joined by a
                                        // comma.
                                        int i = Integer.valueOf(age.split("岁")[0]);
                                        fAgeView.setVisibility(View.VISIBLE);
                                        if (i <= 23) {
                                            fAgeView.setText("17岁-" + (i + 5) + "岁");
                                            paramMap.put("f_age", "17岁," + (i + 5) + "岁");
                                        } else if (i >= 55) {
                                            fAgeView.setText((i - 5) + "岁-60岁");
                                            paramMap.put("f_age", (i - 5) + "岁,60岁");
                                        } else {
                                            fAgeView.setText((i - 5) + "岁-" + (i + 5) + "岁");
                                            paramMap.put("f_age", (i - 5) + "岁," + (i + 5) + "岁");
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }
}
