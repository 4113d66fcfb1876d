/*
 * Init callback that EmojiInputFilter registers while EmojiCompat loads. When loading finishes, it
 * reprocesses the whole text of the TextView, but only if that filter is still among the view's
 * filters and the view is attached. Both are held through weak references, so a registered
 * callback does not keep them alive.
 */
package app.emoji.widget;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.WeakReference;

/**
 * An update task that is used to update EmojiSpans in the TextView.
 */
public final class TextViewEmojiUpdater extends EmojiCompat.InitCallback {

    public final WeakReference<TextView> viewRef;
    public final WeakReference<InputFilter> filterRef;

    public TextViewEmojiUpdater(final TextView textView,
                         final EmojiInputFilter filter) {
        viewRef = new WeakReference<>(textView);
        filterRef = new WeakReference<>(filter);
    }

    @Override
    public void onInitialized() {
        final TextView textView = viewRef.get();
        final InputFilter filter = filterRef.get();

        if (filter == null || textView == null) { // view has been GC'ed, done with updates
            return;
        }

        final InputFilter[] inputFilters = textView.getFilters();
        if (inputFilters != null) {
            for (int i = 0; i < inputFilters.length; i++) {
                // Identity match, so taking this filter off the view stops the update.
                if (inputFilters[i] == filter) {
                    if (textView.isAttachedToWindow()) {
                        final CharSequence text = textView.getText();
                        final EmojiCompat emojiCompat = EmojiCompat.get();
                        final CharSequence processed = emojiCompat.process(text, 0,
                                text == null ? 0 : text.length());
                        // When process returns the very same object, setText and the selection
                        // steps are skipped.
                        if (text == processed) {
                            return;
                        }

                        // The selection is read from the processed text before setText is called.
                        final int selStart = Selection.getSelectionStart(processed);
                        final int selEnd = Selection.getSelectionEnd(processed);
                        textView.setText(processed);

                        // The selection is written back only onto Spannable text. For example,
                        // start 2 and end -1 leaves a cursor at 2.
                        if (processed instanceof Spannable) {
                            final Spannable newText = (Spannable) processed;
                            if (selStart >= 0 && selEnd >= 0) {
                                Selection.setSelection(newText, selStart, selEnd);
                            } else if (selStart >= 0) {
                                Selection.setSelection(newText, selStart);
                            } else if (selEnd >= 0) {
                                Selection.setSelection(newText, selEnd);
                            }
                        }
                    }

                    // Stops at the first match; any later entries are not examined.
                    break;
                }
            }
        }
    }
}
