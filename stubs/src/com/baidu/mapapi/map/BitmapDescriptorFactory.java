/*
 * Stand-in for Baidu map's BitmapDescriptorFactory (com.baidu.mapapi.map), which no registry serves.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
