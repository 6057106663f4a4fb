/*
 * Turns incoming push messages into a single system notification. Only messages with a
 * notification part that has a non-empty title and body are shown. The optional data keys
 * "channel_name", "link" and "no_sound" change the channel name, the tap target and the sound.
 * Each post uses the same notification id, so a new message replaces the one already shown.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obtedor.screenrecorder.videoeditor.R;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any exception is swallowed, so a malformed message produces no notification and no
        // crash.
        try {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            // Data-only messages, and messages missing a title or a body, are ignored.
            if (notification != null && !TextUtils.isEmpty(notification.getTitle()) && !TextUtils.isEmpty(notification.getBody())) {
                String channelName = "Screen Recorder";
                Map<String, String> data = remoteMessage.getData();
                String link = null;
                boolean no_sound = false;
                if (data != null && !data.isEmpty()) {
                    String channel = data.get("channel_name");
                    if (!TextUtils.isEmpty(channel)) {
                        channelName = channel;
                    }
                    link = data.get("link");
                    // parseBoolean is true only for "true" in any letter case, so a missing key
                    // keeps the sound on.
                    no_sound = Boolean.parseBoolean(data.get("no_sound"));
                }
                showNotification(notification.getTitle(), notification.getBody(), channelName, link, no_sound);
            }
        } catch (Throwable ignore) {
        }
    }

    private void showNotification(String title, String message, String channelName, String link, boolean no_sound) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            final Intent intent;
            // Only market, http and https links open as a view intent. An empty link or any other
            // scheme opens SplashActivity instead.
            if (TextUtils.isEmpty(link) || (!link.startsWith("market://") && !link.startsWith("http://") && !link.startsWith("https://"))) {
                intent = new Intent(this, SplashActivity.class);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            }
            // NEW_TASK is needed because the activity is started from outside any existing
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String channelId = getString(R.string.default_notification_channel_id);
            // The PendingIntent uses fixed request code 1 with FLAG_UPDATE_CURRENT, so each post
            // replaces the intent of the previous one. FLAG_IMMUTABLE keeps the receiving side
            // from altering it.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            // On Android O and later the channel, not the builder, decides the sound, so this
            // sound applies only on older versions.
            if (!no_sound) {
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                notificationBuilder.setSound(defaultSoundUri);
            }
            // The channel is created only when it is missing, so a later "channel_name" value does
            // not rename an existing channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                channel.setSound(null, null);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.enableVibration(false);
                channel.setShowBadge(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channel);
            }
            // The fixed id 1001 makes each message replace the notification shown before it.
            notificationManager.notify(1001, notificationBuilder.build());
        }
    }
}
