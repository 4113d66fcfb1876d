/*
 * Drives LoginActivity under Robolectric against a BackendServer that each test starts in setUp
 * and stops in tearDown, after Rigs.resetApp. Typing a phone and pressing send moves the screen to
 * the code step. The test reads the issued code back from the server with lastCodeFor and types
 * it. It then checks the "RenroMexSession" preferences, the next started activity, and the FCM
 * token the server recorded. Other tests cover a wrong code followed by a resend, the SMS consent
 * hand-off and an unreachable server. The static sendCode and signIn helpers are reused by other
 * test classes to reach a signed-in state first.
 */
package com.renromex.obd2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import com.renromex.obd2.activities.SubscriptionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;
import standin.firebase.ShadowFirebaseMessaging;
import testsupport.Rigs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFirebaseMessaging.class)
public class LoginTest {
    /**
     * Serves as the typed input, as the key for the server lookups lastCodeFor and userByPhone,
     * and as the phone expected in the stored session.
     */
    static final String PHONE = "09121234567";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        Rigs.resetApp();
        server = Rigs.startBackend();
    }

    @After
    public void tearDown() {
        // serverDownKeepsThePhoneStep has already stopped this server, so in that test this is a
        // second stop call.
        server.stop();
    }

    /** Phone, the code the server "sent", verify: the session is stored and the FCM token sent. */
    @Test
    public void signInWithTheSmsCodeStoresTheSessionAndOpensTheDestination() {
        // The "destination" extra of "subscription" is what makes the final assertion expect
        // SubscriptionActivity; the other tests start the screen without it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                        .putExtra("destination", "subscription")).setup().get();
        sendCode(login, PHONE);
        assertEquals(PHONE, login.phoneDisplay.getText().toString());
        // Checks only a fragment of the expiry text, so the surrounding wording can change without
        // breaking the test.
        assertTrue(login.expiryText.getText().toString().contains("\u06f5 \u062f\u0642\u06cc\u0642\u0647"));

        // The code comes from the server rather than a constant because the server generates it on
        // each send.
        login.otpInput.setText(server.lastCodeFor(PHONE));
        login.verifyButton.performClick();
        // Finishing is the only success signal waited on; reading preferences before this would
        // race the verify request.
        assertTrue(Rigs.idleUntil(login::isFinishing, 5000));

        SharedPreferences session = login.getSharedPreferences("RenroMexSession", 0);
        assertTrue(session.getBoolean("is_logged_in", false));
        assertEquals(PHONE, session.getString("phone", ""));
        // A user_id default of 0 makes a missing entry fail against the server's real id.
        assertEquals(server.userByPhone(PHONE).id, session.getInt("user_id", 0));
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The token FCM issued reaches the server for this user and device.
        assertTrue(Rigs.idleUntil(() -> !server.fcmTokens().isEmpty(), 5000));
        // Index 0 holds because the backend is fresh for this test and a single sign-in registers
        // one token.
        assertEquals(ShadowFirebaseMessaging.issuedToken(), server.fcmTokens().get(0).fcm_token);
        assertEquals(server.userByPhone(PHONE).id, server.fcmTokens().get(0).user_id);
    }

    /** A wrong code is refused with the server's message; a resent code then signs in. */
    @Test
    public void wrongCodeIsRefusedAndTheResentCodeSignsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        sendCode(login, PHONE);
        String first = server.lastCodeFor(PHONE);
        // Guarantees a code that differs from the issued one: if the server issued "000000",
        // "111111" is typed, otherwise "000000".
        login.otpInput.setText(first.equals("000000") ? "111111" : "000000");
        login.verifyButton.performClick();
        // The error set on the code field marks the refusal as handled; the toast and preference
        // checks depend on waiting for it.
        assertTrue(Rigs.idleUntil(() -> login.otpInput.getError() != null, 5000));
        assertEquals("\u06a9\u062f \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a", login.otpInput.getError().toString());
        assertEquals("\u06a9\u062f \u0648\u0627\u0631\u062f \u0634\u062f\u0647 \u0627\u0634\u062a\u0628\u0627\u0647 \u0627\u0633\u062a", ShadowToast.getTextOfLatestToast());
        // A refused code must leave no session behind, so a later success is not masked by earlier
        // state.
        assertFalse(login.getSharedPreferences("RenroMexSession", 0).getBoolean("is_logged_in", false));

        login.resendButton.performClick();
        // The progress bar going back to GONE marks the resend as finished, so lastCodeFor below
        // returns the newer code.
        assertTrue(Rigs.idleUntil(() -> login.progressBar.getVisibility() == View.GONE, 5000));
        login.otpInput.setText(server.lastCodeFor(PHONE));
        login.verifyButton.performClick();
        assertTrue(Rigs.idleUntil(login::isFinishing, 5000));
        assertTrue(login.getSharedPreferences("RenroMexSession", 0).getBoolean("is_logged_in", false));
    }

    /** The SMS that Play services hands over with the user's consent fills in the code. */
    @Test
    public void sharedSmsFillsInTheCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        sendCode(login, PHONE);
        // Registering this component lets the shadow package manager resolve the consent intent,
        // so the activity can start it for a result.
        ComponentName consentScreen = new ComponentName("com.google.android.gms", "com.google.android.gms.auth.api.phone.ui.UserConsentPromptActivity");
        shadowOf(login.getPackageManager()).addActivityIfNotPresent(consentScreen);
        Bundle extras = new Bundle();
        // A SUCCESS status together with a consent intent is the combination the test expects to
        // lead to a consent prompt.
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        extras.putParcelable(SmsRetriever.EXTRA_CONSENT_INTENT, new Intent().setComponent(consentScreen));
        // Sent as Play services sends it, holding the permission the receiver asks of its sender.
        shadowOf(login.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        login.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras));
        // Idling the main looper delivers the broadcast to the receiver before the started
        // activities are inspected.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginActivity.SMS_CONSENT_REQUEST, asked.requestCode);
        // The message has text before the code, so the assertion checks that only the code is
        // extracted into otpInput.
        String sms = "\u06a9\u062f \u0648\u0631\u0648\u062f: " + server.lastCodeFor(PHONE);
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms));
        assertEquals(server.lastCodeFor(PHONE), login.otpInput.getText().toString());
        assertTrue(login.verifyButton.isEnabled());
    }

    /** With the server down the send step stays, with the network error shown. */
    @Test
    public void serverDownKeepsThePhoneStep() {
        // Stopped before the activity is built, so the very first send request fails.
        server.stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.phoneInput.setText(PHONE);
        login.sendButton.performClick();
        assertTrue(Rigs.idleUntil(() -> login.progressBar.getVisibility() == View.GONE, 5000));
        // The phone layout still being visible shows the screen never advanced to the code step.
        assertEquals(View.VISIBLE, login.phoneLayout.getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u062e\u0637\u0627\u06cc \u0634\u0628\u06a9\u0647"));
    }

    /**
     * Fails the calling test unless the code step becomes visible after send, so callers can read
     * lastCodeFor straight away.
     */
    static void sendCode(LoginActivity login, String phone) {
        login.phoneInput.setText(phone);
        login.sendButton.performClick();
        assertTrue(Rigs.idleUntil(() -> login.otpLayout.getVisibility() == View.VISIBLE, 5000));
    }

    /** Signs in through the login screen with the code the server printed, as a user would. */
    public static void signIn(BackendServer server, String phone) {
        // Uses no destination extra and waits only for the screen to finish; callers check any
        // further state themselves.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        sendCode(login, phone);
        login.otpInput.setText(server.lastCodeFor(phone));
        login.verifyButton.performClick();
        assertTrue(Rigs.idleUntil(login::isFinishing, 5000));
    }
}
