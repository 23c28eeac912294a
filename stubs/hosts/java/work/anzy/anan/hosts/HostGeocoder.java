// Stand-in for the geocoding backend behind android.location.Geocoder (on a phone it is served by Google Play
// services), for tests and the local start: NOT the real service. Robolectric's own ShadowGeocoder keeps its
// answer per Geocoder instance, which a test cannot reach when the app makes its Geocoder inside a click, so this
// one replaces it: getFromLocation answers the addresses a test set with setAddresses (none by default, as
// Robolectric's does).
package work.anzy.anan.hosts;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(Geocoder.class)
public class HostGeocoder {
    private static List<Address> addresses = new ArrayList<>();

    /** Test hook: what every reverse lookup answers from now on (null: no list, as the platform may answer). */
    public static synchronized void setAddresses(List<Address> list) { Hosts.sync(); addresses = list == null ? null : new ArrayList<>(list); }

    static synchronized void reset() { addresses = new ArrayList<>(); }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Hosts.sync();
        synchronized (HostGeocoder.class) {
            // The coordinates are ignored: every lookup answers the same list, unlike the real
            // backend.
            return addresses == null ? null : new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
        }
    }
}
