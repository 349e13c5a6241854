// Stand-in for the map SDK's AMap controller (com.amap.api:map2d): keeps the camera, the markers and the own
// position that a LocationSource reports, and tells the camera listener of each move; draws nothing.
package com.amap.api.maps2d;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    // The SDK opens on Beijing at zoom 10.
    private CameraPosition camera = new CameraPosition(new LatLng(39.91669, 116.397163), 10f, 0, 0);
    private OnCameraChangeListener cameraListener;
    private OnMapLoadedListener loadedListener;
    private Runnable animation;
    private CancelableCallback animationCallback;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle;
    private Location myLocation;
    // The own-position layer: as in the SDK's default locate mode, the first position brings the camera there.
    private final LocationSource.OnLocationChangedListener myLocationLayer = new LocationSource.OnLocationChangedListener() {
        public void onLocationChanged(Location location) {
            boolean first = myLocation == null;
            myLocation = location;
            if (first) {
                animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        new LatLng(location.getLatitude(), location.getLongitude()), camera.zoom, camera.tilt, camera.bearing)), 250L, null);
            }
        }
    };

    AMap(View view) {
        this.view = view;
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        stopAnimation();
        camera = update.apply(camera);
        cameraChanged();
    }

    /** The camera reaches its new place once the duration has passed. */
    public final void animateCamera(final CameraUpdate update, long duration, final CancelableCallback callback) {
        stopAnimation();
        animationCallback = callback;
        animation = new Runnable() {
            public void run() {
                animation = null;
                animationCallback = null;
                camera = update.apply(camera);
                cameraChanged();
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        // The whole update is applied in one step when the duration ends, whereas the SDK moves
        // the camera gradually over that time.
        handler.postDelayed(animation, duration);
    }

    public final void stopAnimation() {
        if (animation != null) {
            handler.removeCallbacks(animation);
            animation = null;
            CancelableCallback callback = animationCallback;
            animationCallback = null;
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** The markers whose position lies inside the map view. */
    public final List<Marker> getMapScreenMarkers() {
        List<Marker> shown = new ArrayList<Marker>();
        for (Marker marker : markers) {
            android.graphics.Point point = marker.getPosition() == null ? null : projection.toScreenLocation(marker.getPosition());
            if (point != null && point.x >= 0 && point.y >= 0 && point.x <= view.getWidth() && point.y <= view.getHeight()) {
                shown.add(marker);
            }
        }
        return shown;
    }

    /** With a location source set, turning the own-position layer on activates the source and off deactivates it. */
    public final void setMyLocationEnabled(boolean enabled) {
        if (locationSource != null && enabled != myLocationEnabled) {
            if (enabled) {
                locationSource.activate(myLocationLayer);
            } else {
                locationSource.deactivate();
            }
        }
        myLocationEnabled = enabled;
    }

    public final Location getMyLocation() {
        return myLocation;
    }

    public final void setLocationSource(LocationSource source) {
        this.locationSource = source;
    }

    public final void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final Projection getProjection() {
        return projection;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraListener = listener;
    }

    public final void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.loadedListener = listener;
    }

    void loaded() {
        if (loadedListener != null) {
            loadedListener.onMapLoaded();
        }
    }

    void destroy() {
        stopAnimation();
        setMyLocationEnabled(false);
    }

    private void cameraChanged() {
        if (cameraListener != null) {
            // Each move gives one onCameraChange, followed at once by onCameraChangeFinish; the
            // SDK calls onCameraChange repeatedly while the camera moves.
            cameraListener.onCameraChange(camera);
            cameraListener.onCameraChangeFinish(camera);
        }
    }
}
