// Stand-in for Google Maps (com.google.android.gms:play-services-maps 18.0.2, the platform MapFragment), for tests
// and the local start: NOT the real Maps module. MapFragment#getMapAsync hands the callback a GoogleMap whose
// camera follows moveCamera and whose centre a test sets with moveCentre (a user dragging the map); the rest of
// the map (ui settings, map type) only accepts calls.
package work.anzy.anan.hosts;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(value = MapFragment.class, isInAndroidSdk = false)
public class HostMaps {
    private static CameraPosition camera;

    @RealObject private MapFragment fragment;

    static { reset(); }

    /** Test hook: moves the map's centre, keeping the zoom. */
    public static synchronized void moveCentre(double latitude, double longitude) {
        Hosts.sync();
        camera = new CameraPosition(new LatLng(latitude, longitude), camera.zoom, 0, 0);
    }

    /** The map's centre now. */
    public static synchronized LatLng centre() { Hosts.sync(); return camera.target; }

    static synchronized void reset() {
        camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0); // where a new map starts
    }

    // The real fragment hands its Activity to a helper that loads the Maps module from Play services; it never gets
    // one here (only Fragment's own part runs), so it stays idle, and the map's view is an empty frame.
    @Implementation
    protected void onInflate(Activity activity, AttributeSet attrs, Bundle state) {
        reflector(FragmentReflector.class, fragment).onInflate(activity, attrs, state);
    }

    @Implementation
    protected void onAttach(Activity activity) {
        reflector(FragmentReflector.class, fragment).onAttach(activity);
    }

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return new FrameLayout(inflater.getContext());
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) throws RemoteException {
        Hosts.sync();
        GoogleMap map = map();
        Hosts.post(() -> callback.onMapReady(map));
    }

    private static GoogleMap map() throws RemoteException {
        ICameraUpdateFactoryDelegate updates = mock(ICameraUpdateFactoryDelegate.class);
        when(updates.newCameraPosition(any())).thenAnswer(i -> ObjectWrapper.wrap(i.getArgument(0)));
        CameraUpdateFactory.zza(updates);
        IGoogleMapDelegate map = mock(IGoogleMapDelegate.class);
        when(map.getUiSettings()).thenReturn(mock(IUiSettingsDelegate.class));
        when(map.getCameraPosition()).thenAnswer(i -> { synchronized (HostMaps.class) { return camera; } });
        doAnswer(i -> {
            synchronized (HostMaps.class) { camera = (CameraPosition) ObjectWrapper.unwrap(i.getArgument(0, IObjectWrapper.class)); }
            return null;
        }).when(map).moveCamera(any());
        return new GoogleMap(map);
    }

    @ForType(Fragment.class)
    interface FragmentReflector {
        @Direct void onInflate(Activity activity, AttributeSet attrs, Bundle state);

        @Direct void onAttach(Activity activity);
    }
}
