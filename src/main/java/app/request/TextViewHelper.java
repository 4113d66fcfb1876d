/*
 * Links a TextView to the EmojiTextViewHelper held in helper and reads the emojiCompatEnabled
 * attribute during inflation. loadFromAttributes resolves that flag, which defaults to true when
 * the attribute is absent, and passes it to setFontEnabled. Each setter forwards its one boolean
 * to the helper method it calls.
 */
package app.request;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import app.wrapper.TaggedHolder;
import androidx.emoji2.viewsintegration.EmojiTextViewHelper;

public final class TextViewHelper {
    public final TaggedHolder helper;

    public final TextView view;

    public TextViewHelper(TextView textView) {
        this.view = textView;
        this.helper = new TaggedHolder(textView);
    }

    public final void loadFromAttributes(AttributeSet attributeSet, int i) {
        Context context = this.view.getContext();
        // Attributes resolve against the AppCompatTextView styleable, using the given default
        // style attribute and no default style resource.
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, androidx.appcompat.R.styleable.AppCompatTextView, i, 0);
        boolean z = true;
        try {
            // emojiCompatEnabled holds the flag passed on to setFontEnabled
            if (attributes.hasValue(androidx.appcompat.R.styleable.AppCompatTextView_emojiCompatEnabled)) {
                z = attributes.getBoolean(androidx.appcompat.R.styleable.AppCompatTextView_emojiCompatEnabled, true);
            }
        } finally {
            // Recycling in finally releases the TypedArray even if reading throws, and does so
            // before the flag is applied.
            attributes.recycle();
        }
        setFontEnabled(z);
    }

    public final void setEnabled(boolean z) {
        ((EmojiTextViewHelper) this.helper.value).setAllCaps(z);
    }

    public final void setFontEnabled(boolean z) {
        ((EmojiTextViewHelper) this.helper.value).setEnabled(z);
    }
}
