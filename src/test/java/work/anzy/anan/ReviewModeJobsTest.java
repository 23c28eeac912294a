/*
 * Checks the launcher's review path, where the server's inspect type sends the device to
 * UserListActivity instead of the normal screens. userList sets that type, launches the app, and
 * waits until the grid shows as many images as the server's inspect image list has lines. Each
 * test then reads the alert the list screen shows and presses its button. In some tests it also
 * sets a flag that makes a server call fail.
 */
package work.anzy.anan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static work.anzy.anan.StartUpJobsTest.alert;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;

/** Review mode: the launcher hands a device the server inspects (inspect type not 0) to UserListActivity. */
public class ReviewModeJobsTest extends JobTest {

    /** Starts the app with the server's inspect type: returns the user list once its images are in. */
    UserListActivity userList(int type) {
        // The inspect flag must be set before launch, because the launcher reads it once at
        // start-up.
        server.setFlag("inspect", type);
        launch();
        UserListActivity list = next(UserListActivity.class);
        // The server sends the image list as newline-separated lines, so the line count is the
        // number of thumbnails to wait for.
        int images = ask("inspects/inspectImageList")[0].split("\n").length;
        GridView grid = list.findViewById(R.id.thumbnailGrid);
        settle(() -> grid.getAdapter().getCount() == images);
        return list;
    }

    @Test
    public void aMissingAppIsLinkedToItsStorePage() {
        server.setFlag("inspectApps", "work.anzy.anan,com.example.partner");
        userList(2);
        assertEquals("Please install com.example.partner to continue.", alert());
        press(AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.partner", store.getDataString());
    }

    @Test
    public void withEveryAppInstalledTheServersMessageClosesTheList() {
        // Type 3 lists only this app, so nothing is missing, and confirming the server's message
        // finishes the list activity.
        UserListActivity list = userList(3); // inspectSelfTransition lists this app itself
        assertEquals("Thank you. All the required apps are installed.", alert());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(list.isFinishing());
    }

    @Test
    public void typeOneShowsTheServersMessageOrTheErrorDialog() {
        userList(1);
        assertEquals("There is nothing to show right now.", alert());
        press(AlertDialog.BUTTON_POSITIVE);
        // A second launch with inspectNothing failing shows the generic error dialog in place of
        // the server's message.
        server.setFlag("fail.inspects/inspectNothing", "x");
        userList(1);
        assertEquals(app.getString(R.string.dialogErrorMessage), alert());
    }
}
