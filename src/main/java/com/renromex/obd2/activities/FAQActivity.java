/*
 * Builds a question-and-answer help screen at runtime from a fixed string table instead of from
 * layout XML. onCreate first wires the toolbar and bottom navigation and loads two fonts into
 * fields. It then walks the table in order, appending views to the container from the layout. A
 * one-element row becomes a section block: spacer, coloured title and rule. A two-element row
 * becomes a card with a tappable question row and a hidden answer, both handed to a
 * PopupClickListener. Every pixel size goes through dpToPx, so spacing scales with screen density.
 */
package com.renromex.obd2.activities;

import androidx.core.content.res.ResourcesCompat;

import app.activity.BaseActivity;
import app.activity.PopupClickListener;

import app.listeners.ClickDispatcher;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renromex.obd2.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.callbacks.CallbackDispatcher;

import java.util.ArrayList;

/**
 * Holds the views and fonts that onCreate creates once and then reads while it builds each card.
 */
public class FAQActivity extends BaseActivity {

    /**
     * Loaded before the loop in onCreate because every header, question and answer view reads
     * these fields while it is built.
     */
    public Typeface titleTypeface;
    public Typeface bodyTypeface;
    /**
     * Parent of every generated view; children are added in table order, so on-screen order equals
     * the order of the items array.
     */
    public LinearLayout container;
    public TextView expandedAnswer = null;
    public ImageView expandedArrow = null;
    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // setContentView must run before the findViewById calls below, or they would find no views
        // to return.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        // The view is cast to MaterialToolbar, so a layout that puts a plain Toolbar at this id
        // fails here with a ClassCastException.
        Toolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        container = findViewById(R.id.faq_container);
        BottomNavigationView bottomNav = findViewById(R.id.bottom_nav);

        setSupportActionBar(toolbar);
        // getSupportActionBar can be null, for example under a theme without an action bar, so the
        // up arrow is only enabled when one exists.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Taps on the toolbar's navigation icon go to a ClickDispatcher built with this activity,
        // not to onOptionsItemSelected.
        toolbar.setNavigationOnClickListener(new ClickDispatcher(0, this));

        titleTypeface = ResourcesCompat.getFont(this, R.font.sf_arabic_semibold);
        bodyTypeface  = ResourcesCompat.getFont(this, R.font.sf_arabic_medium);

        // Bottom nav — no active item for FAQ
        bottomNav.setSelectedItemId(-1);
        // The listener is attached only after the selection call above, so that call has no
        // listener to report to.
        bottomNav.setOnItemSelectedListener(new CallbackDispatcher(9, this));

