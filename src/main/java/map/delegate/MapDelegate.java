/*
 * Covers the full map surface: view and lifecycle hooks, camera moves and queries, overlay
 * creation and removal, listener registration, and display toggles. Some members declare
 * RemoteException and some do not, so only the former force a catch at the call site. Each overlay
 * adder takes an options object and returns its own result type. Overlays are removed either
 * through the object itself or by a string id.
 */
package map.delegate;

import android.location.Location;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.GroundOverlayOptions;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolygonOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.maps2d.model.TextOptions;
import com.amap.api.maps2d.model.TileOverlayOptions;
import com.amap.api.maps2d.model.o;

import java.util.List;

/**
 * 地图功能代理
 */
public interface MapDelegate {

    /**
     * Width, rotation and per-pixel scale do not declare RemoteException, so they can be read from
     * code that cannot handle that checked exception.
     */
    int getMapWidth();

    float getRotateAngle();

    float getScalePerPixel();

    void setLogoPosition(int gravity);

    void setScaleControlsEnabled(boolean isEnabled);

    View getView() throws RemoteException;

    LatLngBounds getMapBounds();

    int getMapMode();

    void setCameraAngle(float angle) throws RemoteException;

    o addTileOverlay(TileOverlayOptions tileOverlay) throws RemoteException;

    void hideInfoWindow();

    boolean isMyLocationEnabled() throws RemoteException;

    void setMyLocationEnabled(boolean enabled) throws RemoteException;

    void setInfoWindowAdapter(com.amap.api.maps2d.a_2.i adapter);

    /**
     * destroy, recycleResources and clear are separate members, and the interface fixes no order
     * among them.
     */
    void destroy();

    Handler getHandler();

    Location getMyLocation() throws RemoteException;

    /**
     * onResume declares RemoteException but onPause does not, so only the resume call site must
     * handle it.
     */
    void onResume() throws RemoteException;

    /**
     * Each listener setter takes one listener, and no getter for any listener is declared here.
     */
    void setOnCameraChangeListener(com.amap.api.maps2d.a_2.c_2 listener) throws RemoteException;

    void setOnPOIClickListener(com.amap.api.maps2d.a_2.j listener) throws RemoteException;

    /**
     * setTrafficEnabled does not declare RemoteException, but isTrafficEnabled does.
     */
    void setTrafficEnabled(boolean traffic);

    void stopAnimation();

    void setOnMapLongClickListener(com.amap.api.maps2d.a_2.m listener) throws RemoteException;

    CameraPosition getCameraPosition() throws RemoteException;

    void startAnimation() throws RemoteException;

    void setOnMarkerDragListener(com.amap.api.maps2d.a_2.k listener) throws RemoteException;

    void setOnMapLoadedListener(com.amap.api.maps2d.a_2.h_2 listener) throws RemoteException;

    void setAllGesturesEnabled(boolean gestureEnabled);

    int getMapType() throws RemoteException;

    /**
     * Takes com.amap.api.maps2d.a_2.d_2, the same type that getSelectedMarker returns.
     */
    void setOnMarkerClickListener(com.amap.api.maps2d.a_2.d_2 listener) throws RemoteException;

    void setOnPolygonClickListener(com.amap.api.maps2d.a_2.g_2 listener) throws RemoteException;

    void setIndoorEnabled(boolean enabled) throws RemoteException;

    void setLogoEnabled(boolean isEnabled) throws RemoteException;

    void setOnInfoWindowListener(com.amap.api.maps2d.a_2.e_2 listener) throws RemoteException;

    /**
     * Takes com.amap.api.maps2d.e_2, the same type removeMarker takes and that moveCamera and
     * animateCamera take as their first parameter.
     */
    void showInfoWindow(com.amap.api.maps2d.e_2 marker) throws RemoteException;

    /**
     * Returns a boolean, unlike removeOverlay, which takes the overlay object and returns nothing.
     */
    boolean removeOverlayById(String id) throws RemoteException;

    void removeMarker(com.amap.api.maps2d.e_2 marker) throws RemoteException;

    com.amap.api.maps2d.model.m addText(TextOptions options) throws RemoteException;

    void setOnCircleClickListener(com.amap.api.maps2d.a_2.b_2 listener) throws RemoteException;

    com.amap.api.maps2d.k getProjection() throws RemoteException;

    /**
     * getMinZoomLevel returns int while getZoomLevel and getMaxZoomLevel return float, so a
     * comparison with the minimum widens it to float; for example, a minimum of 3 is compared as
     * 3.0f.
     */
    float getZoomLevel();

    /**
     * applyMapStyle reports a boolean, while setCustomStyleId returns nothing and may throw
     * instead.
     */
    boolean applyMapStyle(String styleId);

    void onPause();

    /**
     * moveCamera takes no duration, whereas animateCamera adds a long duration; both accept a
     * callback of type a_3.
     */
    void moveCamera(com.amap.api.maps2d.e_2 updateFactoryDelegate, com.amap.api.maps2d.a_2.a_3 callback) throws RemoteException;

    List<com.amap.api.maps2d.model.d_2> getMapScreenMarkers() throws RemoteException;

    /**
     * Unlike the other listener setters, this one takes a type from com.amap.api.maps2d rather
     * than from its a_2 subpackage.
     */
    void setOnPolylineClickListener(com.amap.api.maps2d.h_2 listener) throws RemoteException;

    com.amap.api.maps2d.m getUiSettings() throws RemoteException;

    int getMinZoomLevel();

    void setMyLocationStyle(MyLocationStyle myLocationStyle) throws RemoteException;

    void setMapType(int mapType);

    void setMapTextZIndex(int zIndex) throws RemoteException;

    /**
     * Returns a_2.d_2, which is a different type from the model.d_2 returned by addMarker and
     * getMapScreenMarkers, despite the shared simple name.
     */
    com.amap.api.maps2d.a_2.d_2 getSelectedMarker() throws RemoteException;

    void setCustomStyleId(String styleId) throws RemoteException;

    void recycleResources();

    com.amap.api.maps2d.model.d_2 addMarker(MarkerOptions options) throws RemoteException;

    void setOnUiSettingsChangeListener(com.amap.api.maps2d.a_2.l listener) throws RemoteException;

    com.amap.api.maps2d.model.j addPolyline(PolylineOptions options) throws RemoteException;

    boolean isTrafficEnabled() throws RemoteException;

    void removeOverlay(com.amap.api.maps2d.a_2.f_2 overlay) throws RemoteException;

    /**
     * setMyLocation does not declare RemoteException, while getMyLocation does.
     */
    void setMyLocation(Location location);

    com.amap.api.maps2d.model.i addPolygon(PolygonOptions options) throws RemoteException;

    float getMaxZoomLevel();

    com.amap.api.maps2d.model.b_2 addCircle(CircleOptions options) throws RemoteException;

    com.amap.api.maps2d.model.c_2 addGroundOverlay(GroundOverlayOptions options) throws RemoteException;

    void clear() throws RemoteException;

    void animateCamera(com.amap.api.maps2d.e_2 update, long duration, com.amap.api.maps2d.a_2.a_3 callback) throws RemoteException;

    void setBuildingsEnabled(boolean isEnabled);
}
