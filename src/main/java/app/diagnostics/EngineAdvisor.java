/*
 * Turns per-trip engine and driving figures into DrivingAdvice objects. Each one carries a numeric
 * level (1 to 4 in this code), a fixed title, a summary, two optional text slots and an optional
 * number. Each static method stands alone: it sorts its inputs into bands with fixed thresholds
 * and builds the messages with String.format in the default locale. There is no shared state and
 * no required call order. Two methods read RPM limits from VehicleThresholds and fall back to
 * constants when it is null. The class is abstract and has only static members, so callers use it
 * without creating an instance.
 */
package app.diagnostics;

import com.renromex.obd2.models.VehicleProfile;

import java.util.Locale;

import util.LogFormatter;

public abstract class EngineAdvisor {

    // ── Air Usage ─────────────────────────────────────────────────────────────

    public static DrivingAdvice airUsageAdvice(Float mapPercent) {
        // A null reading is the only way to get level 4. That result has no values in the last
        // three slots and uses a fixed message saying there was not enough data.
        if (mapPercent == null) {
            return new DrivingAdvice(4,
                    "سنسور اندازه‌گیری هوا",
                    "داده کافی برای تحلیل این بخش وجود نداشت.",
                    null, null, null
            );
        }

        // The defaults give a level-1 result with no text in the fifth slot. Only a reading below
        // 75 raises the level to 2 and fills that slot.
        String priorityMsg = null;
        int statusPriority = 1;
        StringBuilder msgBuilder = new StringBuilder();

        if (mapPercent != null) {
            // The threshold is strict. For example, 74.6 gives level 2, yet %.0f rounds it to 75
            // in the text, while 75.0 gives level 1. Note that %% in the format strings prints a
            // literal percent sign.
            if (mapPercent < 75) {
                msgBuilder.append(String.format(Locale.getDefault(),
                        "موتور حدود %.0f%% از ظرفیت هوایی خود را استفاده می‌کرد (ایده‌آل ۸۵%%+).",
                        mapPercent));
                priorityMsg = "فیلتر هوا بررسی یا تعویض شود.";
                statusPriority = 2;
            } else if (msgBuilder.length() == 0) {
                msgBuilder.append(String.format(Locale.getDefault(), "کارایی هوایی موتور %.0f%% — در محدوده مطلوب.", mapPercent));
            }
        }

        // priorityMsg goes into the fifth slot. The fourth and sixth slots stay null for this
        // advice.
        return new DrivingAdvice(statusPriority, "سنسور اندازه‌گیری هوا",
                msgBuilder.toString(), null, priorityMsg, null);
    }

    // ── Misfire ───────────────────────────────────────────────────────────────

