/*
 * Drives the messaging screens end to end on top of JobTest. Mika logs in through the launcher,
 * while other members are made and act only through direct server calls (ask), as from another
 * device. Each test taps the UI, answers its dialogs and waits with settle, then checks both the
 * screen and the server's replies. Server flags set with setFlag inject failures, point costs or
 * missing thumbnails for one step and are cleared with null. The ren field and Picked's static
 * fields are the state shared between tests and helpers. send needs Mika logged in first, because
 * myId reads the key the app stored at login.
 */
package work.anzy.anan;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static work.anzy.anan.MainScreenJobsTest.answer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Message threads, chat, system notices, the point web page and pushes, with another member writing from another device. */
public class ChatJobsTest extends JobTest {
    /**
     * Gives answerPicker real files that are removed after each test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    /**
     * Ren's {one-time key, member id}: index 0 signs Ren's own requests and index 1 names Ren to
     * Mika's screens and to the server.
     */
    private String[] ren;

    @Test
    public void theThreadsListOpensANoticeAndDeletesThreads() {
        // Ren is made before Mika logs in; the message waits until after login, since send needs
        // Mika's id.
        String[] ren = otherMember("Ren");
        MainActivity main = loginAsMember("Mika", 1);
        send(ren, "Hello from Ren");
        click(main, R.id.navMessage);
        shown(main, HomeFragment.class);
        ListView list = main.findViewById(R.id.messageList);
        // Two rows: Ren's thread and the welcome notice every new member gets.
        settle(() -> list.getAdapter().getCount() == 2);

        // The system notice opens on its own screen.
        choose(list, "Welcome");
        shown(main, SystemChatFragment.class);
        // The notice states the starting balance of 100 points that the 95 check below builds on.
        settle(() -> text(main.findViewById(R.id.systemMessage)).startsWith("Welcome to Anan! You have 100 points"));
        click(main, R.id.systemMessage); // no link in it: nothing opens
        assertNull(shadowOf(app).getNextStartedActivity());
        click(main, R.id.btnBack);
        shown(main, HomeFragment.class);

        // A long press deletes this thread, then the rest of the tab.
        ListView again = main.findViewById(R.id.messageList);
        settle(() -> again.getAdapter().getCount() == 2);
        longPress(again, "Ren");
        press(AlertDialog.BUTTON_POSITIVE); // "Delete this message" is chosen first
        // After deleting one thread, the first remaining thread's type field is "3", the type left
        // when only the notice remains.
        settle(() -> again.getAdapter().getCount() == 1 && ask("messages/getAllMessages?id=" + myKey() + "&reload=1")[1].equals("3"));
        longPress(again, "Welcome");
        // Row 1 of the long-press menu deletes the whole tab; a confirmation and then a done
        // dialog follow.
        pick(dialog(), 1);
        press(AlertDialog.BUTTON_POSITIVE);
        answer(app.getString(R.string.dialogMessage14), AlertDialog.BUTTON_POSITIVE);
        // An empty first field means no thread is left on the server.
        settle(() -> ask("messages/getAllMessages?id=" + myKey() + "&reload=1")[0].isEmpty());
        // The list changes only after a reload, so the test reloads before checking it is empty.
        click(main, R.id.btnReload);
        settle(() -> again.getAdapter().getCount() == 0);
    }

