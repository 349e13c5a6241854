// Stand-in for the map SDK's Projection (com.amap.api:map2d): Web Mercator between coordinates and the map view's
// pixels, with the camera target at the view's centre (256-pixel tiles, 2^zoom tiles across).
package com.amap.api.maps2d;

import android.graphics.Point;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

/**
 * Both directions scale the world to 256·2^zoom pixels and measure from the camera target's point,
 * so the target lands at the view's centre; at zoom 1 the world is 512 pixels wide.
 */
public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double scale = 256 * Math.pow(2, camera.zoom);
        double[] point = world(latLng, scale);
        double[] centre = world(camera.target, scale);
        return new Point((int) Math.round(point[0] - centre[0] + map.view.getWidth() / 2.0),
                (int) Math.round(point[1] - centre[1] + map.view.getHeight() / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double scale = 256 * Math.pow(2, camera.zoom);
        double[] centre = world(camera.target, scale);
        double x = centre[0] + point.x - map.view.getWidth() / 2.0;
        double y = centre[1] + point.y - map.view.getHeight() / 2.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / scale))));
        return new LatLng(latitude, x / scale * 360 - 180);
    }

    private static double[] world(LatLng latLng, double scale) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return new double[] {(latLng.longitude + 180) / 360 * scale,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale};
    }
}
