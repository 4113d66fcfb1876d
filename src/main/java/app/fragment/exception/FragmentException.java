/*
 * Unchecked exception base that carries the fragment involved along with the message, so a handler
 * can see which fragment raised it.
 */
package app.fragment.exception;

import androidx.fragment.app.Fragment;

public abstract class FragmentException extends RuntimeException {

    public FragmentException(final Fragment fragment, final String message) {
        super(message);
        this.fragment = fragment;
    }

    public final Fragment fragment;

}
