/*
 * Routes five unrelated Android and OkHttp callbacks through one object, casting its stored target
 * to whatever each callback needs. Bottom-navigation taps pick a screen-specific branch by caseId
 * and go to the home screen, to vehicle setup or to a More menu. A Firebase token success saves
 * the token locally and registers it with the backend. A trip-list click opens the trip screen,
 * the OkHttp factory hands back the target as the event listener, and content committed from an
 * input method is wrapped and passed to the target view. Both caseId and target are fixed at
 * construction, so each instance needs a target of the type its registered callback casts to.
 */
package app.callbacks;

import com.renromex.obd2.R;
import app.diagnostics.AuthHelper;
import app.ui.dialog.MainMenuDialogFragment;

import obd.RetrofitClient;

import trips.TripListener;

import car.diag.db.Trip;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.renromex.obd2.LoginActivity;
import com.renromex.obd2.MainActivity;
import com.renromex.obd2.activities.AIDiagnosisInputActivity;
import com.renromex.obd2.activities.ActivationCodeActivity;
import com.renromex.obd2.activities.BluetoothScanActivity;
import com.renromex.obd2.activities.ComprehensiveDataActivity;
import com.renromex.obd2.activities.DiagnosticsActivity;
import com.renromex.obd2.activities.FAQActivity;
import com.renromex.obd2.activities.FullScanActivity;
import com.renromex.obd2.activities.LanguageSelectorActivity;
import com.renromex.obd2.activities.NotificationsActivity;
import com.renromex.obd2.activities.ShippingInfoActivity;
import com.renromex.obd2.activities.SubscriptionActivity;
import com.renromex.obd2.activities.SupportActivity;
import com.renromex.obd2.activities.TripActivity;
import com.renromex.obd2.activities.TripHistoryActivity;
import com.renromex.obd2.activities.VehicleProfileActivity;
import com.renromex.obd2.activities.VehicleSetupActivity;
import com.renromex.obd2.api.RenroMexAPI;
import com.renromex.obd2.api.requests.FCMTokenRequest;
import com.renromex.obd2.services.MyFirebaseMessagingService;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationBarView;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * Implements several unrelated callbacks; {@link #caseId} selects which
 * behaviour a call runs for the given {@link #target}.
 */
public final class CallbackDispatcher implements EventListener.Factory,
        NavigationBarView.OnItemSelectedListener,
        OnSuccessListener,
        TripListener {
    // the id of every call case,
    // this is in order to idenify the type of the call
    public final int caseId;
    /**
     * Each callback casts this to its own type: an EventListener for create, the hosting activity
     * for navigation, a Context for onSuccess, a TripHistoryActivity for onTripClick and a View
     * for commitContent. A mismatch only shows up as a ClassCastException when that callback runs.
     */
    public final Object target;

    /**
     * Both values are stored without any check, so the caller must pair each caseId with a target
     * of the matching type.
     */
    public CallbackDispatcher(int caseId, Object target) {
        this.caseId = caseId;
        this.target = target;
    }

    @Override
    public EventListener create(Call call) {
        // OkHttp asks the factory once per Call. The call argument is ignored and the same target
        // instance is returned every time, so that one listener receives the events of every call
        // made through the client.
        return (EventListener) this.target;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each case below follows the same rule. nav_home returns to MainActivity and closes this
        // screen, nav_add opens VehicleSetupActivity in add mode on top of it, and nav_more shows
        // the More menu dialog. Any other item id returns false, so the bar does not show that
        // item as selected. Only the exceptions are noted per case.
        Object target = this.target;
        switch (this.caseId) {
            case 16: {
                TripActivity activity = (TripActivity) target;
                int itemId = item.getItemId();
                if (itemId == R.id.nav_home) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    // Some cases use CLEAR_TOP alone, and those cases also send navigate_to=home.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId == R.id.nav_add) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    // This screen is not finished, so Back from setup returns here.
                    activity.startActivity(intent);
                } else {
                    if (itemId != R.id.nav_more) {
                        return false;
                    }

                    // The dialog is attached to this activity's fragment manager under the tag
                    // MoreMenu, so it belongs to this screen's fragment state.
                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 15: {
                SupportActivity activity = (SupportActivity) target;
                int itemId = item.getItemId();
                if (itemId == R.id.nav_home) {
                    // Same rule as case 16, written as a chained call: setFlags returns the intent
                    // itself, so startActivity receives the flagged intent.
                    activity.startActivity(new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    activity.finish();
                } else if (itemId == R.id.nav_add) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != R.id.nav_more) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 14: {
                SubscriptionActivity activity = (SubscriptionActivity) target;
                int itemId = item.getItemId();
                if (itemId == R.id.nav_home) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    // With CLEAR_TOP alone, an existing MainActivity using a standard launch mode
                    // is finished and recreated rather than reused, so it starts from this intent
                    // and its extra.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("navigate_to", "home");
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId == R.id.nav_add) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != R.id.nav_more) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 13: {
                ShippingInfoActivity activity = (ShippingInfoActivity) target;
                int itemId = item.getItemId();
                if (itemId == R.id.nav_home) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId == R.id.nav_add) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != R.id.nav_more) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 12: {
                NotificationsActivity activity = (NotificationsActivity) target;
                int itemId = item.getItemId();
                if (itemId == R.id.nav_home) {
                    activity.startActivity(new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    activity.finish();
                } else if (itemId == R.id.nav_add) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != R.id.nav_more) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 11: {
                LanguageSelectorActivity activity = (LanguageSelectorActivity) target;
                int itemId = item.getItemId();
                if (itemId == R.id.nav_home) {
                    activity.startActivity(new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    activity.finish();
                } else if (itemId == R.id.nav_add) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != R.id.nav_more) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 10: {
                FullScanActivity activity = (FullScanActivity) target;
                int itemId = item.getItemId();
                if (itemId == R.id.nav_home) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId == R.id.nav_add) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != R.id.nav_more) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 9: {
                FAQActivity activity = (FAQActivity) target;
                int itemId = item.getItemId();
                if (itemId == R.id.nav_home) {
                    activity.startActivity(new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    activity.finish();
                } else if (itemId == R.id.nav_add) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != R.id.nav_more) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 8: {
                DiagnosticsActivity activity = (DiagnosticsActivity) target;
                int itemId = item.getItemId();
                if (itemId == R.id.nav_home) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId == R.id.nav_add) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != R.id.nav_more) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 7: {
                ComprehensiveDataActivity activity = (ComprehensiveDataActivity) target;
                int itemId = item.getItemId();
                if (itemId == R.id.nav_home) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId == R.id.nav_add) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != R.id.nav_more) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 6: {
                BluetoothScanActivity activity = (BluetoothScanActivity) target;
                int itemId = item.getItemId();
                if (itemId == R.id.nav_home) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("navigate_to", "home");
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId == R.id.nav_add) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != R.id.nav_more) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 5: {
                ActivationCodeActivity activity = (ActivationCodeActivity) target;
                int itemId = item.getItemId();
                if (itemId == R.id.nav_home) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId == R.id.nav_add) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != R.id.nav_more) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            case 3: {
                AIDiagnosisInputActivity activity = (AIDiagnosisInputActivity) target;
                int itemId = item.getItemId();
                if (itemId == R.id.nav_home) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId == R.id.nav_add) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != R.id.nav_more) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
            default: {
                // Any caseId without its own label reaches this branch, so the target must then be
                // a VehicleSetupActivity. Where default sits among the labels does not change
                // which values match it, and its break keeps it from running into case 2.
                VehicleSetupActivity activity = (VehicleSetupActivity) target;
                int itemId = item.getItemId();
                if (itemId == R.id.nav_home) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("navigate_to", "home");
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId != R.id.nav_add) {
                    if (itemId != R.id.nav_more) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                // the "add" item does nothing here: this screen already is the setup screen
                break;
            }
            case 2: {
                LoginActivity activity = (LoginActivity) target;
                int itemId = item.getItemId();
                if (itemId == R.id.nav_home) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId == R.id.nav_add) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                } else {
                    if (itemId != R.id.nav_more) {
                        return false;
                    }

                    // On the login screen the More item opens no dialog. It passes
                    // navigate_to=more to MainActivity and closes the login screen, so no menu is
                    // shown over login.
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("navigate_to", "more");
                    activity.startActivity(intent);
                    activity.finish();
                }
                break;
            }
            case 18: {
                VehicleProfileActivity activity = (VehicleProfileActivity) target;
                int itemId = item.getItemId();
                if (itemId == R.id.nav_home) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("navigate_to", "home");
                    activity.startActivity(intent);
                    activity.finish();
                } else if (itemId == R.id.nav_add) {
                    Intent intent = new Intent(activity, VehicleSetupActivity.class);
                    intent.putExtra("mode", "add");
                    activity.startActivity(intent);
                    // Only this case also finishes the current screen when setup opens, so Back
                    // from setup skips the profile screen.
                    activity.finish();
                } else {
                    if (itemId != R.id.nav_more) {
                        return false;
                    }

                    new MainMenuDialogFragment().show(activity.getSupportFragmentManager(), "MoreMenu");
                }
                break;
            }
        }

        // Reached after any matched item in any case; the only false results are the unmatched
        // item ids returned earlier.
        return true;
    }

    @Override
    public void onSuccess(Object result) {
        // The success result is cast to the token string. A null or empty value does nothing at
        // all: it is neither stored nor sent.
        String token = (String) result;
        if (token != null && !token.isEmpty()) {
            Context context = (Context) this.target;
            // apply() writes the token to the private fcm_prefs file in the background, so it is
            // kept even when the API below is unavailable or the request fails.
            context.getSharedPreferences("fcm_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putString("fcm_token", token)
                    .apply();

            if (RetrofitClient.appContext == null) {
                // The client's static context is set only while still unset, and with the
                // application context rather than this one, since a static reference outlives any
                // single activity.
                RetrofitClient.appContext = context.getApplicationContext();
            }

            // When createApi returns null, the token stays stored locally but nothing is
            // registered, and no retry is scheduled here.
            RenroMexAPI api = RetrofitClient.createApi();
            if (api != null) {
                String deviceId = AuthHelper.getDeviceId(context);
                // Two identifiers go with the request: the device id from AuthHelper as the call
                // argument, and the platform ANDROID_ID inside the request body next to the token.
                String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                // enqueue returns at once and runs the request asynchronously. Its outcome goes
                // only to TokenRegisterCallback, so onSuccess never learns whether registration
                // worked.
                api.registerFCMToken(deviceId, new FCMTokenRequest(token, androidId))
                        .enqueue(new TokenRegisterCallback());
            }
        }
    }

    /**
     * Case 17: a tapped row of TripHistoryActivity opens the trip screen on its history page, with
     * that trip's analysis and report opened.
     */
    @Override
    public void onTripClick(Trip trip) {
        TripHistoryActivity activity = (TripHistoryActivity) this.target;
        Intent intent = new Intent(activity, TripActivity.class);
        // selected_tab 1 and the row's id are the only inputs TripActivity gets from here. The
        // history screen is not finished, so Back returns to the list.
        intent.putExtra("selected_tab", 1);
        intent.putExtra("trip_id", trip.id);
        activity.startActivity(intent);
    }

    /**
     * Returns true only when the target view consumed the whole payload. A failed permission request
     * returns false before anything is committed.
     */
    public boolean commitContent(InputContentInfoCompat holder, int flags, Bundle extras) {
        // Example: on SDK 30 with flags 1 and null extras, read permission is requested, a fresh
        // Bundle holding the InputContentInfo is built and the payload goes to the view. On SDK
        // 24, or with flags 0, the permission step is skipped and extras pass through unchanged,
        // possibly still null.
        int sdkInt = Build.VERSION.SDK_INT;
        boolean committed = false;
        // Only the lowest bit of flags is tested. unwrap() yields the platform InputContentInfo, a
        // class present from API 25, so the whole block is limited to those versions.
        if (sdkInt >= 25 && (flags & 1) != 0) {
            try {
                // The permission must be held before the view reads the content URI. If the
                // request throws, the content is dropped and false is returned without calling the
                // view.
                holder.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return committed;
            }

            InputContentInfo info = (InputContentInfo) holder.unwrap();
            if (extras == null) {
                extras = new Bundle();
            } else {
                // The copy keeps the caller's Bundle free of the added key; a null Bundle is
                // replaced by an empty one instead.
                extras = new Bundle(extras);
            }

            // The platform content info travels in the extras under this key so a receiver of the
            // payload can get back to it.
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
        }

        // The clip holds a single item, the content URI, labelled with the holder's description.
        // The link URI travels separately on the payload, and the source marks it as coming from
        // an input method.
        ClipData clip = new ClipData(holder.getDescription(), new ClipData.Item(holder.getContentUri()));
        ContentInfoCompat payload = new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD)
                .setLinkUri(holder.getLinkUri())
                .setExtras(extras)
                .build();
        // performReceiveContent returns whatever part of the payload the view's receivers did not
        // consume. Null means everything was taken, the only case that yields true; any leftover,
        // even a partial one, leaves the result false.
        if (ViewCompat.performReceiveContent((View) this.target, payload) == null) {
            committed = true;
        }

        return committed;
    }
}
