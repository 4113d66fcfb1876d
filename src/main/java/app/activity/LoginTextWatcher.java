/*
 * Enables a button while the typed text has the right shape, with the constructor int picking the
 * field. 0 guards the send button with the phone pattern, and any other value enables the verify
 * button at exactly six characters. Only onTextChanged does work, so the button state follows
 * every edit.
 */
package app.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.renromex.obd2.LoginActivity;

public final class LoginTextWatcher implements TextWatcher {
    public final int mExpandedControlRequestedOrientation;
    public final LoginActivity activity;

    public LoginTextWatcher(LoginActivity loginActivity, int i) {
        this.mExpandedControlRequestedOrientation = i;
        this.activity = loginActivity;
    }

    private final void afterPhoneTextChanged(Editable editable) {}

    private final void afterCodeTextChanged(Editable editable) {}

    private final void beforePhoneTextChanged(int start, int count, int after, CharSequence charSequence) {}

    private final void beforeCodeTextChanged(int start, int count, int after, CharSequence charSequence) {}

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (this.mExpandedControlRequestedOrientation) {
            case 0: {
                LoginActivity loginActivity = this.activity;
                View sendButton = loginActivity.sendButton;
                String text = charSequence.toString();
                // Same pattern as the click check in LoginButtonListener, but the text is not
                // trimmed here, so a trailing space keeps the button disabled even though the
                // click path would accept it.
                sendButton.setEnabled(text.matches("^09\\d{9}$"));
                break;
            }
            default:
                // Counts characters, not digits: any six characters enable verification, and a
                // seventh disables it again.
                this.activity.verifyButton.setEnabled(charSequence.length() == 6);
                break;
        }
    }
}
