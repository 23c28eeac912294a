/*
 * Drives another member's profile screen against the test server, from opening it to favouring,
 * lifting the message limit, reporting, blocking, viewing paid media and sending a photo message.
 * Each test logs in through the inherited helpers and opens the profile from the favourites list
 * or the search grid. It taps the profile's buttons and answers each dialog with press, then
 * checks both the widgets and the rows the server returns through ask and rows. Server flags set
 * before a tap make a named call fail or change a point cost, and are cleared before the next step
 * that needs that call to succeed. The nested provider answers the content URIs the attachment
 * picker hands back.
 */
package work.anzy.anan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/** Issue 9: another member's profile, from the launcher. */
public class ProfileJobsTest extends PeopleJobTest {

    @Test
    public void favouriteLimitReportAndBlockThenBackToTheList() {
        MainActivity main = loginAsMember("Mio", 0);
        // Registers member 2 as a favourite directly on the server, so the favourites list opens
        // with exactly the one row the next steps wait for.
        assertEquals("SUCCESS", ask("favorites/regist?id=" + key() + "&target_user_id=2")[0]); // Haruto
        click(main.navHistory);
        shown(main, FavoriteFragment.class);
        ListView favourites = main.findViewById(R.id.listView);
        settle(() -> favourites.getCount() == 1);
        choose(favourites, 0);
        shown(main, ProfileFragment.class);
        settle(() -> "Haruto".contentEquals(main.headerTitle.getText()));
        String haruto = "users/getUserData?id=" + key() + "&target_user_id=2";

        ImageView favourite = main.findViewById(R.id.btnFavorite);
        // With this flag set, favorites/remove answers with an error, and the app must show that
        // text in place of its progress spinner.
        server.setFlag("fail.favorites/remove", "ERROR");
        click(favourite); // off, refused
        awaitMessage("Injected failure");
        assertFalse(spinnerShown());
        press(AlertDialog.BUTTON_POSITIVE);
        // Setting the flag to null restores the normal answer, so the next tap really removes the
        // favourite.
        server.setFlag("fail.favorites/remove", null);
        click(favourite); // off
        // Both conditions must hold together: the server list is empty and the button's drawable
        // is back to the off icon, which shows that the app saw the server's answer.
        settle(() -> rows("favorites/getFavorites?id=" + key()).isEmpty() // and the app heard it too
                && shadowOf(favourite.getDrawable()).getCreatedFromResId() == R.drawable.action_icon_favorite);
        click(favourite); // on again
        settle(() -> rows("favorites/getFavorites?id=" + key()).size() == 1 && app.favoriteIds.contains(2));

        click(main.findViewById(R.id.btnLimit));
        // The limit dialog names 30 points, which is the same total as the paid-media test's 10
        // and 20 points, and both tests leave the balance in field 17 at "70".
        awaitMessage(app.getString(R.string.dialogMessage3, 30));
        press(AlertDialog.BUTTON_POSITIVE);
        awaitMessage(app.getString(R.string.dialogMessage4));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1", ask(haruto)[16]); // messaging with Haruto is free now
        assertEquals("70", ask("users/getLoginUserData?id=" + key())[17]);

        click(main.findViewById(R.id.btnBlock));
        // With the reason list open, the positive button takes the first reason, report, and field
        // 17 of the member's data on the server becomes "1".
        press(AlertDialog.BUTTON_POSITIVE); // the first reason: report
        awaitMessage(app.getString(R.string.dialogMessage7));
        press(AlertDialog.BUTTON_POSITIVE);
        awaitMessage(app.getString(R.string.dialogMessage8));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1", ask(haruto)[17]);

        // A second tap on block for a member who is already reported shows the block dialogs (39,
        // then 40) and closes the profile.
        click(main.findViewById(R.id.btnBlock));
        awaitMessage(app.getString(R.string.dialogMessage39));
        press(AlertDialog.BUTTON_POSITIVE);
        awaitMessage(app.getString(R.string.dialogMessage40));
        press(AlertDialog.BUTTON_POSITIVE);
        shown(main, FavoriteFragment.class); // back where the profile was opened from
        assertTrue(rows("favorites/getFavorites?id=" + key()).isEmpty()); // blocked members leave the favourites
    }

