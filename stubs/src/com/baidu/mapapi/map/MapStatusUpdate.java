/*
 * Stand-in for Baidu map's MapStatusUpdate (com.baidu.mapapi.map), which no registry serves: a
 * change of the map status, either a whole new status or a new zoom level for the current one.
 */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    private final MapStatus mStatus;
    private final float mZoom;

    MapStatusUpdate(MapStatus status, float zoom) {
        mStatus = status;
        mZoom = zoom;
    }

    MapStatus applyTo(MapStatus current) {
        if (mStatus != null) {
            return mStatus;
        }
        return new MapStatus(current == null ? null : current.target, mZoom);
    }
}
