// Stand-in for the Baidu map SDK's BaiduMapOptions: remembers the options set when a MapView is
// built in code. This map draws no scale or zoom controls, so they only record the choice.
package com.baidu.mapapi.map;

public class BaiduMapOptions {

    boolean scaleControlEnabled = true;
    boolean zoomControlsEnabled = true;

    public BaiduMapOptions scaleControlEnabled(boolean enabled) {
        scaleControlEnabled = enabled;
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }
}
