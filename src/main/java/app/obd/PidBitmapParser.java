/*
 * Turns ELM327 replies to mode 01 supported-PID requests into lists of two-digit hex PID codes,
 * and sends commands with retries. parseBitmap is static and works on any reply string.
 * sendCommand depends on the dispatcher given to the constructor holding a ConnectionManager as
 * its target. Any parsing failure yields a kind 0 LongBitSet with an empty list and a zero bitmap
 * rather than an exception.
 */
package app.obd;

import app.bluetooth.obd.ObdManager;
import app.callbacks.CallbackDispatcher;
import obd.connection.ConnectionManager;

import android.util.Log;

import java.util.ArrayList;

public final class PidBitmapParser {
    public final CallbackDispatcher context;
    public final ArrayList pids;
    /**
     * Multiples of 32 from 0 to 224. A reply for base p describes PIDs p+1 through p+32, so
     * consecutive bases cover adjacent windows.
     */
    public static final int[] pidBases = {0, 32, 64, 96, 128, 160, 192, 224};

    public PidBitmapParser(ObdManager obdManager, CallbackDispatcher callbackDispatcher) {
        this.context = callbackDispatcher;
        this.pids = new ArrayList();
    }

    /**
     * Example: pid 0x00 with reply "41 00 BE 1F A8 13" becomes "4100BE1FA813". The echo 00 matches
     * and the bitmap is 0xBE1FA813. Its top set bit, i=31, yields PID 01.
     */
    public static LongBitSet parseBitmap(int pid, String rawResponse) {
        ArrayList supportedPids = new ArrayList();
        String result = rawResponse;

        try {
            result = rawResponse.replaceAll("\\s+", "").toUpperCase();

            // Everything before the first 41, such as headers or an echoed command, is dropped.
            int index = result.indexOf("41");
            if (index < 0) {
                Log.w("BitmapPIDScanner", "Invalid response format (no 41 found): " + result);
                return new LongBitSet(supportedPids, 0L);
            } else {
                if (index > 0) {
                    Log.d("BitmapPIDScanner",
                            "Stripping "
                                    + index
                                    + " prefix chars (headers/echo): "
                                    + result.substring(0, index));
                    result = result.substring(index);
                }

                // A reply shorter than four characters throws here, and the catch below turns that
                // into an empty result.
                String responsePid = result.substring(2, 4);
                String expectedPid = String.format("%02X", pid);
                if (!responsePid.equals(expectedPid)) {
                    Log.w(
                            "BitmapPIDScanner",
                            "PID mismatch. Expected: " + String.format("%02X", pid) + ", Got: " + responsePid);
                    return new LongBitSet(supportedPids, 0L);
                } else if (result.length() < 12) {
                    Log.w("BitmapPIDScanner", "Response too short: " + result);
                    return new LongBitSet(supportedPids, 0L);
                } else {
                    String bitmapHex = result.substring(4, 12);
                    long bitmap = Long.parseLong(bitmapHex, 16);

                    Log.d(
                            "BitmapPIDScanner",
                            "Bitmap for PID "
                                    + String.format("%02X", pid)
                                    + ": "
                                    + bitmapHex
                                    + " ("
                                    + Long.toBinaryString(bitmap)
                                    + ")");

                    // The most significant bit stands for the PID right after the requested one.
                    for (int i = 31; i >= 0; i--) {
                        if ((bitmap & (1L << i)) != 0) {
                            int actualPid = pid + 1 + (31 - i);
                            // With request base 0xE0, bit 0 would give 256, which does not fit a
                            // one-byte PID, so it is skipped.
                            if (actualPid <= 255) {
                                supportedPids.add(String.format("%02X", actualPid));
                            }
                        }
                    }

                    return new LongBitSet(supportedPids, bitmap);
                }
            }
        } catch (Exception e) {
            Log.e("BitmapPIDScanner", "Error parsing bitmap: " + result, e);
            return new LongBitSet(new ArrayList(), 0L);
        }
    }

    /**
     * Tries up to three times, pausing 300 ms before each retry. A null, empty or error-marked
     * reply, or any exception, moves on to the next attempt. Null is returned when all three fail.
     */
    public final String sendCommand(String command) {
        for (int attempt = 0; attempt < 3; attempt++) {
            try {
                if (attempt > 0) {
                    Thread.sleep(300L);
                }

                Log.d("BitmapPIDScanner", "Sending command: " + command + " (attempt " + (attempt + 1) + ")");
                // The cast requires the dispatcher's target to be a ConnectionManager, as ScanTask
                // supplies.
                ConnectionManager obdConnManager = (ConnectionManager) this.context.target;
                String response = obdConnManager.sendCommand(command);
                if (response != null && !response.isEmpty()) {
                    Log.d("BitmapPIDScanner", "Received: " + response);
                    if (!response.contains("ERROR")
                            && !response.contains("?")
                            && !response.contains("UNABLE TO CONNECT")) {
                        return response;
                    }

                    Log.w("BitmapPIDScanner", "ELM327 error: " + response);
                } else {
                    Log.w("BitmapPIDScanner", "Empty response for: " + command);
                }
            } catch (Exception e) {
                Log.e("BitmapPIDScanner", "Error sending command: " + command, e);
            }
        }

        return null;
    }
}
