package app.request;

import android.content.Context;
import android.widget.Toast;

import app.diagnostics.AuthHelper;
import app.diagnostics.SchedulerProvider;
import com.renromex.obd2.activities.ShippingInfoActivity;
import com.renromex.obd2.api.responses.DeviceRequestResponse;

import java.util.concurrent.Executor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import backend.BackendRegistry;
import clock.Clock;
import factory.Factory;
import persistence.EventStore;
import persistence.MetricsStore;
import provider.Provider;
import scheduling.Uploader;
import scheduling.WorkScheduler;
import sync.SynchronizationGuard;

/**
 * Each instance is used either as the factory or as the request callback. get() casts the fields
 * to providers, while the callbacks cast them to strings and the activity, so mixing the two uses
 * throws ClassCastException.
 */
public final class DeviceRequestCallback implements Callback, Factory {
    public Object contextHolder;

    public Object sessionProvider;

    public Object requestProvider;

    public Object deviceProvider;

    public Object executorProvider;

    public Object apiProvider;

    public Object activityProvider;

    @Override
    public Object get() {
        BackendRegistry backendRegistry;
        EventStore eventStore;
        Context context = (Context) ((com.google.android.material.datepicker.h_2) contextHolder).b;
        backendRegistry = (BackendRegistry) ((Provider) sessionProvider).get();
        eventStore = (EventStore) ((Provider) requestProvider).get();
        WorkScheduler workScheduler = (WorkScheduler) ((SchedulerProvider) deviceProvider).get();
        Executor executor = (Executor) ((Provider) executorProvider).get();
        return new Uploader(context, backendRegistry, eventStore, workScheduler, executor, (SynchronizationGuard) ((Provider) apiProvider).get(), new Clock(2), new Clock(1), (MetricsStore) ((Provider) activityProvider).get());
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        // In the callbacks, activityProvider must hold the ShippingInfoActivity. Loading is
        // cleared before any message so the screen never stays busy.
        ShippingInfoActivity shippingInfoActivity = (ShippingInfoActivity) activityProvider;
        shippingInfoActivity.setLoading(false);
        Toast.makeText(shippingInfoActivity, "خطای شبکه: " + th.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(Call call, Response response) {
        ShippingInfoActivity shippingInfoActivity = (ShippingInfoActivity) activityProvider;
        shippingInfoActivity.setLoading(false);
        // A successful status with a null body falls through to the error-body path and shows the
        // generic message.
        if (response.isSuccessful() && response.body() != null) {
            // HTTP success alone is not enough: the body's own flag decides acceptance, otherwise
            // its message is shown.
            if (((DeviceRequestResponse) response.body()).isSuccessful()) {
                AuthHelper.saveShippingInfo(shippingInfoActivity, (String) contextHolder, (String) sessionProvider, (String) requestProvider, (String) deviceProvider, (String) executorProvider, (String) apiProvider);
                AuthHelper.saveRequestStatus(shippingInfoActivity, "PENDING", "", "");
                shippingInfoActivity.getSharedPreferences("RenroMexSession", 0).edit().putBoolean("device_request_submitted", true).apply();
                // Runs after the saves so it reads the freshly stored values.
                shippingInfoActivity.populateSavedShipping();
                return;
            }
            Toast.makeText(shippingInfoActivity, ((DeviceRequestResponse) response.body()).message, Toast.LENGTH_LONG).show();
            return;
        }
        String message;
        // A missing error body, a missing "message" key or any parse failure all fall back to the
        // same generic text.
        try {
            if (response.errorBody() != null) {
                // string() consumes the error body, so it is read only once here.
                JSONObject errorJson = new JSONObject(response.errorBody().string());
                if (errorJson.has("message")) {
                    message = errorJson.getString("message");
                } else {
                    message = "خطا در ارسال اطلاعات";
                }
            } else {
                message = "خطا در ارسال اطلاعات";
            }
        } catch (Exception e) {
            message = "خطا در ارسال اطلاعات";
        }
        Toast.makeText(shippingInfoActivity, message, Toast.LENGTH_LONG).show();
    }
}
