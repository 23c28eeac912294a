/*
 * Exercises the member search from the launcher, with its thumbnail grid, its distance list and
 * its settings screen with the point cost a search carries. Tests add members on the server, store
 * search conditions in the "PREFS" preferences or set them through the settings rows, and then
 * compare the grid or list against what those conditions should return. The helpers find a
 * settings row by its headline and drive that row's dialog. Server flags change the search's point
 * cost or make a call fail.
 */
package work.anzy.anan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import work.anzy.anan.hosts.HostLocation;

import java.util.ArrayList;
import java.util.List;

/** Issue 9: thumbnail search, list search and the search settings, from the launcher. */
public class SearchJobsTest extends PeopleJobTest {

    @Test
    public void thumbnailSearchPagesOpensProfilesAndSettings() {
        // Adds 21 women at one place; together with the three women the server starts with, that
        // makes the 24 the paged search should return.
        for (int i = 1; i <= 21; i++) member("W" + i, 1, "35.69", "139.69");
        AppUtils.putSharedInt(app, "PREFS", "SEARCH_SEX", 2); // saved condition: women
        MainActivity main = loginAsMember("Mio", 0);
        shown(main, SearchThumbnailFragment.class);
        GridView grid = main.findViewById(R.id.thumbnailGrid);
        // The first page stops at 20 of the 24, and the next-page button stays hidden until the
        // grid is scrolled to its end.
        settle(() -> grid.getCount() == 20);
        View next = main.findViewById(R.id.btnNextSearch);
        assertEquals(View.INVISIBLE, next.getVisibility());

        // Selecting the last item counts as scrolling to the end, and idling lets the scroll
        // handler show the button.
        grid.setSelection(19); // scrolled to the end: the next page can be asked for
        idle();
        assertEquals(View.VISIBLE, next.getVisibility());
        click(next);
        settle(() -> grid.getCount() == 24); // every woman, and no man
        assertTrue(names(grid).subList(20, 24).containsAll(List.of("Aoi", "Yui", "Sakura"))); // the oldest logins come last

        // indexOf gives the grid position of a nickname, and choose then opens that member's
        // profile.
        choose(grid, names(grid).indexOf("Aoi"));
        shown(main, ProfileFragment.class);
        settle(() -> "Aoi".contentEquals(main.headerTitle.getText()));
        click(main.btnBack);
        shown(main, SearchThumbnailFragment.class);
        // The grid and the next button are looked up again after coming back, since the fragment's
        // views are shown anew.
        GridView back = main.findViewById(R.id.thumbnailGrid);
        View more = main.findViewById(R.id.btnNextSearch);
        settle(() -> back.getCount() == 24);
        back.setSelection(23);
        idle();
        // All 24 are already shown, so the server returns an empty page; waiting for the spinner
        // to go ensures that answer was handled before reloading.
        click(more); // an empty page: no more
        settle(() -> !spinnerShown());
        // Reload asks for the first page again: the grid drops back to 20 items and the next
        // button can show once more.
        click(main.findViewById(R.id.btnReload));
        settle(() -> back.getCount() == 20);
        back.setSelection(19);
        idle();
        assertEquals(View.VISIBLE, more.getVisibility()); // the reloaded search has more pages again
        click(main.findViewById(R.id.btnSearchSetting));
        shown(main, SearchSettingFragment.class);
    }

