package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the AI model behind the app's backend. There is no model here: the replies are
 * Markdown (headings, bullet lists, bold) built only from what the chat request holds, the
 * vehicle_data the app sent (trouble codes with descriptions, anomalies, trip averages,
 * computed_insights) and the user's symptoms or question.
 */
final class AiModel {
    private static final String[] INSIGHTS = {"early_warning", "fuel_stability", "air_sensor",
            "combustion", "efficiency", "driving_impact", "warmup", "gearbox", "engine_stress"};
    private static final Pattern DTC = Pattern.compile("\\b([PBCUpbcu][0-9A-Fa-f]{4})\\b");

    private AiModel() {
    }

    /** The first reply of a session: a report on everything the request holds. */
    static String firstReply(JsonObject v, String symptoms, int maxFollowUp) {
        StringBuilder sb = new StringBuilder();
        String car = (str(v, "make") + " " + str(v, "model") + " " + (num(v, "year") > 0 ? (int) num(v, "year") : "")).trim();
        sb.append("## Diagnosis report").append(car.isEmpty() ? "" : " for " + car).append("\n\n");
        List<String> facts = new ArrayList<>();
        addFact(facts, "Engine", str(v, "engine"));
        addFact(facts, "Transmission", str(v, "transmission"));
        addFact(facts, "ECU", str(v, "ecu_type"));
        addFact(facts, "Protocol", str(v, "protocol"));
        if (num(v, "mileage") > 0) facts.add("**Mileage:** " + fmt0(num(v, "mileage")) + " km");
        if (!facts.isEmpty()) sb.append(String.join(" \u00b7 ", facts)).append("\n\n");

        if (!symptoms.isEmpty()) sb.append("### Reported symptoms\n> ").append(symptoms.replace("\n", " ")).append("\n\n");

        JsonArray dtcs = arr(v, "dtc_codes");
        sb.append("### Trouble codes (").append(dtcs.size()).append(")\n");
        if (dtcs.isEmpty()) sb.append("- No stored trouble codes were sent.\n");
        for (JsonElement e : dtcs) sb.append("- ").append(dtcLine(e.getAsJsonObject())).append('\n');
        sb.append('\n');

        JsonArray anomalies = arr(v, "anomalies");
        if (!anomalies.isEmpty()) {
            sb.append("### Anomalies recorded while driving\n");
            for (JsonElement e : anomalies) {
                JsonObject a = e.getAsJsonObject();
                sb.append("- **").append(or(str(a, "type"), "Anomaly")).append("**");
                if (!str(a, "description").isEmpty()) sb.append(": ").append(str(a, "description"));
                sb.append(" \u2014 ").append((int) num(a, "occurrence_count")).append(" time(s)");
                if (num(a, "avg_value") != 0) sb.append(", average ").append(fmt1(num(a, "avg_value")));
                if (!str(a, "severity").isEmpty()) sb.append(" (").append(str(a, "severity")).append(')');
                sb.append('\n');
            }
            sb.append('\n');
        }

        JsonObject trip = obj(v, "trip_data");
        if (trip != null) {
            sb.append("### Last trip\n");
            sb.append("- Duration **").append(Math.round(num(trip, "duration_seconds") / 60)).append(" min**, average speed **")
                    .append(fmt0(num(trip, "avg_speed"))).append(" km/h**, average RPM **").append(fmt0(num(trip, "avg_rpm"))).append("**\n");
            sb.append("- Coolant ").append(fmt1(num(trip, "avg_coolant_temp"))).append(" \u00b0C, engine load ")
                    .append(fmt1(num(trip, "avg_engine_load"))).append(" %\n");
            sb.append("- Fuel trim short/long: ").append(signed(num(trip, "avg_fuel_trim_short"))).append(" % / ")
                    .append(signed(num(trip, "avg_fuel_trim_long"))).append(" %\n");
            if (num(trip, "aggressive_percentage") > 0)
                sb.append("- Aggressive driving: ").append(fmt1(num(trip, "aggressive_percentage"))).append(" % of the trip\n");
            if (num(trip, "overall_health_score") > 0)
                sb.append("- Overall health score: **").append(fmt0(num(trip, "overall_health_score"))).append("/100**\n");
            sb.append('\n');
        }

        JsonObject ins = obj(v, "computed_insights");
        if (ins != null) {
            StringBuilder lines = new StringBuilder();
            for (String key : INSIGHTS) {
                JsonObject i = obj(ins, key);
                if (i == null) continue;
                lines.append("- **").append(or(str(i, "title"), key.replace('_', ' '))).append("** \u2014 ")
                        .append(or(str(i, "status"), "unknown"));
                if (!str(i, "explanation").isEmpty()) lines.append(": ").append(str(i, "explanation"));
                if (!str(i, "action").isEmpty()) lines.append(" *Action:* ").append(str(i, "action"));
                lines.append('\n');
            }
            for (JsonElement e : arr(ins, "checklist")) {
                JsonObject c = e.getAsJsonObject();
                if (isOk(str(c, "status"))) continue;
                lines.append("- Checklist **").append(str(c, "name")).append("** \u2014 ").append(str(c, "status"));
                if (!str(c, "action").isEmpty()) lines.append(": ").append(str(c, "action"));
                lines.append('\n');
            }
            if (lines.length() > 0) sb.append("### Computed insights\n").append(lines).append('\n');
        }

        sb.append("### Recommended next steps\n");
        List<String> steps = steps(v, symptoms);
        for (int i = 0; i < steps.size(); i++) sb.append(i + 1).append(". ").append(steps.get(i)).append('\n');
        sb.append("\n_You can ask ").append(maxFollowUp).append(" follow-up question(s) in this session._");
        return sb.toString();
    }

