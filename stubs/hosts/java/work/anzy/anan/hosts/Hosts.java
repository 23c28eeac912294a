// Not a host itself: the shared part of the stand-ins in this folder for Google Play billing, Firebase messaging,
// Play services location, the advertising id, Google Maps, geocoding and Retrofit's main thread (tests and the local
// start only, NOT the real services).
// src/test/resources/robolectric.properties lists every stand-in under `shadows=`, so Robolectric loads them (and
// instruments the classes they replace) for every test and the local start with no per-test @Config.
package work.anzy.anan.hosts;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

final class Hosts {
    private static Application seen;

    private Hosts() {}

    /** Robolectric runs no @Resetter of custom shadows, so what a test set is dropped here when a new test (a new Application) starts. */
    static synchronized void sync() {
        Application app = RuntimeEnvironment.getApplication();
        if (app == seen) return;
        seen = app;
        HostBilling.reset();
        HostLocation.reset();
        HostMaps.reset();
        HostGeocoder.reset();
    }

    /** Answers later on the main thread, as the real services call back. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
