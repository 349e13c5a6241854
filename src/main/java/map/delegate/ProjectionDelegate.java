/*
 * Converts LatLng to screen Point and back, converts LatLng to a PointF, and returns the visible
 * region; each method declares RemoteException.
 */
package map.delegate;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.RemoteException;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.VisibleRegion;

public interface ProjectionDelegate {

    /**
     * Returns PointF rather than Point, so the result keeps fractional coordinates.
     */
    PointF toOpenGLLocation(LatLng latlng) throws RemoteException;

    Point toScreenLocation(LatLng latlng) throws RemoteException;

    LatLng fromScreenLocation(Point point) throws RemoteException;

    VisibleRegion getVisibleRegion() throws RemoteException;
}
