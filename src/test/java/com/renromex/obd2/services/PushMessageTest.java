package com.renromex.obd2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.renromex.obd2.activities.SupportChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import testsupport.Rigs;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private MyFirebaseMessagingService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        Rigs.resetApp();
        // create() runs the service's onCreate, so it is ready before onMessageReceived is called.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    private static RemoteMessage message(String title, String body, String actionUrl) {
        Bundle data = new Bundle();
        if (title != null) data.putString("title", title);
        if (body != null) data.putString("body", body);
        if (actionUrl != null) data.putString("action_url", actionUrl);
        // The data bundle becomes the message's data map, so there is no notification payload and
        // the service must build the notification itself.
        return new RemoteMessage(data);
    }

    /** A data message becomes a notification whose tap opens the screen its action_url names. */
    @Test
    public void dataMessageOpensTheNamedScreen() {
        service.onMessageReceived(message("\u067e\u0627\u0633\u062e \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc",
                "\u067e\u06cc\u0627\u0645 \u062c\u062f\u06cc\u062f \u062f\u0627\u0631\u06cc\u062f", "renromex://support_chat"));

        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("renromex_push", n.getChannelId());
        assertEquals("\u067e\u0627\u0633\u062e \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("\u067e\u06cc\u0627\u0645 \u062c\u062f\u06cc\u062f \u062f\u0627\u0631\u06cc\u062f", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The auto-cancel flag removes the notification once it is tapped.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // getSavedIntent returns the intent wrapped by the notification's PendingIntent, the one a
        // tap would send.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SupportChatActivity.class.getName(), tap.getComponent().getClassName());
    }

    /** A web link opens the browser; a message without a body posts nothing. */
    @Test
    public void webLinkOpensTheBrowserAndIncompleteMessageIsDropped() {
        service.onMessageReceived(message("\u062a\u062e\u0641\u06cc\u0641", "\u06f2\u06f0\u066a", "https://example.org/offer"));
        Intent tap = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        // An https action_url becomes an ACTION_VIEW intent whose data is that same URL.
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://example.org/offer", tap.getDataString());

        service.onMessageReceived(message("\u062a\u062e\u0641\u06cc\u0641", null, "renromex://faq"));
        // The message without a body adds nothing, so the count stays at the one from the web
        // link.
        assertEquals(1, notifications.size());
    }
}
