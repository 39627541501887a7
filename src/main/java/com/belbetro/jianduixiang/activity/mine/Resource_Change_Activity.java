/*
 * Loads a passed-in profile into an edit form for the user's own conditions and the conditions
 * wanted in a partner, then submits it. readIntentData flattens the incoming UserDetailsBean into
 * paramMap, the shared map from server field name to value, and fills the TextViews. Pickers are
 * built on first tap by setupPicker. City and tag screens are reached after clickTarget is set,
 * and EventBus subscribers write the results back into both the views and paramMap. onSubmitClick
 * turns each map entry into a name/value Root, serializes the list with Gson and posts it to the
 * edit endpoint when details were passed in, or to the add endpoint otherwise.
 */
package com.belbetro.jianduixiang.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.BaseActivity;
import com.belbetro.jianduixiang.activity.home.HomeCityActivity;
import com.belbetro.jianduixiang.activity.login.Login_Phone_Activity;
import com.belbetro.jianduixiang.common.CommParam;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.db.ResourceKV;
import com.belbetro.jianduixiang.entity.Option;
import com.belbetro.jianduixiang.entity.UserDetailsBean;
import com.belbetro.jianduixiang.mylibrary.pickerview.OptionsPickerView;
import com.belbetro.jianduixiang.util.AppConstants;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LocationUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.PrefsUtil;
import com.belbetro.jianduixiang.util.SharedPrefUtil;
import com.belbetro.jianduixiang.util.StringUtil;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.util.UserUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Fields marked ViewInject and methods marked Event refer to views in this layout. Besides the
 * handlers, state is held in paramMap, clickTarget, userDetails and one picker field per choice.
 */
@ContentView(R.layout.activity_addresoure)
public class Resource_Change_Activity extends BaseActivity {

    //我的条件
    @ViewInject(R.id.tv_stature)
    private TextView statureText;
    /**
     * Each OptionsPickerView field stays null until its view is first tapped. The click handler
     * then builds it once through setupPicker and reuses it on later taps, so a picker keeps its
     * last scroll position.
     */
    OptionsPickerView furloughPicker;
    @ViewInject(R.id.tv_degree)
    private TextView degreeText;
    OptionsPickerView businessTravelPicker;
    @ViewInject(R.id.tv_marital_status)
    private TextView maritalStatusText;
    OptionsPickerView fSexPicker;
    @ViewInject(R.id.tv_car)
    private TextView carText;
    OptionsPickerView fAgePicker;
    @ViewInject(R.id.tv_house)
    private TextView houseText;
    OptionsPickerView fCityPicker;
    @ViewInject(R.id.tv_monthly_profit)
    private TextView monthlyProfitText;
    OptionsPickerView fHeightPicker;
    @ViewInject(R.id.tv_constellation)
    private TextView constellationText;
    OptionsPickerView fStaturePicker;
    @ViewInject(R.id.tv_zodiac)
    private TextView zodiacText;
    OptionsPickerView fDegreePicker;
    @ViewInject(R.id.tv_life_situation)
    private TextView lifeSituationText;
    OptionsPickerView fMaritalStatusPicker;
    @ViewInject(R.id.tv_xingqu_situation)
    private TextView interestText;
    OptionsPickerView fCarPicker;
    @ViewInject(R.id.tv_furlough)
    private TextView furloughText;
    OptionsPickerView fHousePicker;
    @ViewInject(R.id.tv_business_travel)
    private TextView businessTravelText;
    OptionsPickerView fMonthlyProfitPicker;
    //他的条件
    @ViewInject(R.id.tv_f_sex)
    private TextView fSexText;
    @ViewInject(R.id.tv_f_age)
    private TextView fAgeText;
    @ViewInject(R.id.tv_f_city)
    private TextView fCityText;
    @ViewInject(R.id.tv_f_height)
    private TextView fHeightText;
    @ViewInject(R.id.tv_f_stature)
    private TextView fStatureText;
    @ViewInject(R.id.tv_f_degree)
    private TextView fDegreeText;
    @ViewInject(R.id.tv_f_marital_status)
    private TextView fMaritalStatusText;
    @ViewInject(R.id.tv_f_car)
    private TextView fCarText;
    @ViewInject(R.id.tv_f_house)
    private TextView fHouseText;
    @ViewInject(R.id.tv_f_monthly_profit)
    private TextView fMonthlyProfitText;
    @ViewInject(R.id.tv_f_hopeta)
    private TextView fHopetaText;

    //隐私资料
    @ViewInject(R.id.ll_show_detailed)
    private LinearLayout showDetailedLayout;
    @ViewInject(R.id.ll_detailed)
    private TextView detailedText;

