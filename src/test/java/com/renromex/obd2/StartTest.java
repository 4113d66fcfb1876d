/*
 * Checks app start-up under Robolectric with no backend involved. The splash screen, once the main
 * looper is advanced three seconds, starts MainActivity and finishes. MainActivity built from that
 * intent shows DashboardFragment and the bottom navigation, and both notification channels exist.
 * A second test expects VehicleSetupActivity to open only while the "profile_completed" flag in
 * the "vehicle_profile" preferences is unset.
 */
package com.renromex.obd2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.renromex.obd2.activities.SplashActivity;
import com.renromex.obd2.activities.VehicleSetupActivity;

import java.time.Duration;

import app.account.DashboardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashHandsOverToMainActivityShowingTheDashboard() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor moves the looper clock forward and runs only posts due within three seconds, so
        // the hand-off must be scheduled no later than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the intent the splash started, so any extras it carries reach MainActivity as
        // in a real launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets pending fragment transactions run before the container is queried.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.fragmentManager.findFragmentById(R.id.fragment_container) instanceof DashboardFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottomNavigationView).getVisibility());
        // The Application created the channels the services post to.
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("obd_connection"));
        assertNotNull(nm.getNotificationChannel("renromex_push"));
    }

    @Test
    public void vehicleSetupOpensOverTheDashboardOnlyOnTheFirstRun() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(VehicleSetupActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // commit() writes synchronously, so the flag is stored before the second MainActivity
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("vehicle_profile", 0)
                .edit().putBoolean("profile_completed", true).commit();
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null next intent means this MainActivity started no activity at all.
        assertNull(shadowOf(later).getNextStartedActivity());
    }
}
