/*
 * Robolectric test of the account page for a signed-in paid user. Each test starts a fresh backend
 * server and stops it afterwards. The test builds up server-side state first: a GOLD plan,
 * shipping details sent through the app's own API client, a shipped device request and one
 * notification. It then signs in again so the app caches the plan, opens MainActivity on the
 * "more" page and checks every account field. Finally it logs out through the confirmation dialog
 * and checks that the account views are hidden again.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.renromex.obd2.LoginTest;
import com.renromex.obd2.MainActivity;
import com.renromex.obd2.R;
import com.renromex.obd2.api.requests.ShippingInfoRequest;

import app.diagnostics.AuthHelper;
import obd.RetrofitClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendServer;
import standin.backend.Models.DeviceRequest;
import standin.backend.Models.User;
import standin.firebase.ShadowFirebaseMessaging;
import testsupport.Rigs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFirebaseMessaging.class)
public class AccountAreaTest {
    /**
     * This phone number is used for both sign-ins and to look the user up on the server, so all of
     * them refer to one account.
     */
    private static final String PHONE = "09351112233";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        Rigs.resetApp();
        server = Rigs.startBackend();
    }

    @After
    public void tearDown() {
        // setUp starts a new server for every test, so each one is stopped here.
        server.stop();
    }

    /** A signed-in GOLD user sees plan, credits, unread count and device request; then logs out. */
    @Test
    public void accountAreaShowsTheAccountAndLogsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginTest.signIn(server, PHONE);
        User user = server.userByPhone(PHONE);
        user.subscription.activate("GOLD");
        // The request uses the token stored by the first sign-in. Its success flag is asserted, so
        // the device request read next belongs to a submission that worked.
        assertTrue(RetrofitClient.createApi().submitShippingInfo(AuthHelper.getToken(app), new ShippingInfoRequest(
                "\u0639\u0644\u06cc \u0631\u0636\u0627\u06cc\u06cc", PHONE, "\u062a\u0647\u0631\u0627\u0646",
                "\u062a\u0647\u0631\u0627\u0646", "1234567890", "\u062e\u06cc\u0627\u0628\u0627\u0646 \u0622\u0632\u0627\u062f\u06cc")).execute().body().success);
        DeviceRequest request = server.deviceRequestOf(user);
        // The server's request object is edited in place, so this status and tracking code are
        // what the account page later shows.
        request.status = "SHIPPED";
        request.tracking_code = "TRK123";
        server.notify(user, "\u067e\u0631\u062f\u0627\u062e\u062a \u0645\u0648\u0641\u0642", "\u0627\u0634\u062a\u0631\u0627\u06a9 \u0637\u0644\u0627\u06cc\u06cc \u0641\u0639\u0627\u0644 \u0634\u062f", "PAYMENT_SUCCESS");
        // Signing in again (a returning paid user) caches the plan the server holds.
        LoginTest.signIn(server, PHONE);
        // The assert fails if the app has not cached an active plan within 5000 ms.
        assertTrue(Rigs.idleUntil(() -> AuthHelper.hasActiveSubscription(app), 5000));

        app.getSharedPreferences("vehicle_profile", 0).edit().putBoolean("profile_completed", true).commit();
        // The navigate_to extra set to "more" opens the account page, and that fragment is then
        // taken from fragment_container.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("navigate_to", "more")).setup().get();
        DashboardFragment2 more = (DashboardFragment2) main.fragmentManager.findFragmentById(R.id.fragment_container);
        // The test waits until the version and status detail views are both visible, because the
        // fields asserted below are only checked after that.
        assertTrue(Rigs.idleUntil(() -> more.versionView.getVisibility() == View.VISIBLE
                && more.statusDetailView.getVisibility() == View.VISIBLE, 5000));
        assertEquals(PHONE, more.phoneView.getText().toString());
        assertEquals("\u0637\u0644\u0627\u06cc\u06cc", more.planTypeView.getText().toString());
        assertEquals("\u0627\u0639\u062a\u0628\u0627\u0631: 72 (AI + \u0633\u0641\u0631)", more.expiryView.getText().toString());
        assertEquals("2", more.versionView.getText().toString());
        assertEquals("\u0627\u0631\u0633\u0627\u0644 \u0634\u062f", more.statusValueView.getText().toString());
        assertTrue(more.statusDetailView.getText().toString().endsWith("TRK123"));
        assertEquals(View.GONE, more.loginButton.getVisibility());

        more.logoutLayout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is never true, so this call simply lets queued work run for 100 ms before
        // the logout checks.
        Rigs.idleUntil(() -> false, 100);
        assertFalse(AuthHelper.isLoggedIn(app));
        assertEquals(View.VISIBLE, more.loginButton.getVisibility());
        assertEquals(View.GONE, more.versionView.getVisibility());
        assertEquals(View.GONE, more.deviceRequestCard.getVisibility());
    }
}
