/*
 * Receives Firebase data messages and turns each one that has a message text into a notification
 * that opens SplashActivity. Optional ids in the payload become extras on that intent, so the
 * splash screen can go on to a given message or user. A refreshed push token is handed to
 * AppsFlyer for uninstall tracking.
 */
package work.anzy.anan;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Objects;

public class MyFcmListenerService extends FirebaseMessagingService {

    private final static String logTag = MyFcmListenerService.class.getSimpleName();

    @SuppressLint("UnspecifiedImmutableFlag")
    private void showNotification(Map<String, String> message) {

        if (!message.containsKey("message")) return;

        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        long messageId = 0;
        int userId = 0;
        // The time-based value is the PendingIntent request code, so each notification's intent
        // stays distinct and FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier
        // notification.
        int notificationId = (int) System.currentTimeMillis();

        if (message.containsKey("message_id")) {
            // Values arrive as strings; an id that is not numeric throws NumberFormatException
            // here.
            messageId = Long.parseLong(Objects.requireNonNull(message.get("message_id")));
        }
        if (message.containsKey("user_id")) {
            userId = Integer.parseInt(Objects.requireNonNull(message.get("user_id")));
        }

        // The extras are exclusive: a positive message_id together with a type key sends messageId
        // and type; otherwise a positive user_id sends userId; with neither, SplashActivity gets
        // no extras.
        if (messageId > 0 && message.containsKey("type")) {
            intent.putExtra("messageId", messageId);
            intent.putExtra("type", Integer.valueOf(Objects.requireNonNull(message.get("type"))));
        } else if (userId > 0) {
            intent.putExtra("userId", userId);
        }

        Bitmap imageBitmap;
        imageBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        NotificationManager systemNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        PendingIntent resultPendingIntent;

        // FLAG_IMMUTABLE exists only from API 23, so older devices get an intent without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resultPendingIntent = PendingIntent.getActivity(this,
                    notificationId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        } else {
            resultPendingIntent = PendingIntent.getActivity(this,
                    notificationId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }

        // On Android 8 and later the notification is shown only if a channel with this id exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel1");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(imageBitmap);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setAutoCancel(true);
        // 86,400,000 ms is 24 hours; after that the system cancels the notification if it is still
        // shown.
        builder.setTimeoutAfter(86400000L);
        // BigTextStyle shows the full text when the notification is expanded, while setContentText
        // gives the collapsed one-line form.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message.get("message")));
        builder.setContentText(message.get("message"));
        builder.setContentIntent(resultPendingIntent);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);

        // Display a notification with an icon, message as content, and default sound.
        systemNotificationManager.notify((int) System.currentTimeMillis(), builder.build());

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String,String> data;
        data = remoteMessage.getData();
        AppLog.debug(logTag + "onMessageReceived.data", data.toString());
        // A payload with empty data posts nothing here.
        if (data.size() > 0) {
            showNotification(data);
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // super runs first, then the new token goes to AppsFlyer for uninstall tracking.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }

}
