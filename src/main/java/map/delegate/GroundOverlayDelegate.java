/*
 * Operations on an image laid on the map: image, anchor, size, alpha, position, bearing and
 * bounds. Unlike CircleDelegate it does not extend OverlayDelegate, so it carries none of the
 * shared z-index, visibility or removal members. Every method declares RemoteException.
 */
package map.delegate;

import android.os.RemoteException;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public interface GroundOverlayDelegate {
    void setImage(BitmapDescriptor descriptor) throws RemoteException;

    /**
     * The anchor is two floats, u and v; this declaration enforces no range on them.
     */
    void setAnchor(float u, float v) throws RemoteException;

    void setDimensions(float width, float height) throws RemoteException;

    void setAlpha(float alpha) throws RemoteException;

    void setPosition(LatLng position) throws RemoteException;

    LatLng getPosition() throws RemoteException;

    float getWidth() throws RemoteException;

    float getHeight() throws RemoteException;

    void setWidth(float width) throws RemoteException;

    void setBearing(float bearing) throws RemoteException;

    float getBearing() throws RemoteException;

    LatLngBounds getBounds() throws RemoteException;

    /**
     * A bounds-based setter sits beside setPosition and setDimensions; the interface does not say
     * which wins when both are used.
     */
    void setPositionFromBounds(LatLngBounds bounds) throws RemoteException;

    /**
     * setAlpha and getTransparency are separate members; no relation between their values is fixed
     * here.
     */
    float getTransparency() throws RemoteException;

}