        // A row's length sets its role: one string is a section title, two strings are a question
        // then its answer. Rows are shown top to bottom in this order, and each question appears
        // under the nearest title above it.
        final String[][] items = {

                // ── General ──────────────────────────────────────────────────────
                { "درباره اپلیکیشن" },

                { "کاردیاگ هوشمند چیست؟",
                        "اپلیکیشنی برای عیب‌یابی خودرو که از طریق دستگاه دیاگ بلوتوثی به ECU متصل می‌شود. داده‌های سنسورها را لحظه‌ای نمایش می‌دهد، کدهای خطا را بررسی می‌کند و با هوش مصنوعی گزارش جامع عیب‌یابی ارائه می‌دهد." },

                { "به چه دستگاهی نیاز دارم؟",
                        "به یک دانگل دیاگ بلوتوثی نیاز دارید. آن را به پورت OBD2 خودرو (معمولاً زیر داشبورد) وصل کنید و از طریق اپ متصل شوید." },

                { "با چه خودروهایی سازگار است؟",
                        "اکثر خودروهای مدل ۱۳۹۰ به بعد که از OBD2 پشتیبانی می‌کنند؛ شامل پژو، سمند، کوئیک، ساینا و اکثر خودروهای چینی و اروپایی." },

                // ── Bluetooth ────────────────────────────────────────────────────
                { "اتصال بلوتوث" },

                { "چطور به دستگاه دیاگ متصل شوم؟",
                        "۱. دانگل را به پورت دیاگ خودرو وصل کنید\n۲. سوئیچ را در حالت ON قرار دهید\n۳. در اپ روی «اتصال» بزنید\n۴. دسترسی بلوتوث و موقعیت مکانی را تأیید کنید\n۵. دستگاه دیاگ را از لیست انتخاب کنید" },

                { "دستگاه در لیست نمایش داده نمی‌شود؟",
                        "بلوتوث گوشی را روشن کنید، سوئیچ خودرو را ON کنید و دسترسی موقعیت مکانی را فعال کنید. اگر مشکل ادامه داشت اپ را کاملاً ببندید و دوباره باز کنید." },

                // ── Dashboard ────────────────────────────────────────────────────
                { "داشبورد" },

                { "صفحه داشبورد چه اطلاعاتی نشان می‌دهد؟",
                        "اطلاعات لحظه‌ای خودرو شامل سرعت، دور موتور (RPM) و دمای موتور که هر ۲۰۰ میلی‌ثانیه یک‌بار به‌روزرسانی می‌شود." },

                // ── DTC & Freeze Frame ───────────────────────────────────────────
                { "خطایابی ECU" },

                { "کد خطا (DTC) چیست؟",
                        "پیامی که ECU هنگام تشخیص مشکل ثبت می‌کند (مثل P0XXX). کدها به دو دسته تقسیم می‌شوند: ذخیره‌شده (فعال و چراغ روشن) و در انتظار (مشکل شناسایی‌شده ولی هنوز چراغ روشن نشده)." },

                { "فریز فریم چیست؟",
                        "عکس لحظه‌ای از وضعیت سنسورها (دور موتور، سرعت، دما و...) در دقیقه‌ای که خطا رخ داده. به تشخیص دقیق‌تر علت خطا کمک می‌کند." },

                { "آیا می‌توانم کدهای خطا را پاک کنم؟",
                        "بله. ولی پاک کردن بدون رفع مشکل فقط چراغ را موقتاً خاموش می‌کند و کد دوباره ظاهر خواهد شد." },

                { "چراغ Check Engine روشن است. چه کنم؟",
                        "به بخش «خطایابی ECU» بروید و اسکن کنید. برای تحلیل دقیق‌تر و راهنمای تعمیر از «عیب یاب هوش مصنوعی» استفاده کنید." },

                // ── Trip ─────────────────────────────────────────────────────────
                { "صفحه سفر" },

                { "قابلیت سفر چیست؟",
                        "ثبت و تحلیل اطلاعات رانندگی؛ شامل مصرف سوخت، رفتار رانندگی، میانگین سرعت و نمودارهای عملکرد خودرو. این بخش پریمیوم است و هر سفر یک اعتبار از حسابتان کسر می‌کند." },

                { "سفرهای قبلی کجا ذخیره می‌شوند؟",
                        "در تب «تاریخچه» در همان صفحه سفر. داده‌های آخرین سفر در عیب‌یاب هوش مصنوعی نیز استفاده می‌شود." },

                // ── AI Diagnostic ────────────────────────────────────────────────
                { "عیب یاب هوش مصنوعی" },

                { "عیب یاب هوش مصنوعی چگونه کار می‌کند؟",
                        "داده‌های آخرین سفر، کدهای خطای ECU و توضیح شما درباره مشکل را دریافت می‌کند و یک گزارش جامع تولید می‌کند که قطعات مشکوک را به ترتیب اولویت مشخص می‌کند." },

                { "چرا نیاز به اعتبار دارد؟",
                        "عیب‌یاب از سرویس‌های پیشرفته AI استفاده می‌کند که هزینه دارند. هر تحلیل یک اعتبار از حساب مشترک شما کسر می‌شود." },

                { "اعتبارم تمام شده. چکار کنم؟",
                        "یکی از پلن‌های برنزی، نقره‌ای یا طلایی را خریداری کنید. اعتبار جدید به حسابتان اضافه می‌شود و می‌توانید دوباره استفاده کنید." },

                // ── Monitoring ───────────────────────────────────────────────────
                { "مانیتورینگ خودرو" },

                { "صفحه مانیتورینگ خودرو چیست؟",
                        "نمایش تمام داده‌های لحظه‌ای ECU که خودروی شما پشتیبانی می‌کند؛ شامل دما، دور موتور، سرعت، ولتاژ باتری، فشار منیفولد و ده‌ها پارامتر دیگر." },

                // ── Subscription ─────────────────────────────────────────────────
                { "اشتراک و پرداخت" },

                { "چه قابلیت‌هایی رایگان هستند؟",
                        "رایگان: داشبورد، خطایابی ECU، مانیتورینگ خودرو، مدیریت پروفایل خودرو.\nنیاز به اعتبار: عیب یاب هوش مصنوعی و سفر." },

                { "برای کاربران جدید اعتبار رایگان هست؟",
                        "بله! هر کاربر در اولین ورود ۲ اعتبار رایگان دریافت می‌کند — یکی برای تست سفر و یکی برای تست عیب‌یاب هوش مصنوعی." },

                { "پلن‌های اشتراک چه هستند؟",
                        "برنزی: ۶ اعتبار — ۷۹,۰۰۰ تومان\nنقره‌ای: ۱۴ اعتبار — ۲۷۹,۰۰۰ تومان\nطلایی: ۵۰ اعتبار + دیاگ رایگان — ۷۷۹,۰۰۰ تومان\n\nهمه پلن‌ها مادام‌العمر هستند و تاریخ انقضا ندارند. هر اعتبار برای هم عیب‌یاب هوش مصنوعی و هم سفر مشترک است." },

                { "پس از خرید چقدر طول می‌کشد فعال شود؟",
                        "بلافاصله بعد از پرداخت موفق فعال می‌شود. اگر نمایش داده نشد صفحه اشتراک را ببندید و دوباره باز کنید." },

                { "کد فعال‌سازی چیست؟",
                        "کدی که از فروشندگان مجاز دریافت می‌کنید. با وارد کردن در بخش «فعال‌سازی»، بدون پرداخت آنلاین اشتراک فعال می‌شود." },

                { "پلن طلایی دیاگ رایگان دارد؟",
                        "بله! با خرید پلن طلایی یک دستگاه دیاگ بلوتوثی رایگان دریافت می‌کنید. پس از خرید، فرم آدرس را پر کنید تا دستگاه ارسال شود." },

                // ── Common Problems ──────────────────────────────────────────────
                { "مشکلات رایج" },

                { "اپ کرش می‌کند. چه کنم؟",
                        "اپ را کاملاً ببندید و دوباره باز کنید. اگر مشکل ادامه داشت بلوتوث را قطع و وصل کنید یا گوشی را ریستارت کنید." },

                { "خطای «عدم اتصال به سرور» می‌دهد؟",
                        "اینترنت گوشی را بررسی کنید. قابلیت‌های رایگان بدون اینترنت کار می‌کنند اما عیب‌یاب هوش مصنوعی و بررسی اشتراک نیاز به اینترنت دارند." },

                { "امتیاز سلامت خودرو چگونه محاسبه می‌شود؟",
                        "بر اساس تعداد و شدت کدهای خطای فعال و داده‌های OBD2. ۱۰۰٪ یعنی خودرو کاملاً سالم است." },
        };

