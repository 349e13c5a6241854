// Stand-in for the map SDK's MarkerOptions (com.amap.api:map2d).
package com.amap.api.maps2d.model;

/**
 * The defaults anchor a marker at its icon's bottom centre (u 0.5, v 1), and each setter returns
 * this for chaining.
 */
public final class MarkerOptions {
    float anchorU = 0.5f;
    float anchorV = 1f;
    BitmapDescriptor icon;

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
