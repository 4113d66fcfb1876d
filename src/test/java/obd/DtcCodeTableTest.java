package obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Rigs;

/** The offline code table (assets/dtc_database.csv) as the code screen's lookup loads it. */
@RunWith(RobolectricTestRunner.class)
public class DtcCodeTableTest {

    @Test
    public void loadsEveryRowAndLooksCodesUp() {
        NetworkMonitor lookup = new NetworkMonitor(RuntimeEnvironment.getApplication());
        assertTrue(Rigs.idleUntil(() -> lookup.loaded, 5000));
        assertEquals(56, lookup.codes.size()); // every row after the header

        DtcInfo p0300 = lookup.getDtcInfo(" p0300");
        assertEquals("HIGH", p0300.severity);
        assertEquals("GENERIC", p0300.manufacturer);
        assertFalse(p0300.isManufacturerSpecific);
        assertTrue(p0300.causes.split("\\|").length > 1);
        assertNull(lookup.getDtcInfo("P1234")); // not in the table: the screen falls back
        assertNull(lookup.getDtcInfo(null));
    }
}