    @Test
    public void paidImageAndMovieAreViewedForTheirPoints() {
        MainActivity main = openProfile("Aoi");
        TextView imageBadge = main.findViewById(R.id.imageBadge), movieBadge = main.findViewById(R.id.movieBadge);
        // Both price badges must be visible before reading them, because the prices arrive from
        // the server after the profile is drawn.
        settle(() -> imageBadge.getVisibility() == View.VISIBLE && movieBadge.getVisibility() == View.VISIBLE);
        assertEquals("10 pt", imageBadge.getText().toString());
        assertEquals("20 pt", movieBadge.getText().toString());

        click(main.findViewById(R.id.thumbnailImage));
        // The image tap opens ImageViewActivity with the file's URL as an extra, while the movie
        // tap hands the file to any ACTION_VIEW handler.
        Intent viewer = started();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("imageURL").endsWith("/files/aoi.png"));
        click(main.findViewById(R.id.btnMovie));
        Intent player = started();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertTrue(player.getDataString().endsWith("/files/aoi.mp4"));
        // The two badges' 10 and 20 points are taken from the balance, which reads 70 afterwards.
        assertEquals("70", ask("users/getLoginUserData?id=" + key())[17]);
    }

    @Test
    public void messageWithAPhotoIsSent() {
        // Registers the provider below under its authority, so the content URIs handed back to the
        // app resolve to it.
        Robolectric.setupContentProvider(Photos.class, Photos.AUTHORITY);
        MainActivity main = openProfile("Haruto");
        // "note" has no .png suffix, so getType returns null for it and the app does not attach
        // it; "photo.png" is then picked and attached.
        for (String picked : new String[]{"note", "photo.png"}) { // a document of no known type is not attached
            click(main.findViewById(R.id.btnAttachment));
            press(AlertDialog.BUTTON_POSITIVE); // a photo
            // The picker request is taken from the activity's started-for-result queue, and the
            // chosen URI is fed back with receiveResult as the system would deliver it.
            Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
            shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + Photos.AUTHORITY + "/" + picked)));
            // Idling lets the app read the picked document before the next pick or the send.
            idle();
        }
        ((EditText) main.findViewById(R.id.message)).setText("Hello from Mio");
        click(main.findViewById(R.id.btnSendMessage));
        awaitMessage(app.getString(R.string.dialogMessage11));

        // Column 2 of a message-list row is the other member's id, so this finds the thread with
        // member 2; orElseThrow fails the test if the send made none.
        String[] chat = rows("messages/getAllMessages?id=" + key()).stream().filter(r -> r[2].equals("2")).findFirst().orElseThrow();
        assertEquals("1", chat[13]); // the last message has a picture
        assertEquals("Hello from Mio", chat[14]);
    }

    @Test
    public void refusalsAndFailuresAreShown() {
        // The cost flag alone drives the point check; the member's balance is left as it is.
        server.setFlag("cost.6", 500); // the photo costs more points than the member has
        MainActivity main = openProfile("Aoi");
        // An empty text is refused on the device before any request is made, so no thread with
        // member 1 appears on the server.
        click(main.findViewById(R.id.btnSendMessage)); // no text
        awaitMessage(app.getString(R.string.dialogMessage10));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(rows("messages/getAllMessages?id=" + key()).stream().noneMatch(r -> r[2].equals("1")));

        // The thumbnail tap needs the price to be known, so the test waits for the badge before
        // tapping.
        settle(() -> main.findViewById(R.id.imageBadge).getVisibility() == View.VISIBLE);
        click(main.findViewById(R.id.thumbnailImage));
        awaitMessage(app.getString(R.string.dialogPointErrorMessage));
        // The negative button closes the point error without going on to buy points.
        press(AlertDialog.BUTTON_NEGATIVE);

        // With getUserData failing, going back and opening the second thumbnail makes the profile
        // load fail, and its error text is shown.
        server.setFlag("fail.users/getUserData", "DUMMY");
        click(main.btnBack);
        choose(main.findViewById(R.id.thumbnailGrid), 1);
        awaitMessage("Injected failure");
    }

    /** Logs in and opens a member's profile from the search screen. */
    private MainActivity openProfile(String nick) {
        // Logs in as the same member each time, then waits until the grid holds all six members
        // the server starts with. The last thumbnail whose nickname matches wins, and position
        // stays -1 if none matches. The header title is checked last because it is only set once
        // the profile's data has arrived.
        MainActivity main = loginAsMember("Mio", 0);
        shown(main, SearchThumbnailFragment.class);
        GridView grid = main.findViewById(R.id.thumbnailGrid);
        settle(() -> grid.getCount() == 6);
        int position = -1;
        for (int i = 0; i < grid.getCount(); i++) if (((SearchThumbnailFragment.ThumbnailItem) grid.getItemAtPosition(i)).nickName.equals(nick)) position = i;
        choose(grid, position);
        shown(main, ProfileFragment.class);
        settle(() -> nick.contentEquals(main.headerTitle.getText()));
        return main;
    }

    /** The document picker's side: one small PNG photo. */
    public static class Photos extends ContentProvider {
        /**
         * Must match both the authority passed to setupContentProvider and the one in the URIs the
         * test returns from the picker.
         */
        static final String AUTHORITY = "work.anzy.anan.test.photos";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Gives one row with the display name taken from the URI's last segment and a fixed
            // size of 67.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), 67});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The type depends on the name's suffix alone, so a name without ".png" has no type,
            // and the app skips attaching it.
            return uri.getLastPathSegment().endsWith(".png") ? "image/png" : null;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // Writes the fixed image bytes to a new temporary file on every call and opens it
                // read-only for the app.
                File photo = File.createTempFile("photo", ".png");
                Files.write(photo.toPath(), java.util.Base64.getDecoder().decode(
                        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="));
                return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // openFile may only throw FileNotFoundException, so a write failure is rethrown as
                // one, carrying the original message.
                throw new FileNotFoundException(e.toString());
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, update and delete do nothing, since the picker side only ever serves reads.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
