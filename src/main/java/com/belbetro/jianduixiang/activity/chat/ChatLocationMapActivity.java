/*
 * Shows one map point passed in through the "lat" and "lng" extras. It renders a marker layout to
 * a bitmap, places that bitmap as a draggable marker at the point and centres the map there at
 * zoom 18. onPause, onResume and onDestroy are forwarded to the MapView.
 */
package com.belbetro.jianduixiang.activity.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;

/**
 * 地图显示
 */

public class ChatLocationMapActivity extends BaseActivity {

    private MapView mapView = null;// 地图视图
    private BaiduMap baiduMap;

    /**
     * Takes a snapshot of a view that was never attached to a window. Measuring with UNSPECIFIED
     * lets the view take its natural size, layout places it at that size, and the drawing cache
     * then renders it. destroyDrawingCache runs first to drop any stale snapshot.
     */
    public Bitmap getViewBitmap(View viewInstanse) {
        viewInstanse.destroyDrawingCache();
        viewInstanse.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        viewInstanse.layout(0, 0, viewInstanse.getMeasuredWidth(),
                viewInstanse.getMeasuredHeight());
        viewInstanse.setDrawingCacheEnabled(true);
        return viewInstanse.getDrawingCache(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_map);
        Intent intent = getIntent();

        mapView = (MapView) findViewById(R.id.bmapViews);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        Bundle bundle = intent.getExtras();
        // Missing keys give 0.0, so an intent without coordinates centres the map at latitude 0,
        // longitude 0.
        double lat = bundle.getDouble("lat");
        double lng = bundle.getDouble("lng");
        LatLng loc = new LatLng(lat, lng);
        View view = View.inflate(this, R.layout.activity_map_marker, null);
        // Only the ImageView with id activity_my is rendered into the marker, not the whole
        // inflated layout.
        ImageView imageview = (ImageView) view.findViewById(R.id.activity_my);

        MarkerOptions options = new MarkerOptions().position(loc)
                .icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(imageview))).zIndex(9)
                .draggable(true);
        // 地图定位
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(new MapStatus.Builder().target(loc).zoom(18).build());
        baiduMap.setMapStatus(mapStatusUpdate);// 更新地图显示
        // The marker uses zIndex 9, so it draws above overlays with a lower z-index.
        baiduMap.addOverlay(options);// 添加标签覆盖物

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map view receives the lifecycle callbacks right after the superclass handles them,
        // so its rendering pauses and resumes with the screen.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

}