    @Test
    public void deletingTheIndividualTabTakesEveryThreadShownThereAndAFailedDeleteIsShown() {
        MainActivity main = mikaOpensRensMessage();
        // Mika pays to write to Ren freely (the limit button): Ren's thread is then of type 1.
        click(main, R.id.btnLimit);
        // The limit costs 30 points and is confirmed first; the second dialog reports it done.
        answer(app.getString(R.string.dialogMessage3, 30), AlertDialog.BUTTON_POSITIVE);
        answer(app.getString(R.string.dialogMessage4), AlertDialog.BUTTON_POSITIVE);
        // Aki is made after Mika's login, so Aki's send can reach Mika's id.
        send(otherMember("Aki"), "Hello from Aki");
        click(main, R.id.navMessage);
        shown(main, HomeFragment.class);
        ListView list = main.findViewById(R.id.messageList);
        click(main, R.id.btnIndividual);
        // The individual tab leaves out the notice, so its count is the two member threads.
        settle(() -> list.getAdapter().getCount() == 2); // Aki and Ren, not the notice

        // A "fail.<endpoint>" flag makes the server refuse that call with the given text, which
        // the app then shows.
        server.setFlag("fail.messages/deleteMessages", "ERROR");
        longPress(list, "Aki");
        press(AlertDialog.BUTTON_POSITIVE);
        answer("Injected failure", AlertDialog.BUTTON_POSITIVE);
        // After the error is closed, no dialog is left showing, the spinner included.
        assertTrue("the screen is free again", ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        server.setFlag("fail.messages/deleteMessages", null);
        longPress(list, "Aki");
        pick(dialog(), 1); // the whole tab
        press(AlertDialog.BUTTON_POSITIVE);
        answer(app.getString(R.string.dialogMessage14), AlertDialog.BUTTON_POSITIVE);
        // Deleting the tab removed both member threads; the first thread left is of type 3.
        settle(() -> ask("messages/getAllMessages?id=" + myKey() + "&reload=1")[1].equals("3")); // the notice is left
    }

    @Test
    public void aMemberAnswersAThreadWithTextAndAPhotoAndOpensThePhoto() throws IOException {
        MainActivity main = mikaOpensRensMessage();
        // Ren's message is marked as received, not sent by Mika.
        assertTrue(messages(main).get(0).received);
        assertEquals("Hello from Ren", messages(main).get(0).text);
        sendText(main, "Hi Ren");
        // Field 17 is the balance: 100 at start minus 5 for the message.
        assertEquals("95", ask("users/getLoginUserData?id=" + myKey())[17]); // a message costs 5 points

        click(main, R.id.btnAttachment);
        press(AlertDialog.BUTTON_POSITIVE); // "Photo" is chosen first
        // The provider reports no type for "note", and no attachment is made; the next pick is
        // made as if the first were never attached.
        answerPicker(main, "note", null); // a document of no known type is not attached
        click(main, R.id.btnAttachment);
        press(AlertDialog.BUTTON_POSITIVE);
        answerPicker(main, "photo.png", "image/png");
        sendText(main, "A photo");
        // Reads the thread as Ren sees it, with Ren's key and the id of the thread open on Mika's
        // screen: field 3 is the text and field 5 the uploaded file's URL.
        String[] newest = ask("messages/getMessage?id=" + ren[0] + "&message_id=" + threadId(main) + "&type=2&offset=0");
        assertEquals("A photo", newest[3]);
        assertTrue(newest[5].contains("/files/"));

        // Three rows: Ren's greeting, "Hi Ren" and the photo message at index 2.
        settle(() -> messages(main).size() == 3);
        rowView(main, 2).findViewById(R.id.btnSenderImage).performClick();
        ImageViewActivity image = next(ImageViewActivity.class);
        // The viewer receives the same URL the server stored.
        assertEquals(newest[5], image.getIntent().getStringExtra("imageURL"));
        assertFalse(image.isFinishing());
    }

    @Test
    public void fromAThreadAMemberFavouritesOpensTheProfileAndBlocks() {
        MainActivity main = mikaOpensRensMessage();
        server.setFlag("fail.favorites/regist", "ERROR");
        click(main, R.id.btnFavorite); // refused
        assertEquals("Injected failure", StartUpJobsTest.alert());
        // A refused favourite leaves no spinner behind.
        assertFalse(spinnerShown());
        press(AlertDialog.BUTTON_POSITIVE);
        server.setFlag("fail.favorites/regist", null);
        click(main, R.id.btnFavorite);
        // On success the app adds Ren's member id to its own favourite set and the server lists
        // it.
        settle(() -> app.favoriteIds.contains(Integer.valueOf(ren[1])));
        assertEquals(ren[1], ask("favorites/getFavorites?id=" + myKey())[0]);

        click(main, R.id.btnProfile);
        // The profile is opened for Ren's member id.
        assertEquals(Integer.parseInt(ren[1]), shown(main, ProfileFragment.class).requireArguments().getInt("userId"));
        click(main, R.id.btnBack);
        shown(main, ChatFragment.class);

        // Reported first: the report is sent, and the block button then offers to block at once.
        click(main, R.id.btnBlock);
        press(AlertDialog.BUTTON_POSITIVE); // "Report this user" is chosen first
        answer(app.getString(R.string.dialogMessage7), AlertDialog.BUTTON_POSITIVE);
        answer(app.getString(R.string.dialogMessage8), AlertDialog.BUTTON_POSITIVE);
        // Field 6 of Ren's chat data reads "1" once the report is in.
        assertEquals("1", ask("users/getChatUserData?id=" + myKey() + "&target_user_id=" + ren[1] + "&type=1")[6]);
        click(main, R.id.btnBlock);
        answer(app.getString(R.string.dialogMessage39), AlertDialog.BUTTON_POSITIVE);
        answer(app.getString(R.string.dialogMessage40), AlertDialog.BUTTON_POSITIVE);
        // After blocking, the chat closes and the home list is shown.
        shown(main, HomeFragment.class);
        // The server then refuses Ren's messages to Mika.
        assertEquals("FAILED", ask("messages/sendMessage?id=" + ren[0] + "&user_id=" + myId() + "&message=Hello")[0]);
    }

    @Test
    public void aLongThreadLoadsOlderMessagesPageByPage() {
        ren = otherMember("Ren");
        // With this cost at 0, Ren's 51 sends cost nothing; set to 500 in another test, the same
        // flag makes a send too dear.
        server.setFlag("cost.9", 0);
        MainActivity main = loginAsMember("Mika", 1);
        for (int i = 1; i <= 51; i++) send(ren, "Message " + i);
        openThread(main);
        // One page holds 50 messages (2 to 51) plus a "load more" row at index 0, 51 rows in all.
        settle(() -> messages(main).size() == 51);
        assertTrue(messages(main).get(0).isLoadMore);
        assertEquals("Message 2", messages(main).get(1).text);

        rowView(main, 0).findViewById(R.id.btnNext).performClick();
        // After loading more, all 51 messages are shown and the "load more" row is gone, so the
        // count alone cannot tell the two states apart.
        settle(() -> messages(main).size() == 51 && !messages(main).get(0).isLoadMore);
        assertEquals("Message 1", messages(main).get(0).text);
        assertEquals("Message 51", messages(main).get(50).text);
    }

    @Test
    public void anEmptyMessageIsRefusedEvenWithAMovieAndTheMovieGoesWithText() throws IOException {
        MainActivity main = mikaOpensRensMessage();
        click(main, R.id.btnAttachment);
        // Row 1 of the attachment menu is "Video".
        pick(dialog(), 1); // "Video"
        press(AlertDialog.BUTTON_POSITIVE);
        answerPicker(main, "clip.mp4", "video/mp4");
        click(main, R.id.btnSendMessage);
        // Sending with no text is refused even though a movie is attached.
        answer(app.getString(R.string.dialogMessage10), AlertDialog.BUTTON_POSITIVE);
        // The thread still holds only Ren's greeting.
        assertEquals("1", messagesInThread(main)); // nothing went to Ren

        sendText(main, "A clip");
        // The sent row carries the movie's URL once the thread has reloaded.
        settle(() -> messages(main).size() == 2 && !messages(main).get(1).movieUrl.isEmpty());
        rowView(main, 1).findViewById(R.id.btnSenderMovie).performClick();
        // The movie is handed to another app to play, as a video view intent on its .mp4 URL.
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertTrue(play.getDataString().endsWith(".mp4"));

        // The send reloads the thread; served without a thumbnail, the clip's row at index 1 hides
        // its movie button.
        server.setFlag("thumbnails", 0); // the server has made no thumbnail for it yet
        sendText(main, "Later");
        settle(() -> messages(main).size() == 3);
        assertEquals(View.GONE, rowView(main, 1).findViewById(R.id.btnSenderMovie).getVisibility());
    }

    @Test
    public void aNoticeRefusedWithoutAMessageOrLeftBeforeItsReplyLeavesTheAppRunning() {
        server.setFlag("function", 0); // the point tab opens the billing screen over the notice
        MainActivity main = loginAsMember("Mika", 1);
        click(main, R.id.navMessage);
        shown(main, HomeFragment.class);
        ListView list = main.findViewById(R.id.messageList);
        // Without other members, only the notice is listed.
        settle(() -> list.getAdapter().getCount() == 1);
        server.setFlag("fail.messages/getMessage", ""); // a bare FAILED
        choose(list, "Welcome");
        shown(main, SystemChatFragment.class);
        // A FAILED reply with no message shows the general error text.
        assertEquals(app.getString(R.string.dialogErrorMessage), StartUpJobsTest.alert());
        press(AlertDialog.BUTTON_POSITIVE);

        server.setFlag("fail.messages/getMessage", null);
        click(main, R.id.btnBack);
        // The list is found through the new fragment's view, since the earlier fragment was
        // replaced.
        ListView again = shown(main, HomeFragment.class).requireView().findViewById(R.id.messageList);
        settle(() -> again.getAdapter().getCount() == 1);
        // The point tab tapped at once, before the notice's reply has come: the notice's screen is gone when it comes.
        int at = row(again, "Welcome");
        // Pending transactions run without idling the main looper, so the notice's request is
        // still out when the tab changes.
        again.performItemClick(again.getAdapter().getView(at, null, again), at, at);
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.navPoint).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        BillingFragment shop = shown(main, BillingFragment.class);
        // settle idles the looper, so the late reply for the notice arrives while the billing
        // screen is shown; the test passes if the app keeps running and the three items load.
        settle(() -> shop.itemList.getCount() == 3); // meanwhile the notice's reply came
    }

