package work.anzy.anan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URL;
import java.util.function.BooleanSupplier;

import work.anzy.anan.server.ReplacementServer;

/**
 * Runs a job the way a user does: the app starts from its launcher (SplashActivity) under Robolectric, against the
 * replacement server (stubs/server) and the host stand-ins (stubs/hosts).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    /**
     * Port 0 lets the system choose a free port; each test instance gets its own server.
     */
    protected final ReplacementServer server = ReplacementServer.start(0);
    protected AppController app;

    @Before
    public void pointTheAppAtTheServer() {
        // The app takes the server address from this property.
        System.setProperty("anan.server", server.baseUrl());
        app = (AppController) RuntimeEnvironment.getApplication();
        // Granted up front so no permission prompt stands in the way of a job.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        // The billing client is one per process: purchases an earlier test made are not this device's.
        app.getBillingLifecycle().purchaseUpdates.setValue(null);
        // ButterKnife takes one click per frame; a click an earlier test left unfinished must not swallow this one's.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void stopTheServer() {
        System.clearProperty("anan.server");
        server.stop();
    }

    /** Lets the app's background calls finish and runs what they post to the main thread, until done (10 s at most). */
    protected static void settle(BooleanSupplier done) {
        // At most 500 rounds of 20 ms, which is 10 s.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Runs what the background calls posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more, so a condition met on the last round still passes.
        assertTrue("the app did not get there in time", done.getAsBoolean());
    }

    /** Starts the app from its launcher. */
    protected SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Waits for the app to start the given activity, and starts it as the system would. */
    protected <T extends Activity> T next(Class<T> type) {
        settle(() -> {
            Intent intent = shadowOf(app).peekNextStartedActivity();
            if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())) {
                // Drops an activity started along the way, so the queue moves on to the one
                // wanted.
                if (intent != null) shadowOf(app).getNextStartedActivity();
                return false;
            }
            return true;
        });
        // The intent taken here is always the wanted one, since settle() stopped only when it was
        // next.
        return Robolectric.buildActivity(type, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Taps a view as a user does, one tap a frame (ButterKnife drops a second click before the next frame). */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    /** Waits for a dialog to show, and answers the one shown last. */
    protected AlertDialog dialog() {
        // The latest dialog may be one already closed, so the wait is for one that is showing.
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the dialog shown last. */
    protected String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the dialog shown last (AlertDialog.BUTTON_POSITIVE, ...), and waits for it to close. */
    protected void press(int button) {
        AlertDialog shown = dialog();
        shown.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses row n (none if n < 0) of the list dialog shown last and presses a button (OK unless given). */
    protected void choose(int n) {
        choose(n, AlertDialog.BUTTON_POSITIVE);
    }

    protected void choose(int n, int button) {
        // Waits for a list dialog; with n < 0 no row is chosen and only the button is pressed.
        settle(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        ListView rows = ShadowAlertDialog.getLatestAlertDialog().getListView();
        if (n >= 0) rows.performItemClick(rows.getAdapter().getView(n, null, rows), n, n);
        press(button);
    }

    /** Whether the app's progress spinner is up. */
    protected static boolean spinnerShown() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** The fragment shown in the activity's container, once it is the given type. */
    protected <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        settle(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container)));
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /** Asks the server directly, as another device would: returns its reply's fields. */
    protected String[] ask(String pathAndQuery) {
        try {
            // A reply with no tab gives one field, so an empty reply gives [""], not an empty
            // array.
            return new String(new URL(server.baseUrl() + "/" + pathAndQuery).openStream().readAllBytes(), "UTF-8").split("\t");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Another member with a profile, signed up at the given place on another device: returns the uid. */
    String member(String nick, int sex, String latitude, String longitude) {
        String place = "&latitude=" + latitude + "&longitude=" + longitude;
        // The place follows as further query parameters.
        String uid = ask("users/activate?x=" + place)[1];
        assertEquals("SUCCESS", ask("users/registAll?id=" + uid + "&sex=" + sex + "&nick_name=" + nick
                + "&age=25&address=Tokyo&country=JP" + place)[0]);
        return uid;
    }

    /**
     * A member who signed up on this device before (a profile on the server, its uid stored), logging in from the
     * launcher: returns the main screen.
     */
    protected MainActivity loginAsMember(String nickName, int sex) {
        String uid = ask("users/activate?latitude=35.6895&longitude=139.6917")[1];
        assertEquals("SUCCESS", ask("users/registAll?id=" + uid + "&sex=" + sex + "&nick_name=" + nickName
                + "&age=30&address=Tokyo&country=JP&latitude=35.6895&longitude=139.6917")[0]);
        // Stored before launch, so the launcher finds this device's uid and sign-up state.
        AppUtils.putSharedString(app, "PREFS", "UID", uid);
        AppUtils.putSharedInt(app, "PREFS", "REGIST_CD", 2);
        launch();
        MainActivity main = next(MainActivity.class);
        assertNotNull(main);
        return main;
    }
}
