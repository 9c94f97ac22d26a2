// Stand-in for Baidu location's options (com.baidu.location), part of a location device that can't be
// had here. Only the address type changes what the stand-in reports (see LocationClient); the other
// options tune a real fix and change nothing here.
package com.baidu.location;

public class LocationClientOption {

    String addrType;

    public void setServiceName(String serviceName) {
    }

    public void setPoiExtraInfo(boolean poiExtraInfo) {
    }

    public void setPriority(int priority) {
    }

    /** "all" asks for the province and city with the fix. */
    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setPoiNumber(int poiNumber) {
    }

    public void disableCache(boolean disableCache) {
    }
}
