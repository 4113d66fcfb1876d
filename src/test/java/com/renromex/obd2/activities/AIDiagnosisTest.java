/*
 * Runs the AI diagnosis flow end to end under Robolectric. The screen opens from the dashboard's
 * history card, Analyze reserves a credit, and AIChatActivity opens with the first reply. The
 * tests also cover follow-ups, history, sharing with a mechanic and the refusal paths. Each test
 * starts from a reset app, a fresh BackendServer and one active vehicle. paidUser then signs in
 * and activates GOLD, and scanAndTrip writes a DTC snapshot and an analysed trip through the app's
 * database classes. Server effects are read back from the server's credit logs, chat sessions and
 * subscription objects. The static helpers at the end poll the main looper through Rigs.idleUntil
 * and fail the test when a wait runs out.
 */
package com.renromex.obd2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renromex.obd2.LoginActivity;
import com.renromex.obd2.LoginTest;
import com.renromex.obd2.MainActivity;
import com.renromex.obd2.R;
import com.renromex.obd2.models.AIAnomalyEvent;
import com.renromex.obd2.models.AITripAnalysis;
import com.renromex.obd2.models.AnomalyType;

import app.account.DashboardFragment;
import app.ui.SessionViewHolder;
import app.ui.dialog.MechanicContactDialog;
import io.noties.markwon.core.spans.HeadingSpan;
import io.noties.markwon.core.spans.StrongEmphasisSpan;
import car.diag.db.RenroMexDatabase;
import car.diag.db.TripManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;
import standin.backend.Models.Subscription;
import standin.firebase.ShadowFirebaseMessaging;
import testsupport.Rigs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFirebaseMessaging.class)
public class AIDiagnosisTest {
    static final String PHONE = "09127654321";
    private BackendServer server;
    /**
     * Row id of the vehicle added in setUp; scanAndTrip uses it as the vehicle_id of every row it
     * writes.
     */
    private long vehicle;

