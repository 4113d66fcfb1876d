/*
 * Handles the two buttons of the language screen. Kind 0 just closes it. Any other kind reads the
 * radio group, picks fa when the Persian option is checked and en otherwise, and applies it only
 * if it differs from the stored language. Applying a new language shows a toast and restarts
 * MainActivity in a fresh task. Choosing the language already set only shows a bilingual notice
 * and keeps the screen open.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.renromex.obd2.MainActivity;
import com.renromex.obd2.R;
import com.renromex.obd2.activities.LanguageSelectorActivity;

/** Closes the language screen or applies the selected language, depending on {@code kind}. */
public final class LanguageClickListener implements View.OnClickListener {
    public LanguageClickListener(LanguageSelectorActivity languageSelectorActivity, int i) {
        this.kind = i;
        this.activity = languageSelectorActivity;
    }

    /**
     * 0 closes the screen; every other value takes the apply path.
     */
    public final int kind;
    public final LanguageSelectorActivity activity;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                activity.finish();
                return;
            default:
                LanguageSelectorActivity languageSelectorActivity2 = activity;
                // No checked button (-1), or any id other than the Persian radio, gives en.
                String str = languageSelectorActivity2.languageGroup.getCheckedRadioButtonId() == R.id.radioPersian ? "fa" : "en";
                // Comparing first avoids applying the language and restarting the app when nothing
                // changed.
                if (!com.bumptech.glide.LanguageAndDtcHelper.getLanguage(languageSelectorActivity2).equals(str)) {
                    com.bumptech.glide.LanguageAndDtcHelper.applyLanguage(languageSelectorActivity2, str);
                    Toast.makeText(
                                    languageSelectorActivity2,
                                    str.equals("fa")
                                            ? "\u0632\u0628\u0627\u0646 \u0628\u0647 \u0641\u0627\u0631\u0633\u06cc \u062a\u063a\u06cc\u06cc\u0631 \u06cc\u0627\u0641\u062a"
                                            : "Language changed to English",
                                    Toast.LENGTH_SHORT)
                            .show();
                    Intent intent = new Intent(languageSelectorActivity2, (Class<?>) MainActivity.class);
                    // Clearing the task drops this screen and the old MainActivity, so the app
                    // comes back from a new MainActivity created after the language was applied.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    languageSelectorActivity2.startActivity(intent);
                    languageSelectorActivity2.finish();
                    return;
                }
                Toast.makeText(
                                languageSelectorActivity2,
                                "Language is already set / \u0632\u0628\u0627\u0646 \u0627\u0632 \u0642\u0628\u0644 \u062a\u0646\u0638\u06cc\u0645 \u0634\u062f\u0647",
                                Toast.LENGTH_SHORT)
                        .show();
                return;
        }
    }
}
