/*
 * Walks the comprehensive-data screen end to end against the adapter rig: connect, open the screen
 * from the dashboard row, run the supported-PID scan, read in cycles, then stop. Each stage waits
 * on the activity's own fields, dataReady and cycleCount, through Rigs.idleUntil, because the work
 * finishes on later looper turns rather than inside the click. The scan must settle on 23 items
 * before reading starts. Stopping must bring back the stopped layout and leave the connection
 * manager polling again.
 */
package com.renromex.obd2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.renromex.obd2.MainActivity;
import com.renromex.obd2.R;

import com.renromex.obd2.models.ComprehensiveDataItem;

import app.account.DashboardFragment;
import app.account.TroubleCodesTest;
import app.ui.dialog.ScanProgressDialog;
import obd.connection.ConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Rigs;

@RunWith(RobolectricTestRunner.class)
public class ComprehensiveDataTest {
    private Rigs.Adapter rig;

    @Before
    public void setUp() {
        Rigs.resetApp();
        rig = new Rigs.Adapter();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void scansThenReadsInCyclesUntilStopped() {
        // The connection this helper makes is the one the dashboard row and the data screen then
        // share.
        MainActivity main = TroubleCodesTest.connect(rig.device);
        ((DashboardFragment) main.fragmentManager.findFragmentById(R.id.fragment_container)).subscriptionRow.performClick();
        // The screen is built from the intent the dashboard actually started, so its extras are
        // those of a real launch.
        Intent next = shadowOf(main).getNextStartedActivity();
        ComprehensiveDataActivity screen = Robolectric.buildActivity(ComprehensiveDataActivity.class, next).setup().get();

        // Start: the supported-PID scan behind the full-screen dialog with the car animation.
        screen.startButton.performClick();
        // The dialog is read right after the click; it must already be showing before any idling.
        ScanProgressDialog dialog = screen.scanProgressDialog;
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.carAnimation);
        // Up to 30 s of idling for the scan; once dataReady is set, the dialog must have been
        // dismissed.
        assertTrue(Rigs.idleUntil(() -> screen.dataReady, 30000));
        assertTrue(!dialog.isShowing());
        // 23 is the number of items the scan finds on the rig, and the cycle text must repeat that
        // count.
        assertEquals(23, screen.items.size());
        assertTrue(screen.cycleTxt.getText().toString().contains("23"));

        // Resume: cyclic reading fills the rows and the cycle, elapsed and summary texts.
        screen.resumeButton.performClick();
        assertTrue(Rigs.idleUntil(() -> screen.cycleCount >= 1, 30000));
        // A condition that never holds makes idleUntil run its full 1.2 s, so the elapsed timer
        // has ticked before its text is read.
        Rigs.idleUntil(() -> false, 1200);
        assertTrue(screen.elapsedT.getText().toString().startsWith("\u23f1"));
        // The summary must end with the cycle count 1 and the item count 23 reached in the two
        // steps above.
        assertTrue(screen.summaryT.getText().toString().endsWith("\u0686\u0631\u062e\u0647: 1 | \u0633\u0646\u0633\u0648\u0631: 23"));
        for (Object row : screen.items) {
            assertTrue(!"-".equals(((ComprehensiveDataItem) row).getValue())); // every row read
        }

        // Stop: the screen goes back to its stopped state and the live polling resumes.
        screen.stopButton.performClick();
        // After stop, resume is offered again, the stop button hides and the info card returns.
        assertEquals(View.VISIBLE, screen.resumeButton.getVisibility());
        assertEquals(View.GONE, screen.stopButton.getVisibility());
        assertEquals(View.VISIBLE, screen.infoCard.getVisibility());
        assertTrue(ConnectionManager.instance.pollingActive);
    }
}
