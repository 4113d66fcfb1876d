/*
 * Builds canned Persian Markdown replies from the chat request's vehicle data, with no model
 * involved. firstReply writes a report section by section from whichever fields are present.
 * followUp answers trouble codes named in the question, oil questions, and fuel or temperature
 * questions when trip data exists; otherwise it returns the top suggested steps, a list that is
 * never empty. The lenient str, num, obj and arr accessors read missing or mistyped fields as
 * empty, zero, null or an empty array, so any JSON shape still yields a reply.
 */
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
 * Persian Markdown (headings, bullet lists, bold) built only from what the chat request holds, the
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
        sb.append("## گزارش عیب‌یابی").append(car.isEmpty() ? "" : " " + car).append("\n\n");
        List<String> facts = new ArrayList<>();
        addFact(facts, "موتور", str(v, "engine"));
        addFact(facts, "گیربکس", str(v, "transmission"));
        addFact(facts, "ECU", str(v, "ecu_type"));
        addFact(facts, "پروتکل", str(v, "protocol"));
        if (num(v, "mileage") > 0) facts.add("**کارکرد:** " + fmt0(num(v, "mileage")) + " کیلومتر");
        if (!facts.isEmpty()) sb.append(String.join(" \u00b7 ", facts)).append("\n\n");

        if (!symptoms.isEmpty()) sb.append("### علائم گزارش‌شده\n> ").append(symptoms.replace("\n", " ")).append("\n\n");

        JsonArray dtcs = arr(v, "dtc_codes");
        sb.append("### کدهای خطا (").append(dtcs.size()).append(")\n");
        if (dtcs.isEmpty()) sb.append("- هیچ کد خطای ذخیره‌شده‌ای ارسال نشده است.\n");
        for (JsonElement e : dtcs) sb.append("- ").append(dtcLine(e.getAsJsonObject())).append('\n');
        sb.append('\n');

        JsonArray anomalies = arr(v, "anomalies");
        if (!anomalies.isEmpty()) {
            sb.append("### ناهنجاری‌های ثبت‌شده هنگام رانندگی\n");
            for (JsonElement e : anomalies) {
                JsonObject a = e.getAsJsonObject();
                sb.append("- **").append(or(str(a, "type"), "ناهنجاری")).append("**");
                if (!str(a, "description").isEmpty()) sb.append(": ").append(str(a, "description"));
                sb.append(" \u2014 ").append((int) num(a, "occurrence_count")).append(" بار");
                if (num(a, "avg_value") != 0) sb.append("، میانگین ").append(fmt1(num(a, "avg_value")));
                if (!str(a, "severity").isEmpty()) sb.append(" (").append(str(a, "severity")).append(')');
                sb.append('\n');
            }
            sb.append('\n');
        }

        JsonObject trip = obj(v, "trip_data");
        if (trip != null) {
            sb.append("### آخرین سفر\n");
            sb.append("- مدت **").append(Math.round(num(trip, "duration_seconds") / 60)).append(" دقیقه**، سرعت میانگین **")
                    .append(fmt0(num(trip, "avg_speed"))).append(" km/h**، دور موتور میانگین **").append(fmt0(num(trip, "avg_rpm"))).append("**\n");
            sb.append("- دمای مایع خنک‌کننده ").append(fmt1(num(trip, "avg_coolant_temp"))).append(" \u00b0C، بار موتور ")
                    .append(fmt1(num(trip, "avg_engine_load"))).append(" %\n");
            sb.append("- تنظیم سوخت کوتاه‌مدت/بلندمدت: ").append(signed(num(trip, "avg_fuel_trim_short"))).append(" % / ")
                    .append(signed(num(trip, "avg_fuel_trim_long"))).append(" %\n");
            if (num(trip, "aggressive_percentage") > 0)
                sb.append("- رانندگی تهاجمی: ").append(fmt1(num(trip, "aggressive_percentage"))).append(" % از سفر\n");
            if (num(trip, "overall_health_score") > 0)
                sb.append("- امتیاز سلامت کلی: **").append(fmt0(num(trip, "overall_health_score"))).append("/100**\n");
            sb.append('\n');
        }

        JsonObject ins = obj(v, "computed_insights");
        if (ins != null) {
            StringBuilder lines = new StringBuilder();
            for (String key : INSIGHTS) {
                JsonObject i = obj(ins, key);
                if (i == null) continue;
                lines.append("- **").append(or(str(i, "title"), key.replace('_', ' '))).append("** \u2014 ")
                        .append(or(str(i, "status"), "نامشخص"));
                if (!str(i, "explanation").isEmpty()) lines.append(": ").append(str(i, "explanation"));
                if (!str(i, "action").isEmpty()) lines.append(" *اقدام:* ").append(str(i, "action"));
                lines.append('\n');
            }
            for (JsonElement e : arr(ins, "checklist")) {
                JsonObject c = e.getAsJsonObject();
                if (isOk(str(c, "status"))) continue;
                lines.append("- چک‌لیست **").append(str(c, "name")).append("** \u2014 ").append(str(c, "status"));
                if (!str(c, "action").isEmpty()) lines.append(": ").append(str(c, "action"));
                lines.append('\n');
            }
            if (lines.length() > 0) sb.append("### بینش‌های محاسبه‌شده\n").append(lines).append('\n');
        }

        sb.append("### گام‌های پیشنهادی بعدی\n");
        List<String> steps = steps(v, symptoms);
        for (int i = 0; i < steps.size(); i++) sb.append(i + 1).append(". ").append(steps.get(i)).append('\n');
        sb.append("\n_در این گفتگو می‌توانید ").append(maxFollowUp).append(" سؤال دیگر بپرسید._");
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
            sb.append(found != null ? "- " + dtcLine(found) + "\n- بخش مربوط: " + dtcAdvice(found) + ".\n\n"
                    : "- **" + code + "** در میان کدهای خوانده‌شده از این خودرو نبود.\n\n");
            answered = true;
        }
        if (has(q, "oil", "\u0631\u0648\u063a\u0646")) {
            sb.append("### روغن\n- ").append(oilLine(v)).append("\n\n");
            answered = true;
        }
        if (trip != null && has(q, "fuel", "trim", "consumption", "\u0633\u0648\u062e\u062a")) {
            sb.append("### سیستم سوخت\n- تنظیم سوخت کوتاه‌مدت/بلندمدت: **").append(signed(num(trip, "avg_fuel_trim_short")))
                    .append(" % / ").append(signed(num(trip, "avg_fuel_trim_long"))).append(" %**\n- ")
                    .append(Math.abs(num(trip, "avg_fuel_trim_long")) > 10
                            ? "تنظیم بلندمدت بیش از \u00b110 % نشانه نشتی خلأ، ضعف پمپ بنزین یا کثیفی سنسور MAF است."
                            : "تنظیم‌ها در محدوده \u00b110 % است و کنترل مخلوط سوخت عادی به نظر می‌رسد.").append("\n\n");
            answered = true;
        }
        if (trip != null && has(q, "temp", "coolant", "overheat", "\u062f\u0645\u0627")) {
            double t = num(trip, "avg_coolant_temp");
            sb.append("### دما\n- میانگین دمای مایع خنک‌کننده **").append(fmt1(t)).append(" \u00b0C**، بیشینه ")
                    .append(fmt1(num(trip, "max_coolant_temp"))).append(" \u00b0C\n- ")
                    .append(t > 105 ? "این دما بالاست: پیش از سفرهای طولانی سطح مایع خنک‌کننده، فن و ترموستات را بررسی کنید."
                            : t < 70 ? "موتور به‌ندرت به دمای کاری رسیده است؛ ممکن است ترموستات باز مانده باشد."
                            : "این دما در محدوده کاری عادی است.").append("\n\n");
            answered = true;
        }
        if (!answered) {
            sb.append("### درباره پرسش شما\n> ").append(question.replace("\n", " ")).append("\n\n");
            List<String> steps = steps(v, symptoms);
            sb.append("بر پایه داده‌های این گفتگو، مهم‌ترین نکته این است:\n- ").append(steps.get(0)).append('\n');
            if (steps.size() > 1) sb.append("- سپس: ").append(steps.get(1)).append('\n');
            sb.append('\n');
        }
        sb.append(remaining > 0 ? "_" + remaining + " سؤال دیگر باقی مانده است._" : "_این آخرین سؤال بود؛ گفتگو اکنون بسته شد._");
        return sb.toString();
    }

    private static List<String> steps(JsonObject v, String symptoms) {
        List<String> steps = new ArrayList<>();
        for (JsonElement e : arr(v, "dtc_codes")) {
            JsonObject d = e.getAsJsonObject();
            String sev = str(d, "severity").toUpperCase(Locale.ROOT);
            if (sev.contains("HIGH") || sev.contains("CRIT")) steps.add("ابتدا **" + str(d, "code") + "** را برطرف کنید (" + dtcAdvice(d) + ").");
        }
        for (JsonElement e : arr(v, "dtc_codes")) {
            JsonObject d = e.getAsJsonObject();
            String sev = str(d, "severity").toUpperCase(Locale.ROOT);
            if (!(sev.contains("HIGH") || sev.contains("CRIT"))) steps.add("**" + str(d, "code") + "** را بررسی کنید (" + dtcAdvice(d) + ").");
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
            steps.add("هیچ کد خطایی «" + symptoms + "» را توضیح نمی‌دهد؛ آن را با یک آزمون جاده‌ای به مکانیک نشان دهید.");
        if (steps.isEmpty()) steps.add("هیچ کد خطا یا هشداری گزارش نشده است؛ برنامه سرویس منظم را ادامه دهید.");
        return steps;
    }

    private static String dtcLine(JsonObject d) {
        StringBuilder sb = new StringBuilder("**").append(str(d, "code")).append("** \u2014 ").append(or(str(d, "description"), "بدون شرح"));
        if (!str(d, "severity").isEmpty()) sb.append(" (شدت: ").append(str(d, "severity")).append(')');
        if (num(d, "count") > 1) sb.append("، ").append((int) num(d, "count")).append(" بار دیده شده");
        return sb.toString();
    }

    private static String dtcAdvice(JsonObject d) {
        String code = str(d, "code").toUpperCase(Locale.ROOT);
        String sys = code.startsWith("P03") ? "جرقه و احتراق ناقص: شمع‌ها، کویل‌ها و انژکتورها را بررسی کنید"
                : code.startsWith("P01") || code.startsWith("P02") ? "اندازه‌گیری سوخت و هوا: سنسورها، شیلنگ‌های خلأ و انژکتورها را بررسی کنید"
                : code.startsWith("P04") ? "کنترل آلایندگی: کاتالیست، EVAP و EGR را بررسی کنید"
                : code.startsWith("P05") ? "کنترل دور آرام: دریچه گاز را تمیز و شیر دور آرام را بررسی کنید"
                : code.startsWith("P07") || code.startsWith("P08") ? "گیربکس: روغن گیربکس را بررسی و گیربکس را اسکن کنید"
                : code.startsWith("U") ? "ارتباط شبکه: سیم‌کشی و تغذیه ماژول‌ها را بررسی کنید"
                : "سیستمی که این کد نام می‌برد";
        return sys;
    }

    private static String oilLine(JsonObject v) {
        double since = num(v, "mileage") - num(v, "last_oil_change_km");
        if (num(v, "mileage") <= 0 || num(v, "last_oil_change_km") <= 0) return "کارکرد آخرین تعویض روغن برای این خودرو ثبت نشده است.";
        return since >= 5000 ? "روغن **" + fmt0(since) + " کیلومتر** پیش عوض شده است: زمان تعویض روغن رسیده است."
                : "روغن " + fmt0(since) + " کیلومتر پیش عوض شده است؛ تعویض بعدی حدود " + fmt0(5000 - since) + " کیلومتر دیگر است.";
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
