package app.request;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import app.wrapper.TaggedHolder;
import styleable.TextViewStyleable;

public final class TextViewHelper {
    public final TaggedHolder helper;

    public final TextView view;

    public TextViewHelper(TextView textView) {
        this.view = textView;
        this.helper = new TaggedHolder(textView);
    }

    public final void loadFromAttributes(AttributeSet attributeSet, int i) {
        Context context = this.view.getContext();
        // Uses i as the default style attribute and no default style resource.
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, TextViewStyleable.attrs, i, 0);
        // Stays true when the attribute is absent.
        boolean z = true;
        try {
            // styleable index 14 holds the flag passed on to setFontEnabled
            if (attributes.hasValue(14)) {
                z = attributes.getBoolean(14, true);
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if reading throws.
            attributes.recycle();
        }
        setFontEnabled(z);
    }

    public final void setEnabled(boolean z) {
        ((com.bumptech.glide.d_2) this.helper.value).e0(z);
    }

    public final void setFontEnabled(boolean z) {
        ((com.bumptech.glide.d_2) this.helper.value).g0(z);
    }
}
