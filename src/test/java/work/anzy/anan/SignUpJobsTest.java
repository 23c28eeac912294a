/*
 * Covers sign-up from the launcher's offer. signUpScreen accepts the offer, and signUp fills in
 * nickname and age, ticks the terms and submits. The address can be set from the map screen, whose
 * result handBack passes to the sign-up screen, or from the prefecture and city lists when the
 * spot has no usable address or location is off. profile and loggedInAs read the server's record
 * back to check what was stored. Other tests cover the terms pages, the tutorial, inspect mode,
 * refusals, and taking over an existing account by mail address and password.
 */
package work.anzy.anan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static work.anzy.anan.StartUpJobsTest.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Address;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.util.List;
import java.util.Locale;

import work.anzy.anan.hosts.HostGeocoder;
import work.anzy.anan.hosts.HostLocation;
import work.anzy.anan.hosts.HostMaps;

/** Sign-up from the launcher's offer: the profile, the address, the terms, the tutorial and the account takeover. */
public class SignUpJobsTest extends JobTest {

    /** A new device accepts the launcher's sign-up offer: returns the sign-up screen. */
    UserRegistActivity signUpScreen() {
        // A new device is offered sign-up in an alert on launch; its positive button opens the
        // sign-up screen.
        launch();
        alert();
        press(AlertDialog.BUTTON_POSITIVE);
        return next(UserRegistActivity.class);
    }

    /**
     * Casts to TextView, so the same helper also fills the address field, which is a plain
     * TextView.
     */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Fills in the nickname and age, ticks the terms and signs up. */
    static void signUp(UserRegistActivity regist, String nick, String age) {
        type(regist, R.id.nicknameText, nick);
        type(regist, R.id.ageText, age);
        // Tapping confirmLayout ticks the terms; without it the sign-up is refused, as a later
        // test shows.
        click(regist, R.id.confirmLayout);
        click(regist, R.id.btnSignUp);
    }

    /** The profile the server keeps for this device's account (logged in as another device would). */
    String[] profile() {
        String uid = AppUtils.getSharedString(app, "PREFS", "UID");
        // Logs in again from the stored UID with an encoded session token, takes the new key from
        // field 1 and reads the account's data with it.
        String key = ask("users/init?onetime_password=" + AppUtils.encodeSessionToken(uid, 4))[1];
        return ask("users/getLoginUserData?id=" + key);
    }

    /** The nickname of the member the app is logged in as, asked with the app's ONETIME_KEY. */
    String loggedInAs() {
        return ask("users/getLoginUserData?id=" + AppUtils.getSharedString(app, "PREFS", "ONETIME_KEY"))[1];
    }

    /**
     * Builds a Japanese address with country name and code, prefecture and city, which the
     * geocoder returns for the map's spot.
     */
    static Address japan(String prefecture, String city) {
        Address a = new Address(Locale.JAPAN);
        a.setCountryName("日本");
        a.setCountryCode("JP");
        a.setAdminArea(prefecture);
        a.setLocality(city);
        return a;
    }

