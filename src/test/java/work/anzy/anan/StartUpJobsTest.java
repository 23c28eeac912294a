/*
 * Drives the app's launch against the test server and checks where each branch of the start-up
 * chain ends: the sign-up offer, a login behind a server notice, the update prompt, server flags
 * copied onto the app, stored uids the server cannot use, a reinstalled device, and failed calls.
 * Each test seeds the "PREFS" preferences and server flags before launch(). It then waits for a
 * dialog with alert(), presses a button, and expects the next activity. Server-side results are
 * read back through ask(), whose first element is the status and whose second is the value.
 */
package work.anzy.anan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import work.anzy.anan.hosts.HostAds;

/** The start-up chain from the launcher (SplashActivity): sign-up offer, login, update, flags, and its branches. */
public class StartUpJobsTest extends JobTest {

    /** Waits for a message dialog (not the progress one) and returns its text. */
    static String alert() {
        settle(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so without the instanceof check the progress
            // dialog shown during server calls would end the wait too early.
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** A member with a profile on the server (not on this device): returns the uid. */
    String member(String nick) {
        // activate creates a bare uid, and registAll then gives it a profile, so the uid can log
        // in.
        String uid = ask("users/activate")[1];
        assertEquals("SUCCESS", ask("users/registAll?id=" + uid + "&sex=1&age=30&nick_name=" + nick)[0]);
        return uid;
    }

    String pref(String key) {
        return AppUtils.getSharedString(app, "PREFS", key);
    }

    /** The nickname of the member the app is logged in as, asked with the app's ONETIME_KEY. */
    String loggedInAs() {
        // The stored ONETIME_KEY is the id the server uses to find the logged-in member, so this
        // proves which account the session belongs to.
        return ask("users/getLoginUserData?id=" + pref("ONETIME_KEY"))[1];
    }

    @Test
    public void aNewDeviceAcceptsTheSignUpOfferAndGetsAnAccount() {
        launch();
        assertEquals(app.getString(R.string.dialogMessage1), alert());
        press(AlertDialog.BUTTON_POSITIVE);
        next(UserRegistActivity.class);
        // Accepting the offer must copy the id that HostAds answers for the advertising-id lookup
        // onto the app.
        assertEquals(HostAds.ID, app.advertisingId);
        // the stored uid is an account the server logs in
        assertEquals("SUCCESS", ask("users/init?onetime_password=" + AppUtils.encodeSessionToken(pref("UID"), 4))[0]);
    }

    @Test
    public void aMemberLogsInThroughTheServersNotice() {
        AppUtils.putSharedString(app, "PREFS", "UID", member("Hana"));
        // A uid with a profile plus REGIST_CD 2 takes the login branch. In
        // aStoredUidWithoutAProfileGoesBackToSignUp, a uid with no REGIST_CD ends at sign-up
        // instead.
        AppUtils.putSharedInt(app, "PREFS", "REGIST_CD", 2);
        server.setFlag("loginNotice", "Maintenance tonight.");
        launch();
        assertEquals("Maintenance tonight.", alert());
        press(AlertDialog.BUTTON_POSITIVE);
        next(MainActivity.class);
        assertEquals("Hana", loggedInAs());
    }

    @Test
    public void anUpdateStopsTheStartAtTheStorePage() {
        server.setFlag("update", 1);
        launch();
        assertEquals("A new version is available. Please update the app.", alert());
        press(AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=work.anzy.anan", store.getDataString());
        // The update prompt stops the chain before any account is made, so UID stays empty.
        assertTrue(pref("UID").isEmpty());
    }

    @Test
    public void theServersFlagsReachTheApp() {
        server.setFlag("androidHome", 0);
        server.setFlag("reject", 1);
        server.setFlag("function", 1);
        launch();
        // The dialog's text does not matter here; it only marks that the chain has run past the
        // flag requests.
        alert();
        assertTrue(app.inspectMode);
        assertTrue(app.restrictedMode);
        assertTrue(app.inviteAvailable);
    }

    @Test
    public void aStoredUidWithoutAProfileGoesBackToSignUp() {
        AppUtils.putSharedString(app, "PREFS", "UID", ask("users/activate")[1]);
        launch();
        next(UserRegistActivity.class);
        assertTrue(pref("ONETIME_KEY").isEmpty());
    }

    @Test
    public void aUidTheServerLostIsClearedAndTheDeviceIsOfferedSignUp() {
        AppUtils.putSharedString(app, "PREFS", "UID", "gone");
        AppUtils.putSharedInt(app, "PREFS", "REGIST_CD", 2);
        launch();
        assertEquals(app.getString(R.string.dialogMessage1), alert());
        assertEquals("", pref("UID"));
    }

    @Test
    public void aReinstalledDeviceGetsItsEarlierAccountBack() {
        // The ANDROID_ID matches the identification_id the account was activated with, which is
        // how the launch finds the earlier account.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        String uid = ask("users/activate?identification_id=device-7")[1];
        ask("users/registAll?id=" + uid + "&sex=1&age=30&nick_name=Yui");
        launch();
        alert(); // the sign-up offer
        press(AlertDialog.BUTTON_POSITIVE);
        next(MainActivity.class);
        assertEquals(uid, pref("UID"));
        assertEquals("Yui", loggedInAs());
    }

    @Test
    public void everyFailedStepEndsInTheErrorDialog() {
        String error = app.getString(R.string.dialogErrorMessage);
        for (String path : new String[]{"inspects/inspectStartUp", "homes/android", "homes/checkFunction", "homes/isReject", "users/activate"}) {
            server.setFlag("fail." + path, "x");
            launch();
            // activate is only called after the sign-up offer is accepted, so that offer must be
            // pressed first.
            if (path.equals("users/activate")) {
                alert();
                press(AlertDialog.BUTTON_POSITIVE);
            }
            // The path is the assertion message, so a failure names the step that did not show the
            // error dialog.
            assertEquals(path, error, alert());
            press(AlertDialog.BUTTON_POSITIVE);
            // Clearing the flag with null keeps one path's failure from leaking into the next
            // path's run.
            server.setFlag("fail." + path, (String) null);
        }
        // A member with REGIST_CD 2 makes the launch reach the login calls, which the second loop
        // fails in turn.
        AppUtils.putSharedString(app, "PREFS", "UID", member("Rin"));
        AppUtils.putSharedInt(app, "PREFS", "REGIST_CD", 2);
        for (String path : new String[]{"inspects/inspectInit", "users/init"}) {
            server.setFlag("fail." + path, "x");
            launch();
            assertEquals(path, error, alert());
            press(AlertDialog.BUTTON_POSITIVE);
            server.setFlag("fail." + path, (String) null);
        }
        // Failing at login keeps the stored UID, unlike the lost-uid case, which clears it.
        assertFalse(pref("UID").isEmpty());
    }
}