        // Copies the rows into a list in the same order, and the loop below reads only this list.
        final ArrayList<String[]> faqList = new ArrayList<>();
        for (String[] item : items) faqList.add(item);

        for (String[] entry : faqList) {
            // Any row longer than two strings also takes the card branch, which ignores its extra
            // strings. An empty row also takes the card branch and fails at entry[0] with
            // ArrayIndexOutOfBoundsException.
            if (entry.length == 1) {
                // Section header
                String sectionTitle = entry[0];

                // A fixed 12dp gap opens every section, including the first one, so the list
                // starts with blank space above its first title.
                View spacer = new View(this);
                spacer.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(12)));
                container.addView(spacer);

                TextView sectionHeader = new TextView(this);
                sectionHeader.setText(sectionTitle);
                sectionHeader.setTextSize(15f);
                // The title text and the rule below share primary_color, so changing that colour
                // changes both.
                sectionHeader.setTextColor(getResources().getColor(R.color.primary_color));
                sectionHeader.setTypeface(titleTypeface);
                LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are left, top, right, bottom. The larger 6dp bottom margin sits between
                // the title and its rule.
                headerParams.setMargins(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(6));
                sectionHeader.setLayoutParams(headerParams);
                container.addView(sectionHeader);

                // Thin rule after section label
                View rule = new View(this);
                // The rule has no content, so its background colour fills its whole 2dp by
                // full-width box.
                rule.setBackgroundColor(getResources().getColor(R.color.primary_color));
                LinearLayout.LayoutParams ruleParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(2));
                rule.setLayoutParams(ruleParams);
                container.addView(rule);

            } else {
            // Both strings are used exactly as stored; a "\n" inside an answer becomes a line
            // break in the TextView.
            String question = entry[0];
            String answer   = entry[1];

            // ── FAQ card ──────────────────────────────────────────────────
            com.google.android.material.card.MaterialCardView card =
                    new com.google.android.material.card.MaterialCardView(this, null);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only a top margin is set, so each card is 6dp below whatever precedes it, whether
            // the rule or the previous card, and the last card has no gap beneath it.
            cardParams.setMargins(0, dpToPx(6), 0, 0);
            card.setLayoutParams(cardParams);
            // setRadius and setCardElevation take pixels, so the dp values are converted first; at
            // density 2.75, 10dp becomes 27.5 and rounds to 28px.
            card.setRadius(dpToPx(10));
            card.setCardElevation(dpToPx(2));

            // A MaterialCardView stacks its children like a FrameLayout, so one vertical
            // LinearLayout inside it keeps the question row above the answer.
            LinearLayout cardContent = new LinearLayout(this);
            cardContent.setOrientation(LinearLayout.VERTICAL);
            card.addView(cardContent);

            // Header row  (question + arrow)
            LinearLayout headerRow = new LinearLayout(this);
            headerRow.setOrientation(LinearLayout.HORIZONTAL);
            headerRow.setGravity(Gravity.CENTER_VERTICAL);
            // This 14dp side padding equals the answer's side padding set further down, so
            // question and answer text line up.
            headerRow.setPadding(dpToPx(14), dpToPx(14), dpToPx(14), dpToPx(14));
            // Making the row clickable and focusable lets it take taps and keyboard focus. The
            // selector background shows a pressed state over the row only, not over the answer.
            headerRow.setClickable(true);
            headerRow.setFocusable(true);
            headerRow.setBackground(getDrawable(android.R.drawable.list_selector_background));
            cardContent.addView(headerRow);

            TextView questionText = new TextView(this);
            questionText.setText(question);
            questionText.setTextSize(14f);
            questionText.setTextColor(getResources().getColor(R.color.text_dark));
            questionText.setTypeface(titleTypeface);
            LinearLayout.LayoutParams qLp = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            questionText.setLayoutParams(qLp);
            headerRow.addView(questionText);

            // Arrow
            android.widget.ImageView arrow = new android.widget.ImageView(this);
            // The arrow starts pointing down to match an answer that starts hidden.
            arrow.setImageResource(android.R.drawable.arrow_down_float);
            LinearLayout.LayoutParams arrowLp = new LinearLayout.LayoutParams(dpToPx(18), dpToPx(18));
            // A start margin, rather than left or right, keeps the 8dp gap between the arrow and
            // the question in both left-to-right and right-to-left layouts.
            arrowLp.setMarginStart(dpToPx(8));
            arrow.setLayoutParams(arrowLp);
            headerRow.addView(arrow);

            // Answer body
            TextView answerText = new TextView(this);
            answerText.setText(answer);
            answerText.setTextSize(13f);
            answerText.setTextColor(getResources().getColor(R.color.text_gray));
            answerText.setTypeface(bodyTypeface);
            // Adds 4dp of extra space between lines and keeps the line-height multiplier at 1, so
            // multi-line answers such as numbered steps read more easily.
            answerText.setLineSpacing(dpToPx(4), 1f);
            answerText.setPadding(dpToPx(14), dpToPx(2), dpToPx(14), dpToPx(14));
            // GONE, unlike INVISIBLE, takes no space, so every card starts folded to the height of
            // its question row.
            answerText.setVisibility(View.GONE);
            // The answer is the second child of cardContent, under the header row; this answer
            // view and this card's arrow are the views passed to the click listener below.
            cardContent.addView(answerText);

            // Toggle expand/collapse
            headerRow.setOnClickListener(new PopupClickListener(this, answerText, arrow, 1));

            // The card is attached only after all its children are in place, and it goes after the
            // header, rule and earlier cards already in the container.
            container.addView(card);
            } // end else (question/answer)
        } // end for
    }

    /**
     * Multiplies by the display density and rounds to the nearest whole pixel. At density 2.75,
     * 12dp becomes 33px and 2dp becomes 5.5, which rounds to 6px. A zero or negative dp gives 0 or
     * a negative pixel value.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
