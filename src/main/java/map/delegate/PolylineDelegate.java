/*
 * Extends OverlayDelegate with a line's points, color, width, and dotted and geodesic flags.
 */
package map.delegate;

import android.os.RemoteException;

import com.amap.api.maps2d.model.LatLng;

import java.util.List;

public interface PolylineDelegate extends OverlayDelegate {

    void setWidth(float width) throws RemoteException;

    void setColor(int color) throws RemoteException;

    List<LatLng> getPoints() throws RemoteException;

    void setPoints(List<LatLng> points) throws RemoteException;

    int getColor() throws RemoteException;

    float getWidth() throws RemoteException;

    /**
     * isDottedLine, setDottedLine and isGeodesic do not declare RemoteException, whereas
     * setGeodesic does.
     */
    boolean isDottedLine();

    void setDottedLine(boolean isDottedLine);

    boolean isGeodesic();

    void setGeodesic(boolean geodesic) throws RemoteException;

}
