/*
 * City picker. On create it chooses between showing the saved filter city and the located city,
 * then reads cached cities from the local database on a background task. If that yields nothing or
 * fewer than 363 rows, it fetches the list from the server, runs it through CityListProcessor,
 * shows it and rewrites the table on a worker thread. Both paths put a "热门" entry first and signal
 * handler, which binds the adapter. Choices leave through EventBus: with the "ishome" extra the
 * screen posts home tags and limits picks to VIP users, otherwise it posts "tag_select" and
 * "tag_location", and then it finishes.
 */
package com.belbetro.jianduixiang.activity.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.BaseActivity;
import com.belbetro.jianduixiang.activity.open.OpenServiceActivity;
import com.belbetro.jianduixiang.adapter.CityAdapter;
import com.belbetro.jianduixiang.city.CityEvent;
import com.belbetro.jianduixiang.city.CityItemDecoration;
import com.belbetro.jianduixiang.common.CommParam;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.db.City;
import com.belbetro.jianduixiang.db.CityDao;
import com.belbetro.jianduixiang.db.TableUtil;
import com.belbetro.jianduixiang.util.AppConstants;
import com.belbetro.jianduixiang.util.CityListProcessor;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LocationUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 选择城市
 */

@ContentView(R.layout.activity_city)
public class HomeCityActivity extends BaseActivity {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.tv_locationcity)
    private TextView locationCityText;
    @ViewInject(R.id.tv_city)
    private TextView cityText;
    @ViewInject(R.id.sample)
    private RelativeLayout sampleLayout;
    @ViewInject(R.id.tag)
    private TextView tagText;
    @ViewInject(R.id.ll_saixuan)
    private LinearLayout saixuanLayout;
    CityAdapter adapter;
    List<City> cities;
    private CityDao cityDao;//City db dao
    boolean isHome = false;
    private List<City> hotCities = new ArrayList<>();//热门城市
    /**
     * Created on the main thread, so a what == 1 message sent from any callback rebuilds the
     * adapter, item decoration and layout manager on the UI thread. It reads cities when the
     * message is handled, so that field must be set before the message is sent.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                adapter = new CityAdapter(HomeCityActivity.this, cities, hotCities);
                recyclerView.addItemDecoration(new CityItemDecoration(HomeCityActivity.this, cities));
                recyclerView.setLayoutManager(new LinearLayoutManager(HomeCityActivity.this));
                recyclerView.setAdapter(adapter);
            }
        }
    };

    /**
     * 热门城市
     */
    private void loadHotCities() {
        // Starts with an empty list so that cities is not null while LoadCitiesTask runs.
        cities = new ArrayList<>();
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.hotcitynames));
        for (String name : list) {
            // Each entry is split on "-" and only the part before the first dash becomes the city
            // name: "A-b" gives "A". An entry with no dash keeps its whole text.
            String[] str = name.split("-");
            City city = new City();
            city.setCity(str[0]);
            hotCities.add(city);
        }
        // Database loading starts only after hotCities is filled, because the adapter built later
        // receives both lists.
        new LoadCitiesTask().execute("");
    }


    /**
     * 新获取城市列表
     */
    private void fetchCityList() throws Exception {
        final Dialog dialog = DialogUtil.createLoadingDialog(HomeCityActivity.this, null, false);
        new HttpRequest(HomeCityActivity.this, "http://www.service.example/api.php/global/citylistnew", null, false, null, null, false, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // The dialog is dismissed before the status check, so failed and empty replies
                // also clear the spinner.
                dialog.dismiss();
                if (msg.what == 0) {
                    String result = msg.getData().getString("data");
                    if (result != null && !result.equals("")) {

                        // The raw server list is kept as tempCities for the database, while the
                        // processed copy with the header entry goes on screen.
                        final ArrayList<City> tempCities = new Gson().fromJson(result,
                                new TypeToken<List<City>>() {
                                }.getType());

                        if (tempCities != null) {
                            CityListProcessor processor = new CityListProcessor(tempCities);
                            ArrayList<City> processedCities = processor.process();
                            City hotcity = new City();
                            hotcity.setCity("热门");
                            hotcity.setCname("热门");
                            // The header is inserted at index 0, so it is the first row the
                            // adapter and CityItemDecoration see.
                            processedCities.add(0, hotcity);
                            cities = processedCities;
                            LogUtil.debug("city", "新获取cities=" + cities.size());
                            handler.sendEmptyMessage(1);
                            // The table is cleared and refilled off the UI thread with the
                            // unprocessed server rows. The list is already on screen, so nothing
                            // waits for this write.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    TableUtil.clearTable(HomeCityActivity.this, cityDao, "t_city", null);
                                    for (City city : tempCities) {
                                        cityDao.insert(city);
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }
        });
    }

    /**
     * 定位
     */
    @Event(R.id.tv_locate)
    private void onLocateClick(View v) {
        // If a location object exists but has no city name, location permission is requested again
        // with tag 2, and onPermissionGranted turns that into a new locating run. If a city is
        // known, home mode posts the whole location on "tag_location_home_success", the other mode
        // posts the city name and the location separately, and the screen closes.
        if (CommParam.getInstance().getLocation() != null) {//有定位
            if (CommParam.getInstance().getLocation().getCity() == null) {
                requestPermission(AppConstants.PERMISSION_LOCATION, 2);
            } else {
                if (isHome) {
                    EventBus.getDefault().post(CommParam.getInstance().getLocation(), "tag_location_home_success");
                } else {
                    EventBus.getDefault().post(CommParam.getInstance().getLocation().getCity(), "tag_select");
                    EventBus.getDefault().post(CommParam.getInstance().getLocation(), "tag_location");
                }
                finish();
            }
        } else {//还没定位
            // With no location at all, permission is requested only while the label still shows
            // its placeholder text. Any other label text makes the click do nothing.
            if (locationCityText.getText().toString().equals("定位城市")) {
                requestPermission(AppConstants.PERMISSION_LOCATION, 2);
            }
        }
    }

    /**
     * 首页页选择  定位成功
     *
     * @param location
     */
    @Subscriber(tag = "tag_location_home_success")
    private void onLocationHomeSuccess(BDLocation location) {
        // Updates the label when a locating run posts success. This screen also posts the same tag
        // itself just before finishing.
        locationCityText.setText(location.getCity());

    }


    /**
     * 点击条目选择城市
     *
     * @param city
     */
    @Subscriber(tag = "tag_select1")
    private void onCitySelected(String city) {
        // In home mode only users whose resources report is_svip "1" may filter. Everyone else is
        // sent to OpenServiceActivity with type "6" and shown a toast, and the picker stays open.
        // Accepted picks post "tag_select_home" and are stored in AppConstants.selectedCity, which
        // onCreate reads to show the filter bar next time.
        if (isHome) {//首页页选择
            String isSvip = getCurrentUser().getResources().getIs_svip();
            if (isSvip != null && isSvip.equals("1")) {
                //是VIP用户
            } else {
                startActivity(new Intent().setClass(HomeCityActivity.this, OpenServiceActivity.class).putExtra("type", "6"));//设置城市筛选
                ToastUtil.show(HomeCityActivity.this, "非VIP用户暂不提供城市筛选");
                return;
            }
            EventBus.getDefault().post(city, "tag_select_home");
            AppConstants.selectedCity = city;
        } else {
            EventBus.getDefault().post(city, "tag_select");
        }
        finishPage();
    }

    /**
     * 显示定位城市
     */

    private void showLocationCity() {
        // Any exception while reading the location resets the label to its placeholder. With no
        // location, or a location without a city, the label keeps the text it already has.
        saixuanLayout.setVisibility(View.GONE);//筛选
        locationCityText.setVisibility(View.VISIBLE);//定位
        //显示定位城市
        try {
            if (CommParam.getInstance().getLocation() != null) {
                if (CommParam.getInstance().getLocation().getCity() != null) {
                    locationCityText.setText(CommParam.getInstance().getLocation().getCity());
                }
            }
        } catch (Exception e) {
            locationCityText.setText("定位城市");
        }
    }

    /**
     * 不限城市
     */
    @Event(R.id.tv_bulancheng)
    private void onConfirmClick(View v) {
        // The saved filter is cleared first, so the next home visit shows the location view again.
        // In home mode a missing location posts an empty string on "TAG_LOCATION_HOME2". Outside
        // home mode a missing location returns early and the screen stays open.
        AppConstants.selectedCity = "";
        if (isHome) {
            if (CommParam.getInstance().getLocation() == null
                    || CommParam.getInstance().getLocation().getCity() == null) {//没定位
                EventBus.getDefault().post("", "TAG_LOCATION_HOME2");
            } else {
                EventBus.getDefault().post(CommParam.getInstance().getLocation(), "tag_location_home_success");
            }
        } else {
            if (CommParam.getInstance().getLocation() == null
                    || CommParam.getInstance().getLocation().getCity() == null) {//没定位
                return;
            }
            EventBus.getDefault().post(CommParam.getInstance().getLocation().getCity(), "tag_select");
            EventBus.getDefault().post(CommParam.getInstance().getLocation(), "tag_location");
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("选择城市");

        cityDao = new CityDao(HomeCityActivity.this);
        // The "ishome" extra marks a home-page caller. If a filter city is saved, the filter bar
        // replaces the location label; otherwise the located city is shown.
        if (getIntent().hasExtra("ishome")) {//首页来的
            isHome = getIntent().getBooleanExtra("ishome", false);
            if (AppConstants.selectedCity != null && !"".equals(AppConstants.selectedCity)) {
                saixuanLayout.setVisibility(View.VISIBLE);//筛选
                locationCityText.setVisibility(View.GONE);//定位
                cityText.setText(AppConstants.selectedCity);
            } else
                showLocationCity();
        } else
            showLocationCity();
        // Loading is asynchronous, and the list appears only when handler receives what == 1.
        loadHotCities();
        finishInit();
    }

    @Override
    public void onPermissionGranted(int permissionTag) {
        super.onPermissionGranted(permissionTag);
        // Tag 2 is the tag this screen's locate paths pass to requestPermission.
        if (permissionTag == 2) {
            ToastUtil.show(this, "定位中...");
            LocationUtil.startLocating(this);
        }
    }

    @Subscriber(tag = "TAG_CITYCONTROL")
    public void onCityControl(CityEvent messageEvent) {
        LogUtil.debug("city", "messageEvent=" + messageEvent.toString());
        // The value "up" hides the letter overlay. Any other value is treated as an index letter:
        // it is shown in the overlay, and the list jumps to the first row whose cname equals it,
        // with offset 0 so that row sits at the top.
        if (messageEvent.getValue().equals("up")) {
            //向上滑动
            sampleLayout.setVisibility(View.GONE);

        } else {
            sampleLayout.setVisibility(View.VISIBLE);
            tagText.setText(messageEvent.getValue());
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(indexOfCity(messageEvent.getValue()), 0);
            }
        }

    }

    /**
     * Scans linearly by cname and returns the first match. Null or empty input and no match both
     * give -1.
     */
    public int indexOfCity(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return -1;
        }

        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getCname().equals(cityName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 去重后添加热门项
     */
    public void addHotCityEntry() {

        // Removes later duplicates by city name. j walks backwards from the end, so a removal
        // never shifts an index that is still to be checked, and the first occurrence at i
        // survives: [A, B, A, A] becomes [A, B].
        for (int i = 0; i < cities.size() - 1; i++) {
            for (int j = cities.size() - 1; j > i; j--) {
                if (TextUtils.equals(cities.get(j).getCity(), cities.get(i).getCity())) {
                    cities.remove(j);
                }
            }
        }

        // The header is added after deduplication, so it is never compared against the real rows.
        City city = new City();
        city.setCity("热门");
        city.setCname("热门");
        cities.add(0, city);
    }

    /**
     * Reads all rows sorted by cname on a background thread and assigns them directly to cities;
     * if the query throws, cities keeps its earlier list. onPostExecute then runs on the UI thread
     * and chooses between the server fetch and the local list.
     */
    private class LoadCitiesTask extends AsyncTask<String, Integer, String> {

        Dialog dialog;

        @Override
        protected String doInBackground(String... params) {

            try {
                cities = cityDao.find(null, null, null, null, null, "cname asc", null);
            } catch (Exception e) {
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);

            // An empty result or fewer than 363 rows triggers fetchCityList, and a successful
            // fetch then replaces cities with the processed server list.
            if (ToastUtil.isEmpty(cities) || cities.size() < 363) {//本地城市为空或不全时重新获取
                try {
                    fetchCityList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                addHotCityEntry();
                handler.sendEmptyMessage(1);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogUtil.createLoadingDialog(getApplicationContext(), null, false);
        }
    }
}
