/*
 * Makes a span of text act as a link that starts the given activity class from the diagnosis input
 * screen, drawn underlined in blue.
 */
package app.listeners;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.renromex.obd2.activities.AIDiagnosisInputActivity;

public final class ActivityLinkSpan extends ClickableSpan {
    public final AIDiagnosisInputActivity activity;
    public final Class targetActivity;

    public ActivityLinkSpan(AIDiagnosisInputActivity activity, Class targetActivity) {
        this.activity = activity;
        this.targetActivity = targetActivity;
    }

    @Override
    public final void onClick(View view) {
        android.content.Intent intent = new android.content.Intent(activity, targetActivity);
        activity.startActivity(intent);
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        // The super call applies the span's default link styling first, and the color and
        // underline set after it override that; the color is ARGB with alpha 0xFF, so it is fully
        // opaque.
        super.updateDrawState(textPaint);
        textPaint.setColor(0xFF2196F3); // Material Blue
        textPaint.setUnderlineText(true);
    }
}
