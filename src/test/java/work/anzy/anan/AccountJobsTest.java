/*
 * Drives the account screens of the settings list through the app's own UI against the test
 * server, then checks the dialog shown and what the server and the preferences kept. Each test
 * logs in a member and opens a settings row by its index. It asserts which fragment appears, types
 * into the fields and presses the screen's button. The member's server record comes back as a
 * string array compared by index: 0 status, 1 nickname, 5 uid, 7 mail address, 8 password, 17
 * points. The last two tests cover refusals made before anything is sent and the handling of a
 * failed reply.
 */
package work.anzy.anan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.Request;

/** Issue 10: the account screens of the settings (mail address, transfer, invitation code, inquiry, withdrawal). */
public class AccountJobsTest extends SettingsSteps {

    @Test
    public void mailAddressIsRegisteredWithTheServer() {
        SettingActivity settings = openSettings(loginAsMember("Mika", 1));
        // Row 3 of the settings list is expected to open the mail address screen.
        row(shown(settings, SettingFragment.class), 3);
        shown(settings, MailAddressFragment.class);
        type(settings, R.id.mailAddress, "mika@example.com");
        type(settings, R.id.password, "secret1");
        click(settings.findViewById(R.id.btnSave));
        assertEquals(app.getString(R.string.dialogMessage27), message());
        // The server record must now hold the address in field 7 and the password in field 8, and
        // the address must also be stored locally under MAIL_ADDRESS.
        String[] record = record(key());
        assertEquals("mika@example.com", record[7]);
        assertEquals("secret1", record[8]);
        assertEquals("mika@example.com", AppUtils.getSharedString(app, "PREFS", "MAIL_ADDRESS"));
    }

    @Test
    public void mailAddressAndPasswordGoInTheBodyNotTheAddressThatLogsKeep() {
        // The three calls are only built, never sent, so each request can be checked as a POST
        // whose URL carries neither credential as a query parameter.
        ApiService api = app.getApiService();
        for (Request sent : List.of(api.registMailAddress("key", "mika@example.com", "secret1").request(),
                api.succeed("key", "mika@example.com", "secret1").request(), api.preLoginSucceed("mika@example.com", "secret1").request())) {
            assertEquals("POST", sent.method());
            assertNull(sent.url().queryParameter("mail_address"));
            assertNull(sent.url().queryParameter("password"));
        }
    }

    @Test
    public void accountTransferStoresTheOtherAccountAndRestartsTheApp() {
        // A second member gets a mail address and password first, so that this member can take its
        // account over; field 5 of its record is the uid the transfer must store.
        String bobKey = otherMember("Bob");
        ask("users/registMailAddress?mail_address=bob@example.com&password=pass1234&id=" + bobKey);
        String bobUid = record(bobKey)[5];
        SettingActivity settings = openSettings(loginAsMember("Mika", 1));
        row(shown(settings, SettingFragment.class), 4);
        shown(settings, SucceedFragment.class);
        type(settings, R.id.mailAddress, "bob@example.com");
        type(settings, R.id.password, "pass1234");
        click(settings.findViewById(R.id.btnSubmit));
        assertEquals(app.getString(R.string.dialogMessage33), message());
        // Confirming dialogMessage33 stores the other member's uid and REGIST_CD 2, which marks a
        // profile already made, and finishes the settings activity.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(bobUid, AppUtils.getSharedString(app, "PREFS", "UID"));
        // The record reached through the current key must now carry the other member's nickname in
        // field 1.
        assertEquals("Bob", record(key())[1]);
        assertEquals(2, AppUtils.getSharedInt(app, "PREFS", "REGIST_CD"));
        assertTrue(settings.isFinishing());
        // SplashActivity and then MainActivity must start, and the profile loaded for the restored
        // account puts the other member's nickname into the preferences.
        next(SplashActivity.class);
        next(MainActivity.class);
        settle(() -> "Bob".equals(AppUtils.getSharedString(app, "PREFS", "PROFILE_NICK_NAME")));
    }

