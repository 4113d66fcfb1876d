/*
 * Wraps an EditText's InputConnection so that both deleteSurroundingText variants go through
 * EmojiEditHelper.deleteText first. The wrapped connection receives the request only when that
 * call returns false. At construction, if an EmojiCompat instance exists and its load has
 * succeeded, it writes the metadata version and a replaceAll flag of false into editorInfo.extras
 * for the keyboard to read.
 */
package app.emoji.widget;

import flatbuffer.MetadataBuffer;
import textedit.EmojiEditHelper;
import metadata.MetadataSource;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.f_2;

import java.nio.ByteBuffer;

/**
 * InputConnectionWrapper that deletes EmojiSpans as a whole and adds the EmojiCompat
 * editor info extras.
 */
public final class EmojiInputConnection extends InputConnectionWrapper {

    public final EditText editText;

    public final EmojiEditHelper helper;

    public EmojiInputConnection(EditText editText, InputConnection inputConnection,
                         EditorInfo editorInfo) {
        // false makes the wrapper non-mutable, so its target connection cannot be replaced later.
        super(inputConnection, false);
        this.editText = editText;
        this.helper = new EmojiEditHelper(26);

        // sInstance is tested directly because EmojiCompat.get() throws when no instance has been
        // set up.
        if (EmojiCompat.sInstance != null) {
            EmojiCompat emojiCompat = EmojiCompat.get();
            if (emojiCompat.getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED && editorInfo != null) {
                // A fresh EditorInfo may carry null extras, so a Bundle is created before writing.
                if (editorInfo.extras == null) {
                    editorInfo.extras = new Bundle();
                }
                f_2 compatInternal = emojiCompat.e;
                BaseBundle extras = editorInfo.extras;
                MetadataBuffer metadata = (MetadataSource) compatInternal.c.a;
                // offset of the metadata version field, 0 when it is absent
                int versionOffset = metadata.offset(4);
                // The field's absolute byte index is versionOffset plus metadata.position. For
                // example, offset 8 at position 100 reads the int at byte 108.
                extras.putInt("android.support.text.emoji.emojiCompat_metadataVersion",
                        versionOffset != 0
                                ? ((ByteBuffer) metadata.buffer).getInt(versionOffset + metadata.position)
                                : 0);
                editorInfo.extras.putBoolean("android.support.text.emoji.emojiCompat_replaceAll",
                        false);
            }
        }
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // deleteText receives this connection and the live Editable; false in the last argument
        // means the lengths are UTF-16 char counts, as deleteSurroundingText defines them.
        return EmojiEditHelper.deleteText(this, editText.getEditableText(), beforeLength, afterLength,
                false /*in codepoints*/) || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        return EmojiEditHelper.deleteText(this, editText.getEditableText(), beforeLength, afterLength,
                true /*in codepoints*/)
                || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}
