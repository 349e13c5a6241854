/*
 * Shows a target place, passed in through intent extras, on an AMap view, and offers sharing and
 * navigation through an installed map app. The map uses this activity as its LocationSource:
 * activate starts an AMapLocationClient, and onLocationChanged forwards each good fix to the map
 * and stores the device position. The first good fix also drops a pin on the target and centres
 * the camera on it at zoom 17. The navigation sheet passes the stored device position and the
 * target coordinates to the external app. Lifecycle calls are forwarded to the MapView, and
 * onPause also stops location updates.
 */
package com.mivara.homemerchant.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.data.AMapLocationBean;
import com.mivara.homemerchant.data.SelectContactData;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.MapNavigator;
import com.mivara.homemerchant.util.TextStyleUtils;
import com.mivara.homemerchant.widget.ActionSheet;
import com.mivara.homemerchant.widget.MessageToast;

public class LocationInfoActivity extends BaseActivity implements LocationSource, AMapLocationListener, View.OnClickListener {
    /**
     * Built from the location extra in initViews; it is used both for the pin and for the first
     * camera move.
     */
    private LatLng targetLatLng;
    private TextView locationText, detailLocationText, navigationButton, titleView;
    private ActionSheet actionSheet;
    private ImageButton backButton, moreButton;

    private AMap aMap;
    private MapView mapView;
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private AMapLocationBean locationBean;
    private String location, locationTitle, locationDetail;
    private String thumbUrl;
    private UiSettings uiSettings;
    /**
     * Parts of the location extra. Everywhere in this class, index 0 is read as longitude and
     * index 1 as latitude.
     */
    private String[] coordinates;
    private Marker marker = null;
    /**
     * Stays true until the first successful fix and is never set back, so the pin is added and the
     * camera moved to the target only once per activity instance.
     */
    private boolean firstLocation = true;
    /**
     * Device position from the latest successful fix, passed to the navigation app as the start
     * point. Both values are 0.0 until a fix arrives.
     */
    private double longitude;
    private double latitude;

