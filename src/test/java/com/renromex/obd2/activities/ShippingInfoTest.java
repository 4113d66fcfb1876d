/*
 * Tests the shipping form for the device request. setUp signs in SubscriptionTest's phone through
 * its signIn helper. A GOLD user fills the form and submits it, the request is stored on the
 * server, and a later screen shows the status, tracking code and notes set there. Without GOLD, an
 * empty or short field gets its error on the box itself, and a valid form is sent but refused,
 * leaving no request on the server. Boxes are found by their visible hint text through a recursive
 * search, so the helpers follow the labels rather than view ids.
 */
package com.renromex.obd2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;
import standin.backend.Models.DeviceRequest;
import testsupport.Rigs;

@RunWith(RobolectricTestRunner.class)
public class ShippingInfoTest {
    static final String PHONE = SubscriptionTest.PHONE;
    static final String PROVINCE = "\u062a\u0647\u0631\u0627\u0646";
    static final String CITY = "\u0634\u0645\u06cc\u0631\u0627\u0646";
    static final String ADDRESS = "\u062e\u06cc\u0627\u0628\u0627\u0646 \u0627\u0646\u0642\u0644\u0627\u0628\u060c \u06a9\u0648\u0686\u0647 \u06f1\u06f2\u060c \u067e\u0644\u0627\u06a9 \u06f3";
    BackendServer server;

    @Before
    public void setUp() throws IOException {
        Rigs.resetApp();
        server = Rigs.startBackend();
        SubscriptionTest.signIn(server, PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The box under the label a user reads. */
    static EditText field(View root, String hint) {
        // Depth-first: a TextInputLayout whose hint equals the label gives its EditText; otherwise
        // children are searched in order and the first match wins; null when nothing matches.
        if (root instanceof TextInputLayout && hint.contentEquals(((TextInputLayout) root).getHint())) {
            return ((TextInputLayout) root).getEditText();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = field(((ViewGroup) root).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Fills all five labelled boxes. The name and the address are fixed; province, city and postal
     * code come from the caller, so each test can break one of them.
     */
    static void fill(ShippingInfoActivity a, String province, String city, String postal) {
        field(a.formContainer, "\u0646\u0627\u0645 \u0648 \u0646\u0627\u0645 \u062e\u0627\u0646\u0648\u0627\u062f\u06af\u06cc").setText("\u0639\u0644\u06cc \u0631\u0636\u0627\u06cc\u06cc");
        field(a.formContainer, "\u0627\u0633\u062a\u0627\u0646").setText(province);
        field(a.formContainer, "\u0634\u0647\u0631").setText(city);
        field(a.formContainer, "\u06a9\u062f \u067e\u0633\u062a\u06cc \u06f1\u06f0 \u0631\u0642\u0645\u06cc").setText(postal);
        field(a.formContainer, "\u0622\u062f\u0631\u0633 \u06a9\u0627\u0645\u0644").setText(ADDRESS);
    }

    @Test
    public void aGoldUserSendsTheAddressAndFollowsTheRequest() {
        // The plan is activated directly on the server, so this test skips the purchase flow.
        server.userByPhone(PHONE).subscription.activate("GOLD");
        ShippingInfoActivity a = Robolectric.buildActivity(ShippingInfoActivity.class).setup().get();
        // The mobile box comes prefilled with the signed-in phone.
        assertEquals(PHONE, field(a.formContainer, "\u0634\u0645\u0627\u0631\u0647 \u0645\u0648\u0628\u0627\u06cc\u0644").getText().toString());
        fill(a, PROVINCE, CITY, "1234567890");
        a.submitButton.performClick();
        // statusContainer appears once the server has accepted the request.
        assertTrue(Rigs.idleUntil(() -> a.statusContainer.getVisibility() == View.VISIBLE, 5000));
        DeviceRequest d = server.deviceRequestOf(server.userByPhone(PHONE));
        assertEquals(PROVINCE, d.province);
        assertEquals(CITY, d.city);
        assertEquals("1234567890", d.postal_code);
        // The location line joins province and city with a separator.
        assertEquals(PROVINCE + " \u2014 " + CITY, a.locationText.getText().toString());
        // The status card stays hidden right after submit; it shows below only when staff fields
        // are set.
        assertEquals(View.GONE, a.statusCard.getVisibility());

        // The staff ship the device; the screen asks for the status when it comes back.
        d.status = "SHIPPED";
        d.tracking_code = "TRK-4411";
        d.admin_notes = "\u0627\u0631\u0633\u0627\u0644 \u0634\u062f";
        ShippingInfoActivity later = Robolectric.buildActivity(ShippingInfoActivity.class).setup().get();
        assertTrue(Rigs.idleUntil(() -> later.statusCard.getVisibility() == View.VISIBLE, 5000));
        assertEquals("\ud83d\ude9a \u0627\u0631\u0633\u0627\u0644 \u0634\u062f", later.statusText.getText().toString());
        assertEquals("TRK-4411", later.trackingText.getText().toString());
        assertEquals("\u0627\u0631\u0633\u0627\u0644 \u0634\u062f", later.notesText.getText().toString());
        // The back button finishes the activity.
        later.findViewById(com.renromex.obd2.R.id.backButton).performClick();
        assertTrue(later.isFinishing());
    }

    @Test
    public void theFormMarksTheWrongBoxAndTheServerWantsAGoldPlan() {
        ShippingInfoActivity a = Robolectric.buildActivity(ShippingInfoActivity.class).setup().get();
        // An empty province must put the error text on the province box.
        fill(a, "", CITY, "1234567890");
        a.submitButton.performClick();
        assertEquals("\u0627\u0633\u062a\u0627\u0646 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f",
                field(a.formContainer, "\u0627\u0633\u062a\u0627\u0646").getError().toString());

        // A five-digit postal code puts the error on the postal box, and the button stays enabled
        // since nothing was sent.
        fill(a, PROVINCE, CITY, "12345");
        a.submitButton.performClick();
        assertEquals("\u06a9\u062f \u067e\u0633\u062a\u06cc 10 \u0631\u0642\u0645\u06cc \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f",
                field(a.formContainer, "\u06a9\u062f \u067e\u0633\u062a\u06cc \u06f1\u06f0 \u0631\u0642\u0645\u06cc").getError().toString());
        assertTrue(a.submitButton.isEnabled());

        // Without a paid GOLD plan the form goes out and is refused.
        fill(a, PROVINCE, CITY, "1234567890");
        a.submitButton.performClick();
        // The button is enabled again once the refusal has been handled, which is the signal to
        // read the toast.
        assertTrue(Rigs.idleUntil(() -> a.submitButton.isEnabled(), 5000));
        // The refusal toast must contain the plan word checked here, and the form stays on screen.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\u0637\u0644\u0627\u06cc\u06cc"));
        assertEquals(View.VISIBLE, a.formContainer.getVisibility());
        // No request may be stored on the server after the refusal.
        assertNull(server.deviceRequestOf(server.userByPhone(PHONE)));
    }
}