    public static DrivingAdvice misfireAdvice(int rpmVariation, float idlePercent, Integer misfireCount) {
        // A null count is treated the same as zero. In both cases the suffix is empty, so the
        // messages end without the extra sentence about misfires.
        boolean hasMisfire = misfireCount != null && misfireCount > 0;
        String misfireSuffix = hasMisfire
                ? String.format(Locale.getDefault(), " %d احتراق ناقص هم ثبت شد.", misfireCount) : "";

        // Bands on rpmVariation are below 300, 300 to 450 inclusive, and above 450. idlePercent
        // only picks the message inside the middle band, and above 450 the level is 3 whether or
        // not misfires occurred.
        if (rpmVariation < 300) {
            // In the lowest band, misfires are the only thing that can raise the level from 1 to
            // 2. They also add the explanation and action texts.
            if (hasMisfire) {
                return new DrivingAdvice(2, "یکنواختی موتور",
                        "موتور در کل آرام بود ولی" + misfireSuffix,
                        "احتراق ناقص معمولاً به شمع‌های کهنه مربوط است.",
                        "شمع‌ها در سرویس بعدی بررسی شوند.", null);
            }
            return new DrivingAdvice(1, "یکنواختی موتور",
                    "موتور در طول سفر آرام و پایدار کار کرد.",
                    null, null, null);

        } else if (rpmVariation <= 450) {
            // The idle threshold is strict. With rpmVariation 400, idlePercent 20 and 2 misfires,
            // the result is the idle-stop message at level 3. With idlePercent exactly 15, the
            // result is the while-driving message instead.
            if (idlePercent > 15) {
                int priority = hasMisfire ? 3 : 2;
                return new DrivingAdvice(priority, "یکنواختی موتور",
                        "در توقف‌های ترافیکی موتور کمی ناآرام بود." + misfireSuffix,
                        "شمع‌های کهنه یا انژکتور کثیف در توقف مشکل ایجاد می‌کنند.",
                        "شمع‌ها و انژکتورها در سرویس بعدی بررسی شوند.", null);
            } else {
                // Both middle-band branches use the same rule: level 2 without misfires and level
                // 3 with them. Only the wording changes.
                int priority = hasMisfire ? 3 : 2;
                return new DrivingAdvice(priority, "یکنواختی موتور",
                        "در حین حرکت نوسان دور موتور بیشتر از حد معمول بود." + misfireSuffix,
                        "نوسان در حین حرکت اغلب به انژکتور یا سنسور دریچه گاز مربوط است.",
                        "انژکتورها و سنسور دریچه گاز بررسی شوند.", null);
            }

        } else {
            // بالاتر از ۴۵۰
            return new DrivingAdvice(3, "یکنواختی موتور",
                    "موتور ناپایداری قابل توجهی داشت." + misfireSuffix,
                    "ناپایداری بالا می‌تواند به موتور آسیب بزند.",
                    "شمع، انژکتور، و دریچه گاز در اولین فرصت بررسی شوند.", null);
        }
    }

    // ── Fuel Economy ──────────────────────────────────────────────────────────

    public static DrivingAdvice fuelEconomyAdvice(float aggressivePct, float aggressiveness, int hardBrakeCount) {
        // 3000 * 30 is computed as the int 90000. It is then multiplied by the float and
        // truncated, so an aggressiveness of 0.2 gives 18000 and 0.01 gives 900.
        int monthlySaving = (int) (3000 * 30 * aggressiveness);
        String brakeSuffix = hardBrakeCount > 0
                ? String.format(Locale.getDefault(), " %d ترمز ناگهانی ثبت شد.", hardBrakeCount) : "";
        // The saving sentence appears only when aggressiveness is above 0.05. The %,d format adds
        // locale-dependent grouping separators to the amount.
        String savingSuffix = aggressiveness > 0.05f
                ? String.format(Locale.getDefault(), " با رانندگی آرام‌تر ~%,d تومان صرفه‌جویی می‌شد.", monthlySaving)
                : "";

        // Below 10 percent the result is level 1. Only the hard-brake suffix is passed through
        // LogFormatter.concat here, and the saving suffix is left out.
        if (aggressivePct < 10) {
            return new DrivingAdvice(1, "تأثیر سبک رانندگی",
                    LogFormatter.concat("رانندگی آرام و اقتصادی.", brakeSuffix, " مصرف سوخت و فرسایش قطعات در حداقل."),
                    null, null, null);
        } else if (aggressivePct <= 25) {
            // This band covers 10 to 25 inclusive. Both suffixes are appended directly after the
            // formatted percentage.
            String summary = String.format(Locale.getDefault(),
                    "%.0f%% سفر با گاز و ترمز شدید طی شد.", aggressivePct)
                    + brakeSuffix + savingSuffix;
            return new DrivingAdvice(2, "تأثیر سبک رانندگی", summary,
                    "رانندگی تهاجمی ۱۵–۲۰% مصرف سوخت بیشتر و فرسایش زودتر قطعات را به‌دنبال دارد.",
                    "شتاب‌گیری تدریجی و ترمز از فاصله بیشتر توصیه می‌شود.", null);
        } else {
            // بیش از یک‌پنجم سفر با گاز و ترمز شدید
            String summary = String.format(Locale.getDefault(),
                    "بیش از یک پنجم این سفر (%.0f%%) با گاز و ترمز شدید طی شد.", aggressivePct)
                    + brakeSuffix + savingSuffix;
            // Above 25 the level is still 2, so this method never goes higher than 2. The top band
            // differs from the middle one only in its summary, explanation and action text.
            return new DrivingAdvice(2, "تأثیر سبک رانندگی", summary,
                    "رانندگی تهاجمی ۱۵–۲۰% مصرف بیشتر، فرسایش لاستیک و ترمزها را افزایش می‌دهد.",
                    "شتاب‌گیری تدریجی و فاصله نگه داشتن با خودروی جلو.", null);
        }
    }

