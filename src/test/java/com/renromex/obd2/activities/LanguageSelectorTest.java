/*
 * Checks that choosing English in the language selector stores "en" in language_prefs, restarts
 * MainActivity in a new, cleared task and finishes the selector. Before the switch, a new user
 * must see Persian checked and the screen's font applied to the save button. MainActivity is then
 * built from the captured restart intent, so its resources must report English and its
 * fontTypeface must be null. The default Locale is saved when the test instance is made and
 * restored in tearDown.
 */
package com.renromex.obd2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.renromex.obd2.MainActivity;
import com.renromex.obd2.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;
import testsupport.Rigs;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectorTest {
    /**
     * Captured at construction, before the test can change the default locale.
     */
    final Locale locale = Locale.getDefault();
    BackendServer server;

    @Before
    public void setUp() throws java.io.IOException {
        Rigs.resetApp();
        // The backend server runs for each test and is stopped in tearDown.
        server = Rigs.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
        Locale.setDefault(locale);
    }

    @Test
    public void choosingEnglishSavesItAndRestartsTheAppInEnglishWithoutThePersianFont() {
        LanguageSelectorActivity a = Robolectric.buildActivity(LanguageSelectorActivity.class).setup().get();
        // A new user starts in Persian, with the Persian font on the screen's texts.
        assertEquals(R.id.radioPersian, a.languageGroup.getCheckedRadioButtonId());
        TextView save = a.findViewById(R.id.btnSave);
        assertNotNull(a.fontTypeface);
        // The same Typeface object must be set on the save button, so the screen applies its font
        // to its own texts.
        assertSame(a.fontTypeface, save.getTypeface());

        a.languageGroup.check(R.id.radioEnglish);
        save.performClick();

        assertEquals("en", a.getSharedPreferences("language_prefs", 0).getString("language", null));
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Masks the flags so only NEW_TASK and CLEAR_TASK are compared; other flags may also be
        // set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(a.isFinishing());
        // Building from the captured intent plays out the restart the selector asked for.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("en", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertNull(main.fontTypeface);
    }
}
