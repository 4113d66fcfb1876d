/*
 * Adds or removes emoji support on one TextView. The enabled flag decides whether this helper's
 * EmojiInputFilter is in the view's filter array and whether the transformation method is wrapped
 * in EmojiTransformationMethod. g0 stores the flag and applies both changes; e0 reapplies only the
 * transformation when its argument is true. A returns a filter array adjusted for the current
 * flag, building a new array whenever it changes anything rather than editing the one passed in.
 */
package app.emoji.widget;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

public final class EmojiTextViewHelper extends com.bumptech.glide.d_2 {

    public final TextView textView;
    public final EmojiInputFilter inputFilter;
    /**
     * Starts true and is read by A and applyTransformation, so changing it through g0 keeps the
     * view's state in step.
     */
    public boolean enabled;

    public EmojiTextViewHelper(TextView textView) {
        super(0);
        this.textView = textView;
        this.enabled = true;
        this.inputFilter = new EmojiInputFilter(textView);
    }

    @Override
    public final void g0(boolean enabled) {
        this.enabled = enabled;
        applyTransformation();
        textView.setFilters(A(textView.getFilters()));
    }

    @Override
    public final void e0(boolean updated) {
        if (updated) {
            applyTransformation();
        }
    }

    @Override
    public final InputFilter[] A(InputFilter[] filters) {
        if (!enabled) {
            // Every EmojiInputFilter is collected for removal, not only this helper's own
            // instance.
            SparseArray<InputFilter> toRemove = new SparseArray<>(1);
            for (int i = 0; i < filters.length; i++) {
                final InputFilter filter = filters[i];
                if (filter instanceof EmojiInputFilter) {
                    toRemove.put(i, filter);
                }
            }

            if (toRemove.size() != 0) {
                // Example: five filters with EmojiInputFilters at indices 1 and 3 give a
                // three-element array holding filters 0, 2 and 4 in their original order.
                final InputFilter[] newValues = new InputFilter[filters.length - toRemove.size()];

                final int size = filters.length;
                for (int i = 0, count = 0; i < size; i++) {
                    if (toRemove.indexOfKey(i) >= 0) {
                        continue;
                    }
                    newValues[count++] = filters[i];
                }
                return newValues;
            } else {
                return filters;
            }
        } else {
            // first see if this filter already exists there, if it does, do nothing.
            final int length = filters.length;
            for (int i = 0; i < length; i++) {
                // Identity comparison, so a different EmojiInputFilter instance does not count as
                // present.
                if (filters[i] == inputFilter) {
                    return filters;
                }
            }

            // if I am not there at all, I want to be in the last index.
            InputFilter[] newValues = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newValues, 0, length);
            newValues[length] = inputFilter;
            return newValues;
        }
    }

    /**
     * Wraps or unwraps the TextView's transformation method depending on whether emoji
     * processing is enabled.
     */
    public final void applyTransformation() {
        TransformationMethod method = textView.getTransformationMethod();
        if (enabled) {
            // A PasswordTransformationMethod is never wrapped, so masked text stays masked; a
            // method that is already wrapped is not wrapped twice.
            if (!(method instanceof EmojiTransformationMethod)
                    && !(method instanceof PasswordTransformationMethod)) {
                method = new EmojiTransformationMethod(method);
            }
        } else if (method instanceof EmojiTransformationMethod) {
            // Restores the method that was wrapped.
            method = ((EmojiTransformationMethod) method).originalTransformationMethod;
        }
        textView.setTransformationMethod(method);
    }
}
