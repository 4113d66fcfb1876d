/*
 * Tests the mode 01 decoding the scans use: PidBitmapParser turns a support reply into the PIDs
 * after its base, and ObdDataCollector turns data bytes into numbers. Each bitmap is four bytes,
 * and bit 1 of the first byte stands for base+1. Bad replies give an empty list: a wrong base, no
 * data, or fewer than four bytes. The second test also feeds replies to a collector with
 * pendingPid set and checks the values it reports and how far its index moves.
 */
package app.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mode 01 rules the scans rest on: support bitmaps and the values read. */
@RunWith(RobolectricTestRunner.class)
public class PidDecodingTest {

    @Test
    public void supportBitmapsListThePidsAfterTheirBase() {
        // 0xBE is 10111110, so bits 1, 3, 4, 5, 6 and 7 give PIDs 01, 03, 04, 05, 06 and 07; the
        // echo-free SEARCHING prefix and spaces are skipped.
        LongBitSet first = PidBitmapParser.parseBitmap(0x00, "SEARCHING...\r41 00 BE 3F B8 13\r\r>");
        assertEquals(Arrays.asList("01", "03", "04", "05", "06", "07", "0B", "0C", "0D", "0E", "0F", "10",
                "11", "13", "14", "15", "1C", "1F", "20"), first.next);
        // The last byte 0x13 ends in a 1, which is PID 20, meaning the 0x21 to 0x40 range is
        // supported; it is the lowest bit of the parsed value.
        assertEquals(1L, first.bits & 1); // the next range (0120) exists
        // 80 02 A0 10 sets bits 1, 15, 17, 19 and 28, which give PIDs 0x21, 0x2F, 0x31, 0x33 and
        // 0x3C.
        assertEquals(Arrays.asList("21", "2F", "31", "33", "3C"), PidBitmapParser.parseBitmap(0x20, "4120 8002A010").next);
        // The only set bit would name PID 0x100, which is past the last two-digit PID, so it is
        // dropped.
        assertTrue(((List<?>) PidBitmapParser.parseBitmap(0xE0, "41E000000001").next).isEmpty()); // no PID 0x100
        assertTrue(((List<?>) PidBitmapParser.parseBitmap(0x20, "4100BE3FB813").next).isEmpty()); // wrong base
        assertTrue(((List<?>) PidBitmapParser.parseBitmap(0x00, "NO DATA").next).isEmpty());
        assertTrue(((List<?>) PidBitmapParser.parseBitmap(0x00, "4100BE3F").next).isEmpty()); // cut short
    }

    @Test
    public void valuesDecodeAsNumbersInAnyAppLanguageAndOneBytePidsAreRead() {
        Locale before = Locale.getDefault();
        // The default locale is switched to Persian so that decodeValue is shown to return digits
        // that Double.parseDouble can read; the finally block puts the old locale back even if an
        // assert fails.
        Locale.setDefault(new Locale("fa")); // the app's default language
        try {
            // 0x01F4 is 500, and MAF is (256A+B)/100, which gives 5.0.
            assertEquals(5.0, Double.parseDouble(ObdDataCollector.decodeValue("10", "01F4")), 0);
            // Only the first byte counts for oxygen sensor voltage: 0x5A is 90, and 90/200 gives
            // 0.45.
            assertEquals(0.45, Double.parseDouble(ObdDataCollector.decodeValue("14", "5A80")), 0);
            // A single byte is enough for timing advance: 0/2 - 64 gives -64.
            assertEquals(-64.0, Double.parseDouble(ObdDataCollector.decodeValue("0E", "00")), 0);
        } finally {
            Locale.setDefault(before);
        }

        ObdDataCollector collector = new ObdDataCollector(RuntimeEnvironment.getApplication());
        List<String> read = new ArrayList<>();
        // Only onDetail matters here; it records each decoded value as name=value.
        collector.listener = new ScanListener() {
            @Override public void onProgress(int current, int total) {}
            @Override public void onCycleComplete(int cycle, int pidCount) {}
            @Override public void onPidsFound(int count) {}
            @Override public void onDetail(String name, String value, String unit) { read.add(name + "=" + value); }
            @Override public void onStatus(String text) {}
        };
        // pendingPid tells handleResponse which PID the reply answers; the first reply has spaces
        // and a trailing prompt, the second has none.
        collector.pendingPid = "33";
        collector.handleResponse("41 33 65 \r\r>");
        collector.pendingPid = "5C";
        collector.handleResponse("415C50>");
        // 0x65 is 101 kPa of barometric pressure, and 0x50 - 40 gives 40 degrees of oil
        // temperature.
        assertEquals(Arrays.asList("Barometric Pressure=101", "Engine Oil Temp=40"), read);
        // Each handled one-byte reply moves the collector on by one PID.
        assertEquals(2, collector.pidIndex);
    }
}
