// Stand-in for the Baidu map SDK's Overlay: the type BaiduMap.addOverlay returns; callers cast it
// to the concrete kind, here always Marker.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
