/*
 * Stand-in for the Baidu location SDK's BDLocationListener, which no registry serves.
 * Receives the fixes LocationClient delivers, on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
