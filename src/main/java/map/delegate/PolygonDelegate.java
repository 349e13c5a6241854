/*
 * Extends OverlayDelegate with a polygon's vertex list, fill and stroke style, and a point test;
 * every method declares RemoteException.
 */
package map.delegate;

import android.os.RemoteException;

import com.amap.api.maps2d.model.LatLng;

import java.util.List;

public interface PolygonDelegate extends OverlayDelegate {

    List<LatLng> getPoints() throws RemoteException;

    int getFillColor() throws RemoteException;

    void setPoints(List<LatLng> points) throws RemoteException;

    /**
     * Colors are ints and the stroke width is a float, matching CircleDelegate's signatures for
     * the same properties.
     */
    void setStrokeColor(int color) throws RemoteException;

    int getStrokeColor() throws RemoteException;

    void setFillColor(int color) throws RemoteException;

    void setStrokeWidth(float width) throws RemoteException;

    float getStrokeWidth() throws RemoteException;

    boolean contains(LatLng point) throws RemoteException;

}
