package standin.elm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * STAND-IN for an ELM327 OBD-II Bluetooth adapter plugged into a running car (a device that the
 * build and test machines lack). Plain Java: it reads what the app writes to the adapter from one
 * stream and writes the adapter's replies to another, on a long-lived thread of its own, so that
 * the app's Bluetooth code (under Robolectric's Bluetooth socket pipes) talks to it as to the real
 * adapter. It answers AT commands (echo, spaces, headers, linefeeds, protocol selection and
 * search, ATDP/ATDPN), mode 01 PIDs from a small {@link SimulatedEngine}, stored (03) and pending
 * (07) trouble codes from its own lists, which 04 clears, and the UDS ReadDTCInformation (19xx)
 * requests as an engine ECU does. Every reply ends with the '>' prompt. It is not the app.
 */
public final class Elm327Adapter implements Runnable {

    static final String BANNER = "ELM327 v1.5";
    static final String[] PROTOCOL_NAMES = {
            "AUTO", "SAE J1850 PWM", "SAE J1850 VPW", "ISO 9141-2", "ISO 14230-4 (KWP 5BAUD)",
            "ISO 14230-4 (KWP FAST)", "ISO 15765-4 (CAN 11/500)", "ISO 15765-4 (CAN 29/500)",
            "ISO 15765-4 (CAN 11/250)", "ISO 15765-4 (CAN 29/250)", "SAE J1939 (CAN 29/250)"};

    private final InputStream fromApp;
    private final OutputStream toApp;
    public final SimulatedEngine engine = new SimulatedEngine();
    /** Codes the ECU has stored (mode 03) and pending (mode 07), e.g. "P0301". */
    public final List<String> storedCodes = Collections.synchronizedList(new ArrayList<>());
    public final List<String> pendingCodes = Collections.synchronizedList(new ArrayList<>());
    /** Every command received, as sent (upper case, without CR). */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** The protocol the car's ECU speaks (ELM numbering, 1..9). */
    public volatile int vehicleProtocol = 6;
    /** False: no ECU answers on any protocol (ignition off, wrong car): every request fails. */
    public volatile boolean ecuResponding = true;

    private volatile boolean running = true;
    private Thread thread;
    private boolean echo, spaces, headers, linefeeds;
    private int protocol;          // 0 = automatic
    private int activeProtocol;    // the protocol found by a search or set, 0 before one connects
    private String lastCommand = "";

    public Elm327Adapter(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
        storedCodes.add("P0301");
        storedCodes.add("P0171");
        pendingCodes.add("P0420");
        reset();
    }

    /** Starts the adapter's thread; it lives until {@link #stop()}. */
    public synchronized Thread start() {
        thread = new Thread(this, "elm327-stand-in");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    public void stop() {
        running = false;
    }

    private void reset() {
        echo = true;
        spaces = true;
        headers = false;
        linefeeds = false;
        protocol = 0;
        activeProtocol = 0;
    }

    @Override
    public void run() {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        while (running) {
            try {
                // Read only what is there: a pipe whose writing thread has ended fails a blocking read.
                if (fromApp.available() <= 0) {
                    Thread.sleep(5);
                    continue;
                }
                int c = fromApp.read();
                if (c < 0) break;
                if (c == '\r') {
                    String command = line.toString(StandardCharsets.US_ASCII.name());
                    line.reset();
                    reply(command);
                } else if (c != '\n') {
                    line.write(c);
                }
            } catch (InterruptedException e) {
                break;
            } catch (IOException e) {
                if (!running) break;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ie) {
                    break;
                }
            }
        }
    }

    private void reply(String raw) throws IOException {
        String command = raw.replace(" ", "").toUpperCase(Locale.ROOT);
        if (command.isEmpty()) command = lastCommand; // a bare CR repeats the last command
        else lastCommand = command;
        received.add(command);
        StringBuilder out = new StringBuilder();
        if (echo) out.append(raw).append('\r');
        for (String l : answer(command)) {
            out.append(l).append('\r');
            if (linefeeds) out.append('\n');
        }
        out.append('\r').append('>');
        toApp.write(out.toString().getBytes(StandardCharsets.US_ASCII));
        toApp.flush();
    }

