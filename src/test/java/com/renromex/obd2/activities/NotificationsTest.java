/*
 * Signs a user in against the local backend, adds one LOW_CREDIT notification for that user on the
 * server, then opens the notifications screen. The list must hold two entries with the new one
 * first, and errorText must be visible. Clicking errorText must mark every entry read, in the
 * screen's list and on the server, after which errorText hides.
 */
package com.renromex.obd2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renromex.obd2.LoginTest;
import com.renromex.obd2.models.subscription.AppNotification;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.backend.BackendServer;
import standin.backend.Models.Notification;
import standin.backend.Models.User;
import standin.firebase.ShadowFirebaseMessaging;
import testsupport.Rigs;

/**
 * The Firebase messaging shadow is installed for this class's tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFirebaseMessaging.class)
public class NotificationsTest {
    private static final String PHONE = "09127654321";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        Rigs.resetApp();
        server = Rigs.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The list comes from the server, newest first; mark-all-read clears it there and on screen. */
    @Test
    public void listsTheNotificationsAndMarksAllRead() {
        // Two entries are expected after one is added, so the user already has one notification on
        // the server before notify.
        LoginTest.signIn(server, PHONE);
        User user = server.userByPhone(PHONE);
        server.notify(user, "\u0627\u0639\u062a\u0628\u0627\u0631 \u062a\u0645\u0627\u0645 \u0634\u062f", "\u0627\u0639\u062a\u0628\u0627\u0631 \u0634\u0645\u0627 \u062a\u0645\u0627\u0645 \u0634\u062f\u0647 \u0627\u0633\u062a.", "LOW_CREDIT");

        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        // The list turns visible only once the server reply has been handled.
        assertTrue(Rigs.idleUntil(() -> screen.notificationList.getVisibility() == View.VISIBLE, 5000));
        // Unchecked cast; the adapter's data holds AppNotification objects.
        List<AppNotification> shown = (List<AppNotification>) screen.adapter.data;
        assertEquals(2, shown.size());
        assertEquals("LOW_CREDIT", shown.get(0).type);
        assertEquals(2, screen.notificationList.getChildCount());
        assertEquals(View.VISIBLE, screen.errorText.getVisibility());

        screen.errorText.performClick();
        assertTrue(Rigs.idleUntil(() -> screen.errorText.getVisibility() == View.GONE, 5000));
        // shown is the list taken before the click, so its objects must have been marked read in
        // place.
        assertTrue(shown.get(0).is_read && shown.get(1).is_read);
        // The server's copies must be read as well.
        for (Notification n : server.notificationsOf(user)) assertTrue(n.is_read);
    }
}
