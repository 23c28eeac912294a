package work.anzy.anan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the jobs of issue 10 (settings, own profile, account, points). */
abstract class SettingsSteps extends JobTest {

    /** The billing lifecycle is a process-wide singleton: drop the purchases an earlier test left in it. */
    SettingActivity openSettings(MainActivity main) {
        // next() returns the SettingActivity started by the tap.
        click(main.findViewById(R.id.btnSetting));
        return next(SettingActivity.class);
    }

    String key() {
        // The session key the app stores at login. Server calls take it as id.
        return AppUtils.getSharedString(app, "PREFS", "ONETIME_KEY");
    }

    /** The member's record on the server (users/getLoginUserData): 1 nickname, 3 address, 6 birth, 7 mail, 17 points... */
    String[] record(String key) {
        return ask("users/getLoginUserData?open_flag=1&id=" + key);
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    static ListView list(Fragment fragment) {
        return fragment.requireView().findViewById(R.id.listView);
    }

    /** Taps row `position` of the fragment's list. */
    static void row(Fragment fragment, int position) {
        ListView list = list(fragment);
        // The row's own inflated view is passed, so listeners that read the clicked view see its
        // content. The idle then runs the fragment transaction it starts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The headline of a menu row. */
    static String headline(Fragment fragment, int position) {
        return rowText(fragment, position, R.id.menuListHeadline);
    }

    /** The value a menu row shows. */
    static String value(Fragment fragment, int position) {
        return rowText(fragment, position, R.id.menuListValue);
    }

    private static String rowText(Fragment fragment, int position, int id) {
        ListView list = list(fragment);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Waits until the app shows a message dialog (not its progress spinner) and returns its text. Dialogs of an earlier
     * test's activities (a call of that test answered late) are passed over.
     */
    static String message() {
        return ((TextView) messageDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the dialog shown last (not the progress spinner). */
    static void answer(int button) {
        messageDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Later dialogs overwrite earlier ones, so the last one shown wins. ProgressDialog is an
     * AlertDialog too, hence its own test. The array lets the lambda hand the dialog out.
     */
    private static AlertDialog messageDialog() {
        AlertDialog[] shown = new AlertDialog[1];
        settle(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Dialogs whose application is not this test's belong to an earlier test and are
                // passed over.
                if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                        && d.getContext().getApplicationContext() == RuntimeEnvironment.getApplication()) shown[0] = (AlertDialog) d;
            }
            return shown[0] != null;
        });
        return shown[0];
    }
}
