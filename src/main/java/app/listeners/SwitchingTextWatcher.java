/*
 * Forwards text edits to a target object, with the action chosen by an integer kind. Only kind 0
 * does anything: onTextChanged passes the full new text to the log viewer's filter on every
 * change, so filtering reruns per keystroke rather than after typing stops. beforeTextChanged and
 * afterTextChanged do nothing for any kind, and any other kind ignores every event.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;

import com.renromex.obd2.activities.LogViewerActivity;

/** Text watcher whose behaviour is selected by {@code kind}. */
public final class SwitchingTextWatcher implements TextWatcher {
    public SwitchingTextWatcher(KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.target = callback;
    }

    /**
     * kind 0 drives the log filter; target must then be the LogViewerActivity.
     */
    public final int kind;
    /**
     * Held as KeyEvent.Callback, which activities implement, and cast to LogViewerActivity only in
     * onTextChanged; a target of another type throws there on the first edit.
     */
    public final KeyEvent.Callback target;

    private final void ignoreAfterTextChanged(Editable editable) {}

    private final void skipAfterTextChanged(Editable editable) {}

    private final void ignoreTextChange(int i, int i2, int i3, CharSequence charSequence) {}

    private final void skipTextChange(int i, int i2, int i3, CharSequence charSequence) {}

    private final void dropTextChange(int i, int i2, int i3, CharSequence charSequence) {}

    private final void discardTextChange(int i, int i2, int i3, CharSequence charSequence) {}

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (kind) {
            case 0:
                break;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        KeyEvent.Callback callback = target;
        switch (kind) {
            case 0:
                // The whole current text is sent, not just the changed range that the int
                // arguments describe.
                String obj = charSequence.toString();
                ((LogViewerActivity) callback).applyFilter(obj);
                return;
        }
    }
}