    // ── Early Warning ─────────────────────────────────────────────────────────

    public static DrivingAdvice earlyWarningAdvice(int rpmVariation, float ltftAvg) {
        // The warning signs are counted and joined into one string. A comma separator is placed
        // only between entries, never before the first one.
        StringBuilder observedSigns = new StringBuilder();
        int observedCount = 0;

        // The check is strict, so a variation of exactly 300 adds nothing. The second check uses
        // Math.abs, so a trim of -8 counts as a sign just as +8 does.
        if (rpmVariation > 300) {
            observedSigns.append("نوسان دور موتور"); observedCount++;
        }
        if (Math.abs(ltftAvg) > 7) {
            if (observedSigns.length() > 0) observedSigns.append("، ");
            observedSigns.append("تنظیم سوخت غیرعادی"); observedCount++;
        }

        // With the two checks above, the count can only be 0, 1 or 2. Zero and one both give level
        // 1, and two gives level 2.
        if (observedCount == 0) {
            return new DrivingAdvice(1, "هشدار زودهنگام",
                    "همه پارامترها در محدوده طبیعی بودند. هیچ نشانه اولیه‌ای دیده نشد.",
                    null, null, null);
        } else if (observedCount == 1) {
            // A single sign keeps level 1 but adds a fifth-slot action asking for continued
            // monitoring.
            return new DrivingAdvice(1, "هشدار زودهنگام",
                    "یک نشانه جزئی دیده شد: " + observedSigns + ". نیازی به اقدام فوری نیست.",
                    null, "در سفرهای بعدی پایش ادامه یابد.", null);
        } else if (observedCount == 2) {
            return new DrivingAdvice(2, "هشدار زودهنگام",
                    "دو نشانه با هم دیده شد: " + observedSigns + ". هیچ‌کدام به‌تنهایی خطرناک نیستند.",
                    "ترکیب چند نشانه کوچک می‌تواند اخطار اولیه یک مشکل بزرگ‌تر باشد.",
                    "اگر در ۳ سفر بعد هم تکرار شد، پیش مکانیک بروید.", null);
        } else {
            return new DrivingAdvice(2, "هشدار زودهنگام",
                    observedCount + " نشانه همزمان دیده شد: " + observedSigns + ".",
                    "چند نشانه همزمان نیاز به بررسی پیشگیرانه دارد.",
                    "در اولین فرصت خودرو را پیش مکانیک ببرید.", null);
        }
    }

    // ── Engine Efficiency ─────────────────────────────────────────────────────

