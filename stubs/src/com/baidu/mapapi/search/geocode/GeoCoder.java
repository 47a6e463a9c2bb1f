// Stand-in for the Baidu map SDK's GeoCoder: reverse geocoding against a small built-in table of
// city centres. A point resolves to the nearest city of the table; the result is posted to the
// listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

public class GeoCoder {

    private static final String[] CITY_NAMES = {
            "上海市", "北京市", "杭州市", "南京市", "广州市", "深圳市", "成都市", "武汉市"
    };
    private static final LatLng[] CITY_CENTRES = {
            new LatLng(31.2304, 121.4737),
            new LatLng(39.9042, 116.4074),
            new LatLng(30.2741, 120.1551),
            new LatLng(32.0603, 118.7969),
            new LatLng(23.1291, 113.2644),
            new LatLng(22.5431, 114.0579),
            new LatLng(30.5728, 104.0668),
            new LatLng(30.5928, 114.3055),
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Drops the listener; results still pending are not delivered. */
    public void destroy() {
        listener = null;
    }

    /** Looks up the city of the option's location and posts the result to the listener. */
    public void reverseGeoCode(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult.AddressComponent address = new ReverseGeoCodeResult.AddressComponent();
        SearchResult.ERRORNO error;
        if (option == null || option.location == null) {
            error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            error = SearchResult.ERRORNO.NO_ERROR;
            address.city = nearestCity(option.location);
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(error, address);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
    }

    private static String nearestCity(LatLng point) {
        String best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < CITY_CENTRES.length; i++) {
            double distance = DistanceUtil.getDistance(point, CITY_CENTRES[i]);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = CITY_NAMES[i];
            }
        }
        return best;
    }
}
