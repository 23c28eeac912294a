// Stand-in for the Google advertising id (com.google.android.gms:play-services-ads-identifier 18.0.1), for tests
// and the local start: NOT the real Play services. AdvertisingIdClient.getAdvertisingIdInfo answers ID (a random
// UUID per process) with ad tracking not limited.
package work.anzy.anan.hosts;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(value = AdvertisingIdClient.class, isInAndroidSdk = false)
public class HostAds {
    /** The device's advertising id. */
    public static final String ID = UUID.randomUUID().toString();

    @Implementation
    protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        // This never throws or limits tracking, unlike Play services.
        return new AdvertisingIdClient.Info(ID, false);
    }
}
