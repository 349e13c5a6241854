/*
 * Holds the parameters of one camera change as public mutable fields, with updateType picking
 * which case applies; the class is abstract and declares no methods, so callers set and read the
 * fields directly.
 */
package map.delegate;

import android.graphics.Point;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLngBounds;

public abstract class CameraUpdateState {
    /**
     * Starts as none, so a new instance names no update until a caller sets one.
     */
    public UpdateType updateType = UpdateType.none;
    public CameraPosition cameraPosition;
    public float zoomLevel;
    public float xOffset;
    public float yOffset;
    public float tiltAngle;
    public LatLngBounds bounds;
    public int padding;
    public int width;
    public int height;
    /**
     * animated starts false and focusPoint null; the other fields keep Java's defaults of 0, 0f or
     * null until set.
     */
    public boolean animated = false;
    public Point focusPoint = null;

    public enum UpdateType {
        none,
        zoomIn,
        changeCenter,
        changeGeoCenterZoom,
        zoomOut,
        zoomTo,
        zoomBy,
        scrollBy,
        newCameraPosition,
        newLatLngBounds,
        newLatLngBoundsWithSize,
        changeGeoCenterZoomTiltBearing;
    }

}