    @Test
    public void withoutEnoughPointsASendLeadsToThePointWebPage() {
        MainActivity main = mikaOpensRensMessage();
        // 500 is more than Mika's 100 points, so the send is refused.
        server.setFlag("cost.9", 500);
        ((EditText) main.findViewById(R.id.message)).setText("Hi Ren");
        click(main, R.id.btnSendMessage);
        answer(app.getString(R.string.dialogPointErrorMessage), AlertDialog.BUTTON_POSITIVE);

        WebViewActivity page = next(WebViewActivity.class);
        WebView web = page.findViewById(R.id.webContent);
        // The page is opened with Mika's key in its URL.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/settlements/informalPayment?id=" + myKey()));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode()); // no plain-HTTP part in a secure page
        click(page, R.id.btnClose);
        assertTrue(page.isFinishing());
        // The refused send did not reach the thread.
        assertEquals("1", messagesInThread(main)); // nothing went to Ren
    }

    @Test
    public void aPushBecomesANotificationThatOpensTheChatOrTheProfileAfterLogin() {
        ren = otherMember("Ren");
        loginAsMember("Mika", 1);
        send(ren, "Hello from Ren");
        // The first thread's field 0 is its id and field 1 its type; the push carries them as
        // message_id and type.
        String[] thread = ask("messages/getAllMessages?id=" + myKey() + "&reload=0");

        MainActivity main = openFromNotification(push("message", "Ren: Hello from Ren", "message_id", thread[0], "type", thread[1]));
        shown(main, ChatFragment.class);
        settle(() -> messages(main).size() == 1);
        assertEquals("Hello from Ren", messages(main).get(0).text);

        // A push with a user_id opens that member's profile instead of a chat.
        MainActivity profile = openFromNotification(push("message", "Ren looked at your profile", "user_id", ren[1]));
        assertEquals(Integer.parseInt(ren[1]), shown(profile, ProfileFragment.class).requireArguments().getInt("userId"));
    }