    //更多要求
    @ViewInject(R.id.ll_more_require)
    private LinearLayout moreRequireLayout;
    @ViewInject(R.id.tv_more)
    private TextView moreRequireText;

    /**
     * The TextView that the next city or tag-list event writes into. onCityClick and the three tag
     * handlers set it before opening another screen, and it stays null until one of them runs.
     */
    private TextView clickTarget;
    /**
     * Profile received under the "data" extra. When it is null the screen is creating a profile:
     * submit uses the add endpoint and the success path for a new user.
     */
    private UserDetailsBean userDetails;
    OptionsPickerView agePicker;
    OptionsPickerView heightPicker;
    OptionsPickerView staturePicker;
    OptionsPickerView degreePicker;
    OptionsPickerView maritalStatusPicker;
    OptionsPickerView carPicker;

    @ViewInject(R.id.tv_sex)
    private TextView sexText;
    OptionsPickerView housePicker;
    @ViewInject(R.id.tv_city)
    private TextView cityText;
    OptionsPickerView monthlyProfitPicker;
    @ViewInject(R.id.tv_age)
    private TextView ageText;
    OptionsPickerView constellationPicker;
    @ViewInject(R.id.tv_height)
    private TextView heightText;
    OptionsPickerView zodiacPicker;
    /**
     * Everything onSubmitClick sends comes from this map, and every picker, event and tag result
     * writes into it. onCreate seeds img_visible and open_phone with "0", but readIntentData
     * clears the map, so those seeds survive only when no details were passed in or the flattened
     * JSON carries them.
     */
    HashMap<String, String> paramMap = new HashMap<>();


    /**
     * Location result for whichever view clickTarget points at. The city name is stored under
     * "city" regardless of which view that is.
     */
    @Subscriber(tag = "tag_location")
    private void getLocationResult(BDLocation location) {
        if (location != null) {
            clickTarget.setText(location.getCity());
            paramMap.put("city", location.getCity());
        }
    }

    /**
     * Same as the handler above, except it always writes into the user's own city view rather than
     * clickTarget.
     */
    @Subscriber(tag = "tag_location_home_success")
    private void getLocationResultonSetText(BDLocation location) {
        if (location != null) {
            cityText.setText(location.getCity());
            paramMap.put("city", location.getCity());
        }
    }

    /**
     * City picked on the city screen. The "" + name concatenation shows a null name as the text
     * "null".
     */
    @Subscriber(tag = "tag_select")
    private void getSelectCityResult(String name) {
        clickTarget.setText("" + name);
        paramMap.put("city", name);
    }


    /**
     * Result of a tag-list screen. The list's toString form goes through StringUtil.removeSymbols,
     * and the result is shown in clickTarget and stored under the key that matches clickTarget's
     * id. The xingqu view maps to "interest". Ids not listed here, such as the city views, get
     * only the text.
     */
    @Subscriber(tag = "refresh_tag")
    private void refreshResult(List<String> list) {
        String data = StringUtil.removeSymbols(list.toString());
        clickTarget.setText(data);
        switch (clickTarget.getId()) {
            case R.id.tv_life_situation:
                paramMap.put("life_situation", data);
                break;
            case R.id.tv_xingqu_situation:
                paramMap.put("interest", data);
                break;
            case R.id.tv_f_stature:
                paramMap.put("f_stature", data);
                break;
            case R.id.tv_f_degree:
                paramMap.put("f_degree", data);
                break;
            case R.id.tv_f_marital_status:
                paramMap.put("f_marital_status", data);
                break;
            case R.id.tv_f_car:
                paramMap.put("f_car", data);
                break;
            case R.id.tv_f_house:
                paramMap.put("f_house", data);
                break;
            case R.id.tv_f_hopeta:
                paramMap.put("f_hopeta", data);
                break;
        }
    }


    /**
     * One entry of the submitted list. Gson writes each instance as an object with name and value,
     * so the request body becomes a JSON array of pairs.
     */
    class Root implements Serializable {
        String name;
        String value;
    }


