// Stand-in for the map SDK's Marker (com.amap.api:map2d): a marker is either at a coordinate or fixed at a pixel of
// the map view, where its coordinate follows the camera.
package com.amap.api.maps2d.model;

import android.graphics.Point;

import com.amap.api.maps2d.AMap;

public final class Marker {
    private final AMap map;
    private final MarkerOptions options;
    private LatLng position;
    private Point pixels;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        this.pixels = null;
    }

    public void setPositionByPixels(int x, int y) {
        this.pixels = new Point(x, y);
    }

    public LatLng getPosition() {
        return pixels != null ? map.getProjection().fromScreenLocation(pixels) : position;
    }
}
