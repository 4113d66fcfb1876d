package app.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.renromex.obd2.LoginActivity;

/**
 * Registered by LoginCallback once the code was sent. When Play services has an SMS with a code,
 * it asks the user for consent; the shared message comes back in LoginActivity.onActivityResult.
 */
public final class SmsConsentReceiver extends BroadcastReceiver {
    public final int kind;
    public final LoginActivity activity;

    public SmsConsentReceiver(int kind, LoginActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || intent.getExtras() == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            // TIMEOUT: no message within five minutes; the code can still be typed.
            Log.d("SmsConsentReceiver", "SMS consent ended: " + status);
            return;
        }
        Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
        if (consentIntent == null) {
            return;
        }
        // Only Play services' own consent screen is started, and without any URI grant.
        ComponentName component = consentIntent.resolveActivity(activity.getPackageManager());
        if (component == null || !"com.google.android.gms".equals(component.getPackageName())
                || (consentIntent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)) != 0) {
            return;
        }
        try {
            activity.startActivityForResult(consentIntent, LoginActivity.SMS_CONSENT_REQUEST);
        } catch (ActivityNotFoundException e) {
            Log.w("SmsConsentReceiver", "No consent screen", e);
        }
    }
}
