// Stand-in for Baidu location's LocationClient (com.baidu.location), a location device that can't be
// had here. A plain stand-in: start() reports one location to the registered listeners, on the main
// thread after the calling code has run. It reports a network fix (TypeNetWorkLocation) in
// province "北京市", city "北京市" (Beijing, the app's own default city); with an address type other
// than "all" the province and city are null. It asks no server and no device sensor.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    static final String PROVINCE = "北京市";
    static final String CITY = "北京市";

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    /** The access key of the location service; the stand-in needs none. */
    public void setAK(String key) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                boolean withAddress = "all".equals(option.addrType);
                BDLocation location = new BDLocation(BDLocation.TypeNetWorkLocation,
                        withAddress ? PROVINCE : null, withAddress ? CITY : null);
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
