package app.listeners;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;

import androidx.appcompat.widget.SearchView;

import com.renromex.obd2.activities.LogViewerActivity;
import com.google.android.material.textfield.TextInputLayout;

/** Text watcher whose behaviour is selected by {@code kind}. */
public final class SwitchingTextWatcher implements TextWatcher {
    public SwitchingTextWatcher(KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.target = callback;
    }

    /**
     * kind 0 drives the log filter, 1 a TextInputLayout, and any other value a SearchView. target
     * must be of the matching type.
     */
    public final int kind;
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
            case 1:
                TextInputLayout textInputLayout = (TextInputLayout) target;
                // kind 1 reacts only after the text has changed; onTextChanged ignores it.
                textInputLayout.u(!textInputLayout.z0, false);
                if (textInputLayout.k) {
                    textInputLayout.n(editable);
                }
                if (textInputLayout.s) {
                    textInputLayout.v(editable);
                    break;
                }
                break;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        int i4 = kind;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        KeyEvent.Callback callback = target;
        switch (kind) {
            case 0:
                // kind 0 re-filters the logs on every change, using the full current text.
                String obj = charSequence.toString();
                ((LogViewerActivity) callback).applyFilter(obj);
                return;
            case 1:
                return;
            default:
                SearchView searchView = (SearchView) callback;
                // V is given the field's text in the same expression that tests it for emptiness,
                // so later calls see the current value.
                boolean isEmpty = TextUtils.isEmpty(searchView.V = searchView.p.getText());
                searchView.x(!isEmpty);
                boolean z = searchView.U;
                int i5 = 8;
                if (z && !searchView.N && isEmpty) {
                    searchView.u.setVisibility(8);
                    i5 = 0;
                }
                searchView.w.setVisibility(i5);
                searchView.t();
                searchView.w();
                charSequence.toString();
                return;
        }
    }
}
