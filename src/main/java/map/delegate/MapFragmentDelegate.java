/*
 * Lists the lifecycle hooks a map fragment forwards, along with getMap and a readiness check. The
 * names follow Android's fragment order of attach, inflate, create, create view, start, resume,
 * pause and destroy, though this interface enforces no order itself. onAttach and setOptions are
 * the only members that do not declare RemoteException.
 */
package map.delegate;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.AMapOptions;

public interface MapFragmentDelegate {
    void onAttach(Context context);

    /**
     * Receives AMapOptions during inflation together with the saved state, while setOptions
     * supplies them outside the lifecycle.
     */
    void onInflate(Activity activity, AMapOptions options, Bundle savedInstanceState) throws RemoteException;

    void onCreate(Bundle savedInstanceState) throws RemoteException;

    void onStart() throws RemoteException;

    void onResumeFragment() throws RemoteException;

    /**
     * A boolean callers can test before getMap; what getMap yields before readiness is not fixed
     * here.
     */
    boolean isReady() throws RemoteException;

    MapDelegate getMap() throws RemoteException;

    void onLowMemory() throws RemoteException;

    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws RemoteException;

    void onPause() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onSaveInstanceState(Bundle outState) throws RemoteException;

    void setOptions(AMapOptions options);
}
