/*
 * Tests the member's own profile screens in the settings activity. One flow has a member with no
 * profile answer the make-profile prompt, fill in the basic items and save them with regist.
 * Another edits the details, attaches a movie, saves with registProfile and plays the movie back
 * from My Page. A third opens the basic profile before the record arrives and picks the address
 * from lists. Each result is checked against the server record and the stored preferences. A
 * picked document is served by the Documents provider, and movie() registers an input stream whose
 * available() answers 0.
 */
package work.anzy.anan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import work.anzy.anan.hosts.HostGeocoder;
import work.anzy.anan.hosts.HostMaps;

/** Issue 10: the member's own profile (shown, basic items saved with regist, details with registProfile, the movie). */
public class OwnProfileJobsTest extends SettingsSteps {

    @Test
    public void makeProfileFromTheDialogSavesTheBasicProfileWithRegist() {
        // Field 1 of the activate reply is stored as UID; together with REGIST_CD 1 the app starts
        // as a member without a profile.
        String uid = ask("users/activate?latitude=35.6895&longitude=139.6917")[1]; // signed up, no profile yet
        AppUtils.putSharedString(app, "PREFS", "UID", uid);
        AppUtils.putSharedInt(app, "PREFS", "REGIST_CD", 1);
        launch();
        SettingActivity settings = openSettings(next(MainActivity.class));
        // Row 2 of the settings menu leads to the profile; without one, the app first asks with
        // dialogMessage21.
        row(shown(settings, SettingFragment.class), 2);
        assertEquals(app.getString(R.string.dialogMessage21), message());
        answer(AlertDialog.BUTTON_POSITIVE);
        BasicProfileFragment basic = shown(settings, BasicProfileFragment.class);

        row(basic, 0);
        ((EditText) dialog().findViewById(R.id.text)).setText("Rin");
        answer(AlertDialog.BUTTON_POSITIVE);
        row(basic, 3);
        ((DatePickerDialog) dialog()).updateDate(1995, 4, 20);
        answer(AlertDialog.BUTTON_POSITIVE);
        row(basic, 1); // the device's position, then the address map
        ShadowActivity.IntentForResult toMap = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ProfileAddressActivity.class.getName(), toMap.intent.getComponent().getClassName());
        ActivityController<ProfileAddressActivity> opening = Robolectric.buildActivity(ProfileAddressActivity.class, toMap.intent).create();
        // The activity is only created here, not started. The test carries on with this same
        // activity, so this early tap must leave it usable.
        click(opening.get().findViewById(R.id.btnOk)); // before the map has loaded: there is no centre to take yet
        ProfileAddressActivity map = opening.start().postCreate(null).resume().visible().get();
        // The map centre and the geocoder's answer are set before OK is tapped, so the address it
        // returns is built from them.
        HostMaps.moveCentre(35.6586, 139.7454);
        HostGeocoder.setAddresses(List.of(SignUpJobsTest.japan("東京都", "港区")));
        click(map.findViewById(R.id.btnOk));
        settle(map::isFinishing);
        // The test delivers the map's result to the settings activity by hand; it then fills row 1
        // of the basic profile.
        shadowOf(settings).receiveResult(toMap.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals("日本, 東京都, 港区", value(basic, 1));

        click(settings.findViewById(R.id.btnRegist));
        assertEquals(app.getString(R.string.dialogMessage31), message());
        // record(key()) fetches the member's server record; per these asserts, field 1 is the
        // nickname, 3 the address and 6 the birthday.
        String[] record = record(key());
        assertEquals("Rin", record[1]);
        assertEquals("日本, 東京都, 港区", record[3]);
        assertEquals("1995-05-20", record[6]);
        // After regist, REGIST_CD goes from 1 to 2, and the crossing and open-location flags are
        // stored as 1.
        assertEquals(2, AppUtils.getSharedInt(app, "PREFS", "REGIST_CD"));
        assertEquals(1, AppUtils.getSharedInt(app, "PREFS", "CROSSING_FLAG"));
        assertEquals(1, AppUtils.getSharedInt(app, "PREFS", "OPEN_LOCATION"));
        assertEquals("Rin", AppUtils.getSharedString(app, "PREFS", "PROFILE_NICK_NAME"));
    }

