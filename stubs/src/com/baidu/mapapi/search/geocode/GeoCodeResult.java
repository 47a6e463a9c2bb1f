// Stand-in for the Baidu map SDK's GeoCodeResult: the result type of forward geocoding, which this
// stand-in never performs; it exists for OnGetGeoCoderResultListener.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
