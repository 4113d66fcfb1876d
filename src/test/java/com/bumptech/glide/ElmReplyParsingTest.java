/*
 * Tests ElmReplyHelper on raw ELM327 replies: how an ATDP protocol name maps to a numbered family,
 * how RPM, speed and coolant are decoded from mode 01 replies, which replies count as carrying no
 * data, and which ECU a vehicle maps to. Replies may or may not have spaces, an echoed command or
 * a trailing prompt.
 */
package com.bumptech.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/** The ELM327 reply rules that connecting and live data rest on (ElmReplyHelper). */
public class ElmReplyParsingTest {

    @Test
    public void atdpRepliesNameTheProtocolFamily() {
        // Any ISO 15765-4 CAN name gives 3 whatever its ID length and speed, with or without the
        // AUTO prefix.
        assertEquals(3, ElmReplyHelper.protocolFamily("AUTO, ISO 15765-4 (CAN 11/500)"));
        assertEquals(3, ElmReplyHelper.protocolFamily("ISO 15765-4 (CAN 29/250)"));
        assertEquals(2, ElmReplyHelper.protocolFamily("ISO 14230-4 (KWP FAST)"));
        assertEquals(2, ElmReplyHelper.protocolFamily("AUTO, ISO 14230-4 (KWP 5BAUD)"));
        assertEquals(1, ElmReplyHelper.protocolFamily("ISO 9141-2"));
        assertEquals(4, ElmReplyHelper.protocolFamily("SAE J1850 PWM"));
        assertEquals(5, ElmReplyHelper.protocolFamily("SAE J1850 VPW"));
        // A bare AUTO, with no protocol named, gets its own value of 6.
        assertEquals(6, ElmReplyHelper.protocolFamily("AUTO"));
    }

    @Test
    public void modeOneRepliesDecodeWithOrWithoutSpacesAndEcho() {
        // RPM is (256A+B)/4: 0x1A is 26 and 0xF8 is 248, and (6656+248)/4 gives 1726.
        assertEquals(Map.of("RPM", 1726.0), ElmReplyHelper.parseRpmSpeedCoolant("41 0C 1A F8 \r\r"));
        // The echoed 010C line is skipped; 0x0C81 is 3201, and 3201/4 gives 800.25.
        assertEquals(Map.of("RPM", 800.25), ElmReplyHelper.parseRpmSpeedCoolant("010C\r410C0C81"));
        assertEquals(Map.of("Speed", 60.0), ElmReplyHelper.parseRpmSpeedCoolant("41 0D 3C"));
        // Coolant is A - 40, so the 0x00 byte gives the -40 low limit.
        assertEquals(Map.of("CoolantTemp", -40.0), ElmReplyHelper.parseRpmSpeedCoolant("0105\r410500"));
        // RPM needs two data bytes; with only one there, nothing is returned.
        assertTrue(ElmReplyHelper.parseRpmSpeedCoolant("410C1A").isEmpty()); // cut short: no value rather than a wrong one
        assertTrue(ElmReplyHelper.parseRpmSpeedCoolant("NO DATA").isEmpty());
    }

    @Test
    public void repliesWithoutDataAreRecognised() {
        assertTrue(ElmReplyHelper.hasNoData("NO DATA"));
        // A reply counts as having no data when any of its lines holds an error, even after
        // SEARCHING.
        assertTrue(ElmReplyHelper.hasNoData("SEARCHING...\rUNABLE TO CONNECT"));
        assertTrue(ElmReplyHelper.hasNoData("CAN ERROR"));
        assertTrue(ElmReplyHelper.hasNoData("BUS INIT: ...ERROR"));
        assertTrue(ElmReplyHelper.hasNoData("?"));
        // A bare question mark or blank text also counts as no data.
        assertTrue(ElmReplyHelper.hasNoData("  "));
        // Plain hex data counts as data.
        assertFalse(ElmReplyHelper.hasNoData("410C1AF8"));
    }

    @Test
    public void ecuComesFromTheCatalogOrIsStandard() {
        assertEquals("Bosch ME7.4.9", ElmReplyHelper.ecuTypeFor(1395, "\u0633\u0645\u0646\u062f", "\u0633\u0645\u0646\u062f LX EF7"));
        // An unknown make falls back to the generic standard ECU name.
        assertEquals("Standard OBD-II", ElmReplyHelper.ecuTypeFor(2020, "Unknown", ""));
    }
}