    @Test
    public void memberWithoutProfileIsAskedToMakeOne() {
        // Activates a fresh account and stores its UID with REGIST_CD 1, so the app starts as a
        // member who has no profile yet.
        String uid = ask("users/activate?latitude=35.6895&longitude=139.6917")[1];
        AppUtils.putSharedString(app, "PREFS", "UID", uid);
        AppUtils.putSharedInt(app, "PREFS", "REGIST_CD", 1);
        launch();
        MainActivity main = next(MainActivity.class);
        shown(main, SearchThumbnailFragment.class);
        GridView grid = main.findViewById(R.id.thumbnailGrid);
        settle(() -> grid.getCount() == 6); // provisionalSearch: every member with a profile
        click(main.findViewById(R.id.btnSearchSetting));
        // Search settings need a profile, so the app asks the member to make one, and the positive
        // button opens SettingActivity in "regist" mode.
        assertEquals(app.getString(R.string.dialogMessage21), dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("regist", next(SettingActivity.class).getIntent().getStringExtra("mode"));
    }

    @Test
    public void searchSettingsAreSavedAndUsedWithTheirPoints() {
        // The cost flag makes the settings screen show a 5 pt badge, and the search then takes
        // those 5 points.
        server.setFlag("cost.1", 5);
        MainActivity main = loginAsMember("Mio", 0);
        shown(main, SearchThumbnailFragment.class);
        click(main.findViewById(R.id.btnSearchSetting));
        shown(main, SearchSettingFragment.class);
        TextView badge = main.findViewById(R.id.searchBadge);
        settle(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("5 pt", badge.getText().toString());

        ListView rows = main.findViewById(R.id.listView);
        // The last argument of each pick is the position of the item in that row's dialog list,
        // counted from 0.
        pick(rows, R.string.menuListSort, 2); // nearest first
        pick(rows, R.string.menuListSex, 2); // women
        // For a range row, the radio button is selected first, then both bounds are typed: ages 28
        // to 31 here, heights 156 to 160 below.
        range(rows, R.string.menuListAge, R.id.ageSelect1, R.id.age1, "28", R.id.age2, "31");
        pick(rows, R.string.menuListSearchArea, 2); // within 5 km
        range(rows, R.string.menuListHeight, R.id.heightSelect1, R.id.height1, "156", R.id.height2, "160");
        // The free-text row has no choice list; its dialog's text field takes the word.
        choose(rows, row(rows, R.string.menuListSearchText));
        ((EditText) dialog().findViewById(R.id.text)).setText("film");
        press(AlertDialog.BUTTON_POSITIVE);
        pick(rows, R.string.menuListAttachment, 2); // with a video
        pick(rows, R.string.menuListParam1, 1);
        pick(rows, R.string.menuListParam2, 2);
        pick(rows, R.string.menuListParam3, 1);
        pick(rows, R.string.menuListParam4, 2);
        pick(rows, R.string.menuListParam5, 1);
        click(main.findViewById(R.id.btnSearch));

        shown(main, SearchThumbnailFragment.class);
        GridView grid = main.findViewById(R.id.thumbnailGrid);
        settle(() -> grid.getCount() > 0);
        // Only one of the server's members meets every condition at once.
        assertEquals(List.of("Aoi"), names(grid));
        // Every condition set on the screen is written to preferences when the search runs, ranges
        // as ints.
        assertEquals("film", AppUtils.getSharedString(app, "PREFS", "SEARCH_WORD"));
        assertEquals(31, AppUtils.getSharedInt(app, "PREFS", "SEARCH_AGE2_INT"));
        assertEquals(156, AppUtils.getSharedInt(app, "PREFS", "SEARCH_HEIGHT1_INT"));
        assertEquals(1, AppUtils.getSharedInt(app, "PREFS", "SEARCH_PARAM5"));
        assertEquals(2, AppUtils.getSharedInt(app, "PREFS", "SEARCH_ORDER"));
        // With the balance at 95 after a 5-point search, the cost was charged once.
        assertEquals("95", ask("users/getLoginUserData?id=" + key())[17]); // the search's 5 points were paid
    }

    @Test
    public void listSearchShowsDistancesFromTheMember() {
        server.setFlag("cost.1", 5); // the settings screen shows the search's points when they come
        // The device is placed on one member's spot, so that member's distance reads 0 m and
        // another member, further off, reads 3 km.
        HostLocation.setPosition(35.6595, 139.7005); // where Aoi is
        AppUtils.putSharedInt(app, "PREFS", "SEARCH_SEX", 2);
        MainActivity main = loginAsMember("Mio", 0);
        shown(main, SearchThumbnailFragment.class);
        click(main.findViewById(R.id.btnSearchList));
        shown(main, SearchListFragment.class);
        ListView list = main.findViewById(R.id.searchList);
        // Three women match the stored sex condition, and each list row shows its distance from
        // the device.
        settle(() -> list.getCount() == 3);
        assertEquals("0 m", text(list, "Aoi", R.id.distance));
        assertEquals("3 km", text(list, "Sakura", R.id.distance));

        choose(list, position(list, "Yui"));
        shown(main, ProfileFragment.class);
        settle(() -> "Yui".contentEquals(main.headerTitle.getText()));
        click(main.btnBack);
        shown(main, SearchListFragment.class);
        // Searched at once, before the points have come: the screen is gone when they come.
        main.findViewById(R.id.btnSearchSetting).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // Setting the debouncer's static flag back to true lets this second click through, as if
        // it came in the same frame as the first.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true); // a second tap in the same frame
        main.findViewById(R.id.btnSearch).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // A search started from settings opened over the list returns to the list, not to the
        // grid.
        shown(main, SearchListFragment.class); // it came from the list, so it goes back to the list
        ListView again = main.findViewById(R.id.searchList);
        settle(() -> again.getCount() == 3); // meanwhile the points came
    }

    @Test
    public void searchRefusalsAreShown() {
        // Both flags are set at once: the 500-point cost blocks the settings search with the point
        // error, and the users/search failure breaks the list search.
        server.setFlag("cost.1", 500); // more points than the member has
        server.setFlag("fail.users/search", "ERROR");
        MainActivity main = loginAsMember("Mio", 0);
        shown(main, SearchThumbnailFragment.class);
        click(main.findViewById(R.id.btnSearchSetting));
        shown(main, SearchSettingFragment.class);
        settle(() -> main.findViewById(R.id.searchBadge).getVisibility() == View.VISIBLE);
        click(main.findViewById(R.id.btnSearch));
        awaitMessage(app.getString(R.string.dialogPointErrorMessage));
        press(AlertDialog.BUTTON_NEGATIVE);

        // After the point error is declined, the thumbnail grid is shown again.
        shown(main, SearchThumbnailFragment.class);
        click(main.findViewById(R.id.btnSearchList));
        awaitMessage("Injected failure");
    }

    // ---- helpers ----------------------------------------------------------------------------------

    /** The position of the condition row with the given headline. */
    private int row(ListView rows, int headline) {
        // Each row is built through the adapter with no recycled view so its headline can be read;
        // the result is -1 when no headline matches.
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (app.getString(headline).contentEquals(((TextView) row.findViewById(R.id.menuListHeadline)).getText())) return i;
        }
        return -1;
    }

    /** Opens a condition row and chooses an item of its dialog. */
    private void pick(ListView rows, int headline, int item) {
        // The item is chosen in the dialog's list and confirmed with the positive button.
        choose(rows, row(rows, headline));
        choose(dialog().getListView(), item);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Opens a range row, chooses "range" and fills in both bounds. */
    private void range(ListView rows, int headline, int select, int from, String fromValue, int to, String toValue) {
        choose(rows, row(rows, headline));
        AlertDialog dialog = dialog();
        // select is the id of the radio button that switches the row to a range, and it must be
        // clicked before the bounds are typed.
        dialog.findViewById(select).performClick(); // the radio button "range"
        ((EditText) dialog.findViewById(from)).setText(fromValue);
        ((EditText) dialog.findViewById(to)).setText(toValue);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Finds a list position by nickname, returning -1 when no item has that name.
     */
    private static int position(ListView list, String nick) {
        for (int i = 0; i < list.getCount(); i++) if (((SearchListFragment.SearchItem) list.getItemAtPosition(i)).nickName.equals(nick)) return i;
        return -1;
    }

    private static String text(ListView list, String nick, int id) {
        // Builds the member's row fresh from the adapter and reads one text view of it, such as
        // its distance.
        return ((TextView) list.getAdapter().getView(position(list, nick), null, list).findViewById(id)).getText().toString();
    }

    /**
     * Collects the nicknames in grid order, so sublists and indexOf match grid positions.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) names.add(((SearchThumbnailFragment.ThumbnailItem) grid.getItemAtPosition(i)).nickName);
        return names;
    }
}