    /** The lines the adapter prints for one command, before the prompt. */
    List<String> answer(String command) {
        List<String> lines = new ArrayList<>();
        if (command.startsWith("AT")) {
            lines.add(at(command.substring(2)));
            return lines;
        }
        if (command.length() < 2 || command.length() % 2 != 0 || !command.matches("[0-9A-F]+")) {
            lines.add("?");
            return lines;
        }
        if (activeProtocol == 0 || protocol != 0 && activeProtocol != protocol) {
            if (protocol == 0) {
                lines.add("SEARCHING...");
                if (!ecuResponding) {
                    lines.add("UNABLE TO CONNECT");
                    return lines;
                }
                activeProtocol = vehicleProtocol;
            } else if (ecuResponding && protocol == vehicleProtocol) {
                activeProtocol = protocol;
            } else {
                lines.add(protocol >= 6 ? "CAN ERROR" : protocol >= 3 ? "BUS INIT: ...ERROR" : "NO DATA");
                return lines;
            }
        }
        int[] data = ecuReply(command);
        if (data == null) lines.add("NO DATA");
        else if (data.length > 7 && activeProtocol >= 6) lines.addAll(multiFrame(data));
        else lines.add(frame(data));
        return lines;
    }

    private String at(String c) {
        if (c.equals("Z") || c.equals("WS")) {
            reset();
            return "\r" + BANNER;
        }
        if (c.equals("I")) return BANNER;
        if (c.equals("@1")) return "OBDII to RS232 Interpreter";
        if (c.equals("RV")) return String.format(Locale.ROOT, "%.1fV", engine.batteryVolts());
        if (c.equals("D")) {
            boolean e = echo;
            reset();
            echo = e;
            return "OK";
        }
        if (c.equals("DP")) {
            int p = activeProtocol != 0 ? activeProtocol : protocol;
            if (protocol == 0) return p == 0 ? "AUTO" : "AUTO, " + PROTOCOL_NAMES[p];
            return PROTOCOL_NAMES[p];
        }
        if (c.equals("DPN")) {
            int p = activeProtocol != 0 ? activeProtocol : protocol;
            return (protocol == 0 ? "A" : "") + Integer.toHexString(p).toUpperCase(Locale.ROOT);
        }
        if (c.matches("E[01]")) echo = c.endsWith("1");
        else if (c.matches("S[01]")) spaces = c.endsWith("1");
        else if (c.matches("H[01]")) headers = c.endsWith("1");
        else if (c.matches("L[01]")) linefeeds = c.endsWith("1");
        else if (c.matches("SPA?[0-9A]") || c.matches("TPA?[0-9A]")) {
            protocol = Integer.parseInt(c.substring(c.length() - 1), 16);
            if (protocol > 9) return "?";
            activeProtocol = 0;
        } else if (!c.matches("(ST|AT|M|CAF|CFC|PC|SH|CRA|R)[0-9A-F]*")) {
            return "?";
        }
        return "OK";
    }

    /** The ECU's answer to an OBD or UDS request, as data bytes; null when it does not answer. */
    private int[] ecuReply(String command) {
        int service = Integer.parseInt(command.substring(0, 2), 16);
        switch (service) {
            case 0x01: {
                if (command.length() != 4) return null;
                int pid = Integer.parseInt(command.substring(2, 4), 16);
                int[] value = engine.pid(pid, storedCodes.size());
                if (value == null) return null;
                int[] out = new int[value.length + 2];
                out[0] = 0x41;
                out[1] = pid;
                System.arraycopy(value, 0, out, 2, value.length);
                return out;
            }
            case 0x03:
                return codes(0x43, storedCodes);
            case 0x07:
                return codes(0x47, pendingCodes);
            case 0x04:
                storedCodes.clear();
                pendingCodes.clear();
                engine.codesCleared();
                return new int[]{0x44};
            case 0x19:
                return readDtcInformation(command);
            default:
                return null;
        }
    }

    private static int[] codes(int header, List<String> list) {
        List<String> copy;
        synchronized (list) {
            copy = new ArrayList<>(list);
        }
        int[] out = new int[2 + copy.size() * 2];
        out[0] = header;
        out[1] = copy.size();
        for (int i = 0; i < copy.size(); i++) {
            int code = encode(copy.get(i));
            out[2 + 2 * i] = code >> 8;
            out[3 + 2 * i] = code & 0xFF;
        }
        return out;
    }

