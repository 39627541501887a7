// Stand-in for Baidu location SDK's LocationClient (com.baidu.lbsyun, not served; the real one is a
// native device service). start() reports one result to the registered listeners on the main
// thread: the fix given by System property "baidu.location" as
// "lat,lng,city[,province[,district[,street[,streetNumber]]]]" (a network location), or else a
// result of type TypeServerError (no fix).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * The option is kept but never read, so scan span and the other settings change nothing here;
     * the real client applies them when locating.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        final BDLocation location = currentLocation();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private static BDLocation currentLocation() {
        String value = System.getProperty("baidu.location");
        if (value != null) {
            String[] f = value.split(",", -1);
            if (f.length >= 3) {
                try {
                    double lat = Double.parseDouble(f[0].trim());
                    double lng = Double.parseDouble(f[1].trim());
                    Address address = new Address(field(f, 3), f[2].trim(), field(f, 4), field(f, 5),
                            field(f, 6));
                    return new BDLocation(BDLocation.TypeNetWorkLocation, lat, lng, address);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return new BDLocation(BDLocation.TypeServerError, Double.MIN_VALUE, Double.MIN_VALUE, null);
    }

    private static String field(String[] f, int i) {
        return i < f.length ? f[i].trim() : "";
    }
}