    public static DrivingAdvice engineEfficiencyAdvice(float optimalPct, VehicleProfile.VehicleThresholds thresholds) {
        // When thresholds is null, the RPM limits fall back to 1500 and 2500. These limits are
        // only used for the messages in the lowest band.
        int rpmMin = thresholds != null ? thresholds.optimalDrivingRpmMin : 1500;
        int rpmMax = thresholds != null ? thresholds.optimalDrivingRpmMax : 2500;

        // Over 70 percent gives level 1. From 50 to 70 inclusive is also level 1, with an extra
        // explanation. Below 50 gives level 2. For example, exactly 70 lands in the middle band.
        // optimalPct is passed as the sixth argument in every branch.
        if (optimalPct > 70) {
            String summary = String.format(Locale.getDefault(),
                    "%.0f%% از سفر در محدوده بهینه دور موتور بود — عالی.", optimalPct);
            return new DrivingAdvice(1, "بازده موتور", summary, null, null, optimalPct);
        } else if (optimalPct >= 50) {
            String summary = String.format(Locale.getDefault(),
                    "%.0f%% از سفر در محدوده بهینه بود. بخشی از سفر خارج از محدوده بهینه طی شد.", optimalPct);
            return new DrivingAdvice(1, "بازده موتور", summary,
                    "بیشتر در توقف‌های ترافیکی یا شتاب‌گیری‌های ناگهانی.", null, optimalPct);
        } else {
            String summary = String.format(Locale.getDefault(),
                    "%.0f%% از سفر در محدوده بهینه بود. موتور بیشتر سفر خارج از بازده ایده‌آل کار کرد.", optimalPct);
            // The low and high RPM limits are handed to LogFormatter.surround with a leading and a
            // trailing text each. The results fill the fourth and fifth slots.
            String lowRpmMsg  = LogFormatter.surround(rpmMin,
                    "تعویض دنده زودتر (زیر ", " دور) مصرف سوخت را کاهش می‌دهد.");
            String highRpmMsg = LogFormatter.surround(rpmMax,
                    "دنده را قبل از ", " دور عوض کنید.");
            return new DrivingAdvice(2, "بازده موتور", summary, lowRpmMsg, highRpmMsg, optimalPct);
        }
    }

    // ── Intake Pressure ───────────────────────────────────────────────────────

    public static DrivingAdvice intakePressureAdvice(int wotIntervals, float backpressureScore) {
        // The sudden-load sentence is added only when wotIntervals is positive. Zero or a negative
        // count leaves the suffix empty.
        String eventsSuffix = wotIntervals > 0
                ? String.format(Locale.getDefault(), " %d بار فشار ناگهانی روی موتور وارد شد.", wotIntervals) : "";

        // The bands are below 0.3, from 0.3 to 0.6 inclusive, and above 0.6, and only the top band
        // reaches level 2. For example, 0.6 gives level 1 with the score shown as 0.60. The score
        // is always passed as the sixth argument.
        if (backpressureScore < 0.3f) {
            String summary = "فشار روی موتور در این سفر کم بود." + eventsSuffix;
            return new DrivingAdvice(1, "فشار وارد بر موتور", summary, null, null, backpressureScore);

        } else if (backpressureScore <= 0.6f) {
            String summary = String.format(Locale.getDefault(),
                    "فشار روی موتور متوسط بود (امتیاز %.2f از ۱).%s", backpressureScore, eventsSuffix);
            return new DrivingAdvice(1, "فشار وارد بر موتور", summary, null, null, backpressureScore);

        } else {
            String summary = String.format(Locale.getDefault(),
                    "فشار بالا روی موتور در این سفر (امتیاز %.2f از ۱).%s", backpressureScore, eventsSuffix);
            return new DrivingAdvice(2, "فشار وارد بر موتور", summary,
                    "فشار مداوم بالا عمر قطعات موتور و گیربکس را کاهش می‌دهد.",
                    "رانندگی آرام‌تر و تعویض دنده زودتر (زیر ۲۵۰۰ دور) توصیه می‌شود.", backpressureScore);
        }
    }

    // ── Fuel Trim ─────────────────────────────────────────────────────────────

