/*
 * Drives the account dashboard. onCreateView inflates the layout, onViewCreated looks up and wires
 * every control, and each resume redraws the login, subscription and device-request sections from
 * AuthHelper and the session preferences. Every click goes to a MenuClickListener built from this
 * fragment and an action number. Two network calls start here: notifications on resume and
 * device-request status during a refresh, each answered by an ApiResponseCallback holding this
 * fragment and a kind number. The view fields stay null until onViewCreated runs, so
 * refreshSubscriptionState depends on the fragment lifecycle calling onResume after that.
 */
package app.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renromex.obd2.R;
import com.renromex.obd2.api.RenroMexAPI;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import app.diagnostics.AuthHelper;
import obd.RetrofitClient;

/**
 * Dashboard showing login, subscription and device-request state, all read from the
 * "RenroMexSession" preferences. State is refreshed on every resume, so changes made on other
 * screens show up on return.
 */
public class DashboardFragment2 extends Fragment {

    /**
     * Public view references filled in onViewCreated. They are null before it runs, and
     * refreshSubscriptionState writes to them without checks.
     */
    public TextView phoneView, nameView, planTypeView, expiryView, activateHintView;
    public MaterialCardView deviceRequestCard;
    public LinearLayout deviceRequestFormLayout, deviceRequestStatusLayout, userInfoLayout;
    public TextView statusTitleView, statusValueView, statusDetailView;
    public MaterialButton loginButton, renewButton, activateButton;
    public LinearLayout profileLayout, diagnosticsLayout, settingsLayout, logoutLayout, historyLayout, supportLayout, garageLayout;
    public TextView versionView;
    public TextView adminNotesView;
    /**
     * Shown only when the app is built as debuggable; hidden otherwise.
     */
    public MaterialCardView debugCard;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MaterialCardView welcomeCard = view.findViewById(R.id.welcomeCard);

        phoneView = view.findViewById(R.id.phoneView);
        nameView = view.findViewById(R.id.nameView);
        userInfoLayout = view.findViewById(R.id.userInfoLayout);
        planTypeView = view.findViewById(R.id.planTypeView);
        expiryView = view.findViewById(R.id.expiryView);
        activateHintView = view.findViewById(R.id.activateHintView);
        activateButton = view.findViewById(R.id.activateButton);
        loginButton = view.findViewById(R.id.loginButton);
        renewButton = view.findViewById(R.id.renewButton);
        deviceRequestCard = view.findViewById(R.id.deviceRequestCard);
        deviceRequestFormLayout = view.findViewById(R.id.deviceRequestFormLayout);
        deviceRequestStatusLayout = view.findViewById(R.id.deviceRequestStatusLayout);
        statusTitleView = view.findViewById(R.id.statusTitleView);
        statusValueView = view.findViewById(R.id.statusValueView);
        statusDetailView = view.findViewById(R.id.statusDetailView);
        diagnosticsLayout = view.findViewById(R.id.diagnosticsLayout);
        debugCard = view.findViewById(R.id.debugCard);
        garageLayout = view.findViewById(R.id.garageLayout);
        historyLayout = view.findViewById(R.id.historyLayout);
        supportLayout = view.findViewById(R.id.supportLayout);
        settingsLayout = view.findViewById(R.id.settingsLayout);
        versionView = view.findViewById(R.id.versionView);
        logoutLayout = view.findViewById(R.id.logoutLayout);
        profileLayout = view.findViewById(R.id.profileLayout);
        adminNotesView = view.findViewById(R.id.adminNotesView);

        // applicationInfo.flags carries FLAG_DEBUGGABLE only for debuggable builds, so a release
        // build hides the debug card.
        boolean isDebuggable = (requireContext().getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        debugCard.setVisibility(isDebuggable ? View.VISIBLE : View.GONE);

        // Each control's click is handled by the shared listener, selected by action index
        loginButton.setOnClickListener(new MenuClickListener(this, 0));
        // The number picks the action inside MenuClickListener and does not follow layout
        // order. Changing a number changes what that control does.
        renewButton.setOnClickListener(new MenuClickListener(this, 6));
        activateButton.setOnClickListener(new MenuClickListener(this, 11));

        deviceRequestFormLayout.setOnClickListener(new MenuClickListener(this, 7));
        deviceRequestStatusLayout.setOnClickListener(new MenuClickListener(this, 8));

        diagnosticsLayout.setOnClickListener(new MenuClickListener(this, 10));
        garageLayout.setOnClickListener(new MenuClickListener(this, 9));
        historyLayout.setOnClickListener(new MenuClickListener(this, 2));
        supportLayout.setOnClickListener(new MenuClickListener(this, 3));
        settingsLayout.setOnClickListener(new MenuClickListener(this, 1));
        logoutLayout.setOnClickListener(new MenuClickListener(this, 5));
        profileLayout.setOnClickListener(new MenuClickListener(this, 4));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The redraw runs before the notifications request is queued, so the screen shows stored
        // state even when the request is slow or fails.
        refreshSubscriptionState();
        if (AuthHelper.isLoggedIn(requireContext())) {
            String deviceId = AuthHelper.getDeviceId(requireContext());
            // isEmpty is called with no null check, so getDeviceId must return an empty string
            // rather than null when no id is stored. An empty id skips the request.
            if (!deviceId.isEmpty()) {
                RetrofitClient.getRetrofit().create(RenroMexAPI.class)
                    .getNotifications(deviceId)
                    .enqueue(new ApiResponseCallback(this, 0));
            }
        }
    }

