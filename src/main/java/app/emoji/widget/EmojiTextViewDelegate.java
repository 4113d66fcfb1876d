/*
 * Passes the three overridden calls on to an EmojiTextViewHelper, but only once
 * EmojiCompat.sInstance exists.
 */
package app.emoji.widget;

import android.text.InputFilter;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

public final class EmojiTextViewDelegate extends com.bumptech.glide.d_2 {

    public final EmojiTextViewHelper helper;

    public EmojiTextViewDelegate(TextView textView) {
        super(0);
        helper = new EmojiTextViewHelper(textView);
    }

    @Override
    public final void g0(final boolean enabled) {
        // With no EmojiCompat instance, the enabled value is only recorded on the helper; the
        // view's filters and transformation method stay as they are.
        if (!(EmojiCompat.sInstance != null)) {
            helper.enabled = enabled;
        } else {
            helper.g0(enabled);
        }
    }

    @Override
    public final void e0(boolean isConfigured) {
        if (!(EmojiCompat.sInstance != null)) {
            return;
        }
        helper.e0(isConfigured);
    }

    @Override
    public final InputFilter[] A(final InputFilter[] filters) {
        // Without an instance, the array is returned exactly as given.
        return !(EmojiCompat.sInstance != null) ? filters :
                helper.A(filters);
    }
}