    public static DrivingAdvice fuelTrimAdvice(float stftAvg, float ltftAvg) {
        // A trim within ±5 inclusive counts as normal, so 5.0 and -5.0 both pass.
        boolean stftOk = Math.abs(stftAvg) <= 5;
        boolean ltftOk = Math.abs(ltftAvg) <= 5;

        // Branch order matters here. A long-term trim above 10 is checked before the both-positive
        // case, so stft 8 with ltft 12 gives level 3 rather than 2. This is the only way to get
        // level 3 from this method.
        if (stftOk && ltftOk) {
            String summary = String.format(Locale.getDefault(),
                    "تنظیمات سوخت نزدیک به صفر بودند (کوتاه: %+.1f%% — بلند: %+.1f%%). سوخت این سفر احتمالاً باکیفیت بوده.", stftAvg, ltftAvg);
            return new DrivingAdvice(1, "سیستم سوخت‌رسانی", summary,
                    "تنظیم نزدیک صفر یعنی کامپیوتر خودرو دخالت زیادی نکرده.", null, null);

        } else if (ltftAvg > 10) {
            String summary = String.format(Locale.getDefault(),
                    "تنظیم سوخت بلندمدت بالا است (%+.1f%%). مشکل ساختاری احتمالی.", ltftAvg);
            return new DrivingAdvice(3, "سیستم سوخت‌رسانی", summary,
                    "تنظیم بلندمدت بالا نشانه مشکل پایدار در سیستم سوخت است.",
                    "نشتی هوا، سنسور اندازه‌گیری هوا، و سیستم سوخت فوری بررسی شوند.", null);

        } else if (stftAvg > 5 && ltftAvg > 5) {
            String summary = String.format(Locale.getDefault(),
                    "هر دو تنظیم مثبت است (کوتاه: %+.1f%% — بلند: %+.1f%%).", stftAvg, ltftAvg);
            return new DrivingAdvice(2, "سیستم سوخت‌رسانی", summary,
                    "وقتی هر دو مثبت باشند، احتمال نشتی هوا در موتور وجود دارد.",
                    "شیلنگ‌های هوا و واشر دریچه گاز بررسی شوند.", null);

        } else if (stftAvg < -5 && ltftAvg < -5) {
            String summary = String.format(Locale.getDefault(),
                    "هر دو تنظیم منفی است (کوتاه: %+.1f%% — بلند: %+.1f%%).", stftAvg, ltftAvg);
            return new DrivingAdvice(2, "سیستم سوخت‌رسانی", summary,
                    "وقتی هر دو منفی باشند، احتمال چکه کردن انژکتور وجود دارد.",
                    "انژکتورها بررسی شوند.", null);

        } else if (!stftOk && ltftOk) {
            // This branch covers a short-term trim outside ±5 while the long-term trim is normal.
            // Its result has no fifth-slot action.
            String summary = String.format(Locale.getDefault(),
                    "تنظیم کوتاه‌مدت نوسان داشت (%+.1f%%)؛ تنظیم بلندمدت طبیعی بود.", stftAvg);
            return new DrivingAdvice(2, "سیستم سوخت‌رسانی", summary,
                    "ممکن است سوخت این سفر کیفیت پایین‌تری داشته باشد.", null, null);

        } else {
            // This branch catches the remaining mixes. For example, stft 3 with ltft 8 passes none
            // of the earlier tests and lands here.
            String summary = String.format(Locale.getDefault(),
                    "تنظیم سوخت: کوتاه %+.1f%% — بلند %+.1f%%. نیاز به بررسی.", stftAvg, ltftAvg);
            return new DrivingAdvice(2, "سیستم سوخت‌رسانی", summary, null,
                    "سیستم سوخت بررسی شود.", null);
        }
    }

    // ── Gearbox Health ────────────────────────────────────────────────────────

    public static DrivingAdvice gearboxHealthAdvice(int avgCruiseRpm, VehicleProfile.VehicleThresholds thresholds) {
        // The limit is the optimal maximum plus 200, or 3000 without thresholds. For example, a
        // maximum of 2500 gives 2700, and an average of exactly 2700 is not above it, so the
        // result is level 1.
        int rpmThreshold = thresholds != null ? thresholds.optimalDrivingRpmMax + 200 : 3000;

        if (avgCruiseRpm > rpmThreshold) {
            String summary = String.format(Locale.getDefault(),
                    "میانگین دور موتور در طول سفر بالا بود (%d RPM).", avgCruiseRpm);
            return new DrivingAdvice(2, "سلامت گیربکس", summary,
                    "رانندگی مداوم با دور بالا مصرف سوخت را افزایش می‌دهد و موتور را فرسوده‌تر می‌کند.",
                    "در صورت امکان در دور پایین‌تر رانندگی کنید یا دنده را زودتر عوض کنید.", null);
        } else {
            return new DrivingAdvice(1, "سلامت گیربکس",
                    "گیربکس در طول سفر نشانه‌ای از لغزش یا مشکل نداشت.", null, null, null);
        }
    }

