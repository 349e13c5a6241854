/*
 * Lets the user pick a location to share: a map locates the device and pins the screen centre, and
 * a paged list shows places near a search centre, fetched from the AMap REST place/around
 * endpoint. That centre, currentLocation, is a "longitude,latitude" string set after each user
 * drag of the map, from a place chosen in LocationSearchActivity, or from the last fix when the
 * location button is pressed, and each of those paths calls resetSearch. searchOnMove suppresses
 * the camera-driven search once after a programmatic move, and locatedOnce holds such searches
 * back until the first fix. Send returns the selected place to the caller as a chat link with
 * result code 48.
 */
package com.mivara.homemerchant.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.Marker;
import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.adapter.LocationSearchAdapter;
import com.mivara.homemerchant.data.AMapLocationBean;
import com.mivara.homemerchant.util.AppUtil;
import com.mivara.homemerchant.util.TrendActions;
import com.mivara.homemerchant.widget.MessageToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;

import java.io.Serializable;
import java.util.List;
import lib.net.http.request.RequestParams;

/**
 * 位置分享地图界面
 */
public class MapActivity extends BaseActivity implements com.amap.api.location.AMapLocationListener,
        LocationSource, View.OnClickListener {
    private MapView mapView = null;
    private UiSettings uiSettings;
    private com.amap.api.location.AMapLocationClient locationClient;
    private LocationSource.OnLocationChangedListener locationSource;
    private AMapLocationClientOption clientOption;
    private Marker centerMarker = null;
    private TextView titleView;
    private ImageButton backButton;
    private TextView sendView;

    private LinearLayoutManager layoutManager;
    private PullToRefreshRecycleView recyclerView;
    private LocationSearchAdapter adapter;
    private View searchView;
    private Button locationButton;

    /**
     * One-based page of nearby results; resetSearch sets it to 1 and each pull-up adds one.
     */
    private int pageNumber = 1;
    /**
     * Sent as the keywords parameter of every search; nothing in this class changes it from empty.
     */
    private String keywords = "";
    /**
     * Search centre built by formatLatLng, longitude first.
     */
    private String currentLocation;
    private boolean searchOnMove = true;//地图移动结束后是否重新搜索
    private boolean addCurrentLocation = true;//是否把当前定位点加入结果首位
    /**
     * Set by the first successful fix; gates creation of the centre marker and the camera-driven
     * searches.
     */
    private boolean locatedOnce;
    private boolean refreshing = false;//是否正在上拉刷新

    /**
     * Together with hideBarFlag, makes each slide of the map layout run once per change of scroll
     * position: showBarFlag permits the upward slide, hideBarFlag the restore.
     */
    private boolean showBarFlag = true;
    private boolean hideBarFlag = true;
    private com.amap.api.maps2d.AMap aMap;
    private RelativeLayout mapContainer;
    private RelativeLayout mapLayout;
    private LinearLayout loadingView;
    private LinearLayout errorView;
    private Button reloadButton;
    /**
     * Counts failed fixes; reaching 4 stops the client. It is reset only after that stop, not by a
     * successful fix.
     */
    private int failCount;
    /**
     * Set to the fix's city code.
     */
    private String currentAddress;
    /**
     * Place entry built from the latest fix; prepended to the first page of results while
     * addCurrentLocation is set.
     */
    private AMapLocationBean currentBean;
    private double currentLng;
    private double currentLat;
    private MyLocationStyle locationStyle;

    /**
     * 由经度和纬度生成"经度,纬度"字符串
     */
    private String formatLatLng(double longitude, double latitude) {
        // Longitude comes first: formatLatLng(116.4, 39.9) gives "116.4,39.9".
        return longitude + "," + latitude;
    }

    /**
     * Fetches the map from mapView and configures location only on the first call; it must run
     * after mapView.onCreate.
     */
    private void ensureMap() {
        if (this.aMap == null) {
            this.aMap = this.mapView.getMap();
            setupLocation();
        }
    }

    /**
     * 地图中心点处添加一个大头针,当用户拖动地图时对应当前用户选的地址
     */
    private void addCenterMarker() {
        // Called only on the first successful fix. Until then centerMarker is null, and
        // moveCameraTo skips it.
        LatLng mapCenter = this.aMap.getCameraPosition().target;
        // Screen pixel of the current camera target; the marker is anchored at its own centre and
        // placed by pixels, so it marks that screen point rather than a fixed coordinate.
        Point point = this.aMap.getProjection().toScreenLocation(mapCenter);
        this.centerMarker = this.aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f).icon(
                        com.amap.api.maps2d.model.BitmapDescriptorFactory.fromResource(R.drawable.icon_purple_pin_bg)));
        this.centerMarker.setPositionByPixels(point.x, point.y);
    }

    /**
     * 重置搜索为第1页
     */
    private void resetSearch() {
        //loading
        this.loadingView.setVisibility(View.VISIBLE);
        this.errorView.setVisibility(View.GONE);
        // Selection returns to the first row, the one search and send use; refreshing is left as
        // it is.
        this.adapter.selectedPosition = 0;
        this.pageNumber = 1;
        searchNearby();
    }

    /**
     * 周边搜索
     */
    private void searchNearby() {
        RequestParams params = new RequestParams();
        String url = "https://restapi.amap.com/v3/place/around";
        params.add("key", App.mapKey);
        params.add("location", this.currentLocation);
        params.add("keywords", this.keywords);
        params.add("city", "");
        params.add("sortrule", "distance");
        params.add("output", "json");
        // offset is the page size: with 10 per page, pageNumber 3 requests places 21 to 30, sorted
        // by distance from currentLocation.
        params.add("offset", "10");
        params.add("page", String.valueOf(this.pageNumber));
        params.add("extensions", "all");
        params.add("types", "");

        TrendActions.fetchLocations(this, new TrendActions.ActionCallback(){
                    // Acts as the failure path for this request: it ends any pull-up spinner and
                    // swaps the loading view for the error view.
                    public void onPrepare() {
                        //加载失败
                        MapActivity.this.recyclerView.onRefreshComplete();
                        MapActivity.this.loadingView.setVisibility(View.GONE);
                        MapActivity.this.errorView.setVisibility(View.VISIBLE);
                    }

                    public void onSuccess(Object paramObject) {

                        //数据加载完成
                        MapActivity.this.loadingView.setVisibility(View.GONE);
                        if (paramObject != null) {
                            // Page 1 replaces the whole list; later pages add to it.
                            if (MapActivity.this.pageNumber == 1) {//若为首次加载
                                MapActivity.this.adapter.clearItems();
                                MapActivity.this.adapter.getItems().clear();
                            }
                            List<AMapLocationBean> result = (List) paramObject;
                            // The flag is cleared right after this check even when currentBean is
                            // still null, so the current-position entry is inserted at most once
                            // after it is set.
                            if (MapActivity.this.addCurrentLocation && MapActivity.this.currentBean != null)// 当前位置搜索
                                result.add(0, MapActivity.this.currentBean);

                            MapActivity.this.addCurrentLocation = false;
                            // A pull-up page with no places ends paging with a load-all toast;
                            // pageNumber has already been advanced for it.
                            if (MapActivity.this.refreshing) {//上拉刷新加载
                                if (result.size() > 0)
                                    MapActivity.this.adapter.appendItems(result);
                                else
                                    //全部加载完毕
                                    new MessageToast(MapActivity.this, MapActivity.this.getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);

                                MapActivity.this.recyclerView.onRefreshComplete();
                                MapActivity.this.refreshing = false;
                            } else {
                                // Non-pull loads go through addAllItems; for page 1 the list was
                                // just cleared, so this shows the fresh results.
                                MapActivity.this.adapter.addAllItems(result);
                            }
                        }
                    }

                    public void onFinish() {
                    }
                }, params, url);
    }

    /**
     * 纵向平移地图布局
     * @param offsetY 平移的目标偏移高度
     */
    private void slideBottomBar(int offsetY) {
        // Animates the map layout's vertical translation to offsetY over 300 ms: 0 restores it, a
        // negative value lifts it.
        ObjectAnimator.ofFloat(this.mapLayout, "translationY",
                new float[] { offsetY }).setDuration(300L).start();
    }

    /**
     * Runs once from ensureMap. Registering this activity as the location source and enabling the
     * location layer leads the map to call activate(), which starts the client.
     */
    private void setupLocation() {
        this.locationStyle = new MyLocationStyle();
        this.locationStyle.myLocationIcon(com.amap.api.maps2d.model.BitmapDescriptorFactory.fromResource(R.drawable.icon_location));
        this.aMap.setMyLocationStyle(this.locationStyle);
        this.aMap.moveCamera(CameraUpdateFactory.zoomTo(17f));//缩放级别17
        this.aMap.setLocationSource(this);
        this.aMap.setMyLocationEnabled(true);  //显示定位层并可触发定位
        this.uiSettings = this.aMap.getUiSettings();
        this.uiSettings.setMyLocationButtonEnabled(false); //定位按钮
        this.uiSettings.setZoomControlsEnabled(true); //缩放控件显示
        this.uiSettings.setScaleControlsEnabled(false); //控制比例尺控件是否显示
        this.uiSettings.setZoomPosition(0); //缩放按钮的位置
    }

    /**
     * 定位回调：更新定位点，并记录currentLng,currentLat,currentAddress
     */
    public void onLocationChanged(AMapLocation location) {
        // Fixes that arrive after deactivate(), when the listener is null, are dropped, as are
        // null locations.
        if ((this.locationSource != null) && (location != null)) {
            if (location.getErrorCode() == 0) {//可在其中解析amapLocation获取相应内容。
                this.locationSource.onLocationChanged(location);
                this.currentLng = location.getLongitude();
                this.currentLat = location.getLatitude();
                this.currentAddress = location.getCityCode();
                // Snapshot of the fix as a list entry; its location field uses the same
                // "longitude,latitude" format as currentLocation.
                this.currentBean = new AMapLocationBean(null, location.getPoiName(), location.getAoiName(), formatLatLng(currentLng, currentLat), location.getProvince(), location.getCityCode(), location.getCity(), location.getDistrict(), location.getAddress(),
                        String.valueOf(currentLng), String.valueOf(currentLat));

                // The centre marker is created only on the first fix, so later fixes never add a
                // second pin.
                if (!this.locatedOnce)
                    addCenterMarker();
                this.locatedOnce = true;
            } else {//显示定位错误
                this.failCount += 1;
                // Failures need not be consecutive: fail, succeed, fail, fail, fail brings the
                // count to 4 and stops the client.
                if (this.failCount >= 4) {//多次尝试失败则终止定位服务
                    this.locationClient.stopLocation();
                    // Only the stopping failure shows a toast, chosen by that failure's error
                    // code; code 16 and any other code share the same text.
                    switch (location.getErrorCode()) {
                        // 根据错误码提示错误类型
                        case 13:
                            Toast.makeText(this, "没有网络且当前GPS不可用", Toast.LENGTH_SHORT).show();
                           break;
                        case 14:
                            Toast.makeText(this, "当前 GPS 状态差", Toast.LENGTH_SHORT).show();
                            break;
                        case 15:
                            Toast.makeText(this, "定位结果被模拟导致定位失败", Toast.LENGTH_SHORT).show();
                            break;
                        case 16:
                            Toast.makeText(this, "搜索无结果", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(this, "搜索无结果", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    this.failCount = 0;
                    Log.e("AmapErr", "定位失败," + location.getErrorCode() + ": " + location.getErrorInfo());
                }
            }
        }
    }

    /**
     * 根据点击项跳转至指定地址,跳转后会触发camera移动的回调
     */
    public void moveCameraTo(String latitude, String longitude) {
        // Takes latitude first; callers pass getLatitude() or currentLat as the first argument.
        this.aMap.stopAnimation();//先取消当前定位点事件
        // Makes the next onCameraChangeFinish skip its search and re-arm the flag; callers run
        // resetSearch themselves, so the list is fetched once per move.
        this.searchOnMove = false;
        // Double.valueOf throws on a string that is not a number.
        LatLng searchLocation = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));

        LatLng mapCenter = this.aMap.getCameraPosition().target;
        Point point = this.aMap.getProjection().toScreenLocation(mapCenter);

        // Moves to the target at zoom 17 with no tilt or rotation over 50 ms.
        this.aMap.animateCamera( CameraUpdateFactory.newCameraPosition(new CameraPosition(searchLocation, 17f, 0, 0)), 50L, null);
        // Re-pins the marker to the screen point measured before the animation, keeping it at the
        // same pixel position.
        if (centerMarker != null)
            centerMarker.setPositionByPixels(point.x, point.y);
    }

    /**
     * 激活定位
     */
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Receives the map's listener that draws the location dot; onLocationChanged forwards
        // successful fixes to it.
        this.locationSource = listener;
        // The client is built once and kept until deactivate(); later calls only swap the listener.
        if (this.locationClient == null) {
            this.locationClient = new com.amap.api.location.AMapLocationClient(this);
            this.clientOption = new AMapLocationClientOption();
            this.locationClient.setLocationListener(this);
            // High-accuracy mode is the only option set; other client settings stay at their
            // defaults.
            this.clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            this.locationClient.setLocationOption(this.clientOption);
            this.locationClient.startLocation();// 开始定位
        }
    }

    /**
     * 停止定位
     */
    public void deactivate() {
        // With the listener cleared, onLocationChanged ignores any fix still delivered.
        this.locationSource = null;
        // The client is destroyed and dropped, so a later activate() builds a fresh one.
        if (this.locationClient != null) {
            this.locationClient.stopLocation();
            this.locationClient.onDestroy();
        }
        this.locationClient = null;
    }

    /**
     * 搜索结果返回后,移动镜头
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the result code, not the request code; a result of 1 is expected to carry the
        // chosen place under amap_data.
        if (resultCode == 1) {//从定位搜索panel中返回
            AMapLocationBean aMapLocation = (AMapLocationBean) data.getSerializableExtra("amap_data");
            // The picked place becomes the search centre before the camera moves, because
            // moveCameraTo suppresses the camera-driven search.
            this.currentLocation = aMapLocation.getLocation();
            moveCameraTo(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            resetSearch();
        }
    }

    /**
     * 监听按钮点击
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: //返回
                finish();
                break;
            case R.id.rl_search: //进入搜索界面
                if (this.adapter.selectedPosition >= this.adapter.getItems().size())
                    break;
                Intent intent = new Intent(this, LocationSearchActivity.class);
                // Passes the selected item; with an empty list the tap does nothing.
                intent.putExtra("amap_data", (Serializable) this.adapter.getItems().get(this.adapter.selectedPosition));
                // Request code 1; the chosen place comes back to onActivityResult with result code
                // 1.
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_location: //按下当前位置按钮
                // Makes the first page of the coming search start with the device's own position.
                this.addCurrentLocation = true;
                // Uses the last fix; before any fix both coordinates are still 0.
                moveCameraTo(String.valueOf(this.currentLat), String.valueOf(this.currentLng));
                this.currentLocation = formatLatLng(this.currentLng, this.currentLat);
                resetSearch();
                break;
            case R.id.send:
                // Same bounds guard as for search: nothing is sent when the selection lies past
                // the end of the list.
                if (this.adapter.selectedPosition >= this.adapter.getItems().size())
                    break;
                AMapLocationBean bean = this.adapter.getItems().get(this.adapter.selectedPosition);
                Intent intent1 = new Intent(this, ChatMessageActivity.class);
                intent1.putExtra("amap_location",
                        AppUtil.buildChatLinkFull(bean.getLocation(), bean.getName() + "," + bean.getDetailAddress(), null, 3, false));
                // Returned to the caller with result code 48; the link travels under the
                // amap_location extra.
                setResult(48, intent1);
                finish();
                break;
        }
    }

    /**
     * 首次创建时加载地图, 并设置地图容器高度
     */
    protected void onCreate(final Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_map);

        this.mapView = (MapView) findViewById(R.id.map);
        this.titleView = (TextView) findViewById(R.id.title);
        this.sendView = (TextView) findViewById(R.id.send);
        this.backButton = (ImageButton) findViewById(R.id.back);
        this.locationButton = (Button) findViewById(R.id.btn_location);
        this.mapContainer = (RelativeLayout) findViewById(R.id.rl_map);
        this.mapLayout = (RelativeLayout) findViewById(R.id.rl_map_rly);
        this.loadingView = (LinearLayout) findViewById(R.id.load);
        this.errorView = (LinearLayout) findViewById(R.id.error);
        this.reloadButton = (Button) findViewById(R.id.error_reload);
        this.recyclerView = ((PullToRefreshRecycleView) findViewById(R.id.rlv));
        this.searchView = findViewById(R.id.rl_search);

        // 地图容器高度为（屏幕高度 - 100dp）的一半
        final int mapContainerHeight = (App.screenHeight - AppUtil.dpToPx(this, 100.0F)) / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mapContainerHeight);
        this.mapContainer.setLayoutParams(params);
        RelativeLayout.LayoutParams localLayoutParams2 = (RelativeLayout.LayoutParams) this.mapLayout
                .getLayoutParams();
        // Lowers the bottom margin by a third of the container height, 270 px in that example; the
        // scroll listener later lifts the layout by the same amount.
        localLayoutParams2.bottomMargin -= mapContainerHeight / 3;
        this.mapLayout.setLayoutParams(localLayoutParams2);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        this.recyclerView.setHasFixedSize(true);
        this.adapter = new LocationSearchAdapter(this, 0);
        this.recyclerView.setAdapter(this.adapter);
        this.titleView.setVisibility(View.VISIBLE);
        this.sendView.setVisibility(View.VISIBLE);
        this.backButton.setVisibility(View.VISIBLE);
        this.titleView.setText("选择位置");
        this.backButton.setOnClickListener(this);
        this.sendView.setOnClickListener(this);
        this.searchView.setOnClickListener(this);
        this.locationButton.setOnClickListener(this);

        //地图生命周期：onCreate
        mapView.onCreate(paramBundle);
        // Creates aMap here, so the listener registration below always has a map to attach to.
        ensureMap();

        this.aMap.setOnCameraChangeListener(new com.amap.api.maps2d.AMap.OnCameraChangeListener() {
            public void onCameraChange(CameraPosition position) {
            }

            //地图移动结束后以新的中心点重新搜索
            public void onCameraChangeFinish(final CameraPosition cameraPosition) {
                // Searches only after a user drag: programmatic moves clear searchOnMove first,
                // and no search runs before the first fix.
                if (MapActivity.this.searchOnMove && MapActivity.this.locatedOnce) {
                    LatLng center = cameraPosition.target;
                    MapActivity.this.currentLocation = MapActivity.this.formatLatLng(center.longitude, center.latitude);
                    MapActivity.this.resetSearch();
                }
                // Re-armed on every finish, so a suppression lasts for exactly one camera move.
                MapActivity.this.searchOnMove = true;
            }
        });

        //注册两个回调：1，上拉加载 2，列表滚动事件：滚回顶端则还原地图布局，滚离顶端则上移地图布局
        this.recyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        this.recyclerView.getLoadingLayoutProxy().setTextTypeface(App.fontFallback);
        this.recyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> paramPullToRefreshBase) {
                //上拉加载下一页
                MapActivity.this.pageNumber += 1;
                // refreshing routes the next successful result into appendItems and makes it end
                // the spinner.
                MapActivity.this.refreshing = true;
                MapActivity.this.searchNearby();
            }
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> paramPullToRefreshBase) {

            }
        });
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is the idle state; once scrolling stops with the first row fully
                // visible, the map layout slides back to 0.
                if ((newState == 0) && (MapActivity.this.layoutManager.findFirstCompletelyVisibleItemPosition() == 0)) {
                    if (MapActivity.this.hideBarFlag) {//允许显示
                        MapActivity.this.slideBottomBar(0);
                        MapActivity.this.showBarFlag = true;
                    }
                    MapActivity.this.hideBarFlag = false;
                } else if (MapActivity.this.layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                    if (MapActivity.this.showBarFlag) {
                        MapActivity.this.slideBottomBar(-mapContainerHeight / 3);
                        MapActivity.this.hideBarFlag = true;
                    }
                    MapActivity.this.showBarFlag = false;
                }
            }

            public void onScrolled(RecyclerView recyclerView, int paramInt1, int paramInt2) {
                super.onScrolled(recyclerView, paramInt1, paramInt2);
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
        this.mapView.onDestroy();
        // Also destroys the location client if it is still held; deactivate() leaves it null.
        if (this.locationClient != null)
            this.locationClient.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        this.mapView.onPause();
    }

    protected void onResume() {
        super.onResume();
        this.mapView.onResume();
    }


    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets mapView store its own state in the bundle that onCreate later passes to
        // mapView.onCreate.
        this.mapView.onSaveInstanceState(outState);
    }
}
