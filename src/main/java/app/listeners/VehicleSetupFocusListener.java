/*
 * For type 0, checks the year field of VehicleSetupActivity when it loses focus and warns with a
 * short toast. It never changes or clears the text, so an invalid year stays in the field. Other
 * types do nothing.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.renromex.obd2.activities.VehicleSetupActivity;

/**
 * Focus handler whose type selects the target: 0 is VehicleSetupActivity.
 */
public final class VehicleSetupFocusListener implements View.OnFocusChangeListener {
    public final int type;
    public final Object target;

    public VehicleSetupFocusListener(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        Object obj = this.target;
        switch (this.type) {
            case 0:
                VehicleSetupActivity vehicleSetupActivity = (VehicleSetupActivity) obj;
                // Validate the entered year once the field loses focus
                if (!z) {
                    String trim = vehicleSetupActivity.yearInput.getText().toString().trim();
                    // An empty field raises no warning.
                    if (trim.isEmpty()) {
                        return;
                    }
                    try {
                        int parseInt = Integer.parseInt(trim);
                        // The bounds are inclusive: 1370 and 1410 pass, while 1369 or 1411 shows
                        // the range toast.
                        if (parseInt < 1370 || parseInt > 1410) {
                            Toast.makeText(vehicleSetupActivity, "سال ساخت باید بین 1370 تا 1410 باشد", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        return;
                    } catch (NumberFormatException e) {
                        Toast.makeText(vehicleSetupActivity, "لطفاً سال ساخت صحیح وارد کنید", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                return;
        }
    }
}
