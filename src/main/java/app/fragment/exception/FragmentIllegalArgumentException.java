/*
 * Abstract unchecked layer over FragmentException; its constructor only forwards the fragment and
 * message to the base.
 */
package app.fragment.exception;

import androidx.fragment.app.Fragment;

public abstract class FragmentIllegalArgumentException extends FragmentException {

    public FragmentIllegalArgumentException(final Fragment fragment, final String message) {
        super(fragment, message);
    }
}