    /**
     * Copies the passed bean into paramMap so an unchanged form resubmits the existing values.
     * userinfo, isMyRes and collection are nulled first because Gson leaves out null fields by
     * default, which keeps those nested objects out of the flattened text. The bean from the extra
     * is changed in place.
     */
    private void readIntentData() {
        userDetails = (UserDetailsBean) this.getIntent().getSerializableExtra("data");
        if (userDetails != null) {
            userDetails.setUserinfo(null);
            userDetails.setIsMyRes(null);
            userDetails.setCollection(null);

            String data = new Gson().toJson(userDetails);
            data = StringUtil.removeSymbols(data);
            LogUtil.d("submitdata", "data=" + data.toString());
            // The flattened JSON is split on commas, then each piece on colons, so this works only
            // for flat name:value pairs. A piece without a colon is joined back onto the previous
            // value with a comma. A value with a colon keeps only its text before that colon. For example,
            // "height:170" becomes height=170.
            String[] array = data.split(",");
            // Drops the seeds from onCreate; from here on only the parsed keys and rid are
            // present.
            paramMap.clear();
            int size = array.length;
            String lastKey = null;
            for (int i = 0; i < size; i++) {
                String e = array[i];
                String[] split = e.split(":");
                if (split.length > 1) {//存在
                    paramMap.put(split[0], split[1]);
                    lastKey = split[0];
                } else if (!e.contains(":") && lastKey != null) {
                    // A comma inside a value split the value apart, so the piece is joined back.
                    // For example, "interest:a", "b" yields interest=a,b.
                    paramMap.put(lastKey, paramMap.get(lastKey) + "," + e);
                } else {
                    // Reached when a piece has a colon but splits into one part, such as "name:"
                    // with an empty value. That key is not stored, and any colon-less pieces after
                    // it are dropped instead of joined.
                    lastKey = null;
                }
            }
            // Put after the loop so the bean's own rid replaces any rid the text parse produced.
            paramMap.put("rid", userDetails.getRid());
            loadProfile();
        }
    }

