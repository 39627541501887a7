/*
 * Lets the user pick a city, from the current location at the top or from a list that also carries
 * hot cities taken from a string array. onCreate shows the located city and builds the hot-city
 * list, then starts LoadCitiesTask, which reads the local city table and falls back to
 * fetchCitiesFromServer when that cache is too small. Both paths assign the shared cities field
 * before sending message 1 to handler, which builds the adapter and item decoration from that
 * field. Picks leave through EventBus, under home tags in home mode and under tag_select
 * otherwise, and side-bar index events scroll the list to the first entry whose cname matches.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.CityListAdapter;
import com.belbetro.jianduixiang.city.CityChangeEvent;
import com.belbetro.jianduixiang.city.CityItemDecoration;
import com.belbetro.jianduixiang.common.CommParam;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.db.City;
import com.belbetro.jianduixiang.db.CityDao;
import com.belbetro.jianduixiang.db.DbTableHelper;
import com.belbetro.jianduixiang.util.AppConfig;
import com.belbetro.jianduixiang.util.CityListProcessor;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.LogUtil;
import com.belbetro.jianduixiang.util.PickerDataUtil;
import com.belbetro.jianduixiang.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_city)
public class HomeCityActivity extends BaseActivity {
    @ViewInject(R.id.tv_locationcity)
    private TextView locationText;

    @ViewInject(R.id.recyclerView)
    private RecyclerView cityRecyclerView;

    @ViewInject(R.id.sample)
    private RelativeLayout sampleLayout;

    @ViewInject(R.id.tag)
    private TextView tagText;

    CityListAdapter cityAdapter;

    List<City> cities;
    boolean isHomeMode = false;
    private List<City> hotCities = new ArrayList<>();

    /**
     * The handler is created with the no-argument constructor during field initialisation, so it
     * runs on the main thread. That makes it the place where both loading paths touch the
     * RecyclerView. Each message 1 builds a fresh adapter and decoration from the cities list as
     * it is at that moment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                // cities is read when the message is handled, so every sender must assign the
                // final list, with its hot header already prepended, before sending 1.
                cityAdapter = new CityListAdapter(HomeCityActivity.this,cities,hotCities);
                cityRecyclerView
                        .addItemDecoration(new CityItemDecoration(HomeCityActivity.this,cities));
                cityRecyclerView.setLayoutManager(new LinearLayoutManager(HomeCityActivity.this));
                cityRecyclerView.setAdapter(cityAdapter);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("选择城市");
        // cityDao must exist before initHotCities starts LoadCitiesTask, whose background read
        // uses it.
        cityDao = new CityDao(this);
        // When ishome is true, picks go out under the home tags, and city picks are limited to VIP
        // users in onCitySelected.
        if(getIntent().hasExtra("ishome")) {
            isHomeMode = getIntent().getBooleanExtra("ishome",false);
        }
        // Any exception while reading the location sets the placeholder text. onLocationClick
        // compares against that exact text when no location exists, to decide whether to request
        // permissions.
        try {
            LogUtil.log("chengshi","CommParam.getInstance().getLocation()="+CommParam.getInstance().getLocation());
            if(CommParam.getInstance().getLocation() != null
                    && CommParam.getInstance().getLocation().getCity() != null) {
                locationText
                        .setText(CommParam.getInstance().getLocation().getCity());
            }
        } catch (Exception e) {
            LogUtil.log("chengshi","Exception");
            locationText
                    .setText("定位城市");
        }
        initHotCities();

        enableSlideBack();
    }

    /**
     * Keeps only the text before the first "-" of each array entry as the city name. For example,
     * "X-y" becomes a City with city "X", and an entry with no dash is kept whole. It also resets
     * cities to an empty list, which stays in place if the background query throws.
     */
    private void initHotCities() {
        cities = new ArrayList<>();
        String[] hotCityNames = getResources().getStringArray(R.array.hotcitynames);
        List<String> hotList = Arrays.asList(hotCityNames);
        for (String hot : hotList) {
            String[] cot = hot.split("-");
            City city = new City();
            city.setCity(cot[0]);
            hotCities.add(city);
        }
        // The task starts only after hotCities is filled, because the adapter that handler builds
        // is given that list.
        new LoadCitiesTask().execute("");
    }

    private CityDao cityDao;
    /**
     * doInBackground loads every row ordered by cname ascending. Any exception is swallowed,
     * leaving cities as the empty list from initHotCities, so onPostExecute falls through to the
     * server fetch.
     */
    private class LoadCitiesTask extends AsyncTask<String,Integer,String> {
        Dialog loadingDialog;
        @Override
        protected String doInBackground(String... strings) {
            try {
                cities = cityDao.find(null, null, null, null, null, "cname asc",
                        null);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A cached list with too few entries is reloaded from the server
            if(!ToastUtil.isEmpty(cities) && cities.size()>=363) {
                // Deduplication and the hot header must come before message 1, because handler
                // reads cities directly.
                removeDuplicateCities();
                handler.sendEmptyMessage(1);
                // Any failure while dismissing the dialog is ignored, so the list still shows.
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {

                }
            } else {
                // The task's dialog is closed here because fetchCitiesFromServer opens its own.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    fetchCitiesFromServer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so the dialog exists by
            // the time onPostExecute dismisses it.
            loadingDialog = DialogUtil.showLoadingDialog(HomeCityActivity.this, null,
                    false);
        }
    }
    /**
     * On what 0 with non-empty data, parses a JSON array of City, runs it through
     * CityListProcessor and prepends the same hot entry the cache path adds. It then assigns
     * cities and sends message 1. Afterwards a background thread replaces the t_city table with
     * the raw parsed list, so the next opening can load from the cache instead.
     */
    private void fetchCitiesFromServer() throws Exception {
        final Dialog loadingDialog = DialogUtil.showLoadingDialog(this, null, false);
        new HttpRequest(HomeCityActivity.this, "https://www.app.example/api.php/global/citylistnew", null, false, null, null, false, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                loadingDialog.dismiss();
                if (msg.what == 0) {
                    Bundle bundle = msg.getData();
                    final String data = bundle.getString("data");
                    if (data != null && !data.equals("")) {
                        Gson gson = new Gson();
                        java.lang.reflect.Type listType = new TypeToken<List<City>>() {
                        }.getType();
                        final ArrayList<City> cityArrayList = gson.fromJson(data, listType);

                        // Gson yields null for a JSON "null" body, and in that case nothing
                        // changes on screen.
                        if (cityArrayList != null) {
                            CityListProcessor processor = new CityListProcessor(cityArrayList);
                            ArrayList<City> results = processor.process();
                            City hotCity = new City();
                            hotCity.setCname("热门");
                            hotCity.setCity("热门");
                            results.add(0, hotCity);
                            // The hot entry gets cname "热门" as well as city, so findCityPosition
                            // can find it at index 0.
                            cities = results;

                            LogUtil.log("city","新获取cities=" + cities.size());

                            handler.sendEmptyMessage(1);

                            // The table is cleared before inserting so rows are not appended to
                            // the old cache. The unprocessed cityArrayList is stored, and
                            // duplicates in it are removed on a later load by
                            // removeDuplicateCities.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    DbTableHelper.clearTable(HomeCityActivity.this,
                                            cityDao, "t_city", null);
                                    for (City city : cityArrayList) {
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
     * Handles three cases. If the location has a city, it is posted and the screen closes. If
     * there is a location without a city, location permissions are requested. If there is no
     * location at all, permissions are requested only while the placeholder text is showing.
     */
    @Event(R.id.tv_locationcity)
    private void onLocationClick(View v) {
        if (CommParam.getInstance().getLocation() != null) {
            if(CommParam.getInstance().getLocation().getCity() != null) {
                if(isHomeMode) {
                    // In home mode the whole location object is posted under the same tag that
                    // onLocationReceived handles.
                    EventBus.getDefault().post(CommParam.getInstance().getLocation(),"tag_location_home_success");
                } else {
                    EventBus.getDefault().post(CommParam.getInstance().getLocation().getCity(), "tag_select");
                    EventBus.getDefault().post(CommParam.getInstance().getLocation(), "tag_location");
                }
                finish();
            } else {
                LogUtil.log("chengshi","333333333333333333333333333333");
                // Request code 24 is the one onPermissionGranted matches to start locating.
                checkAndRequestPermissions(AppConfig.LOCATION_PERMISSIONS,24);
            }
        } else {
            LogUtil.log("chengshi","111111111111111111111111111111");
            if(locationText.getText().toString().equals("定位城市")) {
                LogUtil.log("chengshi","2222222222222222222222222");
                checkAndRequestPermissions(AppConfig.LOCATION_PERMISSIONS, 24);
            }
        }
    }

    /**
     * Shows the city of any location posted under this tag, including the one posted by
     * onLocationClick in home mode.
     */
    @Subscriber(tag = "tag_location_home_success")
    private void onLocationReceived(BDLocation bdLocation) {
        locationText.setText(bdLocation.getCity());
    }

    /**
     * In home mode, only an is_svip value of exactly "1" forwards the city under tag_select_home.
     * Any other value, null included, shows a confirm dialog whose index-2 button opens
     * OpenServiceActivity with type "6". The return keeps this screen open on that path, while the
     * other paths finish it.
     */
    @Subscriber(tag = "tag_select1")
    private void onCitySelected(String city) {
        if(isHomeMode) {
            String is_svip = getUser2().getResources().getIs_svip();
            if(is_svip != null && is_svip.equals("1")) {
                EventBus.getDefault().post(city, "tag_select_home");
            } else {
                new DialogUtil(this).showConfirmDialog(2, "", "取消"
                    , "开通", null, "非VIP用户暂不提供城市筛选", new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClick(int index) {
                        if(index == 2) {
                            Intent intent = new Intent();
                            intent.setClass(HomeCityActivity.this,OpenServiceActivity.class);
                            intent.putExtra("type","6");
                            startActivity(intent);
                        }
                    }
                });
                return;
            }
        } else {
            EventBus.getDefault().post(city, "tag_select");
        }
        finishWithAnimation();
    }

    /**
     * A value of "up" hides the letter overlay. Any other value shows that value in the overlay
     * and scrolls so the first entry whose cname matches it sits at the top.
     */
    @Subscriber(tag = "TAG_CITYCONTROL")
    public void onCityChangeEvent(CityChangeEvent messageEvent) {
        LogUtil.log("city","messageEvent="+messageEvent.toString());
        if(messageEvent.getValue().equals("up")) {
            sampleLayout.setVisibility(View.GONE);
        } else {
            sampleLayout.setVisibility(View.VISIBLE);
            tagText.setText(messageEvent.getValue());
            if (cityRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) cityRecyclerView.getLayoutManager()).scrollToPositionWithOffset(
                        findCityPosition(messageEvent.getValue()), 0);
            }
        }
    }
    /**
     * Does a linear scan by cname and returns the first match. It returns -1 for a null or empty
     * character, or when nothing matches. It needs cities to be loaded.
     */
    public int findCityPosition(String character) {
        if (TextUtils.isEmpty(character)) {
            return -1;
        }
        for (int i = 0; i < cities.size() ; i++) {
            if (cities.get(i).getCname().equals(character)) {
                return i;
            }
        }
        return -1;
    }


    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // Only request code 24, from onLocationClick, starts locating.
        if(requestCode == 24) {
            ToastUtil.showToast(this,"定位中...");
            PickerDataUtil.startLocating(this);
        }
    }

    /**
     * Keeps the first occurrence of each city name. For each i, it scans j from the end down to
     * i+1 and removes later entries with the same name, where TextUtils.equals counts two nulls as
     * equal. Scanning downward means a removal never shifts an index that has not yet been
     * checked. For example, [A,B,A,C,B] becomes [A,B,C,B] at i=0, then [A,B,C] at i=1.
     */
    public void removeDuplicateCities() {
        for (int i = 0; i < cities.size() - 1; i++) {
            for (int j = cities.size() - 1; j > i; j--) {
                City c1 = cities.get(j);
                City c2 = cities.get(i);
                if (TextUtils.equals(c1.getCity(), c2.getCity())) {
                    cities.remove(j);
                }

            }
        }

        // The hot entry is added after deduplication, so it is never compared against real cities
        // and always ends up at index 0.
        City city1 = new City();
        city1.setCname("热门");
        city1.setCity("热门");
        cities.add(0, city1);
    }
}
