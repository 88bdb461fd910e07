/*
 * Turns push messages into local notifications and keeps the push registration current. A message
 * with a data payload becomes a high-priority notification titled from the "title" key with text
 * from "body", plus an optional large icon downloaded from "image"; tapping it opens MainActivity
 * carrying the body. A message with only a notification payload is just logged. A new token is
 * subscribed to the "global" topic, saved in PrefsStore and sent with the time zone offset through
 * TokenRegistrar.
 */
package com.melrovo.light.TableLamp.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.melrovo.light.TableLamp.MainActivity;
import com.melrovo.light.TableLamp.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import app.prefs.PrefsStore;

import timezone.TimeZoneProvider;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private final String logTag = "hello";
    /**
     * Serves as the channel id on API 26+ and is passed to the builder; older releases ignore it.
     */
    private final String channelId = "10001";

    private void showDataNotification(Map<String, String> data) {
        Log.e("data message", "Handle data Message");

        String title = data.get("title");
        String body = data.get("body");
        String strAction = data.get("activity");
        String imageUrl = data.get("image");
        if (strAction != null) {
            Integer.getInteger(strAction);
        }
        Log.e("image link", (imageUrl == null) ? "null" : imageUrl);
        Log.e("body", title + " , " + body);


        // The image is fetched synchronously before the notification is built. A missing "image"
        // key makes new URL(null) throw MalformedURLException, which is an IOException, so bitmap
        // stays null and the notification is posted without a large icon.
        Bitmap bitmap = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("notificationMessage", body);
        // If MainActivity is already on top, it receives this intent through onNewIntent instead
        // of a new instance, and any activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 105 and notify id 105 are fixed, so each new data message replaces the
            // previous notification rather than stacking.
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 105, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 105, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so calling
            // this for every message is allowed. Its importance is fixed once the channel exists.
            NotificationChannel notiChannel = new NotificationChannel(channelId, "tableLampChannel", NotificationManager.IMPORTANCE_HIGH);
            notiChannel.setDescription("this is the channel for Table lamp");
            manager.createNotificationChannel(notiChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setSmallIcon(R.drawable.table_lamp_stack_trace)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentText(body);

        Notification notification;
        if (bitmap != null) {
            notification = builder.setLargeIcon(bitmap).build();
        } else {
            notification = builder.build();
        }
        manager.notify(105, notification);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d(logTag, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(logTag, "Message data payload: " + remoteMessage.getData());
            try {
                showDataNotification(remoteMessage.getData());
            } catch (Exception e) {
                Log.e("package ", "Exception: " + e.getMessage());
            }
        }

        // Check if message contains a notification payload.
        else if (remoteMessage.getNotification() != null) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            Uri imageUri = notification.getImageUrl();
            Log.e("link", "Message Notification image: " + notification.getImageUrl());
            Log.e("link", "Message Notification Body: " + notification.getBody());
            Log.e("link", "Message Notification Ttitle: " + notification.getTitle());
        }
    }

    /**
     * Subscribes to the global topic, stores the new registration token and registers it with the server.
     *
     * @param token The new registration token.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        FirebaseMessaging.getInstance().subscribeToTopic("global");
        // The token is saved locally before the upload, so it is kept even if TokenRegistrar's
        // asynchronous request fails.
        PrefsStore.getInstance(getApplicationContext()).setFirebaseRegistrationToken(token);
        Log.e("mytoken", "new token received");

        TokenRegistrar registrar = new TokenRegistrar(getApplicationContext());

        TimeZoneProvider timeZoneProvider = new TimeZoneProvider();
        // The offset from TimeZoneProvider is sent as the time zone that goes with the token.
        int timeOffSet = timeZoneProvider.getOffset();
        registrar.registerToken(token, timeOffSet);


    }
}
