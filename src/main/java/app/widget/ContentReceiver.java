/*
 * Paste and drop handler for a TextView whose text is Editable. It inserts each item of the
 * incoming clip as plain or styled text at the current selection. The first item that yields text
 * replaces the selection, and each later one is added after a newline at the selection end.
 */
package app.widget;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

public final class ContentReceiver implements OnReceiveContentListener {
    @Override
    public final ContentInfoCompat onReceiveContent(View view, ContentInfoCompat payload) {
        // Level 3 is Log.DEBUG, so the payload is only logged when debug logging is enabled for
        // this tag.
        if (Log.isLoggable("ReceiveContent", 3)) {
            Log.d("ReceiveContent", "onReceive: " + payload);
        }
        // Payloads from the IME are handed back unconsumed. Every other path returns null.
        if (payload.getSource() == ContentInfoCompat.SOURCE_INPUT_METHOD) {
            return payload;
        }
        ClipData clip = payload.getClip();
        int flags = payload.getFlags();
        // Both casts require the listener to sit on a text view with editable text, such as an
        // EditText; other views throw ClassCastException here.
        TextView textView = (TextView) view;
        Editable editable = (Editable) textView.getText();
        Context context = textView.getContext();
        boolean inserted = false;
        for (int index = 0; index < clip.getItemCount(); index++) {
            ClipData.Item itemAt = clip.getItemAt(index);
            CharSequence text;
            // Bit 1 is ContentInfoCompat.FLAG_CONVERT_TO_PLAIN_TEXT; converting a Spanned to a
            // String drops its styling spans.
            if ((flags & 1) != 0) {
                // Plain text requested: drop any styling spans
                text = itemAt.coerceToText(context);
                if (text instanceof Spanned) {
                    text = text.toString();
                }
            } else {
                text = itemAt.coerceToStyledText(context);
            }
            // Items that give no text are skipped and do not count as the first insertion, so the
            // newline separator only appears between inserted items.
            if (text != null) {
                if (inserted) {
                    editable.insert(Selection.getSelectionEnd(editable), "\n");
                    editable.insert(Selection.getSelectionEnd(editable), text);
                } else {
                    int selectionStart = Selection.getSelectionStart(editable);
                    int selectionEnd = Selection.getSelectionEnd(editable);
                    // min and max put a backwards selection in order, and Math.max(0, …) turns a
                    // missing selection (-1) into offset 0. For example, start 5 and end 2 replace
                    // characters 2 to 5.
                    int start = Math.max(0, Math.min(selectionStart, selectionEnd));
                    int end = Math.max(0, Math.max(selectionStart, selectionEnd));
                    Selection.setSelection(editable, end);
                    editable.replace(start, end, text);
                    inserted = true;
                }
            }
        }
        return null;
    }
}
