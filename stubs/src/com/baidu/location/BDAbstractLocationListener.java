/*
 * Stand-in for Baidu's location SDK listener (com.baidu.location), which no registry serves.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
