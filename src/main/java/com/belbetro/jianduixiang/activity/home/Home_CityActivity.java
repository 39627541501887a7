/*
 * Lets the user pick a city for the home filter and posts the choice back over the event bus under
 * TAG_CITY_SELECT. Loading starts with hot-city names from a string array. A background task then
 * reads the local city table sorted by cname. If the table is missing or too small, the list comes
 * from the network and the table is rewritten on a worker thread. Either path ends by sending
 * message 1 to the handler, which builds the list UI. Picks arrive as "tag_select" events and
 * index-bar moves as TAG_CITYCONTROL events, and both act on the shared cityList.
 */
package com.belbetro.jianduixiang.activity.home;

import android.app.Dialog;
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
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.adapter.CitySelectAdapter;
import com.belbetro.jianduixiang.db.City;
import com.belbetro.jianduixiang.db.CityDao;
import com.belbetro.jianduixiang.db.DaoUtils;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.CityList;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.common.CommParam;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.utils.common.HttpRequest.ResponseCallback;
import com.belbetro.jianduixiang.view.city.MessageEvent;
import com.belbetro.jianduixiang.view.city.TitleItemDecoration;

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
public class Home_CityActivity extends BaseActivity {

    @ViewInject(R.id.tv_locationcity)
    private TextView locationCityText;
    
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    
    @ViewInject(R.id.tag)
    private TextView tagText;
    
    @ViewInject(R.id.sample)
    private RelativeLayout sampleLayout;
    
    /**
     * Row showing the city passed in the "city" extra; onCreate hides it when no city was passed
     * or when it equals the current located city.
     */
    @ViewInject(R.id.xuanzhechengdhi)
    private View citySelectView;

    /**
     * Shared by CityQueryTask, the network callback and the handler; once loaded, index 0 holds
     * the "热门" header entry and the rest are real cities.
     */
    List<City> cityList;
    CitySelectAdapter adapter;
    private CityDao cityDao;
    /**
     * Replaced in onCreate by the "difang" extra; onBackClick and onCreate compare it with "首页" to
     * decide what to post and show.
     */
    String source = "首页";
    /**
     * Only the city field of each entry is filled, taken from the part of each resource string
     * before the first "-".
     */
    private List<City> hotCities = new ArrayList<>();

    /**
     * Message 1 means cityList is final: it builds a new adapter and a section-title decoration
     * over that same list instance, then attaches both to the RecyclerView.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                adapter = new CitySelectAdapter(Home_CityActivity.this, cityList, hotCities);
                recyclerView.addItemDecoration(new TitleItemDecoration(Home_CityActivity.this, cityList));
                recyclerView.setLayoutManager(new LinearLayoutManager(Home_CityActivity.this));
                recyclerView.setAdapter(adapter);
            }
        }
    };

    /**
     * Only when is_svip is exactly "1" is the city reposted under TAG_CITY_SELECT and the screen
     * closed; null or any other value opens the VIP page with argument "6" and shows a toast
     * instead.
     */
    @Subscriber(tag = "tag_select")
    private void onCitySelectTag(String city) {
        LogUtil.logDebug("city", "city=" + city);
        // 首页城市筛选限定Vip用户使用
        String isSvip = getUserInfo().getResources().getIs_svip();
        if (isSvip!=null && isSvip.equals("1")) {
            EventBus.getDefault().post(city, "TAG_CITY_SELECT");
            exitWithAnimation();
        } else {
            UserResourceHelper.openVipPage(Home_CityActivity.this, "6");
            ToastUtils.showToast(Home_CityActivity.this, "非VIP用户暂不提供城市筛选");
        }
    }

	/**
	 * For example, a resource entry "A-B" yields a hot city named A. cityList is reset to an empty
	 * list so it is never null before the task replaces it.
	 */
	private void loadHotCityNames() {
		cityList = new ArrayList<>();
		List<String> list = Arrays.asList(getResources().getStringArray(R.array.hotcitynames));
		for (String str : list) {
			String[] arr = str.split("-");
			City city = new City();
			city.setCity(arr[0]);
			hotCities.add(city);
		}

		// The empty-string argument is ignored by doInBackground.
		new CityQueryTask().execute("");
	}

	/**
	 * Fallback loader used when the local table is missing or incomplete; the loading dialog is
	 * dismissed first in the callback, whatever the outcome.
	 */
	private void requestCityList() {
		final Dialog dialog = DialogHelper.showLoadingDialog(this, null, false);
		new HttpRequest(this, "https://api.example/api.php/global/citylistnew", null, new ResponseCallback() {
			@Override
			public void onResponse(Message msg) {
				DialogHelper.dismissSafely(dialog);
				if (msg.what == 0) {
					String data = msg.getData().getString("data");
					// A null or empty body leaves cityList as it was and sends no display message.
					if (data == null || data.equals(""))
						return;
					final ArrayList<City> list = new Gson().fromJson(data, new TypeToken<List<City>>() {
					}.getType());
					if (list != null) {
						// The sorted copy gets the "热门" header at index 0, but the table is
						// refilled from the unsorted raw list, so the header is never stored.
						CityList cl = new CityList(list);
						ArrayList<City> sortedList = cl.getSortedCities();
						City cc = new City();
						cc.setCname("热门");
						cc.setCity("热门");
						sortedList.add(0, cc);//放入热门
						cityList = sortedList;
						handler.sendEmptyMessage(1);

						// Database writes run off the main thread: all rows of t_city are deleted
						// (null where-clause), then each fetched city is inserted, so the next
						// launch can take the local path.
						new Thread(new Runnable() {
							@Override
							public void run() {
								DaoUtils.deleteTable(Home_CityActivity.this, cityDao, "t_city", null);//删除
								for (City cityItem : list) {
									cityDao.insert(cityItem);//插入
								}
							}
						}).start();
					}
				}
			}
		});
	}

