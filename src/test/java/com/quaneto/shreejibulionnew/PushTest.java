/*
 * Sends a push broadcast to the app's package and checks that exactly one notification is posted.
 * The notification carries the push's title and message, and its tap intent starts splashActivity
 * with isNotification set to "Yes".
 */
package com.quaneto.shreejibulionnew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A push from GCM shows a notification that opens the app on its notifications. */
public class PushTest extends AppTestBase {
    @Test
    public void pushShowsANotificationThatStartsTheAppOnNotifications() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("title", "Rates revised").putExtra("message", "Gold 999 is up.");
        app.sendBroadcast(push);
        // Idling the main looper lets the broadcast receiver run before the notification manager
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Rates revised", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Gold 999 is up.", notification.extras.getString(Notification.EXTRA_TEXT));
        // The intent saved in the content PendingIntent shows where a tap on the notification
        // leads.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(splashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Yes", tap.getStringExtra("isNotification"));
    }
}