    /**
     * Reads everything synchronously from AuthHelper and the session preferences and sets text and
     * visibility. Calling it again after those values change redraws the dashboard.
     */
    public final void refreshSubscriptionState() {
        boolean loggedIn = AuthHelper.isLoggedIn(requireContext());
        
        // Logged out: only the login button remains among the actions. User info and the
        // device-request card are hidden.
        if (!loggedIn) {
            phoneView.setText("وارد نشده‌اید");
            nameView.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            activateButton.setVisibility(View.GONE);
            renewButton.setVisibility(View.GONE);
            deviceRequestCard.setVisibility(View.GONE);
        } else {
            String phone = requireContext().getSharedPreferences("RenroMexSession", android.content.Context.MODE_PRIVATE).getString("phone", "");
            // A missing or empty stored phone falls back to a fixed label instead of showing a
            // blank line.
            phoneView.setText(phone.isEmpty() ? "کاربر" : phone);
            
            String userName = requireContext().getSharedPreferences("RenroMexSession", android.content.Context.MODE_PRIVATE).getString("name", "");
            if (userName != null && !userName.isEmpty()) {
                nameView.setText(userName);
                nameView.setVisibility(View.VISIBLE);
            } else {
                nameView.setVisibility(View.GONE);
            }
            userInfoLayout.setVisibility(View.VISIBLE);
            
            // Three outcomes: an active subscription shows the tier label and credits, an inactive
            // one shows a prompt, and no subscription shows the no-subscription text with an empty
            // expiry line.
            if (AuthHelper.hasSubscription(requireContext())) {
                boolean hasActive = AuthHelper.hasActiveSubscription(requireContext());
                if (hasActive) {
                    String type = requireContext().getSharedPreferences("RenroMexSession", android.content.Context.MODE_PRIVATE).getString("subscription_plan_type", "");
                    planTypeView.setText(formatTier(type));
                    
                    int totalCredits = AuthHelper.getRemainingCredits(requireContext());
                    // Credits are shown as one combined number. For example, 5 remaining credits
                    // gives the prefix, then 5, then the suffix.
                    expiryView.setText("اعتبار: " + totalCredits + " (AI + سفر)");
                    activateHintView.setVisibility(View.GONE);
                } else {
                    planTypeView.setText("بدون اشتراک");
                    expiryView.setText("برای فعال‌سازی اشتراک بزنید");
                    activateHintView.setVisibility(View.GONE);
                }
            } else {
                // activateHintView is not changed in this branch, so it keeps whatever visibility
                // it already had.
                planTypeView.setText("بدون اشتراک");
                expiryView.setText("");
            }
            
            String tier = requireContext().getSharedPreferences("RenroMexSession", android.content.Context.MODE_PRIVATE).getString("subscription_plan_type", "");
            boolean hActive = AuthHelper.hasActiveSubscription(requireContext());
            // A missing payment_method reads as "UNKNOWN", which is not "ACTIVATION_CODE" and so
            // does not block the card.
            String payMethod = requireContext().getSharedPreferences("RenroMexSession", android.content.Context.MODE_PRIVATE).getString("payment_method", "UNKNOWN");
            boolean isActivationCode = "ACTIVATION_CODE".equals(payMethod);
            boolean isGold = "GOLD".equals(tier);
            
            // The card needs all three conditions. Example: tier "GOLD", active, payment "CARD"
            // shows the card. Tier "QUARTERLY" hides it, even though formatTier gives it the same
            // label as GOLD.
            if (isGold && hActive && !isActivationCode) {
                deviceRequestCard.setVisibility(View.VISIBLE);
                boolean hasSubmitted = requireContext().getSharedPreferences("RenroMexSession", android.content.Context.MODE_PRIVATE)
                                                       .getBoolean("device_request_submitted", false);
                // Only the submitted case switches the layouts, from the form to the status view.
                // When nothing has been submitted, both layouts keep their current visibility.
                if (hasSubmitted && isAdded()) {
                    deviceRequestFormLayout.setVisibility(View.GONE);
                    deviceRequestStatusLayout.setVisibility(View.VISIBLE);
                }
                
                // Check status on API
                String deviceId = AuthHelper.getDeviceId(requireContext());
                // The status request runs asynchronously. ApiResponseCallback kind 1 handles its
                // reply after this method has returned.
                if (!deviceId.isEmpty()) {
                    // Queued on every refresh while the card is visible, so each resume sends a
                    // new status request.
                    RetrofitClient.getRetrofit().create(RenroMexAPI.class)
                            .getDeviceRequestStatus(deviceId)
                            .enqueue(new ApiResponseCallback(this, 1));
                }
            } else {
                deviceRequestCard.setVisibility(View.GONE);
            }
            
            // Logged in: activate and renew are shown whatever the subscription state, and login
            // is hidden.
            loginButton.setVisibility(View.GONE);
            activateButton.setVisibility(View.VISIBLE);
            renewButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a stored plan code to a display label. Duration codes share labels with tiers: WEEKLY
     * matches BRONZE, MONTHLY matches SILVER and QUARTERLY matches GOLD. Null or any unknown code,
     * including the "" default, gives the generic active label.
     */
    private String formatTier(String tier) {
        if (tier == null) return "فعال";
        switch (tier) {
            case "BRONZE": return "برنزی";
            case "SILVER": return "نقره‌ای";
            case "GOLD": return "طلایی";
            case "FREE_TRIAL": return "رایگان";
            case "WEEKLY": return "برنزی";
            case "MONTHLY": return "نقره‌ای";
            case "QUARTERLY": return "طلایی";
            default: return "فعال";
        }
    }
}
