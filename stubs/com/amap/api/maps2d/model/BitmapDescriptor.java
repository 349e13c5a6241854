// Stand-in for the map SDK's BitmapDescriptor (com.amap.api:map2d): names the drawable a marker or the own-position
// dot is drawn with; nothing is drawn here.
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
