/*
 * Turns dashboard taps into navigation. Each instance pairs an action code with the
 * DashboardFragment, and onClick switches on that code to start an activity, swap in
 * LiveDataFragment, or show a confirmation dialog. Two codes depend on state: code 1 checks
 * AuthHelper.isLoggedIn to choose between the subscription and login screens, and code 2 reads the
 * fragment's bannerLinkUrl to open an in-app screen or a view intent.
 */
package app.account;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renromex.obd2.LoginActivity;
import com.renromex.obd2.R;
import com.renromex.obd2.activities.AIDiagnosisInputActivity;
import com.renromex.obd2.activities.BluetoothScanActivity;
import com.renromex.obd2.activities.ComprehensiveDataActivity;
import com.renromex.obd2.activities.DiagnosticsActivity;
import com.renromex.obd2.activities.FAQActivity;
import com.renromex.obd2.activities.SubscriptionActivity;
import com.renromex.obd2.activities.SupportActivity;
import com.renromex.obd2.activities.TripActivity;
import com.renromex.obd2.activities.TripHistoryActivity;

import app.diagnostics.AuthHelper;
import app.listeners.ActionClickListener;
import androidx.appcompat.app.AlertDialog;

public final class HomeClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; codes 0 through 9 and 11 have their own branches, and every
     * other value opens SupportActivity.
     */
    public final int action;
    /**
     * Supplies the context, activity, and fragment manager used to start screens and transactions.
     */
    public final DashboardFragment fragment;

    public HomeClickListener(DashboardFragment dashboardFragment, int i) {
        this.action = i;
        this.fragment = dashboardFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent;
        DashboardFragment dashboardFragment = this.fragment;
        switch (this.action) {
            case 0:
                Intent intent2 = new Intent(dashboardFragment.getContext(), BluetoothScanActivity.class);
                // Started through the hosting activity with request code 1001, so the result is
                // delivered to the activity's onActivityResult, not the fragment's.
                dashboardFragment.requireActivity().startActivityForResult(intent2, 1001);
                return;
            case 1:
                if (AuthHelper.isLoggedIn(dashboardFragment.getContext())) {
                    dashboardFragment.startActivity(new Intent(dashboardFragment.getContext(), SubscriptionActivity.class));
                    return;
                }
                Intent intent3 = new Intent(dashboardFragment.getContext(), LoginActivity.class);
                // When logged out, the login launch is tagged with destination set to
                // subscription.
                intent3.putExtra("destination", "subscription");
                dashboardFragment.startActivity(intent3);
                return;
            case 2:
                // An empty banner URL makes the tap do nothing.
                if (!dashboardFragment.bannerLinkUrl.isEmpty()) {
                    if (dashboardFragment.bannerLinkUrl.startsWith("renromex://")) {
                        if (dashboardFragment.getActivity() != null) {
                            String str = dashboardFragment.bannerLinkUrl;
                            switch (str) {
                                case "renromex://ai_diagnosis":
                                    intent = new Intent(dashboardFragment.getActivity(), AIDiagnosisInputActivity.class);
                                    dashboardFragment.startActivity(intent);
                                    return;
                                case "renromex://diagnostics":
                                    intent = new Intent(dashboardFragment.getActivity(), DiagnosticsActivity.class);
                                    dashboardFragment.startActivity(intent);
                                    return;
                                case "renromex://trip":
                                    intent = new Intent(dashboardFragment.getActivity(), TripActivity.class);
                                    dashboardFragment.startActivity(intent);
                                    return;
                                case "renromex://faq":
                                    intent = new Intent(dashboardFragment.getActivity(), FAQActivity.class);
                                    dashboardFragment.startActivity(intent);
                                    return;
                                case "renromex://support":
                                    intent = new Intent(dashboardFragment.getActivity(), SupportActivity.class);
                                    dashboardFragment.startActivity(intent);
                                    return;
                                case "renromex://subscription":
                                    intent = new Intent(dashboardFragment.getActivity(), SubscriptionActivity.class);
                                    dashboardFragment.startActivity(intent);
                                    return;
                                case "renromex://login":
                                    intent = new Intent(dashboardFragment.getActivity(), LoginActivity.class);
                                    dashboardFragment.startActivity(intent);
                                    return;
                                default:
                                    return;
                            }
                        }
                        return;
                    }
                    // Any other URL, such as an https link, goes to an ACTION_VIEW intent. Any
                    // exception is swallowed, including ActivityNotFoundException when no app can
                    // handle the URI, so the tap just does nothing.
                    try {
                        dashboardFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(dashboardFragment.bannerLinkUrl)));
                        return;
                    } catch (Exception unused) {
                        return;
                    }
                }
                return;
            case 3:
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(dashboardFragment.requireContext());
                dialogBuilder.setTitle("قطع اتصال");
                dialogBuilder.setMessage("آیا می‌خواهید اتصال با دستگاه OBD قطع شود؟");
                // The positive button delegates to ActionClickListener with code 2 and this
                // fragment. The null negative listener still dismisses the dialog.
                dialogBuilder.setPositiveButton("بله", new ActionClickListener(2, dashboardFragment));
                dialogBuilder.setNegativeButton("خیر", null);
                dialogBuilder.show();
                return;
            case 4:
                FragmentManager supportFragmentManager = dashboardFragment.requireActivity().getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                // Replaces whatever is in fragment_container; adding the transaction to the back
                // stack lets Back undo the replacement.
                transaction.replace(R.id.fragment_container, new LiveDataFragment());
                transaction.addToBackStack(null);
                transaction.commit();
                return;
            case 5:
                try {
                    Log.d("HomeFragment", "openErrorCodes: Starting DiagnosticsActivity");
                    // The context is checked before the intent is built. Any exception thrown
                    // while launching is logged, and its message is shown in a long toast when a
                    // context is available.
                    if (dashboardFragment.getContext() == null) {
                        Log.e("HomeFragment", "Context is null, cannot start activity");
                        Toast.makeText(dashboardFragment.requireContext(), "خطا: Context نامعتبر است", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent4 = new Intent(dashboardFragment.getContext(), DiagnosticsActivity.class);
                    // The new-task flag is added to this launch only; the other branches start
                    // activities without flags.
                    intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    dashboardFragment.startActivity(intent4);
                    Log.d("HomeFragment", "openErrorCodes: DiagnosticsActivity started successfully");
                    return;
                } catch (Exception e) {
                    Log.e("HomeFragment", "Error opening error codes activity", e);
                    if (dashboardFragment.getContext() != null) {
                        Toast.makeText(dashboardFragment.getContext(), "خطا در باز کردن صفحه کدهای خطا: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    return;
                }
            case 6:
                dashboardFragment.startActivity(new Intent(dashboardFragment.getContext(), TripActivity.class));
                return;
            case 7:
                dashboardFragment.startActivity(new Intent(dashboardFragment.getContext(), AIDiagnosisInputActivity.class));
                return;
            case 8:
                dashboardFragment.startActivity(new Intent(dashboardFragment.getContext(), ComprehensiveDataActivity.class));
                return;
            case 9:
                dashboardFragment.startActivity(new Intent(dashboardFragment.getContext(), FAQActivity.class));
                return;
            // The health score comes from the recorded trips: a tap lists them.
            case 11:
                dashboardFragment.startActivity(new Intent(dashboardFragment.getContext(), TripHistoryActivity.class));
                return;
            // Reached for code 10 and any unlisted value, including negatives.
            default:
                dashboardFragment.startActivity(new Intent(dashboardFragment.getContext(), SupportActivity.class));
                return;
        }
    }
}
