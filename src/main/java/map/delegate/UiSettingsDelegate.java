/*
 * Toggles and position values for map controls and gestures: zoom buttons and their position, logo
 * position, compass, my-location button, scale control, and the zoom, scroll, rotate and tilt
 * gestures. Every member declares RemoteException except setCompassEnabled and isCompassEnabled,
 * so those two alone can be called without a catch.
 */
package map.delegate;

import android.os.RemoteException;

public interface UiSettingsDelegate {

    void setZoomControlsEnabled(boolean enabled) throws RemoteException;

    boolean isZoomGesturesEnabled() throws RemoteException;

    boolean isScrollGesturesEnabled() throws RemoteException;

    /**
     * The logo position is read through getLogoPosition and written through setLogoPositionValue;
     * the names differ, but both carry an int.
     */
    int getLogoPosition() throws RemoteException;

    void setTiltGesturesEnabled(boolean enabled) throws RemoteException;

    void setCompassEnabled(boolean enabled) ;

    void setRotateGesturesEnabled(boolean enabled) throws RemoteException;

    boolean isMyLocationButtonEnabled() throws RemoteException;

    void setMyLocationButtonEnabled(boolean enabled) throws RemoteException;

    void setScaleControlsEnabled(boolean enabled) throws RemoteException;

    void setZoomGesturesEnabled(boolean enabled) throws RemoteException;

    /**
     * The zoom position is an int, set here and read back through getZoomPosition.
     */
    void setZoomPosition(int position) throws RemoteException;

    void setScrollGesturesEnabled(boolean enabled) throws RemoteException;

    void setLogoPositionValue(int position) throws RemoteException;

    int getZoomPosition() throws RemoteException;

    boolean isCompassEnabled();

    boolean isRotateGesturesEnabled() throws RemoteException;

    boolean isTiltGesturesEnabled() throws RemoteException;

    boolean isScaleControlsEnabled() throws RemoteException;

}
