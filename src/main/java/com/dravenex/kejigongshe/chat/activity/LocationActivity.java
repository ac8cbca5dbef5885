/*
 * Shows a Baidu map in one of two modes chosen by the "show" extra. In view mode it centres on and
 * marks the coordinate passed as "lat"/"lng". In pick mode, getLocation starts a location client;
 * its listener takes the first fix, stores it in mLat/mLng, builds mMapInfo and pops up the
 * address. onClick on the right title button returns mMapInfo to the caller. The map view's
 * lifecycle is forwarded in onPause, onResume and onDestroy, and onDestroy stops the client only
 * when pick mode created one.
 */
package com.dravenex.kejigongshe.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.activity.base.IndexActivity;
import com.dravenex.kejigongshe.entity.MapInfo;

/**
 * 一般百度地图SDK使用流程
 * 1.声明LocationClient类实例并配置定位参数
 * 2.注册监听函数
 * 3.开始定位
 * */
public class LocationActivity extends IndexActivity {

    LocationClient mLocClient = null;

    MapView mMapView = null;
    BaiduMap mBaiduMap = null;
    BitmapDescriptor mCurrentMarker;
    /**
     * Stays null until a fix with a non-empty address arrives; onClick will not finish while it is
     * null.
     */
    private MapInfo mMapInfo = null;
    /**
     * Fallback coordinates used when the intent has no lat/lng extra or passes exactly 0.
     */
    private double mLng = 116.404, mLat = 39.945;
    /**
     * True means view-only mode: no location client is created, so mLocClient stays null.
     */
    boolean mIsShow = false;
    private Overlay mOverlay;
    /**
     * Zoom used for the view-mode marker; the pick-mode fix zooms to 18 instead.
     */
    private int zoomLevel = 17;
    boolean isFirstLoc = true;
    private View mPopView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        setTitleContent(R.drawable.back_icon, R.drawable.title_complete_btn, mActivity.getString(R.string.my_location_prompt));
        // Inflated once and reused as the content of every info window shown by the location
        // listener.
        mPopView = View.inflate(this, R.layout.address_overlay, null);
        double lng = getIntent().getDoubleExtra("lng", mLng);
        double lat = getIntent().getDoubleExtra("lat", mLat);
        // A 0 extra is treated like a missing one, so lng=0 keeps the default 116.404.
        if (lng != 0) {
            mLng = lng;
        }
        if (lat != 0) {
            mLat = lat;
        }
        mIsShow = getIntent().getBooleanExtra("show", false);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        if (mIsShow) {
            mRightBtn.setVisibility(View.GONE);
        } else {
            // 开启定位图层
            mBaiduMap.setMyLocationEnabled(true);
            // Kept in a field so onDestroy can stop the client and switch the my-location layer
            // off again.
            mLocClient = getLocation(this);
        }
        // 定位图标
        mBaiduMap.setMyLocationConfigeration(
                new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        // 地图状态监听
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }
        });
        /**
         * 监听地图加载完毕事件
         */
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The camera move and marker wait until the map has loaded. In pick mode nothing
                // happens here, and the camera moves only when a fix arrives.
                if (mIsShow) {
                    LatLng ll = new LatLng(mLat,mLng);
                    // 改变地图状态
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll,zoomLevel);
                    mBaiduMap.animateMapStatus(u);
                    BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.polymerization);
                    OverlayOptions ooA = new MarkerOptions().position(ll).icon(bdA).zIndex(9);
                    mBaiduMap.addOverlay(ooA);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        if (mLocClient != null) {
            // mLocClient is non-null only in pick mode, so the layer is disabled only when
            // onCreate enabled it.
            mLocClient.stop();
            // 关闭定位图层
            mBaiduMap.setMyLocationEnabled(false);
        }
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rightlayout:
                // Without a resolved address there is nothing to return, so a toast is shown and
                // the screen stays open.
                if (mMapInfo == null) {
                    showToast(mActivity.getString(R.string.choose_location));
                    break;
                }
                Intent intent = new Intent();
                intent.putExtra("mapInfo", mMapInfo);
                // -1 is the value of Activity.RESULT_OK; the caller reads the MapInfo back under
                // the "mapInfo" key.
                setResult(-1, intent);
                finish();
                break;
        }
    }

    /**
     * 1.声明LocationClient类实例并配置定位参数
     * 2.注册监听函数
     * 3.开始定位
     */
    public LocationClient getLocation(final Context context) {
        // 声明LocationClient类实例并配置定位参数
        final LocationClient locationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        option.setCoorType("bd09ll"); //设置返回的定位结果坐标系
        int span = 1000;
        // Asks for a fix every 1000 ms, but the listener stops the client on the first accepted
        // fix, so normally only one result is used.
        option.setScanSpan(span);
        option.setIsNeedAddress(true); //获取详细地址信息
        option.setAddrType("all"); //设置需要地址信息
        locationClient.setLocOption(option);
        // 注册监听函数
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Ignores callbacks delivered after stop(); the first one that passes stops the
                // client, so later fixes change nothing.
                if (locationClient.isStarted()) {
                    mLat = bdLocation.getLatitude();
                    mLng = bdLocation.getLongitude();
                    locationClient.stop(); //退出定位
                    TextView address = (TextView) mPopView.findViewById(R.id.address);
                    TextView prompt = (TextView) mPopView.findViewById(R.id.prompt);
                    prompt.setText("[" + mActivity.getString(R.string.my_location_prompt) + "]");
                    // If the fix has no address string, only mLat/mLng change: no MapInfo is
                    // built, the popup stays hidden and the camera does not move, so the user
                    // cannot confirm yet.
                    if (!TextUtils.isEmpty(bdLocation.getAddrStr())) {
                        address.setText(bdLocation.getAddrStr());
                        String cityName = bdLocation.getCity();
                        mPopView.setVisibility(View.VISIBLE);
                        mPopView.invalidate();
                        // Coordinates are stored as strings built from the bd09ll values requested
                        // in the client options.
                        mMapInfo = new MapInfo(cityName, bdLocation.getAddrStr(), String.valueOf(mLat),
                                String.valueOf(mLng));
                        // 定位后的中心点
                        LatLng ll = new LatLng(mLat, mLng);
                        // 定位信息悬浮框
                        InfoWindow infoWindow = new InfoWindow(mPopView, ll, 0);
                        mBaiduMap.showInfoWindow(infoWindow);
                        // 改变地图状态
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 18);
                        mBaiduMap.animateMapStatus(u);
                    }
                }
            }
        });
        // start() returns right away; results arrive later through the listener registered above.
        locationClient.start(); //开始定位
        return locationClient;
    }
}