    // ── Warmup ────────────────────────────────────────────────────────────────

    public static DrivingAdvice warmupAdvice(float coolantAtStop, float initialTemp, int warmupMinutes) {
        // A warmup of zero minutes is split by the starting temperature. Above 70 means the engine
        // was already warm. Otherwise a cold start happened but no duration could be computed, and
        // both cases give level 1.
        if (warmupMinutes == 0 && initialTemp > 70) {
            return new DrivingAdvice(1, "گرم شدن موتور",
                    "موتور از ابتدا در دمای کاری بود. استارت سرد نداشت.", null, null, null);

        } else if (warmupMinutes == 0) {
            return new DrivingAdvice(1, "گرم شدن موتور",
                    "استارت سرد رخ داد. مدت گرم‌شدن به‌دلیل کمبود داده سنسور قابل محاسبه نبود.",
                    null, null, null);

        } else if (warmupMinutes > 0 && warmupMinutes < 5) {
            // One to four minutes gives level 2. This is the only band here that does not look at
            // the coolant temperature.
            String summary = String.format(Locale.getDefault(),
                    "موتور در %d دقیقه گرم شد — سریع‌تر از معمول.", warmupMinutes);
            return new DrivingAdvice(2, "گرم شدن موتور", summary,
                    "ترموستات ممکن است زود باز شود — یعنی موتور هیچ‌وقت گرم کافی نمی‌شود.",
                    "ترموستات در سرویس بعدی بررسی شود.", null);

        } else if (warmupMinutes <= 8) {
            // This band covers 5 to 8 minutes. A negative warmupMinutes also ends up here, because
            // it fails every earlier test. A coolant reading above 95 gives level 2, and anything
            // up to 95 gives level 1.
            if (coolantAtStop > 95) {
                String summary = String.format(Locale.getDefault(),
                        "موتور در %d دقیقه گرم شد ولی دمای کاری کمی بالا بود (%.0f°C).", warmupMinutes, coolantAtStop);
                return new DrivingAdvice(2, "گرم شدن موتور", summary,
                        "دمای بالای کاری ممکن است به رادیاتور یا سطح آب خنک‌کننده مربوط باشد.",
                        "آب رادیاتور و رادیاتور بررسی شوند.", null);
            } else {
                String summary = String.format(Locale.getDefault(),
                        "موتور در %d دقیقه به دمای کاری %.0f°C رسید — طبیعی است.", warmupMinutes, coolantAtStop);
                return new DrivingAdvice(1, "گرم شدن موتور", summary, null, null, null);
            }

        } else {
            // After more than 8 minutes, coolant below 80 gives level 2. A reading of 80 or more
            // gives level 1, with the temperature rounded by %.0f.
            if (coolantAtStop < 80) {
                String summary = String.format(Locale.getDefault(),
                        "بعد از %d دقیقه هنوز به دمای کاری نرسید (%.0f°C).", warmupMinutes, coolantAtStop);
                return new DrivingAdvice(2, "گرم شدن موتور", summary,
                        "ترموستات ممکن است دیر باز شود — موتور سردتر از حد مطلوب کار می‌کند.",
                        "ترموستات بررسی و در صورت نیاز تعویض شود.", null);
            } else {
                String summary = String.format(Locale.getDefault(),
                        "موتور در %d دقیقه گرم شد. دمای کاری %.0f°C.", warmupMinutes, coolantAtStop);
                return new DrivingAdvice(1, "گرم شدن موتور", summary, null, null, null);

            }
        }
    }
}
