/*
 * Dispatches taps on the support screen's buttons by action code: back, a WhatsApp chat, the
 * in-app support chat, and three outside pages opened through the activity's openUrl. The in-app
 * chat is gated on AuthHelper.isLoggedIn, and a signed-out user gets a toast and the login screen
 * instead.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.renromex.obd2.LoginActivity;
import com.renromex.obd2.activities.SupportActivity;
import com.renromex.obd2.activities.SupportChatActivity;

import app.diagnostics.AuthHelper;

/**
 * Click listeners for SupportActivity.
 */
public final class SupportClickListener implements View.OnClickListener {

    public final int action;           // 0=back,1=whatsapp,2=online,3=aparat,4=instagram,other=website
    public final SupportActivity activity;

    public SupportClickListener(SupportActivity activity, int action) {
        this.action   = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SupportActivity a = activity;
        switch (action) {
            // back
            case 0: a.finish(); break;

            // whatsapp
            case 1:
                try {
                    // Direct WhatsApp message intent
                    Intent waIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://wa.me/15550100100"));
                    // Pinning the package sends the link straight to the WhatsApp app; if that app
                    // is missing, startActivity throws ActivityNotFoundException and the catch
                    // opens the same link through openUrl.
                    waIntent.setPackage("com.whatsapp");
                    a.startActivity(waIntent);
                } catch (Exception e) {
                    a.openUrl("https://wa.me/15550100100");
                }
                break;

            // online support chat
            case 2:
                if (AuthHelper.isLoggedIn(a)) {
                    a.startActivity(new Intent(a, SupportChatActivity.class));
                } else {
                    Toast.makeText(a, "برای استفاده از پشتیبانی آنلاین ابتدا وارد شوید", Toast.LENGTH_SHORT).show();
                    a.startActivity(new Intent(a, LoginActivity.class));
                }
                break;

            // aparat
            case 3: a.openUrl("https://www.aparat.com/autoscanapp"); break;

            // instagram
            case 4: a.openUrl("https://instagram.com/autoscanapp"); break;

            // website
            default: a.openUrl("https://www.autoscan.example"); break;
        }
    }
}
