package work.anzy.anan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import work.anzy.anan.hosts.HostLocation;

/** The main screen: what it loads on start and on resume, its footer tabs and header buttons, its permission requests. */
public class MainScreenJobsTest extends JobTest {

    @Test
    public void theMainScreenLoadsTheMemberAndOpensEveryTab() {
        MainActivity main = loginAsMember("Mika", 1);
        String key = AppUtils.getSharedString(app, "PREFS", "ONETIME_KEY");
        // On start: the profile into the preferences; on resume: the badge (the welcome notice), the banner, the push token.
        settle(() -> "Mika".equals(AppUtils.getSharedString(app, "PREFS", "PROFILE_NICK_NAME")) && app.tokenRegistered
                && main.findViewById(R.id.unreadBadge).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.footerWebBanner).getVisibility() == View.VISIBLE);
        // The sex code is the 1 given to loginAsMember.
        assertEquals(1, AppUtils.getSharedInt(app, "PREFS", "PROFILE_SEX_CD"));
        // The single unread item is the welcome notice.
        assertEquals("1", ((TextView) main.findViewById(R.id.unreadBadge)).getText().toString());
        WebView banner = main.findViewById(R.id.footerWebBanner);
        assertTrue(shadowOf(banner).getLastLoadedUrl().contains("campaigns/banner"));
        String link = server.baseUrl() + "/campaigns/invite";
        // The banner's client is called directly in place of a tap; the link must open
        // WebViewActivity with the url extra rather than load inside the banner.
        shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, link); // a link tapped in the banner
        assertEquals(link, next(WebViewActivity.class).getIntent().getStringExtra("url"));
        shown(main, SearchThumbnailFragment.class); // search is the default tab

        // Favourite ids: a favourite made meanwhile is there after the next start.
        assertEquals("SUCCESS", ask("favorites/regist?id=" + key + "&target_user_id=2")[0]);
        // Favourite ids are loaded on start, so a new launch is needed to see the one just made.
        launch();
        MainActivity again = next(MainActivity.class);
        // 2 is the target_user_id registered above.
        settle(() -> app.favoriteIds.contains(2));

        click(again, R.id.navMessage);
        shown(again, HomeFragment.class);
        settle(() -> again.findViewById(R.id.btnClose) != null); // the news popup
        click(again, R.id.btnClose);
        // Closing takes the popup out of the views, not only hides it.
        assertNull(again.findViewById(R.id.btnClose));
        // Two tabs ask for the news before the first answer comes: it still shows once.
        again.loadNewsPopup();
        // No looper run between the two calls, so both are in flight at once.
        again.loadNewsPopup();
        settle(() -> again.findViewById(R.id.btnClose) != null);
        click(again, R.id.btnClose);
        assertNull(again.findViewById(R.id.btnClose));
        click(again, R.id.navHistory);
        shown(again, FavoriteFragment.class);
        click(again, R.id.navSearch);
        shown(again, SearchThumbnailFragment.class);
        click(again, R.id.navPoint);
        assertTrue(next(WebViewActivity.class).getIntent().getStringExtra("url").contains("settlements/informalPayment"));
        click(again, R.id.navMyPage);
        assertEquals("myPage", next(SettingActivity.class).getIntent().getStringExtra("mode"));
        click(again, R.id.btnSetting);
        assertNull(next(SettingActivity.class).getIntent().getStringExtra("mode"));
        click(again, R.id.navMessage);
        // Back from the message tab lands on search, the default tab.
        click(again, R.id.btnBack);
        shown(again, SearchThumbnailFragment.class);
    }

    @Test
    public void aMemberWithoutAProfileIsAskedToMakeOne() {
        AppUtils.putSharedString(app, "PREFS", "UID", ask("users/activate?latitude=35.6895&longitude=139.6917")[1]);
        // REGIST_CD 1: signed up with no profile yet, so the member tabs ask first.
        AppUtils.putSharedInt(app, "PREFS", "REGIST_CD", 1);
        launch();
        MainActivity main = next(MainActivity.class);
        click(main, R.id.navHistory);
        // Yes opens the settings in "regist" mode; no, below, leaves the member on search.
        answer(app.getString(R.string.dialogMessage21), AlertDialog.BUTTON_POSITIVE);
        assertEquals("regist", next(SettingActivity.class).getIntent().getStringExtra("mode"));
        click(main, R.id.navMyPage);
        answer(app.getString(R.string.dialogMessage21), AlertDialog.BUTTON_NEGATIVE);
        shown(main, SearchThumbnailFragment.class);
    }

    @Test
    public void aFailedProfileReplyIsShownAndThePushTokenIsSentAgainUntilItIsTaken() {
        // Both flags are set before login, so the first start meets both failures.
        server.setFlag("fail.users/getLoginUserData", "ERROR");
        server.setFlag("fail.users/registNotification", "ERROR");
        MainActivity main = loginAsMember("Mika", 1);
        shownDialog("Injected failure");
        assertFalse(app.tokenRegistered);

        // A null value clears the flag, so the next send succeeds.
        server.setFlag("fail.users/registNotification", null);
        // The member leaves the app and comes back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // Pause and resume stand for leaving and coming back; the token is sent again because none
        // was taken.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        settle(() -> app.tokenRegistered);
    }

    @Test
    public void permissionsAreAskedForOnTheFirstStart() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        app.forceLocationPrompt = true; // as after a restored account
        MainActivity main = loginAsMember("Mika", 1);

        // Location: asked for at once; granted, the device's position is stored.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Fine location comes first in the request.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        HostLocation.setPosition(34.7, 135.5);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Results follow requestedPermissions' order: fine granted, coarse denied; fine alone is
        // enough for the position to be stored.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The latitude is stored as text, 34.7 becoming "34.7".
        settle(() -> "34.7".equals(AppUtils.getSharedString(app, "PREFS", "LATITUDE")));

        // Notifications: the app's own question first, then the system's.
        answer(app.getString(R.string.dialogNotificationPermission), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(AppUtils.getSharedBoolean(app, "PREFS", "SHOWED_NOTIFICATION_DIALOG"));
    }

    /** The dialog showing the message, even when others (progress) were shown after it. */
    static AlertDialog shownDialog(String message) {
        // Shown dialogs include dismissed ones, so a match must be showing and carry the message;
        // the latest dialog alone could be a progress one.
        Predicate<Dialog> showing = d -> d.isShowing() && d instanceof AlertDialog
                && message.equals(String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText()));
        settle(() -> ShadowDialog.getShownDialogs().stream().anyMatch(showing));
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(showing).findFirst().get();
    }

    /** Waits for the dialog showing the message and presses its button (AlertDialog.BUTTON_POSITIVE, ...). */
    static void answer(String message, int button) {
        shownDialog(message).getButton(button).performClick();
        // Runs what the button's click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
