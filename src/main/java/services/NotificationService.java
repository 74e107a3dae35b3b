/*
 * Receives Firebase Cloud Messaging events: incoming messages and refreshed registration tokens.
 * Only messages with a notification part are acted on; their title, body and channel id are copied
 * into a map. When App.LACTIVITY is set, the title and body go into a NotificationDialog shown on
 * that activity; otherwise ShowNotif posts a system notification that opens SplashActivity. A new
 * token is stored under the "fbToken" key through App.editor.
 */
package services;

import activities.SplashActivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import dialogs.NotificationDialog;

import ir.sysalio.charity.App;
import ir.sysalio.charity.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class NotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived( RemoteMessage message ) {
        super.onMessageReceived( message );

        // Runs for every message, data-only ones included, before the payload is checked.
        Log.d( "TAG", "From: " + message.getFrom() );

        // A data-only message has no notification part, so it stops here after the log.
        if (message.getNotification() != null) {
            Map<String, String> map = new HashMap<>();
            map.put("title" , message.getNotification().getTitle());
            map.put("body" , message.getNotification().getBody());
            // A message that names no channel goes to the app's default one.
            map.put("channelId" , Objects.toString(message.getNotification().getChannelId(), "default"));

            // The dialog path reads title and body straight from the message, so the map and its
            // channel id are used only by the notification path.
            if (App.LACTIVITY != null)
            {
                NotificationDialog dialog = new NotificationDialog();
                Bundle b = new Bundle();
                // NotificationDialog reads these two arguments under the keys "notifTitle" and
                // "notifBody".
                b.putString("notifTitle" , message.getNotification().getTitle());
                b.putString("notifBody" , message.getNotification().getBody());
                dialog.setArguments( b);
                dialog.show(App.LACTIVITY.getSupportFragmentManager() , "NotifDialog");
            }else {
                Intent intent = new Intent(getApplicationContext() , SplashActivity.class );
                // With CLEAR_TOP and SINGLE_TOP, an existing SplashActivity in the task is brought
                // forward and activities above it are closed, instead of another copy being
                // stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ShowNotif( map, intent);
            }

        }
    }

    @Override
    public void onNewToken( String s ) {
        super.onNewToken( s );
        // Each new token overwrites the stored one; apply writes it in the background.
        App.editor.putString( "fbToken" , s ).apply();
    }

    private void ShowNotif( Map<String, String> message, Intent intent)  {

        // The request code is the current time truncated to int, so each message gets its own
        // PendingIntent rather than updating an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // On devices before Android 8 the channel id is ignored and setPriority sets how intrusive
        // the alert is; from Android 8 on, the channel's importance does.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, message.get("channelId"))
                        .setSmallIcon(R.drawable.logo_kheyrye)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo_kheyrye))
                        .setAutoCancel(true)
                        .setContentTitle(message.get("title"))
                        .setContentText(message.get("body"))
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel takes its id from the map above. Creating a channel that already exists
            // does not change its importance, so it is safe to repeat on every message.
            NotificationChannel notificationChannel = new NotificationChannel(message.get("channelId"), getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            Objects.requireNonNull(notificationManager).createNotificationChannel(notificationChannel);
        }

        // The id comes from the clock like the request code, so a new notification does not
        // replace an earlier one.
        if (notificationManager != null)
            notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }


}
