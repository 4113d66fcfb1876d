/*
 * Checks the three two-tab screens: diagnostics, full scan and trip. assertTabs checks the tab
 * count and titles, that the pager created the expected fragment for page 0, and that selecting
 * the second tab moves the pager to page 1 with its own fragment. Diagnostics reaches full scan
 * through its toolbar's action view. The trip test first signs in through the app's API client
 * against a local backend, stores the token in the session preferences and activates a
 * subscription, because the trip screen builds its tabs only after the server reports one.
 */
package com.renromex.obd2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import app.account.DtcFragment;
import app.account.DtcHistoryFragment;
import app.account.FullScanFragment;
import app.account.ScanHistoryFragment;
import app.account.TripFragment;
import app.account.TripHistoryFragment;
import app.diagnostics.AuthHelper;

import com.renromex.obd2.R;
import com.renromex.obd2.api.RenroMexAPI;
import com.renromex.obd2.api.requests.OTPRequest;
import com.renromex.obd2.api.requests.VerifyOTPRequest;
import com.renromex.obd2.api.responses.AuthResponse;

import obd.RetrofitClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendServer;
import testsupport.Rigs;

@RunWith(RobolectricTestRunner.class)
public class TabbedScreensTest {
    /**
     * The second tab's title on every screen; the trip screen's adds one more word after a space.
     */
    static final String HISTORY = "\u062a\u0627\u0631\u06cc\u062e\u0686\u0647";

    @Before
    public void setUp() {
        Rigs.resetApp();
    }

    /** Each tab shows its title, and selecting it shows its own page. */
    static void assertTabs(AppCompatActivity a, TabLayout tabs, ViewPager2 pager, String first, Class<?> live,
                           String second, Class<?> history) {
        assertEquals(2, tabs.getTabCount());
        // Both titles are joined with "|" so a single assertion shows both on failure.
        assertEquals(first + "|" + second, tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText());
        // Idling lets ViewPager2 attach page 0, whose fragment FragmentStateAdapter tags as "f"
        // plus its item id, here "f0".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(live, a.getSupportFragmentManager().findFragmentByTag("f0").getClass());
        // Selecting the tab must move the pager to page 1, which creates the fragment tagged "f1".
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(history, a.getSupportFragmentManager().findFragmentByTag("f1").getClass());
    }

    @Test
    public void diagnosticsShowsTroubleCodePagesAndFullScanItsScanPages() {
        DiagnosticsActivity d = Robolectric.buildActivity(DiagnosticsActivity.class).setup().get();
        assertTabs(d, d.tabLayout, d.viewPager, "\u06a9\u062f\u0647\u0627\u06cc \u0641\u0639\u0627\u0644",
                DtcFragment.class, HISTORY, DtcHistoryFragment.class);
        // The toolbar's action view opens the full scan.
        shadowOf(Looper.getMainLooper()).idle();
        // The click goes to the action view of the menu item, not to the item; that view starts
        // the full scan screen.
        d.toolbar.getMenu().findItem(R.id.action_profile).getActionView().performClick();
        // The full scan screen is built from the intent diagnostics started.
        FullScanActivity f = Robolectric.buildActivity(FullScanActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        assertTabs(f, f.tabLayout, f.viewPager, "\u0627\u0633\u06a9\u0646 \u0641\u0639\u0627\u0644",
                FullScanFragment.class, HISTORY, ScanHistoryFragment.class);
    }

    /** The trip screen opens its tabs once the server reports a subscription with credit left. */
    @Test
    public void tripShowsTripPagesForASignedInUserWithCredit() throws Exception {
        // This test alone needs the server, so it starts it here and stops it in finally even when
        // an assertion fails.
        BackendServer server = Rigs.startBackend();
        try {
            Context app = RuntimeEnvironment.getApplication();
            RenroMexAPI api = RetrofitClient.createApi();
            // sendOTP makes the server issue a code, which lastCodeFor reads back for the verify
            // call.
            api.sendOTP(new OTPRequest("09121234567")).execute();
            AuthResponse auth = api.verifyOTP(new VerifyOTPRequest("09121234567",
                    server.lastCodeFor("09121234567"), AuthHelper.getDeviceId(app))).execute().body();
            // commit writes synchronously, so the token and the logged-in flag are stored before
            // the trip screen reads them.
            app.getSharedPreferences("RenroMexSession", 0).edit().putString("jwt_token", auth.token)
                    .putBoolean("is_logged_in", true).commit();
            // Without an active subscription the trip screen's tabs would not appear.
            server.userByPhone("09121234567").subscription.activate("GOLD");

            TripActivity t = Robolectric.buildActivity(TripActivity.class).setup().get();
            // tabLayout stays null until the server's answer arrives, so the test waits up to 5000
            // ms for it.
            assertTrue(Rigs.idleUntil(() -> t.tabLayout != null, 5000));
            assertTabs(t, t.tabLayout, t.viewPager, "\u0633\u0641\u0631 \u0641\u0639\u0644\u06cc",
                    TripFragment.class, HISTORY + " \u0633\u0641\u0631\u0647\u0627", TripHistoryFragment.class);
        } finally {
            server.stop();
        }
    }
}
