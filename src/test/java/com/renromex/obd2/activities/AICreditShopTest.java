/*
 * Tests AICreditShopActivity for a user signed in through LoginTest.signIn against a fresh
 * BackendServer. With an active GOLD plan, the shop is expected to show the balance and confirm a
 * pack. Confirming opens an ACTION_VIEW page whose URL ends with the authority of the payment the
 * server recorded. Nothing completes that payment, so it stays PENDING and the purchased quota
 * stays 0. Without a plan the content stays hidden.
 */
package com.renromex.obd2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.renromex.obd2.LoginTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.backend.BackendServer;
import standin.backend.Models.Payment;
import standin.firebase.ShadowFirebaseMessaging;
import testsupport.Rigs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFirebaseMessaging.class)
public class AICreditShopTest {
    static final String PHONE = "09131112233";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        Rigs.resetApp();
        server = Rigs.startBackend();
        // Signing in here means every test starts with a stored session, and the server knows this
        // phone before the plan is changed.
        LoginTest.signIn(server, PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The balance, a pack confirmed, its payment page opened; the stand-in never pays it. */
    @Test
    public void aPackOpensItsPaymentPageAndTheBalanceStays() {
        // Activated on the server's own object before the shop opens, so the shop's load already
        // sees the plan.
        server.userByPhone(PHONE).subscription.activate("GOLD");
        AICreditShopActivity shop = open();
        assertEquals(View.VISIBLE, shop.contentLayout.getVisibility());
        // Numbers in the screen's language (Persian digits in the default setup).
        assertEquals("\u0627\u0639\u062a\u0628\u0627\u0631 \u0641\u0639\u0644\u06cc: " + String.format("%d", 72) + " \u062a\u062d\u0644\u06cc\u0644", shop.balanceText.getText().toString());

        shop.mediumPlanButton.performClick();
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // %,d groups digits by the default locale, so the expected amount is formatted the same
        // way as the screen's.
        assertTrue(shadowOf(confirm).getMessage().toString().contains(String.format("%,d", 79000)));
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Intent page = AIDiagnosisTest.nextStarted(shop, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        // Index 0 holds because this test's confirm is the only payment the fresh server has seen.
        Payment payment = server.payments().get(0);
        assertTrue(page.getDataString().endsWith("/pay/" + payment.authority));
        assertEquals(11, payment.credits);
        assertEquals(79000, payment.amount);
        assertEquals("PENDING", payment.status);
        assertEquals(0, server.userByPhone(PHONE).subscription.ai_quota_purchased);
    }

    /** Without an active plan the packs stay hidden. */
    @Test
    public void withoutAPlanThePacksStayHidden() {
        AICreditShopActivity shop = open();
        assertEquals(View.GONE, shop.contentLayout.getVisibility());
    }

    /**
     * Waits for the progress bar to reach GONE, which marks the load as done; both visibility
     * checks depend on this wait.
     */
    private static AICreditShopActivity open() {
        AICreditShopActivity shop = Robolectric.buildActivity(AICreditShopActivity.class).setup().get();
        assertTrue(Rigs.idleUntil(() -> shop.progressBar.getVisibility() == View.GONE, 5000));
        return shop;
    }
}
