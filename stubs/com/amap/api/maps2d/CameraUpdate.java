// Stand-in for the map SDK's CameraUpdate (com.amap.api:map2d): a new camera position or a new zoom level.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public final class CameraUpdate {
    private final CameraPosition position;
    private final float zoom;

    CameraUpdate(CameraPosition position, float zoom) {
        this.position = position;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition from) {
        return position != null ? position : new CameraPosition(from.target, zoom, from.tilt, from.bearing);
    }
}
