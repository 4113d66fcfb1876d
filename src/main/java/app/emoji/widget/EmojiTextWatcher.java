/*
 * Processes text typed into an EditText with EmojiCompat as each change happens, limited to the
 * changed range. While EmojiCompat is still loading, it registers one lazily created
 * EditTextEmojiUpdater as an init callback. Changes are skipped in edit mode, when disabled,
 * before an EmojiCompat instance exists, for non-Spannable text, and when more characters were
 * removed than added. reprocessText handles the whole text after a successful load and keeps the
 * selection.
 */
package app.emoji.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

public final class EmojiTextWatcher implements TextWatcher {

    public final EditText editText;
    public boolean enabled;

    public EditTextEmojiUpdater watcher;

    public EmojiTextWatcher(EditText editText) {
        this.editText = editText;
        this.enabled = true;
    }

    /**
     * Does nothing unless loadState is LOAD_STATE_SUCCEEDED and the view is attached. The
     * selection is read before processing and written back afterwards, keeping whichever of its
     * ends were set.
     */
    public static void reprocessText(EditText editText, int loadState) {
        if (loadState != EmojiCompat.LOAD_STATE_SUCCEEDED) {
            // load state is not success yet.
            return;
        }

        if (editText == null || !editText.isAttachedToWindow()) {
            return;
        }

        final Editable content = editText.getEditableText();
        final int selectionStart = Selection.getSelectionStart(content);
        final int selectionEnd = Selection.getSelectionEnd(content);

        final EmojiCompat emojiCompat = EmojiCompat.get();
        emojiCompat.process(content, 0, content == null ? 0 : content.length());

        // The selection getters return -1 when no selection exists. For example, start 3 and end
        // -1 places a cursor at 3.
        if (selectionStart >= 0 && selectionEnd >= 0) {
            Selection.setSelection(content, selectionStart, selectionEnd);
        } else if (selectionStart >= 0) {
            Selection.setSelection(content, selectionStart);
        } else if (selectionEnd >= 0) {
            Selection.setSelection(content, selectionEnd);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Nothing to do
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // before > count means the edit removed more than it inserted, for example replacing 3
        // characters with 1, so it is skipped.
        if (editText.isInEditMode()
                || !enabled
                || !(EmojiCompat.sInstance != null)
                || before > count
                || !(s instanceof Spannable)) {
            return;
        }

        switch (EmojiCompat.get().getLoadState()) {
            case EmojiCompat.LOAD_STATE_SUCCEEDED:
                final Spannable spannable = (Spannable) s;
                // Only the inserted characters, from start to start + count, are processed.
                EmojiCompat.get().process(spannable, start, start + count);
                break;
            case EmojiCompat.LOAD_STATE_LOADING:
            case EmojiCompat.LOAD_STATE_DEFAULT:
                final EmojiCompat emojiCompat = EmojiCompat.get();
                if (watcher == null) {
                    watcher = new EditTextEmojiUpdater(editText);
                }
                // The same watcher object is passed on each change made while loading.
                emojiCompat.registerInitCallback(watcher);
                break;
            default:
                // fall out
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Nothing to do
    }
}
