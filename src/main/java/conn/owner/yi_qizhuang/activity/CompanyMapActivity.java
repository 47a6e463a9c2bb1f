/*
 * Map screen that finds the user's position, then marks nearby companies on a Baidu map and lets
 * the user tap one for details. onCreate builds the map view and a location client that keeps
 * reporting fixes; the first fix centres the map and starts one company request. The response
 * handler parses the list with Gson, adds a labelled marker for each company, records the company
 * for each marker in mCompanyDatas, and on the first success zooms so that the nearest company
 * fits within a scale from the table. Tapping a marker opens a detail dialog and swaps the
 * marker's icon for a selected one, which is swapped back when the dialog closes.
 */
package conn.owner.yi_qizhuang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.api.YiQiZhuangApi;
import conn.owner.yi_qizhuang.bean.NearbyCompanyInfo;
import conn.owner.yi_qizhuang.bean.NearbyCompanyInfomations;
import conn.owner.yi_qizhuang.module.CompanyInfo;
import conn.owner.yi_qizhuang.module.ICompanyInfo;
import conn.owner.yi_qizhuang.util.BitmapUtil;
import conn.owner.yi_qizhuang.util.DialogHelp;
import conn.owner.yi_qizhuang.util.L;
import conn.owner.yi_qizhuang.view.CompanyDetailDialog;
import conn.owner.yi_qizhuang.view.MapMarker;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyMapActivity extends BaseActivity implements View.OnClickListener {

    private static final int MSG_SEARCH_COMPANY = 88;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private ImageButton btnBack;
    private FrameLayout mapLayout;
    private LocationClient mLocClient;
    /**
     * Receives every location fix from mLocClient and forwards it to addMyLocationIcon.
     */
    public MyLocationListenner myListener = new MyLocationListenner();

    private Marker mCurrentMarker;

    /**
     * Cleared on the first fix, so only that fix centres the map and requests companies.
     */
    boolean isFirstLoc = true;
    /**
     * The latest fix, kept so a marker tap can pass the user's position to the detail dialog.
     */
    private double myLatitude;
    private double myLongitude;
    private Dialog waittingDialog;
    private BitmapDescriptor bitmapNormal;
    private BitmapDescriptor bitmapClicked;
    /**
     * Maps each Marker on the map to its ICompanyInfo; addCompanyIcon and removeCompanyIcon keep
     * it in step with the markers actually shown.
     */
    private HashMap mCompanyDatas = new HashMap<>();
    private Gson gson = new Gson();
    private MapMarker mMapMarker;
    /**
     * Only the first successful response changes the zoom level.
     */
    private boolean isFirstRequest = true;
    /**
     * Scale distances for zoom levels 18 down to 5, so index 0 belongs to level 18 and index 13 to
     * level 5.
     */
    private final static int[] MAP_SCALE_LEVEL = new int[]{50, 100, 200, 1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_map);
        initView();
        initBaiduMap();
    }

    /**
     * Must run after initView, because the map view is added to mapLayout, which initView looks
     * up.
     */
    private void initBaiduMap() {
        mMapMarker = new MapMarker(this);
        mMapMarker.init();
        BaiduMapOptions mapOptions = new BaiduMapOptions();
        mapOptions.scaleControlEnabled(false);
        mapOptions.zoomControlsEnabled(false);
        mMapView = new MapView(this, mapOptions);
        mapLayout.addView(mMapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMarkerClickListener(mMapClickListener);
        // Starts at zoom 18, the closest level the scale table covers; a later response may zoom
        // out from here.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(18));
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // Asks for a fresh fix every 30000 ms, so addMyLocationIcon runs again and again and keeps
        // the position dot current.
        option.setScanSpan(30000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    private void initView() {
        mapLayout = (FrameLayout) findViewById(R.id.map_frame);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates stop before the map view is destroyed, and mMapView is set to null so
        // that any late fix returns early in addMyLocationIcon.
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                ActivityManager.getActivityManager().closeActivity(this);
                break;
            default:
                break;
        }
    }

    /**
     * Only onReceiveLocation acts; onReceivePoi does nothing.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            addMyLocationIcon(location);

        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Ignores null fixes and fixes that arrive after the map view is gone.
     */
    private void addMyLocationIcon(BDLocation location) {
        if (location == null || mMapView == null) {
            return;
        }
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(0)
                .direction(100)
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();
        myLatitude = location.getLatitude();
        myLongitude = location.getLongitude();
        mBaiduMap.setMyLocationData(locData);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_mylocation);
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, bitmap);
        mBaiduMap.setMyLocationConfigeration(config);
        // The company request starts only from here, after setMyLocationData, so the response
        // handler can read the user's position from the map.
        if (isFirstLoc) {
            isFirstLoc = false;
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
            requestCompanyItems(this);
        }
    }

    private void requestCompanyItems(Context context) {
        // The dialog is kept in a field so that both response callbacks can dismiss it.
        waittingDialog = DialogHelp.createLoadingDialog(context, "数据加载中...");
        waittingDialog.show();
        YiQiZhuangApi.getMapCompany(context, this.companyItemsHandler);

    }

    /**
     * Registers the new marker in mCompanyDatas so that a tap on it can find its company.
     */
    private Marker addCompanyIcon(ICompanyInfo info, Bitmap bitmap) {
        LatLng point = new LatLng(info.getLat(), info.getLng());
        OverlayOptions option = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        Marker marker = (Marker) mBaiduMap.addOverlay(option);
        mCompanyDatas.put(marker, info);
        return marker;
    }

    /**
     * Drops the map entry before removing the marker, so mCompanyDatas never holds a marker that
     * is gone.
     */
    private void removeCompanyIcon(Marker marker) {
        mCompanyDatas.remove(marker);
        marker.remove();
    }

    private AsyncHttpResponseHandler companyItemsHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(String responseBody, Throwable error) {
            super.onFailure(responseBody, error);
            if (waittingDialog != null) {
                waittingDialog.dismiss();
            }
            L.d("onFailure:" + error);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            try {
                // The dialog is dismissed before parsing, so even a body that is not JSON still
                // closes it.
                if (waittingDialog != null) {
                    waittingDialog.dismiss();
                }
                L.d("responseBody:" + responseBody);
                double tempDistance;
                JSONObject result = new JSONObject(responseBody);
                // A body with a message key is taken as a non-list reply and ignored; a body that
                // is not JSON raises JSONException, which is caught below.
                if (!result.has("message")) {
                    NearbyCompanyInfomations infomations = gson.fromJson(
                            responseBody, NearbyCompanyInfomations.class);
                    if (infomations != null && infomations.getProjectList() != null
                            && infomations.getProjectList().size() != 0) {
                        ArrayList<NearbyCompanyInfo> items = infomations.getProjectList();
                        L.d("onSuccess items size:" + items.size());
                        // Set by addMyLocationIcon before the request was made, so it holds the
                        // user's first fix or a later one.
                        MyLocationData myLocationData = mBaiduMap.getLocationData();
                        double minDistance = Double.MAX_VALUE;
                        ICompanyInfo nearestLocation = null;
                        for (int i = 0; i < items.size(); i++) {
                            ICompanyInfo info = new CompanyInfo(items.get(i));
                            // The unselected label is a fixed prefix followed by the company's
                            // project count.
                            Bitmap bitmap = mMapMarker.getUnSelectedBitmap(R.drawable.company_mapicon, "工地" + info.getProjectNum());
                            addCompanyIcon(info, bitmap);
                            BitmapUtil.recycleImg(bitmap);
                            // Sum of the latitude and longitude gaps in degrees, used only to rank
                            // the companies; for example, the user at (30.00, 120.00) and a
                            // company at (30.01, 120.02) gives 0.01 + 0.02 = 0.03. Because the
                            // test is <=, the later of two tied companies wins.
                            tempDistance = Math.abs(myLocationData.latitude - info.getLat()) + Math.abs(myLocationData.longitude - info.getLng());
                            if (tempDistance <= minDistance) {
                                minDistance = tempDistance;
                                nearestLocation = info;
                            }
                        }
                        // The real distance is computed only for the winner, and only on the first
                        // response.
                        if (nearestLocation != null && isFirstRequest) {
                            double distance = DistanceUtil.getDistance(
                                    new LatLng(myLocationData.latitude, myLocationData.longitude),
                                    new LatLng(nearestLocation.getLat(), nearestLocation.getLng())
                            );
                            L.d("nearestLocation distance:" + distance);
                            // A result of -1 skips the zoom change but still clears
                            // isFirstRequest.
                            if (distance != -1) {
                                // pick the closest zoom level whose scale still covers the nearest company
                                for (int i = 18; i > 18 - MAP_SCALE_LEVEL.length; i--) {
                                    // Index 18 - i walks the table from 50 upward. For a distance
                                    // of 1500, the values 50, 100, 200 and 1000 fail and 2000 at
                                    // index 4 passes, giving zoom 14. A distance of 1000000 or
                                    // more matches nothing, and the zoom stays as it is.
                                    if (MAP_SCALE_LEVEL[18 - i] > distance) {
                                        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.zoomTo(i);
                                        mBaiduMap.animateMapStatus(statusUpdate);
                                        break;
                                    }
                                }
                            }
                            isFirstRequest = false;
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
    private BaiduMap.OnMarkerClickListener mMapClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // The map lookup depends on every tappable marker having been added through
            // addCompanyIcon.
            final ICompanyInfo info = (ICompanyInfo) mCompanyDatas.get(marker);
            CompanyDetailDialog dialog = new CompanyDetailDialog(CompanyMapActivity.this, myLatitude, myLongitude, info.getCompanyId());
            dialog.show();
            // The icon is changed by removing the marker and adding a new one, so mCompanyDatas now
            // holds the info under the new marker.
            removeCompanyIcon(marker);
            // The selected icon is labelled with the company name instead of the project count.
            Bitmap bitmap = mMapMarker.getSelectedBitmap(R.drawable.company_mapicon, info.getCompanyName());
            mCurrentMarker = addCompanyIcon(info, bitmap);
            BitmapUtil.recycleImg(bitmap);
            // On close, the marker saved in mCurrentMarker is swapped back to the unselected icon,
            // with its info read again from the map because the marker was replaced when it was
            // selected.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mCurrentMarker != null) {
                        ICompanyInfo nowInfo = (ICompanyInfo) mCompanyDatas.get(mCurrentMarker);
                        removeCompanyIcon(mCurrentMarker);
                        Bitmap bitmap = mMapMarker.getUnSelectedBitmap(R.drawable.company_mapicon, "工地" + nowInfo.getProjectNum());
                        addCompanyIcon(nowInfo, bitmap);
                        BitmapUtil.recycleImg(bitmap);
                    }

                }
            });
            return false;
        }
    };
}
