/*
 * Wraps another KeyListener. In onKeyDown, KEYCODE_DEL and KEYCODE_FORWARD_DEL are offered to
 * EmojiCompat.handleOnKeyDown, and when it handles one, the meta state is advanced as after a
 * normal keypress. Input type, key up, other keys and meta clearing go straight to the delegate.
 */
package app.emoji.widget;

import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

/**
 * Delete and forward-delete keys go to EmojiCompat first. Every other key, and any delete it
 * leaves unhandled, goes to the wrapped listener.
 */
public final class EmojiKeyListener implements KeyListener {

    public final KeyListener delegate;

    public EmojiKeyListener(KeyListener keyListener) {
        this.delegate = keyListener;
    }

    @Override
    public int getInputType() {
        return delegate.getInputType();
    }

    @Override
    public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event) {
        final boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                handled = EmojiCompat.handleOnKeyDown(content, keyCode, event);
                break;
            case KeyEvent.KEYCODE_FORWARD_DEL:
                handled = EmojiCompat.handleOnKeyDown(content, keyCode, event);
                break;
            default:
                handled = false;
                break;
        }
        if (handled) {
            // A handled delete never reaches the delegate, so the meta state is adjusted here
            // instead; this releases any one-shot shift or alt that is no longer held down.
            MetaKeyKeyListener.adjustMetaAfterKeypress(content);
        }
        // Short-circuit: the delegate is called only when EmojiCompat did not handle the key.
        return handled || delegate.onKeyDown(view, content, keyCode, event);
    }

    @Override
    public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
        return delegate.onKeyUp(view, text, keyCode, event);
    }

    @Override
    public boolean onKeyOther(View view, Editable text, KeyEvent event) {
        return delegate.onKeyOther(view, text, event);
    }

    @Override
    public void clearMetaKeyState(View view, Editable content, int states) {
        delegate.clearMetaKeyState(view, content, states);
    }
}
