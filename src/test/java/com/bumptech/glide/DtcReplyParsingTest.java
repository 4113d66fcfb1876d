package com.bumptech.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

/** The trouble-code reply rules the code screen rests on (LanguageAndDtcHelper). */
public class DtcReplyParsingTest {

    @Test
    public void obdRepliesGiveTheirCodesWithOrWithoutTheCanCountByte() {
        // CAN: a count byte after 43; the top two bits of the first byte give the letter.
        assertEquals(Set.of("P0301", "C0123", "B1234", "U0100"),
                LanguageAndDtcHelper.parseStoredDtcs("43 04 03 01 41 23 92 34 C1 00 \r\r>").keySet());
        // K-line: no count byte, 0000 fills the unused slots.
        assertEquals(Set.of("P0133"), LanguageAndDtcHelper.parseStoredDtcs("43 01 33 00 00 00 00").keySet());
        assertEquals(Set.of("P0420"), LanguageAndDtcHelper.parsePendingDtcs("07\r47010420\r").keySet());
        assertTrue(LanguageAndDtcHelper.parseStoredDtcs("44").isEmpty());
        assertTrue(LanguageAndDtcHelper.parseStoredDtcs("NO DATA").isEmpty());
        assertTrue(LanguageAndDtcHelper.parseStoredDtcs("43 00").isEmpty());
    }

    @Test
    public void udsReportByStatusTellsConfirmedFromPendingCodesAcrossFrames() {
        // 19 02 report in three ISO-TP frames after the byte count (15), padded with AA: two
        // confirmed codes (status 09) and a pending one (04), which is not a stored code.
        String reply = "00F\r0: 59 02 FF 03 01 00\r1: 09 01 71 00 09 04 20\r2: 00 04 AA AA AA AA AA\r\r>";
        assertEquals(Set.of("P0301", "P0171"), LanguageAndDtcHelper.parseStoredDtcs(reply).keySet());
        assertEquals(Set.of("P0420"), LanguageAndDtcHelper.parsePendingDtcs(reply).keySet());
        // Refused (7F 19 12: sub-function not supported): no codes, so the caller falls back.
        assertTrue(LanguageAndDtcHelper.parsePendingDtcs("7F 19 12").isEmpty());
    }
}
