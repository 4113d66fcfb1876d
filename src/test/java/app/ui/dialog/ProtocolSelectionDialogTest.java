/*
 * Checks the manual protocol picker shown when automatic detection finds no ECU. The test connects
 * with no protocol stored and the ECU silent, so ATSP0 fails and the picker offers three
 * protocols. It then turns the ECU on, chooses a protocol the simulated car does not use, and
 * waits for a second picker. The protocol that works must be saved to the active vehicle, close
 * the progress dialog and let live values flow.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.renromex.obd2.MainActivity;
import com.renromex.obd2.R;

import java.util.ArrayList;
import java.util.List;

import app.diagnostics.ProtocolOption;
import app.diagnostics.SensorCache;
import car.diag.db.RenroMexDatabase;
import testsupport.Rigs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtocolSelectionDialogTest {
    /**
     * Each test builds its own simulated adapter, and tearDown stops it.
     */
    private Rigs.Adapter adapter;

    @Before
    public void setUp() {
        Rigs.resetApp();
        adapter = new Rigs.Adapter();
    }

    @After
    public void tearDown() {
        adapter.stop();
    }

    @Test
    public void whenNoProtocolAnswersThePickerOffersTheCatalogsAndTriesTheChosenOne() {
        // The vehicle is saved with a null protocol, so the connection starts with automatic
        // search.
        Rigs.addActiveVehicle("\u067e\u0698\u0648 206", "206 \u062a\u06cc\u067e 2 \u062f\u0633\u062a\u06cc", 1383, null);
        adapter.ecuResponding = false; // ignition off: no ECU answers on any protocol
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.connectToDevice(adapter.device);

        // null as the previous picker means any picker that shows counts.
        ProtocolSelectionDialog first = awaitPicker(main, null);
        // ATSP0 is the ELM327 automatic protocol search, which must be tried before the picker
        // appears.
        assertTrue(adapter.elm.received.contains("ATSP0"));
        List<String> offered = new ArrayList<>();
        // The picker lists ProtocolOption entries; only their ids are compared, in display order.
        for (Object o : first.protocols) offered.add(((ProtocolOption) o).id);
        assertEquals(List.of("ATSP3", "ATSP5", "ATSP6"), offered);

        // The ignition is turned on; the car speaks CAN. ISO 9141-2 fails and the picker comes back.
        adapter.elm.ecuResponding = true;
        // Row 0 is ATSP3, which the simulated car does not speak even with the ECU answering.
        choose(first, 0);
        // Passing the first picker makes the wait hold out for a new dialog rather than the old
        // one still being shown.
        ProtocolSelectionDialog second = awaitPicker(main, first);
        assertNull(RenroMexDatabase.getInstance(main).getActiveVehicle().getProtocol()); // a failed choice is not kept

        // Row 2 is ATSP6, the CAN protocol the car answers on.
        choose(second, 2);
        assertTrue(Rigs.idleUntil(() -> "ATSP6".equals(RenroMexDatabase.getInstance(main).getActiveVehicle().getProtocol()), 10000));
        // The progress dialog is closed once the chosen protocol connects.
        assertFalse(main.progressDialog.isShowing());
        // Once the chosen protocol answers, live values flow as after an automatic connect.
        assertTrue(Rigs.idleUntil(() -> SensorCache.getLastValues().containsKey("RPM"), 10000));
    }

    private static ProtocolSelectionDialog awaitPicker(MainActivity main, ProtocolSelectionDialog previous) {
        // A picker counts only when its fragment is new and its dialog has been created, since
        // choose() reads views from that dialog.
        assertTrue(Rigs.idleUntil(() -> {
            Object f = main.fragmentManager.findFragmentByTag("ProtocolSelection");
            return f != null && f != previous && ((ProtocolSelectionDialog) f).getDialog() != null;
        }, 30000));
        ProtocolSelectionDialog picker = (ProtocolSelectionDialog) main.fragmentManager.findFragmentByTag("ProtocolSelection");
        // The fragment is looked up again after the wait, and must not be the previous instance.
        assertNotSame(previous, picker);
        return picker;
    }

    private static void choose(ProtocolSelectionDialog picker, int row) {
        ListView list = picker.getDialog().findViewById(R.id.protocol_list_view);
        // The row's view is taken from the list adapter and clicked as the user would; the choice
        // is applied only when the positive button is pressed next.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
