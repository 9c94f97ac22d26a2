// Stand-in for Baidu location's listener (com.baidu.location), part of a location device that can't be
// had here. See LocationClient.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
