/*
 * Runs inserted text through EmojiCompat.process once the library has loaded. While it is still
 * loading, it registers a single lazily created TextViewEmojiUpdater so the view's text can be
 * processed when loading finishes. Failed loads and layout-editor previews pass text through
 * unchanged.
 */
package app.emoji.widget;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * InputFilter for TextView that processes emojis in the inserted text once EmojiCompat
 * has loaded.
 */
public final class EmojiInputFilter implements InputFilter {

    public final TextView view;

    /**
     * Created on the first call made while loading, then passed again on every later registration.
     */
    public TextViewEmojiUpdater updater;

    public EmojiInputFilter(TextView view) {
        this.view = view;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        if (view.isInEditMode()) {
            return source;
        }

        switch (EmojiCompat.get().getLoadState()) {
            case EmojiCompat.LOAD_STATE_SUCCEEDED:
                // skip processing when the whole current text is set again
                if ((dend != 0 || dstart != 0 || dest.length() != 0 || source != view.getText())
                        && source != null) {
                    // Only the inserted range is kept before processing. For example, start 2 and
                    // end 5 on "abcdefg" gives "cde".
                    if (start != 0 || end != source.length()) {
                        source = source.subSequence(start, end);
                    }
                    source = EmojiCompat.get().process(source, 0, source.length());
                }
                return source;
            case EmojiCompat.LOAD_STATE_LOADING:
            case EmojiCompat.LOAD_STATE_DEFAULT:
                final EmojiCompat emojiCompat = EmojiCompat.get();
                if (updater == null) {
                    updater = new TextViewEmojiUpdater(view, this);
                }
                // Runs on every filter call made while loading, each time with the same updater
                // object.
                emojiCompat.registerInitCallback(updater);
                return source;
            default:
                // EmojiCompat failed to load, use the original charSequence
                return source;
        }
    }
}