    /** The address screen opened from sign-up gives its result back to it, as the system would. */
    static void handBack(ProfileAddressActivity map, UserRegistActivity regist) {
        // Waits for the map screen to finish, then delivers its result code and intent to the
        // sign-up screen by hand.
        settle(map::isFinishing);
        shadowOf(regist).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    @Test
    public void aNewMemberSignsUpWithTheAddressUnderTheMap() {
        UserRegistActivity regist = signUpScreen();
        click(regist, R.id.btnFemale);
        click(regist, R.id.addressText);
        ProfileAddressActivity map = next(ProfileAddressActivity.class);
        // The map first centres on the device's position, here the host location's Tokyo
        // longitude, before the test moves it.
        settle(() -> HostMaps.centre().longitude == HostLocation.TOKYO_LONGITUDE); // the map opens at the device's place
        HostMaps.moveCentre(35.6586, 139.7454);
        HostGeocoder.setAddresses(List.of(japan("東京都", "港区")));
        click(map, R.id.btnOk);
        handBack(map, regist);
        signUp(regist, "Mio", "27");
        next(TutorialActivity.class);
        String[] p = profile();
        assertEquals("Mio", p[1]);
        assertEquals("1", p[2]);
        // The stored address joins country, prefecture and city with commas, and the map's
        // latitude is kept in PROFILE_LATITUDE.
        assertEquals("日本, 東京都, 港区", p[3]);
        // An age of 27 is stored as a birth date on the first of January, 27 years before the
        // current year.
        assertEquals(LocalDate.now().getYear() - 27 + "-01-01", p[6]);
        assertEquals("35.6586", AppUtils.getSharedString(app, "PREFS", "PROFILE_LATITUDE"));
    }

    @Test
    public void anAddressTheServerDoesNotKnowIsChosenByPrefectureAndCity() {
        UserRegistActivity regist = signUpScreen();
        click(regist, R.id.addressText);
        ProfileAddressActivity map = next(ProfileAddressActivity.class);
        HostGeocoder.setAddresses(List.of(japan("沖縄県", "那覇市")));
        click(map, R.id.btnOk);
        // The geocoded prefecture is not one the app can use, so it asks for prefecture and city
        // from lists.
        assertEquals(app.getString(R.string.dialogMessage37), alert());
        press(AlertDialog.BUTTON_POSITIVE);
        // Positions count from 0, so position 26 is prefecture 27; city position 2 is then
        // cancelled with the negative button.
        choose(26); // Osaka, prefecture 27
        choose(2, AlertDialog.BUTTON_NEGATIVE); // Suita, then cancelled
        // With no address at all, the same message appears, and no spinner is left on screen.
        HostGeocoder.setAddresses(null); // the map's spot has no address at all
        click(map, R.id.btnOk);
        assertEquals(app.getString(R.string.dialogMessage37), alert());
        assertFalse(spinnerShown());
        press(AlertDialog.BUTTON_POSITIVE);
        // A choice of -1 confirms without tapping, so the checked prefecture and the city first in
        // the list are taken.
        choose(-1); // Osaka, still checked
        choose(-1); // the city checked when the list opens, its first
        handBack(map, regist);
        assertEquals("日本, Osaka, Osaka", ((TextView) regist.findViewById(R.id.addressText)).getText().toString());
    }

    @Test
    public void withLocationOffTheSignUpScreenAsksForPrefectureAndCity() {
        // With location off, tapping the address goes straight to the prefecture and city lists,
        // with no map.
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        UserRegistActivity regist = signUpScreen();
        click(regist, R.id.addressText);
        choose(39); // Fukuoka, prefecture 40
        choose(2);
        assertEquals("日本, Fukuoka, Kurume", ((TextView) regist.findViewById(R.id.addressText)).getText().toString());
    }

    @Test
    public void theTermsRowsShowTheServersArticles() {
        UserRegistActivity regist = signUpScreen();
        int[] rows = {R.id.terms, R.id.privacy, R.id.law};
        String[] titles = {"Terms of Service", "Privacy Policy", "Legal Notice"};
        for (int i = 0; i < rows.length; i++) {
            click(regist, rows[i]);
            ProvisionalTermsActivity terms = next(ProvisionalTermsActivity.class);
            TextView text = terms.findViewById(R.id.articleText);
            // The article text comes from the server, so the test waits for it before checking its
            // title line.
            settle(() -> text.length() > 0);
            assertTrue(text.getText().toString().startsWith(titles[i] + "\n"));
        }
    }

    @Test
    public void theTutorialShowsItsPagesThenStartsTheApp() {
        signUp(signUpScreen(), "Aoi", "30");
        TutorialActivity tutorial = next(TutorialActivity.class);
        ViewPager2 pages = tutorial.findViewById(R.id.viewPager2);
        assertEquals(3, pages.getAdapter().getItemCount());
        // Jumps to the last of the three pages without animation, then waits until its fragment
        // has a view.
        pages.setCurrentItem(2, false);
        settle(() -> page(tutorial, 2) != null);
        ImageView image = page(tutorial, 2).getView().findViewById(R.id.content);
        assertEquals(R.drawable.tutorial_03, shadowOf(image.getDrawable()).getCreatedFromResId());
        // With users/init failing, Start shows the error and stays on the tutorial; after the flag
        // is cleared, a second tap logs in.
        server.setFlag("fail.users/init", "x");
        click(tutorial, R.id.buttonStart);
        assertEquals(app.getString(R.string.dialogErrorMessage), alert());
        press(AlertDialog.BUTTON_POSITIVE);
        server.setFlag("fail.users/init", (String) null);
        click(tutorial, R.id.buttonStart); // tried again
        next(MainActivity.class);
        assertEquals("Aoi", loggedInAs());

        // With the stored UID empty, a tutorial built directly has no account; after its dialog is
        // answered, Start shows the error.
        AppUtils.putSharedString(app, "PREFS", "UID", ""); // no stored account
        TutorialActivity orphan = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        press(AlertDialog.BUTTON_POSITIVE);
        click(orphan, R.id.buttonStart);
        assertEquals(app.getString(R.string.dialogErrorMessage), alert());
    }

    static Fragment page(TutorialActivity tutorial, int position) {
        // Only fragments that have a view are checked, so this returns null until the page has
        // been drawn.
        for (Fragment f : tutorial.getSupportFragmentManager().getFragments())
            if (f.getView() != null && f.requireArguments().getInt("ARG_POSITION") == position) return f;
        return null;
    }

    @Test
    public void signUpIsRefusedWithoutTheTermsAndOnTheServersWord() {
        UserRegistActivity regist = signUpScreen();
        type(regist, R.id.nicknameText, "Kai");
        type(regist, R.id.ageText, "30");
        // Without the terms ticked, sign-up is refused on the device and nothing is sent.
        click(regist, R.id.btnSignUp);
        assertEquals(app.getString(R.string.dialogTermsOfServiceError), alert());
        press(AlertDialog.BUTTON_POSITIVE);
        // The server refuses age 16 with its own message, and the account's nickname stays empty.
        signUp(regist, "Kai", "16");
        assertEquals("Please enter an age of 18 or over.", alert());
        assertEquals("", profile()[1]);

        // A sign-up screen with no stored UID gets the server's session-expired message.
        AppUtils.putSharedString(app, "PREFS", "UID", ""); // no stored account
        UserRegistActivity orphan = Robolectric.buildActivity(UserRegistActivity.class).setup().get();
        press(AlertDialog.BUTTON_POSITIVE);
        signUp(orphan, "Kai", "30");
        assertEquals("Your session has expired. Please restart the app.", alert());
    }

    @Test
    public void inInspectModeSignUpLogsInWithoutTheTutorial() {
        // With androidHome at 0, sign-up logs in through inspects/inspectInit and skips the
        // tutorial; a failed call there can be retried with the same button.
        server.setFlag("androidHome", 0);
        UserRegistActivity regist = signUpScreen();
        server.setFlag("fail.inspects/inspectInit", "x");
        signUp(regist, "Sora", "40");
        assertEquals(app.getString(R.string.dialogErrorMessage), alert());
        press(AlertDialog.BUTTON_POSITIVE);
        server.setFlag("fail.inspects/inspectInit", (String) null);
        click(regist, R.id.btnSignUp); // tried again
        next(MainActivity.class);
        assertEquals("Sora", loggedInAs());
    }

    @Test
    public void inInspectModeAnInspectedDeviceGoesToTheUserListAfterSignUp() {
        server.setFlag("androidHome", 0);
        UserRegistActivity regist = signUpScreen();
        // The inspect flag is set after the screen opens, so it takes effect at sign-up and sends
        // the device to the user list.
        server.setFlag("inspect", 1);
        signUp(regist, "Sora", "40");
        next(UserListActivity.class);
        assertEquals("There is nothing to show right now.", alert());
    }

    @Test
    public void anExistingMemberTakesTheirAccountOverFromTheSignUpScreen() {
        // Creates an account on the server with a nickname, a mail address and a password, so that
        // the new device can take it over.
        String uid = ask("users/activate")[1];
        ask("users/registAll?id=" + uid + "&sex=0&age=35&nick_name=Ren");
        String key = ask("users/init?onetime_password=" + AppUtils.encodeSessionToken(uid, 4))[1];
        assertEquals("SUCCESS", ask("users/registMailAddress?id=" + key + "&mail_address=ren@example.com&password=secret")[0]);

        UserRegistActivity regist = signUpScreen();
        click(regist, R.id.succeed);
        // Tapping the takeover row shows its form, and the test waits for the submit button to
        // exist before typing.
        settle(() -> regist.findViewById(R.id.btnSubmit) != null);
        type(regist, R.id.mailAddress, "ren@example.com");
        type(regist, R.id.password, "secret");
        click(regist, R.id.btnSubmit);
        assertEquals(app.getString(R.string.dialogMessage33), alert());
        press(AlertDialog.BUTTON_POSITIVE);
        // The app restarts through SplashActivity, and the stored UID becomes the existing
        // account's, so it logs in as that member.
        next(SplashActivity.class);
        next(MainActivity.class);
        assertEquals(uid, AppUtils.getSharedString(app, "PREFS", "UID"));
        assertEquals("Ren", loggedInAs());
    }
}
