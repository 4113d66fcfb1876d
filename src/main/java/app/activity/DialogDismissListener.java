package app.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Buttons of the notification-permission popup (DispatchRunnable 2). Kind 0 is "close": the popup
 * is not offered again. Kind 1 is "remind later": it comes back on the next start.
 */
public final class DialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;
    public final int kind;

    public DialogDismissListener(Dialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            view.getContext().getSharedPreferences("notification_popup", Context.MODE_PRIVATE).edit().putBoolean("closed", true).apply();
        }
        dialog.dismiss();
    }
}
