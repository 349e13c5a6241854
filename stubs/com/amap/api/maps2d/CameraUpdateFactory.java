// Stand-in for the map SDK's CameraUpdateFactory (com.amap.api:map2d).
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

/**
 * zoomTo keeps the camera's target, tilt and bearing and changes only the zoom; newCameraPosition
 * replaces the whole position.
 */
public final class CameraUpdateFactory {
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, position.zoom);
    }
}
