/*
 * Stand-in for Baidu map's BitmapDescriptor (com.baidu.mapapi.map), which no registry serves: the
 * icon of a marker, here the drawable resource it was made from.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