    /** A follow-up answer from the session's data and the question. */
    static String followUp(JsonObject v, String symptoms, String question, int remaining) {
        StringBuilder sb = new StringBuilder();
        String q = question.toLowerCase(Locale.ROOT);
        JsonArray dtcs = arr(v, "dtc_codes");
        JsonObject trip = obj(v, "trip_data");
        boolean answered = false;

        Matcher m = DTC.matcher(question);
        while (m.find()) {
            String code = m.group(1).toUpperCase(Locale.ROOT);
            JsonObject found = null;
            for (JsonElement e : dtcs) if (code.equalsIgnoreCase(str(e.getAsJsonObject(), "code"))) found = e.getAsJsonObject();
            sb.append("### ").append(code).append('\n');
            sb.append(found != null ? "- " + dtcLine(found) + "\n- Area: " + dtcAdvice(found) + ".\n\n"
                    : "- **" + code + "** was not among the codes read from this vehicle.\n\n");
            answered = true;
        }
        if (has(q, "oil", "\u0631\u0648\u063a\u0646")) {
            sb.append("### Oil\n- ").append(oilLine(v)).append("\n\n");
            answered = true;
        }
        if (trip != null && has(q, "fuel", "trim", "consumption", "\u0633\u0648\u062e\u062a")) {
            sb.append("### Fuel system\n- Short/long fuel trim: **").append(signed(num(trip, "avg_fuel_trim_short")))
                    .append(" % / ").append(signed(num(trip, "avg_fuel_trim_long"))).append(" %**\n- ")
                    .append(Math.abs(num(trip, "avg_fuel_trim_long")) > 10
                            ? "A long-term trim above \u00b110 % points to a vacuum leak, a weak fuel pump or a dirty MAF sensor."
                            : "The trims are inside \u00b110 %, so the mixture control looks normal.").append("\n\n");
            answered = true;
        }
        if (trip != null && has(q, "temp", "coolant", "overheat", "\u062f\u0645\u0627")) {
            double t = num(trip, "avg_coolant_temp");
            sb.append("### Temperature\n- Average coolant temperature **").append(fmt1(t)).append(" \u00b0C**, maximum ")
                    .append(fmt1(num(trip, "max_coolant_temp"))).append(" \u00b0C\n- ")
                    .append(t > 105 ? "That is hot: check the coolant level, the fan and the thermostat before long drives."
                            : t < 70 ? "The engine rarely reached working temperature; a stuck-open thermostat is possible."
                            : "That is within the normal working range.").append("\n\n");
            answered = true;
        }
        if (!answered) {
            sb.append("### About your question\n> ").append(question.replace("\n", " ")).append("\n\n");
            List<String> steps = steps(v, symptoms);
            sb.append("Based on the data of this session, the most important point is:\n- ").append(steps.get(0)).append('\n');
            if (steps.size() > 1) sb.append("- Then: ").append(steps.get(1)).append('\n');
            sb.append('\n');
        }
        sb.append(remaining > 0 ? "_" + remaining + " follow-up question(s) left._" : "_This was the last question; the session is now closed._");
        return sb.toString();
    }