    @Test
    public void ownProfileShowsTheRecordAndDetailsAreSavedWithRegistProfileAndTheMovieOpens() throws Exception {
        MainActivity main = loginAsMember("Mika", 1);
        // Waits until the default details are stored, so the detail screen opens with them (height
        // 165).
        settle(() -> AppUtils.getSharedInt(app, "PREFS", "PROFILE_HEIGHT_INT") == 165); // the app's default details
        click(main.findViewById(R.id.navMyPage));
        SettingActivity settings = next(SettingActivity.class);
        MyProfileFragment profile = shown(settings, MyProfileFragment.class);
        settle(() -> profile.profileList.getAdapter().getCount() > 0);
        assertEquals("Mika", profileValue(profile, app.getString(R.string.menuListNickName)));
        assertEquals("30" + app.getString(R.string.textAge), profileValue(profile, app.getString(R.string.menuListAge)));
        assertEquals(app.getString(R.string.textMyPoint, "100"), profile.pointText.getText().toString());
        assertEquals(View.GONE, profile.btnMovie.getVisibility());

        click(settings.findViewById(R.id.btnDetail));
        DetailedProfileFragment details = shown(settings, DetailedProfileFragment.class);
        String[] bodyTypes = app.getResources().getStringArray(ProfileConstants.femaleProfileParamIds[0]);
        assertEquals(bodyTypes[1], value(details, 2)); // from the preferences
        row(details, 0);
        ((EditText) dialog().findViewById(R.id.text)).setText("Tea & trains");
        answer(AlertDialog.BUTTON_POSITIVE);
        row(details, 1);
        ((EditText) dialog().findViewById(R.id.height)).setText("99");
        answer(AlertDialog.BUTTON_POSITIVE);
        row(details, 1); // it opens with the two-digit height
        ((EditText) dialog().findViewById(R.id.height)).setText("172");
        answer(AlertDialog.BUTTON_POSITIVE);
        row(details, 2);
        shadowOf(dialog()).clickOnItem(2);
        answer(AlertDialog.BUTTON_POSITIVE);
        // The first pick, "note", has no .mp4 ending, so Documents.getType gives null and nothing
        // is attached. The second pick is the movie, and record[16] later ends with .mp4.
        for (Uri picked : new Uri[]{Uri.parse("content://work.anzy.anan.test.documents/note"), movie()}) { // a document of no known type is not attached
            row(details, 6);
            shadowOf(dialog()).clickOnItem(1); // a movie
            answer(AlertDialog.BUTTON_POSITIVE);
            ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
            shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        }
        click(settings.findViewById(R.id.btnRegist));
        // Saving asks for confirmation with dialogMessage38, then reports dialogMessage24.
        assertEquals(app.getString(R.string.dialogMessage38), message());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.dialogMessage24), message());
        String[] record = record(key());
        assertEquals("Tea & trains", record[9]);
        assertEquals("172", record[10]);
        assertEquals("2", record[11]);
        assertEquals(172, AppUtils.getSharedInt(app, "PREFS", "PROFILE_HEIGHT_INT"));

        click(settings.findViewById(R.id.btnBack));
        MyProfileFragment again = shown(settings, MyProfileFragment.class);
        settle(() -> again.btnMovie.getVisibility() == View.VISIBLE);
        assertEquals(bodyTypes[2], profileValue(again, again.profileParamTitles[0]));
        assertEquals("Tea & trains", again.selfIntroduction.getText().toString());
        click(again.btnMovie);
        Intent play = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(record[16], play.getDataString());
        assertTrue(record[16].endsWith(".mp4"));
        // Downloads the uploaded file. Its 8 bytes match the array in movie(), though that
        // stream's available() answered 0.
        try (InputStream uploaded = new URL(record[16]).openStream()) {
            assertEquals(8, uploaded.readAllBytes().length); // the whole movie, though its stream told no size
        }
    }

    @Test
    public void basicProfileOpenedBeforeMyPageLoadsAndItsCityListStartsAtTheFirstCity() {
        // With location off, the address cannot come from the device's position and is taken from
        // the prefecture and city lists.
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false); // the address comes from the lists
        SettingActivity settings = openSettings(loginAsMember("Mika", 1));
        // The basic profile tapped at once, before the member's record has come: My Page's screen is gone when it comes.
        ListView menu = list(shown(settings, SettingFragment.class));
        // Pending transactions run right after each tap, so the basic profile is reached before
        // the member's record arrives.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        settings.getSupportFragmentManager().executePendingTransactions();
        settings.findViewById(R.id.btnBasic).performClick();
        settings.getSupportFragmentManager().executePendingTransactions();
        BasicProfileFragment basic = shown(settings, BasicProfileFragment.class);
        row(basic, 1);
        // The index picks the prefecture; cancelling the city choice on the next line leaves the
        // address unchanged.
        choose(26); // Osaka
        choose(2, AlertDialog.BUTTON_NEGATIVE); // Suita, then cancelled
        row(basic, 1);
        choose(39); // Fukuoka
        // Confirms without choosing a row, so the city checked when the list opened, its first, is
        // kept.
        choose(-1); // the city checked when the list opens, its first
        assertEquals("日本, Fukuoka, Fukuoka", value(basic, 1));
    }

    // ---- steps ----------------------------------------------------------------------------------

    private static String profileValue(MyProfileFragment profile, String title) {
        // Searches the adapter's items for a matching title and throws AssertionError when none
        // matches.
        for (int i = 0; i < profile.profileList.getAdapter().getCount(); i++) {
            MyProfileFragment.ProfileItem item = (MyProfileFragment.ProfileItem) profile.profileList.getAdapter().getItem(i);
            if (item.title.equals(title)) return item.value;
        }
        throw new AssertionError("no row " + title);
    }

    /** A movie the member picks from the device's documents. */
    private Uri movie() {
        // The same authority as the "note" document above, so the Documents provider answers for
        // both picks.
        Uri uri = Uri.parse("content://work.anzy.anan.test.documents/clip.mp4");
        // Registers Documents under the URI's authority, so the app's type and name queries reach
        // it.
        Robolectric.setupContentProvider(Documents.class, uri.getAuthority());
        // A provider's stream (a pipe, say) need not tell its size: available() answers 0.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}) {
            // available() answers 0, so the app cannot learn the size from the stream and must
            // read it to the end.
            @Override public synchronized int available() { return 0; }
        });
        return uri;
    }

    /**
     * Read-only document provider: getType decides the type by the name's ending and query returns
     * a single display-name row; insert, delete and update change nothing.
     */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * "clip.mp4" gives video/mp4 and "note" gives null.
         */
        @Override public String getType(Uri uri) { return uri.getLastPathSegment().endsWith(".mp4") ? "video/mp4" : null; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{uri.getLastPathSegment()});
            return c;
        }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
