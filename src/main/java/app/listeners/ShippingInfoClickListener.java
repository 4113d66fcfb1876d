/*
 * Click handler of the shipping form whose mode picks either submitting the form or opening a
 * parcel tracking site. Submission trims six inputs, checks them in a fixed order and stops at the
 * first one that fails, putting an error and focus on that field. When all pass, it shows loading
 * and sends the values to the server with a DeviceRequestCallback that carries the same values.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renromex.obd2.activities.ShippingInfoActivity;
import com.renromex.obd2.api.requests.ShippingInfoRequest;

import app.request.DeviceRequestCallback;
import app.diagnostics.AuthHelper;

import retrofit2.Call;

public final class ShippingInfoClickListener implements View.OnClickListener {

    // 0: submit shipping info, otherwise: open parcel tracking
    public final int mode;
    public final ShippingInfoActivity activity;

    public ShippingInfoClickListener(ShippingInfoActivity shippingInfoActivity, int i) {
        this.mode = i;
        this.activity = shippingInfoActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ShippingInfoActivity shippingInfoActivity = this.activity;
                // Values are trimmed first, so input made only of spaces counts as empty.
                String name = ShippingInfoActivity.getTrimmedText(shippingInfoActivity.nameInput);
                String phone = ShippingInfoActivity.getTrimmedText(shippingInfoActivity.phoneInput);
                String postal = ShippingInfoActivity.getTrimmedText(shippingInfoActivity.postalCodeInput);
                String province = ShippingInfoActivity.getTrimmedText(shippingInfoActivity.provinceInput);
                String city = ShippingInfoActivity.getTrimmedText(shippingInfoActivity.cityInput);
                String address = ShippingInfoActivity.getTrimmedText(shippingInfoActivity.addressInput);
                if (name.isEmpty()) {
                    shippingInfoActivity.nameInput.setError("نام و نام خانوادگی را وارد کنید");
                    shippingInfoActivity.nameInput.requestFocus();
                    return;
                } else if (phone.isEmpty() || !phone.matches("^09\\d{9}$")) {
                    shippingInfoActivity.phoneInput.setError("شماره موبایل نامعتبر است");
                    shippingInfoActivity.phoneInput.requestFocus();
                    return;
                } else if (postal.isEmpty()) {
                    shippingInfoActivity.postalCodeInput.setError("استان را وارد کنید");
                    shippingInfoActivity.postalCodeInput.requestFocus();
                    return;
                } else if (province.isEmpty()) {
                    shippingInfoActivity.provinceInput.setError("شهر را وارد کنید");
                    shippingInfoActivity.provinceInput.requestFocus();
                    return;
                } else if (city.length() != 10) {
                    shippingInfoActivity.cityInput.setError("کد پستی 10 رقمی را وارد کنید");
                    shippingInfoActivity.cityInput.requestFocus();
                    return;
                } else if (address.length() < 20) {
                    shippingInfoActivity.addressInput.setError("آدرس کامل را وارد کنید (حداقل 20 کاراکتر)");
                    shippingInfoActivity.addressInput.requestFocus();
                    return;
                } else {
                    // Loading is switched on before the request, and the callback's fields are
                    // filled before enqueue so they are in place whenever the response arrives.
                    shippingInfoActivity.setLoading(true);
                    Call call = shippingInfoActivity.api.submitShippingInfo(AuthHelper.getSessionToken(shippingInfoActivity), new ShippingInfoRequest(name, phone, postal, province, city, address));
                    DeviceRequestCallback callback = new DeviceRequestCallback();
                    callback.activity = shippingInfoActivity;
                    callback.name = name;
                    callback.phone = phone;
                    callback.province = postal;
                    callback.city = province;
                    callback.postalCode = city;
                    callback.address = address;
                    call.enqueue(callback);
                    return;
                }
            default:
                ShippingInfoActivity shippingInfoActivity2 = this.activity;
                // Opens the tracking site with a generic VIEW intent and lets the system choose
                // the app; the form itself stays open.
                shippingInfoActivity2.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://tracking.post.ir/")));
                return;
        }
    }
}
