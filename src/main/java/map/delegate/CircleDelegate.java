/*
 * Circle overlay operations: stroke, fill, radius and center accessors plus a point test, on top
 * of the shared members inherited from OverlayDelegate; every method here declares
 * RemoteException, so callers must catch or declare it.
 */
package map.delegate;

import android.os.RemoteException;

import com.amap.api.maps2d.model.LatLng;

public interface CircleDelegate extends OverlayDelegate {

    int getStrokeColor() throws RemoteException;

    void setStrokeColor(int color) throws RemoteException;

    /**
     * The radius is a double, while the stroke width is a float.
     */
    void setRadius(double radius) throws RemoteException;

    double getRadius() throws RemoteException;

    void setFillColor(int color) throws RemoteException;

    int getFillColor() throws RemoteException;

    void setStrokeWidth(float width) throws RemoteException;

    float getStrokeWidth() throws RemoteException;

    LatLng getCenter() throws RemoteException;

    void setCenter(LatLng point) throws RemoteException;

    boolean contains(LatLng latlng) throws RemoteException;

}
