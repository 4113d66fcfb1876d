/*
 * Handles the two buttons of the trip screen: action 0 opens the trip web page in an outside
 * viewer through ACTION_VIEW, and any other action closes the screen. Opening the page does not
 * finish the activity, so pressing back returns to it.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renromex.obd2.activities.TripActivity;

/**
 * Click listeners for TripActivity.
 */
public final class TripClickListener implements View.OnClickListener {

    public final int action;           // 0=website, other=back
    public final TripActivity activity;

    public TripClickListener(TripActivity activity, int action) {
        this.action   = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        TripActivity a = activity;
        switch (action) {
            case 0:
                a.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.autoscan-app.example/trip/")));
                break;
            default:
                a.finish();
                break;
        }
    }
}