    // ---- helpers ----------------------------------------------------------------------------------------------------

    /** Another member, signed up and logged in on another device: {one-time key, member id}. */
    private String[] otherMember(String nick) {
        // Field 1 of the activate reply is the new uid.
        String uid = ask("users/activate?latitude=35.68&longitude=139.76")[1];
        ask("users/registAll?id=" + uid + "&sex=0&nick_name=" + nick + "&age=28&address=Tokyo&country=JP&latitude=35.68&longitude=139.76");
        // The login key is built from the uid: the Base64 text of a string holding it, with fixed
        // characters set before and after its first character. It is URL-encoded because Base64
        // may contain '+', '/' and '='.
        String b64 = Base64.getEncoder().encodeToString(("x" + uid + "20260101A").getBytes(UTF_8));
        String[] login = ask("users/init?onetime_password=" + URLEncoder.encode("1" + b64.charAt(0) + "A" + b64.substring(1), UTF_8));
        // Fields 1 and 2 of the login reply are the one-time key and the member id.
        return new String[] {login[1], login[2]};
    }

    /** The other member writes to Mika. */
    private void send(String[] from, String text) {
        // A refused send fails the test at once, at the send rather than at a later wait.
        assertEquals("SUCCESS", ask("messages/sendMessage?id=" + from[0] + "&user_id=" + myId() + "&message=" + URLEncoder.encode(text, UTF_8))[0]);
    }

    /** Mika logs in with a message from Ren waiting and opens the thread: returns the main screen. */
    private MainActivity mikaOpensRensMessage() {
        // Kept in the field so tests can act as Ren afterwards.
        ren = otherMember("Ren");
        MainActivity main = loginAsMember("Mika", 1);
        send(ren, "Hello from Ren");
        openThread(main);
        settle(() -> messages(main).size() == 1);
        return main;
    }

    private static long threadId(MainActivity main) {
        // Reads the thread id from the arguments of the fragment in the container, so a chat
        // screen must be shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.container).requireArguments().getLong("messageId");
    }

    private String messagesInThread(MainActivity main) {
        // Field 1 is the number of messages in the open thread.
        return ask("messages/getThreadCounts?id=" + myKey() + "&type=2&message_id=" + threadId(main))[1];
    }

    private String myKey() {
        // The one-time key the app stored in its preferences at login.
        return AppUtils.getSharedString(app, "PREFS", "ONETIME_KEY");
    }

