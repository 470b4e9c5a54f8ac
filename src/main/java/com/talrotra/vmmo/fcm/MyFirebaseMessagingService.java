/*
 * Handles incoming Firebase messages. A message with a data payload reads its "title" and "body"
 * and, if ConnectionUtils.canShowNotification allows, posts a notification that opens
 * BillingActivity. A notification payload is only logged here.
 */
package com.talrotra.vmmo.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talrotra.lords.R;
import com.talrotra.vmmo.billing.BillingActivity;
import com.talrotra.vmmo.util.ConnectionUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());

            handleDataMessage(remoteMessage);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    @Override
    public void onDeletedMessages() {
        Log.d("MyFirebaseMsgService", "Message del");
    }

    private void handleDataMessage(RemoteMessage remoteMessage) {
        // Missing keys give null, and the notification is still built, with empty text.
        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("body");

        if (ConnectionUtils.canShowNotification(this)) {
            showNotification(title, message);
        }
    }

    private void showNotification(String title, String message) {
        Intent intent = new Intent(this, BillingActivity.class);
        // If BillingActivity is already in the task, the activities above it are closed instead of
        // a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_ONE_SHOT the pending intent can be sent only once; request code 0 means every
        // notification shares the same pending-intent slot.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.talrotra_logo)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O on, a notification is not shown unless its channel exists, so the channel
        // is created before notify; recreating an existing channel id does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id),
                    "Новости игры",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(0 /* ID of notification */, builder.build());
    }
}
