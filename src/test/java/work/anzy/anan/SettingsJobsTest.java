/*
 * Checks the settings menu a logged-in member opens from the main screen: which rows it lists,
 * where each row leads and how the screen is left. The helpers of SettingsSteps open the menu, tap
 * rows by position and read a row's headline or value. Server flags change how many rows the menu
 * has or make the crossing settings fail to save, and the stored preferences and the server's
 * crossing log show what was kept.
 */
package work.anzy.anan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import java.util.Map;

/** Issue 10: the settings menu, from the launcher (a signed-up member logging in). */
public class SettingsJobsTest extends SettingsSteps {

    @Test
    public void settingsMenuOpensEachScreenAndLeavesByBackOrClose() {
        MainActivity main = loginAsMember("Mika", 1);
        SettingActivity settings = openSettings(main);
        SettingFragment menu = shown(settings, SettingFragment.class);
        // The row count depends on the server's flags: 14 rows here, and 12 in the next test when
        // the invite rows are dropped.
        assertEquals(14, list(menu).getCount()); // the server allows invitations (function=1), reject=0
        // The map sends each row position to the fragment that row opens. Map.of gives no set
        // order, so each visit goes back to the menu and reads the menu fragment again.
        Map<Integer, Class<? extends Fragment>> screens = Map.of(0, InviteCodeFragment.class, 2, MyProfileFragment.class,
                3, MailAddressFragment.class, 4, SucceedFragment.class, 10, InquiryFragment.class, 11, SecessionSelectFragment.class,
                12, CrossingSettingFragment.class, 13, ArticleFragment.class);
        for (Map.Entry<Integer, Class<? extends Fragment>> row : screens.entrySet()) {
            row(menu, row.getKey());
            shown(settings, row.getValue());
            click(settings.findViewById(R.id.btnBack));
            // The menu is read again after each back, since shown returns the SettingFragment that
            // is currently shown.
            menu = shown(settings, SettingFragment.class);
        }
        for (int articleCd = 0; articleCd < 3; articleCd++) {
            // Rows 6, 7 and 8 open the terms activity with articleCd 0, 1 and 2.
            row(menu, 6 + articleCd);
            Intent terms = shadowOf(settings).getNextStartedActivity();
            assertEquals(ProvisionalTermsActivity.class.getName(), terms.getComponent().getClassName());
            assertEquals(articleCd, terms.getIntExtra("articleCd", -1));
        }
        // Rows 1, 5 and 9 separate the groups; no tap on them starts an activity, and the menu
        // stays resumed.
        for (int blank : new int[]{1, 5, 9}) row(menu, blank); // the blank rows between the groups: a tap does nothing
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertTrue(menu.isResumed());

        // Back with no sub-screen stacked finishes SettingActivity, and close does the same from a
        // sub-screen.
        click(settings.findViewById(R.id.btnBack)); // nothing stacked: back to the main screen
        next(MainActivity.class);
        assertTrue(settings.isFinishing());
        settings = openSettings(main);
        row(shown(settings, SettingFragment.class), 3);
        shown(settings, MailAddressFragment.class);
        click(settings.findViewById(R.id.btnClose));
        next(MainActivity.class);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void inviteRowsOnlyWhenInvitationsAreOnAndTheAppIsNotRestricted() {
        // With invitations off, the invite rows go away, so the profile row moves to position 0.
        server.setFlag("function", 0);
        SettingFragment menu = shown(openSettings(loginAsMember("Mika", 1)), SettingFragment.class);
        assertEquals(12, list(menu).getCount());
        assertEquals(app.getString(R.string.menuListProfile), headline(menu, 0));
        row(menu, 0);
        shown((SettingActivity) menu.requireActivity(), MyProfileFragment.class);

        // Invitations on but reject set puts the app in restricted mode, which also hides the
        // invite rows, leaving 12 with secession at 9 and help at 11.
        server.setFlag("function", 1);
        server.setFlag("reject", 1);
        menu = shown(openSettings(loginAsMember("Nao", 0)), SettingFragment.class);
        assertTrue(app.inviteAvailable && app.restrictedMode);
        assertEquals(12, list(menu).getCount());
        assertEquals(app.getString(R.string.menuListSecession), headline(menu, 9));
        assertEquals(app.getString(R.string.headerHelp), headline(menu, 11));
    }

    @Test
    public void helpListsTheServersArticlesAndOpensThem() {
        SettingActivity settings = openSettings(loginAsMember("Mika", 1));
        row(shown(settings, SettingFragment.class), 13);
        ArticleFragment help = shown(settings, ArticleFragment.class);
        // Six rows, counted as 3 + 3: row 1 is an article from the server, and row 3 + 1 opens the
        // inquiry screen.
        settle(() -> list(help).getCount() == 3 + 3);
        assertEquals("What is crossing?", headline(help, 1));
        row(help, 1);
        shown(settings, ArticleDetailFragment.class);
        assertEquals("What is crossing?", ((TextView) settings.findViewById(R.id.headerTitle)).getText().toString());
        assertTrue(((TextView) settings.findViewById(R.id.articleContent)).getText().toString().startsWith("Members who were near you"));
        click(settings.findViewById(R.id.btnBack));
        row(shown(settings, ArticleFragment.class), 3 + 1);
        shown(settings, InquiryFragment.class);
    }

    @Test
    public void crossingSettingsChooseWhomTheCrossingLogTakes() {
        SettingActivity settings = openSettings(loginAsMember("Mio", 0)); // in Shinjuku
        row(shown(settings, SettingFragment.class), 12);
        CrossingSettingFragment crossing = shown(settings, CrossingSettingFragment.class);
        row(crossing, 1);
        // performItemClick takes the position directly, so no row view is needed: position 1 is
        // within 500 m, and in the sex dialog below position 2 is female.
        dialog().getListView().performItemClick(null, 1, 1); // range: within 500 m
        press(AlertDialog.BUTTON_POSITIVE);
        row(crossing, 2);
        dialog().getListView().performItemClick(null, 2, 2); // sex: female
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Within 500 m", value(crossing, 1));

        server.setFlag("fail.crossings/registSettings", "ERROR");
        click(settings, R.id.btnRegist);
        // With the save refused, the stored CROSSING_SEX stays at 0.
        assertEquals("Injected failure", message()); // refused: the device keeps its old settings
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, AppUtils.getSharedInt(app, "PREFS", "CROSSING_SEX"));
        server.setFlag("fail.crossings/registSettings", null);
        click(settings, R.id.btnRegist);
        // Once the save succeeds, the chosen sex, 2, is stored on the device.
        assertEquals(app.getString(R.string.dialogMessage28), message());
        assertEquals(2, AppUtils.getSharedInt(app, "PREFS", "CROSSING_SEX"));

        // Three members are added near the logged-in member, and only the one who is both female
        // and within the 500 m range appears in the crossing log.
        member("Rin", 1, "35.6910", "139.6917"); // 160 m away
        member("Sota", 0, "35.6900", "139.6917"); // 60 m away, but male
        member("Emi", 1, "35.7000", "139.6917"); // 1.2 km away
        String log = String.join("\t", ask("crossingLogs/getCrossingLogs?id=" + key()));
        assertTrue(log, log.contains("Rin") && !log.contains("Sota") && !log.contains("Emi"));
    }
}