    /**
     * Listeners always get a TAG_CITY_SELECT reply: an empty string when the source is not "首页",
     * otherwise the current located city if known, else an empty string.
     */
    @Event(2131297750)
    private void onBackClick(View view) {
        if (!source.equals("首页")) {
            EventBus.getDefault().post("", "TAG_CITY_SELECT");
        } else if (CommParam.getInstance().getLocation() != null && CommParam.getInstance().getLocation().getCity() != null) {
            EventBus.getDefault().post(CommParam.getInstance().getLocation().getCity(), "TAG_CITY_SELECT");
        } else {
            EventBus.getDefault().post("", "TAG_CITY_SELECT");
        }
        finish();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // Request code 2 is the location permission path: the location service is restarted so a
        // fresh city can be found.
        if (requestCode == 2) {
            ToastUtils.showToast(this, "定位中...");
            AppHelper.restartLocationService(this);
        }
    }

    /**
     * Tag "up" hides the index overlay; any other tag is shown as the current index letter and the
     * list scrolls so the first matching cname sits at the top, or position -1 when none matches.
     */
    @Subscriber(tag = "TAG_CITYCONTROL")
    public void onCityControl(MessageEvent event) {
        if (event.getTag().equals("up")) {
            sampleLayout.setVisibility(View.GONE);
        } else {
            sampleLayout.setVisibility(View.VISIBLE);
            tagText.setText(event.getTag());
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .scrollToPositionWithOffset(findCityIndex(event.getTag()), 0);
            }
        }
    }

    /**
     * Linear scan comparing cname and returning the first match; an empty or null name, or no
     * match, gives -1. cityList and every entry's cname must be non-null.
     */
    public int findCityIndex(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return -1;
        }
        for (int i = 0; i < cityList.size(); i++) {
            if (cityList.get(i).getCname().equals(cityName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes later entries whose city equals an earlier one, keeping the first. The inner loop
     * counts down so a removal never shifts an index still to be checked. For example, [A,B,A,A]
     * becomes [A,B], and then [热门,A,B] after the header is prepended.
     */
    public void addHotCityEntry() {
        // 去掉重复的城市
        for(int i = 0; i<cityList.size()-1; i++){
            for(int j = cityList.size()-1; j>i; j--){
                if (TextUtils.equals(cityList.get(j).getCity(), cityList.get(i).getCity())) {
                    cityList.remove(j);
                }
            }
        }
	    City cc = new City();
	    cc.setCname("热门");
	    cc.setCity("热门");
	    cityList.add(0, cc);//放入热门
    }

    /**
     * onPreExecute shows the dialog on the main thread, doInBackground queries on a worker thread,
     * and onPostExecute chooses between the local and network paths on the main thread.
     */
    private class CityQueryTask extends AsyncTask<String, Integer, String> {
        Dialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            try{
                // Any query error is swallowed, which leaves the empty list set by
                // loadHotCityNames in place so the network path is taken.
                cityList = cityDao.query(null, null, null, null,
                        null, "cname asc", null);
            } catch (Exception e){
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty result or fewer than 363 rows counts as an incomplete cache.
            if (ToastUtils.isEmpty(cityList) || cityList.size()<363) {
                DialogHelper.dismissSafely(progressDialog);
                try {
                    requestCityList();
                } catch (Exception e) {
                   e.printStackTrace();
                }
            } else {
                // Both paths close progressDialog; on the network path requestCityList
                // opens and closes its own dialog.
                addHotCityEntry();
                handler.sendEmptyMessage(1);
                DialogHelper.dismissSafely(progressDialog);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogHelper.showLoadingDialog(Home_CityActivity.this, null, false);
        }
    }

    /**
     * cityDao must exist before loadHotCityNames starts the task that queries it. The location row
     * is shown only for a non-empty "city" extra, and hidden for the "首页" source when that city
     * matches the located one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("选择城市");
        cityDao = new CityDao(this);
        source = getIntent().getStringExtra("difang");
        String city = getIntent().getStringExtra("city");
        if (city!=null && !city.equals("")) {
        	locationCityText.setText(city);
            citySelectView.setVisibility(View.VISIBLE);
            if (source.equals("首页")) { //如果是用于首页定位城市
                BDLocation location = CommParam.getInstance().getLocation();
                if (location!=null  && location.getCity() != null && location.getCity().equals(city)) {
                    citySelectView.setVisibility(View.GONE);
                }
            }
        } else {
        	citySelectView.setVisibility(View.GONE);
        }
	    loadHotCityNames();
    }
}
