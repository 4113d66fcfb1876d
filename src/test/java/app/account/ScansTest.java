/*
 * Robolectric tests of the full-scan screen, run against an adapter rig whose ELM side records
 * every command it receives. Each test resets the app, creates a new rig, connects its device,
 * builds FullScanActivity and takes the FullScanFragment from it. The first test discovers
 * supported PIDs through a chain of bitmap requests. It then reads each PID once, checks the saved
 * snapshot row, and expands that snapshot in the history tab. The second test drives the
 * bitmap-failure path, where known PIDs are probed one at a time.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renromex.obd2.activities.FullScanActivity;

import java.util.Arrays;

import app.ui.SnapshotViewHolder;
import com.google.android.material.datepicker.BitmapScanCallback;
import app.ui.StatsViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.Rigs;

/**
 * The very tall screen qualifier gives the lists enough room to lay out their rows, so view
 * holders can be looked up by adapter position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class ScansTest {
    private Rigs.Adapter rig;

    @Before
    public void setUp() {
        Rigs.resetApp();
        rig = new Rigs.Adapter();
    }

    @After
    public void tearDown() {
        // Each test creates a new rig in setUp, so that rig is stopped here.
        rig.stop();
    }

    @Test
    public void scansSupportedPidsThenReadsAllOnceAndSavesTheSnapshot() {
        TroubleCodesTest.connect(rig.device);
        FullScanActivity screen = Robolectric.buildActivity(FullScanActivity.class,
                new Intent().putExtra("scan_trigger", "MANUAL")).setup().get();
        // The condition is never true, so this just idles 300 ms to let the pager's fragments
        // attach before the fragment is looked up.
        Rigs.idleUntil(() -> false, 300);
        FullScanFragment scan = TroubleCodesTest.fragment(screen, FullScanFragment.class);

        // Supported PIDs from the bitmaps 0100, 0120, 0140 (the last one ends the chain).
        scan.rescanButton.performClick();
        // The rescan button is enabled again once discovery ends, and it can take up to 30 s.
        assertTrue(Rigs.idleUntil(() -> scan.rescanButton.isEnabled(), 30000));
        assertTrue(rig.elm.received.containsAll(Arrays.asList("0100", "0120", "0140")));
        // 0160 must never be sent, because the 0140 bitmap ends the chain.
        assertTrue(!rig.elm.received.contains("0160"));
        // The expected result is 23 PIDs in ascending hex order, and the progress text must
        // contain that count.
        assertEquals(Arrays.asList("04", "05", "06", "07", "0B", "0C", "0D", "0E", "0F", "10", "11", "14",
                "15", "1F", "21", "2F", "31", "33", "3C", "42", "46", "51", "5C"), scan.scanController.getPidList());
        assertTrue(scan.progressText.getText().toString().contains("23"));

        // One reading of each, saved as a snapshot with one row per PID.
        scan.startButton.performClick();
        // This waits up to 60 s for the single pass over every PID to finish.
        assertTrue(Rigs.idleUntil(() -> !scan.scanRunning, 60000));
        assertEquals(23, scan.pidList.size());
        try (Cursor c = scan.dbHelper.getReadableDatabase().rawQuery(
                "SELECT scan_status, total_pids_scanned, successful_reads, scan_trigger FROM full_scan_snapshots", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("COMPLETED", c.getString(0));
            assertEquals(23, c.getInt(1));
            assertEquals(23, c.getInt(2));
            assertEquals("MANUAL", c.getString(3));
        }

        // Scan history: the snapshot, expanded to its PID rows.
        screen.viewPager.setCurrentItem(1, false);
        Rigs.idleUntil(() -> false, 300);
        ScanHistoryFragment history = TroubleCodesTest.fragment(screen, ScanHistoryFragment.class);
        assertEquals(1, history.recyclerView.getAdapter().getItemCount());
        history.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Rigs.idleUntil(() -> false, 300);
        // The holder is fetched again after the click and idle, so the expanded state is what gets
        // read.
        SnapshotViewHolder row = (SnapshotViewHolder) history.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, row.detailsLayout.getVisibility());
        RecyclerView.Adapter pids = row.pidList.getAdapter();
        assertEquals(23, pids.getItemCount());
        // The nested PID list binds its rows later, so the test waits up to 2000 ms for its first
        // holder.
        Rigs.idleUntil(() -> row.pidList.findViewHolderForAdapterPosition(0) != null, 2000);
        // The first row shows 04, which is the first PID of the list checked earlier.
        assertEquals("04", ((StatsViewHolder) row.pidList.findViewHolderForAdapterPosition(0)).labelText.getText().toString());
    }

    @Test
    public void withoutAUsableBitmapEachKnownPidIsProbedAlone() {
        TroubleCodesTest.connect(rig.device);
        // No scan_trigger extra is passed here, since this test saves nothing.
        FullScanActivity screen = Robolectric.buildActivity(FullScanActivity.class).setup().get();
        Rigs.idleUntil(() -> false, 300);
        FullScanFragment scan = TroubleCodesTest.fragment(screen, FullScanFragment.class);

        // What the bitmap scan reports when 0100 gives no bitmap.
        new BitmapScanCallback(2, scan.scanController).onError("BITMAP_PARSE_FAILED");
        // totalPids only rises above 0 once probing has produced a list.
        assertTrue(Rigs.idleUntil(() -> scan.totalPids > 0, 30000));
        assertTrue(rig.elm.received.containsAll(Arrays.asList("0104", "0113", "012F")));
        // Probed PIDs the collector has no decoder for (01, 03, 13) are left out.
        assertEquals(Arrays.asList("04", "05", "06", "07", "0B", "0C", "0D", "0E", "0F", "11", "14", "15",
                "21", "10", "1F", "2F"), scan.scanController.getPidList());
        // The progress text must carry the 16 PIDs that have decoders.
        assertTrue(scan.progressText.getText().toString().contains("16"));
    }
}