    private static List<String> steps(JsonObject v, String symptoms) {
        List<String> steps = new ArrayList<>();
        for (JsonElement e : arr(v, "dtc_codes")) {
            JsonObject d = e.getAsJsonObject();
            String sev = str(d, "severity").toUpperCase(Locale.ROOT);
            if (sev.contains("HIGH") || sev.contains("CRIT")) steps.add("Fix **" + str(d, "code") + "** first (" + dtcAdvice(d) + ").");
        }
        for (JsonElement e : arr(v, "dtc_codes")) {
            JsonObject d = e.getAsJsonObject();
            String sev = str(d, "severity").toUpperCase(Locale.ROOT);
            if (!(sev.contains("HIGH") || sev.contains("CRIT"))) steps.add("Check **" + str(d, "code") + "** (" + dtcAdvice(d) + ").");
        }
        JsonObject ins = obj(v, "computed_insights");
        if (ins != null) {
            for (String key : INSIGHTS) {
                JsonObject i = obj(ins, key);
                if (i != null && !isOk(str(i, "status")) && !str(i, "action").isEmpty())
                    steps.add("**" + or(str(i, "title"), key) + "**: " + str(i, "action"));
            }
        }
        if (num(v, "mileage") > 0 && num(v, "last_oil_change_km") > 0) steps.add(oilLine(v));
        if (!symptoms.isEmpty() && arr(v, "dtc_codes").isEmpty())
            steps.add("No trouble code explains \"" + symptoms + "\"; have a mechanic check it with a road test.");
        if (steps.isEmpty()) steps.add("No trouble codes or warnings were reported; keep to the regular service schedule.");
        return steps;
    }

    private static String dtcLine(JsonObject d) {
        StringBuilder sb = new StringBuilder("**").append(str(d, "code")).append("** \u2014 ").append(or(str(d, "description"), "no description"));
        if (!str(d, "severity").isEmpty()) sb.append(" (severity: ").append(str(d, "severity")).append(')');
        if (num(d, "count") > 1) sb.append(", seen ").append((int) num(d, "count")).append(" times");
        return sb.toString();
    }

    private static String dtcAdvice(JsonObject d) {
        String code = str(d, "code").toUpperCase(Locale.ROOT);
        String sys = code.startsWith("P03") ? "ignition and misfire: inspect spark plugs, coils and injectors"
                : code.startsWith("P01") || code.startsWith("P02") ? "fuel and air metering: inspect sensors, vacuum lines and injectors"
                : code.startsWith("P04") ? "emission controls: inspect the catalytic converter, EVAP and EGR"
                : code.startsWith("P05") ? "idle and speed control: clean the throttle body and check the idle valve"
                : code.startsWith("P07") || code.startsWith("P08") ? "transmission: check the fluid and have the gearbox scanned"
                : code.startsWith("U") ? "network communication: check the wiring and the modules' power"
                : "the system this code names";
        return sys;
    }

    private static String oilLine(JsonObject v) {
        double since = num(v, "mileage") - num(v, "last_oil_change_km");
        if (num(v, "mileage") <= 0 || num(v, "last_oil_change_km") <= 0) return "No oil change mileage was recorded for this vehicle.";
        return since >= 5000 ? "The oil was changed **" + fmt0(since) + " km** ago: an oil change is due."
                : "The oil was changed " + fmt0(since) + " km ago; the next change is in about " + fmt0(5000 - since) + " km.";
    }

    private static boolean isOk(String status) {
        String s = status.toUpperCase(Locale.ROOT);
        return s.isEmpty() || s.equals("OK") || s.equals("GOOD") || s.equals("NORMAL") || s.equals("PASS");
    }

    private static void addFact(List<String> facts, String label, String value) {
        if (!value.isEmpty()) facts.add("**" + label + ":** " + value);
    }

    private static boolean has(String q, String... words) {
        for (String w : words) if (q.contains(w)) return true;
        return false;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    static double num(JsonObject o, String key) {
        try {
            JsonElement e = o == null ? null : o.get(key);
            return e == null || !e.isJsonPrimitive() ? 0 : e.getAsDouble();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String or(String s, String fallback) {
        return s.isEmpty() ? fallback : s;
    }

    private static String fmt0(double d) {
        return String.format(Locale.US, "%,.0f", d);
    }

    private static String fmt1(double d) {
        return String.format(Locale.US, "%.1f", d);
    }

    private static String signed(double d) {
        return String.format(Locale.US, "%+.1f", d);
    }
}