    /**
     * Adds the purple pin centred on its (0.5, 0.5) anchor. It is first placed at the screen point
     * of the current camera centre and then moved to targetLatLng, so its final position is the
     * target rather than the camera centre.
     */
    private void addCenterMarker() {
        LatLng midLatlng = aMap.getCameraPosition().target;
        // 转换成屏幕像素
        Point mPoint = aMap.getProjection().toScreenLocation(midLatlng);
        this.marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(
                BitmapDescriptorFactory.fromResource(R.drawable.icon_purple_pin_bg)));
        marker.setPositionByPixels(mPoint.x, mPoint.y);
        marker.setPosition(targetLatLng);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_info);
        mapView = (MapView) findViewById(R.id.map);
        // MapView needs onCreate with the saved state before getMap is called in initViews. The
        // lifecycle overrides below forward to it in the same way.
        mapView.onCreate(savedInstanceState);

        initViews();
    }

    private void initViews() {
        thumbUrl = getIntent().getStringExtra("thumUrl");
        location = getIntent().getStringExtra("location");

        locationTitle = getIntent().getStringExtra("location_title");
        locationDetail = getIntent().getStringExtra("location_detail");

        // setUpMap runs only when the map is first obtained. It registers this activity as the
        // location source, which is how activate is later called.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        titleView = (TextView) findViewById(R.id.title);
        moreButton = (ImageButton) findViewById(R.id.more);
        backButton = (ImageButton) findViewById(R.id.back);
        titleView.setText("位置信息");


        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setImageResource(R.drawable.ic_share);

        locationText = (TextView) findViewById(R.id.tv_location);
        detailLocationText = (TextView) findViewById(R.id.tv_detail_location);
        navigationButton = (TextView) findViewById(R.id.sbtn_navigation);
        locationText.setText(locationTitle);
        detailLocationText.setText(locationDetail);
        // The location extra must hold two comma-separated numbers in longitude,latitude order;
        // for example 116.40,39.90 gives LatLng(39.90, 116.40). Double.valueOf throws
        // NumberFormatException for a non-numeric part, and reading index 1 fails if fewer than
        // two parts come back.
        coordinates = AppUtil.splitComma(location);
        targetLatLng = new LatLng(Double.valueOf(coordinates[1]), Double.valueOf(coordinates[0]));
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {

            @Override
            public void onMapLoaded() {
            }
        });

        TextStyleUtils.applyAltFont(new TextView[]{titleView});

        // set listener
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        navigationButton.setOnClickListener(this);
    }

    /**
     * Sets the custom my-location icon and an initial zoom of 17, then makes this activity the
     * location source. setMyLocationEnabled(true) is what lets the map call activate. The last
     * value applied to the my-location button is false, zoom controls are on and the scale bar is
     * off.
     */
    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));

        aMap.setLocationSource(this);

        aMap.getUiSettings().setMyLocationButtonEnabled(true);

        aMap.setMyLocationEnabled(true);

        uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setScaleControlsEnabled(false);

    }


    /**
     * 定位回调函数
     * <pre>
     * errorCode：0-定位成功；
     * errorCode：非0-定位失败;
     * </pre>
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are ignored once deactivate has cleared the listener, and null locations are
        // dropped.
        if (locationChangedListener != null && amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                // display to show translated location
                locationChangedListener.onLocationChanged(amapLocation);
                // Stored on every good fix, so navigation always starts from the most recent
                // position.
                longitude = amapLocation.getLongitude();
                latitude = amapLocation.getLatitude();
                // The camera moves to the target, not the device, with zoom 17, tilt 0 and bearing
                // 0. Later fixes move only the device dot and never recentre the map.
                if (firstLocation) {
                    addCenterMarker();
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                            targetLatLng, 17, 0, 0)));
                    firstLocation = false;
                }
            } else {
                // A failure is only logged with its code and message; the previous device
                // position, or 0.0, stays in place.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": "
                        + amapLocation.getErrorInfo();
                Log.e("LocationInfoActivity", errText);

            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Keeps the map's listener for onLocationChanged and creates a client only when none
        // exists, so repeated activate calls never start a second client. The listener and
        // high-accuracy option are set before startLocation, so the first fix already uses them.
        locationChangedListener = listener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clears the listener first so a late fix is ignored, then stops, destroys and nulls the
        // client so the next activate builds a new one.
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more:
                // Opens ContactListActivity with select_type 1 and a SelectContactData built from
                // the detail text and thumbnail URL, sliding in from the right.
                SelectContactData data = new SelectContactData(locationDetail, null, null, null, 3, thumbUrl);
                Intent intent = new Intent(this, ContactListActivity.class);
                intent.putExtra("select_type", "1");
                intent.putExtra("select_data", data);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            case R.id.sbtn_navigation:
                // The sheet is created once and reused, but its listener is replaced on every tap.
                // Each choice checks that its app's package is installed, shows a short toast,
                // launches navigation and then dismisses the sheet whether or not the app was
                // found.
                if (actionSheet == null) {
                    actionSheet = new ActionSheet(this, "2");
                }
                actionSheet.setChoiceDialogListener(new ActionSheet.ChoiceDialogListener() {
                    @Override
                    public void onFirstChoice() {
                        // 百度地图
                        if (MapNavigator.isAppInstalled(LocationInfoActivity.this, "com.baidu.BaiduMap")) {
                            new MessageToast(LocationInfoActivity.this, "即将打开百度地图", Toast.LENGTH_SHORT);
                            // Arguments are the start latitude and longitude from the last fix,
                            // followed by the target latitude coordinates[1] and longitude
                            // coordinates[0]. The second choice differs only in the package it
                            // checks, the app key string and the passing of 0 instead of 1.
                            MapNavigator.launchNavigation(LocationInfoActivity.this, "DemoApp", "baidumap",
                                    latitude, longitude, coordinates[1], coordinates[0],
                                    "1", "2", locationDetail);
                        } else {
                            new MessageToast(LocationInfoActivity.this, "请安装第三方百度地图", Toast.LENGTH_SHORT);
                        }
                        actionSheet.dismiss();
                    }

                    @Override
                    public void onSecondChoice() {
                        // 高德地图
                        if (MapNavigator.isAppInstalled(LocationInfoActivity.this, "com.autonavi.minimap")) {
                            new MessageToast(LocationInfoActivity.this, "即将打开高德地图", Toast.LENGTH_SHORT);
                            MapNavigator.launchNavigation(LocationInfoActivity.this, "DemoApp", "gaodemap",
                                    latitude, longitude, coordinates[1], coordinates[0],
                                    "0", "2", locationDetail);
                        } else {
                            new MessageToast(LocationInfoActivity.this, "请安装第三方高德地图", Toast.LENGTH_SHORT);
                        }
                        actionSheet.dismiss();
                    }
                });
                actionSheet.show();
                break;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Location updates stop whenever the screen pauses; onResume does not call activate
        // itself.
        deactivate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView keeps its own state in the bundle, which is restored through the
        // mapView.onCreate call in onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

}
