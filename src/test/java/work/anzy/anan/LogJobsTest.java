/*
 * Tests the favourites, visitors and crossings tabs of the history screen, starting from the main
 * screen's footer. It seeds the server with favourites, a profile visit and a nearby member, then
 * checks what each tab lists. It also checks that a failed removal or crossing load shows the
 * server's error. Every tab loads its rows asynchronously, so each check first waits with settle.
 * Opening a profile and coming back rebuilds the tab's view, so later steps must use the list that
 * openAndComeBack returns.
 */
package work.anzy.anan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Issue 9: the favourites, visitors and crossings tabs, from the launcher. */
public class LogJobsTest extends PeopleJobTest {

    @Test
    public void favouritesVisitorsAndCrossings() {
        MainActivity main = loginAsMember("Mio", 0); // in Shinjuku: Aoi and Sakura are within the crossing range
        // Field 20 of the login user data reply is used below as the target_user_id when another
        // member views this member's profile.
        String me = ask("users/getLoginUserData?id=" + key())[20];
        ask("favorites/regist?id=" + key() + "&target_user_id=2"); // Haruto
        ask("favorites/regist?id=" + key() + "&target_user_id=3"); // Yui
        // login returns this member's ONETIME_KEY, so the getUserData call on the next line is
        // made as the Osaka member.
        String nao = login(member("Nao", 1, "34.70", "135.50")); // in Osaka
        ask("users/getUserData?id=" + nao + "&target_user_id=" + me); // Nao looks at Mio's profile

        click(main.navHistory);
        shown(main, FavoriteFragment.class);
        ListView favourites = main.findViewById(R.id.listView);
        settle(() -> favourites.getCount() == 2);
        // The favourites view is rebuilt after coming back, so the returned list replaces the old
        // one for the long click and later asserts.
        ListView list = openAndComeBack(main, favourites, "Yui");
        // A long press on a row asks for confirmation titled dialogMessage18; the positive answer
        // removes the favourite and dialogMessage19 reports it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, names(list).indexOf("Haruto"), 0);
        assertEquals(app.getString(R.string.dialogMessage18), shadowOf(dialog()).getTitle().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        awaitMessage(app.getString(R.string.dialogMessage19));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Yui"), names(list));
        // Checks the server too, so the removal is known to have reached it and not only the
        // screen.
        assertEquals(1, rows("favorites/getFavorites?id=" + key()).size());

        click(main.findViewById(R.id.btnVisit));
        shown(main, VisitLogFragment.class);
        ListView visitors = main.findViewById(R.id.listView);
        settle(() -> visitors.getCount() == 1);
        openAndComeBack(main, visitors, "Nao");

        click(main.findViewById(R.id.btnCrossing));
        shown(main, CrossingLogFragment.class);
        ListView crossings = main.findViewById(R.id.listView);
        // Waits for any rows rather than an exact count, since several seeded members can be in
        // range.
        settle(() -> crossings.getCount() > 0);
        assertTrue(names(crossings).containsAll(List.of("Aoi", "Sakura")));
        assertFalse(names(crossings).contains("Nao"));
        // This member is created after the list has loaded, so they appear only once the reload
        // button fetches the list again.
        member("Rin", 1, "35.6900", "139.6920"); // signs up next to Mio
        click(main.findViewById(R.id.btnReload));
        settle(() -> names(crossings).contains("Rin"));
    }

    @Test
    public void logFailuresAreShown() {
        MainActivity main = loginAsMember("Mio", 0);
        ask("favorites/regist?id=" + key() + "&target_user_id=2");
        // Set before any tab opens, so the failure applies later, when the crossing tab loads.
        server.setFlag("fail.crossingLogs/getCrossingLogs", "ERROR");
        click(main.navHistory);
        shown(main, FavoriteFragment.class);
        ListView list = main.findViewById(R.id.listView);
        settle(() -> list.getCount() == 1);

        server.setFlag("fail.favorites/remove", "ERROR");
        // Position 0 is the only row: a single favourite was registered.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        awaitMessage("Injected failure");
        press(AlertDialog.BUTTON_POSITIVE);
        // After the injected failure, the row stays both on screen and on the server.
        assertEquals(1, list.getCount());
        assertEquals(1, rows("favorites/getFavorites?id=" + key()).size());

        click(main.findViewById(R.id.btnCrossing));
        shown(main, CrossingLogFragment.class);
        awaitMessage("Injected failure");
    }

    /** Taps the member's row, sees the profile, and goes back to the list. */
    private ListView openAndComeBack(MainActivity main, ListView list, String nick) {
        Class<?> tab = main.getSupportFragmentManager().findFragmentById(R.id.container).getClass();
        choose(list, names(list).indexOf(nick));
        shown(main, ProfileFragment.class);
        // The header's getText gives a CharSequence, hence contentEquals rather than equals.
        settle(() -> nick.contentEquals(main.headerTitle.getText()));
        click(main.btnBack);
        settle(() -> tab.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
        return main.findViewById(R.id.listView); // the tab's view was made again
    }

    /** The nicknames the list shows. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Builds each row from the adapter with no recycled view, so rows scrolled off screen
            // are read as well.
            TextView nick = list.getAdapter().getView(i, null, list).findViewById(R.id.nickName);
            names.add(nick.getText().toString());
        }
        return names;
    }
}
