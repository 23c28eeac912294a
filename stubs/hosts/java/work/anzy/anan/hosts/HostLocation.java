// Stand-in for the fused location of Google Play services (com.google.android.gms:play-services-location 21.0.1),
// for tests and the local start: NOT the real Play services. LocationServices.getFusedLocationProviderClient gives
// a client whose getLastLocation() answers the device's position (default: Shinjuku, Tokyo; setPosition changes
// it, setLastKnown(false) makes getLastLocation answer null) and whose requestLocationUpdates delivers the position
// once on the given looper, unless removeLocationUpdates came first.
package work.anzy.anan.hosts;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Implements(value = LocationServices.class, isInAndroidSdk = false)
public class HostLocation {
    public static final double TOKYO_LATITUDE = 35.689658, TOKYO_LONGITUDE = 139.691642;
    private static double latitude, longitude;
    private static boolean lastKnown;

    static { reset(); }

    /** Test hook: the device's position from now on. */
    public static synchronized void setPosition(double lat, double lon) { Hosts.sync(); latitude = lat; longitude = lon; }

    /** Test hook: false makes getLastLocation() answer null, so the app asks for updates. */
    public static synchronized void setLastKnown(boolean known) { Hosts.sync(); lastKnown = known; }

    static synchronized void reset() { latitude = TOKYO_LATITUDE; longitude = TOKYO_LONGITUDE; lastKnown = true; }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) { return client(); }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) { return client(); }

    private static synchronized Location position() {
        Location l = new Location("fused");
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        // The accuracy is fixed at 20 metres, while a real fix varies.
        l.setAccuracy(20);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static FusedLocationProviderClient client() {
        Hosts.sync();
        Set<LocationCallback> active = new HashSet<>();
        FusedLocationProviderClient c = mock(FusedLocationProviderClient.class);
        // There is no permission check here. The real client throws SecurityException without
        // location permission.
        when(c.getLastLocation()).thenAnswer(i -> Tasks.forResult(lastKnown ? position() : null));
        when(c.requestLocationUpdates(any(LocationRequest.class), any(LocationCallback.class), any(Looper.class))).thenAnswer(i -> {
            LocationCallback callback = i.getArgument(1);
            active.add(callback);
            new Handler(i.getArgument(2, Looper.class)).post(() -> {
                // The position is delivered once only, while real updates keep arriving at the
                // request's interval.
                if (active.contains(callback)) callback.onLocationResult(LocationResult.create(List.of(position())));
            });
            return Tasks.forResult(null);
        });
        when(c.removeLocationUpdates(any(LocationCallback.class))).thenAnswer(i -> {
            active.remove(i.getArgument(0));
            return Tasks.forResult(null);
        });
        return c;
    }
}
