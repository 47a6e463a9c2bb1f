// Stand-in for the Baidu map SDK's MapView: a plain FrameLayout that owns one BaiduMap and shows
// each of its markers as a child ImageView. Clicking such a child reports the marker to the map's
// OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The options only concern scale and zoom controls, which this view does not draw. */
    public MapView(Context context, BaiduMapOptions options) {
        super(context);
    }

    public BaiduMap getMap() {
        return map;
    }

    View addMarkerView(final Marker marker) {
        ImageView view = new ImageView(getContext());
        if (marker.icon != null) {
            marker.icon.showIn(view);
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.onMarkerViewClicked(marker);
            }
        });
        addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** Nothing to resume: the map has no tiles or sensors of its own. */
    public void onResume() {
    }

    /** Nothing to pause: the map has no tiles or sensors of its own. */
    public void onPause() {
    }

    /** Removes all markers and their views. */
    public void onDestroy() {
        map.clear();
    }
}