    @Test
    public void invitationCodeIsShownCopiedAndAnotherMembersCodeRedeemed() {
        // The other member's code is field 1 of the server's reply, fetched before this member
        // logs in.
        String bobCode = ask("users/getInvitationCode?id=" + otherMember("Bob"))[1];
        SettingActivity settings = openSettings(loginAsMember("Mika", 1));
        row(shown(settings, SettingFragment.class), 0);
        shown(settings, InviteCodeFragment.class);
        TextView code = settings.findViewById(R.id.inviteCode);
        // The code comes from the server, so the test waits until the view is filled before
        // comparing it.
        settle(() -> code.getText().length() > 0);
        assertEquals(ask("users/getInvitationCode?id=" + key())[1], code.getText().toString());
        // Clicking the code must copy exactly its text to the clipboard.
        click(code);
        assertEquals(code.getText().toString(),
                app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        type(settings, R.id.editText, bobCode);
        click(settings.findViewById(R.id.btnGetCoin));
        // Redeeming the other member's code grants 50 points: the dialog names them, the form is
        // hidden and field 17 goes from 100 to 150.
        assertEquals(app.getString(R.string.dialogMessage23, "50 points"), message());
        assertEquals(View.GONE, settings.findViewById(R.id.inviteForm).getVisibility());
        assertEquals("150", record(key())[17]);
    }

    @Test
    public void inquiryIsSent() {
        SettingActivity settings = openSettings(loginAsMember("Mika", 1));
        row(shown(settings, SettingFragment.class), 10);
        shown(settings, InquiryFragment.class);
        type(settings, R.id.message, "How do I hide my location?");
        click(settings.findViewById(R.id.btnSend));
        assertEquals(app.getString(R.string.dialogMessage11), message());
        assertEquals("", ((TextView) settings.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void withdrawalWithAChosenReasonDeletesTheAccountAndClosesTheApp() {
        SettingActivity settings = openSettings(loginAsMember("Mika", 1));
        String key = key();
        row(shown(settings, SettingFragment.class), 11);
        shown(settings, SecessionSelectFragment.class);
        RadioGroup reasons = settings.findViewById(R.id.radioGroup);
        // The reason buttons appear only after loading, so the test waits for all four.
        settle(() -> reasons.getChildCount() == 4);
        assertEquals("Points are too expensive", ((TextView) reasons.getChildAt(2)).getText().toString());
        click(reasons.getChildAt(2));
        click(settings.findViewById(R.id.btnSecession));
        SecessionFragment last = shown(settings, SecessionFragment.class);
        // The button at child index 2 must arrive at the confirmation screen as reasonId 3.
        assertEquals(3, last.requireArguments().getInt("reasonId"));
        click(settings.findViewById(R.id.btnSecession));
        assertEquals(app.getString(R.string.dialogMessage32), message());
        // After withdrawal, status field 0 of the record reads FAILED and REGIST_CD falls back to
        // 1.
        assertEquals("FAILED", record(key)[0]);
        assertEquals(1, AppUtils.getSharedInt(app, "PREFS", "REGIST_CD"));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnythingIsSent() {
        SettingActivity settings = openSettings(loginAsMember("Mika", 1));
        // Each row holds the settings row index, that screen's send button and the message
        // expected when its fields are empty; the mail address and transfer screens share
        // dialogMessage26.
        Object[][] screens = {{3, R.id.btnSave, R.string.dialogMessage26}, {4, R.id.btnSubmit, R.string.dialogMessage26},
                {0, R.id.btnGetCoin, R.string.dialogMessage22}, {10, R.id.btnSend, R.string.dialogMessage30}};
        for (Object[] screen : screens) {
            row(shown(settings, SettingFragment.class), (int) screen[0]);
            // Waits until the row's screen has replaced the settings list, so the button looked up
            // next belongs to it.
            settle(() -> settings.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingFragment == false);
            click(settings.findViewById((int) screen[1]));
            assertEquals(app.getString((int) screen[2]), message());
            answer(AlertDialog.BUTTON_POSITIVE);
            // Back returns to the settings list for the next row.
            click(settings.findViewById(R.id.btnBack));
        }
        // Nothing reached the server: the mail address field is still empty and the points are
        // still 100.
        String[] record = record(key());
        assertEquals("", record[7]); // no mail address
        assertEquals("100", record[17]); // no invitation points
    }

    @Test
    public void failedRepliesShowTheServersMessageAndChangeNothing() {
        // The test server is set to fail each of these paths, and every screen must show the
        // server's own text, "Injected failure".
        for (String path : new String[]{"users/registMailAddress", "users/succeed", "users/sendInvitationCode", "inquiries/sendInquiry",
                "secessions/execute", "users/regist", "users/registProfile"}) server.setFlag("fail." + path, "ERROR");
        SettingActivity settings = openSettings(loginAsMember("Mika", 1));
        String uid = AppUtils.getSharedString(app, "PREFS", "UID");
        Object[][] screens = {{3, R.id.btnSave}, {4, R.id.btnSubmit}, {0, R.id.btnGetCoin}, {10, R.id.btnSend}};
        for (Object[] screen : screens) {
            row(shown(settings, SettingFragment.class), (int) screen[0]);
            settle(() -> settings.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingFragment == false);
            // Fills whichever of these fields the current screen has, so the empty-field check
            // passes and the request is really sent.
            for (int field : new int[]{R.id.mailAddress, R.id.password, R.id.editText, R.id.message}) {
                if (settings.findViewById(field) != null) type(settings, field, "x@example.com");
            }
            click(settings.findViewById((int) screen[1]));
            assertEquals("Injected failure", message());
            answer(AlertDialog.BUTTON_POSITIVE);
            click(settings.findViewById(R.id.btnBack));
        }
        // No failed call may change anything: no mail address stored, the same UID, still 100
        // points.
        assertEquals("", AppUtils.getSharedString(app, "PREFS", "MAIL_ADDRESS"));
        assertEquals(uid, AppUtils.getSharedString(app, "PREFS", "UID"));
        assertEquals("100", record(key())[17]);

        // The basic and detailed profile screens, both reached from row 2, must also show the
        // failure.
        row(shown(settings, SettingFragment.class), 2);
        shown(settings, MyProfileFragment.class);
        click(settings.findViewById(R.id.btnBasic));
        shown(settings, BasicProfileFragment.class);
        click(settings.findViewById(R.id.btnRegist));
        assertEquals("Injected failure", message());
        answer(AlertDialog.BUTTON_POSITIVE);
        click(settings.findViewById(R.id.btnBack));
        click(settings.findViewById(R.id.btnDetail));
        shown(settings, DetailedProfileFragment.class);
        click(settings.findViewById(R.id.btnRegist));
        // The detailed profile screen asks for confirmation before it sends.
        answer(AlertDialog.BUTTON_POSITIVE); // save? yes
        assertEquals("Injected failure", message());
        answer(AlertDialog.BUTTON_POSITIVE);
        click(settings.findViewById(R.id.btnBack));
        click(settings.findViewById(R.id.btnBack));

        row(shown(settings, SettingFragment.class), 11);
        RadioGroup reasons = shown(settings, SecessionSelectFragment.class).radioGroup;
        settle(() -> reasons.getChildCount() > 0);
        click(settings.findViewById(R.id.btnSecession));
        shown(settings, SecessionFragment.class);
        click(settings.findViewById(R.id.btnSecession));
        assertEquals("Injected failure", message());
        answer(AlertDialog.BUTTON_POSITIVE);
        // A failed withdrawal leaves REGIST_CD at 2; cancelling then closes the settings activity.
        assertEquals(2, AppUtils.getSharedInt(app, "PREFS", "REGIST_CD"));
        click(settings.findViewById(R.id.btnCancelSecession));
        assertTrue(settings.isFinishing());
    }

    // ---- steps ----------------------------------------------------------------------------------

    /** Another member, signed up and logged in on another device: returns its ONETIME_KEY. */
    private String otherMember(String nickName) {
        // Signs up a new user at the given position, gives it a profile, then logs it in with a
        // session token built from its uid; field 1 of each reply is what the next call needs.
        String uid = ask("users/activate?latitude=35.6895&longitude=139.6917")[1];
        ask("users/registAll?sex=0&age=30&address=Tokyo&country=JP&nick_name=" + nickName + "&id=" + uid);
        return ask("users/init?onetime_password=" + URLEncoder.encode(AppUtils.encodeSessionToken(uid, 4), StandardCharsets.UTF_8))[1];
    }
}
