/*
 * Checks the "More" menu that the bottom navigation opens, using the FAQ screen as the host.
 * openMore selects the nav item and runs the main looper so the dialog fragment is added, then
 * finds it by its tag. opens clicks a row and returns the class name from the next started intent,
 * which also uses that intent up. The menu is reopened before each row is checked. The developer
 * logs card shows only when the app info carries FLAG_DEBUGGABLE.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renromex.obd2.R;
import com.renromex.obd2.activities.ActivationCodeActivity;
import com.renromex.obd2.activities.DeveloperLogsActivity;
import com.renromex.obd2.activities.FAQActivity;
import com.renromex.obd2.activities.LanguageSelectorActivity;
import com.renromex.obd2.activities.SupportActivity;
import com.renromex.obd2.activities.VehicleProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuDialogFragmentTest {

    /** Taps the bottom navigation's "More" item of a screen and returns the menu it opens. */
    static MainMenuDialogFragment openMore(FAQActivity screen) {
        ((BottomNavigationView) screen.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_more);
        // Showing the dialog fragment is posted to the main looper, so it must be run before the
        // fragment can be found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (MainMenuDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("MoreMenu");
    }

    static String opens(FAQActivity screen, View row) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off the recorded list, so each call sees only
        // the activity the last click started.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void moreOpensTheMenuWhoseRowsOpenTheirScreensWithoutDeveloperLogs() {
        FAQActivity screen = Robolectric.buildActivity(FAQActivity.class).setup().get();
        // Robolectric reports the app as a release build: the manifest sets no debuggable flag.
        assertEquals(0, screen.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        MainMenuDialogFragment menu = openMore(screen);
        // With the flag clear, the developer card is hidden.
        assertEquals(View.GONE, menu.debugCard.getVisibility());

        assertEquals(VehicleProfileActivity.class.getName(), opens(screen, menu.vehicleProfileRow));
        // The menu is reopened for each row and that new instance's row is clicked.
        assertEquals(ActivationCodeActivity.class.getName(), opens(screen, openMore(screen).activationRow));
        assertEquals(SupportActivity.class.getName(), opens(screen, openMore(screen).supportRow));
        assertEquals(LanguageSelectorActivity.class.getName(), opens(screen, openMore(screen).languageRow));
        // Clearing saved data only explains where the phone's settings do it.
        menu = openMore(screen);
        // This row starts no activity; it shows an AlertDialog whose positive button just closes
        // it.
        menu.clearRow.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog closes only once the looper has run after the click.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aDebuggableBuildShowsTheDeveloperLogsRow() {
        FAQActivity screen = Robolectric.buildActivity(FAQActivity.class).setup().get();
        // The flag is set on the activity's ApplicationInfo before the menu opens.
        screen.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        MainMenuDialogFragment menu = openMore(screen);
        // With the flag set, the card shows and its row opens DeveloperLogsActivity.
        assertEquals(View.VISIBLE, menu.debugCard.getVisibility());
        assertEquals(DeveloperLogsActivity.class.getName(), opens(screen, menu.developerLogsRow));
    }
}
