// Stand-in for Baidu map SDK's BaiduMap (com.baidu.lbsyun, not served): records the map type,
// status and overlays the app sets.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NONE = 3;

    private int mapType = MAP_TYPE_NORMAL;
    private MapStatus mapStatus;
    private final List<OverlayOptions> overlays = new ArrayList<>();

    BaiduMap() {
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapStatus(MapStatusUpdate update) {
        this.mapStatus = update.status;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /**
     * Returns nothing and draws nothing here, while the Baidu SDK returns the Overlay it adds.
     */
    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public List<OverlayOptions> getOverlays() {
        return overlays;
    }
}