    /**
     * An exception in fillUserFields is only printed, so fillFilterFields still runs. Views after
     * the failing step keep their layout text.
     */
    private void loadProfile() {
        //我的条件
        try {
            fillUserFields();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //他的条件
        fillFilterFields();
    }

    /**
     * Reads each own-condition value from userDetails and writes display text. Most values are
     * shown as stored; height and monthly profit are formatted first.
     */
    private void fillUserFields() throws Exception {
        ArrayList<Option> list = LocationUtil.getOptions("nexus");
        sexText.setText(userDetails.getSex());
        cityText.setText(userDetails.getCity());
        ageText.setText(userDetails.getAge() + getString(R.string.age_unit));


        // A height of null, "" or "0" shows an empty field. Any other value gets the unit, so
        // "170" shows "170cm".
        String height = userDetails.getHeight();
        if (height == null || height.equals("") || height.equals("0")) {
            heightText.setText("");
        } else {
            heightText.setText(height + "cm");
        }
        statureText.setText(userDetails.getStature());

        // Degree, car and house are stored as option keys. They are shown as the text of the
        // matching entry in that option list, while the other fields are shown exactly as stored.
        list = LocationUtil.getOptions("degree");
        degreeText.setText(LocationUtil.getOptionText(list, userDetails.getDegree()));
        maritalStatusText.setText(userDetails.getMarital_status());

        list = LocationUtil.getOptions("car");
        carText.setText(LocationUtil.getOptionText(list, userDetails.getCar()));

        list = LocationUtil.getOptions("house");
        houseText.setText(LocationUtil.getOptionText(list, userDetails.getHouse()));



        // Traced cases: "30" has length above 1, so it shows its first character as "3万以上". "5"
        // shows "5千以上" and "0" shows nothing. A null value throws inside the try, and the field
        // keeps its previous text.
        String monthly = userDetails.getMonthly_profit();
        try {
            if (monthly.length() > 1) {
                monthlyProfitText.setText(monthly.charAt(0) + "万以上");
            } else {
                if (monthly.equals("0")) {
                    monthlyProfitText.setText("");
                } else {
                    monthlyProfitText.setText(monthly + "千以上");
                }
            }
        } catch (Exception e) {
        }


        // An empty string first reaches the else branch above and shows "千以上"; this second check
        // resets it to "".
        try {
            if (monthly.equals("")) {
                monthlyProfitText.setText(monthly);
            }
        } catch (Exception e) {
        }

        constellationText.setText(userDetails.getConstellation());
        zodiacText.setText(userDetails.getZodiac());

        lifeSituationText.setText(userDetails.getLife_situation());
        interestText.setText(userDetails.getInterest());
        furloughText.setText(userDetails.getFurlough());

        businessTravelText.setText(userDetails.getBusiness_travel());

    }

    /**
     * Fills the partner conditions. Age and height are stored as ranges and are rendered by
     * LocationUtil.setRangeText with an empty unit.
     */
    private void fillFilterFields() {
        fSexText.setText(userDetails.getF_sex());
        LocationUtil.setRangeText(userDetails.getF_age(), "", fAgeText);

        fCityText.setText(userDetails.getF_city());
        LocationUtil.setRangeText(userDetails.getF_height(), "", fHeightText);
        fStatureText.setText(userDetails.getF_stature());


        fDegreeText.setText(userDetails.getF_degree());
        fMaritalStatusText.setText(userDetails.getF_marital_status());
        fCarText.setText(userDetails.getF_car());
        fHouseText.setText(userDetails.getF_house());


        // Same formatting as the user's own monthly profit but without the "0" case, so "0" shows
        // "0千以上". "" again ends up empty, and null leaves the text unchanged.
        String monthly = userDetails.getF_monthly_profit();

        try {
            if (monthly.length() > 1) {
                fMonthlyProfitText.setText(monthly.charAt(0) + "万以上");
            } else {
                fMonthlyProfitText.setText(monthly + "千以上");
            }
        } catch (Exception e) {
        }

        try {
            if (monthly.equals("")) {
                fMonthlyProfitText.setText(monthly);
            }
        } catch (Exception e) {
        }


        fHopetaText.setText(userDetails.getF_hopeta());


    }

    /**
     * The seeds must be put before readIntentData, which clears them when details exist. titleText
     * and backButton come from BaseActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("编辑资料");
        paramMap.put("img_visible", "0");
        paramMap.put("open_phone", "0");
        readIntentData();
        // Routes the title bar's back button through handleBack, so it behaves like the hardware
        // back key.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        onInitFinished();

    }

    /**
     * Closes screens registered under the "addresoure" tag. While the user's resources_status is
     * still "0" it also closes those under "home"; a successful add in onSubmitClick sets that
     * status to "1".
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        finishActivityByTag("addresoure");

        if (CommParam.getInstance().getUser().getResources_status().equals("0")) {
            finishActivityByTag("home");
        }

    }


    //显示更多资料：隐私资料
    @Event(R.id.ll_detailed)
    private void onDetailToggle(View view) {
        if (showDetailedLayout.isShown()) {
            showDetailedLayout.setVisibility(View.GONE);
            detailedText.setText("更多资料(点击展开)");
        } else {
            showDetailedLayout.setVisibility(View.VISIBLE);
            detailedText.setText("更多资料(点击收起)");
        }
    }

    //更多要求
    @Event(2131297645)
    private void onMoreRequireToggle(View v) {
        if (moreRequireLayout.isShown()) {
            moreRequireLayout.setVisibility(View.GONE);
            moreRequireText.setText("更多要求(点击展开)");
        } else {
            moreRequireLayout.setVisibility(View.VISIBLE);
            moreRequireText.setText("更多要求(点击收起)");
        }
    }

    //我的条件
    //性别
    @Event(R.id.tv_sex)
    private void onSexClick(View v) {
        if (!PrefsUtil.get(this, "changesex", "").toString().equals("1")) {
            String sex = sexText.getText().toString();
            DialogUtil dialogUtil = new DialogUtil(Resource_Change_Activity.this);
            dialogUtil.showSexDialog(sex);
        } else {
            ToastUtil.show(this, "每个用户仅有1次修改性别的机会");
        }
    }

    //城市
    @Event(R.id.tv_city)
    private void onCityClick(View v) {
        clickTarget = (TextView) v;
        openActivity(HomeCityActivity.class);
    }

    //年龄
    @Event(R.id.tv_age)
    private void onAgeClick(View v) {
        if (!PrefsUtil.get(this, "changeage", "").toString().equals("1")) {
            DialogUtil dialogUtil = new DialogUtil(this);
            dialogUtil.showConfirmDialog(2, "", "取消", "确定", "",
                    "(每个用户仅有1次修改年龄的机会请谨慎操作)",
                    new DialogUtil.OnDialogClickListener() {
                        @Override
                        public void onDialogClick(int type) {
                            // 2: confirm button
                            if (type == 2) {
                                if (agePicker == null) {
                                    agePicker = new OptionsPickerView<>(Resource_Change_Activity.this);
                                    setupPicker(agePicker, "age", ageText, 1);
                                }
                                // The picker is created on the first confirmed tap only; later
                                // confirmations reuse it.
                                agePicker.show();
                            }
                        }
                    });
        } else {
            ToastUtil.show(this, "每个用户仅有1次修改年龄的机会");
        }
    }

    //身高
    @Event(2131296977)
    private void onHeightClick(View v) {
        if (heightPicker == null) {
            heightPicker = new OptionsPickerView<>(Resource_Change_Activity.this);
            setupPicker(heightPicker, "height", heightText, 1);
        }
        heightPicker.show();
    }


    //体型
    @Event(2131297039)
    private void onStatureClick(View v) {
        if (staturePicker == null) {
            staturePicker = new OptionsPickerView<>(Resource_Change_Activity.this);
            setupPicker(staturePicker, "stature", statureText, 1);
        }
        staturePicker.show();
    }

    //学历
    @Event(2131296954)
    private void onDegreeClick(View v) {
        if (degreePicker == null) {
            degreePicker = new OptionsPickerView<>(this);
            setupPicker(degreePicker, "degree", degreeText, 1);
        }
        degreePicker.show();
    }

    //婚姻
    @Event(2131296999)
    private void onMaritalStatusClick(View v) {
        if (maritalStatusPicker == null) {
            maritalStatusPicker = new OptionsPickerView<>(Resource_Change_Activity.this);
            setupPicker(maritalStatusPicker, "marital_status", maritalStatusText, 1);
        }
        maritalStatusPicker.show();
    }

    //座驾
    @Event(2131296932)
    private void onCarClick(View v) {
        if (carPicker == null) {
            carPicker = new OptionsPickerView<>(Resource_Change_Activity.this);
            setupPicker(carPicker, "car", carText, 1);
        }
        carPicker.show();
    }

    //住房
    @Event(2131296981)
    private void onHouseClick(View v) {
        if (housePicker == null) {
            housePicker = new OptionsPickerView<>(Resource_Change_Activity.this);
            setupPicker(housePicker, "house", houseText, 1);
        }
        housePicker.show();
    }

    //月收入
    @Event(2131297001)
    private void onMonthlyProfitClick(View v) {
        if (monthlyProfitPicker == null) {
            monthlyProfitPicker = new OptionsPickerView<>(Resource_Change_Activity.this);
            setupPicker(monthlyProfitPicker, "monthly_profit", monthlyProfitText, 1);
        }
        monthlyProfitPicker.show();
    }

    //星座
    @Event(2131296950)
    private void onConstellationClick(View v) {
        if (constellationPicker == null) {
            constellationPicker = new OptionsPickerView<>(Resource_Change_Activity.this);
            setupPicker(constellationPicker, "constellation", constellationText, 1);
        }
        constellationPicker.show();
    }

    //生肖
    @Event(2131297079)
    private void onZodiacClick(View v) {
        if (zodiacPicker == null) {
            zodiacPicker = new OptionsPickerView<>(Resource_Change_Activity.this);
            setupPicker(zodiacPicker, "zodiac", zodiacText, 1);
        }
        zodiacPicker.show();
    }


    //他的条件
    //性别
    @Event(2131296964)
    private void onFSexClick(View v) {
        if (fSexPicker == null) {
            fSexPicker = new OptionsPickerView<>(Resource_Change_Activity.this);
            setupPicker(fSexPicker, "f_sex", fSexText, 1);
        }
        fSexPicker.show();
    }

    //年龄
    @Event(R.id.tv_f_age)
    private void onFAgeClick(View v) {
        // Mode 2 builds a two-column range picker. The listener stores both ends as "min,max"
        // under f_age.
        if (fAgePicker == null) {
            fAgePicker = new OptionsPickerView<>(Resource_Change_Activity.this);
            setupPicker(fAgePicker, "f_age", fAgeText, 2);
        }
        fAgePicker.show();
    }

    //城市
    @Event(R.id.tv_f_city)
    private void onFCityClick(View v) {
        if (fCityPicker == null) {
            fCityPicker = new OptionsPickerView<>(Resource_Change_Activity.this);
            // Uses the "province" data; the listener stores the chosen key under "f_city" instead
            // of the type name.
            setupPicker(fCityPicker, "province", fCityText, 1);
        }
        fCityPicker.show();
    }

    //身高
    @Event(R.id.tv_f_height)
    private void onFHeightClick(View v) {
        if (fHeightPicker == null) {
            // Also a mode 2 range picker, so the stored height is a "min,max" pair.
            fHeightPicker = new OptionsPickerView<>(Resource_Change_Activity.this);
            setupPicker(fHeightPicker, "f_height", fHeightText, 2);
        }
        fHeightPicker.show();
    }

    //体型
    @Event(R.id.tv_f_stature)
    private void onFStatureClick(View v) {
        if (fStaturePicker == null) {
            fStaturePicker = new OptionsPickerView<>(Resource_Change_Activity.this);
            setupPicker(fStaturePicker, "f_stature", fStatureText, 1);
        }
        fStaturePicker.show();
    }

    //学历
    @Event(R.id.tv_f_degree)
    private void onFDegreeClick(View v) {
        if (fDegreePicker == null) {
            fDegreePicker = new OptionsPickerView<>(Resource_Change_Activity.this);
            setupPicker(fDegreePicker, "f_degree", fDegreeText, 1);
        }
        fDegreePicker.show();
    }


    //婚姻
    @Event(R.id.tv_f_marital_status)
    private void onFMaritalStatusClick(View v) {
        if (fMaritalStatusPicker == null) {
            fMaritalStatusPicker = new OptionsPickerView<>(Resource_Change_Activity.this);
            setupPicker(fMaritalStatusPicker, "f_marital_status", fMaritalStatusText, 1);
        }
        fMaritalStatusPicker.show();
    }


    //座驾
    @Event(R.id.tv_f_car)
    private void onFCarClick(View v) {
        if (fCarPicker == null) {
            fCarPicker = new OptionsPickerView<>(Resource_Change_Activity.this);
            setupPicker(fCarPicker, "f_car", fCarText, 1);
        }
        fCarPicker.show();
    }

    //住房
    @Event(R.id.tv_f_house)
    private void onFHouseClick(View v) {
        if (fHousePicker == null) {
            fHousePicker = new OptionsPickerView<>(Resource_Change_Activity.this);
            setupPicker(fHousePicker, "f_house", fHouseText, 1);
        }
        fHousePicker.show();
    }

    //月收入
    @Event(R.id.tv_f_monthly_profit)
    private void onFMonthlyProfitClick(View v) {
        if (fMonthlyProfitPicker == null) {
            fMonthlyProfitPicker = new OptionsPickerView<>(Resource_Change_Activity.this);
            setupPicker(fMonthlyProfitPicker, "f_monthly_profit", fMonthlyProfitText, 1);
        }
        fMonthlyProfitPicker.show();
    }


    //长期外出
    @Event(2131296970)
    private void onFurloughClick(View v) {
        if (furloughPicker == null) {
            furloughPicker = new OptionsPickerView<>(Resource_Change_Activity.this);
            setupPicker(furloughPicker, "furlough", furloughText, 1);
        }
        furloughPicker.show();
    }

    //出差
    @Event(2131296930)
    private void onBusinessTravelClick(View v) {
        if (businessTravelPicker == null) {
            businessTravelPicker = new OptionsPickerView<>(Resource_Change_Activity.this);
            setupPicker(businessTravelPicker, "business_travel", businessTravelText, 1);
        }
        businessTravelPicker.show();
    }

    //期望特征
    @Event(2131296963)
    private void onFHopetaClick(View v) {
        // clickTarget is set first, so the refresh_tag result lands in this view and under
        // "f_hopeta". The current text is passed as "data" to the tag screen.
        clickTarget = fHopetaText;
        Bundle bundle = new Bundle();
        bundle.putString("from", "f_hopeta");
        bundle.putString("data", fHopetaText.getText().toString().trim());
        openActivityWithBundle(Resource_TagChoose_Activity.class, bundle);
    }



    //兴趣爱好
    @Event(2131297066)
    private void onInterestClick(View v) {
        // "xingqu" names the tag list to open. The result comes back through refresh_tag and is
        // stored under "interest" because clickTarget is interestText.
        clickTarget = interestText;
        Bundle bundle = new Bundle();
        bundle.putString("from", "xingqu");
        bundle.putString("data", interestText.getText().toString().trim());
        openActivityWithBundle(Resource_TagChoose_Activity.class, bundle);
    }




    //生活情况
    @Event(2131296989)
    private void onLifeSituationClick(View v) {
        // "lifeta" opens the life-situation list, and the result is stored under "life_situation".
        clickTarget = lifeSituationText;
        Bundle bundle = new Bundle();
        bundle.putString("from", "lifeta");
        bundle.putString("data", lifeSituationText.getText().toString().trim());
        openActivityWithBundle(Resource_TagChoose_Activity.class, bundle);
    }


    /**
     * While resources_status is "0", the phone login screen is started before this screen goes
     * back.
     */
    private void handleBack() {
        if (CommParam.getInstance().getUser().getResources_status().equals("0")) {
            startActivity(new Intent(Resource_Change_Activity.this, Login_Phone_Activity.class));
        }
        goBack();
    }

    /**
     * super is not called for the back key, so the platform's default back handling never starts
     * and handleBack alone decides what happens. Other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Custom tag text posted from another screen is sent as feedback.
     */
    @Subscriber(tag = "TAG_ZIDINGYIBIAOQIAN1")
    private void RegResult(String content) {
        submitFeedback(content);
    }

    //自定义标签
    private void submitFeedback(String content) {
        final Dialog d = DialogUtil.createLoadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.put("content", content);
        params.put("ucode", getUcode());
        HttpRequest.ResponseCallback rc = new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                d.dismiss();
                if (msg.what == 0) {
                    ToastUtil.show(Resource_Change_Activity.this, "我们会尽快处理,感谢您的支持！");
                }
            }
        };
        new HttpRequest(this, "/api.php/userback/add", params, false, null, null, true, false, rc);
    }

    /**
     * Submits the whole map, adding lat and lng from the shared location when one is cached. For
     * example, {city=X, rid=5} becomes jsontext
     * [{"name":"city","value":"X"},{"name":"rid","value":"5"}], in HashMap iteration order.
     */
    @Event(2131296467)
    private void onSubmitClick(View v) {
        BDLocation p = CommParam.getInstance().getLocation();
        if (p != null) {
            paramMap.put("lat", "" + p.getLatitude());
            paramMap.put("lng", "" + p.getLongitude());
        }
        List<Root> m_list = new ArrayList<>();
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            Root root = new Root();
            root.name = entry.getKey();
            root.value = entry.getValue();
            m_list.add(root);
        }
        String jsontext = new Gson().toJson(m_list);
        RequestParams params = new RequestParams();
        params.put("jsontext", jsontext);
        params.put("ucode", getUcode());
        LogUtil.d("tijiao", "submitdata=" + paramMap.toString());
        String url;
        // The choice of endpoint depends only on whether a profile was passed in, not on what
        // changed.
        if (userDetails != null) {
            url = "https://www.appserver.example/api.php/Resources/edit_resources";
        } else {
            url = "https://www.appserver.example/api.php/Resources/add_resources";
        }
        HttpRequest.ResponseCallback rc = new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    Bundle b = msg.getData();
                    b.getString("data");
                    // On a non-zero msg.what nothing happens and the form stays open. A new
                    // profile sets current_code and resources_status to "1", which changes what
                    // onDestroy and handleBack do afterwards.
                    if (userDetails == null) {
                        // An exception in any step is printed, and the later steps, including
                        // finish, are skipped.
                        try {
                            applyDefaultProfile();
                            UserUtil.refreshUserInfo(Resource_Change_Activity.this);
                            SharedPreferences share = getSharedPreferences("user_share", MODE_PRIVATE);
                            SharedPrefUtil.putString(share, "current_code", "1");
                            CommParam.getInstance().getUser().setResources_status("1");
                            Resource_Change_Activity.this.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // After an edit the server's msg is shown, and "suc" is posted on
                        // tag_refresh_source so listening screens can reload before this one
                        // finishes.
                        UserUtil.refreshUserInfo(Resource_Change_Activity.this);
                        ToastUtil.show(Resource_Change_Activity.this, b.getString("msg"));
                        EventBus.getDefault().post("suc", "tag_refresh_source");
                        finish();
                    }
                }
            }
        };
        new HttpRequest(this, url, params, false, null, null, true, false, rc);
    }


    /**
     * Request code 20 is also passed to handleCode(1); other codes reach only the base class.
     */
    @Override
    public void onCodeResult(int requestCode) {
        super.onCodeResult(requestCode);
        if (requestCode == 20) {
            handleCode(1);
        }
    }


    // Gives a user without a head image a random nickname and the chosen city
    private void applyDefaultProfile() {
        // userInfo comes from BaseActivity, and the random nickname is applied only when its head
        // image is empty.
        try {
            if (userInfo != null) {
                if (userInfo.getHead_img().equals("")) {
                    String rand_name = "";
                    String[] rand = AppConstants.RANDOM_NICKNAMES.split(",");
                    Random rd = new Random();
                    // Draws up to rand.length random indexes and keeps the first non-empty name.
                    // If every draw hits an empty entry, for example three draws on "a,,b" that
                    // all land on index 1, the nickname sent is "".
                    for (int i = 0; i < rand.length; i++) {
                        int index = rd.nextInt(rand.length);
                        String r_name = rand[index];
                        if (!r_name.equals("")) {
                            rand_name = r_name;
                            break;
                        }
                    }
                    // Sends the chosen city from cityText as "address" and the random name as
                    // "nack_name" in one update.
                    UserUtil.updateUserInfo(this, "address", cityText.getText().toString().trim(), "nack_name", rand_name);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    /**
     * Configures a picker for one field. In mode 1 there is one column; in mode 2 the same list
     * fills two columns for the low and high ends of a range. The listener casts the picker's tag
     * to ResourceKV, so the tag must hold one whenever an option is picked.
     */
    private void setupPicker(final OptionsPickerView pickerView, String type, final TextView textView, final int mode) {
        final ArrayList<String> list = LocationUtil.getPickerData(type, pickerView);
        if (mode == 2) {
            pickerView.setPicker(list, list, null, false);
        } else {
            pickerView.setPicker(list, null, null, false);
        }
        pickerView.setType(type);
        pickerView.setCyclic(false, false, true);
        // Initial selections are list indexes: 8 for age, 20 for height, and otherwise first
        // column 0 with second column 1.
        if (textView == ageText) {
            pickerView.setSelectOptions(8, 0, 0);
        } else if (textView == heightText) {
            pickerView.setSelectOptions(20, 0, 0);
        } else {
            pickerView.setSelectOptions(0, 1, 0);
        }

        pickerView.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                ResourceKV kv = (ResourceKV) pickerView.getTag();
                // "select" fields map an option index to a key/label pair. The label plus unit is
                // shown, and the key is stored.
                if (kv.getType().equals("select")) {
                    Option op = kv.getOption().get(options1);
                    textView.setText(op.getV() + kv.getUnit());
                    // The province list feeds the partner city, so its key is stored under
                    // "f_city".
                    if (kv.getName().equals("province")) {
                        paramMap.put("f_city", op.getK());
                    } else {
                        paramMap.put(kv.getName(), op.getK());
                    }
                    // In mode 2 the single-value text and key set above are overwritten. For keys
                    // k1 and k2 the stored value becomes "k1,k2", and the view shows both labels
                    // with their units joined by "-".
                    if (mode == 2) {
                        Option op1 = kv.getOption().get(options2);
                        textView.setText(op.getV() + kv.getUnit() + "-" + op1.getV() + kv.getUnit());
                        paramMap.put(kv.getName(), op.getK() + "," + op1.getK());
                    }
                } else {
                    // Numeric lists hold display strings. options1 and options2 index the same
                    // list, and options2 matters only in mode 2.
                    List<String> numList = kv.getNumlist();
                    String min = numList.get(options1);
                    String max = numList.get(options2);
                    // For ids "16" and "33" the unit text is kept, and the stored value is cut to
                    // its first character. "0" is appended unless the entry contains "千以上": "3万以上"
                    // is stored as "30" and "5千以上" as "5", which fillUserFields turns back into
                    // the same text.
                    if (!kv.getId().equals("16") && !kv.getId().equals("33")) {
                        min = min.replace(kv.getUnit(), "");
                        max = max.replace(kv.getUnit(), "");
                    }
                    // Other single values drop the unit for storage. With unit "cm", the entry
                    // "170cm" shows "170cm" and stores "170".
                    if (mode != 2) {
                        if (kv.getId().equals("16") || kv.getId().equals("33")) {
                            textView.setText(min);
                            if (!min.contains("千以上")) {
                                min = min.charAt(0) + "0";
                            } else {
                                min = min.charAt(0) + "";
                            }
                        } else {
                            textView.setText(min + kv.getUnit());
                        }
                        paramMap.put(kv.getName(), min);
                        // 专门处理年龄
                        if (textView == ageText) {
                            PrefsUtil.put(Resource_Change_Activity.this, "changeage", "1");
                            String age = ageText.getText().toString();
                            if (age != null) {
                                String age_str = age.split("岁")[0];
                                int age_int = Integer.valueOf(age_str);
                                fAgeText.setVisibility(View.VISIBLE);
                                if (age_int <= 23) {
                                    fAgeText.setText("17岁-" + (age_int + 5) + "岁");
                                    paramMap.put("f_age", "17岁," + (age_int + 5) + "岁");
                                } else if (age_int >= 55) {
                                    fAgeText.setText(Math.min(age_int - 5, 60) + "岁-" + "60岁");
                                    paramMap.put("f_age", Math.min(age_int - 5, 60) + "岁," + "60岁");
                                } else {
                                    fAgeText.setText((age_int - 5) + "岁-" + (age_int + 5) + "岁");
                                    paramMap.put("f_age", (age_int - 5) + "岁," + (age_int + 5) + "岁");
                                }
                            }
                        }
                    } else {
                        // The text shows both ends without units and then one unit, but the stored
                        // value keeps the original entries. With "160cm" and "175cm" the view
                        // shows "160-175cm" and the stored value is "160cm,175cm".
                        textView.setText(min + "-" + max + kv.getUnit());
                        paramMap.put(kv.getName(), numList.get(options1) + "," + numList.get(options2));
                    }
                }
            }
        });
    }
}
