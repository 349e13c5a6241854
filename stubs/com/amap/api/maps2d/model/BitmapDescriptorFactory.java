// Stand-in for the map SDK's BitmapDescriptorFactory (com.amap.api:map2d).
package com.amap.api.maps2d.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
