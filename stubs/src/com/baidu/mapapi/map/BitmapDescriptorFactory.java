// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: makes icons for markers and for the
// my-location layer.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }

    /**
     * Copies the bitmap, so the caller may recycle its own bitmap as soon as this returns.
     * Returns null for a null bitmap. A recycled one is copied too: Robolectric's
     * Bitmap.createBitmap(src) returns src itself, so a bitmap copied out of a drawing cache (as
     * MapMarker does) arrives recycled, with its pixels still there.
     */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return new BitmapDescriptor(bitmap.copy(config, false), 0);
    }
}
