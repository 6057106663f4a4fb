/*
 * Checks that a push handed to the messaging service's onMessageReceived posts a notification only
 * when it carries both a title and a body. The notification goes on one fixed channel, whose name
 * comes from the message or a default, and its tap opens the message's web link or, for an ftp
 * link, the splash screen. push builds the message data, deliver runs a freshly set up service on
 * it, and the tests read the application's notification manager afterwards.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Title and body are added only when non-null, so a test can build a message that lacks either
     * one; the fixed extra entry goes on every message.
     */
    private static RemoteMessage.Builder push(String title, String body) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("gcm.n.e", "1");
        if (title != null) builder.addData("gcm.notification.title", title);
        if (body != null) builder.addData("gcm.notification.body", body);
        return builder;
    }

    private static ShadowNotificationManager deliver(RemoteMessage message) {
        // Each call sets up a new service, but all posts land in the application's single
        // NotificationManager, so later counts in the same test include earlier deliveries.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
        return shadowOf(notificationManager());
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushIsPostedOnItsChannelAndItsTapOpensTheLink() {
        ShadowNotificationManager manager = deliver(push("New version", "Try the new editor")
                .addData("channel_name", "News").addData("link", "https://example.com/app").build());

        // The push is looked up under id 1001; if the service posted under another id,
        // getNotification would return null and the next line would throw.
        Notification notification = manager.getNotification(1001);
        assertEquals("New version", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Try the new editor", notification.extras.getString(NotificationCompat.EXTRA_TEXT));
        assertEquals("screen_recorder_push", notification.getChannelId());
        assertEquals("News", notificationManager().getNotificationChannel("screen_recorder_push").getName());
        // getSavedIntent reads the Intent held inside the PendingIntent, so the tap target is
        // checked without firing it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://example.com/app", tap.getDataString());
    }

    @Test
    public void aLinkThatIsNeitherWebNorStoreOpensTheSplash() {
        ShadowNotificationManager manager = deliver(push("Hello", "Record your screen")
                .addData("link", "ftp://example.com/file").build());

        Notification notification = manager.getNotification(1001);
        // For an ftp link the content intent is an explicit one to SplashActivity rather than an
        // ACTION_VIEW of the link.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Screen Recorder", notificationManager().getNotificationChannel("screen_recorder_push").getName());
    }

    @Test
    public void aMessageWithoutTitleOrBodyPostsNothing() {
        // The three deliveries share one manager, so each zero means nothing at all has been
        // posted so far.
        assertEquals(0, deliver(push("Only a title", null).build()).size());
        assertEquals(0, deliver(push(null, "Only a body").build()).size());
        assertEquals(0, deliver(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("link", "https://example.com").build()).size());
    }
}
