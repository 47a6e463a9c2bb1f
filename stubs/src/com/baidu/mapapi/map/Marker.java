// Stand-in for the Baidu map SDK's Marker: a marker on a BaiduMap, shown as a child ImageView of
// the MapView.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    private final BaiduMap map;
    final LatLng position;
    final BitmapDescriptor icon;
    /** The view showing this marker; null once the marker is removed. */
    View view;

    Marker(BaiduMap map, LatLng position, BitmapDescriptor icon) {
        this.map = map;
        this.position = position;
        this.icon = icon;
    }

    /** Takes the marker off the map and its view out of the MapView. Does nothing the second time. */
    public void remove() {
        map.removeMarker(this);
    }
}