    /** UDS 0x19: 02 (report DTCs by status mask) is answered; other sub-functions are refused. */
    private int[] readDtcInformation(String command) {
        if (command.length() < 4) return new int[]{0x7F, 0x19, 0x13};
        int sub = Integer.parseInt(command.substring(2, 4), 16);
        if (sub != 0x02) return new int[]{0x7F, 0x19, 0x12}; // sub-function not supported
        if (command.length() != 6) return new int[]{0x7F, 0x19, 0x13}; // wrong length
        int mask = Integer.parseInt(command.substring(4, 6), 16);
        List<Integer> out = new ArrayList<>();
        out.add(0x59);
        out.add(0x02);
        out.add(0xFF); // status availability mask
        addUds(out, storedCodes, 0x09, mask);  // testFailed | confirmedDTC
        addUds(out, pendingCodes, 0x04, mask); // pendingDTC
        int[] a = new int[out.size()];
        for (int i = 0; i < a.length; i++) a[i] = out.get(i);
        return a;
    }

    private static void addUds(List<Integer> out, List<String> codes, int status, int mask) {
        if ((status & mask) == 0) return;
        synchronized (codes) {
            for (String c : codes) {
                int code = encode(c);
                out.add(code >> 8);
                out.add(code & 0xFF);
                out.add(0x00);
                out.add(status);
            }
        }
    }

    /** "P0301" → 0x0301; the letter is the top two bits (P, C, B, U). */
    static int encode(String code) {
        int letter = "PCBU".indexOf(code.charAt(0));
        return (letter << 14) | Integer.parseInt(code.substring(1), 16);
    }

    /**
     * A CAN reply longer than one frame, as the ELM327 prints ISO 15765 segments: with headers,
     * each frame with its PCI byte; without, the total length and each segment's index.
     */
    private List<String> multiFrame(int[] data) {
        List<String> lines = new ArrayList<>();
        String sep = spaces ? " " : "";
        String id = activeProtocol == 6 || activeProtocol == 8 ? "7E8" : "18" + sep + "DA" + sep + "F1" + sep + "10";
        if (!headers) lines.add(String.format(Locale.ROOT, "%03X", data.length));
        int pos = 0;
        for (int seg = 0; pos < data.length; seg++) {
            int n = seg == 0 ? 6 : 7;
            StringBuilder sb = new StringBuilder();
            if (headers) {
                sb.append(id);
                if (seg == 0) sb.append(sep).append("10").append(sep).append(String.format(Locale.ROOT, "%02X", data.length));
                else sb.append(sep).append(String.format(Locale.ROOT, "%02X", 0x20 | (seg & 0x0F)));
            } else {
                sb.append(Integer.toHexString(seg & 0x0F).toUpperCase(Locale.ROOT)).append(':');
            }
            for (int i = 0; i < n && pos < data.length; i++, pos++) {
                sb.append(headers || spaces || i > 0 ? sep : "").append(String.format(Locale.ROOT, "%02X", data[pos]));
            }
            lines.add(sb.toString());
        }
        return lines;
    }

    /** One response line: the data bytes with the protocol's header when headers are on. */
    private String frame(int[] data) {
        List<Integer> bytes = new ArrayList<>();
        String prefix = "";
        if (headers) {
            if (activeProtocol == 6 || activeProtocol == 8) {
                prefix = "7E8";
                bytes.add(data.length);
            } else if (activeProtocol == 7 || activeProtocol == 9) {
                for (int b : new int[]{0x18, 0xDA, 0xF1, 0x10, data.length}) bytes.add(b);
            } else {
                for (int b : new int[]{0x48, 0x6B, 0x10}) bytes.add(b);
            }
        }
        for (int b : data) bytes.add(b);
        if (headers && activeProtocol < 6) {
            int sum = 0;
            for (int b : bytes) sum += b;
            bytes.add(sum & 0xFF);
        }
        StringBuilder sb = new StringBuilder(prefix);
        for (int b : bytes) {
            if (sb.length() > 0 && spaces) sb.append(' ');
            sb.append(String.format(Locale.ROOT, "%02X", b));
        }
        return sb.toString();
    }
}
