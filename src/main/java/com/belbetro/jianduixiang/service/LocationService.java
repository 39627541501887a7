/*
 * Started service that gets a location fix through the Baidu LocationClient and reports it over
 * the simple EventBus. onStartCommand builds a fresh client and registers this object as both
 * location listener and bus subscriber, then startLocating configures and starts the client. The
 * first onReceiveLocation callback sorts the result. GPS, network and offline fixes post the
 * BDLocation, and every other type posts a plain string; both paths then run onDestroy to
 * unregister and stop. An "exit" event on the bus runs the same teardown.
 */
package com.belbetro.jianduixiang.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.SpUtils;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LocationService extends Service implements BDLocationListener {
    /**
     * Used as the log tag; the events posted below use the same literal string as their bus tag.
     */
    private static String logTag = "TAG_LOCATION_FAILED";
    public LocationClient locationClient = null; // 声明LocationClient类

    /**
     * Precondition: locationClient must already exist with its listener registered, as
     * onStartCommand arranges just before calling this.
     */
    private void startLocating()
    {
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度

        // With a 1000 ms scan span the SDK keeps delivering fixes, so onReceiveLocation stops the
        // client after handling the first one.
        option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true);
        option.setLocationNotify(true);// 设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);// 设置是否需要位置语义化结果,可以在BDLocation
        // .getLocationDescribe里得到,结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);// 设置是否需要POI结果,可以在BDLocation
        // .getPoiList里得到
        option.setIgnoreKillProcess(false);// 定位SDK内部是一个Service,并放到了独立进程。
        // 设置是否在stop的时候杀死这个进程
        option.SetIgnoreCacheException(false);// 设置是否收集CRASH信息
        option.setEnableSimulateGps(false);// 设置是否需要过滤GPS仿真结果
        locationClient.setLocOption(option);
        locationClient.start();
    }

    /**
     * Any String posted with the "exit" tag tears the service down through onDestroy; the payload
     * itself is ignored.
     */
    @Subscriber(tag = "exit")
    private void
    onExitEvent(String str)
    {
        LocationService.this.onDestroy();
    }

    /**
     * Success and failure share one bus tag, so only the payload type tells them apart: BDLocation
     * here, a String in notifyLocationFailed.
     */
    public void notifyLocationSuccess(BDLocation bdLocation) {
        EventBus.getDefault().post(bdLocation, "TAG_LOCATION_FAILED");
        this.onDestroy();
    }

    public void notifyLocationFailed() {
        LogUtil.logDebug(logTag, "deingweishibai");
        EventBus.getDefault().post("sss", "TAG_LOCATION_FAILED");
        this.onDestroy();
    }

    public String getUserCode(){
        return SpUtils.get(this, "jdx_ucode", "").toString();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Reached directly from the notify methods and the exit event as well as from the system.
     * Exceptions from the teardown calls, including a null client before any start, are swallowed
     * so super.onDestroy always runs.
     */
    @Override
    public void onDestroy() {
        LogUtil.logDebug(logTag, "onDestroy");
        try {
            locationClient.unRegisterLocationListener(this); // 注销掉监听
            EventBus.getDefault().unregister(this);
            locationClient.stop(); // 停止定位服务
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        LogUtil.logDebug(logTag, "LocationService   onReceiveLocation");
        // Only the three fix types count as success. Server error, network exception, criteria
        // exception and any unlisted type all go through notifyLocationFailed, and the first two
        // also show a short toast.
        if (location.getLocType() == BDLocation.TypeGpsLocation) {
            LogUtil.logDebug(logTag, "GPS定位");
            notifyLocationSuccess(location);
        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
            // 网络定位结果
            LogUtil.logDebug(logTag, "网络定位");
            notifyLocationSuccess(location);
        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
            LogUtil.logDebug(logTag, "离线定位");
            notifyLocationSuccess(location);
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            LogUtil.logDebug(logTag, "服务端网络定位失败");
            notifyLocationFailed();
            Toast.makeText(
                    LocationService.this,
                    "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因",
                    Toast.LENGTH_SHORT).show();
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            LogUtil.logDebug(logTag, "网络不通导致定位失败");
            notifyLocationFailed();

            Toast.makeText(LocationService.this, "网络不通导致定位失败，请检查网络是否通畅",
                           Toast.LENGTH_SHORT).show();
        }
        else if (location.getLocType() == BDLocation.TypeCriteriaException)    {
            LogUtil.logDebug(logTag, "无法获取有效定位失败");
            notifyLocationFailed();

        } else {
            notifyLocationFailed();
            LogUtil.logDebug(logTag, "莫名定位失败   " + location.getLocType());
        }
        // By this point the notify call has already run the teardown; stopping here as well keeps
        // the periodic scan from delivering further fixes.
        locationClient.stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start command first stops the earlier locationClient and drops the earlier
        // receiver registration before registering again.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
        }
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
        EventBus.getDefault().register(this);
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(this); // 注册监听函数
        startLocating();
        return super.onStartCommand(intent, flags, startId);
    }
}
