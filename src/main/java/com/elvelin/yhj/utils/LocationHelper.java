/*
 * Supplies the device location and maps city or province names to codes, keeping its results in
 * static fields. getLocation returns the cached BDLocation or starts a LocationClient that stops
 * after its first fix, caches it and calls back. The code lookups fetch the city list once with a
 * POST to getCityUrl, parse it with Gson into cityInfos, and return the code of the first entry
 * whose name contains the given name, with the Beijing codes as fallback. Results arrive through
 * listener callbacks, either at once or after a network or location reply.
 */
package com.elvelin.yhj.utils;

import android.content.Context;

import com.elvelin.yhj.entity.CityInfo;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.network.Requester;
import com.android.volley.Response;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class LocationHelper
{
    public final static String BeiJing = "北京市";
    /**
     * Fallback codes returned when no city or province entry matches the requested name.
     */
    public final static String BeiJingCityCode = "110100";
    public final static String BeiJingProvinceCode = "110000";

    public static Gson gson = new Gson();
    public static List<CityInfo> cityInfos;
    public static Requester requester;
    /**
     * Set by the first fix and never cleared here, so every later getLocation call gets that same
     * fix without a new request.
     */
    public static BDLocation location;
    private static LocationClient mLocationClient;

    public static synchronized void getLocation(Context context, final OnLocatedListener onLocatedListener)
    {
        if (location == null) {
            getOnlineLocation(context, onLocatedListener);
        } else {
            onLocatedListener.onLocated(location);
        }
    }

    private static void getOnlineLocation(Context context, final OnLocatedListener onLocatedListener)
    {
        // The final local lets the listener stop the client that delivered this fix, even if
        // mLocationClient is reassigned by a later call.
        final LocationClient client = mLocationClient = new LocationClient(context);

        mLocationClient.setAK("YOUR_BAIDU_LOCATION_AK");

        mLocationClient.registerLocationListener(new BDLocationListener()
        {

            @Override
            public void onReceivePoi(BDLocation location) {
            }

            @Override
            public void onReceiveLocation(BDLocation bDLocation)
            {
                // Stopping on the first fix makes each request one-shot.
                client.stop();

                location = bDLocation;

                onLocatedListener.onLocated(location);
            }
        });

        LocationClientOption option = new LocationClientOption();

        option.setServiceName("com.baidu.location.service_v2.9");

        option.setPoiExtraInfo(true);
        option.setPriority(2);
        option.setAddrType("all");
        option.setPoiNumber(10);
        option.disableCache(true);

        mLocationClient.setLocOption(option);
        // start is called only after the listener and options are set, so the first fix uses this
        // configuration.
        mLocationClient.start();



    }

    public static synchronized void getCityCodeByName(Context context, final String cityName, final OnLocatedCodeListener onLocatedCityListener)
    {
        if (cityInfos == null) {
            initCityInfos(context, cityName, onLocatedCityListener, new Response.Listener<ResponseEntity>()
            {
                @Override
                public void onResponse(ResponseEntity response)
                {
                    // Any other status or tag leaves cityInfos null without calling the listener,
                    // so the next lookup fetches the list again.
                    if (response.status == 200 && response.tag.equals(NetWorkConfig.getCityUrl)) {
                        TypeToken<List<CityInfo>> typeToken = new TypeToken<List<CityInfo>>()
                        {
                        };
                        // The TypeToken keeps the generic list type that Gson needs to build
                        // CityInfo objects from the JSON array text.
                        cityInfos = gson.fromJson(response.dataArray.toString(), typeToken.getType());

                        getCityCodeFromLocal(cityName, onLocatedCityListener);
                    }
                }
            });
        } else {
            getCityCodeFromLocal(cityName, onLocatedCityListener);
        }
    }

    public static synchronized void getProvinceCodeByName(Context context, final String provinceName, final OnLocatedCodeListener onLocatedCityListener)
    {
        if (cityInfos == null) {
            initCityInfos(context, provinceName, onLocatedCityListener, new Response.Listener<ResponseEntity>()
            {
                @Override
                public void onResponse(ResponseEntity response)
                {
                    if (response.status == 200 && response.tag.equals(NetWorkConfig.getCityUrl)) {
                        TypeToken<List<CityInfo>> typeToken = new TypeToken<List<CityInfo>>()
                        {
                        };
                        cityInfos = gson.fromJson(response.dataArray.toString(), typeToken.getType());

                        getProvinceCodeFromLocal(provinceName, onLocatedCityListener);
                    }
                }
            });
        } else {
            getProvinceCodeFromLocal(provinceName, onLocatedCityListener);
        }
    }

    private static void initCityInfos(Context context, String cityName, final OnLocatedCodeListener onLocatedCityListener, Response.Listener<ResponseEntity> listener)
    {
        // Created on each call so that each call's own listener receives the response.
        requester = new Requester(context, listener);

        // The list is requested with no parameters; the outcome reaches the listener passed in by
        // the caller.
        requester.submitPost(false, NetWorkConfig.getCityUrl, null);
    }

    /**
     * Expects cityInfos to be loaded; the first entry whose cityName contains the given name wins,
     * and with no match the Beijing city code is returned.
     */
    static void getCityCodeFromLocal(String cityName, OnLocatedCodeListener onLocatedCityListener)
    {
        String code = BeiJingCityCode;

        for (CityInfo cityInfo : cityInfos) {
            if (cityInfo.cityName.contains(cityName)) {
                code = cityInfo.cityCode;
                break;
            }
        }

        onLocatedCityListener.onLocatedCode(code);
    }

    /**
     * Same scan over provinceName; the first containing entry supplies provinceCode, and otherwise
     * the Beijing province code is returned.
     */
    static void getProvinceCodeFromLocal(String provinceName, OnLocatedCodeListener onLocatedCityListener)
    {
        String code = BeiJingProvinceCode;

        for (CityInfo cityInfo : cityInfos) {
            if (cityInfo.provinceName.contains(provinceName)) {
                code = cityInfo.provinceCode;
                break;
            }
        }

        onLocatedCityListener.onLocatedCode(code);
    }

    public static interface OnLocatedListener
    {
        void onLocated(BDLocation location);
    }

    public static interface OnLocatedCodeListener
    {
        void onLocatedCode(String code);
    }
}