    @Before
    public void setUp() throws Exception {
        Rigs.resetApp();
        server = Rigs.startBackend();
        // Added before any sign-in, so even the signed-out test has a vehicle in place.
        vehicle = Rigs.addActiveVehicle("\u067e\u0698\u0648", "206", 1398, "ATSP6");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Dashboard, symptoms, confirm: one credit reserved, the chat opens with the Markdown reply. */
    @Test
    public void symptomsGoToTheModelAndItsMarkdownReplyOpensTheChat() {
        paidUserWithScanAndTrip();
        Intent chat = diagnose(openFromDashboard());
        // ai_used of 1 with a RESERVED log shows the credit is held but not yet settled while the
        // chat is open.
        assertEquals(1, server.userByPhone(PHONE).subscription.ai_used);
        assertEquals("RESERVED", server.creditLogs().get(0).status);
        AIChatActivity screen = Robolectric.buildActivity(AIChatActivity.class, chat).setup().get();
        TextView reply = bubble(screen, 1);
        // The scan's code and the insights computed from the trip reached the model.
        assertTrue(reply.getText().toString().contains("P0301"));
        assertTrue(reply.getText().toString().contains("\u0628\u06cc\u0646\u0634\u200c\u0647\u0627\u06cc \u0645\u062d\u0627\u0633\u0628\u0647\u200c\u0634\u062f\u0647"));
        // No literal "##" left in the shown text shows the Markdown was rendered rather than
        // displayed raw.
        assertFalse(reply.getText().toString().contains("##"));
        Spanned rendered = (Spanned) reply.getText();
        // Counts the raw reply's lines that start with "#" and expects one HeadingSpan per line;
        // for example, a reply with three heading lines must render three spans.
        long headings = chat.getStringExtra("first_ai_response").lines().filter(l -> l.startsWith("#")).count();
        assertEquals(headings, rendered.getSpans(0, rendered.length(), HeadingSpan.class).length);
        assertTrue(rendered.getSpans(0, rendered.length(), StrongEmphasisSpan.class).length > 0);
    }

    /** Follow-up questions are answered until none remain; leaving then settles the credit. */
    @Test
    public void followUpsRunOutAndLeavingConfirmsTheCredit() {
        paidUserWithScanAndTrip();
        AIChatActivity chat = Robolectric.buildActivity(AIChatActivity.class, diagnose(openFromDashboard())).setup().get();
        int asked = 0;
        // Each pass sends one question, and the loop runs until the screen reports no messages
        // left.
        while (chat.remainingMessages > 0) {
            chat.inputField.setText("\u0647\u0632\u06cc\u0646\u0647 \u062a\u0639\u0645\u06cc\u0631\u061f");
            chat.sendButton.performClick();
            // The chat already holds two items, the symptoms and the first reply, and each
            // question adds a question and an answer: 4 items after the first, 8 after the third.
            // The wait also needs the send button enabled again, so the next click is not dropped.
            int shown = 2 + 2 * ++asked;
            assertTrue(Rigs.idleUntil(() -> chat.chatAdapter.getItemCount() == shown && chat.sendButton.isEnabled(), 5000));
        }
        // Exactly three follow-ups, which matches the "0/3" count and the remaining_messages of 3
        // in the history test.
        assertEquals(3, asked);
        assertEquals(View.GONE, chat.inputContainer.getVisibility());
        // Called directly because the input row is hidden; the toast shows that a send past the
        // limit is refused.
        chat.sendMessage();
        assertEquals("\u067e\u06cc\u0627\u0645\u200c\u0647\u0627\u06cc \u0645\u062c\u0627\u0632 \u0627\u06cc\u0646 \u062a\u062d\u0644\u06cc\u0644 \u0628\u0647 \u067e\u0627\u06cc\u0627\u0646 \u0631\u0633\u06cc\u062f\u0647 \u0627\u0633\u062a", ShadowToast.getTextOfLatestToast());

        // Leaving is what settles the credit, so CONFIRMED and a closed session are polled for
        // after the screen finishes.
        chat.onBackPressed();
        assertTrue(Rigs.idleUntil(chat::isFinishing, 5000));
        assertTrue(Rigs.idleUntil(() -> "CONFIRMED".equals(server.creditLogs().get(0).status), 5000));
        assertEquals("closed", server.chatSessions().get(0).status);
    }

    /** The history tab lists the vehicle's sessions; one opens read-only, continues, and both delete. */
    @Test
    public void historyOpensContinuesAndDeletesASession() {
        paidUserWithScanAndTrip();
        AIDiagnosisInputActivity input = openFromDashboard();
        diagnose(input);
        // Two sessions are made and the second one's intent is kept, so the row at position 0 is
        // expected to be the newer session, as the session_id check below confirms.
        Intent started = diagnose(input);
        SessionViewHolder row = historyRow(input, 2);
        assertEquals(input.symptomsInput.getText().toString(), row.previewText.getText().toString());
        // "0/3" means none of the three follow-ups were used in this session.
        assertEquals("0/3 \u067e\u06cc\u0627\u0645", row.countText.getText().toString());

        row.itemView.performClick();
        Intent open = nextStarted(input, AIChatActivity.class);
        assertTrue(open.getBooleanExtra("read_only", false));
        AIChatActivity history = Robolectric.buildActivity(AIChatActivity.class, open).setup().get();
        assertEquals(View.GONE, history.inputContainer.getVisibility());
        // Two items, the prompt and the reply, are loaded for a session that has no follow-ups.
        assertTrue(Rigs.idleUntil(() -> history.chatAdapter.getItemCount() == 2, 5000));
        assertTrue(bubble(history, 1).getText().toString().contains("P0301"));

        row.continueButton.performClick();
        Intent resumed = nextStarted(input, AIChatActivity.class);
        assertFalse(resumed.getBooleanExtra("read_only", true));
        assertEquals(started.getIntExtra("session_id", 0), resumed.getIntExtra("session_id", 0));
        // Continuing passes the session's unused allowance, here all 3.
        assertEquals(3, resumed.getIntExtra("remaining_messages", 0));

        row.deleteButton.performClick();
        // Deleting needs confirmation; until the positive button is pressed the list keeps both
        // rows.
        clickPositive();
        assertTrue(Rigs.idleUntil(() -> input.historyList.getAdapter().getItemCount() == 1, 5000));
        // The older row moved up without a rebind; its delete still removes that session.
        assertTrue(Rigs.idleUntil(() -> input.historyList.findViewHolderForAdapterPosition(0) != null, 5000));
        ((SessionViewHolder) input.historyList.findViewHolderForAdapterPosition(0)).deleteButton.performClick();
        clickPositive();
        assertTrue(Rigs.idleUntil(() -> input.historyList.getAdapter().getItemCount() == 0, 5000));
        // Both deletions reached the server, not just the list.
        assertTrue(server.chatSessions().isEmpty());
    }

    /** A selected session goes to a mechanic: phone checked, contact saved, share confirmed. */
    @Test
    public void aSelectedSessionIsSharedWithAMechanic() {
        paidUserWithScanAndTrip();
        AIDiagnosisInputActivity input = openFromDashboard();
        // Keeps the first reply so the share text can be checked to include it.
        String reply = diagnose(input).getStringExtra("first_ai_response");
        SessionViewHolder row = historyRow(input, 1);
        assertEquals(View.GONE, input.shareFab.getVisibility());
        // A long press selects the session, and selection is what reveals the share button.
        row.itemView.performLongClick();
        assertEquals(View.VISIBLE, input.shareFab.getVisibility());

        input.shareFab.performClick();
        MechanicContactDialog sheet = mechanicSheet(input);
        assertTrue(sheet.shareText.contains(reply));
        assertEquals(View.GONE, sheet.listContainer.getVisibility());
        // Too short to be a mobile number, so the share is expected to stop with an error on the
        // phone field.
        sheet.phoneInput.setText("0912");
        sheet.shareButton.performClick();
        assertEquals("\u0634\u0645\u0627\u0631\u0647 \u0645\u0648\u0628\u0627\u06cc\u0644 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a", sheet.phoneInput.getError().toString());
        sheet.nameInput.setText("\u0627\u0633\u062a\u0627\u062f \u0631\u0636\u0627");
        sheet.phoneInput.setText("09351112233");
        // Checking save stores the contact, which is why the second sheet below shows the saved
        // list.
        sheet.saveCheckBox.setChecked(true);
        sheet.shareButton.performClick();
        // The confirm dialog is an appcompat AlertDialog, which clickPositive would not match, so
        // its button is clicked by id.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(sheet.shareText, ((TextView) confirm.findViewById(R.id.share_text)).getText().toString());
        confirm.findViewById(R.id.btn_confirm_share).performClick();
        Intent chooser = nextStarted(input, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        // The chooser wraps the actual send intent in EXTRA_INTENT, so the text is read from that
        // inner intent.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(sheet.shareText, sent.getStringExtra(Intent.EXTRA_TEXT));

        // The saved mechanic is offered the next time; picking it fills the fields.
        assertTrue(input.shareFab.isEnabled());
        input.shareFab.performClick();
        MechanicContactDialog again = mechanicSheet(input);
        assertEquals(View.VISIBLE, again.listContainer.getVisibility());
        RecyclerView saved = again.getDialog().findViewById(R.id.recycler_mechanics);
        // The list inside the sheet is measured and laid out by hand so that a view holder exists
        // at position 0 to click.
        saved.measure(0, 0);
        saved.layout(0, 0, 1000, 1000);
        saved.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("09351112233", again.phoneInput.getText().toString());
    }

    /** Signed out the screen goes to sign-in; signed in without a plan, to the plans. */
    @Test
    public void withoutSignInOrPlanTheScreenSendsAway() {
        // No one is signed in after the reset, so the screen is expected to finish and start
        // LoginActivity.
        AIDiagnosisInputActivity signedOut = Robolectric.buildActivity(AIDiagnosisInputActivity.class).setup().get();
        assertTrue(signedOut.isFinishing());
        nextStarted(signedOut, LoginActivity.class);

        LoginTest.signIn(server, PHONE);
        AIDiagnosisInputActivity unpaid = openFromDashboard();
        nextStarted(unpaid, SubscriptionActivity.class);
        assertTrue(unpaid.isFinishing());
        // A null symptomsInput shows the form was never bound before the screen left.
        assertNull(unpaid.symptomsInput);
    }

    /** With the server out of reach, a user with no plan known on the phone is not let in. */
    @Test
    public void offlineTheScreenStaysClosedWithoutAKnownPlan() {
        LoginTest.signIn(server, PHONE);
        // Stopped after sign-in and with no plan ever activated, so the phone holds no plan to
        // fall back on.
        server.stop();
        AIDiagnosisInputActivity offline = openFromDashboard();
        assertTrue(offline.isFinishing());
        assertNull(offline.symptomsInput);
        assertEquals("\u062e\u0637\u0627\u06cc \u0634\u0628\u06a9\u0647. \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.", ShadowToast.getTextOfLatestToast());
    }

    /** Analyze stays off until a scan and a trip are saved, and needs the symptoms typed. */
    @Test
    public void analyzeNeedsAScanATripAndSymptoms() {
        paidUser();
        // Signed in with a plan but with no scan or trip saved, so both empty texts show and
        // Analyze stays off.
        AIDiagnosisInputActivity bare = openFromDashboard();
        assertFalse(bare.analyzeButton.isEnabled());
        assertEquals(View.VISIBLE, bare.dtcEmptyText.getVisibility());
        assertEquals(View.VISIBLE, bare.tripEmptyText.getVisibility());

        scanAndTrip();
        // Opened again after the data is written, so the screen reads the new rows.
        AIDiagnosisInputActivity input = openFromDashboard();
        assertTrue(input.analyzeButton.isEnabled());
        // Symptoms are still empty, so the click is expected to set an error and keep the form
        // card visible.
        input.analyzeButton.performClick();
        assertEquals("\u0644\u0637\u0641\u0627\u064b \u062a\u0648\u0636\u06cc\u062d\u0627\u062a \u0645\u0634\u06a9\u0644 \u062e\u0648\u062f\u0631\u0648 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f", input.symptomsInput.getError().toString());
        assertEquals(View.VISIBLE, input.cardView.getVisibility());
    }

    /** With every credit used, Analyze offers the credit shop and reserves none. */
    @Test
    public void withNoCreditLeftAnalyzeOffersMoreAndReservesNone() {
        paidUser();
        scanAndTrip();
        AIDiagnosisInputActivity input = openFromDashboard();
        Subscription plan = server.userByPhone(PHONE).subscription;
        // The screen loaded while credit was still available, so the refusal must come from the
        // state the server reports at Analyze time.
        plan.ai_used = plan.total();
        input.symptomsInput.setText("\u0645\u0648\u062a\u0648\u0631 \u0644\u0631\u0632\u0634 \u062f\u0627\u0631\u062f");
        input.analyzeButton.performClick();
        clickPositive();
        nextStarted(input, AICreditShopActivity.class);
        // An empty credit log list shows nothing was reserved on the way to the shop.
        assertTrue(server.creditLogs().isEmpty());
    }

    /** When the model fails to answer, the reserved credit is given back and the form stays. */
    @Test
    public void aFailedStartGivesTheCreditBack() {
        paidUser();
        scanAndTrip();
        // Makes the server fail the model request, which is expected to happen after the credit is
        // reserved.
        server.aiDown = true;
        AIDiagnosisInputActivity input = openFromDashboard();
        input.symptomsInput.setText("\u0645\u0648\u062a\u0648\u0631 \u0644\u0631\u0632\u0634 \u062f\u0627\u0631\u062f");
        input.analyzeButton.performClick();
        clickPositive();
        // Polls until a toast with the error prefix appears, since the failure arrives
        // asynchronously.
        assertTrue(Rigs.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("\u062e\u0637\u0627 \u062f\u0631 \u062a\u062d\u0644\u06cc\u0644"), 5000));
        assertEquals("ROLLED_BACK", server.creditLogs().get(0).status);
        // The rollback restores ai_used to 0, so the failed attempt costs the user nothing.
        assertEquals(0, server.userByPhone(PHONE).subscription.ai_used);
        assertEquals(View.VISIBLE, input.cardView.getVisibility());
        assertTrue(server.chatSessions().isEmpty());
    }

    // ---- the data that a scan and a trip leave, written by the app's own code ----

    private void paidUserWithScanAndTrip() {
        paidUser();
        scanAndTrip();
    }

    private void paidUser() {
        LoginTest.signIn(server, PHONE);
        server.userByPhone(PHONE).subscription.activate("GOLD");
    }

    private void scanAndTrip() {
        RenroMexDatabase db = RenroMexDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The DTC screen's save: a completed snapshot, then its code row.
        long snapshot = db.saveDtcSnapshot(vehicle, "Bosch ME7.4.9", "ISO 15765-4 CAN", 1, 0);
        ContentValues code = new ContentValues();
        code.put("snapshot_id", snapshot);
        code.put("dtc_code", "P0301");
        code.put("description", "\u0627\u062d\u062a\u0631\u0627\u0642 \u0646\u0627\u0642\u0635 \u062f\u0631 \u0633\u06cc\u0644\u0646\u062f\u0631 \u06f1");
        code.put("dtc_type", "stored");
        code.put("severity", "HIGH");
        code.put("first_detected", RenroMexDatabase.currentTimestamp());
        code.put("last_detected", RenroMexDatabase.currentTimestamp());
        // A single code row, which diagnose checks for through the "1" in dtcCountText.
        db.getWritableDatabase().insert("dtc_data", null, code);
        // The rows a trip start opens, then the trip code's save of the finished analysis.
        ContentValues trip = new ContentValues();
        trip.put("start_time", RenroMexDatabase.currentTimestamp());
        trip.put("vehicle_id", vehicle);
        trip.put("status", "completed");
        // SQLiteDatabase.insert returns the new row id, which links the analysis and anomaly rows
        // to this trip.
        long tripId = db.getWritableDatabase().insert("trips", null, trip);
        TripManager trips = new TripManager(RuntimeEnvironment.getApplication());
        AITripAnalysis analysis = new AITripAnalysis(tripId, vehicle, RenroMexDatabase.currentTimestamp());
        ContentValues row = new ContentValues();
        row.put("trip_id", tripId);
        row.put("vehicle_id", vehicle);
        row.put("start_time", analysis.getStartTime());
        row.put("created_at", analysis.getStartTime());
        // The analysis row is inserted first to get an id; saveAnalysis then stores the filled-in
        // values against it.
        analysis.setId(db.getWritableDatabase().insert("ai_trip_analysis", null, row));
        analysis.setEndTime(RenroMexDatabase.currentTimestamp());
        analysis.setDurationSeconds(1500);
        analysis.setTotalDistanceKm(12.4);
        analysis.setAvgSpeed(31);
        analysis.setAvgRpm(2100);
        analysis.setAvgCoolantTemp(92);
        analysis.setAvgEngineLoad(38);
        analysis.setAvgRpmVariation(140);
        analysis.setOverallHealthScore(74);
        analysis.setSnapshotCount(300);
        trips.aiProcessor.saveAnalysis(analysis);
        AIAnomalyEvent anomaly = new AIAnomalyEvent();
        // Linked to the analysis id so the anomaly belongs to this trip's analysis.
        anomaly.setAiTripId(analysis.getId());
        anomaly.setTimestamp(analysis.getStartTime());
        anomaly.setAnomalyType(AnomalyType.RPM_SPEED_MISMATCH);
        trips.aiProcessor.insertAnomaly(anomaly);
    }

    /** Symptoms typed, Analyze, the credit use confirmed: returns the chat the screen opens. */
    private static Intent diagnose(AIDiagnosisInputActivity input) {
        // Expects the single code that scanAndTrip saved; it fails early if the screen read no
        // scan.
        assertEquals("1", input.dtcCountText.getText().toString());
        assertTrue(input.analyzeButton.isEnabled());
        input.symptomsInput.setText("\u0645\u0648\u062a\u0648\u0631 \u0644\u0631\u0632\u0634 \u062f\u0627\u0631\u062f");
        input.analyzeButton.performClick();
        // Confirms the credit-use dialog that Analyze shows; without this no chat activity starts.
        clickPositive();
        return nextStarted(input, AIChatActivity.class);
    }

    /**
     * Builds a new MainActivity on each call and opens the screen its history card starts. It
     * waits until the form is bound or the screen is leaving, so refused cases return too.
     */
    private AIDiagnosisInputActivity openFromDashboard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DashboardFragment home = (DashboardFragment) main.fragmentManager.findFragmentById(R.id.fragment_container);
        home.historyCard.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        AIDiagnosisInputActivity input = Robolectric.buildActivity(AIDiagnosisInputActivity.class, next).setup().get();
        assertTrue(Rigs.idleUntil(() -> input.symptomsInput != null || input.isFinishing(), 5000));
        return input;
    }

