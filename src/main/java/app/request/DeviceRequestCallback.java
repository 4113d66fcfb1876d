/*
 * Handles the Retrofit reply to a shipping-info submission and reports the result on the activity
 * in the activity field. The caller must set the six entered strings and activity before
 * enqueueing, because both callbacks read them. If the reply succeeds at both the HTTP level and
 * the body level, the values are stored, the request is marked pending, a session flag is set and
 * the activity redraws its saved shipping view. Every other outcome shows a long toast.
 */
package app.request;

import android.content.Context;
import android.widget.Toast;

import app.diagnostics.AuthHelper;
import com.renromex.obd2.activities.ShippingInfoActivity;
import com.renromex.obd2.api.responses.DeviceRequestResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result of the shipping-info submission. The caller fills in the entered values and the activity
 * before enqueueing.
 */
public final class DeviceRequestCallback implements Callback {
    public String name;

    public String phone;

    public String province;

    public String city;

    public String postalCode;

    public String address;

    public ShippingInfoActivity activity;

    @Override
    public void onFailure(Call call, Throwable th) {
        // Loading is cleared before any message so the screen never stays busy.
        ShippingInfoActivity shippingInfoActivity = activity;
        shippingInfoActivity.setLoading(false);
        Toast.makeText(shippingInfoActivity, "خطای شبکه: " + th.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(Call call, Response response) {
        ShippingInfoActivity shippingInfoActivity = activity;
        shippingInfoActivity.setLoading(false);
        // Both checks are needed, because a 2xx status with an empty body would otherwise call
        // isSuccessful() on null.
        if (response.isSuccessful() && response.body() != null) {
            if (((DeviceRequestResponse) response.body()).isSuccessful()) {
                AuthHelper.saveShippingInfo(shippingInfoActivity, name, phone, province, city, postalCode, address);
                AuthHelper.saveRequestStatus(shippingInfoActivity, "PENDING", "", "");
                // The flag is written with apply(), so the disk write happens asynchronously after
                // the in-memory preferences are updated.
                shippingInfoActivity.getSharedPreferences("RenroMexSession", Context.MODE_PRIVATE).edit().putBoolean("device_request_submitted", true).apply();
                shippingInfoActivity.populateSavedShipping();
                return;
            }
            // HTTP succeeded but the body reported failure, so the server's message field is shown
            // as it is.
            Toast.makeText(shippingInfoActivity, ((DeviceRequestResponse) response.body()).message, Toast.LENGTH_LONG).show();
            return;
        }
        String message;
        // Any failure while reading or parsing the error body falls back to the fixed message
        // instead of leaving the callback. For example, {"message":"x"} shows x, while {} or plain
        // text shows the fixed text.
        try {
            if (response.errorBody() != null) {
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
