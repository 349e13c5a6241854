// Stand-in for the map SDK's 2D MapView (com.amap.api:map2d), whose renderer loads its images from the SDK jar's
// assets and its tiles over the network, so it cannot draw here. A plain View: no map is drawn; its AMap keeps the
// camera position, markers and own position as state.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private static final String CAMERA = "map_camera";
    private final AMap map = new AMap(this);
    private boolean loaded;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    /** Brings back the camera kept by onSaveInstanceState. */
    public final void onCreate(Bundle state) {
        double[] camera = state == null ? null : state.getDoubleArray(CAMERA);
        if (camera != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new com.amap.api.maps2d.model.CameraPosition(
                    new com.amap.api.maps2d.model.LatLng(camera[0], camera[1]), (float) camera[2], 0, 0)));
        }
    }

    /** Nothing is drawn, so there is no drawing to resume. */
    public final void onResume() {
    }

    /** Nothing is drawn, so there is no drawing to pause. */
    public final void onPause() {
    }

    public final void onDestroy() {
        map.destroy();
    }

    public final void onSaveInstanceState(Bundle out) {
        com.amap.api.maps2d.model.CameraPosition camera = map.getCameraPosition();
        out.putDoubleArray(CAMERA, new double[] {camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The map counts as loaded once it has its size.
        if (!loaded) {
            loaded = true;
            map.loaded();
        }
    }
}