    private static SessionViewHolder historyRow(AIDiagnosisInputActivity input, int sessions) {
        // Tab 1 is the history list; selecting it triggers the load this method waits for.
        input.tabLayout.getTabAt(1).select();
        RecyclerView list = input.historyList;
        // Waits for both the expected row count and a bound holder at position 0, since the count
        // can update before the rows are laid out.
        assertTrue(Rigs.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == sessions
                && list.findViewHolderForAdapterPosition(0) != null, 5000));
        return (SessionViewHolder) list.findViewHolderForAdapterPosition(0);
    }

    private static MechanicContactDialog mechanicSheet(AIDiagnosisInputActivity input) {
        assertTrue(Rigs.idleUntil(() -> input.getSupportFragmentManager().findFragmentByTag("share_mechanic") != null, 5000));
        MechanicContactDialog sheet = (MechanicContactDialog) input.getSupportFragmentManager().findFragmentByTag("share_mechanic");
        // Waits for the sheet's views to be bound; the result is not asserted, so a timeout only
        // surfaces through a later null field.
        Rigs.idleUntil(() -> sheet.phoneInput != null, 2000);
        return sheet;
    }

    static Intent nextStarted(android.app.Activity from, Class<?> type) {
        // Matches on component class name; intents without a component, such as a chooser or VIEW,
        // never match here.
        return nextStarted(from, i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()));
    }

    /** The first activity started from now on (earlier ones skipped) that the test wants. */
    static Intent nextStarted(android.app.Activity from, java.util.function.Predicate<Intent> wanted) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        Rigs.idleUntil(() -> {
            // Drains the shadow's queue of started activities and drops every non-matching intent,
            // so a later call cannot see them.
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (wanted.test(i)) found[0] = i;
            }
            return found[0] != null;
        }, 5000);
        // The idleUntil result is ignored above, so this is where a missing start fails, with a
        // message.
        assertNotNull("the activity was not started", found[0]);
        return found[0];
    }

    static void clickPositive() {
        // Matches only framework android.app.AlertDialog instances that are showing; appcompat
        // dialogs are not of that type.
        assertTrue(Rigs.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static TextView bubble(AIChatActivity chat, int position) {
        RecyclerView list = chat.messageList;
        assertTrue(Rigs.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
        // Position 0 is the user's text and 1 the first reply; the bubble text is read from the
        // item's R.id.text view.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text);
    }
}
