package work.anzy.anan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

import work.anzy.anan.hosts.HostAds;
import work.anzy.anan.hosts.HostBilling;
import work.anzy.anan.hosts.HostGeocoder;
import work.anzy.anan.hosts.HostLocation;
import work.anzy.anan.hosts.HostMaps;
import work.anzy.anan.server.ReplacementServer;

/** The app starts and runs through the stand-ins for Play billing, Firebase, Play services and maps (stubs/hosts). */
@RunWith(RobolectricTestRunner.class)
public class HostsTest {
    private final ReplacementServer server = ReplacementServer.start(0);

    @After
    public void stop() {
        System.clearProperty("anan.server");
        server.stop();
    }

    @Test
    public void appRunsOnTheHostStandIns() throws Exception {
        System.setProperty("anan.server", server.baseUrl());
        server.setFlag("function", 0); // the point page is the billing screen, not the web one
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        String uid = new String(new URL(server.baseUrl() + "/users/activate").openStream().readAllBytes()).split("\t")[1].trim();
        AppUtils.putSharedString(app, "PREFS", "UID", uid);
        AppUtils.putSharedInt(app, "PREFS", "REGIST_CD", 1); // a member without a profile yet

        // Splash: the advertising id, then the server's startup chain logs in.
        Robolectric.buildActivity(SplashActivity.class).setup();
        settle(() -> !AppUtils.getSharedString(app, "PREFS", "ONETIME_KEY").isEmpty());
        assertEquals(HostAds.ID, app.advertisingId);

        // Main: billing connects, the device's position is stored, the push token is registered.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> HostBilling.connected() && app.tokenRegistered && app.getBillingLifecycle().purchaseUpdates.getValue() != null);
        assertEquals(String.valueOf(HostLocation.TOKYO_LATITUDE), AppUtils.getSharedString(app, "PREFS", "LATITUDE"));
        Bundle push = new Bundle();
        push.putString("message", "You have a new message.");
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(push));
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());

        // The point page asks for the server's products; buying is unpaid unless a purchase was set.
        main.openPointPage();
        settle(() -> app.getBillingLifecycle().getProductDetails("anan_point_500") != null);
        assertEquals(500_000_000L, app.getBillingLifecycle().getProductDetails("anan_point_500").getOneTimePurchaseOfferDetails().getPriceAmountMicros());
        main.startPurchase("anan_point_500");
        settle(() -> HostBilling.lastFlowCode() == 1);
        HostBilling.setNextPurchase("anan_point_500");
        main.startPurchase("anan_point_500");
        // Paid: the server credits it, then the app consumes it.
        settle(() -> HostBilling.lastFlowCode() == 0 && HostBilling.consumed().size() == 1);

        // The address map: OK reads the centre the test moved it to, then the geocoder and the server's checkCity.
        Activity map = Robolectric.buildActivity(ProfileAddressActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HostLocation.TOKYO_LONGITUDE, HostMaps.centre().longitude, 1e-9); // the app moved the camera to the device
        HostMaps.moveCentre(35.6586, 139.7454);
        HostGeocoder.setAddresses(List.of(SignUpJobsTest.japan("東京都", "港区")));
        map.findViewById(R.id.btnOk).performClick();
        settle(map::isFinishing);
        Intent result = shadowOf(map).getResultIntent();
        assertEquals("35.6586", result.getStringExtra("latitude"));
        assertEquals("日本, 東京都, 港区", result.getStringExtra("address"));
    }

    /** Lets the app's background calls finish and runs what they post to the main thread, until done (10 s at most). */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
