/*
 * Members shared by circle, polygon and polyline overlays: z-index, visibility, id, removal and
 * identity. All of them except destroy declare RemoteException.
 */
package map.delegate;

import android.os.RemoteException;

public interface OverlayDelegate {

    void setZIndex(float zIndex) throws RemoteException;

    void setVisible(boolean visible) throws RemoteException;

    void destroy();

    float getZIndex() throws RemoteException;

    boolean isVisible() throws RemoteException;

    String getId() throws RemoteException;

    void remove() throws RemoteException;

    /**
     * getHashCodeValue and equalsOverlay are declared separately from Object's hashCode and
     * equals.
     */
    int getHashCodeValue() throws RemoteException;

    boolean equalsOverlay(OverlayDelegate overlay) throws RemoteException;

}
