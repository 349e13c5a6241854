/*
 * Operations on a single marker: position, title and snippet, icons with a period, anchor,
 * rotation, dragging, visibility, info window, an attached object, and identity checks. It does
 * not extend OverlayDelegate. Only some methods declare RemoteException, so callers need to catch
 * it only for those.
 */
package map.delegate;

import android.os.RemoteException;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;

public interface MarkerDelegate {

    void hideInfoWindow();

    boolean isVisible();

    void showInfoWindow();

    void setPeriod(int i) throws RemoteException;

    /**
     * The icon list and period setters may throw RemoteException, while the single-icon setIcon
     * does not.
     */
    void setIcons(ArrayList<BitmapDescriptor> icons) throws RemoteException;

    ArrayList<BitmapDescriptor> getIcons() throws RemoteException;

    void setIcon(BitmapDescriptor bitmapDescriptor);

    String getId();

    void setPosition(LatLng latlng);

    String getTitle();

    void setTitle(String title);

    String getSnippet();

    void setSnippet(String snippet);

    boolean isDraggable() throws RemoteException;

    void setDraggable(boolean draggable);

    void setVisible(boolean visible);

    /**
     * setAnchor takes two ints, while setAnchorOffset takes two floats; they are distinct calls
     * with different parameter types.
     */
    void setAnchor(int i, int j) throws RemoteException;

    int getPeriod() throws RemoteException;

    LatLng getPosition();

    /**
     * remove returns a boolean and may throw, while destroy returns nothing and does not.
     */
    boolean remove() throws RemoteException;

    int getDrawOrder();

    int getWidth();

    int getHeight();

    void destroy();

    void setObject(Object obj);

    /**
     * Returns a plain Object, so callers must cast it to the type they passed to setObject.
     */
    Object getObject();

    float getRotateAngle();

    void setAnchorOffset(float x, float y);

    void setRotateAngle(float rotateAngle);

    boolean isInfoWindowShown();

    /**
     * getCurrentPosition is declared beside getPosition; the interface does not say when their
     * results differ.
     */
    LatLng getCurrentPosition();

    /**
     * Compares against another MarkerDelegate through this method rather than through equals.
     */
    boolean equalsRemote(MarkerDelegate markerDelegate);

    boolean isFlat();

    void setAlpha(float alpha) throws RemoteException;

}
