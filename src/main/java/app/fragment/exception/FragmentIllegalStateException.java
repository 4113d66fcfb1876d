/*
 * Final, concrete exception type in this hierarchy; construction passes the fragment and message
 * unchanged up the chain.
 */
package app.fragment.exception;

import androidx.fragment.app.Fragment;

public final class FragmentIllegalStateException extends FragmentIllegalArgumentException {

    public FragmentIllegalStateException(final Fragment fragment, final String message) {
        super(fragment, message);
    }
}
