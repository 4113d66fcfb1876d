/*
 * Covers the subscription purchase path against the local backend: the plan dialog, discount
 * codes, the payment intent and page, the callback deep link, the active plan shown afterwards,
 * and activation codes. setUp signs PHONE in through the real Retrofit API and stores the session
 * as the app does, so each screen starts logged in. The static helpers find a plan card by its
 * visible title, open its dialog once loading ends, apply a discount code and wait for the reply,
 * and read the newest payment on the server. ShippingInfoTest reuses PHONE and signIn.
 */
package com.renromex.obd2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renromex.obd2.R;
import com.renromex.obd2.api.RenroMexAPI;
import com.renromex.obd2.api.requests.OTPRequest;
import com.renromex.obd2.api.requests.VerifyOTPRequest;
import com.renromex.obd2.api.responses.AuthResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.diagnostics.AuthHelper;
import obd.RetrofitClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;
import standin.backend.Models.Payment;
import testsupport.Rigs;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    static final String PHONE = "09121234567";
    /** "is not valid", in the server's refusals. */
    static final String NOT_VALID = "\u0645\u0639\u062a\u0628\u0631 \u0646\u06cc\u0633\u062a";
    BackendServer server;

    @Before
    public void setUp() throws IOException {
        Rigs.resetApp();
        server = Rigs.startBackend();
        signIn(server, PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in through the server and keeps the session as LoginCallback does after verify-otp. */
    static void signIn(BackendServer server, String phone) throws IOException {
        // Requests an OTP, reads the code the server issued for the phone, verifies it with this
        // device's id, then writes token, user id, phone and the logged-in flag to
        // RenroMexSession. commit writes at once, so a screen built next already sees the session.
        Context app = RuntimeEnvironment.getApplication();
        RenroMexAPI api = RetrofitClient.createApi();
        api.sendOTP(new OTPRequest(phone)).execute();
        AuthResponse auth = api.verifyOTP(new VerifyOTPRequest(phone, server.lastCodeFor(phone),
                AuthHelper.getDeviceId(app))).execute().body();
        app.getSharedPreferences("RenroMexSession", 0).edit().putString("jwt_token", auth.token)
                .putInt("user_id", auth.user.id).putString("phone", auth.user.phone)
                .putBoolean("is_logged_in", true).commit();
    }

    /** The button of the plan card that shows this title, as a user finds it. */
    static View buttonOfCard(SubscriptionActivity a, String title) {
        // Collects every view whose text contains the title and takes the first. Its parent is the
        // card, and the card's last child is the button; a title that matches nothing throws on
        // get(0).
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        android.view.ViewGroup card = (android.view.ViewGroup) found.get(0).getParent();
        return card.getChildAt(card.getChildCount() - 1);
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static AlertDialog openPlan(SubscriptionActivity a, String title) {
        // Waits for the plan list to load, clicks the card's button, then drains the main looper
        // so the dialog is shown before it is fetched.
        Rigs.idleUntil(() -> a.progressBar.getVisibility() == View.GONE, 5000);
        buttonOfCard(a, title).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void applyCode(AlertDialog d, String code) {
        ((TextView) d.findViewById(R.id.discountCodeInput)).setText(code);
        // The apply button is off while the server checks the code; once it is enabled again, the
        // reply has been handled.
        d.findViewById(R.id.applyButton).performClick();
        Rigs.idleUntil(() -> d.findViewById(R.id.applyButton).isEnabled(), 5000);
    }

    static Payment lastPayment(BackendServer server) {
        // The newest payment is the last in the list; an empty list throws.
        List<Payment> all = server.payments();
        return all.get(all.size() - 1);
    }

    @Test
    public void aNewUserBuysAPlanWithADiscountAndComesBackUnpaid() throws Exception {
        // The test names this user new, so the active plan card must stay hidden.
        SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        AlertDialog d = openPlan(a, "\u067e\u0644\u0646 \u0646\u0642\u0631\u0647\u200c\u0627\u06cc");
        assertEquals(View.GONE, a.activePlanCard.getVisibility());
        assertEquals("\u062e\u0631\u06cc\u062f \u0627\u0634\u062a\u0631\u0627\u06a9 \u2014 \u067e\u0644\u0646 \u0646\u0642\u0631\u0647\u200c\u0627\u06cc", text(d, R.id.dialogTitle));
        assertEquals("\u06f2\u06f7\u06f9\u066c\u06f0\u06f0\u06f0 \u062a\u0648\u0645\u0627\u0646", text(d, R.id.referWithPriceText));

        // The code is typed in lower case and still accepted: the price text changes,
        // finalPriceText names the 20 of the code, and the discount section shows.
        applyCode(d, "renro20");
        assertEquals("\u06f2\u06f2\u06f3\u066c\u06f2\u06f0\u06f0 \u062a\u0648\u0645\u0627\u0646", text(d, R.id.referWithPriceText));
        assertEquals("20\u066a \u062a\u062e\u0641\u06cc\u0641", text(d, R.id.finalPriceText));
        assertEquals(View.VISIBLE, d.findViewById(R.id.discountPriceSection).getVisibility());
        // Removing the discount restores the first price text and hides the second label.
        d.findViewById(R.id.removeDiscountButton).performClick();
        assertEquals("\u06f2\u06f7\u06f9\u066c\u06f0\u06f0\u06f0 \u062a\u0648\u0645\u0627\u0646", text(d, R.id.referWithPriceText));
        assertFalse(d.findViewById(R.id.referWithLabel).isShown());
        // A second code is applied; this is the one the payment must carry.
        applyCode(d, "WELCOME10");

        // Confirming creates a payment on the server and starts a browser intent for the payment
        // page.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Rigs.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        Payment p = lastPayment(server);
        assertEquals("SILVER", p.plan_type);
        assertEquals("WELCOME10", p.discount_code);
        // The payment records SILVER with WELCOME10, the code applied last, not the removed
        // renro20.
        assertEquals(251100, p.amount);
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        // The stand-in's payment page takes nothing and links back to the app.
        String page;
        // Fetches the page behind the browser intent's URL.
        try (InputStream in = new URL(browser.getDataString()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The page must hold a link back into the app through its deep-link scheme.
        Matcher link = Pattern.compile("href=\"(renromex://[^\"]+)\"").matcher(page);
        assertTrue(link.find());
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1)))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // With the BROWSABLE category a browser adds, the link must resolve through the manifest
        // to PaymentCallbackActivity.
        assertEquals(PaymentCallbackActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(back, 0).activityInfo.name);
        PaymentCallbackActivity cb = Robolectric.buildActivity(PaymentCallbackActivity.class, back).setup().get();
        assertEquals("\u062e\u0637\u0627 \u062f\u0631 \u067e\u0631\u062f\u0627\u062e\u062a", cb.titleText.getText().toString());
        // The callback's message must match the paragraph on the page, and the user's subscription
        // must stay inactive.
        assertTrue(page.contains("<p>" + cb.messageText.getText() + "</p>"));
        assertFalse(server.userByPhone(PHONE).subscription.is_active);
    }

    @Test
    public void aWrongDiscountCodeIsRefusedAndThePurchaseGoesWithoutIt() {
        SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        AlertDialog d = openPlan(a, "\u067e\u0644\u0646 \u0628\u0631\u0646\u0632\u06cc");
        // FREE100 is refused: the toast carries NOT_VALID, the discount section stays hidden and
        // the price text is unchanged.
        applyCode(d, "FREE100");
        assertTrue(ShadowToast.getTextOfLatestToast().contains(NOT_VALID));
        assertEquals(View.GONE, d.findViewById(R.id.discountPriceSection).getVisibility());
        assertEquals("\u06f7\u06f9\u066c\u06f0\u06f0\u06f0 \u062a\u0648\u0645\u0627\u0646", text(d, R.id.referWithPriceText));

        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Rigs.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        Payment p = lastPayment(server);
        assertEquals("BRONZE", p.plan_type);
        // Without an accepted code, no discount code is stored and the amount is the plain 79000.
        assertNull(p.discount_code);
        assertEquals(79000, p.amount);
    }

    @Test
    public void aPaidGoldPlanIsCachedShownAndLeadsToTheShippingForm() {
        SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        AlertDialog d = openPlan(a, "\u067e\u0644\u0646 \u0637\u0644\u0627\u06cc\u06cc");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Rigs.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        // The payment is made by the test alone: the stand-in never takes one.
        server.userByPhone(PHONE).subscription.activate("GOLD");

        // A success callback carrying reference R77.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("renromex://payment?status=success&ref_id=R77"));
        PaymentCallbackActivity cb = Robolectric.buildActivity(PaymentCallbackActivity.class, back).setup().get();
        assertEquals("\u067e\u0631\u062f\u0627\u062e\u062a \u0645\u0648\u0641\u0642", cb.titleText.getText().toString());
        assertEquals("\u06a9\u062f \u067e\u06cc\u06af\u06cc\u0631\u06cc: R77", cb.referenceText.getText().toString());
        // The active state reaches AuthHelper only after idling, so the check waits; the GOLD plan
        // then reports 72 remaining credits.
        assertTrue(Rigs.idleUntil(() -> AuthHelper.hasActiveSubscription(cb), 5000));
        assertEquals(72, AuthHelper.getRemainingCredits(cb));
        // Here the action button opens ShippingInfoActivity.
        cb.actionButton.performClick();
        Intent next = shadowOf(cb).getNextStartedActivity();
        assertEquals(ShippingInfoActivity.class.getName(), next.getComponent().getClassName());

        // A new subscription screen must show the active plan card with the GOLD plan's name and a
        // quota text that includes the credits.
        SubscriptionActivity again = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        Rigs.idleUntil(() -> again.activePlanCard.getVisibility() == View.VISIBLE, 5000);
        assertEquals("\u067e\u0644\u0646 \u0641\u0639\u0627\u0644: \u0637\u0644\u0627\u06cc\u06cc", again.planNameText.getText().toString());
        assertTrue(again.quotaText.getText().toString().contains("\u06f7\u06f2"));
    }

    @Test
    public void theServerRefusesAnActivationCodeAndTheScreenSaysSo() {
        // A refused activation code re-enables the button, shows NOT_VALID in the toast and leaves
        // the subscription inactive both in AuthHelper and on the server.
        ActivationCodeActivity a = Robolectric.buildActivity(ActivationCodeActivity.class).setup().get();
        a.codeInput.setText("ABCD-1234");
        a.submitButton.performClick();
        assertTrue(Rigs.idleUntil(() -> a.submitButton.isEnabled(), 5000));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(NOT_VALID));
        assertFalse(AuthHelper.hasActiveSubscription(a));
        assertFalse(server.userByPhone(PHONE).subscription.is_active);
    }
}
