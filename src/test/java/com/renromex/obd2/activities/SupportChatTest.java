/*
 * Drives the support chat against a local backend that setUp starts after resetting the app and
 * tearDown stops. The first test signs in, opens the chat from the support hub and checks that the
 * chat's ticketId matches the server's ticket for the user. It then sends a message, posts admin
 * replies on the server and moves the main looper's clock ten seconds so the chat's poll fetches
 * them. The second test checks that a blank message never reaches the server, and that a chat
 * opened with the server stopped shows its status text and keeps ticketId at 0.
 */
package com.renromex.obd2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.renromex.obd2.LoginTest;
import com.renromex.obd2.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.backend.BackendServer;
import standin.backend.Models.Ticket;
import standin.firebase.ShadowFirebaseMessaging;
import testsupport.Rigs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFirebaseMessaging.class)
public class SupportChatTest {
    /**
     * One number is used both to sign in and to look up the user and ticket on the server, so both
     * sides refer to the same account.
     */
    private static final String PHONE = "09137778899";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        Rigs.resetApp();
        server = Rigs.startBackend();
    }

    @After
    public void tearDown() {
        // Stops the server this test's setUp started, so the next test's startBackend gets a fresh
        // one.
        server.stop();
    }

    /** Hub → chat: the ticket loads, a message is sent, and the 10 s poll brings the answers. */
    @Test
    public void supportConversationThroughTheHub() {
        LoginTest.signIn(server, PHONE);
        SupportActivity hub = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // The video tutorials card is the hub element that starts the chat; only the intent it
        // starts is checked here.
        hub.findViewById(R.id.videoTutorialsCard).performClick();
        Intent open = shadowOf(hub).getNextStartedActivity();
        assertEquals(SupportChatActivity.class.getName(), open.getComponent().getClassName());

        // The chat is built from the hub's own intent, so whatever the hub put in it reaches the
        // chat.
        SupportChatActivity chat = Robolectric.buildActivity(SupportChatActivity.class, open).setup().get();
        // idleUntil runs the looper until the condition holds or 5000 ms pass; one entry means the
        // chat has loaded before the user writes anything.
        assertTrue(Rigs.idleUntil(() -> chat.messages.size() == 1, 5000));   // the welcome line
        Ticket ticket = server.ticketOf(server.userByPhone(PHONE));
        // Sent messages must land on this user's server ticket, so the ids have to agree.
        assertEquals(ticket.id, chat.ticketId);

        chat.messageInput.setText("\u0627\u062a\u0635\u0627\u0644 \u0628\u0631\u0642\u0631\u0627\u0631 \u0646\u0645\u06cc\u200c\u0634\u0648\u062f");
        chat.sendButton.performClick();
        // A positive id on entry 1 shows the server accepted the message, and the re-enabled
        // button shows the send finished; both must hold before the admin reply is posted.
        assertTrue(Rigs.idleUntil(() -> chat.messages.get(1).id > 0 && chat.sendButton.isEnabled(), 5000));
        // The server's first ticket message must be the one just sent, matched by id.
        assertEquals(chat.messages.get(1).id, ticket.messages.get(0).id);
        server.adminReply(ticket, "\u0644\u0637\u0641\u0627\u064b \u0622\u062f\u0627\u067e\u062a\u0648\u0631 \u0631\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u0648\u0635\u0644 \u06a9\u0646\u06cc\u062f");

        // Nothing new before the poll; the poll fetches only what came after the sent message.
        assertEquals(2, chat.messages.size());
        // Advancing the main looper's clock by ten seconds makes the scheduled poll run once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Four entries: the welcome line, the sent message, then the two the poll brings at
        // indexes 2 and 3.
        assertTrue(Rigs.idleUntil(() -> chat.messages.size() == 4, 5000));
        assertEquals("\u0645\u0645\u0646\u0648\u0646\u060c \u067e\u06cc\u0627\u0645 \u0634\u0645\u0627 \u062f\u0631\u06cc\u0627\u0641\u062a \u0634\u062f. \u0647\u0645\u06a9\u0627\u0631\u0627\u0646 \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u0628\u0647\u200c\u0632\u0648\u062f\u06cc \u0647\u0645\u06cc\u0646\u200c\u062c\u0627 \u067e\u0627\u0633\u062e \u0645\u06cc\u200c\u062f\u0647\u0646\u062f.",
                chat.messages.get(2).message);
        assertEquals("admin", chat.messages.get(3).sender);
        // The adapter count must equal the list size, so the screen shows what the poll added.
        assertEquals(4, chat.messageList.getAdapter().getItemCount());

        // A reply posted just before the user's next message still comes with the next poll, and
        // the sent message shows once.
        server.adminReply(ticket, "باتری را چک کنید");
        // This reply is older than the message about to be sent, so the poll must not start
        // strictly after the sent message's id or it would skip the reply.
        chat.messageInput.setText("باشه");
        chat.sendButton.performClick();
        assertTrue(Rigs.idleUntil(() -> chat.messages.get(4).id > 0 && chat.sendButton.isEnabled(), 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(Rigs.idleUntil(() -> chat.messages.size() == 6, 5000));
        // An always-false condition just runs the looper for 300 ms, giving a duplicate time to
        // appear before the count is checked again.
        Rigs.idleUntil(() -> false, 300);
        assertEquals(6, chat.messages.size());
        assertEquals("باتری را چک کنید", chat.messages.get(5).message);
    }

    /** An empty message is not sent; with the server down the screen says so. */
    @Test
    public void emptyMessageIsNotSentAndServerDownIsShown() {
        LoginTest.signIn(server, PHONE);
        SupportChatActivity chat = Robolectric.buildActivity(SupportChatActivity.class).setup().get();
        assertTrue(Rigs.idleUntil(() -> chat.messages.size() == 1, 5000));
        // A text of spaces only counts as empty and must not be sent.
        chat.messageInput.setText("   ");
        chat.sendButton.performClick();
        // Runs the looper for 200 ms so that any send would already have reached the list.
        Rigs.idleUntil(() -> false, 200);
        assertEquals(1, chat.messages.size());
        // The server ticket must also hold no messages, not just the screen.
        assertTrue(server.ticketOf(server.userByPhone(PHONE)).messages.isEmpty());

        // The server is stopped before a second chat is built, so that chat's ticket load fails.
        server.stop();
        SupportChatActivity offline = Robolectric.buildActivity(SupportChatActivity.class).setup().get();
        // The status text is matched by its fixed prefix, since the rest may carry error details.
        assertTrue(Rigs.idleUntil(() -> offline.statusText.getText().toString().startsWith("\u062e\u0637\u0627\u06cc \u0634\u0628\u06a9\u0647"), 5000));
        assertEquals(View.VISIBLE, offline.statusText.getVisibility());
        // ticketId stays at its initial 0 when no ticket could be loaded.
        assertEquals(0, offline.ticketId);
    }
}
