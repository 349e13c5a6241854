// Stand-in for the map SDK's CameraPosition (com.amap.api:map2d).
package com.amap.api.maps2d.model;

/**
 * An immutable camera: target, zoom, tilt and bearing, each set once in the constructor.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
