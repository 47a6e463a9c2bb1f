/*
 * Shows a Baidu map centred on the device, places a marker for each project that the server
 * returns for the city under the map centre, and opens a detail dialog when a marker is tapped.
 * Each location fix (about every 30 s) and each finished pan or zoom schedules MSG_SEARCH_CITY 1.5
 * s later. mHandler then reverse-geocodes the map centre. If the city differs from mCityName, the
 * map is cleared and getMapProjectSite is called, and projInfoHandler adds the markers. On the
 * first response without a message field it can also zoom to fit the nearest project. mProjDatas
 * links each marker to its data and is kept in step by addProjectIcon and removeProjectIcon.
 */
package conn.owner.yi_qizhuang.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.api.YiQiZhuangApi;
import conn.owner.yi_qizhuang.bean.NearbyProjectInfo;
import conn.owner.yi_qizhuang.bean.NearbyProjectInfomations;
import conn.owner.yi_qizhuang.module.IProjectInfo;
import conn.owner.yi_qizhuang.module.ProjectInfo;
import conn.owner.yi_qizhuang.util.BitmapUtil;
import conn.owner.yi_qizhuang.util.DialogHelp;
import conn.owner.yi_qizhuang.util.L;
import conn.owner.yi_qizhuang.view.MapMarker;
import conn.owner.yi_qizhuang.view.ProjectDetailDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Scale distances indexed by 18 minus a zoom level, so entry 0 (50) pairs with zoom 18 and the
	 * last entry (1000000) with zoom 5; onSuccess walks them to choose a zoom that covers the
	 * distance to the nearest project.
	 */
	private static final int[] MAP_SCALE_LEVEL = { 50, 100, 200, 1000, 2000,
			5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000 };
	private FrameLayout mapLayout;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ImageButton btnBack, btnShowList;
	private Dialog waittingDialog;
	/**
	 * Created in initBaiduMap and destroyed in onDestroy; getCenterScreenLocation uses it for
	 * every city lookup.
	 */
	private GeoCoder mSearch = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		// initView must run first, because initBaiduMap adds the map view to mapLayout.
		initView();
		initBaiduMap();
	}

	/**
	 * Builds the map view in code with scale and zoom controls hidden, wires the marker, status
	 * and geocoder listeners, and starts location updates that feed addMyLocationIcon.
	 */
	private void initBaiduMap() {
		// mMapMarker must exist before any marker is drawn, since every project icon bitmap comes
		// from it.
		mMapMarker = new MapMarker(this);
		mMapMarker.init();

		BaiduMapOptions mapOptions = new BaiduMapOptions();
		mapOptions.scaleControlEnabled(false);
		mapOptions.zoomControlsEnabled(false);

		mMapView = new MapView(this, mapOptions);
		mapLayout.addView(mMapView);

		mBaiduMap = mMapView.getMap();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener);
		mBaiduMap.setOnMarkerClickListener(mMapClickListener);
		mBaiduMap.setOnMapStatusChangeListener(mapStatusChangeListener);
		// Starts at zoom 18, the closest level that the MAP_SCALE_LEVEL loop can choose.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(18f));

		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 30000 ms scan span means a new fix, and with it a new city lookup, about every 30
		// seconds.
		option.setScanSpan(30000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void initView() {
		mapLayout = (FrameLayout) findViewById(R.id.map_frame);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnShowList = (ImageButton) findViewById(R.id.btn_show_list);
		btnShowList.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		mSearch.destroy();
		// Drops any pending MSG_SEARCH_CITY, so getCenterScreenLocation cannot run after mSearch
		// is destroyed.
		mHandler.removeCallbacksAndMessages(null);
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
		case R.id.btn_show_list:
			showList();
			break;
		default:
			break;
		}
	}

	private void showList() {
		startActivity(new Intent(this, ProjectActivity.class));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			addMyLocationIcon(location);
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	public MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient;
	/**
	 * Only the first fix recentres the map; later fixes just move the location icon, so the user's
	 * panning is not undone.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Maps each project marker on the map to its data. addProjectIcon and removeProjectIcon update
	 * both together, so a marker is found here only while it is shown.
	 */
	private HashMap<Marker, IProjectInfo> mProjDatas = new HashMap<Marker, IProjectInfo>();
	private MapMarker mMapMarker;
	private Gson gson = new Gson();
	/**
	 * The marker currently drawn in its selected form; set to null when the map is cleared, so the
	 * dialog's dismiss listener skips a marker that no longer exists.
	 */
	private Marker mCurrentMarker;
	/**
	 * The last fix, passed to ProjectDetailDialog; both stay 0 until the first fix arrives.
	 */
	private double myLatitude, myLongitude;
	/**
	 * The city whose projects are on the map; it is reset to "" after a failed or rejected
	 * request, so the next lookup fetches again even for the same city.
	 */
	private String mCityName = "";

	/**
	 * Pushes the fix to the location layer with accuracy 0 and a fixed direction of 100, recentres
	 * only on the first fix, then schedules a city lookup.
	 */
	private void addMyLocationIcon(BDLocation location) {
		if (location == null || mMapView == null) {
			return;
		}
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(0.0f)
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(100).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		myLatitude = location.getLatitude();
		myLongitude = location.getLongitude();
		mBaiduMap.setMyLocationData(locData);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_mylocation);
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						MyLocationConfiguration.LocationMode.NORMAL, true,
						bitmap));
		if (isFirstLoc) {
			isFirstLoc = false;
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
		}
		// Removing before sending keeps at most one lookup pending, so a burst of events causes a
		// single reverse-geocode request.
		mHandler.removeMessages(MSG_SEARCH_CITY);
		mHandler.sendEmptyMessageDelayed(MSG_SEARCH_CITY, 1500);
	}

	private BaiduMap.OnMarkerClickListener mMapClickListener = new BaiduMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			// Swaps the tapped marker for a new one drawn with the project name, and on dismiss
			// swaps it back for the stage icon; each swap removes the old marker from mProjDatas
			// and registers the new one.
			final IProjectInfo info = mProjDatas.get(marker);
			ProjectDetailDialog dialog = new ProjectDetailDialog(
					MapActivity.this, info, myLatitude, myLongitude);
			dialog.show();
			removeProjectIcon(marker);
			Bitmap bitmap = mMapMarker.getSelectedBitmap(
					R.drawable.icon_proj_location_normal, info.getProjName());
			mCurrentMarker = addProjectIcon(info, bitmap);
			// The descriptor was already built from this bitmap inside addProjectIcon, so it is
			// recycled only afterwards.
			BitmapUtil.recycleImg(bitmap);

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The lookup needs mCurrentMarker to still be in mProjDatas; a city change
					// while the dialog is open clears both, and the null check then skips the
					// swap.
					if (mCurrentMarker != null) {
						IProjectInfo nowInfo = mProjDatas.get(mCurrentMarker);
						removeProjectIcon(mCurrentMarker);
						Bitmap bitmap = mMapMarker.getUnSelectedBitmap(
								R.drawable.icon_proj_location_normal,
								nowInfo.getProjStage());
						addProjectIcon(nowInfo, bitmap);
						BitmapUtil.recycleImg(bitmap);
					}
				}
			});
			return false;
		}
	};

	private void requestProjectItems(String cityName) {
		YiQiZhuangApi.getMapProjectSite(this, cityName, projInfoHandler);
	}

	private void removeProjectIcon(Marker marker) {
		mProjDatas.remove(marker);
		marker.remove();
	}

	/**
	 * Places the icon at the project's latitude and longitude and records the new marker in
	 * mProjDatas, returning it so callers can track the selection.
	 */
	private Marker addProjectIcon(IProjectInfo info, Bitmap bitmap) {
		LatLng point = new LatLng(info.getLat(), info.getLng());
		BitmapDescriptor bitmapNormal = BitmapDescriptorFactory
				.fromBitmap(bitmap);
		OverlayOptions option = new MarkerOptions().position(point).icon(
				bitmapNormal);
		Marker marker = (Marker) mBaiduMap.addOverlay(option);
		mProjDatas.put(marker, info);

		return marker;
	}

	private AsyncHttpResponseHandler projInfoHandler = new TextHttpResponseHandler() {
		@Override
		public void onFailure(String responseBody, Throwable error) {
			super.onFailure(responseBody, error);
			if (waittingDialog != null) {
				waittingDialog.dismiss();
			}
			// Resetting the city lets the next MSG_SEARCH_CITY retry the request for the same
			// city.
			mCityName = "";
			L.d("onFailure:" + error);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			try {
				if (waittingDialog != null) {
					waittingDialog.dismiss();
				}
				L.d("responseBody:" + responseBody);
				JSONObject result = new JSONObject(responseBody);
				// A body with a "message" key, or one that is not valid JSON, is treated as a
				// failure and falls through to reset mCityName below.
				if (!result.has("message")) {
					NearbyProjectInfomations infomations = gson.fromJson(
							responseBody, NearbyProjectInfomations.class);
					if (infomations != null
							&& infomations.getProjectList() != null
							&& infomations.getProjectList().size() != 0) {
						ArrayList<NearbyProjectInfo> items = infomations
								.getProjectList();

						L.d("onSuccess items size:" + items.size());
						MyLocationData myLocationData = mBaiduMap
								.getLocationData();
						double minDistance = Double.MAX_VALUE;
						IProjectInfo nearestLocation = null;
						for (int i = 0; i < items.size(); i++) {
							IProjectInfo info = new ProjectInfo(items.get(i));
							Bitmap bitmap = mMapMarker.getUnSelectedBitmap(
									R.drawable.icon_proj_location_normal,
									info.getProjStage());
							addProjectIcon(info, bitmap);
							BitmapUtil.recycleImg(bitmap);
							// Before the first fix there is no location to rank by.
							if (myLocationData == null) {
								continue;
							}
							// Sum of the absolute latitude and longitude differences, used only to
							// rank projects; with <=, a tie goes to the later item.
							double tempDistance = Math.abs(myLocationData.latitude
									- info.getLat())
									+ Math.abs(myLocationData.longitude - info.getLng());
							if (tempDistance <= minDistance) {
								minDistance = tempDistance;
								nearestLocation = info;
							}
						}

						// The auto-zoom happens at most once, because isFirstRequest is cleared
						// after any response without a message field, even one with an empty list.
						if (nearestLocation != null && isFirstRequest) {
							double distance = DistanceUtil.getDistance(
									new LatLng(myLocationData.latitude,
											myLocationData.longitude),
									new LatLng(nearestLocation.getLat(),
											nearestLocation.getLng()));
							L.d("nearestLocation distance:" + distance);
							if (distance != -1) {
								// pick the closest zoom level whose scale covers the distance
								for (int i = 18; i > 18 - MAP_SCALE_LEVEL.length; i--) {
									if (MAP_SCALE_LEVEL[18 - i] > distance) {
										MapStatusUpdate statusUpdate = MapStatusUpdateFactory
												.zoomTo(i);
										mBaiduMap
												.animateMapStatus(statusUpdate);
										break;
									}
								}
							}
						}
					}
					isFirstRequest = false;
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mCityName = "";
		}
	};

	private static final int MSG_SEARCH_CITY = 88;
	private boolean isFirstRequest = true;
	/**
	 * Debounces city lookups against map movement.
	 */
	private BaiduMap.OnMapStatusChangeListener mapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {
			// A pan or zoom that starts cancels the pending lookup, so the centre is looked up
			// only after the map settles.
			mHandler.removeMessages(MSG_SEARCH_CITY);
		}

		@Override
		public void onMapStatusChange(MapStatus mapStatus) {

		}

		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
			mHandler.removeMessages(MSG_SEARCH_CITY);
			mHandler.sendEmptyMessageDelayed(MSG_SEARCH_CITY, 1500);
		}
	};

	private OnGetGeoCoderResultListener mOnGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
			// Ignores failed lookups and any result that arrives while isActive is false; a
			// non-empty city name has its final character dropped before it is compared and sent.
			if (reverseGeoCodeResult != null
					&& reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
				String tempCityName = reverseGeoCodeResult.getAddressDetail().city;
				if (tempCityName != null && tempCityName.length() > 0 && isActive) {
					tempCityName = tempCityName.substring(0,
							tempCityName.length() -1);
					// Markers are refetched only when the center moves into a different city.
					// Clearing the map also removes every marker, so mProjDatas and the selected
					// marker are cleared with it.
					if (!mCityName.equals(tempCityName)) {
						mCityName = tempCityName;
						mProjDatas.clear();
						mCurrentMarker = null;
						mBaiduMap.clear();
						// Any earlier loading dialog is dismissed first, so only one is ever
						// showing.
						if (waittingDialog != null) {
							waittingDialog.dismiss();
						}
						waittingDialog = DialogHelp
								.createLoadingDialog(MapActivity.this,
										"数据加载中...");
						waittingDialog.show();
						L.d("onGetReverseGeoCodeResult:" + mCityName);
						requestProjectItems(mCityName);
					}
				}
			}
		}
	};

	/**
	 * Runs the delayed MSG_SEARCH_CITY messages from the location and map status listeners on the
	 * main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SEARCH_CITY:
				getCenterScreenLocation();
				break;
			}
		}
	};

	private void getCenterScreenLocation() {
		// Uses the map centre rather than the device position, so panning to another city loads
		// that city's projects.
		LatLng latLng = mBaiduMap.getMapStatus().target;
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}
}
