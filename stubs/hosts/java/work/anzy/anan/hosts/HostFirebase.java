// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging 24.0.1), for tests and the local
// start: NOT the real Firebase. FirebaseMessaging.getInstance() gives an instance whose getToken() is a completed
// Task holding TOKEN, a random UUID per process, so MainActivity registers it with the server. Messages need no
// stand-in: a test delivers one as the host would, with
// Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(bundle)).
package work.anzy.anan.hosts;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(value = FirebaseMessaging.class, isInAndroidSdk = false)
public class HostFirebase {
    /** The device's push token. */
    public static final String TOKEN = UUID.randomUUID().toString();

    @Implementation
    protected static FirebaseMessaging getInstance() {
        FirebaseMessaging messaging = mock(FirebaseMessaging.class);
        // The token is always the same and ready at once, and it never fails as the real getToken
        // can.
        when(messaging.getToken()).thenReturn(Tasks.forResult(TOKEN));
        return messaging;
    }
}
