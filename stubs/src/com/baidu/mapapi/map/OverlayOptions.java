/*
 * Stand-in for Baidu map's OverlayOptions (com.baidu.mapapi.map), which no registry serves: what
 * BaiduMap.addOverlay takes.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay create();
}
