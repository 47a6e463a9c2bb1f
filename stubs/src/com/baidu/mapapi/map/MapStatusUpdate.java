// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and/or zoom to apply to a
// map status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    private final LatLng newTarget;
    private final Float newZoom;

    MapStatusUpdate(LatLng newTarget, Float newZoom) {
        this.newTarget = newTarget;
        this.newZoom = newZoom;
    }

    /** The status that results from applying this update to the given one. */
    MapStatus applyTo(MapStatus status) {
        LatLng target = newTarget != null ? newTarget : status.target;
        float zoom = newZoom != null ? newZoom : status.zoom;
        return new MapStatus(target, zoom);
    }
}