    private String myId() {
        // Field 20 of the login user data is the member id.
        return ask("users/getLoginUserData?id=" + myKey())[20];
    }

    /** From the footer, the thread with Ren. */
    private void openThread(MainActivity main) {
        click(main, R.id.navMessage);
        shown(main, HomeFragment.class);
        ListView list = main.findViewById(R.id.messageList);
        // At least one row must be there before a partner can be chosen.
        settle(() -> list.getAdapter().getCount() > 0);
        choose(list, "Ren");
        shown(main, ChatFragment.class);
    }

    /** Taps the thread row of the partner. */
    private static void choose(ListView list, String nick) {
        int at = row(list, nick);
        // Clicks a freshly built view of the row, then runs what the click posted to the main
        // thread.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void longPress(ListView list, String nick) {
        int at = row(list, nick);
        // Calls the list's long-click listener directly with a built row, then runs the posted
        // work.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(at, null, list), at, at);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row showing the partner's name, or a text starting so. */
    private static int row(ListView list, String shown) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Matches the nickname exactly, or the row's text by its start, so "Welcome" finds the
            // notice.
            if (text(row.findViewById(R.id.nickName)).equals(shown) || text(row.findViewById(R.id.message)).startsWith(shown)) return i;
        }
        // A missing row fails the test here rather than clicking the wrong one.
        throw new AssertionError("no thread shows " + shown);
    }

    /** Chooses a row of a dialog's list. */
    private static void pick(AlertDialog dialog, int item) {
        ListView items = dialog.getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static List<ChatFragment.ChatMessage> messages(MainActivity main) {
        ListView list = main.findViewById(R.id.chatList);
        List<ChatFragment.ChatMessage> shown = new ArrayList<>();
        // Returns an empty list while no chat list or adapter exists, so settle keeps waiting
        // instead of throwing.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            shown.add((ChatFragment.ChatMessage) list.getAdapter().getItem(i));
        }
        return shown;
    }

    private static View rowView(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.chatList);
        // Builds a new view for the row from the adapter, not the one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Types the text, sends it and closes the "sent" dialog. */
    private void sendText(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.message)).setText(text);
        click(main, R.id.btnSendMessage);
        // The "sent" dialog confirms the send finished before the caller goes on.
        answer(app.getString(R.string.dialogMessage11), AlertDialog.BUTTON_POSITIVE);
    }

    /** Answers the document picker the app opened with a file the member chose. */
    private void answerPicker(MainActivity main, String name, String type) throws IOException {
        // Picked reads these static fields, so they are set before the provider is registered; the
        // authority matches the URI handed back below.
        Picked.file = folder.newFile(name);
        Files.write(Picked.file.toPath(), new byte[] {1, 2, 3, 4});
        Picked.type = type;
        Robolectric.setupContentProvider(Picked.class, "work.anzy.anan.test.documents");
        // The app must have asked for a document with ACTION_OPEN_DOCUMENT.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.getAction());
        // The result points at Picked's authority and the file's name, so the app reads the name,
        // size and bytes through Picked.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://work.anzy.anan.test.documents/" + name)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bundle push(String... pairs) {
        Bundle data = new Bundle();
        // Arguments come as key and value pairs; an odd count throws on the last key.
        for (int i = 0; i < pairs.length; i += 2) data.putString(pairs[i], pairs[i + 1]);
        return data;
    }

    /** Delivers the push as the host does, checks its notification, and taps it: the app starts and logs in. */
    private MainActivity openFromNotification(Bundle data) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Clears earlier notifications so the count of 1 below is this push's.
        manager.cancelAll();
        // A new service instance receives the push as the host would deliver it.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("channel1", shown.getChannelId());
        assertEquals(data.getString("message"), shown.extras.getString(Notification.EXTRA_TEXT));
        // The notification opens the launcher, not the target screen, so the app logs in before it
        // shows the chat or profile.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, tapped).setup();
        return next(MainActivity.class);
    }

    /** A document the member picks: its name, type and bytes, as a document provider answers them. */
    public static class Picked extends ContentProvider {
        /**
         * Static, so answerPicker sets them for whichever instance Robolectric creates.
         */
        static File file;
        static String type;

        @Override public boolean onCreate() { return true; }
        /**
         * Null for "note", which makes the app skip the attachment.
         */
        @Override public String getType(Uri uri) { return type; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with the display name and the size in bytes, the two columns a picker result
            // is read for.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {file.getName(), file.length()});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read-only; the app only reads the picked file.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Writes are not supported: insert gives no URI, and delete and update change no rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
