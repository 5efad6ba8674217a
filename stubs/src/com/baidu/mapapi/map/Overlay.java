/*
 * Stand-in for Baidu map's Overlay (com.baidu.mapapi.map), which no registry serves: a marker that
 * BaiduMap.addOverlay put on the map, with its position and icon.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Overlay {

    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;

    Overlay(LatLng position, BitmapDescriptor icon) {
        mPosition = position;
        mIcon = icon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
