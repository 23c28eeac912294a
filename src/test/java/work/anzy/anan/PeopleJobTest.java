package work.anzy.anan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What the search, profile and log jobs (issue 9) share: other members, the member's key, taps and answers. */
abstract class PeopleJobTest extends JobTest {

    /** The logged-in member's ONETIME_KEY, as the app stored it. */
    String key() {
        return AppUtils.getSharedString(app, "PREFS", "ONETIME_KEY");
    }

    /** That member logging in on their device: returns their ONETIME_KEY. */
    String login(String uid) {
        // The token goes into a query string, so it is URL-encoded.
        String token = URLEncoder.encode(AppUtils.encodeSessionToken(uid, 4), StandardCharsets.UTF_8);
        // Field 1 of the init reply is the new ONETIME_KEY.
        return ask("users/init?onetime_password=" + token)[1];
    }

    /** The server's reply rows (an empty body is no row). */
    List<String[]> rows(String pathAndQuery) {
        List<String[]> rows = new ArrayList<>();
        // The fields are joined back with tabs and split on newlines; -1 keeps trailing empty
        // fields so every row keeps its column count.
        for (String row : String.join("\t", ask(pathAndQuery)).split("\n")) if (!row.isEmpty()) rows.add(row.split("\t", -1));
        return rows;
    }

    /** Waits until the dialog shown last says the given message. */
    void awaitMessage(String message) {
        settle(() -> {
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            // No text when there is no dialog or it was dismissed.
            TextView text = shown == null || !shown.isShowing() ? null : shown.findViewById(android.R.id.message);
            return text != null && message.contentEquals(text.getText());
        });
    }

    /** Waits for the app to start an activity, and takes its intent. */
    Intent started() {
        // Peeking leaves the intent in place; the get below takes it.
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of a list, a grid or a dialog's choices. */
    static void choose(AdapterView<?> list, int position) {
        // indexOf gives -1 for a name not in the list; this stops it before the click.
        assertTrue("no such row", position >= 0);
        list.performItemClick(null, position, position);
        idle();
    }
}
