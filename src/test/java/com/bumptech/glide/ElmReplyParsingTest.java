package com.bumptech.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/** The ELM327 reply rules that connecting and live data rest on (c_2). */
public class ElmReplyParsingTest {

    @Test
    public void atdpRepliesNameTheProtocolFamily() {
        assertEquals(3, c_2.A("AUTO, ISO 15765-4 (CAN 11/500)"));
        assertEquals(3, c_2.A("ISO 15765-4 (CAN 29/250)"));
        assertEquals(2, c_2.A("ISO 14230-4 (KWP FAST)"));
        assertEquals(2, c_2.A("AUTO, ISO 14230-4 (KWP 5BAUD)"));
        assertEquals(1, c_2.A("ISO 9141-2"));
        assertEquals(4, c_2.A("SAE J1850 PWM"));
        assertEquals(5, c_2.A("SAE J1850 VPW"));
        assertEquals(6, c_2.A("AUTO"));
    }

    @Test
    public void modeOneRepliesDecodeWithOrWithoutSpacesAndEcho() {
        assertEquals(Map.of("RPM", 1726.0), c_2.I0("41 0C 1A F8 \r\r"));
        assertEquals(Map.of("RPM", 800.25), c_2.I0("010C\r410C0C81"));
        assertEquals(Map.of("Speed", 60.0), c_2.I0("41 0D 3C"));
        assertEquals(Map.of("CoolantTemp", -40.0), c_2.I0("0105\r410500"));
        assertTrue(c_2.I0("410C1A").isEmpty()); // cut short: no value rather than a wrong one
        assertTrue(c_2.I0("NO DATA").isEmpty());
    }

    @Test
    public void repliesWithoutDataAreRecognised() {
        assertTrue(c_2.f0("NO DATA"));
        assertTrue(c_2.f0("SEARCHING...\rUNABLE TO CONNECT"));
        assertTrue(c_2.f0("CAN ERROR"));
        assertTrue(c_2.f0("BUS INIT: ...ERROR"));
        assertTrue(c_2.f0("?"));
        assertTrue(c_2.f0("  "));
        assertFalse(c_2.f0("410C1AF8"));
    }

    @Test
    public void ecuComesFromTheCatalogOrIsStandard() {
        assertEquals("Bosch ME7.4.9", c_2.z(1395, "\u0633\u0645\u0646\u062f", "\u0633\u0645\u0646\u062f LX EF7"));
        assertEquals("Standard OBD-II", c_2.z(2020, "Unknown", ""));
    }
}
